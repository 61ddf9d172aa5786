package com.sollario.mustachetest.component.datacapture;

import com.sollario.subscriptionservice.subscription.component.http.SubscriptionPoster;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

/**
 * Posts the data-capture form's answers to mUrl as a JSON body, through SubscriptionPoster.
 */
public class DataCapturePoster extends SubscriptionPoster {
    public JSONObject mJsonObj;
    // The form always sends its answers as JSON.
    public boolean sendAsJson;

    @Override
    protected HttpUriRequest getUriRequest() {
        // mJsonObj is copied into the parent's mJObject each time the request is built, so set it
        // before posting.
        mJObject = mJsonObj;
        return super.getUriRequest();
    }
}
