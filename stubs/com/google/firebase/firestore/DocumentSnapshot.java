// Stand-in for a Firestore document as read (see FirebaseFirestore): its id and fields; whole
// numbers come as Long, Timestamps as Timestamps. toObject fills a new object of the class through
// the setter Firebase names after each key, else the field of exactly that name.
package com.google.firebase.firestore;

import com.google.firebase.LocalStore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        return data.get(field);
    }

    public <T> T toObject(Class<T> valueType) {
        return LocalStore.toObject(data, valueType);
    }
}
