package com.sollario.infinitypro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView a house advert is shown in: JavaScript on and pages kept inside the view. Taps are
 * left to the touch listener its advert sets.
 */
public class SpecialWebView extends WebView {

	public SpecialWebView(Context context) {
		super(context);
		init();
	}

	public SpecialWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpecialWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Skipped in the layout editor. Unlike InfinityWebView, no file access or DOM storage is
	 * turned on.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void init() {
		try {
			if (!isInEditMode()) {
				getSettings().setJavaScriptEnabled(true);
				getSettings().setLoadWithOverviewMode(true);
				getSettings().setUseWideViewPort(true);
				setWebViewClient(new WebViewClient());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
