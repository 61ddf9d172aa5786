/*
 * Base activity for screens with an app bar. After Activity_Basic sets the layout, it finds the
 * toolbar inside the AppBarLayout, installs it as the support action bar, and hides the title and
 * home elements. A back-arrow drawable is created once and reused. The navigation click closes the
 * screen through onBackPressed, while the home menu item calls finish. applyTheme colors the
 * toolbar and the arrow through the mixed style handler, keyed by getHeaderType, and subclasses
 * decide when to call it.
 */
package com.sollario.mustachetest.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.mustachetest.R;

public abstract class Activity_HeaderWithToolbar extends Activity_Basic {
    protected AppBarLayout mAppBarLayout;
    protected Toolbar mToolbar;
    protected Typeface mTypeface;
    /**
     * Created lazily and mutated, so the color filter from applyTheme does not tint other users of
     * the same resource.
     */
    protected Drawable mHomeDrawable;
    /**
     * Transparent until applyTheme sets the header foreground color.
     */
    protected int mNavTint = Color.TRANSPARENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
            if( mAppBarLayout != null )
            {
                mToolbar = (Toolbar) mAppBarLayout.findViewById(R.id.toolbar);
                if( mToolbar != null ) {
                    setSupportActionBar(mToolbar);
                }
            }
            // Runs even when no toolbar was found; setupActionBar skips its work when there is no
            // action bar.
            setupActionBar();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupActionBar() {
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                setupHomeIcon(actionBar);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resolves the theme's actionBarSize to pixels, keeping 0 if the attribute is missing, and
     * writes that into the toolbar's existing layout params. It then turns the home-as-up arrow
     * on, reversing the defaults from setupActionBar.
     */
    protected void setToolbarHeightToDefault()
    {
        try {
            if( mToolbar != null ) {
                TypedValue tv = new TypedValue();
                int actionBarHeight = 0;
                if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }

                ViewGroup.LayoutParams layoutParams = mToolbar.getLayoutParams();
                layoutParams.height = actionBarHeight;

                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupHomeIcon(ActionBar actionBar) {
        try {
            // An existing drawable is reused, so repeated setup keeps any tint already applied.
            if( mHomeDrawable == null ) {
                Drawable icon = getResources().getDrawable(R.drawable.ic_arrow_back);
                mHomeDrawable = icon.mutate();
            }
            actionBar.setHomeAsUpIndicator(mHomeDrawable);

            // The navigation click goes through onBackPressed, so subclass back handling applies.
            // The home menu item below calls finish directly instead.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        onBackPressed();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    protected String getHeaderType() {
        return "Default";
    }

    protected void applyTheme() {
        try {
            mTypeface = mApplication.mStyleHandler.mAppTypeface;
            // The header type string selects which colors the mixed style handler returns;
            // subclasses override getHeaderType to change it.
            mNavTint = mApplication.getMixedStyleHandler().getHeaderForegroundColour(getHeaderType());
            if (mHomeDrawable != null) {
                // SRC_ATOP recolors the arrow's opaque pixels with mNavTint.
                mHomeDrawable.setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
            }

            if (mToolbar != null) {
                int headerColor = mApplication.getMixedStyleHandler().getHeaderBackgroundColour(getHeaderType());
                mToolbar.setBackgroundColor(headerColor);

                mToolbar.setTitleTextColor(mNavTint);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
