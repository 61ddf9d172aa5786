/*
 * Downloads one page of an edition as a PDF into files/pdf/<editionguid>/<pnum>.pdf on a
 * background thread. It reports percentage progress, and then success or interruption, to a
 * ProgressListener on the main thread. The URL comes from the application, built from the edition
 * guid and the page number. Cancellation is checked between each network step and inside the copy
 * loop. When resumeSupported is set, a partial file is continued with an HTTP Range request.
 */
package com.sollario.readersdkv3.download;

import android.content.Context;
import android.os.AsyncTask;

import com.sollario.readersdkv3.components.V3_Listeners;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.xml.editions.PS_Edition;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class PS_PDFPageRetriever extends AsyncTask<String, Integer, Boolean> {

	private Context context;
	private PS_Edition edition;
	private V3_Application application;
	private V3_Listeners.ProgressListener progressListener;
	private File file;
	private RandomAccessFile outFile;
	/**
	 * Package-visible and false by default. While it is false, an existing file over 1000 bytes
	 * counts as complete, a smaller one is deleted, and a cancelled task's file is removed.
	 */
	boolean resumeSupported = false;
    private int pnum;

    public int getPnum() {
        return pnum;
    }

    public PS_PDFPageRetriever( PS_Edition edition, int pnum, Context context, V3_Application application, V3_Listeners.ProgressListener progressListener) {
        this.progressListener = progressListener;
        this.edition = edition;
        this.context = context;
        this.application = application;
        this.pnum = pnum;
        
    }

    /**
     * AsyncTask calls this on the main thread instead of onPostExecute after a cancel, so the
     * progress listener gets no callback when the task is cancelled.
     */
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	if(!resumeSupported&&file!=null) {
    		file.delete();
    	}
    	edition = null;
    	context = null;
    	file = null;
    }

    @Override
    protected Boolean doInBackground(String... sUrl) {
    	
        try {
        	
        	// Progress starts at 0 so the listener resets before any bytes arrive.
        	publishProgress(0);
        	
            //make directorys if need be
            String folderPath = context.getFilesDir() + "/pdf/" + edition.editionguid + "/";
            File folder = new File(folderPath);
            // The mkdirs result is ignored; a folder that already exists is fine.
            folder.mkdirs();
            
            String fileName = folderPath + pnum + ".pdf";
            file = new File(fileName);
            
            if(isCancelled()) {
    			return false;
    		}
            URL url = new URL(application.getPDFUrl(edition.editionguid, pnum));

            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();

			//if resume not supported and a file exists then just return true cause we are assuming it may have completed sucessfully
            if(!resumeSupported&&file.exists()) {
            	//If more than 1000 bytes assume its had a sucessful download
            	if(file.length()>1000) {
            		return true;
            	}
            	else {
            		file.delete();
            	}
            }
            
            if(isCancelled()) {
    			return false;
    		}
            
            // resume from 1K before the end of a partial file
            int lengthOfFile = 0;
            if(file.exists()) {
            	// Example: a 5000-byte partial file requests "bytes=3976-" and writing restarts at
            	// offset 3976, overwriting the last 1 KB; a file under 1024 bytes resumes from its
            	// own length.
            	lengthOfFile = file.length()>=1024?((int)file.length())-1024:(int)file.length();
        	    ucon.setRequestProperty("Range", "bytes=" + lengthOfFile + "-");
            }
            if(isCancelled()) {
    			return false;
    		}
            ucon.connect();
            if(isCancelled()) {
    			return false;
    		}
            int response = ucon.getResponseCode();

            if(isCancelled()) {
    			return false;
    		}

			//server doesnt support range headers so delete the partial download.
            switch (response)
            {
	            // A 200 reply carries the whole file, so any partial file is deleted and the
	            // offset goes back to 0; a 206 reply keeps the offset.
	            case HttpURLConnection.HTTP_OK:  
	      		  // yep, not resuming
            		if(file.exists()) {
            			file.delete();
            			lengthOfFile = 0;
            		}

            	break;
            	case HttpURLConnection.HTTP_PARTIAL:
            	// yep, resuming
            	break;
            	default:
            	break;
            }
            
            if(isCancelled()) {
    			return false;
    		}
            // download the file
        	BufferedInputStream input = new BufferedInputStream(ucon.getInputStream(), 8192);
        	
        	// getContentLength() is -1 when unknown, in which case the loop reads until the stream ends.
        	int fileLength = ucon.getContentLength()+lengthOfFile;

            byte data[] = new byte[1024];
            long total = lengthOfFile;
            int count;
            
            if(isCancelled()) {
    			return false;
    		}
            
            // "rw" opens the file or creates it, and seek places new bytes right after the kept
            // prefix.
            outFile = new RandomAccessFile(fileName, "rw");
            outFile.seek(total);

            int counter = 0;
            while ((count = input.read(data, 0, 1024)) != -1 ) {
            	outFile.write(data, 0, count);
                total += count;
                // Once the expected size is reached the loop stops without waiting for the stream
                // to end; this check is skipped when the length is unknown.
                if(ucon.getContentLength()>=0&&total>=fileLength) {
                	break;
                }
                
                //This is to control the progress update, we only update on the 10th update so things dont run too slow
                counter++;
                if((counter>10)) {
                	// With fileLength 23976 and total 11988, step is 100/23976 and progress comes
                	// out as 50.
                	float step = (float)100/(fileLength);
                    int progress = (int) (step * total);
                    publishProgress(progress);
                    counter = 0;
                }
                
                //Abort if we need to.
				if(isCancelled()) {
	    			// Breaking here still closes both streams; the check after the try then
	    			// deletes the file and returns false.
	    			break;
	    		}
            }

            outFile.close();
            input.close();
      } catch (Exception e) {
    	  e.printStackTrace();
    	  // The file is deleted only once outFile has been opened, so a failure before writing
    	  // leaves an existing file in place.
    	  if(outFile!=null&&file!=null) {
    		  file.delete();
    	  }
          return false;
      }
		if(isCancelled()) {
			file.delete();
			return  false;
		}

        return true;
    }
    
    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    }
    
    @Override
    protected void onProgressUpdate(Integer... mProgress) {
    	super.onProgressUpdate(mProgress);
    	// Progress that arrives after a cancel is dropped.
    	if(!isCancelled()) {
	    	if(progressListener!=null) {
	    		progressListener.updateProgress(mProgress[0]);
	    	}
    	}
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // true leads to finished and false to interupted; the listener is then dropped so it is
        // told only once.
        if(progressListener!=null) {
        	if(result) {
	        	progressListener.finished();
	        }
	        else {
	        	progressListener.interupted();
	        }
        }
        progressListener = null;
		
    }

}
