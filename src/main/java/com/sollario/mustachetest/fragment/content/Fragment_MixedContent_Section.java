/*
 * Drives a section screen as one horizontal pager whose pages are built from flat-plan templates
 * in the app config. loadContent fills the adapter with {template, item} pairs, where the item is
 * a Section page, an Article page (when swiping into articles is on) or an interstitial advert
 * page, and it can insert interstitials at a set frequency. Pager page changes go through
 * pageChanged, which sets the current section, selects the matching tab, updates the progress bar
 * and shows or hides the header. Tab taps and menu taps go the other way and move the pager to a
 * matching page. The pager listener is registered in init, so init must run before page changes
 * reach pageChanged, and loadContent must run before the tabs and pages exist.
 */
package com.sollario.mustachetest.fragment.content;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.widget.NewContentView;
import com.sollario.infinitypro.widget.TypefaceTabLayout;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Section;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.mustachetest.object.MustacheInterstitial;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_Scroller;
import com.sollario.mustachetest.widget.PagerProgressBar;
import com.sollario.readersdk.widgets.FontCache;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Stack;

public class Fragment_MixedContent_Section extends Fragment_Mixed_Content {

    /**
     * Read from the config settings only when the adapter is first created in loadContent. When
     * true, article pages follow their section pages and the progress bar is shown; when false,
     * section interstitials may be inserted instead.
     */
    protected boolean swipeToArticles;

    /**
     * Its mItems list holds Object[] pairs: index 0 is the flat-plan template and index 1 is the
     * Section, Article or MustacheInterstitial shown on that page.
     */
    protected Adapter_Mixed_Section mAdapter;
    protected ViewPager mViewPager;
    protected ViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * When set, pageChanged reports the article for each page to it: null for the home page, a
     * section's first article for a section page, or the article itself for an article page.
     */
    public Listeners.Listener_ArticleHandler mSelectedArticlesHandler;
    /**
     * The section of the page on screen. It is set to null on interstitial pages, and loadContent
     * uses null to mean no page has been shown yet.
     */
    public Section mCurrentSection;
    protected Article mSelectedArticle;
    /**
     * Set to true for the length of pageChanged, so that the tab it selects in updateSelection
     * does not make onTabSelected move the pager a second time.
     */
    protected boolean isFromPageSwipe = false;

    protected MixedSectionsHandler mSectionsHandler;

    protected boolean hasHomePage = false;

    protected View mSectionsTabContainer;
    protected View mSectionsTabKeyLine;

    protected TypefaceTabLayout mTabStrip;
    protected TabLayout.OnTabSelectedListener mTabSelectedListener;

    /**
     * Section id of the last section passed to updateSelection, or -1 if there is none yet.
     * onTabSelected and onResume map it back to a section name.
     */
    protected int lastSectionId = -1;

    protected LinearLayout mTabsProgressContainer;
    protected PagerProgressBar mPagerProgressBar;

    public NewContentView mNewContentView;

    protected AppConfig_Scroller mScrollerConfig;


    /**
     * Tab container top margin saved while an interstitial hides the header, so
     * modifyHeaders(true) can restore it. -1 means nothing is saved.
     */
    protected int mRecordedMagin2 = -1;
    /**
     * Last position seen by pageChanged. Comparing it with the new position gives the swipe
     * direction.
     */
    protected int mPrevPosition = -1;
    /**
     * Direction of the last page change. The advert listener's changePageCommand uses it to move
     * one more page the same way.
     */
    protected boolean mSwipeToRight = true;

