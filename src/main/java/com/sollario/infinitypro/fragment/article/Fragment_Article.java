/*
 * Shows one article: the headline, caption, subheadline, byline and timestamp are native text
 * views styled from the app config, and the body is HTML rendered in a WebView. onCreateView binds
 * the views, and onActivityCreated posts a runnable 333 ms later that configures the WebView and
 * calls loadArticleContent. loadArticleContent builds the header, summary and footer strings that
 * loadArticleSummary later joins and loads. getResponse intercepts WebView requests: online it
 * prefetches images and saves other http(s) resources under webcache, and offline it serves them
 * back. The headline is revealed by animating the "btnHeight" property through fadeInText and
 * setBtnHeight, which drain mWaitingStack and then load the body.
 */
package com.sollario.infinitypro.fragment.article;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_PhotoGallery;
import com.sollario.infinitypro.activity.Activity_VideoList;
import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.fragment.Fragment_ArticleStub;
import com.sollario.infinitypro.object.config.AppConfig_Styles;
import com.sollario.infinitypro.utils.ProStaticUtils;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.downloads.cache.CacheEntryRequest;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.FontCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fragment_Article extends Fragment_ArticleStub{

	/**
	 * fontSize is the shared base size: header views get it as sp through setTextSize, and the
	 * HTML divs get it as px. Any mAdvertHeight other than -1, including the default 0, is written
	 * as the scroll view's bottom margin in onCreateView.
	 */
	public int fontSize = 14, mAdvertHeight;
	protected WebView mArticleContent;
    protected View mScrollView, mDivider;
	/**
	 * Filled by loadArticleContent and joined by loadArticleSummary. getResponse also reads
	 * mSummaryFont and mBodyFontColour for its offline messages, so they hold whatever the last
	 * build left.
	 */
	protected String mSummary, mBoilerPlateHeader, mBoilerPlateFooter, mFontCss, mSummaryFont, mBodyFontColour;
	/**
	 * Kept in a field so onDestroy can remove it if it has not run yet.
	 */
	protected Runnable mLoadRunner;
    protected ViewGroup mScrollContainer;
	protected TextView mImageCaption, mSubHeadline, mByline, mTimeStamp;
	protected ImageView mGalleryButton, mVideosButton;
    public String mArticleCss;
	
	protected View.OnClickListener mGalleriesClickListener, mVideosClickListener;
	
	/**
	 * isLoaded stays false until loadArticleContent has built the HTML pieces, so
	 * loadArticleSummary does nothing before then.
	 */
	protected boolean hasLoadedImage = false, isLoaded = false;
	
	/**
	 * Text views waiting for the height animation; loadArticleContent pushes the headline here
	 * unless the call comes from a font change, and views are popped one at a time.
	 */
	protected Stack<TextView> mWaitingStack = new Stack<TextView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any exception while binding views makes this return null instead of a partly bound view.
		View vRet = null;
		try {
			vRet = super.onCreateView(inflater, container, savedInstanceState);
			mScrollView = vRet.findViewById(R.id.article_scrollView);
			if(mAdvertHeight!=-1){
				// The cast requires the scroll view's parent to be a LinearLayout; otherwise the
				// exception is caught and the whole method returns null. The margin is set on the
				// live params object before first layout, so no setLayoutParams call follows.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mScrollView.getLayoutParams();
				params.bottomMargin = mAdvertHeight;
			}
            mScrollContainer = (ViewGroup)vRet.findViewById(R.id.article_scrollContainer);
			mArticleContent = (WebView)vRet.findViewById(R.id.article_description);
			mImageCaption = (TextView)vRet.findViewById(R.id.article_caption);
			mSubHeadline = (TextView)vRet.findViewById(R.id.article_subheadline);
			mByline = (TextView)vRet.findViewById(R.id.article_byline);
			if(mByline!=null){
				// Byline, timestamp and divider start INVISIBLE, keeping their space, until
				// loadArticleContent sets each to VISIBLE or GONE.
				mByline.setVisibility(View.INVISIBLE);
			}
			mTimeStamp = (TextView)vRet.findViewById(R.id.article_timeStamp);
			if(mTimeStamp!=null){
				mTimeStamp.setVisibility(View.INVISIBLE);
			}
			mDivider = vRet.findViewById(R.id.article_divider);
			if(mDivider!=null){
				mDivider.setVisibility(View.INVISIBLE);
			}
			mGalleryButton = (ImageView)vRet.findViewById(R.id.article_galleryButton);
			mVideosButton = (ImageView)vRet.findViewById(R.id.article_videosButton);
		}
		catch(Exception ex){
			ex.printStackTrace();
			vRet = null;
		}
		return vRet;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
			// Sizes the header views right away, before the delayed load fills them.
			updateFontSize();
            mLoadRunner = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Rechecked because the fragment can be detached during the 333 ms delay.
                        if (isAdded() && getActivity()!=null) {
                            // Settings and clients are installed before loadArticleContent, so the
                            // first page load already goes through getResponse.
                            setupWebSettings();
                            setupWebViewClient();
                            setupWebChromeClient();
							mArticleContent.setBackgroundColor(Color.TRANSPARENT);
                            addJavascriptInterface();
                            loadArticleContent(false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // If getView() is null the exception is caught and the article never loads.
            getView().postDelayed(mLoadRunner, 333);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
	
	/**
	 * Hook for subclasses; does nothing here.
	 */
	protected void addJavascriptInterface(){
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void setupWebSettings(){
		try{
			WebSettings webSettings = mArticleContent.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
            webSettings.setAllowFileAccess(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			// Online, the WebView uses any cached copy, even an expired one, before the network.
			// Offline it bypasses its own cache, and offline copies come only from getResponse's
			// interception.
			if (StaticUtils.isConnected(application)) {
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			else {
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	protected void setupWebViewClient(){
		try{
			mArticleContent.setWebViewClient(new WebViewClient() {
				
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try{
						if(url.contains("http://") || url.contains("https://")){
							application.loadWebLink(getActivity(), url, mArticle);
							return true;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return super.shouldOverrideUrlLoading(view, url);
				}

                @TargetApi(21)
                public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request){
                    try {
                        if(request!=null) {
                            String url = request.getUrl().toString();
                            if (!TextUtils.isEmpty(url)) {
                                // The original URL is passed on. getResponse names offline cache
                                // files by the MD5 of the lowercased URL.
                                WebResourceResponse resp = getResponse(url);
                                if (resp != null) {
                                    return resp;
                                }
                            }
                        }
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                    return super.shouldInterceptRequest(view, request);
                }

		    	@Override
			    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
					try{
						WebResourceResponse resp = getResponse(url);
						if (resp != null) {
							return resp;
						}
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
			    	return super.shouldInterceptRequest(view, url);
			    }
			    
			    public void onPageFinished(WebView view, String url) {
			    	// Runs the pageFinished hook after the default handling; errors in the hook
			    	// are caught.
			    	super.onPageFinished(view, url);
		    		try {
                        pageFinished(view, url);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			    }
			    
			});
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

    protected WebResourceResponse getResponse(String url){
        try {
			// getActivity and getResources need the fragment attached; when detached, the request
			// is left to the WebView.
			if(isAdded()) {
				String lowerUrl = url.toLowerCase();
				if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) {
					if ((lowerUrl.endsWith(".jpg") || lowerUrl.endsWith(".png") || lowerUrl.endsWith(".gif"))) {
						if (!StaticUtils.isConnected(getActivity())) {
							BitmapDrawable imageBipmap = application.mImageHandler.getBitmapFromCache(url);
							if (imageBipmap == null) {
								// The placeholder is cast to BitmapDrawable, so that resource must
								// decode to a bitmap or the cast throws and null is returned.
								Drawable myDrawable = getResources().getDrawable(R.drawable.placeholder);
								imageBipmap = (BitmapDrawable) myDrawable;
							}
							Bitmap bitmap = (Bitmap) imageBipmap.getBitmap();
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							byte[] imageInByte = stream.toByteArray();
							InputStream imageStream = new ByteArrayInputStream(imageInByte);
							if (imageStream != null) {
								return new WebResourceResponse("image/*", "base64", imageStream);
							}
						}
						else {
							// The response stays null so the WebView fetches the image itself;
							// this request fills mImageHandler's cache for later offline reads.
							application.mImageHandler.makeImageRequest(url);
						}
					}
					else {
						if (!StaticUtils.isConnected(getActivity())) {
							InputStream inputStream = null;
							String mimeType;
							// The file name is the MD5 of the lowercased URL, matching the name
							// written by the CacheEntryRequest listener below.
							File webElement = new File(application.getCacheDir() + "/webcache/" + StaticUtils.makeMd5(lowerUrl));
							// On a cache miss, only YouTube and Facebook embed URLs get a
							// substitute page; anything else returns null.
							if (webElement.exists()) {
								inputStream = new FileInputStream(webElement);
								if (inputStream != null) {
									// The MIME type comes from the extension alone: .css and .js
									// are matched, and any other cached file is served as
									// text/html.
									if (lowerUrl.endsWith(".css")) {
										mimeType = "text/css";
									}
									else if (lowerUrl.endsWith(".js")) {
										mimeType = "application/javascript";
									}
									else {
										mimeType = "text/html";
									}
									return new WebResourceResponse(mimeType, "utf-8", inputStream);
								}
							}
							else {
								if (lowerUrl.contains("youtube.com/embed/")) {
									// The generic offline string's {CONTENTS} placeholder is
									// replaced with a service-specific string and wrapped in a
									// summary div using the current body font, size and colour.
									String youtubeOfflineMessage = getResources().getString(R.string.webview_offline);
									youtubeOfflineMessage = youtubeOfflineMessage.replace("{CONTENTS}", getResources().getString(R.string.webview_offline_youtube));

									String webViewString = "<div class=\"summary\" style=\"font-family: " + mSummaryFont + "; font-size: " + fontSize + "px; color: " + mBodyFontColour + "; \">" + youtubeOfflineMessage + "</div>";
									inputStream = new ByteArrayInputStream(webViewString.getBytes());
									return new WebResourceResponse("text/html", "utf-8", inputStream);
								}
								else if (lowerUrl.contains("facebook.com/plugins")) {
									String fbOfflineMessage = getResources().getString(R.string.webview_offline);
									fbOfflineMessage = fbOfflineMessage.replace("{CONTENTS}", getResources().getString(R.string.webview_offline_facebook));

									String webViewString = "<div class=\"summary\" style=\"font-family: " + mSummaryFont + "; font-size: " + fontSize + "px; color: " + mBodyFontColour + "; \">" + fbOfflineMessage + "</div>";
									inputStream = new ByteArrayInputStream(webViewString.getBytes());
									return new WebResourceResponse("text/html", "utf-8", inputStream);
								}
							}
						}
						else {
							// Fetches the resource asynchronously; this call still returns null,
							// so the saved copy only serves later offline loads. No error listener
							// is given, so failed fetches leave nothing on disk.
							CacheEntryRequest request = new CacheEntryRequest(url, false, new CacheEntryRequest.CacheEntrySuccessListener() {
								@Override
								public void onSuccess(String imageUrl, Cache.Entry imageEntry) {
									if (imageEntry != null) {
										try {
											FileOutputStream fileOut;

											// The body is written out byte for byte as received.
											File cacheDirectory = new File(application.getCacheDir() + "/webcache/");
											// Creates the folder on the first save; later calls
											// find it and leave it as is.
											cacheDirectory.mkdirs();

											// The name is the MD5 of the lowercased URL, the same
											// key the offline read builds from lowerUrl.
											fileOut = new FileOutputStream(application.getCacheDir() + "/webcache/" + StaticUtils.makeMd5(imageUrl.toLowerCase()));
											fileOut.write(imageEntry.data);
											fileOut.flush();
											fileOut.close();

											// Called only after the file is written and closed; a
											// write exception skips it.
											RequestQueueSingleton.getInstance().fileWasGood(imageUrl, imageEntry);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								}
							}, null);
							RequestQueueSingleton.getInstance().addToRequestQueue(request);
						}
					}
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Online only: collects quoted href, src and content attribute values from the article HTML
	 * and sends each to mImageHandler.makeImageRequest. Values ending in .css, .js, .html or .htm
	 * are skipped, and every other match is requested whatever its type.
	 */
	protected void parseForImages(String articleContent){
		try{
			if(StaticUtils.isConnected(getContext())) {
                if (application != null) {
                    Pattern p = Pattern.compile("href=\"([^\">]+)|href='([^'>]+)|src=\"([^\">]+)|src='([^'>]+)|content=\"([^\">]+)|content='([^'>]+)");
                    Matcher m = p.matcher(articleContent);
                    ArrayList<String> images = new ArrayList<String>();
                    while (m.find()) {
                        int pos = m.group(0).lastIndexOf("\"");
                        String imgSrc = m.group(0).substring(pos + 1);
                        if (!TextUtils.isEmpty(imgSrc) && !imgSrc.endsWith(".css") && !imgSrc.endsWith(".js") && !imgSrc.endsWith(".html") && !imgSrc.endsWith(".htm")) {
                            images.add(imgSrc);
                        }
                    }
                    images.trimToSize();
                    if (images.size() > 0) {
                        for (String img : images) {
                            application.mImageHandler.makeImageRequest(img);
                        }
                    }
                }
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

    /**
     * Hook called from onPageFinished; does nothing here.
     */
    protected void pageFinished(WebView view, String url){
    }
	
	protected void setupWebChromeClient(){
		try{
			// Installs a WebChromeClient subclass that overrides nothing.
			mArticleContent.setWebChromeClient(new WebChromeClient() {
				
			});
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void loadHeadline() {
	}

	/**
	 * Fills the header views and builds the HTML pieces for the current article and fontSize.
	 * fontSizeChanged is true only from notifyFontChanged, and then the body reloads at once.
	 * Otherwise the headline is queued for the fade-in, and the body loads when that animation
	 * ends.
	 */
	protected void loadArticleContent(boolean fontSizeChanged){
		try{
			if(mArticle!=null && isAdded()) {
				updateFontSize();
				// CSS, font and colour are reset on each call, so a rebuild after a font change
				// starts from fresh strings rather than adding to the last ones. Black is the body
				// colour unless a body font style sets one.
				mSummaryFont = "";
                mFontCss = "";
				mFontCss = "<style type=\"text/css\">";
                mFontCss += mArticleCss;
				mBodyFontColour = "#000000";
				if (mHeadline != null && !TextUtils.isEmpty(mArticle.Headline)) {
					if(application.mStyleHandler.mHeadlineTypeface!=null){
						mHeadline.setTypeface(application.mStyleHandler.mHeadlineTypeface);
					}
					int colour = application.mStyleHandler.getHeadlineFontColour();
					// For this platform id, the headline and subheadline use the tint colour
					// instead of the configured headline colour.
					if (application.mAppConfig != null && application.mAppConfig.mAppPlatId == 493) {
						colour = application.mStyleHandler.getTintColour();
					}
					mHeadline.setTextColor(colour);
					if (fontSizeChanged) {
						// setBtnHeight fixed the headline's height in pixels; resetting it to
						// wrap_content lets the new text size measure freely before setText lays
						// it out.
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeadline.getLayoutParams();
						params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					}
					else {
						mWaitingStack.add(mHeadline);
					}
					mHeadline.setText(mArticle.Headline);
				}
		        if(!TextUtils.isEmpty(mArticle.ImageCaption)) {
		        	mImageCaption.setVisibility(View.VISIBLE);
		        	mImageCaption.setText(Html.fromHtml(mArticle.ImageCaption));
		        }
		        else{
		        	mImageCaption.setVisibility(View.GONE);
		        }
		        if(!TextUtils.isEmpty(mArticle.subHeadline)){
		        	// Kept INVISIBLE with its text; the last step after setBtnHeight's animation
		        	// makes it VISIBLE.
		        	mSubHeadline.setVisibility(View.INVISIBLE);
		        	mSubHeadline.setText(mArticle.subHeadline);
		        }
		        else{
		        	if(mSubHeadline.getVisibility()!=View.GONE) {
						mSubHeadline.setVisibility(View.GONE);
					}
		        }
				if (application.mAppConfig != null && application.mAppConfig.mStyles != null) {
					AppConfig_Styles styles = application.mAppConfig.mStyles;
					if (styles.mBodyFont != null) {
						// The mask drops the alpha byte: 0xFF336699 becomes "#336699".
						mBodyFontColour = String.format("#%06X", (0xFFFFFF & styles.mBodyFont.mFontColor));
						if (!TextUtils.isEmpty(styles.mBodyFont.mFontName)) {
							mSummaryFont = styles.mBodyFont.mFontName;
                            // Only the subheadline takes the configured body font from assets;
                            // caption, byline and timestamp use the app typeface.
                            String fontPath = application.mStyleHandler.convertTypefaceNameToAssetPath(mSummaryFont);
							Typeface font = FontCache.get(fontPath, getActivity(), true);
							mImageCaption.setTypeface(application.mStyleHandler.mAppTypeface);
							mByline.setTypeface(application.mStyleHandler.mAppTypeface);
							mTimeStamp.setTypeface(application.mStyleHandler.mAppTypeface);
							mSubHeadline.setTypeface(font);
						}
						mImageCaption.setTextColor(styles.mBodyFont.mFontColor);
					}
					if (styles.mHeadlineFont != null) {
						int headlineFontColour = styles.mHeadlineFont.mFontColor;
						if (application.mAppConfig.mAppPlatId == 493) {
							headlineFontColour = application.mStyleHandler.getTintColour();
						}
						mByline.setTextColor(headlineFontColour);
						mTimeStamp.setTextColor(headlineFontColour);
						if (application.mAppConfig.mAppPlatId == 493) {
							application.mStyleHandler.applyHeadlineColour(mSubHeadline);
						}
						else {
							mSubHeadline.setTextColor(headlineFontColour);
						}
					}
				}
		        // The divider follows the byline, then the timestamp overrides it. With an author
		        // but no timestamp the divider is GONE; with both, it is VISIBLE.
		        if(TextUtils.isEmpty(mArticle.Author)){
		        	mByline.setVisibility(View.GONE);
		        	mDivider.setVisibility(View.GONE);
		        }
		        else{
		        	mByline.setVisibility(View.VISIBLE);
		        	mDivider.setVisibility(View.VISIBLE);
		        }
		        mByline.setText(mArticle.Author);
		        // The boolean resource is passed to convertLastUpdated as its format flag; an
		        // empty result hides the timestamp.
		        String timeStamp = ProStaticUtils.convertLastUpdated(mArticle.LastUpdated, getResources().getBoolean(R.bool.buildFlags_useXhoursAgo));
		        if(!TextUtils.isEmpty(timeStamp)) {
		        	mTimeStamp.setText(timeStamp);
		        	mTimeStamp.setVisibility(View.VISIBLE);
			        if(mByline.getVisibility()==View.VISIBLE){
			        	mDivider.setVisibility(View.VISIBLE);
			        }
		        }
		        else{
		        	mTimeStamp.setVisibility(View.GONE);
		        	mDivider.setVisibility(View.GONE);
		        }
				// The custom CSS resource comes after mArticleCss in the same style block.
				mFontCss += getString(R.string.article_custom_css);
				mFontCss += "</style>";

				// Substitute in stylesheets here
				mBoilerPlateHeader = "<html>"
                        + "<head>" + mFontCss + "</head>"
                        + "<body style=\"padding:0; margin: 0\">";

				String description = mArticle.Description;
				// Gives iframes inside mediaembed figures a 350px height attribute; only this
				// exact markup is rewritten. A null Description throws here, so isLoaded stays
				// false.
				description = description.replace("<figure class=\"mediaembed\"><iframe", "<figure class=\"mediaembed\"><iframe height=\"350px\"");
				// The advert markup, empty by default, sits inside the summary div ahead of the
				// article body.
				mSummary = "<div class=\"summary full-article\" style=\"font-size: " + fontSize + "px; color: " + mBodyFontColour + "; \">" + getAdvert() + description + "</div>";
				mBoilerPlateFooter = "</body></html>";
		        
		        // A non-null but empty galleries list still shows the button, but loadGalleries
		        // then does nothing.
		        if(mArticle.galleries!=null){
		        	mGalleryButton.setVisibility(View.VISIBLE);
		        	mGalleriesClickListener = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try{
								loadGalleries();
							}
							catch(Exception ex){
								ex.printStackTrace();
							}
						}
					};
		        	mGalleryButton.setOnClickListener(mGalleriesClickListener);
		        }
		        else{
		        	mGalleryButton.setVisibility(View.GONE);
		        }
		        
		        if(mArticle.videos!=null){
		        	mVideosButton.setVisibility(View.VISIBLE);
		        	mVideosClickListener = new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							try{
								loadVideos();
							}
							catch(Exception ex){
								ex.printStackTrace();
							}
						}
		        	};
		        	mVideosButton.setOnClickListener(mVideosClickListener);
		        }
		        else{
		        	mVideosButton.setVisibility(View.GONE);
		        }
				// Warms the image cache with the body's URLs, so images can be served offline
				// later.
				parseForImages(mArticle.Description);
				// Set before loadArticleSummary below, which does nothing while this is false.
				isLoaded = true;
		        if(fontSizeChanged){
		        	// Marks that the body was just reloaded, so the step after the animation
		        	// clears the flag instead of loading it twice.
		        	mChangedFont = true;
		        	loadArticleSummary();
		        }
				// Posted so the view has been laid out before fadeInText reads its line count and
				// line height.
				if(mWaitingStack.size()>0){
					final TextView text = mWaitingStack.pop();
					text.post(new Runnable() {
						@Override
						public void run() {
							try {
								fadeInText(text);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Header sizes follow fontSize: at 14, the headline is 22 on a phone and 26 otherwise, the
	 * caption 11, and the rest 14.
	 */
	protected void updateFontSize(){
		try{
            if(isAdded()) {
                mHeadline.setTextSize(fontSize + (application.isPhone ? 8 : 12));
                mImageCaption.setTextSize(fontSize - 3);
                mByline.setTextSize(fontSize);
                mTimeStamp.setTextSize(fontSize);
                mSubHeadline.setTextSize(fontSize);
            }
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	protected void loadGalleries(){
		try{
			if(isAdded()) {
				// Opens the gallery only for a non-empty list. The article is stored in
				// DataHandler under uniqueId + Section, and only that key is passed, inside a
				// nested Bundle under "selectedArticle".
				if (mArticle != null && mArticle.galleries != null && mArticle.galleries.size() > 0) {
					Intent galleryIntent = new Intent(getActivity(), Activity_PhotoGallery.class);
					Bundle extras = new Bundle();
					String key = mArticle.uniqueId + mArticle.Section;
					DataHandler.getInstance().save(key, mArticle);
					extras.putString("selectedArticle", key);
					galleryIntent.putExtra("selectedArticle", extras);
					startActivity(galleryIntent);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	protected void loadVideos(){
		try{
			if(isAdded()) {
				if (mArticle != null) {
					// More than one video opens the list screen with the same DataHandler key;
					// otherwise the first video plays directly.
					if ((mArticle.videos != null && mArticle.videos.size() > 1)) {
						Intent videosIntent = new Intent(getActivity(), Activity_VideoList.class);
						Bundle extras = new Bundle();
						String key = mArticle.uniqueId + mArticle.Section;
						DataHandler.getInstance().save(key, mArticle);
						extras.putString("selectedArticle", key);
						videosIntent.putExtra("selectedArticle", extras);
						startActivity(videosIntent);
					}
					else {
						application.playVideo(mArticle.videos.get(0).url, getActivity());
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * isFromFontChange makes fadeInText start the height animation from the current measured
	 * height instead of 0.
	 */
	public void notifyFontChanged(int fontSize){
		try{
			this.fontSize = fontSize;
			isFromFontChange = true;
			loadArticleContent(true);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try{
            if(isAdded()) {
                if (mArticle != null) {
                }
            }
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * The asset base URL makes relative links in the HTML resolve against the app's assets;
	 * nothing is loaded until isLoaded is set.
	 */
	public void loadArticleSummary(){
		try{
			if(isLoaded) {
				mArticleContent.loadDataWithBaseURL("file:///android_asset/", mBoilerPlateHeader + mSummary + mBoilerPlateFooter, "text/html", "utf-8", null);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Hook for subclasses; its markup goes before the description in the summary div.
	 */
	protected String getAdvert(){
		return "";
	}

	@Override
	protected void imageLoaded() {
		// Success and failure both set hasLoadedImage; they differ only in the callback that runs.
		hasLoadedImage = true;
	}

	@Override
	protected void imageFailed() {
		hasLoadedImage = true;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_article;
	}
	
	@Override
	public void onDestroy() {
		try{
			if(mArticleContent!=null){
				mArticleContent.destroy();
			}
			if(mLoadRunner!=null && getView()!=null){
				getView().removeCallbacks(mLoadRunner);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		try{
			// Reloads the assembled HTML each time the fragment pauses; before the first build,
			// isLoaded keeps this a no-op.
			loadArticleSummary();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		super.onPause();
	}

    /**
     * Backs the "btnHeight" property that fadeInText animates; ObjectAnimator finds getBtnHeight
     * and setBtnHeight by that name.
     */
    public int btnHeight = 0;
    protected TextView mAnimatingTextView;
    public int getBtnHeight(){
        return btnHeight;
    }

    /**
     * Runs on each animation frame: fixes the text view's height, shows it, then either posts the
     * fade of the next waiting view or posts the last step. That step shows the subheadline and
     * loads the body unless mChangedFont says it was just loaded.
     */
    public void setBtnHeight(int height){
        try{
            btnHeight = height;
            ViewGroup.LayoutParams params = mAnimatingTextView.getLayoutParams();
            params.height = btnHeight;
            mAnimatingTextView.setLayoutParams(params);
            mAnimatingTextView.setVisibility(View.VISIBLE);
            // Reset to 0 after each frame, so an animator given a single end value reads 0 as its
            // start unless fadeInText has just stored the measured height.
            btnHeight = 0;
			if(isAdded()) {
				if (mWaitingStack.size() > 0) {
					final TextView text = mWaitingStack.pop();
					text.post(new Runnable() {
						@Override
						public void run() {
							try {
								fadeInText(text);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
				}
				else {
					mArticleContent.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (isAdded() && getActivity() != null && mArticleContent != null) {
									if (mSubHeadline != null && (mSubHeadline.getVisibility() != View.VISIBLE)) {
										mSubHeadline.setVisibility(View.VISIBLE);
									}
									// A font change already reloaded the body, so only the flag is
									// cleared here.
									if (mChangedFont) {
										mChangedFont = false;
									}
									else {
										loadArticleSummary();
									}
									isFromFontChange = false;
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
				}
			}
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

	/**
	 * isFromFontChange is set by notifyFontChanged and cleared at the end of the post-animation
	 * step; mChangedFont is set by loadArticleContent on a font change.
	 */
	protected boolean isFromFontChange = false, mChangedFont = false;
    /**
     * Hides the text and animates its height over 500 ms to lineCount × lineHeight + 4, e.g. 2
     * lines of 30 px give 64. Each frame goes to setBtnHeight, which makes the view visible again.
     */
    protected void fadeInText(TextView text){
        try{
			if(isAdded()) {
				mAnimatingTextView = text;
				if (isFromFontChange) {
					btnHeight = text.getMeasuredHeight();
				}
				text.setVisibility(View.INVISIBLE);
				int newHeight = (text.getLineCount() * text.getLineHeight()) + 4;
				ObjectAnimator.ofInt(Fragment_Article.this, "btnHeight", newHeight).setDuration(500).start();
			}
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
	
}
