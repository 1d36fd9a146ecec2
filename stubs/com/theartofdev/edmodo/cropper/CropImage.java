// Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper): activity(Uri)
// gives a builder that starts CropImageActivity for a result, and getActivityResult reads that
// result back (the cropped image's Uri, or the error).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_GUIDELINES_COLOR = "CROP_IMAGE_EXTRA_GUIDELINES_COLOR";
    static final String EXTRA_BORDER_CORNER_COLOR = "CROP_IMAGE_EXTRA_BORDER_CORNER_COLOR";
    static final String EXTRA_MENU_ICON_COLOR = "CROP_IMAGE_EXTRA_MENU_ICON_COLOR";
    static final String EXTRA_PADDING_RATIO = "CROP_IMAGE_EXTRA_PADDING_RATIO";
    static final String EXTRA_MULTI_TOUCH = "CROP_IMAGE_EXTRA_MULTI_TOUCH";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result CropImageActivity returned, or null when there is no result intent. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        private int guidelinesColor = 0xAAFFFFFF;
        private int borderCornerColor = 0xFFFFFFFF;
        private int menuIconColor = 0xFFFFFFFF;
        private float paddingRatio = 0.1f;
        private boolean multiTouch;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setGuidelinesColor(int color) {
            guidelinesColor = color;
            return this;
        }

        public ActivityBuilder setBorderCornerColor(int color) {
            borderCornerColor = color;
            return this;
        }

        public ActivityBuilder setActivityMenuIconColor(int color) {
            menuIconColor = color;
            return this;
        }

        public ActivityBuilder setInitialCropWindowPaddingRatio(float ratio) {
            paddingRatio = ratio;
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean enabled) {
            multiTouch = enabled;
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        private Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_GUIDELINES, guidelines.name())
                    .putExtra(EXTRA_GUIDELINES_COLOR, guidelinesColor)
                    .putExtra(EXTRA_BORDER_CORNER_COLOR, borderCornerColor)
                    .putExtra(EXTRA_MENU_ICON_COLOR, menuIconColor)
                    .putExtra(EXTRA_PADDING_RATIO, paddingRatio)
                    .putExtra(EXTRA_MULTI_TOUCH, multiTouch);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image, or null when cropping failed. */
        public Uri getUri() {
            return uri;
        }

        /** Why cropping failed, or null. */
        public Exception getError() {
            return error;
        }
    }
}
