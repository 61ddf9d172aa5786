package com.sollario.mustachetest.fragment.commenting;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.sollario.mustachetest.fragment.Fragment_WebView;

/**
 * An article's comment thread (the app's commenting page, or Facebook's comments plugin) from the
 * "url" argument. Signing in and posting happen on the provider's own pages, so every link the
 * thread follows stays in this web view, with the provider's cookies.
 */
public class Fragment_Commenting extends Fragment_WebView {

    /**
     * Cookies must be on for the third-party setting below to have any effect.
     */
    @Override
    protected void setupWebSettings() {
        super.setupWebSettings();
        try {
            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The comment widgets sign in through their own domain inside the page.
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            }
        } catch (Exception ex) {
            // A failure is only logged; the thread still loads, without these cookie settings.
            ex.printStackTrace();
        }
    }

    @Override
    protected boolean overrideUrl(WebView view, String url) {
        // False lets the web view load every link itself, so the provider's sign-in pages and
        // redirects stay here with their cookies.
        return false;
    }
}
