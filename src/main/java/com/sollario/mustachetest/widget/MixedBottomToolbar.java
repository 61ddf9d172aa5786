/*
 * Subclass of the shared bottom toolbar that uses this app's navigation for three tabs: downloads,
 * subscriptions and settings. The init override stores the application instance and then hands
 * control to the base initialisation. Each listener setter tags its container with a menu item
 * naming the destination in mAction, then attaches the application's one shared navigation click
 * listener, so the tag is the only thing that differs between the tabs.
 */
package com.sollario.mustachetest.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.sollario.infinitypro.widget.BottomToolBar;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;

public class MixedBottomToolbar extends BottomToolBar {

    /**
     * Has no field initializer on purpose: if init runs while the base constructor is still
     * running, an initializer would run afterwards and reset this to null.
     */
    protected MustacheApplication mMustacheApplication;

    public MixedBottomToolbar(Context context) {
        super(context);
    }

    public MixedBottomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MixedBottomToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public MixedBottomToolbar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs){
        // Assigned before super.init so the field is already set for any overridden method the
        // base initialisation calls; each listener setter below dereferences it.
        mMustacheApplication = MustacheApplication.getInstance();
        super.init(context, attrs);
    }

    @Override
    protected void setDownloadsClickListener(){
        try {
            // A fresh item per container; only mAction is filled in.
            AppConfig_MenuTabItem item = new AppConfig_MenuTabItem();
            item.mAction = "mydownloads";
            mDownloadsContainer.setTag(R.id.tag_navigationMenu_tab, item);
            mDownloadsContainer.setOnClickListener(mMustacheApplication.mNavigationHelper.mNavigationClickListener);
        } catch (Exception e) {
            // A null container or a missing navigation helper lands here, and the tab is left
            // without a click listener.
            e.printStackTrace();
        }
    }

    @Override
    protected void setSubscriptionsClickListener(){
        try {
            AppConfig_MenuTabItem item = new AppConfig_MenuTabItem();
            item.mAction = "subscriptions";
            mSubscriptionsContainer.setTag(R.id.tag_navigationMenu_tab, item);
            mSubscriptionsContainer.setOnClickListener(mMustacheApplication.mNavigationHelper.mNavigationClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setSettingsClickListener(){
        try {
            AppConfig_MenuTabItem item = new AppConfig_MenuTabItem();
            item.mAction = "settings";
            mSettingsContainer.setTag(R.id.tag_navigationMenu_tab, item);
            mSettingsContainer.setOnClickListener(mMustacheApplication.mNavigationHelper.mNavigationClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
