/*
 * Menu settings exposed to the dynamic menu library through IMenu_Complex. Each override returns
 * one stored field unchanged, so unset objects come back null and unset ints come back 0.
 */
package com.sollario.mustachetest.object.config;

import com.sollario.dynamicmenu.interfaces.config.IMenuHeader;
import com.sollario.dynamicmenu.interfaces.config.IMenuTabsConfig;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Complex;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuHeader;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabs;

public class AppConfig_Menu implements IMenu_Complex {
    public int mWidth;
    public int mBackgroundColour;
    /**
     * Kept as a plain int and passed out through getOpensFrom unchanged.
     */
    public int mOpenFrom;
    public String mStyleMenu;

    public String mType;
    public AppConfig_MenuHeader mHeader;

    public AppConfig_MenuTabs mTabs;

    /**
     * Returns the concrete AppConfig_MenuTabs field, which therefore has to implement
     * IMenuTabsConfig. It returns null when no tabs are set.
     */
    @Override
    public IMenuTabsConfig getTabsConfig() {
        return mTabs;
    }

    @Override
    public IMenuHeader getHeader() {
        return mHeader;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColour;
    }

    @Override
    public int getOpensFrom() {
        return mOpenFrom;
    }
}
