// Stand-in for UXCam, a session-recording service. There is no UXCam server here to verify the
// key against, so nothing is recorded and every verification listener is told, on the main
// thread, that verification failed.
package com.uxcam;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class UXCam {
    private static final String NO_SERVER = "No UXCam server to verify the key against";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<OnVerificationListener> listeners = new ArrayList<>();
    private static boolean verificationOver;

    /** Starts verifying the key; the answer (a failure) reaches the listeners on the main thread. */
    public static void startWithKey(String appKey) {
        MAIN.post(() -> {
            verificationOver = true;
            for (OnVerificationListener listener : new ArrayList<>(listeners)) {
                listener.onVerificationFailed(NO_SERVER);
            }
        });
    }

    /** A listener added after the answer came is told it too. */
    public static void addVerificationListener(OnVerificationListener listener) {
        listeners.add(listener);
        if (verificationOver) {
            MAIN.post(() -> listener.onVerificationFailed(NO_SERVER));
        }
    }

    /** No session is recorded, so there is no address: "". */
    public static String urlForCurrentSession() {
        return "";
    }

    /** No user is recorded, so there is no address: "". */
    public static String urlForCurrentUser() {
        return "";
    }
}
