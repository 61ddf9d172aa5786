/*
 * Extends the pro reader fragment with pages held in horizontal groups. The pager adapter's
 * vertical page listener refreshes the thumbnails. When the parent's helper is a
 * Mixed_ReaderHelper, double-page mode is loaded from it during view setup and saved back to it on
 * each change. The thumbnail strip slides in and out with animations, and its visibility is kept
 * in step with a pager overlay and an optional shadow view. The strip is also dismissed when the
 * page is zoomed past a limit that depends on orientation. Zoom levels are kept per page name in
 * the shared ReaderManager.mEditionZooms map. Nearly every method catches and prints any exception
 * instead of passing it on, so a failure leaves fields at their earlier values.
 */
package com.sollario.mustachetest.fragment.reader;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sollario.infinitypro.activity.Activity_Basic;
import com.sollario.infinitypro.fragment.reader.Fragment_Pro_Reader;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.reader.Adapter_MixedHorizontal;
import com.sollario.mustachetest.adapter.reader.thumbnail.Adapter_Mixed_ThumbnailGroup;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.helper.Mixed_ReaderHelper;
import com.sollario.readersdk.adapters.InfinityHorizontalAdapter;
import com.sollario.readersdk.adapters.InfinityThumbnailGroupAdapter;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.activities.sections.reader.V3_PDFViewCtrl;

import java.util.ArrayList;

public class Fragment_Mixed_Reader extends Fragment_Pro_Reader {

    public static final String FILE_SETTINGS_READER_PROMPTS = "readerSettingsFile_Prompts";

    /**
     * Looked up only when the blockPageForThumbnails build flag is true, so it stays null
     * otherwise; each use checks both the flag and null.
     */
    protected View mThumbnailShadow;

    protected Listeners.Listener_ReaderTools mReaderToolsListener;

    protected Mixed_ReaderHelper mMixedReaderHelper;

    protected Listeners.Listener_HeaderChanged mUpdateUiListener;

    protected MustacheApplication mApplication;

    protected EditionStub mPreviousEdition;

    /**
     * Written by the helper's loaded setting. When false, verifyIsDoublePaged skips the parent's
     * check and only rebuilds the adapter.
     */
    protected boolean shouldSetDps = false;

    /**
     * Read from a build flag in onActivityCreated. When true, toggleThumbnails acts only when it
     * is called with _forceClick set.
     */
    protected boolean mDisablePageClick;

