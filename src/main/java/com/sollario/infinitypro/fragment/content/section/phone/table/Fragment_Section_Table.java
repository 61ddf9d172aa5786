/*
 * Lists a section's articles in a vertical RecyclerView under a pull-to-refresh layout, optionally
 * with an advert row at the top that scrolls with a parallax offset. onCreateView finds the views,
 * offsets the refresh layout by the tab height and calls the modifyRecyclerView hook.
 * onActivityCreated restores the advert settings, wires refresh to onRefreshPulled and builds the
 * adapter through setupAdapter. The adapter is created once via the overridable getArticlesAdapter
 * and holds the same mArticles list as the fragment, so the advert entry inserted there also
 * appears in the list. removeMargin and addMargin animate the tab offset in landscape.
 */
package com.sollario.infinitypro.fragment.content.section.phone.table;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Table;
import com.sollario.infinitypro.component.HidingScrollListener;
import com.sollario.infinitypro.fragment.content.section.Fragment_Section;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.readersdk.utils.StaticUtils;

public class Fragment_Section_Table extends Fragment_Section {

	protected SwipeRefreshLayout mSwipeRefreshLayout;
	protected RecyclerView mRecyclerView;
	protected Adapter_SectionContent_Table mArticlesAdapter;

	public AppConfig_Advert mCoverWrap;

	public boolean useParallax = false;

	protected RecyclerView.OnScrollListener mInternalScrollListener;
	public HidingScrollListener mScrollListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View toReturn = super.onCreateView(inflater, container, savedInstanceState);
		try {

			application = InfinityProApplication.getInstance();

			mSwipeRefreshLayout = (SwipeRefreshLayout) toReturn.findViewById(R.id.sectionTable_swipeRefreshLayout);

			ViewGroup.LayoutParams params = mSwipeRefreshLayout.getLayoutParams();
			// Only margin-capable layout params take the tab offset; other parent types leave the
			// layout unshifted instead of throwing.
			if (params instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams) params;
				linearParams.topMargin = mTabHeight;
			}


			mRecyclerView = (RecyclerView) toReturn.findViewById(R.id.sectionTable_recyclerView);
			
