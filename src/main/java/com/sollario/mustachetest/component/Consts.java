/*
 * Gathers the app-wide constants: debug switches, request codes, preference and bundle keys, tab,
 * template and advert type names, navigation action ids, and analytics provider names. Nearly all
 * of them are static final, so callers get the value copied in at build time, and changing one
 * means rebuilding every class that reads it. The nested classes group related names. Their fields
 * are constants, so they are reached as Consts.Navigation.NAV_SHARE without creating an instance.
 */
package com.sollario.mustachetest.component;

import android.graphics.Color;

public class Consts
{
    public static final boolean isDebug = false;
    public static final boolean isDebugTranslations = false;
    public static final boolean isTestPurchases = false;

    public static final String ARTICLES = "Articles";
    /**
     * A prefix: placed before "Sections", for example, it yields "zoneFile_Sections".
     */
    public static final String FILE_ZONE_PREFIX = "zoneFile_";

    /**
     * Request codes are plain ints. Most lie between 1008 and 1020, while the push permission code
     * sits apart at 190.
     */
    public static final int REQUEST_LOGIN_FOR_APP = 1009;
    public static final int REQUEST_LOGIN_FOR_ARTICLES = 1010;
    public static final int REQUEST_PERMISSION_PUSH = 190;
    public static final int REQUEST_LOGIN_FOR_LOGOUT = 1011;
    public static final int REQUEST_SUBSCRIPTIONS_PURCHASE = 1012;
    public static final int REQUEST_LOGIN_FOR_READER = 1008;

    /**
     * This is a key name, not a request code; the GDPR dialog's request code is
     * REQUEST_GDPR_DIALOG below.
     */
    public static final String GDPR_DIALOG_RESPONSE = "GDPR_dialog_response";

    public static final int REQUEST_LOGIN_FOR_COMMENTS = 1014;
    public static final int REQUEST_LOGIN_FOR_FACEBOOK_COMMENTS = 1015;

    public static final int REQUEST_SUBSCRIPTIONS_WINDOW = 1016;
    public static final int REQUEST_DATA_CAPTURE_FORM = 1016;
    public static final int REQUEST_CUSTOM_LAUNCHER = 1017;
    public static final int REQUEST_LOGIN_FOR_SUPPLEMENTS = 1018;
    public static final int REQUEST_HELP_SCREEN = 1019;
    public static final int REQUEST_GDPR_DIALOG = 1020;

    //Version Preference Constants
    public static final String VERSION_APP = "app-version";
    public static final String VERSION_DEV = "dev-version";
    /**
     * Not final, unlike its neighbours, so it can be reassigned at run time. It starts as
     * Color.GRAY from the Android graphics package.
     */
    public static int VERSION_COLOR = Color.GRAY;

    //Tab Configuration Constants
    public static final String HOME = "Home";
    public static final String SECTIONS = "Sections";
    /**
     * Holds the same string as SECTIONS, "Sections", so code comparing against either one matches
     * the other.
     */
    public static final String DEFAULT_ZONE = "Sections";
    public static final String FEED_DIR = "feeds";

    //Section Template Types
    public static final String TEMPLATE_SATURN = "Saturn";
    /**
     * The value is "LaLib", not a form of the constant's name, so string matches must use that
     * exact value.
     */
    public static final String TEMPLATE_PLUTO = "LaLib";
    public static final String TEMPLATE_NEPTUNE = "Neptune";
    public static final String SECTION_ARTICLES = "SectionArticles";

