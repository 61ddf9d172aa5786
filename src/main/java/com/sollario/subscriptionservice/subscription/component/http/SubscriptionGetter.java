/*
 * Builds the GET request that SubscriptionHttp executes in the background. The request targets
 * mUrl and asks for JSON. The optional custom header and content type are added only when their
 * strings are non-empty.
 */
package com.sollario.subscriptionservice.subscription.component.http;

import android.text.TextUtils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class SubscriptionGetter extends SubscriptionHttp {

    @Override
    protected HttpUriRequest getUriRequest() {
        HttpGet httpGetter = null;
        try {
            httpGetter = new HttpGet(mUrl);
            httpGetter.setHeader("Accept", "application/json");
            if (!TextUtils.isEmpty(mCustomHeader) && !TextUtils.isEmpty(mCustomHeaderValue)) {
                httpGetter.setHeader(mCustomHeader, mCustomHeaderValue);
            }
            if(!TextUtils.isEmpty(mCustomContentType)) {
                httpGetter.setHeader("Content-type", mCustomContentType);
            }
        }  catch (Exception sException) {
            sException.printStackTrace();
            // Returning null makes doInBackground skip the exchange and return null, which
            // onPostExecute then reports through cancelled.
            httpGetter = null;
        }
        return httpGetter;
    }

}
