package com.Solrivo.photoeditor.designs.lite.free1.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Adapters.MainToolsAdapter;
import com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK.OnElementRemoveListener;
import com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK.OnPhotoEditorSDKListener;
import com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK.PhotoEditorSDK;
import com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK.ViewType;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.Solrivo.photoeditor.designs.lite.free1.Text.CustomTextView;
import com.Solrivo.photoeditor.designs.lite.free1.Text.TextEffects;
import com.Solrivo.photoeditor.designs.lite.free1.Text.TextToolsFragment;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The editor: the photo with the texts on it, the main tools list, and the panels (text tools,
 * backgrounds, ...) that open in bottom_tools. Opened with the extras "selectedImagePath" (the
 * photo's file) and "EnterType".
 */
public class PhotoEditorActivity extends MediaActivity implements OnPhotoEditorSDKListener, OnElementRemoveListener {

    /**
     * What opened the editor: a picked image, or a background.
     */
    public enum Enter_type {
        Gallery, Background
    }

    /**
     * A panel in bottom_tools that handles the Back key while it is on top.
     */
    public interface onBackPressedListener {
        void onBackPressed();
    }

    private static final int MAX_PHOTO_SIZE = 2048;
    private static final String TEXT_TOOLS_TAG = "TextToolsFragment";

    public static PhotoEditorActivity photoEditorActivity;
    public static PhotoEditorSDK photoEditorSDK;
    /**
     * The selected text, or null.
     */
    public static CustomTextView currentTextView;
    /**
     * The selected text's typeface.
     */
    public static Typeface currentEditFont;
    /**
     * The panel last opened (8: TextLayoutFragment).
     */
    public static int ActiveFragment;
    /**
     * The main tool last tapped (MainToolsAdapter.MainToolsID).
     */
    public static int lastClicked;
    public static View grid;
    public static View watermark;

    public FirebaseAnalytics mFirebaseAnalytics;
    public boolean isBrush = false;
    public ProgressDialog pd;

    private Enter_type enterType;
    private onBackPressedListener onBackPressedListener;
    private FrameLayout photoArea;
    private RelativeLayout photoLayout;
    private ImageView photo;
    private Bitmap photoBitmap;
    private RecyclerView mainTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        photoEditorActivity = this;
        currentTextView = null;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.hold_on));
        pd.setCancelable(false);

        photoArea = findViewById(R.id.photo_area);
        photoLayout = findViewById(R.id.photo_layout);
        photo = findViewById(R.id.photo);
        grid = findViewById(R.id.grid);
        watermark = findViewById(R.id.watermark);

        photoEditorSDK = new PhotoEditorSDK(this, findViewById(R.id.text_layer), findViewById(R.id.delete_area));
        photoEditorSDK.setOnPhotoEditorSDKListener(this);
        photoEditorSDK.setOnElementRemoveListener(this);

        mainTools = findViewById(R.id.main_tools);
        mainTools.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mainTools.setAdapter(new MainToolsAdapter(this));

        // The watermark follows the remote config (defaults set by MainActivity).
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if (remoteConfig.getBoolean("enable_watermark")) {
            watermark.setVisibility(View.VISIBLE);
            Picasso.get().load(remoteConfig.getString("watermark_image")).into((ImageView) watermark);
        } else {
            watermark.setVisibility(View.GONE);
        }

        // The panel on top of bottom_tools gets Back; the main tools show while no panel is open.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                onBackPressedListener = topPanel();
                mainTools.setVisibility(fragmentManager.getBackStackEntryCount() > 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        photoArea.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    photoArea.post(new Runnable() {
                        @Override
                        public void run() {
                            fitPhoto();
                        }
                    });
                }
            }
        });

        enterType = (Enter_type) getIntent().getSerializableExtra("EnterType");
        selectedImagePath = getIntent().getStringExtra("selectedImagePath");
        if (selectedImagePath != null) {
            setBackground(selectedImagePath);
        }
    }

    public static int convertDiptoPix(int dip, Context context) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float convertPixtoDip(float pixels, Context context) {
        return pixels / context.getResources().getDisplayMetrics().density;
    }

    /**
     * The photo becomes the image in that file.
     */
    public void setBackground(String imagePath) {
        Bitmap bitmap = loadBitmap(imagePath);
        if (bitmap != null) {
            setPhoto(bitmap);
        }
    }

    /**
     * The photo becomes a solid colour of the photo's size.
     */
    public void setBackgroundColor(int color) {
        Bitmap bitmap = Bitmap.createBitmap(photoBitmap.getWidth(), photoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        setPhoto(bitmap);
    }

    /**
     * Picks an image from the gallery; it becomes the photo (onPhotoTaken).
     */
    public void openGalleryBackground() {
        openGallery();
    }

    @Override
    protected void onPhotoTaken() {
        setBackground(selectedImagePath);
    }

    /**
     * Writes the photo with its texts (and the watermark when shown) to a PNG in cacheDir/images,
     * at the photo's own size, and returns its path.
     */
    public String saveImage() {
        photoEditorSDK.disableSelection();
        grid.setVisibility(View.GONE);
        Bitmap bitmap = Bitmap.createBitmap(photoBitmap.getWidth(), photoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(bitmap.getWidth() / (float) photoLayout.getWidth(), bitmap.getHeight() / (float) photoLayout.getHeight());
        photoLayout.draw(canvas);
        File file = new File(getImagesDir(), "edited_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return file.getAbsolutePath();
    }

    /**
     * The editor has no image tools of its own; nothing to close.
     */
    public void editImageToolsDisable(int mode) {
    }

    /**
     * Opens the text tools for currentTextView (once) and keeps its style as it is now, so that
     * closing the tools can put it back.
     */
    public void editTextToolsEnable() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(TEXT_TOOLS_TAG) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.bottom_tools, new TextToolsFragment(), TEXT_TOOLS_TAG)
                    .addToBackStack(TEXT_TOOLS_TAG)
                    .commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        if (currentTextView != null) {
            currentTextView.setTempTextEffects(new TextEffects(this, currentTextView.getTextEffects()));
        }
    }

    /**
     * Ends the text session: mode 1 (close) puts the text's style back as it was when the tools
     * opened, mode 2 (done) keeps it. The text is deselected either way.
     */
    public void editTextToolsDisable(int mode) {
        if (mode == 1 && currentTextView != null && currentTextView.getTempTextEffects() != null) {
            currentTextView.setTextEffects(currentTextView.getTempTextEffects());
        }
        photoEditorSDK.disableSelection();
        currentTextView = null;
    }

    public void addText(String text, int colorCodeTextView, Typeface typeface) {
        photoEditorSDK.addText(text, colorCodeTextView, typeface);
    }

    public void updateText(String text, int colorCodeTextView, Typeface typeface, CustomTextView customTextView) {
        photoEditorSDK.updateText(text, colorCodeTextView, typeface, customTextView);
    }

    public void setOnBackPressedListener(onBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) {
            onBackPressedListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // The texts were drawn into the image that was cropped.
                photoEditorSDK.clearAllViews();
                setBackground(getPath(result.getUri()));
            }
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {
        grid.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {
        grid.setVisibility(View.GONE);
    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
    }

    @Override
    public void onRemoveViewListener(int numberOfAddedViews) {
    }

    /**
     * A text was selected (tapped, or just added): it becomes currentTextView and the text tools
     * open.
     */
    @Override
    public void onSelectedItem(int pos, View mView) {
        currentTextView = (CustomTextView) mView;
        currentEditFont = currentTextView.getTypeface();
        editTextToolsEnable();
    }

    @Override
    public void onImageRemoveListener() {
    }

    /**
     * When the selected text was the one removed, its tools close.
     */
    @Override
    public void onTextRemoveListener() {
        if (currentTextView != null && currentTextView.getParent() == null) {
            currentTextView = null;
            getSupportFragmentManager().popBackStack(TEXT_TOOLS_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * The topmost panel in bottom_tools if it handles Back, else null.
     */
    private onBackPressedListener topPanel() {
        Fragment top = null;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && fragment.getId() == R.id.bottom_tools) {
                top = fragment;
            }
        }
        return top instanceof onBackPressedListener ? (onBackPressedListener) top : null;
    }

    private void setPhoto(Bitmap bitmap) {
        photoBitmap = bitmap;
        photo.setImageBitmap(bitmap);
        fitPhoto();
    }

    /**
     * Sizes the photo (and so the text layer on it) to the largest size of the photo's shape that
     * fits in the photo area.
     */
    private void fitPhoto() {
        if (photoBitmap == null || photoArea.getWidth() == 0 || photoArea.getHeight() == 0) {
            return;
        }
        float scale = Math.min(photoArea.getWidth() / (float) photoBitmap.getWidth(), photoArea.getHeight() / (float) photoBitmap.getHeight());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) photoLayout.getLayoutParams();
        params.width = Math.round(photoBitmap.getWidth() * scale);
        params.height = Math.round(photoBitmap.getHeight() * scale);
        photoLayout.setLayoutParams(params);
    }

    /**
     * The image in the file, no larger than MAX_PHOTO_SIZE on either side and turned upright as
     * its EXIF orientation says; null if it can't be read.
     */
    private Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_PHOTO_SIZE || options.outHeight / sampleSize > MAX_PHOTO_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
