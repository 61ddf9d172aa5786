package com.sollario.httputils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * GET task returning the body as text. Failures are reported to failed() from the background
 * thread with their DownloaderException.ERROR; onPostExecute then calls cancelled() as well.
 */
public class PS_HttpRetrieverV2 extends AsyncTask<Object, Integer, String> {

    protected Context context;
    protected String urlStr;
    private HttpRetrieverListenerV2 listener;

    public PS_HttpRetrieverV2(Context context, String urlStr, HttpRetrieverListenerV2 listener) {
        this.context = context;
        // Only spaces are escaped: "a b.json" becomes "a%20b.json". Every other character passes
        // through as given.
        this.urlStr = urlStr.replace(" ", "%20");
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Object... params) {
        // Checked before connecting, so an offline device reports NO_NETWORK_NOCACHE instead of an
        // IOException.
        if (!PS_HttpUtils.isNetworkAvailable(context)) {
            // failed() is called here on the background thread, not on the UI thread. cancelled()
            // follows later on the UI thread.
            if (listener != null)
                listener.failed(new DownloaderException(DownloaderException.ERROR.NO_NETWORK_NOCACHE));
            return null;
        }
        try {
            HttpURLConnection ucon = (HttpURLConnection) new URL(urlStr).openConnection();
            ucon.setRequestMethod("GET");
            ucon.connect();
            int rcode = ucon.getResponseCode();
            if (rcode >= 400) {
                // The raw status stays on the exception next to the ERROR chosen below. Codes
                // without a case, such as 502, map to REQUEST_OTHERHTTPCODE.
                DownloaderException ex = new DownloaderException(null, null, rcode);
                switch (rcode) {
                    case 400:
                        ex.setError(DownloaderException.ERROR.REQUEST_BAD_REQUEST);
                        break;
                    case 401:
                        ex.setError(DownloaderException.ERROR.REQUEST_UNAUTHORIZED);
                        break;
                    case 403:
                        ex.setError(DownloaderException.ERROR.REQUEST_FORBIDDEN);
                        break;
                    case 404:
                        ex.setError(DownloaderException.ERROR.REQUEST_404);
                        break;
                    case 408:
                        ex.setError(DownloaderException.ERROR.REQUEST_TIMEOUT);
                        break;
                    case 500:
                        ex.setError(DownloaderException.ERROR.REQUEST_INTERNALSERVERERROR);
                        break;
                    case 503:
                        ex.setError(DownloaderException.ERROR.REQUEST_SERVICE_UNAVAILABLE);
                        break;
                    default:
                        ex.setError(DownloaderException.ERROR.REQUEST_OTHERHTTPCODE);
                        break;
                }
                ucon.disconnect();
                if (listener != null)
                    listener.failed(ex);
                return null;
            }
            // A cancelled task skips reading the body; onCancelled then tells the listener.
            if (isCancelled())
                return null;

            BufferedInputStream fin = new BufferedInputStream(ucon.getInputStream());
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until -1, the end of stream. All bytes are collected before decoding, so a
            // UTF-8 character split across two 8192-byte reads still decodes whole.
            int len = fin.read(buffer);
            while (len != -1) {
                bout.write(buffer, 0, len);
                len = fin.read(buffer);
            }
            fin.close();
            ucon.disconnect();

            return new String(bout.toByteArray(), "UTF-8");
        } catch (SocketTimeoutException to) {
            to.printStackTrace();
            if (listener != null)
                listener.failed(new DownloaderException(DownloaderException.ERROR.REQUEST_TIMEOUT));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (listener != null)
                listener.failed(new DownloaderException(DownloaderException.ERROR.MALFORMED_URL));
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException caused by cancelling is not reported as a failure; onCancelled
            // reports it instead.
            if (listener != null && !isCancelled())
                listener.failed(new DownloaderException(DownloaderException.ERROR.IOEXCEPTION, e, 0));
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            // An empty body is reported as cancelled(), not finished().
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

    public interface HttpRetrieverListenerV2 {
        void finished(String result);

        void failed(DownloaderException ex);

        void cancelled();
    }
}
