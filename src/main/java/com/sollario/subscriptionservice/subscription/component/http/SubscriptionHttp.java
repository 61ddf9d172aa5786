/*
 * Runs one HTTP exchange on an Android AsyncTask and hands the outcome to a listener on the main
 * thread. doInBackground builds a fresh client, gets the request from the subclass's getUriRequest
 * and executes it. It then copies body, headers and status into a SubscriptionResponse, inflating
 * gzip bodies by hand. An exception or a null request yields null, which onPostExecute reports
 * through cancelled, while any non-null result goes to finished. Callers must set the public URL,
 * header fields and mListener before execute(), because the background thread reads them once it
 * starts.
 */
package com.sollario.subscriptionservice.subscription.component.http;

import android.os.AsyncTask;

import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.CookieSpecRegistry;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public abstract class SubscriptionHttp extends AsyncTask<Void, Integer, SubscriptionResponse> {
    /**
     * Cleared after the first callback, so each task delivers at most one result.
     */
    public HttpResponseListener mListener;
    protected DefaultHttpClient mHttpClient;
    public String mUrl, mCustomHeader, mCustomHeaderValue, mCustomContentType;

    @Override
    protected SubscriptionResponse doInBackground(Void... params) {
        try {
            // Must come first, because getResponse executes through the mHttpClient created here.
            initHttpClient();

            HttpUriRequest uriRequest = getUriRequest();
            if(uriRequest != null) {
                HttpResponse mResponse = getResponse(uriRequest);

                SubscriptionResponse subscriptionResponse = new SubscriptionResponse();
                // With no entity, mContent stays null but headers and status are still filled in.
                if (mResponse.getEntity() != null) {
                    Header contentEncoding = mResponse.getEntity().getContentEncoding();
                    // Only a Content-Encoding of gzip, in any letter case, takes the manual path;
                    // every other encoding is read as text by EntityUtils.
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        InputStream instream = mResponse.getEntity().getContent();
                        if (instream != null) {
                            GZIPInputStream gStream = new GZIPInputStream(instream);
                            ByteArrayOutputStream szBuffer = new ByteArrayOutputStream();
                            byte[] tByte = new byte[1024];

                            // Copies the inflated stream in chunks of up to 1024 bytes. For
                            // example, a 2500-byte body needs at least three reads totalling 2500
                            // bytes before read returns -1.
                            while (true) {
                                // read bytes and write them into the byte buffer.
                                // If read return -1, there are no more bytes
                                // to read.
                                int iLength = gStream.read(tByte, 0, 1024);
                                if (iLength < 0)
                                    break;
                                szBuffer.write(tByte, 0, iLength);
                            }
                            // ByteArrayOutputStream.toString decodes with the platform default
                            // charset, not a charset named by the response.
                            subscriptionResponse.mContent = szBuffer.toString();
                        }
                    } else {
                        // EntityUtils.toString uses the entity's declared charset and falls back
                        // to ISO-8859-1 when none is given.
                        subscriptionResponse.mContent = EntityUtils.toString(mResponse.getEntity());
                    }
                }
                subscriptionResponse.mHeaders = mResponse.getAllHeaders();
                // The status is stored as-is, so a 404 or 500 still counts as a result and reaches
                // finished rather than cancelled.
                subscriptionResponse.mStatusCode = mResponse.getStatusLine().getStatusCode();
                return subscriptionResponse;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Subclasses build the request from the public fields; returning null aborts the exchange.
     */
    abstract protected HttpUriRequest getUriRequest();

    protected HttpResponse getResponse(HttpUriRequest httpUriRequest) throws IOException {
        return mHttpClient.execute(httpUriRequest);
    }

    /**
     * Creates a new client whose cookie policy points at a spec registered under custom_validate.
     * That spec keeps BrowserCompatSpec's parsing and matching and replaces only validate.
     */
    protected void initHttpClient() {
        try {

            final CookieSpecFactory csf = new CookieSpecFactory() {
                @Override
                public CookieSpec newInstance(HttpParams params) {
                    return new BrowserCompatSpec() {
                        @Override
                        public void validate(Cookie cookie, CookieOrigin origin)
                                throws MalformedCookieException {
                            // cookies are accepted without validation
                        }
                    };
                }
            };
            mHttpClient = new DefaultHttpClient() {
                protected CookieSpecRegistry createCookieSpecRegistry() {
                    CookieSpecRegistry registry = super.createCookieSpecRegistry();
                    try {
                        registry.register("custom_validate", csf);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return registry;
                }
            };
            // Selects the spec by name, so this string must match the one passed to register
            // above.
            mHttpClient.getParams().setParameter("http.protocol.cookie-policy", "custom_validate");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(SubscriptionResponse result) {
        super.onPostExecute(result);

        try {
            // Every null result is reported as cancelled, whether it came from an exception or
            // from a null request.
            if (result != null) {
                if(mListener != null) {
                    mListener.finished(result);
                }
            } else {
                if (mListener != null) {
                    mListener.cancelled();
                }
            }
            // Drops the listener reference after delivery, so the finished task no longer holds
            // the caller.
            mListener = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface HttpResponseListener {
        void finished(SubscriptionResponse response);
        void cancelled();
    }
}
