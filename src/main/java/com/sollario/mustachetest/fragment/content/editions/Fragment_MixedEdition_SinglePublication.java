/*
 * Extends the single-publication edition browser with previous and next arrow buttons, a
 * mixed-style theme and a header offset. assignViews finds the two arrows, initializeFragment
 * wires and styles them, and setupAdapter hands the same click listeners to the pager adapter.
 * updatePageArrows hides an arrow at each end of the pager and runs whenever a page is selected or
 * content loads. Tapping an edition opens it through the application, and headerLoaded moves the
 * swipe-refresh view below the header.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.fragment.content.edition.phone.singlepublication.Fragment_Edition_SinglePublication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_SinglePublication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.config.AppConfig_Placeholder;
import com.sollario.readersdk.components.objects.EditionStub;

import java.util.HashMap;

public class Fragment_MixedEdition_SinglePublication extends Fragment_Edition_SinglePublication implements Listeners.Listener_HeaderChanged {

	protected LinearLayout mPrevBtn, mNextBtn;
	/**
	 * Last header height received; 0 means none yet, and onActivityCreated replays any non-zero
	 * value.
	 */
	protected int mHeaderHeight = 0;
	protected MustacheApplication mMustacheApplication = MustacheApplication.getInstance();

	@Override
	protected void assignViews(){
		super.assignViews();

		try
		{
			mPrevBtn = (LinearLayout)rootView.findViewById(R.id.edition_prevarrow);
			mNextBtn = (LinearLayout)rootView.findViewById(R.id.edition_nextarrow);
		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}

    @Override
    protected void initializeFragment(){
			super.initializeFragment();

			try
			{
				// Either arrow may be absent from the layout, so each is wired and styled only
				// when found; the click listeners come from the parent class.
				if(mPrevBtn != null){
					mPrevBtn.setOnClickListener(mPreviousClickListener);

					//Style button
					mMustacheApplication.getMixedStyleHandler().modifyArchiveBtnStyle(mPrevBtn);
				}

				if(mNextBtn != null){
					mNextBtn.setOnClickListener(mNextClickListener);

					//Style button
					mMustacheApplication.getMixedStyleHandler().modifyArchiveBtnStyle(mNextBtn);
				}
			}
			catch(Exception ex)
			{ex.printStackTrace();}
    }

	@Override
	protected void setupAdapter() {
		try
		{
			// Replaces the parent's adapter and gives it this fragment's arrow listeners, so its
			// pages can trigger the same navigation.
			mSinglePubAdapter = new Adapter_Mixed_SinglePublication(getChildFragmentManager());
			mSinglePubAdapter.mPrevClickListener = mPreviousClickListener;
			mSinglePubAdapter.mNextClickListener = mNextClickListener;
			mViewPager.setAdapter(mSinglePubAdapter);
		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}

	@Override
	protected void pageSelected(int position){
		super.pageSelected(position);

		try
		{
			updatePageArrows(position);
		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}

	@Override
	public void loadContent(){
		super.loadContent();

		try
		{
			// Refreshes the arrows for the current page after content loads, since the page count
			// may have changed.
			updatePageArrows(mViewPager.getCurrentItem());
		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}

	/**
	 * Previous hides on the first page, and next hides on the last page or when there is only one
	 * page. Example: with 3 pages, position 0 shows only next, position 1 shows both, and position
	 * 2 shows only previous.
	 */
	protected void updatePageArrows(int position){
		try
		{
			if(mPrevBtn != null){
				if(position == 0){
					mPrevBtn.setVisibility(View.GONE);
				}
				else{
					mPrevBtn.setVisibility(View.VISIBLE);
				}
			}

			if(mNextBtn != null){
				int count = mSinglePubAdapter.getCount();
				if(count == 1){
					mNextBtn.setVisibility(View.GONE);
				}
				else if(position == (count -1)){
					mNextBtn.setVisibility(View.GONE);
				}
				else{
					mNextBtn.setVisibility(View.VISIBLE);
				}
			}
		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			applyTheme();

			// Replays a height that arrived before the views existed, so the swipe-refresh margin
			// gets applied.
			if(mHeaderHeight != 0){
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
			HashMap<String, AppConfig_Placeholder> images = null;
			if (mMustacheApplication != null && mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mPlaceholders != null) {
				images = mMustacheApplication.mAppConfigRoot.mPlaceholders.mImages;
			}

			// Uses the Main placeholder image when the config defines one; otherwise it hides the
			// background image and paints the root view in the app body colour.
			if (images != null && !images.isEmpty() && images.containsKey("Main")) {
				mMustacheApplication.applyPlaceHolder(mBackgroundImage, "Main");
			} else {
				if (mBackgroundImage != null)
					mBackgroundImage.setVisibility(View.GONE);

				if (rootView != null) {
					rootView.setBackgroundColor(mMustacheApplication.getMixedStyleHandler().getAppBodyColour());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onEditionClicked(EditionStub stub, int indexPosition) {
		try
		{
			// Opens the edition through the application instead of the parent's handling;
			// indexPosition is not used.
			mMustacheApplication.loadEdition(getActivity(), stub);
		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}

	@Override
	public void headerLoaded(int finalHeight) {
		try
		{
			// Stored so onActivityCreated can apply it again if the swipe-refresh view did not
			// exist yet.
			mHeaderHeight = finalHeight;

			if(mSwipeRefresh!= null){
				// Pushes the swipe-refresh view below the header. This assumes a RelativeLayout
				// parent, otherwise the cast throws and is swallowed. The margin is set and a new
				// layout is requested.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSwipeRefresh.getLayoutParams();
				lp.topMargin = finalHeight;
				mSwipeRefresh.setLayoutParams(lp);
			}
		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}
}
