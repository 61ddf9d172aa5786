/*
 * Builds and runs the navigation drawers for an Activity_Basic host: one left drawer on phones,
 * and on tablets a left and a right drawer that are each half the screen wide and open and close
 * together. setupViews finds the drawer views, setupComponents installs the drawer toggle, and
 * applyTheme colours the views; setupNavigationDrawer then builds the drawer entries on a worker
 * thread. The entries come from the menu configuration's items, or from a default set of four when
 * there are none, and each one goes to the left or right list by its configured position. Each
 * entry's click listener only tags the clicked view, stores it in clickedView and closes the
 * drawers, and onDrawerClosed later passes it to sortNavigationClickEvents. That method starts an
 * activity, opens the reader after a payment check, or notifies a listener. Later setup steps read
 * fields that earlier ones set, and the host forwards onPostCreate, onConfigurationChanged and
 * options-menu events here.
 */
package com.sollario.infinitypro.component.helper;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_Basic;
import com.sollario.infinitypro.activity.Activity_Bookmarked;
import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.infinitypro.activity.Activity_Puzzles;
import com.sollario.infinitypro.activity.Activity_Reader;
import com.sollario.infinitypro.activity.Activity_Search;
import com.sollario.infinitypro.activity.Activity_Settings_ReorderSections;
import com.sollario.infinitypro.activity.Activity_Weather;
import com.sollario.infinitypro.adapter.Adapter_NavigationDrawer;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.Fragment_WebBrowser;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_EditionSupplements;
import com.sollario.infinitypro.object.DrawerItem;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.SectionItem;
import com.sollario.infinitypro.object.config.AppConfig_Menu;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

public class NavigationHandler {
    //region Variables
    protected View clickedView;
    /**
     * clickedView holds the view of the entry just tapped until the drawers finish closing.
     * clickedState is used only on tablets, where one tap closes two drawers and so fires
     * onDrawerClosed twice. -1 means the next close dispatches clickedView, and 0 means the next
     * close only resets the state to -1.
     */
    protected int clickedState = -1;
    /**
     * The drawer opened by code to mirror the one the user opened. onDrawerSlide skips the toggle
     * animation for it, and it is cleared to null on every close.
     */
    protected View triggeredView;
    /**
     * Worker that assembles the drawer entries. setupNavigationDrawer replaces it on each call,
     * and stopThreads interrupts it and drops it.
     */
    protected Thread mNaviSetupThread;
    public DrawerLayout mDrawerLayout;
    /**
     * Tint colour read from the style handler in applyTheme. It colours the toggle arrow and is
     * the divider colour when no menu config exists.
     */
    protected int mDefaultTabColour;
    /**
     * Divider between the two tablet drawers. setupViews makes it visible only when the app
     * config's platform id is not 493.
     */
    protected FrameLayout mDrawerDivider;
    /**
     * The right content view is looked up only on tablets, so on phones it stays null. Most
     * tablet-only branches test it for null.
     */
    protected View mDrawerContentLeft, mDrawerContentRight;
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * The left adapter is always created. The right one is created only when the application is
     * not a phone.
     */
    protected Adapter_NavigationDrawer mDrawerAdapterLeft, mDrawerAdapterRight;
    protected RecyclerView mDrawerRecyclerViewLeft, mDrawerRecyclerViewRight;

    protected Activity_Basic mActivity;
    protected InfinityProApplication application;
    /**
     * Reference to the sections handler's list of available sections. It is read again at the
     * start of each setup thread so that reordered sections show up on the next rebuild.
     */
    protected ArrayList<Section> mSections;
    /**
     * Both listeners are assigned by the owner. Section entries do nothing unless mSectionListener
     * is set. The "OPEN_EDITION" custom action calls mSelectPublicationListener only when it is
     * not null.
     */
    public Listeners.Listener_SelectPublication mSelectPublicationListener;
    public Listeners.Listener_SectionSelected mSectionListener;
    //endregion

