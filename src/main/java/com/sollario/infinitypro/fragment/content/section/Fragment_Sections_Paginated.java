/*
 * Builds the section reader: every page of every section is flattened into one ViewPager,
 * optionally interleaved with "Advert" interstitial pages, and either a tab strip or a thin date
 * toolbar is kept in step with the current page. onActivityCreated restores the toolbar mode and
 * then calls setupComponents, which builds the scroll, page-change and tab listeners and signals
 * readiness. After that, loadSections can build the page list and adapter and restore the last
 * page. Each page change goes through sectionChanged, which recolours the tabs or thin bar, shows
 * or hides the toolbars, notifies listeners and records tracking. Article taps on tablets with an
 * "Editorial_" template move the pager instead of opening the article.
 */
package com.sollario.infinitypro.fragment.content.section;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Sections_Paginated;
import com.sollario.infinitypro.component.HidingScrollListener;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.SectionInterstitial;
import com.sollario.infinitypro.object.SectionPage;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Adverts;
import com.sollario.infinitypro.utils.ProStaticUtils;
import com.sollario.infinitypro.widget.TypefaceTabLayout;
import com.sollario.readersdk.utils.StaticUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * A sections fragment that builds the pages of all sections at once and shows them in a single ViewPager,
 * optionally interleaved with section interstitial adverts.
 */
public class Fragment_Sections_Paginated extends Fragment_SectionsStub {

    /**
     * Tab strip background used when a section has no colour of its own (sectionColour of -2); set
     * by applyTheme and read by sectionChanged.
     */
    protected int                  mDefaultTabColour;

    protected ViewPager            mSectionPager;
    protected View                 mLoadingSpinner;
    public    HidingScrollListener mScrollListener;
    protected ViewPager.OnPageChangeListener                   mSectionChangeListener;
    protected TypefaceTabLayout                                mSectionsTabStrip;
    protected TabLayout.OnTabSelectedListener                  mTabSelectedListener;
    /**
     * Flat list of pages for all sections in section order, with interstitial entries inserted; an
     * index here is the same as a pager position, and the same list is handed to the adapter and
     * the sections handler.
     */
    protected ArrayList<SectionPage>                           mSectionPages;
    protected Adapter_Sections_Paginated                       mSectionsAdapter;
    /**
     * Id of the section whose tab was last highlighted; stays -1 until sectionChanged matches a
     * section in tab-strip mode, and the tab listener uses it to tell whether a tapped tab is a
     * different section.
     */
    protected int                                              lastSectionId  = -1;
    /**
     * Pager position last passed to sectionChanged, or -1 if none yet; loadSections restores it
     * and requiresSectionChange reads the page at this index.
     */
    protected int                                              lastPageNumber = -1;
    /**
     * True only while onPageSelected runs sectionChanged, so the tab.select() calls made there are
     * not treated as user taps that should move the pager again.
     */
    protected boolean                                          isFromPageSwipe = false;
    public    Listeners.Listener_NewContent                    mNewContent;


    //ThinToolBar
    protected View mThinToolBar;
    protected TextView mTodaysDate;
    protected TextView mLastUpdated;
    /**
     * Chooses between the thin toolbar and the tab strip; it is saved in onSaveInstanceState and
     * must be set before setupComponents runs, because that method and most others branch on it.
     */
    public boolean usesThinToolBar = false;



    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        View rootView = super.onCreateView(inflater,container,savedInstanceState);

        try{
            mSectionPager = (rootView.findViewById(R.id.sectionPaging_sectionPager));

            mSectionsTabStrip = (rootView.findViewById(R.id.sectionPaging_sectionsTabLayout));
            // Gives the tab strip the same "Advert" name that interstitial pages carry in
            // loadSections.
            mSectionsTabStrip.mIgnoreType = "Advert";
            mLoadingSpinner = rootView.findViewById(R.id.loadingSpinner);

            // The thin-bar text views are looked up inside the thin bar; if any lookup throws, the
            // remaining fields stay null and the error is only printed.
            mThinToolBar = rootView.findViewById(R.id.sectionPaging_thinToolBar);
            mTodaysDate = mThinToolBar.findViewById(R.id.sectionPaging_todaysDate);
            mLastUpdated = mThinToolBar.findViewById(R.id.sectionPaging_lastUpdated);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{

            // The mode is restored before setupComponents, which decides here which bar to show
            // and whether to attach a tab listener.
            if(savedInstanceState != null){
                if(savedInstanceState.containsKey("usesThinToolBar")){
                    usesThinToolBar = savedInstanceState.getBoolean("usesThinToolBar");
                }
            }

            setupComponents();
        } catch (final Exception ex){
            ex.printStackTrace();
        }
    }

