/*
 * Sends each app and reader event to a list of analytics trackers, building a separate key-value
 * map for each tracker type. The constructor reads two section labels from string resources,
 * creates the list, and fills it with an Omniture tracker and then a Google Analytics tracker.
 * Each tracker is added only if its config loads. Each track method walks the list in that order
 * and uses instanceof to choose which keys, and which trackState or trackEvent name, a tracker
 * gets; a tracker that matches no branch is skipped. Edition page events share getEditionParams,
 * which also finds the reader section for the page, and GA maps are also merged with
 * getDefaultGAParams. Each track method and getEditionParams catch and print any exception instead
 * of passing it to the caller.
 */
package com.sollario.infinitypro.component.helper;

import android.text.TextUtils;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.tracking.TrackingSystem;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Puzzle;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.SectionPage;
import com.sollario.infinitypro.thirdparty.googleanalytics.GAnalyticsPro;
import com.sollario.infinitypro.thirdparty.omniture.OmniturePro;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.InfinityReaderSection;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the tracker list and the two section labels that every track method reads. A subclass can
 * change which trackers load by overriding the protected loaders, or supply default keys by
 * overriding getDefaultGAParams.
 */
public class TrackingHandler{
    /**
     * Sent to GA as %APP_SECTION% for app-side screens such as section fronts, articles, feed
     * search, settings and puzzles. It is read once in the constructor, but it is public, so other
     * code can replace it later.
     */
    public String mSectionApp;
    /**
     * Sent to GA as %APP_SECTION% for reader-side events: edition pages, downloads, archive,
     * supplements, reader sections and search, and links opened from an edition.
     */
    public String mSectionReader;
    /**
     * Trackers in load order, Omniture first and then GA when both load. It is a plain ArrayList,
     * so changing it while a track method iterates throws ConcurrentModificationException, which
     * that method catches, and the event ends.
     */
    public ArrayList<TrackingSystem> mTrackingSystems;
    /**
     * Used to build and configure the trackers, to look up translated strings, and to hold the
     * mUsesGAnalytics flag.
     */
    protected InfinityProApplication mApplication;


    /**
     * getString sits outside any try, so a missing string resource throws out of the constructor,
     * unlike failures in the loaders below.
     */
    public TrackingHandler(InfinityProApplication application){
        //Set Application
        this.mApplication = application;

        //Set Section Name
        mSectionApp = application.getString(R.string.tracking_section_app);
        mSectionReader = application.getString(R.string.tracking_section_reader);

        //Setup & Load Trackers
        mTrackingSystems = new ArrayList<TrackingSystem>();
        // The list is created first because both loaders add to it. loadDefaultTrackers is
        // overridable and is called from this constructor, so an override in a subclass runs
        // before that subclass's own field initializers.
        loadDefaultTrackers();
    }

