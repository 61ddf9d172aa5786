/*
 * Application singleton that adds this app's feature flags, helpers and screen launchers to the
 * base InfinityProApplication. The base-class hooks (init, createArrays, loadUserPreferences,
 * updateBuildFlags and the create/load factories) fill the flags from boolean resources and build
 * the zone, translation, config, navigation, payments and subscriptions helpers. As services
 * report in, the subscriptions listener turns on login flags and adds entries to the
 * per-publication lock sets. requiresPurchase, readerRequiresLogin, checkExemptPub and
 * publicationIsExemptFromSpecificPaymentLocks then decide whether loadEdition, downloadEdition and
 * checkPaymentsMethod open content, ask for login or purchase, or verify the login first. Work to
 * resume after a login is parked in mAfterLoginRunner, and nearly every method catches and prints
 * its own exceptions.
 */
package com.sollario.mustachetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.sollario.dynamicmenu.interfaces.helpers.IColorHelper;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.infinitypro.activity.Activity_PhotoGallery;
import com.sollario.infinitypro.activity.Activity_Puzzles;
import com.sollario.infinitypro.component.Foreground;
import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.component.location.helpers.GeofenceUtils;
import com.sollario.infinitypro.component.push.InfinityPushSuiteSDK;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.activity.Activity_Mixed_Articles;
import com.sollario.mustachetest.activity.Activity_Mixed_Bookmarked;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.activity.Activity_Mixed_RelatedArticle;
import com.sollario.mustachetest.activity.Activity_Mixed_SavedArticles;
import com.sollario.mustachetest.activity.Activity_Mixed_Settings;
import com.sollario.mustachetest.activity.Activity_Search_Articles;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderBookmarked;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderSavedEditionsPro;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.OnEventListener;
import com.sollario.mustachetest.component.PublicKey;
import com.sollario.mustachetest.component.download.feed.Downloader_DeepLinkArticle;
import com.sollario.mustachetest.component.helper.AccuWeatherHelper;
import com.sollario.mustachetest.component.helper.CacheHelper;
import com.sollario.mustachetest.component.helper.ConfigHelper;
import com.sollario.mustachetest.component.helper.FontsHelper;
import com.sollario.mustachetest.component.helper.LocationHelper;
import com.sollario.mustachetest.component.helper.MemoryHandler;
import com.sollario.mustachetest.component.helper.MixedNavigationHelper;
import com.sollario.mustachetest.component.helper.MixedPaymentHelper;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;
import com.sollario.mustachetest.component.helper.MixedStyleHandler;
import com.sollario.mustachetest.component.helper.MixedSubscriptionsHelper;
import com.sollario.mustachetest.component.helper.MixedTrackingHelper;
import com.sollario.mustachetest.component.helper.TranslationsHelper;
import com.sollario.mustachetest.component.helper.WeatherHelper;
import com.sollario.mustachetest.component.helper.ZoneHelper;
import com.sollario.mustachetest.component.push.MixedGeoReceiverService;
import com.sollario.mustachetest.component.push.MixedNotificationIntentService;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.mustachetest.fragment.Fragment_DataCaptureForm;
import com.sollario.mustachetest.fragment.Fragment_DeepLink;
import com.sollario.mustachetest.fragment.Fragment_ImageEdit;
import com.sollario.mustachetest.fragment.Fragment_ImageGallery;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.mustachetest.fragment.Fragment_WebViewStaticContent;
import com.sollario.mustachetest.fragment.commenting.Fragment_Commenting;
import com.sollario.mustachetest.fragment.commenting.Fragment_MuutCommenting;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_EditionArchivePro;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_SearchContainerPro;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubScriptionLogin_SollaRioCustom;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin_AlreadySubscribed;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin_SollaRioCustom_WithSubs;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionPurchase;
import com.sollario.mustachetest.fragment.subscription.Fragment_Subscription_NoLogin;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionsLogin_WithSubscribe;
import com.sollario.mustachetest.fragment.subscription.thirdparty.Fragment_WebViewLogin_MG2;
import com.sollario.mustachetest.fragment.supplements.Fragment_SupplementsContainer_Phone;
import com.sollario.mustachetest.fragment.supplements.Fragment_SupplementsContainer_Tablet;
import com.sollario.mustachetest.fragment.supplements.vulcan.Fragment_SupplementsContainer_Vulcan_Phone;
import com.sollario.mustachetest.fragment.supplements.vulcan.Fragment_SupplementsContainer_Vulcan_Tablet;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.Image;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Placeholder;
import com.sollario.mustachetest.object.config.AppConfig_Weather;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;
import com.sollario.mustachetest.object.weather.Accuweather_Temperature;
import com.sollario.pushsdk.Interfaces;
import com.sollario.pushsdk.PushSDK;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.FontCache;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Most fields are public and are set without synchronisation. The defaults below hold until
 * updateBuildFlags or the subscriptions listener overwrite them. IColorHelper is implemented only
 * through getInvertedColor at the end of the class.
 */
public class MustacheApplication extends InfinityProApplication implements IColorHelper {
    /**
     * Static, so it is shared by every caller of the class. Only updateEditionsForLoginChanged
     * assigns it, and only when a service reports early access of NORMAL or EARLY. Nothing in this
     * class clears it, so it keeps the last such state when a later check finds none.
     */
    public static SollaRioService.LoginState mIFJLoginState;
    /**
     * Holds the last article fetched by downloadRelatedArticle. The related-article activity
     * receives only its MongoID, not the object.
     */
    public Article mDeepLinkArticle;
    /**
     * These per-provider tracking switches are loaded from build-flag resources in
     * updateBuildFlags. checkTrackingSetup ORs them with the base mUsesGAnalytics to decide
     * whether a tracking helper is built at all.
     */
    public boolean mUsesComScore = false;
    public boolean mUsesSpring = false;
    public boolean mUsesTealium = false;
    public boolean mUsesFacebook = false;
    public boolean mUsesNetMetrix = false;
    public boolean mUsesAlteTra = false;
    public boolean mUsesATInternet = false;

    /**
     * This becomes true only inside checkTrackingSetup's posted runnable, after mTrackingHelper
     * exists. Every track call in this class tests it first, so it also serves as the guard
     * against a null helper.
     */
    public boolean mUsesTracking = false;
    /**
     * init builds a WeatherHelper only if this is already true when init reaches that step.
     */
    public boolean mUsesWeather = false;

    /**
     * Makes loadComments open the Muut commenting fragment with the article id instead of the
     * URL-based commenting fragment.
     */
    public boolean mUsesMuut = false;
    /**
     * Set true by the usesSubscriptions callback and never reset in this class. showLogin needs it
     * together with mUsesPayments before it offers the login screens that include subscribing.
     */
    public boolean mUsesSubscriptions = false;
    /**
     * Two sources set this flag. updateBuildFlags loads it from buildFlag_loginUsesSubscriptions,
     * and the hasPayments callback can later force it to true.
     */
    public boolean mUsesPayments = false;
    public boolean mUsesSollaRioCustom = false;
    public boolean mUsesMG2 = false;
    /**
     * This is the fallback answer of readerRequiresLogin(edition) when no publication-specific
     * subscription locks exist. Only the readerRequiresLogin callback sets it.
     */
    private boolean mReaderRequiresLogin = false;
    /**
     * Loaded from its own build flag, but only when a subscription service reports that the reader
     * requires login. Until then it keeps its false default.
     */
    public boolean mReaderSavedRequiresLogin = false;
    /**
     * When this is true, a failed silent re-login in checkLoginStillValid reopens the login
     * screen.
     */
    public boolean mAppRequiresLogin = false;
    /**
     * Used by downloadRelatedArticle to hold back protected deep-linked articles until the
     * subscriptions helper grants article access.
     */
    public boolean mArticlesRequiresLogin = false;
    /**
     * Gates both loadComments and loadFacebookComments behind the subscriptions helper's
     * comment-access check.
     */
    public boolean mCommentsRequiresLogin = false;

    /**
     * These reader feature switches come from build-flag resources in updateBuildFlags. This class
     * only stores them.
     */
    public boolean mDisableReaderSharing = false;
    public boolean mDisableReaderBookmarks = false;
    public boolean mDisableReaderSections = false;
    public boolean mDisableReaderTodaysPaper = false;
    public boolean mDisableReaderDownloadEdition = false;
    public boolean mDisableReaderHelp = false;
    public boolean mDisableDateConversion = false;

    public boolean mEditionBroadsheetImage = false;
    public boolean mEnableForceRefresh = false;
    public boolean mEnableReaderPopupPrinting = false;
    public boolean mUsesSinglePageReaderHelp = false;
    public boolean mDisableImmediateGoogleAccountRequest = false;
    public boolean mReaderCapitaliseHelp = false;
    public boolean mSubscriptionsUseHeroImage = false;
    public boolean mSectionsAllowReordering = false;
    public boolean mReaderUsesCustomCancel = false;
    public boolean mReaderHideStartEnd = false;
    public boolean mReaderHideNextPrevious = false;
    public boolean mReaderHideToggleDps = false;
    public boolean mReaderDpsByDefault = false;
    /**
     * This is the only flag in the block that defaults to true. It stays on if updateBuildFlags
     * throws before reaching its resource.
     */
    public boolean mReaderMenuAndroidVer = true;
    public boolean mReaderUsesFrontCoverLabel = false;
    public boolean mReaderRememberLastPage = false;
    public boolean mSectionsTintNewContentWithSectionColour = false;
    public boolean mSettingsIncludeClearEditionsDefault = false;
    public boolean mSettingsClearCacheIncludesClearEditions = false;
    /**
     * Has no initialiser, so Java starts it false. showLogin ORs it with
     * !mSubscriptionsUsesLegacyLayout to decide whether to request the transparent toolbar.
     */
    public boolean mSubscriptionsUseTransparentToolbar;
    public boolean mSubscriptionsUsesLegacyLayout = false;

    /**
     * Built in init. getDefaultInfinityPublication asks it for the selected zone whenever the
     * reader config defines zones.
     */
    public ZoneHelper mZoneHelper;

    /**
     * Parsed configuration root, which is not assigned in this class. getFlatPlan,
     * isCustomFlatPlan, requiresPurchase, loadWeather, getAdvertObject and downloadRelatedArticle
     * read its members directly, so they expect it to be set before they run.
     */
    public AppConfig_Root mAppConfigRoot;

    /**
     * Publication GUIDs locked by subscriptions (_Subs) or by payments (_Payments).
     * specificPublicationRequiresLogin adds them in lower case. Both sets are created in
     * createArrays and stay null before that.
     */
    public Set<String> mLockedPublications_Subs;
    public Set<String> mLockedPublications_Payments;

    /**
     * Selects the single-PDF edition zip URL, and removes the minus-one page offset that
     * loadEdition otherwise applies when opening the reader.
     */
    public boolean mReaderUsesSinglePdfEdition = false;

    public FontsHelper mFontsHelper;
    public TranslationsHelper mTranslationsHelper;
    public ConfigHelper mConfigHelper;

    /**
     * A ConcurrentLinkedQueue has weakly consistent iterators. switchNightMode can therefore walk
     * it while listeners are added or removed, without a ConcurrentModificationException.
     */
    public ConcurrentLinkedQueue<Listeners.Listener_NightMode> mNightModeListeners;

