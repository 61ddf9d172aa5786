/*
 * Renders the home screen from the mixed sections handler. loadContent copies its mapped sections
 * into a map and adds an Articles entry keyed "1", "2", … in list order, then renders that map
 * through the Mustache pipeline. overrideUrl catches article-prefix links, finds the article by id
 * across the available sections and opens it through the article handler or, when none is set,
 * through the application.
 */
package com.sollario.mustachetest.fragment.mustache;

import android.webkit.WebView;

import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class Fragment_SectionHome extends Fragment_SectionMustache {

	protected HashMap<String, Object> mSections;

	public Fragment_SectionHome() {
		super();          
	}

	@Override
	public void loadContent() {

		try
		{			
			mSections = new HashMap<String, Object>();		
			mSections.putAll(((MixedSectionsHandler)mMustacheApplication.mSectionsHandler).mMappedSections);

			// Override so it's numeric keyed
			HashMap<String, Article> oneBaseArticles = new HashMap<String, Article>();
			// The first article is stored under "1". An Articles entry from the mapped sections is
			// replaced by this map.
			int i = 1;
			for (Article article : ((MixedSectionsHandler)mMustacheApplication.mSectionsHandler).mArticles)
			{
				oneBaseArticles.put(Integer.toString(i), article);
				i++;
			}

			mSections.put("Articles", oneBaseArticles);
			loadTemplate(getTemplateString(), mSections);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected String getContentType() {
		return "Home";
	}

	@Override
	protected String getContentName() {
		return "Home";
	}

	@Override
	protected boolean overrideUrl(WebView view, String url) {

		try
		{			
			String urlPrefix;			
			urlPrefix = getString(R.string.content_urlArticlePrefix);

			if (url.startsWith(urlPrefix)) 
			{
				ArrayList<Section> sections = mMustacheApplication.mSectionsHandler.mAvailableSections;
				// The id is whatever follows the prefix, compared ignoring case. break leaves only
				// the inner loop, so later sections are still searched and a later match replaces
				// an earlier one.
				String articleNo = url.replace(urlPrefix, "");

				Article selectedArticle = null;

				for (Section section : sections)
				{
					if (section.Articles != null && section.Articles.size() > 0)
					{
						for (Article article : section.Articles)
						{
							if (article.MongoID.equalsIgnoreCase(articleNo))
							{
								selectedArticle = article;
								break;
							}
						}						
					}
				}

				if (selectedArticle != null)
				{
					
					if (mArticleHandler == null)
					{
						mMustacheApplication.loadArticle(getActivity(), selectedArticle);
					}
					else
					{
						mArticleHandler.articleRequested(selectedArticle);
					}
				}

				// Prefixed links are always consumed, even when no article matches.
				return true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();			
		}

		return super.overrideUrl(view, url);
	}
}
