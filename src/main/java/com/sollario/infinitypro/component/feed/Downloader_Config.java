/*
 * Turns the app-configuration JSON fetched by the feed downloader into an AppConfig and hands it
 * to a config listener. parseResult creates a fresh AppConfig in the shared appConfig field, then
 * passes each top-level key it knows to its own parse method. Each of these methods fills in one
 * part of that object, using helper parsers that return a built object or null. Most parse methods
 * catch their own exceptions, so a broken block leaves only its part unset while the rest
 * continues. Some steps also change the application object, such as edition flags, refresh time
 * and the purchase listeners map, and start downloads of background images that are not yet
 * cached.
 */
package com.sollario.infinitypro.component.feed;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.AppConfig;
import com.sollario.infinitypro.object.PushSuiteConfig;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Adverts;
import com.sollario.infinitypro.object.config.AppConfig_Content;
import com.sollario.infinitypro.object.config.AppConfig_Feed;
import com.sollario.infinitypro.object.config.AppConfig_Font;
import com.sollario.infinitypro.object.config.AppConfig_Fonts;
import com.sollario.infinitypro.object.config.AppConfig_Menu;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.infinitypro.object.config.AppConfig_Payments;
import com.sollario.infinitypro.object.config.AppConfig_Product;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.object.config.AppConfig_Reader;
import com.sollario.infinitypro.object.config.AppConfig_Section;
import com.sollario.infinitypro.object.config.AppConfig_Splashscreen;
import com.sollario.infinitypro.object.config.AppConfig_Styles;
import com.sollario.infinitypro.object.config.AppConfig_Template;
import com.sollario.infinitypro.object.config.AppConfig_TemplateGroup;
import com.sollario.infinitypro.object.config.AppConfig_TemplateView;
import com.sollario.infinitypro.object.config.AppConfig_TextView;
import com.sollario.infinitypro.utils.ProStaticUtils;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Downloader_Config extends Downloader_Feed {

    /**
     * GUIDs of the publications accepted by parsePublications, in the same order as the returned
     * list. The list is replaced on every call that sees a non-empty array.
     */
    protected ArrayList<String> mPublications;
    /**
     * Config under construction. It is recreated at the start of every parseResult, and every
     * parse method writes into it. Those methods therefore rely on parseResult having created it
     * first, and must not be called on their own before that.
     */
    protected AppConfig appConfig;

    /**
     * Parses the whole downloaded body. Each optional top-level block is handed to its parser only
     * when it is present with the expected JSON type. A "Content" value that is an array instead
     * of an object, for example, is treated as absent. The finished config is then reported.
     */
    @Override
    protected void parseResult(String result) {
        try {
            JSONObject rootObj = new JSONObject(result);
            if (rootObj != null) {

                appConfig = new AppConfig();

                // org.json opt getters return defaults for missing keys: 0 for optInt, false for
                // optBoolean and "" for optString. Absent flags therefore read as off rather than
                // failing.
                appConfig.mAppPlatId = rootObj.optInt("AppPlatID");

                appConfig.mPublication = rootObj.optBoolean("Publication");

                appConfig.mFeed = rootObj.optBoolean("Feed");

                appConfig.mLoginProvider = rootObj.optString("LoginProvider");

                appConfig.mIsHalo = rootObj.optBoolean("Broadsheet", false);

                JSONArray configArray = null;
                JSONObject configObj = null;

                // Payments is the only block besides TextViews that is read as an array, not an
                // object.
                configArray = rootObj.optJSONArray("Payments");
                if (configArray != null) {
                    parsePayments(configArray);
                }

                configObj = rootObj.optJSONObject("Content");
                if (configObj != null) {
                    parseContent(configObj);
                }

                configObj = rootObj.optJSONObject("Template");
                if (configObj != null) {
                    parseTemplates(configObj);
                }

                configObj = rootObj.optJSONObject("Splash");
                if (configObj != null) {
                    parseSplash(configObj);
                }

                configObj = rootObj.optJSONObject("Styles");
                if (configObj != null) {
                    parseStyles(configObj);
                }

                // the menu object also carries the push notification settings
                configObj = rootObj.optJSONObject("Menu");
                if (configObj != null) {
                    parseMenu(configObj);
                    parsePushConfig(configObj);
                }

                configObj = rootObj.optJSONObject("Advertising");
                if (configObj != null) {
                    parseAdvertising(configObj);
                }

                configArray = rootObj.optJSONArray("TextViews");
                if (configArray != null) {
                    parseConfigTextViews(configArray);
                }

                configObj = rootObj.optJSONObject("Options");
                if (configObj != null) {
                    parseOptions(configObj);
                }

                configObj = rootObj.optJSONObject("Reader");
                if (configObj != null) {
                    parseReader(configObj);
                }

                // we have now parsed everything
                if (appConfig != null) {
                    // downloadWasOk runs before the listener is called. The listener only receives
                    // the config if it implements Listener_Config, and other listener types get no
                    // config callback.
                    downloadWasOk();
                    if (downloadListener instanceof Listeners.Listener_Config) {
                        ((Listeners.Listener_Config) downloadListener).downloadComplete(appConfig);
                    }
                } else {
                    Log.e("ConfigLog", "### Fatal - no template specified");
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // When the whole body fails to parse, for example when it is not a JSON object, the
            // cached copy is handed out instead of a new AppConfig, once.
            if (!isFromCache)
                giveCachedCopy();
        }

    }

    /**
     * Builds the payment config from the product array. Each entry is parsed in its own try, so a
     * malformed product is skipped while the rest are kept. Example: [{Type:"single",
     * ProductBundleAndroid:"b1"}, {Type:"APP"}] keeps only the first product, because the second
     * has no Android bundle. That sets hasAppSinglePayments but leaves hasAppSubscriptions false.
     */
    protected void parsePayments(JSONArray paymentObj) {

        AppConfig_Payments payments = new AppConfig_Payments();

        try {

            int count = paymentObj.length();

            ArrayList<AppConfig_Product> productList = new ArrayList<AppConfig_Product>();

            for (int i = 0; i < count; i++) {
                try {
                    JSONObject jsonObject = paymentObj.getJSONObject(i);
                    AppConfig_Product paymentProduct = new AppConfig_Product();
                    // The null fallback makes missing keys come back as null, not as "".
                    // TextUtils.isEmpty below treats both the same.
                    paymentProduct.mName = jsonObject.optString("Name", null);
                    paymentProduct.mProductID = jsonObject.optString("ProductID", null);
                    paymentProduct.mType = jsonObject.optString("Type", null);
                    paymentProduct.mProductBundleAndroid = jsonObject.optString("ProductBundleAndroid", null);

                    jsonObject.optJSONArray("ProductOptions");

                    // only add if it has an android bundle - nothing without an android bundle i.e. an android branded product
                    if (!TextUtils.isEmpty(paymentProduct.mProductBundleAndroid)) {
                        productList.add(paymentProduct);

                        // Flag whether we contain any single payment or app products
                        if (!TextUtils.isEmpty(paymentProduct.mType)
                                && paymentProduct.mType.equalsIgnoreCase("APP")) {
                            payments.hasAppSubscriptions = true;
                        } else if (!TextUtils.isEmpty(paymentProduct.mType)
                                && paymentProduct.mType.equalsIgnoreCase("SINGLE")) {
                            payments.hasAppSinglePayments = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (payments.hasAppSinglePayments) {
                // only build the listeners map if we will actually need it
                InfinityProApplication application = ((InfinityProApplication) context);
                application.mPurchaseListeners = new HashMap<>();
            }

            // With no products kept, mProductList keeps its default value instead of being set to
            // an empty list.
            if (productList.size() > 0) {
                payments.mProductList = productList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This line sits outside the try, so mPaymentConfig is set whenever a Payments array
        // exists, even when every product was rejected.
        appConfig.mPaymentConfig = payments;
    }

    /**
     * Builds the content config from an optional Publication object and an optional Sections
     * array. Any exception drops the whole content block, because mContent is only assigned at the
     * end.
     */
    protected void parseContent(JSONObject contentObj) {
        try {
            AppConfig_Content content = new AppConfig_Content();

            JSONObject publicationObj = contentObj.optJSONObject("Publication");
            if (publicationObj != null) {
                content.mPublications = parsePublication(publicationObj);

                // If the Archive key is missing, the value is -2 rather than optInt's usual 0.
                content.mArchive = publicationObj.optInt("Archive", -2);
                content.mReverse = publicationObj.optBoolean("Reverse", false);
                content.mPopup = publicationObj.optBoolean("Popup", false);
                content.mMonthSelector = publicationObj.optBoolean("MonthSelector", false);
            }

            JSONArray contentArray = contentObj.optJSONArray("Sections");
            if (contentArray != null) {
                ArrayList<AppConfig_Section> sections = parseSections(contentArray);
                if (sections != null && sections.size() > 0) {
                    content.mSections = sections;
                }
            }

            appConfig.mContent = content;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the parsed publication list, or null when the Publications array is missing or
     * yields no valid entries.
     */
    protected ArrayList<AppConfig_Publication> parsePublication(JSONObject publicationObj) {
        try {
            JSONArray publicationArray = publicationObj.optJSONArray("Publications");
            if (publicationArray != null) {
                ArrayList<AppConfig_Publication> list = parsePublications(publicationArray);

                if (list != null && list.size() > 0) {
                    return list;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Converts the publication array into AppConfig_Publication objects and records their GUIDs in
     * mPublications as a side effect. Returns null for an empty array or when every entry is
     * rejected.
     */
    protected ArrayList<AppConfig_Publication> parsePublications(JSONArray contentArray) {
        try {
            int length = contentArray.length();

            if (length > 0) {
                JSONObject publicationObj;
                // mPublications is reset here, so GUIDs from an earlier call do not carry over.
                mPublications = new ArrayList<String>();
                ArrayList<AppConfig_Publication> list = new ArrayList<AppConfig_Publication>();

                for (int i = 0; i < length; i++) {
                    publicationObj = contentArray.optJSONObject(i);
                    if (publicationObj != null) {
                        AppConfig_Publication publication = new AppConfig_Publication();
                        publication.mPublicationGuid = publicationObj.optString("Guid");
                        publication.mPublicationName = publicationObj.optString("Name");

                        // Both Guid and Name must be non-empty. For example,
                        // [{Guid:"a",Name:"X"},{Guid:"",Name:"Y"}] keeps one publication, and
                        // mPublications becomes ["a"].
                        if (!TextUtils.isEmpty(publication.mPublicationGuid) && !TextUtils.isEmpty(publication.mPublicationName)) {
                            list.add(publication);
                            mPublications.add(publication.mPublicationGuid);
                        }
                    }
                }

                if (list.size() > 0) {
                    list.trimToSize();
                    return list;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the sections, keeping only those that have at least one parsed feed. Returns null for
     * an empty array. When every entry is filtered out it returns an empty list, which
     * parseContent then ignores.
     */
    protected ArrayList<AppConfig_Section> parseSections(JSONArray contentArray) {
        try {
            int length = contentArray.length();
            if (length > 0) {
                ArrayList<AppConfig_Section> list = new ArrayList<AppConfig_Section>();
                JSONObject sectionObj;
                AppConfig_Section section;
                JSONArray sectionFeedArray;

                for (int i = 0; i < length; i++) {
                    sectionObj = contentArray.optJSONObject(i);
                    if (sectionObj != null) {
                        section = new AppConfig_Section();
                        section.mSectionName = sectionObj.optString("SectionName");
                        section.mSectionID = sectionObj.optInt("SectionID");

                        sectionFeedArray = sectionObj.optJSONArray("Feeds");
                        if (sectionFeedArray != null) {
                            ArrayList<AppConfig_Feed> sectionFeeds = parseSectionFeeds(sectionFeedArray);
                            if (sectionFeeds != null && sectionFeeds.size() > 0) {
                                section.mFeeds = sectionFeeds;
                            }
                        }

                        // optInt returns 0 when SectionID is missing, so such a section passes
                        // this -1 test. Only an explicit -1 excludes it on the ID check.
                        if (section.mSectionID != -1 && section.mFeeds != null && section.mFeeds.size() > 0) {
                            list.add(section);
                        }
                    }
                }
                list.trimToSize();
                return list;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the feed list for one section. Non-object entries are skipped. Returns null for an
     * empty array or when any exception occurs.
     */
    protected ArrayList<AppConfig_Feed> parseSectionFeeds(JSONArray sectionFeedArray) {
        try {
            int length = sectionFeedArray.length();
            if (length > 0) {
                ArrayList<AppConfig_Feed> list = new ArrayList<AppConfig_Feed>();
                JSONObject sectionFeedObj;
                AppConfig_Feed sectionFeed;

                for (int i = 0; i < length; i++) {
                    sectionFeedObj = sectionFeedArray.optJSONObject(i);
                    if (sectionFeedObj != null) {
                        sectionFeed = new AppConfig_Feed();
                        // getInt throws when ID or AccountID is missing or not numeric. The
                        // exception leaves the loop and makes the whole method return null, so the
                        // section ends up with no feeds and parseSections drops it.
                        sectionFeed.ID = sectionFeedObj.getInt("ID");
                        sectionFeed.mAccountID = sectionFeedObj.getInt("AccountID");
                        sectionFeed.mName = sectionFeedObj.optString("Name");
                        sectionFeed.mURL = sectionFeedObj.optString("URL");
                        sectionFeed.mImportAccount = sectionFeedObj.optInt("ImportAccount");
                        sectionFeed.mPath = sectionFeedObj.optString("Path");
                        sectionFeed.mSearchNode = sectionFeedObj.optString("SearchNode");

                        list.add(sectionFeed);
                    }
                }
                return list;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the styles block: header and scroller colours, up to four fonts and the background
     * images for the current device type. It also requests uncached background images while a
     * connection is available.
     */
    protected void parseStyles(JSONObject stylesObj) {

        try {
            AppConfig_Styles styles = new AppConfig_Styles();

            styles.mHeaderImageUrl = stylesObj.optString("HeaderImage");
            styles.mHeaderBg = ProStaticUtils.convertRgbToColour(stylesObj.optString("HeaderBg"));
            styles.mHeaderFore = ProStaticUtils.convertRgbToColour(stylesObj.optString("HeaderFore"));
            styles.mScrollerBgColor = ProStaticUtils.convertRgbToColour(stylesObj.optString("ScrollerBgColor"));
            styles.mScrollerForeColor = ProStaticUtils.convertRgbToColour(stylesObj.optString("ScrollerForeColor"));

            styles.mScrollerMode = stylesObj.optString("ScrollerMode");

            JSONObject fontObj = stylesObj.optJSONObject("AppFont");
            AppConfig_Font appFont;

            if (fontObj != null) {
                appFont = parseFont(fontObj);
                if (appFont != null) {
                    // The font name from the JSON is replaced before the asset lookup. The lookup
                    // therefore checks for this fixed file name in the fonts asset folder, not for
                    // the name given in the config.
                    appFont.mFontName = "appfont.ttf"; // always set to the standard filename whether it's local or remote use standard name
                    styles.mAppFont = appFont;
                    appFont.mFontInAssets = isFontInAssets(appFont.mFontName);
                }
            }

            fontObj = stylesObj.optJSONObject("HeadlineFont");
            if (fontObj != null) {
                appFont = parseFont(fontObj);
                if (appFont != null) {
                    appFont.mFontName = "headlinefont.ttf"; // always set to the standard filename whether it's local or remote use standard name
                    styles.mHeadlineFont = appFont;
                    appFont.mFontInAssets = isFontInAssets(appFont.mFontName);
                }
            }

            fontObj = stylesObj.optJSONObject("BodyFont");
            if (fontObj != null) {
                appFont = parseFont(fontObj);
                if (appFont != null) {
                    appFont.mFontName = "bodyfont.ttf"; // always set to the standard filename whether it's local or remote use standard name
                    styles.mBodyFont = appFont;
                    appFont.mFontInAssets = isFontInAssets(appFont.mFontName);
                }
            }

            fontObj = stylesObj.optJSONObject("OtherFont");
            if (fontObj != null) {
                appFont = parseFont(fontObj);
                if (appFont != null) {
                    appFont.mFontName = "otherfont.ttf"; // always set to the standard filename whether it's local or remote use standard name
                    styles.mOtherFont = appFont;
                    appFont.mFontInAssets = isFontInAssets(appFont.mFontName);
                }
            }

            // The context is cast without a type check here, unlike in parseTemplates. A context
            // of another type throws, and the catch below then leaves mStyles unset.
            InfinityProApplication application = ((InfinityProApplication) context);
            String backgroundPort;
            String backgroundLand;

            // Phones read only BgPhone and get no landscape image. Tablets read BgPort and BgLand.
            if (application.isPhone) {
                backgroundPort = stylesObj.optString("BgPhone");
                backgroundLand = null;
            } else {
                backgroundPort = stylesObj.optString("BgPort");
                backgroundLand = stylesObj.optString("BgLand");
            }

            // optString returns "" for a missing key, never null, so this stores "" when the key
            // is absent. The isEmpty check before the image request keeps "" from being fetched.
            if (backgroundPort != null) {
                appConfig.mBackgroundImgPort = backgroundPort;
            }

            if (backgroundLand != null) {
                appConfig.getmBackgroundImgLand = backgroundLand;
            }

            // when online, fetch background images that are not yet in the permanent cache
            if (StaticUtils.isConnected(application)) {
                // The permanent cache is looked up by the image URL itself. An image already
                // stored under that URL is not requested again.
                Cache localCache = RequestQueueSingleton.getInstance().getPermCache();

                if (appConfig.mBackgroundImgPort != null
                        && !TextUtils.isEmpty(appConfig.mBackgroundImgPort)
                        && localCache.get(appConfig.mBackgroundImgPort) == null) {
                    InfinityProApplication.mImageHandler.makeImageRequest(appConfig.mBackgroundImgPort);
                }

                if (appConfig.getmBackgroundImgLand != null
                        && !TextUtils.isEmpty(appConfig.getmBackgroundImgLand)
                        && localCache.get(appConfig.getmBackgroundImgLand) == null) {
                    InfinityProApplication.mImageHandler.makeImageRequest(appConfig.getmBackgroundImgLand);
                }
            }

            styles.mAppBgColor = ProStaticUtils.convertRgbToColour(stylesObj.optString("AppBgColor"));

            // Styles are only attached if nothing above threw. The background URLs were written
            // straight onto appConfig earlier, so they can survive a later failure in this method.
            appConfig.mStyles = styles;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when fontName exactly matches a file name listed in the fonts asset folder. It
     * returns false when the folder is missing, empty or cannot be listed.
     */
    protected boolean isFontInAssets(String fontName) {

        boolean isPresent = false;

        try {
            String[] fonts = context.getResources().getAssets().list("fonts");
            if (fonts != null) {
                for (String font : fonts) {
                    if (fontName.equals(font)) {
                        isPresent = true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isPresent;
    }

    /**
     * Builds a font from its name, URL and optional colour. Colour strings starting with "rgb" go
     * to ProStaticUtils.convertRgbToColour. Any other non-empty value, such as "#FF0000", goes to
     * Color.parseColor. An empty colour leaves mFontColor at its default.
     */
    protected AppConfig_Font parseFont(JSONObject fontObj) {

        try {
            AppConfig_Font font = new AppConfig_Font();

            font.mFontName = fontObj.optString("FontName");
            font.mFontUrl = fontObj.optString("FontURL");

            String fontColour = fontObj.optString("FontColor");
            // convert font hex code to native color
            if (!TextUtils.isEmpty(fontColour)) {
                if (fontColour.startsWith("rgb")) {
                    // convert rgb to color
                    font.mFontColor = ProStaticUtils.convertRgbToColour(fontColour);
                } else {

                    font.mFontColor = Color.parseColor(fontColour);
                }
            }

            return font;

        } catch (IllegalArgumentException e) {
            Log.w("ConfigLog", "Error with: " + fontObj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the menu config: colours, icons and two item lists. Push settings are read from this
     * same object separately, by parsePushConfig.
     */
    protected void parseMenu(JSONObject menuObj) {
        try {
            AppConfig_Menu menu = new AppConfig_Menu();

            menu.mBgType = menuObj.optString("BgType");

            menu.mForeColor = ProStaticUtils.convertRgbToColour(menuObj.optString("ForeColor"));
            menu.mBgColor = ProStaticUtils.convertRgbToColour(menuObj.optString("BgColor"));

            menu.mBgColourTablet1 = ProStaticUtils.convertRgbToColour(menuObj.optString("BgColorTablet1"));
            menu.mBgColourTablet2 = ProStaticUtils.convertRgbToColour(menuObj.optString("BgColorTablet2"));

            menu.mForeColourTablet1 = ProStaticUtils.convertRgbToColour(menuObj.optString("ForeColorTablet1"));
            menu.mForeColourTablet2 = ProStaticUtils.convertRgbToColour(menuObj.optString("ForeColorTablet2"));

            menu.mIconClosed = menuObj.optString("IconClosed");

            menu.mIconOpen = menuObj.optString("IconOpen");

            // Section colours stay shown unless ShowSectionColor is explicitly false.
            menu.mShowSectionColor = menuObj.optBoolean("ShowSectionColor", true);

            JSONArray menuItemsArray = menuObj.optJSONArray("Items");
            if (menuItemsArray != null) {
                ArrayList<AppConfig_MenuItem> menuItems = parseMenuItemArray(menuItemsArray);
                if (menuItems != null) {
                    menu.mItems = menuItems;
                }
            }

            menuItemsArray = menuObj.optJSONArray("OtherItems");
            if (menuItemsArray != null) {
                ArrayList<AppConfig_MenuItem> otherMenuItems = parseMenuItemArray(menuItemsArray);
                if (otherMenuItems != null) {
                    menu.mOtherItems = otherMenuItems;
                }
            }

            appConfig.mMenu = menu;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts a menu item array into a list, skipping entries that are not JSON objects. Every
     * object entry is kept, whatever its fields. Returns null for an empty array, so the menu
     * field it feeds stays unset.
     */
    protected ArrayList<AppConfig_MenuItem> parseMenuItemArray(JSONArray menuItemsArray) {
        try {
            JSONObject menuItemObj;
            AppConfig_MenuItem menuItem;
            int length = menuItemsArray.length();
            if (length > 0) {
                ArrayList<AppConfig_MenuItem> list = new ArrayList<AppConfig_MenuItem>();
                for (int i = 0; i < length; i++) {
                    menuItemObj = menuItemsArray.optJSONObject(i);
                    if (menuItemObj != null) {
                        menuItem = new AppConfig_MenuItem();
                        menuItem.type = menuItemObj.optString("Type");
                        menuItem.url = menuItemObj.optString("Url");
                        menuItem.action = menuItemObj.optString("Action");
                        menuItem.position = menuItemObj.optString("Position");
                        menuItem.text = menuItemObj.optString("Text");
                        menuItem.textcolor = ProStaticUtils.convertRgbToColour(menuItemObj.optString("TextColor"));
                        menuItem.bgcolor = ProStaticUtils.convertRgbToColour(menuItemObj.optString("BgColor"));
                        menuItem.iconcolor = ProStaticUtils.convertRgbToColour(menuItemObj.optString("IconColor"));
                        menuItem.meta = menuItemObj.optString("Meta");

                        list.add(menuItem);
                    }
                }
                list.trimToSize();
                return list;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the splash screen config from three colours and three image URLs, one each for phone,
     * tablet portrait and tablet landscape.
     */
    protected void parseSplash(JSONObject splashObj) {
        try {

            AppConfig_Splashscreen splashscreen = new AppConfig_Splashscreen();
            splashscreen.mBgColour = ProStaticUtils.convertRgbToColour(splashObj.optString("BgColor"));
            splashscreen.mSpinnerColour = ProStaticUtils.convertRgbToColour(splashObj.optString("SpinnerColor"));
            splashscreen.mForeColour = ProStaticUtils.convertRgbToColour(splashObj.optString("ForeColor"));
            splashscreen.mPhoneImage = splashObj.optString("Phone");
            splashscreen.mTabletPortraitImage = splashObj.optString("TabPort");
            splashscreen.mTabletLandscapeImage = splashObj.optString("TabLand");

            appConfig.mSplashscreen = splashscreen;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the template config and, as a side effect, sets edition flags and the refresh time on
     * the application object according to the front page type.
     */
    protected void parseTemplates(JSONObject templatesObj) {
        try {
            AppConfig_Template template = new AppConfig_Template();
            // isPhone is only copied when the context really is an InfinityProApplication.
            // Otherwise the template keeps its default value.
            if (context instanceof InfinityProApplication) {
                InfinityProApplication application = ((InfinityProApplication) context);
                template.isPhone = application.isPhone;
            }
            template.ID = templatesObj.optString("ID");
            template.mName = templatesObj.optString("Name");

            JSONArray viewsArray = templatesObj.optJSONArray("Views");
            if (viewsArray != null) {
                // template.mViews is only assigned when a non-empty list comes back.
                ArrayList<AppConfig_TemplateView> templateViews = parseTemplateViews(viewsArray);
                if (templateViews != null && templateViews.size() > 0) {
                    template.mViews = templateViews;
                }
            }

            // set up template groups depending on whether we are a tablet or device
            JSONObject groupObj = null;

            // The group is looked up under the key for the current device type. For example, a
            // tablet config that has only "Group" finds no "Tablet" key and uses "Group" through
            // the fallback below.
            String devicePlatform = "Phone";
            if (!template.isPhone) {
                devicePlatform = "Tablet";
            }

            if (templatesObj.has(devicePlatform)) {
                groupObj = templatesObj.optJSONObject(devicePlatform);
            }

            if (groupObj == null) {
                // still not there so cycle back to Group to avoid crash
                groupObj = templatesObj.optJSONObject("Group");
            }

            if (groupObj != null) {
                AppConfig_TemplateGroup templateGroup = parseTemplateGroup(groupObj);
                if (templateGroup != null) {
                    template.mGroup = templateGroup;
                }
            }

            if (context instanceof InfinityProApplication) {
                // set down various settings and template options whilst here
                InfinityProApplication application = ((InfinityProApplication) context);

                // The edition settings are only applied when the group has a non-empty Standard
                // value.
                if (template.mGroup != null && !TextUtils.isEmpty(template.mGroup.mStandard)) {

                    // mFrontPage comes from optString, which returns "" rather than null for a
                    // missing key. The string switch therefore never receives null.
                    switch (template.mGroup.mFrontPage) {

                        case "Luna":
                            application.mIsContentEdition = true; // for use within the app
                            application.mRefreshTime = "2h";
                            break;

                        case "Sirius":
                            application.mIsContentEdition = true; // for use within the app
                            application.mRefreshTime = "2h";
                            break;

                        // Archive_A is the only front page type that also sets the archive edition
                        // flag.
                        case "Archive_A":
                            application.mIsArchiveEdition = true;
                            application.mIsContentEdition = true; // for use within the app
                            application.mRefreshTime = "2h";
                            break;

                        case "Vulcan":
                            application.mIsContentEdition = true; // for use within the app
                            application.mRefreshTime = "2h";
                            break;

                        // Unknown front page types leave the application flags and refresh time
                        // exactly as they were.
                        default:
                            break;
                    }
                }
            }

            templatesObj.optJSONArray("Settings");
            // All six layout switches are off when their keys are missing.
            template.mFillSettingsButtons = templatesObj.optBoolean("FillSettingsButtons", false);
            template.mAuthorsAreUppercase = templatesObj.optBoolean("AuthorsAreUppercase", false);
            template.mUseNativeArticleViews = templatesObj.optBoolean("UseNativeArticleViews", false);
            template.mUseExclusiveLabels = templatesObj.optBoolean("UseExclusiveLabels", false);
            template.mLatestStoryCellUsesGradient = templatesObj.optBoolean("LatestStoryCellUsesGradient", false);
            template.mTableViewusesdropShadows = templatesObj.optBoolean("TableViewUsesDropShadows", false);

            appConfig.mTemplate = template;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected ArrayList<AppConfig_TemplateView> parseTemplateViews(JSONArray templateViewsArray) {

        try {

            templateViewsArray.length();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Copies the three layout names and their counts from the group object. Missing counts become
     * 0, and missing names become "".
     */
    protected AppConfig_TemplateGroup parseTemplateGroup(JSONObject groupObj) {

        if (groupObj != null) {
            try {

                AppConfig_TemplateGroup group = new AppConfig_TemplateGroup();

                group.mFrontPage = groupObj.optString("FrontPage");
                group.mFrontPageCount = groupObj.optInt("FrontPageCount");
                group.mSectionFront = groupObj.optString("SectionFront");
                group.mSectionFrontCount = groupObj.optInt("SectionFrontCount");
                group.mStandard = groupObj.optString("Standard");
                group.mStandardCount = groupObj.optInt("StandardCount");

                return group;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Reads only the advert array for the current device type, Phone or Tablet. The other device's
     * array is ignored.
     */
    protected void parseAdvertising(JSONObject advertisingObj) {
        try {

            JSONArray deviceArray = advertisingObj.optJSONArray(InfinityProApplication.getInstance().isPhone ? "Phone" : "Tablet");
            if (deviceArray != null) {
                AppConfig_Adverts adverts = parseDeviceAdvertising(deviceArray);
                if (adverts != null) {
                    appConfig.mAdverts = adverts;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Places each advert into a slot chosen by its Type, compared case-insensitively. Entries with
     * an empty or unknown Type are skipped. If the same Type appears twice, the later entry
     * overwrites the earlier one.
     */
    protected AppConfig_Adverts parseDeviceAdvertising(JSONArray advertisingArray) {
        try {

            int length = advertisingArray.length();
            if (length > 0) {
                JSONObject advertObj;
                AppConfig_Advert advert;
                AppConfig_Adverts adverts = new AppConfig_Adverts();
                String type;

                for (int i = 0; i < length; i++) {
                    advertObj = advertisingArray.optJSONObject(i);

                    if (advertObj != null) {
                        type = advertObj.optString("Type");

                        if (!TextUtils.isEmpty(type)) {
                            advert = parseAdvert(advertObj);

                            if (advert != null) {
                                if (type.equalsIgnoreCase("CoverWraps")) {
                                    adverts.mCoverWrap = advert;
                                } else if (type.equalsIgnoreCase("SectionInterstitial")) {
                                    adverts.mSectionInterstitial = advert;
                                } else if (type.equalsIgnoreCase("Interstitial")) {
                                    adverts.mInterstitial = advert;
                                } else if (type.equalsIgnoreCase("MPU")) {
                                    adverts.mMpu = advert;
                                } else if (type.equalsIgnoreCase("Leaderboard")) {
                                    adverts.mLeaderboard = advert;
                                }
                            }
                        }
                    }
                }

                // A non-empty array always produces an adverts object, even if none of its entries
                // filled a slot.
                return adverts;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Copies the advert's network, unit, code, frequency, link and two orientation URLs. Missing
     * text fields become "", and a missing Freq becomes 0.
     */
    protected AppConfig_Advert parseAdvert(JSONObject advertObj) {
        try {

            AppConfig_Advert advert = new AppConfig_Advert();

            advert.mNetwork = advertObj.optString("Network");
            advert.mAdUnit = advertObj.optString("Adunit");
            advert.mCode = advertObj.optString("Code");
            advert.mFreq = advertObj.optInt("Freq");
            // This key is lowercase "link", unlike the capitalised keys around it, so the config
            // must use exactly that spelling.
            advert.mLink = advertObj.optString("link");
            advert.mUrlPort = advertObj.optString("UrlPort");
            advert.mUrlLand = advertObj.optString("UrlLand");

            return advert;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the list of tagged title and body texts. mAppConfigTextViews is only set when at
     * least one entry was read.
     */
    protected void parseConfigTextViews(JSONArray textViewArray) {
        try {
            int listL1 = textViewArray.length();

            if (listL1 > 0) {
                ArrayList<AppConfig_TextView> textViews = new ArrayList<AppConfig_TextView>();
                JSONObject item;
                AppConfig_TextView appConfigTextView;
                for (int i = 0; i < listL1; i++) {
                    // The cast throws for an entry that is not a JSON object. The outer catch then
                    // drops the whole list, not just that entry.
                    item = (JSONObject) textViewArray.get(i);
                    appConfigTextView = new AppConfig_TextView();

                    appConfigTextView.mTag = item.optString("Tag");
                    appConfigTextView.mTitle = item.optString("Title");
                    appConfigTextView.mBody = item.optString("Body");

                    textViews.add(appConfigTextView);
                }

                if (textViews.size() > 0) {
                    appConfig.mAppConfigTextViews = textViews;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void parseOptions(JSONObject optionObj) {

    }

    /**
     * Attaches a new AppConfig_Reader to appConfig whenever a Reader object is present in the
     * config.
     */
    protected void parseReader(JSONObject readerObj) {
        try {
            AppConfig_Reader appConfig_reader = new AppConfig_Reader();

            appConfig.mReaderConfigs = appConfig_reader;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // the parsed values are not stored anywhere
    protected void parseFonts(JSONObject fontsObj) {
        try {
            AppConfig_Fonts fonts = new AppConfig_Fonts();
            fonts.headerFont = fontsObj.optString("headerFont");
            fonts.headlineFont = fontsObj.optString("headlineFont");
            fonts.menuFont = fontsObj.optString("menuFont");
            fonts.summaryFont = fontsObj.optString("summaryFont");
            fonts.sectionScrollerFont = fontsObj.optString("sectionScrollerFont");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the push service credentials from the Menu object. They are attached only when the app
     * ID, key and secret are all non-empty, so a partial set leaves mPush unset.
     */
    protected void parsePushConfig(JSONObject pushObj) {
        try {
            PushSuiteConfig pushSuite = new PushSuiteConfig();

            pushSuite.mAppId = pushObj.optString("PushSuiteAppID");
            pushSuite.mKey = pushObj.optString("PushSuiteAppKey");
            pushSuite.mSecret = pushObj.optString("PushSuiteAppSecret");

            if (!TextUtils.isEmpty(pushSuite.mAppId) && !TextUtils.isEmpty(pushSuite.mKey) && !TextUtils.isEmpty(pushSuite.mSecret)) {
                appConfig.mPush = pushSuite;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the request URL from the config URL resource by replacing its "{APP_ID}" placeholder
     * with the application ID resource.
     */
    @Override
    protected void setFeedUrl() {
        try {
            mFeedUrl = context.getString(R.string.urls_appConfig);
            mFeedUrl = mFeedUrl.replace("{APP_ID}", context.getString(R.string.config_applicationId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes straight through to the Downloader_Feed implementation. parseResult calls it when the
     * body cannot be parsed and did not itself come from the cache.
     */
    @Override
    protected void giveCachedCopy() {
        super.giveCachedCopy();
    }
}
