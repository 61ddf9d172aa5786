/*
 * Holds the fixed strings for menu item types and actions as public constants, compared as exact
 * values.
 */
package com.sollario.dynamicmenu.utils;

public class MenuConsts {
    public static final String MENU_ITEM_TYPE_NORMAL = "normal";

    public static final String MENU_ITEM_TYPE_ARTICLE = "article";

    public static final String MENU_ITEM_TYPE_SECTION_HEADER = "sectionheader";

    /**
     * Shares the value "sections" with MENU_ITEM_ACTION_SECTIONS, so a string equal to one also
     * equals the other.
     */
    public static final String MENU_ITEM_TYPE_SECTIONS = "sections";

    public static final String MENU_ITEM_TYPE_SECTION = "section";

    public static final String MENU_ITEM_TYPE_IMAGE = "image";

    /**
     * Same value as MENU_ITEM_TYPE_FAVOURITES.
     */
    public static final String MENU_ITEM_ACTION_FAVOURITES = "favourites";

    public static final String MENU_ITEM_ACTION_SECTIONS = "sections";

    public static final String MENU_ITEM_TYPE_HEADLINES = "headlines";

    public static final String MENU_ITEM_TYPE_FAVOURITES = "favourites";

    public static final String MENU_ITEM_TYPE_LOGOUT = "logout";

    public static final String MENU_ITEM_TYPE_SEARCH = "search";

    /**
     * Same value as MENU_ITEM_TYPE_SEARCH.
     */
    public static final String MENU_ITEM_ACTION_SEARCH = "search";

    /**
     * This value is the only mixed-case one here, so a case-sensitive equals matches only
     * "readerMenuHeader" written exactly so.
     */
    public static final String MENU_ITEM_TYPE_READER_MENU_HEADER = "readerMenuHeader";

    public static final String MENU_ITEM_TYPE_SETTINGS_HEADER = "settingsheader";

    public static final String MENU_ITEM_TYPE_SETTINGS_PUSH_TOKEN = "push-token";

    public static final String MENU_ITEM_TYPE_SETTINGS_VERSION_APP = "app-version";

    public static final String MENU_ITEM_TYPE_SETTINGS_VERSION_DEV = "dev-version";

    public static final String MENU_ITEM_ACTION_EPAPER = "epaper";

    public static final String MENU_ITEM_ACTION_WEBVIEW = "webview";

    public static final String MENU_ITEM_ACTION_SETTINGS = "settings";

}
