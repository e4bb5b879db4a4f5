/*
 * A ViewPager that passes touches to the normal paging logic only for the swipe directions
 * allowed, by comparing each event's x with the x recorded at touch down. With the defaults (left
 * on, right off), the moves of a gesture whose finger goes left of its start point are withheld
 * from the pager. The release event still passes, so the pager can finish any drag it had begun.
 * The two flags are plain fields read on every event and can be changed at any time through their
 * setters.
 */
package com.peltatec.androidapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.elrotec.android.util.LogUtil;

public class SwipeViewPager extends ViewPager {
    private static final String TAG = "SwipeViewPager";

    private Context context;

    /**
     * X of the last ACTION_DOWN, shared by both touch handlers; whichever handler sees the down
     * event first records it.
     */
    private float downX;
    private boolean isLeftswipeEnabled = true;
    private boolean isRightswipeEnabled = false;

    public SwipeViewPager(Context context) {
        super(context);
        init(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    @Override
	public boolean onTouchEvent(MotionEvent event)
	{
        try {
            // Must run for every event so that ACTION_DOWN updates downX.
            boolean wasSwipeToRightEvent = wasLeftSwipeEvent(event);
            boolean isReleaseEvent = event.getAction() == MotionEvent.ACTION_UP;
            if( isLeftswipeEnabled && isRightswipeEnabled ){
                /**
                 * Leftswip / rightswip 둘다 가능할 때 
                 */
                return super.onTouchEvent(event);

            }
            else if( isLeftswipeEnabled && !isRightswipeEnabled && (!wasSwipeToRightEvent || isReleaseEvent)){
                /**
                 * Leftswip 만 가능할 때 
                 */
                return super.onTouchEvent(event);

            }
        }
        catch( Exception e ){
            LogUtil.e(e);
        }
		
		// Any other flag combination, or a blocked move, reports the event as unhandled, so the
		// pager does not scroll.
		return false;
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        try {
            boolean wasSwipeToRightEvent = wasLeftSwipeEvent(event);
            if( isLeftswipeEnabled && isRightswipeEnabled ){
                /**
                 * Leftswip / rightswip 둘다 가능할 때 
                 */
                return super.onInterceptTouchEvent(event);

            }
            else if( isLeftswipeEnabled && !isRightswipeEnabled && !wasSwipeToRightEvent){
                /**
                 * Leftswip 만 가능할 때 
                 */
                return super.onInterceptTouchEvent(event);

            }
        }
        catch( Exception e ){
            LogUtil.e(e);
        }
        
        return false;
    }

	/**
	 * True for a move or release that ends left of the down point. For example, down at 300 and a
	 * move at 250 gives 300 - 250 = 50 > 0, so the result is true. Down events and all other
	 * actions give false.
	 */
	private boolean wasLeftSwipeEvent(MotionEvent event) {
		boolean result = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float currentX = event.getX();
			if( downX - currentX > 0 ) { 
				result = true; 
            }
			break;
		default:  
		}

		return result;
	}
	
	public boolean isLeftswipeEnabled() {
		return isLeftswipeEnabled;
	}

	public void setLeftswipeEnabled(boolean isLeftswipeEnabled) {
		this.isLeftswipeEnabled = isLeftswipeEnabled;
	}

	public boolean isRightswipeEnabled() {
		return isRightswipeEnabled;
	}

	public void setRightswipeEnabled(boolean isRightswipeEnabled) {
		this.isRightswipeEnabled = isRightswipeEnabled;
	}
	
}
