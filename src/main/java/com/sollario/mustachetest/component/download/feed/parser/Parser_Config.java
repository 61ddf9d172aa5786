/*
 * Turns the app's configuration JSON text into an AppConfig_Root tree. parseAppConfig looks up
 * each known top-level key and passes its object or array to a parse method for that section,
 * which builds the matching config object, often through shared helpers such as parseFont,
 * parseMenu, parseLaunchButton or parseItems. Each method catches and prints its own exceptions
 * and then returns null or a partly filled result, so one bad section is skipped instead of
 * failing the whole parse. The static fields isPhone, isXLargeTablet, mContext,
 * mDefaultKeyLineColour and mWeatherText are read during parsing, so they need their values before
 * parseAppConfig runs. Section zones are merged with per-zone state loaded from disk, and article
 * font sizes are scaled by, and partly written back to, the user's shared preferences.
 */
package com.sollario.mustachetest.component.download.feed.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.object.AdvertSizes;
import com.sollario.infinitypro.object.ES_FauxMenuItem;
import com.sollario.infinitypro.object.PushSuiteConfig;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.utils.ProStaticUtils;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.io.SavedObjectsIO;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.config.AppConfig_Border;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.mustachetest.object.config.AppConfig_CustomLaunchButton;
import com.sollario.mustachetest.object.config.AppConfig_CustomLaunchScreen;
import com.sollario.mustachetest.object.config.AppConfig_DataCaptureForm;
import com.sollario.mustachetest.object.config.AppConfig_Fill;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Font;
import com.sollario.mustachetest.object.config.AppConfig_FontSetting;
import com.sollario.mustachetest.object.config.AppConfig_FontSettingNative;
import com.sollario.mustachetest.object.config.AppConfig_Fonts;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.mustachetest.object.config.AppConfig_Menu;
import com.sollario.mustachetest.object.config.AppConfig_Mixed_Reader;
import com.sollario.mustachetest.object.config.AppConfig_Placeholder;
import com.sollario.mustachetest.object.config.AppConfig_Placeholders;
import com.sollario.mustachetest.object.config.AppConfig_Scroller;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;
import com.sollario.mustachetest.object.config.AppConfig_Settings;
import com.sollario.mustachetest.object.config.AppConfig_Templates;
import com.sollario.mustachetest.object.config.AppConfig_Weather;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_Button;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_DropList;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_DropListOption;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_KeyLine;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_Text;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuHeader;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuHeader_Close;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuItemSetting;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuItemSetting_Border;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuItemSetting_SectionHeader;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabs;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_InAppPurchase;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method is static and the only state is the static fields below, so the class is used
 * without creating an instance, and two parses in a row share those fields.
 */
public class Parser_Config {
    /**
     * Device flags read during parsing: isPhone picks the "Phone" or "Tablet" branch of
     * Placeholders, while isXLargeTablet picks the "Tablet" or "Phone" branch of Advertising. The
     * two sections can therefore pick different branches on the same device.
     */
    public static boolean isPhone, isXLargeTablet;
    /**
     * Used to load saved section zones in parseSectionsZones and to read the default privacy text
     * in parseSubscriptions. It has to be set before parsing reaches either section, because
     * parseSubscriptions calls getString on it even when the JSON gives its own policyCopy.
     */
    public static Context mContext;
    /**
     * mDefaultKeyLineColour fills any header whose keyLineTint is empty. mWeatherText replaces the
     * {{weather}} marker in menu tab item text, so it must hold text before a menu that uses the
     * marker is parsed.
     */
    public static String mDefaultKeyLineColour, mWeatherText;

