/*
 * Shows the articles held by the sections handler in a swipeable pager and mixes in interstitial
 * advert pages at a configured frequency. onCreate looks up the bottom bar and banner views, then
 * runs loadContent 250 ms later. loadContent builds mArticles with populateArticles, gives that
 * list to the adapter, and jumps to the article passed in the intent. Each page change goes
 * through pageChanged, which restyles and fills the section progress bar for article pages, hides
 * the bars for interstitial pages, and records the swipe direction. The advert listener uses that
 * direction to move off an interstitial. mArticles positions must match pager positions, because
 * pageChanged reads mArticles by pager position.
 */
package com.sollario.mustachetest.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.utils.ProStaticUtils;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Articles;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.mustachetest.object.MustacheInterstitial;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.mustachetest.widget.ArticleProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adds a mixed article-and-advert list, a section progress bar and a banner advert to the header
 * pager activity it extends.
 */
public class Activity_Mixed_Articles extends Activity_ViewPagerWithHeaders {
    /**
     * Cast from the application's handler. It supplies the flat article list (mArticles) and the
     * section lookup by name (mMappedSections).
     */
    protected MixedSectionsHandler mSectionsHandler;

    /**
     * Section of the article on screen. pageChanged restyles the progress bar only when the
     * article's section name differs from this one.
     */
    protected Section mSelectedSection;

    /**
     * Holds the progress bar and is hidden on interstitial pages. It stays null when the layout
     * lacks it, and then the progress and advert views are never looked up.
     */
    protected ViewGroup mBottomContainer;
    protected ArticleProgressBar mArticleProgressContainer;

    protected ViewGroup mAdvertContainer;
    protected AdvertView mAdvertView;
    /**
     * Pager content in display order: Article entries, plus Object[2] packets of {flat plan,
     * MustacheInterstitial} for interstitial pages.
     */
    protected ArrayList<Object> mArticles;

