/*
 * Holds the string constants and two helpers used to build Tealium tracking data. The nested
 * classes group data keys (NamedProperties, EventProperties) and values (States, Values,
 * PageType). Because they are compile-time constants, they can serve as switch case labels, which
 * TealiumPro uses for the page and previous-page keys. getArticleParentName reformats an edition
 * date, and getCurrentRegion maps a publication name to one of the region values.
 */
package com.sollario.mustachetest.component.tracking.tealium;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Consts for Tealium tracking
 */
public class TealiumProConsts {

    public static final boolean IS_DEBUG = true;

    public static final String CALL_TYPE_EVENT = "event";
    public static final String CALL_TYPE_VIEW = "view";

    public static final String TEALIUM_TAG = "TealiumPro";

    //Hard coded, site specific properties
    public static final String SITE_NAME = "herald classic android app";

    //Pass in a date String (dd/MM/yyyy) to get the String for the ARTICLE_PARENT_NAME param
    public static String getArticleParentName(String editionDate)
    {
        // The date is parsed with the dd/MM/yyyy pattern and reformatted with a full weekday name
        // and an abbreviated month name. Both formats use the device's default locale, because no
        // Locale is given. Parsing is lenient by default, so an out-of-range day rolls into the
        // next month instead of failing. Input that cannot be parsed, or null, is caught and gives
        // null.
        String parsedDate = null;
        try{
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            Date articleDate = format.parse(editionDate);
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMM yyyy");
            parsedDate = sdf.format(articleDate);
        }
        catch (Exception ex){ex.printStackTrace();}

        return parsedDate;
    }

    //Pass in a publication name to get the corresponding region for your site
    public static String getCurrentRegion(String publication)
    {
        // The region starts as england, so only the two listed names change it. Lower-casing with
        // the English locale makes the match case-insensitive for those exact names, and any other
        // name, including an empty one, falls back to england. A null publication throws
        // NullPointerException, which this method does not catch.
        String region = Values.ENGLAND;
        switch (publication.toLowerCase(Locale.ENGLISH))
        {
            case "the scottish sun":
                region = Values.SCOTLAND;
                break;
            case "the irish sun":
                region = Values.IRELAND;
                break;
        }
        return region;
    }


    /**
     * Tracking constants, separated into states, properties, values, etc.
     */

    public class States
    {
        public static final String LOGIN = "login";
        public static final String PAGE = "page";

        public static final String LOGIN_FAILED = "login failed";
        public static final String EDITION_STARTING_PAGE = "edition starting page";
        public static final String EDITION_TYPE_SELECTION = "edition type selection page";
        public static final String EDITION_SELECTION = "edition selection";
        public static final String EDITION_SELECTION_PAGE = "edition selection page";
        public static final String FORGOTTENPW_EMAIL = "forgotten password:enter email";
        public static final String FORGOTTENPW_SUBMITTED = "forgotten password:email submitted";
    }

    /**
     * Keys of the data map sent with each call. trackState compares the downloaded config's
     * variable values against these key strings, so a config refers to a param by writing its key
     * as the value.
     */
    public class NamedProperties
    {
        public static final String CALL_TYPE = "call_type";

        /**
         * applyDefaults sets connection_type, orientation and app_version on every tracked call,
         * overwriting any value the caller supplied.
         */
        public static final String CONNECTION_TYPE = "connection_type";
        public static final String ORIENTATION = "orientation";
        public static final String DEVICE = "device";
        public static final String APP_VERSION = "app_version";
        public static final String CUSTOMER_TYPE = "customer_type";
        public static final String CUSTOMER_ID = "customer_id";

        /**
         * These three are the only keys savePreviousStateData remembers between calls.
         */
        public static final String PAGE_NAME = "page_name";
        public static final String PAGE_SECTION = "page_section";
        public static final String PAGE_SITE_NAME = "page_site_name";
        public static final String PAGE_SITE_REGION = "page_site_region";
        public static final String PAGE_TYPE = "page_type";

        /**
         * Each one is used both as a key and as its own placeholder value: TealiumPro puts key =
         * value, and loadPreviousStateData replaces that value with the remembered page_name,
         * page_section or page_type respectively, or with null.
         */
        public static final String PREV_PAGE_NAME = "previous_page_name";
        public static final String PREV_PAGE_SECTION = "previous_page_section";
        public static final String PREV_PAGE_TYPE = "previous_page_type";

        public static final String PAGE_NUMBER = "page_number";

        public static final String ARTICLE_PARENT_NAME = "article_parent_name";
    }

    public class Values
    {
        public static final String CLICK = "click";

