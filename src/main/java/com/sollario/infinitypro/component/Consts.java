/*
 * Holds app-wide constants: storage file names, menu positions, types and actions, layout template
 * names, analytics and advert kinds, bundle and argument keys, JSON and article field keys, int
 * codes, and a few default values and build flags. The nested classes only group related constants
 * and are referenced through the outer class, for example Consts.MenuConfig.TYPE_SEARCH. The
 * string values are matched exactly, so spelling, case, underscores and spaces all matter.
 */
package com.sollario.infinitypro.component;

import android.graphics.Color;

public class Consts {
    /**
     * The value is "feeds", which InfinityHttpRetriever's shortest constructor passes as its own
     * literal, so changing this constant does not change that default.
     */
    public static final String FEED_DIR = "feeds";
    public static final String FILE_PREFS="prefsFile";
    public static final String FILE_PREFS_DOWNLOADINGEDITION ="prefsFileDownloadingEdition";
    public static final String FILE_PREFS_PUBLICATION ="prefsFilePublication";
    public static final String FILE_PREFS_PUBLICATIONNAME ="prefsFilePublicationName";
    public static final String FILE_PUSHSUITE_PREFS = "pushSuitePrefs";


    /**
     * These are inner, not static, nested classes. Java lets them declare static final fields only
     * when the values are compile-time constants, as all of these are, so adding any other static
     * member would not compile unless the class is made static.
     */
    public class Bundles {
        public static final String BUNDLE_PUSH = "pushNotification";
    }

    /**
     * Holds three separate families of values: POSITION_ for where an item sits, TYPE_ for what
     * the item is, and ACTION_ for what it does.
     */
    public class MenuConfig {
        public static final String POSITION_LEFT = "LEFT_ITEM";
        public static final String POSITION_RIGHT = "RIGHT_ITEM";

        public static final String TYPE_TERMS = "TERMS";
        public static final String TYPE_CONTACT = "CONTACT";
        public static final String TYPE_SEARCH = "SEARCH";
        public static final String TYPE_WEATHER = "WEATHER";
        public static final String TYPE_SCOOP = "SCOOP";
        public static final String TYPE_LEGALS = "LEGALS";
        public static final String TYPE_SAVED = "SAVED";
        public static final String TYPE_EPAPER = "EPAPER";
        public static final String TYPE_EPAPER_SUPPLEMENT = "EPAPERSUPPLEMENT";
        public static final String TYPE_EDITION = "EDITION";
        public static final String TYPE_DOWNLOADS = "DOWNLOADS";
        public static final String TYPE_SECTIONORDER = "SECTIONORDER";
        public static final String TYPE_SUPPLEMENT = "SUPPS";
        public static final String TYPE_PUZZLE = "PUZZLES";
        public static final String TYPE_CUSTOM = "CUSTOM";
        public static final String TYPE_SECTION = "SECTION";
        public static final String TYPE_SETTINGS = "SETTINGS";
        public static final String TYPE_FAQ = "FAQ";
        public static final String TYPE_HELP = "HELP";
        public static final String TYPE_MOREAPPS = "MOREAPPS";
        /**
         * This is the only value in the class that contains a space, and any matching string has
         * to include it.
         */
        public static final String TYPE_YOURSCOOP = "YOUR SCOOP";


        /**
         * The action values share no spelling with the type values, so a type string never matches
         * an action.
         */
        public static final String ACTION_URL = "OPEN_URL";
        public static final String ACTION_MOREAPPS = "OPEN_MOREAPPS";
        public static final String ACTION_TEXTVIEW = "TEXT_VIEW";
        public static final String ACTION_OPENEDITION = "OPEN_EDITION";
        public static final String ACTION_OPENCUSTOM = "OPEN_CUSTOM";
    }

    public class Templates {
        /**
         * TEMPLATE_PANEL holds the same value as TEMPLATE_PANEL_SECTION_FRONTPAGE, and
         * TEMPLATE_TILES the same as TEMPLATE_NEWS_SECTION_FRONTPAGE, so a template string equal
         * to one also equals the other.
         */
        public static final String TEMPLATE_CARD = "CardTemplate";
        public static final String TEMPLATE_PANEL = "Panel_Section_A";
        public static final String TEMPLATE_TILES = "News_LongContent_A";
        public static final String TEMPLATE_TABLE = "Mag_Content_B";

