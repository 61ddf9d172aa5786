/*
 * Serves the tab bar configuration through IMenuTabsConfig: normal and selected background
 * colours, the shared font and the list of tab contents. Each getter returns its public field
 * unchanged.
 */
package com.sollario.mustachetest.object.config.menu;

import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.config.IMenuTabsConfig;
import com.sollario.mustachetest.object.config.AppConfig_Font;

import java.util.ArrayList;

public class AppConfig_MenuTabs implements IMenuTabsConfig {

    public int mBackgroundColour;
    public int mSelectedBackgroundColour;
    public ArrayList<AppConfig_MenuTabContent> mTabs;

    public AppConfig_Font mFont;

    @Override
    public int getBackgroundColor() {
        return mBackgroundColour;
    }

    @Override
    public int getSelectedBackgroundColor() {
        return mSelectedBackgroundColour;
    }

    /**
     * Returns the list itself, so callers share it, and it is null when no tabs were set.
     */
    @Override
    public ArrayList<? extends IMenuTab> getTabs() {
        return mTabs;
    }

    @Override
    public IMenuFont getFont() {
        return mFont;
    }
}
