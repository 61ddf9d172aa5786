/*
 * Shows one Article in the Mustache-rendered WebView. loadContent passes mArticle to the base
 * class's template pipeline after getTemplateString has filled in the font, gallery and font-size
 * placeholders as plain text. After the activity exists, onActivityCreated loads the special link
 * prefixes from string resources, and overrideUrl tests each clicked URL against them to hand
 * share, comment, video, intent and gallery actions to the application object. allowAppIntercept
 * stores a matching .mp4 request in mVideoUrl for a later video click. pageFinished applies the
 * user's font sizes through page JavaScript unless the preset size is in use.
 */
package com.sollario.mustachetest.fragment.mustache;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.config.AppConfig_FontSetting;
import com.sollario.mustachetest.object.config.AppConfig_FontSettingNative;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class Fragment_Article extends Fragment_Mustache {

	/**
	 * Must be assigned before the activity is created. loadContent renders nothing while it is
	 * null, and the link handlers read its fields.
	 */
	public Article mArticle;
	/**
	 * Set by allowAppIntercept when the page requests a matching .mp4 resource. While it is empty,
	 * a video-prefix click is consumed but plays nothing.
	 */
	protected String mVideoUrl;
	
    // Prefixes for overrideUrl
	protected static String mSharePrefix;
	/**
	 * These prefixes are static, so every instance shares them and each onActivityCreated
	 * overwrites them. Until they are set, startsWith(null) throws inside overrideUrl, and its
	 * catch passes the URL to the base class.
	 */
	protected static String mCommentPrefix;
	protected static String mFacebookPrefix;
	protected static String mVideoPrefix;
	protected static String mIntentPrefix;
	protected static String mGalleryPrefix;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// This runs after super.onActivityCreated, which has already called loadContent; the
		// prefixes are only needed later, when a link is clicked.
		try
		{
        	//Setup prefixes
        	mSharePrefix = mApplication.getString(R.string.content_urlSharePrefix);
        	mCommentPrefix =  getString(R.string.content_urlCommentPrefix);
        	mFacebookPrefix = getString(R.string.content_urlFacebookPrefix);
        	mVideoPrefix = getString(R.string.content_urlVideoPrefix);
        	mIntentPrefix = getString(R.string.content_urlIntentPrefix);
        	mGalleryPrefix = getString(R.string.content_urlGalleryPrefix);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void loadContent() {
		
		try
		{
			// getTemplateString runs first, so its text replacements are done before loadTemplate
			// compiles the HTML and renders it with mArticle.
			if (mArticle != null)
				loadTemplate(getTemplateString(), mArticle);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();			
		}		
	}
	
    @Override
    protected boolean overrideUrl(WebView view, String url) {
    	
    	boolean consumed = false;
    	
    	try
    	{
	        if (url.startsWith(mSharePrefix)) {
	        		        		
	        	mMustacheApplication.share(view.getContext(), 
	        			mArticle.shareLink, 
	        			mArticle.Headline);
	        	
	        	consumed = true;
	        	
	        } else if (url.startsWith("file://" + mMustacheApplication.mCacheDir)) {
	            // File URI
	        	
	        	consumed = true;
	        	
	        } else if (url.startsWith(mCommentPrefix)) {
	        	
	        	mMustacheApplication.loadComments(view.getContext(), mArticle);
	        	consumed = true;
	        	
			} else if (url.startsWith(mFacebookPrefix)) {
				
				mMustacheApplication.loadFacebookComments(view.getContext(), mArticle);	    				
				consumed = true;
				
			} else if (url.startsWith(mVideoPrefix)) {
				
				if (!TextUtils.isEmpty(mVideoUrl)) 
				{
					mMustacheApplication.loadVideo(view.getContext(), mVideoUrl);	
				}
	    		
				// Consumed even without a captured video URL, so the link never navigates the
				// WebView.
				consumed = true;
				
			} else if (url.startsWith(mIntentPrefix)) {			 
	    			// A malformed intent URI throws URISyntaxException, which is ignored. consumed
	    			// then stays false and the base class gets the URL.
	    			try {
	    				
	    				PackageManager manager = getActivity().getPackageManager();
	    				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
	    				// Adding CATEGORY_BROWSABLE and clearing the component and selector make
	    				// resolution depend only on action, data and categories, so any component
	    				// named inside the link is not used.
	    				intent.addCategory(Intent.CATEGORY_BROWSABLE);
	    				intent.setComponent(null);
	    				intent.setSelector(null);
	    				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
	    					getActivity().startActivity(intent);
	    					consumed = true;
	    				} else {
	    					// When no activity handles the intent, an http or https
	    					// browser_fallback_url extra is loaded in this WebView. Otherwise the
	    					// store page for the intent's package is tried; if that resolves
	    					// nothing too, the URL falls through to the base class.
	    					String fallbackUrl = intent.getStringExtra("browser_fallback_url");
	    					String fallbackScheme = fallbackUrl != null ? Uri.parse(fallbackUrl).getScheme() : null;
				            if ("http".equalsIgnoreCase(fallbackScheme) || "https".equalsIgnoreCase(fallbackScheme)) {
				                mWebView.loadUrl(fallbackUrl);				                
				    			consumed = true;
				    			
				            } else {
				                Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intent.getPackage()));
				                if (marketIntent.resolveActivity(manager) != null) {
				                	getActivity().startActivity(marketIntent);
				        			consumed = true;
				                }
				            }
	    				}
	    				
	    			} catch (URISyntaxException e) {
	    			}	    		

			} else if (url.startsWith(mGalleryPrefix)) {
				
				mMustacheApplication.showImageGallery(getActivity(), mArticle);
				consumed = true;
				
			} else if (url.startsWith("file://")) {
				// File URI
				
				consumed = true;
			}  	     
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	// Any branch that set consumed keeps the URL from the base class. Unmatched URLs, and URLs
    	// whose handling threw, go to super.overrideUrl.
    	return consumed ? consumed : super.overrideUrl(view, url);
    }
    
    @Override
    protected String getTemplateString()
    {
    	String template = super.getTemplateString();    
    	
    	try
    	{
    		// An empty or null template from the base class is returned unchanged. Otherwise,
    		// triple-brace placeholders are replaced as plain text before Mustache sees the HTML.
    		if (TextUtils.isEmpty(template) == false)
    		{
		    	// Fonts
		    	if (mMustacheApplication.mAppConfigRoot.mFonts != null)
		    	{
		    		// The per-placeholder article font list is used only when the header or the
		    		// other native setting is missing. In the else branch both are non-null, so
		    		// only the fixed Header and Main placeholders are filled.
		    		if (mMustacheApplication.mAppConfigRoot.mFonts.mHeaderFonts == null 
		    				|| mMustacheApplication.mAppConfigRoot.mFonts.mOtherFonts == null)
		    		{
		    			ArrayList<AppConfig_FontSetting> mArticleFontSettings = mMustacheApplication.mAppConfigRoot.mFonts.mArticleFonts;
		    			if (mArticleFontSettings != null && mArticleFontSettings.size() > 0)
		    			{
				    		for (AppConfig_FontSetting fontSetting : mArticleFontSettings)
				    		{
				    			// For example, a setting with placeholder Title and size 14 turns
				    			// {{{Title}}} into 14pt.
				    			template = template.replace("{{{" + fontSetting.mPlaceholder + "}}}", 
										Integer.toString(fontSetting.mSize) + "pt");
				    		}
		    			}
		    		}
		    		else 
		    		{
			    		if (mMustacheApplication.mAppConfigRoot.mFonts.mHeaderFonts != null)
			    		{
			    			AppConfig_FontSettingNative font = mMustacheApplication.mAppConfigRoot.mFonts.mHeaderFonts;
			    			template = template.replace("{{{Font-Size-Header}}}",  
			    					Integer.toString(font.mFontSize) + "pt");
			    			template = template.replace("{{{Font-File-Header}}}", 
			    					mMustacheApplication.mCacheDir + "/config" + font.mFontURL);
			    			template = template.replace("{{{Font-Name-Header}}}", font.mFontName);						    			
			    		}
			    		
			    		if (mMustacheApplication.mAppConfigRoot.mFonts.mOtherFonts != null)
			    		{
			    			AppConfig_FontSettingNative font = mMustacheApplication.mAppConfigRoot.mFonts.mOtherFonts;
			    			template = template.replace("{{{Font-Size-Main}}}", 
			    					Integer.toString(font.mFontSize) + "pt");
			    			template = template.replace("{{{Font-File-Main}}}", 
			    					mMustacheApplication.mCacheDir + "/config" + font.mFontURL);
			    			template = template.replace("{{{Font-Name-Main}}}", font.mFontName);									    			
			    		}
		    		}
		    	}
	    			    	
		        // The gallery block is shown as flex only with two or more galleries; a null list,
		        // zero or one hides it.
		        if (mArticle.galleries != null && mArticle.galleries.size() > 1)
		        {	        	        	
		        	template = template.replace("{{GALLERY-DISPLAY}}", "flex");
		        }
		        else
		        {
		        	template = template.replace("{{GALLERY-DISPLAY}}", "none");
		        }
		    	
	        	// A negative size counts as unset, so the preferred size is used instead.
	        	// {{{fontsize}}} gets a bare number with no unit.
	        	int newValue = getOtherTextSize();
	        	if (newValue < 0)
	        	{
	        		newValue = getPreferredTextSize();
	        	}
	
	        	template = template.replace("{{{fontsize}}}", String.valueOf(newValue));			        		
	        }
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return template;    	
    }
    
    @Override
    protected String getContentType()
    {
    	// Passed to getFlatPlan unless isCustomFlatPlan reports a custom SectionArticles plan for
    	// this article's section.
    	return "Articles";
    }
    
    @Override
    protected String getContentName()
    {
    	// The article's section name chooses among the flat plans.
    	return mArticle.Section;
    }
   
    @Override
    protected int getLayout() {
    	return R.layout.fragment_mustache_article;
    }
    
	@Override
    protected WebResourceResponse allowAppIntercept(WebView view, String url) {

		try {	
			// The URL must contain both a fixed host marker and .mp4. The request itself still
			// goes to the base class, and a later match overwrites an earlier one.
			if (url.contains("thirdpresence") && url.contains(".mp4") ) {
				mVideoUrl = url;											
			}	
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}			
		
		return super.allowAppIntercept(view, url);
	}
	
    @Override
    protected void pageFinished(WebView view, String url) {
    	// The base pageFinished has already asked the page to run calculatecontent before the
    	// sizes are applied.
    	super.pageFinished(view, url);
    	
    	try
    	{
	    	if (!mUsesPresetFontSize)
	    	{
	    		updateFontSize();
	    	}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        try
        {
	        // Resumes the WebView when the fragment becomes visible and pauses it when hidden.
	        // Before the view exists, only the hint is updated.
	        if(mWebView != null){
	            if(isVisibleToUser){
	                mWebView.onResume();
	            } else {
	                mWebView.onPause();
	            }
	        }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
    }
    
    public void updateFontSize()
    {
    	try
    	{    		
    		// Header and body sizes are sent separately; the single resize call with the preferred
    		// size is used only when neither is set. For example, header 18 and body -1 sends only
    		// resizeHeader(18).
    		boolean headerSet = false;
    		boolean bodySet = false;
    		
        	int newValue = getHeaderTextSize();
        	if (newValue > -1)
        	{
        		mWebView.loadUrl("javascript:resizeHeader(" + Integer.toString(newValue) + ");");
        		headerSet = true;
        	}
        	
        	newValue = getOtherTextSize();
        	if (newValue > -1)
        	{
        		mWebView.loadUrl("javascript:resizeBody(" + Integer.toString(newValue) + ");");
        		bodySet = true;
        	}
        	
        	if (!headerSet && !bodySet)
        	{
        		newValue = getPreferredTextSize();
        		mWebView.loadUrl("javascript:resize(" + Integer.toString(newValue) + ");");        		
        	}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
}
