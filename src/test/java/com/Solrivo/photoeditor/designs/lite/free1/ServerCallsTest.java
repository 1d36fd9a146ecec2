/*
 * Launches MainActivity under Robolectric while StandInServerRule runs a server in this JVM, then
 * checks what the app stored after talking to it: the isRegistered flag in user_info, the location
 * through DatabaseHelper and the survey row through DBHelper. Answers are delivered on the main
 * looper, so each check first calls StandInServerRule.await, which idles that looper until a
 * condition holds. The rule also logs every answered call, which lets tests count calls or show
 * that none was made.
 */
package com.Solrivo.photoeditor.designs.lite.free1;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.MainActivity;
import com.Solrivo.photoeditor.designs.lite.free1.Backgrounds.DBHelper;
import com.Solrivo.photoeditor.designs.lite.free1.Survey.Survey;
import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's calls to the app's servers, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers PicassoProvider under the app's authority before launching, since
        // Picasso.get() takes its context from that provider.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.Solrivo.photoeditor.designs.lite.free1.com.squareup.picasso");
        // Fixes ANDROID_ID, which appears as user_id in the insert_user call.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    private MainActivity launch() {
        // setup() drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void registersTheUserOnceAndNotAgain() throws Exception {
        launch();
        // Registration is complete once the isRegistered flag in user_info turns true.
        StandInServerRule.await(() -> context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isRegistered", false));

        launch();
        // Each launch fetches the survey, so two getSurvey calls mean the second launch has made
        // its startup calls; insert_user must still appear only once.
        StandInServerRule.await(() -> server.requests("getSurvey.php").size() == 2);
        assertEquals(Collections.singletonList("editor-backend.example/API/insert_user.php?user_id=device-1&referred_by=none"),
                server.requests("insert_user.php"));
    }

    @Test
    public void storesTheLocation() throws Exception {
        launch();
        StandInServerRule.await(() -> {
            UserInformation info = new DatabaseHelper(context).getUserInfo();
            // The row can exist before the location arrives, so the wait is for a non-null
            // country.
            return info != null && info.getCountry() != null;
        });
        UserInformation info = new DatabaseHelper(context).getUserInfo();
        // The stored fields equal what the rule wrote into the server's settings.properties.
        assertEquals(StandInServerRule.COUNTRY, info.getCountry());
        assertEquals(StandInServerRule.COUNTRY_CODE, info.getCountryCode());
        assertEquals(StandInServerRule.CITY, info.getCity());
        assertEquals(StandInServerRule.TIMEZONE, info.getTimezone());
    }

    @Test
    public void storesTheSurveyShowsItsBannerAndAClickMarksIt() throws Exception {
        // Survey 7 is in the server's data before launch, so the first fetch returns it.
        server.addSurvey(7, "https://survey.example/ar", "استبيان", "https://survey.example/en", "Take our survey");
        MainActivity activity = launch();
        ImageView banner = activity.findViewById(R.id.Surveyimage);
        StandInServerRule.await(() -> banner.getVisibility() == View.VISIBLE);

        // Exactly one fetch is made, and it carries id=0.
        assertEquals(1, server.requests("api.example/API/getSurvey.php?id=0").size());
        assertTrue(banner.getDrawable() instanceof TextDrawable);
        Survey stored = new DBHelper(context).Get_Survey();
        assertEquals(7, stored.getSid());
        assertEquals("استبيان", stored.getSaText());
        assertEquals("Take our survey", stored.getSeText());

        // A click opens the English survey URL, hides the banner and resets the stored survey id
        // to 0.
        banner.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://survey.example/en", opened.getDataString());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, new DBHelper(context).Get_Survey().getSid());
    }

    @Test
    public void sendsNothingWhenTheNetworkIsDown() throws Exception {
        // A null active network makes the app treat the device as offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        server.addSurvey(7, "https://survey.example/ar", "استبيان", "https://survey.example/en", "Take our survey");
        launch();
        // The sleep lets background work run. An await whose condition already holds then idles
        // the main looper once, so any queued deliveries take place.
        Thread.sleep(500);
        StandInServerRule.await(() -> true);

        // Every logged call contains the empty string, so an empty result means no call was made
        // at all.
        assertEquals(Collections.emptyList(), server.requests(""));
        assertFalse(context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isRegistered", false));
        // A user_info row exists but holds no country, since no location was fetched.
        assertNull(new DatabaseHelper(context).getUserInfo().getCountry());
        assertEquals(0, new DBHelper(context).Get_Survey().getSid());
    }
}
