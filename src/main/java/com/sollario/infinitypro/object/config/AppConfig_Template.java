/*
 * Holds one template's id, name, group and views, plus six boolean display switches and an isPhone
 * flag.
 */
package com.sollario.infinitypro.object.config;

import java.util.ArrayList;

public class AppConfig_Template {
    public String ID, mName;
    public AppConfig_TemplateGroup mGroup;
    public ArrayList<AppConfig_TemplateView> mViews;

    public boolean mTableViewusesdropShadows, mLatestStoryCellUsesGradient;
    public boolean mAuthorsAreUppercase, mFillSettingsButtons, mUseExclusiveLabels, mUseNativeArticleViews;
    public boolean isPhone;
}
