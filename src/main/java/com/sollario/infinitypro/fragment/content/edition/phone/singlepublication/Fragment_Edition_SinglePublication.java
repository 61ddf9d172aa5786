/*
 * Shows one publication's editions as pages of a ViewPager, with previous and next buttons that
 * move the pager by one page. Selecting a page records that edition's and publication's GUIDs on
 * the shared application object. loadContent keeps or replaces the adapter's list by comparing
 * first editions. After a core refresh or a configuration reload it jumps back to the recorded
 * page, and otherwise clears the record. setupAdapter copies the listener fields, so
 * initializeFragment must have built them first.
 */
package com.sollario.infinitypro.fragment.content.edition.phone.singlepublication;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Single;
import com.sollario.infinitypro.fragment.content.edition.phone.Fragment_Edition_Basic;
import com.sollario.readersdk.components.objects.EditionStub;

public class Fragment_Edition_SinglePublication extends Fragment_Edition_Basic {
	protected View mNoContentContainer;
	protected TextView mNoContentTextView;

	protected ViewPager mViewPager;
	protected int mDiffCount = 1;

	protected Adapter_EditionContent_Single mSinglePubAdapter;
	protected View.OnClickListener mPreviousClickListener;
	protected View.OnClickListener mNextClickListener;
	/**
	 * Set by configurationReloaded, then read and reset by loadContent, so only the first load
	 * after a reload restores the page.
	 */
	protected boolean isOrientationChange = false;

	@Override
	protected void assignViews() {
		super.assignViews();
		try {
			mNoContentContainer = rootView.findViewById(R.id.editionContent_nocontent);
			mNoContentTextView = (TextView) rootView.findViewById(R.id.editionContent_nocontent_text);
			mViewPager = (ViewPager) rootView.findViewById(R.id.editionContent_viewPager);

			//Swipe refresh is disabled on this screen
			if (mSwipeRefresh != null) {
				mSwipeRefresh.setEnabled(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		try{
			if (application != null && application.mStyleHandler != null) {
				int tintColour = application.mStyleHandler.getAppFontColour();

				//style no content view
				if (mNoContentTextView instanceof TextView) {
					((TextView) mNoContentTextView).setTypeface(mTypeface);
					((TextView) mNoContentTextView).setTextColor(tintColour);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void initializeFragment() {
		try {
			// Only onPageSelected acts; the scroll callbacks are left empty.
			mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					try {
						pageSelected(position);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			mPreviousClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (mViewPager != null) {
							// On the first page this asks for item -1, which ViewPager clamps to
							// 0, so the click changes nothing.
							mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

			mNextClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (mViewPager != null) {
							mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The listeners are created before super runs, so they already exist for anything super
		// sets up.
		super.initializeFragment();
	}

	protected void pageSelected(int position) {
		try {
			if(isAdded() && getActivity()!=null){
				// The position indexes mEditionList directly; an index past its end throws, and
				// the exception is only printed.
				EditionStub stub = mEditionList.get(position);
				application.mLunaLastEdGuid = stub.mEditionGuid;
				application.mLunaLastPubGuid = stub.mPubGuid;
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void setupAdapter() {
		try {
			mSinglePubAdapter = new Adapter_EditionContent_Single(this.getChildFragmentManager());

			//Pass the buttons listeners via the adapter.
			mSinglePubAdapter.mPrevClickListener = mPreviousClickListener;
			// The adapter gets whatever the fields hold now, which is null if initializeFragment
			// has not run yet.
			mSinglePubAdapter.mNextClickListener = mNextClickListener;

			//Associate it with the ViewPager
			mViewPager.setAdapter(mSinglePubAdapter);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 *
	 * Load the editions into the adapter.
	 */
	@Override
	public void loadContent() {
		try{
			loadEditions();
			if(mEditionList!=null && mSinglePubAdapter!=null){
				//Keep the adapter's list when its first edition is unchanged, otherwise replace it
				if (mSinglePubAdapter.mEditionList!=null && (mSinglePubAdapter.mEditionList==null || mEditionList == null || mEditionList.size()<=0 || (mSinglePubAdapter.mEditionList.size()>0 && mSinglePubAdapter.mEditionList.get(0).mEditionGuid.equalsIgnoreCase(mEditionList.get(0).mEditionGuid)))){
					if(application.mDownloadedEditionsModified){
						mSinglePubAdapter.notifyDataSetChanged();
						application.mDownloadedEditionsModified = false;
					}
				} else {
					// Replacing the list also covers any pending download change, so the flag is
					// cleared here too.
					mSinglePubAdapter.mEditionList = mEditionList;
					mSinglePubAdapter.notifyDataSetChanged();
					application.mDownloadedEditionsModified = false;
				}

				// Without a core refresh or reload, the recorded GUIDs are wiped so later loads do
				// not jump to an old page.
				if(mIsCoreRefresh || isOrientationChange) {
					jumpToPage();
					isOrientationChange = false;
				} else{
					application.mLunaLastPubGuid = "";
					application.mLunaLastEdGuid = "";
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void jumpToPage(){
		try {
			if (!TextUtils.isEmpty(application.mLunaLastEdGuid) && !TextUtils.isEmpty(application.mLunaLastPubGuid) && mEditionList!=null && mEditionList.size()>0) {
				int location = -1;
				int listL1 = mEditionList.size();
				// The loop has no break, so if several stubs match, the last index wins; GUIDs are
				// compared case-sensitively here.
				for (int i = 0; i < listL1; i++) {
					EditionStub stub = mEditionList.get(i);
					if (stub.mEditionGuid.equals(application.mLunaLastEdGuid) && stub.mPubGuid.equals(application.mLunaLastPubGuid)) {
						location = i;
					}
				}

				// With no match, the pager stays on its current page.
				if (location != -1) {
					mViewPager.setCurrentItem(location);
				}
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void configurationReloaded() {
		// The flag is set before super runs, so any load that follows sees the reload.
		try {
			//Remember that the reload came from a configuration change
			isOrientationChange = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.configurationReloaded();
	}

	@Override
	protected void trackPage(){
		try {
			// Tracking is skipped during a core refresh, so a refresh does not count as a new
			// home-page view.
			if(application.mTrackingHandler!=null && !TextUtils.isEmpty(mPublicationName) && !mIsCoreRefresh){
				//Track publication name
				application.mTrackingHandler.trackViewHomePage(mPublicationName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected int getLayout(){
		return R.layout.fragment_edition_singlepublication;
	}
}
