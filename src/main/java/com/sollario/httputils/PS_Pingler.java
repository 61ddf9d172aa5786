/*
 * Sends one GET to the URL passed as the first execute argument and reports the HTTP status code
 * as text, treating any exception, or a reply that takes over four seconds, as a cancel.
 */
package com.sollario.httputils;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class PS_Pingler extends AsyncTask<String, Integer, String> {
	protected long timeStamp;
	private PS_HttpRetriever.HttpRetrieverListener listener;
	
	public void setCompletionListener(PS_HttpRetriever.HttpRetrieverListener httpRetrieverListener) {
		this.listener = httpRetrieverListener;
	}

	@Override
	protected String doInBackground(String... params) {
		try{
			Thread.currentThread().setName(getClass().getSimpleName());
			// Taken before connecting, so the check in onPostExecute covers connection and
			// response time.
			timeStamp = System.currentTimeMillis();
			URL url = new URL(params[0]);
			HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
			ucon.setRequestMethod("GET");
			ucon.connect();
			int respCode = ucon.getResponseCode(); 
			return Integer.toString(respCode);
		}catch(Exception e){}
		return "error";
	}
	
	@Override
	protected void onPostExecute(String result) {
		//broadcast result to listeners
		super.onPostExecute(result);
		if(listener!=null){
			// A reply more than 4000 ms after the start counts as cancelled even when a status
			// code came back.
			if(timeStamp+4000 < System.currentTimeMillis()){
				listener.cancelled();
			}else {
				if(result.equalsIgnoreCase("error")){ listener.cancelled(); }
				else{ listener.finished(result); }
			}
		}
	}
}
