package com.sollario.infinitypro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.infinitypro.activity.Activity_Articles;
import com.sollario.infinitypro.activity.Activity_ReaderSavedEditionsPro;
import com.sollario.infinitypro.activity.Activity_Settings;
import com.sollario.infinitypro.activity.Activity_WebBrowser;
import com.sollario.infinitypro.activity.MainActivity;
import com.sollario.infinitypro.component.InfinityHttpRetriever;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.PublicKey;
import com.sollario.infinitypro.component.PushSaveLoad;
import com.sollario.infinitypro.component.Sha1Hasher;
import com.sollario.infinitypro.component.feed.Downloader_Config;
import com.sollario.infinitypro.component.feed.Downloader_EditionSections;
import com.sollario.infinitypro.component.feed.Downloader_Weather;
import com.sollario.infinitypro.component.helper.BackgroundRefreshHandler;
import com.sollario.infinitypro.component.helper.BookmarkHandler;
import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.component.helper.ImageHandler;
import com.sollario.infinitypro.component.helper.PuzzlesHelper;
import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.infinitypro.component.helper.StyleHandler;
import com.sollario.infinitypro.component.helper.TemplateHandler;
import com.sollario.infinitypro.component.helper.TrackingHandler;
import com.sollario.infinitypro.object.AppConfig;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.PurchaseOptions;
import com.sollario.infinitypro.object.PushSuiteConfig;
import com.sollario.infinitypro.object.WeatherForecast;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Product;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.object.config.AppConfig_Styles;
import com.sollario.infinitypro.object.config.AppConfig_TemplateGroup;
import com.sollario.infinitypro.utils.ExternalAddressTool;
import com.sollario.infinitypro.utils.ProStaticUtils;
import com.sollario.infinitypro.widget.InboxImageView;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.payments.Infinity_LoginManager;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class InfinityProApplication extends V3_Application {

    protected static final String TAG = "EveningStandard";
    public static ImageHandler mImageHandler;
    public static final String UNIVERSAL_SUB = "00000000-0000-0000-0000-000000000000";
    public static final String TIMESTAMPS_FILE = "timestampsFile";
    protected String PACKAGE_NAME;
    public static String mAppPlatId = null;

    public boolean isPhone = true;
    public boolean hasSoftKeys = false;
    public boolean isAdsEnabled = false;
    public boolean mUsesOmniture = false;
    public boolean mUsesGAnalytics = false;
    public boolean mUsesPuzzles = false;
    public String mRefreshTime;

    public boolean mIsContentEdition = false;
    public boolean mIsArchiveEdition = false;

    public boolean mDownloadedEditionsModified = false;
    public boolean mForceTrimDownloadedEditions = false;

    public boolean isAppRunning;

    public AppConfig mAppConfig;
    public SectionsHandler mSectionsHandler;
    public TemplateHandler mTemplateHandler;
    public StyleHandler mStyleHandler;
    public PuzzlesHelper mPuzzlesHelper;
    public TrackingHandler mTrackingHandler;
    public BookmarkHandler mBookmarkHandler;
    public BackgroundRefreshHandler mBackgroundRefreshHandler;
    public SubscriptionsHelper mSubscriptionsHelper;
    public PaymentsHelper mPaymentsHelper;
    public String mArticleSection;
    public String mBostonGlobeUserId;

    public ExternalAddressTool mExternalAddressTool;

    public String mExternalIpAddress;

    public ArrayList<WeatherForecast> mWeather;

    protected static PushSuiteConfig mPushSuiteConfig;

    public ConcurrentLinkedQueue<Listeners.Listener_ConfigChanges> mConfigChangeListeners;
    public ArrayList<InboxImageView> inboxImageViews;

    protected com.sollario.readersdk.components.Listeners.TrackingListener mReaderTrackingListener;
    protected com.sollario.readersdk.components.Listeners.EditionsDownloadListener mEditionsDownloadListener;
    public CopyOnWriteArrayList<Listeners.Listener_EditionChanged> mEditionDownloadListener;
    public Listeners.Listener_CloseSectionActivity mCloseSectionActivityListener;
    public HashMap<String, Tracker> mTrackers;
    public HashMap<Object, Object[]> mPurchaseListeners;

    public PS_SubscriptionManager mSubscriptionManager;

    public String mLunaLastPubGuid;
    public String mLunaLastEdGuid;
    protected com.sollario.subscriptionservice.subscription.component.Listeners.Listener_Services mSubscriptionsListener;
    public boolean enableOmnitureTracking = false;
    public boolean mBillingSupported = true;
    public Integer mPublicationsCount = 0;
    public String purchasesURL;
    public static boolean isGoogle = true;

    protected static InfinityProApplication application;
    
    public void onCreate() {
        super.onCreate();
        application = this;
        isGoogle = (!Build.MANUFACTURER.equalsIgnoreCase("amazon"));

        try{
            DataHandler.blankHandler();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void initReaderManager() {
        try{
            ReaderManager.init(this);

            ReaderManager.mHasher = new Sha1Hasher();

            ReaderManager.mEditionZipUrl = getEditionZipUrl();
            ReaderManager.queryDownloads();
            mReaderTrackingListener = new com.sollario.readersdk.components.Listeners.TrackingListener(){

                @Override
                public void search(final EditionStub edition, final String searchQuery, final boolean isPublicationSearch) {
                }

                @Override
                public void trackPageChange(EditionStub edition, String page) {
                    try {
                        if(mTrackingHandler!=null){
                            mTrackingHandler.trackEditionPageSwipe(page, edition);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void trackExternalLink(EditionStub edition, int pageIndex, String link) {
                    try {
                        if(mTrackingHandler!=null){
                            mTrackingHandler.trackOpenExternalLink(edition, link);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void trackArticlePopover(Popover popover) {
                }

                @Override
                public void editionDownloaded(EditionStub edition) {
                    try {
                        if(mTrackingHandler!=null){
                            mTrackingHandler.trackEditionDownloaded(edition);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void editionDownloadFailed(EditionStub edition) {
                    try {
                        notifyEditionChanged(edition);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void editionDeleted(EditionStub edition) {
                    try {
                        notifyEditionChanged(edition);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void openSearch() {

                }

                @Override
                public void shareArticle(final EditionStub edition, final Popover popover) {
                }

                @Override
                public void openPagesBrowser() {

                }

                @Override
                public void trackArticleTextSizeChange(EditionStub edition, Popover popover, boolean isIncreased) {

                }

                @Override
                public void openSavedContent() {

                }

                @Override
                public void openArchive() {

                }

                @Override
                public void share(EditionStub edition, String pageNumber) {

                }

                @Override
                public void downloadPage(SavedReaderPage readerPage) {

                }

                @Override
                public void downloadEdition(EditionStub edition) {
                    try {
                        notifyEditionChanged(edition);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            ReaderManager.mTrackingListener = mReaderTrackingListener;
            mEditionDownloadListener = new CopyOnWriteArrayList<Listeners.Listener_EditionChanged>();

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected String getEditionZipUrl(){
        return getString(R.string.urls_editionZip);
    }

    public void init(final Activity activity, Listeners.Listener_ConfigChanges configChangesListener) {
        try{
            updateBuildFlags();

            initReaderManager();

            createArrays();

            mExternalAddressTool = new ExternalAddressTool();
            mExternalAddressTool.mListener = new ExternalAddressTool.IpAddressListener() {
                @Override
                public void ipAddressChange(String ipAddress) {
                    try{
                        mExternalIpAddress = ipAddress;
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            getApparentIpAddress();

            File webCache = new File(getCacheDir() + "/webcache/");
            webCache.mkdirs();

            mBookmarkHandler = new BookmarkHandler(this);
            if (configChangesListener != null) {
                mConfigChangeListeners.add(configChangesListener);
            }

            isPhone = (!com.sollario.readersdk.utils.StaticUtils.isTablet(this));
            mImageHandler = ImageHandler.getInstance();
            mImageHandler.init(this);

            createSectionsHandler();

            // Create template handler
            mTemplateHandler = new TemplateHandler(this);

            createStyleHandler();

            loadTrackingHandler();

            mBackgroundRefreshHandler = new BackgroundRefreshHandler(this);

            mSubscriptionsListener = getSubscriptionsListener();
            mPaymentsHelper = loadPaymentsHelper();
            mSubscriptionsHelper = loadSubscriptionsHelper();

            mEditionsDownloadListener = getCoreEditonsDownloadListener();
            ReaderManager.mEditionsDownloadlistener = mEditionsDownloadListener;

            downloadConfig(activity);

            // Setup puzzles and on initial load of the config download puzzles
            if (mUsesPuzzles) {
                mPuzzlesHelper = new PuzzlesHelper(this);
                mPuzzlesHelper.downloadPuzzles();
            }

            loadUserPreferences();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void createArrays() {
        try{
            mTrackers = new HashMap<>();
            mConfigChangeListeners = new ConcurrentLinkedQueue<>();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Loads the users saved config settings for the app.
     */
    protected void loadUserPreferences() {
        try{
            SharedPreferences prefs = getSharedPreferences("prefsFile", 0);
            boolean updatesEnabled = prefs.getBoolean("updateEnabled", true);
            if (updatesEnabled) {
                mBackgroundRefreshHandler.startBackgroundRefreshService();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void updateBuildFlags() {
        try{
            mForceTrimDownloadedEditions = getResources().getBoolean(R.bool.buildFlag_forceTrimDownloadedEditions);
            isAdsEnabled = getResources().getBoolean(R.bool.buildFlag_useAdverts);
            mUsesPuzzles = getResources().getBoolean(R.bool.buildFlag_usesPuzzles);
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    protected void createStyleHandler() {
        try{
            mStyleHandler = new StyleHandler(this);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Allows custom sections handlers to be instantiated.
     */
    protected void createSectionsHandler() {
        try{
            mSectionsHandler = new SectionsHandler(this);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected PaymentsHelper loadPaymentsHelper() {
        return new PaymentsHelper(this);
    }

    protected SubscriptionsHelper loadSubscriptionsHelper() {
        return new SubscriptionsHelper(this, mPaymentsHelper, mSubscriptionsListener);
    }

    protected void loadTrackingHandler() {
        mTrackingHandler = new TrackingHandler(this);
    }

    protected com.sollario.subscriptionservice.subscription.component.Listeners.Listener_Services getSubscriptionsListener() {
        return null;
    }

    /**
     * Creates the editions download listener, which counts down the pending publications
     * and sends the config change notifications once all have finished.
     *
     * @return the editions download listener
     */
    public com.sollario.readersdk.components.Listeners.EditionsDownloadListener getCoreEditonsDownloadListener() {
        return new com.sollario.readersdk.components.Listeners.EditionsDownloadListener() {
            @Override
            public void editionsDownloaded(ArrayList<EditionStub> editions) {
                try{
                    synchronized (mPublicationsCount) {
                        mPublicationsCount--;
                        if (mPublicationsCount <= 0) {
                            // Downloads complete
                            sendConfigChangeNotifications();
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void editionsFailed() {
                try{
                    synchronized (mPublicationsCount) {
                        mPublicationsCount--;
                        if (mPublicationsCount <= 0) {
                            // Downloads complete
                            sendConfigChangeNotifications();
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        };
    }

    public void downloadConfig(final Activity activity) {
        try{
            Downloader_Config configDownloader = new Downloader_Config();
            configDownloader.download(this, new Listeners.Listener_Config() {
                @Override
                public void downloadComplete(AppConfig config) {
                    try{
                        mAppConfig = config;
                        mAppPlatId = Integer.toString(mAppConfig.mAppPlatId);

                        if (mAppConfig.mPush != null) {
                            // Do setup for PushSuite
                            setupPush();
                        }

                        notifyConfigChanged();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void downloadFailed() {
                    try{
                        configDownloadFailed(activity);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void configDownloadFailed(final Activity activity) {
        try{
            Log.e("Morgan", "### Fatal ### Config file is null");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle(getTranslatedString(R.string.No_Internet_Connection));
                        dialog.setMessage(getTranslatedString(R.string.error_config));
                        dialog.setNeutralButton(getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    dialog.dismiss();
                                    activity.finish();
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        });

                        AlertDialog alert = dialog.create();
                        alert.show();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void setupPush() {
        try{
            setPushSuiteConfig(mAppConfig.mPush);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static void setPushSuiteConfig(PushSuiteConfig mPushSuiteConfig) {
        try{
            InfinityProApplication.mPushSuiteConfig = mPushSuiteConfig;
            SharedPreferences prefs = application.getSharedPreferences("pushSuitePrefs", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("mAppId", mPushSuiteConfig.mAppId);
            editor.putString("mKey", mPushSuiteConfig.mKey);
            editor.putString("mSecret", mPushSuiteConfig.mSecret);
            editor.commit();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void downloadWeather(String postCode, final com.sollario.readersdk.components.Listeners.CompleteFailedListener listener) {
        try{
            Downloader_Weather weatherDownloader = new Downloader_Weather();
            if (!TextUtils.isEmpty(postCode)) {
                weatherDownloader.mPostCode = postCode;
            }
            weatherDownloader.download(this, new Listeners.Listener_Weather() {
                @Override
                public void downloadComplete(ArrayList<WeatherForecast> weatherArray) {
                    try{
                        if (weatherArray != null && weatherArray.size() > 0) {
                            mWeather = weatherArray;
                        }
                        if (listener != null) {
                            listener.complete();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void downloadFailed() {
                    try{
                        if (listener != null) {
                            listener.failed();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    public void downloadWeather() {
        try{
            downloadWeather(null, null);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void doShare(Article article, Context context) {
        if (context != null && article != null) {
            try{
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, article.Headline);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, article.shareLink);
                String shareUsing = getTranslatedString(R.string.share_using) + getTranslatedString(R.string.ellipsis);
                context.startActivity(Intent.createChooser(sharingIntent, shareUsing));
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public void playVideo(String videoUrl, Context context) {
        try{
            Uri videoUri = Uri.parse(videoUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
            intent.setDataAndType(videoUri, "video/*");
            String playVideo = getTranslatedString(R.string.playVideo_using) + getTranslatedString(R.string.ellipsis);
            context.startActivity(Intent.createChooser(intent, playVideo));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void loadArticle(Context ctx, Article article) {
        try{
            loadArticle(ctx, article, false);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void loadArticle(Context ctx, Article article, boolean isSearchArticle) {
        try{
            if(mTrackingHandler!=null){
                mTrackingHandler.trackLoadArticle(article);
            }

            // This method will launch the Activity_Articles single article activity
            // 1.) Create the intent
            Intent i = new Intent(ctx, Activity_Articles.class);

            // 2.) Add the article to the bundle
            Bundle articleBundle = new Bundle();

            String uniqueArticleId = (article.uniqueId + article.Section);
            DataHandler.getInstance().save(uniqueArticleId, article);
            articleBundle.putString("selectedArticle", uniqueArticleId);

            // 3.) Add bundle to the Intent
            i.putExtra("selectedArticle", articleBundle);
            if(isSearchArticle){
                i.putExtra("searchArticles", true);
            }
            ctx.startActivity(i);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void loadSavedArticle(Context ctx, Article article) {
        try{
            if(mTrackingHandler!=null){
                mTrackingHandler.trackLoadArticle(article);
            }
            // This method will launch the Activity_Articles single article activity
            // 1.) Create the intent
            Intent i = new Intent(ctx, Activity_Articles.class);

            // 2.) Add the article to the bundle
            Bundle articleBundle = new Bundle();

            String uniqueArticleId = (article.uniqueId + article.Section);
            DataHandler.getInstance().save(uniqueArticleId, article);
            articleBundle.putString("selectedArticle", uniqueArticleId);

            // 3.) Add bundle to the Intent
            i.putExtra("selectedArticle", articleBundle);
            i.putExtra("savedArticles", true);
            ctx.startActivity(i);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void loadWhatsNewArticle(Context ctx, Article article) {
        try{
            // This method will launch the Activity_Articles single article activity
            // 1.) Create the intent
            Intent i = new Intent(ctx, Activity_Articles.class);

            // 2.) Add the article to the bundle
            Bundle articleBundle = new Bundle();

            String uniqueArticleId = (article.uniqueId + article.Section);
            DataHandler.getInstance().save(uniqueArticleId, article);
            articleBundle.putString("selectedArticle", uniqueArticleId);

            // 3.) Add bundle to the Intent
            i.putExtra("selectedArticle", articleBundle);
            i.putExtra("whatsNewArticles", true);
            ctx.startActivity(i);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void loadWebLink(Context ctx, String linkUrl, Parcelable article) {
        try{
            if(mTrackingHandler!=null){
                mTrackingHandler.trackOpenUrl(linkUrl);
            }
            // 1.) Create the intent
            Intent i = new Intent(ctx, Activity_WebBrowser.class);

            i.putExtra("webUrl", linkUrl);

            if (article != null && article instanceof Article) {
                // 2.) Add the article to the bundle
                Bundle articleBundle = new Bundle();

                String uniqueArticleId = (((Article) article).uniqueId + ((Article) article).Section);
                DataHandler.getInstance().save(uniqueArticleId, article);
                articleBundle.putString("selectedArticle", uniqueArticleId);
                // 3.) Add bundle to the Intent
                i.putExtra("selectedArticle", articleBundle);
            }

            ctx.startActivity(i);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Called once the app config is downloaded.
     */
    protected void notifyConfigChanged() {
        try{
            if (mAppConfig != null) {
                if (mAppConfig.mTemplate != null) {
                    AppConfig_TemplateGroup templates = mAppConfig.mTemplate.mGroup;
                    if (templates != null) {
                        mTemplateHandler.mTemplate = templates;
                    }
                }
                if (mAppConfig.mStyles != null) {
                    mStyleHandler.setStyles(mAppConfig.mStyles);
                }

                // Do the downloads here
                if (mAppConfig.mPublication && mAppConfig.mContent != null) {
                    ArrayList<AppConfig_Publication> pubs = mAppConfig.mContent.mPublications;
                    if (pubs != null && pubs.size() > 0) {
                        mPublicationsCount = pubs.size();
                        for (AppConfig_Publication pub : pubs) {
                            // Download the editions
                            ReaderManager.downloadEditions(pub.mPublicationGuid);
                        }
                    } else {
                        // We wont need to wait for downloads
                        sendConfigChangeNotifications();
                    }
                } else {
                    // We wont need to wait for downloads
                    sendConfigChangeNotifications();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void checkSavedEditionsPresent(ArrayList<EditionStub> mEditionList, String pubGuig) {
        try{
            if (mForceTrimDownloadedEditions) {
                ArrayList<Object> savedEditions = ReaderManager.getDownloadedAndDownloadingEditions();
                ArrayList<EditionStub> stubsToDelete = new ArrayList<EditionStub>();
                for (Object url : savedEditions) {
                    boolean isContained = false;
                    for (EditionStub stub : mEditionList) {
                        if (stub.mEditionGuid.equals(((EditionStub) url).mEditionGuid)) {
                            isContained = true;
                        }
                    }
                    if (!isContained) {
                        stubsToDelete.add((EditionStub) url);
                    }
                }
                if (stubsToDelete.size() > 0) {
                    for (EditionStub stub : stubsToDelete) {
                        if (stub.mPubGuid.equals(pubGuig)) {
                            ReaderManager.deleteEdition(stub);
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void checkSavedEditionPagesPresent(ArrayList<EditionStub> mEditionList, String pubGuig) {
        try{if (mForceTrimDownloadedEditions) {
            HashMap<String, SavedReaderPage> pages = SavedReaderContentIO.loadSavedPages(this);
            Set<Map.Entry<String, SavedReaderPage>> entrySet = pages.entrySet();
            ArrayList<SavedReaderPage> savedPages = new ArrayList<>();
            for (Map.Entry<String, SavedReaderPage> ent : entrySet) {
                savedPages.add(ent.getValue());
            }
            savedPages.trimToSize();
            ArrayList<SavedReaderPage> stubsToDelete = new ArrayList<SavedReaderPage>();
            for (SavedReaderPage url : savedPages) {
                boolean isContained = false;
                for (EditionStub stub : mEditionList) {
                    if (stub.mEditionGuid.equals(url.editionGuid)) {
                        isContained = true;
                    }
                }
                if (!isContained) {
                    stubsToDelete.add(url);
                }
            }
            if (stubsToDelete.size() > 0) {
                for (SavedReaderPage stub : stubsToDelete) {
                    if (stub.publicationGuid.equals(pubGuig)) {
                        ReaderManager.deletePage(stub);
                    }
                }
            }
        }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void sendConfigChangeNotifications() {
        try{
            if (mConfigChangeListeners.size() > 0) {
                for (Listeners.Listener_ConfigChanges listener : mConfigChangeListeners) {
                    listener.configChanged();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void downloadSections(boolean reloadPostDownload) {
        try{
            if (mBackgroundRefreshHandler != null) {
                mBackgroundRefreshHandler.stopRefresh();
            }
            mSectionsHandler.downloadSections(reloadPostDownload, getUserId_2());
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Allows the getting of the userId
     *
     * @return the userId
     */
    public String getUserId_2() {
        return "";
    }


    /**
     * Downloads the sections of an edition
     *
     * @param listener the listener to be called once the sections are downloaded
     */
    public void downloadEditionSections(Listeners.Listener_EditionSections listener, String editionGuid, String pubGuid) {
        try{
            Downloader_EditionSections editionSectionsDownloader = new Downloader_EditionSections();
            editionSectionsDownloader.editionGuid = editionGuid;
            editionSectionsDownloader.pubGuid = pubGuid;
            editionSectionsDownloader.download(this, listener);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Gets the span count for our dashboard.
     *
     * @param rotation the current screen orientation
     *
     * @return the span count for the dashboard
     */
    public int getSpanCount(int rotation) {
        int span = 2;
        
        try{
            if (com.sollario.readersdk.utils.StaticUtils.isXLargeTablet(this)) {
                if (rotation == Configuration.ORIENTATION_PORTRAIT) {
                    span = 3;
                } else {
                    span = 4;
                }
            } else {
                if (rotation == Configuration.ORIENTATION_PORTRAIT) {
                    span = 2;
                } else {
                    span = 3;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return span;
    }

    /**
     * Gets the span count for the editions list.
     *
     * @param rotation the current screen orientation
     *
     * @return the span count for the editions list
     */
    public int getEditionSpanCount(int rotation) {
        int span = 2;
        
        try{
            if (com.sollario.readersdk.utils.StaticUtils.isXLargeTablet(this)) {
                if (rotation == Configuration.ORIENTATION_PORTRAIT) {
                    span = 5;
                } else {
                    span = 4;
                }
            } else if (com.sollario.readersdk.utils.StaticUtils.isTablet(this)) {
                if (rotation == Configuration.ORIENTATION_PORTRAIT) {
                    span = 4;
                } else {
                    span = 5;
                }
            } else {
                if (rotation == Configuration.ORIENTATION_PORTRAIT) {
                    span = 2;
                } else {
                    span = 3;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return span;
    }

    /**
     * Gets the span count for the multi edition list.
     *
     * @param rotation the current screen orientation
     *
     * @return the span count for the multi edition list
     */
    public int getMultiEditionSpanCount(int rotation) {
        int span = 2;

        try{
            if (com.sollario.readersdk.utils.StaticUtils.isXLargeTablet(this)) {
                if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
                    span = 4;
                } else {
                    span = 2;
                }
            } else {
                if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
                    span = 3;
                } else {
                    span = 2;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return span;
    }

    /**
     * Helper method to setup the request queue.
     */
    public void setupRequestQueue() {
        try{
            String mCacheFilePath = getCacheDir().getAbsolutePath();
            RequestQueueSingleton single = RequestQueueSingleton.getInstance();
            single.initaliseMeOnce(this,mCacheFilePath);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Helper method to return the application publication guid
     *
     * @return the publication guid
     */
    public String getPublicationGuid() {
        try{
            if(mAppConfig!=null && mAppConfig.mContent!=null) {
                ArrayList<AppConfig_Publication> pubNames = mAppConfig.mContent.mPublications;
                if (pubNames != null && pubNames.size() > 0) {
                    return pubNames.get(0).mPublicationGuid;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A helper method to help return the default publication
     *
     * @return the app config publication object
     */
    public AppConfig_Publication getDefaultInfinityPublication() {
        if (application.mAppConfig != null && application.mAppConfig.mContent != null) {
            ArrayList<AppConfig_Publication> pubs = application.mAppConfig.mContent.mPublications;
            if (pubs != null && pubs.size() > 0) {
                return pubs.get(0);
            }
        }
        return null;
    }

    public AppConfig_Advert getAdvertObject(String id, String id_2) {
        return null;
    }

    /**
     * Checks whether the edition may be opened and starts a purchase if it may not.
     *
     * @param activity    The current activity
     * @param editionStub the edition clicked
     * @param position    position .
     */
    public void checkPaymentsMethod(final Activity activity, final EditionStub editionStub, final int position, final com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse listener) {
        try{
            if (!mPaymentsHelper.isAccessAllowed(editionStub.mEditionGuid)) {
                String sku = mPaymentsHelper.getProductSku(editionStub.mEditionGuid);
                mPaymentsHelper.doSinglePurchase(activity, sku, position, false, new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse() {
                    @Override
                    public void onSuccess(Object sku, int position) {
                        try{
                            if (listener != null) {
                                listener.onSuccess(editionStub, position);
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        try{
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.onSuccess(editionStub.mEditionGuid, position);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public String getArticleCss() {
        String myCss;
        try{
            String headlineFont = "";
            String bodyFont = "";
            String appFont = "";
            String otherFont = "";

            boolean headlinePresent = false;
            boolean bodyPresent = false;
            boolean appPresent = false;
            boolean otherPresent = false;


            if (application.mAppConfig != null && application.mAppConfig.mStyles != null) {
                AppConfig_Styles styles = application.mAppConfig.mStyles;
                if (styles != null) {
                    if (styles.mAppFont != null) {
                        appFont = styles.mAppFont.mFontName;
                        appPresent = styles.mAppFont.mFontInAssets;
                    }

                    if (styles.mHeadlineFont != null) {
                        headlineFont = styles.mHeadlineFont.mFontName;
                        headlinePresent = styles.mHeadlineFont.mFontInAssets;
                    }

                    if (styles.mBodyFont != null) {
                        bodyFont = styles.mBodyFont.mFontName;
                        bodyPresent = styles.mBodyFont.mFontInAssets;
                    }

                    if (styles.mOtherFont != null) {
                        otherFont = styles.mOtherFont.mFontName;
                        otherPresent = styles.mOtherFont.mFontInAssets;
                    }
                }
            }

            int fontColor = application.mStyleHandler.getBodyFontColour();

            if (mAppConfig.mAppPlatId == 493) {
                // This platform uses the tint colour for the byline
                fontColor = application.mStyleHandler.getTintColour();
            }

            String myHex = String.format("#%06X", (0xFFFFFF & fontColor));

            String mTita = "";

            if (!TextUtils.isEmpty(appFont) && appPresent) {
                mTita += "@font-face { font-family: '" + appFont.replace(".ttf", "")
                        + "'; src: url('file:///android_asset/" + application.mStyleHandler.convertTypefaceNameToAssetPath(appFont) + "');}";
            }
            if (!TextUtils.isEmpty(bodyFont) && bodyPresent) {
                mTita += "@font-face { font-family: '" + bodyFont.replace(".ttf", "")
                        + "'; src: url('file:///android_asset/" + application.mStyleHandler.convertTypefaceNameToAssetPath(bodyFont) + "');}";
            }
            if (!TextUtils.isEmpty(headlineFont) && headlinePresent) {
                mTita += "@font-face { font-family: '" + headlineFont.replace(".ttf", "")
                        + "'; src: url('file:///android_asset/" + application.mStyleHandler.convertTypefaceNameToAssetPath(headlineFont) + "');}";
            }
            if (!TextUtils.isEmpty(otherFont) && otherPresent) {
                mTita += "@font-face { font-family: '" + otherFont.replace(".ttf", "")
                        + "'; src: url('file:///android_asset/" + application.mStyleHandler.convertTypefaceNameToAssetPath(otherFont) + "');}";
            }

            myCss = StaticUtils.loadAssetTextAsString(this, "article.css");
            myCss = myCss.replace("{{STYLE}}", mTita);
            myCss = myCss.replace("{{SUMMARY-FONT}}", bodyFont.replace(".ttf", ""));
            myCss = myCss.replace("{{SUMMARY-SIZE}}", "");
            myCss = myCss.replace("{{HEADLINE-FONT}}", headlineFont.replace(".ttf", ""));
            myCss = myCss.replace("{{APP-FONT}}", appFont.replace(".ttf", ""));
            myCss = myCss.replace("{{APP-FONT2}}", otherFont.replace(".ttf", ""));

            myCss = myCss.replace("{{BYLINE-COLOR}}", myHex.replace(".ttf", ""));

            // On Kindle, adjust the list bullet style of the li:before rule
            if (myCss.contains("li:before") && isKindle()) {

                int indexOfLi = myCss.indexOf("li:before");
                String stringAfterLi = myCss.substring(indexOfLi + 10);

                int lastBraceIndex = stringAfterLi.indexOf("}");

                String checker = stringAfterLi.substring(0, lastBraceIndex - 1);

                if (checker.contains("content: \"\u25ac \";")) {
                    String n = checker.replace("font-weight: bold;", "font-size: 23px;");

                    n = n.replace("content: \"\u25ac \";", "content: \"\u25ac\";");

                    String newCkss = myCss.replace(checker, n);

                    myCss = newCkss;
                }

            }

        }catch(Exception ex){
            ex.printStackTrace();
            myCss = "";
        }
        return myCss;
    }

    /**
     * Retrieves a the application default tracker.
     *
     * @return the Tracker
     */
    public synchronized Tracker getDefaultTrack(String key) {
        Tracker t = null;

        try{
            if (!mTrackers.containsKey(key)) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                t = analytics.newTracker(key);
                t.setScreenName("App Session");

                HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder()
                        .setNewSession();

                t.send(builder.build());
            
                GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(20);
                mTrackers.put(key, t);
                return t;
            }

            if (mTrackers.containsKey(key)) {
                return mTrackers.get(key);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            t = null;
        }
        
        return t;
    }    

    protected void getApparentIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && TextUtils.isEmpty(mExternalIpAddress)) {
                        mExternalIpAddress = Formatter.formatIpAddress(inetAddress.hashCode());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }    

    protected String getPublicKey() {
        return PublicKey.GOOGLE_PUBLIC_KEY;
    }

    public boolean isAccessAllowed(String publicationGuid, String edGuid){
        try{
            // Access is always granted; the product checks below do not change the result
            if (mSubscriptionManager != null && publicationGuid != null && edGuid != null && mSubscriptionManager.requestPermission(publicationGuid, edGuid)) {
                // Permission granted by the subscription manager
            }
            else if (mAppConfig != null && mAppConfig.mPaymentConfig != null && mAppConfig.mPaymentConfig.mProductList != null && mAppConfig.mPaymentConfig.mProductList.size() > 0) {
                ArrayList<AppConfig_Product> appProductList = mAppConfig.mPaymentConfig.mProductList;
                for (AppConfig_Product appProduct : appProductList) {
                    if (appProduct.mType.equals("APP") && appProduct.mProductOptions != null && appProduct.mProductOptions.size() > 0) {
                        for (PurchaseOptions pOptions : appProduct.mProductOptions) {
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return true;
    }

    public void hasSoftKeys(Context context, WindowManager windowManager){
        try{
            boolean hasSoftwareKeys = false;
            
            // From API 17 onwards, compare the real display size with the usable display size
            if (Build.VERSION.SDK_INT >= 17 && !isKindle) {
                // PS: get display metrics with nav bar (software keys) included
                Display d = windowManager.getDefaultDisplay();
    
                DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                d.getRealMetrics(realDisplayMetrics);
    
                int realHeight = realDisplayMetrics.heightPixels;
                int realWidth = realDisplayMetrics.widthPixels;
    
                // PS: get display metrics for usable screen dimensions (nav bar excluded)
                DisplayMetrics displayMetrics = new DisplayMetrics();
                d.getMetrics(displayMetrics);
    
                int displayHeight = displayMetrics.heightPixels;
                int displayWidth = displayMetrics.widthPixels;
    
                hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
            } else {
                // PS: otherwise check for hardware menu and back keys
                boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
                boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    
                hasSoftwareKeys = !hasMenuKey && !hasBackKey;
            }
            hasSoftKeys = hasSoftwareKeys;
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void showDownloads(Activity activity) {
        try{
            Intent i = new Intent(activity, Activity_ReaderSavedEditionsPro.class);
            i.putExtra("fromMenu", true);
            activity.startActivityForResult(i, 1985);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void showSettings(Activity activity) {
        try{
            Intent settings = new Intent(activity, Activity_Settings.class);
            activity.startActivity(settings);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void showSubscriptions(Activity activity) {
    }

    public String getTranslatedString(int resourceId){
        return getTranslatedString(getString(resourceId));
    }

    public String getTranslatedString(String inputString){
        return inputString;
    }

    /**
     * Returns the activity that starts the app: its launcher, which loads the config and goes on to
     * the app's main screen.
     *
     * @return the launcher activity
     */
    public static Class getMainActivity() {
        try {
            return Class.forName(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()).getComponent().getClassName());
        } catch (Exception e) {
            e.printStackTrace();
            return MainActivity.class;
        }
    }

    public static InfinityProApplication getInstance(){
        return application;
    }

    public void downloadEdition(Activity activity, EditionStub editionStub, com.sollario.readersdk.components.Listeners.EditionDownloadListener editionDownloadListener, boolean fromReaderScreen, boolean isAutoDownload) {
        try{
            if(mTrackingHandler!=null){
                mTrackingHandler.trackEditionDownloadStart(editionStub, fromReaderScreen, isAutoDownload);
            }
            ReaderManager.downloadEdition(editionStub, editionDownloadListener);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void notifyEditionChanged(EditionStub editionStub){
        try{
            for(Listeners.Listener_EditionChanged listener : mEditionDownloadListener){
                listener.editionChanged(editionStub);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public String getName() {
        String prettyName = "(null)";
        try {
            ApplicationInfo appInfo = this.getApplicationInfo();

            int id = appInfo.labelRes;

            if (id == 0) {
                prettyName = appInfo.nonLocalizedLabel.toString();
            } else {
                prettyName = getString(id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return prettyName;
    }

    public PS_SubscriptionManager getSubscriptionManager() {
        return mSubscriptionManager;
    }

    public PS_SubscriptionManager initializePayments(final Activity ctx, final com.sollario.subscriptionservice.subscription.component.Listeners.PaymentsListener paymentsListener) {
        try {
            // 0 = Google, 1 = Amazon
            int subOS = (isGoogle) ? 0 : 1;
            if (mSubscriptionManager != null) {
                mSubscriptionManager.destroy();
            }

            boolean skip_legacy = getResources().getBoolean(R.bool.ps_skip_legacy);
            initilizeSubscriptionManager(ctx, subOS, skip_legacy, new PS_Misc.BillingReadyListener() {
                @Override
                public void onBillingReady(String user_id) {
                    try {
                        mBillingSupported = true;

                        InfinityProApplication application = InfinityProApplication.this;
                        PS_SubscriptionManager ps_subManager = application.mSubscriptionManager;
                        Infinity_LoginManager manager = (Infinity_LoginManager) ps_subManager.getLoginManager();
                        manager.infinityURL = purchasesURL;

                        if(paymentsListener!=null){
                            paymentsListener.paymentsReady();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onBillingNotSupported(int os) {
                    try {
                        mBillingSupported = false;
                        String initialiseFailed = getString(R.string.str_failed_to_initialize);

                        if (os == 0) {
                            initialiseFailed += getString(R.string.str_failed_to_initialize_google);
                        }

                        Toast.makeText(ctx, initialiseFailed, Toast.LENGTH_LONG).show();

                        if(paymentsListener!=null){
                            paymentsListener.paymentsFailed();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mSubscriptionManager;
    }

    protected void initilizeSubscriptionManager(Activity ctx, int subOS, boolean skip_legacy, PS_Misc.BillingReadyListener billingReadyListener){
        try{
            PACKAGE_NAME = getPackageName();
            mSubscriptionManager = new PS_SubscriptionManager(ctx, subOS, PACKAGE_NAME, skip_legacy, Infinity_LoginManager.class, billingReadyListener, getPublicKey(), null);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static PushSuiteConfig getPushSuiteConfig() {
        PushSuiteConfig pushSuiteConfig = null;
        try{
            SharedPreferences prefs = InfinityProApplication.getInstance().getSharedPreferences("pushSuitePrefs", 0);
            if (prefs.contains("mAppId")) {
                mPushSuiteConfig = new PushSuiteConfig();
                mPushSuiteConfig.mAppId = prefs.getString("mAppId", null);
                mPushSuiteConfig.mKey = prefs.getString("mKey", null);
                mPushSuiteConfig.mSecret = prefs.getString("mSecret", null);
                pushSuiteConfig = mPushSuiteConfig;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return pushSuiteConfig;
    }

    public PS_HttpRetrieverV25 getHttpRetriever(Context context, String url, PS_HttpRetrieverV25.HttpRetrieverListenerV25 callback) {
        InfinityHttpRetriever httpRetriever = null;

        try{
            if (PS_HttpUtils.isNetworkAvailable(context)) {
                if (application.hasFileExpired(url)) {
                    httpRetriever = new InfinityHttpRetriever(context, url, "feeds", true, callback);
                } else {
                    httpRetriever = new InfinityHttpRetriever(context, url, "feeds", true, true, true, callback);
                }
            } else {
                httpRetriever = new InfinityHttpRetriever(context, url, "feeds", true, true, true, callback);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return httpRetriever;
    }

    public boolean hasFileExpired(String url) {
        try {
            SharedPreferences prefs = getSharedPreferences(TIMESTAMPS_FILE, Context.MODE_PRIVATE);
            long timeStamp = prefs.getLong(url, 0);
            Map<String, String> queryStringMap = ProStaticUtils.splitQuery(url);

            // Server timestamp logic
            if (queryStringMap.containsKey("updated")) {
                long updated = Long.parseLong(queryStringMap.get("updated"));
                return (updated != timeStamp);
            } else {
                // Usual timestamp logic
                long currentTimestamp = System.currentTimeMillis();
                long hourLater = timeStamp + (60 * 60 * 1000);

                // If the file was stored less than an hour ago, it has not expired
                return !(hourLater > currentTimestamp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    public void notifyInboxUpdate() {
        try{
            if (inboxImageViews.size() > 0) {
                final int[] inboxCount = PushSaveLoad.getInboxCount(this);

                final String inboxCountStr = " " + Integer.toString(inboxCount[1]) + " ";
                for (final InboxImageView inboxImageView : inboxImageViews) {
                    inboxImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (inboxCount[0] <= 0 && inboxImageView.getVisibility() != View.VISIBLE) {
                                    inboxImageView.setVisibility(View.INVISIBLE);
                                } else {
                                    inboxImageView.setVisibility(View.VISIBLE);
                                }

                                inboxImageView.mBadge.setText(inboxCountStr);

                                if (inboxCount[1] > 0) {
                                    inboxImageView.mBadge.setVisibility(View.VISIBLE);
                                } else {
                                    inboxImageView.mBadge.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
