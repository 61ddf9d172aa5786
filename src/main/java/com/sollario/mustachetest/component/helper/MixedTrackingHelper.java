/*
 * Sends the app's tracking calls to a set of analytics backends that are loaded once, in the
 * constructor, according to flags on the application. Each loaded backend gets the same readiness
 * listener and is added to the inherited mTrackingSystems list. The caller's listener fires once
 * loading has finished and the number of ready callbacks equals the list size. ComScore is started
 * through its static Analytics API and is never added to the list. Each track method walks the
 * list and uses instanceof to choose the event or state name and the parameter keys for each
 * backend. Failures are printed, not thrown.
 */
package com.sollario.mustachetest.component.helper;

import android.text.TextUtils;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.TrackingHandler;
import com.sollario.infinitypro.component.tracking.TrackingSystem;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Puzzle;
import com.sollario.infinitypro.thirdparty.googleanalytics.GAnalyticsPro;
import com.sollario.infinitypro.thirdparty.omniture.OmniturePro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.tracking.atinternet.ATInternetTracking;
import com.sollario.mustachetest.component.tracking.altetra.AlteTraTrackingSystem;
import com.sollario.mustachetest.component.tracking.facebook.FacebookTracking;
import com.sollario.mustachetest.component.tracking.netmetrix.NetMetrixTracking;
import com.sollario.mustachetest.component.tracking.spring.SpringTrackingSystem;
import com.sollario.mustachetest.component.tracking.tealium.TealiumPro;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.InfinityReaderSection;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overrides loadDefaultTrackers with an empty body, so that hook adds no trackers. Only the
 * loaders called from the constructor fill the list.
 */
public class MixedTrackingHelper extends TrackingHandler{

    /**
     * One listener object shared by every tracker this class creates. Each ready() call on it
     * raises mReadyCount by one, whichever tracker made the call.
     */
    protected Listeners.Listener_TrackingSystem mTrackingListener;
    /**
     * Source of the enable flags, the string resources holding tracker ids, the translated strings
     * and the subscriptions helper used for login status.
     */
    protected MustacheApplication mApplication;
    /**
     * Per-backend config strings keyed by backend name. Only loadGoogleAnalytics checks this map
     * for null. In the other loaders a null map throws on get, the error is printed, and that
     * tracker is not added.
     */
    protected HashMap<String, String> mConfigs;
    /**
     * Counts ready callbacks and is never reset. A tracker that reports ready more than once is
     * counted each time. Once the count passes the list size, the equality check in the listener
     * no longer matches, so the caller is not notified again.
     */
    protected int mReadyCount = 0;
    /**
     * Stays false while the loaders run, so a ready callback raised during loading only counts and
     * never notifies the caller early. It is set to true after every enabled loader has run.
     */
    protected boolean mLoaded = false;

    /**
     * The caller's listener is notified from one of two places. If every added tracker has already
     * reported by the end of this constructor, the final check here calls it. Otherwise the shared
     * listener calls it when the last outstanding tracker reports.
     */
    public MixedTrackingHelper(MustacheApplication _application, HashMap<String, String> _configs, final Listeners.Listener_TrackingSystem listener){
        super(_application);
        try{
            mApplication = _application;
            mConfigs = _configs;

            // Worked case: Google Analytics and Spring are both added. If Google Analytics reports
            // during loading, the count becomes 1 while mLoaded is false, so nothing happens.
            // After loading, 1 does not equal 2. When Spring reports later, the count becomes 2,
            // which equals the list size of 2, so listener.ready() is called.
            mTrackingListener = new Listeners.Listener_TrackingSystem(){
                @Override
                public void ready(){
                    try {
                        // The increment comes before the check, so the call that brings the count
                        // up to the list size is the one that notifies the caller.
                        mReadyCount++;

                        //Check all trackers are loaded
                        if(mLoaded && mReadyCount == mTrackingSystems.size()){
                            // The caller may pass null. Trackers still count their readiness, but
                            // nobody is notified.
                            if(listener != null){
                                listener.ready();
                            }
                        }
                    } catch (Exception ex){
                        // An exception here is printed and swallowed, so it never propagates back
                        // into the tracker that called ready().
                        ex.printStackTrace();
                    }
                }
            };

            // The loaders run in this fixed order, each only when its application flag is set. A
            // loader that throws leaves the trackers already added in place.
            if(mApplication.mUsesGAnalytics) {
                loadGoogleAnalytics();
            }

            // ComScore adds nothing to mTrackingSystems and sends no ready callback, so it never
            // affects the readiness count.
            if(mApplication.mUsesComScore) {
                loadComScore();
            }

            if(mApplication.mUsesSpring){
                loadSpring();
            }

            if(mApplication.mUsesTealium){
                loadTealium();
            }

            if(mApplication.mUsesFacebook){
                loadFacebook();
            }

            if(mApplication.mUsesNetMetrix){
                loadNetMetrix();
            }

            // Unlike the other loaders, loadAlteTra calls the shared listener itself, so the count
            // rises by one as soon as AlteTra is added.
            if(mApplication.mUsesAlteTra){
                loadAlteTra();
            }

            if(mApplication.mUsesATInternet){
                loadATInternet();
            }

            // Trackers that reported ready while loading (or none in the list: ComScore alone, or
            // trackers whose ids are empty) are counted once all are added.
            mLoaded = true;
            // With zero trackers added, 0 equals 0 and the caller is notified at once. With only
            // AlteTra enabled, its own ready call brings the count to 1 while mLoaded is false.
            // Here 1 equals the list size of 1, so the caller is notified exactly once.
            if(mReadyCount == mTrackingSystems.size() && listener != null){
                listener.ready();
            }
        } catch (Exception ex){
            // A failure during loading is only printed. The object still exists, holding whatever
            // trackers were added before the failure. The caller may then never be notified.
            ex.printStackTrace();
        }
    }

