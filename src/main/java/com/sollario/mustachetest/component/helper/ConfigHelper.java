/*
 * Loads the app configuration, applies it to the shared MustacheApplication, and then tells
 * waiting components whether it worked. downloadConfig fetches a zip into the cache directory,
 * unzipConfig extracts it, and parseAppConfig reads config/app.json from the cache and runs the
 * configure steps in a fixed order. No network, a failed download, a missing zip and an
 * interrupted unzip all lead to parsing whatever config is already cached. Both phases report
 * through the caller's ProgressListener and share mConfigProgress to drop repeated values. The
 * chain ends in configComplete or configFailed, which notify every registered completion listener
 * and then the progress listener. downloadProductUnlock and initialisePurchase separately load the
 * product unlock config and start payments.
 */
package com.sollario.mustachetest.component.helper;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.httputils.lastmodified.PS_LastModifiedDownloader;
import com.sollario.infinitypro.component.Listeners.Listener_TrackingSystem;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.object.config.AppConfig_Styles;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners.Listener_ProductUnlock;
import com.sollario.mustachetest.component.Listeners.Listener_ProductsDone;
import com.sollario.mustachetest.component.Listeners.ProgressListener;
import com.sollario.mustachetest.component.download.feed.Downloader_ProductUnlock;
import com.sollario.mustachetest.component.download.feed.parser.Parser_Config;
import com.sollario.mustachetest.component.util.Unzipper_Config;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan_Interstitial;
import com.sollario.mustachetest.object.config.AppConfig_Font;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuHeader;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuHeader_Close;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdkv3.core.IndexedHashMap;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_GoogleService;
import com.sollario.subscriptionservice.subscription.component.io.SavedObjectsIO;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_ProductsUnlock;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ConfigHelper {

    protected static final String TAG = ConfigHelper.class.getSimpleName();
    /**
     * Listeners told about the result of a config run; configComplete calls complete() and
     * configFailed calls failed() on each, in list order. Entries are never removed here, so a
     * later run notifies them again.
     */
    public ArrayList<Listeners.CompleteFailedListener> mConfigCompletionListeners;
    /**
     * Used by initialisePurchase once the Google service reports it is ready.
     */
    public ProductsHelper mProductsHelper;
    /**
     * Action bar height in density-independent units, used as the height of the generated section,
     * article and menu headers; stays 48 when the theme does not resolve actionBarSize.
     */
    int actionBarHeight = 48;
    protected PS_LastModifiedDownloader mDownloader;
    protected Downloader_ProductUnlock mProductDownloader;
    /**
     * Listener for downloadProductUnlock; each call overwrites it, so callbacks from an earlier
     * call that is still running reach the newest listener.
     */
    protected Listeners.CompleteFailedListener mCompletedListener;
    protected MustacheApplication mApplication;
    /**
     * Set by downloadConfig and kept for the whole chain, because configComplete and configFailed
     * also report through it at the end.
     */
    protected ProgressListener mProgressListener;
    /**
     * Last raw progress value seen from either the download or the unzip phase; both compare
     * against this one field, so a value equal to the previous one is not forwarded.
     */
    protected int mConfigProgress;

    /**
     * Builds the products helper and the empty completion list and works out actionBarHeight; any
     * exception is only printed, which can leave mConfigCompletionListeners null, a case
     * configComplete and configFailed check for.
     */
    public ConfigHelper(MustacheApplication application) {

        mApplication = application;

        try {

            mProductsHelper = new ProductsHelper(mApplication);
            mConfigCompletionListeners = new ArrayList<>();

            TypedValue tv = new TypedValue();

            // resolveAttribute returns false when the theme has no value, and the default of 48 is
            // then kept.
            if (mApplication.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {

                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mApplication.getResources().getDisplayMetrics());
                // Converts the pixel size back to units by dividing by the density scale, e.g. 168
                // px with a scale of 3.0 gives 56.
                actionBarHeight = (int) (actionBarHeight / StaticUtils.getScreenDensityScale(mApplication));
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Starts one config run. With network and a non-empty URL the zip is downloaded and the
     * download callbacks drive the rest; without network the cached config is parsed at once. With
     * network but an empty URL nothing further happens and no listener is called.
     */
    public void downloadConfig(ProgressListener progressListener) {

        try {

            mProgressListener = progressListener;

            if(PS_HttpUtils.isNetworkAvailable(mApplication)) {

                String url = getConfigUrl();

                if (!TextUtils.isEmpty(url)) {

                    // The zip is written to temp_config.zip in the cache directory, the same path
                    // unzipConfig checks and hands to the unzipper.
                    mDownloader = new PS_LastModifiedDownloader(mApplication, mApplication.mCacheDir + "/temp_config.zip", false, new PS_LastModifiedDownloader.PS_BinaryFileProgressListener() {
                        @Override
                        public void updateProgress(Integer progress) {

                            try {

                                // Skips repeated values so the caller only sees changes in
                                // progress.
                                if (progress != mConfigProgress) {

                                    if(mProgressListener != null) {
                                        // The download fills the lower half of the overall
                                        // progress, e.g. a download progress of 60 is reported as
                                        // 30.
                                        mProgressListener.updateProgress(progress / 2);
                                    }

                                    mConfigProgress = progress;
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void finished() {

                            try {

                                // A finished download moves on to extracting the zip; parsing
                                // happens only after extraction ends.
                                unzipConfig();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(DownloaderException exception) {

                            try {

                                //Download failed, fall back to the cached config
                                parseAppConfig();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    // Runs the download with the config URL; all further work happens in the
                    // callbacks above.
                    mDownloader.execute(new String[]{url});
                }

            } else {
                parseAppConfig();
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Joins the root URL and the zip path from string resources and fills the {APP_ID} and
     * {PLATFORM_ID} placeholders, e.g. a path of {APP_ID}/{PLATFORM_ID} with ids 12 and 3 becomes
     * 12/3. Returns an empty string on any exception, which makes downloadConfig skip the
     * download.
     */
    public String getConfigUrl() {

        String url = "";

        try {

            url = mApplication.getString(R.string.urls_root) + mApplication.getString(R.string.urls_configZip);
            url = url.replace("{APP_ID}", mApplication.getString(R.string.config_applicationId));
            url = url.replace("{PLATFORM_ID}", mApplication.getString(R.string.config_platformId));

        } catch(Exception ex){
            ex.printStackTrace();
            url = "";
        }

        return url;
    }

    /**
     * Extracts the downloaded zip and parses the config once extraction ends, whether it finished
     * or was interrupted; if the zip is absent it parses the cached config directly.
     */
    protected void unzipConfig() {

        try {

            File zipFile = new File(mApplication.mCacheDir + "/temp_config.zip");

            if(zipFile.exists()) {

                // The unzipper's fields are all set before execute(), because it reads them when
                // it runs.
                Unzipper_Config unzipper = new Unzipper_Config();
                unzipper.application = mApplication;
                unzipper.fileName = mApplication.mCacheDir + "/temp_config.zip";
                unzipper.progressListener = new ProgressListener() {
                    @Override
                    public void updateProgress(Integer progress) {

                        try {

                            if (progress != mConfigProgress) {

                                if(mProgressListener != null) {
                                    // Extraction fills the upper half of the overall progress,
                                    // e.g. an unzip progress of 40 is reported as 70.
                                    mProgressListener.updateProgress((progress/2) + 50);
                                }

                                mConfigProgress = progress;
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void finished() {

                        try {

                            // Parsing after extraction reads the newly unpacked config/app.json.
                            parseAppConfig();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void interrupted() {
                        try {

                            // An interrupted extraction still parses, so the app falls back to
                            // whatever config is already in the cache.
                            parseAppConfig();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                unzipper.execute();

            } else {

                parseAppConfig();
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reads config/app.json under the cache directory, parses it into an AppConfig_Root and
     * applies it through the configure methods. An empty or missing file, or a null parse result,
     * ends the run with configFailed. An exception thrown here is only printed, so neither
     * completion nor failure is reported.
     */
    protected void parseAppConfig() {

        try {

            String rawAppConfig = StaticUtils.loadFileAsString(mApplication, mApplication.mCacheDir + "/config/app.json");

            if (!TextUtils.isEmpty(rawAppConfig)) {

                //Setup the parser's variables
                Parser_Config.mDefaultKeyLineColour = mApplication.getString(R.string.default_keyLineColour);
                // These static parser fields are set before parseAppConfig is called because the
                // parser is static and reads them while parsing.
                Parser_Config.mWeatherText = mApplication.getString(R.string.translations_weather);
                Parser_Config.isPhone = mApplication.isPhone;
                Parser_Config.isXLargeTablet = mApplication.isXLargeTab;
                Parser_Config.mContext = mApplication;

                // mContext is set only for this call and cleared right after, so the static field
                // does not keep the application referenced.
                AppConfig_Root appConfig = Parser_Config.parseAppConfig(rawAppConfig);

                //Clean up
                Parser_Config.mContext = null;

                if(appConfig != null) {

                    // Stored on the application before the configure steps, because
                    // overwriteFlatplans, reached through configureSettings, writes to
                    // mApplication.mAppConfigRoot rather than to the parameter.
                    mApplication.mAppConfigRoot = appConfig;

                    if (appConfig != null) {

                        // Order matters here. configureSettings sets mEditionBroadsheetImage,
                        // which configureReader reads. It may also add a AlteTra entry to
                        // mAnalytics, which configureAnalytics then picks up.
                        configureSettings(appConfig);

                        // Fills in style colours with white, black and derived fallbacks and
                        // passes them to the style handlers.
                        configureColourScheme(appConfig);

                        // Runs after configureSettings because it reads mEditionBroadsheetImage.
                        configureReader(appConfig);

                        configurePayments(appConfig);

                        // Runs after configurePayments; each step catches its own exceptions, so a
                        // failure in one does not stop the later ones.
                        configureZones(appConfig);

                        //If analytics setup, callback needs to be called in method, else complete config
                        configureAnalytics(appConfig);

                        // When the analytics map is null or empty, configureAnalytics has already
                        // called configComplete, so listeners hear about completion before the
                        // interstitial flat plans are added here.
                        configureAdverts(appConfig);

                    } else {

                        configFailed();
                    }

                } else {

                    // A null parse result counts as a failed config.
                    configFailed();
                }

            } else {

                // An empty or missing app.json counts as a failed config.
                configFailed();
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Any non-null advertising map turns ads on, even one with no entries. Interstitial adverts
     * are then turned into flat plans for sections and articles.
     */
    protected void configureAdverts(AppConfig_Root appConfig) {

        try {

            if(appConfig != null && appConfig.mAdvertising != null) {

                mApplication.isAdsEnabled = true;

                if(appConfig.mAdvertising.containsKey("Interstitial")) {

                    // The "Interstitial" entry maps an area name to its advert, e.g. "Sections" or
                    // "Articles".
                    HashMap<String, AppConfig_Advert> interstitials = appConfig.mAdvertising.get("Interstitial");

                    if(interstitials != null && interstitials.size() > 0) {

                        // Section interstitials become the "SectionInterstitial" flat plan and
                        // article interstitials the "ArticleInterstitial" one.
                        configureFlatPlansForInterstitials(appConfig, interstitials, "Sections", "SectionInterstitial");
                        configureFlatPlansForInterstitials(appConfig, interstitials, "Articles", "ArticleInterstitial");
                    }
                }
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds mFlatplans[flatPlanType]["Default"] as a one-item list holding an interstitial plan
     * for the area's advert. It does nothing if the area has no advert or if a flat plan of that
     * type already exists, so one supplied by the config is kept.
     */
    protected void configureFlatPlansForInterstitials(AppConfig_Root appConfig, HashMap<String, AppConfig_Advert> interstitials, String area, String flatPlanType) {

        try {

            if(interstitials.containsKey(area)) {

                AppConfig_Advert interstital = interstitials.get(area);

                if(interstital != null) {

                    if(appConfig.mFlatplans == null) {

                        //Ensure the flat plans map is set up first
                        appConfig.mFlatplans = new HashMap<>();
                    }

                    if(!appConfig.mFlatplans.containsKey(flatPlanType)) {

                        //Build an interstitial flat plan in the feed template style config
                        HashMap<String, ArrayList<AppConfig_FlatPlan>> flatPlans = new HashMap<>();

                        ArrayList<AppConfig_FlatPlan> flatPlanArrayList = new ArrayList<>();

                        AppConfig_FlatPlan_Interstitial flatPlan = new AppConfig_FlatPlan_Interstitial();
                        // The advert's integer frequency is stored as text, e.g. 5 becomes "5".
                        flatPlan.mFrequency = Integer.toString(interstital.mFreq);
                        flatPlan.mAdvert = interstital;

                        flatPlanArrayList.add(flatPlan);
                        flatPlanArrayList.trimToSize();

                        flatPlans.put("Default", flatPlanArrayList);

                        appConfig.mFlatplans.put(flatPlanType, flatPlans);
                    }
                }
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Copies the application's custom-subscription flag onto the subscriptions helper; the config
     * itself is not read.
     */
    protected void configurePayments(AppConfig_Root appConfig) {

        try {

            mApplication.mSubscriptionsHelper.mUsesSollaRioCustom = mApplication.mUsesSollaRioCustom;

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When exactly one zone exists it is saved as the selected zone, so the user is not asked to
     * choose; with none or several, nothing is saved.
     */
    protected void configureZones(AppConfig_Root appConfig) {

        try {

            if(mApplication.mZoneHelper.hasZones()) {

                //If only 1 zone, save it as the selected one
                if(mApplication.mZoneHelper.getZoneCount() == 1) {

                    mApplication.mZoneHelper.saveSelectedZone(mApplication.mZoneHelper.getZone(0));
                }
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the general settings: the missing-image placeholder path, the edition or feed
     * template setup, the broadsheet flag, the AlteTra analytics entry and force refresh. Nothing
     * happens when mSettings is null.
     */
    protected void configureSettings(AppConfig_Root appConfig) {

        try {

            if (appConfig.mSettings != null) {

                if(!TextUtils.isEmpty(appConfig.mSettings.mMissingImageIconAsset) && MustacheApplication.mImageHandler != null) {

                    // The placeholder asset is looked for under config/assets in the cache
                    // directory, e.g. an asset name of missing.png gives
                    // <cacheDir>/config/assets/missing.png.
                    MustacheApplication.mImageHandler.mPlaceHolderPath = mApplication.mCacheDir + "/config/assets/" + appConfig.mSettings.mMissingImageIconAsset;
                }

                if(appConfig.mSettings.mIsEditionOnlyApp) {

                    // Edition-only apps only set edition flags; feed apps also get flat plans,
                    // default headers and a menu header.
                    configureEditionTemplatesConfig(appConfig);

                } else {

                    configureFeedTemplatesConfig(appConfig);
                }

                // Read later by configureReader, so this must be set before that call.
                mApplication.mEditionBroadsheetImage = appConfig.mSettings.mIsBroadsheet;

                if(!TextUtils.isEmpty(appConfig.mSettings.mCXsite)) {

                    // The analytics map is created if needed so the mCXsite value has somewhere to
                    // go.
                    if(appConfig.mAnalytics == null) {

                        appConfig.mAnalytics = new IndexedHashMap<>();
                    }

                    // A AlteTra site in the settings is copied into the analytics map so
                    // configureAnalytics turns AlteTra tracking on.
                    appConfig.mAnalytics.put("AlteTra", appConfig.mSettings.mCXsite);
                }

                mApplication.mEnableForceRefresh = appConfig.mSettings.mEnableForceRefresh;

                if (mApplication.mEnableForceRefresh) {
                    // The interval is copied only when force refresh is on; otherwise the
                    // application keeps its previous interval.
                    mApplication.mForceRefreshInterval = appConfig.mSettings.mForceRefreshInterval;
                }
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the reader flags from the config and loads a default reader menu from assets when the
     * config gives none.
     */
    protected void configureReader(AppConfig_Root appConfig) {

        try {

            // With no headers at all, or with a broadsheet edition that has no "reader" header,
            // the DPS toggle is shown and DPS is off by default.
            if(appConfig.mHeaders == null || (appConfig.mHeaders != null && !appConfig.mHeaders.containsKey("reader") && mApplication.mEditionBroadsheetImage)) {

                // Both flags are only forced to false here; in every other case they keep the
                // values they already had.
                mApplication.mReaderHideToggleDps = false;
                mApplication.mReaderDpsByDefault = false;
            }

            if(appConfig.mReader != null) {

                mApplication.mReaderUsesFrontCoverLabel = appConfig.mReader.mUsesCustomFrontCoverLabel;

                if(appConfig.mReader.mMenu == null) {

                    // The asset is expected to hold a JSON object with a "Menu" object, which is
                    // parsed with the same menu parser as the config.
                    String defaultReaderMenu = StaticUtils.loadAssetTextAsString(mApplication, "defReaderMenu.txt");

                    if(!TextUtils.isEmpty(defaultReaderMenu)) {

                        // Invalid JSON in the asset throws, which the outer catch prints, and
                        // mRememberLastPage below is then not copied.
                        JSONObject rootObj = new JSONObject(defaultReaderMenu);

                        if(rootObj != null) {

                            JSONObject menuObj = rootObj.optJSONObject("Menu");

                            if(menuObj != null) {

                                appConfig.mReader.mMenu = Parser_Config.parseMenu(menuObj);
                            }
                        }
                    }
                }

                mApplication.mReaderRememberLastPage = appConfig.mReader.mRememberLastPage;
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds an AppConfig_Styles from the "App" and "Header" colour scheme entries, the scroller
     * config and the placeholders, fills gaps with fallbacks and hands it to the style handlers. A
     * colour of 0 counts as unset throughout, so a fully transparent value configured as 0 is
     * replaced like a missing one.
     */
    protected void configureColourScheme(AppConfig_Root appConfig) {

        try {

            AppConfig_Styles stylesConfig = null;

            if (appConfig.mColourScheme != null && appConfig.mColourScheme.size() > 0) {

                //Update general colours from colourscheme
                //Overwrite
                AppConfig_ColourScheme colourScheme = appConfig.mColourScheme.get("App");

                if (colourScheme != null) {

                    stylesConfig = new AppConfig_Styles();

                    stylesConfig.mAppBgColor = colourScheme.mBackgroundColour;
                    stylesConfig.mAppForeColor = colourScheme.mForegroundColour;
                    stylesConfig.mScrollerBgColor = colourScheme.mNavScrollerbackgroundColor;
                    stylesConfig.mScrollerForeColor = colourScheme.mNavScrollerForeColour;
                }

                // The "Header" entry is read even when there was no "App" entry, creating the
                // styles object if needed.
                colourScheme = appConfig.mColourScheme.get("Header");

                if (colourScheme != null) {

                    if (stylesConfig == null) {
                        stylesConfig = new AppConfig_Styles();
                    }

                    stylesConfig.mHeaderBg = colourScheme.mBackgroundColour;
                    stylesConfig.mHeaderFore = colourScheme.mForegroundColour;
                }
            }

            if (appConfig.mScroller != null) {

                if(stylesConfig == null) {
                    stylesConfig = new AppConfig_Styles();
                }

                // Scroller colours from the "App" colour scheme take precedence; the separate
                // scroller config fills them only when they are still 0.
                if (stylesConfig.mScrollerForeColor == 0) {
                    stylesConfig.mScrollerForeColor = appConfig.mScroller.mForegroundColour;
                }

                if (stylesConfig.mScrollerBgColor == 0) {
                    stylesConfig.mScrollerBgColor = appConfig.mScroller.mBackgroundColour;
                }
            }

            if (appConfig.mPlaceholders != null) {

                if(stylesConfig == null) {
                    stylesConfig = new AppConfig_Styles();
                }

                stylesConfig.mHeaderImageUrl = appConfig.mPlaceholders.mHeaderImageUrl;
            }

            // Ensures a styles object exists even with no colour config at all, so the defaults
            // below always apply.
            if(stylesConfig == null) {

                stylesConfig = new AppConfig_Styles();
            }

            if(stylesConfig != null) {

                // Fallbacks run in order: app colours default to white and black, header colours
                // take the app colours, and scroller colours take the header colours. E.g. with
                // only an App background of red, header and scroller backgrounds both become red.
                if(stylesConfig.mAppBgColor == 0) {

                    stylesConfig.mAppBgColor = Color.WHITE;
                }

                if(stylesConfig.mAppForeColor == 0) {

                    stylesConfig.mAppForeColor = Color.BLACK;
                }

                if(stylesConfig.mHeaderBg == 0) {

                    stylesConfig.mHeaderBg = stylesConfig.mAppBgColor;
                }

                if(stylesConfig.mHeaderFore == 0) {

                    stylesConfig.mHeaderFore = stylesConfig.mAppForeColor;
                }

                if(stylesConfig.mScrollerBgColor == 0) {

                    stylesConfig.mScrollerBgColor = stylesConfig.mHeaderBg;
                }

                if(stylesConfig.mScrollerForeColor == 0) {

                    stylesConfig.mScrollerForeColor = stylesConfig.mHeaderFore;
                }

                mApplication.mStyleHandler.setStyles(stylesConfig);

                // The mixed style handler receives the whole config, not just the derived styles.
                mApplication.getMixedStyleHandler().setAppConfig(appConfig);
            }

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns on a tracking flag on the application for each known key in the analytics map, then
     * waits for tracking setup before calling configComplete. With a null or empty map it calls
     * configComplete straight away. This is the only place a successful run is completed.
     */
    protected void configureAnalytics(AppConfig_Root appConfig) {

        try {

            if (appConfig.mAnalytics != null && appConfig.mAnalytics.size() > 0) {

                if (appConfig.mAnalytics.containsKey("GoogleAnalytics")) {
                    mApplication.mUsesGAnalytics = true;
                }

                if (appConfig.mAnalytics.containsKey("Spring")) {
                    mApplication.mUsesSpring = true;
                }

                if (appConfig.mAnalytics.containsKey("Comscore")) {

                    mApplication.mUsesComScore = true;
                }

                if (appConfig.mAnalytics.containsKey("Tealium")) {

                    mApplication.mUsesTealium = true;
                }

                if (appConfig.mAnalytics.containsKey("Facebook")) {

                    mApplication.mUsesFacebook = true;
                }
                if (appConfig.mAnalytics.containsKey("Netmetrix")) {

                    mApplication.mUsesNetMetrix = true;
                }

                // This key can come from the config itself or from the mCXsite value copied in by
                // configureSettings.
                if (appConfig.mAnalytics.containsKey("AlteTra")) {

                    mApplication.mUsesAlteTra = true;
                }

                if (appConfig.mAnalytics.containsKey("ATInternet")) {

                    mApplication.mUsesATInternet = true;
                }

                // Completion waits for the tracking systems to report ready, so the listeners can
                // use tracking once they are told the config is done.
                mApplication.checkTrackingSetup(new Listener_TrackingSystem() {
                    @Override
                    public void ready() {

                        try {

                            configComplete();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            } else {

                configComplete();
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Marks the app as a content edition and also as an archive edition when the device's template
     * is "Archive_A" or "Rainbow", in any letter case. A null template list or name throws, and is
     * only printed, leaving just the content edition flag set.
     */
    protected void configureEditionTemplatesConfig(AppConfig_Root appConfig) {

        try {

            String template;

            mApplication.mIsContentEdition = true;

            // Phones use the phone template and everything else uses the tablet template.
            if (mApplication.isPhone) {

                template = appConfig.mTemplates.mPhone;

            } else {

                template = appConfig.mTemplates.mTablet;
            }

            if (template.equalsIgnoreCase("Archive_A") || template.equalsIgnoreCase("Rainbow")) {

                mApplication.mIsArchiveEdition = true;
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sets up a feed app. It forces the flat plans to the device's template, adds a section and an
     * article header when the config lacks them, and then adds a menu header if needed. Headers
     * take their background and tint from the "Header" colour scheme, or 0 when there is none.
     */
    protected void configureFeedTemplatesConfig(AppConfig_Root appConfig) {

        try {

            String template = "Default";

            if(appConfig.mTemplates != null) {

                if(mApplication.isPhone) {

                    // Must run after parseAppConfig has stored the config on the application,
                    // since overwriteFlatplans writes there.
                    overwriteFlatplans(appConfig.mTemplates.mPhone);
                    template = appConfig.mTemplates.mPhone;

                } else {

                    overwriteFlatplans(appConfig.mTemplates.mTablet);
                    template = appConfig.mTemplates.mTablet;
                }
            }

            if(template == null) {
                // A null template name falls back to "Default"; the switches below would throw on
                // a null string.
                template = "Default";
            }

            if(appConfig.mHeaders == null) {

                //fake some header settings
                appConfig.mHeaders = new HashMap<>();
            }

            int backgroundColour = 0;
            int tint = 0;

            if(appConfig.mColourScheme != null) {

                if (appConfig.mColourScheme.containsKey("Header")) {

                    AppConfig_ColourScheme colourScheme = appConfig.mColourScheme.get("Header");

                    // Assumes the "Header" entry is non-null when the key is present; a null value
                    // throws and the outer catch skips the rest of this method, including the
                    // headers and the menu.
                    backgroundColour = colourScheme.mBackgroundColour;
                    tint = colourScheme.mForegroundColour;
                }
            }

            // A "section" header from the config is kept as is; only a missing one is generated.
            if(!appConfig.mHeaders.containsKey("section")) {

                //Configure the normal section header to fit neptune styling
                AppConfig_Header header = new AppConfig_Header();
                header.mHeight = actionBarHeight;
                header.mKeyLineTint = "section";

                header.mBackgroundColour = backgroundColour;

                switch (template) {

                    case "Neptune":

                        break;

                    default:

                        break;
                }

                // Fills the header's left, middle and right items for section pages.
                createNeptuneSectionHeader(appConfig, tint, header);

                appConfig.mHeaders.put("section", header);
            }

            // A "article" header from the config is kept as is; only a missing one is generated.
            if(!appConfig.mHeaders.containsKey("article")) {

                //Configure the normal article header to fit neptune styling
                AppConfig_Header header = new AppConfig_Header();
                header.mHeight = actionBarHeight;
                header.mKeyLineTint = "section";

                header.mBackgroundColour = backgroundColour;

                switch (template) {

                    case "Neptune":

                        break;

                    default:

                        break;
                }

                //Create article header for neptune
                createNeptuneArticleHeader(tint, header);

                appConfig.mHeaders.put("article", header);
            }

            // Runs for feed apps only, so edition-only apps keep their menu header as configured.
            configureMenu(appConfig);

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds the section header items. The left side holds the menu button and, on tablets,
     * refresh. The middle holds the logo when a header image URL exists. The right side holds the
     * reader button when a default publication exists and, on tablets, search. Each list is
     * created only when its first item exists.
     */
    protected void createNeptuneSectionHeader(AppConfig_Root appConfig, int tint, AppConfig_Header header) {

        try {

            AppConfig_HeaderItem headerItem;

            //Add menu button to header
            headerItem = getMenuIcon(tint);

            if(headerItem != null) {

                header.mLeftItems = new ArrayList<>();
                // Each side item gets 8 units of padding on its outer side.
                headerItem.mPaddingLeft = 8;
                header.mLeftItems.add(headerItem);
                header.mLeftItems.trimToSize();
            }

            if(!mApplication.isPhone) {

                headerItem = getRefreshIcon(tint);

                if(headerItem != null) {

                    headerItem.mPaddingLeft = 8;

                    if(header.mLeftItems == null) {
                        // Needed when the menu icon was null and the left list was never created.
                        header.mLeftItems = new ArrayList<>();
                    }

                    header.mLeftItems.add(headerItem);
                    header.mLeftItems.trimToSize();
                }
            }

            headerItem = getLogo(appConfig);

            if(headerItem != null) {

                //Add logo to header
                header.mMiddleItems = new ArrayList<>();
                header.mMiddleItems.add(headerItem);
                header.mMiddleItems.trimToSize();
            }

            //Add reader button to header
            headerItem = getReaderIcon(tint);

            if(headerItem != null) {
                header.mRightItems = new ArrayList<>();
                headerItem.mPaddingRight = 8;
                header.mRightItems.add(headerItem);
                header.mRightItems.trimToSize();
            }

            if(!mApplication.isPhone) {

                headerItem = getSearchIcon(tint);

                if(headerItem != null) {

                    if(header.mRightItems == null) {
                        // Needed when there is no default publication, because the right list is
                        // then created only here.
                        header.mRightItems = new ArrayList<>();
                    }

                    headerItem.mPaddingRight = 8;
                    header.mRightItems.add(headerItem);
                    header.mRightItems.trimToSize();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the article header with close and section title on the left and font size, bookmark
     * and share on the right. Both lists are always created, so they stay empty rather than null
     * when every icon fails.
     */
    protected void createNeptuneArticleHeader(int tint, AppConfig_Header header) {

        try {

            AppConfig_HeaderItem headerItem;

            header.mLeftItems = new ArrayList<>();

            headerItem = getCloseIcon(tint);

            if(headerItem != null) {
                headerItem.mPaddingLeft = 8;
                header.mLeftItems.add(headerItem);
            }

            headerItem = getSectionTitle(tint);

            if(headerItem != null) {
                headerItem.mPaddingLeft = 8;
                header.mLeftItems.add(headerItem);
            }

            header.mLeftItems.trimToSize();

            header.mRightItems= new ArrayList<>();

            headerItem = getFontResizeIcon(tint);

            if(headerItem != null) {
                headerItem.mPaddingRight = 8;
                header.mRightItems.add(headerItem);
            }

            headerItem = getBookmarkIcon(tint);

            if(headerItem != null) {
                headerItem.mPaddingRight = 8;
                header.mRightItems.add(headerItem);
            }

            headerItem = getShareIcon(tint);

            if(headerItem != null) {
                headerItem.mPaddingRight = 8;
                header.mRightItems.add(headerItem);
            }

            header.mRightItems.trimToSize();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected AppConfig_HeaderItem getShareIcon(int tint) {

        AppConfig_HeaderItem headerItem = null;

        try {

            headerItem = new AppConfig_HeaderItem();
            headerItem.mTint = tint;
            headerItem.mImage = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_action_share_white);
            headerItem.mAction = "share";
            headerItem.mType = "normal";

        } catch (Exception ex) {
            ex.printStackTrace();
            headerItem = null;
        }

        return headerItem;
    }

    protected AppConfig_HeaderItem getRefreshIcon(int tint) {

        AppConfig_HeaderItem headerItem = null;

        try {

            headerItem = new AppConfig_HeaderItem();
            headerItem.mTint = tint;
            headerItem.mImage = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_action_refresh);
            headerItem.mAction = "refresh";
            headerItem.mType = "normal";

        } catch (Exception ex) {
            ex.printStackTrace();
            headerItem = null;
        }

        return headerItem;
    }

    protected AppConfig_HeaderItem getBookmarkIcon(int tint) {

        AppConfig_HeaderItem headerItem = null;

        try {

            headerItem = new AppConfig_HeaderItem();
            headerItem.mTint = tint;
            // mChangeState holds a second image, the filled bookmark, alongside the open one.
            headerItem.mImage = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_open_bookmarks);
            headerItem.mChangeState = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_full_bookmarks);
            headerItem.mAction = "save";
            headerItem.mType = "normal";

        } catch (Exception ex) {
            ex.printStackTrace();
            headerItem = null;
        }

        return headerItem;
    }

    protected AppConfig_HeaderItem getSearchIcon(int tint) {

        AppConfig_HeaderItem headerItem = null;

        try {

            headerItem = new AppConfig_HeaderItem();
            headerItem.mTint = tint;
            headerItem.mImage = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_action_search);
            headerItem.mAction = "search";
            headerItem.mType = "normal";

        } catch (Exception ex) {
            ex.printStackTrace();
            headerItem = null;
        }

        return headerItem;
    }

    protected AppConfig_HeaderItem getFontResizeIcon(int tint) {

        AppConfig_HeaderItem headerItem = null;

        try {

            headerItem = new AppConfig_HeaderItem();
            headerItem.mTint = tint;
            headerItem.mImage = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_text_increase);
            headerItem.mAction = "fontsize";
            headerItem.mType = "normal";

        } catch (Exception ex) {
            ex.printStackTrace();
            headerItem = null;
        }

        return headerItem;
    }

    protected AppConfig_HeaderItem getCloseIcon(int tint) {

        AppConfig_HeaderItem headerItem = null;

        try {

            headerItem = new AppConfig_HeaderItem();
            headerItem.mTint = tint;
            headerItem.mImage = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_action_close_white);
            headerItem.mAction = "close";
            headerItem.mType = "normal";

        } catch (Exception ex) {
            ex.printStackTrace();
            headerItem = null;
        }

        return headerItem;
    }

    /**
     * Builds a text item rather than an icon. mMeta holds the literal {{sectionname}} tag, not a
     * section name, with a 16-size font.
     */
    protected AppConfig_HeaderItem getSectionTitle(int tint) {

        AppConfig_HeaderItem headerItem = null;

        try {

            AppConfig_Font fontConfig;

            headerItem = new AppConfig_HeaderItem();
            headerItem.mTint = tint;
            headerItem.mMeta = "{{sectionname}}";

            fontConfig = new AppConfig_Font();
            fontConfig.mSize = 16;

            headerItem.mFont = fontConfig;
            headerItem.mType = "normal";

        } catch (Exception ex) {
            ex.printStackTrace();
            headerItem = null;
        }

        return headerItem;
    }

    protected AppConfig_HeaderItem getMenuIcon(int tint) {

        AppConfig_HeaderItem headerItem = null;

        try {

            headerItem = new AppConfig_HeaderItem();
            headerItem.mTint = tint;
            headerItem.mAction = "openmenu";
            headerItem.mImage = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_menu);
            headerItem.mType = "normal";

        } catch (Exception ex) {
            ex.printStackTrace();
            headerItem = null;
        }

        return headerItem;
    }

    /**
     * Returns an "epaper" item carrying the default publication's guid as meta, or null when there
     * is no default publication or building fails.
     */
    protected AppConfig_HeaderItem getReaderIcon(int tint) {

        try {

            AppConfig_Publication publication = mApplication.getDefaultInfinityPublication();

            if(publication != null) {

                //Edition button
                AppConfig_HeaderItem headerItem = new AppConfig_HeaderItem();
                headerItem.mTint = tint;
                headerItem.mAction = "epaper";
                headerItem.mType = "normal";
                headerItem.mMeta = publication.mPublicationGuid;
                headerItem.mImage = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_open_reader);

                return headerItem;
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a "home" item showing the placeholder header image URL, or null when there are no
     * placeholders or the URL is empty.
     */
    protected AppConfig_HeaderItem getLogo(AppConfig_Root appConfig) {

        try {

            if(appConfig.mPlaceholders != null) {

                if(!TextUtils.isEmpty(appConfig.mPlaceholders.mHeaderImageUrl)) {

                    //Logo button
                    AppConfig_HeaderItem headerItem = new AppConfig_HeaderItem();
                    headerItem.mImage = appConfig.mPlaceholders.mHeaderImageUrl;
                    headerItem.mType = "normal";
                    headerItem.mAction = "home";

                    return headerItem;
                }
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Creates a menu header only when a menu exists and has no header of its own. It uses the
     * "Header" colour scheme's foreground and background, or black on white otherwise, and the
     * tint also colours the key line, the title font and the close button.
     */
    protected void configureMenu(AppConfig_Root appConfig) {

        try {

            if(appConfig.mMenu != null) {

                if (appConfig.mMenu.mHeader == null) {

                    int tint = Color.BLACK;
                    int backColour = Color.WHITE;

                    if(appConfig.mColourScheme != null) {

                        if (appConfig.mColourScheme.containsKey("Header")) {

                            AppConfig_ColourScheme colourScheme = appConfig.mColourScheme.get("Header");
                            tint = colourScheme.mForegroundColour;
                            backColour = colourScheme.mBackgroundColour;
                        }
                    }

                    AppConfig_MenuHeader menuHeader = new AppConfig_MenuHeader();
                    // The title is the translated menu string in upper case.
                    menuHeader.mText = mApplication.getTranslatedString(R.string.str_menu).toUpperCase();
                    menuHeader.mPosition = 9;

                    menuHeader.mTint = tint;
                    menuHeader.mImage = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_menu);

                    menuHeader.mBackgroundColour = backColour;

                    menuHeader.mHeight = actionBarHeight;
                    menuHeader.mKeyLineColour = tint;

                    AppConfig_Font fontConfig = new AppConfig_Font();
                    fontConfig.mSize = 16;
                    fontConfig.mColour = tint;

                    AppConfig_MenuHeader_Close closeHeader = new AppConfig_MenuHeader_Close();
                    closeHeader.mImage = "drawable://" + mApplication.getResources().getResourceEntryName(R.drawable.ic_action_close_white);
                    closeHeader.mPosition = 11;
                    closeHeader.mTint = tint;

                    menuHeader.mClose = closeHeader;
                    menuHeader.mFont = fontConfig;

                    appConfig.mMenu.mHeader = menuHeader;
                }
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the "Default" entry of the application's flat plans with a single plan whose design
     * id is the given template name, e.g. "Neptune". Other flat plan types, such as the
     * interstitial ones, are left alone. A null mAppConfigRoot throws, and the exception is only
     * printed.
     */
    protected void overwriteFlatplans(String override) {

        try {

            //Overwrite the flatplans for all template settings to be the Phone or Tablet setting
            if(mApplication.mAppConfigRoot.mFlatplans == null) {

                mApplication.mAppConfigRoot.mFlatplans = new HashMap<>();
            }

            AppConfig_FlatPlan flatPlan = new AppConfig_FlatPlan();
            flatPlan.mDesignId = override;

            ArrayList<AppConfig_FlatPlan> flatPlans = new ArrayList<>();
            flatPlans.add(flatPlan);
            flatPlans.trimToSize();

            HashMap<String,ArrayList<AppConfig_FlatPlan>> map = new HashMap<>();
            map.put("Default", flatPlans);

            mApplication.mAppConfigRoot.mFlatplans.put("Default", map);

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ends a successful run. Completion listeners are notified first, then the progress listener's
     * finished().
     */
    protected void configComplete() {

        try {

            //Other components waiting on app configurations, send out complete listeners
            if(mConfigCompletionListeners != null && mConfigCompletionListeners.size() > 0) {

                for(Listeners.CompleteFailedListener l : mConfigCompletionListeners) {
                    l.complete();
                }
            }

            if(mProgressListener != null) {
                mProgressListener.finished();
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Ends a failed run. Completion listeners get failed() first, then the progress listener gets
     * interrupted().
     */
    protected void configFailed() {

        try {

            //Other components waiting on app configurations, send out failed listeners
            if(mConfigCompletionListeners != null && mConfigCompletionListeners.size() > 0) {

                for(Listeners.CompleteFailedListener l : mConfigCompletionListeners) {
                    l.failed();
                }
            }

            if(mProgressListener != null) {
                mProgressListener.interrupted();
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Loads the product unlock config into the payments helper and then notifies the given
     * listener. With network it downloads the config; without network it loads a previously saved
     * object instead.
     */
    public void downloadProductUnlock(Listeners.CompleteFailedListener completedListener) {

        try {

            mCompletedListener = completedListener;

            if(PS_HttpUtils.isNetworkAvailable(mApplication)) {

                mProductDownloader = new Downloader_ProductUnlock();
                mProductDownloader.download(mApplication, new Listener_ProductUnlock() {

                    @Override
                    public void downloadComplete(AppConfig_ProductsUnlock config) {

                        try {

                            // A null downloaded config still reports complete, but mProductsUnlock
                            // is left unchanged.
                            if (config != null) {

                                //Set the unlock config
                                mApplication.mPaymentsHelper.mProductsUnlock = config;

                                if (mCompletedListener != null) {
                                    mCompletedListener.complete();
                                }

                            } else {

                                //Something went wrong
                                if (mCompletedListener != null) {
                                    mCompletedListener.complete();
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void downloadFailed() {

                        try {

                            if (mCompletedListener != null) {
                                mCompletedListener.failed();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            } else {

                //Load product list from file
                Object object = SavedObjectsIO.loadFile(mApplication, "googlecompleteproductslist");

                // The saved object is used only if it has the expected type; anything else,
                // including nothing saved, reports failed.
                if(object != null && object instanceof AppConfig_ProductsUnlock) {

                    mApplication.mPaymentsHelper.mProductsUnlock = (AppConfig_ProductsUnlock) object;

                    if (mCompletedListener != null) {
                        mCompletedListener.complete();
                    }

                } else {

                    //No file found, go back
                    if (mCompletedListener != null) {
                        mCompletedListener.failed();
                    }
                }
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Registers a ready callback on the Google service and then starts payments. Once the service
     * is ready, ProductsHelper looks up the SKU products and reports to productsListener.
     */
    public void initialisePurchase(Activity activity, GoogleService mGoogleService, Listener_ProductsDone productsListener) {

        try {

            // Set before initialisePayments, so a ready callback raised while payments initialise
            // already has a listener to reach.
            mGoogleService.mGoogleListener = new Listener_GoogleService() {
                @Override
                public void ready() {

                    try {

                        mProductsHelper.skuProductsAvailable(productsListener);

                    } catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            mGoogleService.initialisePayments(activity);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
