// Stand-in for Firebase Instance ID (the maker's project can't be reached): the id and token are
// made on this machine the first time they are asked for and kept in instance_id.json in the data
// folder (see com.google.firebase.LocalStore); making them starts the app's
// FirebaseInstanceIdService (action com.google.firebase.INSTANCE_ID_EVENT), whose onTokenRefresh
// then runs.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.LocalStore;

import org.json.JSONObject;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String TOKEN_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String FILE = "instance_id.json";
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return identity().optString("token");
    }

    public Task<InstanceIdResult> getInstanceId() {
        JSONObject identity = identity();
        final String id = identity.optString("id");
        final String token = identity.optString("token");
        return LocalStore.done(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private synchronized JSONObject identity() {
        JSONObject identity = LocalStore.read(FILE);
        if (identity.length() == 0) {
            String id = UUID.randomUUID().toString().replace("-", "");
            LocalStore.put(identity, "id", id);
            LocalStore.put(identity, "token", id + ":" + UUID.randomUUID().toString().replace("-", ""));
            LocalStore.write(FILE, identity);
            Context context = LocalStore.getContext();
            context.startService(new Intent(TOKEN_EVENT).setPackage(context.getPackageName()));
        }
        return identity;
    }
}
