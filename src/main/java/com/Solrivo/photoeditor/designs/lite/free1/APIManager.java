/*
 * Gates Volley network requests by a per-kind name. Each add call checks a SharedPreferences file
 * for a permanent disabled flag and for the time that kind was last recorded, and only then puts
 * the request on a process-wide queue. Callers start a kind's wait interval with setRequestDate
 * and can block a kind for good with disableRequest. Sent and paused requests are both logged to
 * Logcat and Crashlytics.
 */
package com.Solrivo.photoeditor.designs.lite.free1;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import java.util.concurrent.TimeUnit;

public class APIManager {
    /**
     * Socket timeout in milliseconds, applied only to JSON array requests, which also get two
     * retries after the first try.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 3000;
    Context context;
    /**
     * Static and shared by every instance; the first APIManager makes it and later ones reuse it.
     */
    private static RequestQueue requestQueue;
    /**
     * Preferences file "request_info" holds, for each kind name, the last recorded time in epoch
     * seconds and a "<name>_disabled" flag; shouldRequest reads it and the two public setters
     * write it.
     */
    private SharedPreferences Requests;
    private SharedPreferences.Editor Requests_edit;
    /**
     * Integer ids that callers pass as requestName; getRequestName maps each one to the text used
     * as its preferences key and in the log lines.
     */
    public static final int FONT = 0;
    public static final int BACKGROUND = 1;
    public static final int STICKER = 2;
    public static final int FRAME = 3;
    public static final int USER_COUNTRY = 4;
    public static final int PURCHASE_ITEM = 5;
    public static final int PURCHASE_ADD = 6;
    public static final int GET_COINS = 7;
    public static final int ADD_COINS = 8;
    public static final int LINK_ACCOUNT = 9;
    public static final int UPDATE_PREMIUM = 10;
    public static final int INSERT_USER = 11;
    public static final int TUTORIAL = 12;
    public static final int FILTER = 13;
    public static final int CommunityLike = 14;
    public static final int CommunityView = 15;
    public static final int CommunityReport = 16;

    public APIManager(Context context) {
        this.context = context;
        // Only the first instance builds the queue; Volley.newRequestQueue also starts it, so
        // later instances share its worker threads instead of starting more.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        Requests = context.getSharedPreferences("request_info", Context.MODE_PRIVATE);
        Requests_edit = Requests.edit();
    }

