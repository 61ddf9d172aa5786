/*
 * Sends one HTTP POST on a background thread, carrying either a JSON body or URL-encoded form
 * fields with optional extra headers, and reports back through HttpPosterListener. For status
 * codes of 400 and above, and for I/O failures, doInBackground stores a mapped DownloaderException
 * in mError; otherwise it returns the body. onPostExecute then routes to failed, finished or
 * cancelled on the UI thread. The optional response-code and completion listeners are called
 * directly from the background thread with the status code, body and cookies, and the main
 * listener is cleared after one delivery.
 */
package com.sollario.httputils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PS_HttpPosterV2 extends AsyncTask<Object, Integer, String> {

    protected Context context;
    private HttpPosterListener listener;
    private JSONObject mJObject;
    private List<NameValuePair> nameValuePairs;
    private List<NameValuePair> contentType;
    private String url;
    /**
     * Set by the constructor that was used: true only for the JSONObject form, which leaves
     * nameValuePairs null.
     */
    private boolean jsonMode = false;
    
    private HttpResponseCodeListener _codeListener;
    private HttpCompletionListener _completionListener;
    /**
     * Written in doInBackground and read in onPostExecute; when it is non-null, failed is reported
     * instead of any result.
     */
    private DownloaderException mError;

    public PS_HttpPosterV2(Context context, String url, List<NameValuePair> nameValuePairs,
            HttpPosterListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.nameValuePairs = nameValuePairs;
        jsonMode = false;
    }

    /**
     * The contentType pairs are sent as arbitrary request headers, each pair's name and value
     * becoming one header.
     */
    public PS_HttpPosterV2(Context context, String url, List<NameValuePair> contentType, List<NameValuePair> nameValuePairs,
            HttpPosterListener listener) {
        this.context = context;
        this.url = url;
        this.contentType = contentType;
        this.listener = listener;
        this.nameValuePairs = nameValuePairs;
        jsonMode = false;
    }
    
    public PS_HttpPosterV2(Context context, String url, JSONObject jObject,
            HttpPosterListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.mJObject = jObject;
        jsonMode = true;
    }
    
    @Override
    protected String doInBackground(Object... params) {
        // Starts empty rather than null, so the offline path, which neither fails here nor reads a
        // body, gets no callback from onPostExecute.
        String result = "";

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
        	

			if (jsonMode) {
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");
				// The JSON text is always encoded as UTF-8, whatever the platform default is.
				httppost.setEntity(new StringEntity(mJObject.toString(), "UTF-8"));
			} else {

				if (contentType != null && contentType.size() > 0) {
					// setHeader replaces any earlier header of the same name, so the last
					// duplicate pair wins, and the User-Agent set below overrides one given here.
					for (int i = 0, listL = contentType.size(); i < listL; i++) {
						httppost.setHeader(contentType.get(i).getName(), contentType.get(i).getValue());
					}
				}

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			}
			
			
            httppost.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36");

            // The check comes after the request is built, so encoding errors above reach the catch
            // blocks whether or not a network is present.
            if (PS_HttpUtils.isNetworkAvailable(context)) {

                HttpResponse response = httpclient.execute(httppost);
                
                int rcode = response.getStatusLine().getStatusCode();
                
                if (rcode >= 400) {
                	// The error starts null and the switch always assigns one; for example, 404
                	// maps to REQUEST_404, while 409 or 502 fall to REQUEST_OTHERHTTPCODE.
                	DownloaderException ex = new DownloaderException(null, null, rcode);
                	switch (rcode) {
                    case HttpStatus.SC_BAD_REQUEST:
                    	ex.setError(DownloaderException.ERROR.REQUEST_BAD_REQUEST);
                        break;
                    case HttpStatus.SC_UNAUTHORIZED:
                    	ex.setError(DownloaderException.ERROR.REQUEST_UNAUTHORIZED);
                        break;
                    case HttpStatus.SC_FORBIDDEN:
                    	ex.setError(DownloaderException.ERROR.REQUEST_FORBIDDEN);
                        break;
                    case HttpStatus.SC_NOT_FOUND:
                    	ex.setError(DownloaderException.ERROR.REQUEST_404);
                        break;
                    case HttpStatus.SC_REQUEST_TIMEOUT:
                    	ex.setError(DownloaderException.ERROR.REQUEST_TIMEOUT);
                        break;
                    case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                    	ex.setError(DownloaderException.ERROR.REQUEST_INTERNALSERVERERROR);
                        break;
                    case HttpStatus.SC_SERVICE_UNAVAILABLE:
                    	ex.setError(DownloaderException.ERROR.REQUEST_SERVICE_UNAVAILABLE);
                        break;                            
                    default: //other unidentified http code
                    	ex.setError(DownloaderException.ERROR.REQUEST_OTHERHTTPCODE);
                    }
                	// Reported through failed() from onPostExecute, on the UI thread.
                	mError = ex;
                	
                	return null;
                } else {                                    	
                    // Skips reading the body once cancel has been requested; AsyncTask then calls
                    // onCancelled instead of onPostExecute.
                    if (isCancelled())
                    	return null;
                    
                    // Every code below 400, including 3xx, is treated as success and its body is
                    // returned.
                    result = EntityUtils.toString(response.getEntity());
                    // Both optional listeners run here on the worker thread, before onPostExecute,
                    // and only for responses below 400.
                    if (_codeListener != null)
                    	_codeListener.responseCode(response.getStatusLine().getStatusCode());
                    if (_completionListener != null) {
                    	// The cast relies on DefaultHttpClient being an AbstractHttpClient; these
                    	// are the cookies this new client stored during this single request.
                    	List<Cookie> cookies = ((AbstractHttpClient)httpclient).getCookieStore().getCookies();
                    	_completionListener.finished(result, cookies);
                    }
                }

            } else if (listener != null) {
                // Called on the background thread; result stays empty, so onPostExecute adds no
                // second callback.
                listener.failed(new DownloaderException(DownloaderException.ERROR.NO_NETWORK_NOCACHE));
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            mError = new DownloaderException(DownloaderException.ERROR.NO_NETWORK_NOCACHE);
        } catch (IOException e) {
            e.printStackTrace();
            mError = new DownloaderException(DownloaderException.ERROR.NO_NETWORK_NOCACHE);
        }

        // Empty on the offline path and after an exception, and the response body otherwise.
        return result;

    }
    
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // A non-null empty result falls through silently; only null without an error or a
        // cancelled task reaches cancelled().
        if (mError != null) {
            if (listener != null)
                listener.failed(mError);
        } else if (result != null && !isCancelled()) {
            if (result.length() > 0) {
                if (listener != null)
                    listener.finished(result);
            }

        } else {
            if (listener != null)
                listener.cancelled();
        }

        // Drops the caller's listener after its single delivery.
        listener = null;

    }
    
    /**
     * Runs on the UI thread in place of onPostExecute when the task was cancelled, so the listener
     * is still told.
     */
    @Override
    protected void onCancelled()
    {
    	super.onCancelled();
    	if (listener != null)
    		listener.cancelled();
    }

    public interface HttpPosterListener {
        void cancelled();

        void finished(String feed);
        
        void failed(DownloaderException error);
    }
    
    /**
     * Implement to receive response code notifications when the request completes
     * @see HttpResponseCodeListener
     * @param listener
     */
    public void setResponseCodeListener(HttpResponseCodeListener listener) {
    	// Must be set before execute, because doInBackground reads it on the worker thread.
    	_codeListener = listener;
    }
    /**
     * Implement to receive notifications when the request completes
     * @see HttpCompletionListener
     * @param listener
     */
    public void setCompletionListener(HttpCompletionListener listener) {
    	_completionListener = listener;
    }
    
    /**
     * Receives the body and this client's cookies on the worker thread, not the UI thread.
     */
    public interface HttpCompletionListener {
        void finished(String feed, List<Cookie> cookies);        
    }
    
    public interface HttpResponseCodeListener {
    	void responseCode(int code);
    }
}
