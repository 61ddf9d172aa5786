/*
 * Phone section list in table form, with an optional banner advert, MPU adverts inside the list,
 * and a top offset that follows a header's height. `onCreateView` finds the banner views.
 * `onActivityCreated` then configures the banner, reapplies any header height already reported,
 * and wires pull-to-refresh. `headerLoaded` may be called before the views exist: it stores the
 * height, and `onActivityCreated` applies it once the refresh layout is available. The list
 * adapter receives the MPU config, falling back from "Sections" to "Default".
 */
package com.sollario.mustachetest.fragment.content.sections.neptune;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Table;
import com.sollario.infinitypro.fragment.content.section.phone.table.Fragment_Section_Table;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Adverts;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.sections.Adapter_MixedSections_NeptunePhone;
import com.sollario.mustachetest.component.Listeners;

public class Fragment_MixedSections_NeptunePhone extends Fragment_Section_Table implements Listeners.Listener_HeaderChanged {
    protected MustacheApplication mApplication = MustacheApplication.getInstance();
    protected AdvertView mBannerAd;
    protected ViewGroup mBannerAdContainer;
    /**
     * Last header height reported through `headerLoaded`; 0 means none yet.
     */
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
                    // findViewById checks the view itself before its children, so this same-id
                    // lookup returns the container itself. The cast succeeds only if that view is
                    // an `AdvertView`.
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

            // Replays a height that arrived before the refresh layout existed; at that point only
            // the stored value was kept.
            if (mHeaderHeight > 0) {
                headerLoaded(mHeaderHeight);
            }

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            // A pull triggers the base refresh first, then hides the new-content
                            // popup for this activity.
                            onRefreshPulled();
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
                    // The "Sections" banner config wins; "Default" is only used when no
                    // section-specific banner is configured.
                    AppConfig_Advert advertConfig = mApplication.getAdvertObject("Banner", "Sections");

                    if (advertConfig == null) {
                        advertConfig = mApplication.getAdvertObject("Banner", "Default");
                    }

                    if (advertConfig != null) {
                        mBannerAd.setApplication(application);
                        mBannerAd.setAdConfig(advertConfig);

                        // Extra-large tablets get a leaderboard, all other devices a standard
                        // banner. The size must be set before `makeAdvert` builds the ad.
                        if (!application.isXLargeTablet()) {
                            mBannerAd.mAdSize = AdSize.BANNER;
                        } else {
                            mBannerAd.mAdSize = AdSize.LEADERBOARD;
                        }

                        mBannerAd.makeAdvert();
                    } else {
                        // With no banner config, or with ads disabled, the banner view is hidden
                        // instead of left empty.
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
    protected Adapter_SectionContent_Table getArticlesAdapter(){
        Adapter_MixedSections_NeptunePhone adapter = new Adapter_MixedSections_NeptunePhone(application);

        try {
            if (application.isAdsEnabled) {

                // Same fallback as the banner: the "Sections" MPU first, then "Default". With
                // neither, the adapter gets no advert config.
                AppConfig_Advert advertConfig = mApplication.getAdvertObject("mpu", "Sections");

                if (advertConfig == null) {
                    advertConfig = MustacheApplication.getInstance().getAdvertObject("mpu", "Default");
                }

                if (advertConfig != null) {
                    // A fresh adverts object carrying only the MPU entry is handed to the adapter.
                    AppConfig_Adverts advertsConfig = new AppConfig_Adverts();
                    advertsConfig.mMpu = advertConfig;
                    adapter.mAdvertsConfig = advertsConfig;
                    adapter.mMpuFrequency = advertConfig.mFreq;// Ensure that mpu is also set on correct frequency
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return adapter;
    }

    @Override
    public void headerLoaded(int height){
        try {
            if (mSwipeRefreshLayout != null) {
                // This assumes the refresh layout sits in a `RelativeLayout`. A failed cast is
                // caught before `mHeaderHeight` is updated, so the stored height stays unchanged.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSwipeRefreshLayout.getLayoutParams();
                // The top margin pushes the list below a header of the given height; for example,
                // 120 moves it down 120 pixels.
                params.topMargin = height;
                mSwipeRefreshLayout.setLayoutParams(params);
            }

            mHeaderHeight = height;

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
