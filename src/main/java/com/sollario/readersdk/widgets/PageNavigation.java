/*
 * Compound navigation bar that inflates a layout into itself and exposes its start, end, left and
 * right buttons and its page number label as public fields for the host to wire up. Subclasses can
 * swap the layout through getLayout, and that layout must use the same ids or the matching fields
 * stay null.
 */
package com.sollario.readersdk.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.readersdk.R;

public class PageNavigation extends RelativeLayout {
    public ImageButton startButton;
    public ImageButton endButton;
    public ImageButton leftButton;
    public ImageButton rightButton;
    public TextView pageNumber;

    public PageNavigation(Context context) {
        super(context);
        init(context);
    }

    public PageNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PageNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public PageNavigation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleRes is not passed on; this calls the three-argument super constructor.
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
        try {
            LayoutInflater.from(context).inflate(getLayout(), this, true);

            // In the layout editor the layout is still inflated, but the fields are left null.
            if (!isInEditMode()) {
                startButton = (ImageButton) findViewById(R.id.pageNavigation_start);
                endButton = (ImageButton) findViewById(R.id.pageNavigation_end);
                leftButton = (ImageButton) findViewById(R.id.pageNavigation_left);
                rightButton = (ImageButton) findViewById(R.id.pageNavigation_right);
                pageNumber = (TextView) findViewById(R.id.pageNavigation_pageNumber);
            }
        }catch(Exception e){
            // An inflation failure is printed and swallowed, leaving every field null.
            e.printStackTrace();
        }
    }

    protected int getLayout(){
        return R.layout.widget_pagenavigation;
    }
}
