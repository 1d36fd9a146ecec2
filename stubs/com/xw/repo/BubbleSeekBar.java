// Stand-in for xw.repo's BubbleSeekBar: a seek bar drawn as a track, the part up to the thumb,
// and the thumb, with a bubble above the thumb showing the value while it is dragged. Its range
// and starting progress come from the layout (app:bsb_min, app:bsb_max, app:bsb_progress,
// declared in res/values/stubs_attrs.xml; defaults 0, 100 and the minimum). Dragging reports
// onProgressChanged with fromUser true, then on release getProgressOnActionUp and
// getProgressOnFinally; setProgress reports onProgressChanged and getProgressOnFinally with
// fromUser false.
package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Solrivo.photoeditor.designs.lite.free1.R;

public class BubbleSeekBar extends View {
    private static final int TRACK_COLOR = 0xFFBDBDBD;
    private static final int PROGRESS_COLOR = 0xFFE91E63;
    private static final int BUBBLE_TEXT_COLOR = 0xFFFFFFFF;

    private final float min;
    private final float max;
    private float progress;
    private boolean dragging;
    private OnProgressChangedListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar, defStyleAttr, 0);
        min = a.getFloat(R.styleable.BubbleSeekBar_bsb_min, 0f);
        max = a.getFloat(R.styleable.BubbleSeekBar_bsb_max, 100f);
        progress = clamp(a.getFloat(R.styleable.BubbleSeekBar_bsb_progress, min));
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), this.progress, false);
            listener.getProgressOnFinally(this, getProgress(), this.progress, false);
        }
    }

    private int getProgress() {
        return Math.round(progress);
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float bubbleRadius() {
        return 14 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + bubbleRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - bubbleRadius();
    }

    private float thumbX() {
        float fraction = max > min ? (progress - min) / (max - min) : 0f;
        return trackLeft() + fraction * (trackRight() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getPaddingTop() + getPaddingBottom() + Math.round(2 * bubbleRadius() + 2 * thumbRadius() + 8 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() - getPaddingBottom() - thumbRadius() - 2 * density;
        float x = thumbX();
        paint.setStrokeWidth(3 * density);
        paint.setColor(TRACK_COLOR);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, paint);
        paint.setColor(PROGRESS_COLOR);
        canvas.drawLine(trackLeft(), cy, x, cy, paint);
        canvas.drawCircle(x, cy, thumbRadius(), paint);
        if (dragging) {
            float by = cy - thumbRadius() - 4 * density - bubbleRadius();
            canvas.drawCircle(x, by, bubbleRadius(), paint);
            paint.setColor(BUBBLE_TEXT_COLOR);
            canvas.drawText(String.valueOf(getProgress()), x, by - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                dragging = false;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.getProgressOnActionUp(this, getProgress(), progress);
                    listener.getProgressOnFinally(this, getProgress(), progress, true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width > 0 ? Math.max(0f, Math.min(1f, (x - trackLeft()) / width)) : 0f;
        float value = min + fraction * (max - min);
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, getProgress(), progress, true);
            }
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