    /**
     * Shown and hidden together with the thumbnail strip. Tapping it closes the strip through
     * toggleThumbnails.
     */
    protected View readerPagerOverlay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so that it is already available to any override the parent
        // invokes while creating the fragment.
        mApplication = MustacheApplication.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupViews(View _view) {
        super.setupViews(_view);
        try {
            if (getResources().getBoolean(R.bool.buildFlag_reader_blockPageForThumbnails) == true) {
                mThumbnailShadow = _view.findViewById(R.id.readerFragment_thumbnailsshadow);
            }
            readerPagerOverlay = _view.findViewById(R.id.readerFragment_pagerOverlay);
            // mReaderHelper comes from the parent. If it is not a Mixed_ReaderHelper,
            // mMixedReaderHelper stays null and nothing is loaded or saved.
            if(mReaderHelper instanceof Mixed_ReaderHelper){
                mMixedReaderHelper = ((Mixed_ReaderHelper)mReaderHelper);
            }
            if(mMixedReaderHelper != null){
                // The callbacks write isDoublePaged and shouldSetDps, and these two values later
                // decide which path verifyIsDoublePaged takes.
                mMixedReaderHelper.loadDpsSetting(new Listeners.Listener_ReaderSettings(){

                    @Override
                    public void setDoublePaged(boolean _isDoublePaged) {
                        isDoublePaged = _isDoublePaged;
                    }

                    @Override
                    public void setShouldDoublePage(boolean _shouldDoublePage) {
                        shouldSetDps = _shouldDoublePage;
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void verifyIsDoublePaged() {
        try {
            // The parent's double-page check runs only when the loaded setting asks for it;
            // otherwise the adapter is rebuilt with the current mode.
            if (shouldSetDps == true) {
                super.verifyIsDoublePaged();
            } else {
                updateAdapter();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void updateDps(int _displayRotation) {
        try {
            // Passes the current isDoublePaged flag together with the new rotation instead of
            // deciding the mode afresh.
            setDoublePaged(isDoublePaged, _displayRotation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setDoublePaged(boolean _makeDoublePaged, int _displayRotation) {
        // The parent runs first, and the value saved is isDoublePaged as it stands after that
        // call, not _makeDoublePaged.
        super.setDoublePaged(_makeDoublePaged, _displayRotation);
        try {
            if(mMixedReaderHelper != null){
                mMixedReaderHelper.saveDpsSetting(isDoublePaged);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected String getTranslatedString(int _stringKey) {
        String toReturn = "";
        try {
            // Translation comes from the application. If that throws, for example because
            // mApplication is null, the parent's lookup is used instead.
            toReturn = mApplication.getTranslatedString(_stringKey);
        } catch (Exception ex) {
            ex.printStackTrace();
            toReturn = super.getTranslatedString(_stringKey);
        }
        return toReturn;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            mDisablePageClick = getResources().getBoolean(R.bool.buildFlag_disablePDFPageClick);
            // False when the container is null. In that case neither the container listener nor
            // the overlay listener is attached.
            if (mThumbnailContainer instanceof View) {
                mThumbnailContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (isAdded() == true && getActivity() != null) {
                                // Tapping the strip hides the action bar. An open strip then
                                // animates out, while one that is not visible is set to GONE at
                                // once, together with the shadow.
                                showHideActionNaviBar(false);
                                if (mThumbnailContainer != null) {
                                    if (mThumbnailContainer.getVisibility() == View.VISIBLE) {
                                        showHideThumnails(false);
                                    } else {
                                        mThumbnailContainer.setVisibility(View.GONE);
                                        if (getResources().getBoolean(R.bool.buildFlag_reader_blockPageForThumbnails) == true && mThumbnailShadow != null) {
                                            mThumbnailShadow.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                if(readerPagerOverlay != null){
                    readerPagerOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes false, so mDisablePageClick can stop the overlay from closing
                            // the strip.
                            toggleThumbnails(false);
                        }
                    });
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void trackPageChange(int _position) {
        super.trackPageChange(_position);
        try {
            // The position is turned into its page name and sent to the global tracking listener,
            // but only when one has been registered.
            String pageName = getPageNumber(_position);
            if (ReaderManager.mTrackingListener != null) {
                ReaderManager.mTrackingListener.trackPageChange(mEdition, pageName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected InfinityThumbnailGroupAdapter getThumbnailGroupAdapter() {
        Adapter_Mixed_ThumbnailGroup toReturn = new Adapter_Mixed_ThumbnailGroup();
        try {
            toReturn.highlightColour = "#ffffff";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toReturn;
    }

    @Override
    public void toggleThumbnails(boolean _forceClick) {
        try {
            if (mDisablePageClick == false || _forceClick == true) {
                if (mThumbnailContainer.getVisibility() == View.VISIBLE) {
                    showHideThumnails(false);
                } else {
                    showHideThumnails(true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected InfinityHorizontalAdapter getPagerAdapter(){
        // Stays null and is returned as null if any of the setup below throws.
        Adapter_MixedHorizontal toReturn = null;
        try {
            toReturn = new Adapter_MixedHorizontal(getChildFragmentManager());
            // Only page selection matters here: each newly selected vertical position refreshes
            // the thumbnail strip.
            toReturn.verticalPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        updateThumbnails(position);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            toReturn.mFragmentDestroyedListener = new com.sollario.infinitypro.component.Listeners.Listener_FragmentDestroyed() {
                @Override
                public void fragmentDestroyed(int _fragmentDestroyedNumber) {
                    try {
                        // Removes the stored zoom under the destroyed page's name, so the shared
                        // map keeps no entry for that page.
                        ReaderManager.mEditionZooms.remove(getPageNumber(_fragmentDestroyedNumber));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            toReturn.pageClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isAdded() == true && getActivity() != null && v instanceof V3_PDFViewCtrl == true) {
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // Hands the parent's scale listener to the adapter.
            toReturn.scaleChangeListener = scaleChangeListener;

            // pageJump walks pageAdapter.pageGroups and matches pageNum without regard to case. It
            // jumps to the index of the outer group that holds the match. For example, with groups
            // [[A,B]] and [[C]], the request "c" reaches counter 1 and calls jumpToPage(0,1). If
            // nothing matches, the counter equals the group count and the jump goes to that index,
            // here 2.
            mReaderToolsListener = new Listeners.Listener_ReaderTools() {
                @Override
                public void pageJump(String pageToJumpTo) {
                    try {
                        if (isAdded() == true && getActivity() != null) {
                            int horizontalPageCounter = 0;

                            for(ArrayList<ArrayList<ReaderPage>> horizontalPage : pageAdapter.pageGroups){
                                for(ArrayList<ReaderPage> page : horizontalPage){
                                    for(ReaderPage readerpage : page){
                                        if(pageToJumpTo.equalsIgnoreCase(readerpage.pageNum) == true){
                                            //We've found the page to jump to
                                            jumpToPage(0, horizontalPageCounter);
                                            return;
                                        }
                                    }
                                }
                                horizontalPageCounter++;
                            }
                            //we didn't find it, jump to the end
                            jumpToPage(0, horizontalPageCounter);

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // Passes the jump listener to the helper so that its page-jump requests reach this
            // fragment.
            if(mReaderHelper instanceof Mixed_ReaderHelper){
                ((Mixed_ReaderHelper)mReaderHelper).mReaderToolsListener = mReaderToolsListener;
            }
        } catch(Exception ex){
            ex.printStackTrace();
            toReturn = null;
        }
        return toReturn;
    }

    /**
     * Does nothing, so the parent's zoom check for the selected position is not run for this
     * reader.
     */
    @Override
    protected void checkSelectedZoomState(int _position){
    }

    @Override
    public void loadContent() {
        try {
            // Applies the application's remember-last-page flag before the parent loads content.
            setHorizontalPage(mApplication.mReaderRememberLastPage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.loadContent();
    }

    @Override
    protected void scaleUpdated(double _zoom, Boolean _isZoomIn, boolean _isDoubleTap) {
        try {
            if (isAdded() == true) {
                // The zoom limit is 1.1 in portrait and 0.75 in landscape. For example, a
                // landscape zoom of 0.8 exceeds 0.75, so the strip closes and the zoom is stored.
                // A portrait zoom of 0.8 is below 1.1, so it is handled only if _isZoomIn is true,
                // and otherwise nothing is stored.
                double maxZoom;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    maxZoom = 1.1;//110%
                } else {
                    maxZoom = 0.75;//75%
                }
                String pageNumber = getPageNumber(mHorizontalPageNumber);
                if (_zoom > maxZoom) {
                    if (mThumbnailContainer != null) {
                        if (mThumbnailContainer.getVisibility() == View.VISIBLE) {
                            showHideThumnails(false);
                        } else {
                            mThumbnailContainer.setVisibility(View.GONE);
                            if (getResources().getBoolean(R.bool.buildFlag_reader_blockPageForThumbnails) == true && mThumbnailShadow != null) {
                                mThumbnailShadow.setVisibility(View.GONE);
                            }
                        }
                    }

                    ReaderManager.mEditionZooms.put(pageNumber, _zoom);
                } else if (_isZoomIn != null && _isZoomIn == true) {
                    if (mThumbnailContainer != null) {
                        if (mThumbnailContainer.getVisibility() == View.VISIBLE) {
                            showHideThumnails(false);
                        } else {
                            mThumbnailContainer.setVisibility(View.GONE);
                            if (getResources().getBoolean(R.bool.buildFlag_reader_blockPageForThumbnails) == true && mThumbnailShadow != null) {
                                mThumbnailShadow.setVisibility(View.GONE);
                            }
                        }
                    }

                    ReaderManager.mEditionZooms.put(pageNumber, _zoom);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Showing reveals both the action bar and the toolbar container and reports the header height.
     * Hiding hides only the action bar, leaves the toolbar container untouched, and reports 0 to
     * mUpdateUiListener.
     */
    protected void showHideActionNaviBar(boolean show) {
        try {
            if (isAdded() && getActivity() != null) {
                ActionBar ab = ((Activity_Basic) getActivity()).getSupportActionBar();
                View toolbar = ((Activity_Basic) getActivity()).mToolbarContainer;
                if (show) {
                    if (ab != null)
                        ab.show();
                    if (toolbar != null)
                        toolbar.setVisibility(View.VISIBLE);
                    if (((Activity_Basic) getActivity()).mToolbarContainer != null)
                        ((Activity_Basic) getActivity()).mToolbarContainer.setVisibility(View.VISIBLE);
                    if (mUpdateUiListener != null) {
                        mUpdateUiListener.headerLoaded(getActionBarHeight());
                    }
                } else {
                    if (ab != null)
                        ab.hide();
                    if (mUpdateUiListener != null) {
                        mUpdateUiListener.headerLoaded(0);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the larger of the action bar height and the toolbar's measured height. For example,
     * with an action bar of 0 and a toolbar of 56 it returns 56. It returns 0 when the fragment is
     * detached, and the measured height is 0 until layout has run.
     */
    public int getActionBarHeight() {
        try {
            if (isAdded() && getActivity() != null) {
                int actionBarHeight = 0;
                ActionBar ab = ((Activity_Basic) getActivity()).getSupportActionBar();
                View toolbar = ((Activity_Basic) getActivity()).mToolbarContainer;
                if (ab != null) {
                    actionBarHeight = ab.getHeight();
                }
                int toolbarHeight = 0;
                if (toolbar != null) {
                    toolbarHeight = toolbar.getMeasuredHeight();
                }
                return Math.max(actionBarHeight, toolbarHeight);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    protected int getLayout() {
        try {
            // The blocked layout is the one that supplies the thumbnail shadow view.
            if (getResources().getBoolean(R.bool.buildFlag_reader_blockPageForThumbnails) == true) {
                return R.layout.fragment_reader_internals_blocked;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.getLayout();
    }

    /**
     * The container and overlay change visibility only when the animation ends, while the shadow
     * changes immediately. The readeranimation tag holds the animation resource that is running
     * and is cleared when it ends.
     */
    protected void showHideThumnails(boolean _show) {
        try {
            if (isAdded() == true && getActivity() != null) {
                int animationIn = R.anim.out_to_bottom;
                if (_show == true) {
                    animationIn = R.anim.in_from_bottom;
                }
                // The animation is built before the check below, even when that check then drops
                // it.
                final Animation animationSlideInLeft = AnimationUtils.loadAnimation(getActivity(), animationIn);

                animationSlideInLeft.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            if (isAdded() == true && getActivity() != null && mThumbnailContainer != null) {
                                mThumbnailContainer.clearAnimation();
                                mThumbnailContainer.setTag(R.id.readeranimation, null);
                                if (_show == true) {
                                    mThumbnailContainer.setVisibility(View.VISIBLE);
                                    readerPagerOverlay.setVisibility(View.VISIBLE);
                                } else {
                                    mThumbnailContainer.setVisibility(View.GONE);
                                    readerPagerOverlay.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Skip if the same animation is already running
                if (mThumbnailContainer.getTag(R.id.readeranimation) != null && (int) mThumbnailContainer.getTag(R.id.readeranimation) == animationIn) {

                } else {
                    // A request in the opposite direction clears the running animation and
                    // restarts. A repeat in the same direction while one is still running does
                    // nothing.
                    mThumbnailContainer.clearAnimation();
                    mThumbnailContainer.startAnimation(animationSlideInLeft);
                    mThumbnailContainer.setTag(R.id.readeranimation, animationIn);
                    if (getResources().getBoolean(R.bool.buildFlag_reader_blockPageForThumbnails) == true && mThumbnailShadow != null) {
                        if (_show == true) {
                            mThumbnailShadow.setVisibility(View.VISIBLE);
                        } else {
                            mThumbnailShadow.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always enables double-tap zooming for this reader.
     */
    @Override
    protected boolean HasDoubleTapZooming() {
        return true;
    }

    @Override
    protected void clickedThumbnail(int _groupNumber, int _pageNumber) {
        super.clickedThumbnail(_groupNumber, _pageNumber);
        try {
            if (mApplication.mUsesTracking == true) {
                // The page tag has its spaces removed and is cut at the first '&'. For example,
                // "12 & 13" becomes "12&13" and then "12".
                String pageTag = getPageNumber(_pageNumber).replace(" ", "");
                pageTag = pageTag.split("&")[0];

                mApplication.mTrackingHelper.trackReaderThumbnailClicked(mEdition, pageTag);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void downloadEdition() {
        try{
            // Requests the thumbnail for page 1 before starting the full edition download.
            ReaderManager.downloadPageThumbnail(1, mEdition.mPubGuid, mEdition.mEditionGuid);
            mProApplication.downloadEdition(getActivity(), mEdition, mEditionDownloadListener, true, false);
            // Checked after the download request, so a download already in progress produces the
            // queued message.
            if(ReaderManager.isDownloadingEdition() == true) {
                ReaderManager.displayToast(getActivity(), mProApplication.getTranslatedString(R.string.reader_downloadingEditionQueued), false);
            } else {
                ReaderManager.displayToast(getActivity(), mProApplication.getTranslatedString(R.string.reader_downloadingEdition), false);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
