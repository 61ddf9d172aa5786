/*
 * Wraps an app's WebViewClient in a tracking client and forwards page-start, page-finish and scale
 * events to a PollingListener. Forwarding happens only while the port is enabled. Both the wrapper
 * and the original client are kept in WeakRefHolder objects and read back through the getters.
 */
package com.comscore.android.webview;

import android.webkit.WebViewClient;

class WebViewClientPort
{

    private static final String TAG = "WebViewClientPort";

    /**
     * Set to true in the constructor; disable() is the only other writer and no method here sets
     * it back to true.
     */
    private boolean enabled;

    private final AppContext context;
    private final Settings settings;

    private WeakRefHolder<WebViewClient> wrappedClient;

    private WeakRefHolder<WebViewClient> originalClient;

    private final PollingListener bridge;

    WebViewClientPort(AppContext context, Settings settings, PollingListener bridge, WebViewClient webViewClient)
    {
        this.context = context;
        this.settings = settings;
        this.bridge = bridge;

        this.enabled = true;

        // The chosen client gets this port and the original client, so its callbacks can reach
        // onPageStart, onPageFinish and onScaleChanged here.
        WebViewClientBase client = this.settings.supportsApi21() ? new WebViewClientApi21(this, webViewClient) : new WebViewClientBase(
                this, webViewClient);

        this.wrappedClient = new WeakRefHolder<WebViewClient>(client);
        this.originalClient = new WeakRefHolder<WebViewClient>(webViewClient);
    }

    void disable()
    {
        this.enabled = false;
    }

    void onScaleChanged(float f)
    {
        if (enabled)
        {
            bridge.onScaleChanged(f);
        }
    }

    /**
     * Only empties the two holders; enabled is left as it was, so events still reach the bridge
     * afterwards.
     */
    void clear()
    {
        this.originalClient.clear();
        this.wrappedClient.clear();
    }

    void onPageStart()
    {
        if (enabled)
        {
            bridge.onPageStarted();
        }
    }

    void onPageFinish()
    {
        if (enabled)
        {
            bridge.onPageFinished();
        }
    }

    WebViewClient getWrappedClient()
    {
        return this.wrappedClient.get();
    }

    WebViewClient getOriginalClient()
    {
        return this.originalClient.get();
    }

}
