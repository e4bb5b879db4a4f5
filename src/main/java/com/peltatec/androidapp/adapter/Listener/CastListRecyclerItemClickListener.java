/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks by feeding them to a
 * GestureDetector from onInterceptTouchEvent. A tap is reported and consumed during the intercept
 * step. A long press is reported later from the detector's own callback, which looks up the child
 * under the press point again.
 */
package com.peltatec.androidapp.adapter.Listener;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotec.android.util.LogUtil;

public class CastListRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
        public void onLongItemClick(View view, int position);
    }

    private OnItemClickListener mListener;

    GestureDetector mGestureDetector;

    public CastListRecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {

        mListener = listener;
        // The gesture listener returns true only from onSingleTapUp, so the detector marks as
        // handled just the up event that ends a plain tap.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            public void onLongPress(MotionEvent e) {
                try {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && mListener != null) {
                        Log.d("long", "press");
                        // getChildAdapterPosition can give RecyclerView.NO_POSITION (-1) when the
                        // child has no known adapter position, and the listener gets that value
                        // unchanged. Any exception thrown here is logged and dropped.
                        mListener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                } catch (Exception exception) {
                    LogUtil.e(exception);
                }
            }
        });


    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // The order of the && matters: the detector only sees events that land over a child while
        // a listener is set. Touches on empty space never reach it and cannot start a long press.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}
