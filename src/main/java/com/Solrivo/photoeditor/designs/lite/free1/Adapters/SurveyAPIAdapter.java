/*
 * Fetches surveys from a remote endpoint as XML, stores them through DBHelper and passes the
 * stored survey to MainActivity. get_Survey puts the newest stored survey id into the URL and
 * builds a Volley StringRequest. A background thread queues that request only when the network
 * check passes. The response listener re-decodes the body, parses each survey element with a pull
 * parser and inserts the list. Whether parsing succeeds or fails, its finally block reads
 * DBHelper.Get_Survey and hands that survey on when its sid is positive. The error listener
 * retries and then falls back to the same stored-survey hand-off.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.MainActivity;
import com.Solrivo.photoeditor.designs.lite.free1.Backgrounds.DBHelper;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.Solrivo.photoeditor.designs.lite.free1.Survey.Survey;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SurveyAPIAdapter {

    private final String TAG = "SurveyAPIAdapter";
    public Context context;
    private DBHelper dbHelper;
    private ProgressDialog progress;
    /**
     * Counts failed requests on this adapter instance and is never reset, so the retry allowance
     * is shared by every get_Survey call made on the same object.
     */
    private int retryCount=0;
    String URL = "https://api.example/API/";
    /**
     * Static, so every SurveyAPIAdapter instance shares the one queue created from the first
     * context that reaches get_Survey.
     */
    private static RequestQueue requestQueue;
    /**
     * Replaced on each get_Survey call; the response listener reads this field when the response
     * arrives, so it uses the parser created by the latest call.
     */
    private XmlPullParser xmlPullParser;
    private XmlPullParserFactory xmlPullParserFactory;

    /**
     * Keeps the context for creating the queue, reading resources and the MainActivity cast, and
     * builds a spinner dialog that a touch outside it cannot dismiss.
     */
    public SurveyAPIAdapter(Context context) {
        dbHelper = new DBHelper(context);
        this.context = context;
        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.hold_on));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);
    }

    public void get_Survey() {

        try {
            // The value from Get_MaxSurvey becomes the id query parameter; for example, 7 gives
            // the base URL followed by getSurvey.php?id=7.
            String SURVEY_URL = URL + "getSurvey.php?id=" + dbHelper.Get_MaxSurvey();
            // specify request queue, made once and shared by every call and retry
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            try {
                // If the factory cannot be created, the error is only logged and the parser field
                // keeps whatever value it had before.
                xmlPullParserFactory = XmlPullParserFactory.newInstance();
                xmlPullParser = xmlPullParserFactory.newPullParser();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            final StringRequest request = new StringRequest(SURVEY_URL, new Response.Listener<String>() {

                // The survey currently being filled; the END_TAG cases write into it, so the field
                // tags are expected to appear inside a survey element.
                private Survey survey;

                @Override
                public void onResponse(String response) {

                    try {
                        // Volley's StringRequest decodes with ISO-8859-1 when the response names
                        // no charset, so turning the text back into those bytes and decoding them
                        // as UTF-8 restores multibyte characters; if the encoding is unsupported,
                        // the original string is kept.
                        response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                    ArrayList<Survey> surveys = new ArrayList<Survey>();
                    try {
                        xmlPullParser.setInput(new StringReader(response));

                        int eventType = xmlPullParser.getEventType();
                        // Holds the text of the latest TEXT event since the last start tag; each
                        // END_TAG takes it as the value of the element it closes, "" when empty.
                        String text = "";
                        while (eventType != XmlPullParser.END_DOCUMENT) {

                            // getName gives a name only for START_TAG and END_TAG events, and only
                            // those branches use it.
                            String name = xmlPullParser.getName();
                            switch (eventType) {
                                case XmlPullParser.START_DOCUMENT:
                                    break;
                                case XmlPullParser.START_TAG:
                                    text = "";
                                    // The Survey is added to the list as soon as its start tag is
                                    // seen, and the later END_TAG cases fill in that same object.
                                    if (name.equals("survey")) {
                                        this.survey = new Survey();
                                        surveys.add(this.survey);
                                    }
                                    break;
                                case XmlPullParser.TEXT:
                                    text = xmlPullParser.getText();
                                    break;
                                case XmlPullParser.END_TAG:
                                    switch (name) {
                                        case "sid":
                                            // An empty or non-numeric sid makes parseInt throw
                                            // NumberFormatException, which neither catch below
                                            // handles; the finally block still runs before it
                                            // leaves onResponse.
                                            this.survey.setSid(Integer.parseInt(text));
                                            this.survey.setIsclicked(0);
                                            break;
                                        case "saUrl":
                                            this.survey.setSaUrl(text);
                                            break;
                                        case "saText":
                                            this.survey.setSaText(text);
                                            break;
                                        case "seUrl":
                                            this.survey.setSeUrl(text);
                                            break;
                                        case "seText":
                                            this.survey.setSeText(text);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            eventType = xmlPullParser.next();
                        }
                        // Reached only when parsing gets to END_DOCUMENT, so a parse or IO error
                        // skips the insert and drops every survey parsed up to that point.
                        dbHelper.insert_Survey(surveys);
                        dbHelper.closeDatabase();
                    } catch (XmlPullParserException e) {
                        Log.i(TAG, e.getMessage());
                        Crashlytics.logException(e);
                    } catch (IOException e) {
                        Crashlytics.logException(e);
                        Log.i(TAG, e.getMessage());
                    } finally {
                        // Runs after success and after a caught error alike, so the screen
                        // receives whatever survey is stored, which can come from an earlier
                        // fetch; a sid of zero or less is not passed on.
                        Survey survey = dbHelper.Get_Survey();
                        if (survey.getSid() > 0) {
                            try {
                                ((MainActivity) context).set_Survey(survey);
                            } catch (Exception e) {
                                Log.i(TAG, e.getMessage());
                                Crashlytics.logException(e);
                            }
                        }
                        dbHelper.closeDatabase();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // retryCount goes 0, 1, 2, so at most two retries and three requests in all before
                    // falling back to the stored survey. Each retry uses the same RequestQueue.
                    if (retryCount <= 1) {
                        get_Survey();
                        retryCount += 1;
                    } else {
                        Survey survey = dbHelper.Get_Survey();
                        if (survey.getSid() > 0) {
                            try {
                                ((MainActivity) context).set_Survey(survey);
                            } catch (Exception e) {
                                Log.i(TAG, e.getMessage());
                                Crashlytics.logException(e);
                            }
                        }
                        dbHelper.closeDatabase();
                    }
                    // Runs after both branches, so the database is closed whether or not a retry
                    // was started.
                    dbHelper.closeDatabase();
                }
            });
            // only send the request if there is an internet connection; the check waits on host
            // lookups, so it runs off the UI thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // When offline, no request is sent, so neither listener runs and the stored
                    // survey is not handed to the screen.
                    if (MainActivity.isNetworkAvailable(context)) {
                        requestQueue.add(request);
                    } else {
                        dbHelper.closeDatabase();
                    }
                }
            }).start();
        } catch (Exception e) {
            // Covers only building the request and starting its send; exceptions in the check,
            // the queueing and the listeners happen later, outside this try.
            Log.i(TAG, e.getMessage());
            Crashlytics.logException(e);
        }
    }
}
