// Stand-in for a Realtime Database reference (see FirebaseDatabase): setValue and removeValue
// write the tree's file at once; their Tasks complete on the main thread. ServerValue.TIMESTAMP is
// replaced by the time of the write in milliseconds.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.LocalStore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DatabaseReference extends Query {
    private static long lastPushTime;
    private static int pushCount;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, false, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(newKey());
    }

    private static synchronized String newKey() {
        long now = System.currentTimeMillis();
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        return String.format(Locale.US, "-%013d%03d", now, pushCount);
    }

    public Task<Void> setValue(Object value) {
        database.write(path, LocalStore.toJson(withServerValues(value, System.currentTimeMillis())));
        return LocalStore.done(null);
    }

    public Task<Void> removeValue() {
        database.write(path, null);
        return LocalStore.done(null);
    }

    /** The value with ServerValue.TIMESTAMP put as the time, and null map values left out. */
    private static Object withServerValues(Object value, long now) {
        if (ServerValue.TIMESTAMP.equals(value)) {
            return now;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) {
                    map.put(String.valueOf(entry.getKey()), withServerValues(entry.getValue(), now));
                }
            }
            return map;
        }
        return value;
    }
}
