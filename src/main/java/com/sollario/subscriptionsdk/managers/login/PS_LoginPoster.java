/*
 * Posts login credentials, the bundle id and a device id as a URL-encoded form to a fixed endpoint
 * on a background thread, with the bundle id also in the query string. The response body is handed
 * to the listener on the main thread. A non-empty body goes to finished(), and an empty or null
 * one, including any request that failed with an I/O error, goes to cancelled(). The listener is
 * released after one delivery.
 */
package com.sollario.subscriptionsdk.managers.login;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PS_LoginPoster extends AsyncTask<Object, Integer, String> {

	
	private static final String URL = "https://mobile.vendor.example/get_subs2.aspx";
	
	protected String userName, password, deviceID;
	
	private String applicationPackage;
	private HttpRetrieverListener listener;
	
	/**
	 * Receives exactly one of the two calls when the task completes.
	 */
	public static interface HttpRetrieverListener {
						
		public void finished(String result);
		public void cancelled();		
	}
	
	public PS_LoginPoster(String userName, String password, String applicationPackage, String deviceID, HttpRetrieverListener listener) {
		
		this.userName = userName;
		this.password = password;
		this.applicationPackage = applicationPackage;
		this.deviceID = deviceID;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Object... params) {
		
		// Names the worker thread after this class so it can be told apart in thread listings.
		Thread.currentThread().setName( getClass().getSimpleName() );
		
		// Stays empty when the request throws, and onPostExecute treats that as cancelled.
		String content = "";

		String thisUrl = URL + "?bundle_id=" + applicationPackage;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(thisUrl);
		
		Log.d("Robin"," "+thisUrl+" udid "+deviceID);
		
        try {
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        	// The form fields uid_1 and uid_2 carry the user name and password.
        	nameValuePairs.add(new BasicNameValuePair("uid_1", userName));
        	nameValuePairs.add(new BasicNameValuePair("uid_2", password));
        	nameValuePairs.add(new BasicNameValuePair("bundle_id", applicationPackage));
        	nameValuePairs.add(new BasicNameValuePair("udid", deviceID));
        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        	
        	HttpResponse response = httpclient.execute(httppost);
       	
        	// Get hold of the response entity
        	content = EntityUtils.toString(response.getEntity());

			
		} catch (ClientProtocolException e) {
			
			
		}catch (IOException e) {
			
						
		}

	    return content;
	}

	@Override
	protected void onPostExecute(String result){
		
	    super.onPostExecute(result);
	    
	    // Null and empty results both lead to cancelled, so finished always receives text.
	    if(result != null) {	    
	        	    	
	    	if (result.length() > 0)
	    		listener.finished(result);
	    	else
	    		listener.cancelled();	    	
	    }
	    else {
	    	listener.cancelled();	    	
	    }
	    
	    // Dropping the listener stops the finished task from keeping it reachable.
	    listener = null;
	}

}
