/*
 * Drives the Community screens under Robolectric with data seeded as JSON files in a per-test
 * Firebase folder: firestore.json for designs, database.json for uploads, remote_config.json for
 * flags. StandInServerRule serves the pictures, answers likes, views and reports, and logs each
 * request. Tests start MainActivity, CommunityTabView, CommunityItemActivity, CommunityControl or
 * UploadService, poll with await until the adapters or stores reach the expected state, then
 * assert on rows, toasts, notifications, server requests and store files. signIn writes the
 * account in the form Google sign-in keeps on a device, then newProcess clears cached statics so
 * the next screen reads it.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Community;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.MainActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.Solrivo.photoeditor.designs.lite.free1.StandInServerRule;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.Solrivo.photoeditor.designs.lite.free1.StandInServerRule.await;
import static com.Solrivo.photoeditor.designs.lite.free1.StandInServerRule.idle;
import static org.robolectric.Shadows.shadowOf;

/**
 * Community: the featured strip on the main screen, the tabs, the item screen, uploading a design
 * and my uploads, with the data in the Firestore and Realtime Database stand-ins, the likes, views
 * and reports answered by the stand-in server, and an account kept as a device keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Same base as in the backgrounds tests: pictures written under storage/ in the Firebase
     * folder are reachable at these URLs.
     */
    private static final String STORAGE = "http://editor-backend.example/storage/";
    /**
     * ME is the account that signs in for the tests that need one; ANN owns designs the signed-in
     * account does not.
     */
    private static final String ME = "me@example.com", ANN = "ann@example.com";
    @Rule
    public TemporaryFolder firebase = new TemporaryFolder();
    @Rule
    public StandInServerRule server = new StandInServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        System.setProperty("firebase.stub.dir", firebase.getRoot().getPath());
        Robolectric.setupContentProvider(PicassoProvider.class, "com.Solrivo.photoeditor.designs.lite.free1.com.squareup.picasso");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        newProcess();
    }

    @Test
    public void featuredStripListsApprovedFeaturedDesignsNewestFirstAndItsTileOpensCommunity() throws Exception {
        signIn(ME, "Me");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        write("remote_config.json", "{\"community_enable\": true}");
        // Of the five designs, only "old" and "new" have both Feature 1 and Control 1. The strip
        // shows those two, newest first, plus a Community tile, for three rows. "mine" belongs to
        // the signed-in account, is approved and has no Notify field yet.
        write("firestore.json", "{\"Community\": {" + design("old", 1, 1, 100, 0, 0, ANN) + ", " + design("new", 1, 1, 300, 0, 0, ANN)
                + ", " + design("pending", 1, 0, 400, 0, 0, ANN) + ", " + design("plain", 0, 1, 500, 0, 0, ANN)
                + ", " + design("mine", 0, 1, 200, 0, 0, ME) + "}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView strip = main.findViewById(R.id.main_activity_recyclerView);
        await(() -> strip.getAdapter().getItemCount() == 3);
        // Clears any starts from setup, so that opened reads the activity each tap starts.
        shadowOf(main).clearNextStartedActivities();

        assertEquals("new", opened(main, strip, 0).getId());
        assertEquals("old", opened(main, strip, 1).getId());
        View tile = row(strip, 2);
        assertEquals(main.getString(R.string.community), ((TextView) tile.findViewById(R.id.community_item_type)).getText().toString());
        assertEquals(R.mipmap.ic_account_gallery, resource(tile.findViewById(R.id.mainImage)));
        tile.findViewById(R.id.communityItem).performClick();
        assertEquals(CommunityTabView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The account's design was accepted: it is marked as told, and the notice shows.
        assertEquals(1, store("firestore.json").getJSONObject("Community").getJSONObject("mine").getInt("Notify"));
        await(() -> shows(main.getWindow().getDecorView(), main.getString(R.string.Image_Accepted)));
    }

    @Test
    public void tabsListApprovedDesignsInTheChosenOrderAndLoadMoreFetchesNineMore() throws Exception {
        // The Featured tab gets ten approved featured designs, f0 to f9, with Time i and Likes 9 -
        // i, so time order and likes order are reversed. "all" and "allPending" are not featured,
        // and only the approved one appears in the All tab.
        StringBuilder designs = new StringBuilder(design("all", 0, 1, 50, 0, 0, ANN) + ", " + design("allPending", 0, 0, 60, 0, 0, ANN));
        for (int i = 0; i < 10; i++) {
            designs.append(", ").append(design("f" + i, 1, 1, i, 9 - i, 0, ANN));
        }
        write("firestore.json", "{\"Community\": {" + designs + "}}");
        CommunityTabView tabs = Robolectric.buildActivity(CommunityTabView.class).setup().get();
        View featured = page(tabs, FeaturedFragment.class), all = page(tabs, AllFragment.class);
        await(() -> !ids(featured).isEmpty() && !ids(all).isEmpty());
        // A page holds nine designs and then an ad row. By time, f9 down to f1 show and f0 is left
        // out.
        assertEquals("f9 f8 f7 f6 f5 f4 f3 f2 f1 ad", ids(featured));                          // newest first, then an ad row
        assertEquals("all", ids(all));

        ((Spinner) featured.findViewById(R.id.community_spinner)).setSelection(1);            // Likes
        // Sorted by likes, f0 (9 likes) to f8 show, and Load more appends f9 (0 likes) after the
        // ad row.
        await(() -> ids(featured).startsWith("f0"));
        assertEquals("f0 f1 f2 f3 f4 f5 f6 f7 f8 ad", ids(featured));

        featured.findViewById(R.id.load).performClick();
        await(() -> ids(featured).endsWith("f9"));
        assertEquals("f0 f1 f2 f3 f4 f5 f6 f7 f8 ad f9", ids(featured));
    }

    @Test
    public void reportsShowTheServersReplyAndAnAdminReportTakesTheDesignOffTheLists() throws Exception {
        // d1 has the later Time, so it is row 0, the row that report acts on.
        write("firestore.json", "{\"Community\": {" + design("d1", 1, 1, 100, 4, 7, ANN) + ", " + design("d2", 1, 1, 50, 0, 0, ANN) + "}}");
        RecyclerView list = page(Robolectric.buildActivity(CommunityTabView.class).setup().get(), FeaturedFragment.class)
                .findViewById(R.id.community_Recycler);
        await(() -> list.getAdapter().getItemCount() == 2);

        // The first report gets the success reply and the second the already-reported reply, both
        // by the server. The admin account's report goes to addReportAdmin instead, and afterwards
        // a reopened Featured tab lists only d2.
        report(list, app.getString(R.string.reported_successfully));
        report(list, app.getString(R.string.already_reported));
        signIn("admin@example.com", "Admin");
        report(list, "Admin Report, Image Disabled");
        assertEquals(Arrays.asList("reports.example/addReport?user=device-1&image=d1", "reports.example/addReport?user=device-1&image=d1",
                "reports.example/addReportAdmin?user=device-1&image=d1"), server.requests("reports.example"));

        View featured = page(Robolectric.buildActivity(CommunityTabView.class).setup().get(), FeaturedFragment.class);
        await(() -> !ids(featured).isEmpty());
        assertEquals("d2", ids(featured));
    }

    @Test
    public void aViewAndALikeAreCountedOnceOnTheDesignSoTheReopenedListAndItemShowThem() throws Exception {
        // d2 is newer, so the tab lists "d2 d1" and position 1 opens d1, with 4 likes and 7 views.
        // Only d1's picture is written, for the item screen.
        write("firestore.json", "{\"Community\": {" + design("d1", 1, 1, 100, 4, 7, ANN) + ", " + design("d2", 1, 1, 200, 4, 0, ANN) + "}}");
        png("storage/community/d1.png", 20);
        CommunityItemActivity item = open(Robolectric.buildActivity(CommunityTabView.class).setup().get(), 0, "d2 d1", 1);
        TextView views = item.findViewById(R.id.community_views), likes = item.findViewById(R.id.community_likes);
        ImageView heart = item.findViewById(R.id.likesImage);
        // Opening counts a view, so 7 becomes 8, and the heart starts white since this device has
        // not liked d1.
        await(() -> views.getText().toString().equals("8") && resource(heart) == R.mipmap.ic_heart_white);
        assertEquals("4", likes.getText().toString());

        heart.performClick();
        await(() -> likes.getText().toString().equals("5"));
        assertEquals(R.mipmap.ic_heart_red, resource(heart));
        // The second like is refused by the server: an error toast shows and the count stays 5.
        heart.performClick();                                                                   // the server says: liked already
        await(() -> app.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", likes.getText().toString());

        // Community opened again and sorted by likes: d1 now leads, and shows the counts it keeps.
        CommunityItemActivity again = open(Robolectric.buildActivity(CommunityTabView.class).setup().get(), 1, "d1 d2", 0);
        await(() -> resource(again.findViewById(R.id.likesImage)) == R.mipmap.ic_heart_red && server.requests("addView").size() == 2);
        assertEquals("5", ((TextView) again.findViewById(R.id.community_likes)).getText().toString());
        assertEquals("8", ((TextView) again.findViewById(R.id.community_views)).getText().toString());
    }

    @Test
    public void aPickedImageIsStoredRecordedAndProcessedSoMyUploadsListItAwaitingApproval() throws Exception {
        signIn(ME, "Me Designer");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 600-pixel magenta PNG, so that the thumbnail's size and colour can be checked at the
        // end.
        byte[] image = png("picked.png", 600);
        long before = System.currentTimeMillis();
        CommunityTabView tabs = Robolectric.buildActivity(CommunityTabView.class).setup().get();
        page(tabs, FeaturedFragment.class).findViewById(R.id.community_add).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Answers the chooser with a file URI as a picker would. The upload service it starts is
        // then built and run synchronously with handleIntent.
        shadowOf(tabs).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(firebase.getRoot(), "picked.png"))));
        Robolectric.buildIntentService(UploadService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        await(() -> shows(tabs.getWindow().getDecorView(), "Done"));
        List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(app.getString(R.string.uploaded_to_Community), notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The backend makes a thumbnail and the links.example addresses; My uploads then lists the design, with its picture.
        await(() -> store("database.json").toString().contains("ThumbImage"));
        CommunityControl control = Robolectric.buildActivity(CommunityControl.class).setup().get();
        await(() -> control.getCommunityItems().size() == 1);
        View row = row(control.findViewById(R.id.controlRecycler), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.community_Awaiting).getVisibility());
        // The row's progress bar goes away once its picture has loaded from the links.example
        // address.
        await(() -> row.findViewById(R.id.pbHeaderProgress).getVisibility() == View.GONE);

        JSONObject community = store("database.json").getJSONObject("Community");
        assertEquals(1, community.length());
        JSONObject record = community.getJSONObject(community.keys().next());
        assertEquals(ME, record.getString("AccountEmail"));
        assertEquals("Me Designer", record.getString("AccountName"));
        assertEquals(0, record.getInt("Control"));
        // Token must equal the token the app stored in instance_id.json in the Firebase folder.
        assertEquals(store("instance_id.json").getString("token"), record.getString("Token"));
        assertTrue(record.getLong("Time") >= before);
        String url = record.getString("DownloadUrl");
        // The upload's name comes from the upload time: a year-month-day folder and an
        // hour_minute_second_millisecond file name with a .jpeg extension.
        assertTrue(url, url.matches("https://links\\.example/storage/community/\\d{4}-\\d\\d-\\d\\d/\\d\\d_\\d\\d_\\d\\d_\\d{3}\\.jpeg"));
        try (InputStream in = new URL(url).openStream()) {
            // The stored file is the picked PNG unchanged, although its name ends in .jpeg.
            assertArrayEquals(image, in.readAllBytes());
        }
        BufferedImage thumbnail = ImageIO.read(new URL(record.getString("ThumbImage")));
        // The thumbnail is 300 wide, half of the 600-pixel original.
        assertEquals(300, thumbnail.getWidth());
        // The mask keeps the top two bits of each channel, so small JPEG colour shifts still
        // match: red and blue high, green low.
        assertEquals(0xC000C0, thumbnail.getRGB(150, 150) & 0xC0C0C0);                        // magenta
    }

    @Test
    public void anUploadThatCannotBeStoredEndsItsNotificationWithTheError() throws Exception {
        signIn(ME, "Me");
        png("picked.png", 20);
        // A plain file named storage takes the place of the folder that uploaded files would go
        // under.
        write("storage", "");                                                                   // Storage cannot keep the file
        CommunityTabView tabs = Robolectric.buildActivity(CommunityTabView.class).setup().get();
        // The service is started directly with the image path in its "image" extra, without the
        // chooser.
        Robolectric.buildIntentService(UploadService.class, new Intent(app, UploadService.class)
                .putExtra("image", new File(firebase.getRoot(), "picked.png").getPath())).create().handleIntent();
        await(() -> shows(tabs.getWindow().getDecorView(), app.getString(R.string.error)));
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.error), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A progress maximum of 0 shows that the failed upload's notification no longer carries a
        // progress bar.
        assertEquals(0, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        await(() -> !shows(tabs.getWindow().getDecorView(), app.getString(R.string.error)));  // the notice goes after its time, as later tests need
    }

    @Test
    public void anItemOpenedInANewProcessListsTheAccountsDesignsOnceAndStopsFollowingThemWhenClosed() throws Exception {
        // The account owns one approved design in Firestore and one awaiting upload in the
        // Realtime Database.
        write("firestore.json", "{\"Community\": {" + design("d1", 1, 1, 100, 0, 0, ANN) + "}}");
        write("database.json", "{\"Community\": {\"p1\": " + awaiting(ANN) + "}}");
        // The item carries only an id and an email, as one passed to a screen in a new process
        // would, so the screen must fetch the account's designs itself.
        CommunityItem item = new CommunityItem();
        item.setId("d1");
        item.setAccountEmail(ANN);
        ActivityController<CommunityItemActivity> screen = Robolectric.buildActivity(CommunityItemActivity.class,
                new Intent(app, CommunityItemActivity.class).putExtra("item", item)).setup();
        RecyclerView grid = screen.get().findViewById(R.id.account_recycler);
        await(() -> grid.getAdapter().getItemCount() == 2);
        DatabaseReference community = FirebaseDatabase.getInstance().getReference().child("Community");
        // The change fires the account's listener again, but the grid still has two rows, with no
        // duplicate.
        community.child("p1").child("Views").setValue(3);                                       // the account's designs change
        idle();
        assertEquals(2, grid.getAdapter().getItemCount());

        // After destroy, a new design for the same account no longer reaches the screen's list,
        // which keeps two.
        screen.pause().stop().destroy();
        community.child("p2").child("AccountEmail").setValue(ANN);
        idle();
        assertEquals(2, screen.get().getCommunityItems().size());
    }

    @Test
    public void myUploadsListsAwaitingAndApprovedDesignsOfTheAccountAndDeletesThem() throws Exception {
        // Without a signed-in account the screen finishes at once and shows the sign_in_error
        // toast.
        CommunityControl signedOut = Robolectric.buildActivity(CommunityControl.class).setup().get();
        assertTrue(signedOut.isFinishing());
        assertEquals(app.getString(R.string.sign_in_error), ShadowToast.getTextOfLatestToast());

        signIn(ME, "Me");
        write("database.json", "{\"Community\": {\"p1\": " + awaiting(ME) + ", \"p2\": " + awaiting(ANN) + "}}");
        // Each store holds one design of the signed-in account and one of another. Only the two of
        // the signed-in account are listed, in an order the test does not rely on, hence the
        // indexOf lookups.
        write("firestore.json", "{\"Community\": {" + design("f1", 0, 1, 100, 3, 9, ME) + ", " + design("f2", 0, 1, 200, 1, 1, ANN) + "}}");
        ActivityController<CommunityControl> screen = Robolectric.buildActivity(CommunityControl.class).setup();
        CommunityControl control = screen.get();
        RecyclerView list = control.findViewById(R.id.controlRecycler);
        await(() -> control.getCommunityItems().size() == 2);
        List<String> ids = new ArrayList<>();
        for (CommunityItem item : control.getCommunityItems()) {
            ids.add(item.getId());
        }
        View awaitingRow = row(list, ids.indexOf("p1")), approvedRow = row(list, ids.indexOf("f1"));
        // An awaiting upload shows the Awaiting label and hides its details, while an approved
        // design shows its likes.
        assertEquals(View.VISIBLE, awaitingRow.findViewById(R.id.community_Awaiting).getVisibility());
        assertEquals(View.GONE, awaitingRow.findViewById(R.id.community_details).getVisibility());
        assertEquals(View.GONE, approvedRow.findViewById(R.id.community_Awaiting).getVisibility());
        assertEquals("3", ((TextView) approvedRow.findViewById(R.id.community_likes)).getText().toString());

        // Deletes the first row twice, waiting each time until both the list and the adapter
        // shrink, to 1 and then 0.
        for (int left = 1; left >= 0; left--) {
            menu(list, R.id.menu_delete);
            final int expected = left;
            await(() -> control.getCommunityItems().size() == expected && list.getAdapter().getItemCount() == expected);
        }
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        // Each store keeps only the other account's design.
        assertEquals("[\"p2\"]", store("database.json").getJSONObject("Community").names().toString());
        assertEquals("[\"f2\"]", store("firestore.json").getJSONObject("Community").names().toString());

        screen.pause().stop().destroy();                                                        // closed: later uploads don't reach it
        FirebaseDatabase.getInstance().getReference().child("Community").child("p3").setValue(Map.of("AccountEmail", ME,
                "DownloadUrl", "https://links.example/d.jpeg", "ThumbImage", "https://links.example/t.jpeg"));
        idle();
        assertTrue(control.getCommunityItems().isEmpty());
    }

    /** A design in Firestore: {"<id>": {fields}}, its picture in the Storage stand-in's folder. */
    private static String design(String id, int feature, int control, long time, long likes, long views, String email) {
        // Builds one "id": {...} entry of the Community collection; ThumbImage and DownloadUrl
        // both point at STORAGE + community/<id>.png.
        return "\"" + id + "\": {\"Feature\": " + feature + ", \"Control\": " + control + ", \"Time\": " + time + ", \"Likes\": " + likes
                + ", \"Views\": " + views + ", \"AccountEmail\": \"" + email + "\", \"AccountName\": \"Designer\", \"ThumbImage\": \""
                + STORAGE + "community/" + id + ".png\", \"DownloadUrl\": \"" + STORAGE + "community/" + id + ".png\"}";
    }

    /** An upload in the Realtime Database whose pictures the server has made (links.example). */
    private static String awaiting(String email) {
        // Control 0 marks the upload as awaiting approval; both picture URLs are on links.example.
        return "{\"AccountEmail\": \"" + email + "\", \"Control\": 0, \"Likes\": 0, \"Views\": 0, \"Reports\": 0, \"Time\": 100,"
                + " \"DownloadUrl\": \"https://links.example/d.jpeg\", \"ThumbImage\": \"https://links.example/t.jpeg\"}";
    }

    /** The account Google sign-in keeps on the device after signing in. */
    private void signIn(String email, String name) throws ReflectiveOperationException {
        String id = "id-" + email;
        // A default-account key names the id, and a second key holds that account's JSON. commit
        // writes synchronously, so the values are there before newProcess forces a fresh read.
        app.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE).edit()
                .putString("defaultGoogleSignInAccount", id)
                .putString("googleSignInAccount:" + id, "{\"id\": \"" + id + "\", \"email\": \"" + email + "\", \"displayName\": \"" + name
                        + "\", \"expirationTime\": \"9999999999\", \"obfuscatedIdentifier\": \"" + id + "\", \"grantedScopes\": []}")
                .commit();
        newProcess();
    }

    /**
     * Google sign-in reads the kept account once per process and holds it in statics, as Analytics
     * its instance, which outlive a test here: forgetting them is the app's process starting anew.
     */
    private static void newProcess() throws ReflectiveOperationException {
        for (String name : new String[]{"com.google.android.gms.auth.api.signin.internal.Storage",
                "com.google.android.gms.auth.api.signin.internal.zzp", "com.google.firebase.analytics.FirebaseAnalytics"}) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // Clears each static field whose type is its own class, so the next lookup cannot
                // reuse an instance left from an earlier test.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Sorts the Featured tab (0 newest, 1 likes), waits for it to list these ids, and opens the design in this row. */
    private static CommunityItemActivity open(CommunityTabView tabs, int sort, String listed, int position) throws InterruptedException {
        View featured = page(tabs, FeaturedFragment.class);
        ((Spinner) featured.findViewById(R.id.community_spinner)).setSelection(sort);
        // Waits for the listed ids to match exactly, so that the tap hits the row of the new
        // order.
        await(() -> ids(featured).equals(listed));
        row(featured.findViewById(R.id.community_Recycler), position).findViewById(R.id.communityItem).performClick();
        return Robolectric.buildActivity(CommunityItemActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
    }

    /** Reports the first design through its menu and waits for the reply's toast. */
    private static void report(RecyclerView list, String reply) throws InterruptedException {
        menu(list, R.id.report);
        await(() -> reply.equals(ShadowToast.getTextOfLatestToast()));
        // Resets the toasts, so that the next report's await cannot match a toast left by this
        // one.
        ShadowToast.reset();
    }

    /** Picks this entry of the first row's menu (its settings icon). */
    private static void menu(RecyclerView list, int entry) {
        row(list, 0).findViewById(R.id.settings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the chosen item instead of clicking a menu view.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(entry));
    }

    /** The design a tap on this row opens. */
    private static CommunityItem opened(Activity activity, RecyclerView list, int position) {
        row(list, position).findViewById(R.id.communityItem).performClick();
        return (CommunityItem) shadowOf(activity).getNextStartedActivity().getSerializableExtra("item");
    }

    /** The ids a Community tab lists, its ad rows as "ad". */
    private static String ids(View page) {
        List<String> ids = new ArrayList<>();
        // Reads the adapter's communityItems field itself, ad rows included, rather than the bound
        // views.
        for (CommunityItem item : ((CommunityAdapter) ((RecyclerView) page.findViewById(R.id.community_Recycler)).getAdapter()).communityItems) {
            ids.add(item.getType() == CommunityItem.Type.Ads ? "ad" : item.getId());
        }
        return String.join(" ", ids);
    }

    /** The view of the tab of this class. */
    private static View page(CommunityTabView tabs, Class<? extends Fragment> type) throws InterruptedException {
        List<View> found = new ArrayList<>();
        // A tab's fragment and its view may not exist yet, so each poll collects the views of
        // matching fragments until at least one is found.
        await(() -> {
            tabs.getSupportFragmentManager().getFragments().stream().filter(f -> type.isInstance(f) && f.getView() != null)
                    .forEach(f -> found.add(f.getView()));
            return !found.isEmpty();
        });
        return found.get(0);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls and idles so that the row is bound before its holder is looked up.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int resource(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Whether a text on the screen (a snackbar's too) reads so. */
    private static boolean shows(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text, such as a
        // snackbar's, matches too.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject store(String name) {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(firebase.getRoot(), name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // Wraps checked exceptions, so that store can be called inside await conditions.
            throw new IllegalStateException(e);
        }
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(firebase.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A square PNG of this size in the Firebase folder; its bytes. */
    private byte[] png(String path, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Magenta, the colour the upload test checks on the thumbnail.
        bitmap.eraseColor(Color.MAGENTA);
        File file = new File(firebase.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Files.readAllBytes(file.toPath());
    }


}
