/*
 * Runs the edition reader screen on top of the base reader activity. It adds a configurable header
 * or toolbar, a drawer menu, banner and interstitial adverts, and a page label. onCreate reads the
 * "reader" header and the advert configs before the base setup runs, and later hooks branch on
 * whether a header exists. Each page change flows through pageChange, which builds the label text,
 * then through checkForInterstitial, which converts the page into an advert index with
 * getPageIndex. mPrevPage, mPageDirection and mConfigChanged carry state between page changes and
 * rotations. Almost every step catches and prints its own exceptions, so one failure does not stop
 * the others.
 */
package com.sollario.mustachetest.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.helpers.IActionHelper;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.dynamicmenu.widgets.DynamicDrawerLayout;
import com.sollario.infinitypro.activity.Activity_Reader;
import com.sollario.infinitypro.component.helper.ImageHandler;
import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.helper.FontsHelper;
import com.sollario.mustachetest.component.helper.MixedMenuHelper_Drawer;
import com.sollario.mustachetest.component.helper.MixedStyleHandler;
import com.sollario.mustachetest.component.helper.Mixed_ReaderHelper;
import com.sollario.mustachetest.component.helper.TranslationsHelper;
import com.sollario.mustachetest.fragment.reader.Fragment_Mixed_ReaderProContainer;
import com.sollario.mustachetest.fragment.reader.singlepdf.Fragment_SinglePdfReaderContainer;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.mustachetest.widget.HeaderView;
import com.sollario.mustachetest.widget.InterstitialAdvert;
import com.sollario.mustachetest.widget.MixedProNavigation;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

/**
 * Implements IActionHelper so that taps on drawer menu items come back to performMenuItemAction.
 */
public class Activity_Mixed_Reader extends Activity_Reader implements IActionHelper
{
    /**
     * Only set when a "reader" header config exists; setupToolbar finds it in the layout.
     */
    protected HeaderView mHeaderView;
    /**
     * Kept as a field after being handed to mHeaderView; it supplies click listeners by action
     * name and catches the page count view.
     */
    protected Listeners.Listener_Header mHeaderListener;
    /**
     * Looked up in setupViews. It may be null if the layout lacks the view, so every use checks
     * for null first.
     */
    protected AdvertView mAdvertContainer;
    protected InterstitialAdvert mInterstitalContainer;

    /**
     * The header item of type "readerPageCount", if the header has one. It shows the same text as
     * the navigation bar's page number.
     */
    protected TextView mPageCount;
    protected View mToggleToolbarButton;

    /**
     * Set only in toolbar mode (no header), and only when the base navigation is a
     * MixedProNavigation.
     */
    protected MixedProNavigation mMixedNavigation;

    protected MustacheApplication mApplication;

    /**
     * Set by readerContainerConfigCheck on a configuration change. The next checkForInterstitial
     * clears it and leaves mPrevPage as it was, since the rotation code has already rescaled it.
     */
    protected boolean mConfigChanged = false;

    /**
     * The last page number given to checkForInterstitial, or -1 before any page. Rotations rescale
     * it between single and double paging.
     */
    protected int mPrevPage = -1;
    /**
     * 1 means the reader moved back, so the interstitial comes in from the left; -1 means it moved
     * forward.
     */
    protected int mPageDirection = 1;
    /**
     * Makes loadBannerAdverts skip its first call, because onResume builds the first banner
     * itself.
     */
    protected boolean mFirstRun = true;

    private DynamicDrawerLayout mDrawerLayout;