    //region Initialization
    public NavigationHandler(Activity_Basic activity){
        // If the activity, its application or the sections handler is missing, the exception is
        // printed and the fields stay null. Later methods then throw inside their own try blocks
        // and print as well.
        try {
            this.mActivity = activity;
            this.application = this.mActivity.proApplication;
            this.mSections = this.application.mSectionsHandler.mAvailableSections;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public void setupViews(){
        //Get naviagtion drawer layout & root wrapper
        try {
            // The left drawer content is always looked up. The right one is looked up only when
            // not on a phone, and setDrawerWidth is then called because it sizes both drawers.
            this.mDrawerLayout = (DrawerLayout) this.mActivity.findViewById(R.id.mainActivity_drawerLayout);
            this.mDrawerContentLeft = mDrawerLayout.findViewById(R.id.mainActivity_drawerContentLeft);
            if(!this.application.isPhone) {
                this.mDrawerContentRight = mDrawerLayout.findViewById(R.id.mainActivity_drawerContentRight);
                setDrawerWidth();
            }

            if (this.mDrawerContentLeft != null) {
                // The recycler views and the divider are looked up through the activity, not
                // inside the drawer content views.
                this.mDrawerRecyclerViewLeft = (RecyclerView) mActivity.findViewById(R.id.drawerContent_recyclerView);
            }
            if(this.mDrawerContentRight != null){
                this.mDrawerRecyclerViewRight = (RecyclerView)this.mActivity.findViewById(R.id.drawerContent_recyclerViewRight);
                this.mDrawerDivider = (FrameLayout)this.mActivity.findViewById(R.id.drawerContent_divider);

                if(this.mDrawerDivider != null){
                    // The divider is only ever switched to VISIBLE here. With no app config it
                    // keeps its layout default, and applyTheme colours it only when it is visible.
                    if(this.application.mAppConfig != null && this.application.mAppConfig.mAppPlatId != 493){
                        this.mDrawerDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void setDrawerWidth(){
        // Each tablet drawer gets half the current display width, so open together they cover the
        // screen. For example, a 1600 px wide display gives each drawer 800 px. This is called
        // again from onConfigurationChanged so that rotation recomputes the width from the new
        // widthPixels. On phones it does nothing.
        try {
            if (!this.application.isPhone) {
                int width = this.application.getResources().getDisplayMetrics().widthPixels / 2;

                DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) this.mDrawerContentLeft.getLayoutParams();
                params.width = width;
                this.mDrawerContentLeft.setLayoutParams(params);

                DrawerLayout.LayoutParams params2 = (DrawerLayout.LayoutParams) this.mDrawerContentRight.getLayoutParams();
                params2.width = width;
                this.mDrawerContentRight.setLayoutParams(params2);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    //endregion

    public void setupComponents(){
        try {
            // The two string resources are the accessibility descriptions the toggle uses for the
            // open and closed states. The overrides below keep the tablet drawers paired and hold
            // back click handling until a close has settled.
            this.mDrawerToggle = new ActionBarDrawerToggle(this.mActivity, this.mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    try {
                        triggeredView = null;
                        // This runs only when a right drawer exists and its adapter has entries.
                        // Closing either drawer then closes the other one as well.
                        if (mDrawerContentRight != null && mDrawerAdapterRight.getItemCount() > 0) {
                            if (view == mDrawerContentLeft) {
                                // The other drawer is set to LOCKED_CLOSED, closed, and then
                                // unlocked again. It ends unlocked so the user can still swipe it
                                // open later.
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                                mDrawerLayout.closeDrawer(mDrawerContentRight);
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
                            } else if (view == mDrawerContentRight) {
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                                mDrawerLayout.closeDrawer(mDrawerContentLeft);
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
                            }
                        }

                        mActivity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                        // On phones there is a single drawer, so every close dispatches the
                        // pending click and clears it.
                        if(application.isPhone) {
                            if (clickedView != null) {
                                sortNavigationClickEvents(clickedView);
                                clickedView = null;
                            }
                        }else{
                            // Tablet example: a tap closes both drawers. On the first close the
                            // state is -1, so the click is dispatched and the state becomes 0. On
                            // the second close the state is reset to -1, so the same tap is not
                            // handled twice.
                            if(clickedState == -1) {
                                if (clickedView != null) {
                                    sortNavigationClickEvents(clickedView);
                                    clickedView = null;
                                }
                                clickedState = 0;
                            }else if(clickedState == 0){
                                clickedState = -1;
                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    try {
                        // On tablets, opening one drawer opens the other. triggeredView is set
                        // before openDrawer so that the mirrored drawer's slide callbacks can be
                        // recognised. The isDrawerOpen test stops the mirrored drawer's own
                        // onDrawerOpened from opening the first drawer again and bouncing back and
                        // forth.
                        if (mDrawerContentRight != null) {
                            if (drawerView == mDrawerContentLeft && !mDrawerLayout.isDrawerOpen(mDrawerContentRight)) {
                                triggeredView = mDrawerContentRight;
                                mDrawerLayout.openDrawer(mDrawerContentRight);
                            } else if (drawerView == mDrawerContentRight && !mDrawerLayout.isDrawerOpen(mDrawerContentLeft)) {
                                triggeredView = mDrawerContentLeft;
                                mDrawerLayout.openDrawer(mDrawerContentLeft);
                            }
                        }
                        mActivity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    try {
                        // Only the drawer the user moves drives the toggle's arrow animation. The
                        // drawer opened by code is ignored, so the icon is not animated twice. A
                        // null drawerView is still forwarded.
                        if (drawerView == null || drawerView != triggeredView ) {
                            super.onDrawerSlide(drawerView, slideOffset);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            // Set the drawer toggle as the DrawerListener
            this.mDrawerToggle.setDrawerIndicatorEnabled(true);
            // Registering the toggle as a drawer listener is what makes the overridden callbacks
            // above run. The indicator is enabled first so the drawer icon is shown.
            this.mDrawerLayout.addDrawerListener(this.mDrawerToggle);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public void applyTheme(){
        try {
            // SRC_ATOP keeps the arrow drawable's shape and replaces its colour with the tint. The
            // drawable is tinted only when setupComponents has already created the toggle.
            this.mDefaultTabColour = this.application.mStyleHandler.getTintColour();
            if(this.mDrawerToggle != null) {
                this.mDrawerToggle.getDrawerArrowDrawable().setColorFilter(this.mDefaultTabColour, PorterDuff.Mode.SRC_ATOP);
            }
            // In a content edition, both drawer lists use the scroller foreground colour as their
            // background.
            if(this.application.mIsContentEdition) {
                if (this.mDrawerRecyclerViewLeft != null) {
                    this.mDrawerRecyclerViewLeft.setBackgroundColor(this.application.mStyleHandler.getScrollerForegroundColour());
                }
                if(this.mDrawerRecyclerViewRight != null){
                    this.mDrawerRecyclerViewRight.setBackgroundColor(this.application.mStyleHandler.getScrollerForegroundColour());
                }
            }

            // The divider colour falls back to the tint colour. When a menu config exists, it is
            // mForeColor on phones and mForeColourTablet1 otherwise. The divider is only found
            // when the right drawer exists, which happens only on tablets, so the tablet colour is
            // the one that applies.
            if(this.mDrawerDivider != null && this.mDrawerDivider.getVisibility() == View.VISIBLE) {
                int inactiveColour = this.mDefaultTabColour;
                if(this.application.mAppConfig != null && this.application.mAppConfig.mMenu != null){
                    AppConfig_Menu appConfigMenu = this.application.mAppConfig.mMenu;
                    inactiveColour = appConfigMenu.mForeColor;
                    if(!this.application.isPhone){
                        inactiveColour = appConfigMenu.mForeColourTablet1;
                    }
                }
                this.mDrawerDivider.setBackgroundColor(inactiveColour);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void setupNavigationDrawer() {
        try {
            // Any earlier setup thread is interrupted before a new one replaces it. Only the
            // newest thread is kept in the field.
            if(this.mNaviSetupThread != null){
                this.mNaviSetupThread.interrupt();
            }
            this.mNaviSetupThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mSections = application.mSectionsHandler.mAvailableSections;
                        // Each adapter is created once and reused on later rebuilds. Attaching the
                        // layout manager and adapter is posted to the recycler view, because view
                        // changes have to run on the UI thread while this code runs on the worker.
                        if(mDrawerAdapterLeft == null) {
                            mDrawerAdapterLeft = new Adapter_NavigationDrawer(mActivity.proApplication);
                            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            mDrawerRecyclerViewLeft.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mDrawerRecyclerViewLeft.setLayoutManager(linearLayoutManager);
                                        mDrawerRecyclerViewLeft.setAdapter(mDrawerAdapterLeft);
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            mDrawerAdapterLeft.mDefaultColour = mDefaultTabColour;
                        }
                        // The default colour is set again on every run from the current tint. The
                        // value set just after creation is therefore replaced at once, and theme
                        // changes take effect on a rebuild.
                        mDrawerAdapterLeft.mDefaultColour = application.mStyleHandler.getTintColour();
                        if(!application.isPhone) {
                            if (mDrawerAdapterRight == null) {
                                mDrawerAdapterRight = new Adapter_NavigationDrawer(mActivity.proApplication);
                                final LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mActivity);
                                linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                                mDrawerRecyclerViewRight.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            mDrawerRecyclerViewRight.setLayoutManager(linearLayoutManager2);
                                            mDrawerRecyclerViewRight.setAdapter(mDrawerAdapterRight);
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                                mDrawerAdapterRight.mDefaultColour = mDefaultTabColour;
                            }
                            mDrawerAdapterRight.mDefaultColour = application.mStyleHandler.getTintColour();
                        }

                        if(application.mAppConfig != null && application.mAppConfig.mMenu != null) {
                            mDrawerAdapterLeft.mShowSectionColor = application.mAppConfig.mMenu.mShowSectionColor;
                            if(mDrawerAdapterRight != null)
                                mDrawerAdapterRight.mShowSectionColor = application.mAppConfig.mMenu.mShowSectionColor;
                        }

                        // Phones use the menu's mForeColor and mBgColor. Tablets use the Tablet1
                        // pair for both drawers. With no app config or menu, the backgrounds and
                        // text colours are left unchanged.
                        if(application.mAppConfig != null){
                            AppConfig_Menu appConfigMenu = application.mAppConfig.mMenu;
                            if(appConfigMenu != null){
                                int textColour = appConfigMenu.mForeColor;
                                int backgroundColor = appConfigMenu.mBgColor;
                                if(!application.isPhone){
                                    textColour = appConfigMenu.mForeColourTablet1;
                                    backgroundColor = appConfigMenu.mBgColourTablet1;
                                    if(mDrawerContentRight != null) {
                                        mDrawerContentRight.setBackgroundColor(backgroundColor);
                                        mDrawerAdapterRight.mDefaultTextColour = textColour;
                                    }
                                }
                                mDrawerContentLeft.setBackgroundColor(backgroundColor);
                                mDrawerAdapterLeft.mDefaultTextColour = textColour;
                            }
                        }

                        ArrayList<DrawerItem> drawerItemsLeft = new ArrayList<DrawerItem>();
                        ArrayList<DrawerItem> drawerItemsRight = new ArrayList<DrawerItem>();

                        // Entries follow the order of the configured items. Each type maps to one
                        // factory, a type with no case adds nothing, and "SECTIONORDER" adds its
                        // section entries to the lists directly instead of returning a single
                        // item.
                        if(application.mAppConfig != null && application.mAppConfig.mMenu != null && application.mAppConfig.mMenu.mItems != null && application.mAppConfig.mMenu.mItems.size() > 0) {

                            ArrayList<AppConfig_MenuItem> appConfigMenuItems = application.mAppConfig.mMenu.mItems;
                            DrawerItem item;
                            for (AppConfig_MenuItem menuItem : appConfigMenuItems) {
                                item = null;
                                switch (menuItem.type) {
                                    case "EPAPER":
                                        item = getEditionItem(menuItem);
                                        break;
                                    case "SUPPS":
                                        item = getSupplementsDrawerItem(menuItem);
                                        break;
                                    case "DOWNLOADS":
                                        item = getDownloadsDrawerItem(menuItem);
                                        break;
                                    case "SECTIONORDER":
                                        insertSections(drawerItemsLeft, drawerItemsRight, menuItem);
                                        break;
                                    case "SETTINGS":
                                        item = getSettingsDrawerItem(menuItem);
                                        break;
                                    case "SAVED":
                                        item = getBookmarkedDrawerItem(menuItem);
                                        break;
                                    case "PUZZLES":
                                        item = getPuzzleDrawerItem(menuItem);
                                        break;
                                    case "SCOOP":
                                        item = getScoopDrawerItem(menuItem);
                                        break;
                                    case "WEATHER":
                                        item = getWeatherDrawerItem(menuItem);
                                        break;
                                    case "SEARCH":
                                        item = getSearchDrawerItem(menuItem);
                                        break;
                                    case "CUSTOM":
                                        item = getIconlessDrawerItem(menuItem);
                                        break;
                                }

                                // A factory returns null when it fails. For "EPAPER" it also
                                // returns null when no publication matches, and such entries are
                                // skipped.
                                if (item != null) {
                                    addToArrayListprotected(drawerItemsLeft, drawerItemsRight, item);
                                }
                            }
                        }
                        else{
                            // Without configured menu items, four fixed entries are added. Their
                            // menuItem is null, so all of them go to the left list.
                            addToArrayListprotected(drawerItemsLeft, drawerItemsRight, getBookmarkedDrawerItem(null));
                            addToArrayListprotected(drawerItemsLeft, drawerItemsRight, getPuzzleDrawerItem(null));
                            addToArrayListprotected(drawerItemsLeft, drawerItemsRight, getWeatherDrawerItem(null));
                            addToArrayListprotected(drawerItemsLeft, drawerItemsRight, getSettingsDrawerItem(null));
                        }

                        //Trim array
                        drawerItemsLeft.trimToSize();
                        drawerItemsRight.trimToSize();

                        // A phone has only the left drawer, so right entries are appended after
                        // the left ones in order. For example, left [A, B] and right [C] become
                        // [A, B, C].
                        if(application.isPhone){
                            //Is this a phone add anything from Right to Left collection
                            if(drawerItemsRight.size() > 0) {
                                for (DrawerItem item : drawerItemsRight) {
                                    drawerItemsLeft.add(item);
                                }
                            }
                            // The list is assigned on the worker thread. The change notice and the
                            // lock of the right-gravity drawer are posted to the UI thread.
                            mDrawerAdapterLeft.mDrawerItems = drawerItemsLeft;
                            mDrawerContentLeft.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                       if (mDrawerContentLeft != null && mDrawerAdapterLeft != null) {
                                            mDrawerAdapterLeft.notifyDataSetChanged();
                                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                                        }
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                        else {
                            // On tablets each drawer keeps its own list, and each adapter is
                            // notified through a post to its own content view.
                            mDrawerAdapterLeft.mDrawerItems = drawerItemsLeft;
                            mDrawerContentLeft.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (mDrawerContentLeft != null && mDrawerAdapterLeft != null) {
                                            mDrawerAdapterLeft.notifyDataSetChanged();
                                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                                        }
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            mDrawerAdapterRight.mDrawerItems = drawerItemsRight;
                            mDrawerContentRight.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (mDrawerContentRight != null && mDrawerAdapterRight != null) {
                                            mDrawerAdapterRight.notifyDataSetChanged();
                                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                                        }
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            });
            this.mNaviSetupThread.start();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    //region Drawer Insertion Handlers
    protected void insertSections(ArrayList<DrawerItem> drawerItemsLeft, ArrayList<DrawerItem> drawerItemsRight, AppConfig_MenuItem menuItem){
        try {
            // With no sections, nothing is added, not even the edit-sections entry.
            if (this.mSections != null && this.mSections.size() > 0) {
                // On a tablet whose config platform id is 493, the edit-sections entry comes
                // before the sections. On a phone, or a tablet with another id, it comes after
                // them. A tablet with no app config gets no edit entry.
                if (!this.application.isPhone && this.application.mAppConfig != null && this.application.mAppConfig.mAppPlatId == 493) {
                    addToArrayListprotected(drawerItemsLeft, drawerItemsRight, getEditSectionsDrawerItem(menuItem));
                }
                // One listener is shared by every section entry. sortNavigationClickEvents later
                // reads the Section from the view's untyped tag.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Without a section listener the tap is ignored and the drawer stays
                            // open.
                            if(mSectionListener != null) {
                                v.setTag(R.id.navigation_type, "SECTION");
                                clickedView = v;
                                mDrawerLayout.closeDrawers();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                DrawerItem sectionItem;
                for (Section section : this.mSections) {
                    // Sections named "Advert", in any letter case, never get a drawer entry.
                    if (!section.name.equalsIgnoreCase("Advert")) {
                        sectionItem = new SectionItem();
                        sectionItem.title = section.name;
                        sectionItem.itemType = DrawerItem.TYPE.SECTION;
                        sectionItem.clickListener = clickListener;
                        // Every section entry carries the "SECTIONORDER" menu item. Its position
                        // therefore sends all sections, and the edit entry, to the same side.
                        sectionItem.menuItem = menuItem;
                        ((SectionItem) sectionItem).section = section;
                        addToArrayListprotected(drawerItemsLeft, drawerItemsRight, sectionItem);
                    }
                }
                if (this.application.isPhone || (!this.application.isPhone && this.application.mAppConfig != null && this.application.mAppConfig.mAppPlatId != 493)) {
                    addToArrayListprotected(drawerItemsLeft, drawerItemsRight, getEditSectionsDrawerItem(menuItem));
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    protected void addToArrayListprotected(ArrayList<DrawerItem> drawerItemsLeft,
                                  ArrayList<DrawerItem> drawerItemsRight,
                                  DrawerItem drawerItem){
        try{
            // Routing rule: only the position "RIGHT_ITEM" goes to the right list. A null
            // menuItem, a null position or any other string, such as "LEFT_ITEM" or "TOP", goes to
            // the left list.
            if(drawerItem.menuItem != null && drawerItem.menuItem.position != null) {
                switch (drawerItem.menuItem.position) {
                    case "LEFT_ITEM":
                        drawerItemsLeft.add(drawerItem);
                        break;
                    case "RIGHT_ITEM":
                        drawerItemsRight.add(drawerItem);
                        break;
                    default:
                        drawerItemsLeft.add(drawerItem);
                        break;
                }
            }else{
                drawerItemsLeft.add(drawerItem);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    //endregion

    //region Item Handlers
    protected DrawerItem getEditionItem(AppConfig_MenuItem menuItem){
        // Returns an edition entry, or null when no publication can be found or an exception
        // occurs.
        DrawerItem editionItem = null;
        try {
            //Get Publication if any
            AppConfig_Publication selectedPublication = null;
            // A non-empty meta value is matched case-insensitively against the configured
            // publication GUIDs, and when nothing matches, no entry is made. An empty meta value,
            // or a missing app config, falls back to the default publication.
            if(!TextUtils.isEmpty(menuItem.meta) && application.mAppConfig != null) {
                ArrayList<AppConfig_Publication> publications = application.mAppConfig.mContent.mPublications;
                for(AppConfig_Publication contextPublication : publications){
                    if(contextPublication.mPublicationGuid.equalsIgnoreCase(menuItem.meta)){
                        selectedPublication = contextPublication;
                        break;
                    }
                }
            }
            else
                selectedPublication = application.getDefaultInfinityPublication();

            if(selectedPublication != null) {
                editionItem = new DrawerItem();
                editionItem.menuItem = menuItem;
                if (menuItem.type.equalsIgnoreCase("EPAPER")) {
                    // Without a URL the entry is a text header. Its title is the menu text if set;
                    // otherwise the publication name on phones; otherwise the name on tablets
                    // whose platform id is not 493 when the name is not empty; otherwise the
                    // translated "tap to read" string. With a URL, the header shows no text.
                    if (menuItem.url == null || menuItem.url.isEmpty()) {
                        editionItem.itemType = DrawerItem.TYPE.HEADER;
                        if (menuItem.text != null && !menuItem.text.isEmpty()) {
                            editionItem.title = menuItem.text;
                        } else if (application.isPhone) {
                            editionItem.title = selectedPublication.mPublicationName;
                        }else if(application.mAppConfig != null && application.mAppConfig.mAppPlatId != 493 && !TextUtils.isEmpty(selectedPublication.mPublicationName)){
                            editionItem.title = selectedPublication.mPublicationName;
                        } else {
                            editionItem.title = application.getTranslatedString(R.string.drawer_tapToRead);
                        }
                    }
                    else{
                        editionItem.itemType = DrawerItem.TYPE.HEADER_NO_TEXT;
                    }

                    editionItem.clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                v.setTag(R.id.navigation_type, "EPAPER");
                                clickedView = v;
                                mDrawerLayout.closeDrawers();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                } else {
                    // This branch runs only for types other than "EPAPER". Its tag makes the
                    // dispatcher read the view's untyped tag as a String and open that value's
                    // default edition.
                    editionItem.itemType = DrawerItem.TYPE.SUPPLEMENT;
                    editionItem.clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                v.setTag(R.id.navigation_type, "EPAPERSUPPLEMENT");
                                clickedView = v;
                                mDrawerLayout.closeDrawers();
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }
                    };
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            editionItem = null;
        }
        return editionItem;
    }
    protected DrawerItem getSupplementsDrawerItem(AppConfig_MenuItem menuItem) {
        DrawerItem supplements = null;
        try{
            // The title is always the translated supplements string, whatever menu text is
            // configured. Tapping defers to the "SUPPS" case, which may first download editions.
            supplements = new DrawerItem();
            supplements.itemType = DrawerItem.TYPE.SUPPLEMENTS;
            supplements.title = application.getTranslatedString(R.string.reader_supplements);
            supplements.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        v.setTag(R.id.navigation_type, "SUPPS");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
            supplements.image = R.drawable.ic_open_reader;
            supplements.menuItem = menuItem;
        }catch (Exception ex){
            ex.printStackTrace();
            supplements = null;
        }
        return supplements;
    }
    protected DrawerItem getSettingsDrawerItem(AppConfig_MenuItem menuItem) {
        DrawerItem settings = null;
        try{
            // Tapping this entry leads to application.showSettings once the drawers have closed.
            settings = new DrawerItem();
            settings.itemType = DrawerItem.TYPE.SETTINGS;
            settings.title = application.getTranslatedString(R.string.drawer_settings);
            settings.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        v.setTag(R.id.navigation_type, "SETTINGS");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            settings.image = R.drawable.ic_open_settings;
            settings.menuItem = menuItem;
        }catch (Exception ex){
            ex.printStackTrace();
            settings = null;
        }
        return settings;
    }
    protected DrawerItem getBookmarkedDrawerItem(AppConfig_MenuItem menuItem) {
        DrawerItem bookmarked = null;
        try{
            // The "SAVED" tag makes the dispatcher start Activity_Bookmarked.
            bookmarked = new DrawerItem();
            bookmarked.itemType = DrawerItem.TYPE.BOOKMARKED;
            bookmarked.title = application.getTranslatedString(R.string.drawer_bookmarked);
            bookmarked.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        v.setTag(R.id.navigation_type, "SAVED");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            bookmarked.image = R.drawable.ic_open_bookmarks;
            bookmarked.menuItem = menuItem;
        }catch (Exception ex){
            ex.printStackTrace();
            bookmarked = null;
        }
        return bookmarked;
    }
    protected DrawerItem getPuzzleDrawerItem(AppConfig_MenuItem menuItem) {
        DrawerItem puzzle = null;
        try{
            // Also used by the default menu with a null menuItem, in which case the entry goes to
            // the left list.
            puzzle = new DrawerItem();
            puzzle.title = application.getTranslatedString(R.string.drawer_puzzles);
            puzzle.itemType = DrawerItem.TYPE.PUZZLE;
            puzzle.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        v.setTag(R.id.navigation_type, "PUZZLES");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
            puzzle.image = R.drawable.ic_open_puzzles;
            puzzle.menuItem = menuItem;
        }catch (Exception ex){
            ex.printStackTrace();
            puzzle = null;
        }
        return puzzle;
    }
    protected DrawerItem getScoopDrawerItem(AppConfig_MenuItem menuItem) {
        DrawerItem scoop = null;
        try{
            // Built like the other icon entries. The "SCOOP" tag and item type are its own, while
            // the title comes from the puzzles string resource.
            scoop = new DrawerItem();
            scoop.title = application.getTranslatedString(R.string.drawer_puzzles);
            scoop.itemType = DrawerItem.TYPE.SCOOP;
            scoop.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        v.setTag(R.id.navigation_type, "SCOOP");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            scoop.image = R.drawable.ic_open_scoop;
            scoop.menuItem = menuItem;
        }catch (Exception ex){
            ex.printStackTrace();
            scoop = null;
        }
        return scoop;
    }
    protected DrawerItem getWeatherDrawerItem(AppConfig_MenuItem menuItem) {
        DrawerItem weather = null;
        try{
            // The "WEATHER" tag makes the dispatcher start Activity_Weather.
            weather = new DrawerItem();
            weather.itemType = DrawerItem.TYPE.WEATHER;
            weather.title = application.getTranslatedString(R.string.drawer_weather);
            weather.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        v.setTag(R.id.navigation_type, "WEATHER");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            weather.image = R.drawable.ic_open_weather;
            weather.menuItem = menuItem;
        }catch (Exception ex){
            ex.printStackTrace();
            weather = null;
        }
        return weather;
    }
    protected DrawerItem getSearchDrawerItem(AppConfig_MenuItem menuItem) {
        DrawerItem search = null;
        try{
            // The "SEARCH" tag makes the dispatcher start Activity_Search.
            search = new DrawerItem();
            search.title = application.getTranslatedString(R.string.drawer_search);
            search.itemType = DrawerItem.TYPE.SEARCH;
            search.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        v.setTag(R.id.navigation_type, "SEARCH");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            search.image = R.drawable.ic_open_search;
            search.menuItem = menuItem;
        }catch (Exception ex){
            ex.printStackTrace();
            search = null;
        }
        return search;
    }
    protected DrawerItem getEditSectionsDrawerItem(AppConfig_MenuItem menuItem) {
        DrawerItem sectionItem = null;
        try{
            // The title uses the same test as insertSections. A tablet with platform id 493 gets
            // the plain sections label; every other case gets the reorder-sections label.
            sectionItem = new DrawerItem();
            if(!this.application.isPhone && this.application.mAppConfig != null && this.application.mAppConfig.mAppPlatId == 493){
                sectionItem.title = this.application.getTranslatedString(R.string.drawer_sections);
            }else{
                sectionItem.title = this.application.getTranslatedString(R.string.drawer_settings_reorderSections);
            }
            sectionItem.itemType = DrawerItem.TYPE.SECTIONS_REORDER;
            sectionItem.image = R.drawable.ic_open_sections;
            sectionItem.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        v.setTag(R.id.navigation_type, "SECTIONORDER");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            sectionItem.menuItem = menuItem;
        }catch (Exception ex){
            ex.printStackTrace();
            sectionItem = null;
        }
        return sectionItem;
    }
    protected DrawerItem getDownloadsDrawerItem(AppConfig_MenuItem menuItem) {
        DrawerItem downloads = null;
        try{
            // The "DOWNLOADS" tag hands navigation to application.showDownloads.
            downloads = new DrawerItem();
            downloads.itemType = DrawerItem.TYPE.DOWNLOADS;
            downloads.title = application.getTranslatedString(R.string.drawer_downloads);
            downloads.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        v.setTag(R.id.navigation_type, "DOWNLOADS");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            downloads.image = R.drawable.ic_open_bookmarks;
            downloads.menuItem = menuItem;
        }catch (Exception ex){
            ex.printStackTrace();
            downloads = null;
        }
        return downloads;
    }
    protected DrawerItem getDividerDrawerItem() {
        DrawerItem divider = null;
        try{
            // A divider has no title, click listener or menu item. Placed through
            // addToArrayListprotected, it would therefore go to the left list.
            divider = new DrawerItem();
            divider.itemType = DrawerItem.TYPE.DIVIDER;
        }catch (Exception ex){
            ex.printStackTrace();
            divider = null;
        }
        return divider;
    }
    protected DrawerItem getIconlessDrawerItem(AppConfig_MenuItem menuItem) {
        DrawerItem iconless = null;
        try{
            // The title is taken as-is from the configured text. The listener acts only when the
            // view also carries an untyped tag, because sortOpenIconLess casts that tag to the
            // AppConfig_MenuItem it reads.
            iconless = new DrawerItem();
            iconless.title = menuItem.text;
            iconless.itemType = DrawerItem.TYPE.ICONLESS;
            iconless.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(v != null && v.getTag() != null) {
                            v.setTag(R.id.navigation_type, "CUSTOM");
                            clickedView = v;
                            mDrawerLayout.closeDrawers();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            iconless.menuItem = menuItem;
        }catch (Exception ex){
            ex.printStackTrace();
            iconless = null;
        }
        return iconless;
    }
    //endregion

    //region Sort Functionality
    protected void sortOpenIconLess(View v){
        // Handles a custom entry by its action: "OPEN_EDITION" shows the publication selector,
        // "OPEN_URL" opens a web page, and "OPEN_CUSTOM" shows inline HTML. Any other action
        // starts nothing.
        try{
            boolean work = false;
            AppConfig_MenuItem menuItem = (AppConfig_MenuItem)v.getTag();
            if(menuItem.action.equals("OPEN_EDITION")){
                if(this.mSelectPublicationListener != null)
                    this.mSelectPublicationListener.openPublicationSelector();
            }else {
                // Web content opens in the fragment holder activity. On tablets it is shown as a
                // dialog, 550 wide on extra-large tablets and 450 otherwise.
                Intent openWebUrlIntent = new Intent(this.mActivity, Activity_FragmentHolderPro.class);
                openWebUrlIntent.putExtra("loadThisFragment", Fragment_WebBrowser.class.getName());
                if (!this.application.isPhone) {
                    openWebUrlIntent.putExtra("isDialog", true);
                    if (StaticUtils.isXLargeTablet(this.application)) {
                        openWebUrlIntent.putExtra("dialogWidth", 550);
                    } else {
                        openWebUrlIntent.putExtra("dialogWidth", 450);
                    }
                }
                // The URL is reported to the tracking handler, if one exists, before being passed
                // on. A null menu text becomes an empty title.
                if(menuItem.action.equals("OPEN_URL")) {
                    if(this.application.mTrackingHandler != null){
                        this.application.mTrackingHandler.trackOpenUrl(menuItem.url);
                    }
                    openWebUrlIntent.putExtra("webUrl", menuItem.url);
                    openWebUrlIntent.putExtra("webOpenNativeBrowser", true);
                    openWebUrlIntent.putExtra("fragmentTitle", (menuItem.text != null) ? menuItem.text : "");
                    work = true;
                }else if(menuItem.action.equals("OPEN_CUSTOM")) {

                    if(this.application.mTrackingHandler != null){
                        this.application.mTrackingHandler.trackOpenUrl(menuItem.text);
                    }
                    String htmlSourceCode = menuItem.url;
                    // Content that does not start with "<" is treated as plain text. It is placed
                    // into the no-HTML template at {CONTENTS}, and newlines become line breaks, so
                    // "a\nb" becomes "a<br/>b" inside the template.
                    if(!menuItem.url.startsWith("<")){
                        htmlSourceCode = this.application.getString(R.string.customtext_nohtml);
                        htmlSourceCode = htmlSourceCode.replace("{CONTENTS}", menuItem.url)
                                .replace("\n", "<br/>");
                    }

                    // The configured font file name, with ".ttf" removed, becomes the CSS family
                    // name. For example, "Body.ttf" gives 'Body', loaded from the asset path the
                    // style handler returns. The font is injected only where the HTML has a
                    // literal "<head></head>" and a {BODY} placeholder; otherwise the HTML is left
                    // as it is.
                    String confingFontName = "";
                    if(this.application.mAppConfig != null){
                        confingFontName = this.application.mAppConfig.mStyles.mAppFont.mFontName;
                    }
                    String styleTag = "<head><style>@font-face { font-family: '"+confingFontName.replace(".ttf", "")+"'; src: url('file:///android_asset/" + this.application.mStyleHandler.convertTypefaceNameToAssetPath(confingFontName) +"');}</style></head>";
                    String styleBase = "type=\"text/css\";font-family:"+ confingFontName.replace(".ttf", "") +";";

                    htmlSourceCode = htmlSourceCode.replace("<head></head>", styleTag);
                    htmlSourceCode = htmlSourceCode.replace("{BODY}", styleBase);
                    openWebUrlIntent.putExtra("webData", htmlSourceCode);
                    openWebUrlIntent.putExtra("webOpenNativeBrowser", true);
                    openWebUrlIntent.putExtra("fragmentTitle", (menuItem.text != null) ? menuItem.text : "");
                    work = true;
                }

                // work stays false for unknown actions, so no activity is started for them.
                if(work)
                    this.mActivity.startActivity(openWebUrlIntent);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void loadReader(final EditionStub defaultEdition){
        // With a null edition, the first stub of the current publication is used and marked as
        // first. The chosen stub then goes through the application's payment check, with position
        // -2, and only a successful check opens the reader. A failed check does nothing.
        try{
            EditionStub stub = defaultEdition;
            boolean isFirstEdition = false;
            // For example, if the stubs map holds [E1, E2] for the current publication GUID, E1 is
            // checked. If there are no stubs, a null stub is passed to the payment check.
            if(defaultEdition == null && ReaderManager.mEditionStubs != null && ReaderManager.mEditionStubs.size() > 0){
                String publicationGuid = this.application.getPublicationGuid();
                ArrayList<EditionStub> editions = ReaderManager.mEditionStubs.get(publicationGuid);
                if(editions != null && editions.size() > 0){
                    stub = editions.get(0);
                    isFirstEdition = true;
                }
            }
            // The flag is copied into a final local because the anonymous listener below has to
            // capture it.
            final boolean isFirsty = isFirstEdition;
            this.application.checkPaymentsMethod(this.mActivity, stub, -2,
            new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse() {
                @Override
                public void onSuccess(Object object, int position) {
                    try {
                        // The success object is cast back to an EditionStub. If the cast fails,
                        // the exception is printed and the reader is not opened.
                        onEditionSelected((EditionStub) object, isFirsty);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                @Override
                public void onFailure() {
                    //DO NOTHING
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void onEditionSelected(EditionStub edition, boolean isFirstEdition){
        // When the edition was chosen automatically, it is dropped, so the reader starts with no
        // "edition" extra.
        if(isFirstEdition)
            edition = null;
        try {
            Intent readerActivity = new Intent(this.mActivity, Activity_Reader.class);
            if(edition != null)
                readerActivity.putExtra("edition", (Parcelable) edition);
            this.mActivity.startActivity(readerActivity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void loadSupplements() {
        try {
            // Starts the supplements fragment in the fragment holder with a translated title. The
            // "fromMenu" flag marks it as opened from the drawer.
            Intent supplementsActivity = new Intent(this.mActivity, Activity_FragmentHolderPro.class);
            supplementsActivity.putExtra("loadThisFragment", Fragment_EditionSupplements.class.getName());
            supplementsActivity.putExtra("fragmentTitle", this.application.getTranslatedString(R.string.reader_supplements));
            supplementsActivity.putExtra("fromMenu", true);
            this.mActivity.startActivity(supplementsActivity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    protected void sortNavigationClickEvents(View v) {
        // Runs after the drawers have closed, not in the click itself. It switches on the
        // navigation-type tag set by the entry's listener; views without that tag, and unknown
        // types, are ignored.
        try {
            if (v != null && v.getTag(R.id.navigation_type) != null) {
                String navType = (String) v.getTag(R.id.navigation_type);

                switch (navType) {
                    case "EPAPER":
                        this.loadReader(null);
                        break;
                    case "EPAPERSUPPLEMENT":
                        // The view's untyped tag has to be a String. It is used to look up a
                        // default edition, and any other tag does nothing.
                        Object tag = v.getTag();
                        if(tag instanceof String){
                            EditionStub stub = ReaderManager.getDefaultEdition((String)tag);
                            this.loadReader(stub);
                        }
                        break;
                    case "SEARCH":
                        Intent searchIntent = new Intent(v.getContext(), Activity_Search.class);
                        this.mActivity.startActivity(searchIntent);
                        break;
                    case "WEATHER":
                        Intent weatherIntent = new Intent(v.getContext(), Activity_Weather.class);
                        this.mActivity.startActivity(weatherIntent);
                        break;
                    case "SECTION":
                        // The untyped tag is cast to a Section and passed on only when a section
                        // listener is set.
                        Section section = (Section) v.getTag();
                        if(this.mSectionListener != null){
                            this.mSectionListener.selectedSection(section);
                        }
                        break;
                    case "SECTIONORDER":
                        Intent sectionReorderIntent = new Intent(v.getContext(), Activity_Settings_ReorderSections.class);
                        this.mActivity.startActivity(sectionReorderIntent);
                        break;
                    case "PUZZLES":
                        Intent puzzleIntent = new Intent(v.getContext(), Activity_Puzzles.class);
                        this.mActivity.startActivity(puzzleIntent);
                        break;
                    case "SUPPS":
                        // Supplements open straight away only when every publication other than
                        // the main one already has edition stubs. At the first one without stubs,
                        // a countdown is set, the reader's download listener is replaced, every
                        // non-main publication is downloaded, and opening is left to
                        // editionsUpdatedSemiphore.
                        if(this.application.mAppConfig != null){
                            String mainPublicationGuid = this.application.getPublicationGuid();
                            ArrayList<AppConfig_Publication> publications = this.application.mAppConfig.mContent.mPublications;
                            boolean loadSupps = true;
                            for(AppConfig_Publication publication : publications){
                                if(!publication.mPublicationGuid.equalsIgnoreCase(mainPublicationGuid)) {
                                    ArrayList<EditionStub> substubs = ReaderManager.mEditionStubs.get(publication.mPublicationGuid);

                                    if(substubs == null || substubs.size() == 0){
                                        //Override EditionsListener so we know when it's returned.
                                        this.application.mPublicationsCount = (publications.size() - 1);
                                        ReaderManager.mEditionsDownloadlistener = new com.sollario.readersdk.components.Listeners.EditionsDownloadListener() {
                                            @Override
                                            public void editionsDownloaded(ArrayList<EditionStub> editionStubs) {
                                                try {
                                                    // A failed download also counts down, so one failure
                                                    // does not stop the supplements from opening after
                                                    // the other downloads have reported.
                                                    editionsUpdatedSemiphore();
                                                }catch (Exception ex){
                                                    ex.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void editionsFailed() {
                                                try {
                                                    editionsUpdatedSemiphore();
                                                }catch (Exception ex){
                                                    ex.printStackTrace();
                                                }
                                            }
                                        };

                                        for(AppConfig_Publication publcationLoop : publications) {
                                            if(!publcationLoop.mPublicationGuid.equalsIgnoreCase(mainPublicationGuid)) {
                                                ReaderManager.downloadEditions(publcationLoop.mPublicationGuid);
                                            }
                                        }
                                        loadSupps = false;
                                        break;
                                    }
                                }
                            }
                            // Reached as true only when no download was needed.
                            if(loadSupps){
                                this.loadSupplements();
                            }
                        }
                        break;
                    case "SAVED":
                        Intent bookmarkedIntent = new Intent(v.getContext(), Activity_Bookmarked.class);
                        this.mActivity.startActivity(bookmarkedIntent);
                        break;
                    case "DOWNLOADS":
                        this.application.showDownloads(this.mActivity);
                        break;
                    case "SETTINGS":
                        this.application.showSettings(this.mActivity);
                        break;
                    case "CUSTOM":
                        this.sortOpenIconLess(v);
                        break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void editionsUpdatedSemiphore(){
        // Each download result decrements the shared count. For example, with a count of 2, the
        // first result leaves 1 and does nothing; the second reaches 0, restores the core editions
        // listener (except in a content edition) and opens the supplements.
        try{
            this.application.mPublicationsCount--;

            if(this.application.mPublicationsCount == 0){
                if(!this.application.mIsContentEdition)
                    ReaderManager.mEditionsDownloadlistener = this.application.getCoreEditonsDownloadListener();

                this.loadSupplements();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    //endregion


    //region Data Events
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            this.mDrawerLayout.isDrawerOpen(this.mDrawerContentLeft);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only tablets act here: if the start drawer is open, the end drawer is closed, and
        // otherwise the end drawer is opened. The mirroring in the toggle callbacks then moves the
        // other drawer. The method always returns true, and on phones it changes nothing.
        try {
            // Handle item selection
            if(!this.application.isPhone) {
                if (this.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    this.mDrawerLayout.closeDrawer(Gravity.END);
                } else {
                    this.mDrawerLayout.openDrawer(Gravity.END);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
    //endregion

    //region Synchronization Events
    public void onConfigurationChanged(Configuration newConfig){
        // Both calls are needed after rotation: the toggle updates its state, and the drawer
        // widths are recomputed from the new screen width. If setupComponents never ran, the
        // exception is caught and printed.
        try {
            this.mDrawerToggle.onConfigurationChanged(newConfig);
            setDrawerWidth();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    //endregion

    public void stopThreads(){
        // The thread is nulled after being interrupted, so a later setupNavigationDrawer has no
        // old thread to interrupt.
        try {
            if(this.mNaviSetupThread != null){
                this.mNaviSetupThread.interrupt();
                this.mNaviSetupThread = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void onPostCreate(Bundle savedInstanceState) {
        // Needs the toggle from setupComponents. Without it, the exception is caught and printed.
        try {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            this.mDrawerToggle.syncState();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
