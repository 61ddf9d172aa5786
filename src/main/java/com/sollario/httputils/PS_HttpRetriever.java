package com.sollario.httputils;

import android.content.Context;

/**
 * Plain GET task returning the body as text: PS_HttpRetrieverV2 without the reason for a failure.
 * An error status, an exception, no network or an empty body all reach the listener as cancelled().
 */
public class PS_HttpRetriever extends PS_HttpRetrieverV2 {

    public PS_HttpRetriever(Context context, String urlStr, final HttpRetrieverListener listener) {
        // The V2 listener is adapted to this one-reason-less interface.
        super(context, urlStr, new HttpRetrieverListenerV2() {
            @Override
            public void finished(String result) {
                listener.finished(result);
            }

            // The reason is dropped on purpose. onPostExecute still follows with cancelled(), so
            // the listener hears of every failure exactly once.
            @Override
            public void failed(DownloaderException ex) {
            }

            @Override
            public void cancelled() {
                listener.cancelled();
            }
        });
    }

    public interface HttpRetrieverListener {
        void finished(String result);

        void cancelled();
    }
}
