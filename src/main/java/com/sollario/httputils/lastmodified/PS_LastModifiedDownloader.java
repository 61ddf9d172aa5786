/*
 * Downloads a URL into a local file on an AsyncTask, resuming an existing file and skipping the
 * transfer when the server's Last-Modified matches the value stored by LastModifiedManager.
 * doInBackground reads the stored date, sends Range and If-Range headers for an existing file,
 * follows 301/302 by recursion, and maps error codes to listener failures. It then compares dates,
 * streams the body into the file at the resume offset while publishing percentages, and saves the
 * new date. Non-null results ("Complete", "LastModifiedStored", "OfflineCache") lead onPostExecute
 * to call finished; failures call failed from the background thread and return null.
 */
package com.sollario.httputils.lastmodified;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.DownloaderException.ERROR;
import com.sollario.httputils.PS_HttpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class PS_LastModifiedDownloader extends AsyncTask<String, Integer, String>{

	public interface PS_BinaryFileProgressListener{
		void finished();
		void failed(DownloaderException ex);
		void updateProgress(Integer progressPercent);
	}

	private Context context;
	/**
	 * Entries are joined with ";" into one Cookie header; for example, ["a=1", "b=2"] becomes
	 * "a=1;b=2".
	 */
	public ArrayList<String> mCookies;
	public String _saveToLocation;
	private boolean allowToReturnCacheIfOffline = false;
	private PS_BinaryFileProgressListener progressListener;

	/**
	 * -1 keeps the connection's default timeouts; any other value, in milliseconds, sets both the
	 * read and connect timeouts.
	 */
	public int timeoutDelay = -1;

	public PS_LastModifiedDownloader(Context context, String saveToLocation, boolean allowToReturnCacheIfOffline, PS_BinaryFileProgressListener progressListener){
		this.context = context;
		_saveToLocation = saveToLocation;
		this.allowToReturnCacheIfOffline = allowToReturnCacheIfOffline;
		this.progressListener = progressListener;
	}
	/**
	 * An AsyncTask instance can be executed only once; a second call throws, and that exception is
	 * only printed here.
	 */
	public void downloadNow(String downloadURL){
		try {
			this.execute(downloadURL);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

	@SuppressWarnings({ "resource", "unused" })
    @Override
    protected String doInBackground(String... sUrl) {
		Thread.currentThread().setName(getClass().getSimpleName());
		if(PS_HttpUtils.isNetworkAvailable(context)){
	        try {
				// "0" when no date is stored for this URL.
				String LM = LastModifiedManager.lastModified(context, sUrl[0]);
	            URL url = new URL(sUrl[0]);
	            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	            int downloadedSize =0;
	            File ourFile = new File(_saveToLocation);
	            if(ourFile.exists()){
	            	// Re-requests up to the last 1024 bytes of an existing file. A 5000-byte file
	            	// gives "bytes=3976-", and a 600-byte file gives "bytes=600-".
	            	if(ourFile.length() >= 1024){
	            		downloadedSize = (int)ourFile.length() - 1024;
	            	}else{
	            		downloadedSize = (int)ourFile.length();
	            	}
	                String byteRange = "bytes=" + downloadedSize + "-";
	                connection.setRequestProperty("Range", byteRange);
	                // Under HTTP If-Range, the server answers 206 with the range only if its
	                // validator still matches, and otherwise sends the full body with 200.
	                connection.setRequestProperty("If-Range", LM);
	            }
	                if(mCookies!=null && mCookies.size()>0){
	                	String customCookie = "";
	                	int listL1 = mCookies.size();
	                	for(int i = 0; i<listL1;i++){
	                		if(i == 0){
	                			customCookie = mCookies.get(i);
	                		}else{
	                			customCookie = customCookie + ";" +mCookies.get(i);
	                		}
	                	}
	                	connection.setRequestProperty("Cookie", customCookie);
	                }
	            //connect
	    		if(timeoutDelay!=-1){
	    			connection.setReadTimeout(timeoutDelay);
		            connection.setConnectTimeout(timeoutDelay);
	    		}
	            connection.connect();

	            int response = connection.getResponseCode();

	            //its a REDIRECT so follow the new location
	            if (response == HttpURLConnection.HTTP_MOVED_PERM
	                    || response == HttpURLConnection.HTTP_MOVED_TEMP) {
	                String location = connection.getHeaderField("Location");
	                // The redirect target becomes sUrl[0] for the new run, so its stored date is
	                // looked up and saved under the new URL.
	                return doInBackground(location);
	            }

	            // reject error responses so we don't mistakenly save an error report
	            // instead of the file

	            int fileLength = 0;
	            String lastModifiedResult = connection.getHeaderField("Last-Modified");
	            switch(response){
	            	// A 200 carries the whole body, so any partial file is deleted and writing
	            	// restarts at offset 0.
	            	case HttpURLConnection.HTTP_OK:
	            		//it was not a HTTP_PARTIAL!
	            		if(ourFile.exists()){
	            			//file will be broken - nuke it so we can start again!
	            			ourFile.delete();
	            			downloadedSize = 0;
	            		}
	            		break;
	                case HttpURLConnection.HTTP_BAD_REQUEST:
	                    progressListener.failed(new DownloaderException(ERROR.REQUEST_BAD_REQUEST));
	                    return null;
	                case HttpURLConnection.HTTP_NOT_FOUND:
	                    progressListener.failed(new DownloaderException(ERROR.REQUEST_404));
	                    return null;
	                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
	                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
	                    progressListener.failed(new DownloaderException(ERROR.REQUEST_TIMEOUT));
	                    return null;
	            }
	            // Catches every other 4xx and 5xx code. The cases above return without a break, so
	            // they never reach this test.
	            if (response >= 400) {
	                progressListener.failed(new DownloaderException(ERROR.REQUEST_OTHERHTTPCODE, null, response));
	                return null;
	            }

	            //verify that the last modified result is different from stored
	            if(ourFile != null){
	            	// A server date differing from the stored one means the local file is stale.
	            	// After deleting it, the recursive call finds no file, so it sends no Range
	            	// header.
	            	if(ourFile.exists() && lastModifiedResult!=null){
	            		if(!lastModifiedResult.equalsIgnoreCase(LM)){
	            			ourFile.delete();
	            			connection.disconnect();
	            			return doInBackground(sUrl[0]);
	            		}
	            	}
		            // The file exists and the dates match, so the body is never read.
		            if(ourFile.exists() && lastModifiedResult!=null && lastModifiedResult.equalsIgnoreCase(LM)){
		            	connection.disconnect();
		            	return "LastModifiedStored";
		            }
	            }

	            // download the file
	            InputStream input = new BufferedInputStream(connection.getInputStream(),8192);
	            // getContentLength returns -1 when unknown. On a 206 it is the remaining length,
	            // for example 6024 + 3976 = 10000 for the full file.
	            fileLength += (connection.getContentLength() + downloadedSize);
	            byte data[] = new byte[1024];
				long total = downloadedSize;
	            int count;
	            int i =0;
	            RandomAccessFile output = new RandomAccessFile(_saveToLocation, "rw");
				// Writing starts at the resume offset and overwrites the re-requested bytes
				// already on disk.
				output.seek(downloadedSize);
				while ((count = input.read(data, 0, 1024)) != -1) {
	                output.write(data, 0, count);
	                total += count;
	                // For example, 5000 of 10000 bytes gives 50.0, published as 50.
	                double progressDouble = (((double)total /fileLength) *100);
	                // publishing the progress....
	                publishProgress((int)progressDouble);
	                // Cancellation is checked only after each chunk is written.
	                if (isCancelled()) {
	                	break;
	                }
	                i++;
	            }
	            output.close();
	            input.close();
	            connection.disconnect();
	            // The date is saved only when the loop was not stopped on cancel, so an incomplete
	            // file is not mistaken for a current one.
	            if (!isCancelled()) {
	            	LastModifiedManager.saveLastModified(context, sUrl[0], lastModifiedResult);
	            }
	            return "Complete";
	        } catch (SocketTimeoutException ex) {
	        	ex.printStackTrace();
	          	// The codes passed are 408 for a timeout, 418 for an unknown host and 0 for any
	          	// other exception.
	          	if(progressListener != null){
       			    progressListener.failed(new DownloaderException(ERROR.REQUEST_TIMEOUT, ex, 408));
       		    }
		    } catch (UnknownHostException uhe) {
		    	uhe.printStackTrace();
	          	if(progressListener != null){
   			          progressListener.failed(new DownloaderException(ERROR.EXCEPTION, uhe, 418));
   		    }
			} catch (Exception e) {
	        	e.printStackTrace();
	        	if(progressListener != null){
       			    progressListener.failed(new DownloaderException(ERROR.EXCEPTION, e, 0));
       		    }
	        }
		}
		else{
			// With cache allowed, an offline run over an existing file reports finished, so the
			// caller uses that file; with no file to use it fails.
			if(!allowToReturnCacheIfOffline || !new File(_saveToLocation).exists()){
				if(progressListener != null){
	        		progressListener.failed(new DownloaderException(ERROR.NO_NETWORK_NOCACHE));
	        	}
	        }else{
	        	return "OfflineCache";
	        }
		}
        // Reached after a caught exception or an offline failure; a null result keeps
        // onPostExecute from calling finished.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Progress that arrives after a cancel is dropped.
        if(isCancelled()){
        	return;
        }
        if(progressListener != null){
        	progressListener.updateProgress(values[0]);
        }
    }

    /**
     * AsyncTask calls onCancelled instead of this method after a cancel, so a cancelled download
     * never reports finished.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        //only report completion when there is a result; failures, and offline runs with no file to use, return none
		if(!TextUtils.isEmpty(result)){
			if(progressListener != null){
	        	progressListener.finished();
	        }
        }
    }

}
