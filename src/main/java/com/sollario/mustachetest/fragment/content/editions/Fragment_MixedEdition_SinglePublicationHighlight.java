/*
 * Adds a header offset and application-driven behaviour to the highlighted single-publication
 * edition view. A height passed to headerLoaded is stored and set as the swipe-refresh view's top
 * margin, and onActivityCreated applies it again once the views exist. The theme adds the Main
 * placeholder as the background, and edition taps go to the application's loadEdition.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.fragment.content.edition.phone.singlepublicationhighlight.Fragment_Edition_SinglePublicationHighlight;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;

public class Fragment_MixedEdition_SinglePublicationHighlight extends Fragment_Edition_SinglePublicationHighlight implements Listeners.Listener_HeaderChanged {

	protected int mHeaderHeight = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// A non-zero height that arrived early is applied again now that mSwipeRefresh may be
			// set.
			if (mHeaderHeight != 0) {
				headerLoaded(mHeaderHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void applyTheme() {
		super.applyTheme();

		try {
			MustacheApplication application = MustacheApplication.getInstance();
			// Unlike the single-publication screen, the placeholder is applied without first
			// checking that the config defines it.
			application.applyPlaceHolder(mBackgroundImage, "Main");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The edition opens through the application, which checks the login or purchase first.
	 */
	@Override
	protected void onEditionClicked(EditionStub stub, int position) {
		try {
			MustacheApplication.getInstance().loadEdition(getActivity(), stub);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void headerLoaded(int finalHeight) {
		try
		{
			mHeaderHeight = finalHeight;

			if(mSwipeRefresh!= null){
				// Pushes the swipe-refresh view below the header. This assumes a RelativeLayout
				// parent.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSwipeRefresh.getLayoutParams();
				lp.topMargin = finalHeight;
				mSwipeRefresh.setLayoutParams(lp);
			}
		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}
}
