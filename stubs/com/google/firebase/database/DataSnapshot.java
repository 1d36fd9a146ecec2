// Stand-in for a Realtime Database snapshot (see FirebaseDatabase): a place in the tree as it was
// read; objects come as Maps, whole numbers as Long. Children are given in key order.
// getValue(Class) fills a new object through the setter Firebase names after each key, else the
// field of exactly that name.
package com.google.firebase.database;

import com.google.firebase.LocalStore;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        // The tree keeps no empty objects: a place with no children has no value.
        this.node = node instanceof JSONObject && ((JSONObject) node).length() == 0 ? null : node;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(lastKey(path), at(node, path));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof JSONObject) {
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = ((JSONObject) node).keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            Collections.sort(keys);
            for (String childKey : keys) {
                children.add(new DataSnapshot(childKey, ((JSONObject) node).opt(childKey)));
            }
        }
        return children;
    }

    public Object getValue() {
        return node == null ? null : LocalStore.fromJson(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        Object value = getValue();
        return value == null ? null : LocalStore.toObject((Map<String, Object>) value, valueType);
    }

    String json() {
        return String.valueOf(node);
    }

    static Object at(Object node, String path) {
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(part) : null;
            }
        }
        return node;
    }

    static String lastKey(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