        public static final String TEMPLATE_ARCHIVE_A = "Archive_A";

        /**
         * Both magazine front-page constants hold "Mag_LongFront_B", so comparing a template
         * against them cannot tell a section front page from the main front page.
         */
        public static final String TEMPLATE_MAGAZINE_SECTION_FRONTPAGE = "Mag_LongFront_B";
        public static final String TEMPLATE_MAGAZINE_FRONTPAGE = "Mag_LongFront_B";

        //News Sections
        public static final String TEMPLATE_NEWS_SECTION_FRONTPAGE = "News_LongContent_A";
        public static final String TEMPLATE_NEWS_FRONTPAGE = "News_LongFront_A";

        //Panel Sections
        public static final String TEMPLATE_PANEL_SECTION_FRONTPAGE = "Panel_Section_A";
        public static final String TEMPLATE_PANEL_FRONTPAGE = "Panel_Front_A";


        //Editorial
        public static final String TEMPLATE_EDITORIAL_STANDARDPAGE = "Editorial_SectionPage_A";
        public static final String TEMPLATE_EDITORIAL_FRONTPAGE = "Editorial_Front_A";
        public static final String TEMPLATE_EDITORIAL_SECTION_FRONTPAGE = "Editorial_SectionFront_A";

        //Publication Templates
        public static final String TEMPLATE_PUBLICATION_SINGLE = "Luna";
        public static final String TEMPLATE_PUBLICATION_MULTIPLE = "Vulcan";
        public static final String TEMPLATE_PUBLICATION_HIGHLIGHT = "Sirius";
    }

    public class Analytics {
        public static final String GA = "GoogleAnalytics";
        public static final String OMNITURE = "Omniture";
    }

    public class Adverts {
        public static final String HOME = "Home";
        public static final String READER = "Reader";
        public static final String BANNER = "Banner";
        public static final String INTERSTITIAL = "Interstitial";
    }

    public class ReaderBundleKeys {
        /**
         * Keys mix upper case and camel case, and the code that writes a value and the code that
         * reads it must use the same constant to find it.
         */
        public static final String READER_BUNDLE_PUBGUID = "PUBLICATIONGUID";
        public static final String READER_BUNDLE_PUBNAME = "PUBLICATIONNAME";
        public static final String READER_BUNDLE_EGUID = "EDITIONGUID";
        public static final String READER_BUNDLE_ENAME = "EDITIONNAME";
        public static final String READER_BUNDLE_EDATE = "editionDate";
        public static final String READER_BUNDLE_PAGECOUNT = "pageCount";
        public static final String READER_BUNDLE_LOGGED_IN = "loggedIn";
        public static final String READER_BUNDLE_PAGENUM = "PAGENUMBER";
        public static final String READER_BUNDLE_PAGE_LIMIT = "pageLimit";
    }

    public class LoginRelated {
        public static final String ARGS_LOGIN_PROVIDER = "SOLLARIO";
        public static final String ARGS_LOGIN_EMAIL = "loginEmail";
        public static final String ARGS_LOGIN_PASSWORD = "loginPassword";
        public static final String ARGS_LOGIN_EXPIRY = "loginExpiry";
    }

    public class Requests {
        /**
         * The values 786, 1685 and ACTIVITY_LOGIN's 4321 are all different, so none of them can be
         * mistaken for another where these codes are compared.
         */
        public static final int REQUEST_LOCATION_SERVICE = 786;
        public static final int REQUEST_PUBLICATIONSELECTOR = 1685;
    }

