package com.sollario.infinitypro.activity;

import android.os.Bundle;

import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.fragment.Fragment_WebBrowser;
import com.sollario.infinitypro.object.Article;

/**
 * Shows the page of the "webUrl" extra in Fragment_WebBrowser; when the link came from an
 * article (the "selectedArticle" extra), the article's headline is the title.
 */
public class Activity_WebBrowser extends Activity_FragmentHolderPro {

	@Override
	protected void preContentSetup() {
		super.preContentSetup();
		try {
			loadThisFragment = Fragment_WebBrowser.class.getName();

			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.getBundle("selectedArticle") != null) {
				// The extra holds only a key; the article itself comes from DataHandler, and
				// anything that is not an Article leaves the title as it was.
				Object article = DataHandler.getInstance().retrieve(extras.getBundle("selectedArticle").getString("selectedArticle"));
				if (article instanceof Article) {
					fragmentTitle = ((Article) article).Headline;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
