/*
 * Builds the POST request for SubscriptionHttp and picks one body by priority: form fields if
 * mFormContent has entries, else JSON if mJObject is set, else XML text if mXmlContent is
 * non-empty, else no body. Every request asks for JSON. The optional custom header is added only
 * when both its name and value are non-empty.
 */
package com.sollario.subscriptionservice.subscription.component.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SubscriptionPoster extends SubscriptionHttp {
    public JSONObject mJObject;
    public HashMap<String, String> mFormContent;
    public String mXmlContent;
    @Override
    protected HttpUriRequest getUriRequest() {
        HttpPost httpPoster = null;
        try {
            httpPoster = new HttpPost(mUrl);
            httpPoster.setHeader("Accept", "application/json");

            if(!TextUtils.isEmpty(mCustomHeader) && !TextUtils.isEmpty(mCustomHeaderValue)) {
                httpPoster.setHeader(mCustomHeader, mCustomHeaderValue);
            }

            // Form content wins even when the other bodies are set. For example, with both a form
            // map and a JSON object, only the form is sent.
            if (mFormContent != null && mFormContent.size() > 0) {
                httpPoster.setHeader("Content-type", "application/x-www-form-urlencoded");
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // HashMap iteration order is unspecified, so the field order in the body may
                // differ from insertion order.
                Set<Map.Entry<String, String>> entrySet = mFormContent.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                nameValuePairs.trimToSize();
                httpPoster.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            } else if (mJObject != null) {
                // mCustomContentType applies only to JSON bodies here; form and XML bodies ignore
                // it.
                if (!TextUtils.isEmpty(mCustomContentType)) {
                    httpPoster.setHeader("Content-type", mCustomContentType);
                } else {
                    httpPoster.setHeader("Content-type", "application/json");
                }
                httpPoster.setEntity(new StringEntity(mJObject.toString(), "UTF-8"));
            } else if (!TextUtils.isEmpty(mXmlContent)) {
                // StringEntity without a charset argument encodes with ISO-8859-1 in HttpClient 4,
                // unlike the UTF-8 used for form and JSON bodies.
                StringEntity entity = new StringEntity(mXmlContent);
                // The client sends the entity's content type as the request header, because none
                // was set on the request for this branch.
                entity.setContentType("text/xml");
                httpPoster.setEntity(entity);
            }
        } catch (Exception sException) {
            sException.printStackTrace();
            httpPoster = null;
        }
        return httpPoster;
    }
}
