/*
 * Runs as a background task that unpacks a downloaded edition zip into the app's files directory
 * under pdfs/<publication guid>/<edition guid>/ and reports progress to an optional listener.
 * fileName, application and edition must be set before execute; if application or edition is null,
 * building the path throws and the task ends quietly. PS_UnZipper's callbacks supply a total and a
 * running count, which setCurrent turns into a percentage. On success the zip is deleted and
 * finished() is sent; on error interupted() is sent. If the zip does not exist, nothing is
 * extracted and the listener hears nothing.
 */
package com.sollario.readersdk.readertools;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.sollario.httputils.filemanager.PS_UnZipper;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdkv3.components.V3_Listeners;

import java.io.File;

public class EditionUnZipper extends AsyncTask<Void, Integer, Void> {

    protected static String TAG = EditionUnZipper.class.getSimpleName();
    /**
     * Last percentage sent to the listener.
     */
    protected int oldProgress;
    public String fileName;
    public Application application;
    public EditionStub edition;
    public V3_Listeners.ProgressListener progressListener;
    /**
     * Entry count reported through setTotal; it is the divisor when progress is computed.
     */
    protected int totalFiles;
    protected int progress;


    @Override
    protected Void doInBackground(Void... params) {
        try
        {
            //Make sure the edition folder exists
            String extractLocation = application.getFilesDir().toString() + "/pdfs/"+ edition.mPubGuid +"/"+ edition.mEditionGuid +"/";
            File file = new File(extractLocation);
            if (!file.exists())
                file.mkdirs();

            //Checking if zip exists
            file = new File(fileName);
            if (file.exists())
            {
                file = new File(extractLocation);
                if (!file.exists())
                    file.mkdirs();

                // The first argument is fileName with every ".zip" removed, passed along with an
                // empty string and the target folder.
                PS_UnZipper unzipper = new PS_UnZipper(fileName.replace(".zip",""), "", extractLocation, new PS_UnZipper.PS_UnZipListener() {

                    @Override
                    public void unZipError(Exception e)
                    {
                        try {
                            e.printStackTrace();
                            if (progressListener!=null)
                                progressListener.interupted();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void progressBarUpdate(int value) {

                    }

                    @Override
                    public void progressBarMax(int max) {
                    }

                    @Override
                    public void finishedSuccessfully() {
                        try {
                            // The zip is removed only after a successful unzip, so a failed
                            // extraction leaves it in place.
                            deleteZip(fileName);
                            if (progressListener!=null)
                                progressListener.finished();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void setTotal(int total) {

                        try {
                            totalFiles = total;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void setCurrent(int count){
                        try {

                            if (oldProgress!=count) {
                                // Percentage of entries done: a count of 15 out of totalFiles 60
                                // gives 0.25 * 100 = 25. The division is done in double, so a
                                // totalFiles of 0 gives Infinity or NaN, which the int cast turns
                                // into Integer.MAX_VALUE or 0 rather than throwing.
                                int updateProgress = (int)(((double)count/totalFiles)*100);
                                if (progressListener!=null)
                                    progressListener.updateProgress(updateProgress);
                                oldProgress = updateProgress;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                unzipper.unzip();
            } else {
                if (Consts.isDebug)
                    Log.e(TAG, "no zip file");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Deletes zip file
     * @param _zipName path of the zip file
     */
    protected void deleteZip(String _zipName) {
        try {
            File file = new File(_zipName);
            // File.delete signals failure by returning false, which is ignored here, so a zip that
            // cannot be removed stays on disk without notice.
            file.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
