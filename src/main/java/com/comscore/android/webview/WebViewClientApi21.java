/*
 * Adds three WebViewClient callbacks from API level 21 on top of the base wrapper. Each one goes
 * to the wrapped client or falls back to the superclass. WebViewClientPort builds this class only
 * when settings report API 21 support; otherwise it builds the plain WebViewClientBase.
 */
package com.comscore.android.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.InputEvent;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewClientApi21 extends WebViewClientBase
{
    
    WebViewClientApi21(WebViewClientPort port, WebViewClient delegate)
    {
        super(port, delegate);
    }


    // Each callback goes to the wrapped client only when it has its own implementation of it.
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request)
    {
        // The null check comes first, so a port built without a client never dereferences the
        // delegate and uses the default handling.
        if (delegate != null && ReflectionUtil.overridesMethod("onReceivedClientCertRequest", delegate, WebView.class, ClientCertRequest.class))
        {
            delegate.onReceivedClientCertRequest(view, request);
        }
        else
        {
            super.onReceivedClientCertRequest(view, request);
        }
    }
    

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onUnhandledInputEvent(WebView view, InputEvent event)
    {
        if (delegate != null && ReflectionUtil.overridesMethod("onUnhandledInputEvent", delegate , WebView.class, InputEvent.class))
        {
            delegate.onUnhandledInputEvent(view, event);
        }
        else
        {
            super.onUnhandledInputEvent(view, event);
        }
    }
    

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
    {
        // The delegate's result is returned as it is; under the WebViewClient contract a null
        // response lets the WebView load the resource itself.
        if (delegate != null && ReflectionUtil.overridesMethod("shouldInterceptRequest", delegate , WebView.class, WebResourceRequest.class))
        {
            return delegate.shouldInterceptRequest(view, request);
        }
        else
        {
            return super.shouldInterceptRequest(view, request);
        }
    }
    
}