        /**
         * applyDefaults reports portrait only for a portrait configuration and landscape for
         * anything else.
         */
        public static final String ORIENTATION_PORTRAIT = "portrait";
        public static final String ORIENTATION_LANDSCAPE = "landscape";

        public static final String ENGAGEMENT = "engagement";
        public static final String DOWNLOAD = "download";
        public static final String NAVIGATION = "navigation";

        public static final String DOWNLOAD_AUTOMATIC = "automatic download";
        public static final String DOWNLOAD_MANUAL = "manual download";

        public static final String SUN_EDITION_OPEN = "herald edition:open:";
        public static final String SUN_EDITION_DELETE = "herald edition:delete:";
        public static final String DELETE_MODE_ENABLED = "delete mode:enabled";
        public static final String DELETE_MODE_DISABLED = "delete mode:disabled";
        public static final String EDITIONS_ICON = "editions icon";

        public static final String EDITION_TYPE_SELECTION = "edition type:selection";
        public static final String INFO_NAVIGATION = "info and navigation";

        public static final String HOMEPAGE = "homepage";

        public static final String SUN_EDITION = "herald edition";

        public static final String STATE_LAUNCH_LOGIN = "app launch and login";
        public static final String LAUNCH_LOGIN = "launch and login";

        public static final String STATE_EDITION_TYPE_SELECTION = "edition type : selection";

        public static final String EDITION_SELECTION = "edition selection";
        public static final String STATE_EDITION_CONTENT_PAGE = "edition content page";

        public static final String SECTIONS_PANEL_EXPOSE = "sections panel:expose:";
        public static final String SECTIONS_PANEL_HIDE = "sections panel:hide:";
        public static final String STORIES_PANEL_EXPOSE = "stories panel:expose:";
        public static final String STORIES_PANEL_HIDE = "stories panel:hide:";
        public static final String STORIES_PANEL_SELECTION = "stories panel:selection:page:";
        public static final String SECTIONS_PANEL_SELECTION = "stories panel : selection : page";
        public static final String ADDITIONAL_CONTENT_PANEL_EXPOSE = "additional content panel:page <n>:expose";
        public static final String ADDITIONAL_CONTENT_PANEL_SELECTION = "additional content panel:page <n>:selection:";
        public static final String DOWNLOAD_COMPLETE = "download complete";
        public static final String SETTINGS_PANEL_SELECTION = "settings panel : selection : ";

        public static final String SETTINGS_OPEN_SUB = "settings:open";
        public static final String SETTINGS_CLOSE_SUB = "settings:close";

        public static final String SETTINGS_OPEN_MAIN_PANEL = "settings:open main panel";
        public static final String SETTINGS_CLOSE_MAIN_PANEL = "settings:close main panel";

        /**
         * The possible results of getCurrentRegion; england is the fallback for any unlisted
         * publication.
         */
        public static final String ENGLAND = "england";
        public static final String SCOTLAND = "scotland";
        public static final String IRELAND = "ireland";

    }

    public class EventProperties
    {
        //Downloads
        public static final String DOWNLOAD_ACTION = "event_download_action";
        public static final String DOWNLOAD_NAME = "event_download_name";
        public static final String DOWNLOAD_TYPE = "event_download_type";

        //Navigation
        public static final String NAVIGATION_ACTION = "event_navigation_action";
        public static final String NAVIGATION_NAME = "event_navigation_name";
        public static final String NAVIGATION_BROWSING_METHOD = "event_navigation_browsing_method";

        //Engagement
        public static final String ENGAGEMENT_NAME = "event_engagement_action";
        public static final String ENGAGEMENT_ACTION = "event_engagement_action";
        public static final String ENGAGEMENT_BROWSING_METHOD = "event_engagement_browsing_method";

        public static final String EVENT_LOGOUT_START = "logout : start";
        public static final String EVENT_LOGOUT_ABORTED = "logout : abort";
        public static final String EVENT_LOGOUT_CONFIRMED = "logout : confirmation";
    }

    public class PageType
    {
        public static final String TYPE_LOGIN = "login";
        public static final String TYPE_LOGIN_FORGOT_PASSWORD = "forgotten password";
        public static final String TYPE_LOGIN_WINDOW = "access option page";
        /**
         * The home and reader types reuse the Values strings, so changing those strings changes
         * these types as well.
         */
        public static final String TYPE_HOME = Values.HOMEPAGE;
        public static final String TYPE_READER = Values.STATE_EDITION_CONTENT_PAGE;
        public static final String TYPE_INTRO = "intro screen";
        public static final String TYPE_ZONES = "edition type selection";
    }

}
