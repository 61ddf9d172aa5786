/*
 * Builds a titled divider by inflating a layout of four bar views around a title text into itself.
 * init looks up the views once. applyTheme later paints the bars and the title from the
 * application's shared style handler. hideBars removes the bars and can move the title to the left
 * edge. In the layout editor nothing is inflated and every view field stays null, so applyTheme
 * then changes nothing and hideBars fails inside its catch.
 */
package com.sollario.infinitypro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;

public class HorizontalDivider extends RelativeLayout
{
    protected Typeface mTypeface;

    protected InfinityProApplication mApplication;

    protected View mVerticalLeft;
    protected View mVerticalRight;
    protected View mHorizontalLeft;
    protected View mHorizontalRight;
    /**
     * Public so callers can set the title text directly; it stays null until init has inflated the
     * layout.
     */
    public TextView mTitle;

    public HorizontalDivider(Context context)
    {
        super(context);
        init(context, null);
    }

    public HorizontalDivider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public HorizontalDivider(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public HorizontalDivider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Every constructor routes here. The context's inflater attaches the layout with this view as
     * parent, so the child ids can be found on this view straight after inflating.
     */
    protected void init(Context context, AttributeSet attrs)
    {
        try {
            if (!isInEditMode()) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.widget_horizontal_divider, this, true);

                mApplication = InfinityProApplication.getInstance();

                mVerticalLeft = findViewById(R.id.editionContent_verticalBarLeft);
                mVerticalRight = findViewById(R.id.editionContent_verticalBarRight);
                mHorizontalLeft = findViewById(R.id.editionContent_horizontalBarLeft);
                mHorizontalRight = findViewById(R.id.editionContent_horizontalBarRight);
                mTitle = (TextView)findViewById(R.id.editionContent_previousEditionsText);
            }
        } catch( Exception ex ){ ex.printStackTrace(); }
    }

    /**
     * Call after init. Without an application instance or style handler nothing changes. The
     * typeface is cached in mTypeface, and the same tint colour goes to all four bars and to the
     * title text.
     */
    public void applyTheme()
    {
        try {
            if(mApplication != null && mApplication.mStyleHandler != null) {
                mTypeface = mApplication.mStyleHandler.mAppTypeface;
                int tintColour = mApplication.mStyleHandler.getTintColour();
                mHorizontalLeft.setBackgroundColor(tintColour);
                mHorizontalRight.setBackgroundColor(tintColour);
                mVerticalLeft.setBackgroundColor(tintColour);
                mVerticalRight.setBackgroundColor(tintColour);
                if (mTitle != null) {
                    mTitle.setTypeface(mTypeface);
                    mTitle.setTextColor(mApplication.mStyleHandler.getTintColour());
                }
            }
        } catch(Exception ex ){ ex.printStackTrace(); }
    }

    public void hideBars(){
        hideBars(true);
    }

    /**
     * Each bar is set to GONE only if it is not already gone, so a repeat call leaves the bars as
     * they are.
     */
    public void hideBars(boolean leftAlignTitle){
        try {
            if (mVerticalLeft.getVisibility() != View.GONE) mVerticalLeft.setVisibility(View.GONE);
            if (mVerticalRight.getVisibility() != View.GONE) mVerticalRight.setVisibility(View.GONE);
            if (mHorizontalLeft.getVisibility() != View.GONE) mHorizontalLeft.setVisibility(View.GONE);
            if (mHorizontalRight.getVisibility() != View.GONE) mHorizontalRight.setVisibility(View.GONE);

            if(leftAlignTitle) { // Title on left
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
                // In RelativeLayout a zero value clears a rule and a non-zero one sets it, so
                // these two calls swap centring for alignment to the parent's left edge. The
                // params must be set back for the layout to pick up the change.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                mTitle.setLayoutParams(params);
            }
        } catch(Exception ex ){ ex.printStackTrace(); }
    }
}
