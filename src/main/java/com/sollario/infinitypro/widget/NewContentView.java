/*
 * Shows a new-content banner that slides in and out vertically and hides itself on a horizontal
 * swipe. init inflates the banner layout and styles its text and refresh icon from the
 * application's style handler. It also routes touches through a gesture detector whose fling
 * handler calls hide. show and hide animate translationY over 300 ms, switching visibility at the
 * start or end of the slide.
 */
package com.sollario.infinitypro.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;

public class NewContentView extends RelativeLayout
{
    public View mRootContainer;
    public LinearLayout mNewContentContainer;
    public ImageView mUpdatedContentButton;
    public TextView mUpdatedContentText;
    protected GestureDetector mGestureDetector;
    protected boolean mWasShown = false;
    protected Runnable mHideRunner;

    public NewContentView(Context context) {
        super(context);
        init(context);
    }

    public NewContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public NewContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context)
    {
        try {
            if( !isInEditMode() ) {
                // The touch listener returns the inverse of the detector's result, so a touch the
                // detector does not handle is reported as consumed.
                mGestureDetector = new GestureDetector(new GestureListener());
                setOnTouchListener(new OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return !mGestureDetector.onTouchEvent(event);
                    }
                });

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.view_new_content, this, true);

                mRootContainer = findViewById(R.id.newContent_root);
                mNewContentContainer = (LinearLayout) findViewById(R.id.newContent_container);

                InfinityProApplication application = InfinityProApplication.getInstance();
                // The text and the icon are looked up only when a style handler exists; without
                // one, mUpdatedContentText and mUpdatedContentButton stay null.
                if (application != null && application.mStyleHandler != null) {
                    mUpdatedContentText = (TextView) findViewById(R.id.newContent_text);
                    if (mUpdatedContentText != null)
                        mUpdatedContentText.setTypeface(application.mStyleHandler.mAppTypeface);
                    mUpdatedContentButton = (ImageView) findViewById(R.id.newContent_image);
                    if (mUpdatedContentButton != null) {
                        mUpdatedContentButton.setImageResource(R.drawable.ic_refresh_update_alert);
                        // The icon's drawable is passed to the style handler with white as the
                        // tint colour.
                        application.mStyleHandler.applyTint(mUpdatedContentButton.getDrawable(), Color.WHITE);
                    }
                }
            }
        } catch(Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Acts only when the view is not VISIBLE. It slides the view back to translationY 0, the
     * position that hide moves it away from.
     */
    public void show()
    {
        try {
            removeCallbacks(mHideRunner);
            if( getVisibility() !=VISIBLE ) {
                animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Visibility flips when the slide starts, so the banner can be seen moving
                        // into place.
                        setVisibility(VISIBLE);
                    }
                });
            }
        } catch(Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Moving up by its own height places the banner just above its laid-out position; for a 120 px
     * tall banner the target is -120. Nothing happens if the view is already GONE.
     */
    public void hide(){
        try {
            removeCallbacks(mHideRunner);
            if (getVisibility() != GONE) {
                animate().translationY(-getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // GONE is set only after the slide ends, so the exit animation stays
                        // visible and the layout space is released afterwards.
                        setVisibility(GONE);
                    }
                });
            }
        } catch(Exception ex) { ex.printStackTrace(); }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public boolean onSingleTapConfirmed(MotionEvent event)
        {
            return super.onSingleTapUp(event);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // All three thresholds come from the device's ViewConfiguration, so they scale with
            // screen density.
            final ViewConfiguration vc = ViewConfiguration.get(getContext());
            final int swipeMinDistance = vc.getScaledPagingTouchSlop();
            final int swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
            final int swipeMaxOffPath = vc.getScaledTouchSlop();

            // A horizontal swipe in either direction dismisses the view
            if (Math.abs(e1.getY() - e2.getY()) > swipeMaxOffPath) return false;
            else if (Math.abs(velocityX) > swipeThresholdVelocity) {
                // For example, take a paging slop of 30 px and a fling from x=300 to x=100 whose
                // vertical drift stays within the touch slop. It covers 200 px and hides the
                // banner; the mirrored fling from 100 to 300 takes the else branch and hides it
                // too.
                if (e1.getX() - e2.getX() > swipeMinDistance) hide();
                else if (e2.getX() - e1.getX() > swipeMinDistance) hide();
            }

            // Returning false leaves the fling unconsumed even when it has hidden the view.
            return false;
        }
    }
}
