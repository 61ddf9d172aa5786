package com.sollario.httputils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET task returning the body as text. An error status, an exception, no network or an
 * empty body all reach the listener as cancelled().
 */
public class PS_HttpRetriever extends AsyncTask<Object, Integer, String> {

    protected Context context;
    protected String urlStr;
    private HttpRetrieverListener listener;

    public PS_HttpRetriever(Context context, String urlStr, HttpRetrieverListener listener) {
        this.context = context;
        this.urlStr = urlStr.replace(" ", "%20");
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            if (!PS_HttpUtils.isNetworkAvailable(context))
                return null;

            HttpURLConnection ucon = (HttpURLConnection) new URL(urlStr).openConnection();
            ucon.setRequestMethod("GET");
            ucon.connect();
            if (ucon.getResponseCode() >= 400 || isCancelled()) {
                ucon.disconnect();
                return null;
            }

            BufferedInputStream fin = new BufferedInputStream(ucon.getInputStream());
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len = fin.read(buffer);
            while (len != -1) {
                bout.write(buffer, 0, len);
                len = fin.read(buffer);
            }
            fin.close();
            ucon.disconnect();

            return new String(bout.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            if (result != null && result.length() > 0 && !isCancelled())
                listener.finished(result);
            else
                listener.cancelled();
        }
        listener = null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null)
            listener.cancelled();
        listener = null;
    }

    public interface HttpRetrieverListener {
        void finished(String result);

        void cancelled();
    }
}