    /**
     * Empty on purpose: tracker selection is done entirely by the flag-driven loaders in the
     * constructor.
     */
    @Override
    protected void loadDefaultTrackers(){}

    /**
     * Adds a Spring tracker only when both id resources are non-empty. Otherwise no tracker is
     * added, and none is expected in the ready count.
     */
    protected void loadSpring(){
        try {
            String siteId = mApplication.getString(R.string.spring_siteId);
            String applicationId = mApplication.getString(R.string.spring_applicationId);

            if(!TextUtils.isEmpty(siteId) && !TextUtils.isEmpty(applicationId)) {
                SpringTrackingSystem tracking = new SpringTrackingSystem(mApplication, siteId, applicationId);
                // The listener is assigned before loadConfig, so any ready callback raised during
                // config loading reaches the shared counter.
                tracking.mTrackingListener = mTrackingListener;
                tracking.loadConfig(mConfigs.get("Spring"));

                // The tracker is added only after loadConfig returns. If construction or config
                // loading throws, it is left out of both the list and the expected count.
                mTrackingSystems.add(tracking);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Load Google Analytics tracking
    */
    @Override
    protected void loadGoogleAnalytics(){
        // Unlike the other id-based loaders, this one checks no string resources. Google Analytics
        // is added whenever the flag is set and the configs map is present.
        try {
            if (mConfigs != null) {
                GAnalyticsPro mTrackingGoogle = new GAnalyticsPro(mApplication);
                mTrackingGoogle.mTrackingListener = mTrackingListener;
                // The listener is set before loadConfig for the same reason as in loadSpring. The
                // "GoogleAnalytics" entry may be absent, in which case get passes null.
                mTrackingGoogle.loadConfig(mConfigs.get("GoogleAnalytics"));

                mTrackingSystems.add(mTrackingGoogle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Load ComScore Analytics tracking
     */
    protected void loadComScore(){
        try {
            // ComScore needs both the client id and the publisher secret. If either resource is
            // empty, nothing is configured or started.
            String id = mApplication.getString(R.string.comscore_custc2);
            String secret = mApplication.getString(R.string.comscore_pubsecret);
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(secret)) {
                // The publisher id and secret come from resources. The auto-update mode value is
                // passed through as written.
                PublisherConfiguration.Builder builder = new PublisherConfiguration.Builder()
                        .publisherId(id)
                        .publisherSecret(secret)
                        .usagePropertiesAutoUpdateMode(20500);

                // The application name is optional and is set on the builder only when its
                // resource is non-empty.
                String appName = mApplication.getString(R.string.comscore_applicationName);
                if (!TextUtils.isEmpty(appName)) {
                    builder = builder.applicationName(appName);
                }

                final PublisherConfiguration myPublisherConfig = builder
                        .build();

                // The publisher configuration is registered on the library's shared configuration
                // and then the library is started with the application. Nothing is kept in this
                // class, so no track method here reaches ComScore.
                Analytics.getConfiguration().addClient(myPublisherConfig);
                Analytics.start(mApplication);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tealium needs all three of account, profile and environment to be non-empty. It takes its
     * settings from these resources only, because its loadConfig receives no entry from mConfigs.
     */
    protected void loadTealium(){
        try{
            String accountId = mApplication.getString(R.string.tealium_accountId);
            String profile = mApplication.getString(R.string.tealium_profile);
            String environment = mApplication.getString(R.string.tealium_environment);

            if(!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(profile) && !TextUtils.isEmpty(environment)) {
                TealiumPro tealiumTracker = new TealiumPro(mApplication, accountId, profile, environment);
                tealiumTracker.mTrackingListener = mTrackingListener;
                // The listener is already set, so a ready callback raised inside loadConfig is
                // counted.
                tealiumTracker.loadConfig();

                mTrackingSystems.add(tealiumTracker);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Facebook is added only when the app id resource is non-empty. Its settings come from the
     * "Facebook" entry of mConfigs.
     */
    protected void loadFacebook(){
        try{
            String appId = mApplication.getString(R.string.facebook_app_id);

            if(!TextUtils.isEmpty(appId)) {
                FacebookTracking tracking = new FacebookTracking(mApplication);
                tracking.mTrackingListener = mTrackingListener;
                tracking.loadConfig(mConfigs.get("Facebook"));

                mTrackingSystems.add(tracking);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * No resource is checked: NetMetrix is added whenever its flag is set. Its config key is
     * spelled "Netmetrix", and this spelling must match the key in mConfigs.
     */
    protected void loadNetMetrix(){
        try{
            NetMetrixTracking tracking = new NetMetrixTracking(mApplication);
            tracking.mTrackingListener = mTrackingListener;
            tracking.loadConfig(mConfigs.get("Netmetrix"));

            mTrackingSystems.add(tracking);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The AlteTra config string goes to the constructor, and no separate loadConfig call is made.
     */
    protected void loadAlteTra(){
        try{
            AlteTraTrackingSystem tracking = new AlteTraTrackingSystem(mApplication, mConfigs.get("AlteTra"));
            tracking.mTrackingListener = mTrackingListener;
            mTrackingSystems.add(tracking);

            // AlteTra is marked ready straight away here instead of through its own callback, so it
            // counts toward the ready total as soon as it is added.
            if(mTrackingListener != null){
                // Because mLoaded is still false while the constructor runs, this call only raises
                // mReadyCount. The caller is notified by the constructor's final count check.
                mTrackingListener.ready();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * ATInternet is added whenever its flag is set, with no resource check. Its settings come from
     * the "ATInternet" entry.
     */
    protected void loadATInternet(){
        try{
            ATInternetTracking internetTracking = new ATInternetTracking(mApplication);
            internetTracking.mTrackingListener = mTrackingListener;
            internetTracking.loadConfig(mConfigs.get("ATInternet"));

            mTrackingSystems.add(internetTracking);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sends "ArticleComments" to Google Analytics trackers only; other backends receive nothing
     * for this action.
     */
    public void trackViewComments(){
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                // Login-status parameters are computed once per call, not once per tracker. putAll
                // then copies them into each tracker's own map.
                HashMap<String, String> generalParams = getDefaultGAParams();

                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    // Each tracker gets a fresh map, so keys put for one backend never reach
                    // another.
                    HashMap<String, String> params = new HashMap<>();

                    if (trackingSystem instanceof GAnalyticsPro) {
                        params.put("%APP_SECTION%", mSectionApp);
                        if (generalParams != null) {
                            // The general parameters are merged after %APP_SECTION%, so a general
                            // entry with the same key would replace it. This class's
                            // getDefaultGAParams adds only %LOGIN_STATUS%.
                            params.putAll(generalParams);
                        }

                        trackingSystem.trackEvent("ArticleComments", params);
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as trackViewComments, but the Google Analytics event is "DataCaptureForm".
     */
    public void trackViewDataCaptureForm(){
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> generalParams = getDefaultGAParams();

                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();

                    if (trackingSystem instanceof GAnalyticsPro) {
                        params.put("%APP_SECTION%", mSectionApp);
                        if (generalParams != null) {
                            params.putAll(generalParams);
                        }

                        trackingSystem.trackEvent("DataCaptureForm", params);
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Tealium-only page view: the state name and three page fields describe the edition type
     * selection screen.
     */
    public void trackViewZonesSelector(){
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();

                    if (trackingSystem instanceof TealiumPro) {
                        params.put("page_name", "edition type selection page");
                        params.put("page_section", "edition selection");
                        params.put("page_type", "edition type selection");

                        trackingSystem.trackState("edition type selection page", params);
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Each backend gets its own event name and keys: "URLTapped" with %URL% for Spring and Google
     * Analytics, and "openedURL" with a plain url key for Omniture. Only Spring and Google
     * Analytics also receive login status.
     */
    @Override
    public void trackOpenUrl(String url){
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> generalParams = getDefaultGAParams();

                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();

                    // The branches form an else-if chain, so a tracker matching several types is
                    // handled only by the first branch that matches.
                    if (trackingSystem instanceof SpringTrackingSystem) {
                        params.put("%URL%", url);
                        if (generalParams != null) {
                            params.putAll(generalParams);
                        }

                        trackingSystem.trackEvent("URLTapped", params);
                    } else if (trackingSystem instanceof OmniturePro) {
                        params.put("url", url);

                        trackingSystem.trackEvent("openedURL", params);
                    } else if (trackingSystem instanceof GAnalyticsPro) {
                        params.put("%URL%", url);
                        params.put("%APP_SECTION%", mSectionApp);
                        if (generalParams != null) {
                            params.putAll(generalParams);
                        }

                        trackingSystem.trackEvent("URLTapped", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Like trackOpenUrl, but Omniture also receives the edition name, and Google Analytics is
     * tagged with the reader section instead of the app section.
     */
    @Override
    public void trackOpenExternalLink(EditionStub editionStub, String url){
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> generalParams = getDefaultGAParams();

                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();

                    if (trackingSystem instanceof SpringTrackingSystem) {
                        params.put("%URL%", url);
                        if (generalParams != null) {
                            params.putAll(generalParams);
                        }

                        trackingSystem.trackEvent("URLTapped", params);
                    } else if (trackingSystem instanceof OmniturePro) {
                        // editionStub is dereferenced only in this branch. A null stub therefore
                        // throws only when an Omniture tracker comes before any exit from the
                        // loop, and the error is caught below.
                        params.put("editionName", editionStub.mName);
                        params.put("url", url);

                        trackingSystem.trackEvent("openedURL", params);
                    } else if (trackingSystem instanceof GAnalyticsPro) {
                        params.put("%URL%", url);
                        params.put("%APP_SECTION%", mSectionReader);
                        if (generalParams != null) {
                            params.putAll(generalParams);
                        }

                        trackingSystem.trackEvent("URLTapped", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Tealium-only page view for the starting screen.
     */
    public void trackViewSplashScreen(){
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof TealiumPro) {
                        params.put("page_name", "edition starting page");
                        params.put("page_section", "launch and login");
                        params.put("page_type", "intro screen");

                        trackingSystem.trackState("edition starting page", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackViewHomePage(String publicationName){
        // The parent's handling runs first. Then Tealium gets homepage page data.
        super.trackViewHomePage(publicationName);
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof TealiumPro) {
                        params.put("page_name", "edition selection page");
                        params.put("page_section", "edition selection");
                        params.put("page_type", "homepage");

                        trackingSystem.trackState("edition starting page", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackViewLogin(){
        // The parent's handling runs first. The two checks below are separate ifs, so every
        // matching backend is sent its own login state.
        super.trackViewLogin();
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof TealiumPro) {
                        params.put("page_name", "login");
                        params.put("page_section", "launch and login");
                        params.put("page_type", "login");

                        trackingSystem.trackState("login", params);
                    }

                    // ATInternet gets the "LoginPage" state with only the app section, not the
                    // login status.
                    if(trackingSystem instanceof ATInternetTracking) {
                        params.put("%APP_SECTION%", mSectionApp);

                        trackingSystem.trackState("LoginPage", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Google Analytics event "Login", carrying the app section and login status.
     */
    public void trackLogin(){
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> generalParams = getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof GAnalyticsPro) {
                        params.put("%APP_SECTION%", mSectionApp);
                        if(generalParams != null){
                            params.putAll(generalParams);
                        }

                        trackingSystem.trackEvent("Login", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Reports a purchase outcome to Google Analytics. A null product throws inside the loop, which
     * stops the rest of the loop, and the error is printed.
     */
    public void trackPurchase(ProductUnlock product, boolean success){
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> generalParams = getDefaultGAParams();

                // The flag is mapped to a word: true gives "success" and false gives "failure".
                String suc = success? "success" : "failure";
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof GAnalyticsPro) {
                        params.put("%PRODUCTID%", product.productSku);
                        params.put("%SUCCESSFUL%", suc);
                        // The price is sent exactly as the product holds it, without any
                        // formatting here.
                        params.put("%PRODUCTPRICE%", product.productPrice);
                        if(generalParams != null){
                            params.putAll(generalParams);
                        }

                        trackingSystem.trackEvent("Purchase", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackSection(String sectionName){
        // The parent's handling runs first. Spring and ATInternet both receive the "SectionFront"
        // state, but only Spring also gets the login-status parameters.
        super.trackSection(sectionName);
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> generalParams = getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();
                    if(trackingSystem instanceof SpringTrackingSystem){
                        params.put("%SECTIONNAME%", sectionName);
                        if(generalParams != null){
                            params.putAll(generalParams);
                        }

                        trackingSystem.trackState("SectionFront", params);
                    }
                    if(trackingSystem instanceof ATInternetTracking){
                        params.put("%SECTIONNAME%", sectionName);

                        trackingSystem.trackState("SectionFront", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackSectionInterstitial(String sectionName){
        // The parent's handling runs first. ATInternet records an interstitial with the same
        // "SectionFront" state name and section key as trackSection.
        super.trackSectionInterstitial(sectionName);
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();
                    if(trackingSystem instanceof ATInternetTracking){
                        params.put("%SECTIONNAME%", sectionName);

                        trackingSystem.trackState("SectionFront", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackViewSectionsReorder(){
        // The parent's handling runs first. Only ATInternet receives the "SectionReorder" state.
        super.trackViewSectionsReorder();
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();
                    if(trackingSystem instanceof ATInternetTracking){
                        params.put("%APP_SECTION%", mSectionApp);

                        trackingSystem.trackState("SectionReorder", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * The section value is read from the application's own tracking helper, not from this object's
     * mSectionApp field.
     */
    public void trackArticleShared(Article article){
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> generalParams = getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();
                    if(trackingSystem instanceof GAnalyticsPro){
                        // A null article throws on this dereference, and the exception is caught
                        // at the end of the method.
                        params.put("%HEADLINE%", article.Headline);
                        params.put("%APP_SECTION%", mApplication.mTrackingHelper.mSectionApp);
                        if(generalParams != null){
                            params.putAll(generalParams);
                        }

                        trackingSystem.trackEvent("ArticleShared", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Google Analytics, AlteTra and ATInternet all receive the state name "Article", but each with
     * different keys. The ifs are independent, so the order of the list decides the order in which
     * the backends are called.
     */
    public void trackArticleSwipe(Article article){
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> generalParams = getDefaultGAParams();

                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();
                    if (trackingSystem instanceof GAnalyticsPro) {
                        // Google Analytics gets the headline, the app section from the
                        // application's helper, and login status.
                        params.put("%HEADLINE%", article.Headline);
                        params.put("%APP_SECTION%", mApplication.mTrackingHelper.mSectionApp);
                        if (generalParams != null) {
                            params.putAll(generalParams);
                        }

                        trackingSystem.trackState("Article", params);
                    }
                    if (trackingSystem instanceof AlteTraTrackingSystem) {
                        // AlteTra is only told about articles with an empty parameter value, and it
                        // is sent the share link and the headline as the event id.
                        if(TextUtils.isEmpty(article.parameter)){
                            params.put("altetra_link", article.shareLink);
                            params.put("altetra_eventid", article.Headline);

                            trackingSystem.trackState("Article", params);
                        }
                    }
                    // ATInternet gets the headline and the article's own section, without login
                    // status.
                    if (trackingSystem instanceof ATInternetTracking) {
                        params.put("%HEADLINE%", article.Headline);
                        params.put("%SECTIONNAME%", article.Section);

                        trackingSystem.trackState("Article", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    public void trackArticleTime(Article article){
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Omniture records "search" with a plain searchTerm key. Google Analytics records "FeedSearch"
     * with the term, the app section and login status.
     */
    @Override
    public void trackArticleSearch(String searchTerm){
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> generalParams = getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();
                    if(trackingSystem instanceof OmniturePro){
                        params.put("searchTerm", searchTerm);

                        trackingSystem.trackEvent("search", params);
                    } else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%SEARCHTERM%", searchTerm);
                        params.put("%APP_SECTION%", mSectionApp);
                        if(generalParams != null){
                            params.putAll(generalParams);
                        }

                        trackingSystem.trackEvent("FeedSearch", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackViewArticleSearch(){
        // The parent's handling runs first. Only ATInternet receives the "ArticleSearch" state.
        super.trackViewArticleSearch();
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();
                    if (trackingSystem instanceof ATInternetTracking) {
                        params.put("%APP_SECTION%", mSectionApp);

                        trackingSystem.trackState("ArticleSearch", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackViewBookmarked(){
        // The parent's handling runs first. ATInternet records this view under the state name
        // "Saved".
        super.trackViewBookmarked();
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();
                    if (trackingSystem instanceof ATInternetTracking) {
                        params.put("%APP_SECTION%", mSectionApp);
                        trackingSystem.trackState("Saved", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackViewWeather(){
        // The parent's handling runs first. ATInternet gets the "Weather" state with the app
        // section.
        super.trackViewWeather();
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();
                    if (trackingSystem instanceof ATInternetTracking) {
                        params.put("%APP_SECTION%", mSectionApp);
                        trackingSystem.trackState("Weather", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackViewHelp(){
        // The parent's handling runs first. ATInternet records help views under the state name
        // "Tutorial".
        super.trackViewHelp();
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();
                    if (trackingSystem instanceof ATInternetTracking) {
                        params.put("%APP_SECTION%", mSectionApp);
                        trackingSystem.trackState("Tutorial", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackViewPuzzle(Puzzle puzzle){
        // The parent's handling runs first. Within this class's part, puzzle is dereferenced only
        // inside the ATInternet branch.
        super.trackViewPuzzle(puzzle);
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();
                    if (trackingSystem instanceof ATInternetTracking) {
                        params.put("%PUZZLE%", puzzle.mTitle);
                        params.put("%APP_SECTION%", mSectionApp);
                        trackingSystem.trackState("Puzzle", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackViewPuzzles(){
        // The parent's handling runs first. ATInternet gets the "Puzzles" state for the puzzle
        // list.
        super.trackViewPuzzles();
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();
                    if (trackingSystem instanceof ATInternetTracking) {
                        params.put("%APP_SECTION%", mSectionApp);

                        trackingSystem.trackState("Puzzles", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackViewSettings(){
        // The parent's handling runs first. ATInternet gets the "Settings" state.
        super.trackViewSettings();
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();
                    if (trackingSystem instanceof ATInternetTracking) {
                        params.put("%APP_SECTION%", mSectionApp);
                        trackingSystem.trackState("Settings", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    ////// BEGIN TEALIUM ACTIONS //////
    public void trackLogoutStart(){
        // Tealium-only event. The event name and event_navigation_name carry the same text.
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof TealiumPro) {
                        params.put("event_navigation_name", "logout : start");

                        trackingSystem.trackEvent("logout : start", params);
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Tealium-only event marking that logout was confirmed.
     */
    public void trackLogoutConfirmed(){
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof TealiumPro) {
                        params.put("event_navigation_name", "logout : confirmation");

                        trackingSystem.trackEvent("logout : confirmation", params);
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Tealium-only event marking that logout was abandoned.
     */
    public void trackLogoutAborted(){
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof TealiumPro) {
                        params.put("event_navigation_name", "logout : abort");

                        trackingSystem.trackEvent("logout : abort", params);
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    public void trackMenuItemClicked(AppConfig_MenuTabItem menuTabItem){
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                // The name is built before the loop. A menu item whose mText is "Help" gives
                // "settings panel : selection : Help". A null item throws here, and no tracker is
                // called.
                String name = "settings panel : selection : " + menuTabItem.mText;
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof TealiumPro) {
                        params.put("event_navigation_name", name);

                        trackingSystem.trackEvent(name, params);
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    ////// BRAND BASED TRACKING ACTIONS //////

    @Override
    public void trackEditionPageChange(EditionStub editionStub, int pageIndex, String pageName, String pageNumber, String publicationName, ArrayList<InfinityReaderSection> pageSections){
        // The parent's handling runs first. Tealium and ATInternet then each record the page turn
        // with their own parameters.
        super.trackEditionPageChange(editionStub, pageIndex, pageName, pageNumber, publicationName, pageSections);
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                // The translated word for page, a space, then the page number as given. For
                // pageNumber "4-5" the result is that word followed by " 4-5".
                String sPageName = mApplication.getTranslatedString(R.string.page) + " " + pageNumber;
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof TealiumPro) {
                        params.put("page_name", sPageName);
                        // The section can be null when no section matches or the lookup fails.
                        // HashMap stores the null value as it is.
                        params.put("page_section", getEditionPageSection(pageNumber, pageSections));
                        params.put("page_type", "edition content page");

                        trackingSystem.trackState(sPageName, params);
                    }
                    if(trackingSystem instanceof ATInternetTracking) {
                        // ATInternet's empty map is replaced with the edition parameters.
                        // %APP_SECTION% is then put again as the reader section.
                        params = getEditionParams(pageNumber, pageIndex, "ATInternet", editionStub, pageSections);
                        params.put("%APP_SECTION%", mSectionReader);

                        trackingSystem.trackState("EditionPage", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackEditionPrintPage(String pageNumber, int pageIndex, EditionStub editionStub, ArrayList<InfinityReaderSection> pageSections){
        super.trackEditionPrintPage(pageNumber, pageIndex, editionStub, pageSections);
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                // A single map is created before the loop and shared, so every ATInternet tracker
                // gets the accumulated edition parameters.
                HashMap<String, String> params = new HashMap<>();
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    if(trackingSystem instanceof ATInternetTracking) {
                        HashMap<String, String> pageParams = getEditionParams(pageNumber, pageIndex, "ATInternet", editionStub, pageSections);
                        if(pageParams != null){
                            params.putAll(pageParams);
                        }

                        trackingSystem.trackState("Print", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackViewReaderBookmarks(EditionStub editionStub){
        // The parent's handling runs first. This is the only method here that guards editionStub
        // against null, adding the publication and edition names only when a stub is given.
        super.trackViewReaderBookmarks(editionStub);
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();
                    if (trackingSystem instanceof ATInternetTracking) {
                        params.put("%APP_SECTION%", mSectionApp);
                        if(editionStub != null) {
                            params.put("%PUBNAME%", editionStub.mPubName);
                            params.put("%EDNAME%", editionStub.mName);
                        }

                        trackingSystem.trackState("Bookmarks", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackViewSavedEditions(){
        // The parent's handling runs first. ATInternet records the saved editions screen as
        // "Downloads".
        super.trackViewSavedEditions();
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();
                    if (trackingSystem instanceof ATInternetTracking) {
                        params.put("%APP_SECTION%", mSectionApp);
                        trackingSystem.trackState("Downloads", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    public void trackEditionOpenClick(EditionStub editionStub){
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                // Example: an edition named "Morning" gives "sun edition : Morning". That text
                // serves both as the event name and as the navigation name.
                String edName = "sun edition : " + editionStub.mName;
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof TealiumPro) {
                        params.put("event_navigation_name", edName);
                        params.put("page_name", "edition selection page");
                        params.put("page_section", "edition selection");
                        params.put("page_type", "homepage");

                        trackingSystem.trackEvent(edName, params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackEditionDownloadStart(EditionStub editionStub, boolean bIsFromReader, boolean isAutomatic){
        // The parent's handling runs first. The download name joins the edition prefix, the
        // download kind and the edition name.
        super.trackEditionDownloadStart(editionStub, bIsFromReader, isAutomatic);
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                // With isAutomatic true and mName "Morning", this yields "sun edition : automatic
                // download : Morning". With false, "manual download" takes the middle slot.
                String edName = "sun edition : " + (isAutomatic? "automatic download" : "manual download") + " : " + editionStub.mName;
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof TealiumPro) {
                        params.put("event_download_action", "download");
                        params.put("event_download_name", edName);
                        // Page context is added only when the download was started outside the
                        // reader, because it describes the selection homepage.
                        if (!bIsFromReader) {
                            params.put("page_name", "edition selection page");
                            params.put("page_section", "edition selection");
                            params.put("page_type", "homepage");
                        }

                        trackingSystem.trackEvent("download", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackReaderBookmark(EditionStub editionStub, String pageNumber, int pageIndex, ArrayList<InfinityReaderSection> pageSections){
        // The parent's handling runs first. ATInternet gets the "Bookmark" state with the edition
        // page parameters unchanged.
        super.trackReaderBookmark(editionStub, pageNumber, pageIndex, pageSections);
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems) {
                    if (trackingSystem instanceof ATInternetTracking) {
                        HashMap<String, String> params = getEditionParams(pageNumber, pageIndex, "ATInternet", editionStub, pageSections);

                        trackingSystem.trackState("Bookmark", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackEditionDownloadPage(String pageNumber, int pageIndex, EditionStub editionStub, ArrayList<InfinityReaderSection> pageSections){
        // The parent's handling runs first. One map is built before the loop and sent unchanged to
        // each ATInternet tracker.
        super.trackEditionDownloadPage(pageNumber, pageIndex, editionStub, pageSections);
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> params = new HashMap<>();
                HashMap<String, String> generalParams = getDefaultGAParams();
                if(generalParams != null){
                    params.putAll(generalParams);
                }
                // Edition parameters are merged after the login status, so any key present in both
                // maps takes its edition value.
                generalParams = getEditionParams(pageNumber, pageIndex, "ATInternet", editionStub, pageSections);
                if(generalParams != null){
                    params.putAll(generalParams);
                }

                for(TrackingSystem trackingSystem : mTrackingSystems) {
                    if (trackingSystem instanceof ATInternetTracking) {
                        trackingSystem.trackState("DownloadPage", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackViewEditionArchive(EditionStub editionStub){
        // The parent's handling runs first. A null stub throws on mPubName only when an ATInternet
        // tracker is present.
        super.trackViewEditionArchive(editionStub);
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();
                    if (trackingSystem instanceof ATInternetTracking) {
                        params.put("%PUBNAME%", editionStub.mPubName);
                        params.put("%APP_SECTION%", mSectionReader);
                        trackingSystem.trackState("Archive", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackViewEditionSupplements(){
        // The parent's handling runs first. ATInternet gets the "Supplements" state tagged with
        // the reader section.
        super.trackViewEditionSupplements();
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                getDefaultGAParams();

                for(TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<>();
                    if (trackingSystem instanceof ATInternetTracking) {
                        params.put("%APP_SECTION%", mSectionReader);
                        trackingSystem.trackState("Supplements", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    public void trackZonesChanged(String zones){
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                // The zones text is appended after a space: zones "North" gives "edition type :
                // selection North".
                String name = "edition type : selection " + zones;
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof TealiumPro) {
                        params.put("event_navigation_name", name);
                        params.put("page_name", "edition type selection page");
                        params.put("page_section", "edition selection");
                        params.put("page_type", "edition type selection");

                        trackingSystem.trackEvent(name, params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void trackEditionDownloaded(EditionStub editionStub){
        // The parent's handling runs first. Tealium gets a "download complete" event that uses the
        // same name format as trackEditionOpenClick.
        super.trackEditionDownloaded(editionStub);
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                String edName = "sun edition : " + editionStub.mName;
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof TealiumPro) {
                        params.put("event_download_action", "download complete");
                        params.put("event_download_name", edName);

                        trackingSystem.trackEvent("download complete", params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    public void trackReaderThumbnailClicked(EditionStub editionStub, String pageNumber){
        try{
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                // There is no space before the number: pageNumber "12" gives "stories panel :
                // selection : page12".
                String name = "stories panel : selection : page" + pageNumber;
                for(TrackingSystem trackingSystem : mTrackingSystems){
                    HashMap<String, String> params = new HashMap<>();

                    if(trackingSystem instanceof TealiumPro) {
                        params.put("event_navigation_name", name);
                        params.put("article_parent_name", editionStub.mName);

                        trackingSystem.trackEvent(name, params);
                    }
                }
            }
        } catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public HashMap<String, String> getEditionParams(String pageNumber, int pageIndex, String typeGA, EditionStub editionStub, ArrayList<InfinityReaderSection> pageSections){
        // A map is always returned: empty for an unknown typeGA, and partial or empty when an
        // exception occurs partway through.
        HashMap<String, String> params = new HashMap<>();
        try {
            // Example values mName "Daily", mPubName "Times" and pageNumber "4-5" give "Daily -
            // page - 4-5 - Daily" and "Times Daily".
            String toReturnString1 = editionStub.mName + " - page - " + pageNumber + " - " + editionStub.mName;
            String toReturnString2 = editionStub.mPubName + " " + editionStub.mName;

            if (typeGA.equals("Omniture")) {
                params.put("pageName", toReturnString1);
                params.put("pageType", "Digital Edition");
                params.put("publication", toReturnString2);
                params.put("pageNumber", editionStub.mName + " - " + pageNumber);
                // On the first page, pageIndex 0, the key is stored with a null value. On any
                // later page it gets the text.
                params.put("Beyondfirstpage", pageIndex > 0?"beyond first page":null);
            } else if(typeGA.equals("GoogleAnalytics")){
                params.put("%PUBNAME%", editionStub.mPubName);
                params.put("%EDNAME%", editionStub.mName);
                params.put("%PAGENUM%", pageNumber);
                // Every dash in the page number becomes an ampersand, so "Daily" with "4-5" gives
                // "Daily - 4&5".
                params.put("%PAGESTRING%", editionStub.mName + " - " + pageNumber.replace("-", "&"));
                params.put("%APP_SECTION%", mSectionReader);
                // A section is added only when section data is supplied and the lookup returns a
                // non-empty name.
                if(pageSections != null){
                    String pageSection = getEditionPageSection(pageNumber, pageSections);
                    if(!TextUtils.isEmpty(pageSection)) {
                        params.put("%EDITION_SECTION%", pageSection);
                    }
                }
            } else if(typeGA.equals("ATInternet")){
                // The ATInternet branch produces exactly the same keys and values as the Google
                // Analytics branch.
                params.put("%PUBNAME%", editionStub.mPubName);
                params.put("%EDNAME%", editionStub.mName);
                params.put("%PAGENUM%", pageNumber);
                params.put("%PAGESTRING%", editionStub.mName + " - " + pageNumber.replace("-", "&"));
                params.put("%APP_SECTION%", mSectionReader);
                if(pageSections != null){
                    String pageSection = getEditionPageSection(pageNumber, pageSections);
                    if(!TextUtils.isEmpty(pageSection)) {
                        params.put("%EDITION_SECTION%", pageSection);
                    }
                }
            }
        } catch (Exception ex){
            // A null stub or page number ends up here, leaving whatever keys were already put.
            ex.printStackTrace();
        }

        return params;
    }

    /**
     * Expects the sections in ascending order of start page. Returns null for an empty list, and
     * when the lookup throws (a null list or a non-numeric page number).
     */
    protected String getEditionPageSection(String pageNumber, ArrayList<InfinityReaderSection> pageSections){
        try {
            int pageSectionsSize = pageSections.size();
            if (pageSectionsSize > 0) {
                // Only the part before the first dash is used, with spaces trimmed: "4-5" gives 4
                // and " 12 " gives 12.
                int pageNum = Integer.parseInt(pageNumber.split("-")[0].trim());
                InfinityReaderSection currentSection = null, nextSection;
                for (int i = 0; i < pageSectionsSize; i++) {
                    currentSection = pageSections.get(i);

                    nextSection = null;
                    // The last section has no successor, so nextSection stays null for it.
                    if ((i + 1) < pageSectionsSize) {
                        nextSection = pageSections.get(i + 1);
                    }

                    // A section covers the pages from its own start up to the start of the next one
                    if (nextSection == null || (nextSection != null && currentSection.pageNumber <= pageNum && pageNum < nextSection.pageNumber)) {
                        // With sections starting at pages 1, 4 and 8 and page 4, index 0 fails (4
                        // < 4 is false) and index 1 matches. When no earlier section matches, the
                        // last one is returned whatever its start page.
                        return currentSection.sectionName;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public HashMap<String, String> getDefaultGAParams(){
        // Produces only the %LOGIN_STATUS% key, with one of three values depending on the
        // subscription helper's answers.
        HashMap<String, String> params;
        try {
            params = new HashMap<>();

            // A "noLogin" answer, in any letter case, means logged out, and the access check is
            // skipped.
            if(mApplication.mSubscriptionsHelper.hasLogin().equalsIgnoreCase("noLogin")) {
                params.put("%LOGIN_STATUS%", "Logged out");
            } else {
                // Logged-in users are split by whether they can access articles: paid access or no
                // paid access.
                boolean canAccess = mApplication.mSubscriptionsHelper.canAccessArticles();
                if(canAccess){
                    params.put("%LOGIN_STATUS%", "Logged in - paid access");
                } else {
                    params.put("%LOGIN_STATUS%", "Logged in - no paid access");
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
            // If the subscription helper is missing or hasLogin returns null, the exception lands
            // here and the parent's default parameters are returned instead.
            params = super.getDefaultGAParams();
        }

        return params;
    }
}
