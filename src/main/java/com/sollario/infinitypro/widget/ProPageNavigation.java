/*
 * Extends the reader SDK's page navigation bar so that its start, previous, next and end buttons
 * and its page number can be recoloured. init runs the base setup, then keeps the buttons'
 * original drawables and the two side containers. setTintColour wraps each kept drawable in a
 * pressed-effect drawable built from the two colours. It also styles the page number and the
 * button backgrounds through the application's shared style handler.
 */
package com.sollario.infinitypro.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.infinitypro.component.helper.StyleHandler;
import com.sollario.readersdk.widgets.PageNavigation;

public class ProPageNavigation extends PageNavigation
{
    /**
     * Holds the last non-zero tint passed to setTintColour and stays 0 until one is applied.
     */
    protected int mTintColour = 0;

    // Containers
    public LinearLayout leftContainer;
    public LinearLayout rightContainer;

    // Drawables
    protected Drawable startDrawable;
    /**
     * These fields, together with startDrawable, keep the drawables the buttons had at init rather
     * than the pressed-effect wrappers set later. Repeated tinting therefore wraps the originals,
     * not an earlier wrapper.
     */
    protected Drawable leftDrawable;
    protected Drawable rightDrawable;
    protected Drawable endDrawable;

    public ProPageNavigation(Context context) { super(context); }
    public ProPageNavigation(Context context, AttributeSet attrs) { super(context, attrs); }
    public ProPageNavigation(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
    public ProPageNavigation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); }

    /**
     * super.init runs before the drawables are read. A null drawable leaves its field null, which
     * later makes setTintColour skip that button.
     */
    @Override
    protected void init(Context context)
    {
        super.init(context);
        try {
            if( !isInEditMode() ) {
                leftContainer = (LinearLayout)findViewById(R.id.pageNavigation_LeftContainer);
                rightContainer = (LinearLayout)findViewById(R.id.pageNavigation_RightContainer);

                // Set default start controller button drawable
                Drawable exampleDrawable = startButton.getDrawable();
                if (exampleDrawable != null) startDrawable = exampleDrawable;

                // Set default previous controller button drawable
                exampleDrawable = leftButton.getDrawable();
                if (exampleDrawable != null) leftDrawable = exampleDrawable;

                // Set default next controller button drawable
                exampleDrawable = rightButton.getDrawable();
                if (exampleDrawable != null) rightDrawable = exampleDrawable;

                // Set default end controller button drawable
                exampleDrawable = endButton.getDrawable();
                if (exampleDrawable != null) endDrawable = exampleDrawable;
            }
        } catch(Exception ex ){ ex.printStackTrace(); }
    }

    /**
     * A tintColour of 0 leaves everything unchanged. Each button whose original drawable exists
     * gets a new pressed-effect drawable built from reversedColour and tintColour. The page
     * number's text colour comes from the style handler's selector for the same pair, when it
     * returns one.
     */
    public void setTintColour(int tintColour, int reversedColour)
    {
        if( tintColour != 0 ) {
            try {
                mTintColour = tintColour;

                if(startDrawable != null){
                    // Style the 'Start page' button
                    PressedEffectStateListDrawable pressedStartDrawable = new PressedEffectStateListDrawable(startDrawable, reversedColour, tintColour);
                    startButton.setImageDrawable(pressedStartDrawable);
                }

                if(leftDrawable != null){
                    // Style the 'Previous page' button
                    PressedEffectStateListDrawable pressedLeftDrawable = new PressedEffectStateListDrawable(leftDrawable, reversedColour, tintColour);
                    leftButton.setImageDrawable(pressedLeftDrawable);
                }

                if(rightDrawable != null){
                    // Style the 'Next page' button
                    PressedEffectStateListDrawable pressedRightDrawable = new PressedEffectStateListDrawable(rightDrawable, reversedColour, tintColour);
                    rightButton.setImageDrawable(pressedRightDrawable);
                }

                if(endDrawable != null){
                    // Style the 'End page' button
                    PressedEffectStateListDrawable pressedEndDrawable = new PressedEffectStateListDrawable(endDrawable, reversedColour, tintColour);
                    endButton.setImageDrawable(pressedEndDrawable);
                }

                // A null application instance or style handler throws here. The catch then stops
                // the remaining styling, and buttons already tinted keep their new drawables.
                StyleHandler style = InfinityProApplication.getInstance().mStyleHandler;
                ColorStateList textColorStateList = style.selectorText(tintColour, reversedColour);
                if( textColorStateList != null ) { pageNumber.setTextColor(textColorStateList); }
                // All four buttons and the page number get their background through the same style
                // handler call with both flags false, and the page number also takes the app
                // typeface.
                style.applyBackground(startButton, false, false);
                style.applyBackground(leftButton, false, false);
                style.applyBackground(rightButton, false, false);
                style.applyBackground(endButton, false, false);
                pageNumber.setTypeface(style.mAppTypeface);
                style.applyBackground(pageNumber, false, false);
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }
}
