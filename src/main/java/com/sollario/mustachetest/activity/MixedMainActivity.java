/*
 * Main screen that hosts one content fragment and, once content has loaded, runs a chain of
 * first-run steps. The fragment shows either editions or sections, depending on the application's
 * content-edition flag. onCreate wires zone, section-click and weather listeners into the
 * application's navigation helper, then postConfigComplete reads scroller and settings config and
 * calls initContent. initContent builds the fragment, registers the download listener it needs and
 * commits it. When editions or sections are ready, loadContent posts the fragment load, the theme
 * and header pass and then doPostSplashscreen, which runs the chain: custom launcher or terms
 * dialog, login, data capture form, zone selector, push prompt, and finally the help screen and
 * push handling. Several activity and permission results resume the chain at their step, while
 * "userPreferences" keys and per-instance flags stop one-time steps from repeating.
 */
package com.sollario.mustachetest.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.dynamicmenu.helpers.MenuHelper_Drawer;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.helpers.IActionHelper;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.dynamicmenu.widgets.DynamicDrawerLayout;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.GeofenceHelper;
import com.sollario.infinitypro.component.push.InfinityPushSuiteSDK;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.utils.ProStaticUtils;
import com.sollario.infinitypro.widget.NewContentView;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.OnEventListener;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.mustachetest.fragment.content.Fragment_MixedContent_Edition;
import com.sollario.mustachetest.fragment.content.Fragment_MixedContent_Section;
import com.sollario.mustachetest.fragment.content.Fragment_Mixed_Content;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.mustachetest.object.config.AppConfig_Scroller;
import com.sollario.mustachetest.object.config.AppConfig_Settings;
import com.sollario.mustachetest.object.weather.Accuweather_Temperature;
import com.sollario.mustachetest.widget.PagerProgressBar;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;

import java.util.ArrayList;

/**
 * Implements IActionHelper so the drawer menu's item and tab actions come back to this activity
 * through performMenuItemAction and performMenuTabAction, which close the drawers before handing
 * the action to the navigation helper.
 */
public class MixedMainActivity extends Activity_WithHeader implements IActionHelper {

    /**
     * Result code for which onActivityResult calls doPostSplashscreen directly; every other
     * request code handled there is written as a literal.
     */
    protected static final int REQUEST_SPLASHSCREEN = 1007;

    protected DynamicDrawerLayout mDrawerLayout;
    protected GoogleService mGoogleService;
    protected ProgressDialog mProgressDialog;

    protected PagerProgressBar mPagerProgressBar;

    /**
     * Taken from the section fragment's new-content banner in applyTheme and left untouched for
     * edition content, so it can be null; every use in this class checks for null first.
     */
    public NewContentView mNewContent;
    /**
     * Replaced on each initContent call. The anonymous listeners read this field when they fire,
     * so they always act on whichever fragment is current at that moment.
     */
    protected Fragment_Mixed_Content mContentFragment;

    /**
     * Kept so initContent can remove the previous sections listener before adding a new one, and
     * so onDestroy can remove it from the shared sections handler.
     */
    protected Listeners.Listener_Sections mSectionsListener;
    protected com.sollario.mustachetest.component.Listeners.Listener_Zones mZonesListener;

    /**
     * Per-instance guards: the post-load chain can run many times, but this activity starts the
     * push prompt and the help screen at most once each.
     */
    protected boolean hasShownPush = false;
    protected boolean hasShownHelp = false;

    public AppConfig_Scroller mScrollerConfig;
    protected boolean hasHomePage = false;
    protected boolean swipeToArticles = false;
    /**
     * Set at the end of initContent; until then doPostSplashscreen does nothing, so an early
     * result cannot start the chain before content setup has run.
     */
    protected boolean hasContentInitiated = false;

    /**
     * Three-state flag. In doPostSplashscreen both null and true allow the terms and login steps,
     * while false holds them back. loadSplashscreen sets it true, and permission result 180 sets
     * it true only when it is already non-null.
     */
    protected Boolean isProductsComplete = null;
    /**
     * Makes postConfigComplete run its body once per activity instance, even if it is called
     * again.
     */
    protected boolean preventDoubling = false;
    /**
     * Set when onCreate finishes this instance as a duplicate launch; onDestroy then leaves the
     * application's shared helpers running for the existing instance.
     */
    private boolean mIsDuplicateLaunch = false;
    /**
     * Filled by registerWeatherIcon; the weather callback in onActivityResult updates the header
     * only while this is non-null.
     */
    private ImageView weatherIcon;
    private TextView weatherText;