    /**
     * The header config under the key "reader". When it is null the screen uses the plain toolbar:
     * getLayout, setupToolbar and hideInterstitial all branch on it.
     */
    protected AppConfig_Header mHeader;
    /**
     * Both advert configs are looked up with the placement "Reader"; a null config turns that
     * advert off.
     */
    protected AppConfig_Advert mBannerAdConfig;
    protected AppConfig_Advert mInterstitialConfig;
    private MetaHelper mMetaHelper;
    /**
     * Built in setupViews. It stays null if setup failed, and refreshAdapters and editionLoaded
     * check for that.
     */
    private MixedMenuHelper_Drawer menuHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Load in config
        try
        {
            mApplication = MustacheApplication.getInstance();

            // A missing config root leaves the header and both advert configs null.
            if (mApplication.mAppConfigRoot != null)
            {
                // Load in header data
                if (mApplication.mAppConfigRoot.mHeaders != null && mApplication.mAppConfigRoot.mHeaders.size() > 0)
                    mHeader = mApplication.mAppConfigRoot.mHeaders.get("reader");

                mBannerAdConfig = mApplication.getAdvertObject("Banner", "Reader");
                mInterstitialConfig = mApplication.getAdvertObject("Interstitial", "Reader");
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Setup initial stuff
        super.onCreate(savedInstanceState);

        // Sort out interstitial frequency
        try
        {
            if (mInterstitalContainer != null && mInterstitialConfig != null)
            {
                int mFreq = mInterstitialConfig.mFreq;
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Load an advert in, if required
        try
        {
            if (mBannerAdConfig != null && StaticUtils.isConnected(this))
            {
                if (mAdvertContainer != null)
                {
                    // The container is made visible and resumed first, then given the application
                    // and config, and only then asked to build the advert.
                    mAdvertContainer.setVisibility(View.VISIBLE);
                    mAdvertContainer.onResume();

                    mAdvertContainer.setApplication(mApplication);

                    mAdvertContainer.setAdConfig(mBannerAdConfig);
                    // Extra-large tablets get the wider leaderboard size; everything else gets the
                    // standard banner.
                    if (mApplication.isXLargeTab)
                        mAdvertContainer.mAdSize = AdSize.LEADERBOARD;
                    else
                        mAdvertContainer.mAdSize = AdSize.BANNER;

                    mAdvertContainer.makeAdvert();
                }
            } else
            {
                if (mAdvertContainer != null)
                    mAdvertContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupViews()
    {
        super.setupViews();

        try
        {
            mAdvertContainer = (AdvertView) findViewById(R.id.reader_advert);
            mInterstitalContainer = (InterstitialAdvert) findViewById(R.id.pdf_interstitial_container);
            mToggleToolbarButton = findViewById(R.id.toolbar_toggleBarButton);
            mDrawerLayout = (DynamicDrawerLayout) findViewById(R.id.reader_drawer);
            // Depends on mApplication having been set in onCreate.
            mMetaHelper = createMetaHelper();

            menuHelper = new MixedMenuHelper_Drawer(mApplication.mAppConfigRoot.mReader, mMetaHelper);
            mDrawerLayout.setup(menuHelper, mToolbar);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Bundles the application's shared font, image, section, style and translation helpers
     * together with this activity into the MetaHelper that the drawer menu uses. The image handler
     * is read from a static field on the application class; the other helpers come from the
     * instance.
     */
    private MetaHelper createMetaHelper()
    {
        FontsHelper mFontsHelper = mApplication.mFontsHelper;
        ImageHandler mImageHandler = MustacheApplication.mImageHandler;
        SectionsHandler mSectionsHandler = mApplication.mSectionsHandler;
        MixedStyleHandler mixedStyleHandler = mApplication.getMixedStyleHandler();
        MustacheApplication mApplication = this.mApplication;
        TranslationsHelper mTranslationsHelper = this.mApplication.mTranslationsHelper;

        return new MetaHelper(mFontsHelper, mImageHandler, this, mSectionsHandler, mixedStyleHandler, mApplication, mTranslationsHelper);
    }

    @Override
    protected void setupComponents()
    {
        super.setupComponents();

        // Handle interstitial
        try
        {
            if (mInterstitalContainer != null && mInterstitialConfig != null)
            {
                mInterstitalContainer.setAdConfig(mInterstitialConfig);
                mInterstitalContainer.setApplication(mApplication);
                // When the interstitial is shown, the header or toolbar is hidden; when it is
                // dismissed, they come back, and the direction it leaves in is passed through.
                mInterstitalContainer.mListener = new Listeners.Listener_Interstitial()
                {
                    @Override
                    public void hidden(boolean outToLeft)
                    {
                        try
                        {
                            hideInterstitial(outToLeft);
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void shown()
                    {
                        try
                        {
                            shownInterstitial();
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
            }

            // Sort out the toggle behaviour for the action bar
            if (mToggleToolbarButton != null)
            {
                // This button can only bring the action bar back; it never hides it. It assumes
                // the view's context is an AppCompatActivity, and any other context throws, which
                // is caught.
                mToggleToolbarButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            ActionBar actionBar = ((AppCompatActivity) v.getContext()).getSupportActionBar();
                            if (actionBar.isShowing() == false)
                                actionBar.show();
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupToolbar()
    {
        super.setupToolbar();

        try
        {
            if (mHeader == null)
            {
                if (mPageNavigation instanceof MixedProNavigation)
                {
                    mMixedNavigation = (MixedProNavigation) mPageNavigation;

                    if (mMixedNavigation.mToggleDpsButton != null)
                    {
                        // When the hide flag is set the button is removed; otherwise a click
                        // toggles double paging through the "dps" listener.
                        if (mApplication.mReaderHideToggleDps == true)
                            mMixedNavigation.mToggleDpsButton.setVisibility(View.GONE);
                        else
                            mMixedNavigation.mToggleDpsButton.setOnClickListener(getItemClickListener("dps"));
                    }

                    // Setup the button visibilities
                    updateToolbar();
                }

                // getSupportActionBar can return null, so the home button setup is skipped in that
                // case.
                if (getSupportActionBar() != null)
                {
                    // Setup main logo behaviour
                    getSupportActionBar().setHomeButtonEnabled(true);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                }
            } else
            {
                mHeaderView = (HeaderView) findViewById(R.id.headerView);

                // instanceof is also false when findViewById returns null, so a layout without the
                // header view quietly skips header setup.
                if (mHeaderView instanceof HeaderView)
                {
                    // Reset the homebutton
                    getSupportActionBar().setHomeButtonEnabled(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setDisplayShowHomeEnabled(false);
                    findViewById(R.id.toolbar_customContainer).setVisibility(View.VISIBLE);

                    mHeaderListener = new Listeners.Listener_Header()
                    {
                        @Override
                        public String getTitle()
                        {
                            return null;
                        }

                        @Override
                        public View.OnClickListener getHeaderItemListener(String action)
                        {
                            // Unknown actions produce a null listener, so those header items get
                            // no click handling.
                            return Activity_Mixed_Reader.this.getItemClickListener(action);
                        }

                        @Override
                        public void headerItemCreated(View headerItem, AppConfig_HeaderItem headerItemConfig)
                        {
                            try
                            {
                                // The match ignores case. If the item is not a TextView the cast
                                // throws, which is caught, and no page label is captured.
                                if ("readerPageCount".equalsIgnoreCase(headerItemConfig.mType))
                                {
                                    Activity_Mixed_Reader.this.mPageCount = ((TextView) headerItem);
                                }
                            } catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void headerContentChanged(ViewGroup container, ArrayList<AppConfig_HeaderItem> headerItems)
                        {
                        }
                    };
                    // The listener is assigned before loadHeader so that item callbacks fired
                    // while the header loads reach it.
                    mHeaderView.mListener = mHeaderListener;

                    // Sort out header loading
                    mHeaderView.loadHeader("reader", this);
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void updateToolbar()
    {
        try
        {
            if (mApplication.isPhone)
            {
                int orientation = getResources().getConfiguration().orientation;

                if (mApplication.mReaderHideStartEnd)
                {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        mPageNavigation.endButton.setVisibility(View.GONE);
                        mPageNavigation.startButton.setVisibility(View.GONE);
                    } else
                    {
                        mPageNavigation.endButton.setVisibility(View.VISIBLE);
                        mPageNavigation.startButton.setVisibility(View.VISIBLE);
                    }
                }


                // Left and right follow the same portrait rule when hide-next-previous is set or
                // when the toggle flag is false.
                if (mApplication.mReaderHideNextPrevious || mApplication.mReaderHideToggleDps == false)
                {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        mPageNavigation.leftButton.setVisibility(View.GONE);
                        mPageNavigation.rightButton.setVisibility(View.GONE);
                    } else
                    {
                        mPageNavigation.leftButton.setVisibility(View.VISIBLE);
                        mPageNavigation.rightButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected View.OnClickListener getItemClickListener(final String action)
    {
        try
        {
            if (action.equalsIgnoreCase("close"))
            {
                return new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            finish();
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
            } else if (action.equalsIgnoreCase("openmenu"))
            {
                return new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            showFakeMenu(v);
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
            } else if (action.equalsIgnoreCase("sections"))
            {
                return new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // The cast assumes the container's helper is a Mixed_ReaderHelper; any
                            // other type throws and is caught.
                            Mixed_ReaderHelper mMixedReaderHelper = (Mixed_ReaderHelper) readerContainer.getReaderHelper();
                            mMixedReaderHelper.openSections(readerContainer.getEdition(), false);
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
            } else if (action.equalsIgnoreCase("pageBrowser"))
            {
                return new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            readerContainer.openPagesBrowser();
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
            } else if (action.equalsIgnoreCase("dps"))
            {
                return new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // Flips double paging and passes the current orientation so the
                            // container can lay out for it.
                            readerContainer.setDoublePaged(!readerContainer.isDoublePaged(), getResources().getConfiguration().orientation);
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected com.sollario.readersdk.components.Listeners.Listener_Reader getReaderContainer()
    {
        // Load in the correct reader implementation
        com.sollario.readersdk.components.Listeners.Listener_Reader reader = null;

        try
        {
            com.sollario.readersdk.components.Listeners.Listener_ReaderMenuUpdateMonitor menuUpdateMonitor = new com.sollario.readersdk.components.Listeners.Listener_ReaderMenuUpdateMonitor()
            {
                @Override
                public void readerMenuUpdateRequired()
                {
                    try
                    {
                        refreshAdapters();
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };

            // Reader is a single pdf
            if (mApplication.mReaderUsesSinglePdfEdition)
            {
                reader = new Fragment_SinglePdfReaderContainer();
                ((Fragment_SinglePdfReaderContainer) reader).mReaderMenuUpdateMonitor = menuUpdateMonitor;
                ((Fragment_SinglePdfReaderContainer) reader).mExtraExternalPageChangeListener = new com.sollario.readersdk.components.Listeners.PageChangeListener()
                {
                    @Override
                    public void pageChangedTo(int pageNumber, ReaderAdvert advert)
                    {
                        try
                        {
                            loadBannerAdverts();
                            refreshAdapters();
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
            } // Reader is a pro multi page item
            else
            {
                Fragment_Mixed_ReaderProContainer fragment = new Fragment_Mixed_ReaderProContainer();
                fragment.mReaderMenuUpdateMonitor = menuUpdateMonitor;

                // The "editionPage" extra, if present, makes the fragment jump to that page after
                // loading; -1 is used when the value is absent.
                if (getIntent().getExtras().containsKey("editionPage"))
                    fragment.postLoadPageJump = getIntent().getIntExtra("editionPage", -1);

                reader = fragment;
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            reader = null;
        }

        return reader;
    }


    protected void refreshAdapters()
    {
        try
        {
            if (menuHelper != null)
            {
                if (menuHelper.leftRecycler != null && menuHelper.leftRecycler.getAdapter() != null)
                    menuHelper.leftRecycler.getAdapter().notifyDataSetChanged();

                if (menuHelper.rightRecycler != null && menuHelper.rightRecycler.getAdapter() != null)
                    menuHelper.rightRecycler.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void pageChange(int pageNumber, ReaderAdvert advert)
    {
        super.pageChange(pageNumber, advert);

        try
        {
            String pageText = "";

            // Get current page number in readable format
            String pageNumberStr = readerContainer.getPageNumber();
            // An empty page string leaves pageText empty, which clears both label views.
            if (TextUtils.isEmpty(pageNumberStr) == false)
            {
                // Do front cover sorting
                if (mApplication.mReaderUsesFrontCoverLabel)
                {
                    if (pageNumber == 0)
                    {
                        pageText = mApplication.getTranslatedString(R.string.reader_label_frontCover);
                    } else if (pageNumber == 1)
                    {
                        // Double paged outside portrait, add the right-hand page to the inside front cover text
                        if (readerContainer.isDoublePaged() && (readerContainer.isDoublePaged() == false || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT))
                        {
                            // Keeps the right-hand page of a pair, so "2 & 3" becomes "3", then
                            // "1" after the offset. That gives "<inside front cover> & 1 / 32" for
                            // 34 pages.
                            if (pageNumberStr.contains("&"))
                            {
                                String[] pageNumberParts = pageNumberStr.split("&");
                                pageNumberStr = pageNumberParts[1].trim();
                            }

                            // Non-numeric page text makes parseInt throw here. The catch below
                            // then skips the label update, the interstitial check and the banner
                            // reload for this page.
                            pageNumberStr = Integer.toString(Integer.parseInt(pageNumberStr) - 2);

                            // Add in current page count
                            String pageCountStr = Integer.toString(readerContainer.getPageCount() - 2);
                            pageText = mApplication.getTranslatedString(R.string.reader_label_insideFrontCover) + " & " + pageNumberStr + " / " + pageCountStr;
                        } else
                            pageText = mApplication.getTranslatedString(R.string.reader_label_insideFrontCover);
                    } else
                    {
                        // Add in current page count
                        String pageCountStr = Integer.toString(readerContainer.getPageCount() - 2);

                        // Single paged
                        if (readerContainer.isDoublePaged() == false)
                            pageNumberStr = Integer.toString(Integer.parseInt(pageNumberStr) - 2);
                        else
                        {
                            // Two pages
                            if (pageNumberStr.contains("&"))
                            {
                                String[] pageNumberParts = pageNumberStr.split("&");
                                // Each half of a spread is shifted down separately, for example "9
                                // & 10" becomes "7 & 8".
                                int page1 = Integer.parseInt(pageNumberParts[0].trim()) - 2;
                                int page2 = Integer.parseInt(pageNumberParts[1].trim()) - 2;
                                pageNumberStr = Integer.toString(page1) + " & " + Integer.toString(page2);
                            } else // Single page, offset by the covers
                                pageNumberStr = Integer.toString(Integer.parseInt(pageNumberStr) - 2);
                        }

                        pageText = pageNumberStr + " / " + pageCountStr;
                    }
                } else
                {
                    // No cover offset here; the raw page text is paired with the full page count.
                    pageText = pageNumberStr + " / " + readerContainer.getPageCount();
                }
            }

            // apply the updates to the views
            if (mPageCount != null)
            {
                if (TextUtils.isEmpty(pageText) == false)
                    mPageCount.setText(pageText);
                else
                    mPageCount.setText("");
            }

            if (mPageNavigation != null && mPageNavigation.pageNumber != null)
            {
                if (TextUtils.isEmpty(pageText) == false)
                    mPageNavigation.pageNumber.setText(pageText);
                else
                    mPageNavigation.pageNumber.setText("");
            }

            // Show an interstitial if one is due on this page
            checkForInterstitial(pageNumber);

            // In single-PDF mode the banner reload and menu refresh come from the fragment's extra
            // page listener instead.
            if (mApplication.mReaderUsesSinglePdfEdition == false)
            {
                // Load a banner ad in as well
                loadBannerAdverts();
                refreshAdapters();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void checkForInterstitial(int pageNumber)
    {
        // Check for interstitial pageNumbers
        try
        {
            int initialPos = 0;
            if (mApplication.mReaderUsesSinglePdfEdition == false)
                initialPos = 1;

            if (pageNumber > initialPos)
            {
                if (StaticUtils.isConnected(mApplication) && mInterstitalContainer != null && mInterstitialConfig != null && mInterstitialConfig.mFreq != 0)
                {
                    int freq = mInterstitialConfig.mFreq;
                    int pageIndex;
                    pageIndex = getPageIndex(pageNumber);
                    int remainderVal = pageIndex % freq;

                    // Get swipe direction
                    if (mPrevPage != pageNumber || mConfigChanged)
                    {
                        // Moved back a page
                        if (mPrevPage > pageNumber)
                            mPageDirection = 1;
                            // Moved forward a page
                        else
                            mPageDirection = -1;
                    }
                    boolean inFromRight = true;
                    // Moving backwards so come in from the left
                    if (mPageDirection == 1)
                        inFromRight = false;

                    // Apply swipe direction
                    mInterstitalContainer.setSwipeDirection(inFromRight);

                    // Time to load interstitial
                    if (remainderVal == 0)
                    {
                        // Doesn't show the advert again for the page it was last shown on, or
                        // while it is already visible.
                        if (pageNumber != mPrevPage && mInterstitalContainer.getVisibility() != View.VISIBLE)
                        {
                            mInterstitalContainer.showInterstitial(inFromRight);
                        }
                    }
                }
            }

            // This runs even for the excluded first pages, so mPrevPage tracks every page except
            // the first one after a rotation.
            if (mConfigChanged)
                mConfigChanged = false;
            else
                mPrevPage = pageNumber;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void loadBannerAdverts()
    {
        // Reload any adverts
        try
        {
            if (mAdvertContainer != null && mBannerAdConfig != null && mFirstRun == false)
                mAdvertContainer.makeAdvert();

            mFirstRun = false;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    protected void shownInterstitial()
    {
        // Temp hide the toolbar or header view
        try
        {
            if (mHeaderView != null)
                mHeaderView.setVisibility(View.GONE);

            if (mToolbarContainer != null)
                mToolbarContainer.setVisibility(View.GONE);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void hideInterstitial(boolean outToLeft)
    {
        // Hide the interstitial
        try
        {
            if (mInterstitalContainer != null)
                mInterstitalContainer.hideInterstitial(outToLeft);

            // Bring back header view or main toolbar
            if (mHeader != null)
            {
                if (mHeaderView != null)
                    mHeaderView.setVisibility(View.VISIBLE);
            } else if (mToolbarContainer != null)
                mToolbarContainer.setVisibility(View.VISIBLE);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected int getPageIndex(int pageNumber)
    {
        int pageIndex = pageNumber;

        try
        {
            if (readerContainer.isDoublePaged() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Multi-page
                if (mApplication.mReaderUsesSinglePdfEdition == false)
                    pageIndex = pageIndex * 2;
                    // Single page pdf / pro 2
                else if (pageIndex != 1 && pageIndex % 2 == 1)
                    pageIndex--;
            } else
            {
                // Multi-page
                if (mApplication.mReaderUsesSinglePdfEdition == false)
                    pageIndex++;
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return pageIndex;
    }

    protected void modifyPrevNumberBasedOnRotation(Configuration newConfig)
    {
        // Change prevPage number when changing configs
        try
        {
            if (mApplication.mReaderUsesSinglePdfEdition == false && readerContainer != null)
            {
                if (readerContainer.isDoublePaged() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    mPrevPage = (mPrevPage / 2) + 1;
                else
                    mPrevPage = (mPrevPage * 2) - 1;
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getMenuBackgroundColour()
    {
        int col = 0;

        try
        {
            col = mApplication.getMixedStyleHandler().getHeaderBackgroundColour("reader");
        } catch (Exception ex)
        {
            ex.printStackTrace();
            col = super.getMenuBackgroundColour();
        }

        return col;
    }

    @Override
    protected int getMenuTextColour()
    {
        int col = 0;

        try
        {
            col = mApplication.getMixedStyleHandler().getHeaderForegroundColour("reader");
        } catch (Exception ex)
        {
            ex.printStackTrace();
            col = super.getMenuTextColour();
        }

        return col;
    }

    @Override
    protected void showFakeMenu(final View anchorView)
    {
        if (mDrawerLayout != null)
            mDrawerLayout.openAllDrawers();
    }

    @Override
    public void onBackPressed()
    {
        try
        {
            // Interstitial ad is showing, so close it
            if (mInterstitalContainer != null && mInterstitalContainer.getVisibility() == View.VISIBLE)
            {
                boolean inFromRight = true;

                // The metaItem tag, if set, holds a Boolean direction for the exit animation. A
                // tag of another type throws, which is caught, and the back press then does
                // nothing.
                if (mInterstitalContainer.getTag(R.id.metaItem) != null)
                    inFromRight = (Boolean) mInterstitalContainer.getTag(R.id.metaItem);
                hideInterstitial(inFromRight);
            } else if (mDrawerLayout != null && (mDrawerLayout.isDrawerOpen(Gravity.LEFT) || mDrawerLayout.isDrawerOpen(Gravity.RIGHT)))
            {
                mDrawerLayout.closeAllDrawers();
            } else
                super.onBackPressed();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void editionLoaded(EditionStub editionStub)
    {
        super.editionLoaded(editionStub);

        try
        {
            // Mark the help as shown, if not already
            SharedPreferences mUserPrefs = getSharedPreferences("userPreferences", MODE_PRIVATE);
            if (mUserPrefs.getBoolean("PREFS_KEY_ALREADY_SHOWN_HELP", false) == false)
            {
                mUserPrefs.edit().putBoolean("PREFS_KEY_ALREADY_SHOWN_HELP", true).apply();
            }

            if (menuHelper != null)
            {
                menuHelper.addReaderHelper(readerContainer.getReaderHelper());
                refreshAdapters();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void readerContainerConfigCheck(Configuration newConfig)
    {
        // Always do interstitial handling
        try
        {
            if (readerContainer != null)
            {
                mConfigChanged = true;

                // Reload front cover if is DPS, and changed
                if (newConfig.orientation != mPrevOrientation)
                {
                    // Track whether the new orientation is portrait
                    boolean isPortrait = true;
                    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        isPortrait = false;
                        // mPrevPage is rescaled only when turning to landscape, and before the
                        // double paging flip below.
                        modifyPrevNumberBasedOnRotation(newConfig);
                    }
                    mPrevOrientation = newConfig.orientation;

                    readerContainer.setDoublePaged(!readerContainer.isDoublePaged(), newConfig.orientation);

                    if (mInterstitialConfig != null)
                    {
                        int pageNumber = readerContainer.getPageIndex();
                        int freq = mInterstitialConfig.mFreq;

                        int pageIndex;
                        pageIndex = getPageIndex(pageNumber);
                        // A frequency of 0 throws here. The catch then skips the reload and the
                        // updateToolbar call.
                        int remainderVal = pageIndex % freq;

                        boolean orientationChanged = false;

                        // The reload flag is set when the page is not 1 and the index is a
                        // multiple of the frequency, or one past a multiple in portrait. For
                        // example, with frequency 4, index 8 sets it and index 6 does not.
                        if (mInterstitalContainer != null && ((pageNumber != 1 && (remainderVal == 0 || (remainderVal == 1 && isPortrait)))))
                            orientationChanged = true;

                        // Reload interstitial
                        mInterstitalContainer.requestReload(orientationChanged);
                    }
                }

                // Check to see if should show the dps button or not
                updateToolbar();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void processMenuClick(View v)
    {
        // Jump to a menu edition
        try
        {
            Object tag = v.getTag();
            if (tag instanceof String)
            {
                mApplication.loadPublication(this, (String) tag);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Let parent handle the click as well
        super.processMenuClick(v);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if (intent != null)
        {
            try
            {
                Bundle extras = intent.getExtras();

                if (extras != null)
                {
                    if (extras.containsKey("edition"))
                    {
                        EditionStub stub = (EditionStub) extras.getParcelable("edition");

                        if (stub != null)
                        {
                            readerContainer.setEdition(stub, -1);
                            if (mTitle != null)
                                mTitle.setText(stub.mName);
                        }
                    }
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause()
    {
        try
        {
            if (mInterstitalContainer != null)
                mInterstitalContainer.onPause();

            if (mAdvertContainer != null)
                mAdvertContainer.onPause();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            if (mInterstitalContainer != null)
                mInterstitalContainer.onDestroy();

            if (mAdvertContainer != null)
                mAdvertContainer.onDestroy();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void setupReaderNavigation()
    {
        // Setup navigation buttons if header container can't be found
        try
        {
            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mHeaders != null && mApplication.mAppConfigRoot.mHeaders.size() > 0)
            {
                AppConfig_Header mHeader = mApplication.mAppConfigRoot.mHeaders.get("reader");

                if (mHeader instanceof AppConfig_Header == false)
                {
                    // Let the super do the init logic
                    super.setupReaderNavigation();

                    addLongPressEvents();
                }
            } else
            {
                // Let the super do the init logic
                super.setupReaderNavigation();

                addLongPressEvents();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void addLongPressEvents()
    {
        try
        {
            if (mApplication.isPhone == true && mPageNavigation != null)
            {
                if (mPageNavigation.leftButton != null)
                {
                    mPageNavigation.leftButton.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View view)
                        {
                            try
                            {
                                if (startClickListener != null)
                                    startClickListener.onClick(view);
                            } catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            return false;
                        }
                    });
                }

                if (mPageNavigation.rightButton != null)
                {
                    mPageNavigation.rightButton.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View view)
                        {
                            try
                            {
                                if (endClickListener != null)
                                    endClickListener.onClick(view);
                            } catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            return false;
                        }
                    });
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @Override
    public void performMenuItemAction(final IMenuItem iMenuItem, final View anchorView)
    {
        try
        {
            mDrawerLayout.closeAllDrawers();

            mDrawerLayout.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        boolean handled = readerContainer.getReaderHelper().processMenuClick(iMenuItem, readerContainer.getEdition());
                        if (handled)
                        {
                            MixedMenuHelper_Drawer drawer = menuHelper;
                        }
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }, 250);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void performMenuTabAction(IMenuTab iMenuTab, View view)
    {

    }

    @Override
    protected int getLayout()
    {
        try
        {
            if (mHeader != null)
            {
                return R.layout.activity_mixed_reader;
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return super.getLayout();
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        // Check the login is still valid
        try
        {
            if (mApplication != null)
            {
                mApplication.checkLoginStillValid(this);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
