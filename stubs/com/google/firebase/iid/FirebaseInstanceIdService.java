// Stand-in for Firebase's token service: FirebaseInstanceId starts it (action
// com.google.firebase.INSTANCE_ID_EVENT, in the app's manifest) when it has made a new token, and
// it then runs onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Runs when a new token has been made; FirebaseInstanceId.getInstance().getToken() gives it. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
