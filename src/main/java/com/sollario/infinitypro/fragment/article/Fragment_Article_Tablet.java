/*
 * Shows a medium-rectangle advert over a placeholder box inside the article's web content on
 * tablets. getAdvert supplies the placeholder HTML and keeps the ad config. When the page
 * finishes, and again after each image load or failure, loadMpu runs a script that measures the
 * box and reports back through the "advertInterface" bridge. insertMpu then turns those CSS-pixel
 * values into a screen position by adding the heights of the views stacked above the web view, and
 * adds or moves one reused AdvertView in the scroll container. The fragment's resume, pause and
 * destroy calls are passed on to that advert.
 */
package com.sollario.infinitypro.fragment.article;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.readersdk.utils.StaticUtils;

public class Fragment_Article_Tablet extends Fragment_Article{
	/**
	 * Set when the page finishes loading, so that image callbacks arriving later measure the box
	 * again, because the image above the web content shifts its position.
	 */
	protected boolean hasLoadedMpu = false;
    protected View mTimeStampContainer;
	/**
	 * Filled by getAdvert only when a config with both an ad unit and a network exists, and handed
	 * to the advert view in insertMpu.
	 */
	protected AppConfig_Advert mMpuAd;
	/**
	 * Created on the first measurement and reused afterwards, so later measurements only move it.
	 * Stays null when no measurement arrives, which the lifecycle methods check for.
	 */
	protected AdvertView mAdvert;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		try{
			// The byline container's height is part of the advert's top offset in insertMpu. If
			// the lookup throws, the field stays null.
			mTimeStampContainer = v.findViewById(R.id.article_byline_content);
		}catch( Exception ex ){
			ex.printStackTrace();
		}
		return v;
	}
	
	protected void insertMpu( String data ){
        try {
            if( isAdded() == true && TextUtils.isEmpty( data ) == false ){
                // Expects "left,top,width,height" in CSS pixels, as sent by the script in loadMpu;
                // non-numeric parts throw and are swallowed by the outer catch.
                String[] values = data.split( "," );//Gives us the left, top, width, height values
                if( values.length > 1 ){
                    // getBoundingClientRect gives CSS pixels, so each value is scaled by screen
                    // density. For example, density 2.0 turns a 320x250 box into 640x500 device
                    // pixels.
                    float density = StaticUtils.getScreenDensityScale(getActivity());
                    float left = Float.parseFloat(values[0]);
                    float top = Float.parseFloat(values[1]);
                    float width = Float.parseFloat(values[2]);
                    float height = Float.parseFloat(values[3]);
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(width * density), Math.round(height * density));
                    // The reported rect is relative to the web view, but the advert sits in the
                    // scroll container, so the margins and heights of every view above the web
                    // content are added first.
                    int topMargin = 0;
                    int leftMargin = 0;
                    //Add in the headline
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeadline.getLayoutParams();
                    topMargin += layoutParams.topMargin + mHeadline.getHeight();
                    //Add in subhead
                    layoutParams = (RelativeLayout.LayoutParams) mSubHeadline.getLayoutParams();
                    topMargin += layoutParams.topMargin + mSubHeadline.getHeight();
                    //Add in the timestamp and byline container
                    layoutParams = (RelativeLayout.LayoutParams) mTimeStampContainer.getLayoutParams();
                    topMargin += layoutParams.topMargin + mTimeStampContainer.getHeight();
                    //Add in article image if included
                    layoutParams = (RelativeLayout.LayoutParams) mImage.getLayoutParams();
                    topMargin += layoutParams.topMargin + mImage.getHeight();
                    //Add in image caption is included
                    layoutParams = (RelativeLayout.LayoutParams) mImageCaption.getLayoutParams();
                    topMargin += layoutParams.topMargin + mImageCaption.getHeight();
                    //Finally add in the article content margins
                    layoutParams = (RelativeLayout.LayoutParams) mArticleContent.getLayoutParams();
                    topMargin += layoutParams.topMargin;
                    // Adds the item_offset dimension as extra spacing on top of the web view's own
                    // margin.
                    topMargin += getResources().getDimensionPixelSize( R.dimen.item_offset );
                    leftMargin += layoutParams.leftMargin;
                    //Now add in MPUs values
                    params.topMargin = topMargin + Math.round(density * top);
                    params.leftMargin = leftMargin + Math.round(density * left);

                    if (mAdvert == null) {
                        mAdvert = new AdvertView(getActivity());
                    }
                    mAdvert.setAdConfig(mMpuAd);
                    mAdvert.mAdSize = AdSize.MEDIUM_RECTANGLE;
                    mAdvert.setApplication(application);
                    // JavascriptInterface methods are called off the main thread, so adding the
                    // view and changing its layout are posted to the UI thread.
                    if (mAdvert.getParent() == null) {
                        mScrollContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Checked again inside the post because two measurements can
                                    // each queue an add before the first one runs. Adding the same
                                    // view twice would throw.
                                    if (mAdvert.getParent() == null) {
                                        mScrollContainer.addView(mAdvert);
                                    }
                                    mAdvert.setLayoutParams(params);
                                    mAdvert.makeAdvert();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // When the advert is already attached, only its position and size are
                        // updated, and makeAdvert is not called again.
                        mAdvert.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mAdvert.setLayoutParams(params);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
		}catch( Exception ex ){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void pageFinished(WebView view, String url) {
		super.pageFinished(view, url);
		try{
			// The flag is set before the first measurement so that later imageLoaded and
			// imageFailed calls also re-measure.
			hasLoadedMpu = true;
			loadMpu();
		}catch( Exception ex ){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void addJavascriptInterface() {
		super.addJavascriptInterface();
		try{
			// The bridge name "advertInterface" must match the name the script in loadMpu calls.
			mArticleContent.addJavascriptInterface(new Object(){
				@JavascriptInterface 
			    public void sendMpuDimensions( String output ){
					try {
                        // Runs on the WebView's bridge thread with the "left,top,width,height"
                        // string built by the script.
                        insertMpu(output);
					}catch( Exception ex ){
						ex.printStackTrace();
					}
			    }
			},  "advertInterface"); 
		}catch( Exception ex ){
			ex.printStackTrace();
		}
	}

	@Override
	protected String getAdvert() {
		String advertHtml = "";
		try{
			//Only for tablets with ads enabled, a working connection and an MPU config
			if( application.isPhone == false && application.isAdsEnabled == true && StaticUtils.isConnected(application) == true && application.mAppConfig != null && application.mAppConfig.mAdverts != null ){
				AppConfig_Advert _adLayout = application.mAppConfig.mAdverts.mMpu;
				if( _adLayout != null && TextUtils.isEmpty(_adLayout.mAdUnit) == false && TextUtils.isEmpty(_adLayout.mNetwork) == false ){
					mMpuAd = _adLayout;
					// Masking with 0xFFFFFF drops the alpha byte, so a colour such as 0xFF336699
					// becomes "#336699".
					String colour = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.advert_colour));
					// The id mpuBox is the element loadMpu measures, so both places must use the
					// same id.
					advertHtml = "<div id='mpuBox' style='float:right;width:320;height:250;background-color:"+ colour + ";margin-left:20px;margin-bottom:20px'>&nbsp;</div>";
				}
			}
		}catch( Exception ex ){
			ex.printStackTrace();
		}
		// Empty when any condition fails. With no box in the page, the script finds no element and
		// sendMpuDimensions is never called.
		return advertHtml;
	}
	
	@Override
	protected void imageLoaded(){
		super.imageLoaded();
		try{
			if( hasLoadedMpu == true ){
				loadMpu();
			}
		}catch( Exception ex ){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void imageFailed(){
		super.imageFailed();
		try{
			if( hasLoadedMpu == true ){
				loadMpu();
			}
		}catch( Exception ex ){
			ex.printStackTrace();
		}
	}
	
	protected void loadMpu(){
		try{
			//Only load if its a tablet with ads enabled and a working connection and the article image has loaded
			if( application.isPhone == false && application.isAdsEnabled == true && StaticUtils.isConnected(application) == true && hasLoadedImage == true && mArticleContent != null ){
				// Loading a javascript: URL runs this function in the current page, and it passes
				// the box's rect back as one comma-separated string.
				String script = "javascript:function f(){ var r = document.getElementById('mpuBox').getBoundingClientRect(); " +
						"window.advertInterface.sendMpuDimensions(''+r.left+','+r.top+','+r.width+','+r.height+''); " +
						"} f();";
				mArticleContent.loadUrl( script );
			}
		}catch( Exception ex ){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		try{
			if( mAdvert != null ){
				mAdvert.onResume();
			}
		}catch( Exception ex ){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		try{
			if( mAdvert != null ){
				mAdvert.onPause();
			}
		}catch( Exception ex ){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy(){
		try{
			if( mAdvert != null ){
				mAdvert.onDestroy();
			}
		}catch( Exception ex ){
			ex.printStackTrace();
		}
		// The advert is destroyed before the superclass tears the fragment down.
		super.onDestroy();
	}
}
