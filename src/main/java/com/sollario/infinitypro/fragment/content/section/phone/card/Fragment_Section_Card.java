/*
 * Presents a section's articles as vertically paged cards inside a pull-to-refresh container.
 * onCreateView finds the refresh layout and the vertical pager, and pushes the container below the
 * tabs. onActivityCreated hooks refresh to a section download. When an article list exists, it
 * also builds the card adapter, a zoom-out page transition and a page listener that allows refresh
 * only on the first card. cancelLoading sets the spinner, and forceUpdate pushes the current list
 * into the adapter.
 */
package com.sollario.infinitypro.fragment.content.section.phone.card;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Card;
import com.sollario.infinitypro.component.transformer.ZoomOutPageTransformer;
import com.sollario.infinitypro.fragment.content.section.Fragment_Section;
import com.sollario.infinitypro.widget.MultiSwipeRefreshLayout;
import com.sollario.readersdk.widgets.VerticalViewPager;

public class Fragment_Section_Card extends Fragment_Section{
	
	protected VerticalViewPager mArticlePager;

	protected MultiSwipeRefreshLayout mSwipeRefresh;
	
	protected Adapter_SectionContent_Card mArticlesAdapter;
	protected ZoomOutPageTransformer pageTransformer;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View toReturn = super.onCreateView(inflater, container, savedInstanceState);
		try {

			mSwipeRefresh = (MultiSwipeRefreshLayout) toReturn.findViewById(R.id.sectionFragment_swipeRefresh);
			mSwipeRefresh.setSwipeableChildren(R.id.sectionFragment_verticalPager);
			mArticlePager = (VerticalViewPager) toReturn.findViewById(R.id.sectionFragment_verticalPager);
			// The cast assumes the refresh layout sits in a LinearLayout; otherwise the exception
			// is caught and logged and no tab offset is applied.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSwipeRefresh.getLayoutParams();
			params.topMargin = mTabHeight;
			
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return toReturn;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {

			mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
				
				@Override
				public void onRefresh() {
					try {
						// Tracking is optional: the download still runs when no tracking handler
						// is configured.
						application.downloadSections(true);
						if (application.mTrackingHandler != null){
							application.mTrackingHandler.trackContentRefreshPulled();
						}
					} catch (Exception ex){
						ex.printStackTrace();
					}
										
				}

			});
						
			// With no article list no adapter is created, so the pager stays empty and a later
			// forceUpdate does nothing.
			if (mArticles != null){
			
				mArticlesAdapter = new Adapter_SectionContent_Card(getChildFragmentManager());
				mArticlesAdapter.mArticles = mArticles;
				
				pageTransformer	 = new ZoomOutPageTransformer();
				mArticlePager.setPageTransformer(true, pageTransformer);
				mArticlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}
					public void onPageSelected(int position) {
						try {
							// Refresh is enabled only on the first card, so on later cards the
							// pull gesture is left to the pager.
							if (position == 0){
								mSwipeRefresh.setEnabled(true);
							} else {
								mSwipeRefresh.setEnabled(false);
							}
						} catch (Exception ex){
							ex.printStackTrace();
						}
					}
					public void onPageScrollStateChanged(int state) {
					}
				});				
				mArticlePager.setAdapter(mArticlesAdapter);
				
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
				
	}
	
	public void cancelLoading(boolean mSuccess){
		try {
			// A true result stops the spinner; false sets it refreshing, so it stays visible.
			mSwipeRefresh.setRefreshing(!mSuccess);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected int getLayout() {
		return R.layout.fragment_section_card;
	}
	
	public void forceUpdate(){
		try {
			if (mArticlesAdapter != null){
				// The adapter is re-pointed at the current list before notifying, so a replaced
				// mArticles list object is picked up.
				mArticlesAdapter.mArticles = mArticles;
				mArticlesAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	
}
