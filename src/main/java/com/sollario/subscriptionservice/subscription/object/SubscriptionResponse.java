/*
 * Plain holder that SubscriptionHttp fills with status code, all response headers and body text.
 */
package com.sollario.subscriptionservice.subscription.object;

import org.apache.http.Header;

public class SubscriptionResponse {
    public int mStatusCode;
    public Header[] mHeaders;
    public String mContent;
}
