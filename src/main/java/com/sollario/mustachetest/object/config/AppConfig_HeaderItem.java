/*
 * One header item with type, action, meta, change state, image, tint, font and padding on four
 * sides. mChildItems holds items of this same type, so items can nest into a tree.
 */
package com.sollario.mustachetest.object.config;

import java.util.ArrayList;

public class AppConfig_HeaderItem {
    public String mType;
    public String mAction;
    public String mMeta;

    public String mChangeState;

    public String mImage;
    public int mTint;
    public AppConfig_Font mFont;

    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;

    public ArrayList<AppConfig_HeaderItem> mChildItems;
}