    /**
     * Loaded from the userPreferences file, flipped and saved by switchNightMode. clearAppCache
     * wipes the stored copy but leaves this in-memory value unchanged.
     */
    public boolean mIsNightMode;

    public String mCacheDir;
    /**
     * Set once in init. checkLoginStillValid measures app age from it for the forced restart.
     */
    protected long mLaunchTimeStamp;
    /**
     * The no-argument Handler binds to the looper of the thread that runs init. checkTrackingSetup
     * posts the tracking-helper construction to it.
     */
    protected Handler mUiHandler;

    /**
     * Pixel sizes of the item offset and half offset dimensions, read once in init.
     */
    public int fullMargin;
    public int halfMargin;

    public Activity mContext;

    public CacheHelper mCacheHelper;
    /**
     * Re-entry guard for showLogin. It is set true when the login screen launches and is not reset
     * anywhere in this class. Later showLogin calls do nothing until other code clears it.
     */
    public boolean mIsShowingLogin = false;

    public MixedTrackingHelper mTrackingHelper;
    /**
     * Told through subscriptionsChecked when the subscriptions service reports ready.
     */
    public Listeners.Listener_Splash mSplashListener;
    public MixedNavigationHelper mNavigationHelper;

    public WeatherHelper mWeatherHelper;
    public AccuWeatherHelper mAccuWeatherHelper;
    public LocationHelper mLocationHelper;

    public MemoryHandler mMemoryHandler;
    /**
     * A single slot for work to resume after a login. Each gated action that needs a login
     * overwrites it, and each runnable stored here clears it in its finally block once it has run.
     */
    public Runnable mAfterLoginRunner;

    /**
     * Measured in hours by checkLoginStillValid. With the default of 2, the limit is 3,600,000 ms
     * × 2 = 7,200,000 ms.
     */
    public int mForceRefreshInterval = 2;

