package com.sollario.infinitypro.fragment.content.section.tablet.editorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.fragment.article.Fragment_Article;

/**
 * An Editorial section page on tablets: the page's one article, set out as an article page below
 * the section tabs. Tapping its headline opens the article.
 */
public class Fragment_Editorial_StandardPage extends Fragment_Article {
	/**
	 * Height of the tabs over the page; the content starts below it.
	 */
	public int mTabHeight = 0;
	public View.OnClickListener mArticleClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		try {
			// setPadding replaces all four sides, so any padding from the article layout is
			// dropped. mTabHeight must be set before the view is created.
			view.setPadding(0, mTabHeight, 0, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// The click listeners find the tapped article in the view's tag.
			if (mHeadline != null && mArticle != null) {
				mHeadline.setTag(mArticle);
				// A null listener leaves the headline with no click action.
				mHeadline.setOnClickListener(mArticleClickListener);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