    /**
     * A paused request is neither queued nor kept, so its listeners never run, and the caller gets
     * no signal apart from the log line.
     */
    public void addRequest(@NonNull StringRequest stringRequest, int requestName) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        if (shouldRequest(requestName)) {
            requestQueue.add(stringRequest);
            Log.i(getClass().getSimpleName(), "Request of " + getRequestName(requestName));
            Crashlytics.log("Request of " + getRequestName(requestName));
        } else {
            Log.i(getClass().getSimpleName(), "Request of " + getRequestName(requestName) + " is paused");
            Crashlytics.log("Request of " + getRequestName(requestName) + " is paused");

        }
    }

    public void addRequest(@NonNull JsonArrayRequest jsonArrayRequest, int requestName) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        if (shouldRequest(requestName)) {
            // Only this overload sets a retry policy: a 3000 ms timeout, two retries and Volley's
            // default backoff multiplier. The other overloads keep whatever policy the request
            // already carries.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                    MY_SOCKET_TIMEOUT_MS,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonArrayRequest);
            Log.i(getClass().getSimpleName(), "Request of " + getRequestName(requestName));
            Crashlytics.log("Request of " + getRequestName(requestName));
        } else {
            Log.i(getClass().getSimpleName(), "Request of " + getRequestName(requestName) + " is paused");
            Crashlytics.log("Request of " + getRequestName(requestName) + " is paused");

        }
    }

    public void addRequest(@NonNull JsonObjectRequest jsonObjectRequest, int requestName) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        if (shouldRequest(requestName)) {
            requestQueue.add(jsonObjectRequest);
            Log.i(getClass().getSimpleName(), "Request of " + getRequestName(requestName));
            Crashlytics.log("Request of " + getRequestName(requestName));
        } else {
            Log.i(getClass().getSimpleName(), "Request of " + getRequestName(requestName) + " is paused");
            Crashlytics.log("Request of " + getRequestName(requestName) + " is paused");

        }
    }

    /**
     * Returns false while the kind is disabled; otherwise it returns true once the seconds since
     * the last recorded time reach the kind's interval. Example: FONT recorded at 1000 with now at
     * 4000 gives 3000 - 3600 = -600, so the request is paused; at 4600 the result is 0, so it is
     * sent.
     */
    private boolean shouldRequest(int requestName) {
        if (Requests.getBoolean(getRequestName(requestName) + "_disabled", false))
            return false;
        return (getRequestDuration(requestName) - getRequestDurationDefaults(requestName)) >= 0;
    }

    private long getRequestDuration(int requestName) {
        // A kind that was never recorded reads 0, so the elapsed time is the full epoch seconds
        // and its first request passes the interval check.
        return getCurrentTime() - Requests.getLong(getRequestName(requestName), 0);
    }

    private long getCurrentTime() {
        // Seconds, not milliseconds, to match the values stored by setRequestDate and the
        // intervals from getRequestDurationDefaults.
        return System.currentTimeMillis() / 1000;
    }

    private long getRequestDurationDefaults(int requestName) {
        switch (requestName) {
            case FONT:
            case BACKGROUND:
            case STICKER:
            case FRAME:
            case USER_COUNTRY:
            case UPDATE_PREMIUM:
            case TUTORIAL:
            case FILTER:
                return TimeUnit.HOURS.toSeconds(1);//1 hour
            // Kinds not listed here, such as purchases, coins and community actions, have no wait.
            // They pass whenever the clock has not gone back past the recorded time.
            default:
                return 0;
        }
    }

    /**
     * addRequest never records a time itself, so the one-hour wait for a kind starts only when a
     * caller calls this. apply writes to disk in the background.
     */
    public void setRequestDate(int requestName) {
        // Rebuilds the editor and preferences if either is missing, though the constructor already
        // sets both.
        if (Requests_edit == null) {
            if (Requests == null) {
                Requests = context.getSharedPreferences("request_info", Context.MODE_PRIVATE);
            }
            Requests_edit = Requests.edit();
        }
        Requests_edit.putLong(getRequestName(requestName), getCurrentTime());
        Requests_edit.apply();
    }

    /**
     * Sets a flag that no code here clears, and it is persisted, so the kind stays paused in every
     * later run.
     */
    public void disableRequest(int requestName) {
        if (Requests_edit == null) {
            if (Requests == null) {
                Requests = context.getSharedPreferences("request_info", Context.MODE_PRIVATE);
            }
            Requests_edit = Requests.edit();
        }
        Requests_edit.putBoolean(getRequestName(requestName) + "_disabled", true);
        Requests_edit.apply();
    }

    private String getRequestName(int requestName) {
        switch (requestName) {
            case FONT:
                return "FONT";
            case BACKGROUND:
                return "BACKGROUND";
            case STICKER:
                return "STICKER";
            case FRAME:
                return "FRAME";
            case USER_COUNTRY:
                return "USER_COUNTRY";
            case PURCHASE_ITEM:
                return "PURCHASE_ITEM";
            case PURCHASE_ADD:
                return "PURCHASE_ADD";
            case GET_COINS:
                return "GET_COINS";
            case ADD_COINS:
                return "ADD_COINS";
            case LINK_ACCOUNT:
                return "LINK_ACCOUNT";
            case UPDATE_PREMIUM:
                return "UPDATE_PREMIUM";
            case INSERT_USER:
                return "INSERT_USER";
            case TUTORIAL:
                return "TUTORIAL";
            case FILTER:
                return "FILTER";
            case CommunityLike:
                return "CommunityLike";
            case CommunityView:
                return "CommunityView";
            case CommunityReport:
                return "CommunityReport";
            // All unknown ids map to "None", so they share one timestamp and one disabled flag.
            default:
                return "None";
        }
    }
}