    /**
     * Runs after the base init. All setup shares one try, so an exception part way through stops
     * the remaining steps. For example, if the font lookup fails, the zone, translation, config
     * and navigation helpers stay null.
     */
    @Override
    public void init(Activity activity, com.sollario.infinitypro.component.Listeners.Listener_ConfigChanges configChangesListener) {
        super.init(activity, configChangesListener);

        try {
            Foreground.init(this);

            mUiHandler = new Handler();

            mLaunchTimeStamp = System.currentTimeMillis();
            // Publishes the static instance that getInstance casts. Calls to getInstance before
            // this line return whatever the base class held.
            application = this;
            mCacheHelper = new CacheHelper(this);

            fullMargin = getResources().getDimensionPixelSize(R.dimen.item_offset);
            halfMargin = getResources().getDimensionPixelSize(R.dimen.item_halfOffset);

            // This operating-system label is what registerForPush later sends when registering the
            // device.
            mOperatingSystem = isKindle ? "amazon" : "google";
            // The geofence chain starts the app's own services.
            GeofenceUtils.RECEIVER_SERVICE = MixedGeoReceiverService.class;
            GeofenceUtils.NOTIFICATION_SERVICE = MixedNotificationIntentService.class;

            // Absolute path of the app's private cache directory, kept for callers that need it as
            // a string.
            mCacheDir = getCacheDir().getAbsolutePath().toString();
            mFontsHelper = new FontsHelper(this);

            // A custom typeface is applied only when the regular-font resource is non-empty.
            // Otherwise the style handler keeps its own default.
            String appTypeFace = getString(R.string.customFonts_regular);
            if(!TextUtils.isEmpty(appTypeFace)) {
                mStyleHandler.mAppTypeface = FontCache.get(appTypeFace, this, true);
            }

            // Built before the translations listener is attached, so getDefaultInfinityPublication
            // can use zones once translations arrive.
            mZoneHelper = new ZoneHelper(this);
            mTranslationsHelper = new TranslationsHelper(this);
            // When translations finish loading, this replaces the static display strings of the
            // reader and push SDKs. Each ReaderManager field's current text is used as its own
            // lookup key, so a second load translates the already-translated value again.
            mTranslationsHelper.mListener = new Listeners.Listener_TranslationsLoaded() {
                @Override
                public void translationsLoaded() {
                    try {
                        ReaderManager.mTranslatedShareTitle = getTranslatedString(ReaderManager.mTranslatedShareTitle);
                        ReaderManager.mTranslatedShareContent = getTranslatedString(ReaderManager.mTranslatedShareContent);
                        ReaderManager.mTranslatedLoading = getTranslatedString(ReaderManager.mTranslatedLoading);
                        ReaderManager.mTranslatedPage = getTranslatedString(ReaderManager.mTranslatedPage);

                        // The payments helper may not exist yet when translations arrive. Its
                        // messages are then left as they are.
                        if(mPaymentsHelper != null) {
                            mPaymentsHelper.mBillingNotSupported = getTranslatedString(R.string.str_failed_to_initialize);
                            mPaymentsHelper.mBillingNotSupportedForGoogle = getTranslatedString(R.string.str_failed_to_initialize_google);
                            mPaymentsHelper.mSelectPrimaryGoogleAccount = getTranslatedString(R.string.play_services_selectPrimary);
                        }

                        // These push SDK messages are looked up by resource id rather than by
                        // their current text.
                        PushSDK.mUnsupported = getTranslatedString(R.string.unsupported);
                        PushSDK.mRegisterFailed = getTranslatedString(R.string.could_not_register);
                        PushSDK.mRegisterSuccessful = getTranslatedString(R.string.successful_register);
                        PushSDK.mUnregisterFailed = getTranslatedString(R.string.could_not_unregister);
                        PushSDK.mUnregisterSuccessful = getTranslatedString(R.string.successful_unregister);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // registerComponentCallbacks requires API 14. On older devices mMemoryHandler stays
            // null, and checkLoginStillValid then skips its checks entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mMemoryHandler = new MemoryHandler();
                registerComponentCallbacks(mMemoryHandler);
            }

            if(mUsesWeather) {
                mWeatherHelper = new WeatherHelper(this);
            }

            // The config and navigation helpers are built last among the helpers, after the
            // translations and zone helpers they may rely on.
            mConfigHelper = new ConfigHelper(this);
            mNavigationHelper = new MixedNavigationHelper(this);

            // Writes a 100x100 solid-colour image into the cache directory as
            // videoPlaceHolderImage.jpg. This runs on every init, so the file is recreated each
            // launch.
            String filename = "videoPlaceHolderImage.jpg";
            String path = getCacheDir() + "/";
            Bitmap videoPlaceHolderImage = UpdatedStaticUtils.createSolidColorImage(100,100, (android.R.color.black));
            UpdatedStaticUtils.saveImage(path, filename, videoPlaceHolderImage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The lock sets start empty rather than null. The lock checks can then tell "no specific
     * locks" (an empty set) from "these publications are locked".
     */
    @Override
    protected void createArrays() {
        super.createArrays();

        try {
            mLockedPublications_Subs = new HashSet<>();
            mLockedPublications_Payments = new HashSet<>();
            // The night-mode listener queue is created here. switchNightMode calls size() on it,
            // so that method needs createArrays to have run first.
            mNightModeListeners = new ConcurrentLinkedQueue<>();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the night-mode flag on top of the base preferences and defaults it to false when it has
     * never been saved.
     */
    @Override
    protected void loadUserPreferences() {
        super.loadUserPreferences();

        try {
            SharedPreferences prefs = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);

            mIsNightMode = prefs.getBoolean("isNightMode", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every resource read shares one try. A missing or mistyped resource stops the rest of the
     * loads, and those flags keep their field defaults.
     */
    @Override
    protected void updateBuildFlags() {
        super.updateBuildFlags();

        try {
            mReaderUsesSinglePdfEdition = getResources().getBoolean(R.bool.buildFlag_reader_singlePdfEdition);

            mUsesGAnalytics = getResources().getBoolean(R.bool.buildFlag_usesGoogleAnalytics);

            mUsesComScore = getResources().getBoolean(R.bool.buildFlag_usesComScore);
            mUsesSpring = getResources().getBoolean(R.bool.buildFlag_usesSpring);
            mUsesTealium = getResources().getBoolean(R.bool.buildFlag_usesTealium);
            mUsesFacebook = getResources().getBoolean(R.bool.buildFlag_usesFacebook);
            mUsesNetMetrix = getResources().getBoolean(R.bool.buildFlag_usesNetMetrix);
            mUsesAlteTra = getResources().getBoolean(R.bool.buildFlag_usesAlteTra);
            mUsesATInternet = getResources().getBoolean(R.bool.buildFlag_usesATInternet);

            mUsesMuut = getResources().getBoolean(R.bool.buildFlag_usesMuut);

            // Payments is driven by the login-uses-subscriptions resource. The hasPayments
            // callback can still switch it on later.
            mUsesPayments = getResources().getBoolean(R.bool.buildFlag_loginUsesSubscriptions);
            mUsesSollaRioCustom = getResources().getBoolean(R.bool.buildFlag_usesSollaRioCustomService);
            mUsesSinglePageReaderHelp = getResources().getBoolean(R.bool.buildFlag_usesSinglePageReaderHelp);

            mUsesMG2 = getResources().getBoolean(R.bool.buildFlag_usesMG2Service);

            mDisableReaderSharing = getResources().getBoolean(R.bool.buildFlag_disableReaderSharing);
            mDisableReaderBookmarks = getResources().getBoolean(R.bool.buildFlag_disableReaderBookmarks);
            mDisableReaderSections = getResources().getBoolean(R.bool.buildFlag_disableReaderSections);
            mDisableReaderTodaysPaper = getResources().getBoolean(R.bool.buildFlag_disableReaderTodaysPaper);
            mDisableReaderDownloadEdition = getResources().getBoolean(R.bool.buildFlag_disableReaderDownloadEdition);
            mDisableReaderHelp = getResources().getBoolean(R.bool.buildFlag_disableReaderHelp);
            mDisableDateConversion = getResources().getBoolean(R.bool.buildFlag_disableDateConversion);

            mEditionBroadsheetImage = getResources().getBoolean(R.bool.buildFlag_editionbroadsheetimage);
            mEnableForceRefresh = getResources().getBoolean(R.bool.buildFlag_enableForceRefresh);
            mEnableReaderPopupPrinting = getResources().getBoolean(R.bool.buildFlag_reader_enablePopupPrinting);
            mDisableImmediateGoogleAccountRequest = getResources().getBoolean(R.bool.buildFlag_subscriptions_disableImmediateGoogleAccountRequest);
            mReaderCapitaliseHelp = getResources().getBoolean(R.bool.buildFlag_reader_capitaliseHelp);
            mSubscriptionsUseHeroImage = getResources().getBoolean(R.bool.buildFlag_subscriptions_useHeroImage);

            mSectionsAllowReordering = getResources().getBoolean(R.bool.buildFlag_sections_allowReordering);
            mReaderUsesCustomCancel = getResources().getBoolean(R.bool.buildFlag_reader_downloadPromptHasCustomCancel);

            mReaderHideNextPrevious = getResources().getBoolean(R.bool.buildFlag_reader_hideNextPrevious);
            mReaderHideStartEnd = getResources().getBoolean(R.bool.buildFlag_reader_hideStartEnd);
            mReaderHideToggleDps = getResources().getBoolean(R.bool.buildFlag_reader_hideToggleDps);
            mReaderDpsByDefault = getResources().getBoolean(R.bool.buildFlag_reader_DpsByDefault);
            // This is the only load that can turn a default-true flag off.
            mReaderMenuAndroidVer = getResources().getBoolean(R.bool.buildFlag_readermenuandroid);
            mSubscriptionsUseTransparentToolbar = getResources().getBoolean(R.bool.buildFlag_subscriptions_transparentToolbar);
            mSectionsTintNewContentWithSectionColour = getResources().getBoolean(R.bool.buildFlag_sections_tintNewContentViewWithSectionColour);
            mSettingsIncludeClearEditionsDefault = getResources().getBoolean(R.bool.buildFlag_settings_includeClearEditionsDefault);
            mSettingsClearCacheIncludesClearEditions = getResources().getBoolean(R.bool.buildFlag_settings_clearCacheIncludesClearEditions);
            // If init has already passed its weather check when this runs, changing the flag here
            // does not create a WeatherHelper.
            mUsesWeather = getResources().getBoolean(R.bool.buildFlag_usesWeather);
            mSubscriptionsUsesLegacyLayout = getResources().getBoolean(R.bool.buildFlag_subscriptions_usesLegacyLayout);
            mReaderUsesFrontCoverLabel = getResources().getBoolean(R.bool.buildFlag_reader_usesFrontCoverLabel);
            mReaderRememberLastPage = getResources().getBoolean(R.bool.buildFlag_reader_enableRememberPage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The base class gets a MixedStyleHandler. getMixedStyleHandler depends on this for its cast.
     */
    @Override
    protected void createStyleHandler() {
        try {
            mStyleHandler = new MixedStyleHandler(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If construction throws, the exception is printed and mSectionsHandler keeps its previous
     * value.
     */
    @Override
    protected void createSectionsHandler() {
        try {
            mSectionsHandler = new MixedSectionsHandler(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Single-PDF builds use their own zip URL resource. Every other case, including a failure
     * reading it, falls back to the base URL.
     */
    @Override
    protected String getEditionZipUrl() {
        try {
            if(mReaderUsesSinglePdfEdition) {
                return getString(R.string.urls_editionZip_singlePdf);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.getEditionZipUrl();
    }

    /**
     * Returns null when MixedPaymentHelper cannot be built, and the base class receives that null.
     */
    @Override
    protected PaymentsHelper loadPaymentsHelper() {
        MixedPaymentHelper paymentsHelper = null;

        try {
            paymentsHelper = new MixedPaymentHelper(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return paymentsHelper;
    }

    /**
     * Takes mPaymentsHelper and mSubscriptionsListener as they stand at this moment, so both
     * should already be created when the base class calls this.
     */
    @Override
    protected SubscriptionsHelper loadSubscriptionsHelper() {
        MixedSubscriptionsHelper subscriptionsHelper = null;

        try {
            subscriptionsHelper = new MixedSubscriptionsHelper(this, mPaymentsHelper, mSubscriptionsListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return subscriptionsHelper;
    }


    /**
     * Empty override: calling this on the application performs no config download.
     */
    @Override
    public void downloadConfig(Activity activity) {
    }

    /**
     * Hands the push section of the config to the base setPushSuiteConfig only when both the root
     * and its push section exist.
     */
    public void checkPush() {
        try {
            if (mAppConfigRoot != null && mAppConfigRoot.mPush != null) {
                setPushSuiteConfig(mAppConfigRoot.mPush);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every callback only sets flags to true or adds lock entries. Nothing in this listener turns
     * them back off, so each reported requirement lasts for the life of the process.
     */
    @Override
    protected com.sollario.subscriptionservice.subscription.component.Listeners.Listener_Services getSubscriptionsListener() {
        return new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_Services() {
            @Override
            public void ready() {
                // Readiness is only passed on to the splash listener. If no splash listener is
                // registered, the signal is dropped.
                try {
                    if (mSplashListener != null) {
                        mSplashListener.subscriptionsChecked();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void usesSubscriptions() {
                try {
                    mUsesSubscriptions = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void hasPayments() {
                try {
                    mUsesPayments = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void readerRequiresLogin() {
                try {
                    mReaderRequiresLogin = true;
                    // The saved-editions login rule comes from its own build flag, but it is read
                    // only when the reader is reported as login-protected.
                    mReaderSavedRequiresLogin = getResources().getBoolean(R.bool.buildFlag_readersavedrequireslogin);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void articlesRequireLogin() {
                try {
                    mArticlesRequiresLogin = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void appRequiresLogin() {
                try {
                    mAppRequiresLogin = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void commentsRequiresLogin() {
                try {
                    mCommentsRequiresLogin = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void specificPublicationRequiresLogin(String publicationGUID, boolean isPayments) {
                try {
                    // isPayments selects the set. Payment locks feed
                    // publicationIsExemptFromSpecificPaymentLocks; subscription locks feed
                    // readerRequiresLogin and checkExemptPub.
                    if(isPayments) {
                        if(mLockedPublications_Payments != null) {
                            mLockedPublications_Payments.add(publicationGUID.toLowerCase());
                        }
                    } else {
                        if(mLockedPublications_Subs != null) {
                            mLockedPublications_Subs.add(publicationGUID.toLowerCase());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Recomputes ReaderManager's editions URL after a login change. It takes the early-access
     * state of the SollaRio service that the active login points to, or of the first one found
     * when nobody is logged in. The result is either an IFJ month URL or the plain editions URL.
     */
    public void updateEditionsForLoginChanged() {
        try {
            SollaRioService sollaRioService = null;
            boolean usingIFJ = false;

            // The IFJ editions URL is used only when a SollaRio service reports early access of
            // NORMAL or EARLY. Any other state keeps the plain editions URL built from the default
            // publication GUID.
            if(mSubscriptionsHelper.mServices != null && !mSubscriptionsHelper.mServices.isEmpty()) {
                // hasLogin yields either "noLogin" or a key of mServices, which the else branch
                // below uses directly for its lookup.
                String login = mSubscriptionsHelper.hasLogin();

                // With no active login, the first SollaRio service in the map decides. Otherwise
                // only the service matching the active login is consulted.
                if (login.equalsIgnoreCase("noLogin")) {
                    Set<String> names = mSubscriptionsHelper.mServices.keySet();

                    // Only the first SollaRio service found is checked.
                    for(String name : names) {
                        SubscriptionService service = mSubscriptionsHelper.mServices.get(name);

                        if(service instanceof SollaRioService) {
                            sollaRioService = (SollaRioService) service;

                            SollaRioService.LoginState earlyAccess = sollaRioService.earlyAccess;

                            if(earlyAccess != null && (earlyAccess.equals(SollaRioService.LoginState.NORMAL) || earlyAccess.equals(SollaRioService.LoginState.EARLY))) {
                                mIFJLoginState = earlyAccess;

                                usingIFJ = true;
                            }

                            // The loop stops at the first SollaRio service found whatever its
                            // state. A second SollaRio service is never examined, even if the
                            // first has no qualifying state.
                            break;
                        }
                    }
                } else {
                    // If the active login's key maps to another kind of service, usingIFJ stays
                    // false and the plain URL is used.
                    SubscriptionService service = mSubscriptionsHelper.mServices.get(login);
                    if(service instanceof SollaRioService) {
                        sollaRioService = (SollaRioService) service;

                        SollaRioService.LoginState earlyAccess = sollaRioService.earlyAccess;

                        if(earlyAccess != null && (earlyAccess.equals(SollaRioService.LoginState.NORMAL) || earlyAccess.equals(SollaRioService.LoginState.EARLY))) {
                            mIFJLoginState = earlyAccess;

                            usingIFJ = true;
                        }
                    }
                }
            }

            if(usingIFJ) {
                // usingIFJ is only set after sollaRioService was assigned, so it is non-null
                // here.
                ReaderManager.mEditionsUrl = buildEditionsUrl(getDefaultInfinityPublication().mPublicationGuid, sollaRioService.earlyAccess);
            } else {
                // Plain URL: the getEditions resource with the default publication GUID appended.
                // A null default publication throws here and leaves the previous URL in place.
                ReaderManager.mEditionsUrl = getString(R.string.urls_getEditions) + getDefaultInfinityPublication().mPublicationGuid;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills a URL template from resources by replacing three placeholder tokens: the publication
     * GUID, the month (always replaced with an empty string) and the preview flag. Returns null if
     * any step throws, for example when mEarlyAccess is null.
     */
    public String buildEditionsUrl(String pubGuid, SollaRioService.LoginState mEarlyAccess) {
        String url = null;

        try {
            url = getString(R.string.urls_ifj_get_editions_for_month);
            url = url.replace(getString(R.string.ifj_pubguid), pubGuid);
            url = url.replace(getString(R.string.ifj_month), "");
            // The preview token becomes the text "true" only for EARLY. For example, NORMAL
            // produces "false".
            url = url.replace(getString(R.string.ifj_preview), String.valueOf(mEarlyAccess.equals(SollaRioService.LoginState.EARLY) ? true : false));
        } catch(Exception ex) {
            ex.printStackTrace();

            url = null;
        }

        return url;
    }

    /**
     * Returns false only when the subscription lock set is non-empty and does not contain this
     * edition's publication. A null edition, a null or empty set, or an exception all give true.
     * loadEdition and downloadEdition open or download without purchase exactly when this is
     * false.
     */
    public boolean checkExemptPub(EditionStub edition) {
        try {
            if(edition != null && mLockedPublications_Subs != null && !mLockedPublications_Subs.isEmpty()) {
                // Example: set {"abc"} with publication "ABC" gives true; publication "xyz" gives
                // false.
                return mLockedPublications_Subs.contains(edition.mPubGuid.toLowerCase());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * With a non-empty lock set, the answer is set membership alone and mReaderRequiresLogin is
     * ignored. Example: set {"abc"}: publication "ABC" gives true, and publication "xyz" gives
     * false even when the reader-wide flag is set. Otherwise the reader-wide flag decides.
     */
    public boolean readerRequiresLogin(EditionStub edition) {
        try {
            if (edition != null && mLockedPublications_Subs != null && !mLockedPublications_Subs.isEmpty()) {
                return mLockedPublications_Subs.contains(edition.mPubGuid.toLowerCase());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mReaderRequiresLogin;
    }

    /**
     * True only when payment locks exist and this publication is not among them. A null or empty
     * set gives false, so without payment locks no publication is exempt and requiresPurchase
     * moves on to the subscription checks. A null edition throws and also gives false.
     */
    public boolean publicationIsExemptFromSpecificPaymentLocks(EditionStub edition) {
        boolean isExempt = false;

        try {
            isExempt = mLockedPublications_Payments != null && !mLockedPublications_Payments.isEmpty() && !mLockedPublications_Payments.contains(edition.mPubGuid.toLowerCase());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isExempt;
    }


    /**
     * Looks up the edition GUID, then the section, falling back to the "Default" section list, and
     * returns the first plan. Result is null when the edition has no entry. A missing Default list
     * or an empty list throws inside the try, which also yields null.
     */
    public AppConfig_FlatPlan getFlatPlan(String edGuid, String section) {
        AppConfig_FlatPlan configFlatPlan = null;

        try {
            if(mAppConfigRoot.mFlatplans != null && mAppConfigRoot.mFlatplans.size() > 0) {
                HashMap<String, ArrayList<AppConfig_FlatPlan>> eGuDeditions = mAppConfigRoot.mFlatplans.get(edGuid);

                if(eGuDeditions != null) {
                    ArrayList<AppConfig_FlatPlan> sections = eGuDeditions.get(section);

                    if(sections == null) {
                        sections = eGuDeditions.get("Default");
                    }

                    configFlatPlan = sections.get(0);//Gets the first item.
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return configFlatPlan;
    }

    /**
     * True only for an exact section entry; the Default fallback that getFlatPlan uses does not
     * count. There is no try here, so a null mAppConfigRoot throws to the caller.
     */
    public boolean isCustomFlatPlan(String edGuid, String section) {
        if(mAppConfigRoot.mFlatplans != null && mAppConfigRoot.mFlatplans.size() > 0) {
            HashMap<String, ArrayList<AppConfig_FlatPlan>> eGuDeditions = mAppConfigRoot.mFlatplans.get(edGuid);

            if(eGuDeditions != null) {
                ArrayList<AppConfig_FlatPlan> sections = eGuDeditions.get(section);

                if(sections != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The article travels as a Parcelable extra. An Article that is not Parcelable fails the cast
     * and opens nothing.
     */
    @Override
    public void loadArticle(Context activity, Article article) {
        try {
            Intent intent = new Intent(activity, Activity_Mixed_Articles.class);
            intent.putExtra("article", (Parcelable) article);

            activity.startActivity(intent);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as loadArticle, but it opens the saved-articles activity.
     */
    @Override
    public void loadSavedArticle(Context activity, Article article) {
        try {
            Intent intent = new Intent(activity, Activity_Mixed_SavedArticles.class);
            intent.putExtra("article", (Parcelable) article);
            activity.startActivity(intent);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * The condition amounts to: comments require login and the subscriptions helper denies comment
     * access. Then the login screen opens with request code 1014. Otherwise comments open only for
     * an article with a non-empty ExternalId; any other article is ignored without feedback.
     */
    public void loadComments(Context activity, Article article) {
        try {
            if(mCommentsRequiresLogin && !(mCommentsRequiresLogin && mSubscriptionsHelper.canAccessComments())) {
                showLogin((AppCompatActivity) activity, null, 1014);
            }
            else if(!TextUtils.isEmpty(article.ExternalId)) {
                if(mUsesTracking) {
                    mTrackingHelper.trackViewComments();
                }

                Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
                if (mUsesMuut) {
                    intent.putExtra("loadThisFragment", Fragment_MuutCommenting.class.getName());
                    intent.putExtra("articleId", article.ExternalId);
                } else {
                    intent.putExtra("loadThisFragment", Fragment_Commenting.class.getName());
                    // The commenting URL comes from a resource template with {ARTICLE_ID} replaced
                    // by the article's ExternalId.
                    String data = getString(R.string.urls_commenting);
                    data = data.replace("{ARTICLE_ID}", article.ExternalId);
                    intent.putExtra("url", data);
                }

                intent.putExtra("fragmentTitle", getString(R.string.translations_comments));
                activity.startActivity(intent);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same login gate as loadComments, with request code 1015. It opens only when the
     * article has a share link and the commenting URL template resource is non-empty; {URL} in the
     * template is replaced by that link.
     */
    public void loadFacebookComments(Context activity, Article article) {
        try {
            if (mCommentsRequiresLogin && !(mCommentsRequiresLogin && mSubscriptionsHelper.canAccessComments())) {
                showLogin((AppCompatActivity) activity, null, 1015);
            } else if (!TextUtils.isEmpty(article.shareLink)) {
                if(mUsesTracking) {
                    mTrackingHelper.trackViewComments();
                }

                Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
                intent.putExtra("loadThisFragment", Fragment_Commenting.class.getName());

                String data = getString(R.string.urls_commenting_facebook);
                if(!TextUtils.isEmpty(data)) {
                    data = data.replace("{URL}", article.shareLink);

                    intent.putExtra("fragmentTitle", getString(R.string.translations_comments));
                    intent.putExtra("url", data);
                    activity.startActivity(intent);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }



    public void loadVideo(Context activity, String videoUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));

            intent.setDataAndType(Uri.parse(videoUrl), "video/*");
            activity.startActivity(intent);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only a key travels in the intent; the article itself is stored in DataHandler under that
     * key. The key is uniqueId followed by Section and is wrapped in a bundle under
     * "selectedArticle".
     */
    public void loadArticleGallery(Context activity, Article article) {
        try {
            Intent intent_gallery = new Intent(activity, Activity_PhotoGallery.class);
            Bundle intentBundle = new Bundle();

            String articleID = article.uniqueId + article.Section;

            DataHandler.getInstance().save(articleID, article);
            intentBundle.putString("selectedArticle", articleID);
            intent_gallery.putExtra("selectedArticle", intentBundle);

            activity.startActivity(intent_gallery);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing unless the base class's mUsesPuzzles flag is set.
     */
    public void loadPuzzles(Activity activity) {
        try {
            if(mUsesPuzzles) {
                Intent intent = new Intent(activity, Activity_Puzzles.class);
                activity.startActivity(intent);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tracks the URL when tracking is active, then views it through a chooser with a translated
     * title. A chooser is shown even when only one app can open the link.
     */
    public void openUrl(Context activity, String url) {
        try {
            if(mUsesTracking) {
                mTrackingHelper.trackOpenUrl(url);
            }

            String facebookUrl = null;
            // For facebook.com links, the version of the installed package com.facebook.katana
            // picks which app link form wraps the URL. If that package is missing,
            // NameNotFoundException leaves facebookUrl null and the plain URL is used.
            if (url.contains("facebook.com")) {
                PackageManager packageManager = getPackageManager();
                try {
                    PackageInfo info = packageManager.getPackageInfo("com.facebook.katana", 0);
                    if (info != null) {
                        //inject fb url
                        if (info.versionCode >= 3002850) {
                            facebookUrl = "fb://facewebmodal/f?href=" + url;
                        } else {
                            facebookUrl = "fb://page/" + url;
                        }
                    }
                } catch (PackageManager.NameNotFoundException ignored) {

                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (!TextUtils.isEmpty(facebookUrl)) {
                intent.setData(Uri.parse(facebookUrl));
            } else {
                intent.setData(Uri.parse(url));
            }

            // The chooser title is the translated chooser text followed by the ellipsis resource.
            String chooser = getTranslatedString(R.string.chooser_urls) + getString(R.string.ellipsis);

            activity.startActivity(Intent.createChooser(intent, chooser));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the URL in the in-app WebView fragment hosted by the base Activity_FragmentHolderPro.
     * It is not hosted by the Mixed subclass that most other launchers in this class use.
     */
    public void openWebBrowser(Context context, String title, String url, String presentationStyle) {
        try {
            if(mUsesTracking) {
                mTrackingHelper.trackOpenUrl(url);
            }

            Intent intent = new Intent(context, Activity_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_WebView.class.getName());
            intent.putExtra("fragmentTitle", title);
            intent.putExtra("url", url);

            // Anything other than "fullScreen", compared case-insensitively and including null,
            // makes a fixed-size dialog with a close button and no back button.
            if (!"fullScreen".equalsIgnoreCase(presentationStyle)) {
                intent.putExtra("isDialog", true);
                intent.putExtra("suppressBackButton", true);
                intent.putExtra("showCloseButton", true);
                intent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_htmlContent_width));
                intent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_htmlContent_height));
            }

            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same fullScreen-or-dialog rule as openWebBrowser, but shows static HTML passed
     * under the fragment's own argument key.
     */
    public void openHtmlContent(Context context, String title, String htmlContent, String presentationStyle) {
        try {
            Intent intent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_WebViewStaticContent.class.getName());

            if (!"fullScreen".equalsIgnoreCase(presentationStyle)) {
                intent.putExtra("isDialog", true);
                intent.putExtra("suppressBackButton", true);
                intent.putExtra("showCloseButton", true);
                intent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_htmlContent_width));
                intent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_htmlContent_height));
            }

            intent.putExtra("fragmentTitle", title);
            intent.putExtra(Fragment_WebViewStaticContent.ARGS_HTML_CONTENT, htmlContent);

            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The article argument is ignored; the link is opened through openUrl with its tracking and
     * Facebook handling.
     */
    @Override
    public void loadWebLink(Context activity, String url, Parcelable article) {
        try {
            openUrl(activity, url);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty address falls back to the feedback address resource, then surrounding spaces are
     * trimmed. The HTML body is reduced to plain text and the device details are appended. The
     * "plain/text" type is passed through exactly as written.
     */
    public void sendFeedback(Context activity, String emailAddresses, final String subject, final String htmlBody) {
        try {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);

            String email = TextUtils.isEmpty(emailAddresses) ? getString(R.string.settings_feedback_emailAddress) : emailAddresses;

            email = email.trim();
            shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody).toString() + getFeedbackDeviceInfo());
            shareIntent.setType("plain/text");

            String share_reportUsing = getTranslatedString(R.string.send_reportUsing);

            activity.startActivity(Intent.createChooser(shareIntent, share_reportUsing));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the device block added to feedback mail. If the package lookup fails, the version
     * stays empty. If no Bluetooth adapter exists, the null adapter throws into the outer catch
     * and the device-name line is left out.
     */
    private String getFeedbackDeviceInfo() {
        String versionName = "";
        String deviceName = "";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            BluetoothAdapter myDevice = null;

            try {
                myDevice = BluetoothAdapter.getDefaultAdapter();
                deviceName = myDevice.getName();
            } catch (SecurityException e) {
                Log.w(MustacheApplication.class.getSimpleName(), "Failed to get device name, do you have BLUETOOTH permission?");
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Each line begins with a newline so the block can be appended directly after the mail
        // body.
        String output =
                "\nApp: " + getName() +
        "\nApp version: " + versionName +
        "\nDev version: BuildServer 81227786" +
                "\nDevice type: " + Build.MANUFACTURER + " " + Build.MODEL;

        if(!TextUtils.isEmpty(deviceName)) {
            output += "\nDevice name: " + deviceName;
        }

        return output;
    }

    /**
     * Shares the store link for this app: the Play package URL resource followed by the package
     * name, with no subject.
     */
    public void share(Context activity) {
        try {
            String content = getString(R.string.urls_googlePlayPackage) + getApplicationInfo().packageName;

            share(activity, content, null);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With a title, the title becomes the subject and also prefixes the text, so title "Hi" and
     * content "link" give "Hi link". Without a title only the content is sent.
     */
    public void share(Context activity, String content, String title) {
        try {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            if(!TextUtils.isEmpty(title)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                shareIntent.putExtra(Intent.EXTRA_TEXT, title + " " + content);
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            }

            String share_shareVia = getTranslatedString(R.string.chooser_shareVia) + getString(R.string.ellipsis);

            activity.startActivity(Intent.createChooser(shareIntent, share_shareVia));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flips the mode, then saves it with commit, which writes synchronously. The stored value is
     * therefore updated before any listener runs. Listeners are called on the caller's thread in
     * queue order.
     */
    public void switchNightMode() {
        try {
            mIsNightMode = !mIsNightMode;

            SharedPreferences userPrefs = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor userEditor = userPrefs.edit();

            userEditor.putBoolean("isNightMode", mIsNightMode);

            userEditor.commit();

            if (mNightModeListeners.size() > 0) {
                for (Listeners.Listener_NightMode listener : mNightModeListeners) {
                    listener.nightModeChanged();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty GUID does nothing. If ReaderManager already knows a default edition, it opens at
     * once. Otherwise the editions are downloaded behind a progress dialog and the first one
     * returned is opened.
     */
    public void loadPublication(final Activity activity, String publicationGuid) {
        try {
            if (!TextUtils.isEmpty(publicationGuid)) {
                EditionStub edition = ReaderManager.getDefaultEdition(publicationGuid);

                if (edition == null) {
                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(getTranslatedString(R.string.str_loading) + getString(R.string.ellipsis));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // ReaderManager holds a single static listener. Both callbacks clear it so it
                    // fires only once, and a second call made while downloading replaces the first
                    // call's listener.
                    ReaderManager.mEditionsDownloadlistener = new com.sollario.readersdk.components.Listeners.EditionsDownloadListener() {
                        @Override
                        public void editionsDownloaded(ArrayList<EditionStub> editions) {
                            try {
                                ReaderManager.mEditionsDownloadlistener = null;
                                progressDialog.dismiss();

                                if (editions != null && editions.size() > 0) {
                                    loadEdition(activity, editions.get(0));
                                } else {
                                    Toast.makeText(activity, getTranslatedString(R.string.toast_noEditionsAvailable), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void editionsFailed() {
                            try {
                                ReaderManager.mEditionsDownloadlistener = null;
                                progressDialog.dismiss();
                                Toast.makeText(activity, getTranslatedString(R.string.error_offline), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };

                    // The listener is registered and the dialog shown before the download starts,
                    // so a quick result still finds both in place.
                    progressDialog.show();

                    ReaderManager.downloadEditions(publicationGuid);
                } else {
                    loadEdition(activity, edition);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens at page index 0 and without an extra listener, so the reader itself is launched.
     */
    public void loadEdition(final Activity activity, final EditionStub edition) {
        loadEdition(activity, edition, null, 0);
    }

    /**
     * Offline use is allowed only for editions already downloaded. A downloaded edition, or a
     * VERIFIED status, opens straight away. NOT_LOGGED_IN leads to login, a direct open, or
     * purchase. Any other status, such as ACCESS_EXPIRED, verifies the login behind a dialog and
     * re-runs this method on success.
     */
    public void loadEdition(final Activity activity, final EditionStub edition, final Listeners.Listener_SearchLoginComplete extraListener, final int pageIndex) {
        try {
            if (!StaticUtils.isConnected(activity) && !ReaderManager.isDownloadedEdition(edition.mEditionGuid)) {
                Toast.makeText(activity, getTranslatedString(R.string.reader_notAvailableOffline), Toast.LENGTH_SHORT).show();
            } else {
                SubscriptionsHelper.LOGIN_STATUS requiresPurchase = requiresPurchase(edition);

                if(requiresPurchase == SubscriptionsHelper.LOGIN_STATUS.VERIFIED || ReaderManager.isDownloadedEdition(edition.mEditionGuid)) {
                    if (extraListener == null) {
                        Intent intent = new Intent(activity, Activity_Mixed_Reader.class);
                        intent.putExtra("edition", (Parcelable) edition);
                        // Multi-file editions receive pageIndex minus one and single-PDF editions
                        // receive pageIndex unchanged. For example, pageIndex 0 becomes -1 or 0
                        // respectively.
                        intent.putExtra("editionPage", pageIndex - (mReaderUsesSinglePdfEdition ? 0 : 1));

                        activity.startActivity(intent);
                    } else {
                        // When an extra listener is given, it is completed instead of opening the
                        // reader. Callers such as search can then carry on with their own
                        // navigation.
                        extraListener.complete();
                    }
                } else if(requiresPurchase == SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN) {
                    // After a login, the runner either completes the extra listener directly,
                    // without checking access again, or re-enters this method so the access check
                    // runs once more.
                    mAfterLoginRunner = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (extraListener != null) {
                                    extraListener.complete();
                                } else {
                                    loadEdition(activity, edition, extraListener, pageIndex);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                mAfterLoginRunner = null;
                            }
                        }
                    };

                    // Reader login takes priority. Next, a publication outside a non-empty lock
                    // set opens without purchase. Everything else goes to the purchase screen.
                    // Both screens use request code 1008.
                    if (readerRequiresLogin(edition)) {
                        showLogin(activity, edition, 1008);
                    } else if (!checkExemptPub(edition)) {
                        if (extraListener == null) {
                            Intent intent = new Intent(activity, Activity_Mixed_Reader.class);
                            intent.putExtra("edition", (Parcelable) edition);
                            intent.putExtra("editionPage", pageIndex - (mReaderUsesSinglePdfEdition ? 0 : 1));

                            activity.startActivity(intent);
                        } else {
                            extraListener.complete();
                        }
                    } else {
                        showSubscriptionsPurchase(activity, edition, getString(R.string.drawer_subscriptions), 1008);
                    }
                } else {
                    //Not verified and not a downloaded edition,
                    //so we need to check with the SubscriptionService.
                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage(getTranslatedString(R.string.str_loading) + getString(R.string.ellipsis));

                    com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin listener = new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin() {
                        @Override
                        public void successful() {
                            try {
                                progressDialog.dismiss();

                                loadEdition(activity, edition, extraListener, pageIndex);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(SubscriptionService.LOGIN_FAILURE loginFailure, String errorMsg) {
                            try {
                                progressDialog.dismiss();

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(getTranslatedString(R.string.login_failed));
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                        } catch(Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                                builder.show();
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };

                    progressDialog.show();

                    // The dialog is shown before verification starts. Each verification callback
                    // dismisses it first.
                    mSubscriptionsHelper.verifyLogin(listener);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A publication exempt from payment locks is VERIFIED. Next, expired access gives
     * ACCESS_EXPIRED. Otherwise the result is VERIFIED when no subscriptions config exists, when
     * the reader needs login and reader access is granted, or when app access is granted without
     * reader access; failing that, NOT_LOGGED_IN without edition access and VERIFIED with it.
     */
    public SubscriptionsHelper.LOGIN_STATUS requiresPurchase(EditionStub edition) {
        SubscriptionsHelper.LOGIN_STATUS login_status;

        try {
            boolean isExemptFromLogin = publicationIsExemptFromSpecificPaymentLocks(edition);

            if(isExemptFromLogin) {
                login_status = SubscriptionsHelper.LOGIN_STATUS.VERIFIED;
            } else {
                boolean hasAccessExpired = mSubscriptionsHelper.hasAccessExpired();

                if(!hasAccessExpired) {
                    boolean readerRequiresLogin = readerRequiresLogin(edition);
                    boolean canAccessReader_reader = mSubscriptionsHelper.canAccessReader();
                    boolean canAccessReader_app = mSubscriptionsHelper.canAccessApp();
                    // All four answers are gathered before any branch uses them. A null edition
                    // therefore throws here and ends as NOT_LOGGED_IN.
                    boolean canAccessEdition = mSubscriptionsHelper.canAccessEdition(edition.mEditionGuid);

                    // Example: subscriptions configured, reader login required, but reader, app
                    // and edition access all false. None of the three VERIFIED conditions holds
                    // and canAccessEdition is false, so the result is NOT_LOGGED_IN.
                    if (mAppConfigRoot.mSubscriptions == null || (readerRequiresLogin && canAccessReader_reader) || (canAccessReader_app && !canAccessReader_reader)) {
                        login_status = SubscriptionsHelper.LOGIN_STATUS.VERIFIED;
                    } else if (!canAccessEdition) {
                        login_status = SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN;
                    } else {
                        login_status = SubscriptionsHelper.LOGIN_STATUS.VERIFIED;
                    }
                } else {
                    login_status = SubscriptionsHelper.LOGIN_STATUS.ACCESS_EXPIRED;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();

            // Any exception is treated as not logged in, which sends loadEdition and
            // downloadEdition to their login or purchase handling.
            login_status = SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN;
        }

        return login_status;
    }

    /**
     * Only a weather config whose type is "webview" opens anything. Its meta value is used as the
     * page URL, and the redirect prompt is turned off.
     */
    public void loadWeather(Context activity) {
        try {
            AppConfig_Weather weather = mAppConfigRoot.mWeather;

            if(weather != null && weather.mType.equalsIgnoreCase("webview")) {
                if(mUsesTracking) {
                    mTrackingHelper.trackViewWeather();
                }

                Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
                intent.putExtra("loadThisFragment", Fragment_WebView.class.getName());
                intent.putExtra("fragmentTitle", getString(R.string.translations_weather));
                intent.putExtra("url", weather.mMeta);
                intent.putExtra("disableRedirectPrompt", true);

                activity.startActivity(intent);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Opens one login screen at a time. The chosen fragment depends on whether payments and
     * subscriptions are in use and on which services exist. The screen is a sized dialog on
     * tablets and a titled screen on phones, and it returns its result under requestCode.
     */
    public void showLogin(Activity activity, EditionStub edition, int requestCode) {
        try {
            if (!mIsShowingLogin) {
                mIsShowingLogin = true;

                Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);

                // An IFJ purchase flow counts as available when the subscriptions config has a
                // non-empty purchase URL.
                boolean useIFJPurchaseFlow = mAppConfigRoot != null && mAppConfigRoot.mSubscriptions != null && !TextUtils.isEmpty(mAppConfigRoot.mSubscriptions.mPurchaseURL);
                boolean hasUnlockIds = mPaymentsHelper.mProductsUnlock != null;

                // With both payments and subscriptions, plus unlock products or a purchase URL,
                // the user gets a screen that can subscribe. Payments with unlock products alone
                // get the no-login screen.
                if (mUsesPayments && mUsesSubscriptions && (hasUnlockIds || useIFJPurchaseFlow)) {
                    String currentLogin = mSubscriptionsHelper.hasLogin();
                    if ( currentLogin == "Payments") {
                        intent.putExtra("loadThisFragment", Fragment_SubscriptionLogin_AlreadySubscribed.class.getName());
                    }
                    else {
                        if(mUsesSollaRioCustom) {
                            intent.putExtra("loadThisFragment", Fragment_SubscriptionLogin_SollaRioCustom_WithSubs.class.getName());
                        } else {
                            intent.putExtra("loadThisFragment", Fragment_SubscriptionsLogin_WithSubscribe.class.getName());
                        }
                    }
                } else if(mUsesPayments && hasUnlockIds) {
                    intent.putExtra("loadThisFragment", Fragment_Subscription_NoLogin.class.getName());
                } else {

                    // Re-derives the MG2 flag from the services map on every call into this
                    // branch, overwriting what updateBuildFlags loaded.
                    mUsesMG2 = mSubscriptionsHelper.mServices.containsKey("MG2");

                    if (mUsesSollaRioCustom) {
                        intent.putExtra("loadThisFragment", Fragment_SubScriptionLogin_SollaRioCustom.class.getName());
                    } else if (mUsesMG2) {
                        // The MG2 web login starts at the MG2 root URL resource joined with its
                        // login-access endpoint resource.
                        String initialUrl = getString(R.string.urls_mg2_root_url) + getString(R.string.urls_mg2_endpoint_login_access);

                        intent.putExtra("removeActionBar", true);
                        intent.putExtra("loadThisFragment", Fragment_WebViewLogin_MG2.class.getName());
                        intent.putExtra("disableRedirectPrompt", true);
                        intent.putExtra("url", initialUrl);
                    } else {
                        intent.putExtra("loadThisFragment", Fragment_SubscriptionLogin.class.getName());
                    }
                }

                // Either a transparent toolbar or the newer layout makes the host use the altered,
                // transparent toolbar.
                if(mSubscriptionsUseTransparentToolbar||!mSubscriptionsUsesLegacyLayout) {
                    //Subscriptions
                    intent.putExtra("alteredActionBar", true);
                    //transparent backgound
                    intent.putExtra("transparentToolbar", true);
                }

                // Tablets get a dialog sized from the login dimensions, with no action bar. Phones
                // get a title: logout or login text in the legacy layout depending on the current
                // login, and an empty title in the newer layout.
                if (!isPhone) {
                    intent.putExtra("isDialog", true);
                    intent.putExtra("removeActionBar", true);
                    intent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_login_width));
                    intent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_login_height));
                } else {

                    if(mSubscriptionsUsesLegacyLayout) {
                        if (!"noLogin".equals(mSubscriptionsHelper.hasLogin())) {
                            intent.putExtra("fragmentTitle", getString(R.string.subscriptions_logout));
                        } else {
                            intent.putExtra("fragmentTitle", getString(R.string.translations_login));
                        }
                    } else {
                        intent.putExtra("fragmentTitle", "");
                    }

                }

                if (edition != null) {
                    intent.putExtra("singleedition", (Parcelable) edition);
                }

                // The request code also goes into the extras, so the hosted fragment can read it
                // from the intent as well as the activity result.
                intent.putExtra("requestCode", requestCode);
                activity.startActivityForResult(intent, requestCode);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike showLogin, this launcher has no re-entry guard. Tablets get a dialog; the legacy
     * layout removes the action bar, while the newer layout shows a translated title over a
     * transparent toolbar. On phones the legacy layout uses the given title.
     */
    public void showSubscriptionsPurchase(Activity activity, EditionStub edition, String title, int requestCode) {
        try {
            Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_SubscriptionPurchase.class.getName());

            if (!isPhone) {
                intent.putExtra("isDialog", true);
                if(mSubscriptionsUsesLegacyLayout) {
                    intent.putExtra("removeActionBar", true);
                }else{
                    intent.putExtra("fragmentTitle", getTranslatedString(R.string.subscriptions_purchases_purchase));
                    intent.putExtra("transparentToolbar", true);
                }
                intent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_login_width));
                intent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_login_height));

            } else {
                if(mSubscriptionsUsesLegacyLayout) {
                    intent.putExtra("fragmentTitle", title);
                }else{
                    intent.putExtra("fragmentTitle", getTranslatedString(R.string.subscriptions_purchases_purchase));
                    intent.putExtra("transparentToolbar", true);
                }
            }

            if (edition != null) {
                intent.putExtra("singleedition", (Parcelable) edition);
            }

            activity.startActivityForResult(intent, requestCode);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

        /**
         * Delegates with no menu-tab meta and no selected menu item.
         */
        @Override
        public void showSettings(Activity activity) {
            try {
                showSettings(activity, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void showSettings(Activity activity, AppConfig_MenuTabContent meta) {
            try {
                showSettings(activity, meta, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * meta and menuItem are added only when non-null, so the settings screen can tell "not
         * supplied" from a value.
         */
        public void showSettings(Activity activity, AppConfig_MenuTabContent meta, AppConfig_MenuItem menuItem) {
            try {
                Intent intent = new Intent(activity, Activity_Mixed_Settings.class);
                if (meta != null) {
                    intent.putExtra("metaObj", meta);
                }
                if (menuItem != null) {
                    intent.putExtra("selectedSetting", menuItem);
                }
                intent.putExtra("fragmentTitle", getString(R.string.settings_title));

                activity.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Opens the article search activity with no extras.
         */
        public void showArticleSearch(Context activity) {
            try {
                Intent intent = new Intent(activity, Activity_Search_Articles.class);
                activity.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void showFavourites(Activity activity) {
            try {
                Intent intent = new Intent(activity, Activity_Mixed_Bookmarked.class);
                activity.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Picks the phone or tablet Vulcan supplements container from application.isPhone, under a
         * translated supplements title.
         */
        public void showSupplementsVulcan(Activity activity, boolean isFromMain) {
            try {
                Intent supplements_intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
                if (application.isPhone) {
                    supplements_intent.putExtra("loadThisFragment", Fragment_SupplementsContainer_Vulcan_Phone.class.getName());
                } else {
                    supplements_intent.putExtra("loadThisFragment", Fragment_SupplementsContainer_Vulcan_Tablet.class.getName());
                }
                supplements_intent.putExtra("fragmentTitle", getTranslatedString(R.string.reader_supplements));

                activity.startActivity(supplements_intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        public void showSupplements(Activity activity) {
            showSupplements(activity, false);
        }

        /**
         * The local named readerRequires holds the reader-access answer. When access is granted
         * the supplements container opens with the showZones choice; otherwise the login screen
         * opens with request code 1018.
         */
        public void showSupplements(Activity activity, boolean showZones) {
            try {
                boolean readerRequires = mSubscriptionsHelper.canAccessReader();

                if (readerRequires) {
                    Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);

                    if (isPhone) {
                        intent.putExtra("loadThisFragment", Fragment_SupplementsContainer_Phone.class.getName());
                    } else {
                        intent.putExtra("loadThisFragment", Fragment_SupplementsContainer_Tablet.class.getName());
                    }

                    intent.putExtra("fragmentTitle", getTranslatedString(R.string.reader_supplements));
                    intent.putExtra("showZones", showZones);

                    activity.startActivity(intent);
                } else {
                    showLogin(activity, null, 1018);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Opens the edition archive for the given publication with request code 1987. The archive
         * filter is shown unless its build flag disables it, and content editions may use a custom
         * background.
         */
        public void showArchive(Activity activity, boolean isFromMenu, String pubguid) {
            try {
                Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
                intent.putExtra("loadThisFragment", Fragment_Mixed_EditionArchivePro.class.getName());
                intent.putExtra("fragmentTitle", getTranslatedString(R.string.reader_archive));

                if (mIsContentEdition) {
                    intent.putExtra("allowCustomBackground", true);
                }

                if (!getResources().getBoolean(R.bool.buildFlag_disableReaderArchiveFilter)) {
                    intent.putExtra("showSelector", true);
                }

                intent.putExtra("fromMenu", isFromMenu);
                intent.putExtra("PUBLICATIONGUID", pubguid);

                activity.startActivityForResult(intent, 1987);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void showBookmarks(Activity activity, String publicationguid) {
            showBookmarks(activity, publicationguid, false);
        }

        /**
         * The default edition's GUID is added only when ReaderManager knows one for this
         * publication. fromMenu is added only when true, so its absence means false.
         */
        public void showBookmarks(Activity activity, String publicationguid, boolean fromMenu) {
            try {
                Intent intent = new Intent(activity, Activity_Mixed_ReaderBookmarked.class);
                intent.putExtra("PUBLICATIONGUID", publicationguid);
                EditionStub stub = ReaderManager.getDefaultEdition(publicationguid);
                if (stub != null) {
                    intent.putExtra("eGuid", stub.mEditionGuid);
                }
                if (fromMenu) {
                    intent.putExtra("fromMenu", fromMenu);
                }

                activity.startActivityForResult(intent, 1990);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void showReaderSearch(Activity activity, String pubGuid) {
            showReaderSearch(activity, pubGuid, false);
        }

        /**
         * The default edition is looked up without a null check; a publication with none throws,
         * and the exception is caught so nothing opens. The search starts with an empty query and
         * rotation allowed.
         */
        public void showReaderSearch(Activity activity, String pubGuid, boolean fromMenu) {
            try {
                Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
                intent.putExtra("loadThisFragment", Fragment_Mixed_SearchContainerPro.class.getName());
                intent.putExtra("fragmentTitle", getTranslatedString(R.string.translations_searchtitle));
                intent.putExtra("allowRotation", true);

                if (mIsContentEdition) {
                    intent.putExtra("allowCustomBackground", true);
                }

                intent.putExtra("eGuid", ReaderManager.getDefaultEdition(pubGuid).mEditionGuid);
                intent.putExtra("query", "");

                if (fromMenu) {
                    intent.putExtra("fromMenu", true);
                }

                activity.startActivityForResult(intent, 1988);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Only the main activity has the new-content popup. Any other activity passed in is
         * ignored.
         */
        public void showNewContentPopup(Activity activity) {
            try {
                if (activity instanceof MixedMainActivity) {
                    ((MixedMainActivity) activity).mNewContent.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Counterpart of showNewContentPopup: it hides the popup, and likewise ignores activities
         * other than the main one.
         */
        public void hideNewContentPopup(Activity activity) {
            try {
                if (activity instanceof MixedMainActivity) {
                    ((MixedMainActivity) activity).mNewContent.hide();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * The subscriptions entry point is the login screen, opened with request code 1011.
         */
        @Override
        public void showSubscriptions(Activity activity) {
            try {
                showLogin(activity, null, 1011);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Has no try, so failures reach the caller. The article is put into a nested bundle as a
         * Serializable under the same key as the extra itself.
         */
        public void showImageGallery(Activity activity, Article article) {
            Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_ImageGallery.class.getName());
            intent.putExtra("fragmentTitle", getString(R.string.gallery_title));
            intent.putExtra("removeActionBar", true);

            Bundle b = new Bundle();
            b.putSerializable("galleryArticleObj", article);

            intent.putExtra("galleryArticleObj", b);

            activity.startActivity(intent);
        }

        /**
         * The Image object is passed under the key "imageEditUrl", and the edit screen opens
         * without an action bar.
         */
        public void showImageEdit(Activity activity, Image image) {
            Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_ImageEdit.class.getName());
            intent.putExtra("fragmentTitle", getString(R.string.Edit));
            intent.putExtra("removeActionBar", true);
            intent.putExtra("imageEditUrl", image);

            activity.startActivity(intent);
        }

        /**
         * Rebuilds tracking from the current provider flags and the analytics section of the
         * config. The listener either goes to the new helper or, when no tracker is configured, is
         * told ready at once.
         */
        public void checkTrackingSetup(final com.sollario.infinitypro.component.Listeners.Listener_TrackingSystem listener) {
        try {
            // Tracking is wanted if any single provider flag is set, Google Analytics included.
            boolean usesTracking = mUsesComScore || mUsesGAnalytics || mUsesSpring || mUsesTealium || mUsesFacebook || mUsesNetMetrix || mUsesAlteTra|| mUsesATInternet;
            // Cleared first, so track calls are skipped while the helper is being rebuilt on the
            // UI handler.
            mUsesTracking = false;

            if (usesTracking && mAppConfigRoot != null && mAppConfigRoot.mAnalytics != null) {
                // The helper is built on the UI handler, so mTrackingHelper stays null until that
                // post runs. mUsesTracking is only set true once the helper exists.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // getInstance() is used because, inside the runnable, this refers to
                            // the runnable rather than the application.
                            mTrackingHandler = new MixedTrackingHelper(getInstance(), mAppConfigRoot.mAnalytics, listener);

                            mTrackingHelper = (MixedTrackingHelper) mTrackingHandler;
                            mUsesTracking = mTrackingHelper != null;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else if (listener != null) {
                // No tracker the app knows is configured, so none will report ready.
                listener.ready();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
            }

        /**
         * Returns an empty string unless AlteTra tracking is on and a user id has been stored.
         * Example: a stored id "u1" gives "&userId=u1".
         */
        @Override
        public String getUserId_2() {
            String result = "";

            try {
                if (mUsesAlteTra) {
                    String uid = "";
                    SharedPreferences prefs = getSharedPreferences("userPreferences", MODE_PRIVATE);

                    // uid is always empty here, so the key read is exactly "altetra_myuserid". The
                    // result is a query fragment, or empty when the key is absent.
                    if (prefs.contains("altetra_myuserid" + uid)) {
                        result = "&userId=" + prefs.getString("altetra_myuserid" + uid, "");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }


        /**
         * When zones are configured and one is selected, the first publication of that zone is
         * used. Otherwise the reader's first publication is used, and failing both the base
         * default. A selected zone with an empty list throws and falls straight to the base
         * default, skipping the reader list.
         */
        @Override
        public AppConfig_Publication getDefaultInfinityPublication() {
            try {
                if (mAppConfigRoot != null && mAppConfigRoot.mReader != null) {
                    if (mAppConfigRoot.mReader.mZones != null && mAppConfigRoot.mReader.mZones.size() > 0) {
                        AppConfig_Zone zone = mZoneHelper.getSelectedZone();

                        if (zone != null) {
                            return zone.mPublications.get(0);
                        }
                    }

                    if (mAppConfigRoot.mReader.mPublications != null && mAppConfigRoot.mReader.mPublications.size() > 0) {
                        return mAppConfigRoot.mReader.mPublications.get(0);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return super.getDefaultInfinityPublication();
        }

        @Override
        protected void loadTrackingHandler() {
            //Tracking is set up in checkTrackingSetup.
        }

        /**
         * Opens the saved-editions screen, marked as coming from the menu, with request code 1985.
         */
        @Override
        public void showDownloads(Activity activity) {
            try {
                Intent intent = new Intent(activity, Activity_Mixed_ReaderSavedEditionsPro.class);
                intent.putExtra("fromMenu", true);
                activity.startActivityForResult(intent, 1985);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Tracks the view, then opens the data capture form. On tablets it is a dialog sized like
         * the login screen. The intent is built on the application context but started from the
         * given activity, so the result returns to that activity.
         */
        public void showDataCaptureForm(Activity activity, int requestCode) {
        try {
            if (mUsesTracking) {
                mTrackingHelper.trackViewDataCaptureForm();
            }

            Intent intent = new Intent(this, Activity_Mixed_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_DataCaptureForm.class.getName());

            if (!isPhone) {
                intent.putExtra("isDialog", true);
                intent.putExtra("removeActionBar", true);
                intent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_login_width));
                intent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_login_height));
            }

            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

     /**
      * Shows a confirm dialog only when someone is logged in; otherwise it shows an
      * already-logged-out toast. OK clears the WebView cookies and then logs out through the
      * subscriptions helper.
      */
     public void promptForLogout(Context context) {
        try
        {
            if(!"noLogin".equalsIgnoreCase(mSubscriptionsHelper.hasLogin())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getTranslatedString(R.string.str_logout));
                // The message passes the resource's text as the translation key, while the title
                // uses the resource-id lookup.
                builder.setMessage(getTranslatedString(getString(R.string.str_confirm_logout)));

                builder.setPositiveButton(getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            dialogInterface.dismiss();
                            clearCookies(getInstance());//flushes login.
                            mSubscriptionsHelper.logout();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(getTranslatedString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //Dismiss
                        dialogInterface.dismiss();
                    }
                });

                builder.show();
            } else {
                Toast.makeText(context,getTranslatedString(R.string.errors_alreadyLoggedOut),Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

     /**
      * API 22 and later remove all cookies and flush them to storage. Older versions go through
      * CookieSyncManager to remove cookies and sync. There is no try, so failures reach the
      * caller.
      */
     public static void clearCookies(Context context) {
        if(Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr= CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
        /**
         * Acts only when the memory handler exists. If the app was in the background and is
         * online, it either restarts the app because it has run too long or silently logs the
         * current service in again. The background flag is cleared on every call, whether or not
         * those checks ran.
         */
        public void checkLoginStillValid(final AppCompatActivity activity) {
        try {
            if(mMemoryHandler != null) {
                if (mMemoryHandler.isBackground && StaticUtils.isConnected(this)) {
                    //force refresh
                    if(mEnableForceRefresh &&  System.currentTimeMillis() - mLaunchTimeStamp > 3600000L * mForceRefreshInterval) {
                        // Example: with the flag on and the default interval of 2, a launch
                        // 7,300,000 ms ago exceeds 7,200,000 ms and restarts the app.
                        restartApp(activity);
                    } else {
                        String loginType = mSubscriptionsHelper.hasLogin();

                        if(!"noLogin".equals(loginType)) {
                            // The service is looked up by the current login key. Success needs no
                            // action; only a failure can bring back the login screen.
                            SubscriptionService service = mSubscriptionsHelper.mServices.get(loginType);
                            service.login(new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin() {
                                @Override
                                public void successful() {
                                }

                                @Override
                                public void failed(SubscriptionService.LOGIN_FAILURE loginFailure, String errorMsg) {
                                    try {
                                        if (mAppRequiresLogin) {
                                            // The login screen is reopened only for apps that
                                            // require login. Otherwise a failed re-login stays
                                            // silent.
                                            showLogin(activity, null, 1009);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            });
                        }
                    }
                }

                mMemoryHandler.isBackground = false;
            }
        }  catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Relaunches the app's launcher activity with CLEAR_TASK and an "isRestart" extra, then
     * finishes the calling activity. A package with no launch intent throws before anything
     * starts.
     */
    public void restartApp(Activity activity) {
        try {
            Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());

            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mStartActivity.putExtra("isRestart", true);
            startActivity(mStartActivity);
            activity.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

          /**
           * Below API 23 the permission counts as granted. Otherwise a missing READ_PHONE_STATE
           * grant shows an explanation and requests it with id 190, and this call does not
           * register for push. With the grant present, the user's push preference is set on and
           * the device is registered with no callback.
           */
          public void requestContactsPermission(final Activity context) {
        try {
            boolean contactsGranted = true;

            if (android.os.Build.VERSION.SDK_INT >= 23) {
                contactsGranted = (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED);

                if (!contactsGranted) {
                    askForPermission(context,
                            new String[]{"android.permission.READ_PHONE_STATE"}, 190,
                            R.string.permissions_reasons_phones);
                }
            }

            if (contactsGranted) {
                InfinityPushSuiteSDK.setUserPreference(application, true);
                registerForPush(context, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

           /**
            * Registers only when push config is present and the device is online. An empty or null
            * device id is sent as an empty string. This method has no try, so failures reach the
            * caller.
            */
           public void registerForPush(Context context, Interfaces.SuccessListener callback) {
        if (mPushSuiteConfig != null && StaticUtils.isConnected(context)) {
            String udid = StaticUtils.getUdid(context);

            if (TextUtils.isEmpty(udid)) {
                udid = "";
            }

            InfinityPushSuiteSDK.registerDevice(context, mOperatingSystem, mPushSuiteConfig.mKey, mPushSuiteConfig.mSecret, mPushSuiteConfig.mAppId, udid, callback);
        }
    }

    /**
     * Shows a translated explanation dialog; OK then asks the system for the permissions with
     * requestId. Errors as well as exceptions are caught, so a failure to show the dialog is only
     * printed.
     */
    public void askForPermission(final Activity context, final String[] permissions, final int requestId, final int text) {
        try {
            StringBuilder builder = new StringBuilder();

            for (String p : permissions) {
                builder.append(p + "\n\r");
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(getTranslatedString(R.string.permissions_request));
            dialog.setMessage(getTranslatedString(text));
            dialog.setPositiveButton(getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //Prompt the user once explanation has been shown
                    try {
                        requestPermission(context, permissions, requestId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch(Error ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The system answer arrives in the activity's permission-result callback with this request
     * code.
     */
    protected void requestPermission(Activity context, String permission[], int requestCode) {
        try {
            ActivityCompat.requestPermissions(context, permission, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch(Error ex) {
            ex.printStackTrace();
        }
    }

     /**
      * Uses the placeholder entry stored under the given button key, with no listener.
      */
     public void applyPlaceHolder(ImageView imageView, String button) {
        applyPlaceHolder(imageView, button, null);
    }

    public void applyPlaceHolder(ImageView imageView, String button, com.sollario.infinitypro.component.Listeners.Listener_ImageLoader listener) {
        try {
            // instanceof is false for null, so it doubles as a null check on imageView. Nothing
            // happens without a non-empty key and a placeholders section in the config.
            if (imageView instanceof ImageView && !TextUtils.isEmpty(button) &&  mAppConfigRoot != null && mAppConfigRoot.mPlaceholders != null) {
                HashMap<String, AppConfig_Placeholder> placeholders = mAppConfigRoot.mPlaceholders.mImages;

                if (placeholders != null && placeholders.containsKey(button)) {
                    AppConfig_Placeholder mainPlaceholder = placeholders.get(button);

                    if (mainPlaceholder != null) {
                        applyPlaceHolder(imageView, mainPlaceholder, listener);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

            public void applyPlaceHolder(final ImageView imageView, AppConfig_Placeholder mainPlaceholder) {
        applyPlaceHolder(imageView, mainPlaceholder, null);
    }

    /**
     * The URL for the current orientation is loaded into the view, and the view is tagged with it.
     * A request is also made for the other orientation's URL. Either URL may be empty and is then
     * skipped.
     */
    public void applyPlaceHolder(final ImageView imageView, AppConfig_Placeholder mainPlaceholder, final com.sollario.infinitypro.component.Listeners.Listener_ImageLoader listener) {
        try {
            if (mainPlaceholder != null) {
                final String url;
                final String altUrl;

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    url = mainPlaceholder.mPortraitImageURL;
                    altUrl = mainPlaceholder.mLandscapeImageURL;
                } else {
                    url = mainPlaceholder.mLandscapeImageURL;
                    altUrl = mainPlaceholder.mPortraitImageURL;
                }

                if (!TextUtils.isEmpty(url)) {
                    imageView.setTag(url);

                    if (listener != null) {
                        mImageHandler.loadImage(imageView, url, false, listener);
                    } else {
                        mImageHandler.loadImage(imageView, url, false);
                    }
                }

                if (!TextUtils.isEmpty(altUrl)) {
                    mImageHandler.makeImageRequest(altUrl);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

   /**
    * No login is needed when the reader needs login and reader access is granted. The same holds
    * when the Payments service is a single-purchase Google service allowing this edition, or when
    * the reader needs no login. Otherwise the callback is parked for after login, and the login or
    * purchase screen opens with request code 1008.
    */
   @Override
    public void checkPaymentsMethod(Activity activity, final EditionStub stub, final int position, final com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse checkResponse) {
        try {
            boolean needsLogin = true;

            if(readerRequiresLogin(stub) && mSubscriptionsHelper.canAccessReader()) {
                needsLogin = false;
            } else if(mSubscriptionsHelper.mServices.containsKey("Payments")
                    && mSubscriptionsHelper.mServices.get("Payments") instanceof GoogleService
                    && ((GoogleService) mSubscriptionsHelper.mServices.get("Payments")).hasSinglePurchase) {
                // Because the branches are chained, a single-purchase Payments service that denies
                // this edition needs login even when the reader itself needs none.
                if(mPaymentsHelper.isAccessAllowed(stub.mEditionGuid)) {
                    needsLogin = false;
                }
            } else if(!readerRequiresLogin(stub)) {
                needsLogin = false;
            }

            if(needsLogin) {
                mAfterLoginRunner = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (checkResponse != null) {
                                checkResponse.onSuccess(stub, position);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            mAfterLoginRunner = null;
                        }
                    }
                };

                if(readerRequiresLogin(stub)) {
                    showLogin(activity, stub, 1008);
                } else {
                    showSubscriptionsPurchase(activity, stub, getString(R.string.drawer_subscriptions), 1008);
                }
            } else{
                if(checkResponse != null) {
                    checkResponse.onSuccess(stub, position);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

     /**
      * Asks the payments helper when one exists. The base answer is used only when it is null or
      * throws.
      */
     @Override
    public boolean isAccessAllowed(String publicationId, String editionId) {

        try {
            if (mPaymentsHelper != null) {
                return mPaymentsHelper.isAccessAllowed(publicationId, editionId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.isAccessAllowed(publicationId, editionId);
    }

    @Override
    protected String getPublicKey() {
        return PublicKey.GOOGLE_PUBLIC_KEY;
    }

     /**
      * Synchronously clears both the userPreferences and prefsFile stores. In-memory fields such
      * as mIsNightMode keep their current values.
      */
     public void clearAppCache() {
        try {
            SharedPreferences userPrefs = getSharedPreferences("userPreferences", MODE_PRIVATE);
            userPrefs.edit().clear().commit();
            SharedPreferences appCache = getSharedPreferences("prefsFile", MODE_PRIVATE);
            appCache.edit().clear().commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The message and deep link are read using keys taken from string resources. An article-by-key
     * link is downloaded and opened as a related article. Any other link opens in the deep-link
     * fragment, titled with the message. Without a link nothing happens.
     */
    public void handlePush(Activity activity, Bundle extras) {
        if (extras != null) {
            try {
                String message = extras.getString(getString(R.string.json_message_gcm));
                String deepLink = extras.getString(getString(R.string.json_deepLink_gcm));
                if(!TextUtils.isEmpty(deepLink)) {
                    if (deepLink.contains("get_article_by_key.aspx")) {
                        downloadRelatedArticle(activity, deepLink, null);
                    } else {
                        Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
                        intent.putExtra("loadThisFragment", Fragment_DeepLink.class.getName());
                        intent.putExtra("fragmentTitle", message);
                        intent.putExtra("url", deepLink);

                        activity.startActivity(intent);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

     /**
      * Copies the date formats from the settings config into the downloader before starting. If
      * settings are missing, that throws and no download starts.
      */
     protected void downloadRelatedArticle(final Activity activity, String downloadUrl, final Listeners.Listener_ArticleDeepLink listener) {
        try {
            Downloader_DeepLinkArticle deepLinkArticle_Downloader = new Downloader_DeepLinkArticle();

            deepLinkArticle_Downloader.mFeedUrl = downloadUrl;
            deepLinkArticle_Downloader.mFormat = mAppConfigRoot.mSettings.mDateFormat;
            deepLinkArticle_Downloader.mShortFormat = mAppConfigRoot.mSettings.mDateFormatShort;
            deepLinkArticle_Downloader.mLongFormat = mAppConfigRoot.mSettings.mLongDateFormat;

            deepLinkArticle_Downloader.download(this, new Listeners.Listener_ArticleDeepLink() {
                @Override
                public void downloadComplete(Article article) {
                    try {
                        mDeepLinkArticle = article;

                        final Intent intent = new Intent(activity, Activity_Mixed_RelatedArticle.class);
                        intent.putExtra("article", mDeepLinkArticle.MongoID);
                        // CLEAR_TOP makes the related-article screen replace an existing instance
                        // of itself in the task rather than stacking another.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // The caller's listener hears of completion before the access check, even
                        // if the article then waits for a login.
                        if(listener != null) {
                            listener.downloadComplete(article);
                        }

                        // A protected article in an app whose articles need login, with no article
                        // access, is held back. After login the runner checks access again and
                        // opens it only if now allowed.
                        if(article.Protected && mArticlesRequiresLogin && !mSubscriptionsHelper.canAccessArticles()) {
                            mAfterLoginRunner = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (mSubscriptionsHelper.canAccessArticles()) {
                                            activity.startActivity(intent);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    } finally {
                                        mAfterLoginRunner = null;
                                    }
                                }
                            };

                            showLogin(activity, null, 1009);
                            return;
                        }

                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void downloadFailed() {
                    // The caller's listener is told first, then an offline message is shown.
                    if(listener != null) {
                        listener.downloadFailed();
                    }

                    Toast.makeText(activity, getTranslatedString(R.string.offline_webView_contents), Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

     /**
      * When the tab exists and is non-empty, its slot lookup is returned even if it is null,
      * without trying the base class. The base answer is used only when the advertising map or the
      * tab is missing or empty.
      */
     @Override
    public AppConfig_Advert getAdvertObject(String tabName, String slotName) {
        try {
            if (mAppConfigRoot.mAdvertising != null && mAppConfigRoot.mAdvertising.size() > 0) {
                HashMap<String, AppConfig_Advert> tab;
                tab = mAppConfigRoot.mAdvertising.get(tabName);

                if (tab != null && tab.size() > 0) {
                    return tab.get(slotName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.getAdvertObject(tabName, slotName);
    }

    /**
     * The translations helper answers whenever it exists. The base lookup is used only before the
     * helper is built or when it throws.
     */
    @Override
    public String getTranslatedString(String key) {
        try {
            if (mTranslationsHelper != null) {
                return mTranslationsHelper.getTranslation(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.getTranslatedString(key);
    }

     /**
      * The zone selector is shown first, then the view is tracked when tracking is active.
      */
     public void showZonesSelector(Activity activity, Listeners.Listener_Zones listener) {
        try {
            mZoneHelper.showZonesSelector(activity, listener);

            if (mUsesTracking) {
                mTrackingHelper.trackViewZonesSelector();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

  /**
   * Unlike loadEdition, being offline always blocks, even for editions already downloaded.
   * VERIFIED downloads through the base class. NOT_LOGGED_IN leads to login, a direct download, or
   * purchase. Any other status verifies the login and re-runs this method on success.
   */
  @Override
    public void downloadEdition(final Activity activity, final EditionStub stub, final com.sollario.readersdk.components.Listeners.EditionDownloadListener wrapperListener, final boolean isFromReader, final boolean isAutomaticDownload) {
        try {
            if (StaticUtils.isConnected(activity)) {
                SubscriptionsHelper.LOGIN_STATUS status = requiresPurchase(stub);

                if(status == SubscriptionsHelper.LOGIN_STATUS.VERIFIED) {
                    super.downloadEdition(activity, stub, wrapperListener, isFromReader, isAutomaticDownload);
                } else if(status == SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN) {
                    // After a login, the runner repeats the whole download call so the access
                    // check runs again.
                    mAfterLoginRunner = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                downloadEdition(activity, stub, wrapperListener, isFromReader, isAutomaticDownload);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                mAfterLoginRunner = null;
                            }
                        }
                    };

                    if (readerRequiresLogin(stub)) {
                        showLogin(activity, stub, 1008);
                    } else if (!checkExemptPub(stub)) {
                        super.downloadEdition(activity, stub, wrapperListener, isFromReader, isAutomaticDownload);
                    } else {
                        showSubscriptionsPurchase(activity, stub, getString(R.string.drawer_subscriptions), 1008);
                    }
                } else {
                    //Not verified, so we need to check with the SubscriptionService.
                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage(getTranslatedString(R.string.str_loading) + getString(R.string.ellipsis));

                    com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin listener = new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin() {
                        @Override
                        public void successful() {
                            try {
                                progressDialog.dismiss();

                                downloadEdition(activity, stub, wrapperListener, isFromReader, isAutomaticDownload);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(SubscriptionService.LOGIN_FAILURE loginFailure, String errorMsg) {
                            try {
                                progressDialog.dismiss();

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(getTranslatedString(R.string.login_failed));
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                        } catch(Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                                builder.show();
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };

                    progressDialog.show();

                    mSubscriptionsHelper.verifyLogin(listener);
                }

            } else {
                Toast.makeText(activity, getTranslatedString(R.string.reader_notAvailableOffline), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

     /**
      * Casts the static instance that init publishes, and returns null before that.
      */
     public static MustacheApplication getInstance() {
        return (MustacheApplication) application;
    }

    /**
     * MultiDex is installed right after the base context is attached, before the rest of the
     * application starts.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

     /**
      * Portrait uses 3 columns; every other orientation, including undefined, uses 5.
      */
     public int getEditionSectionsSpanCount(int orientation) {
        return orientation != Configuration.ORIENTATION_PORTRAIT ? 5 : 3;
    }

     /**
      * The cast holds because createStyleHandler installs a MixedStyleHandler.
      */
     public MixedStyleHandler getMixedStyleHandler() {
        return (MixedStyleHandler) mStyleHandler;
    }

     /**
      * Each call builds new AccuWeather and location helpers, replacing earlier ones. Location
      * updates go to the AccuWeather helper's location listener, which in turn reports
      * temperatures to the caller's listener.
      */
     public void loadAccuWeather(Activity activity, OnEventListener<Accuweather_Temperature> listener) {
        try {
            mAccuWeatherHelper = new AccuWeatherHelper(this);
            mAccuWeatherHelper.init();
            mAccuWeatherHelper.mListeners.add(listener);

            mLocationHelper = new LocationHelper(this);
            mLocationHelper.init(activity);
            mLocationHelper.mListeners.add(mAccuWeatherHelper.mLocationListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


     /**
      * Colour inversion is delegated to the shared utility.
      */
     @Override
    public int getInvertedColor(int color) {
        return UpdatedStaticUtils.getInvertedColour(color);
    }
}
