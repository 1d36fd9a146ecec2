// Stand-in for a Realtime Database query (see FirebaseDatabase): a place in the tree, optionally
// only the children whose given child equals a value.
package com.google.firebase.database;

import com.google.firebase.LocalStore;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Objects;

/**
 * Children of a filtered query come in key order here, not sorted by the orderByChild value as in
 * Firebase, and removeEventListener drops the listener from every query it was added to, not only
 * from this one.
 */
public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderByChild;
    private final boolean filtered;
    private final String equalTo;

    Query(FirebaseDatabase database, String path, String orderByChild, boolean filtered, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.filtered = filtered;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(database, this.path, path, false, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderByChild, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    DataSnapshot snapshot(JSONObject tree) {
        Object node = DataSnapshot.at(tree, path);
        if (filtered && node instanceof JSONObject) {
            JSONObject children = (JSONObject) node;
            JSONObject matching = new JSONObject();
            for (Iterator<String> keys = children.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = LocalStore.fromJson(DataSnapshot.at(children.opt(key), orderByChild));
                if (Objects.equals(value, equalTo)) {
                    LocalStore.put(matching, key, children.opt(key));
                }
            }
            node = matching;
        }
        return new DataSnapshot(DataSnapshot.lastKey(path), node);
    }
}
