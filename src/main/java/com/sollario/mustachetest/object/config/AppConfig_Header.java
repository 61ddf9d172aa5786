/*
 * Header bar settings: type, opacity, height, keyline tint and background colour. Three item lists
 * fill the left, middle and right slots.
 */
package com.sollario.mustachetest.object.config;

import java.util.ArrayList;

public class AppConfig_Header {
    public String mType;
    public int mOpacity;

    public int mHeight;
    public String mKeyLineTint;

    public int mBackgroundColour;

    public ArrayList<AppConfig_HeaderItem> mLeftItems;
    public ArrayList<AppConfig_HeaderItem> mMiddleItems;
    public ArrayList<AppConfig_HeaderItem> mRightItems;
}
