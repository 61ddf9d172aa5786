/*
 * A common base for the app's fragments. It holds the application singleton and keeps the root
 * view that the base class inflates. After the activity is created, it stores the screen density
 * scale and paints the root view with the application's body colour.
 */
package com.sollario.mustachetest.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;

public abstract class Fragment_MustacheBasic extends Fragment_Basic {

	public MustacheApplication mMustacheApplication = MustacheApplication.getInstance();
	protected float mScreenDensityScale;
	protected View rootView;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try{
			mScreenDensityScale = StaticUtils.getScreenDensityScale(mMustacheApplication);
			super.onActivityCreated(savedInstanceState);

			int backgroundColour = mMustacheApplication.getMixedStyleHandler().getAppBodyColour();
			// A body colour of 0 leaves the layout's own background in place.
			if(backgroundColour != 0){
				rootView.setBackgroundColor(backgroundColour);
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
}
