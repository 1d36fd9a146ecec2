/*
 * Manages the CustomTextViews placed over the photo. addText creates one centred in textLayer and
 * appends it to addedViews, whose order gives the indexes reported to OnPhotoEditorSDKListener.
 * Each text gets its own TextTouchListener, which passes every event to a ScaleGestureDetector
 * first and then handles taps, drags and drops on deleteView. The detector's ScaleGestureListener
 * applies scale, rotation and focus shift to the same view. select clears every frame through
 * disableSelection before framing one view, so at most one text shows the frame, and selectedView
 * tracks it.
 */
package com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.Solrivo.photoeditor.designs.lite.free1.Text.CustomTextView;
import com.Solrivo.photoeditor.designs.lite.free1.widget.StickerImageView;

import java.util.ArrayList;

/**
 * The texts on the photo. Each text is a CustomTextView in the text layer: a tap selects it (a
 * frame is drawn around it and the listener is told), one finger moves it, two fingers scale and
 * rotate it, and dropping it on the delete area removes it.
 */
public class PhotoEditorSDK {
    /**
     * The scale requested by a pinch is clamped to 0.1 to 10 times; for example, a current scale
     * of 9 times a factor of 1.5 gives 13.5, which is stored as 10.
     */
    private static final float MINIMUM_SCALE = 0.1f;
    private static final float MAXIMUM_SCALE = 10.0f;

    private final Context context;
    private final RelativeLayout textLayer;
    private final View deleteView;
    /**
     * Texts in the order they were added. indexOf on this list gives the index sent to
     * onSelectedItem, and removing a text shifts the later indexes down by one.
     */
    private final ArrayList<View> addedViews = new ArrayList<>();
    /**
     * Null when no text is selected; disableSelection, clearAllViews and removeText of the
     * selected view all reset it.
     */
    private CustomTextView selectedView;
    private OnPhotoEditorSDKListener onPhotoEditorSDKListener;
    private OnElementRemoveListener onElementRemoveListener;

    public PhotoEditorSDK(Context context, RelativeLayout textLayer, View deleteView) {
        this.context = context;
        this.textLayer = textLayer;
        this.deleteView = deleteView;
    }

    public void setOnPhotoEditorSDKListener(OnPhotoEditorSDKListener onPhotoEditorSDKListener) {
        this.onPhotoEditorSDKListener = onPhotoEditorSDKListener;
    }

    public void setOnElementRemoveListener(OnElementRemoveListener onElementRemoveListener) {
        this.onElementRemoveListener = onElementRemoveListener;
    }

    /**
     * A BitmapDrawable that holds a bitmap returns that same Bitmap object; any other drawable is
     * drawn into a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size of their own (a colour, say) are drawn on 1 x 1 pixel.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        // getIntrinsicWidth and getIntrinsicHeight return -1 when there is no size, and max with 1
        // turns that into 1.
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds equal to the whole canvas make the drawable fill the new bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Puts a new text in the middle of the photo and selects it.
     */
    public void addText(String text, int colorCodeTextView, Typeface typeface) {
        CustomTextView textView = new CustomTextView(context);
        textView.setText(text);
        textView.setTextColor(colorCodeTextView);
        textView.setTypeface(typeface);
        // Uses dip rather than sp, so the starting size does not follow the system font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        textView.setGravity(Gravity.CENTER);
        // Converts 8 dp to pixels; for example, at a density of 2.0 this becomes 16 px on each
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        // Each text gets its own listener instance, so pointer ids, drag state and the gesture
        // detector are kept per view.
        textView.setOnTouchListener(new TextTouchListener());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        textLayer.addView(textView, params);
        addedViews.add(textView);
        if (onPhotoEditorSDKListener != null) {
            // Reports the count after adding, so the first text reports 1.
            onPhotoEditorSDKListener.onAddViewListener(ViewType.TEXT, addedViews.size());
        }
        // Selecting last means the listener hears onAddViewListener before onSelectedItem for the
        // new text.
        select(textView);
    }

    /**
     * Changes the text, colour and typeface of a text already on the photo.
     */
    public void updateText(String text, int colorCodeTextView, Typeface typeface, CustomTextView customTextView) {
        // Only content, colour and typeface change; the position, scale, rotation and selection of
        // the view stay as they are.
        customTextView.setText(text);
        customTextView.setTextColor(colorCodeTextView);
        customTextView.setTypeface(typeface);
    }

    /**
     * Removes the selection frame; no text is selected afterwards.
     */
    public void disableSelection() {
        // Clears the frame on every text rather than only on selectedView.
        for (View view : addedViews) {
            view.setForeground(null);
        }
        selectedView = null;
    }

    /**
     * Takes every text off the photo, e.g. once they have been drawn into the photo itself.
     */
    public void clearAllViews() {
        // Removes the views without calling either listener, unlike removeText.
        for (View view : addedViews) {
            textLayer.removeView(view);
        }
        addedViews.clear();
        selectedView = null;
    }

    private void select(CustomTextView textView) {
        disableSelection();
        textView.setForeground(ContextCompat.getDrawable(context, R.drawable.text_selection_frame));
        selectedView = textView;
        if (onPhotoEditorSDKListener != null) {
            // The index reported is the view's position in addedViews at the time of selection.
            onPhotoEditorSDKListener.onSelectedItem(addedViews.indexOf(textView), textView);
        }
    }

    private void removeText(View view) {
        textLayer.removeView(view);
        addedViews.remove(view);
        if (view == selectedView) {
            selectedView = null;
        }
        if (onPhotoEditorSDKListener != null) {
            // Reports how many texts remain after the removal.
            onPhotoEditorSDKListener.onRemoveViewListener(addedViews.size());
        }
        if (onElementRemoveListener != null) {
            onElementRemoveListener.onTextRemoveListener();
        }
    }