    //Navigation Button Options
    public class Navigation
    {
        /**
         * Action ids are all lower case except openSettings, so an exact string match needs that
         * capital S.
         */
        public static final String NAV_SHARE = "share";
        public static final String NAV_OPENMENU = "openmenu";
        public static final String NAV_OPEN_SETTINGS = "openSettings";
        public static final String NAV_CLOSE= "close";
        public static final String NAV_REFRESH = "refresh";
        public static final String NAV_READER_SEARCH = "readersearch";
        public static final String NAV_READER_BOOKMARKS = "readerbookmarks";
        public static final String NAV_OPENURL = "openurl";
        public static final String NAV_BOOKMARKS = "bookmarks";
        public static final String NAV_DOWNLOADS = "downloads";
        public static final String NAV_EPAPER = "epaper";
        public static final String NAV_FEEDBACK = "feedback";
        public static final String NAV_WEATHER = "weather";
        public static final String NAV_SEARCH = "search";
        public static final String NAV_SAVE = "save";
        public static final String NAV_SETTINGS = "settings";
        public static final String NAV_LOGO = "logo";
    }

    //Advert Types
    public class Adverts
    {
        /**
         * Advert type names mix cases: mpu is lower case, while the others start with a capital
         * letter.
         */
        public static final String BANNER = "Banner";
        public static final String READER = "Reader";
        public static final String MPU = "mpu";
        public static final String READER_POPUPS = "ReaderPopups";
        public static final String INTERSTITIAL = "Interstitial";
        public static final String INTERSTITIAL_ARTICLES = "ArticleInterstitial";
        public static final String INTERSTITIAL_SECTIONS = "SectionInterstitial";
    }

    //Analytics Types
    public class Analytics
    {
        /**
         * Short constant names stand for longer values; for example, GA is "GoogleAnalytics" and
         * FB is "Facebook".
         */
        public static final String OMNITURE = "Omniture";
        public static final String GA = "GoogleAnalytics";
        public static final String FB = "Facebook";
        public static final String ATI = "ATInternet";
        public static final String ALTETRA = "AlteTra";
        public static final String NETMETRIX = "Netmetrix";
        public static final String COMSCORE = "Comscore";
        public static final String SPRING = "Spring";
        public static final String TEALIUM = "Tealium";
    }

    //Dialogs and Popups available to be shown
    public static final String FLAG_SHOWN_HELP = "shownHelpForm";
    public static final String FLAG_SHOWN_DATA_CAPTURE_FORM = "shownDataCaptureForm";
    public static final String FLAG_NIGHTMODE = "isNightMode";
    public static final String FLAG_TERMS_ACCEPTED = "acceptedTermsAndConditions";

    //User Details & Preferences
    public static final String USER_PREFS = "userPreferences";

    //Bundle Keys
    public static final String BUNDLE_META = "metaObj";
    public static final String BUNDLE_SECTION = "section";
    public static final String BUNDLE_ARTICLE = "article";
    public static final String ARGS_ARTICLE_TEXT_STEP = "currentTextSize";
    public static final String ARGS_HEADER_TEXT_STEP = "currentHeaderTextSize";
    public static final String ARGS_HEADLINE_TEXT_STEP = "currentHeadlineTextSize";
    public static final String ARGS_SUMMARY_TEXT_STEP = "currentSummaryTextSize";
    public static final String ARGS_MAIN_TEXT_STEP = "currentMainTextSize";
    public static final String ARGS_OTHER_TEXT_STEP = "currentOtherTextSize";
    public static final String ARGS_PAYMENTS_SINGLEEDITION = "singleedition";

    //Prefs Keys
    public static final String PREFS_KEY_ALREADY_SHOWN_HELP = "PREFS_KEY_ALREADY_SHOWN_HELP";

    //Prefs Keys
    public static final String SETTINGS_PUSH_TOKEN = "push-token";

    //Default hardcoded strings
    public static final String DEFAULT = "Default";

    //Article Advert Types
    public static final String AD_ARTICLE = "Article";

    public static final String JSON_LAST_UPDATED = "Last_Updated";

    public static final String DRAWABLE = "drawable://";

    public class ReaderRelated
    {
        public static final String PAGEGROUP_ISDOUBLE = "pagegroup_isdouble";
        public static final String PAGEGROUP_READERPAGES = "pagegroup_readerpages";

        public static final String KEYS_ARTICLE_POPUP_TEXT_SIZE_STEP = "articlePopupTextSizeStep";
    }
}
