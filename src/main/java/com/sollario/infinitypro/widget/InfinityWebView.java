package com.sollario.infinitypro.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView a puzzle is played in: JavaScript and local files on, pages kept inside the view,
 * and the page's JavaScript alerts and confirms shown as dialogs titled mDialogTitle. cacheDir is
 * where the puzzles are downloaded and unpacked.
 */
public class InfinityWebView extends WebView {
	public String cacheDir;
	public String mDialogTitle;

	@SuppressLint("SetJavaScriptEnabled")
	public InfinityWebView(Context context) {
		super(context);
		try {
			cacheDir = context.getCacheDir().getAbsolutePath();

			WebSettings settings = getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setAllowFileAccess(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);

			// A plain WebViewClient keeps links loading in this view instead of passing them to
			// another app.
			setWebViewClient(new WebViewClient());
			setWebChromeClient(new WebChromeClient() {
				// Returning true tells the WebView that this dialog answers the alert. The page's
				// script waits until OK confirms it. The dialog is not cancelable, so the page
				// always gets an answer.
				@Override
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
					new AlertDialog.Builder(view.getContext())
							.setTitle(mDialogTitle)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							})
							.setCancelable(false)
							.show();
					return true;
				}

				// Works like the alert, with Cancel answering false to the page's confirm.
				@Override
				public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
					new AlertDialog.Builder(view.getContext())
							.setTitle(mDialogTitle)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.cancel();
								}
							})
							.setCancelable(false)
							.show();
					return true;
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
