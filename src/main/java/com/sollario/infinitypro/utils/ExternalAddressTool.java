/*
 * Asks a JSON echo service over HTTP for the IP address it sees for this device, and passes that
 * address to a listener. getIpAddress queues a single asynchronous Volley GET on the shared
 * request queue. On success Volley calls parseResponse, which reads the "ip" field and hands any
 * non-empty value to mListener. mListener must be set before the response arrives, or the address
 * is dropped; errors and timeouts give no callback at all.
 */
package com.sollario.infinitypro.utils;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;

import org.json.JSONObject;

public class ExternalAddressTool {

    public static final String URL_IP_ADDRESS = "http://ip.jsontest.com";

    public IpAddressListener mListener;

    public void getIpAddress() {
        try {
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.GET, URL_IP_ADDRESS, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            parseResponse(response);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // errors are ignored
                        }
                    });
            // A 2500 ms timeout with zero retries means a slow or failed attempt ends the lookup
            // at once, silently.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    2500,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueueSingleton.getInstance().addToRequestQueue(jsObjRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void parseResponse(JSONObject response) {
        if (response != null) {
            try {
                String ipAddress = response.optString("ip");
                // A missing or empty "ip" field, or a listener that was never set, means no
                // callback.
                if (!TextUtils.isEmpty(ipAddress) && mListener != null) {
                    mListener.ipAddressChange(ipAddress);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public interface IpAddressListener {
        void ipAddressChange(String ip);
    }
}
