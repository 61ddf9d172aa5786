/*
 * An interstitial ad sized to the whole screen in density-independent units. The screen's pixel
 * dimensions are divided by the density scale and rounded, so a 1080x1920 screen at scale 3.0
 * gives a 360x640 ad. If anything throws along the way, the base class's size is used instead.
 */
package com.sollario.mustachetest.fragment;

import android.content.res.Configuration;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.fragment.Fragment_Interstitial;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.utils.StaticUtils;

public class Fragment_Mixed_Interstitial extends Fragment_Interstitial {

	@Override
	protected AdSize getAdSize(Configuration configuration) {
		AdSize adSize;

		try{
			int[] screenDimensions = StaticUtils.getScreenSize(getActivity());
			double screenScale = StaticUtils.getScreenDensityScale(getActivity());

			double dWidth = screenDimensions[0] / screenScale;
			double dHeight = screenDimensions[1] / screenScale;

			int iWidth = (int) Math.round(dWidth);
			int iHeight = (int) Math.round(dHeight);

			adSize = new AdSize(iWidth, iHeight);
		} catch (Exception ex){
			ex.printStackTrace();
			adSize = super.getAdSize(configuration);
		}

		return adSize;
	}

	@Override
	protected int getLayout() {return R.layout.fragment_mixed_interstitial;}

}
