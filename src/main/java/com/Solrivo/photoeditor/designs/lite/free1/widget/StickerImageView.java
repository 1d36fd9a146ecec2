/*
 * Shows one sticker bitmap that the user can drag, resize and rotate (with one finger on a corner
 * handle or with two fingers), bring to the front, or delete by releasing it over a separate
 * delete view. Transforms land on the View's own translation, scale, rotation and pivot through
 * move, adjustTranslation and computeRenderOffset. onDraw, the hit tests and the mapping helpers
 * instead read the separate matrix field, which only setMatrix reassigns. onDraw recomputes the
 * three icon rects on every frame, and onTouchEvent hit-tests against the last drawn rects. State
 * set on ACTION_DOWN (grab point, pivot, baseline distance and angle, active pointer) drives
 * ACTION_MOVE and is cleared on ACTION_UP or ACTION_CANCEL. setListner must run before the first
 * touch, and PhotoEditorActivity.grid must be set, because every touch shows or hides it.
 */
package com.Solrivo.photoeditor.designs.lite.free1.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK.OnPhotoEditorSDKListener;
import com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK.ScaleGestureDetector;
import com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK.Vector2D;
import com.Solrivo.photoeditor.designs.lite.free1.R;

@SuppressLint({"AppCompatCustomView", "ClickableViewAccessibility"})
public class StickerImageView extends AppCompatImageView {
    // Public and mutable. init multiplies each icon's size by it once, so a change affects only
    // views built afterwards; for example, a 96 px icon becomes (int) 67.2 = 67 px.
    public static float BITMAP_SCALE = 0.7F;
    private static final int INVALID_POINTER_ID = -1;
    private static final String TAG = "StickerView";
    Context context;
    // The three icon bitmaps are decoded in init. Their setters swap the bitmap and redraw, but
    // the cached icon sizes below stay as computed from the first decode, so a new icon is
    // stretched into the old size.
    public Bitmap lockIconBitmap;
    Bitmap mBitmap;
    public Bitmap resizeIconBitmap;
    public Bitmap topIconBitmap;
    // Together with the height below, this sizes the bottom-left rect dst_lock in onDraw.
    private int bringFrontBitmapHeight;
    private int bringFrontBitmapWidth;
    private int deleteBitmapHeight;
    private int deleteBitmapWidth;
    private View deleteTV;
    private View deleteActive;
    private View deleteView;
    private DisplayMetrics dm;
    private float downX;
    private float downY;
    // These rects are in view-local coordinates and are rebuilt on each onDraw. Before the first
    // draw they are all zero, so the button checks can match only the point (0,0).
    private Rect dst_lock;
    private Rect dst_resize;
    private Rect dst_top;
    private double halfDiagonalLength;
    private boolean isInSide;
    private float lastLength;
    private float lastRotateDegree;
    private float lastX;
    private float lastY;
    private Paint framePaint;
    private Paint redPaint;
    private Paint greenPaint;
    private Paint bluePaint;
    private Paint blackPaint;
    private int lockBitmapHeight;
    private int lockBitmapWidth;
    private int resizeBitmapHeight;
    private int resizeBitmapWidth;
    private int mScreenHeight;
    private int mScreenwidth;
    private OperationListener operationListener;
    private RelativeLayout parentView;
    private Rect outRect;
    private ImageView photoEditImageView;
    private float mPrevX;
    private float mPrevY;
    private final Matrix sizeMatrix = new Matrix();
    // Receives a copy of matrix each time a resize grab starts on ACTION_DOWN.
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    // The pivot shared between the resize grab on ACTION_DOWN and zoomAndRotateSticker. Both
    // calculateMidPoint overloads write into this same instance and return it.
    private PointF midPoint = new PointF();
    private PointF mid = new PointF();
    private boolean isPointerDown = false;
    private final float pointerLimitDis = 20.0F;
    private final float pointerZoomCoeff = 0.09F;
    private boolean isInResize = false;
    // Starts as identity. The view transforms applied by move do not change it, so the frame and
    // the hit tests follow it rather than the View's scale and rotation properties.
    private Matrix matrix = new Matrix();
    // The frame and the icons are drawn only while this is true.
    private boolean isInEdit = true;
    private float MIN_SCALE = 0.05F;
    private float MAX_SCALE = 20.0F;
    // This public flag gates all ACTION_MOVE handling, including the delete highlight. The
    // lowercase movable below gates only the drag, the resize and move.
    public boolean Movable = true;
    // Turned off during a resize once the sticker is shrunk below 90 dp. While it is false, the
    // two extra icons are not drawn, and touching their rects starts a drag instead of firing
    // onFixed or onTop.
    private boolean extraButtons = true;
    // A pending alpha from 0 to 255. applyAlpha applies it to the image and then resets it to 255.
    public int tempAlpha = 255;
    // Zero means the display density has not been read yet; the conversion methods fill it in on
    // first use.
    float density = 0.0F;
    private float mPrevRawX;
    private float mPrevRawY;
    // These hold the finger's distance and angle from the pivot at the moment the resize handle is
    // grabbed. zoomAndRotateSticker measures each move against them.
    private float oldDistance = 0.0F;
    private float oldRotation = 0.0F;
    // Scratch arrays reused across calls so that nothing is allocated. getMatrixValue overwrites
    // matrixValues on every call.
    private final float[] point = new float[2];
    private final float[] tmp = new float[2];
    private final float[] matrixValues = new float[9];
    // When translation is disabled, onTouchEvent feeds the event to the detector and returns
    // before any of its own handling. The scale and rotate flags only zero out the two-finger
    // deltas in ScaleGestureListener.
    private boolean isRotateEnabled = true;
    private boolean isTranslateEnabled = true;
    private boolean isScaleEnabled = true;
    // move clamps the view's scale into this range; for example, 0.5 times a factor of 0.01 gives
    // 0.005, which is raised to 0.01.
    private float minimumScale = 0.01F;
    private float maximumScale = 20.0F;
    private ScaleGestureDetector mScaleGestureDetector;
    // The id of the finger that drives a one-finger drag. ACTION_POINTER_UP hands this role to the
    // remaining finger.
    private int mActivePointerId = INVALID_POINTER_ID;
    private int[] location = new int[2];
    private boolean isDeleted = false;
    private OnPhotoEditorSDKListener onPhotoEditorSDKListener;
    // The last scale written by move. onDraw divides by it to size the icons and the frame stroke.
    // move never sets it below minimumScale, so it stays positive.
    float currentScale = 1.0F;
    boolean movable = true;
    // Every constructor runs init, which sets the padding, the paints and the icon sizes that
    // onDraw relies on.
    public StickerImageView(Context context) {
        super(context);
        init();
    }

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // Keeps mBitmap in step with the displayed image. onDraw draws the frame only when mBitmap is
    // non-null, and only this method and setmBitmap set it.
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.mBitmap = bm;
    }

    public int getTempAlpha() {
        return this.tempAlpha;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void applyAlpha() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setImageAlpha(getTempAlpha());
        }
        this.tempAlpha = 255;
    }

    public void setTempAlpha(int alpha) {
        this.tempAlpha = alpha;
    }

    public PointF getLockMid() {
        // Returns the integer centre of the rect; for example, left 10 and right 15 give 10 + 5/2
        // = 12, because the division truncates before the value is widened to float.
        return new PointF(this.dst_lock.left + (this.dst_lock.right - this.dst_lock.left) / 2, this.dst_lock.top + (this.dst_lock.bottom - this.dst_lock.top) / 2);
    }

    public PointF getScaleMid() {
        return new PointF(this.dst_resize.left + (this.dst_resize.right - this.dst_resize.left) / 2, this.dst_resize.top + (this.dst_resize.bottom - this.dst_resize.top) / 2);
    }

    public PointF getFrontMid() {
        return new PointF(this.dst_top.left + (this.dst_top.right - this.dst_top.left) / 2, this.dst_top.top + (this.dst_top.bottom - this.dst_top.top) / 2);
    }

    public Bitmap getmBitmap() {
        return this.mBitmap;
    }

    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public Bitmap getLockIconBitmap() {
        return this.lockIconBitmap;
    }

    public void setLockIconBitmap(Bitmap lockIconBitmap) {
        this.lockIconBitmap = lockIconBitmap;
        invalidate();
    }

    public Bitmap getTopIconBitmap() {
        return this.topIconBitmap;
    }

    public void setTopIconBitmap(Bitmap topIconBitmap) {
        this.topIconBitmap = topIconBitmap;
        invalidate();
    }

    public Bitmap getResizeIconBitmap() {
        return this.resizeIconBitmap;
    }

    public void setResizeIconBitmap(Bitmap resizeIconBitmap) {
        this.resizeIconBitmap = resizeIconBitmap;
        invalidate();
    }

    // Caches the display density that convertDiptoPix and convertPixtoDip need.
    public void setDensity(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.density = displayMetrics.density;
    }

    // Rounds half up. For example, 30 dp at density 2.625 gives 78.75 + 0.5 = 79.25, which
    // truncates to 79. If the density is still zero, it is read from the context and the call is
    // retried.
    public int convertDiptoPix(int pixels) {
        if (this.density != 0.0F) {
            return (int)((float)pixels * this.density + 0.5F);
        }
        setDensity(getContext());
        return convertDiptoPix(pixels);
    }

    // Subtracts 0.5 and then truncates; for example, 61 px at density 2 gives 60.5 / 2 = 30.25, so
    // the result is 30.
    public int convertPixtoDip(float pixels) {
        if (this.density != 0.0F) {
            return (int)((pixels - 0.5F) / this.density);
        }
        setDensity(getContext());
        return convertPixtoDip(pixels);
    }

    private void init() {
        setDensity(getContext());
        // Sets a 30 dp padding on each side. onDraw insets the frame by 15 dp from the mapped
        // corners, so the frame and the icon centres sit within this margin, outside the padded
        // content.
        int padding = convertDiptoPix(30);
        setPadding(padding, padding, padding, padding);
        this.dst_resize = new Rect();
        this.dst_lock = new Rect();
        this.dst_top = new Rect();
        this.framePaint = new Paint();
        this.framePaint.setAntiAlias(true);
        this.framePaint.setDither(true);
        this.framePaint.setStyle(Paint.Style.STROKE);
        this.framePaint.setStrokeWidth(2.0F);
        this.framePaint.setColor(Color.BLACK);
        this.framePaint.setAlpha(128);
        this.redPaint = new Paint();
        this.redPaint.setAntiAlias(true);
        this.redPaint.setDither(true);
        this.redPaint.setStyle(Paint.Style.STROKE);
        this.redPaint.setStrokeWidth(2.0F);
        this.redPaint.setColor(Color.RED);
        this.redPaint.setAlpha(128);
        this.greenPaint = new Paint();
        this.greenPaint.setAntiAlias(true);
        this.greenPaint.setDither(true);
        this.greenPaint.setStyle(Paint.Style.STROKE);
        this.greenPaint.setStrokeWidth(2.0F);
        this.greenPaint.setColor(Color.GREEN);
        this.greenPaint.setAlpha(128);
        this.bluePaint = new Paint();
        this.bluePaint.setAntiAlias(true);
        this.bluePaint.setDither(true);
        this.bluePaint.setStyle(Paint.Style.STROKE);
        this.bluePaint.setStrokeWidth(2.0F);
        this.bluePaint.setColor(Color.BLUE);
        this.bluePaint.setAlpha(128);
        this.blackPaint = new Paint();
        this.blackPaint.setAntiAlias(true);
        this.blackPaint.setDither(true);
        this.blackPaint.setStyle(Paint.Style.STROKE);
        this.blackPaint.setStrokeWidth(2.0F);
        this.blackPaint.setColor(Color.BLACK);
        this.blackPaint.setAlpha(128);
        // The screen size is stored in pixels as read when the view is built.
        this.dm = getResources().getDisplayMetrics();
        this.mScreenwidth = this.dm.widthPixels;
        this.mScreenHeight = this.dm.heightPixels;
        this.topIconBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_front);
        this.lockIconBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_unlock);
        this.resizeIconBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_resize);
        // These scaled icon sizes are computed once here and are read by onDraw to size the icon
        // rects.
        this.resizeBitmapWidth = (int)((float)this.resizeIconBitmap.getWidth() * BITMAP_SCALE);
        this.resizeBitmapHeight = (int)((float)this.resizeIconBitmap.getHeight() * BITMAP_SCALE);
        this.lockBitmapWidth = (int)((float)this.lockIconBitmap.getWidth() * BITMAP_SCALE);
        this.lockBitmapHeight = (int)((float)this.lockIconBitmap.getHeight() * BITMAP_SCALE);
        this.bringFrontBitmapWidth = (int)((float)this.topIconBitmap.getWidth() * BITMAP_SCALE);
        this.bringFrontBitmapHeight = (int)((float)this.topIconBitmap.getHeight() * BITMAP_SCALE);
    }

    @NonNull
    protected PointF calculateMidPoint() {
        getMappedCenterPoint(midPoint, point, tmp);
        return midPoint;
    }

    // Returns the centre in the view's own unscaled coordinates; for example, a 300 by 200 view
    // gives (150, 100).
    public void getCenterPoint(@NonNull PointF pointF) {
        float midX = getWidth() * 1.0F / 2.0F;
        float midY = getHeight() * 1.0F / 2.0F;
        pointF.set(midX, midY);
    }

    // dst and tmp need at least two slots each. pointF is first set to the local centre and then
    // replaced by its mapped position.
    public void getMappedCenterPoint(@NonNull PointF pointF, @NonNull float[] dst, @NonNull float[] tmp) {
        getCenterPoint(pointF);
        tmp[0] = pointF.x;
        tmp[1] = pointF.y;
        getMappedPoints(dst, tmp);
        pointF.set(dst[0], dst[1]);
    }

    // Maps the point pairs in src through matrix and writes them into dst.
    public void getMappedPoints(@NonNull float[] dst, @NonNull float[] src) {
        matrix.mapPoints(dst, src);
    }

    @NonNull
    protected PointF calculateMidPoint(@Nullable MotionEvent event) {
        if (event != null && event.getPointerCount() >= 2) {
            float x = (event.getX(0) + event.getX(1)) / 2f;
            float y = (event.getY(0) + event.getY(1)) / 2f;
            midPoint.set(x, y);
            return midPoint;
        } else {
            midPoint.set(0,0);
            return midPoint;
        }
    }

    // The scale ratio is the finger's current distance from the pivot divided by the distance at
    // the grab; for example, 150 px now against 100 px at the grab gives 1.5. The rotation delta
    // is the change in angle around the same pivot. Ratios of 0.05 or less, as when the finger
    // reaches the pivot, are ignored.
    public void zoomAndRotateSticker(@Nullable StickerImageView layout,@NonNull MotionEvent event) {
        float toScale = calculateDistance(midPoint.x, midPoint.y, event.getX(), event.getY());
        float toRotation = calculateRotation(midPoint.x, midPoint.y, event.getX(), event.getY());
        float sc = toScale / oldDistance;
        if (Math.abs(sc) > 0.05f) {
            TransformInfo info = new TransformInfo();
            info.deltaAngle = toRotation - oldRotation;
            info.deltaX = 0.0F;
            info.deltaY = 0.0F;
            info.pivotX = midPoint.x;
            info.pivotY = midPoint.y;
            info.minimumScale = minimumScale;
            info.maximumScale = maximumScale;
            info.deltaScale = sc;
            move(this, info);
        }
    }

    // Stores the given object itself, so later changes the caller makes to that Matrix affect
    // drawing and hit-testing here.
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    // Indexes 0 and 3 are MSCALE_X and MSKEW_Y. For a scale s with rotation θ, they hold s·cosθ
    // and s·sinθ, so the root of their squared sum is s; for example, scale 2 at 90° gives (0, 2),
    // so the result is 2.
    public float getMatrixScale(@NonNull Matrix matrix) {
        return (float) Math.sqrt(Math.pow(this.getMatrixValue(matrix, 0), 2.0D) + Math.pow(this.getMatrixValue(matrix, 3), 2.0D));
    }

    // Copies all nine values into the shared matrixValues array and returns the one at the given
    // index.
    public float getMatrixValue(@NonNull Matrix matrix, @IntRange(from = 0L, to = 9L) int valueIndex) {
        matrix.getValues(this.matrixValues);
        return this.matrixValues[valueIndex];
    }

    // Returns the angle between the first two pointers, or 0 when there are fewer than two.
    protected float calculateRotation(@Nullable MotionEvent event) {
        if (event != null && event.getPointerCount() >= 2) {
            float x = event.getX(0);
            float y = event.getY(0);
            float x1 = event.getX(1);
            float y1 = event.getY(1);
            return this.calculateRotation(x, y, x1, y1);
        } else {
            return 0.0F;
        }
    }

    // Gives the direction from the second point toward the first in degrees, from −180 to 180; for
    // example, (0,0) and (10,10) give atan2(−10, −10) = −135°. Callers pass the pivot first and
    // the finger second in both the baseline and the move, so the difference between the two is
    // the rotation.
    protected float calculateRotation(float x1, float y1, float x2, float y2) {
        double x = x1 - x2;
        double y = y1 - y2;
        double radians = Math.atan2(y, x);
        return (float) Math.toDegrees(radians);
    }

    // Returns the Euclidean distance, computed in double and narrowed to float.
    protected float calculateDistance(float x1, float y1, float x2, float y2) {
        double x = (double)(x1 - x2);
        double y = (double)(y1 - y2);
        return (float)Math.sqrt(x * x + y * y);
    }

    // Returns the distance between the first two pointers, or 0 when there are fewer than two.
    protected float calculateDistance(@Nullable MotionEvent event) {
        if (event != null && event.getPointerCount() >= 2) {
            float x = event.getX(0);
            float y = event.getY(0);
            float x1 = event.getX(1);
            float y1 = event.getY(1);
            return this.calculateDistance(x, y, x1, y1);
        } else {
            return 0.0F;
        }
    }

    // Draws the image through super and then, if mBitmap is set, lays the frame and icons over it
    // in the view's local coordinates. The View's own scale and rotation enlarge and turn
    // everything drawn here.
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mBitmap != null) {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            // The view's corners (0,0), (w,0), (0,h) and (w,h) mapped through matrix, then each
            // corner moved 15 dp inward, e.g. 30 px at density 2.
            float topLeftX = matrixValues[0] * 0.0F + matrixValues[1] * 0.0F + matrixValues[2];
            float topLeftY = matrixValues[3] * 0.0F + matrixValues[4] * 0.0F + matrixValues[5];
            float topRightX = matrixValues[0] * getWidth() + matrixValues[1] * 0.0F + matrixValues[2];
            float topRightY = matrixValues[3] * getWidth() + matrixValues[4] * 0.0F + matrixValues[5];
            float bottomLeftX = matrixValues[0] * 0.0F + matrixValues[1] * getHeight() + matrixValues[2];
            float bottomLeftY = matrixValues[3] * 0.0F + matrixValues[4] * getHeight() + matrixValues[5];
            float bottomRightX = matrixValues[0] * getWidth() + matrixValues[1] * getHeight() + matrixValues[2];
            float bottomRightY = matrixValues[3] * getWidth() + matrixValues[4] * getHeight() + matrixValues[5];
            float inset = convertDiptoPix(15);
            float frameTopLeftX = topLeftX + inset;
            float frameTopLeftY = topLeftY + inset;
            float frameTopRightX = topRightX - inset;
            float frameTopRightY = topRightY + inset;
            float frameBottomLeftX = bottomLeftX + inset;
            float frameBottomLeftY = bottomLeftY - inset;
            float frameBottomRightX = bottomRightX - inset;
            float frameBottomRightY = bottomRightY - inset;
            canvas.save();
            // icons keep their on-screen size regardless of the view's scale
            float iconScale = 1 / currentScale;
            // The resize icon is centred on the bottom-right frame corner. For example, a 67 px
            // icon at currentScale 2 is 33.5 px wide, so its left edge is x − 16.75, truncated to
            // int.
            dst_resize.left = (int) (frameBottomRightX - ((float) this.resizeBitmapWidth * iconScale) / 2.0f);
            dst_resize.right = (int) (frameBottomRightX + ((float) this.resizeBitmapWidth * iconScale) / 2.0f);
            dst_resize.top = (int) (frameBottomRightY - ((float) this.resizeBitmapHeight * iconScale) / 2.0f);
            dst_resize.bottom = (int) (frameBottomRightY + ((float) this.resizeBitmapHeight * iconScale) / 2.0f);
            // The top-left rect, which onTouchEvent treats as the bring-to-front button.
            dst_top.left = (int) (frameTopLeftX - ((float) this.lockBitmapWidth * iconScale) / 2.0f);
            dst_top.right = (int) (frameTopLeftX + ((float) this.lockBitmapWidth * iconScale) / 2.0f);
            dst_top.top = (int) (frameTopLeftY - ((float) this.lockBitmapHeight * iconScale) / 2.0f);
            dst_top.bottom = (int) (frameTopLeftY + ((float) this.lockBitmapHeight * iconScale) / 2.0f);
            // The bottom-left rect, which onTouchEvent treats as the onFixed button.
            dst_lock.left = (int) (frameBottomLeftX - ((float) this.bringFrontBitmapWidth * iconScale)/ 2.0f);
            dst_lock.right = (int) (frameBottomLeftX + ((float) this.bringFrontBitmapWidth * iconScale) / 2.0f);
            dst_lock.top = (int) (frameBottomLeftY - ((float) this.bringFrontBitmapHeight * iconScale) / 2.0f);
            dst_lock.bottom = (int) (frameBottomLeftY + ((float) this.bringFrontBitmapHeight * iconScale)/ 2.0f);
            if (this.isInEdit) {
                // The stroke shrinks as the view grows, so it stays about 2 px on screen; at scale
                // 4, for example, it is 0.5.
                framePaint.setStrokeWidth(1.0F / currentScale * 2.0F);
                canvas.drawLine(frameTopLeftX, frameTopLeftY, frameTopRightX, frameTopRightY, framePaint);
                canvas.drawLine(frameTopRightX, frameTopRightY, frameBottomRightX, frameBottomRightY, framePaint);

                canvas.drawLine(frameBottomLeftX, frameBottomLeftY, frameBottomRightX, frameBottomRightY, framePaint);
                canvas.drawLine(frameBottomLeftX, frameBottomLeftY, frameTopLeftX, frameTopLeftY, framePaint);
                // The resize handle is drawn whenever the frame is shown, even when the extra
                // buttons are hidden.
                canvas.drawBitmap(resizeIconBitmap, null, dst_resize, null);

                if (extraButtons) {
                    canvas.drawBitmap(lockIconBitmap, null, dst_lock, null);
                    canvas.drawBitmap(topIconBitmap, null, dst_top, null);
                }
            }

            canvas.restore();
            // Requests another draw from inside onDraw, so the view keeps redrawing every frame
            // while mBitmap is set.
            this.invalidate();
        }

    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so two-finger gestures are tracked even when the
        // rest of this method returns early.
        mScaleGestureDetector.onTouchEvent(this, event);
        if (!this.isTranslateEnabled) {
            return true;
        }

        int action = event.getAction();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        // ANDing the raw action with the masked action strips the pointer index bits; for example,
        // ACTION_POINTER_UP for index 1 is 0x0106, and 0x0106 & 0x06 = 6.
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The delete target appears on every touch-down, whatever was hit, and ACTION_UP
                // or ACTION_CANCEL hides it again.
                deleteView.setVisibility(View.VISIBLE);
                // The resize zone is tested first, so it wins where it overlaps a button or the
                // body. Its rect is widened by 20 px on each side.
                if (isInResize(event)) {
                    this.isInResize = true;
                    PhotoEditorActivity.grid.setVisibility(View.VISIBLE);
                    PhotoEditorActivity.grid.bringToFront();
                    this.downX = event.getX();
                    this.downY = event.getY();
                    // Captures the pivot, the baseline distance and angle, and the matrix at the
                    // grab, which zoomAndRotateSticker then measures against.
                    midPoint = calculateMidPoint();
                    this.oldDistance = calculateDistance(midPoint.x, midPoint.y, this.downX, this.downY);
                    this.oldRotation = calculateRotation(midPoint.x, midPoint.y, this.downX, this.downY);
                    this.downMatrix.set(this.matrix);
                } else if (isInButton(event, this.dst_lock)) {
                    if (extraButtons) {
                        if (operationListener != null) {
                            operationListener.onFixed(this);
                        }
                        invalidate();
                    } else {
                        PhotoEditorActivity.grid.setVisibility(View.VISIBLE);
                        PhotoEditorActivity. grid.bringToFront();
                        this.isInSide = true;
                        this.mPrevX = event.getX();
                        this.mPrevY = event.getY();
                        mPrevRawX = event.getRawX();
                        mPrevRawY = event.getRawY();
                        mActivePointerId = event.getPointerId(0);
                    }

                } else if (isInButton(event, this.dst_top)) {
                    if (extraButtons) {
                        bringToFront();
                        ((View) getParent()).invalidate();
                        if (PhotoEditorActivity.watermark != null) {
                            PhotoEditorActivity.watermark.bringToFront();
                            PhotoEditorActivity.watermark.invalidate();
                        }

                        if (operationListener != null) {
                            operationListener.onTop(this);
                        }
                    } else {
                        PhotoEditorActivity.grid.setVisibility(View.VISIBLE);
                        PhotoEditorActivity.grid.bringToFront();
                        this.isInSide = true;
                        this.mPrevX = event.getX();
                        this.mPrevY = event.getY();
                        mPrevRawX = event.getRawX();
                        mPrevRawY = event.getRawY();
                        mActivePointerId = event.getPointerId(0);
                    }

                }
                else if (isInBitmap(event)) {
                    PhotoEditorActivity.grid.setVisibility(View.VISIBLE);
                    PhotoEditorActivity.grid.bringToFront();
                    this.isInSide = true;
                    this.mPrevX = event.getX();
                    this.mPrevY = event.getY();
                    mPrevRawX = event.getRawX();
                    mPrevRawY = event.getRawY();
                    mActivePointerId = event.getPointerId(0);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                PhotoEditorActivity.grid.setVisibility(View.GONE);
                // Compares raw screen coordinates with the delete view's on-screen rect. Nothing
                // is deleted when no listener is set.
                if (isViewInBounds(deleteView, rawX, rawY) && operationListener != null) {
                    setDeleted(true);
                    operationListener.onDeleteClick();
                }
                deleteView.setVisibility(View.GONE);
                this.isInResize = false;
                this.isInSide = false;
                isPointerDown = false;
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_MOVE:
                if (Movable) {
                    // Swaps the delete target's idle and active views while the finger is over it.
                    if (isViewInBounds(deleteView, rawX, rawY)) {
                        deleteActive.setVisibility(View.VISIBLE);
                        deleteTV.setVisibility(View.GONE);
                    } else {
                        deleteActive.setVisibility(View.GONE);
                        deleteTV.setVisibility(View.VISIBLE);
                    }
                    if (this.isInSide) {

                        // findPointerIndex returns −1 when the tracked finger is no longer in the
                        // event, and the move is then skipped.
                        int pointerIndex = event.findPointerIndex(mActivePointerId);
                        if (pointerIndex != -1) {
                            float x = event.getX(pointerIndex);
                            float y = event.getY(pointerIndex);
                            // Skips the one-finger drag while a two-finger gesture is in progress,
                            // so the two paths do not both move the view.
                            if (!mScaleGestureDetector.isInProgress() && movable) {
                              // mPrevX and mPrevY keep the grab point. Event coordinates are local
                              // to this view, which moves with the finger, so the offset from the
                              // grab point is the distance still to cover.
                              adjustTranslation(this, x - mPrevX, y - mPrevY);
                            }
                        }
                    } else if (this.isInResize && movable) {
                        zoomAndRotateSticker(this, event);

                        // hide the extra buttons when the sticker gets too small
                        if (getWidth() * currentScale < convertDiptoPix(90) || getHeight() * currentScale < convertDiptoPix(90)) {
                            // With a 300 px wide view at density 2, for example, the threshold is
                            // 180 px, so the buttons hide once the scale drops below 0.6.
                            extraButtons = false;
                        } else {
                            extraButtons = true;
                        }
                    }
                }
                break;
            // Resets the same state as ACTION_UP but skips the delete check.
            case MotionEvent.ACTION_CANCEL:
                PhotoEditorActivity.grid.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
                mActivePointerId = INVALID_POINTER_ID;
                this.isInResize = false;
                this.isInSide = false;
                isPointerDown = false;
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                // if the active pointer went up, continue tracking with the other one
                int upIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (event.getPointerId(upIndex) == mActivePointerId) {
                    // Picks the other of the first two pointers as the new driver and rebases the
                    // grab point on it.
                    int newPointerIndex = upIndex == 0 ? 1 : 0;
                    mPrevX = event.getX(newPointerIndex);
                    mPrevY = event.getY(newPointerIndex);
                    mActivePointerId = event.getPointerId(newPointerIndex);
                }
            }
            break;
        }

        // Reported after every event that reaches the switch, including those that changed
        // nothing.
        if (operationListener != null) {
            operationListener.onEdit(this);
        }
        return true;
    }
    // Handles the two-finger path. The pivot and span vector are recorded once in onScaleBegin and
    // stay fixed through the gesture, so each onScale measures translation and angle from the
    // gesture's start.
    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float mPivotX;
        private float mPivotY;
        private Vector2D mPrevSpanVector = new Vector2D();

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            mPivotX = detector.getFocusX();
            mPivotY = detector.getFocusY();
            mPrevSpanVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            TransformInfo info = new TransformInfo();
            // Each enable flag swaps its component for a neutral value: a factor of 1, an angle of
            // 0 or an offset of 0.
            info.deltaScale = isScaleEnabled ? detector.getScaleFactor() : 1.0f;
            info.deltaAngle = isRotateEnabled ? Vector2D.getAngle(mPrevSpanVector, detector.getCurrentSpanVector()) : 0.0f;
            info.deltaX = isTranslateEnabled ? detector.getFocusX() - mPivotX : 0.0f;
            info.deltaY = isTranslateEnabled ? detector.getFocusY() - mPivotY : 0.0f;
            info.pivotX = mPivotX;
            info.pivotY = mPivotY;
            info.minimumScale = minimumScale;
            info.maximumScale = maximumScale;

            move(view, info);
            return false;
        }
    }
    // This must be called before the first touch, because it creates the detector and stores the
    // delete views that onTouchEvent uses without checks. isViewInBounds later overwrites outRect
    // with the live on-screen rect.
    public void setListner(View deleteView, View deleteTV, View deleteActive, RelativeLayout parentView, ImageView photoEditImageView, OnPhotoEditorSDKListener onPhotoEditorSDKListener, Context context) {

        mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
        this.deleteView = deleteView;
        this.deleteTV = deleteTV;
        this.deleteActive=deleteActive;
        this.parentView = parentView;
        this.photoEditImageView = photoEditImageView;
        this.onPhotoEditorSDKListener = onPhotoEditorSDKListener;
        outRect = new Rect(deleteView.getLeft(), deleteView.getTop(), deleteView.getRight(), deleteView.getBottom());
        this.context=context;
    }
    public boolean isMovable() {
        return movable;
    }

    // While this is false, move and the one-finger drag and resize do nothing.
    public void setMovable(boolean movable) {
        this.movable = movable;
    }
    // The order matters: setting the pivot first (with translation compensation) keeps the view
    // from jumping; then it translates, applies the clamped scale and stores it in currentScale,
    // and finally rotates into −180 to 180.
    private void move(View view, TransformInfo info) {
        if (movable) {
            computeRenderOffset(view, info.pivotX, info.pivotY);
            adjustTranslation(view, info.deltaX, info.deltaY);

            float scale = view.getScaleX() * info.deltaScale;
            scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
            view.setScaleX(scale);
            view.setScaleY(scale);
            currentScale = scale;
            float rotation = adjustAngle(view.getRotation() + info.deltaAngle);
            view.setRotation(rotation);
        }
    }

    // mapVectors applies the view's scale and rotation but not its translation, which turns a
    // local delta into a parent delta; for example, at scale 2, a 10 px finger step moves the view
    // by 20 px.
    public static void adjustTranslation(View view, float deltaX, float deltaY) {
        float[] deltaVector = {deltaX, deltaY};
        view.getMatrix().mapVectors(deltaVector);
        view.setTranslationX(view.getTranslationX() + deltaVector[0]);
        view.setTranslationY(view.getTranslationY() + deltaVector[1]);
    }

    // Moving the pivot of a scaled or rotated view shifts where it renders. This measures how far
    // the local origin moves and subtracts that shift from the translation, so the view stays in
    // place. It returns early when the pivot is unchanged.
    public static void computeRenderOffset(View view, float pivotX, float pivotY) {
        if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
            return;
        }

        float[] prevPoint = {0.0f, 0.0f};
        view.getMatrix().mapPoints(prevPoint);
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);

        float[] currPoint = {0.0f, 0.0f};
        view.getMatrix().mapPoints(currPoint);

        float offsetX = currPoint[0] - prevPoint[0];
        float offsetY = currPoint[1] - prevPoint[1];

        view.setTranslationX(view.getTranslationX() - offsetX);
        view.setTranslationY(view.getTranslationY() - offsetY);
    }
    // A single step of the transform that move applies to the view.
    private class TransformInfo {
        float deltaX;
        float deltaY;
        float deltaScale;
        float deltaAngle;
        float pivotX;
        float pivotY;
        float minimumScale;
        float maximumScale;
    }

    // Folds the angle by one turn at most; for example, 190 becomes −170. This is enough for
    // inputs between −540 and 540, as when the rotation is already in range and the delta is under
    // one turn.
    public static float adjustAngle(float degrees) {
        if (degrees > 180.0f) {
            degrees -= 360.0f;
        } else if (degrees < -180.0f) {
            degrees += 360.0f;
        }

        return degrees;
    }
    // Works in screen coordinates: it offsets the view's drawing rect by its on-screen location,
    // reusing outRect and location.
    private boolean isViewInBounds(View view, int x, int y) {
        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        outRect.offset(location[0], location[1]);
        return outRect.contains(x, y);
    }


    private boolean isInBitmap(MotionEvent event) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float topLeftX = matrixValues[0] * 0.0F + matrixValues[1] * 0.0F + matrixValues[2];
        float topLeftY = matrixValues[3] * 0.0F + matrixValues[4] * 0.0F + matrixValues[5];
        float topRightX = matrixValues[0] * getWidth() + matrixValues[1] * 0.0F + matrixValues[2];
        float topRightY = matrixValues[3] * getWidth() + matrixValues[4] * 0.0F + matrixValues[5];
        float bottomLeftX = matrixValues[0] * 0.0F + matrixValues[1] * getHeight() + matrixValues[2];
        float bottomLeftY = matrixValues[3] * 0.0F + matrixValues[4] * getHeight() + matrixValues[5];
        float bottomRightX = matrixValues[0] * getWidth() + matrixValues[1] * getHeight() + matrixValues[2];
        float bottomRightY = matrixValues[3] * getWidth() + matrixValues[4] * getHeight() + matrixValues[5];
        // The corners are listed clockwise (top-left, top-right, bottom-right, bottom-left), the
        // order pointInRect expects for its side lengths.
        float[] cornersX = new float[]{topLeftX, topRightX, bottomRightX, bottomLeftX};
        float[] cornersY = new float[]{topLeftY, topRightY, bottomRightY, bottomLeftY};
        return pointInRect(cornersX, cornersY, event.getX(0), event.getY(0));
    }

    // the point is inside when the four triangles it forms with the edges (Heron's formula) add up to the rectangle's area
    private boolean pointInRect(float[] xRange, float[] yRange, float x, float y) {
        double a = Math.hypot(xRange[0] - xRange[1], yRange[0] - yRange[1]);
        double b = Math.hypot(xRange[1] - xRange[2], yRange[1] - yRange[2]);
        double c = Math.hypot(xRange[3] - xRange[2], yRange[3] - yRange[2]);
        double d = Math.hypot(xRange[0] - xRange[3], yRange[0] - yRange[3]);
        double e = Math.hypot(x - xRange[0], y - yRange[0]);
        double f = Math.hypot(x - xRange[1], y - yRange[1]);
        double g = Math.hypot(x - xRange[2], y - yRange[2]);
        double h = Math.hypot(x - xRange[3], y - yRange[3]);
        double i = (a + e + f) / 2.0D;
        double j = (b + f + g) / 2.0D;
        double k = (c + g + h) / 2.0D;
        double l = (d + h + e) / 2.0D;
        double m = Math.sqrt(i * (i - a) * (i - e) * (i - f)) + Math.sqrt(j * (j - b) * (j - f) * (j - g)) + Math.sqrt(k * (k - c) * (k - g) * (k - h)) + Math.sqrt(l * (l - d) * (l - h) * (l - e));
        // The area is taken as the product of two adjacent sides, with a tolerance of 0.5 px². For
        // a 100 by 50 rectangle with the point at its centre, the four triangles give 1250 + 625 +
        // 1250 + 625 = 5000, which equals 100 × 50; a point outside makes the sum larger.
        double s = a * b;
        return Math.abs(s - m) < 0.5D;
    }

    // Uses inclusive bounds on the first pointer. Both the touch and the rect are in view-local
    // coordinates.
    private boolean isInButton(MotionEvent event, Rect rect) {
        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;
        return event.getX(0) >= (float) left && event.getX(0) <= (float) right && event.getY(0) >= (float) top && event.getY(0) <= (float) bottom;
    }

    // The margin is a fixed 20 px, not converted from dp, so it looks smaller on denser screens.
    private boolean isInResize(MotionEvent event) {
        int left = dst_resize.left - 20;
        int top = dst_resize.top - 20;
        int right = dst_resize.right + 20;
        int bottom = dst_resize.bottom + 20;
        return event.getX(0) >= (float) left && event.getX(0) <= (float) right && event.getY(0) >= (float) top && event.getY(0) <= (float) bottom;
    }

    // Stores in mid the point halfway between the touch and the matrix-mapped origin.
    private void midPointToStartPoint(MotionEvent event) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float originX = matrixValues[0] * 0.0F + matrixValues[1] * 0.0F + matrixValues[2];
        float originY = matrixValues[3] * 0.0F + matrixValues[4] * 0.0F + matrixValues[5];
        float centerX = originX + event.getX(0);
        float centerY = originY + event.getY(0);
        mid.set(centerX / 2.0F, centerY / 2.0F);
    }

    // Takes the centre as the midpoint of the mapped top-left and bottom-right corners, which also
    // holds under rotation.
    private void midDiagonalPoint(PointF pointF) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float originX = matrixValues[0] * 0.0F + matrixValues[1] * 0.0F + matrixValues[2];
        float originY = matrixValues[3] * 0.0F + matrixValues[4] * 0.0F + matrixValues[5];
        float bottomRightX = matrixValues[0] * getWidth() + matrixValues[1] * getHeight() + matrixValues[2];
        float bottomRightY = matrixValues[3] * getWidth() + matrixValues[4] * getHeight() + matrixValues[5];
        float centerX = (originX +  bottomRightX) / 2.0F;
        float centerY = (originY + bottomRightY) / 2.0F;
        pointF.set(centerX, centerY);
    }

    // Returns the angle, in degrees, of the vector from the mapped origin to the first pointer.
    private float rotationToStartPoint(MotionEvent event) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float originX = matrixValues[0] * 0.0F + matrixValues[1] * 0.0F + matrixValues[2];
        float originY = matrixValues[3] * 0.0F + matrixValues[4] * 0.0F + matrixValues[5];
        float deltaX = event.getX(0) - originX;
        float deltaY = event.getY(0) - originY;
        return (float)Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    // Measures the distance from the first pointer to mid, so it depends on midPointToStartPoint
    // having run first.
    private float diagonalLength(MotionEvent event) {
        return (float)Math.hypot(event.getX(0) - mid.x, event.getY(0) - mid.y);
    }

    // Returns 0 unless exactly two pointers are down.
    private float spacing(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float)Math.sqrt((double)(x * x + y * y));
        } else {
            return 0.0F;
        }
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    // Hides or shows the frame and icons at the next draw.
    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }


    // Callbacks in order of use: onDeleteClick fires on release over the delete view, onEdit after
    // each handled touch, and onFixed and onTop when the bottom-left and top-left buttons are
    // tapped while the extra buttons are shown.
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerImageView stickerImageView);

        void onFixed(StickerImageView stickerImageView);

        void onTop(StickerImageView stickerImageView);
    }
}