    /**
     * Loading Omniture before GA sets the order in which trackers receive each event. Each loader
     * has its own try, so a failure in one does not stop the other; this outer catch only matters
     * if an override throws.
     */
    protected void loadDefaultTrackers(){
        try{
            //Load From Configuration
            loadOmniture();
            loadGoogleAnalytics();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The tracker joins the list only after construction and loadConfig both return normally. If
     * either throws, the list is left without Omniture and every Omniture branch below simply
     * never runs.
     */
    protected void loadOmniture(){
        try{
            OmniturePro omniture = new OmniturePro(mApplication);
            omniture.loadConfig(mApplication);
            mTrackingSystems.add(omniture);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Follows the loadOmniture pattern, and also sets mApplication.mUsesGAnalytics. The flag
     * therefore stays as it was when the GA tracker or its config fails to load.
     */
    protected void loadGoogleAnalytics(){
        try{
            GAnalyticsPro gAnalytics = new GAnalyticsPro(mApplication);
            gAnalytics.loadConfig();
            mApplication.mUsesGAnalytics = true;
            mTrackingSystems.add(gAnalytics);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Passes the connectivity state to every loaded tracker. It is the only forwarding method here
     * with no instanceof filter, so a tracker of any type receives it.
     */
    public void onConnectionChanged(boolean ismConnected){
        try{
            // The null and size checks turn a missing or empty list into a no-op. Every track
            // method below opens with the same guard.
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    trackingSystem.onConnectionChanged(ismConnected);
                }
            }
        }
        catch(Exception ex){
            // A tracker that throws ends the loop, so the trackers after it in the list miss this
            // update; the error is only printed.
            ex.printStackTrace();
        }
    }

    /**
     * Reports a URL opened from an edition. Omniture gets the openedURL event with the edition
     * name and URL, and GA gets URLTapped labelled with the reader section. edition.mName is read
     * only in the Omniture branch, so a null edition throws there and GA, which comes later in the
     * list, gets nothing.
     */
    public void trackOpenExternalLink(EditionStub edition, String url){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                // Fetched once before the loop and shared by every GA tracker. With the base
                // getDefaultGAParams it is null, so the merge below is skipped.
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    // A fresh map for each tracker keeps Omniture's plain keys apart from GA's
                    // percent-wrapped keys.
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro) {
                        params.put("editionName", edition.mName);
                        params.put("url", url);
                        trackingSystem.trackEvent("openedURL", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%URL%", url);
                        params.put("%APP_SECTION%", mSectionReader);
                        if(gaParams != null){
                            // putAll runs after the specific keys, so a default under the same
                            // key, such as %APP_SECTION%, replaces the value set just above.
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackEvent("URLTapped", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * GA only: records the home page as the HomePage state, with the publication name under
     * %PUBNAME%. Omniture trackers are skipped.
     */
    public void trackViewHomePage(String pubName){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    //Only tracked by GA
                    if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%PUBNAME%", pubName);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("HomePage", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Records a section front. GA gets the SectionFront state with the raw section name. Omniture
     * gets section-front with a derived name: for a section Sports, pageName and contentTitle are
     * both Section - Sports and channel is Sports.
     */
    public void trackSection(String sectionName){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%SECTIONNAME%", sectionName);
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("SectionFront", params);
                    }
                    else if(trackingSystem instanceof OmniturePro){
                        String mSectionPageName = "Section - " + sectionName;
                        params.put("pageName", mSectionPageName);
                        params.put("pageType", "Section");
                        params.put("contentTitle", mSectionPageName);
                        params.put("channel", sectionName);
                        trackingSystem.trackState("section-front", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Records a section interstitial. GA's map carries only the defaults and no section name.
     * Omniture gets the fixed text Section Interstitial as pageName, pageType and contentTitle,
     * with the section name as channel.
     */
    public void trackSectionInterstitial(String sectionName){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof GAnalyticsPro){
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("Interstitial", params);
                    }
                    else if(trackingSystem instanceof OmniturePro){
                        String mSectionPageName = "Section Interstitial";
                        params.put("pageName", mSectionPageName);
                        params.put("pageType", mSectionPageName);
                        params.put("contentTitle", mSectionPageName);
                        params.put("channel", sectionName);
                        trackingSystem.trackState("interstitial", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Omniture only: sends the articleOpened event keyed by headline. A null article throws on
     * Headline and the exception is caught.
     */
    public void trackLoadArticle(Article article){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        params.put("article", article.Headline);
                        trackingSystem.trackEvent("articleOpened", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Omniture only: sends the preference as its decimal string under fontSize, with no range
     * check, so 14 is sent as the text 14.
     */
    public void trackFontSizeChanged(int fontSizePref){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        params.put("fontSize", Integer.toString(fontSizePref));
                        trackingSystem.trackEvent("fontSizeChanged", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Writes into the caller's includedParams instead of a copy, so the same map instance goes to
     * every tracker and the caller sees the added keys after return. With Omniture first, the GA
     * state also carries Omniture's pageType and pageName. A null includedParams throws at the
     * first put and is caught.
     */
    public void trackArticleSwipe(HashMap<String, String> includedParams, Article mSelectedArticle, String pageName){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    if(trackingSystem instanceof OmniturePro){
                        HashMap<String, String> params = new HashMap<String, String>();
                        // Omniture gets two calls: an articleSwipedTo event built on its own fresh
                        // map, then an article state built on the shared map.
                        params.put("article", mSelectedArticle.Headline);
                        trackingSystem.trackEvent("articleSwipedTo", params);
                        // These puts overwrite any pageType or pageName the caller already set in
                        // the map.
                        includedParams.put("pageType", "article");
                        includedParams.put("pageName", pageName);
                        trackingSystem.trackState("article", includedParams);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        // A null selected article throws here or in the Omniture branch, whichever
                        // runs first, and the exception ends the event for the remaining trackers.
                        includedParams.put("%HEADLINE%", mSelectedArticle.Headline);
                        includedParams.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            includedParams.putAll(gaParams);
                        }
                        trackingSystem.trackState("Article", includedParams);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same events as trackOpenExternalLink, but with no edition. Omniture gets only the URL, and
     * GA is labelled with the app section instead of the reader section.
     */
    public void trackOpenUrl(String url){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        params.put("url", url);
                        trackingSystem.trackEvent("openedURL", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%URL%", url);
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackEvent("URLTapped", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Omniture only: sends the deletedStory event keyed by the article headline.
     */
    public void trackDeleteArticle(Article article){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        params.put("article", article.Headline);
                        trackingSystem.trackEvent("deletedStory", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Records the saved-articles screen. Omniture gets the state saved, with saved as both
     * pageName and pageType; GA gets the Saved state with the app section.
     */
    public void trackViewBookmarked(){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        String bookmarkColName = "saved";
                        params.put("pageName", bookmarkColName);
                        params.put("pageType", bookmarkColName);
                        trackingSystem.trackState(bookmarkColName, params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("Saved", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Records the help screen, as tutorial for Omniture and Tutorial for GA.
     */
    public void trackViewHelp(){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        params.put("pageName", "tutorial");
                        params.put("pageType", "tutorial");
                        trackingSystem.trackState("tutorial", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("Tutorial", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Records a single puzzle. A title Crossword gives Omniture the pageName puzzle - Crossword,
     * while GA gets the bare title under %PUZZLE%. A null puzzle throws on mTitle in whichever
     * branch runs first.
     */
    public void trackViewPuzzle(Puzzle puzzle){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        String puzzleName = "puzzle - " + puzzle.mTitle;
                        params.put("pageName", puzzleName);
                        params.put("pageType", "puzzle");
                        trackingSystem.trackState("puzzle", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%PUZZLE%", puzzle.mTitle);
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("Puzzle", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Records the puzzle list screen, as puzzles for Omniture and Puzzles for GA, with no
     * puzzle-specific keys.
     */
    public void trackViewPuzzles(){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        String puzzlesText = "puzzles";
                        params.put("pageName", puzzlesText);
                        params.put("pageType", puzzlesText);
                        trackingSystem.trackState("puzzles", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("Puzzles", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Omniture only: sends the loadDigitalEdition event with the edition name.
     */
    public void trackEditionLoaded(EditionStub editionStub){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        params.put("editionName", editionStub.mName);
                        trackingSystem.trackEvent("loadDigitalEdition", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Records the start of an edition download. Omniture gets the downloadedEdition event with the
     * name under label. GA gets the DownloadEdition event with the reader section plus the
     * publication and edition names.
     */
    public void trackEditionDownloadStart(EditionStub editionStub, boolean isFromReader, boolean isAutomaticDownload){
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro) {
                        params.put("label", editionStub.mName);
                        trackingSystem.trackEvent("downloadedEdition", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionReader);
                        params.put("%PUBNAME%", editionStub.mPubName);
                        params.put("%EDNAME%", editionStub.mName);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackEvent("DownloadEdition", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Records a reader bookmark. Each tracker type gets its own map from getEditionParams, with
     * the bookmark label used as the page label, so both receive the page keys, plus
     * %EDITION_SECTION% when a section matches. Both are sent as the Bookmark state.
     */
    public void trackReaderBookmark(EditionStub editionStub, String bookmarkStatus, int mPagePosition, ArrayList<InfinityReaderSection> mPageSections){
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    // Stays null for a tracker that is neither type, and that tracker is not
                    // called.
                    HashMap<String, String> params = null;
                    if(trackingSystem instanceof OmniturePro) {
                        params = getEditionParams(bookmarkStatus, mPagePosition, "Omniture", editionStub, mPageSections);
                        trackingSystem.trackState("Bookmark", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params = getEditionParams(bookmarkStatus, mPagePosition, "GoogleAnalytics", editionStub, mPageSections);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("Bookmark", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Builds the reader page map from the edition, the page label and the section list. The label
     * goes into %PAGENUM% unchanged. The defaults are merged after the page keys, so a default
     * wins on any key both share. A null edition, a null label or a label with no leading number
     * throws, and the method then returns null.
     */
    public HashMap<String, String> getEditionParams(String bookmarkStatus, int mPagePosition, String trackingType, EditionStub editionStub, ArrayList<InfinityReaderSection> mPageSections){
        HashMap<String, String> params = null;
        try {
            params = new HashMap<String, String>();
            params.put("%PUBNAME%", editionStub.mPubName);
            params.put("%EDNAME%", editionStub.mName);
            params.put("%PAGENUM%", bookmarkStatus);
            // Every hyphen in the label becomes &. With edition Daily, a translated page word Page
            // and label 4-5, this gives Daily - Page 4&5, while %PAGENUM% keeps 4-5.
            params.put("%PAGESTRING%", editionStub.mName + " - " + mApplication.getTranslatedString(R.string.page) + " " + bookmarkStatus.replace("-", "&"));
            params.put("%APP_SECTION%", mSectionReader);
            // Defaults are merged before the section lookup, so a section found below replaces any
            // default %EDITION_SECTION%.
            HashMap<String, String> gaParams = getDefaultGAParams();
            if(gaParams != null){
                params.putAll(gaParams);
            }
            //Look up the edition section of the page
            if(mPageSections != null){
                 // A count of zero, like a null list, skips the lookup and leaves
                 // %EDITION_SECTION% out while all the other keys stay.
                 int mTotal = mPageSections.size();
                if(mTotal > 0) {
                    // Only the part before the first "&" or "-" is parsed, so "4&5" and "4-5"
                    // both give 4. A label with no number makes parseInt throw, and the whole
                    // map comes back null.
                    int mCurrentPage = Integer.parseInt(bookmarkStatus.split("[&-]")[0].trim());
                    String mFound = null;
                    // The range test assumes the sections are ordered by ascending pageNumber. The
                    // loop stops at the first section that matches.
                    for(int i = 0; i < mTotal; i++){
                        InfinityReaderSection mPageSection = mPageSections.get(i);
                        InfinityReaderSection mNextPageSection = null;
                        // Only an index inside the list is fetched, so the last section gets a
                        // null next section.
                        if((i + 1) < mTotal){
                            mNextPageSection = mPageSections.get(i + 1);
                        }

                        // The last section always matches, because it has no next section. An
                        // earlier section matches when the current page is at or after its own
                        // pageNumber and before the next pageNumber. With sections starting at
                        // 1, 5 and 9 and current page 6, the section starting at 5 is chosen.
                        if(mNextPageSection == null || (mNextPageSection != null && mPageSection.pageNumber <= mCurrentPage && mCurrentPage < mNextPageSection.pageNumber)){
                            mFound = mPageSection.sectionName;
                            break;
                        }
                    }
                    // A matched section whose name is null or empty adds no key.
                    if(!TextUtils.isEmpty(mFound)){
                        params.put("%EDITION_SECTION%", mFound);
                    }
                }
            }

        }
        catch(Exception ex){
            ex.printStackTrace();
            // The error only reaches the stack trace, so the returned null is the caller's one
            // sign of failure.
            params = null;
        }
        return params;

    }

    /**
     * GA only. Builds one map before the loop: the defaults first, then the edition page map,
     * whose entries replace any shared keys. If getEditionParams returns null, only the defaults
     * remain, which with the base getDefaultGAParams is an empty map. The same instance is sent to
     * each GA tracker as the DownloadPage state.
     */
    public void trackEditionDownloadPage(String bookmarkStatus, int mPagePosition, EditionStub editionStub, ArrayList<InfinityReaderSection> mPageSections){
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> params = new HashMap<String, String>();
                HashMap<String, String> gaParams = getDefaultGAParams();
                if(gaParams != null){
                    params.putAll(gaParams);
                }
                // gaParams is reused to hold the edition map; the defaults were already copied
                // into params, so nothing is lost.
                gaParams = getEditionParams(bookmarkStatus, mPagePosition, "GoogleAnalytics", editionStub, mPageSections);
                if(gaParams != null){
                    params.putAll(gaParams);
                }
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    if(trackingSystem instanceof GAnalyticsPro){
                        trackingSystem.trackState("DownloadPage", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * newPage is the page label passed to getEditionParams, so a label that does not parse gives a
     * null map, and an empty map is used in its place.
     */
    public void trackEditionPageChange(EditionStub editionStub, int mPagePosition, String omniturePageName, String newPage, String publicationName, ArrayList<InfinityReaderSection> mPageSections){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = null;
                    // Omniture's map starts from the same reader page keys GA receives, and its
                    // own page fields are added on top.
                    if(trackingSystem instanceof OmniturePro){
                        params = getEditionParams(newPage, mPagePosition, "Omniture", editionStub, mPageSections);
                        if(params == null){
                            params = new HashMap<String, String>();
                        }
                        params.put("pageName", omniturePageName);
                        params.put("pageType", "Digital Edition");
                        params.put("publication", publicationName);
                        // Joins the edition name and the raw label: Daily and 4-5 give Daily -
                        // 4-5. Unlike %PAGESTRING%, the hyphen is kept.
                        params.put("pageNumber", editionStub.mName + " - " + newPage);
                        // HashMap accepts null values, so at position 0 the key is present with a
                        // null value. From position 1 on it holds beyond first page.
                        params.put("Beyondfirstpage", (mPagePosition > 0 ? "beyond first page" : null));
                        trackingSystem.trackState("edition-page", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params = getEditionParams(newPage, mPagePosition, "GoogleAnalytics", editionStub, mPageSections);
                        if(params == null){
                            params = new HashMap<String, String>();
                        }
                        // getEditionParams already sets the same value, so this matters when it
                        // returned null. A default %APP_SECTION% merged next still replaces it.
                        params.put("%APP_SECTION%", mSectionReader);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("EditionPage", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * GA only. Built in the same way as trackEditionDownloadPage, but sent as the Print state.
     */
    public void trackEditionPrintPage(String bookmarkStatus, int mPagePosition, EditionStub editionStub, ArrayList<InfinityReaderSection> mPageSections){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> params = new HashMap<String, String>();
                HashMap<String, String> gaParams = getDefaultGAParams();
                if(gaParams != null){
                    params.putAll(gaParams);
                }
                gaParams = getEditionParams(bookmarkStatus, mPagePosition, "GoogleAnalytics", editionStub, mPageSections);
                if(gaParams != null){
                    params.putAll(gaParams);
                }
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    if(trackingSystem instanceof GAnalyticsPro){
                        trackingSystem.trackState("Print", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Records the reader bookmark list. Only the GA branch reads the edition, and only after a
     * null check, so a null edition sends GA the app section without publication or edition keys.
     */
    public void trackViewReaderBookmarks(EditionStub mEdition){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        String readerBookmarksText = "bookmarks";
                        params.put("pageName", readerBookmarksText);
                        params.put("pageType", readerBookmarksText);
                        trackingSystem.trackState("bookmarks", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionApp);
                        if(mEdition != null){
                            params.put("%PUBNAME%", mEdition.mPubName);
                            params.put("%EDNAME%", mEdition.mName);
                        }
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("Bookmarks", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Records the saved editions screen. Omniture receives the same bookmarks state name and
     * values as trackViewReaderBookmarks; only GA marks this screen separately, as Downloads.
     */
    public void trackViewSavedEditions(){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        String downloadsName = "bookmarks";
                        params.put("pageName", downloadsName);
                        params.put("pageType", downloadsName);
                        trackingSystem.trackState("bookmarks", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("Downloads", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    // Section Search Methods
    public void trackArticleLoadFromSearched(Article article){
        // Omniture only: a search result that was opened, sent as the searchItemTapped event with
        // the headline under title.
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        params.put("title", article.Headline);
                        trackingSystem.trackEvent("searchItemTapped", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Records a feed search term. Omniture gets the search event with searchTerm, and GA gets the
     * FeedSearch event with %SEARCHTERM% and the app section. The term is sent unchanged,
     * including an empty or null one.
     */
    public void trackArticleSearch(String mSearchTerm){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        params.put("searchTerm", mSearchTerm);
                        trackingSystem.trackEvent("search", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%SEARCHTERM%", mSearchTerm);
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackEvent("FeedSearch", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Records that the article search screen was shown. It is sent as a state, unlike the search
     * event sent by trackArticleSearch.
     */
    public void trackViewArticleSearch(){
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        String searchText = "search";
                        params.put("pageName", searchText);
                        params.put("pageType", searchText);
                        trackingSystem.trackState("search", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("ArticleSearch", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }
    //End of Section Search Methods

    //Section : Content Refresh

    /**
     * Track when the content gets refreshed by user action
     */
    public void trackContentRefreshPulled(){
        // Both refresh methods send Omniture the same pulledToRefresh event; only the map key
        // tells them apart, pulledToRefresh here and Tapped Refresh Button in
        // trackContentRefreshTapped.
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        String option = "Pulled To Refresh";
                        params.put("pulledToRefresh", option);
                        trackingSystem.trackEvent("pulledToRefresh", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("Refresh", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Track when the content gets refreshed by user action
     */
    public void trackContentRefreshTapped(){
        // Differs from trackContentRefreshPulled only in the Omniture map's key and value. GA
        // receives an identical Refresh state from both methods.
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        String option = "Tapped Refresh Button";
                        params.put("Tapped Refresh Button", option);
                        trackingSystem.trackEvent("pulledToRefresh", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("Refresh", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    //End of Section Refresh Method

    //Section Settings
    public void trackViewSettings(){
        // GA only: sends the Settings state with the app section.
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("Settings", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }
    //End of Section Settings

    public void trackContentSectionChanged(Section section) {
        // Records a section toggle using section.isActive. An active section named Sports gives
        // Sports - on, and an inactive one gives Sports - off. Both tracker types get that same
        // string, GA under %SECTIONNAME%.
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        params.put("sectionToggleState", section.name + " - " + ((section.isActive) ? "on" : "off"));
                        trackingSystem.trackEvent("sectionToggled", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%SECTIONNAME%", section.name + " - " + ((section.isActive) ? "on" : "off"));
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackEvent("SectionToggled", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Records the section reorder screen, as section-reorder for Omniture and SectionReorder for
     * GA.
     */
    public void trackViewSectionsReorder() {
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        String sortSectionString = "section-reorder";
                        params.put("pageName", sortSectionString);
                        params.put("pageType", sortSectionString);
                        trackingSystem.trackState("section-reorder", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("SectionReorder", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    //Section Weather
    public void trackViewWeather(){
        // Records the weather screen, as weather for Omniture and Weather for GA.
        try{
            if(mTrackingSystems != null && mTrackingSystems.size() > 0){
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        String weatherText = "weather";
                        params.put("pageName", weatherText);
                        params.put("pageType", weatherText);
                        trackingSystem.trackState("weather", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("Weather", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }
    //End of Section Weather

    public void trackSectionSwipe(SectionPage sectionPage) {
        // Omniture only: sends the sectionSwipe event with the section page name. A null
        // sectionPage throws and the exception is caught.
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        params.put("sectionName", sectionPage.name);
                        trackingSystem.trackEvent("sectionSwipe", params);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //Account Ops
    public void trackViewExternalSubscriptions(String subscriptionLink){
        // Reports a subscription link that was opened. It uses the same Omniture openedURL and GA
        // URLTapped events, keys and app section as trackOpenUrl, so the trackers receive
        // identical maps for the same URL.
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro) {
                        params.put("url", subscriptionLink);
                        trackingSystem.trackEvent("openedURL", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%URL%", subscriptionLink);
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackEvent("URLTapped", params);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the login screen. Omniture gets it through trackState as login, while GA gets
     * LoginPage through trackEvent.
     */
    public void trackViewLogin(){
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        String loginActive = "login";
                        params.put("pageName", loginActive);
                        params.put("pageType", loginActive);
                        trackingSystem.trackState(loginActive, params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionApp);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackEvent("LoginPage", params);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //Archive
    public void trackViewEditionArchive(EditionStub mEdition){
        // Records the edition archive for a publication. Both branches read mEdition.mPubName, so
        // a null edition throws in whichever runs first. Omniture gets pageName archive and the
        // publication but no pageType.
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        params.put("pageName", "archive");
                        String editionArchivePub = mEdition.mPubName;
                        params.put("publication", editionArchivePub);
                        trackingSystem.trackState("archive", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%PUBNAME%", mEdition.mPubName);
                        params.put("%APP_SECTION%", mSectionReader);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("Archive", params);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the supplements screen, as supplements for Omniture and Supplements for GA with the
     * reader section.
     */
    public void trackViewEditionSupplements(){
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro){
                        String supplementsText = "supplements";
                        params.put("pageName", supplementsText);
                        params.put("pageType", supplementsText);
                        trackingSystem.trackState("supplements", params);
                    }
                    else if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionReader);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackState("Supplements", params);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Section : Reader Sections
    public void trackViewEditionSections() {
        // GA only: the reader section list, sent through trackEvent as ReaderSections.
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionReader);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackEvent("ReaderSections", params);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //End of Section : Reader Sections

    //Section : Reader Search
    public void trackViewEditionSearch() {
        // GA only: the reader search screen, sent through trackEvent as ReaderSearch.
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%APP_SECTION%", mSectionReader);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackEvent("ReaderSearch", params);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GA only: a search inside an edition, with the term under %SEARCHTERM% and the reader
     * section, sent as EditionSearch rather than the FeedSearch used by trackArticleSearch.
     */
    public void trackEditionSearch(String mSearchKey) {
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                HashMap<String, String> gaParams = getDefaultGAParams();
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof GAnalyticsPro){
                        params.put("%SEARCHTERM%", mSearchKey);
                        params.put("%APP_SECTION%", mSectionReader);
                        if(gaParams != null){
                            params.putAll(gaParams);
                        }
                        trackingSystem.trackEvent("EditionSearch", params);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //End of Section : Reader Search




    public void trackEditionDownloaded(EditionStub editionStub){
        // Omniture only: uses the same downloadedEdition event as trackEditionDownloadStart, but
        // with the name under editionName instead of label.
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if(trackingSystem instanceof OmniturePro) {
                        params.put("editionName", editionStub.mName);
                        trackingSystem.trackEvent("downloadedEdition", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Omniture only: sends the pageLoaded event with the page, edition and publication joined by
     * double dashes. Page 4 of edition Daily from publication Gazette gives 4 -- Daily -- Gazette.
     */
    public void trackEditionPageSwipe(String editionpage, EditionStub mEdition){
        try {
            if (mTrackingSystems != null && mTrackingSystems.size() > 0) {
                for (TrackingSystem trackingSystem : mTrackingSystems) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if (trackingSystem instanceof OmniturePro) {
                        String pageDataSwipeString = editionpage + " -- " + mEdition.mName + " -- " + mEdition.mPubName;
                        params.put("pageData", pageDataSwipeString);
                        trackingSystem.trackEvent("pageLoaded", params);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Returns null, which every caller checks before merging, so no default keys are added. A
     * subclass can override it to add keys to each GA map, and to the getEditionParams result that
     * both tracker types receive.
     */
    public HashMap<String, String> getDefaultGAParams(){
        return null;
    }


}
