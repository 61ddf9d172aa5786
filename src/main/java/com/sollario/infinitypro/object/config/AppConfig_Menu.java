/*
 * Holds the menu's config: two item lists, colours, open and closed icons, a background type, and
 * two separate tablet colour sets.
 */
package com.sollario.infinitypro.object.config;

import java.util.ArrayList;

public class AppConfig_Menu {
    public ArrayList<AppConfig_MenuItem> mItems, mOtherItems;
    public int mBgColor, mForeColor;
    public String mIconOpen, mIconClosed;
    public boolean mShowSectionColor;
    public String mBgType;
    public int mBgColourTablet1, mForeColourTablet1, mBgColourTablet2, mForeColourTablet2;
}
