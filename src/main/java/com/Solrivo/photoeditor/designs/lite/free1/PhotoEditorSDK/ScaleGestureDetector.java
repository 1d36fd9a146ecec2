package com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger gesture detector working in the coordinates of the view that receives the events.
 * The focus is the middle of the two fingers and the span vector goes from the first finger to
 * the second. The scale factor is the current span over the span last accepted: the span is
 * accepted when onScaleBegin runs and again each time onScale returns true, so while onScale
 * returns false the factor stays measured from the start of the gesture.
 */
public class ScaleGestureDetector {

    public interface OnScaleGestureListener {
        boolean onScale(View view, ScaleGestureDetector detector);

        boolean onScaleBegin(View view, ScaleGestureDetector detector);

        void onScaleEnd(View view, ScaleGestureDetector detector);
    }

    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(View view, ScaleGestureDetector detector) {
        }
    }

    private final OnScaleGestureListener listener;
    private boolean inProgress;
    private int firstPointerId = -1;
    private int secondPointerId = -1;
    private float focusX;
    private float focusY;
    private final Vector2D currentSpanVector = new Vector2D();
    private float currentSpan;
    private float previousSpan;

    public ScaleGestureDetector(OnScaleGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!inProgress && event.getPointerCount() >= 2) {
                    firstPointerId = event.getPointerId(0);
                    secondPointerId = event.getPointerId(1);
                    readPointers(event);
                    previousSpan = currentSpan;
                    inProgress = listener.onScaleBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && readPointers(event)) {
                    if (listener.onScale(view, this)) {
                        previousSpan = currentSpan;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int upId = event.getPointerId(event.getActionIndex());
                if (inProgress && (upId == firstPointerId || upId == secondPointerId)) {
                    end(view);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    end(view);
                }
                break;
        }
        return true;
    }

    private void end(View view) {
        listener.onScaleEnd(view, this);
        inProgress = false;
        firstPointerId = -1;
        secondPointerId = -1;
    }

    /**
     * Reads the two tracked fingers; false when one of them is not in the event.
     */
    private boolean readPointers(MotionEvent event) {
        int first = event.findPointerIndex(firstPointerId);
        int second = event.findPointerIndex(secondPointerId);
        if (first == -1 || second == -1) {
            return false;
        }
        float x0 = event.getX(first);
        float y0 = event.getY(first);
        float x1 = event.getX(second);
        float y1 = event.getY(second);
        focusX = (x0 + x1) / 2f;
        focusY = (y0 + y1) / 2f;
        currentSpanVector.set(x1 - x0, y1 - y0);
        currentSpan = currentSpanVector.length();
        return true;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public Vector2D getCurrentSpanVector() {
        return currentSpanVector;
    }

    public float getScaleFactor() {
        return previousSpan > 0 ? currentSpan / previousSpan : 1.0f;
    }
}
