/*
 * Checks the app's local storage rules under Robolectric, with each test building its own helper
 * on the application context. The APIManager test watches requests through Probe, whose queued
 * flag shows whether a request reached a Volley queue. The database tests write rows and read them
 * back through DatabaseHelper, DBHelper and FontDatabaseAdapter, and the checksum tests hash small
 * files made by write().
 */
package com.Solrivo.photoeditor.designs.lite.free1;

import android.content.Context;
import android.provider.Settings;

import com.Solrivo.photoeditor.designs.lite.free1.Backgrounds.BackgroundTag;
import com.Solrivo.photoeditor.designs.lite.free1.Backgrounds.DBHelper;
import com.Solrivo.photoeditor.designs.lite.free1.Text.FontDatabaseAdapter;
import com.Solrivo.photoeditor.designs.lite.free1.Text.FontItem;
import com.Solrivo.photoeditor.designs.lite.free1.Text.FontTag;
import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the app's own storage: request throttling, user_info, design.db, bundled fonts. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A request that notes whether Volley took it into its queue. */
    static class Probe extends StringRequest {
        /**
         * Set by setRequestQueue, which Volley's RequestQueue.add calls, so true means APIManager
         * handed the request to a queue.
         */
        boolean queued;

        Probe() {
            super(Request.Method.GET, "http://127.0.0.1:9/", response -> { }, error -> { });
        }

        @Override
        public Request<?> setRequestQueue(RequestQueue requestQueue) {
            queued = true;
            // Cancelled at once so the dispatchers discard it instead of sending it; the test only
            // needs to know it was queued.
            cancel();
            return super.setRequestQueue(requestQueue);
        }
    }

    /**
     * Returns whether APIManager queued a fresh request of the given type; a disabled or throttled
     * type leaves the flag false.
     */
    private boolean send(APIManager api, int type) {
        Probe probe = new Probe();
        api.addRequest(probe, type);
        return probe.queued;
    }

    @Test
    public void apiManagerPausesDisabledAndThrottledRequestsAndSharesOneQueue() {
        // Counts Volley dispatcher threads before and after building an APIManager; an unchanged
        // count means construction starts no new queue.
        long dispatchers = volleyThreads();
        APIManager api = new APIManager(context);
        assertEquals(dispatchers, volleyThreads());
        assertTrue(send(api, APIManager.INSERT_USER));
        // After disableRequest, the same type is no longer queued.
        api.disableRequest(APIManager.INSERT_USER);
        assertFalse(send(api, APIManager.INSERT_USER));

        assertTrue(send(api, APIManager.FONT));
        // setRequestDate on FONT throttles it, so the next FONT request is held back.
        api.setRequestDate(APIManager.FONT);
        assertFalse(send(api, APIManager.FONT));

        // CommunityLike is still sent after setRequestDate, so a stored date does not throttle
        // every type.
        api.setRequestDate(APIManager.CommunityLike);
        assertTrue(send(api, APIManager.CommunityLike));
    }

    /**
     * Counts every live thread that is a NetworkDispatcher or CacheDispatcher, which are the
     * threads a started RequestQueue runs.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    @Test
    public void userInfoKeepsTheRegisteredIdWhenTheLocationIsStored() {
        // Fixes ANDROID_ID so that registerId has a known value to return.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        DatabaseHelper db = new DatabaseHelper(context);
        // A fresh database has no user_info row until one is written.
        assertNull(db.getUserInfo());
        assertEquals("device-1", db.registerId());

        UserInformation location = new UserInformation();
        location.setCountry("Norway");
        location.setCountryCode("NO");
        location.setCity("Oslo");
        location.setTimezone("Europe/Oslo");
        // Writing only location fields must keep the id set by registerId, as the reads below
        // check.
        db.updateUserInfo(location);

        UserInformation stored = db.getUserInfo();
        assertEquals("device-1", stored.getUserId());
        assertEquals("Oslo", stored.getCity());
        assertEquals("device-1", db.registerId());
        // Premium stays false because nothing here sets it.
        assertFalse(db.checkPremium());
    }

    @Test
    public void backgroundTagsRoundTripAndActionThreeDeletes() {
        DBHelper db = new DBHelper(context);
        // On an empty table, the newest tag date comes back as 1 ms after the epoch.
        assertEquals(1, db.get_max_tag_date().toDate().getTime());
        Date newest = new Date(1_700_000_000_000L);
        ArrayList<BackgroundTag> tags = new ArrayList<>(Arrays.asList(
                new BackgroundTag(context, 1, "طبيعة", "Nature", "http://editor-backend.example/bg/1.png", 0, 1,
                        new Timestamp(new Date(1_600_000_000_000L))),
                new BackgroundTag(context, 2, "سماء", "Sky", "http://editor-backend.example/bg/2.png", 0, 1,
                        new Timestamp(newest))));
        db.insert_tags(tags);

        // Tags come back newest first: Sky, at 1_700_000_000_000 ms, precedes Nature, at
        // 1_600_000_000_000 ms.
        ArrayList<BackgroundTag> stored = db.get_all_tags();
        assertEquals(2, stored.size());
        assertEquals("Sky", stored.get(0).getEn_name());
        assertEquals(newest, db.get_max_tag_date().toDate());

        // Re-inserting a tag with action 3 deletes its row, so only tag 1 remains.
        tags.get(1).setAction(3);
        db.insert_tags(new ArrayList<>(Collections.singletonList(tags.get(1))));
        assertEquals(1, db.get_all_tags().size());
        assertEquals(1, db.get_all_tags().get(0).getId());
    }

    @Test
    public void fontPacksRoundTripAndABadChecksumDropsTheFile() throws Exception {
        FontDatabaseAdapter db = new FontDatabaseAdapter(context);
        db.insert_tag(new FontTag(context, 7, "Serif", 0, "http://editor-backend.example/fonts/7.zip", 0, 1,
                new Timestamp(new Date(1_700_000_000_000L))));
        FontItem good = new FontItem(context, 70, 7, "http://editor-backend.example/fonts/a.ttf", 1,
                new Timestamp(new Date(1_700_000_000_000L)), write("a.ttf", "abc"));
        // Both items record the same md5, but their files hold abc and abd, so they cannot both
        // match. get_items_by_tag_ready keeps only item 70, and the file b.ttf is deleted.
        good.setMd5("900150983cd24fb0d6963f7d28e17f72");
        FontItem bad = new FontItem(context, 71, 7, "http://editor-backend.example/fonts/b.ttf", 1,
                new Timestamp(new Date(1_700_000_000_000L)), write("b.ttf", "abd"));
        bad.setMd5("900150983cd24fb0d6963f7d28e17f72");
        db.insert_items(new ArrayList<>(Arrays.asList(good, bad)));

        assertEquals("Serif", db.get_available_tags(0).get(0).getName());
        // Both rows are stored whatever their checksum; only the ready query filters them.
        assertEquals(2, db.get_items_by_tag(7, 0).size());
        ArrayList<FontItem> ready = db.get_items_by_tag_ready(7);
        assertEquals(1, ready.size());
        assertEquals(70, ready.get(0).getId());
        assertFalse(new File(bad.getPath()).exists());
    }

    @Test
    public void bundledFontsAreStoredOnFirstRun() {
        // insertFonts stores the fonts shipped in the app's assets.
        new AssetsArrays(context).insertFonts();
        FontDatabaseAdapter db = new FontDatabaseAdapter(context);
        assertEquals("Default Fonts", db.get_available_tags(0).get(0).getName());
        assertEquals(1, db.get_available_tags(1).size());
        // Tag -2 with argument 0 holds 28 items, and tag -1 with argument 1 holds 29. The first
        // item of tag -2 points at an assets path rather than a web address.
        assertEquals(28, db.get_items_by_tag(-2, 0).size());
        assertEquals(29, db.get_items_by_tag(-1, 1).size());
        assertEquals("dfonts/font30.ttf", db.get_items_by_tag(-2, 0).get(0).getUrl());
    }

    @Test
    public void md5ChecksumIsLowercaseHexWithLeadingZeros() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Checksum.getMD5Checksum(write("c.txt", "abc")));
        // The second expected digest starts with 0, so this checks that a leading zero is kept and
        // that each byte gives two hex digits.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5Checksum.getMD5Checksum(write("d.txt", "a")));
    }

    /**
     * Writes the text as UTF-8 into the cache directory, replacing any file of that name, and
     * returns the path for FontItem or MD5Checksum.
     */
    private String write(String name, String text) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file.getPath();
    }
}
