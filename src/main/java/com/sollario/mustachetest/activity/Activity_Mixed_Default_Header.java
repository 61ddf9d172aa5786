/*
 * Restyles the toolbar in black on white after the parent sets it up. It uses a white background,
 * a back arrow tinted black as the up indicator, and black title text.
 */
package com.sollario.mustachetest.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.sollario.mustachetest.R;

public class Activity_Mixed_Default_Header extends Activity_Mixed_FragmentHolderPro {
    @Override
    protected void setupToolbar(){
        super.setupToolbar();

        if(mToolbar != null) {
            mToolbar.setBackgroundColor(Color.WHITE);
        }

        Drawable upArrow= getResources().getDrawable(R.drawable.ic_arrow_back)
                .mutate();
        upArrow.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        if(mTitle != null){
            mTitle.setTextColor(Color.BLACK);
        }
    }
}
