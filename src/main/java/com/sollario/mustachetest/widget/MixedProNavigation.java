/*
 * Page navigation widget that adds a toggle button and app-specific layout choice to the library
 * navigation. init finds the toggle button after the base init has run, setTintColour tints it
 * after the base tinting, and getLayout picks a custom-label layout when the application asks for
 * front cover labels.
 */
package com.sollario.mustachetest.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.sollario.infinitypro.widget.ProPageNavigation;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

public class MixedProNavigation extends ProPageNavigation {

    public MixedProNavigation(Context context) {
        super(context);
    }

    public MixedProNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MixedProNavigation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MixedProNavigation(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Null when the inflated layout has no view with this id.
     */
    public ImageButton mToggleDpsButton;

    @Override
    protected void init(Context context) {
        // Runs first, so the lookup below searches the view tree the base init has built.
        super.init(context);

        try {
            mToggleDpsButton = (ImageButton)findViewById(R.id.pageNavigation_toggleDps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setTintColour(int tintColour, int backgroundColour){
        super.setTintColour(tintColour, backgroundColour);

        try {
            // mTintColour is read after super.setTintColour, and a value of 0 leaves the button
            // untinted.
            if(mTintColour != 0 && mToggleDpsButton != null) {
                mToggleDpsButton.getDrawable().setColorFilter(mTintColour, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout(){
        try {
           // Any exception here, such as no application instance, falls through to the base
           // layout.
           if(MustacheApplication.getInstance().mReaderUsesFrontCoverLabel){
                return R.layout.widget_pagenavigation_customlabel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getLayout();
    }

}
