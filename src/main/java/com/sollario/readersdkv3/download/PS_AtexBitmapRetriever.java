/*
 * Downloads a file from a URL on a background thread into the app cache directory and reports the
 * local path, or a failure, to a listener on the main thread. The cache file name is derived only
 * from the URL and the extension, so a later request for the same URL finds the earlier file and
 * skips the network.
 */
package com.sollario.readersdkv3.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PS_AtexBitmapRetriever  extends AsyncTask<Object, Integer, String> {

	private Context context;
	private AtexBitmapRetrieverListener listener;
	private String urlStr;
    private String fileExt = null;

	public PS_AtexBitmapRetriever(Context context, 	String url, String fileExt, AtexBitmapRetrieverListener listener) {
		this.context = context;
		this.urlStr = url;
		this.listener = listener;
        this.fileExt = fileExt;
	}
	
	private static String normalizeUrl(String url)
	{
	    return url.replace(".", "").replace("/", "");
	}
	@Override
	protected String doInBackground(Object... arg0) {
		
		String filePath = null;

		if(urlStr!=null&&!urlStr.isEmpty()) {

            // the cache name is built without the extension, the request still uses the full url
            String actualUrl = urlStr;
            if (!TextUtils.isEmpty(fileExt) && actualUrl.endsWith(fileExt)){
                actualUrl = actualUrl.substring(0, actualUrl.length() - fileExt.length());
            }

            filePath = context.getCacheDir() + "/" + normalizeUrl(actualUrl)+"."+fileExt;
            File file = new File(filePath);
		    
		    // An existing cache file is reused without any request.
		    if(!file.exists()){

				try {
					URL url = new URL(urlStr);

					HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
					ucon.setRequestMethod("GET");
					ucon.connect();

					// download the file
					InputStream input = ucon.getInputStream();
					try {
						// If the output file cannot be opened, the exception skips the inner catch
						// and reaches the IOException handler below, which returns null without
						// deleting anything.
						OutputStream output = new FileOutputStream(file);
						try {
							try {
								// Copies in 1 KB chunks until read returns -1.
								byte data[] = new byte[1024];
								int count;
								while ((count = input.read(data)) != -1) {
										output.write(data, 0, count);
								}
								output.flush();
							} finally {
								output.close();
							}
						}
						catch (Exception e1) {
							// Write failures are logged, the partial file is removed and no path
							// is returned.
							e1.printStackTrace();
							file.delete();
							filePath = null;
						}
					} finally {
						// The input stream is closed even when writing failed.
						input.close();
					}
				} catch (MalformedURLException e) {
					// cancelled() is delivered from onPostExecute when the result is null.
					e.printStackTrace();
					filePath = null;
				} catch (IOException e) {
					e.printStackTrace();
					filePath = null;
				}
		    }
		}
		// This is null for a null or empty URL or for any failure, and the cache path when the
		// file already existed or was written completely.
		return filePath;
	}

	 @Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result!=null) {
			if(listener!=null) {
				listener.finished(result);
			}
		}
		else {
			if(listener!=null) {
				listener.cancelled();
			}
		}
	
		// The listener is dropped after one delivery, so the finished task keeps no reference to
		// the caller.
		listener = null;
	}
	 
	/**
	 * At most one of these is called per run, from onPostExecute on the main thread, and only when
	 * a listener was given.
	 */
	public static interface AtexBitmapRetrieverListener {

	    public abstract void finished(String path);
	    public abstract void cancelled();
	}

}
