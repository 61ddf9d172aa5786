package com.sollario.infinitypro.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;

/**
 * Shows a bar for updated content that slides up into view and slides back down after five
 * seconds, or sooner when the user swipes it sideways. show() and hide() share the mHideRunner
 * callback: each call cancels the pending hide, and show() schedules a new one. Text and button
 * are styled from the application's style handler when one exists.
 */
public class UpdatedContentView extends RelativeLayout
{
    protected GestureDetector mGestureDetector;
    /**
     * The pending auto-hide; it is cancelled and rescheduled so that only one is queued at a time.
     */
    protected Runnable mHideRunner;

    public Button mUpdatedContentButton;
    public TextView mUpdatedContentText;

    public UpdatedContentView(Context context)
    {
        super(context);

        init(context);
    }

    public UpdatedContentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public UpdatedContentView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context);
    }
    
    @SuppressLint("NewApi")
    public UpdatedContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context);
    }

    protected void init(Context context)
    {
        try
        {
            if (!isInEditMode())
            {
                // The view starts hidden. At construction it has no layout yet, so getHeight() is
                // 0, and the visibility only changes to GONE when the 300 ms animation ends.
                hide();

                mGestureDetector = new GestureDetector(new GestureListener());
                setOnTouchListener(new OnTouchListener()
                {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // When the detector does not handle an event, the listener reports it as
                        // consumed. Because the default onDown returns false, the initial DOWN is
                        // consumed, so the later move and up events needed for fling detection
                        // keep arriving.
                        return !mGestureDetector.onTouchEvent(event);
                    }
                });
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.view_updated_content, this, true);

                InfinityProApplication application = InfinityProApplication.getInstance();
                // Without the application instance or its style handler, the text and button
                // fields stay null.
                if ((application != null) && (application.mStyleHandler != null))
                {
                    mUpdatedContentText = (TextView) findViewById(R.id.updatedContent_text);
                    if (mUpdatedContentText != null)
                    {
                        mUpdatedContentText.setTypeface(application.mStyleHandler.mAppTypeface);
                    }

                    mUpdatedContentButton = (Button) findViewById(R.id.updatedContent_button);
                    if (mUpdatedContentButton != null)
                    {
                        mUpdatedContentButton.setTypeface(application.mStyleHandler.mAppTypeface);
                        application.mStyleHandler.applyBackground(mUpdatedContentButton, false, false);
                        mUpdatedContentButton.setTextColor(application.mStyleHandler.selectorText(application.mStyleHandler.getTintColour(), application.mStyleHandler.getInvertedTintColour()));
                    }
                }

                mHideRunner = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            hide();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Each call resets the countdown, so the bar hides 5000 ms after the latest show(). The
     * slide-in animation runs only when the view is not already visible.
     */
    public void show()
    {
        try
        {
            removeCallbacks(mHideRunner);

            if (getVisibility() != View.VISIBLE)
            {
                animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        super.onAnimationEnd(animation);

                        setVisibility(View.VISIBLE);
                    }
                });
            }
            postDelayed(mHideRunner, 5000);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void hide()
    {
        try
        {
            removeCallbacks(mHideRunner);

            if (getVisibility() != View.GONE)
            {
                // Sliding down by the view's own height moves it fully below its laid-out position
                // before it is set to GONE.
                animate().translationY(getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);

                        setVisibility(View.GONE);
                    }
                });
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return super.onSingleTapUp(e);
        }

        /**
         * A fling hides the view when vertical drift stays within the touch slop, horizontal speed
         * passes the minimum fling velocity, and the horizontal distance in either direction
         * passes the paging slop. Vertical flings and slow flings are ignored. The method always
         * returns false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
            final int SWIPE_MIN_DISTANCE = viewConfiguration.getScaledPagingTouchSlop();
            final int SWIPE_THRESHOLD_VELOCITY = viewConfiguration.getScaledMinimumFlingVelocity();
            final int SWIPE_MAX_OFF_PATH = viewConfiguration.getScaledTouchSlop();

            // horizontal swipe detection
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
            {
                return false;
            }
            if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
            {
                if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE))
                {
                    hide();
                }
                else if (((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE))
                {
                    hide();
                }
            }
            return false;
        }
    }
}