    protected void setupComponents(){
        try{
            // The density scale is passed to the listener, which loadSections hands to the
            // adapter; toolbars only hide and reappear on scroll in landscape, so in portrait they
            // stay put.
            mScrollListener = new HidingScrollListener(StaticUtils.getScreenDensityScale(getActivity())) {
                @Override
                public void onHide() {
                    //only hide if we're in landscape orientation
                    try{
                        if(Fragment_Sections_Paginated.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                            hideToolbars();
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onShow() {
                    //only re-show in landscape orientation
                    try{
                        if(Fragment_Sections_Paginated.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                            showToolbars();
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            mSectionChangeListener = new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}

                @Override
                public void onPageScrollStateChanged(final int state) {}

                @Override
                public void onPageSelected(final int position) {
                    try {
                        // The flag brackets the call so that tab selections made inside
                        // sectionChanged are ignored by the tab listener and do not move the pager
                        // a second time.
                        isFromPageSwipe = true;

                        sectionChanged(position);

                        isFromPageSwipe = false;
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            //
            if(!usesThinToolBar){
                // Tab-strip mode: the thin bar is hidden and tab taps are wired to move the pager.
                if(mThinToolBar.getVisibility() != View.GONE) mThinToolBar.setVisibility(View.GONE);
                //
                mTabSelectedListener = new TabLayout.OnTabSelectedListener() {

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        try{
                            // Selections caused by a page swipe are skipped here; only direct taps
                            // navigate.
                            if(!isFromPageSwipe){
                                CharSequence tabText = tab.getText();
                                //
                                if (tabText != null) {
                                    String sectionName = "";
                                    // Looks up the name of the last highlighted section by id; it
                                    // stays empty if lastSectionId is -1 or no available section
                                    // has that id.
                                    for(Section section : application.mSectionsHandler.mAvailableSections){
                                        if(section.sectionId == lastSectionId) sectionName = section.name;
                                    }
                                    //
                                    String stringTabText = tabText.toString();
                                    // Only a tab for a different section moves the pager, so
                                    // tapping the current section's tab leaves the reader on its
                                    // current page rather than jumping to that section's first
                                    // page.
                                    if(!stringTabText.equalsIgnoreCase(sectionName)){
                                        int pos=0;
                                        // pos becomes the index of the first page whose name
                                        // matches the tab text without regard to case; if no page
                                        // matches, pos ends at the list size.
                                        loopSectionPages: for(SectionPage sectionPage : mSectionPages){
                                            if(stringTabText.equalsIgnoreCase(sectionPage.name)) break loopSectionPages;
                                            pos++;
                                        }
                                        mSectionPager.setCurrentItem(pos,false);
                                    }
                                }
                            }
                        } catch (final Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {}

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {}

                };
                mSectionsTabStrip.setOnTabSelectedListener(mTabSelectedListener);
                //
            } else {
                //
                mSectionsTabStrip.setVisibility(View.GONE);
                // Thin-bar mode: the tab strip is hidden and never gets a listener, and the thin
                // bar is filled for position 0 with no section, which shows the last-updated text.
                if(mThinToolBar.getVisibility() != View.VISIBLE) mThinToolBar.setVisibility(View.VISIBLE);
                updateThinToolBar(0,null);
                //
            }
            // Readiness is signalled only after the listeners exist, because loadSections hands
            // mScrollListener and mSectionChangeListener to the adapter and pager.
            if(mReadyListener != null){
                mReadyListener.ready();
            }
        } catch (final Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void loadContent() {
        //Not required yet
    }

    @Override
    public void loadSections(final Toolbar toolbar, final ArrayList<Section> sections){
        try{
            mToolbar = toolbar;
            //
            if(sections != null ){
                //set the sections
                mSections = sections;
                final int length = sections.size();
                //
                if(length > 0){
                    //get all pages from list of sections
                    final ArrayList<SectionPage> pages = new ArrayList<>();
                    // Pages are gathered section by section in list order; a section whose
                    // template handler returns null or no pages adds nothing.
                    for(Section section : sections){
                        final ArrayList<SectionPage> sectionPages = application.mTemplateHandler.getSectionPages(section);
                        if(sectionPages != null && sectionPages.size() > 0) pages.addAll(sectionPages);
                    }
                    //
                    mSectionsAdapter = new Adapter_Sections_Paginated(getChildFragmentManager());
                    //
                    //add front articles from all sections unless phone
                    if(pages != null){
                        // The first page overall; if no section yielded a page, get(0) throws and
                        // the outer catch ends the load before any adapter is attached.
                        SectionPage sectionPage = pages.get(0);
                        String firstSection = sectionPage.template;
                        // The front page is reworked only on non-phone devices and only when the
                        // first page uses the Editorial_Front_A template.
                        if(firstSection.equalsIgnoreCase("Editorial_Front_A") && !application.isPhone){
                            final ArrayList<Article> firstArticleFromEachSection = new ArrayList<>();
                            //add articles to list
                            mSectionsAdapter.mArticleCss = application.getArticleCss();
                            for(Section section : sections){
                                // Collects the lead article of each section that has articles, so
                                // index 0 is the first such section's lead, index 1 the second's,
                                // and so on.
                                if(section.Articles != null && section.Articles.size() > 0) firstArticleFromEachSection.add(section.Articles.get(0));
                            }
                            //
                            firstArticleFromEachSection.trimToSize();
                            final ArrayList<Article> pageArticles = sectionPage.articles;
                            // Each insert-then-remove replaces one slot in the front page's own
                            // article list: inserting at 0 pushes the old slot 0 to index 1, which
                            // is then removed. With four leads in portrait, slots 0, 1 and 3
                            // become the leads of the second, third and fourth sections.
                            if(firstArticleFromEachSection.size() > 1){
                                pageArticles.add(0, firstArticleFromEachSection.get(1));
                                pageArticles.remove(1);
                            }
                            //
                            if(firstArticleFromEachSection.size() > 2){
                                pageArticles.add(1, firstArticleFromEachSection.get(2));
                                pageArticles.remove(2);
                            }
                            //
                            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                                // Portrait replaces slot 3 with the fourth lead once there are at
                                // least four leads.
                                if(firstArticleFromEachSection.size() > 3){
                                    pageArticles.add(3, firstArticleFromEachSection.get(3));
                                    pageArticles.remove(4);
                                }
                            } else {
                                // Landscape places the fourth lead in slot 2, and only once there
                                // are at least five leads.
                                if(firstArticleFromEachSection.size() > 4){
                                    pageArticles.add(2, firstArticleFromEachSection.get(3));
                                    pageArticles.remove(3);
                                }
                            }
                            //
                        }
                        //
                    }
                    //
                    ArrayList<SectionPage> sectionsWithAdverts = null;
                    //insert section interstitial adverts between pages
                    if(StaticUtils.isConnected(application) && application.isAdsEnabled){
                        // Interstitials are inserted only when online, ads are on, the config has
                        // a section-interstitial entry, and its frequency is positive; otherwise
                        // the plain page list is used.
                        if (application.mAppConfig != null) {
                            AppConfig_Adverts adverts = application.mAppConfig.mAdverts;
                            if (adverts != null) {
                                if (adverts.mSectionInterstitial != null) {
                                    AppConfig_Advert sectionInterstitialConfig = adverts.mSectionInterstitial;
                                    if (sectionInterstitialConfig.mFreq > 0) {
                                        sectionsWithAdverts = new ArrayList<>();
                                        SectionInterstitial sectionInterstitial = new SectionInterstitial();
                                        // A single SectionInterstitial object is reused for every
                                        // advert slot; its "Advert" name is what sectionChanged
                                        // and the tab strip check for.
                                        sectionInterstitial.name = "Advert";
                                        sectionInterstitial.mInterstitial = sectionInterstitialConfig;
                                        //
                                        int pageLength = pages.size();
                                        for(int i=0; i< pageLength; i++){
                                            SectionPage page = pages.get(i);
                                            sectionsWithAdverts.add(page);
                                            // An advert follows page 0 and every page whose index
                                            // is a multiple of the frequency. With a frequency of
                                            // 3 and seven pages, the order is P0 A P1 P2 P3 A P4
                                            // P5 P6 A.
                                            if(i == 0 || (i > 0 && i % sectionInterstitialConfig.mFreq == 0)){
                                                sectionsWithAdverts.add(sectionInterstitial);
                                            }
                                        }
                                        sectionsWithAdverts.trimToSize();
                                    }
                                }
                            }
                        }
                    }
                    //
                    if(sectionsWithAdverts == null) mSectionPages = pages;
                    else mSectionPages = sectionsWithAdverts;
                    //
                    mSectionsAdapter.mArticleClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try{
                                // Only views tagged with an Article open anything; other tags are
                                // ignored.
                                Object tag = v.getTag();
                                if(tag instanceof Article){
                                    loadArticle((Article) tag);
                                }
                            } catch(final Exception exception){
                                exception.printStackTrace();
                            }
                        }
                    };
                    //
                    if(application.isAdsEnabled && application.mAppConfig != null && application.mAppConfig.mAdverts != null){
                        // The cover wrap is passed on only when ads are enabled and the advert
                        // config exists.
                        mSectionsAdapter.mCoverWrap = application.mAppConfig.mAdverts.mCoverWrap;
                    }
                    //
                    mSectionsAdapter.mScrollListener = mScrollListener;
                    int actionBarSize = ProStaticUtils.getActionBarHeight(application);
                    //
                    mSectionsAdapter.mActionBarHeight = actionBarSize;
                    // The tab height comes from a different dimension in each mode, so the adapter
                    // allows for whichever bar is showing.
                    if(!usesThinToolBar) mSectionsAdapter.mTabHeight = application.getResources().getDimensionPixelSize(R.dimen.tab_strip);
                    else mSectionsAdapter.mTabHeight = getResources().getDimensionPixelSize(R.dimen.thinTab_strip);
                    //
                    if(application.mAppConfig != null)
                        mSectionsAdapter.mTemplatesConfig = application.mAppConfig.mTemplate;
                    //
                    application.mSectionsHandler.mSectionPages = mSectionPages;
                    //
                    mSectionsAdapter.mSections = mSectionPages;
                    // The same listener built in setupComponents is removed and then set again
                    // each time sections are loaded.
                    mSectionPager.removeOnPageChangeListener(mSectionChangeListener);
                    mSectionPager.setOnPageChangeListener(mSectionChangeListener);
                    //
                    mSectionsAdapter.mOrientation = application.getResources().getConfiguration().orientation;
                    //
                    mSectionPager.setAdapter(mSectionsAdapter);
                    // The tabs are generated from the pager's adapter only in tab-strip mode.
                    if(!usesThinToolBar)mSectionsTabStrip.setupWithViewPager(mSectionPager);
                    //
                    if(lastPageNumber == -1 || lastPageNumber > mSections.size()) lastPageNumber =0;
                    //
                    mSectionPager.setCurrentItem(lastPageNumber,false);
                    // Keeps one page on each side of the current one alive.
                    mSectionPager.setOffscreenPageLimit(1);
                    //update the tab strip according to which section shown
                    sectionChanged(lastPageNumber);
                    // The spinner is hidden only after the whole page list and adapter have been
                    // built; an exception earlier leaves it as it was.
                    hideLoadingSpinner();
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void sectionChanged(final int index) {
        try{
            // The index is stored first, so lastPageNumber follows the pager even if a later step
            // throws.
            lastPageNumber = index;
            // The guard checks the section list, but the lookup below uses the page list, so an
            // index outside mSectionPages throws and is caught.
            if(mSections != null && mSections.size() > 0){
                //
                SectionPage sectionPage = mSectionPages.get(index);
                if(sectionPage != null){
                    //
                    Section section = null;
                    String sectionName;

                    // The page's name is matched against the available sections without regard to
                    // case, keeping the first match; section stays null when none matches.
                    loopAvailableSections: for(Section thisSection : application.mSectionsHandler.mAvailableSections){
                        if(thisSection.name.equalsIgnoreCase(sectionPage.name)){
                            section = thisSection;
                            break loopAvailableSections;
                        }
                    }
                    if(!usesThinToolBar){
                        // Every tab whose text equals the section name is selected; the
                        // isFromPageSwipe flag stops these selections from moving the pager when
                        // they come from a swipe.
                        if(mSectionsTabStrip != null && mSectionsTabStrip.mTabs != null && section != null){
                            for(TabLayout.Tab tab : mSectionsTabStrip.mTabs){
                                if(tab.getText() != null){
                                    sectionName = tab.getText().toString();
                                    if(sectionName.equalsIgnoreCase(section.name)) tab.select();
                                }
                            }
                            //
                            if(section.sectionColour != -2){
                                // A colour of -2 falls back to mDefaultTabColour and the scroller
                                // foreground colour; otherwise the strip takes the section colour,
                                // and the indicator uses a darker shade of whichever colour
                                // applies.
                                mSectionsTabStrip.setBackgroundColor(section.sectionColour);
                                mSectionsTabStrip.setSelectedTabIndicatorColor(application.mStyleHandler.getDarkerColour(section.sectionColour));
                            } else {
                                //
                                mSectionsTabStrip.setBackgroundColor(mDefaultTabColour);
                                mSectionsTabStrip.setSelectedTabIndicatorColor(application.mStyleHandler.getDarkerColour(application.mStyleHandler.getScrollerForegroundColour()));
                            }
                            // lastSectionId is only updated here, in tab-strip mode when a section
                            // was found.
                            lastSectionId = section.sectionId;
                        }
                    } else {
                        // In thin-bar mode the thin bar is refreshed instead, even when section is
                        // null.
                        updateThinToolBar(index, section);
                    }

                    //Intercepter advert page
                    if(!sectionPage.name.equalsIgnoreCase("Advert")){
                        // Content page: bars return, the new-content indicator is shown, listeners
                        // are told this is not an advert, and the swipe is tracked.
                        showToolbars();
                        if(mNewContent != null) mNewContent.newContentShowHide(true);
                        //update navigation listener
                        if(mSectionNavigationListener != null) mSectionNavigationListener.sectionNavigated(sectionPage.name,false);
                        //Track the sections if they are swiped through
                        trackSectionSwipe(sectionPage);
                    } else {
                        // Advert page: bars are hidden, the new-content indicator is hidden, the
                        // listener gets true for an advert, and an interstitial view is tracked
                        // instead of a swipe.
                        hideToolbars();
                        if(mNewContent != null) mNewContent.newContentShowHide(false);
                        //update navigation listener
                        if(mSectionNavigationListener != null) mSectionNavigationListener.sectionNavigated(sectionPage.name,true);
                        //tracking
                        if(application.mTrackingHandler != null)application.mTrackingHandler.trackSectionInterstitial(sectionPage.name);
                    }
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }


    protected void updateThinToolBar(final int position, final Section section){
        try{
            // Formats today's date as weekday, short month, day and year in the default locale; it
            // is refreshed on every call.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM dd, yyyy");
            String todaysDate = sdf.format(new Date());
            mTodaysDate.setText(todaysDate);
            //
            if(position == 0){
                // Text colour rule: position 0 always uses the app font colour; later pages use
                // the section colour unless it is -2 or there is no section, in which case the
                // tint colour is used.
                mLastUpdated.setTextColor(application.mStyleHandler.getAppFontColour());
            } else if(section != null && section.sectionColour != -2) {
                mLastUpdated.setTextColor(section.sectionColour);
            } else {
                mLastUpdated.setTextColor(application.mStyleHandler.getTintColour());
            }
            //
            if(section == null){
                // With no section, and also for front pages, the text shows the last-updated time.
                updateLastUpdated(position);
            } else {
                SectionPage sectionPage = mSectionPages.get(position);
                if(sectionPage != null){
                    if(sectionPage.template.equalsIgnoreCase("Editorial_SectionPage_A")){
                        // Shows the position of the page's first article within its section. If
                        // that article is at index 2 of 10, the text reads "Name: 3 <xOfY> 10"; if
                        // it is not found, indexOf gives -1 and the count shows 0.
                        int articlesLength = section.Articles.size();
                        int articlesIndex = section.Articles.indexOf(sectionPage.articles.get(0)) + 1;
                        mLastUpdated.setText(section.name + ": " + articlesIndex + " " + application.getTranslatedString(R.string.editorial_xOfY) + " " + articlesLength);
                    } else if(sectionPage.template.equalsIgnoreCase("Editorial_Front_A")){
                        updateLastUpdated(position);
                    } else {
                        // Other templates clear the text.
                        mLastUpdated.setText("");
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void updateLastUpdated(final int position){
        try{
            // Reads the stored update time, written as yyyyMMddHHmmss, from the private
            // "prefsFile" preferences.
            SharedPreferences pref = getActivity().getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
            String lastUpdateTime = pref.getString("lastUpdateTime","");
            // A missing or empty value leaves the previous text in place; a value that cannot be
            // parsed throws and is caught, with the same result.
            if(!TextUtils.isEmpty(lastUpdateTime)){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Calendar update = Calendar.getInstance();
                Date formattedDate = sdf.parse(lastUpdateTime);
                update.setTime(formattedDate);
                String lastUpdate;
                // An update from today shows the translated "today at" text with hours and
                // minutes; any other day shows day, full month name and year.
                if (DateUtils.isToday(update.getTimeInMillis())) {
                    sdf.applyPattern("HH:mm");
                    lastUpdate = application.getTranslatedString(R.string.editorial_todayAt) + " " + sdf.format(formattedDate);
                } else {
                    sdf.applyPattern("dd MMMM yyyy");
                    lastUpdate = sdf.format(formattedDate);
                }
                mLastUpdated.setText(application.getTranslatedString(R.string.editorial_updated) + ": " + lastUpdate);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void showToolbars(){
        try{
            //animate the bar back onto the screen
            mToolbar.animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    try{
                        // Made visible at the start, so the bar can be seen while it slides in
                        // after hideToolbars set it to GONE.
                        mToolbar.setVisibility(View.VISIBLE);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try{
                        //animate the tab strip back onto the screen
                        if(!usesThinToolBar)mSectionsTabStrip.animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                try{
                                    mSectionsTabStrip.setVisibility(View.VISIBLE);
                                } catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void hideToolbars(){
        try{
            if(!usesThinToolBar){
                if(mSectionsTabStrip != null && mSectionsTabStrip.mTabs != null){
                    //animate the bar off the screen
                    mSectionsTabStrip.animate().translationY(-mSectionsTabStrip.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            try{
                                mSectionsTabStrip.setVisibility(View.GONE);
                                //animate the bar off the screen
                                mToolbar.animate().translationY(-mToolbar.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        try{
                                            mToolbar.setVisibility(View.GONE);
                                        } catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                //animate the bar off the screen
                mToolbar.animate().translationY(-mToolbar.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        try{
                            mToolbar.setVisibility(View.GONE);
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void showLoadingSpinner(){
        try{
            // The visibility check happens when the method is called, but the change is posted to
            // the view's queue, so it takes effect on a later pass of the UI thread.
            if(mLoadingSpinner.getVisibility() != View.VISIBLE){
                mLoadingSpinner.post(new Runnable() {
                    @Override
                    public void run() {

                        try{
                            mLoadingSpinner.setVisibility(View.VISIBLE);
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }
    protected void hideLoadingSpinner(){
        try{
            // Same pattern as showLoadingSpinner: checked now, and set to GONE later through the
            // view's queue.
            if(mLoadingSpinner.getVisibility() != View.GONE){
                mLoadingSpinner.post(new Runnable() {
                    @Override
                    public void run() {

                        try{
                            mLoadingSpinner.setVisibility(View.GONE);
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void jumpToSection(final Section section) {
        //
        if(section != null){
            try{
                int pos=0;
                //
                loopSectionPages: for(SectionPage sectionPage : mSectionPages){
                    if(section.name.equalsIgnoreCase(sectionPage.name)) break loopSectionPages;
                    pos++;
                }
                //
                mSectionPager.setCurrentItem(pos, false);
            } catch(final Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void reloadSections(){
        try{
            if(mSections != null && mSections.size() > 0){
                // Reloading jumps to the first page of the first section.
                Section seccy = mSections.get(0);
                //refresh section
                jumpToSection(seccy);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void onSpecificConfigurationChangesRequired(final Configuration newConfig) {
        try{
            if(application.mAppConfig != null){
                String FRONT_TEMPLATE = "Editorial_";
                //check for specific templateGroup settings then
                if(application.mAppConfig.mTemplate.mGroup.mStandard.startsWith(FRONT_TEMPLATE)){
                }
            }
        } catch (final Exception ex){
            ex.printStackTrace();
        }
    }

    public boolean requiresSectionChange(final Section newSection) {
        // Returns boolean value determining if a new section is required because the current section does not match the new one
        boolean requiresChange = false;
        //
        try{
            // Returns true only when the current page maps to an available section whose name
            // differs, case-sensitively, from newSection's name; otherwise it returns false.
            if(mSections != null && mSections.size() > 0){
                //
                SectionPage sectionPage = mSectionPages.get(lastPageNumber);
                if(sectionPage != null){

                    //
                    Section section = null;
                    //
                    loopAvailableSections: for(Section thisSection : application.mSectionsHandler.mAvailableSections){
                        if(thisSection.name.equalsIgnoreCase(sectionPage.name)){
                            section = thisSection;
                            break loopAvailableSections;
                        }
                    }
                    //
                    if(section != null && !section.name.equals(newSection.name)){
                        //require section change as different sections from that loaded
                        requiresChange = true;
                    }
                }
            }
        } catch (final Exception ex){
            ex.printStackTrace();
        }
        //
        return requiresChange;
    }

    @Override
    public void cancelLoading(final boolean shouldCancel) {
        try{
            // Does nothing until loadSections has created an adapter.
            if(mSectionsAdapter != null) mSectionsAdapter.cancelSectionLoading(shouldCancel);
        } catch (final Exception ex){
            ex.printStackTrace();
        }
    }

    protected void loadArticle(final Article selectedArticle) {
        try{
            // Phones always open the article through the application.
            if(application.isPhone){
                application.loadArticle(getActivity(),selectedArticle);
            } else {
                if(application.mAppConfig != null){
                    String FRONT_TEMPLATE = "Editorial_";
                    String standardTemplate = application.mAppConfig.mTemplate.mGroup.mStandard;
                    //check for specific templateGroup settings then
                    if(standardTemplate.startsWith(FRONT_TEMPLATE)){
                        boolean shouldContinue = true;
                        int pageNumber = 0;
                        //we need to check which template & which page corresponds to said template so can navigate
                        //get all pages for sections that article belongs to
                        ArrayList<SectionPage> pages = mSectionsAdapter.mSections;
                        // pageNumber counts pages until the first standard-template page
                        // containing an article with the same uniqueId, ignoring case; if none
                        // holds it, pageNumber ends at the page count.
                        loopSectionPages: for(SectionPage page : pages){
                            if(page.articles != null && page.articles.size() > 0){
                                for(Article article : page.articles){
                                    //stop at the standard template page that holds the selected article
                                    if(article.uniqueId.equalsIgnoreCase(selectedArticle.uniqueId) && page.template.equalsIgnoreCase(standardTemplate)){
                                        shouldContinue = false;
                                        break loopSectionPages;
                                    }
                                }
                            }
                            //
                            if(shouldContinue){
                                //
                                pageNumber++;
                            }
                        }
                        //
                        mSectionPager.setCurrentItem(pageNumber, false);
                    } else {
                        application.loadArticle(getActivity(),selectedArticle);
                    }
                }
            }
        } catch(final Exception exception){
            exception.printStackTrace();
        }
    }

    @Override
    public void applyTheme() {
        try{
            int tabTextColour;
            int currentTabTextColour;
            //
            tabTextColour = getResources().getColor(R.color.ScrollerForeColor);
            // Resource colours are applied first; when an app config exists they are replaced
            // below by the style handler's colours.
            mDefaultTabColour =getResources().getColor(R.color.ScrollerBgColor);
            //
            if(!usesThinToolBar){
                //
                mSectionsTabStrip.setBackgroundColor(mDefaultTabColour);
                mSectionsTabStrip.setTabTextColors(tabTextColour, tabTextColour);
                //
                if(application.mAppConfig != null){
                    //
                    int normalColour = application.mStyleHandler.getScrollerForegroundColour();
                    int r = Color.red(normalColour);
                    int g = Color.green(normalColour);
                    int b = Color.blue(normalColour);
                    int alpha = Color.alpha(normalColour);
                    // Inactive tab text uses the scroller foreground at half opacity with integer
                    // halving, so an alpha of 255 becomes 127, while the selected tab keeps full
                    // opacity.
                    normalColour = Color.argb(Math.round(alpha / 2), r, g, b);
                    //
                    currentTabTextColour = application.mStyleHandler.getScrollerForegroundColour();
                    mSectionsTabStrip.setTabTextColors(normalColour, currentTabTextColour);
                    // This becomes the fallback background that sectionChanged uses for sections
                    // coloured -2.
                    mDefaultTabColour = application.mStyleHandler.getScrollerBackgroundColour();
                    //
                    final Typeface typeface = application.mStyleHandler.mAppTypeface;
                    if(typeface != null){
                        mSectionsTabStrip.setTypeface(typeface);
                    }
                }
            } else {
                //
                mTodaysDate.setTextColor(application.mStyleHandler.getAppFontColour());
                // Thin-bar mode only styles the date and last-updated text with the app colours
                // and font.
                application.mStyleHandler.applyAppFont(mTodaysDate);
                //
                mLastUpdated.setTextColor(application.mStyleHandler.getHeaderForegroundColour());
                application.mStyleHandler.applyAppFont(mLastUpdated);
            }
        } catch (final Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saved so onActivityCreated can restore the toolbar mode before setupComponents runs.
        outState.putBoolean("usesThinToolBar",usesThinToolBar);
        super.onSaveInstanceState(outState);
    }

    /**
     * True between onPause and onResume; swipe tracking is skipped while it is set.
     */
    protected boolean isPaused = false;

    @Override
    public void onResume() {
        super.onResume();

        try{
            isPaused = false;
        } catch (final Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {

        try{
            // Set before the superclass pause, so tracking from page changes during the pause is
            // suppressed.
            isPaused = true;
        } catch (final Exception ex){
            ex.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_sections_paginated;
    }

    /**
     * Name of the last section tracked, so paging within one section, or moving through an advert
     * and back into it, is tracked only once.
     */
    protected String mLastSectionName;

    /**
     * Tracks whenever the Section is changed for what ever reason (Ex: Horizontal scrolling, Selecting a the tabs)
     * @param sectionPage
     */
    protected void trackSectionSwipe(final SectionPage sectionPage) {
        try{
            // Tracks only when resumed and when the page's section name differs, ignoring case,
            // from the last one tracked; the name is updated even when there is no tracking
            // handler.
            if(!isPaused && !sectionPage.name.equalsIgnoreCase(mLastSectionName)){
                if(application.mTrackingHandler != null)application.mTrackingHandler.trackSectionSwipe(sectionPage);
                mLastSectionName = sectionPage.name;
            }
        } catch(final Exception ex){
            ex.printStackTrace();
        }
    }
}
