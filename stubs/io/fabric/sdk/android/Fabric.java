// Stand-in for Fabric, which started Crashlytics (a stand-in too, writing to android.util.Log, so
// there is nothing to start). The Context it is given (Application.onCreate calls it first) is
// where the Firebase stand-ins find the app's files dir (see com.google.firebase.LocalStore).
package io.fabric.sdk.android;

import android.content.Context;

import com.google.firebase.LocalStore;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        LocalStore.setContext(context.getApplicationContext());
    }
}
