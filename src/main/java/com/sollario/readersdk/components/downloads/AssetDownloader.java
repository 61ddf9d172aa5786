/*
 * Downloads one file on a background thread into the app's files directory under
 * pdfs/publicationGuid/editionGuid/pid, reporting percent progress and then a single finished or
 * interupted call to a V3_Listeners.ProgressListener on the UI thread. The constructor stores the
 * identifiers and listener, execute supplies the URL, and doInBackground, onProgressUpdate and
 * onPostExecute run in AsyncTask order. The fields file and outFile are shared between
 * doInBackground and onCancelled, and resumeSupported chooses between continuing a partial file
 * with an HTTP Range request and discarding it.
 */
package com.sollario.readersdk.components.downloads;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.sollario.readersdkv3.components.V3_Listeners;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class AssetDownloader extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    private String pid;
    private RandomAccessFile outFile;
    private V3_Listeners.ProgressListener progressListener;
    private File file;
    protected String publicationGuid;
    protected String editionGuid;
    public AssetDownloader(String publicationGuid, String editionGuid, String pid, Context context, V3_Listeners.ProgressListener listener) {
        progressListener = listener;

        this.context = context;
        this.pid = pid;
        this.publicationGuid = publicationGuid;
        this.editionGuid = editionGuid;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            if(!resumeSupported) {
                if (file != null) {
                    file.delete();
                }
            }
            // Dropping context and file releases them once the task is cancelled.
            this.context = null;
            this.file = null;
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Defaults to false and is protected, so subclasses decide whether onCancelled and errors
     * delete the partial file and whether an existing file is resumed with a Range request.
     */
    protected boolean resumeSupported = false;

    @Override
    protected Boolean doInBackground(String... sUrl) {
        try {
            if (!URLUtil.isValidUrl(sUrl[0])) {
                /* Invalid URLs are skipped without downloading */
                return !isCancelled();
            }

            // Progress starts at 0 so the listener can reset before any bytes arrive.
            publishProgress(0);
            int count = 0;

            String baseDownloadPath = context.getFilesDir() + "/pdfs/";
            baseDownloadPath += publicationGuid + "/";
            baseDownloadPath += editionGuid + "/";

            File folder = new File(baseDownloadPath);
            folder.mkdirs();
            String path = baseDownloadPath + pid;
            this.file = new File(path);

            URL url = new URL(sUrl[0]);
            if(isCancelled()){return false;}
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            int total = 0;

            // Without resume support, an existing file over 1000 bytes counts as complete and true
            // is returned without connecting; a smaller one is deleted so the download below
            // starts at offset 0.
            if (!resumeSupported && file.exists()) {
                if(file.length() > 1000){
                    //the file exists, and it's atleast over 1k in length!
                    return true;
                }else{
                    //It exists, but is too small, it's faulty! Delete it.
                    file.delete();
                }
            }
            if(isCancelled()){return false;}

            // Only a resumable partial file can still exist here. The resume point backs off 1024
            // bytes to rewrite the tail: a 5000-byte file sends Range bytes=3976-, while a
            // 600-byte file sends bytes=600-.
            if (file.exists()) {
                if (file.length() >= 1024) {
                    total = (int) file.length() - 1024;
                } else {
                    total = (int) file.length();
                }
                connection.setRequestProperty("Range", "bytes=" + total + "-");
            }
            if(isCancelled()){return false;}

            connection.connect();
            if(isCancelled()){return false;}
            int responseCode = connection.getResponseCode();
            if(isCancelled()){return false;}

            // A 200 means the server ignored the Range header and is sending the whole file, so
            // writing restarts at 0; any other code, such as 206, keeps the offset.
            switch(responseCode) {
                case 200:
                    //If we fail to resume download, clear file and start from fresh
                    if (file.exists()) {
                        file.delete();
                        total = 0;
                    }
                    break;
                default:
                    break;
            }
            if(isCancelled()){return false;}

            // download the file
            BufferedInputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
            // The content length covers only the remaining bytes, so the offset is added back to
            // get the full size for percentages.
            int fileLength = connection.getContentLength() + total;
            byte data[] = new byte[1024];
            int sendModCount = 0;
            if(isCancelled()){return false;}

            outFile = new RandomAccessFile(path, "rw");
            // Seeking to total makes resumed bytes overwrite from the requested offset instead of
            // appending after the old tail.
            outFile.seek(total);

            int lengthRead = 0;
            while ((lengthRead = input.read(data, 0, 1024)) != -1) {
                outFile.write(data, 0, lengthRead);
                total += lengthRead;
                // publishing the progress....
                ++sendModCount;
                // Progress is published every eleventh read of up to 1024 bytes; with fileLength
                // 200000 and total 50000, p is 0.0005 and the listener gets 25.
                if (sendModCount > 10) {
                    float p = 100f / fileLength;
                    count = (int) (p * total);

                    publishProgress(count);
                    sendModCount = 0;
                }
                if(isCancelled()){break;}
            }

            outFile.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A resumable partial file is kept on error so a later run can continue from it; a
            // null outFile means the file was never opened for writing in this run.
            if (!resumeSupported && outFile != null) {
                file.delete();
            }
            return false;
        }

        // Cancellation deletes the file even when resume is supported, so a cancelled run leaves
        // nothing to resume.
        if(isCancelled()){
            if(file!=null){
                file.delete();
            }
            return false;
        }
        return true;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        try {
            // Updates queued before cancellation are dropped once the task is cancelled.
            if(!isCancelled()) {
                if (progressListener != null) {
                    progressListener.updateProgress(progress[0]);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        try {
            // AsyncTask calls onCancelled instead of this method after cancellation, so a
            // cancelled download gets neither finished nor interupted.
            if (progressListener != null) {
                if (result==true) {
                    progressListener.finished();
                } else {
                    progressListener.interupted();
                }
            }
            // Clearing the listener means a result is reported at most once and the listener is
            // released.
            progressListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