			if (mRecyclerView != null)
				modifyRecyclerView();

		} catch (Exception ex){
			ex.printStackTrace();
		}
		return  toReturn;
	}

	/**
	 * This is an empty hook for subclasses to adjust the RecyclerView, and it is called only when
	 * that view was found.
	 */
	protected void modifyRecyclerView(){

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {

			int scrolled = 0;
			// The advert config, scroll amount and parallax flag are restored together only when a
			// coverWrap entry exists, and onSaveInstanceState writes one only for a non-null
			// mCoverWrap; getInt gives 0 for an absent key.
			if (savedInstanceState != null && savedInstanceState.containsKey("coverWrap")){
				mCoverWrap = savedInstanceState.getParcelable("coverWrap");
				scrolled = savedInstanceState.getInt("scrolled");
				useParallax = savedInstanceState.getBoolean("useParallax");
			}

			if (mSwipeRefreshLayout != null) {
				mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						try {
							onRefreshPulled();
						} catch (Exception ex){
							ex.printStackTrace();
						}
					}

				});
			}

			final int initialScroll = scrolled;
			Thread setupthread = new Thread(new Runnable() {
				public void run() {
					try {

						if (isAdded() && getActivity() != null){
							setupAdapter(initialScroll);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			// run() is called directly rather than start(), so setupAdapter executes synchronously
			// on this thread before onActivityCreated returns.
			setupthread.run();

		} catch (Exception ex){
			ex.printStackTrace();
		}

	}

	protected void onRefreshPulled(){
        try {
            application.downloadSections(true);
            if (application.mTrackingHandler != null) {
                application.mTrackingHandler.trackContentRefreshPulled();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
	}

	protected void setupAdapter(int scrolled){
		try {
			// The null-adapter check makes setup happen once, and later calls only reapply the
			// parallax offset below; setup is skipped while the application or its style handler
			// is null.
			if (mArticlesAdapter == null && application != null && application.mStyleHandler != null){
				mArticlesAdapter = getArticlesAdapter();
				mArticlesAdapter.mArticles = mArticles;
				mArticlesAdapter.mBlankImage = getActivity().getResources().getDrawable(R.drawable.placeholder);
				mArticlesAdapter.mArticleLongClickListener = mArticleLongClickListener;
				mArticlesAdapter.mArticleClickListener = mArticleClickListener;
				LinearLayoutManager llm = new LinearLayoutManager(getActivity());
				llm.setOrientation(LinearLayoutManager.VERTICAL);
				mRecyclerView.setLayoutManager(llm);

				// The advert is added only when the device is online, parallax is on, the config
				// names both an ad unit and a network, and the list has at least one article.
				if (StaticUtils.isConnected(getActivity()) && useParallax && mCoverWrap != null && !TextUtils.isEmpty(mCoverWrap.mAdUnit)
						&& !TextUtils.isEmpty(mCoverWrap.mNetwork) && mArticles != null && mArticles.size() > 0) {
					Article toCheck = mArticles.get(0);
					// Skips insertion if the first item is already the advert, so repeated setup
					// does not add duplicates; a null headline counts as not the advert.
					if (toCheck != null && !"Advert".equalsIgnoreCase(toCheck.Headline)){
						Article advert = new Article();
                        advert.Section = "Advert";
                        advert.Headline = "Advert";
                        mArticles.add(0, advert);
					}
					mArticlesAdapter.mCoverWrap = mCoverWrap;

					if (mInternalScrollListener == null) {
						mInternalScrollListener = new RecyclerView.OnScrollListener() {
							@Override
							public void onScrolled(RecyclerView rv, int dx, int dy) {
								try {
									View firstView = rv.getChildAt(0);
									if (firstView != null && rv.getChildAdapterPosition(firstView) == 0) {
										// Moves the first row by half its scrolled distance: a top
										// of -200 gives a translation of 100, so the row appears
										// to scroll at half speed; only adapter position 0 is
										// shifted.
										firstView.setTranslationY(-firstView.getTop() / 2);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						};
						// The listener is created once, so repeated setup does not stack
						// listeners.
						mRecyclerView.setOnScrollListener(mInternalScrollListener);
					}


				}

				mRecyclerView.setAdapter(mArticlesAdapter);

			}

			if (mInternalScrollListener != null) {
				// Applies the offset at once for the current first row; the listener reads the
				// row's top rather than dy, so the scrolled value does not change the result.
				mInternalScrollListener.onScrolled(mRecyclerView, 0, scrolled);
			}

		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	protected void removeMargin(){
		try {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams();

				// Animates from the current margin down to 0 over 300 ms and requests a layout on
				// each frame; the cast requires a LinearLayout parent, and portrait leaves the
				// margin unchanged.
				ValueAnimator anim = ValueAnimator.ofInt(params.topMargin, 0);
				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						try {
							params.topMargin = (Integer) valueAnimator.getAnimatedValue();
							mSwipeRefreshLayout.requestLayout();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				anim.setDuration(300);
				anim.start();
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	protected void addMargin(){
		try {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams();

				// Starts from 0 rather than the current margin, so calling this while the margin
				// is already set makes it jump to 0 before growing back to the tab height.
				ValueAnimator anim = ValueAnimator.ofInt(0, mTabHeight);
				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						try {
							params.topMargin = (Integer) valueAnimator.getAnimatedValue();
							mSwipeRefreshLayout.requestLayout();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				anim.setDuration(300);
				anim.start();
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Subclasses can override this to return a different table adapter, which setupAdapter
	 * configures the same way.
	 */
	protected Adapter_SectionContent_Table getArticlesAdapter(){
		return new Adapter_SectionContent_Table(application);
	
	}
	
	@Override
	public void cancelLoading(boolean mSuccess){
		try {
			// A successful load stops the refresh spinner; a failed one leaves it refreshing.
			mSwipeRefreshLayout.setRefreshing(!mSuccess);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is written without an advert config, which onActivityCreated reads as nothing to
		// restore, so useParallax returns to its false default on recreation.
		if (mCoverWrap != null){
			outState.putParcelable("coverWrap", mCoverWrap);
			outState.putBoolean("useParallax", useParallax);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_section_table;
	}
	
	public void forceUpdate(){
		try {
			if (mArticlesAdapter != null){
				// The list is reassigned before notifying, so a replaced mArticles object is
				// picked up.
				mArticlesAdapter.mArticles = mArticles;
				mArticlesAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

}