    // x and y are raw screen coordinates.
    private static boolean isViewInBounds(View view, int x, int y) {
        // Builds the view's drawing rect in its own coordinates and shifts it by the view's screen
        // position. For example, a 200×100 view at screen (50, 800) contains the raw point (120,
        // 850).
        Rect outRect = new Rect();
        int[] location = new int[2];
        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        outRect.offset(location[0], location[1]);
        return outRect.contains(x, y);
    }

    private class TextTouchListener implements View.OnTouchListener {
        /**
         * The detector sees every event before the switch, so isInProgress already reflects the
         * current event when ACTION_MOVE checks it.
         */
        private final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
        /**
         * The distance, in pixels, a finger must travel before a touch counts as a drag instead of
         * a tap.
         */
        private final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        /**
         * -1 means no finger is being tracked; it is reset on both up and cancel.
         */
        private int activePointerId = -1;
        private float prevX;
        private float prevY;
        private float downRawX;
        private float downRawY;
        private boolean moved;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            scaleGestureDetector.onTouchEvent(view, event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    prevX = event.getX();
                    prevY = event.getY();
                    // Raw screen coordinates are kept for the slop test, because the view moves
                    // under the finger and view-local coordinates would not show how far the
                    // finger travelled.
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    activePointerId = event.getPointerId(0);
                    moved = false;
                    if (onPhotoEditorSDKListener != null) {
                        onPhotoEditorSDKListener.onStartViewChangeListener(ViewType.TEXT);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger marks the touch as moved, so a pinch never ends up as a tap
                    // selection.
                    moved = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    // findPointerIndex returns -1 when the tracked finger is not in this event;
                    // such moves are ignored.
                    if (pointerIndex != -1) {
                        // For example, with a touch slop of 8 px, a move of (6, 8) px from the
                        // down point measures 10 and starts the drag. Once set, moved stays true
                        // until the next down.
                        if (!moved && Math.hypot(event.getRawX() - downRawX, event.getRawY() - downRawY) > touchSlop) {
                            moved = true;
                        }
                        if (moved) {
                            // The delete area appears only once a drag has started, and ACTION_UP
                            // checks that it is visible before removing.
                            deleteView.setVisibility(View.VISIBLE);
                            // prevX/prevY stay as they are: the view follows the finger, so the
                            // finger's position in the view keeps coming back to them.
                            if (!scaleGestureDetector.isInProgress()) {
                                // Skipped while pinching, because the scale listener then moves
                                // the view by the focus shift instead.
                                StickerImageView.adjustTranslation(view, event.getX(pointerIndex) - prevX, event.getY(pointerIndex) - prevY);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int upIndex = event.getActionIndex();
                    if (event.getPointerId(upIndex) == activePointerId) {
                        // With two fingers down, the one that stays is at index 1 if index 0
                        // lifted, and at index 0 otherwise; tracking switches to it.
                        int newPointerIndex = upIndex == 0 ? 1 : 0;
                        prevX = event.getX(newPointerIndex);
                        prevY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        // A touch that never passed the slop counts as a tap and selects the text.
                        select((CustomTextView) view);
                    } else if (deleteView.getVisibility() == View.VISIBLE
                            && isViewInBounds(deleteView, (int) event.getRawX(), (int) event.getRawY())) {
                        // Dropping the text with the finger over the delete area, in raw
                        // coordinates as isViewInBounds expects, removes it.
                        removeText(view);
                    }
                    // The delete area is hidden at the end of every touch, whether the text was
                    // removed or not.
                    deleteView.setVisibility(View.GONE);
                    activePointerId = -1;
                    if (onPhotoEditorSDKListener != null) {
                        onPhotoEditorSDKListener.onStopViewChangeListener(ViewType.TEXT);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled touch neither selects nor removes; it only resets the drag state
                    // and ends the change.
                    deleteView.setVisibility(View.GONE);
                    activePointerId = -1;
                    if (onPhotoEditorSDKListener != null) {
                        onPhotoEditorSDKListener.onStopViewChangeListener(ViewType.TEXT);
                    }
                    break;
            }
            // Always consuming the event keeps the rest of the gesture delivered to this view.
            return true;
        }
    }

    // Scale, angle and focus shift are measured from the start of the gesture in the view's own
    // coordinates, which follow the view as it changes, so applying them to the current state
    // gives the fingers' total change.
    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * The focus point at the start of the pinch, in view coordinates; onScale measures the
         * focus shift from it.
         */
        private float pivotX;
        private float pivotY;
        private final Vector2D prevSpanVector = new Vector2D();

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            pivotX = detector.getFocusX();
            pivotY = detector.getFocusY();
            // Copies the values, because the detector keeps reusing its own span vector.
            prevSpanVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            CustomTextView textView = (CustomTextView) view;
            StickerImageView.computeRenderOffset(view, pivotX, pivotY);
            StickerImageView.adjustTranslation(view, detector.getFocusX() - pivotX, detector.getFocusY() - pivotY);
            // Multiplies the current scale by the detector's factor; for example, 2.0 × 1.2 gives
            // 2.4 before clamping.
            float scale = textView.currentScale() * detector.getScaleFactor();
            textView.adjustScale(Math.max(MINIMUM_SCALE, Math.min(MAXIMUM_SCALE, scale)));
            // Adds the angle between the starting span and the current span, so twisting the
            // fingers rotates the text the same way.
            view.setRotation(StickerImageView.adjustAngle(view.getRotation() + Vector2D.getAngle(prevSpanVector, detector.getCurrentSpanVector())));
            // Returning false keeps the detector's reference span at its value from the start of
            // the pinch.
            return false;
        }
    }
}
