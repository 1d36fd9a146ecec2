// Stand-in for the Firebase Realtime Database (the maker's project can't be reached): one JSON
// tree kept on this machine in database.json in the data folder (see com.google.firebase.LocalStore).
// Writes go to the file at once; value listeners hear the data now and again after each write that
// changes what they listen to, on the main thread, until they are removed.
package com.google.firebase.database;

import com.google.firebase.LocalStore;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    private static final String FILE = "database.json";
    private static FirebaseDatabase instance;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Nothing to set: the tree is always kept on this machine. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Puts the JSON value at the path (null removes it), then tells the listeners. */
    synchronized void write(String path, Object json) {
        JSONObject tree = LocalStore.read(FILE);
        String[] keys = path.split("/");
        JSONObject parent = tree;
        for (int i = 0; i < keys.length - 1; i++) {
            JSONObject next = parent.optJSONObject(keys[i]);
            if (next == null) {
                next = new JSONObject();
                LocalStore.put(parent, keys[i], next);
            }
            parent = next;
        }
        if (json == null) {
            parent.remove(keys[keys.length - 1]);
        } else {
            LocalStore.put(parent, keys[keys.length - 1], json);
        }
        LocalStore.write(FILE, tree);
        for (Registration registration : registrations) {
            registration.deliver(tree);
        }
    }

    synchronized void listen(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        registration.deliver(LocalStore.read(FILE));
    }

    synchronized void unlisten(ValueEventListener listener) {
        for (Registration registration : registrations) {
            registration.removed |= registration.listener == listener;
        }
        registrations.removeIf(registration -> registration.removed);
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        String delivered;
        volatile boolean removed;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliver(JSONObject tree) {
            final DataSnapshot snapshot = query.snapshot(tree);
            String json = snapshot.json();
            if (!json.equals(delivered)) {
                delivered = json;
                LocalStore.onMain(() -> {
                    if (!removed) {
                        listener.onDataChange(snapshot);
                    }
                });
            }
        }
    }
}
