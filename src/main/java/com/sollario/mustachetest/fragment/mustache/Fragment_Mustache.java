/*
 * Base for fragments that render content through Mustache templates in a WebView.
 * onActivityCreated calls the subclass's loadContent, and the implementations here pass
 * getTemplateString's result to loadTemplate. getTemplateString picks a flat plan from the content
 * type and name and reads that design's HTML from the cache config folder, recording the folder in
 * mConfigLocation. loadTemplate adjusts the raw HTML and compiles it into mTemplate; renderContent
 * then executes it against the content, queues image URLs for prefetch and loads the result with
 * the design folder as base URL. After each page load, pageFinished asks the page to recalculate
 * its layout.
 */
package com.sollario.mustachetest.fragment.mustache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.readersdk.utils.StaticUtils;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.MustacheException;
import com.samskivert.mustache.Template;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract public class Fragment_Mustache extends Fragment_WebView {

	protected String mConfigLocation;
	/**
	 * Holds the last successful compile; if a later compile fails, the earlier template stays
	 * non-null and is rendered again.
	 */
	protected Template mTemplate;

	protected static final String PREFS_UNIQUEID = "uniqueId";
	/**
	 * Static, so all instances share the loaded id; loadUniqueId still rereads preferences on each
	 * call.
	 */
	protected static String mUniqueId;
	protected static final String FILE_UNIQUES = "uniqueIds";

	/**
	 * May be assigned before loading. getTemplateString looks one up only while it is null, and
	 * loadTemplate and renderContent use its mDesignId.
	 */
	public AppConfig_FlatPlan mFlatPlan;
	
	@Override
	protected void setupWebSettings() {
		super.setupWebSettings();

		//Use default web settings
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try
		{
			if (mMustacheApplication.mIsNightMode) 
			{
				rootView.setBackgroundColor(Color.BLACK);
			}

			loadContent();		
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}		
	}

	protected void loadUniqueId()
	{
		try
		{
			SharedPreferences uniqueIdPrefs = getActivity().getSharedPreferences(FILE_UNIQUES, Context.MODE_PRIVATE);

			mUniqueId = uniqueIdPrefs.getString(PREFS_UNIQUEID, null);

			// The id is the seconds count followed by a nine-digit random number from 100000000 to
			// 199999999; for example, 1000 and 150000000 give 1000150000000. commit writes
			// synchronously, so the id is stored before the template uses it.
			if (TextUtils.isEmpty(mUniqueId))
			{
				// generate on the fly
				long tsLong = Math.round(System.currentTimeMillis() / 1000);
				mUniqueId = Long.toString(tsLong);

				Random rn = new Random();

				int uid = rn.nextInt(100000000) + 100000000;
				mUniqueId = mUniqueId + Integer.toString(uid);

				// Save to preferences
				SharedPreferences.Editor editor = uniqueIdPrefs.edit();
				editor.putString(PREFS_UNIQUEID, mUniqueId);
				editor.commit();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void pageFinished(WebView view, String url) {
		super.pageFinished(view, url);

		try
		{
			recalculate();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	protected void recalculate()
	{
		try
		{
			if (isAdded() && mWebView != null)
			{
				// Calls the page's calculatecontent with no arguments; skipped when the fragment
				// is detached or has no WebView.
				mWebView.loadUrl("javascript:calculatecontent();");
			}		
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	protected void loadTemplate(String htmlTemplate, Object content)
	{
		try
		{		
			if (!TextUtils.isEmpty(htmlTemplate))
			{
				if(mMustacheApplication.mIsNightMode)
				{
					// Every occurrence of the design id is replaced: with design id news, a
					// reference such as news.css becomes news-night.css.
					htmlTemplate = htmlTemplate.replace(mFlatPlan.mDesignId, mFlatPlan.mDesignId + "-night");
				}

				if (htmlTemplate.contains("{{{JavascriptInit}}}"))
				{
					// The WebView's measured width and height are read at this moment and are 0 if
					// it has not been measured yet.
					htmlTemplate = getJavascriptInitialiser(htmlTemplate);
				}

				if (htmlTemplate.contains("{{{UNIQUE_USER_ID}}}"))
				{
					loadUniqueId();

					htmlTemplate = htmlTemplate.replace("{{{UNIQUE_USER_ID}}}", mUniqueId);
				}

				try
				{
					// defaultValue("") makes missing variables render as empty text, including any
					// {{{...}}} placeholder left by the earlier string replacements.
					mTemplate = Mustache.compiler().defaultValue("").compile(htmlTemplate); 
				}
				catch (MustacheException mex) 
				{
					// Handle exception from parsing invalid template
					Log.w("MustacheLog", "Error parsing template: " + mex.getMessage());
				}

				if (mTemplate != null)
				{
					renderContent(content);
				}
				else
				{
					Log.e("MustacheLog", "problem with template");
				}
			}
			else
			{
				Log.e("MustacheLog", "html template is empty / null");
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	protected String getJavascriptInitialiser(String htmlTemplate)
	{
		// For now just do width and height
		return htmlTemplate.replace("{{{JavascriptInit}}}", 
				"setTimeout(function(){ calculatecontent(" + mWebView.getMeasuredWidth() + ", " + 
						mWebView.getMeasuredHeight()  + "); }, 1);");
	}

	protected void renderContent(Object sectionContent)
	{
		try
		{		
			String renderedContent = mTemplate.execute(sectionContent);

			if (!TextUtils.isEmpty(renderedContent))
			{
				// Image URLs are queued before the HTML is handed to the WebView.
				parseForImages(renderedContent);
				
				String htmlLocation = "file://" + mConfigLocation;

				if (sectionContent instanceof Article)
				{
					Article article = (Article)sectionContent;

					// Videos from this host get an http base URL
					if (!TextUtils.isEmpty(article.Video) && article.Video.contains("video.media.example"))
						htmlLocation = "http://video.media.example";				
				}

				// With the design folder as base URL, relative paths resolve to local files; the
				// last argument is the history URL built from the design id.
				mWebView.loadDataWithBaseURL(htmlLocation, 
						renderedContent, "text/html", "UTF-8", 
						"http://" + mFlatPlan.mDesignId + ".bodge");
			}

		}
		catch (MustacheException mex) 
		{
			// Handle exception from rendering the template
			Log.w("MustacheLog", "Error rendering template: " + mex.getMessage());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public abstract void loadContent();
	
	protected String getTemplateString()
	{
		String template = null;
		
		try
		{			
			// Looked up only while mFlatPlan is null. A custom SectionArticles plan for the
			// content name takes priority over the subclass's content type.
			if (mFlatPlan == null)
			{
				boolean useArticleConfig = mMustacheApplication.isCustomFlatPlan("SectionArticles", getContentName());
				String contentType = useArticleConfig ? "SectionArticles" : getContentType();
				mFlatPlan = mMustacheApplication.getFlatPlan(contentType, getContentName());
			}

			if (mFlatPlan != null)
			{					
				// Returns null when there is no flat plan or the folder is missing; loadTemplate
				// then logs an empty template.
				mConfigLocation = mMustacheApplication.mCacheDir + "/config/" + mFlatPlan.mDesignId + "/";
				File folderConfig = new File(mConfigLocation);
				if (folderConfig.exists())
					template = StaticUtils.loadFileAsString(mMustacheApplication, 
							mConfigLocation + "/" + mFlatPlan.mDesignId + ".html");
				else
					Log.e("MustacheLog", "Config folder not found");
			}	
			else
			{
				Log.e("MustacheLog", "Flatplan is null for " + getContentType());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return template;
	}

	abstract protected String getContentType();
	abstract protected String getContentName();

	protected void parseForImages(String renderedContent)
	{
		try
		{
			if (StaticUtils.isConnected(getContext()) && mMustacheApplication != null)
			{
				// Each alternative matches a double- or single-quoted href, src or content value.
				// Scanning happens only while the device is connected.
				Pattern p = Pattern.compile("href=\"([^\">]+)|href='([^'>]+)|src=\"([^\">]+)|src='([^'>]+)|content=\"([^\">]+)|content='([^'>]+)");
				Matcher m = p.matcher(renderedContent);

				ArrayList<String> possibleImages = new ArrayList<String>();

				String image;
				int startPos;

				while (m.find()) 
				{
					// group(0) is the whole match; for src="img/a.png", the text after the last
					// double quote is img/a.png.
					startPos = m.group(0).lastIndexOf("\"");
					image = m.group(0).substring(startPos + 1);

					// Stylesheets, scripts and HTML pages are dropped; every other value, plain
					// links included, goes to the image handler.
					if (!TextUtils.isEmpty(image) && !image.endsWith(".css") && !image.endsWith(".js") && !image.endsWith(".html") && !image.endsWith(".htm"))
					{
						possibleImages.add(image);
					}
				}

				possibleImages.trimToSize();
				if (possibleImages.size() > 0)
				{
					for (String foundImage : possibleImages)
					{
						MustacheApplication.mImageHandler.makeImageRequest(foundImage);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}		

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
