/*
 * Abstract base for tablet section screens. It takes a panel adapter from a subclass, attaches a
 * leaderboard advert when one is fully configured, and records the screen orientation. It also
 * pushes orientation changes to magazine adapters so they redraw.
 */
package com.sollario.infinitypro.fragment.content.section.tablet;

import android.content.res.Configuration;
import android.text.TextUtils;

import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Magazine;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Panel;
import com.sollario.infinitypro.fragment.content.section.phone.table.Fragment_Section_Table;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Adverts;

public abstract class Fragment_Section_Tablet extends Fragment_Section_Table {
	
	@Override
	protected Adapter_SectionContent_Panel getArticlesAdapter() {
		Adapter_SectionContent_Panel adapter = null;
		try {
			adapter = getAdapter();

			// The advert is attached only when ads are enabled, the advert configuration exists,
			// and both the ad unit and the network are non-empty.
			if(application.isAdsEnabled && application.mAppConfig != null) {
				AppConfig_Adverts adverts = application.mAppConfig.mAdverts;
				if(adverts != null) {
					AppConfig_Advert leaderboardAd = adverts.mLeaderboard;
					if(leaderboardAd != null &&
							!TextUtils.isEmpty(leaderboardAd.mAdUnit) &&
							!TextUtils.isEmpty(leaderboardAd.mNetwork))
						adapter.mLeaderBoardAd = leaderboardAd;
				}
			}

			adapter.mOrientation = getResources().getConfiguration().orientation;
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null adapter from getAdapter, makes this method return
			// null.
			adapter = null;
		}
		
		return adapter;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// Only magazine adapters are told the new orientation. notifyDataSetChanged makes them
			// redraw their rows for it.
			if(mArticlesAdapter != null && mArticlesAdapter instanceof Adapter_SectionContent_Magazine) {
				((Adapter_SectionContent_Magazine)mArticlesAdapter).mOrientation = newConfig.orientation;
				((Adapter_SectionContent_Magazine)mArticlesAdapter).notifyDataSetChanged();
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	
	/**
	 * Subclasses supply the concrete panel adapter, which the base class then sets up.
	 */
	protected abstract Adapter_SectionContent_Panel getAdapter();

}