    /**
     * This shares its simple name with the Article model in com.sollario.infinitypro.object, so a
     * file that imports both has to qualify one of them.
     */
    public class Article {
        public static final String ARTICLE_UNIQUE_ID = "UniqueID";
        public static final String ARTICLE_FEED_ID = "FeedID";
        public static final String ARTICLE_HEADLINE = "Headline";
        /**
         * The key string is "Summary", even though the constant is named for a sub-headline.
         */
        public static final String ARTICLE_SUB_HEADLINE = "Summary";
        public static final String ARTICLE_IMAGE = "Image";
        public static final String ARTICLE_DESCRIPTION_SHORT = "ShortDescription";
        public static final String ARTICLE_DESCRIPTION = "Description";
        public static final String ARTICLE_AUTHOR = "Author";
        /**
         * The spelling differs from JSON_LAST_UPDATED ("Last_Updated") and FEED_LAST_UPDATE
         * ("lastUpdateTime"), so these keys are not interchangeable.
         */
        public static final String ARTICLE_LAST_UPDATED = "LastUpdated";
        public static final String ARTICLE_SHARELINK = "ShareLink";
        public static final String ARTICLE_MONGO_ID = "MongoID";
        public static final String ARTICLE_RELATED_ARTICLES = "RelatedArticles";
        public static final String ARTICLE_IMAGE_TITLE = "ImageTitle";
        public static final String ARTICLE_IMAGE_CAPTION = "ImageCaption";
        public static final String ARTICLE_IMAGE_COPYRIGHT = "ImageCopyright";
        public static final String ARTICLE_VIDEO = "Video";
        public static final String ARTICLE_VIDEO_CAPTION = "VideoCaption";
        public static final String ARTICLE_VIDEO_THUMB = "VideoThumb";
        public static final String ARTICLE_ISDIRTY = "IsDirty";

        /**
         * Multimedia Keys
         */
        public static final String ARTICLE_MULTIMEDIA_IMAGES = "Images";
        public static final String ARTICLE_MULTIMEDIA_GALLERIES = "Galleries";
        public static final String ARTICLE_MULTIMEDIA_VIDEOS = "Videos";
    }

    public class WebBrowser {
        public static final String WEBBROWSER_WEBDATA = "webData";
        public static final String WEBBROWSER_WEBTITLE = "webTitle";
        public static final String WEBBROWSER_WEBURL = "webUrl";
        public static final String WEBBROWSER_WEBNOMENUITEMS = "webNoMenuItems";
        public static final String WEBBROWSER_OPENNATIVEBROWSER = "webOpenNativeBrowser";
    }


    /**
     * These JSON keys are capitalized, with underscores only in "Last_Updated".
     */
    public static final String JSON_SECTION_ID = "SectionID";
    public static final String JSON_INDEX = "Index";
    public static final String JSON_DATA  = "Data";
    public static final String JSON_ARTICLES = "Articles";
    public static final String JSON_LAST_UPDATED = "Last_Updated";

    /**
     * Each prefix ends in an underscore and is the leading part of the matching template names in
     * Templates, for example "Editorial_" in "Editorial_Front_A", "Panel_" in "Panel_Section_A"
     * and "Mag_" in "Mag_Content_B".
     */
    public static final String SECTION_TYPE_EDITORIAL = "Editorial_";
    public static final String SECTION_TYPE_NEWS = "News_";
    public static final String SECTION_TYPE_PANEL = "Panel_";
    public static final String SECTION_TYPE_MAG = "Mag_";

    public static final String FEED_LAST_UPDATE = "lastUpdateTime";
    public static final String FEED_LAST_UPDATE_MILLIS = "lastUpdateTimeMillis";

    public static final String ARGS_UPDATE_ENABLED ="updateEnabled";
    public static final String ARGS_UPDATE_INTERVAL ="updateInterval";
    public static final String ARGS_ISONLINE ="isOnline";
    public static final String ARGS_FROM_MAIN ="fromMenu";
    public static final String ARGS_SHOWN_HELP ="shownHelpScreen";
    public static final String ARGS_POSTCODE ="postCode";
    public static final String ARGS_ARTICLE ="selectedArticle";

    public static final String TABS_IGNORED ="Advert";

    public static final int ACTIVITY_LOGIN = 4321;

    /**
     * defaultBgColor is an Android colour int, while defaultBgGrey is an "rgb(...)" text string,
     * so the two are in different formats and cannot stand in for each other.
     */
    public static final int defaultBgColor = Color.WHITE;
    public static final String defaultBgGrey ="rgb(190, 190, 190)";

    public static final int APPID_EVENINGSTANDARD = 493;

    /**
     * This is stored as the string "2h", not as a number.
     */
    public static final String REFRESH_EDITION = "2h";

    /**
     * Both flags are compile-time constants, so javac leaves out any code inside an if guarded by
     * a false value; changing a flag needs a rebuild and cannot happen at run time.
     */
    public static final boolean isDebug = false;
    public static final boolean isTestPurchases = false;
}
