package com.sollario.infinitypro.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_PhotoGallery;
import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.object.Article;

/**
 * Pages through the gallery photos of the article handed over by key under "selectedArticle",
 * showing the caption of the photo in view as the title.
 */
public class Activity_PhotoGallery extends Activity_BasicTitleToolbar {
	protected ViewPager mViewPager;
	protected Adapter_PhotoGallery mAdapter;
	protected Article mArticle;

	@Override
	protected int getLayout() {
		return R.layout.activity_photogallery;
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		try {
			mViewPager = (ViewPager) findViewById(R.id.photoGallery_viewPager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setupComponents() {
		super.setupComponents();
		try {
			Bundle extras = getIntent().getExtras();
			// "selectedArticle" names both the bundle and the DataHandler key inside it, as in
			// Activity_Articles.
			if (extras != null && extras.getBundle("selectedArticle") != null) {
				Object article = DataHandler.getInstance().retrieve(extras.getBundle("selectedArticle").getString("selectedArticle"));
				if (article instanceof Article) {
					mArticle = (Article) article;
				}
			}
			// Without an article or with no photos there is nothing to page through, so the screen
			// closes.
			if (mArticle == null || mArticle.galleries == null || mArticle.galleries.isEmpty()) {
				finish();
				return;
			}

			mAdapter = new Adapter_PhotoGallery(getSupportFragmentManager());
			mAdapter.mImages = mArticle.galleries;
			mViewPager.setAdapter(mAdapter);
			mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					showCaption(position);
				}
			});
			// onPageSelected does not fire for the page shown first, so the first caption is set
			// here.
			showCaption(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The photo's caption, or the article's headline when the photo has none.
	 */
	protected void showCaption(int position) {
		try {
			if (mTitle != null) {
				// position comes from the pager over this same list, so it is in range.
				String caption = mArticle.galleries.get(position).caption;
				mTitle.setText(caption != null && caption.length() > 0 ? caption : mArticle.Headline);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
