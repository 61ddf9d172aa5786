/*
 * Launch screen layout: a banner image, background colour, font, selection text, one action button
 * and a list of further buttons.
 */
package com.sollario.mustachetest.object.config;

import java.util.ArrayList;

public class AppConfig_CustomLaunchScreen {
    public String mBannerImage;
    public int mBackgroundColour;
    public AppConfig_Font mFont;
    public String mSelectionText;
    public AppConfig_CustomLaunchButton mActionButton;
    public ArrayList<AppConfig_CustomLaunchButton> mActions;
}
