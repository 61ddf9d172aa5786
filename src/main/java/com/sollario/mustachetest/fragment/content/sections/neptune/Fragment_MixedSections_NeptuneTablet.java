/*
 * Tablet front-page panel layout for sections, with the same banner advert, header offset and
 * pull-to-refresh handling as the phone variant. The views are found in `onCreateView` and
 * configured in `onActivityCreated`. Any header height reported early is stored and reapplied
 * there. The panel adapter is built in white style with an optional cube advert, and is emptied
 * before a configuration change reaches the base class.
 */
package com.sollario.mustachetest.fragment.content.sections.neptune;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Panel;
import com.sollario.infinitypro.fragment.content.section.tablet.news.Fragment_News_FrontPage;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.sections.Adapter_MixedSections_NeptuneTablet;
import com.sollario.mustachetest.component.Listeners;

public class Fragment_MixedSections_NeptuneTablet extends Fragment_News_FrontPage implements Listeners.Listener_HeaderChanged {
    protected MustacheApplication mApplication = MustacheApplication.getInstance();
    protected AdvertView mBannerAd;
    protected ViewGroup mBannerAdContainer;
    protected int mHeaderHeight = 0;

    @Override
    protected int getLayout() {
        return R.layout.fragment_section_neptune;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            try {
                mBannerAdContainer = (ViewGroup) rootView.findViewById(R.id.banner_ad);

                if (mBannerAdContainer != null) {
                    // Because findViewById matches the view's own id first, this returns the
                    // container itself, which must be an `AdvertView` for the cast to succeed.
                    mBannerAd = (AdvertView) mBannerAdContainer.findViewById(R.id.banner_ad);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }catch(Throwable ex){

        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            if (mBannerAdContainer != null) {
                setupBannerAd();
            }

            // Applies a header height that was reported before the refresh layout was created.
            if (mHeaderHeight > 0) {
                headerLoaded(mHeaderHeight);
            }

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            onRefreshPulled();
                            // Runs after the base refresh, so the new-content popup closes once a
                            // manual refresh starts.
                            mApplication.hideNewContentPopup(getActivity());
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

    protected void setupBannerAd() {
        try {
            if (mBannerAd != null) {
                if (mApplication.isAdsEnabled) {
                    // "Sections" config is preferred, with "Default" as the fallback. If both are
                    // missing, or ads are off, the banner is hidden.
                    AppConfig_Advert advertConfig = mApplication.getAdvertObject("Banner", "Sections");

                    if (advertConfig == null) {
                        advertConfig = mApplication.getAdvertObject("Banner", "Default");
                    }

                    if (advertConfig != null) {
                        mBannerAd.setApplication(application);
                        mBannerAd.setAdConfig(advertConfig);

                        // Ad size follows the device class and must be set before `makeAdvert`.
                        if (!application.isXLargeTablet()) {
                            mBannerAd.mAdSize = AdSize.BANNER;
                        } else {
                            mBannerAd.mAdSize = AdSize.LEADERBOARD;
                        }

                        mBannerAd.makeAdvert();
                    } else {
                        mBannerAd.setVisibility(View.GONE);
                    }
                } else {
                    mBannerAd.setVisibility(View.GONE);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected Adapter_SectionContent_Panel getAdapter(){
        try {
            Adapter_MixedSections_NeptuneTablet adapter = new Adapter_MixedSections_NeptuneTablet(application);
            // Switches the custom panel adapter to its white style.
            adapter.usesWhite = true;

            if (application.isAdsEnabled) {
                // The MPU config falls back from "Sections" to "Default" and becomes the adapter's
                // cube advert; without either, no cube ad is set.
                AppConfig_Advert advertConfig = mApplication.getAdvertObject("mpu", "Sections");

                if (advertConfig == null) {
                    advertConfig = MustacheApplication.getInstance().getAdvertObject("mpu", "Default");
                }

                if (advertConfig != null) {
                    adapter.mCubeAd = advertConfig;
                }
            }

            return adapter;
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Reached only when building or configuring the custom adapter throws, so the base adapter
        // is used instead.
        return super.getAdapter();
    }

    @Override
    public void headerLoaded(int height) {
        try {
            if (mSwipeRefreshLayout != null) {
                // A failed cast to `RelativeLayout` params is caught before the height is stored,
                // leaving `mHeaderHeight` at its previous value.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSwipeRefreshLayout.getLayoutParams();
                params.topMargin = height;
                mSwipeRefreshLayout.setLayoutParams(params);
            }

            // Kept so that `onActivityCreated` can reapply the offset if this call came before the
            // refresh layout existed.
            mHeaderHeight = height;

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        try{
            // instanceof also rejects a null adapter, so a change before the adapter exists skips
            // the clear.
            if(mArticlesAdapter instanceof Adapter_SectionContent_Panel) {
                Adapter_SectionContent_Panel panelAdapter = (Adapter_SectionContent_Panel) mArticlesAdapter;
                // Emptied before the base class handles the new configuration, so that handling
                // starts from an empty panel adapter.
                panelAdapter.clear();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        super.onConfigurationChanged(newConfig);
    }
}
