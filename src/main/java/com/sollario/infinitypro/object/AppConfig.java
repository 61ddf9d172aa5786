/*
 * Holds the app configuration as plain public fields. It groups sub-configurations for the
 * template, styles, menu, reader, payments, content, splash screen, text views, adverts and push.
 * It also holds single values such as the login provider, the background image paths and boolean
 * flags. It has no behaviour of its own: other code fills and reads the fields directly.
 */
package com.sollario.infinitypro.object;

import com.sollario.infinitypro.object.config.AppConfig_Adverts;
import com.sollario.infinitypro.object.config.AppConfig_Content;
import com.sollario.infinitypro.object.config.AppConfig_Menu;
import com.sollario.infinitypro.object.config.AppConfig_Payments;
import com.sollario.infinitypro.object.config.AppConfig_Reader;
import com.sollario.infinitypro.object.config.AppConfig_Splashscreen;
import com.sollario.infinitypro.object.config.AppConfig_Styles;
import com.sollario.infinitypro.object.config.AppConfig_Template;
import com.sollario.infinitypro.object.config.AppConfig_TextView;

import java.util.ArrayList;

public class AppConfig {
    public AppConfig_Template mTemplate;
    public AppConfig_Styles mStyles;
    public AppConfig_Menu mMenu;
    public AppConfig_Reader mReaderConfigs;
    public String mLoginProvider;
    public AppConfig_Payments mPaymentConfig;
    public AppConfig_Content mContent;
    public AppConfig_Splashscreen mSplashscreen;
    /**
     * Null until assigned, because no list is created here.
     */
    public ArrayList<AppConfig_TextView> mAppConfigTextViews;
    public AppConfig_Adverts mAdverts;
    public PushSuiteConfig mPush;
    public String mBackgroundImgPort;
    public String getmBackgroundImgLand;
    public int mAppPlatId;
    public boolean mFeed;
    public boolean mPublication;
    public boolean mIsHalo;

}
