/*
 * Hosts a swipeable pager of publications with a tab strip above it and a banner advert below, and
 * keeps the tabs, pages and view tracking in step. onCreateView finds the views. onActivityCreated
 * then wires a tab listener and fills the pager adapter from the selected zone's publications or,
 * failing that, from the reader config's publications. Tab taps move the pager. Page swipes select
 * the matching tab through updateTabs, which raises isFromSwipe so the tab listener does not move
 * the pager again, and they report the page to trackPage. The banner is built in onActivityCreated
 * and again on each onResume.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.infinitypro.widget.TypefaceTabLayout;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_SaturnPager;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdkv3.core.IndexedHashMap;

import java.util.ArrayList;

public class Fragment_MixedEdition_SaturnContainer extends Fragment_MustacheBasic implements Listeners.Listener_HeaderChanged {
	protected ViewPager mViewPager;
	protected AdvertView mAdvertContainer;
	protected Adapter_Mixed_SaturnPager mAdapter;
	protected TypefaceTabLayout mSupplementsTabLayout;
	protected TabLayout.OnTabSelectedListener mTabSelectedListener;
	protected AppConfig_Advert mBannerAdConfig;
	/**
	 * Last height passed to headerLoaded; 0 means none has been received yet.
	 */
	protected int mHeaderHeight = 0;
	protected AppConfig_Zone mSelectedZone;
	/**
	 * While true, trackPage reports nothing; it is public so code outside the fragment can set it.
	 */
	public boolean mIsCoreRefresh = false;
	/**
	 * True only while updateTabs selects a tab, so onTabSelected can tell a selection driven by a
	 * swipe from a tap.
	 */
	protected boolean isFromSwipe;
	protected AppConfig_Publication mSelectedPublication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// A missing view or a failed cast is printed and the field stays null; later code checks
		// mSupplementsTabLayout and mAdvertContainer for null before using them.
		try {
			mSupplementsTabLayout = (TypefaceTabLayout) rootView.findViewById(R.id.editionContent_supplementsTabLayout);
			mViewPager = (ViewPager) rootView.findViewById(R.id.editionContent_viewPager);
			mAdvertContainer = (AdvertView) rootView.findViewById(R.id.banner_ad);
			mAdvertContainer.collapse = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// Replaces the shared static map of edition download listeners with an empty one each
			// time this fragment's activity is created.
			ReaderManager.mEditionsDownloadlisteners = new IndexedHashMap<>();
			// Without the tab strip or the app config no pager adapter is set up, though the
			// banner, theme and tracking below still run.
			if (mSupplementsTabLayout != null && mMustacheApplication.mAppConfigRoot != null) {
				mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
					@Override
					public void onTabSelected(TabLayout.Tab tab) {
						try {
							// Skips selections made by updateTabs during a swipe, because the
							// pager is already on that page; tab index and page index map one to
							// one.
							if (!isFromSwipe) {
								int index = tab.getPosition();
								mViewPager.setCurrentItem(index);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					@Override public void onTabUnselected(TabLayout.Tab tab) {}
					@Override public void onTabReselected(TabLayout.Tab tab) {}
				};

				mSupplementsTabLayout.setOnTabSelectedListener(mTabSelectedListener);

				mAdapter = new Adapter_Mixed_SaturnPager(getChildFragmentManager());
				mSelectedZone = mMustacheApplication.mZoneHelper.getSelectedZone();
				// The selected zone's publications take priority and the reader config's list is
				// the fallback; only that fallback hides the tab strip, and only when it holds
				// exactly one publication.
				if (mSelectedZone != null && mSelectedZone.mAllPublcations != null) {
					mAdapter.mItems = mSelectedZone.mAllPublcations;
				} else {
					if (mMustacheApplication.mAppConfigRoot.mReader != null && mMustacheApplication.mAppConfigRoot.mReader.mPublications != null) {
						mAdapter.mItems = mMustacheApplication.mAppConfigRoot.mReader.mPublications;

						if (mAdapter.getCount() == 1) { //Hide tabs if only 1
							mSupplementsTabLayout.setVisibility(View.GONE);
						}
					}
				}

				//Keep tabs and tracking in sync with page swipes
				mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

					@Override
					public void onPageSelected(int position) {
						try {
							updateTabs(position);
							trackPage(position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {}
				});
				// The adapter's items are set before it is attached, so setupWithViewPager builds
				// one tab per page from that list.
				mViewPager.setAdapter(mAdapter);
				mSupplementsTabLayout.setupWithViewPager(mViewPager);
			}

			//Setup Config Objects
			mBannerAdConfig = mMustacheApplication.getAdvertObject("Banner", "Home");

			// The banner config was looked up under the keys Banner and Home; a null result makes
			// setupBannerAd hide the advert.
			setupBannerAd();
			applyContentTheme();

			// A height that arrived before this point was only stored, so it is passed to
			// headerLoaded again now that the views exist.
			if(mHeaderHeight != 0){
				headerLoaded(mHeaderHeight);
			}

			// Reports page 0 as the first view; later pages are reported from onPageSelected.
			trackPage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows and builds the banner only when an ad config exists and the device is connected;
	 * otherwise it hides the container. Tablets flagged isXLargeTab get a leaderboard size and
	 * others a standard banner. Because onResume calls this too, the advert is set up again on
	 * every resume.
	 */
	protected void setupBannerAd() {
		try {
			if (mBannerAdConfig != null && StaticUtils.isConnected(getActivity())) {
				if (mAdvertContainer != null) {
					mAdvertContainer.setVisibility(View.VISIBLE);
					mAdvertContainer.onResume();
					mAdvertContainer.setApplication(mMustacheApplication);
					mAdvertContainer.setAdConfig(mBannerAdConfig);

					if (mMustacheApplication.isXLargeTab) {
						mAdvertContainer.mAdSize = AdSize.LEADERBOARD;
					} else {
						mAdvertContainer.mAdSize = AdSize.BANNER;
					}

					mAdvertContainer.makeAdvert();
				}
			} else if (mAdvertContainer != null) {
				mAdvertContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void updateTabs(int position) {
		try {
			// The flag is raised around select() so onTabSelected ignores the selection this call
			// makes.
			isFromSwipe = true;

			if (mSupplementsTabLayout != null && mSupplementsTabLayout.mTabs != null) {
				// Looks up the tab by page position in the layout's own tab list.
				mSupplementsTabLayout.mTabs.get(position).select();
			}

			isFromSwipe = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Apply theme to content
	 * */
	public void applyContentTheme() {
		try {
			// All colours come from the mixed style handler: the scroller background for the
			// strip, the foreground colour for unselected text, and the selected colour for both
			// selected text and the indicator.
			if (mSupplementsTabLayout != null) {
				mSupplementsTabLayout.setBackgroundColor(mMustacheApplication.getMixedStyleHandler().getScrollerBackgroundColour());
				mSupplementsTabLayout.setTabTextColors(mMustacheApplication.getMixedStyleHandler().getScrollerForegroundColour(), mMustacheApplication.getMixedStyleHandler().getScrollerSelectedColour());
				mSupplementsTabLayout.setSelectedTabIndicatorColor(mMustacheApplication.getMixedStyleHandler().getScrollerSelectedColour());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_edition_saturn_container;
	}

	/**
	 * Only records the header height; this container moves no view in response.
	 */
	@Override
	public void headerLoaded(int finalHeight) {
		try
		{
			mHeaderHeight = finalHeight;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Sets up or hides the banner on each resume, so a connectivity change that happened while
	 * paused is picked up.
	 */
	@Override
	public void onResume() {
		super.onResume();

		try {
			setupBannerAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * View events tracking
	 * */
	protected void trackPage(int position) {
		try {
			// Nothing is reported while mIsCoreRefresh is true or there is no tracking helper. The
			// list is chosen with the same priority as the adapter, zone first and then reader
			// config, so position indexes the list the pager shows. Example: swiping to page 2
			// reports the name of the third publication in that list.
			if (mMustacheApplication.mTrackingHelper != null && !mIsCoreRefresh) {
				ArrayList<AppConfig_Publication> items = null;
				if (mSelectedZone != null && mSelectedZone.mAllPublcations != null) {
					items = mSelectedZone.mAllPublcations;
				} else if (mMustacheApplication.mAppConfigRoot.mReader != null && mMustacheApplication.mAppConfigRoot.mReader.mPublications != null) {
					items = mMustacheApplication.mAppConfigRoot.mReader.mPublications;

				}

				if (items != null && items.size() > 0) {
					AppConfig_Publication currentPublication = items.get(position);
					mMustacheApplication.mTrackingHelper.trackViewHomePage(currentPublication.mPublicationName);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


}
