// Stand-in for Firebase Storage (the maker's project can't be reached): files are copied into the
// folder storage/ in the data folder (see com.google.firebase.LocalStore), at their path there, and
// their download address is http://editor-backend.example/storage/<path>, which the stand-in
// server serves from that folder.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference(String location) {
        return new StorageReference(location);
    }
}
