/*
 * Turns a support DrawerLayout into a side menu whose drawers and list contents come from a
 * MenuHelper_Base and its IMenu config. setup stores the tint, config and helper, can create an
 * ActionBarDrawerToggle for the toolbar, and then adds lists on the left, the right or both sides,
 * as getOpensFrom says. With both sides (Gravity.FILL) a drawer listener makes each drawer follow
 * the other as a curtain. updateMenuContent refreshes the adapters after setup, and the host
 * activity must forward onPostCreate and onOptionsItemSelected for the toggle. Most methods catch
 * every exception and print it instead of throwing.
 */
package com.sollario.dynamicmenu.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.helpers.MenuHelper_Base;
import com.sollario.dynamicmenu.interfaces.config.IMenu;

public class DynamicDrawerLayout extends DrawerLayout {

    /**
     * Comes from the helper in setup and is replaced by updateMenuContent; when it is null,
     * setupLists adds no lists.
     */
    private IMenu mConfig;

    private MenuHelper_Base mMenuHelper;

    /**
     * Created only when setup runs with isMainToolbar true; while null, onPostCreate and
     * onOptionsItemSelected do nothing.
     */
    protected ActionBarDrawerToggle mDrawerToggle;

    /**
     * Zero means no tint; Color.BLACK, the default in the short setup, is nonzero and so still
     * tints the icon.
     */
    protected int mTintColour;

    public DynamicDrawerLayout(Context context) {
        super(context);
    }

    public DynamicDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Uses a black tint and treats the toolbar as the main one, so a drawer toggle is always
     * built.
     */
    public void setup(MenuHelper_Base menuHelper, Toolbar toolbar) {
        setup(menuHelper, toolbar, Color.BLACK, true);
    }

