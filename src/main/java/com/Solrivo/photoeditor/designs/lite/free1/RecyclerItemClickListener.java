/*
 * Turns single taps on RecyclerView rows into callbacks carrying the row's view and adapter
 * position. Every touch event passes through onInterceptTouchEvent, which feeds it to a
 * GestureDetector that reports true only at the end of a single tap. When that happens and a child
 * lies under the touch point, the listener is called. The method always returns false, so the
 * RecyclerView itself still handles scrolling.
 */
package com.Solrivo.photoeditor.designs.lite.free1;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView row with the row's view and adapter position. Scrolls and
 * flings are left to the RecyclerView.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        // Returning true from onSingleTapUp is what makes onTouchEvent true for the up event of a
        // tap and false for drags and flings.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (mGestureDetector.onTouchEvent(e) && child != null && mListener != null) {
            // The position can be RecyclerView.NO_POSITION, which is -1, when the child is no
            // longer bound to an adapter item.
            mListener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Never intercepting keeps the events with the RecyclerView and its children.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
