// Stand-in for a Firestore document reference (see FirebaseFirestore): update and delete write
// the store's file at once; their Tasks complete on the main thread.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.LocalStore;

import org.json.JSONObject;

public class DocumentReference {
    private final String collectionPath;
    private final String id;

    DocumentReference(String collectionPath, String id) {
        this.collectionPath = collectionPath;
        this.id = id;
    }

    /** Sets one field of the document; fails, as Firestore does, when there is no such document. */
    public Task<Void> update(String field, Object value) {
        synchronized (LocalStore.class) {
            JSONObject store = LocalStore.read(FirebaseFirestore.FILE);
            JSONObject collection = store.optJSONObject(collectionPath);
            JSONObject document = collection == null ? null : collection.optJSONObject(id);
            if (document == null) {
                return LocalStore.failed(new FirebaseException("NOT_FOUND: No document to update: " + collectionPath + "/" + id));
            }
            LocalStore.put(document, field, LocalStore.toJson(value));
            LocalStore.write(FirebaseFirestore.FILE, store);
        }
        return LocalStore.done(null);
    }

    public Task<Void> delete() {
        synchronized (LocalStore.class) {
            JSONObject store = LocalStore.read(FirebaseFirestore.FILE);
            JSONObject collection = store.optJSONObject(collectionPath);
            if (collection != null) {
                collection.remove(id);
                LocalStore.write(FirebaseFirestore.FILE, store);
            }
        }
        return LocalStore.done(null);
    }
}