    /**
     * The order matters: the tint must be stored before setupDrawerToggle reads it, and the config
     * and helper before setupLists reads them. If menuHelper is null, the exception is printed and
     * nothing is set up.
     */
    public void setup(MenuHelper_Base menuHelper, Toolbar toolbar, int tintColour, boolean isMainToolbar) {
        try
        {
            mTintColour = tintColour;

            //Setup Menu Helper
            mConfig = menuHelper.getConfig();
            mMenuHelper = menuHelper;

            //Setup click listeners
            menuHelper.mCloseClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        closeAllDrawers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            //Setup drawer toggle
            if(isMainToolbar)
            {
                setupDrawerToggle(toolbar);
            }

            //Setup menu items
            setupLists();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupDrawerToggle(Toolbar toolbar)
    {
        try
        {
            //Setup Toggle
            mDrawerToggle = new ActionBarDrawerToggle(getActivity(), this, toolbar, R.string.open, R.string.close);
            // Added as a drawer listener so that the toggle's arrow icon follows the drawer slide.
            addDrawerListener(mDrawerToggle);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            if(mTintColour != 0)
            {
                // mutate() gives this toggle its own drawable state, so the colour filter does not
                // reach other users of the same drawable.
                mDrawerToggle.getDrawerArrowDrawable().mutate().setColorFilter(mTintColour, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the menu lists for the side(s) the menu opens from
     */
    private void setupLists() {
        try
        {
            if(mConfig != null)
            {
                // Any other gravity adds no list. A single side uses adapter index 0, while FILL
                // gives index 0 to the left list and 1 to the right list.
                switch (mConfig.getOpensFrom()) {
                    case Gravity.LEFT:
                        mMenuHelper.addListWithGravity(this, Gravity.LEFT);
                        mMenuHelper.setupAdapter(mMenuHelper.leftRecycler, 0);
                        // Tab buttons load only in the single-side cases; the FILL branch skips
                        // loadMenuTabButtons.
                        mMenuHelper.loadMenuTabButtons(mMenuHelper.leftDrawer);
                        break;

                    case Gravity.RIGHT:
                        mMenuHelper.addListWithGravity(this, Gravity.RIGHT);
                        mMenuHelper.setupAdapter(mMenuHelper.rightRecycler, 0);
                        mMenuHelper.loadMenuTabButtons(mMenuHelper.rightDrawer);
                        break;

                    // Both drawers must exist before the adapters are set and before the curtain
                    // listener looks them up.
                    case Gravity.FILL:
                        //Add left
                        mMenuHelper.addListWithGravity(this, Gravity.LEFT);

                        //Add right
                        mMenuHelper.addListWithGravity(this, Gravity.RIGHT);
                        mMenuHelper.setupAdapter(mMenuHelper.leftRecycler, 0);
                        mMenuHelper.setupAdapter(mMenuHelper.rightRecycler, 1);

                        //Setup curtain listener
                        setCurtainMenuListener();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only refreshes adapters and never adds lists, so it relies on the drawers made in setup. If
     * setup has not run, mMenuHelper is null and the exception is printed.
     */
    public void updateMenuContent(IMenu config)
    {
        try {

            mConfig = config;
            mMenuHelper.updateConfig(config);

            // The side comes from the new config, so it should match the side given at setup.
            switch (mConfig.getOpensFrom()) {
                case Gravity.LEFT:
                    mMenuHelper.updateAdapter(mMenuHelper.leftRecycler, 0);
                    break;
                case Gravity.RIGHT:
                    mMenuHelper.updateAdapter(mMenuHelper.rightRecycler, 0);
                    break;
                case Gravity.FILL:
                    mMenuHelper.updateAdapter(mMenuHelper.leftRecycler, 0);
                    mMenuHelper.updateAdapter(mMenuHelper.rightRecycler, 1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCurtainMenuListener() {
        try
        {
            // Curtain mode: opening or closing one drawer makes the other drawer do the same.
            this.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                // Becomes true when the user starts a drag, so the settle that follows the release
                // is skipped; mirroring then waits until the drawer reaches its next state.
                boolean ignoreSettling = false;

                @Override
                public void onDrawerStateChanged(int newState) {
                    try {
                        View menu = null;

                        //Get drawer state
                        if(isDrawerVisible(mMenuHelper.rightDrawer) && isDrawerVisible(mMenuHelper.leftDrawer))
                        {
                            menu = mMenuHelper.leftDrawer;
                        }
                        else if(isDrawerVisible(mMenuHelper.rightDrawer))
                        {
                            menu = mMenuHelper.rightDrawer;
                        }
                        else
                        {
                            menu = mMenuHelper.leftDrawer;
                        }

                        // A settle without a drag comes from an openDrawer or closeDrawer call. If
                        // the reference drawer reads as open when settling starts, the other is
                        // closed; otherwise it is opened.
                        if (newState == DrawerLayout.STATE_SETTLING) {
                            if (!ignoreSettling) {
                                if(isDrawerOpen(menu)) {
                                    closeOtherDrawer(menu);
                                } else {
                                    openOtherDrawer(menu);
                                }
                            }
                        }

                        //Dragged by the user: mirror the other drawer once it stops
                        else if (newState == DrawerLayout.STATE_DRAGGING) {
                            ignoreSettling = true;
                        }
                        else if (ignoreSettling){
                            if(isDrawerOpen(menu)) {
                                openOtherDrawer(menu);
                            } else {
                                closeOtherDrawer(menu);
                            }
                            ignoreSettling = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Clears the scrim, so neither half of the curtain dims the content.
            setScrimColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dynamically close curtain menu drawer
     */
    private void closeOtherDrawer(View drawerView) {
        try
        {
            // Drawers are compared by reference; a view that is neither drawer changes nothing.
            if (drawerView == mMenuHelper.leftDrawer) {
                // Make sure the drawer cannot be dragged when in transition
                setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                closeDrawer(mMenuHelper.rightDrawer);
                setDrawerLockMode(LOCK_MODE_UNLOCKED, Gravity.RIGHT);

            } else if (drawerView == mMenuHelper.rightDrawer) {
                // Make sure the drawer cannot be dragged when in transition
                setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                closeDrawer(mMenuHelper.leftDrawer);
                setDrawerLockMode(LOCK_MODE_UNLOCKED, Gravity.LEFT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dynamically open curtain menu drawer
     */
    private void openOtherDrawer(View drawerView) {
        try
        {
            // The other drawer is opened only if it is not already open.
            if (drawerView == mMenuHelper.leftDrawer && !isDrawerOpen(mMenuHelper.rightDrawer)) {
                openDrawer(mMenuHelper.rightDrawer);
            } else if (drawerView == mMenuHelper.rightDrawer && !isDrawerOpen(mMenuHelper.leftDrawer)) {
                openDrawer(mMenuHelper.leftDrawer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens at most one drawer, preferring the left one; in curtain mode the listener then opens
     * the right one.
     */
    public void openAllDrawers()
    {
        try {

            if(mMenuHelper != null)
            {
                if(mMenuHelper.leftDrawer != null)
                {
                    openDrawer(mMenuHelper.leftDrawer);
                }
                else if(mMenuHelper.rightDrawer != null)
                {
                    openDrawer(mMenuHelper.rightDrawer);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors openAllDrawers: it closes the left drawer if there is one, else the right, and
     * leaves the other to the curtain listener.
     */
    public void closeAllDrawers() {
        try {

            if(mMenuHelper != null)
            {
                if(mMenuHelper.leftDrawer != null)
                {
                    closeDrawer(mMenuHelper.leftDrawer);
                }
                else if(mMenuHelper.rightDrawer != null)
                {
                    closeDrawer(mMenuHelper.rightDrawer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends gravity-based opens, such as the toggle's, to the helper's drawer views. START or LEFT
     * opens the left drawer, or the right one when there is no left drawer; END or RIGHT opens
     * only the right one. Any other gravity is ignored.
     */
    @Override
    public void openDrawer(int gravity, boolean animate) {
        try
        {
            switch (gravity)
            {
                case GravityCompat.START:
                case Gravity.LEFT:
                    if(mMenuHelper.leftDrawer != null) {
                        openDrawer(mMenuHelper.leftDrawer);
                    }
                    else if(mMenuHelper.rightDrawer != null)
                    {
                        openDrawer(mMenuHelper.rightDrawer);
                    }
                    break;
                case GravityCompat.END:
                case Gravity.RIGHT:
                    if(mMenuHelper.rightDrawer != null)
                    {
                        openDrawer(mMenuHelper.rightDrawer);
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Call from the activity's onPostCreate so the toggle icon matches the drawer state after
     * restore.
     */
    public void onPostCreate() {
        try {
            if(mDrawerToggle != null)
            {
                mDrawerToggle.syncState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the toggle handles the item, such as the home button; it returns
     * false when there is no toggle or on an exception.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if(mDrawerToggle != null)
            {
                if (mDrawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null rather than throwing when the view's context is not an Activity.
     */
    private Activity getActivity() {
        Activity activity = null;
        try
        {
            activity = (Activity) getContext();
        }
        catch (ClassCastException e)
        {
            //Context is not an activity
        }
        return activity;
    }

    public IMenu getConfig() {
        return mConfig;
    }

    /**
     * DrawerLayout's measuring throws when not given exact measure specs; any such exception is
     * printed here instead of being thrown.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
