// Stand-in for a Firestore collection (see FirebaseFirestore): a query over all its documents, and
// the way to one document.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path, documentPath);
    }
}