    /**
     * Builds the root config. It returns null only when the text is not valid JSON or an exception
     * escapes a step here. Otherwise it returns a root in which only the sections that were
     * present and parsed to a non-null value are set. Sections are independent: a missing or
     * malformed key leaves the matching root field at whatever AppConfig_Root sets by default.
     * Keys are case-sensitive, so "Flatplan", "Colors" and "SectionsZones" must be spelled
     * exactly.
     */
    public static AppConfig_Root parseAppConfig(final String feed) {
        try {
            JSONObject rootObj = new JSONObject(feed);
            if (rootObj != null) {

                // Get the root object
                AppConfig_Root mRootObject = new AppConfig_Root();

                // Root Dictionary items //
                JSONObject node = rootObj.optJSONObject("Flatplan");
                if (node != null) {
                    // The result is keyed first by each Flatplan child name and then by a sub key,
                    // or "Default" for a single plan, each holding a list of design ids. A null
                    // result, when nothing usable was found, leaves mFlatplans unset.
                    final HashMap<String, HashMap<String, ArrayList<AppConfig_FlatPlan>>> flatPlans = parseFlatplan(node);
                    if (flatPlans != null) {
                        mRootObject.mFlatplans = flatPlans;
                    }
                }

                // The top-level menu. The Reader section can carry a second menu, parsed by the
                // same method further down.
                node = rootObj.optJSONObject("Menu");
                if (node != null) {
                    final AppConfig_Menu menu = parseMenu(node);
                    if (menu != null) {
                        mRootObject.mMenu = menu;
                    }
                }

                node = rootObj.optJSONObject("Settings");
                if (node != null) {
                    // The Settings object feeds two parsers. General settings and the push
                    // credentials are plain keys on the same object, so both read from this one
                    // node.
                    final AppConfig_Settings settings = parseAppSettings(node);
                    if (settings != null) {
                        mRootObject.mSettings = settings;
                    }
                    // Null unless all three credential strings are present, in which case mPush
                    // keeps its default.
                    final PushSuiteConfig pushSuite = parseAppPush(node);
                    if (pushSuite != null) {
                        mRootObject.mPush = pushSuite;
                    }
                }

                node = rootObj.optJSONObject("Weather");
                if (node != null) {
                    // The weather source is read here, but the weather text substituted into menus
                    // comes from the static mWeatherText and not from this object.
                    final AppConfig_Weather weather = parseWeather(node);
                    if (weather != null) {
                        mRootObject.mWeather = weather;
                    }
                }

                node = rootObj.optJSONObject("Fonts");
                if (node != null) {
                    // Fonts parsing also reads and may write the user's text size preferences, so
                    // it depends on the application instance being available.
                    final AppConfig_Fonts fonts = parseFonts(node);
                    if (fonts != null) {
                        mRootObject.mFonts = fonts;
                    }
                }

                node = rootObj.optJSONObject("Subscriptions");
                if (node != null) {
                    // The subscriptions parse reads a string resource through mContext for its
                    // default policy text.
                    final AppConfig_Subscriptions subscriptions = parseSubscriptions(node);
                    if (subscriptions != null) {
                        mRootObject.mSubscriptions = subscriptions;
                    }
                }

                node = rootObj.optJSONObject("Analytics");
                if (node != null) {
                    final HashMap<String, String> configs = parseAnalytics(node);
                    // An Analytics section with no usable type and url pairs parses to null, so
                    // mAnalytics stays unset instead of holding an empty map.
                    if (configs != null && configs.size() > 0) {
                        mRootObject.mAnalytics = configs;
                    }
                }

                node = rootObj.optJSONObject("Reader");
                if (node != null) {
                    // The reader config holds publications, zones and supplements, and can have
                    // its own menu.
                    final AppConfig_Mixed_Reader configs = parseReader(node);
                    if (configs != null) {
                        mRootObject.mReader = configs;
                    }
                }

                node = rootObj.optJSONObject("Templates");
                if (node != null) {
                    final AppConfig_Templates templates = parseTemplates(node);
                    if (templates != null) {
                        mRootObject.mTemplates = templates;
                    }
                }

                node = rootObj.optJSONObject("Colors");
                if (node != null) {
                    final HashMap<String, AppConfig_ColourScheme> configs = parseColourScheme(node);
                    // parseColourScheme can return an empty map when no child is an object, so the
                    // size check keeps mColourScheme unset in that case.
                    if (configs != null && configs.size() > 0) {
                        mRootObject.mColourScheme = configs;
                    }
                }

                node = rootObj.optJSONObject("Placeholders");
                if (node != null) {
                    // Which device branch of placeholders is read depends on isPhone at the time
                    // of the call.
                    final AppConfig_Placeholders configs = parsePlaceholders(node);
                    if (configs != null) {
                        mRootObject.mPlaceholders = configs;
                    }
                }

                node = rootObj.optJSONObject("Scroller");
                if (node != null) {
                    // parseScroller returns null unless hasScroller is "Yes" or "true", so a
                    // disabled scroller leaves mScroller unset instead of storing a disabled
                    // object.
                    final AppConfig_Scroller scroller = parseScroller(node);
                    if (scroller != null) {
                        mRootObject.mScroller = scroller;
                    }
                }

                node = rootObj.optJSONObject("CustomLaunchScreen");
                if (node != null) {
                    // Null only if an exception escapes; the launch screen is otherwise stored
                    // even when it has no actions.
                    final AppConfig_CustomLaunchScreen launchScreen = parseLaunchScreen(node);
                    if (launchScreen != null) {
                        mRootObject.mCustomLaunchScreen = launchScreen;
                    }
                }

                node = rootObj.optJSONObject("DataCaptureForm");
                if (node != null) {
                    // Fields with an unknown type are left out of the form but do not stop it from
                    // being stored.
                    final AppConfig_DataCaptureForm dataCaptureForm = parseDataCaptureForm(node);
                    if (dataCaptureForm != null) {
                        mRootObject.mDataCaptureForm = dataCaptureForm;
                    }
                }

                node = rootObj.optJSONObject("Advertising");
                if (node != null) {
                    // Adverts are read for one device branch only, chosen by isXLargeTablet; a
                    // null result means that branch was missing or yielded nothing.
                    final HashMap<String, HashMap<String, AppConfig_Advert>> advertising = parseAdvertising(node);
                    if (advertising != null) {
                        mRootObject.mAdvertising = advertising;
                    }
                }

                // Headers and SectionsZones are arrays rather than objects, so they are read with
                // optJSONArray; an object under either key is treated as missing.
                JSONArray nodeArray = rootObj.optJSONArray("Headers");
                if (nodeArray != null) {
                    HashMap<String, AppConfig_Header> map = parseHeaders(nodeArray);
                    if (map != null) {
                        mRootObject.mHeaders = map;
                    }
                }

                // Zones are merged with any state saved on disk as they are parsed, which needs
                // mContext to be set.
                nodeArray = rootObj.optJSONArray("SectionsZones");
                if (nodeArray != null) {
                    final ArrayList<AppConfig_SectionZone> sectionsZones = parseSectionsZones(nodeArray);
                    // When the array is empty parseSectionsZones returns null and mSectionZones is
                    // left unset; the default zone below is only added when the key is missing
                    // altogether.
                    if (sectionsZones != null) {
                        mRootObject.mSectionZones = sectionsZones;
                    }
                } else if (MustacheApplication.getInstance().mSectionsAllowReordering) {
                    // Reordering is allowed but no sections zone is configured, so add a default one
                    ArrayList<AppConfig_SectionZone> sectionsZones = new ArrayList<>();
                    // The single default zone has no section lists. Its locale comes from the
                    // device locale in lower case with hyphens, so a default locale of en_GB
                    // becomes "en_gb" and then "en-gb".
                    AppConfig_SectionZone defaultZone = new AppConfig_SectionZone();
                    defaultZone.mLocale = Locale.getDefault().toString().toLowerCase().replace("_", "-");
                    defaultZone.mName = "Sections";
                    sectionsZones.add(defaultZone);
                    sectionsZones.trimToSize();
                    mRootObject.mSectionZones = sectionsZones;
                }

                return mRootObject;
            }
        } catch (final Exception ex) {
            // Any exception, including invalid JSON text in the constructor above, is printed here
            // and the method falls through to return null.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Each child of the Flatplan object becomes an inner map. A child that has DesignID itself is
     * a single plan stored under "Default"; otherwise each of its array-valued keys becomes a list
     * of plans. For example {"Home":{"DesignID":"a"}} gives Home -> Default -> [a], and
     * {"Home":{"Mon":[{"DesignID":"b"}]}} gives Home -> Mon -> [b]. Plans with an empty DesignID
     * are dropped, empty lists and inner maps are left out, and null is returned when nothing
     * survives.
     */
    protected static HashMap<String, HashMap<String, ArrayList<AppConfig_FlatPlan>>> parseFlatplan(final JSONObject node) {
        try {
            final HashMap<String, HashMap<String, ArrayList<AppConfig_FlatPlan>>> flatplans = new HashMap<>();
            final Iterator<String> keys = node.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                // Children that are not objects, such as strings, numbers or arrays, are skipped.
                final JSONObject internalNode = node.optJSONObject(key);
                if (internalNode != null) {
                    final HashMap<String, ArrayList<AppConfig_FlatPlan>> internalFlatplans = new HashMap<>();
                    // The presence of DesignID, not its value, picks the single-plan form, so a
                    // child with an empty DesignID yields nothing even if it also has array keys.
                    if (internalNode.has("DesignID")) {
                        // Single flatplan defined directly on the node
                        AppConfig_FlatPlan flatplan = new AppConfig_FlatPlan();
                        flatplan.mDesignId = internalNode.optString("DesignID");
                        if (internalNode.has("Frequency")) {
                            // Frequency is copied only when present, so otherwise it keeps the
                            // AppConfig_FlatPlan default.
                            flatplan.mFrequency = internalNode.optString("Frequency");
                        }
                        if (!TextUtils.isEmpty(flatplan.mDesignId)) {
                            final ArrayList<AppConfig_FlatPlan> flatPlanList = new ArrayList<>();
                            flatPlanList.add(flatplan);
                            flatPlanList.trimToSize();
                            //Save the arraylist and add to the flatplans
                            internalFlatplans.put("Default", flatPlanList);
                        }
                    } else {
                        // Process the item as a new Object
                        final Iterator<String> internalKeys = internalNode.keys();
                        while (internalKeys.hasNext()) {
                            final String internalKey = internalKeys.next();
                            // Only array-valued keys are read in this form; other values beside
                            // them are ignored.
                            final JSONArray internalNodeArray = internalNode.optJSONArray(internalKey);
                            if (internalNodeArray != null) {
                                final int nodeCount = internalNodeArray.length();
                                if (nodeCount > 0) {
                                    //Get the length of the internal Array and parse each into an AppConfig_FlatPlan
                                    final ArrayList<AppConfig_FlatPlan> flatPlanList = new ArrayList<>();
                                    for (int i = 0; i < nodeCount; i++) {
                                        // Non-object array entries are skipped, so the list can be
                                        // shorter than the array.
                                        final JSONObject internalArrayNode = internalNodeArray.optJSONObject(i);
                                        if (internalArrayNode != null) {
                                            final AppConfig_FlatPlan flatplan = new AppConfig_FlatPlan();
                                            flatplan.mDesignId = internalArrayNode.optString("DesignID");
                                            if (internalArrayNode.has("Frequency")) {
                                                flatplan.mFrequency = internalArrayNode.optString("Frequency");
                                            }
                                            if (!TextUtils.isEmpty(flatplan.mDesignId)) {
                                                flatPlanList.add(flatplan);
                                            }
                                        }
                                    }
                                    //Trim off the excess off the array list
                                    flatPlanList.trimToSize();
                                    if (flatPlanList.size() > 0) {
                                        //Save the arraylist and add to the flatplans
                                        internalFlatplans.put(internalKey, flatPlanList);
                                    }
                                }
                            }
                        }
                    }
                    // Children that produced no plans are left out instead of being stored as
                    // empty maps.
                    if (internalFlatplans.size() > 0) {
                        flatplans.put(key, internalFlatplans);
                    }
                }
            }
            if (flatplans.size() > 0) {
                return flatplans;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the menu's width, background colour, tabs, header, type, style and opening side.
     * mOpenFrom is chosen from type first: any non-empty type other than "Tab" is treated as a
     * panel layout, and only a "Tab" or empty type looks at openFrom. Gravity constants are reused
     * as markers: LEFT and RIGHT for a side drawer, FILL for a double panel and CENTER for a
     * triple panel. Also used by parseReader for the reader's own menu.
     */
    public static AppConfig_Menu parseMenu(final JSONObject node) {
        try {
            AppConfig_Menu menuConfig = new AppConfig_Menu();
            // Parse standard config options
            menuConfig.mWidth = node.optInt("width");
            // A missing colour key reaches the converter as an empty string; the same holds for
            // every colour read in this class.
            menuConfig.mBackgroundColour = ProStaticUtils.convertRgbToColour(node.optString("backgroundColor"));

            JSONObject tabsObj = node.optJSONObject("tabs");
            if (tabsObj != null) {
                // parseTabs returns null only on an exception, and mTabs is then set to null.
                AppConfig_MenuTabs tabs = parseTabs(tabsObj);
                menuConfig.mTabs = tabs;
            }

            JSONObject headerObj = node.optJSONObject("header");
            if (headerObj != null) {
                AppConfig_MenuHeader header = parseMenuHeader(headerObj);
                menuConfig.mHeader = header;
            }
            String type = node.optString("type");
            menuConfig.mType = type;

            // For example type "DoublePanel" gives FILL whatever openFrom says. Type "Tab" or an
            // empty type falls through to openFrom, where an unrecognised value leaves mOpenFrom
            // unchanged and only a missing or empty openFrom defaults to LEFT. A non-empty type
            // other than Tab, DoublePanel or TriplePanel also leaves mOpenFrom unchanged.
            if (!TextUtils.isEmpty(type) && !type.equalsIgnoreCase("Tab")) {
                if (type.equalsIgnoreCase("DoublePanel")) {
                    menuConfig.mOpenFrom = Gravity.FILL;
                } else if (type.equalsIgnoreCase("TriplePanel")) {
                    menuConfig.mOpenFrom = Gravity.CENTER;
                }
            } else {
                String openFrom = node.optString("openFrom");
                if (!TextUtils.isEmpty(openFrom)) {
                    if (openFrom.equalsIgnoreCase("Right")) {
                        menuConfig.mOpenFrom = Gravity.RIGHT;
                    } else if (openFrom.equalsIgnoreCase("Left")) {
                        menuConfig.mOpenFrom = Gravity.LEFT;
                    } else if (openFrom.equalsIgnoreCase("DoublePanel")) {
                        menuConfig.mOpenFrom = Gravity.FILL;
                    } else if (openFrom.equalsIgnoreCase("TriplePanel")) {
                        menuConfig.mOpenFrom = Gravity.CENTER;
                    }
                } else {
                    menuConfig.mOpenFrom = Gravity.LEFT; // Default to the left when no side is given
                }
            }
            String styleMenu = node.optString("styleMenu");
            menuConfig.mStyleMenu = styleMenu;
            return menuConfig;
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the menu header with its colour, text, font, height and RelativeLayout alignment
     * rules for the title and the optional close control. The title is centred for any position
     * other than left or right, a missing one included, while the close control's position is left
     * at its default unless it is left or right.
     */
    protected static AppConfig_MenuHeader parseMenuHeader(final JSONObject headerObj) {
        try {
            final AppConfig_MenuHeader menuHeader = new AppConfig_MenuHeader();
            menuHeader.mBackgroundColour = ProStaticUtils.convertRgbToColour(headerObj.optString("backgroundColor"));
            menuHeader.mText = headerObj.optString("text");

            final JSONObject fontObj = headerObj.optJSONObject("font");
            if (fontObj != null) {
                menuHeader.mFont = parseFont(fontObj);
            }

            // optInt gives 0 when height is missing or not a number.
            menuHeader.mHeight = headerObj.optInt("height");
            final String position = headerObj.optString("position");
            // optString returns an empty string for a missing key, never null, so these equality
            // checks cannot throw.
            if (position.equalsIgnoreCase("left")) {
                menuHeader.mPosition = RelativeLayout.ALIGN_PARENT_LEFT;
            } else if (position.equalsIgnoreCase("right")) {
                menuHeader.mPosition = RelativeLayout.ALIGN_PARENT_RIGHT;
            } else {
                menuHeader.mPosition = RelativeLayout.CENTER_IN_PARENT;
            }

            final JSONObject closeObj = headerObj.optJSONObject("close");
            if (closeObj != null) {
                final AppConfig_MenuHeader_Close closeConfig = new AppConfig_MenuHeader_Close();
                closeConfig.mText = closeObj.optString("text");
                final String closePosition = closeObj.optString("position");
                if (closePosition.equalsIgnoreCase("left")) {
                    closeConfig.mPosition = RelativeLayout.ALIGN_PARENT_LEFT;
                } else if (closePosition.equalsIgnoreCase("right")) {
                    closeConfig.mPosition = RelativeLayout.ALIGN_PARENT_RIGHT;
                }

                final JSONObject closeFontObj = closeObj.optJSONObject("font");
                if (closeFontObj != null) {
                    closeConfig.mFont = parseFont(closeFontObj);
                }
                menuHeader.mClose = closeConfig;
            }

            return menuHeader;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the tab bar colours, the tab list and a font shared by the tabs. mTabs is only
     * replaced when at least one tab was parsed, so an empty or all-invalid content array leaves
     * it at its default.
     */
    protected static AppConfig_MenuTabs parseTabs(final JSONObject tabsObj) {
        try {
            AppConfig_MenuTabs tabs = new AppConfig_MenuTabs();
            tabs.mBackgroundColour = ProStaticUtils.convertRgbToColour(tabsObj.optString("backgroundColor"));
            tabs.mSelectedBackgroundColour = ProStaticUtils.convertRgbToColour(tabsObj.optString("selectedBackgroundColor"));

            final JSONArray tabsArray = tabsObj.optJSONArray("content");
            if (tabsArray != null) {
                final ArrayList<AppConfig_MenuTabContent> mTabs = parseTabsContent(tabsArray);
                if (mTabs != null && mTabs.size() > 0) {
                    tabs.mTabs = mTabs;
                }
            }

            final JSONObject fontObj = tabsObj.optJSONObject("font");
            if (fontObj != null) {
                tabs.mFont = parseFont(fontObj);
            }
            return tabs;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Turns each object in the content array into a tab with its icon, name, action, type, meta,
     * tint and items, keeping array order. Non-object entries are skipped. Returns null for an
     * empty array or when no entry is an object.
     */
    protected static ArrayList<AppConfig_MenuTabContent> parseTabsContent(final JSONArray tabsArray) {
        try {
            final int length = tabsArray.length();
            if (length > 0) {
                final ArrayList<AppConfig_MenuTabContent> list = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    final JSONObject tabContentObj = tabsArray.optJSONObject(i);
                    if (tabContentObj != null) {
                        final AppConfig_MenuTabContent tabContent = new AppConfig_MenuTabContent();
                        tabContent.mIcon = tabContentObj.optString("icon");
                        // A JSON null comes back from optString as the text "null", so it is
                        // mapped back to a real null; the same pattern is used for image and URL
                        // strings further down.
                        if ("null".equalsIgnoreCase(tabContent.mIcon)) {
                            tabContent.mIcon = null;
                        }
                        tabContent.mName = tabContentObj.optString("name");

                        tabContent.mAction = tabContentObj.optString("action");
                        // A tab with no action uses its name as the action; for example a tab
                        // named "Search" with no action gets the action "Search".
                        if (TextUtils.isEmpty(tabContent.mAction)) {
                            tabContent.mAction = tabContent.mName;
                        }
                        tabContent.mType = tabContentObj.optString("type");

                        tabContent.mMeta = tabContentObj.optString("meta");
                        tabContent.mTintColour = ProStaticUtils.convertRgbToColour(tabContentObj.optString("tint"));
                        final JSONArray tabItems = tabContentObj.optJSONArray("items");
                        if (tabItems != null) {
                            // Items are parsed per tab, so the epaper look-back in parseTabContent
                            // never crosses from one tab to the next.
                            tabContent.mItems = parseTabContent(tabItems);
                        }
                        list.add(tabContent);
                    }
                }
                list.trimToSize();
                if (list.size() > 0) {
                    return list;
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the items of one tab in order. The extra fields depend on the action: openurl reads
     * url, feedback reads url plus meta2 and meta3, epaper reads PublicationGUID into mMeta, and
     * any other action reads meta1. An item with no action takes its type as its action.
     * previousItem holds the last parsed item so an epaper item can look back one step. Returns
     * the list, which may be empty if no entry is an object, or null for an empty array.
     */
    protected static ArrayList<AppConfig_MenuTabItem> parseTabContent(final JSONArray tabArray) {
        try {
            final int length = tabArray.length();
            if (length > 0) {
                ArrayList<AppConfig_MenuTabItem> tabItems = new ArrayList<>();
                AppConfig_MenuTabItem previousItem = null;

                for (int i = 0; i < length; i++) {
                    final JSONObject itemObj = tabArray.optJSONObject(i);
                    if (itemObj != null) {
                        final AppConfig_MenuTabItem menuItem = new AppConfig_MenuTabItem();
                        menuItem.mType = itemObj.optString("type");
                        menuItem.mHeight = itemObj.optInt("height");
                        menuItem.mBackgroundColour = ProStaticUtils.convertRgbToColour(itemObj.optString("backgroundColor"));
                        menuItem.mKeylineColour = ProStaticUtils.convertRgbToColour(itemObj.optString("keyLineColor"));

                        menuItem.mText = itemObj.optString("text");
                        // Replaces every {{weather}} marker with mWeatherText; text without the
                        // marker is left as is.
                        if (!TextUtils.isEmpty(menuItem.mText) && menuItem.mText.contains("{{weather}}")) {
                            menuItem.mText = menuItem.mText.replace("{{weather}}", mWeatherText);
                        }

                        menuItem.mAction = itemObj.optString("action");
                        if (!TextUtils.isEmpty(menuItem.mAction)) {
                            if (menuItem.mAction.equalsIgnoreCase("openurl")) {
                                menuItem.mUrl = itemObj.optString("url");
                            } else if (menuItem.mAction.equalsIgnoreCase("feedback")) {
                                menuItem.mUrl = itemObj.optString("url");
                                menuItem.mMeta2 = itemObj.optString("meta2");
                                menuItem.mMeta3 = itemObj.optString("meta3");
                            } else if (menuItem.mAction.equalsIgnoreCase("epaper")) {
                                // The centring rule applies only to a "normal" epaper item that
                                // directly follows an "image" item with the same mMeta, compared
                                // ignoring case. For example an image item with GUID abc followed
                                // by a normal item with GUID ABC sets the second item's mMeta3 to
                                // "center". Non-object entries between them do not break the pair,
                                // since previousItem is only updated for parsed items.
                                menuItem.mMeta = itemObj.optString("PublicationGUID");
                                // Check to see if the previous image item has the same Meta value as this normal one
                                if (previousItem != null &&
                                        menuItem.mType.equalsIgnoreCase("normal") &&
                                        previousItem.mType.equalsIgnoreCase("image") &&
                                        previousItem.mMeta.equalsIgnoreCase(menuItem.mMeta)) {
                                    // There is a matching item so set meta 3 to "center"
                                    menuItem.mMeta3 = "center";
                                }
                            } else {
                                menuItem.mMeta = itemObj.optString("meta1");
                            }
                        } else {
                            // Defaults to the type
                            menuItem.mAction = menuItem.mType;
                        }
                        // The id is worked out after the fallback to the type, so an item with
                        // only a type such as "search" still maps to the search action id.
                        menuItem.mItemId = getItemId(menuItem.mAction);

                        final JSONObject fillObj = itemObj.optJSONObject("fill");
                        if (fillObj != null) {
                            menuItem.mFill = parseFill(fillObj);
                        }

                        final JSONObject settingObj = itemObj.optJSONObject("settings");
                        if (settingObj != null) {
                            menuItem.mSetting = parseSettings(settingObj);
                        }

                        final JSONObject fontObj = itemObj.optJSONObject("font");
                        if (fontObj != null) {
                            menuItem.mFont = parseFont(fontObj);
                        }

                        menuItem.mPresentationStyle = itemObj.optString("presentationStyle");

                        tabItems.add(menuItem);
                        // Updated only after a successful parse, so the look-back always compares
                        // against the last object entry.
                        previousItem = menuItem;
                    }
                }
                return tabItems;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Maps an action name, lower-cased with the default locale, to a menu resource id. For example
     * "BookmarkPage" becomes "bookmarkpage" and gives R.id.action_bookmark. "supplements" and
     * "supplementview" share one id. An empty or unknown action gives 0, which is stored as the
     * item id unchanged.
     */
    protected static int getItemId(final String action) {
        int result = 0;
        try {
            if (!TextUtils.isEmpty(action)) {
                switch (action.toLowerCase()) {
                    case "pagebrowser":
                        result = R.id.action_pages;
                        break;
                    case "search":
                        result = R.id.action_search;
                        break;
                    case "readersections":
                        result = R.id.action_readersections;
                        break;
                    case "archive":
                        result = R.id.action_readerarchive;
                        break;
                    case "sharepage":
                        result = R.id.action_sharePage;
                        break;

                    case "supplements":
                    case "supplementview":
                        result = R.id.action_openSupplementsView;
                        break;
                    case "opensupp":
                        result = R.id.action_openSupplements;
                        break;

                    case "print":
                        result = R.id.action_print;
                        break;

                    case "bookmarks":
                        result = R.id.action_viewBookmarks;
                        break;
                    case "bookmarkpage":
                        result = R.id.action_bookmark;
                        break;

                    case "downloads":
                        result = R.id.action_mySavedEditions;
                        break;
                    case "downloadpage":
                        result = R.id.action_dlpage;
                        break;
                    case "downloadedition":
                        result = R.id.action_dledition;
                        break;

                    case "shareedition":
                        result = R.id.action_shareEdition;
                        break;
                    case "contactus":
                        result = R.id.action_contactUs;
                        break;
                    case "help":
                        result = R.id.action_showHelp;
                        break;

                    default:
                        break;
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Reads a fill colour, width, side and two left paddings. Left maps to START and right to END,
     * which follow the layout direction; any other value leaves mPosition at its default. Paddings
     * and width are 0 when missing.
     */
    protected static AppConfig_Fill parseFill(final JSONObject fillObj) {
        try {
            final AppConfig_Fill fill = new AppConfig_Fill();
            fill.mColour = ProStaticUtils.convertRgbToColour(fillObj.optString("color"));
            fill.mWidth = fillObj.optInt("width");
            final String position = fillObj.optString("position");
            if (position.equalsIgnoreCase("left")) {
                fill.mPosition = Gravity.START;
            } else if (position.equalsIgnoreCase("right")) {
                fill.mPosition = Gravity.END;
            }

            fill.mSectionStripPaddingLeft = fillObj.optInt("sectionStripPaddingLeft");
            fill.mMenuTextPaddingLeft = fillObj.optInt("menuTextPaddingLeft");
            return fill;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads an item's icon, placeholder, icon size and side, an optional section header and an
     * optional border. The sectionHeader object is only read when showSectionHeader is true, so a
     * header block sent with the flag false or missing is ignored.
     */
    protected static AppConfig_MenuItemSetting parseSettings(final JSONObject settingObj) {
        try {
            final AppConfig_MenuItemSetting setting = new AppConfig_MenuItemSetting();
            setting.mIcon = settingObj.optString("icon");
            if ("null".equalsIgnoreCase(setting.mIcon)) {
                setting.mIcon = null;
            }
            setting.mPlaceholder = settingObj.optString("placeHolder");
            setting.mIconHeight = settingObj.optInt("iconHeight");
            setting.mIconWidth = settingObj.optInt("iconWidth");
            // Right maps to END and left to START; any other value, including an empty one, leaves
            // mIconPosition at its default.
            final String iconPosition = settingObj.optString("iconPosition");
            if (iconPosition.equalsIgnoreCase("right")) {
                setting.mIconPosition = Gravity.END;
            } else if (iconPosition.equalsIgnoreCase("left")) {
                setting.mIconPosition = Gravity.START;
            }
            setting.mShowSectionHeader = settingObj.optBoolean("showSectionHeader");
            if (setting.mShowSectionHeader) {
                final JSONObject sectionHeaderObj = settingObj.optJSONObject("sectionHeader");
                if (sectionHeaderObj != null) {
                    final AppConfig_MenuItemSetting_SectionHeader sectionHeader = new AppConfig_MenuItemSetting_SectionHeader();
                    sectionHeader.mBackgroundColour = ProStaticUtils.convertRgbToColour(sectionHeaderObj.optString("backgroundColor"));

                    final JSONObject fontObj = sectionHeaderObj.optJSONObject("font");
                    if (fontObj != null) {
                        sectionHeader.mFont = parseFont(fontObj);
                    }
                    setting.mSectionHeader = sectionHeader;
                }
            }

            // The border is read whether or not a section header is shown; its size is 0 when
            // missing.
            final JSONObject borderObj = settingObj.optJSONObject("border");
            if (borderObj != null) {
                AppConfig_MenuItemSetting_Border border = new AppConfig_MenuItemSetting_Border();
                border.mSize = borderObj.optInt("size");
                border.mColour = ProStaticUtils.convertRgbToColour(borderObj.optString("color"));
                setting.mBorder = border;
            }
            return setting;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a map of headers keyed by type, each with colour, opacity, height, left, middle and
     * right item lists and a key line tint. Entries without a type are dropped, and a later header
     * with the same type replaces an earlier one. Returns null for an empty array or when no
     * header has a type.
     */
    protected static HashMap<String, AppConfig_Header> parseHeaders(final JSONArray nodeArray) {
        try {
            final int length = nodeArray.length();
            if (length > 0) {
                final HashMap<String, AppConfig_Header> map = new HashMap<>();
                for (int i = 0; i < length; i++) {
                    final JSONObject headerObj = nodeArray.optJSONObject(i);
                    if (headerObj != null) {
                        final AppConfig_Header header = new AppConfig_Header();
                        header.mType = headerObj.optString("type");
                        if (!TextUtils.isEmpty(header.mType)) {

                            // The opacity string is passed to the colour converter together with
                            // the colour, and the same key is also kept as an int; a missing
                            // opacity gives "" to the converter and 0 here.
                            header.mBackgroundColour = ProStaticUtils.convertRgbToColour(headerObj.optString("backgroundColor"), headerObj.optString("opacity"));
                            header.mOpacity = headerObj.optInt("opacity");
                            header.mHeight = headerObj.optInt("height");

                            JSONObject itemObj = headerObj.optJSONObject("left");
                            if (itemObj != null) {
                                final JSONArray itemsArray = itemObj.optJSONArray("items");
                                // When a side object has no items array, parseItems receives null
                                // and returns null, so that side's list is null.
                                header.mLeftItems = parseItems(itemsArray);
                            }

                            itemObj = headerObj.optJSONObject("middle");
                            if (itemObj != null) {
                                final JSONArray itemsArray = itemObj.optJSONArray("items");
                                header.mMiddleItems = parseItems(itemsArray);
                            }

                            itemObj = headerObj.optJSONObject("right");
                            if (itemObj != null) {
                                final JSONArray itemsArray = itemObj.optJSONArray("items");
                                header.mRightItems = parseItems(itemsArray);
                            }

                            header.mKeyLineTint = headerObj.optString("keyLineTint");
                            if (TextUtils.isEmpty(header.mKeyLineTint)) {
                                // A header without its own keyLineTint falls back to the shared
                                // default held on this class.
                                header.mKeyLineTint = mDefaultKeyLineColour;
                            }

                            // Entries are keyed by the type text as given, so lookups by type are
                            // case-sensitive.
                            map.put(header.mType, header);
                        }
                    }
                }
                if (map.size() > 0) {
                    return map;
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds header items in order, recursing into each item's children array so items can nest.
     * The meta value depends on the action: epaper items take PublicationGUID and all others take
     * text. Returns null for a null or empty array; non-object entries are skipped, so the list
     * can be empty. An exception inside a child call is caught there and only that child list
     * becomes null.
     */
    protected static ArrayList<AppConfig_HeaderItem> parseItems(final JSONArray itemsArray) {
        try {
            if (itemsArray != null) {
                final int length = itemsArray.length();
                if (length > 0) {
                    ArrayList<AppConfig_HeaderItem> items = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        final JSONObject itemObj = itemsArray.optJSONObject(i);
                        if (itemObj != null) {
                            final AppConfig_HeaderItem headerItem = new AppConfig_HeaderItem();
                            headerItem.mType = itemObj.optString("type");
                            headerItem.mAction = itemObj.optString("action");

                            headerItem.mImage = itemObj.optString("image");
                            if ("null".equalsIgnoreCase(headerItem.mImage)) {
                                headerItem.mImage = null;
                            }
                            headerItem.mChangeState = itemObj.optString("changestate");
                            if ("null".equalsIgnoreCase(headerItem.mChangeState)) {
                                headerItem.mChangeState = null;
                            }

                            // mAction comes from optString and so is never null here; a missing
                            // action is "" and takes the text branch.
                            if (headerItem.mAction.equalsIgnoreCase("epaper")) {
                                headerItem.mMeta = itemObj.optString("PublicationGUID");
                            } else {
                                headerItem.mMeta = itemObj.optString("text");
                            }

                            final JSONObject fontObj = itemObj.optJSONObject("font");
                            if (fontObj != null) {
                                headerItem.mFont = parseFont(fontObj);
                            }

                            headerItem.mTint = ProStaticUtils.convertRgbToColour(itemObj.optString("tint"));
                            // Padding values stay at their defaults when the padding object is
                            // missing and are 0 for any missing side inside it.
                            final JSONObject paddingObj = itemObj.optJSONObject("padding");
                            if (paddingObj != null) {
                                headerItem.mPaddingLeft = paddingObj.optInt("left");
                                headerItem.mPaddingRight = paddingObj.optInt("right");
                                headerItem.mPaddingTop = paddingObj.optInt("top");
                                headerItem.mPaddingBottom = paddingObj.optInt("bottom");
                            }
                            final JSONArray childItemsArray = itemObj.optJSONArray("children");
                            if (childItemsArray != null) {
                                headerItem.mChildItems = parseItems(childItemsArray);
                            }
                            items.add(headerItem);
                        }
                    }
                    items.trimToSize();
                    return items;
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a font's colour, name and size; a missing size is 0 and a missing name is an empty
     * string.
     */
    protected static AppConfig_Font parseFont(final JSONObject fontObj) {
        try {
            final AppConfig_Font font = new AppConfig_Font();
            font.mColour = ProStaticUtils.convertRgbToColour(fontObj.optString("color"));
            font.mName = fontObj.optString("name");
            font.mSize = fontObj.optInt("size");
            return font;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads general app settings with several defaults: ArticleProgressStyle becomes "Beefy" when
     * empty, ShowEditionDownloadPrompt is true unless given as false, the refresh interval is read
     * only when EnforceTwoHourRefresh is true, and HasScroller and TermsPopUp accept "Yes" or
     * "true" in any case. Date formats, URLs and other strings are copied as given, "" when
     * missing. The settings menu items come from the same object.
     */
    protected static AppConfig_Settings parseAppSettings(final JSONObject settingsObj) {
        try {
            AppConfig_Settings settings = new AppConfig_Settings();
            settings.mMissingImageIconAsset = settingsObj.optString("MissingImageIconAsset");
            settings.mTimeZone = settingsObj.optInt("TimeZone");
            settings.mFont1 = settingsObj.optString("Font1");
            // One particular font name in Font1 or Font2 is swapped, ignoring case, for a fixed
            // replacement font name before it is stored.
            if ("arial".equalsIgnoreCase(settings.mFont1)) {
                settings.mFont1 = "LiberationSans";
            }
            settings.mFont2 = settingsObj.optString("Font2");
            if ("arial".equalsIgnoreCase(settings.mFont2)) {
                settings.mFont2 = "LiberationSans";
            }
            settings.mArticleProgressStyle = settingsObj.optString("ArticleProgressStyle");
            if (TextUtils.isEmpty(settings.mArticleProgressStyle)) {
                settings.mArticleProgressStyle = "Beefy";
            }

            // These two flags are strings rather than booleans: only "Yes" or "true", ignoring
            // case, turns them on, and anything else leaves the default.
            String setting = settingsObj.optString("HasScroller");
            if (setting.equalsIgnoreCase("Yes") || setting.equalsIgnoreCase("true")) {
                settings.mHasScroller = true;
            }

            setting = settingsObj.optString("TermsPopUp");
            if (setting.equalsIgnoreCase("Yes") || setting.equalsIgnoreCase("true")) {
                settings.mTermsPopup = true;
            }

            settings.mPrivacyUrl = settingsObj.optString("PrivacyURL");
            settings.mTermsUrl = settingsObj.optString("TermsURL");
            settings.mDateFormat = settingsObj.optString("DateFormat");
            settings.mDateFormatShort = settingsObj.optString("DateFormatShort");
            settings.mLongDateFormat = settingsObj.optString("DateFormatLong");
            settings.mTimestampDateFormat = settingsObj.optString("TimestampDateFormat");
            settings.mShortDateFormat = settingsObj.optString("ShortDateFormat");
            settings.mHasHomePage = settingsObj.optBoolean("HasHomePage");
            settings.mForgottenPasswordUrl = settingsObj.optString("ForgottenPasswordURL");

            // The has check makes a missing key give true, and optBoolean's fallback of true also
            // covers a present value that is not a boolean.
            if (settingsObj.has("ShowEditionDownloadPrompt")) {
                settings.mShowEditionDownloadPrompt = settingsObj.optBoolean("ShowEditionDownloadPrompt", true);
            } else {
                settings.mShowEditionDownloadPrompt = true;
            }

            settings.mIsEditionOnlyApp = settingsObj.optBoolean("isEditionOnlyApp", false);
            settings.mSwipeIntoArticles = settingsObj.optBoolean("SwipeIntoArticles");
            settings.mCXsite = settingsObj.optString("cXsite");
            settings.mIsBroadsheet = settingsObj.optBoolean("IsBroadsheet");

            settings.mEnableForceRefresh = settingsObj.optBoolean("EnforceTwoHourRefresh", false);
            if (settings.mEnableForceRefresh) {
                // mForceRefreshInterval keeps its default unless forced refresh is on; then a
                // missing restartApp gives 2.
                settings.mForceRefreshInterval = settingsObj.optInt("restartApp", 2);
            }
            settings.mShowPushToken = settingsObj.optBoolean("showPushToken", false);

            // Settings Menu Items
            settings.mMenuItems = parseSettingsMenuItems(settingsObj);

            return settings;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the Settings items array into menu items with type, text, action, url, meta1 and three
     * colours, keeping order and skipping non-object entries. Returns null when the array is
     * missing or empty.
     */
    protected static ArrayList<AppConfig_MenuItem> parseSettingsMenuItems(final JSONObject settingsObj) {
        try {
            final JSONArray items = settingsObj.optJSONArray("items");
            if (items != null) {
                final int length = items.length();
                if (length > 0) {
                    final ArrayList<AppConfig_MenuItem> list = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = items.optJSONObject(i);
                        if (obj != null) {
                            AppConfig_MenuItem item = new AppConfig_MenuItem();
                            item.type = obj.optString("type");
                            item.text = obj.optString("text");
                            item.action = obj.optString("action");
                            item.url = obj.optString("url");
                            item.meta = obj.optString("meta1");
                            item.bgcolor = ProStaticUtils.convertRgbToColour(obj.optString("backgroundColor"));
                            item.textcolor = ProStaticUtils.convertRgbToColour(obj.optString("foregroundColor"));
                            item.iconcolor = ProStaticUtils.convertRgbToColour(obj.optString("iconTint"));
                            list.add(item);
                        }
                    }
                    list.trimToSize();
                    return list;
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads push credentials from the Settings object and returns them only when the app id, key
     * and secret are all non-empty. Otherwise it returns null, which leaves the root's mPush at
     * its default.
     */
    protected static PushSuiteConfig parseAppPush(final JSONObject settingsObj) {
        try {
            final PushSuiteConfig config = new PushSuiteConfig();
            config.mAppId = settingsObj.optString("PushSuiteAppID");
            config.mKey = settingsObj.optString("PushSuiteKey");
            config.mSecret = settingsObj.optString("PushSuiteSecret");
            if (!TextUtils.isEmpty(config.mAppId) && !TextUtils.isEmpty(config.mKey) && !TextUtils.isEmpty(config.mSecret)) {
                return config;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the weather meta1, title and type strings, each "" when missing.
     */
    protected static AppConfig_Weather parseWeather(final JSONObject weatherObj) {
        try {
            AppConfig_Weather weather = new AppConfig_Weather();
            weather.mMeta = weatherObj.optString("meta1");
            weather.mTitle = weatherObj.optString("title");
            weather.mType = weatherObj.optString("type");
            return weather;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one launch button from its text, action, background colour, icon, type and optional
     * font; used both for each entry of actions and for the separate actionButton.
     */
    protected static AppConfig_CustomLaunchButton parseLaunchButton(final JSONObject jsonObject) {
        try {
            AppConfig_CustomLaunchButton button = new AppConfig_CustomLaunchButton();
            button.text = jsonObject.optString("text");
            button.action = jsonObject.optString("action");
            button.bgColor = ProStaticUtils.convertRgbToColour(jsonObject.optString("backgroundColor"));
            button.icon = jsonObject.optString("icon");
            button.type = jsonObject.optString("type");

            final JSONObject node = jsonObject.optJSONObject("font");
            if (node != null) {
                button.mFont = parseFont(node);
            }
            return button;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Fills three kinds of font config from the Fonts object. nativeFonts is read twice, as an
     * array of placeholder sizes and as an object holding Header, Main, Headline, Summary and
     * Other fonts; a JSON value is one or the other, so only one of the two branches can apply.
     * articleFontsSizes is scaled by the user's text size step from shared preferences. Entries
     * with an empty placeholder are dropped, and each list is stored only when non-empty.
     */
    protected static AppConfig_Fonts parseFonts(final JSONObject fontsObj) {
        try {
            AppConfig_Fonts fonts = new AppConfig_Fonts();

            // Read in the font settings
            JSONArray fontsArray = fontsObj.optJSONArray("nativeFonts");
            ArrayList<AppConfig_FontSetting> fontSettings = null;

            if (fontsArray != null) {
                final int length = fontsArray.length();
                if (length > 0) {
                    fontSettings = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject fontObj = fontsArray.optJSONObject(i);
                        if (fontObj != null) {
                            AppConfig_FontSetting fontSetting = new AppConfig_FontSetting();
                            fontSetting.mPlaceholder = fontObj.optString("placeholder");
                            fontSetting.mSize = fontObj.optInt("size");
                            // These native sizes are not scaled, so mOriginalSize always equals
                            // mSize here.
                            fontSetting.mOriginalSize = fontSetting.mSize;
                            if (!TextUtils.isEmpty(fontSetting.mPlaceholder)) {
                                fontSettings.add(fontSetting);
                            }
                        }
                    }
                    fontSettings.trimToSize();
                }

                if (fontSettings != null && fontSettings.size() > 0) {
                    fonts.mNativeFonts = fontSettings;
                }
            }

            // Read in the native font settings
            final JSONObject fontsObjNative = fontsObj.optJSONObject("nativeFonts");
            if (fontsObjNative != null) {
                // Each named font is optional; a missing one leaves that field at its default.
                JSONObject fontsItem = fontsObjNative.optJSONObject("Header");
                if (fontsItem != null) {
                    fonts.mHeaderFonts = parseNativeFonts(fontsItem);
                }

                fontsItem = fontsObjNative.optJSONObject("Main");
                if (fontsItem != null) {
                    fonts.mMainFonts = parseNativeFonts(fontsItem);
                }

                fontsItem = fontsObjNative.optJSONObject("Headline");
                if (fontsItem != null) {
                    fonts.mHeadlineFonts = parseNativeFonts(fontsItem);
                }

                fontsItem = fontsObjNative.optJSONObject("Summary");
                if (fontsItem != null) {
                    fonts.mSummaryFonts = parseNativeFonts(fontsItem);
                }

                fontsItem = fontsObjNative.optJSONObject("Other");
                if (fontsItem != null) {
                    fonts.mOtherFonts = parseNativeFonts(fontsItem);
                }
            }


            // Read in the article font sizes
            fontsArray = fontsObj.optJSONArray("articleFontsSizes");
            if (fontsArray != null) {
                final int length = fontsArray.length();
                if (length > 0) {
                    fontSettings = new ArrayList<>();
                    // Both values come from the userPreferences file: currentTextSize is the
                    // number of enlargement steps and ArticleBodySize is a previously stored body
                    // size, each 0 when never stored.
                    SharedPreferences sharedPreferences = MustacheApplication.getInstance().getSharedPreferences("userPreferences", 0);
                    int stepSize = sharedPreferences.getInt("currentTextSize", 0);
                    int fontSize = sharedPreferences.getInt("ArticleBodySize", 0);

                    for (int i = 0; i < length; i++) {
                        JSONObject fontObj = fontsArray.optJSONObject(i);
                        if (fontObj != null) {
                            AppConfig_FontSetting fontSetting = new AppConfig_FontSetting();
                            fontSetting.mPlaceholder = fontObj.optString("placeholder");
                            fontSetting.mSize = fontObj.optInt("size");
                            fontSetting.mOriginalSize = fontSetting.mSize;
                            // Each step multiplies by 1.2 and rounds, compounding from the rounded
                            // value; for example size 16 with 2 steps gives 16 * 1.2 = 19.2 -> 19,
                            // then 19 * 1.2 = 22.8 -> 23. A step of 0 or less leaves the size and
                            // mStep untouched, while mOriginalSize keeps the unscaled size either
                            // way.
                            if (stepSize > 0) {
                                for (int step = 1; step <= stepSize; step++) {
                                    fontSetting.mSize = (int) Math.round((fontSetting.mSize * 1.2));
                                }
                                fontSetting.mStep = stepSize;
                            }
                            if (!TextUtils.isEmpty(fontSetting.mPlaceholder)) {
                                fontSettings.add(fontSetting);
                                // persist this as being the article body size
                                if (fontSetting.mPlaceholder.equalsIgnoreCase("ArticleBodySize") && fontSize == 0) {
                                    // The scaled ArticleBodySize is written only while the stored
                                    // value is 0, so it is saved the first time and later parses
                                    // leave the stored value alone; commit writes synchronously on
                                    // the calling thread.
                                    sharedPreferences.edit().putInt("ArticleBodySize", fontSetting.mSize).commit();
                                }
                            }
                        }
                    }
                    fontSettings.trimToSize();
                }

                if (fontSettings != null && fontSettings.size() > 0) {
                    fonts.mArticleFonts = fontSettings;
                }
            }

            return fonts;
        } catch (
                final Exception ex
                ) {

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one native font's name, URL, colour, size and script name. Unlike the other parsers it
     * always returns an object, partly filled if an exception occurs, and mOriginalFontSize starts
     * equal to mFontSize.
     */
    private static AppConfig_FontSettingNative parseNativeFonts(final JSONObject fontsItem) {
        AppConfig_FontSettingNative nativeFont = new AppConfig_FontSettingNative();
        try {
            nativeFont.mFontName = fontsItem.optString("FontName");
            nativeFont.mFontURL = fontsItem.optString("FontURL");
            nativeFont.mFontColor = ProStaticUtils.convertRgbToColour(fontsItem.optString("FontColor"));
            nativeFont.mFontSize = fontsItem.optInt("FontSize");
            nativeFont.mOriginalFontSize = nativeFont.mFontSize;
            nativeFont.mFontScriptName = fontsItem.optString("FontScriptName");
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return nativeFont;
    }

    /**
     * Builds the subscription screen config: header and hero images and the purchase URL, each
     * with JSON null mapped to null, a button tint, the modules and the policy text. Each module
     * needs a non-empty type; it then carries an environment, its own unlocks, the in-app products
     * from androidProducts, each with its own unlocks, and four meta strings. The policy text
     * falls back to a string resource read through mContext.
     */
    protected static AppConfig_Subscriptions parseSubscriptions(final JSONObject node) {
        try {
            AppConfig_Subscriptions subscriptions = new AppConfig_Subscriptions();

            subscriptions.mHeaderImage = node.optString("headerImage");
            if ("null".equalsIgnoreCase(subscriptions.mHeaderImage)) {
                subscriptions.mHeaderImage = null;
            }

            subscriptions.mHeroImage = node.optString("heroImage");
            if ("null".equalsIgnoreCase(subscriptions.mHeroImage)) {
                subscriptions.mHeroImage = null;
            }

            subscriptions.mPurchaseURL = node.optString("PurchaseURL");
            if ("null".equalsIgnoreCase(subscriptions.mPurchaseURL)) {
                subscriptions.mPurchaseURL = null;
            }

            subscriptions.mButtonTint = ProStaticUtils.convertRgbToColour(node.optString("buttonTint"));

            JSONArray nodeArray = node.optJSONArray("modules");
            if (nodeArray != null) {
                final int length = nodeArray.length();
                if (length > 0) {
                    // Created as soon as the array is non-empty, so it can end up empty when every
                    // module lacks a type.
                    subscriptions.mModules = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        final JSONObject moduleObj = nodeArray.optJSONObject(i);
                        if (moduleObj != null) {
                            AppConfig_SubscriptionModule module = new AppConfig_SubscriptionModule();
                            module.mType = moduleObj.optString("type");
                            if (!TextUtils.isEmpty(module.mType)) {
                                module.mEnvironment = moduleObj.optString("environment");

                                JSONArray unlocksArray = moduleObj.optJSONArray("unlocks");
                                if (unlocksArray != null) {
                                    // A module's unlocks and each product's unlocks are separate
                                    // maps, and either can be null when its array is empty.
                                    module.mUnlocks = parseUnlocks(unlocksArray);
                                }

                                final JSONArray androidProducts = moduleObj.optJSONArray("androidProducts");
                                if (androidProducts != null) {

                                    final int arrayCount = androidProducts.length();
                                    if (arrayCount > 0) {
                                        // Non-object product entries are skipped; name and bundle
                                        // are copied as given, "" when missing.
                                        module.mInApps = new ArrayList<>();
                                        AppConfig_InAppPurchase inApp;
                                        for (int ii = 0; ii < arrayCount; ii++) {
                                            final JSONObject inAppObj = androidProducts.optJSONObject(ii);
                                            if (inAppObj != null) {
                                                inApp = new AppConfig_InAppPurchase();
                                                inApp.mName = inAppObj.optString("name");
                                                inApp.mBundle = inAppObj.optString("bundle");

                                                unlocksArray = inAppObj.optJSONArray("unlocks");
                                                if (unlocksArray != null) {
                                                    inApp.mUnlocks = parseUnlocks(unlocksArray);
                                                }

                                                module.mInApps.add(inApp);
                                            }
                                        }
                                        module.mInApps.trimToSize();
                                    }
                                }
                                module.mMeta1 = moduleObj.optString("meta1");
                                module.mMeta2 = moduleObj.optString("meta2");
                                module.mMeta3 = moduleObj.optString("meta3");
                                module.mMeta4 = moduleObj.optString("meta4");
                                subscriptions.mModules.add(module);
                            }
                        }
                    }
                    subscriptions.mModules.trimToSize();
                }
            }

            // The fallback text is fetched before optString runs, so mContext must be set even
            // when policyCopy is present.
            subscriptions.mPolicyCopy = node.optString("policyCopy", mContext.getString(R.string.subscriptions_accept_privacy));
            return subscriptions;

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Turns an array of unlock names into a map from each lower-cased name to true, lower-cased
     * with the English locale so the result does not depend on the device language. For example
     * ["Premium","premium"] gives a single entry premium=true. Empty names are skipped. Returns
     * null for a null or empty array, while an array holding only empty strings gives an empty
     * map.
     */
    protected static HashMap<String, Boolean> parseUnlocks(final JSONArray unlocksArray) {
        try {
            if (unlocksArray != null) {
                final int unlocksCount = unlocksArray.length();
                final HashMap<String, Boolean> map = new HashMap<>();
                if (unlocksCount > 0) {
                    for (int ii = 0; ii < unlocksCount; ii++) {
                        String unlock = unlocksArray.optString(ii);
                        if (!TextUtils.isEmpty(unlock)) {
                            map.put(unlock.toLowerCase(Locale.ENGLISH), true);
                        }
                    }
                    return map;
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Maps each module's type to its url, keeping only pairs where both are non-empty; a repeated
     * type keeps the last url seen. Returns null when no pair survives.
     */
    protected static HashMap<String, String> parseAnalytics(final JSONObject node) {
        try {
            final JSONArray modulesArray = node.optJSONArray("modules");
            if (modulesArray != null) {
                final int length = modulesArray.length();
                if (length > 0) {
                    final HashMap<String, String> map = new HashMap<>();
                    for (int i = 0; i < length; i++) {
                        final JSONObject analyticsObj = modulesArray.optJSONObject(i);
                        if (analyticsObj != null) {
                            final String key = analyticsObj.optString("type");
                            final String value = analyticsObj.optString("url");
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                map.put(key, value);
                            }
                        }
                    }
                    if (map.size() > 0) {
                        return map;
                    }
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the reader config: a flat publications list, zones each with their own publications
     * and supplements, appearance values, a list of supplement names, download and archive options
     * and an optional menu. A publication, zone publication or supplement is only kept when both
     * its Guid and Name are non-empty.
     */
    protected static AppConfig_Mixed_Reader parseReader(final JSONObject node) {
        try {
            final AppConfig_Mixed_Reader reader = new AppConfig_Mixed_Reader();

            // Get the publications
            JSONArray publications = node.optJSONArray("Publications");
            if (publications != null) {
                final int length = publications.length();
                if (length > 0) {
                    // Created once the array is non-empty, so it may stay empty when no entry has
                    // both a Guid and a Name.
                    reader.mPublications = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        final JSONObject publicationObj = publications.optJSONObject(i);
                        if (publicationObj != null) {
                            final AppConfig_Publication publication = new AppConfig_Publication();
                            publication.mPublicationGuid = publicationObj.optString("Guid");
                            publication.mPublicationName = publicationObj.optString("Name");
                            if (!TextUtils.isEmpty(publication.mPublicationGuid) && !TextUtils.isEmpty(publication.mPublicationName)) {
                                reader.mPublications.add(publication);
                            }
                        }
                    }
                    reader.mPublications.trimToSize();
                }
            }

            // Get the zones
            publications = node.optJSONArray("Zones");
            if (publications != null) {
                final int length = publications.length();
                if (length > 0) {
                    reader.mZones = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        final JSONObject zoneObj = publications.optJSONObject(i);
                        if (zoneObj != null) {
                            final AppConfig_Zone zone = new AppConfig_Zone();
                            zone.mPublicationGuid = zoneObj.optString("Guid");
                            zone.mPublicationName = zoneObj.optString("Name");
                            final JSONArray zonePublications = zoneObj.optJSONArray("Publications");
                            if (zonePublications != null) {
                                final int publicationsLength = zonePublications.length();

                                if (publicationsLength > 0) {
                                    zone.mPublications = new ArrayList<>();
                                    for (int publicationIndex = 0; publicationIndex < publicationsLength; publicationIndex++) {
                                        final JSONObject zonePublication = zonePublications.optJSONObject(publicationIndex);
                                        if (zonePublication != null) {
                                            final AppConfig_Publication publication = new AppConfig_Publication();
                                            publication.mPublicationGuid = zonePublication.optString("Guid");
                                            publication.mPublicationName = zonePublication.optString("Name");
                                            if (!TextUtils.isEmpty(publication.mPublicationGuid) && !TextUtils.isEmpty(publication.mPublicationName)) {
                                                zone.mPublications.add(publication);
                                            }
                                        }
                                    }
                                    // Set the first element as the default
                                    if (!zone.mPublications.isEmpty()) {
                                        // The first valid publication replaces any Guid and Name
                                        // given on the zone itself, so a zone with an empty Guid
                                        // still passes the check below when it has at least one
                                        // valid publication.
                                        final AppConfig_Publication publication = zone.mPublications.get(0);
                                        zone.mPublicationGuid = publication.mPublicationGuid;
                                        zone.mPublicationName = publication.mPublicationName;
                                    }

                                    zone.mPublications.trimToSize();
                                }
                            }
                            final JSONArray zoneSupplements = zoneObj.optJSONArray("Supps");
                            if (zoneSupplements != null) {
                                final int publicationsLength = zoneSupplements.length();

                                if (publicationsLength > 0) {
                                    // Supplements never change the zone's own Guid or Name; only
                                    // publications do.
                                    zone.mSupplements = new ArrayList<>();
                                    for (int publicationIndex = 0; publicationIndex < publicationsLength; publicationIndex++) {
                                        final JSONObject zonePublication = zoneSupplements.optJSONObject(publicationIndex);
                                        if (zonePublication != null) {
                                            final AppConfig_Publication publication = new AppConfig_Publication();
                                            publication.mPublicationGuid = zonePublication.optString("Guid");
                                            publication.mPublicationName = zonePublication.optString("Name");
                                            if (!TextUtils.isEmpty(publication.mPublicationGuid) && !TextUtils.isEmpty(publication.mPublicationName)) {
                                                zone.mSupplements.add(publication);
                                            }
                                        }
                                    }
                                    zone.mSupplements.trimToSize();
                                }
                            }

                            // Zones still lacking a Guid or Name are dropped. A kept zone gets
                            // mAllPublcations, which lists its publications first and then its
                            // supplements, for example [P1, P2, S1].
                            if (!TextUtils.isEmpty(zone.mPublicationGuid) && !TextUtils.isEmpty(zone.mPublicationName)) {

                                zone.mAllPublcations = new ArrayList<>();
                                if (zone.mPublications != null) {
                                    zone.mAllPublcations.addAll(zone.mPublications);
                                }
                                if (zone.mSupplements != null) {
                                    zone.mAllPublcations.addAll(zone.mSupplements);
                                }

                                reader.mZones.add(zone);
                            }
                        }
                    }
                    reader.mZones.trimToSize();
                }
            }
            // Appearance strings and colours are copied as given; image URLs sent as JSON null are
            // mapped back to null.
            reader.menuFont = node.optString("menuFont");
            reader.menuTextColor = ProStaticUtils.convertRgbToColour(node.optString("menuTextColor"));
            reader.menuColor = ProStaticUtils.convertRgbToColour(node.optString("menuColor"));
            reader.headerFont = node.optString("headerFont");
            reader.headerImageURL = node.optString("headerImageURL");
            if ("null".equalsIgnoreCase(reader.headerImageURL)) {
                reader.headerImageURL = null;
            }

            reader.headerColor = ProStaticUtils.convertRgbToColour(node.optString("headerColor"));
            reader.frontPageBackgroundImagePortraitURL = node.optString("frontPageBackgroundImagePortraitURL");
            if ("null".equalsIgnoreCase(reader.frontPageBackgroundImagePortraitURL)) {
                reader.frontPageBackgroundImagePortraitURL = null;
            }

            reader.frontPageBackgroundImageLandscapeURL = node.optString("frontPageBackgroundImageLandscapeURL");
            if ("null".equalsIgnoreCase(reader.frontPageBackgroundImageLandscapeURL)) {
                reader.frontPageBackgroundImageLandscapeURL = null;
            }

            reader.splashTextColor = ProStaticUtils.convertRgbToColour(node.optString("splashTextColor"));
            JSONArray supplementsArray = node.optJSONArray("supplements");
            if (supplementsArray != null) {
                final int length = supplementsArray.length();
                if (length > 0) {
                    reader.supplements = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        // optString turns non-string entries such as numbers into text, and empty
                        // ones are skipped.
                        final String supplement = supplementsArray.optString(i);
                        if (!TextUtils.isEmpty(supplement)) {
                            reader.supplements.add(supplement);
                        }
                    }
                    reader.supplements.trimToSize();
                }
            }

            reader.mAutoDownload = node.optBoolean("AutoDownload");
            // Reads EditionPrompt: null when that key is absent, otherwise ALWAYS, NEVER or ONCE.
            reader.mDownloadPromptFrequency = parseNathanBoolean(node);
            // The edition archive limit is 0 when Archive is missing, while the month limit has
            // its own default.
            reader.mArchiveLimit = node.optInt("Archive");
            reader.mArchiveLimitInMonths = node.optInt("ArchiveMonths", 24); // Defaults to 24

            //Parse Menu Object
            JSONObject menuObject = node.optJSONObject("Menu");
            if (menuObject != null) {
                // The reader menu goes through the same parseMenu as the top-level menu, so the
                // same type and openFrom rules apply.
                reader.mMenu = parseMenu(menuObject);
            }

            // Both flags are false when missing.
            reader.mUsesCustomFrontCoverLabel = node.optBoolean("UseJetlinerCabinStylePageNumbering");
            reader.mRememberLastPage = node.optBoolean("RememberLastPageNumber");

            return reader;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Converts a JSON array of menu entries into ES_FauxMenuItem objects with action, text, url,
     * type and two meta strings, keeping order and skipping non-object entries. Returns null for
     * an empty array.
     */
    public static ArrayList<ES_FauxMenuItem> parseReaderMenuItems(final JSONArray menuItems) {
        try {
            final int length = menuItems.length();
            if (length > 0) {
                ArrayList<ES_FauxMenuItem> list = new ArrayList<>();

                for (int i = 0; i < length; i++) {
                    final JSONObject obj = menuItems.optJSONObject(i);
                    if (obj != null) {
                        final ES_FauxMenuItem menuItem = new ES_FauxMenuItem(obj.optString("action"));
                        menuItem.action = obj.optString("action");
                        menuItem.text = obj.optString("text");
                        menuItem.url = obj.optString("url");
                        menuItem.type = obj.optString("type");
                        menuItem.meta1 = obj.optString("meta1");
                        menuItem.meta2 = obj.optString("meta2");

                        list.add(menuItem);
                    }
                }
                return list;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Maps the EditionPrompt text, lower-cased with the default locale, to a prompt mode: "always"
     * or "true" give ALWAYS, "never" or "false" give NEVER, and "once" or any other text give
     * ONCE. A JSON boolean true is read by optString as "true" and so gives ALWAYS. Returns null
     * only when the key is absent.
     */
    protected static AppConfig_Mixed_Reader.ReaderDownloadPrompt parseNathanBoolean(JSONObject node) {
        try {
            if (node.has("EditionPrompt")) {
                String value = node.optString("EditionPrompt", "once");
                switch (value.toLowerCase()) {
                    case "always":
                    case "true": {
                        // Always prompt before downloading
                        return AppConfig_Mixed_Reader.ReaderDownloadPrompt.ALWAYS;
                    }
                    case "never":
                    case "false": {
                        // Never prompt before downloading
                        return AppConfig_Mixed_Reader.ReaderDownloadPrompt.NEVER;
                    }
                    case "once":
                    default: {
                        // Prompt once before downloading
                        return AppConfig_Mixed_Reader.ReaderDownloadPrompt.ONCE;
                    }
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the phone and tablet template names, each "" when missing.
     */
    protected static AppConfig_Templates parseTemplates(final JSONObject node) {
        try {
            AppConfig_Templates templates = new AppConfig_Templates();
            templates.mPhone = node.optString("phone");
            templates.mTablet = node.optString("tablet");
            return templates;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one colour scheme per child object of Colors, keyed by the child's name, with every
     * colour passed through the converter. Empty keys and non-object children are skipped. The
     * result is null for an empty Colors object and otherwise a map, which may itself be empty.
     */
    protected static HashMap<String, AppConfig_ColourScheme> parseColourScheme(final JSONObject node) {
        try {
            final int keyLength = node.length();
            if (keyLength > 0) {
                final Iterator<String> keys = node.keys();
                if (keys != null) {
                    final HashMap<String, AppConfig_ColourScheme> colourSchemeMap = new HashMap<>();
                    while (keys.hasNext()) {
                        final String key = keys.next();
                        if (!TextUtils.isEmpty(key)) {
                            final JSONObject internalNode = node.optJSONObject(key);
                            if (internalNode != null) {
                                final AppConfig_ColourScheme colourScheme = new AppConfig_ColourScheme();
                                colourScheme.mBackgroundColour = ProStaticUtils.convertRgbToColour(internalNode.optString("backgroundColor"));
                                colourScheme.mForegroundColour = ProStaticUtils.convertRgbToColour(internalNode.optString("foreColor"));
                                colourScheme.mNavScrollerbackgroundColor = ProStaticUtils.convertRgbToColour(internalNode.optString("navScrollerbackgroundColor"));
                                colourScheme.mNavScrollerForeColour = ProStaticUtils.convertRgbToColour(internalNode.optString("navScrollerForeColour"));
                                colourScheme.mReadNowForeColor = ProStaticUtils.convertRgbToColour(internalNode.optString("readNowForeColor"));
                                colourScheme.mReadNowBackgroundColor = ProStaticUtils.convertRgbToColour(internalNode.optString("readNowBackgroundColor"));
                                colourScheme.mDownloadForeColor = ProStaticUtils.convertRgbToColour(internalNode.optString("downloadForeColor"));
                                colourScheme.mDownloadBackgroundColor = ProStaticUtils.convertRgbToColour(internalNode.optString("downloadBackgroundColor"));
                                colourScheme.mBtnArchiveForeColor = ProStaticUtils.convertRgbToColour(internalNode.optString("btnArchiveForeColor"));
                                colourScheme.mBtnArchiveBackgroundColor = ProStaticUtils.convertRgbToColour(internalNode.optString("btnArchiveBackgroundColor"));
                                colourScheme.mLabelForeColour = ProStaticUtils.convertRgbToColour(internalNode.optString("lblForeColor"));
                                colourScheme.mBtnCustomLauncherBackground = ProStaticUtils.convertRgbToColour(internalNode.optString("customLauncherBtnBackgroundColor"));
                                colourScheme.mBtnCustomLauncherForeground = ProStaticUtils.convertRgbToColour(internalNode.optString("customLauncherBtnForegroundColor"));
                                colourSchemeMap.put(key, colourScheme);
                            }
                        }
                    }
                    if (colourSchemeMap != null) {
                        return colourSchemeMap;
                    }
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the shared header image URL and, from the Phone or Tablet branch chosen by isPhone, a
     * map of image placeholders keyed by name. A placeholder is kept when either its portrait or
     * landscape URL is non-empty after JSON nulls become null. The returned object is not null
     * even when no images were found, and mImages is then left at its default.
     */
    protected static AppConfig_Placeholders parsePlaceholders(final JSONObject node) {
        try {
            AppConfig_Placeholders placeholders = new AppConfig_Placeholders();
            placeholders.mHeaderImageUrl = node.optString("headerImageURL");
            if ("null".equalsIgnoreCase(placeholders.mHeaderImageUrl)) {
                placeholders.mHeaderImageUrl = null;
            }
            final JSONObject imagesObj = node.optJSONObject(isPhone ? "Phone" : "Tablet");
            if (imagesObj != null) {
                final int keyLength = imagesObj.length();
                if (keyLength > 0) {
                    final Iterator<String> keys = imagesObj.keys();
                    if (keys != null) {
                        final HashMap<String, AppConfig_Placeholder> imagePlaceholders = new HashMap<>();
                        while (keys.hasNext()) {
                            final String key = keys.next();
                            if (!TextUtils.isEmpty(key)) {
                                final JSONObject internalNode = imagesObj.optJSONObject(key);
                                if (internalNode != null) {
                                    final AppConfig_Placeholder placeholder = new AppConfig_Placeholder();
                                    placeholder.mPortraitImageURL = internalNode.optString("portraitImageURL");
                                    if ("null".equalsIgnoreCase(placeholder.mPortraitImageURL)) {
                                        placeholder.mPortraitImageURL = null;
                                    }
                                    placeholder.mLandscapeImageURL = internalNode.optString("landscapeImageURL");
                                    if ("null".equalsIgnoreCase(placeholder.mLandscapeImageURL)) {
                                        placeholder.mLandscapeImageURL = null;
                                    }
                                    // For example a placeholder with only a landscape URL is kept,
                                    // while one whose two URLs are both missing or JSON null is
                                    // dropped.
                                    if (!TextUtils.isEmpty(placeholder.mPortraitImageURL) || !TextUtils.isEmpty(placeholder.mLandscapeImageURL)) {
                                        imagePlaceholders.put(key, placeholder);
                                    }
                                }
                            }
                        }
                        if (imagePlaceholders.size() > 0) {
                            placeholders.mImages = imagePlaceholders;
                        }
                    }
                }
            }
            return placeholders;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a scroller only when hasScroller is "Yes" or "true", ignoring case; otherwise null.
     * When enabled it reads its height, four colours, font and key line settings, with missing
     * numbers as 0.
     */
    protected static AppConfig_Scroller parseScroller(final JSONObject scrollerObj) {
        try {
            final String hasScroller = scrollerObj.optString("hasScroller");
            if (hasScroller.equalsIgnoreCase("Yes") || hasScroller.equalsIgnoreCase("true")) {
                final AppConfig_Scroller scroller = new AppConfig_Scroller();
                scroller.mHasScroller = true;
                scroller.mFeedPoweredSelectedForegroundColour = scrollerObj.optBoolean("feedPoweredSelectedForegroundColor");
                scroller.mScrollerHeight = scrollerObj.optInt("scrollerHeight");
                scroller.mBackgroundColour = ProStaticUtils.convertRgbToColour(scrollerObj.optString("backgroundColor"));
                scroller.mForegroundColour = ProStaticUtils.convertRgbToColour(scrollerObj.optString("foregroundColor"));
                scroller.mSelectedBackgroundColour = ProStaticUtils.convertRgbToColour(scrollerObj.optString("selectedBackgroundColor"));
                scroller.mSelectedForegroundColour = ProStaticUtils.convertRgbToColour(scrollerObj.optString("selectedForegroundColor"));

                final JSONObject fontObj = scrollerObj.optJSONObject("font");
                if (fontObj != null) {
                    final AppConfig_Font font = parseFont(fontObj);
                    // parseFont returns null only on an exception; the scroller's font then keeps
                    // its default.
                    if (font != null) {
                        scroller.mFont = font;
                    }
                }
                scroller.mKeylineColour = ProStaticUtils.convertRgbToColour(scrollerObj.optString("keylineColor"));
                scroller.mKeylinePadding = scrollerObj.optInt("keylinePadding");
                scroller.mKeylineType = scrollerObj.optString("keylineType");
                scroller.mKeylineHeight = scrollerObj.optInt("keylineHeight");
                return scroller;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the custom launch screen from its banner image, selection text, background colour,
     * font, a list of action buttons and one separate action button. The actions list is only
     * created for a non-empty array and keeps array order.
     */
    protected static AppConfig_CustomLaunchScreen parseLaunchScreen(final JSONObject launchObj) {
        try {
            AppConfig_CustomLaunchScreen screen = new AppConfig_CustomLaunchScreen();
            screen.mBannerImage = launchObj.optString("bannerImage");
            screen.mSelectionText = launchObj.optString("selectionText");
            screen.mBackgroundColour = ProStaticUtils.convertRgbToColour(launchObj.optString("backgroundColor"));

            JSONObject node = launchObj.optJSONObject("font");
            if (node != null) {
                screen.mFont = parseFont(node);
            }

            final JSONArray actionsArray = launchObj.optJSONArray("actions");
            if (actionsArray != null) {
                final int length = actionsArray.length();
                if (length > 0) {
                    screen.mActions = new ArrayList<>();
                    AppConfig_CustomLaunchButton action;
                    JSONObject actionObj;
                    for (int i = 0; i < length; i++) {
                        actionObj = actionsArray.optJSONObject(i);
                        if (actionObj != null) {
                            // parseLaunchButton returns null only when it throws, and such buttons
                            // are left out of the list.
                            action = parseLaunchButton(actionObj);
                            if (action != null) {
                                screen.mActions.add(action);
                            }
                        }
                    }
                    screen.mActions.trimToSize();
                }
            }

            final JSONObject bottomButtonObj = launchObj.optJSONObject("actionButton");
            if (bottomButtonObj != null) {
                screen.mActionButton = parseLaunchButton(bottomButtonObj);
            }

            return screen;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the data capture form from its display options and a list of fields typed by
     * fieldType. text and password become text fields, button adds a fieldAction, keyLine becomes
     * a key line and dropList needs at least one option. Any other type, or a dropList with no
     * options, makes no field and is logged instead. Id, type, required flag and background colour
     * are set on every field that is made.
     */
    protected static AppConfig_DataCaptureForm parseDataCaptureForm(final JSONObject node) {
        try {
            AppConfig_DataCaptureForm captureForm = new AppConfig_DataCaptureForm();
            captureForm.mShowUntilCompleted = node.optBoolean("showUntilCompleted");
            captureForm.mUrl = node.optString("targetUrl");
            captureForm.mBackgroundColour = ProStaticUtils.convertRgbToColour(node.optString("backgroundColour"));
            captureForm.mForegroundColour = ProStaticUtils.convertRgbToColour(node.optString("foregroundColour"));
            captureForm.mDescriptionText = node.optString("descriptionText");
            captureForm.mThankYouText = node.optString("thankYouText");
            captureForm.mHeaderImageUrl = node.optString("headerImageUrl");

            final JSONArray formFieldsArray = node.optJSONArray("formFields");
            if (formFieldsArray != null) {
                final int length = formFieldsArray.length();
                if (length > 0) {
                    captureForm.mFormFields = new ArrayList<>();

                    JSONObject fieldObj;
                    AppConfig_FormField_Button buttonField;
                    AppConfig_FormField_DropList dropListField;
                    AppConfig_FormField_Text textField;
                    AppConfig_FormField_KeyLine keyLineField;
                    AppConfig_FormField formField;
                    for (int i = 0; i < length; i++) {
                        fieldObj = formFieldsArray.optJSONObject(i);
                        if (fieldObj != null) {
                            formField = null;
                            final String type = fieldObj.optString("fieldType");
                            // Type matching ignores case, but mFieldType keeps the spelling given
                            // in the JSON.
                            if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("password")) {
                                textField = new AppConfig_FormField_Text();
                                parseFormFieldText(textField, fieldObj);

                                formField = textField;
                            } else if (type.equalsIgnoreCase("button")) {
                                buttonField = new AppConfig_FormField_Button();
                                // Button fields share the text field reader, so they also get
                                // colours, label, description, font and border.
                                parseFormFieldText(buttonField, fieldObj);
                                buttonField.mFieldAction = fieldObj.optString("fieldAction");

                                formField = buttonField;
                            } else if (type.equalsIgnoreCase("keyLine")) {
                                keyLineField = new AppConfig_FormField_KeyLine();
                                // The keyLineHeight value is stored in mWidth.
                                keyLineField.mWidth = fieldObj.optInt("keyLineHeight");

                                formField = keyLineField;
                            } else if (type.equalsIgnoreCase("dropList")) {
                                JSONObject dropListOptionObj;
                                AppConfig_FormField_DropListOption dropListOption;
                                final JSONArray dropListArray = fieldObj.optJSONArray("dropListOptions");
                                if (dropListArray != null) {
                                    final int dropListCount = dropListArray.length();
                                    // A dropList whose options array is missing or empty leaves
                                    // formField null and is logged as an unknown type below.
                                    if (dropListCount > 0) {
                                        dropListField = new AppConfig_FormField_DropList();
                                        parseFormFieldText(dropListField, fieldObj);

                                        dropListField.mDropOptions = new ArrayList<>();
                                        for (int dropIndex = 0; dropIndex < dropListCount; dropIndex++) {
                                            dropListOptionObj = dropListArray.optJSONObject(dropIndex);
                                            if (dropListOptionObj != null) {
                                                dropListOption = new AppConfig_FormField_DropListOption();
                                                dropListOption.mOptionText = dropListOptionObj.optString("optionText");
                                                dropListOption.mOptionValue = dropListOptionObj.optString("optionValue");
                                                dropListField.mDropOptions.add(dropListOption);
                                            }
                                        }
                                        dropListField.mDropOptions.trimToSize();

                                        formField = dropListField;
                                    }
                                }
                            }
                            if (formField != null) {
                                formField.mFieldId = fieldObj.optString("fieldId");
                                formField.mFieldType = type;
                                formField.mIsRequired = fieldObj.optBoolean("isRequired");
                                // This reads the same backgroundColour key that parseFormFieldText
                                // already read for text-style fields, and is the only place it is
                                // set for key lines.
                                formField.mBackgroundColour = ProStaticUtils.convertRgbToColour(fieldObj.optString("backgroundColour"));
                                captureForm.mFormFields.add(formField);
                            } else {
                                Log.e("ParserConfig", "Error - unknown data capture form type: [" + type + "]");
                            }
                        }
                    }
                    captureForm.mFormFields.trimToSize();
                }
            }

            return captureForm;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the text-style parts shared by text, password, button and dropList fields: colours,
     * description, label, an optional font and an optional border. Does nothing for a null field;
     * an exception leaves the field partly filled.
     */
    protected static void parseFormFieldText(final AppConfig_FormField_Text textField, final JSONObject fieldObj) {
        try {
            if (textField != null) {
                textField.mBackgroundColour = ProStaticUtils.convertRgbToColour(fieldObj.optString("backgroundColour"));
                textField.mForegroundColour = ProStaticUtils.convertRgbToColour(fieldObj.optString("foregroundColour"));
                textField.mFieldDescription = fieldObj.optString("fieldDescription");
                textField.mFieldLabel = fieldObj.optString("fieldLabel");

                JSONObject node = fieldObj.optJSONObject("font");
                if (node != null) {
                    textField.mFont = parseFont(node);
                }

                node = fieldObj.optJSONObject("border");
                if (node != null) {
                    textField.mBorder = parseBorder(node);
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a border's colour from the "colour" key, spelled unlike the "color" key used
     * elsewhere, and its weight, 0 when missing.
     */
    protected static AppConfig_Border parseBorder(final JSONObject node) {
        try {
            final AppConfig_Border border = new AppConfig_Border();
            border.mColour = ProStaticUtils.convertRgbToColour(node.optString("colour"));
            border.mWeight = node.optInt("weight");
            return border;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads adverts for the branch chosen by isXLargeTablet, keyed first by placement name and
     * then by advert type. A placement object with a server key is a single advert stored under
     * "Default"; otherwise each child object is an advert keyed by its own name. For example
     * {"Banner":{"server":"dfp"}} gives Banner -> Default. Empty placement objects are skipped,
     * but a placement whose adverts all fail is still stored as an empty map. Returns null when
     * nothing was stored.
     */
    protected static HashMap<String, HashMap<String, AppConfig_Advert>> parseAdvertising(final JSONObject node) {
        try {
            final JSONObject deviceObj = node.optJSONObject(isXLargeTablet ? "Tablet" : "Phone");
            if (deviceObj != null) {
                HashMap<String, HashMap<String, AppConfig_Advert>> deviceAdverts = new HashMap<>();
                final Iterator<String> keys = deviceObj.keys();
                JSONObject advertTypeObj;
                HashMap<String, AppConfig_Advert> adverts;
                while (keys.hasNext()) {
                    final String key = keys.next();
                    advertTypeObj = deviceObj.optJSONObject(key);
                    if (advertTypeObj != null && advertTypeObj.length() > 0) {
                        adverts = new HashMap<>();
                        if (advertTypeObj.has("server")) {
                            final String server = advertTypeObj.optString("server");
                            final AppConfig_Advert advert = parseAdvertConfig(server, advertTypeObj);
                            if (advert != null) {
                                adverts.put("Default", advert);
                            }
                        } else {
                            final Iterator<String> advertTypeKeys = advertTypeObj.keys();
                            JSONObject advertObj;
                            while (advertTypeKeys.hasNext()) {
                                final String advertTypeKey = advertTypeKeys.next();
                                advertObj = advertTypeObj.optJSONObject(advertTypeKey);
                                if (advertObj != null) {
                                    final String server = advertObj.optString("server");
                                    final AppConfig_Advert advert = parseAdvertConfig(server, advertObj);
                                    if (advert != null) {
                                        adverts.put(advertTypeKey, advert);
                                    }
                                }
                            }
                        }
                        deviceAdverts.put(key, adverts);
                    }
                }
                if (deviceAdverts.size() > 0) {
                    return deviceAdverts;
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one advert when server is non-empty, and server decides how meta1 and meta2 are read:
     * url puts them in mUrlPort and mLink, dfp in mNetwork and mAdUnit, and adserver stores the
     * server name as mNetwork, meta1 in mUrlPort and meta2 as a float ratio. Any other server
     * value still yields an advert with only frequency and sizes. Returns null for an empty
     * server.
     */
    protected static AppConfig_Advert parseAdvertConfig(final String server, final JSONObject advertObj) {
        try {
            if (!TextUtils.isEmpty(server)) {
                final AppConfig_Advert advert = new AppConfig_Advert();
                if (server.equalsIgnoreCase("url")) {
                    advert.mUrlPort = advertObj.optString("meta1");
                    advert.mLink = advertObj.optString("meta2");
                } else if (server.equalsIgnoreCase("dfp")) {
                    advert.mNetwork = advertObj.optString("meta1");
                    advert.mAdUnit = advertObj.optString("meta2");
                } else if (server.equalsIgnoreCase("adserver")) {
                    advert.mNetwork = server;
                    advert.mUrlPort = advertObj.optString("meta1");
                    if (!advertObj.optString("meta2").isEmpty()) {
                        // For example "1.5" gives a ratio of 1.5 and an empty meta2 gives 0. A
                        // meta2 that is not a number makes Float.valueOf throw, the catch returns
                        // null, and the caller leaves that advert out.
                        advert.mAdRatio = Float.valueOf(advertObj.optString("meta2"));
                    } else {
                        advert.mAdRatio = 0.0F;
                    }
                }
                // Frequency is 0 when missing or not a number.
                advert.mFreq = advertObj.optInt("frequency");

                final JSONArray acceptableSizes = advertObj.optJSONArray("acceptableSizes");
                JSONObject sizeObj;
                AdvertSizes advertSizes;

                // Sizes are kept as the raw width and height strings. mAdvertSizes stays at its
                // default when the array is missing or empty, and non-object entries are skipped.
                if (acceptableSizes != null && acceptableSizes.length() > 0) {
                    advert.mAdvertSizes = new ArrayList<>();
                    int listL1 = acceptableSizes.length();
                    for (int i = 0; i < listL1; i++) {
                        sizeObj = acceptableSizes.optJSONObject(i);
                        if (sizeObj != null) {
                            advertSizes = new AdvertSizes();
                            advertSizes.width = sizeObj.optString("width");
                            advertSizes.height = sizeObj.optString("height");
                            advert.mAdvertSizes.add(advertSizes);
                        }
                    }
                }

                return advert;
            }
        } catch (
                final Exception ex
                ) {

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds each zone's locale, name and lists of available and default sections. Default
     * sections start active and available ones inactive, and any available section whose id also
     * appears in the default list is then switched on. Each zone is then merged with its copy
     * saved on disk, which can override active flags and order. Returns null for a null or empty
     * array.
     */
    protected static ArrayList<AppConfig_SectionZone> parseSectionsZones(final JSONArray nodeArray) {
        try {
            if (nodeArray != null) {
                final int length = nodeArray.length();

                if (length > 0) {
                    final ArrayList<AppConfig_SectionZone> sectionZones = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        final JSONObject zoneObj = nodeArray.optJSONObject(i);
                        if (zoneObj != null) {
                            final AppConfig_SectionZone sectionZone = new AppConfig_SectionZone();
                            sectionZone.mLocale = zoneObj.optString("Locale");
                            sectionZone.mName = zoneObj.optString("Name");

                            JSONArray sectionConfigsArray = zoneObj.optJSONArray("Available");
                            if (sectionConfigsArray != null) {
                                final ArrayList<AppConfig_SectionConfig> sectionConfigs = parseSectionConfigs(sectionConfigsArray, false);
                                if (sectionConfigs != null) {
                                    sectionZone.mAvailableSections = sectionConfigs;
                                }
                            }

                            sectionConfigsArray = zoneObj.optJSONArray("Default");
                            if (sectionConfigsArray != null) {
                                final ArrayList<AppConfig_SectionConfig> sectionConfigs = parseSectionConfigs(sectionConfigsArray, true);
                                if (sectionConfigs != null) {
                                    sectionZone.mDefaultSections = sectionConfigs;
                                }
                            }

                            if (sectionZone.mDefaultSections != null && sectionZone.mAvailableSections != null) {
                                for (AppConfig_SectionConfig defaultSectionConfig : sectionZone.mDefaultSections) {
                                    for (AppConfig_SectionConfig sectionConfig : sectionZone.mAvailableSections) {
                                        // Matching is by section id; for example default ids [2]
                                        // with available ids [1, 2, 3] mark only section 2 active.
                                        if (defaultSectionConfig.mSectionId == sectionConfig.mSectionId) {
                                            sectionConfig.isActive = true;  // Sections in the default list start active
                                        }
                                    }
                                }
                            }

                            // Must run after the default marking above so that the saved choices
                            // override the config defaults.
                            updateSectionZoneFromSaved(mContext, sectionZone);
                            sectionZones.add(sectionZone);
                        }
                    }
                    sectionZones.trimToSize();
                    return sectionZones;
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Restores a zone's saved state when both the saved and new zones have available sections.
     * Each section that still exists takes its active flag from the saved copy, and the list is
     * reordered to follow the saved order, with new sections appended in config order. Sections
     * dropped from the config stay dropped, since only the new list's objects are put back. For
     * example saved order [3, 1] with new list [1, 2, 3] gives [3, 1, 2]. With no saved file
     * nothing changes.
     */
    public static void updateSectionZoneFromSaved(final Context context, final AppConfig_SectionZone sectionZone) {
        try {
            AppConfig_SectionZone oldSectionZone = loadZoneFile(context, sectionZone.mName);
            if (oldSectionZone instanceof AppConfig_SectionZone &&
                    oldSectionZone.mAvailableSections != null &&
                    oldSectionZone.mAvailableSections.size() > 0 &&
                    sectionZone.mAvailableSections != null &&
                    sectionZone.mAvailableSections.size() > 0) {
                // Loop through the old ones and update
                ArrayList<Integer> orderedSections = new ArrayList<>();
                // Order of the available sections could differ // it could have new sections added, some removed
                // 1. loop through old to update in new
                // 2. Loop through new adding ones not there
                for (AppConfig_SectionConfig oldSectionConfig : oldSectionZone.mAvailableSections) {
                    for (AppConfig_SectionConfig sectionConfig : sectionZone.mAvailableSections) {
                        if (oldSectionConfig.mSectionId == sectionConfig.mSectionId) {
                            sectionConfig.isActive = oldSectionConfig.isActive;
                            orderedSections.add(sectionConfig.mSectionId);
                        }
                    }
                }
                // Second pass: sections that only exist in the new config go after the saved ones,
                // in the order the config lists them.
                for (AppConfig_SectionConfig sectionConfig : sectionZone.mAvailableSections) {
                    if (!orderedSections.contains(sectionConfig.mSectionId)) {
                        orderedSections.add(sectionConfig.mSectionId);
                    }
                }
                orderedSections.trimToSize();

                // A copy is taken before clearing, because the rebuild reads from it while
                // refilling the original list in place, so references to that list elsewhere see
                // the new order.
                ArrayList<AppConfig_SectionConfig> availableSections = new ArrayList<>(sectionZone.mAvailableSections);
                sectionZone.mAvailableSections.clear();
                for (Integer sectionId : orderedSections) {
                    for (AppConfig_SectionConfig sectionConfig : availableSections) {
                        if (sectionId == sectionConfig.mSectionId) {
                            sectionZone.mAvailableSections.add(sectionConfig);
                        }
                    }
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the saved zone stored as "zoneFile_" plus the zone name, for example
     * zoneFile_Sections. Returns null when nothing is loaded or the loaded object is not a zone.
     */
    protected static AppConfig_SectionZone loadZoneFile(final Context context, final String zoneName) {
        try {
            final Object loadedFile = SavedObjectsIO.loadFile(context, "zoneFile_" + zoneName);
            if (loadedFile instanceof AppConfig_SectionZone) {
                return ((AppConfig_SectionZone) loadedFile);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads each section's index, name, id and colour and sets its active flag to
     * enabledByDefault, keeping order and skipping non-object entries. Sections are matched
     * elsewhere by SectionID, which is 0 when missing. Returns null for a null or empty array.
     */
    protected static ArrayList<AppConfig_SectionConfig> parseSectionConfigs(final JSONArray sectionConfigsArray, final boolean enabledByDefault) {
        try {
            if (sectionConfigsArray != null) {
                final int length = sectionConfigsArray.length();
                if (length > 0) {
                    final ArrayList<AppConfig_SectionConfig> list = new ArrayList<>();

                    for (int i = 0; i < length; i++) {
                        final JSONObject sectionConfigObj = sectionConfigsArray.optJSONObject(i);
                        if (sectionConfigObj != null) {
                            final AppConfig_SectionConfig sectionConfig = new AppConfig_SectionConfig();
                            sectionConfig.mIndex = sectionConfigObj.optInt("Index");
                            sectionConfig.mName = sectionConfigObj.optString("Name");
                            sectionConfig.mSectionId = sectionConfigObj.optInt("SectionID");
                            sectionConfig.isActive = enabledByDefault;
                            sectionConfig.mColour = ProStaticUtils.convertRgbToColour(sectionConfigObj.optString("Color"));

                            list.add(sectionConfig);
                        }
                    }
                    list.trimToSize();
                    return list;
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