    /**
     * Applies the scroller theme once the activity exists. Errors are printed, not rethrown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            //Setup the theme
            applyTheme();
        }catch(Exception ex){ex.printStackTrace();}
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout given by getLayout. The views below are looked up in it,
        // and each may be null if the layout lacks that id.
        View rootView = super.onCreateView(inflater,container,savedInstanceState);
        try {

            //Now init your objects and UI controls here
            mSectionsTabContainer = rootView.findViewById(R.id.mainActivity_sectionsTabContainer);
            mSectionsTabKeyLine = rootView.findViewById(R.id.mainActivity_sectionsTab_keyLine);
            mTabsProgressContainer = (LinearLayout) rootView.findViewById(R.id.mainActivity_tabsProgressContainer);
            mTabStrip = (TypefaceTabLayout) rootView.findViewById(R.id.mainActivity_sectionsTabLayout);
            mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
            mPagerProgressBar = (PagerProgressBar) rootView.findViewById(R.id.mainActivity_pageProgressContainer);
            mNewContentView = (NewContentView) rootView.findViewById(R.id.mainActivity_newContent);
        }catch(Exception ex){ex.printStackTrace();}
        return rootView;
    }

    /**
     * Hooks up the tab listener and the pager listener. Each is attached only if onCreateView
     * found its view.
     */
    @Override
    public void init(Activity context) {
        try {
            // Cast to the mixed handler so pageChanged can use mMappedSections to find an
            // article's section.
            mSectionsHandler = (MixedSectionsHandler) mMustacheApplication.mSectionsHandler;

            if(mTabStrip != null){
                mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        try {
                            // Runs only when a user selects a tab. Tab selections made by
                            // updateSelection during pageChanged are skipped.
                            if (!isFromPageSwipe) {
                                CharSequence tabChars = tab.getText();
                                if (tabChars != null) {
                                    String sectionName = "";
                                    // Finds the name of the section last shown. If the tapped tab
                                    // already names it, the pager stays where it is, so a tab
                                    // selected while already on that section does not jump back to
                                    // the section page.
                                    for (Section tempSec : mMustacheApplication.mSectionsHandler.mAvailableSections) {
                                        if (tempSec.sectionId == lastSectionId) {
                                            sectionName = tempSec.name;
                                        }
                                    }

                                    String tabText = tabChars.toString();
                                    if (!tabText.equalsIgnoreCase(sectionName)) {
                                        // Linear search for the first Section page whose name
                                        // matches the tab text, ignoring case. Article and
                                        // interstitial pairs only advance the index.
                                        int index = 0;
                                        for (Object obb : mAdapter.mItems) {
                                            if (obb instanceof Object[]) {
                                                Object[] pair = (Object[]) obb;
                                                if(pair[1] instanceof Section) {
                                                    Section tempSec = (Section) pair[1];
                                                    if (tabText.equalsIgnoreCase(tempSec.name)) {
                                                        break;
                                                    }
                                                }
                                            }
                                            index++;
                                        }
                                        mViewPager.setCurrentItem(index);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                };
                mTabStrip.setOnTabSelectedListener(mTabSelectedListener);
            }

            if(mViewPager != null){
                mPageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                    @Override
                    public void onPageSelected(int position) {
                        try{
                            pageChanged(position);
                        }catch(Exception ex){ex.printStackTrace();}
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {}
                };
                mViewPager.setOnPageChangeListener(mPageChangeListener);
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Styles the tab strip and keyline from the scroller config. With no scroller config the tab
     * strip is hidden, and the keyline is hidden when there is no config or its type is "none".
     */
    @Override
    public void applyTheme() {
        try {
            mScrollerConfig = mMustacheApplication.mAppConfigRoot.mScroller;

            if(mTabStrip != null){
                if(mScrollerConfig != null) {
                    mTabStrip.setBackgroundColor(mScrollerConfig.mBackgroundColour);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTabStrip.getLayoutParams();

                    // The config height is in density-independent units and is scaled to pixels.
                    // For example, 48 at density 2.0 gives 96 px. A result of 0 leaves the
                    // layout's own height in place.
                    int height = Math.round(mScrollerConfig.mScrollerHeight * mScreenDensityScale);
                    if(height != 0){
                        params.height = height;
                    }

                    // The underline indicator is made transparent, so only the text colours and
                    // the per-tab background selectors set in loadContent show which tab is
                    // selected.
                    mTabStrip.setSelectedTabIndicatorColor(Color.TRANSPARENT);

                    int selectedText = mScrollerConfig.mSelectedForegroundColour;
                    // A selected colour of 0 (unset) falls back to black, so selected text is not
                    // fully transparent.
                    if(selectedText == 0){
                        selectedText = Color.BLACK;
                    }
                    mTabStrip.setTabTextColors(mScrollerConfig.mForegroundColour, selectedText);
                    mSectionsTabContainer.setBackgroundColor(mScrollerConfig.mBackgroundColour);

                    if(mScrollerConfig.mFont != null){
                        // The config font name is looked up in the fonts map to get an asset path.
                        // An unknown name or an empty path keeps the current typeface, but the
                        // text size is still applied.
                        if(mMustacheApplication.mFontsHelper.mFontsMap.containsKey(mScrollerConfig.mFont.mName)) {
                            String fontPath = "";
                            fontPath = mMustacheApplication.mFontsHelper.mFontsMap.get(mScrollerConfig.mFont.mName);
                            if(!TextUtils.isEmpty(fontPath)) {
                                mTabStrip.setTypeface(FontCache.get(fontPath, getActivity(), true));
                            }
                        }

                        // Font size is multiplied by the screen density scale, just like the
                        // heights above.
                        float textSize = (mScreenDensityScale * mScrollerConfig.mFont.mSize);
                        mTabStrip.setTextSize(textSize);
                    }
                }else{
                    mTabStrip.setVisibility(View.GONE);
                }
            }

            if(mSectionsTabKeyLine != null){
                // Keyline height and its top and bottom margins are all config values scaled by
                // density. For example, padding 4 at density 3.0 gives 12 px on each side.
                if(mScrollerConfig != null && !mScrollerConfig.mKeylineType.equals("none")) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSectionsTabKeyLine.getLayoutParams();
                    params.height = Math.round(mScrollerConfig.mKeylineHeight * mScreenDensityScale);
                    mSectionsTabKeyLine.setBackgroundColor(mScrollerConfig.mKeylineColour);

                    int padding = Math.round(mScrollerConfig.mKeylinePadding * mScreenDensityScale);
                    params.topMargin = padding;
                    params.bottomMargin = padding;
                }else{
                    mSectionsTabKeyLine.setVisibility(View.GONE);
                }
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Builds the page list from the config flat plans and the available sections, then hands it to
     * the adapter. The adapter and its listeners are created only on the first call; later calls
     * only rebuild the items. Does nothing while the fragment is not attached.
     */
    @Override
    public void loadContent(boolean getNewSection) {
        try {
            if (isAdded()) {
                if (mAdapter == null) {
                    mAdapter = new Adapter_Mixed_Section(getChildFragmentManager());

                    if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSettings != null) {
                        swipeToArticles = mMustacheApplication.mAppConfigRoot.mSettings.mSwipeIntoArticles;
                        // The progress bar is shown and set up only when swiping into articles is
                        // on.
                        if (swipeToArticles && mPagerProgressBar instanceof PagerProgressBar) {
                            mPagerProgressBar.setVisibility(View.VISIBLE);
                            mPagerProgressBar.init(getActivity());
                        }

                        hasHomePage = mMustacheApplication.mAppConfigRoot.mSettings.mHasHomePage;
                        mAdapter.mHasHomePage = hasHomePage;
                    }

                    // Tapping a view whose tag is an Article opens that article through the
                    // application.
                    mAdapter.mArticleClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (isAdded()) {
                                    Object obb = v.getTag();
                                    if (obb instanceof Article) {
                                        Article tempArticle = (Article) obb;
                                        mMustacheApplication.loadArticle(getActivity(), tempArticle);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };

                    if(swipeToArticles) {
                        // Moves the pager to the article page that matches both MongoID and
                        // Section, ignoring case. This handler exists only when swipe-to-articles
                        // is on, since only then are there article pages.
                        mAdapter.mArticleHandler = new Listeners.Listener_ArticleHandler() {
                            @Override
                            public void articleRequested(Article article) {
                                if (article != null) {
                                    try {
                                        int index = 0;
                                        for (Object obb : mAdapter.mItems) {
                                            if (obb instanceof Object[]) {
                                                Object[] pair = (Object[]) obb;
                                                if(pair[1] instanceof Article) {
                                                    Article tempArticle = (Article) pair[1];
                                                    if (tempArticle.MongoID.equalsIgnoreCase(article.MongoID)
                                                            && tempArticle.Section.equalsIgnoreCase(article.Section)) {
                                                        break;
                                                    }
                                                }
                                            }
                                            index++;
                                        }
                                        mViewPager.setCurrentItem(index);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        };
                    }

                    mAdapter.mMustacheAdvertListener = new Listeners.Listener_MustacheAdvert() {
                        @Override
                        public void changePageCommand() {
                            try {
                               if(mViewPager != null){
                                   if(mSwipeToRight){
                                       if(mViewPager.getCurrentItem() + 1 < mViewPager.getAdapter().getCount()) {
                                           mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                                       }else{
                                           mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                                       }
                                   }else{
                                       if(mViewPager.getCurrentItem() - 1 >= 0) {
                                           mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                                       }else{
                                           mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                                       }
                                   }
                               }
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    };

                    mViewPager.setAdapter(mAdapter);
                }

                // Rebuilt on every call. If the config has no flat plans, the list stays empty and
                // the adapter is cleared.
                ArrayList<Object[]> items = new ArrayList<>();

                ArrayList<AppConfig_FlatPlan> sectionInterstitialFlatPlans = null;
                ArrayList<AppConfig_FlatPlan> articleInterstitialFlatPlans = null;

                if(mMustacheApplication.mAppConfigRoot != null &&
                        mMustacheApplication.mAppConfigRoot.mFlatplans != null) {

                    // Counts section template pages added so far. It is 0 only before the first
                    // one, which lets the "Home" plan apply to the first section when a home page
                    // is configured.
                    int index = 0;

                    // The flat-plan map is keyed first by page kind ("Home", "Sections",
                    // "Default", "Articles", the two interstitial kinds), then by section name or
                    // "Default".
                    HashMap<String, ArrayList<AppConfig_FlatPlan>> articleFlatPlans = mMustacheApplication.mAppConfigRoot.mFlatplans.get("Articles");

                    if(mMustacheApplication.mAppConfigRoot.mFlatplans.containsKey("SectionInterstitial")) {
                        if (mMustacheApplication.mAppConfigRoot.mFlatplans.get("SectionInterstitial") != null
                                && mMustacheApplication.mAppConfigRoot.mFlatplans.get("SectionInterstitial").size() > 0) {
                            // Only the "Default" entry of each interstitial kind is read, and
                            // later only its first template is used.
                            sectionInterstitialFlatPlans = mMustacheApplication.mAppConfigRoot.mFlatplans.get("SectionInterstitial").get("Default");
                        }
                    }

                    if(mMustacheApplication.mAppConfigRoot.mFlatplans.containsKey("ArticleInterstitial")) {
                        if (mMustacheApplication.mAppConfigRoot.mFlatplans.get("ArticleInterstitial") != null
                                && mMustacheApplication.mAppConfigRoot.mFlatplans.get("ArticleInterstitial").size() > 0) {
                            articleInterstitialFlatPlans = mMustacheApplication.mAppConfigRoot.mFlatplans.get("ArticleInterstitial").get("Default");
                        }
                    }

                    for (Section section : mMustacheApplication.mSectionsHandler.mAvailableSections) {
                        HashMap<String, ArrayList<AppConfig_FlatPlan>> flatplans;

                        // Plan lookup order: "Home" for the first section if a home page is
                        // configured, then "Sections", then "Default". Within the chosen map, the
                        // section's own name is tried first, then "Default".
                        if (hasHomePage && index == 0) {
                            flatplans = mMustacheApplication.mAppConfigRoot.mFlatplans.get("Home");
                            if (flatplans == null) {
                                flatplans = mMustacheApplication.mAppConfigRoot.mFlatplans.get("Sections");
                            }
                        } else {
                            flatplans = mMustacheApplication.mAppConfigRoot.mFlatplans.get("Sections");
                        }

                        if (flatplans == null) {
                            flatplans = mMustacheApplication.mAppConfigRoot.mFlatplans.get("Default");
                        }

                        if (flatplans != null) {
                            ArrayList<AppConfig_FlatPlan> availableSectionFlatPlans;
                            availableSectionFlatPlans = flatplans.get(section.name);

                            if (availableSectionFlatPlans == null) {
                                availableSectionFlatPlans = flatplans.get("Default");
                            }

                            ArrayList<AppConfig_FlatPlan> availableArticleFlatPlans;
                            // A config with flat plans but no "Articles" entry leaves the
                            // article flat plans null, so no article pages are added.
                            availableArticleFlatPlans = articleFlatPlans != null ? articleFlatPlans.get(section.name) : null;

                            if (availableArticleFlatPlans == null && articleFlatPlans != null) {
                                availableArticleFlatPlans = articleFlatPlans.get("Default");
                            }

                            // Each section template becomes one Section page. When articles are
                            // enabled, the section's article pages are added right after each of
                            // them.
                            for (AppConfig_FlatPlan template : availableSectionFlatPlans) {
                                Object[] pair = new Object[2];
                                pair[0] = template;
                                pair[1] = section;
                                items.add(pair);

                                if (section.Articles != null && section.Articles.size() > 0 &&
                                        swipeToArticles && availableArticleFlatPlans != null && availableArticleFlatPlans.size() > 0) {
                                    // The list is copied into a stack and reversed so that pop
                                    // returns articles in their original order. For example,
                                    // [A,B,C] becomes a stack with A on top, so the pops give A,
                                    // B, C.
                                    Stack<Article> articles = new Stack<>();
                                    articles.addAll(section.Articles);

                                    Collections.reverse(articles);

                                    // Counts article pages added for this section template. It
                                    // starts at 1 and sets where article interstitials go.
                                    int artCnt = 1;
                                    int frequency = -1;
                                    AppConfig_FlatPlan articleInsterstitialFP = null;

                                    if (articleInterstitialFlatPlans != null && articleInterstitialFlatPlans.size() > 0) {
                                        articleInsterstitialFP = articleInterstitialFlatPlans.get(0);

                                        if (!TextUtils.isEmpty(articleInsterstitialFP.mFrequency)) {
                                            // The frequency comes from a string, so a value that
                                            // is not a number throws and is caught by the outer
                                            // handler, and the list update is skipped. A frequency
                                            // of -1 means no article interstitials.
                                            frequency = Integer.parseInt(articleInsterstitialFP.mFrequency);
                                        }
                                    }

                                    // Each pass pops one article per article template; if a
                                    // section's article count is not a multiple of the template
                                    // count, the last pass ends once the stack is empty.
                                    while (!articles.empty()) {
                                        // Article templates are used in turn, one per article. For
                                        // example, 5 articles with templates [T1,T2] give
                                        // T1,T2,T1,T2,T1.
                                        for (AppConfig_FlatPlan articleTemplate : availableArticleFlatPlans) {
                                            if (articles.empty()) {
                                                break;
                                            }
                                            pair = new Object[2];
                                            pair[0] = articleTemplate;
                                            pair[1] = articles.pop();

                                            items.add(pair);

                                            if (frequency != -1) {
                                                boolean insertAdvert = false;

                                                // An interstitial follows any article whose count
                                                // satisfies artCnt % f == f-1. With f=3, that is
                                                // after the 2nd, 5th and 8th articles. With f=1, it
                                                // is after every article.
                                                if ((artCnt % frequency) == (frequency - 1)) {
                                                    insertAdvert = true;
                                                }

                                                if (insertAdvert) {
                                                    pair = new Object[2];
                                                    pair[0] = articleInsterstitialFP;

                                                    MustacheInterstitial mustacheInterstitial = new MustacheInterstitial();
                                                    mustacheInterstitial.isArticle = true;

                                                    pair[1] = mustacheInterstitial;
                                                    items.add(pair);
                                                }
                                            }
                                            artCnt++;
                                        }
                                    }

                                }
                                index++;
                            }
                        }
                    }

                    // Section interstitials are added only when article pages are off. They are
                    // placed among all pages already built, not per section.
                    if (items != null && items.size() > 0 && !swipeToArticles) {
                        if (sectionInterstitialFlatPlans != null && sectionInterstitialFlatPlans.size() > 0) {
                            AppConfig_FlatPlan sectionInsterstitialFP = sectionInterstitialFlatPlans.get(0);
                            if (!TextUtils.isEmpty(sectionInsterstitialFP.mFrequency)) {
                                ArrayList<Object[]> tempList = new ArrayList<>();
                                // An interstitial is added after index i when i % f == f-1. For
                                // example, with f=3 and 7 pages, one goes after pages 2 and 5
                                // (0-based), giving 9 pages in all.
                                int frequency = Integer.parseInt(sectionInsterstitialFP.mFrequency);

                                int listL1 = items.size();

                                for (int i = 0; i < listL1; i++) {
                                    tempList.add(items.get(i));

                                    // A frequency of 0 would make the modulo throw, and the outer
                                    // catch would then leave the pager without new items.
                                    if ((i % frequency) == (frequency - 1)) {
                                        Object[] pair = new Object[2];
                                        pair[0] = sectionInsterstitialFP;

                                        MustacheInterstitial mustacheInterstitial = new MustacheInterstitial();
                                        mustacheInterstitial.isArticle = false;

                                        pair[1] = mustacheInterstitial;

                                        tempList.add(pair);
                                    }
                                }

                                if (tempList.size() > 0) {
                                    items.clear();

                                    for (Object[] obb : tempList) {
                                        items.add(obb);
                                    }
                                }
                            }
                        }
                    }
                }

                // The new list replaces the old one, and the adapter is told to rebuild its pages.
                mAdapter.mItems = items;
                mAdapter.notifyDataSetChanged();

                // Posted so the work runs after the pager has taken the new items, letting the tab
                // strip read the final page titles.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mAdapter.updateContent();
                            // On the first load, the first available section becomes current, and
                            // pageChanged is called directly because setCurrentItem(0) on the page
                            // already showing does not fire onPageSelected.
                            if (mCurrentSection == null) {
                                mCurrentSection = mMustacheApplication.mSectionsHandler.mAvailableSections.get(0);
                                mViewPager.setCurrentItem(0);
                                pageChanged(0);
                            }

                            if (mTabStrip != null && mMustacheApplication.mAppConfigRoot.mScroller != null) {
                                // Rebuilds the tabs from the pager's pages. Child 0 of the tab
                                // layout holds one view per tab, and each gets a selector that
                                // uses the selected colour when pressed or selected.
                                mTabStrip.setupWithViewPager(mViewPager);

                                ViewGroup vg = (ViewGroup) mTabStrip.getChildAt(0);
                                int tabsCount = vg.getChildCount();

                                if (tabsCount > 0) {
                                    for (int j = 0; j < tabsCount; j++) {
                                        View v = vg.getChildAt(j);
                                        v.setBackgroundDrawable(mMustacheApplication.mStyleHandler.selectorBackgroundColor(
                                                mScrollerConfig.mBackgroundColour,
                                                mScrollerConfig.mSelectedBackgroundColour,
                                                mScrollerConfig.mSelectedBackgroundColour,
                                                mScrollerConfig.mSelectedBackgroundColour));
                                    }
                                }
                            }

                            if (swipeToArticles && mPagerProgressBar instanceof PagerProgressBar) {
                                mPagerProgressBar.mSectionName.setText(DateFormat.getDateInstance().format(Calendar.getInstance().getTime()));
                                setLastUpdated();
                            }

                            // Section tracking runs only if tracking is on and at least one of the
                            // three tracking services is in use.
                            if(mMustacheApplication.mUsesTracking && (
                                    mMustacheApplication.mUsesGAnalytics ||
                                            mMustacheApplication.mUsesSpring ||
                                            mMustacheApplication.mUsesATInternet)
                                    ) {
                                mMustacheApplication.mTrackingHelper.trackSection(mCurrentSection.name);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Central handler for a new page. It records the swipe direction, works out the current
     * section from the pair at that position, updates the header, progress bar and article
     * handler, and finally selects the matching tab.
     */
    protected void pageChanged(int position){
        try{
            isFromPageSwipe = true;

            if(mAdapter != null && mAdapter.getCount() > 0){
                // Equal positions leave the direction unchanged, such as when pageChanged is
                // called again for the same page.
                if(mPrevPosition > position){
                    mSwipeToRight = false;
                }else if(mPrevPosition < position) {
                    mSwipeToRight = true;
                }
                mPrevPosition = position;

                Object[] pair = (Object[]) mAdapter.mItems.get(position);

                // Section page: the header is shown, and on the home page (position 0 with a home
                // page configured) the progress bar shows the last-update time. Other section
                // pages clear the page counter.
                if (pair[1] instanceof Section) {
                    modifyHeaders(true);

                    mCurrentSection = (Section) pair[1];

                    if (swipeToArticles && mPagerProgressBar instanceof PagerProgressBar) {
                        mPagerProgressBar.mSectionName.setText(DateFormat.getDateInstance().format(Calendar.getInstance().getTime()));
                        if (hasHomePage && position == 0) {
                            setLastUpdated();
                        } else {
                            mPagerProgressBar.mPageXofY.setText("");
                        }
                    }

                    if (mSelectedArticlesHandler != null) {
                        if (position == 0 && hasHomePage) {
                            mSelectedArticlesHandler.articleRequested(null);
                        } else {
                            mSelectedArticlesHandler.articleRequested(mCurrentSection.Articles != null && mCurrentSection.Articles.size() > 0 ?
                                    mCurrentSection.Articles.get(0) : null);
                        }
                    }
                } else if (pair[1] instanceof Article) {
                    modifyHeaders(true);

                    // Article page: the current section is looked up by the article's Section key
                    // in the handler's mapped sections, so tabs follow the article's own section.
                    mSelectedArticle = (Article) pair[1];

                    if (mSelectedArticlesHandler != null) {
                        mSelectedArticlesHandler.articleRequested(mSelectedArticle);
                    }

                    mCurrentSection = (Section) mSectionsHandler.mMappedSections.get(mSelectedArticle.Section);

                    if (swipeToArticles && mPagerProgressBar instanceof PagerProgressBar) {
                        mPagerProgressBar.mSectionName.setText(DateFormat.getDateInstance().format(Calendar.getInstance().getTime()));
                        // Shows the position within the section. For example, the third of 10
                        // articles gives "<name>: 3 <pageOf> 10".
                        mPagerProgressBar.mPageXofY.setText(mCurrentSection.name + ": " +
                                    (mCurrentSection.Articles.indexOf(mSelectedArticle) + 1) + " " +
                                    mMustacheApplication.getTranslatedString(R.string.pageOf) + " " +
                                    mCurrentSection.Articles.size());
                    }
                }else if(pair[1] instanceof MustacheInterstitial){
                    // Interstitial page: the header and tabs are hidden and there is no current
                    // section, so updateSelection below does nothing.
                    modifyHeaders(false);
                    mCurrentSection = null;
                }

                updateSelection(mCurrentSection);
            }
            isFromPageSwipe = false;
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Selects the tab whose text equals the section name (ignoring case), records its id in
     * lastSectionId, tracks the section and asks the listener to refresh. A null section is
     * ignored.
     */
    protected void updateSelection(Section section){
        if(section != null) {
            try {
                if (mTabStrip != null && mTabStrip.mTabs != null && section != null) {
                    for (TabLayout.Tab tab : mTabStrip.mTabs) {
                        if (tab.getText() != null) {
                            String tabText = tab.getText().toString();

                            if (tabText.equalsIgnoreCase(section.name)) {
                                tab.select();
                            }
                        }
                    }
                }

                lastSectionId = section.sectionId;

                if(mMustacheApplication.mUsesTracking && (
                        mMustacheApplication.mUsesGAnalytics ||
                                mMustacheApplication.mUsesSpring ||
                                mMustacheApplication.mUsesATInternet)
                        ) {
                    mMustacheApplication.mTrackingHelper.trackSection(section.name);
                }

                if (mUpdateListener != null) {
                    mUpdateListener.updateRequired();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Moves the pager to the first page whose item is the same Section object as the button's tag.
     * It returns true for any Section tag, even if no page matches, and false otherwise.
     */
    @Override
    public boolean handleMenuClick(View button){
        try {
            Object obb = button.getTag(R.id.tag_navigationMenu_tab);

            if (obb instanceof  Section) {
                int index = -1;

                ArrayList<Object[]> tabs =  (ArrayList<Object[]>) mAdapter.mItems;

                int listL1 = tabs.size();

                for(int i =0; i < listL1;i++){
                    Object[] pair = tabs.get(i);
                    // Uses reference equality, so the tag must be the very Section instance stored
                    // in the adapter items, not a copy with the same name.
                    if(pair != null && pair[1] == obb){
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    mViewPager.setCurrentItem(index);
                }
                return true;
            }
        }catch(Exception ex){ex.printStackTrace();}

        return false;
    }

    /**
     * Returns the translated home title on the first page when a home page is configured,
     * otherwise the current section's name. With no current section on another page, it returns
     * null.
     */
    @Override
    public String getHeaderTitle(){
        String headerTitle = null;
        try {
            boolean hasHomePage = false;

            if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSettings != null) {
                hasHomePage = mMustacheApplication.mAppConfigRoot.mSettings.mHasHomePage;
            }

            if(mCurrentSection != null && mViewPager != null) {
                if (hasHomePage && mViewPager.getCurrentItem() == 0) {
                    headerTitle = getString(R.string.translations_home);
                } else {
                    headerTitle = mCurrentSection.name;
                }
            }else{
                if(hasHomePage && mViewPager.getCurrentItem() == 0){
                    headerTitle= getString(R.string.translations_home);
                }
            }
        }catch(Exception ex){ex.printStackTrace();}

        return headerTitle;
    }

    /**
     * Returns "home" for the configured home page, or for a first page whose section name equals
     * the translated home title when a "home" header exists. It returns the section name when a
     * header is keyed by its lower-case name, and otherwise "section".
     */
    @Override
    public String getHeaderType(){
        String headerType = null;
        try {
            if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSettings != null) {
                boolean hasHomePage = mMustacheApplication.mAppConfigRoot.mSettings.mHasHomePage;
                if (hasHomePage && mViewPager.getCurrentItem() == 0) {
                    return "home";
                }
            }

            if (mCurrentSection != null) {
                if (mViewPager.getCurrentItem() == 0) {
                    String home = getString(R.string.translations_home);

                    if (mCurrentSection.name.equalsIgnoreCase(home) &&
                            mMustacheApplication.mAppConfigRoot.mHeaders.containsKey("home")) {
                        return "home";
                    }
                }

                if (mMustacheApplication.mAppConfigRoot.mHeaders.containsKey(mCurrentSection.name.toLowerCase())) {
                    return mCurrentSection.name;
                }
            }

            headerType = "section";
        }catch(Exception ex){ex.printStackTrace();}

        return headerType;
    }

    /**
     * Night mode only needs the existing pages redrawn, so the adapter refreshes its content
     * without rebuilding the item list.
     */
    @Override
    public void nightModeNeedsUpdate() {
        try {
            if(mAdapter != null){
                mAdapter.updateContent();
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_content_sections;
    }

    /**
     * Detaches the adapter before the state is saved. onResume puts it back and returns to the
     * last section.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            if (mAdapter != null && mViewPager != null) {
                mViewPager.setAdapter(null);
            }

            super.onSaveInstanceState(outState);
        }catch(Exception ex){ex.printStackTrace();}
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs only after onSaveInstanceState has detached the adapter. It reattaches the
            // adapter and seeks the first Section page named like the section with id
            // lastSectionId.
            if (mViewPager != null && mViewPager.getAdapter() == null && mAdapter != null) {
                mViewPager.setAdapter(mAdapter);

                if (lastSectionId != -1) {
                    String sectionName = "";
                    for (Section tempSec : mMustacheApplication.mSectionsHandler.mAvailableSections) {
                        if (tempSec.sectionId == lastSectionId) {
                            sectionName = tempSec.name;
                        }
                    }

                    int index = 0;

                    for (Object obb : mAdapter.mItems) {
                        if (obb instanceof Object[]) {
                            Object[] pair = (Object[]) obb;
                            if(pair[1] instanceof Section) {
                                Section tempSec = (Section) pair[1];

                                if (sectionName.equalsIgnoreCase(tempSec.name)) {
                                    break;
                                }
                            }
                        }
                        index++;
                    }

                    mViewPager.setCurrentItem(index);
                }
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Pushes the tabs and progress container below a header of the given height, converted from
     * density-independent units. For example, 56 at density 2.0 gives a 112 px margin. The adapter
     * is also given the container's measured height.
     */
    @Override
    public void updateForHeader(AppConfig_Header header) {
        try {
            int height = Math.round(header.mHeight * mScreenDensityScale);

            if (mTabsProgressContainer != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTabsProgressContainer.getLayoutParams();
                params.topMargin = height;
                mTabsProgressContainer.setLayoutParams(params);

                if (mAdapter != null) {
                    mAdapter.updateForHeader(height, mTabsProgressContainer.getMeasuredHeight());
                }
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Same as the header version, but the top margin is already in pixels.
     */
    @Override
    public void updateForHeader(int topMargin) {
        try {
            if(mTabsProgressContainer != null){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTabsProgressContainer.getLayoutParams();
                params.topMargin = topMargin;
                mTabsProgressContainer.setLayoutParams(params);

                if(mAdapter != null){
                    mAdapter.updateForHeader(topMargin, mTabsProgressContainer.getMeasuredHeight());
                }
            }
        }catch(Exception ex){ex.printStackTrace();}
    }


    /**
     * Hiding saves the container's top margin in mRecordedMagin2 and sets it to 0. Showing
     * restores the saved margin once and resets it to -1. The listener is told in both cases.
     */
    protected void modifyHeaders(boolean show){
        try {
            if(show) {
                if (mTabsProgressContainer != null) {
                    // Only a margin saved by an earlier hide is restored, so repeated shows do not
                    // overwrite a margin set by updateForHeader.
                    if(mRecordedMagin2 != -1) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTabsProgressContainer.getLayoutParams();
                        params.topMargin = mRecordedMagin2;
                        mRecordedMagin2 = -1;
                    }

                    mSectionsTabContainer.setVisibility(View.VISIBLE);
                }
            }else{
                if (mTabsProgressContainer != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTabsProgressContainer.getLayoutParams();
                    mRecordedMagin2 = params.topMargin;
                    params.topMargin = 0;

                    mSectionsTabContainer.setVisibility(View.GONE);
                }
            }

            if (mUpdateListener != null) {
                mUpdateListener.showUi(show);
            }

        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Goes back to the first page if there is one. The resulting page change runs pageChanged.
     */
    public void zeroViewpager(){
        try {
            if (mViewPager != null && mAdapter != null) {
                if(mAdapter.mItems.size() > 0) {
                    mViewPager.setCurrentItem(0);
                }
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Shows "last updated" text in the progress bar from the stored time in milliseconds. A
     * missing or zero value counts as now.
     */
    protected void setLastUpdated(){
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("prefsFile", 0);
            long time = prefs.getLong("lastUpdateTimeMillis", 0);

            Calendar lastUpdateTime = Calendar.getInstance();
            if(time > 0) {
                lastUpdateTime.setTimeInMillis(time);
            }

            String lastUpdateTimeStr = "";

            // On the same calendar day, it shows the translated "updated today at" text with a
            // short time. Otherwise it shows only the date in the default format.
            if (UpdatedStaticUtils.isSameDay(lastUpdateTime, Calendar.getInstance())) {
                lastUpdateTimeStr = mMustacheApplication.getTranslatedString(R.string.translations_updatedTodayAt) + " " +
                        DateFormat.getTimeInstance(DateFormat.SHORT).format(lastUpdateTime.getTime());
            } else {
                lastUpdateTimeStr = DateFormat.getDateInstance().format(lastUpdateTime.getTime());
            }

            if (!TextUtils.isEmpty(lastUpdateTimeStr)) {
                mPagerProgressBar.mPageXofY.setText(mMustacheApplication.getTranslatedString(R.string.translations_lastUpdated) + ": " + lastUpdateTimeStr);
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Asks the adapter to cancel any section loading in progress, if the adapter exists.
     */
    public void dismissSpinner(){
        try {
            if (mAdapter != null) {
                mAdapter.cancelSectionLoading(true);
            }
        }catch(Exception ex){ex.printStackTrace();}
    }
}
