package com.sollario.mustachetest.component.datacapture;

import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Posts the data-capture form's answers to mUrl, as in SubscriptionPoster: as a JSON body when
 * sendAsJson is set, otherwise as a url-encoded form of the object's top-level keys.
 */
public class DataCapturePoster extends SubscriptionHttp {
    public JSONObject mJsonObj;
    public boolean sendAsJson;

    @Override
    protected HttpUriRequest getUriRequest() {
        HttpPost httpPoster = null;
        try {
            httpPoster = new HttpPost(mUrl);
            httpPoster.setHeader("Accept", "application/json");

            if (mJsonObj != null) {
                if (sendAsJson) {
                    httpPoster.setHeader("Content-type", "application/json");
                    httpPoster.setEntity(new StringEntity(mJsonObj.toString(), "UTF-8"));
                } else {
                    httpPoster.setHeader("Content-type", "application/x-www-form-urlencoded");
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    Iterator<String> keys = mJsonObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        nameValuePairs.add(new BasicNameValuePair(key, mJsonObj.optString(key)));
                    }
                    httpPoster.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            httpPoster = null;
        }
        return httpPoster;
    }
}
