/*
 * Shows an article by loading its shareLink straight into the WebView, without a template; nothing
 * loads when the article or link is missing.
 */
package com.sollario.mustachetest.fragment.mustache;

import android.text.TextUtils;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.fragment.Fragment_WebView;

public class Fragment_Article_AlteTra extends Fragment_WebView {

	public Article mArticle;
	
	@Override
	protected void loadUrl()
	{
		try
		{
			if (mArticle != null)
			{
				String url = mArticle.shareLink;
				if (!TextUtils.isEmpty(url))
				{
					mWebView.loadUrl(url);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
