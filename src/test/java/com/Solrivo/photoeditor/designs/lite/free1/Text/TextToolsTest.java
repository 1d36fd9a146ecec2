/*
 * Drives the photo editor's text tools under Robolectric with native graphics, starting each test
 * from an editor whose one "Hello" text is selected. Tests tap tools in the tools bar as touch
 * events, find the opened panel by its fragment tag and act on its views. Font tests seed the font
 * database in one of two ways: from bundled assets, or from a firestore.json and storage files
 * written into a temporary folder that the firebase.stub.dir property names. Some tests also start
 * a local socket server that controls when and how a font download answers. The helpers scroll
 * rows into view and drain the main looper after each step, so every lookup sees the finished
 * state.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Layout;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.AssetsArrays;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.Solrivo.photoeditor.designs.lite.free1.StandInServerRule;
import com.google.firebase.Timestamp;
import com.squareup.picasso.PicassoProvider;
import com.xw.repo.BubbleSeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.Solrivo.photoeditor.designs.lite.free1.StandInServerRule.await;
import static com.Solrivo.photoeditor.designs.lite.free1.StandInServerRule.idle;
import static org.robolectric.Shadows.shadowOf;

/** The text tools on a selected text in the editor, the font packs, and the style and Recent rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolsTest {
    /** The stand-in server serves http://editor-backend.example/storage/<path> from the Firebase folder. */
    private static final String STORAGE = "http://editor-backend.example/storage/";
    /**
     * One fixed millisecond time given to every seeded tag, item and Firestore record, so all of
     * them carry the same date.
     */
    private static final long NEW = 1_700_000_000_000L;
    /**
     * A fresh folder per test: setUp points firebase.stub.dir at it, openDownloads and write put
     * firestore.json and storage/ files in it, and font() puts font files at its root.
     */
    @Rule public TemporaryFolder firebase = new TemporaryFolder();
    @Rule public StandInServerRule server = new StandInServerRule();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can take the editor through pause, stop and destroy after the tools have run.
     */
    private ActivityController<PhotoEditorActivity> controller;
    private PhotoEditorActivity editor;
    /**
     * The text selected in setUp, held here because close and done clear
     * PhotoEditorActivity.currentTextView while the asserts still need the view.
     */
    private CustomTextView text;

    /**
     * The property is set before the activity is built, so anything that reads it while the editor
     * starts already sees this test's folder.
     */
    @Before
    public void setUp() {
        System.setProperty("firebase.stub.dir", firebase.getRoot().getPath());
        // Registers Picasso's provider under the app's authority, so Picasso can get its context
        // here as it would through the manifest.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.Solrivo.photoeditor.designs.lite.free1.com.squareup.picasso");
        controller = Robolectric.buildActivity(PhotoEditorActivity.class).setup();
        editor = controller.get();
        PhotoEditorActivity.photoEditorSDK.addText("Hello", Color.BLACK, Typeface.DEFAULT);   // selects it: the text tools open
        // Drains the main looper so the text tools panel is attached before any test looks it up
        // by tag.
        idle();
        // Read only after addText and the idle, which leave the new text as the editor's current
        // one.
        text = PhotoEditorActivity.currentTextView;
    }

    @Test
    public void editTextPastesIntoItsFieldAndChangesTheSelectedText() {
        // The edit tool starts TextActivity instead of opening a panel, so the intent is taken
        // from the editor's started activities.
        tapTool(TextToolsAdapter.ToolsID.EDIT_TEXT);
        Intent edit = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextActivity.TextMode.Edit, edit.getIntExtra("Mode", -1));
        TextActivity screen = Robolectric.buildActivity(TextActivity.class, edit).setup().get();
        assertEquals("Hello", screen.addTextEditText.getText().toString());

        // Copy then clear then paste proves the field gets "World" back from the clipboard, not
        // from what was typed last.
        screen.addTextEditText.setText("World");
        screen.findViewById(R.id.copy).performClick();
        screen.addTextEditText.setText("");
        screen.findViewById(R.id.paste).performClick();
        screen.findViewById(R.id.done).performClick();
        assertEquals("World", text.getText().toString());
        // One child means done changed the selected view in place instead of adding a second text.
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.text_layer)).getChildCount());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBundledFontIsCopiedFromTheAssetsSetOnTheTextAndLeadsTheRecentRow() throws Exception {
        // Seeds the bundled fonts, whose files are only copied out of the assets on first use, as
        // the next assert shows.
        new AssetsArrays(context).insertFonts();
        FontItem first = new FontDatabaseAdapter(context).get_items_by_tag(-2, 0).get(0);
        assertFalse(new File(first.getPath()).exists());
        // The same tag panel is added directly with a Language argument to check it lists the same
        // rows as the English button below.
        Bundle english = new Bundle();
        english.putInt("Language", 2);                                             // 2 also stands for English
        FontTagsFragment englishTags = new FontTagsFragment();
        englishTags.setArguments(english);
        editor.getSupportFragmentManager().beginTransaction().add(R.id.bottom_tools, englishTags, "EnglishTags").commitNow();
        assertEquals(Arrays.asList("Recent", "Default Fonts"), tagNames(englishTags.getView().findViewById(R.id.font_first_recycler)));
        editor.getSupportFragmentManager().beginTransaction().remove(englishTags).commitNow();

        tapTool(TextToolsAdapter.ToolsID.TEXT_FONT);
        panel("FontLanguageFragment").findViewById(R.id.english).performClick();
        RecyclerView tags = panel("FontTagsFragment").findViewById(R.id.font_first_recycler);
        assertEquals(Arrays.asList("Recent", "Default Fonts"), tagNames(tags));

        // Row 1 is the default pack, since row 0 is always the Recent row in these lists.
        click(tags, 1, 0);
        RecyclerView fonts = panel("FontToolsFragment").findViewById(R.id.font_second_recycler);
        click(fonts, 0, 0);
        // The item's url here names the asset it is copied from, so the copied file must match
        // that asset byte for byte.
        assertArrayEquals(asset(first.getUrl()), Files.readAllBytes(new File(first.getPath()).toPath()));
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        assertSame(FontToolsFragment.currentFont, text.getTypeface());
        // By now the first font has been used twice and the second once, so Recent must list the
        // first font at row 0.
        click(fonts, 0, 0);
        click(fonts, 1, 0);                                                        // the second font, used once

        panel("FontToolsFragment").findViewById(R.id.back_arrow).performClick();
        click(tags, 0, 0);                                                         // Recent: the most used font first
        click(panel("FontToolsFragment").findViewById(R.id.font_second_recycler), 0, 0);
        assertEquals(first.getId(), FontToolsFragment.currentFontItem.getId());

        controller.pause().stop().destroy();                                       // the font panels go with the editor
        // Destroying the editor must clear these static fields, or they would keep the destroyed
        // activity's context and views.
        assertNull(FontItemFragment.context);
        assertNull(FontItemFragment.second);
    }

    @Test
    public void colourSizeFillAndAlignmentChangeTheTextBackLeavesTheSizePanelAndCloseUndoesTheStyle() {
        tapTool(TextToolsAdapter.ToolsID.TEXT_COLOR);
        // Row 1 of the colour list is the blue picker colour, as the assert shows.
        click(panel("ColorFragment").findViewById(R.id.colorRecycler), 1, 0);
        assertEquals(context.getColor(R.color.blue_color_picker), text.getCurrentTextColor());
        editor.onBackPressed();

        tapTool(TextToolsAdapter.ToolsID.TEXT_SIZE);
        ((BubbleSeekBar) panel("FontSizeFragment").findViewById(R.id.seekBar)).setProgress(100);
        // Progress 100 of the size bar maps to a horizontal scale of 1.5 on the text.
        assertEquals(1.5f, text.getScaleX(), 0.001f);
        editor.onBackPressed();                                                    // closes the size panel only
        idle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("FontSizeFragment"));
        assertSame(text, PhotoEditorActivity.currentTextView);

        tapTool(TextToolsAdapter.ToolsID.TEXT_FILL);
        // Row 3 is the green picker colour; the fill bar then sets its alpha to 128.
        click(panel("TextFillFragment").findViewById(R.id.colorRecycler), 3, 0);
        ((BubbleSeekBar) panel("TextFillFragment").findViewById(R.id.seekBar)).setProgress(128);
        int green = context.getColor(R.color.green_color_picker);
        // The expected colour keeps green's red, green and blue parts and takes 128 as alpha, so
        // the fill keeps the picked hue and the bar sets only its alpha.
        assertEquals(Color.argb(128, Color.red(green), Color.green(green), Color.blue(green)), ((ColorDrawable) text.getBackground()).getColor());
        editor.onBackPressed();

        tapTool(TextToolsAdapter.ToolsID.TEXT_ALIGNMENT);
        panel("AlignFragment").findViewById(R.id.align_center).performClick();
        assertEquals(Layout.Alignment.ALIGN_CENTER, text.getLayout().getAlignment());
        // Alignment is checked both in the drawn layout and in the TextEffects record that the
        // close and restore paths work from.
        assertEquals(View.TEXT_ALIGNMENT_CENTER, text.getTextEffects().getAlign());
        text.setText("Hi\nHello world");                                           // the short line shows the side
        panel("AlignFragment").findViewById(R.id.align_left).performClick();
        idle();
        // With left alignment the short first line starts at x 0; with right alignment its right
        // edge meets the layout width within half a pixel.
        assertEquals(0f, text.getLayout().getLineLeft(0), 0f);
        panel("AlignFragment").findViewById(R.id.align_right).performClick();
        idle();
        assertEquals(text.getLayout().getWidth(), text.getLayout().getLineRight(0), 0.5f);
        editor.onBackPressed();
        idle();

        // Close must put back the black colour the text had when selected, clear the selection,
        // empty the back stack and show the main tools again.
        panel("TextToolsFragment").findViewById(R.id.close).performClick();
        idle();
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        assertNull(PhotoEditorActivity.currentTextView);
        assertEquals(0, editor.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.main_tools).getVisibility());
    }

    @Test
    public void opacityShadowStrokeAndWidthStyleTheTextAndDoneKeepsThem() {
        tapTool(TextToolsAdapter.ToolsID.TEXT_OPACITY);
        ((BubbleSeekBar) panel("TextOpacity").findViewById(R.id.seekBar)).setProgress(128);
        // Opacity 128 lands both in the alpha of the text colour and in the effects record.
        assertEquals(128, Color.alpha(text.getCurrentTextColor()));
        assertEquals(128, text.getTextEffects().getOpacity());
        editor.onBackPressed();

        int blue = context.getColor(R.color.blue_color_picker), red = context.getColor(R.color.red_color_picker);
        tapTool(TextToolsAdapter.ToolsID.TEXT_SHADOW);
        // Row 1 of the shadow colours is blue, and a picked shadow colour comes with a radius of
        // 8.
        click(panel("ShadowFragment").findViewById(R.id.colorRecycler), 1, 0);
        assertEquals(blue, text.getShadowColor());
        assertEquals(8f, text.getShadowRadius(), 0f);
        editor.onBackPressed();

        tapTool(TextToolsAdapter.ToolsID.TEXT_STROKE);
        // Row 5 is the red picker colour, which turns the outline on.
        click(panel("StrokeFragment").findViewById(R.id.colorRecycler), 5, 0);
        assertTrue(text.getTextEffects().isStroke());
        assertEquals(red, text.getTextEffects().getTextStrokeColor());
        editor.onBackPressed();

        tapTool(TextToolsAdapter.ToolsID.TEXT_WIDTH);
        // Bold, normal, bold: the toggle must work both ways, and bold must be what done keeps.
        panel("WidthFragment").findViewById(R.id.width_bold).performClick();
        assertTrue(text.getTypeface().isBold());
        panel("WidthFragment").findViewById(R.id.width_normal).performClick();
        assertFalse(text.getTypeface().isBold());
        panel("WidthFragment").findViewById(R.id.width_bold).performClick();
        editor.onBackPressed();
        idle();

        // Done, unlike close, clears the selection but keeps every style set above.
        panel("TextToolsFragment").findViewById(R.id.done).performClick();
        idle();
        assertNull(PhotoEditorActivity.currentTextView);
        assertEquals(0, editor.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(128, Color.alpha(text.getCurrentTextColor()));
        assertTrue(text.getTextEffects().isStroke() && text.getTypeface().isBold());
    }

    @Test
    public void theOutlineKeepsItsWidthWhenDrawnAndWhenCloseRestoresTheStyle() {
        // The stroke width is read after each draw, because the paint holds whatever width the
        // last draw left in it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        stroke();
        panel("TextToolsFragment").findViewById(R.id.done).performClick();
        tapText();
        panel("TextToolsFragment").findViewById(R.id.close).performClick();       // puts back the style it had when tapped
        text.draw(canvas);
        // Width of the restored outline, the baseline for both later checks.
        float restored = text.getPaint().getStrokeWidth();

        tapText();
        stroke();                                                                  // the same outline drawn anew
        text.draw(canvas);
        // Outlining the same text again must not change the width the paint draws with.
        assertEquals(text.getPaint().getStrokeWidth(), restored, 0.001f);
        panel("TextToolsFragment").findViewById(R.id.close).performClick();
        idle();
        text.draw(canvas);
        // Closing after the second outline restores the style from the tap, which must draw at the
        // same width.
        assertEquals(restored, text.getPaint().getStrokeWidth(), 0.001f);
    }

    @Test
    public void cancelStopsEveryDownloadOfThePack() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // The first font comes from a server that holds its answer until the latch is counted
        // down; the other two come from storage.
        ServerSocket slow = fontServer(answer, null);
        RecyclerView packs = openDownloads("http://127.0.0.1:" + slow.getLocalPort() + "/fonts/90.ttf", STORAGE + "fonts/91.ttf",
                STORAGE + "fonts/92.ttf").findViewById(R.id.font_download_recyclerView);
        List<FontItem> fonts = new FontDatabaseAdapter(context).get_items_by_tag(9, 1);
        // openDownloads numbers the pack's items from 90, in the order of the addresses given.
        assertEquals(Arrays.asList(90, 91, 92), ids(fonts));

        click(packs, 0, R.id.download_font);                                       // the fonts download one after another
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_dialog).performClick();
        answer.countDown();                                                        // the first font's server answers now
        CountDownLatch queueDone = new CountDownLatch(1);
        // A task queued on AsyncTask's serial executor runs only after the tasks queued before it,
        // so once it has run, any downloads queued there earlier have ended.
        AsyncTask.SERIAL_EXECUTOR.execute(queueDone::countDown);
        await(() -> queueDone.getCount() == 0);
        // After cancel, neither later font of the pack may be written.
        assertFalse(new File(fonts.get(1).getPath()).exists());
        assertFalse(new File(fonts.get(2).getPath()).exists());
        slow.close();
    }

    @Test
    public void aDownloadCutShortLeavesNoFileAndEndsTheBatchAfterTheWakeLocksTime() throws Exception {
        // The database path of item 90, as the assert below checks, so the test can watch the file
        // fill.
        File partial = new File(context.getFilesDir().getParent(), "font_item/9/90.ttf");
        CountDownLatch drop = new CountDownLatch(1);
        // The server announces 10000 bytes, sends 1000 and resets the connection once drop is
        // counted down.
        ServerSocket dropping = fontServer(drop, partial);
        RecyclerView packs = openDownloads("http://127.0.0.1:" + dropping.getLocalPort() + "/fonts/90.ttf")
                .findViewById(R.id.font_download_recyclerView);
        assertEquals(partial.getPath(), new FontDatabaseAdapter(context).get_items_by_tag(9, 1).get(0).getPath());

        click(packs, 0, R.id.download_font);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));           // the download ends after the lock's two minutes
        drop.countDown();
        // The batch counts as ended once its progress dialog is gone.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The half-written file must be deleted, and the row's download button shown again so the
        // pack can be fetched once more.
        assertFalse(partial.exists());
        assertEquals(View.VISIBLE, row(packs, 0).findViewById(R.id.download_font).getVisibility());
        dropping.close();
    }

    @Test
    public void aNewPackFromFirestoreIsDownloadedToItsItemPathsAndShowsInTheFontJob() throws Exception {
        // With no addresses, the one item 90 downloads from storage.
        RecyclerView packs = openDownloads().findViewById(R.id.font_download_recyclerView);
        FontItem item = new FontDatabaseAdapter(context).get_items_by_tag(9, 1).get(0);
        assertEquals(90, item.getId());
        assertFalse(new File(item.getPath()).exists());

        click(packs, 0, R.id.download_font);
        // Waits for the row's download button to hide and for the pack's thumbnail file to exist,
        // the two ends of a finished download.
        await(() -> packs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_font).getVisibility() == View.INVISIBLE
                && new File(new FontDatabaseAdapter(context).get_all_tags(1).get(0).getPath()).exists());
        // Storage served font01's bytes for the item, so the file at its path must equal that
        // asset.
        assertArrayEquals(asset("dfonts/font01.ttf"), Files.readAllBytes(new File(item.getPath()).toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        panel("FontLanguageFragment").findViewById(R.id.arabic).performClick();
        // The Arabic list shows its Recent label first, then the new pack, because the pack's lang
        // is 1.
        assertEquals(Arrays.asList("مؤخراً", "Kufi"), tagNames(panel("FontTagsFragment").findViewById(R.id.font_first_recycler)));
    }

    @Test
    public void thePreviewButtonOpensThePacksPreview() throws Exception {
        TextDownloadLayout downloads = openDownloads();
        click(downloads.findViewById(R.id.font_download_recyclerView), 0, R.id.preview);
        Intent preview = shadowOf(downloads).getNextStartedActivity();
        assertEquals(previewFont.class.getName(), preview.getComponent().getClassName());
        // The intent carries the pack id 9 and its preview_url from the seeded Firestore record.
        assertEquals(9, preview.getIntExtra("id", 0));
        assertEquals(STORAGE + "fonts/9p.png", preview.getStringExtra("preview_url"));
        previewFont screen = Robolectric.buildActivity(previewFont.class, preview).setup().get();
        assertEquals("Kufi", ((TextView) screen.findViewById(R.id.preview_name)).getText().toString());
    }

    @Test
    public void strokeAndShadowExcludeEachOtherAlsoWhenAStyleIsRestored() {
        // A view inflated with stroke attributes must take the colour and, once drawn, the width
        // of 3 pixels.
        CustomTextView inflated = new CustomTextView(editor, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textStrokeColor, "#FFFF0000").addAttribute(R.attr.textStrokeWidth, "3px").build());
        assertEquals(Color.RED, inflated.getTextEffects().getTextStrokeColor());
        inflated.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        assertEquals(3f, inflated.getPaint().getStrokeWidth(), 0.01f);
        CustomTextView view = new CustomTextView(editor);
        // With only the outline set, the effects are taken as the outlined style.
        view.setStroke(0.1f, Color.RED, Paint.Join.ROUND, 10);
        TextEffects outlined = new TextEffects(context, view.getTextEffects());
        // Setting a shadow must turn the outline off and zero its colour.
        view.setShadowLayer(8, 4, 4, Color.BLUE);
        assertFalse(view.getTextEffects().isStroke());
        assertEquals(0, view.getTextEffects().getTextStrokeColor());
        TextEffects shadowed = new TextEffects(context, view.getTextEffects());

        // Restoring the outlined style must clear the shadow, and restoring the shadowed style
        // must clear the outline, so the two never hold at once.
        view.setTextEffects(outlined);
        assertTrue(view.getTextEffects().isStroke());
        assertEquals(0, view.getShadowColor());
        view.setTextEffects(shadowed);
        assertFalse(view.getTextEffects().isStroke());
        assertEquals(Color.BLUE, view.getShadowColor());
    }

    @Test
    public void recentListsTheLanguagesUsedFontsWithFilesMostUsedFirst() throws Exception {
        FontDatabaseAdapter db = new FontDatabaseAdapter(context);
        // The third FontTag argument is the language: Serif is in language 0 and Kufi in language
        // 1.
        db.insert_tag(new FontTag(context, 1, "Serif", 0, STORAGE + "t1.png", 0, 1, new Timestamp(new Date(NEW))));
        db.insert_tag(new FontTag(context, 2, "Kufi", 1, STORAGE + "t2.png", 0, 1, new Timestamp(new Date(NEW))));
        db.insert_items(new ArrayList<>(Arrays.asList(font(10, 1, true), font(11, 1, true), font(12, 1, false), font(20, 2, true))));
        // Uses: 11 twice, 12 three times, 20 three times, 10 never.
        for (int id : new int[]{11, 11, 12, 12, 12, 20, 20, 20}) {
            db.item_used(id);
        }
        // Language 0 gives 11 (2 uses) before 10 (0 uses); a font with no uses is still listed.
        assertEquals(Arrays.asList(11, 10), ids(db.get_resent_items_by_lang(0)));   // 12's file is missing; 20 is Arabic
        assertEquals(Arrays.asList(20), ids(db.get_resent_items_by_lang(1)));
    }

    /**
     * The download screen as the font job's add button opens it (lang 1), with a new Arabic pack in Firestore whose
     * fonts 90, 91, ... have these addresses (else the Storage stand-in's fonts/90.ttf); Storage serves each as font01.
     */
    private TextDownloadLayout openDownloads(String... urls) throws Exception {
        List<String> items = new ArrayList<>();
        // At least one item is seeded, using the default storage address when no addresses are
        // given.
        for (int i = 0; i < Math.max(1, urls.length); i++) {
            String url = urls.length == 0 ? STORAGE + "fonts/90.ttf" : urls[i];
            items.add("\"" + (90 + i) + "\": {\"id\": " + (90 + i) + ", \"tag\": 9, \"url\": \"" + url + "\", \"action\": 1,"
                    + " \"date\": {\"$timestamp\": " + NEW + "}}");
            // Each item's storage file holds font01's bytes, so every download can be checked
            // against that asset.
            File font = new File(firebase.getRoot(), "storage/fonts/" + (90 + i) + ".ttf");
            font.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open("dfonts/font01.ttf")) {
                Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Holds the pack document under Fonts/9 and its items under Fonts/9/items, with dates
        // given as $timestamp milliseconds.
        write("firestore.json", "{\"Fonts\": {\"9\": {\"id\": 9, \"name\": \"Kufi\", \"lang\": 1, \"url\": \"" + STORAGE + "fonts/9.png\","
                + " \"preview_url\": \"" + STORAGE + "fonts/9p.png\", \"paid\": 0, \"action\": 1, \"date\": {\"$timestamp\": " + NEW + "}}},"
                + " \"Fonts/9/items\": {" + String.join(", ", items) + "}}");
        // A small green PNG served as the pack's thumbnail at fonts/9.png.
        Bitmap thumbnail = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(firebase.getRoot(), "storage/fonts/9.png"))) {
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        tapTool(TextToolsAdapter.ToolsID.TEXT_FONT);
        panel("FontLanguageFragment").findViewById(R.id.add_cat).performClick();
        // The add button starts the download screen, which is built from the editor's started
        // intent.
        TextDownloadLayout downloads = Robolectric.buildActivity(TextDownloadLayout.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        RecyclerView packs = downloads.findViewById(R.id.font_download_recyclerView);
        // The list fills asynchronously from Firestore, so the wait lasts until the adapter exists
        // and holds the one pack.
        await(() -> packs.getAdapter() != null && packs.getAdapter().getItemCount() == 1);
        assertEquals("Kufi", ((TextView) row(packs, 0).findViewById(R.id.CategoryName)).getText().toString());
        return downloads;
    }

    /**
     * A font server for one request on a free port: once go is counted down it sends a font of 1000 bytes. Given a
     * file partial, it says 10000 bytes instead, sends the first 1000 at once and, once they are in that file and go
     * is counted down, drops the connection.
     */
    private static ServerSocket fontServer(CountDownLatch go, File partial) throws Exception {
        // Port 0 picks a free port, the backlog of 1 fits the single request, and binding to
        // loopback keeps the server local.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket client = server.accept()) {
                if (partial == null) {
                    // In the full answer the server waits before sending anything, so the client
                    // blocks on the response until go is counted down.
                    go.await();
                }
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + (partial == null ? 1000 : 10000) + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[1000]);
                out.flush();
                if (partial != null) {
                    // Waits up to 250 × 20 ms, 5 seconds in all, for the client to write the first
                    // bytes to the file.
                    for (int i = 0; partial.length() == 0 && i < 250; i++) {
                        Thread.sleep(20);
                    }
                    go.await();
                    client.setSoLinger(true, 0);                                   // a reset: the network dropped
                }
            } catch (Exception ignored) {
            }
        }).start();
        return server;
    }

    /**
     * The item's path always points at the file, but the file is written only when withFile is
     * true, giving an item whose file is missing otherwise.
     */
    private FontItem font(int id, int tag, boolean withFile) throws Exception {
        File file = new File(firebase.getRoot(), id + ".ttf");
        if (withFile) {
            Files.write(file.toPath(), new byte[]{1});
        }
        return new FontItem(context, id, tag, STORAGE + id + ".ttf", 1, new Timestamp(new Date(NEW)), file.getPath());
    }

    private static List<Integer> ids(List<FontItem> items) {
        return items.stream().map(FontItem::getId).collect(Collectors.toList());
    }

    /** The names in a row of font packs: the Recent row's label, else the pack's name. */
    private static List<String> tagNames(RecyclerView list) {
        // Idles first so rows bound by the last click or fragment change are laid out before
        // reading.
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView recent = row.findViewById(R.id.resentText);
            // Only the Recent row shows resentText, so isShown picks between the label and the
            // pack's name.
            names.add((recent.isShown() ? recent : (TextView) row.findViewById(R.id.row_image_view_font_tag)).getText().toString());
        }
        return names;
    }

    /** Outlines the selected text in the stroke panel's red and leaves the panel. */
    private void stroke() {
        // The outline uses row 5 of the stroke colours, the red one.
        tapTool(TextToolsAdapter.ToolsID.TEXT_STROKE);
        click(panel("StrokeFragment").findViewById(R.id.colorRecycler), 5, 0);
        editor.onBackPressed();
        idle();
    }

    /** Taps the text on the photo, which selects it and opens the text tools. */
    private void tapText() {
        // Idles first so any close or done before it has finished before the new tap.
        idle();
        long now = SystemClock.uptimeMillis();
        // Down and up at (5, 5) in the text's own coordinates, 10 ms apart, so the pair reads as a
        // tap.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertSame(text, PhotoEditorActivity.currentTextView);
    }

    /** Taps a tool in the text tools bar, as a finger does (the bar listens to touches). */
    private void tapTool(int position) {
        RecyclerView tools = panel("TextToolsFragment").findViewById(R.id.text_tools);
        // Advances the clock one second so any scroll of the bar has ended; a touch landing during
        // a scroll can be taken by the list to stop the scroll instead of reaching the tool.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));           // the bar's last scroll ends
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, tools.getScrollState());
        View tool = row(tools, position);
        // A row's left and top are relative to the bar, so this is the row's centre in the
        // coordinates the bar's touch events use.
        float x = tool.getLeft() + tool.getWidth() / 2f, y = tool.getTop() + tool.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        tools.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tools.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The view of the panel (fragment) with this tag last added to the editor. */
    private View panel(String tag) {
        idle();
        // A panel that is not attached makes this throw, which fails the test at the lookup.
        return editor.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes the list lay out and bind the row, since
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the view of this id (0: the whole row) in the row at this position. */
    private static void click(RecyclerView list, int position, int id) {
        View row = row(list, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        idle();
    }

    private byte[] asset(String name) throws Exception {
        // Reads a whole asset, used to compare copied or downloaded fonts byte for byte.
        try (InputStream in = context.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    private void write(String name, String text) throws Exception {
        // Written as UTF-8 so Firestore text that is not ASCII, such as Arabic names, survives.
        Files.write(new File(firebase.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }


}
