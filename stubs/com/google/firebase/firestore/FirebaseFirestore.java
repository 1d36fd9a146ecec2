// Stand-in for Firebase Firestore (the maker's project can't be reached): a document store kept
// on this machine in firestore.json in the data folder (see com.google.firebase.LocalStore), shaped
// {"<collection path>": {"<document id>": {<fields>}}}, e.g. "Backgrounds/3/items" for a nested
// collection; a Timestamp field is stored as {"$timestamp": <ms since 1970>}.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    static final String FILE = "firestore.json";
    private static FirebaseFirestore instance;
    private FirebaseFirestoreSettings settings;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /** Kept; they change nothing here, where the documents are always on this machine. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
