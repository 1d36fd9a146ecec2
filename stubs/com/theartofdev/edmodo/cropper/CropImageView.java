// Stand-in for Android-Image-Cropper's CropImageView: a view showing a bitmap fitted to it with a
// crop window over it. The window starts inset from the image's edges by the padding ratio; the
// user drags a corner to resize it, drags inside it to move it, and (with multi-touch on) places
// two fingers to span it between them. Outside the window the image is dimmed; guidelines (thirds)
// show as Guidelines says. The window is kept in the bitmap's pixels, so the crop is exact.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private static final int NONE = -1, MOVE = 4, SPAN = 5;

    private Bitmap bitmap;
    private final RectF window = new RectF();
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int guidelinesColor = 0xAAFFFFFF;
    private int borderCornerColor = 0xFFFFFFFF;
    private boolean multiTouch;

    private float scale = 1f, offsetX, offsetY;
    private int mode = NONE;
    private float lastX, lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        super(context);
    }

    void setImageBitmap(Bitmap bitmap, float paddingRatio) {
        this.bitmap = bitmap;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        window.set(w * paddingRatio, h * paddingRatio, w * (1 - paddingRatio), h * (1 - paddingRatio));
        invalidate();
    }

    void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
    }

    void setGuidelinesColor(int color) {
        guidelinesColor = color;
    }

    void setBorderCornerColor(int color) {
        borderCornerColor = color;
    }

    void setMultiTouchEnabled(boolean enabled) {
        multiTouch = enabled;
    }

    /** The part of the bitmap inside the crop window. */
    Bitmap getCroppedImage() {
        Rect r = new Rect();
        window.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Fits the bitmap into the view, centred. */
    private void fit() {
        scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2f;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2f;
    }

    private float viewX(float bitmapX) {
        return offsetX + bitmapX * scale;
    }

    private float viewY(float bitmapY) {
        return offsetY + bitmapY * scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        fit();
        RectF image = new RectF(offsetX, offsetY, viewX(bitmap.getWidth()), viewY(bitmap.getHeight()));
        canvas.drawBitmap(bitmap, null, image, paint);
        RectF w = new RectF(viewX(window.left), viewY(window.top), viewX(window.right), viewY(window.bottom));

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(image.left, image.top, image.right, w.top, paint);
        canvas.drawRect(image.left, w.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, w.top, w.left, w.bottom, paint);
        canvas.drawRect(w.right, w.top, image.right, w.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && mode != NONE)) {
            paint.setColor(guidelinesColor);
            paint.setStrokeWidth(dp(1));
            for (int i = 1; i < 3; i++) {
                float x = w.left + w.width() * i / 3f, y = w.top + w.height() * i / 3f;
                canvas.drawLine(x, w.top, x, w.bottom, paint);
                canvas.drawLine(w.left, y, w.right, y, paint);
            }
        }
        paint.setColor(0xAAFFFFFF);
        paint.setStrokeWidth(dp(2));
        canvas.drawRect(w, paint);

        paint.setColor(borderCornerColor);
        paint.setStrokeWidth(dp(4));
        float len = Math.min(dp(20), Math.min(w.width(), w.height()) / 2f);
        float[][] corners = {{w.left, w.top, 1, 1}, {w.right, w.top, -1, 1}, {w.right, w.bottom, -1, -1}, {w.left, w.bottom, 1, -1}};
        for (float[] c : corners) {
            canvas.drawLine(c[0], c[1], c[0] + c[2] * len, c[1], paint);
            canvas.drawLine(c[0], c[1], c[0], c[1] + c[3] * len, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) {
            return false;
        }
        fit();
        float x = (event.getX() - offsetX) / scale, y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = pick(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = multiTouch && event.getPointerCount() == 2 ? SPAN : NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    float dx = Math.max(-window.left, Math.min(bitmap.getWidth() - window.right, x - lastX));
                    float dy = Math.max(-window.top, Math.min(bitmap.getHeight() - window.bottom, y - lastY));
                    window.offset(dx, dy);
                    lastX = x;
                    lastY = y;
                } else if (mode == SPAN && event.getPointerCount() >= 2) {
                    float x1 = (event.getX(1) - offsetX) / scale, y1 = (event.getY(1) - offsetY) / scale;
                    span(x, y, x1, y1);
                } else if (mode >= 0 && mode < 4) {
                    dragCorner(mode, x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        invalidate();
        return true;
    }

    /** The corner (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left) near the touch, else MOVE inside the window, else NONE. */
    private int pick(float x, float y) {
        float reach = dp(24) / scale;
        float[][] corners = {{window.left, window.top}, {window.right, window.top}, {window.right, window.bottom}, {window.left, window.bottom}};
        int nearest = NONE;
        float best = reach;
        for (int i = 0; i < 4; i++) {
            float d = (float) Math.hypot(x - corners[i][0], y - corners[i][1]);
            if (d <= best) {
                best = d;
                nearest = i;
            }
        }
        if (nearest != NONE) {
            return nearest;
        }
        return window.contains(x, y) ? MOVE : NONE;
    }

    private float minSize() {
        return Math.min(dp(32) / scale, Math.min(bitmap.getWidth(), bitmap.getHeight()));
    }

    private void dragCorner(int corner, float x, float y) {
        x = Math.max(0, Math.min(bitmap.getWidth(), x));
        y = Math.max(0, Math.min(bitmap.getHeight(), y));
        float min = minSize();
        if (corner == 0 || corner == 3) {
            window.left = Math.min(x, window.right - min);
        } else {
            window.right = Math.max(x, window.left + min);
        }
        if (corner == 0 || corner == 1) {
            window.top = Math.min(y, window.bottom - min);
        } else {
            window.bottom = Math.max(y, window.top + min);
        }
    }

    private void span(float x0, float y0, float x1, float y1) {
        float min = minSize();
        float left = Math.max(0, Math.min(x0, x1)), top = Math.max(0, Math.min(y0, y1));
        float right = Math.min(bitmap.getWidth(), Math.max(x0, x1)), bottom = Math.min(bitmap.getHeight(), Math.max(y0, y1));
        if (right - left >= min && bottom - top >= min) {
            window.set(left, top, right, bottom);
        }
    }
}
