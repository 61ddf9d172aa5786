package com.sollario.httputils;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * POST of a JSON body, returning the response body as text. An error status, an exception or an
 * empty body reach the listener as cancelled().
 */
public class PS_HttpPoster extends AsyncTask<Object, Integer, String> {

    private HttpPosterListener listener;
    private JSONObject mJObject;
    private String url;

    public PS_HttpPoster(String url, JSONObject jObject, HttpPosterListener listener) {
        this.url = url;
        this.mJObject = jObject;
        this.listener = listener;
    }

    /**
     * Runs off the UI thread. Every failure returns null, and onPostExecute turns null into
     * cancelled().
     */
    @Override
    protected String doInBackground(Object... params) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpEntityEnclosingRequestBase request = newRequest(url);
        try {
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");
            // The body is the JSON object's text, encoded as UTF-8 to match the Content-type
            // header.
            request.setEntity(new StringEntity(mJObject.toString(), "UTF-8"));

            HttpResponse response = httpclient.execute(request);
            // A status of 400 or above gives null even when the server sent a body. A cancel
            // during the request also gives null.
            if (response.getStatusLine().getStatusCode() >= 400 || isCancelled())
                return null;

            // UTF-8 is used only when the response names no charset of its own.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** PS_HttpPutter sends the same body with PUT. */
    protected HttpEntityEnclosingRequestBase newRequest(String url) {
        return new HttpPost(url);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            // An empty body counts as failure, as does a task cancelled after its request
            // finished.
            if (result != null && result.length() > 0 && !isCancelled())
                listener.finished(result);
            else
                listener.cancelled();
        }
        // AsyncTask delivers either onPostExecute or onCancelled, never both. Clearing the
        // reference also drops the listener once it has been told.
        listener = null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null)
            listener.cancelled();
        listener = null;
    }

    public interface HttpPosterListener {
        void finished(String result);

        void cancelled();
    }
}
