/*
 * Scroller bar settings: an on/off flag, background colour, height and keyline style, height,
 * colour and padding. It also holds selected and normal colours, a font, and a feed-powered flag
 * for the selected text colour.
 */
package com.sollario.mustachetest.object.config;

public class AppConfig_Scroller {
    public boolean mHasScroller;
    public int mBackgroundColour;

    public int mScrollerHeight;
    public String mKeylineType;
    public int mKeylineHeight;
    public int mKeylineColour;
    public int mKeylinePadding;

    public int mSelectedBackgroundColour;
    public int mSelectedForegroundColour;

    public AppConfig_Font mFont;

    public int mForegroundColour;
    public boolean mFeedPoweredSelectedForegroundColour;
}