    /**
     * Makes the first trackPage call skip swipe tracking, so opening the screen is not reported as
     * a swipe.
     */
    protected boolean mIsFirstRun = true;
    /**
     * Stays -1 when no interstitial frequency is configured. Otherwise populateArticles resets it
     * to 0 and adds one for each packet it inserts.
     */
    protected int mInterstitialCnt = -1;
    /**
     * Last position handled by pageChanged, or -1 before any. It is compared with the new position
     * to work out the swipe direction.
     */
    protected int mPrevPosition = -1;
    /**
     * Direction of the last page change. changePageCommand keeps moving this way when an
     * interstitial asks to leave.
     */
    protected boolean mSwipeToRight = true;
    protected Adapter_Mixed_Articles mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mSectionsHandler = (MixedSectionsHandler) mApplication.mSectionsHandler;
            // The progress bar and advert views are only looked up inside this branch, so a layout
            // without the bottom container leaves all of them null.
            mBottomContainer = (ViewGroup) findViewById(R.id.articles_bottomContainer);
            if (mBottomContainer != null) {
                mArticleProgressContainer = (ArticleProgressBar) findViewById(R.id.articles_pageProgressContainer);
                if (mArticleProgressContainer != null) {
                    if (mArticleProgressContainer.mPageXofY != null) {
                        // Night mode uses white page-count text and a white divider, day mode
                        // black. applyTheme repeats this when the theme changes.
                        if (mApplication.mIsNightMode) {
                            mArticleProgressContainer.mPageXofY.setTextColor(Color.WHITE);
                        } else {
                            mArticleProgressContainer.mPageXofY.setTextColor(Color.BLACK);
                        }
                    }
                    if (mArticleProgressContainer.mDivider != null) {
                        if (mApplication.mIsNightMode) {
                            mArticleProgressContainer.mDivider.setBackgroundColor(Color.WHITE);
                        } else {
                            mArticleProgressContainer.mDivider.setBackgroundColor(Color.BLACK);
                        }
                    }
                }
                mAdvertContainer = (ViewGroup) findViewById(R.id.banner_adContainer);
                if (mAdvertContainer != null) {
                    mAdvertView = (AdvertView) findViewById(R.id.banner_ad);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // mAdapter is still null here, so applyTheme skips refreshing the adapter on this first
        // call.
        applyTheme();

        // Content is loaded on the pager's queue after a 250 ms delay. Until then mArticles and
        // mAdapter are null, and the catch blocks in callers absorb any access to them.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadContent();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 250);
    }

    @Override
    protected void loadContent() {
        try {
            // The intent's article is only read when none is selected yet. A later reload from
            // login therefore keeps the article the user was on.
            if (mSelectedArticle == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    Parcelable articleObj = extras.getParcelable("article");
                    if (articleObj != null && articleObj instanceof Article) {
                        mSelectedArticle = (Article) articleObj;
                    }
                }
            }
            // populateArticles must run first, because the adapter is handed the mArticles
            // reference it builds.
            populateArticles();
            mAdapter = new Adapter_Mixed_Articles(getSupportFragmentManager());
            mAdapter.mItems = mArticles;
            // Interstitial pages call this to move on. It keeps the user's swipe direction and
            // turns back at either end: with 5 pages, swiping right while on page 4 gives 4+1=5,
            // which is not below 5, so it moves to 3.
            mAdapter.mMustacheAdvertListener = new Listeners.Listener_MustacheAdvert() {
                @Override
                public void changePageCommand() {
                    try {
                        if (mViewPager != null) {
                            if (mSwipeToRight) {
                                if (mViewPager.getCurrentItem() + 1 < mViewPager.getAdapter().getCount()) {
                                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                                } else {//Nothing to the right so swipe left instead.
                                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                                }
                            } else {
                                if (mViewPager.getCurrentItem() - 1 >= 0) {
                                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                                } else {//Nothing to the left so swipe right instead.
                                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            mViewPager.setAdapter(mAdapter);

            if (mSelectedArticle != null) {
                int length = mArticles.size();
                Object obj;
                Article article;
                int index = -1;
                // Finds the first Article whose MongoID matches ignoring case. Interstitial
                // packets are skipped by the instanceof check.
                for (int i = 0; i < length; i++) {
                    obj = mArticles.get(i);
                    if (obj instanceof Article) {
                        article = (Article) obj;
                        if (article.MongoID.equalsIgnoreCase(mSelectedArticle.MongoID)) {
                            index = i;
                            break;
                        }
                    }
                }
                if (index != -1) {
                    // Presetting the previous position to index-1 makes the pageChanged call below
                    // see a rightward swipe. At index 0 it stays -1, which is also less than 0.
                    if ((index - 1) >= 0) {
                        mPrevPosition = index - 1;
                    }

                    mViewPager.setCurrentItem(index);
                    // Called directly so the progress bar and bar visibility match the starting
                    // page.
                    pageChanged(index);

                    // pageChanged's trackPage call only clears mIsFirstRun. At index 0 this second
                    // call therefore reports the starting article through trackArticleSwipe when
                    // tracking is on.
                    if (index == 0) {
                        trackPage();
                    }

                    // loadHeader is posted so it runs after the work already queued on the pager.
                    mViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadHeader();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
            // Reached when no article came with the intent. The first entry is taken only if it is
            // an Article, and an empty list throws IndexOutOfBoundsException, which the catch
            // prints.
            if (mSelectedArticle == null) {
                Object obj = mArticles.get(0);
                if (obj instanceof Article) {
                    mSelectedArticle = (Article) obj;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from pageChanged on every article page. It fills the banner from the
     * "Banner"/"Article" advert config, using a leaderboard size on extra-large tablets and a
     * standard banner otherwise.
     */
    protected void loadBannerAd() {
        try {
            if (mAdvertView != null) {

                AppConfig_Advert advert = mApplication.getAdvertObject("Banner", "Article");

                if (advert != null) {
                    mAdvertView.mAdvertConfig = advert;
                    mAdvertView.mAdSize = (mApplication.isXLargeTablet()) ? AdSize.LEADERBOARD : AdSize.BANNER;
                    // makeAdvert runs later on mHandler, so the container and view are checked
                    // again at that point.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mAdvertContainer != null && mAdvertView != null) {
                                    mAdvertView.makeAdvert();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } else {
                    // With no advert config only the advert view is hidden, and its container
                    // keeps its visibility.
                    mAdvertView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds mArticles from the handler's articles. When the first "Default" flat plan under
     * "ArticleInterstitial" has a frequency n, a packet is inserted after every n-th article.
     */
    protected void populateArticles() {
        try {
            ArrayList<Article> articles = mSectionsHandler.mArticles;
            AppConfig_FlatPlan articleInsterstitialFP = null;
            int listL1 = articles.size();
            String sectionName;
            Article article;
            int showInterstitialOn = -1;

            boolean showInterstitial;
            int listSizeCnt = 0;
            mArticles = new ArrayList<>();
            // mFlatplans maps a flat-plan type to named lists of plans. Only the "Default" list's
            // first plan is used.
            if (mApplication.mAppConfigRoot.mFlatplans.containsKey("ArticleInterstitial")) {
                HashMap<String, ArrayList<AppConfig_FlatPlan>> articleInterstitials = mApplication.mAppConfigRoot.mFlatplans.get("ArticleInterstitial");
                if (articleInterstitials != null && articleInterstitials.size() > 0) {
                    //we have flatplans, use the Default article interstitial
                    ArrayList<AppConfig_FlatPlan> flatPlans = mApplication.mAppConfigRoot.mFlatplans.get("ArticleInterstitial").get("Default");
                    if (flatPlans != null && flatPlans.size() > 0) {
                        articleInsterstitialFP = mApplication.mAppConfigRoot.mFlatplans.get("ArticleInterstitial").get("Default").get(0);
                        if (!TextUtils.isEmpty(articleInsterstitialFP.mFrequency)) {
                            // A non-numeric frequency throws here, before the loop. mArticles is
                            // then left empty and the catch prints the error.
                            showInterstitialOn = Integer.parseInt(articleInsterstitialFP.mFrequency);
                            mInterstitialCnt = 0;
                        }
                    }
                }
            }

            // listSizeCnt counts only articles, not packets, so it equals i and spacing does not
            // drift as packets are added.
            for (int i = 0; i < listL1; i++) {
                article = articles.get(i);
                mArticles.add(article);

                showInterstitial = false;

                if (showInterstitialOn != -1) {
                    // With n=3 the counts 0, 1, 2 give 2%3==2, so a packet follows the third
                    // article: A1 A2 A3 P A4 A5 A6 P. With n=1 a packet follows every article.
                    // With n=0 the modulo throws ArithmeticException on the first pass, leaving
                    // only the first article in mArticles.
                    if (listSizeCnt % showInterstitialOn == showInterstitialOn - 1) {
                        showInterstitial = true;
                    }
                }

                if (showInterstitial) {
                    Object[] packet = new Object[2];
                    packet[0] = articleInsterstitialFP;
                    MustacheInterstitial mustacheInterstitial = new MustacheInterstitial();
                    mustacheInterstitial.isArticle = true;
                    packet[1] = mustacheInterstitial;
                    mArticles.add(packet);
                    mInterstitialCnt++;
                }

                sectionName = article.Section;

                listSizeCnt++;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void pageChanged(int position) {
        try {
            // The position indexes mArticles directly, which holds because the adapter was given
            // that same list.
            Object obj = mArticles.get(position);
            if (obj != null) {
                boolean isArticle = (obj instanceof Article);

                if (isArticle) {
                    mSelectedArticle = (Article) obj;

                    changeLayoutDisplay(true);

                    // The section is looked up again only when the article's section name changes,
                    // compared ignoring case. Swiping within one section keeps the existing
                    // colours.
                    if (mSelectedSection == null || (mSelectedSection != null && (!mSelectedSection.name.equalsIgnoreCase(mSelectedArticle.Section)))) {
                        mSelectedSection = (Section) mSectionsHandler.mMappedSections.get(mSelectedArticle.Section);

                        boolean alwaysWhite = getResources().getBoolean(R.bool.buildFlag_articleProgressTextAlwaysWhite);

                        // "Beefy" fills the section name and page count with the section colour.
                        // Text is white when shouldUseWhite says so or the build flag forces it,
                        // black when the section colour is pure white, and the style handler's
                        // inverted colour otherwise.
                        if (mApplication.mAppConfigRoot.mSettings.mArticleProgressStyle.equalsIgnoreCase("Beefy")) {

                            mArticleProgressContainer.mSectionName.setBackgroundColor(mSelectedSection.sectionColour);
                            mArticleProgressContainer.mPageXofY.setBackgroundColor(mSelectedSection.sectionColour);
                            int invertedColour;
                            boolean shouldUseWhite = UpdatedStaticUtils.shouldUseWhite(mSelectedSection.sectionColour);
                            if (shouldUseWhite || alwaysWhite) {
                                if (mSelectedSection.sectionColour == Color.WHITE) {
                                    mArticleProgressContainer.mSectionName.setTextColor(Color.BLACK);
                                    mArticleProgressContainer.mPageXofY.setTextColor(Color.BLACK);
                                } else {
                                    mArticleProgressContainer.mSectionName.setTextColor(Color.WHITE);
                                    mArticleProgressContainer.mPageXofY.setTextColor(Color.WHITE);
                                }
                            } else {
                                invertedColour = mApplication.mStyleHandler.getInvertedColour(mSelectedSection.sectionColour);
                                mArticleProgressContainer.mSectionName.setTextColor(invertedColour);
                                mArticleProgressContainer.mPageXofY.setTextColor(invertedColour);
                            }
                            if (mArticleProgressContainer.mProgressBar != null) {
                                mArticleProgressContainer.mProgressBar.setProgressDrawable(UpdatedStaticUtils.createDrawable(mApplication, mSelectedSection.sectionColour));
                                // The progress track behind the fill uses the section colour
                                // passed through bleach with 0.5.
                                mArticleProgressContainer.mProgressBar.setBackgroundColor(UpdatedStaticUtils.bleach(mSelectedSection.sectionColour, 0.5f));
                            }
                        } else {
                            // Other styles drop the coloured fill and show the section name in the
                            // section colour unless the build flag forces white. The page-count
                            // text keeps the colour set by the theme.
                            mArticleProgressContainer.mPageXofY.setBackgroundColor(Color.TRANSPARENT);
                            mArticleProgressContainer.mSectionName.setBackgroundColor(Color.TRANSPARENT);
                            if (alwaysWhite) {
                                mArticleProgressContainer.mSectionName.setTextColor(Color.WHITE);
                            } else {
                                mArticleProgressContainer.mSectionName.setTextColor(mSelectedSection.sectionColour);
                            }
                        }

                        mArticleProgressContainer.mSectionName.setText(mSelectedSection.name);
                    }
                    // The count and position are within the section, not the mixed list. For the
                    // third of 8 articles in a section this shows "3 <pageOf> 8", and the progress
                    // is round(3/8*100) = round(37.5) = 38.
                    int articleCount = getArticleCount();
                    int index = getSelectedArticleIndex();
                    mArticleProgressContainer.mPageXofY.setText(index + " " + mApplication.getTranslatedString(R.string.pageOf) + " " + articleCount);
                    int progress = (int) Math.round(((double) index / (double) articleCount) * (double) 100);
                    mArticleProgressContainer.mProgressBar.setProgress(progress);

                    if (mBottomContainer.getVisibility() != View.VISIBLE) {
                        mBottomContainer.setVisibility(View.VISIBLE);
                    }

                    updateBookmarked();
                    if (mAdvertContainer != null) {
                        loadBannerAd();
                    }
                } else if (obj instanceof Object[]) {
                    // Interstitial packets hide the header and bottom bar so the advert fills the
                    // screen.
                    changeLayoutDisplay(false);
                }
            }

            // Equal positions, such as the same page reported twice, leave the direction
            // unchanged.
            if (mPrevPosition > position) {
                mSwipeToRight = false;
            } else if (mPrevPosition < position) {
                mSwipeToRight = true;
            }

            // This also runs for packets, but trackPage reads mSelectedArticle, which still holds
            // the last article shown.
            trackPage();

            mPrevPosition = position;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requires mSelectedSection to be set. If it is null the NullPointerException reaches the
     * catch in pageChanged, and the page-count text is not updated.
     */
    protected int getArticleCount() {
        return mSelectedSection.Articles.size();
    }

    protected int getSelectedArticleIndex() {
        // 1-based position found with indexOf, which uses Article.equals. An article missing from
        // the section gives 0.
        return mSelectedSection.Articles.indexOf(mSelectedArticle) + 1;
    }

    /**
     * Toggles the header and bottom bar together. true shows them for article pages, and false
     * uses GONE so interstitials get the freed space.
     */
    protected void changeLayoutDisplay(boolean showBars) {
        try {
            if (showBars) {
                if (mHeaderView != null) {
                    mHeaderView.setVisibility(View.VISIBLE);
                }
                if (mBottomContainer != null) {
                    mBottomContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (mHeaderView != null) {
                    mHeaderView.setVisibility(View.GONE);
                }
                if (mBottomContainer != null) {
                    mBottomContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mixed_articles;
    }

    @Override
    protected String getHeaderTitle() {
        try {
            if (mSelectedArticle != null) {
                return mSelectedArticle.Section;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @Override
    protected String getHeaderType() {
        // Used by setKeyLine as the key into the configured headers.
        return "article";
    }

    @Override
    protected void applyTheme() {
        // After the base theme, this refreshes adapter pages and reapplies the night or day
        // colours to the divider and page-count text.
        super.applyTheme();
        try {
            if (mAdapter != null) {
                mAdapter.updateContent();
            }
            if (mArticleProgressContainer != null) {
                if (mArticleProgressContainer.mDivider != null) {
                    if (mApplication.mIsNightMode) {
                        mArticleProgressContainer.mDivider.setBackgroundColor(Color.WHITE);
                    } else {
                        mArticleProgressContainer.mDivider.setBackgroundColor(Color.BLACK);
                    }
                }
                if (mArticleProgressContainer.mPageXofY != null) {
                    if (mApplication.mIsNightMode) {
                        mArticleProgressContainer.mPageXofY.setTextColor(Color.WHITE);
                    } else {
                        mArticleProgressContainer.mPageXofY.setTextColor(Color.BLACK);
                    }
                }
                boolean useGlobal = (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mTemplates != null);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setKeyLine() {
        try {
            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mHeaders != null && mHeaderKeyLine != null && mSelectedArticle != null) {
                AppConfig_Header header = mApplication.mAppConfigRoot.mHeaders.get(getHeaderType());
                if (header == null) {//Get default if one isn't configured for this cat.
                    // "Default".toLowerCase() yields "default", so the fallback is looked up in
                    // lower case.
                    header = mApplication.mAppConfigRoot.mHeaders.get("Default".toLowerCase());
                }
                if (header != null) {
                    if ("section".equalsIgnoreCase(header.mKeyLineTint)) {
                        mHeaderKeyLine.setBackgroundColor(mApplication.mSectionsHandler.getSectionColour(mSelectedArticle.Section));
                    } else {
                        int colour = ProStaticUtils.convertRgbToColour(header.mKeyLineTint);
                        mHeaderKeyLine.setBackgroundColor(colour);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void trackPage() {
        try {
            if (mSelectedArticle != null) {
                if (!mIsFirstRun) {
                    if (mApplication.mUsesTracking) {
                        mApplication.mTrackingHelper.trackArticleSwipe(mSelectedArticle);
                    }
                }
                mIsFirstRun = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Reports time spent on the article on screen before the base pause runs, while
        // mSelectedArticle still refers to it.
        try {
            if (mSelectedArticle != null) {
                if (mApplication.mUsesTracking) {
                    mApplication.mTrackingHelper.trackArticleTime(mSelectedArticle);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        try {
            if (mAdapter != null && mViewPager != null) {
                int currentCnt = mViewPager.getCurrentItem();
                boolean canGoBack = mAdapter.checkCanGoBack(currentCnt);
                if (canGoBack) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // After request 1010, content is rebuilt unless the subscriptions helper reports
            // "noLogin". After request 1014, comments open for the selected article under the same
            // check.
            if (requestCode == 1010) {
                if (!"noLogin".equals(mApplication.mSubscriptionsHelper.hasLogin())) {
                    loadContent();
                }
            } else if (requestCode == 1014) {
                if (!"noLogin".equals(mApplication.mSubscriptionsHelper.hasLogin())) {
                    mApplication.loadComments(this, mSelectedArticle);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void loadHeader() {
        // After the base header loads, its height is passed to the adapter's updateForHeader with
        // 0. This only happens when the adapter has pages and a header exists.
        super.loadHeader();
        try {
            if (mAdapter != null && mAdapter.getCount() > 0 && mHeader != null) {
                mAdapter.updateForHeader(mHeader.mHeight, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void adjustFontSize() {
        // Forwards the new font size to the adapter's pages after the base activity has applied
        // it.
        super.adjustFontSize();
        try {
            if (mAdapter != null) {
                mAdapter.updateFontSize();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupHeaderItems(ViewGroup container, ArrayList<AppConfig_HeaderItem> headerItems) {
        // Runs after the base activity has built the header items. Children tagged under
        // R.id.metaItem are matched by action, and the "save" ImageView is kept as the bookmark
        // image and config used by updateBookmarked.
        super.setupHeaderItems(container, headerItems);
        try {
            int length = container.getChildCount();
            View child;
            Object tag;
            AppConfig_HeaderItem headerItem;
            boolean isAlteTraArticle = false;

            if (mSelectedArticle != null) {
                //Webview articles hide the save and text-size items.
                if ("webview".equalsIgnoreCase(mSelectedArticle.parameter)) {
                    isAlteTraArticle = true;
                }
            }

            for (int i = 0; i < length; i++) {
                child = container.getChildAt(i);
                tag = child.getTag(R.id.metaItem);
                if (tag instanceof AppConfig_HeaderItem) {
                    headerItem = (AppConfig_HeaderItem) tag;
                    //Keep a reference to the bookmark item
                    if (headerItem.mAction.equalsIgnoreCase("save") && child instanceof ImageView) {
                        mBookmarkedImage = (ImageView) child;
                        mBookmarkedConfig = headerItem;
                        hideOrShowView(child, isAlteTraArticle);
                    } else if (headerItem.mAction.equalsIgnoreCase("text-size")) {
                        hideOrShowView(child, isAlteTraArticle);
                    }
                }
            }
            if (mSelectedArticle != null) {
                updateBookmarked();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches only between VISIBLE and INVISIBLE, so the item keeps its place in the header row.
     * A view set to GONE elsewhere is left as it is.
     */
    protected void hideOrShowView(View child, boolean isAlteTraArticle) {
        try {
            if (isAlteTraArticle) {
                if (child.getVisibility() == View.VISIBLE) {
                    child.setVisibility(View.INVISIBLE);
                }
            } else {
                if (child.getVisibility() == View.INVISIBLE) {
                    child.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets mSelectedSection from the selected article's section name. The current section is kept
     * when the article's section is empty or has no mapped entry, so an unknown name never clears
     * it.
     */
    protected void getArticleSection() {
        try {
            //Work out which section the selected article belongs to.
            if (mSelectedSection == null || (mSelectedSection != null && (!mSelectedSection.name.equalsIgnoreCase(mSelectedArticle.Section)) && !TextUtils.isEmpty(mSelectedArticle.Section))) {
                if (mSectionsHandler != null && mSectionsHandler.mMappedSections != null && mSectionsHandler.mMappedSections.get(mSelectedArticle.Section) != null) {
                    mSelectedSection = (Section) mSectionsHandler.mMappedSections.get(mSelectedArticle.Section);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reruns loadContent, which rebuilds the mixed list and adapter while keeping the selected
     * article, because loadContent skips the intent when one is already set.
     */
    protected void reloadFromLogin() {
        loadContent();
    }
}
