package com.sollario.httputils;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;
import org.json.JSONObject;

/**
 * PUT of a JSON body, returning the response body as text; otherwise the same as PS_HttpPoster.
 */
public class PS_HttpPutter extends PS_HttpPoster {

    public PS_HttpPutter(String url, JSONObject jObject, HttpPutterListener listener) {
        super(url, jObject, listener);
    }

    /**
     * Only the HTTP method differs; headers, body, status handling and callbacks are
     * PS_HttpPoster's.
     */
    @Override
    protected HttpEntityEnclosingRequestBase newRequest(String url) {
        return new HttpPut(url);
    }

    /**
     * Declares nothing of its own, so any HttpPutterListener is also an HttpPosterListener.
     */
    public interface HttpPutterListener extends HttpPosterListener {
    }
}
