/*
 * Shows a flat menu as a RecyclerView. setup builds a MenuHelper_NoTabs from the config and
 * MetaHelper, sets a vertical LinearLayoutManager and lets the helper attach the adapter;
 * updateMenuContent later gives the helper a new config and refreshes that adapter.
 */
package com.sollario.dynamicmenu.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.sollario.dynamicmenu.helpers.MenuHelper_NoTabs;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Simple;

public class DynamicMenu extends RecyclerView {

    /**
     * Set only by setup, so calling updateMenuContent first meets null and the exception is
     * printed.
     */
    protected MenuHelper_NoTabs mMenuHelper;

    public DynamicMenu(Context context) {
        super(context);
    }

    public DynamicMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(IMenu_Simple menuConfig, MetaHelper metaHelper) {
        try {
            // A new helper is made on each setup call, replacing any earlier one.
            mMenuHelper = new MenuHelper_NoTabs(menuConfig, metaHelper);

            //Setup layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            setLayoutManager(layoutManager);

            //Setup menu items
            mMenuHelper.setupAdapter(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the helper and adapter from setup; only the config and its items change.
     */
    public void updateMenuContent(IMenu_Simple config) {
        try
        {
            mMenuHelper.updateConfig(config);

            //Setup menu items
            mMenuHelper.updateAdapter(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
