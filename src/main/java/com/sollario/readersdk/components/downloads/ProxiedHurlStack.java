package com.sollario.readersdk.components.downloads;

import com.android.volley.toolbox.HurlStack;

/**
 * The reader's HTTP stack: Volley's HttpURLConnection stack, which goes through the device's
 * proxy settings.
 */
public class ProxiedHurlStack extends HurlStack {

    /**
     * The no-argument super constructor sets no URL rewriter and no SSL socket factory.
     */
    public ProxiedHurlStack() {
        super();
    }
}
