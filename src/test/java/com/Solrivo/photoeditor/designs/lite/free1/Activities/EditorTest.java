/*
 * Robolectric tests with native graphics that drive MainActivity, PhotoEditorActivity,
 * TextActivity and CropImageActivity, answering their started activities with
 * shadowOf(...).receiveResult in place of other apps. The tests then check views, intent extras
 * and bitmaps. setUp points the system property firebase.stub.dir at a fresh temporary folder and
 * registers Picasso's content provider. The helpers build a red PNG, open the editor on it, add a
 * text the way a user does, build one- or two-finger touch events and advance the main looper so
 * posted work runs.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Adapters.MainToolsAdapter;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.Solrivo.photoeditor.designs.lite.free1.StandInServerRule;
import com.Solrivo.photoeditor.designs.lite.free1.Text.CustomTextView;
import com.Solrivo.photoeditor.designs.lite.free1.Text.TextActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.squareup.picasso.PicassoProvider;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's ways into the editor and the sign-in result; the editor's texts, crop and Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * A fresh folder for every test; setUp points firebase.stub.dir at it, and editor() writes
     * photo.png into it.
     */
    @Rule
    public TemporaryFolder firebase = new TemporaryFolder();
    @Rule
    public StandInServerRule server = new StandInServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set in @Before so the property already holds this test's folder when the activities are
        // built.
        System.setProperty("firebase.stub.dir", firebase.getRoot().getPath());
        // Registering PicassoProvider under the app's Picasso authority gives Picasso.get() a
        // context in tests.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.Solrivo.photoeditor.designs.lite.free1.com.squareup.picasso");
    }

    @Test
    public void anImagePickedFromTheGalleryOpensInTheEditor() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.open_gallery).performClick();
        // The gallery button starts an activity for a result; the test keeps that intent to answer
        // it below.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        byte[] image = png(30, 20);
        Uri picked = Uri.parse("content://media/external/images/media/7");              // as a gallery app answers
        // The resolver then returns the PNG bytes for this uri, as a media provider would.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertOpensEditorWith(main, image);
    }

    @Test
    public void aPhotoTakenWithTheCameraOpensInTheEditor() throws Exception {
        // Granted up front so openUserCamera goes straight to the capture intent instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The FileProvider is created from the manifest's provider info, so the EXTRA_OUTPUT uri
        // can be opened for writing below.
        Robolectric.buildContentProvider(FileProvider.class).create(context.getPackageManager()        // the manifest's FileProvider
                .resolveContentProvider("com.Solrivo.photoeditor.designs.lite.free1.provider", PackageManager.GET_META_DATA));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openUserCamera();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        byte[] image = png(30, 20);
        try (OutputStream out = main.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(image);                                                          // the camera app writes the photo
        }
        // No data intent, since the photo is already in the file behind EXTRA_OUTPUT.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        // The camera path reaches the editor the same way as the gallery, with EnterType Gallery
        // and a file path.
        assertOpensEditorWith(main, image);
    }

    @Test
    public void theSignedInAccountIsShownInTheAccountRow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before signing in only the sign-in row shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.sign_in).getVisibility());
        main.findViewById(R.id.google_login).performClick();
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;

        // what Google's SignInHubActivity returns after a sign-in
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\": \"1\", \"email\": \"ada@example.com\","
                + " \"displayName\": \"Ada Lovelace\", \"expirationTime\": \"4102444800\","
                + " \"grantedScopes\": [\"email\"], \"obfuscatedIdentifier\": \"ada\"}");
        // Answers the sign-in request with the account and a success status as result extras.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // Runs posted UI updates before the TextViews are read.
        idle();
        assertEquals("Ada Lovelace", ((TextView) main.findViewById(R.id.account_name)).getText().toString());
        assertEquals("ada@example.com", ((TextView) main.findViewById(R.id.account_email)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.account_info).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sign_in).getVisibility());
    }

    @Test
    public void afterAStorageDenialTheCommunityButtonExplainsAndAsksAgain() throws Exception {
        // Written before MainActivity is built, so the remote config seen from the temporary
        // folder enables the community button.
        Files.write(new File(firebase.getRoot(), "remote_config.json").toPath(), "{\"community_enable\": true}".getBytes("UTF-8"));
        // With the rationale flag set, the button first shows an explanation dialog; its positive
        // button then requests the permission again.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.open_community).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the storage permission is requested.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void anAddedTextIsSelectedWithItsToolsAndMovesAndScalesWithTheFingers() throws Exception {
        PhotoEditorActivity editor = editor();
        CustomTextView text = addText(editor, "Hello");
        ViewGroup layer = editor.findViewById(R.id.text_layer);
        // The layer was empty, so its one child must be the new text.
        assertEquals(1, layer.getChildCount());
        assertSame(layer.getChildAt(0), text);
        assertEquals("Hello", text.getText().toString());
        Fragment tools = editor.getSupportFragmentManager().findFragmentByTag("TextToolsFragment");
        // The text tools have to be shown in bottom_tools, not just added.
        assertTrue(tools.isVisible() && tools.getId() == R.id.bottom_tools);

        // The text's centre in the layer's coordinates, where the drag starts.
        float x = (text.getLeft() + text.getRight()) / 2f, y = (text.getTop() + text.getBottom()) / 2f;
        long start = SystemClock.uptimeMillis();
        // Five moves of 6 by 4 px each add up to 30 by 20 px, and the UP lands on the same point,
        // so the translation must be exactly (30, 20).
        layer.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            layer.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, x + 6 * i, y + 4 * i, 0));
        }
        layer.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, x + 30, y + 20, 0));
        assertEquals(new PointF(30, 20), new PointF(text.getTranslationX(), text.getTranslationY()));

        // two fingers around the text's middle, spread from 40 to 80 px apart
        x += 30;
        y += 20;
        start = SystemClock.uptimeMillis();
        // fingers with count 1 puts the first finger half to the left; with half 20 it is 20 px
        // left of the centre.
        layer.dispatchTouchEvent(fingers(start, MotionEvent.ACTION_DOWN, x, y, 1, 20));
        // POINTER_DOWN with index 1 in the action bits adds the second finger, 2 * 20 = 40 px from
        // the first.
        layer.dispatchTouchEvent(fingers(start, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 2, 20));
        layer.dispatchTouchEvent(fingers(start, MotionEvent.ACTION_MOVE, x, y, 2, 30));
        // Now 2 * 40 = 80 px apart, so the spread grows from 40 to 80, a factor of 2.
        layer.dispatchTouchEvent(fingers(start, MotionEvent.ACTION_MOVE, x, y, 2, 40));
        // The second finger lifts first, then the first, ending the gesture.
        layer.dispatchTouchEvent(fingers(start, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 2, 40));
        layer.dispatchTouchEvent(fingers(start, MotionEvent.ACTION_UP, x, y, 1, 40));
        // 80 / 40 = 2, checked within 0.01 because the scale is a float.
        assertEquals(2f, text.getScaleX(), 0.01f);
    }

    @Test
    public void theCroppedImageReplacesThePhotoWithItsTexts() throws Exception {
        PhotoEditorActivity editor = editor();
        addText(editor, "Hi");
        ((RecyclerView) editor.findViewById(R.id.main_tools)).getChildAt(MainToolsAdapter.MainToolsID.CROP).performClick();
        // 200 ms rather than idle()'s 50, so later posted work before the crop starts also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;

        // in the cropper, the crop window's bottom-right corner is dragged to the image's middle
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        idle();
        // The crop view is taken as the first child of the content view's first child.
        View window = ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The 40 x 30 image is fitted and centred in the view; for a 400 x 400 view the scale is
        // min(10, 13.33) = 10, left is 0 and top is (400 - 300) / 2 = 50.
        float scale = Math.min(window.getWidth() / 40f, window.getHeight() / 30f);
        float left = (window.getWidth() - 40 * scale) / 2, top = (window.getHeight() - 30 * scale) / 2;
        long start = SystemClock.uptimeMillis();
        // Pressing the image's bottom-right corner and dragging it to image point (20, 15) leaves
        // a 20 x 15 crop from the top-left.
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, left + 40 * scale, top + 30 * scale, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, left + 20 * scale, top + 15 * scale, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, left + 20 * scale, top + 15 * scale, 0));
        cropper.cropAndFinish();

        ShadowActivity result = shadowOf(cropper);
        // The cropper's result is handed to the editor as the answer to its crop request.
        shadowOf(editor).receiveResult(crop, result.getResultCode(), result.getResultIntent());
        idle();
        Bitmap photo = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.photo)).getDrawable()).getBitmap();
        // The cropped photo must be exactly 20 x 15.
        assertEquals(new PointF(20, 15), new PointF(photo.getWidth(), photo.getHeight()));
        // The source PNG is solid red, so the top-left pixel stays red.
        assertEquals(Color.RED, photo.getPixel(0, 0));
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.text_layer)).getChildCount());   // drawn into the photo
        // The editor's progress dialog must be closed once the crop is applied.
        assertFalse(editor.pd.isShowing());
    }

    @Test
    public void backGoesToTheOpenPanelAndWithNoneLeavesTheEditor() throws Exception {
        PhotoEditorActivity editor = editor();
        addText(editor, "Hello");
        editor.onBackPressed();                                                          // the text tools: Back is Done
        idle();
        // Done clears the selected text.
        assertNull(PhotoEditorActivity.currentTextView);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("TextToolsFragment"));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.main_tools).getVisibility());
        assertFalse(editor.isFinishing());

        // With no panel open, Back finishes the editor.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    /** The main screen started the editor on a file holding these bytes, as a gallery photo. */
    private static void assertOpensEditorWith(MainActivity main, byte[] image) throws Exception {
        // A plain start, not one for a result.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(PhotoEditorActivity.Enter_type.Gallery, opened.getSerializableExtra("EnterType"));
        // The file must hold the same bytes as the input image.
        assertArrayEquals(image, Files.readAllBytes(new File(opened.getStringExtra("selectedImagePath")).toPath()));
    }

    /** The editor on a red 40 x 30 photo, as the main screen opens it. */
    private PhotoEditorActivity editor() throws Exception {
        // Lives in the temporary folder, so each test gets its own photo.
        File photo = firebase.newFile("photo.png");
        Files.write(photo.toPath(), png(40, 30));
        // The extras are the ones the main screen sends, checked in assertOpensEditorWith.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, new Intent(context, PhotoEditorActivity.class)
                .putExtra("selectedImagePath", photo.getPath()).putExtra("EnterType", PhotoEditorActivity.Enter_type.Gallery)).setup().get();
        idle();
        return editor;
    }

    /** Adds a text as the user does: the Text tool, then Done in TextActivity. */
    private static CustomTextView addText(PhotoEditorActivity editor, String text) {
        ((RecyclerView) editor.findViewById(R.id.main_tools)).getChildAt(MainToolsAdapter.MainToolsID.TEXT).performClick();
        // TextActivity is built from the intent the Text tool started.
        TextActivity screen = Robolectric.buildActivity(TextActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        screen.addTextEditText.setText(text);
        screen.findViewById(R.id.done).performClick();
        idle();
        // Done makes the new text the selected one, so the static holds it here.
        return PhotoEditorActivity.currentTextView;
    }

    /** One or two fingers (pointer ids 0 and 1) on a line through x, y, each half apart from it. */
    private static MotionEvent fingers(long start, int action, float x, float y, int count, float half) {
        // Pointer ids match their indexes, 0 and 1, which the POINTER_DOWN and POINTER_UP index
        // bits rely on.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits at x - half and finger 1 at x + half, so two fingers are 2 * half
            // apart around x.
            coords[i].x = i == 0 ? x - half : x + half;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event time is now and the down time is the gesture's start; the trailing arguments
        // set meta and button state 0, precision 1 and device, edge flags, source and flags 0.
        return MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect and every pixel stays red.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 50 ms; longer delays need a longer idleFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
