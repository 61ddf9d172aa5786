package com.sollario.mustachetest.component;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns mostly horizontal flings into swipe callbacks and single confirmed taps into tapped().
 */
public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
    
    /**
     * Distances are raw pixels from MotionEvent, so the threshold varies with screen density.
     */
    private static final int SWIPE_MIN_DISTANCE = 120; 
    private static final int SWIPE_MIN_GRADIENT = 1;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100; 
    public Listeners.Listener_Swipe mListener;

    public SwipeGestureDetector() {}
    /**
     * Listener may be null; every callback checks before calling.
     */
    public SwipeGestureDetector(Listeners.Listener_Swipe listener)
    {
        mListener = listener;
    }
  
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

    	boolean result = false;

    	// Positive dX means the finger moved left: e1 at x=400, e2 at x=200 gives dX=200, over
    	// 120, so swipeRight.
    	float dX = e1.getX() - e2.getX() ;
    	float dY = e1.getY() - e2.getY() ;

    	// With dY of 0 and nonzero dX this is Infinity, counted as horizontal; when both are 0 it
    	// is NaN, which fails the check and is treated as not horizontal.
    	float gradient = (float)Math.abs(dX / dY);

        // first, which axis? is this a vertical swipe? horizontal?
        if (gradient < SWIPE_MIN_GRADIENT) 
        	result = false;
        else {

        	// is this a right to left swipe? did the finger travel far enough in an x axis direction, and faster than the min velocity?
        	if (dX > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if(mListener != null)
                    mListener.swipeRight();
            }  
        	// left to right swipe?
        	else if (-dX > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if(mListener != null)
                    mListener.swipeLeft();
            }

        	// Horizontal flings return the superclass result even when a swipe fired, so the event
        	// is not reported as consumed here.
        	result = super.onFling(e1, e2, velocityX, velocityY);
        }
        return result;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if(mListener != null)
            mListener.tapped();
        // Also passed to the superclass so any default tap handling still runs.
        return super.onSingleTapConfirmed(e);
    }
}
