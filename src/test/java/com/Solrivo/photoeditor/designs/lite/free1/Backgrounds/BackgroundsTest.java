/*
 * Drives the backgrounds feature under Robolectric and checks what it stores and shows. Each test
 * seeds the local DBHelper tables, JSON files in a per-test Firebase folder, and PNGs that the
 * StandInServerRule serves under STORAGE. It then clicks through BackgroundActivity,
 * BackgroundItemActivity and the PhotoEditorActivity panels, or calls DBHelper queries directly.
 * The click, names and panel helpers idle the main looper before they read views, so that pending
 * layout and adapter work lands first and view holders exist.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Backgrounds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.Solrivo.photoeditor.designs.lite.free1.StandInServerRule;
import com.google.firebase.Timestamp;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.Solrivo.photoeditor.designs.lite.free1.StandInServerRule.await;
import static com.Solrivo.photoeditor.designs.lite.free1.StandInServerRule.idle;
import static org.robolectric.Shadows.shadowOf;

/** Backgrounds: browsing and opening one, changing it in the editor, and the date cursor and Recent they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundsTest {
    /** The stand-in server serves http://editor-backend.example/storage/<path> from the Firebase folder. */
    private static final String STORAGE = "http://editor-backend.example/storage/";
    /**
     * Epoch-millisecond times with OLD the earlier one; tags and items take them as their dates,
     * which sets list order and the date cursor.
     */
    private static final long OLD = 1_600_000_000_000L, NEW = 1_700_000_000_000L;
    @Rule
    public TemporaryFolder firebase = new TemporaryFolder();
    @Rule
    public StandInServerRule server = new StandInServerRule();
    /**
     * Made per test instance from the application that Robolectric creates for that test; db reads
     * and writes the app's own background tables.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final DBHelper db = new DBHelper(context);

    @Before
    public void setUp() {
        // Set before any activity starts, so that the Firebase code reads this test's fresh folder
        // and files left by another test never leak in.
        System.setProperty("firebase.stub.dir", firebase.getRoot().getPath());
        // Robolectric creates no manifest content providers, so Picasso's provider is set up by
        // hand under the authority built from the app's package before any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.Solrivo.photoeditor.designs.lite.free1.com.squareup.picasso");
    }

    @Test
    public void browseShowsStoredAndNewTagsAndADownloadedItemOpensTheEditor() throws Exception {
        // The local database already holds one older tag, and firestore.json adds a newer tag 5
        // with its single item 50. Dates use the {"$timestamp": millis} form, so the list can show
        // both sources.
        db.insert_tag(new BackgroundTag(context, 1, "طبيعة", "Nature", STORAGE + "tags/1.png", 0, 1, new Timestamp(new Date(OLD))));
        write("firestore.json", "{\"Backgrounds\": {\"5\": {\"id\": 5, \"ar_name\": \"بحر\", \"en_name\": \"Sea\", \"url\": \""
                + STORAGE + "tags/5.png\", \"action\": 1, \"date\": {\"$timestamp\": " + NEW + "}}},"
                + " \"Backgrounds/5/items\": {\"50\": {\"id\": 50, \"tag\": 5, \"url\": \"" + STORAGE + "bg/50.png\","
                + " \"thumb_url\": \"" + STORAGE + "bg/50s.png\", \"action\": 1, \"date\": {\"$timestamp\": " + NEW + "}}}}");
        // Only the full image is served; the bytes are kept to compare, byte for byte, with the
        // file the app downloads.
        byte[] image = png("storage/bg/50.png", 30, 20, Color.GREEN);

        BackgroundActivity tags = Robolectric.setupActivity(BackgroundActivity.class);
        RecyclerView tagList = tags.findViewById(R.id.tg_bg_recyclerView);
        await(() -> tagList.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Recent", "Sea", "Nature"), names(tagList));

        // Row 1 is the Firestore tag; the click queues an intent, which is taken from the shadow
        // and used to build the item screen.
        click(tagList, 1, R.id.tg_background);
        BackgroundItemActivity items = Robolectric.buildActivity(BackgroundItemActivity.class,
                shadowOf(tags).getNextStartedActivity()).setup().get();
        RecyclerView itemList = items.findViewById(R.id.recycle_image);
        await(() -> itemList.getAdapter().getItemCount() == 1);
        // The download runs off the main thread, so the test waits until the editor start is
        // queued instead of reading it at once.
        click(itemList, 0, R.id.row_image_view_font_download);
        await(() -> shadowOf(items).peekNextStartedActivity() != null);

        Intent opened = shadowOf(items).getNextStartedActivity();
        String path = opened.getStringExtra("selectedImagePath");
        assertEquals(PhotoEditorActivity.Enter_type.Background, opened.getSerializableExtra("EnterType"));
        assertArrayEquals(image, Files.readAllBytes(new File(path).toPath()));
        // Opening an item records it in Recent and stores its downloaded path on the item row,
        // which is the same path the editor gets.
        assertEquals(50, db.get_resent_items().get(0).getId());
        assertEquals(db.get_items_by_tag(5).get(0).getPath(), path);                    // kept as the item's file
        assertEquals(View.GONE, itemList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewDownloadDone).getVisibility());
        // A second tap opens the stored file directly: the server log still shows a single request
        // for the image.
        click(itemList, 0, R.id.row_image_view_font_download);                         // again: from that file
        assertEquals(path, shadowOf(items).getNextStartedActivity().getStringExtra("selectedImagePath"));
        assertEquals(1, server.requests("storage/bg/50.png").size());
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, opened).setup().get();
        assertEquals(Color.GREEN, photo(editor).getPixel(0, 0));
    }

    @Test
    public void anItemOrAColourFromThePanelBecomesTheBackgroundAndBackClosesThePanels() throws Exception {
        db.insert_tag(new BackgroundTag(context, 5, "بحر", "Sea", STORAGE + "tags/5.png", 0, 1, new Timestamp(new Date(NEW))));
        db.insert_item(item(50, 5, NEW));
        png("storage/bg/50.png", 30, 20, Color.GREEN);
        // A red 40×40 start photo, so a green pixel and a width of 30 later show that item 50's
        // image replaced it.
        File start = new File(firebase.getRoot(), "start.png");
        png("start.png", 40, 40, Color.RED);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class,
                new Intent(context, PhotoEditorActivity.class).putExtra("selectedImagePath", start.getPath())).setup().get();
        FragmentManager fragments = editor.getSupportFragmentManager();
        // photoEditorSDK is a static of PhotoEditorActivity; the added text goes into text_layer,
        // and the first Back closes that text's tools, not the screen.
        PhotoEditorActivity.photoEditorSDK.addText("Hi", Color.BLACK, Typeface.DEFAULT);   // a text; Back closes its tools
        idle();
        editor.onBackPressed();
        idle();

        click(editor.findViewById(R.id.main_tools), 0, R.id.theLayout);
        // The tag panel lists Recent, Gallery and Color before the stored tags, so position 3 is
        // tag 5.
        click(panel(editor, BackgroundTagFragment.class), 3, R.id.background_tag);    // Recent, Gallery, Color, Sea
        click(panel(editor, BackgroundItemFragment.class), 0, R.id.background_imageView);
        // The background loads asynchronously; the test waits for the new 30-pixel width before
        // checking the pixel.
        await(() -> photo(editor).getWidth() == 30);
        assertEquals(Color.GREEN, photo(editor).getPixel(0, 0));

        View text = ((ViewGroup) editor.findViewById(R.id.text_layer)).getChildAt(0);     // tapped: its tools open over the items
        // A down and an up at (1,1) make a tap on the text view, which opens its tools above the
        // item panel.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        editor.onBackPressed();                                                          // Done for the text tools
        idle();
        assertNull(PhotoEditorActivity.currentTextView);
        editor.onBackPressed();                                                          // closes the tag's items
        idle();
        click(panel(editor, BackgroundTagFragment.class), 2, R.id.background_tag);
        // Id 0 clicks the whole row; after it, the photo is filled with the swatch colour but
        // keeps the 30-pixel width of the image it replaces.
        click(panel(editor, ColorBackgroundFragment.class), 1, 0);                    // the second swatch
        assertEquals(context.getColor(R.color.blue_color_picker), photo(editor).getPixel(0, 0));
        assertEquals(30, photo(editor).getWidth());

        // Each Back pops one panel off the fragment back stack; once the stack is empty the main
        // tools show again, and one more Back finishes the editor.
        editor.onBackPressed();                                                          // colours
        idle();
        editor.onBackPressed();                                                          // tags
        idle();
        assertEquals(0, fragments.getBackStackEntryCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.main_tools).getVisibility());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theDateCursorIsTheNewestItemDateOfTheTag() {
        // With no items for the tag, the cursor is a timestamp of 1 ms, not null. After the
        // insert, only tag 5's items count, so tag 6's later date is ignored and the result is
        // NEW.
        assertEquals(1, db.get_max_item_date_by_tag(5).toDate().getTime());
        db.insert_items(new ArrayList<>(Arrays.asList(item(50, 5, OLD), item(51, 5, NEW), item(60, 6, NEW + 1000))));
        assertEquals(NEW, db.get_max_item_date_by_tag(5).toDate().getTime());
    }

    @Test
    public void recentListsTheMostUsedItemsFirstAndLosesDeletedOnes() {
        BackgroundItem deleted = item(3, 6, NEW);
        db.insert_items(new ArrayList<>(Arrays.asList(item(1, 5, OLD), item(2, 5, OLD), deleted)));
        // Item 2 is used twice and item 3 once, so Recent orders 2, 3, 1. Item 1 was never used
        // and is still listed, last.
        db.item_used(2);
        db.item_used(2);
        db.item_used(3);
        assertEquals(Arrays.asList(2, 3, 1), ids(db.get_resent_items()));
        assertEquals(STORAGE + "bg/2.png", db.get_resent_items().get(0).getUrl());

        // Inserting the item again with action 3 drops it from Recent, although item_used counted
        // it.
        deleted.setAction(3);
        db.insert_items(new ArrayList<>(Arrays.asList(deleted)));
        assertEquals(Arrays.asList(2, 1), ids(db.get_resent_items()));
    }

    private BackgroundItem item(int id, int tag, long date) {
        BackgroundItem item = new BackgroundItem(context);
        item.setId(id);
        item.setTag(tag);
        item.setUrl(STORAGE + "bg/" + id + ".png");
        item.setThumb_url(STORAGE + "bg/" + id + "s.png");
        item.setAction(1);
        item.setDate(new Timestamp(new Date(date)));
        return item;
    }

    private static List<Integer> ids(List<BackgroundItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (BackgroundItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    private static List<String> names(RecyclerView list) {
        // Idles first so that the adapter's rows are laid out; otherwise
        // findViewHolderForAdapterPosition can return null for a row.
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tg_name)).getText().toString());
        }
        return names;
    }

    /** The list of the panel of this class shown in the editor's bottom_tools. */
    private static RecyclerView panel(PhotoEditorActivity editor, Class<?> type) {
        idle();
        for (androidx.fragment.app.Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // The colour panel keeps its list under colorRecycler, while the tag and item
                // panels use recycle_image. When no shown fragment matches, the loop ends and the
                // helper fails with an AssertionError.
                return fragment.getView().findViewById(type == ColorBackgroundFragment.class ? R.id.colorRecycler : R.id.recycle_image);
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown");
    }

    /** Clicks the view of this id (0: the whole row) in the row at this position. */
    private static void click(RecyclerView list, int position, int id) {
        // Scrolls first so that the row at this position is bound to a view holder before it is
        // looked up.
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        idle();
    }

    private static Bitmap photo(PhotoEditorActivity editor) {
        // Assumes the editor's photo view holds a BitmapDrawable; any other drawable fails the
        // cast.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.photo)).getDrawable()).getBitmap();
    }

    /** Writes a PNG of one colour into the Firebase folder and returns its bytes. */
    private byte[] png(String path, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(firebase.getRoot(), path);
        // Creates nested folders such as storage/bg, which the server serves from.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Files.readAllBytes(file.toPath());
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(firebase.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }


}
