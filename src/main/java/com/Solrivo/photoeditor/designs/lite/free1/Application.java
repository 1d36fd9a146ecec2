/*
 * Sets up crash reporting and Firebase when the process starts. It keeps the application Context
 * and one APIManager in static fields so that code without a Context can reach them through the
 * static getters.
 */
package com.Solrivo.photoeditor.designs.lite.free1;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import io.fabric.sdk.android.Fabric;

public class Application extends MultiDexApplication {

    private static Context context;
    private static APIManager apiManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        FirebaseApp.initializeApp(this);
        // Realtime Database persistence has to be enabled before any other use of that database
        // instance, so it is set here in onCreate.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setTimestampsInSnapshotsEnabled(true).setPersistenceEnabled(true)
                .build();

        FirebaseFirestore.getInstance().setFirestoreSettings(settings);

        context = getApplicationContext();
        apiManager = new APIManager(getApplicationContext());
    }

    public static APIManager getApiManager() {
        // Builds a manager lazily when onCreate has not yet stored one, using the Context saved by
        // onCreate.
        if (apiManager == null) {
            apiManager = new APIManager(getStaticContext());
        }
        return apiManager;
    }

    public static Context getStaticContext() {
        return context;
    }
}
