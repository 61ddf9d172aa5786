/*
 * Holds splash screen image paths for phone and tablet orientations, plus three colours.
 */
package com.sollario.infinitypro.object.config;

public class AppConfig_Splashscreen {
    public String mPhoneImage, mTabletPortraitImage, mTabletLandscapeImage;
    public int mBgColour, mForeColour, mSpinnerColour;
}