    /**
     * Both helpers are created lazily on the first loadMenu call and reused on every later theme
     * pass.
     */
    private MetaHelper mMetaHelper;
    private MenuHelper_Drawer mMenuHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A restart intent carries the "isRestart" extra, which lets it through the
            // duplicate-launch check below even when this activity is not the task root.
            boolean isRestart = false;
            try {
                if (getIntent().getExtras() != null &&
                        getIntent().getExtras().containsKey("isRestart")) {
                    isRestart = true;
                    getIntent().getExtras().remove("isRestart");
                }
                // A launcher MAIN intent arriving while another activity already sits below this
                // one in the task is treated as a second launch. The instance stores the intent in
                // sIntent, finishes at once and skips all setup below.
                if (!isTaskRoot()
                        && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                        && getIntent().getAction() != null
                        && getIntent().getAction().equals(Intent.ACTION_MAIN) &&
                        !isRestart) {
                    sIntent = getIntent();
                    mIsDuplicateLaunch = true;
                    finish();
                    return;
                }
                // Fragment commits are allowed from here until onSaveInstanceState clears the
                // flag; commitFragment checks it before every transaction.
                mAllowCommit = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Listener used by the first-run zone selector. A chosen zone re-runs the push step
            // and rebuilds content, while no selection only continues to the push step.
            mZonesListener = new com.sollario.mustachetest.component.Listeners.Listener_Zones() {
                @Override
                public void zoneChanged() {
                    try {
                        checkPushNotifications();
                        initContent(false);

                        // Tracking reports the selected zone's publication name only when the
                        // application has tracking enabled.
                        if (mApplication.mUsesTracking) {
                            mApplication.mTrackingHelper.trackZonesChanged(mApplication.mZoneHelper.getSelectedZone().mPublicationName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void noSelection() {
                    try {
                        checkPushNotifications();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Stored on the application's navigation helper so that a zone selection started
            // through it reports back to this activity.
            mApplication.mNavigationHelper.mZonesListener = mZonesListener;

            // findViewById returns null when the layout has no view with this id, so later drawer
            // code either checks the field or relies on the surrounding catch.
            mDrawerLayout = (DynamicDrawerLayout) findViewById(R.id.mainActivity_drawerLayout);
            if (mDrawerLayout != null) {
                setupMenuHandler();
            }

            // Drawer section clicks are routed to the current fragment. The drawers close only
            // when the fragment reports the click as handled, and a click that arrives before any
            // fragment exists is ignored.
            mApplication.mNavigationHelper.mSectionClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mContentFragment != null) {
                            boolean handled = mContentFragment.handleMenuClick(v);
                            if (handled && mDrawerLayout != null) {
                                mDrawerLayout.closeDrawers();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            mApplication.mNavigationHelper.mWeatherClickListener = getWeatherClickListener();

            // Runs the config-driven setup and the first content load while onCreate is still in
            // progress.
            postConfigComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void postConfigComplete() {
        try {
            if (!preventDoubling) {
                preventDoubling = true;

                if (mApplication.mAppConfigRoot != null) {
                    // The scroller config is kept even when settings are absent; only the swipe
                    // and home-page flags depend on settings.
                    mScrollerConfig = mApplication.mAppConfigRoot.mScroller;

                    if (mApplication.mAppConfigRoot.mSettings != null) {
                        swipeToArticles = mApplication.mAppConfigRoot.mSettings.mSwipeIntoArticles;
                        // instanceof is false for null, so this also skips the progress bar when
                        // none has been assigned.
                        if (swipeToArticles && mPagerProgressBar instanceof PagerProgressBar) {
                            mPagerProgressBar.setVisibility(View.VISIBLE);
                            mPagerProgressBar.init(this);
                        }

                        hasHomePage = mApplication.mAppConfigRoot.mSettings.mHasHomePage;
                    }
                }

                // Reached only on the first call. The catch below also calls loadSplashscreen, so
                // an error while reading config still leads to content loading.
                loadSplashscreen();
            }
        } catch (Exception e) {
            e.printStackTrace();

            loadSplashscreen();
        }
    }

    protected void setupMenuHandler() {
        try {
            boolean isContentEdition = mApplication.mIsContentEdition;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void loadSplashscreen() {
        try {
            // Checks push state, marks products as complete so doPostSplashscreen may go on to
            // terms and login, then builds content as a non-refresh load.
            mApplication.checkPush();

            isProductsComplete = true;

            initContent(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        try {
            // The header is built first so the fragment's theme pass runs against it; the drawer
            // menu is set up last.
            loadHeader();

            if (mContentFragment != null) {
                if (mContentFragment instanceof Fragment_MixedContent_Section) {
                    // Only section content has a new-content banner. Tapping it runs a refresh
                    // with isFromPull true, because getRefreshClickListener compares the tapped
                    // view's id with the banner container's id.
                    mNewContent = ((Fragment_MixedContent_Section) mContentFragment).mNewContentView;
                    if (mNewContent != null) {
                        mNewContent.mNewContentContainer.setOnClickListener(getRefreshClickListener());
                    }
                }

                mContentFragment.applyTheme();

                // Runs after applyTheme so the fragment can react to a night-mode change with its
                // new theme already set.
                mContentFragment.nightModeNeedsUpdate();
            }

            loadMenu();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadMenu() {
        try {
            if(mMetaHelper == null) {
                mMetaHelper = createMetaHelper();
            }

            if(mMenuHelper == null) {
                // Builds the drawer menu from the menu config; a missing config or application
                // error throws here and is caught at the end of loadMenu.
                mMenuHelper = new MenuHelper_Drawer(mApplication.mAppConfigRoot.mMenu, mMetaHelper);
            }

            // The drawer toggle can only be switched off here. It stays on only for
            // content-edition apps, so a section app sets it false on the first pass and it stays
            // false on later passes.
            if(useDrawerToggle) {
                useDrawerToggle = mApplication.mIsContentEdition;
            }

            // setup and onPostCreate run on every applyTheme pass, reusing the same helpers. With
            // no drawer in the layout this call throws, the catch ends the method and the
            // close-drawers listener below is never registered.
            mDrawerLayout.setup(mMenuHelper, mToolbar, mNavTint, useDrawerToggle);
            mDrawerLayout.onPostCreate();

            // Lets navigation code close both drawers through the application's helper without
            // holding a reference to this activity.
            mApplication.mNavigationHelper.setOnReadyToCloseDrawersListener(new com.sollario.mustachetest.component.Listeners.OnReadyToCloseDrawersListener() {
                @Override
                public void onReadyToCloseDrawers() {
                    try {
                        if(mDrawerLayout != null) {
                            mDrawerLayout.closeAllDrawers();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MetaHelper createMetaHelper() {
        return new MetaHelper(mApplication.mFontsHelper, MustacheApplication.mImageHandler, this,
                mApplication.mSectionsHandler, mApplication.getMixedStyleHandler(),
                mApplication, mApplication.mTranslationsHelper);
    }

    protected void initContent(boolean isRefresh) {
        try {
            // Cleared first, so if building the new fragment throws, the wiring and commit below
            // are skipped and no old fragment is committed again.
            mContentFragment = null;

            if (mApplication.mIsContentEdition) {
                mContentFragment = new Fragment_MixedContent_Edition();

                // Without reader config the edition fragment is still committed below, but no
                // content load is started from here.
                if (mApplication.mAppConfigRoot.mReader != null) {
                    AppConfig_Publication mainPublication = mApplication.getDefaultInfinityPublication();

                    if (mainPublication != null) {
                        // Editions already cached for the default publication's GUID load straight
                        // away; otherwise a download is requested and loadContent runs from the
                        // listener.
                        if (ReaderManager.mEditionStubs != null
                                && ReaderManager.mEditionStubs.size() > 0
                                && ReaderManager.mEditionStubs.containsKey(mainPublication.mPublicationGuid)) {
                            loadContent(isRefresh);
                        } else {

                            // The listener is a static field on ReaderManager, so this assignment
                            // replaces any earlier one. A failed download does nothing here, so no
                            // content load follows.
                            ReaderManager.mEditionsDownloadlistener = new com.sollario.readersdk.components.Listeners.EditionsDownloadListener() {

                                @Override
                                public void editionsFailed() {
                                }

                                @Override
                                public void editionsDownloaded(ArrayList<EditionStub> editionStubs) {
                                    try {
                                        loadContent(isRefresh);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            // Edition data is updated for the current login before the download
                            // for the main publication is requested.
                            mApplication.updateEditionsForLoginChanged();

                            ReaderManager.downloadEditions(mainPublication.mPublicationGuid);
                        }
                    }
                }

            } else {
                // Section apps start a section download without a waiting dialog. Because
                // isFromPull is true, both branches of refreshContent pass false to
                // downloadSections.
                refreshContent(false, true);

                // Removing the old listener before adding the new one keeps repeated initContent
                // calls, such as zone changes or refreshes, from stacking listeners on the shared
                // handler.
                mApplication.mSectionsHandler.mSectionsListeners.remove(mSectionsListener);
                mSectionsListener = new Listeners.Listener_Sections() {
                    @Override
                    public void noUpdate() {
                        try {
                            dismissProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void updateAvailable() {
                        try {
                            // A newer update only hides the spinner and shows the banner; the
                            // content itself refreshes when the user taps the banner.
                            dismissProgressDialog();

                            if (mNewContent != null) {
                                mNewContent.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void downloadFailed() {
                        try {
                            dismissProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void downloadComplete(ArrayList<Section> availableSections, boolean fromDisk) {
                        try {
                            // Sections loaded from disk and freshly downloaded ones lead to the
                            // same content load, using the isRefresh value this listener was
                            // created with.
                            loadContent(isRefresh);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                mApplication.mSectionsHandler.mSectionsListeners.add(mSectionsListener);

                mContentFragment = new Fragment_MixedContent_Section();
                ((Fragment_MixedContent_Section) mContentFragment).mSelectedArticlesHandler = new com.sollario.mustachetest.component.Listeners.Listener_ArticleHandler() {
                    @Override
                    public void articleRequested(Article selectedArticle) {
                        try {
                            mSelectedArticle = selectedArticle;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            if (mContentFragment != null) {
                // Lets the fragment ask for a header rebuild, or hide and show the header view,
                // for example while content is scrolled or opened full screen.
                mContentFragment.mUpdateListener = new com.sollario.mustachetest.component.Listeners.Listener_UpdateUi() {
                    @Override
                    public void updateRequired() {
                        try {
                            loadHeader();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void showUi(boolean showUi) {
                        try {
                            if (showUi) {
                                mHeaderView.setVisibility(View.VISIBLE);
                            } else {
                                mHeaderView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // Commits right away when allowed; otherwise onResumeFragments commits the same
                // fragment later.
                commitFragment();
            }

            hasContentInitiated = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void commitFragment() {
        try {
            // After onSaveInstanceState clears mAllowCommit no transaction is attempted, because a
            // commit after state has been saved throws. onResumeFragments calls this method again.
            if (mAllowCommit && mContentFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace removes whatever fragment is in the container, so only the newest
                // content fragment stays attached.
                transaction.replace(R.id.contentFragment, mContentFragment);
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        try {
            commitFragment();

            // Section apps refresh with a waiting dialog when they come back to the front and the
            // sections handler reports changed sections. The cast requires the application's
            // sections handler to be a MixedSectionsHandler.
            if (!mApplication.mIsContentEdition && ((MixedSectionsHandler) mApplication.mSectionsHandler).mSectionsChanged) {
                refreshContent(true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void loadContent(final boolean isRefresh) {
        try {
            if (mHandler != null) {
                // Posted so the work runs on the handler's thread after the current callback,
                // which may be a download listener. The order matters: content first, then theme
                // and header, then the post-load chain, then the spinner and dialog are dismissed.
                // Nothing runs if mHandler is null.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mContentFragment != null) {
                                mContentFragment.loadContent(isRefresh);
                            }

                            applyTheme();

                            doPostSplashscreen();

                            dismissProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View.OnClickListener getClickListener(String clickActionCommand) {
        try {
            // Commands match case-insensitively, so "OpenMenu" returns the drawer opener. Empty,
            // null or unknown commands, and any exception here, fall through to the base class.
            if (!TextUtils.isEmpty(clickActionCommand)) {
                if (clickActionCommand.equalsIgnoreCase("openmenu")) {
                    return getOpenMenuClickListener();
                } else if (clickActionCommand.equalsIgnoreCase("refresh")) {
                    return getRefreshClickListener();
                } else if (clickActionCommand.equalsIgnoreCase("epaper")) {
                    return getReaderClickListener();
                } else if (clickActionCommand.equalsIgnoreCase("puzzles")) {
                    return getPuzzlesClickListener();
                } else if (clickActionCommand.equalsIgnoreCase("openurl")) {
                    return getOpenUrlClickListener();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.getClickListener(clickActionCommand);
    }

    protected View.OnClickListener getOpenUrlClickListener() {
        View.OnClickListener clickListener = null;

        try {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The URL is read from the tapped view's tag under R.id.tag_openurl, and
                        // the view's context must be an AppCompatActivity; a failed cast is caught
                        // in this block.
                        mApplication.openUrl((AppCompatActivity) v.getContext(), (String) v.getTag(R.id.tag_openurl));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clickListener;
    }

    protected View.OnClickListener getPuzzlesClickListener() {
        View.OnClickListener clickListener = null;

        try {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens puzzles from the tapped view's context, which must be an
                        // AppCompatActivity.
                        mApplication.loadPuzzles((AppCompatActivity) v.getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clickListener;
    }

    protected View.OnClickListener getOpenMenuClickListener() {
        View.OnClickListener clickListener = null;

        try {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens the drawers on both sides. With no drawer in the layout this
                        // throws and the tap does nothing.
                        mDrawerLayout.openAllDrawers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clickListener;
    }

    protected View.OnClickListener getRefreshClickListener() {
        View.OnClickListener clickListener = null;

        try {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // viewId starts at 0, while a view without an id reports -1, so taps on
                        // any view other than the banner container give isFromPull false; for
                        // example the header refresh icon passes false and the banner passes true.
                        int viewId = 0;
                        if (mNewContent != null) {
                            if (mNewContent.mNewContentContainer != null) {
                                viewId = mNewContent.mNewContentContainer.getId();
                            }
                        }

                        refreshContent(true, view.getId() == viewId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clickListener;
    }

    protected View.OnClickListener getReaderClickListener() {
        View.OnClickListener clickListener = null;

        try {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Acts only when the view's R.id.metaItem tag is an AppConfig_HeaderItem
                        // with a non-empty meta value, which is passed on as the publication to
                        // load.
                        Object tag = view.getTag(R.id.metaItem);
                        if (tag instanceof AppConfig_HeaderItem) {
                            AppConfig_HeaderItem item = (AppConfig_HeaderItem) tag;
                            if (!TextUtils.isEmpty(item.mMeta)) {
                                mApplication.loadPublication((AppCompatActivity) view.getContext(), item.mMeta);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clickListener;
    }

    @Override
    protected void onHomeClickListener() {
        try {
            // With section content and an opened article, home returns the pager to its start
            // instead of leaving; in every other case the activity finishes.
            if (mContentFragment != null && mContentFragment instanceof Fragment_MixedContent_Section) {
                if (mSelectedArticle != null) {
                    ((Fragment_MixedContent_Section) mContentFragment).zeroViewpager();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getHeaderTitle() {
        try {
            if (mContentFragment != null) {
                // The title comes from the current fragment; without one, or on error, the header
                // gets an empty string.
                return mContentFragment.getHeaderTitle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main_mixed;
    }

    @Override
    protected String getHeaderType() {
        try {
            if (mContentFragment != null) {
                return mContentFragment.getHeaderType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null header type makes setKeyLine fall back to the "default" header entry.
        return null;
    }

    @Override
    protected void registerWeatherIcon(View weatherView) {
        try {
            // A weather view that is not a LinearLayout throws here; weatherIcon then stays null
            // and the weather callback leaves the header unchanged.
            LinearLayout weatherLayout = (LinearLayout) weatherView;
            weatherIcon = (ImageView)weatherLayout.findViewById(R.id.ivAccuweather);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected void refreshContent(boolean showWaitingDialog, boolean isFromPull) {
        try {
            // The banner is hidden at the start of every refresh; the sections listener shows it
            // again only when a newer update is reported.
            if (mNewContent != null) {
                mNewContent.hide();
            }

            // A new dialog is built only when a waiting dialog is wanted and none is on screen, so
            // repeated refreshes do not stack dialogs; the old reference is simply replaced.
            if ((mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())) && showWaitingDialog) {
                mProgressDialog = new ProgressDialog(this);
                // The message is the translated refreshing text followed by the ellipsis string
                // resource.
                mProgressDialog.setMessage(mApplication.getTranslatedString(R.string.translations_refreshingContent) + getString(R.string.ellipsis));
                mProgressDialog.setMax(100);
                mProgressDialog.setCanceledOnTouchOutside(false);

                mProgressDialog.show();
            }

            // Edition apps rebuild content through initContent(true), whose edition branch never
            // calls back here. Section apps only start a download and leave the content load to
            // the sections listener.
            if (mApplication.mIsContentEdition) {
                initContent(true);
            } else {
                // Changed sections always pass false. Otherwise the flag is the inverse of
                // isFromPull: the header refresh icon passes true and the banner tap passes false.
                if (((MixedSectionsHandler) mApplication.mSectionsHandler).mSectionsChanged) {
                    mApplication.downloadSections(false);
                } else {
                    mApplication.downloadSections(!isFromPull);
                }
            }

            // Only refreshes that showed a waiting dialog are tracked, so the automatic refresh
            // from initContent is never counted.
            if (showWaitingDialog && mApplication.mUsesTracking) {
                mApplication.mTrackingHelper.trackContentRefreshPulled();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQUEST_SPLASHSCREEN) {
                doPostSplashscreen();
            } else if (requestCode == 1009) {
                if (!mApplication.mSubscriptionsHelper.canAccessApp()) {
                    finish();
                } else {
                    showDataCaptureForm();
                }
            } else if (requestCode == 1011) {
                // For this result the chain goes back to the login check.
                verifyLoginStatus();
            } else if (requestCode == 1008) {
                // On RESULT_OK the pending after-login action runs; any other result drops it so
                // it cannot run later.
                if (resultCode == RESULT_OK) {
                    if (mApplication.mAfterLoginRunner != null) {
                        mApplication.mAfterLoginRunner.run();
                    }
                } else {
                    if (mApplication.mAfterLoginRunner != null) {
                        mApplication.mAfterLoginRunner = null;
                    }
                }
            } else if (requestCode == 1016) {
                // The data capture form is started with this code by showDataCaptureForm; once it
                // returns, the chain moves on to zone selection.
                showZoneSelector();

			} else if (requestCode == 1987) {
				// Dialog.BUTTON_POSITIVE is -1, the same value as RESULT_OK, so this accepts an OK
				// result. A null data intent makes getExtras throw, which the outer catch handles.
				if (resultCode == Dialog.BUTTON_POSITIVE) {
					Bundle extras = data.getExtras();
					if (extras != null && extras.containsKey("edition")) {
						EditionStub edition = extras.getParcelable("edition");

						mApplication.loadEdition(this, edition);
					}
				}
			} else if (requestCode == 1990) {
                if (resultCode == Dialog.BUTTON_POSITIVE) {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.containsKey("edition")) {
                        EditionStub edition = extras.getParcelable("edition");

                        int pageNumber = 0;
                        if (extras.containsKey("editionPage")) {
                            // The saved page's number is used when present; otherwise the edition
                            // opens at page 0.
                            SavedReaderPage editionPage = (SavedReaderPage) extras.getSerializable("editionPage");

                            if (editionPage != null) {
                                pageNumber = editionPage.pageNumber;
                            }
                        }

                        mApplication.loadEdition(this, edition, null, pageNumber);
                    }
                }
            } else if (requestCode == 1988) {
                if (resultCode == Dialog.BUTTON_POSITIVE) {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.containsKey("eGuid")) {

                        String editionGuid = extras.getString("eGuid");
                        // The edition is looked up by its GUID among ReaderManager's known
                        // editions, and "position" gives the page, defaulting to 0.
                        EditionStub edition = ReaderManager.findEdition(editionGuid);

                        int pageNumber = 0;
                        if (extras.containsKey("position")) {
                            pageNumber = extras.getInt("position");
                        }

                        mApplication.loadEdition(this, edition, null, pageNumber);
                    }
                }
            } else if (requestCode == 1017) {
                if (resultCode == RESULT_OK) {
                    // The weather loads asynchronously; the terms and login steps below start
                    // without waiting for it.
                    mApplication.loadAccuWeather(this, new OnEventListener<Accuweather_Temperature>() {
                        @Override
                        public void onSuccess(Accuweather_Temperature weather) {
                            try {
                                if (weatherIcon != null) {
                                    // -1 means there is no icon; any other value is turned into a
                                    // string and used to load the matching drawable from the
                                    // application's assets.
                                    if(weather.WeatherIcon != -1) {
                                        Drawable weatherIconResource = UpdatedStaticUtils.loadWeatherIcon(mApplication.getAssets(), String.valueOf(weather.WeatherIcon));
                                        weatherIcon.setImageDrawable(weatherIconResource);
                                    }

                                    TextView temperature = (TextView) findViewById(R.id.tvCurrentWeather);
                                    // The text is the imperial value turned into a string with the
                                    // unit appended directly, with no separator.
                                    temperature.setText(String.valueOf(weather.Temperature.Imperial.Value)+weather.Temperature.Imperial.Unit);
                                    // The weather's mobile link is stored as the weather config's
                                    // meta value, so a later weather tap uses the latest link.
                                    mApplication.mAppConfigRoot.mWeather.mMeta = weather.MobileLink;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Exception exception) {

                        }
                    });

                    // Continues the chain that doPostSplashscreen handed to the custom launcher,
                    // making the same terms-or-login choice. A result other than RESULT_OK stops
                    // the chain.
                    if (mApplication.mAppConfigRoot.mSettings.mTermsPopup) {
                        checkForAcceptedTerms();
                    } else {
                        verifyLoginStatus();
                    }
                }
            } else if (requestCode == 786) {
                // For this result location updates are requested whenever the application has a
                // location helper, whatever the result code.
                if (mApplication.mLocationHelper != null) {
                    mApplication.mLocationHelper.requestLocationUpdates(this);
                }
            } else if (requestCode == 1019) {
                if (resultCode == RESULT_OK) {
                    // commit writes synchronously, so the next checkHelpScreen call sees the key.
                    // Any other result leaves the help screen eligible again.
                    SharedPreferences preferences = getSharedPreferences("userPreferences", MODE_PRIVATE);
                    preferences.edit().putBoolean("shownHelpForm", true).commit();
                }
            } else {
                // Results with unhandled codes are passed to the current content fragment.
                if (mContentFragment != null) {
                    mContentFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void doPostSplashscreen() {
        try {
            if (hasContentInitiated) {
                boolean canShow = false;
                // Example: null gives canShow true, true gives true, and false keeps it false, so
                // terms and login wait for a later call.
                if (isProductsComplete != null) {
                    if (isProductsComplete) {
                        canShow = true;
                    }
                } else {
                    canShow = true;
                }

                // A configured custom launch screen always runs first, whatever canShow says; its
                // result 1017 resumes the chain.
                if (mApplication.mAppConfigRoot.mCustomLaunchScreen != null) {
                    Intent launcherIntent = new Intent(this, Activity_CustomLauncher.class);
                    startActivityForResult(launcherIntent, 1017);
                } else {

                    if (canShow) {
                        // Terms come before login only when settings enable the terms popup;
                        // otherwise the chain goes straight to login.
                        if (mApplication.mAppConfigRoot.mSettings != null && mApplication.mAppConfigRoot.mSettings.mTermsPopup) {
                            checkForAcceptedTerms();
                        } else {
                            verifyLoginStatus();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The terms dialog is shown until Continue stores "acceptedTermsAndConditions". Once that key
     * exists, the chain goes straight on to verifyLoginStatus().
     */
    protected void checkForAcceptedTerms() {
        try {
            if (mApplication.mAppConfigRoot != null) {
                final AppConfig_Settings settings = mApplication.mAppConfigRoot.mSettings;

                if (settings != null) {
                    // The key's presence decides, not its value. Continue is the only place in
                    // this class that writes it, and without settings neither the dialog nor the
                    // login step runs.
                    final SharedPreferences preferences = getSharedPreferences("userPreferences", MODE_PRIVATE);
                    if (!preferences.contains("acceptedTermsAndConditions")) {
                        final Dialog acceptTermsDialog = new Dialog(this);
                        acceptTermsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Only outside touches are disabled. The back key can still cancel the
                        // dialog, which leaves the key unset and skips verifyLoginStatus, so the
                        // dialog appears again on the next pass.
                        acceptTermsDialog.setCanceledOnTouchOutside(false);
                        acceptTermsDialog.setContentView(R.layout.dialog_terms);

                        Button termsButton = (Button) acceptTermsDialog.findViewById(R.id.dialog_terms_termsButton);
                        // Each link button is hidden when its URL is empty. The click reads the
                        // URL from config again at tap time, not from the settings captured here.
                        if (!TextUtils.isEmpty(settings.mTermsUrl)) {
                            termsButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        mApplication.openUrl(v.getContext(), mApplication.mAppConfigRoot.mSettings.mTermsUrl);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            termsButton.setVisibility(View.GONE);
                        }

                        Button privacyButton = (Button) acceptTermsDialog.findViewById(R.id.dialog_terms_privacyButton);
                        if (!TextUtils.isEmpty(settings.mPrivacyUrl)) {
                            privacyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        mApplication.openUrl(v.getContext(), mApplication.mAppConfigRoot.mSettings.mPrivacyUrl);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            privacyButton.setVisibility(View.GONE);
                        }

                        Button continueButton = (Button) acceptTermsDialog.findViewById(R.id.dialog_terms_continueButton);
                        continueButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The acceptance is committed synchronously before the chain
                                    // continues. The finally block dismisses the dialog even if
                                    // the login step throws.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("acceptedTermsAndConditions", true);
                                    editor.commit();

                                    verifyLoginStatus();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    acceptTermsDialog.dismiss();
                                }
                            }
                        });

                        acceptTermsDialog.show();
                    } else {
                        verifyLoginStatus();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissProgressDialog() {
        try {
            if (mHandler != null) {
                // The 2000 ms delay keeps the spinner and dialog up briefly after content loads.
                // mProgressDialog is not cleared afterwards, so refreshContent checks isShowing
                // before building a new one.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only section content has a spinner of its own; the progress dialog
                            // is dismissed in either case.
                            if (mContentFragment != null && mContentFragment instanceof Fragment_MixedContent_Section) {
                                Fragment_MixedContent_Section fragment = (Fragment_MixedContent_Section) mContentFragment;
                                fragment.dismissSpinner();
                            }

                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The shared helpers for background refresh, weather and location are destroyed along
            // with this activity, unless it finished at once as a duplicate launcher instance.
            if (!mIsDuplicateLaunch && mApplication.mBackgroundRefreshHandler != null) {
                mApplication.mBackgroundRefreshHandler.destroy();
            }

            if (!mIsDuplicateLaunch && mApplication.mAccuWeatherHelper != null) {
                mApplication.mAccuWeatherHelper.destroy();
            }

            if (!mIsDuplicateLaunch && mApplication.mLocationHelper != null) {
                mApplication.mLocationHelper.destroy();
            }

            // Runs even for a duplicate launch, so the shared sections handler stops calling back
            // into this finished activity.
            mApplication.mSectionsHandler.mSectionsListeners.remove(mSectionsListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void setKeyLine() {
        try {
            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mHeaders != null && mApplication.mAppConfigRoot.mHeaders.size() > 0 && mHeaderKeyLine != null) {
                // The header config is looked up by the fragment's header type, falling back to
                // the "default" key when the type is null or has no entry.
                AppConfig_Header headerConfig = mApplication.mAppConfigRoot.mHeaders.get(getHeaderType());
                if (headerConfig == null) {
                    headerConfig = mApplication.mAppConfigRoot.mHeaders.get("Default".toLowerCase());
                }

                if (headerConfig != null) {
                    int sectionColour = 0;

                    // Edition content leaves sectionColour at 0.
                    if (mContentFragment instanceof Fragment_MixedContent_Section) {
                        Fragment_MixedContent_Section fragment = (Fragment_MixedContent_Section) mContentFragment;

                        if (fragment.mCurrentSection != null) {
                            sectionColour = fragment.mCurrentSection.sectionColour;
                        } else {
                            // With no current section, the first available section's colour is
                            // used. An empty list throws here, and the outer catch ends the method
                            // before any colour is applied.
                            sectionColour = mApplication.mSectionsHandler.mAvailableSections.get(0).sectionColour;
                        }
                    }

                    // A key-line tint of "section", in any case, uses the section colour; any
                    // other value is converted as an RGB string.
                    if ("section".equalsIgnoreCase(headerConfig.mKeyLineTint)) {
                        mHeaderKeyLine.setBackgroundColor(sectionColour);
                    } else {
                        int colour = ProStaticUtils.convertRgbToColour(headerConfig.mKeyLineTint);
                        mHeaderKeyLine.setBackgroundColor(colour);
                    }

                    if (mNewContent != null) {
                        // For the banner, the section colour is kept only when it is non-zero and
                        // section tinting is enabled; otherwise the header's tint is used, unless
                        // that tint is "section". Example: tint "section" with section colour 0
                        // keeps 0, and the banner keeps its own styling.
                        if (sectionColour == 0 || !mApplication.mSectionsTintNewContentWithSectionColour) {
                            if (!"section".equalsIgnoreCase(headerConfig.mKeyLineTint)) {
                                sectionColour = ProStaticUtils.convertRgbToColour(headerConfig.mKeyLineTint);
                            }
                        }

                        if (sectionColour != 0) {
                            ShapeDrawable whiteBorder = new ShapeDrawable();
                            whiteBorder.getPaint().setColor(Color.WHITE);

                            ShapeDrawable colouredBorder = new ShapeDrawable();
                            colouredBorder.getPaint().setColor(sectionColour);

                            ShapeDrawable innerColour = new ShapeDrawable();
                            innerColour.getPaint().setColor(sectionColour);

                            // Layers are drawn in order: a full coloured square, a white square
                            // inset inside it, and a coloured square inset further, which leaves a
                            // thin white ring inside a coloured border.
                            Drawable[] layers = new Drawable[3];
                            layers[0] = colouredBorder;
                            layers[1] = whiteBorder;
                            layers[2] = innerColour;

                            LayerDrawable layerDrawable = new LayerDrawable(layers);

                            // Insets are given in density-independent units. At scale 2.0 the
                            // white layer is inset 6 px and the inner colour 8 px, so a 2 px white
                            // ring shows inside a 6 px coloured edge.
                            float scale = StaticUtils.getScreenDensityScale(this);
                            int padding = Math.round(3.0F * scale);
                            layerDrawable.setLayerInset(1, padding, padding, padding, padding);

                            padding = Math.round(4.0F * scale);
                            layerDrawable.setLayerInset(2, padding, padding, padding, padding);

                            // Versions above 16 use setBackground; older ones use
                            // setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                mNewContent.mRootContainer.setBackground(layerDrawable);
                            } else {
                                mNewContent.mRootContainer.setBackgroundDrawable(layerDrawable);
                            }

                            // White text and a white icon filter keep the banner's content
                            // readable on the coloured background.
                            mNewContent.mUpdatedContentText.setTextColor(Color.WHITE);
                            ((Drawable) mNewContent.mUpdatedContentButton.getDrawable()).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void verifyLoginStatus() {
        try {
            // hasLogin returns a string, and only "noLogin" counts as logged out. Login is started
            // with request code 1009, whose result decides whether the chain continues.
            if (mApplication.mAppRequiresLogin && mApplication.mSubscriptionsHelper.hasLogin().equals("noLogin")) {
                mApplication.showLogin(this, null, 1009);
            } else {
                showDataCaptureForm();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The help screen is shown once, and only for section apps. Its result 1019 records that it
     * was shown; until then the chain, which runs again on each content load, does not start it
     * twice from this activity.
     */
    private void checkHelpScreen() {
        // Reads the key that the help screen's RESULT_OK writes in onActivityResult; it defaults
        // to false until that happens.
        SharedPreferences preferences = getSharedPreferences("userPreferences", MODE_PRIVATE);
        boolean shownHelpForm = preferences.getBoolean("shownHelpForm", false);

        if (!shownHelpForm && !hasShownHelp && !mApplication.mIsContentEdition) {
            hasShownHelp = true;
            Intent helpIntent = new Intent(this, Activity_Helper.class);
            startActivityForResult(helpIntent, 1019);
        }
    }

    protected void showDataCaptureForm() {
        try {
            // Without a configured form, or once the form has been marked shown, the chain moves
            // straight on to zone selection.
            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mDataCaptureForm != null) {

                SharedPreferences preferences = getSharedPreferences("userPreferences", MODE_PRIVATE);

                if (!preferences.contains("shownDataCaptureForm")) {
                    mApplication.showDataCaptureForm(this, 1016);

                    // With mShowUntilCompleted set, this method writes no key, so the form is
                    // shown again on each pass of the chain.
                    if (!mApplication.mAppConfigRoot.mDataCaptureForm.mShowUntilCompleted) {
                        preferences.edit().putBoolean("shownDataCaptureForm", true).commit();
                    }
                } else {
                    showZoneSelector();
                }
            } else {
                showZoneSelector();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showZoneSelector() {
        try {
            if (mHandler != null) {
                // Posted so the selector or push step starts after the current callback, often an
                // activity result, has returned. Nothing happens if mHandler is null.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A zone choice is needed only with more than one zone and no default
                            // already selected; otherwise the chain goes straight to the push
                            // step.
                            if (mApplication.mZoneHelper.getZoneCount() > 1 && !mApplication.mZoneHelper.hasSelectedDefaultZone()) {
                                // The selector reports back through mZonesListener, which resumes
                                // the chain at the push step.
                                mApplication.showZonesSelector(MixedMainActivity.this, mZonesListener);
                            } else {
                                checkPushNotifications();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkPushNotifications() {
        try {
            // Without push config the prompt is skipped and the chain goes on.
            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mPush != null) {
                // The prompt appears only when the push SDK has no stored user preference and this
                // activity has not shown it yet.
                if (!InfinityPushSuiteSDK.checkUserPreference(this) && !hasShownPush) {
                    hasShownPush = true;
                    // If showPushDialog returned null after an error, the next call throws and the
                    // outer catch ends the chain here.
                    Dialog dialog = showPushDialog();
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    // Cancelling by back, an outside touch or the No button continues the chain
                    // through this listener.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            try {
                                doPostPushNotifications();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    doPostPushNotifications();
                }
            } else {
                doPostPushNotifications();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void doPostPushNotifications() {
        try {
            // Last step of the chain: the help screen, then pushes already received, then
            // geofences.
            checkHelpScreen();
            handleReceivedPushes();
            // With the push config checked, the geofences of the PushSuite account are set up.
            new GeofenceHelper().initialise(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dialog showPushDialog() {
        Dialog dialog = null;

        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        handlePushUserResponse(dialog, which);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Both buttons share one listener that branches on which. Errors as well as exceptions
            // are caught below, so a failure here returns null.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(mApplication.getTranslatedString(R.string.settings_notifications_title));
            builder.setMessage(mApplication.getTranslatedString(R.string.str_push_preference));
            builder.setPositiveButton(android.R.string.yes, dialogClickListener)
                    .setNegativeButton(android.R.string.no, dialogClickListener);

            dialog = builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return dialog;
    }

    protected void handlePushUserResponse(DialogInterface dialog, int which) {
        try {

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    // Yes requests the contacts permission. An alert dialog button dismisses
                    // rather than cancels, so the chain goes on from onRequestPermissionsResult
                    // instead of the cancel listener.
                    mApplication.requestContactsPermission(this);
                }
                break;

                default:
                    // Any other button, including No, stores a false preference and cancels the
                    // dialog, which fires the cancel listener and continues the chain.
                    InfinityPushSuiteSDK.setUserPreference(mApplication, false);
                    dialog.cancel();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == 180) {
                if (grantResults.length > 0) {
                    // Counts granted entries, for example [GRANTED, DENIED] gives 1 of 2, which is
                    // not all, so payments are skipped and the splash chain resumes. An empty
                    // result array does nothing.
                    int allGranted = 0;
                    for (int granted : grantResults) {
                        if (granted == PackageManager.PERMISSION_GRANTED) {
                            allGranted++;
                        }
                    }

                    if (allGranted == grantResults.length) {
                        mGoogleService.startPayments(this);
                    } else {
                        // Only a non-null state is changed, so a flag that is still null stays
                        // null, which doPostSplashscreen already treats as able to show.
                        if (isProductsComplete != null) {
                            isProductsComplete = true;
                        }

                        doPostSplashscreen();
                    }
                }
            } else if (requestCode == 190) {
                // Only a granted first entry continues; it requests the contacts permission
                // through the application and moves on to the last step of the chain.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mApplication.requestContactsPermission(this);

                    doPostPushNotifications();
                }
            } else if (requestCode == 786) {
                // When location is granted, updates are requested from the location helper; when
                // it is refused, weather is downloaded without them.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mApplication.mLocationHelper != null) {
                        mApplication.mLocationHelper.requestLocationUpdates(this);
                    }
                } else {
                    if (mApplication.mAccuWeatherHelper != null) {
                        mApplication.mAccuWeatherHelper.downloadWeather();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // Blocks later fragment commits now that state is saved. Only onCreate sets the flag
            // back to true.
            mAllowCommit = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            // Passes the lifecycle call on to the drawer layout when there is one; loadMenu also
            // calls it after each setup.
            if (mDrawerLayout != null) {
                mDrawerLayout.onPostCreate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadHeader() {
        super.loadHeader();
        try {
            if (mContentFragment != null) {
                if (mContentFragment instanceof Fragment_MixedContent_Section) {
                    // Section content only refreshes the bookmark state, and only when both the
                    // bookmark view and its config exist.
                    if (mBookmarkedImage != null && mBookmarkedConfig != null) {
                        updateBookmarked();
                    }
                } else if (mContentFragment instanceof Fragment_MixedContent_Edition) {
                    // Edition content without a header config gets a hand-built header: a logo
                    // when a placeholder image URL is set, then refresh, zone and settings icons
                    // as flags and zone count allow.
                    if (mHeaderView != null && mHeader == null) {
                        mHeaderView.clearViews();

                        boolean showZones = false;
                        if (mApplication.mAppConfigRoot != null) {
                            if (mApplication.mAppConfigRoot.mPlaceholders != null
                                    && !TextUtils.isEmpty(mApplication.mAppConfigRoot.mPlaceholders.mHeaderImageUrl)) {
                                // The logo sits on the left on phones and in the centre on other
                                // devices.
                                mHeaderView.createLogo(this, mApplication.isPhone ? Gravity.LEFT : Gravity.CENTER);
                            }

                            if (mApplication.mZoneHelper.hasZones()) {
                                if (mApplication.mZoneHelper.getZoneCount() > 1) {
                                    showZones = true;
                                }
                            }
                        }

                        // The refresh and settings icons depend on build-time boolean resources,
                        // not on the app config.
                        boolean showRefresh = getResources().getBoolean(R.bool.buildFlag_showRefreshIconForEditionTemplates);
                        if (showRefresh) {
                            mHeaderView.createToolbarIcon(this, R.drawable.ic_refresh, getRefreshClickListener(), Gravity.RIGHT);
                        }

                        if (showZones) {
                            mHeaderView.createToolbarIcon(this, R.drawable.ic_zones, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // This selector only rebuilds content on a change; unlike
                                        // mZonesListener it does not go on to the push step, and
                                        // no selection does nothing.
                                        mApplication.mZoneHelper.showZonesSelector((MixedMainActivity)v.getContext(), new com.sollario.mustachetest.component.Listeners.Listener_Zones() {
                                            @Override
                                            public void zoneChanged() {
                                                try {
                                                    initContent(false);

                                                    if (mApplication.mUsesTracking) {
                                                        mApplication.mTrackingHelper.trackZonesChanged(mApplication.mZoneHelper.getSelectedZone().mPublicationName);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void noSelection() {
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        boolean showSettings = getResources().getBoolean(R.bool.buildFlag_showSettingsIconForEditionTemplates);
                        if (showSettings) {
                            mHeaderView.createToolbarIcon(this, R.drawable.ic_open_settings, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        mApplication.showSettings((Activity)v.getContext());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }

                // With a header config the fragment gets the header object on the next message,
                // checked again for null when it runs; otherwise it gets the toolbar height at
                // once.
                if (mHeader != null && mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mContentFragment != null && mHeader != null) {
                                    mContentFragment.updateForHeader(mHeader);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // The layout params height replaces the measured height whenever params exist,
                    // so a toolbar fixed at 56dp gives 168 at density 3 even before it is
                    // measured.
                    int height = mToolbar.getMeasuredHeight();

                    ViewGroup.LayoutParams params = mToolbar.getLayoutParams();
                    if (params != null) {
                        height = params.height;
                    }

                    mContentFragment.updateForHeader(height);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setToolbarHeightToDefault() {
        // Same height rule as loadHeader: the layout params height replaces the measured height
        // whenever params exist, and the result is passed to the content fragment.
        super.setToolbarHeightToDefault();
        try {
            if (mToolbar != null) {
                int height = mToolbar.getMeasuredHeight();

                ViewGroup.LayoutParams params = mToolbar.getLayoutParams();
                if (params != null) {
                    height = params.height;
                }

                mContentFragment.updateForHeader(height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The drawer gets the first chance at toolbar items such as its toggle; unhandled
            // items go to the base class.
            if (mDrawerLayout != null && mDrawerLayout.onOptionsItemSelected(item)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            // With swipe into articles enabled, back always goes through onHomeClickListener, so
            // open drawers are not closed first and the activity may finish.
            if (mApplication.mAppConfigRoot != null
                    && mApplication.mAppConfigRoot.mSettings != null
                    && mApplication.mAppConfigRoot.mSettings.mSwipeIntoArticles) {

                onHomeClickListener();

            } else if (mDrawerLayout != null && (mDrawerLayout.isDrawerOpen(Gravity.LEFT) || mDrawerLayout.isDrawerOpen(Gravity.RIGHT))) {
                mDrawerLayout.closeAllDrawers();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void performMenuItemAction(final IMenuItem iMenuItem, final View view) {
        try {
            // The drawers close first and the item action runs 250 ms later through the navigation
            // helper; it never runs if mHandler is null.
            mDrawerLayout.closeAllDrawers();

            if(mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mApplication.mNavigationHelper.performMenuItemAction(iMenuItem, view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 250);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void performMenuTabAction(final IMenuTab iMenuTab, final View view) {
        try {
            // Same as menu items: the drawers close first and the tab action runs 250 ms later,
            // only when mHandler exists.
            mDrawerLayout.closeAllDrawers();

            if(mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mApplication.mNavigationHelper.performMenuTabAction(iMenuTab, view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 250);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
