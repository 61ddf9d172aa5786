/*
 * Extracts a zip archive on a background thread into a "config" folder under the application's
 * cache directory, and reports the outcome through an optional progress listener. The caller fills
 * in the public fields and then executes the task. A PS_UnZipper callback turns entry counts into
 * percentages, deletes the archive and calls finished on success, or calls interrupted on an
 * extraction error.
 */
package com.sollario.mustachetest.component.util;

import android.os.AsyncTask;

import com.sollario.httputils.filemanager.PS_UnZipper;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners;

import java.io.File;

public class Unzipper_Config extends AsyncTask<Void, Integer, Void> {

    protected static String TAG = Unzipper_Config.class.getSimpleName();
    /**
     * Entry count reported through setTotal; setCurrent divides by it, so it must arrive before
     * the first setCurrent.
     */
    protected int totalFiles;
    protected int progress;
    /**
     * Last percentage sent to the listener; setCurrent sends an update only when the incoming
     * value differs from this field.
     */
    protected int oldProgress;
    /**
     * fileName, application and progressListener must be set before execute; a null fileName or
     * application throws inside doInBackground, where it is caught and printed, and the listener
     * hears nothing.
     */
    public String fileName;
    public MustacheApplication application;
    public Listeners.ProgressListener progressListener;

    @Override
    protected Void doInBackground(Void... params) {
        try {

            String newPath = application.mCacheDir + "/config/";
            File newExtract = new File(newPath);
            if (!newExtract.exists()) {
                newExtract.mkdirs();
            }

            File zipFile = new File(fileName);

            // A missing archive ends the task silently, and neither finished nor interrupted is
            // called.
            if (zipFile.exists()) {
                File d = new File(newPath);
                if (!d.exists()) {
                    d.mkdirs();
                }
                // progressBarMax and progressBarUpdate do nothing here, so progress comes only
                // from setTotal and setCurrent.
                PS_UnZipper mUnZipper = new PS_UnZipper(fileName, "", newPath, new PS_UnZipper.PS_UnZipListener() {
                    @Override
                    public void unZipError(Exception ex) {
                        try {
                            ex.printStackTrace();
                            if (progressListener != null) {
                                progressListener.interrupted();
                            }
                        } catch (Exception i) {
                            i.printStackTrace();
                        }
                    }
                    @Override
                    public void progressBarMax(int mTotalFiles) {
                    }
                    @Override
                    public void progressBarUpdate(int mProgress) {
                    }

                    @Override
                    public void finishedSuccessfully() {
                        try {
                            // The archive is deleted before the listener is told, so by the time
                            // finished runs the zip no longer exists.
                            deleteZip(fileName);
                            if(progressListener!=null){progressListener.finished();}
                        } catch (Exception i) {
                            i.printStackTrace();
                        }
                    }

                    @Override
                    public void setTotal(int total) {
                        totalFiles = total;
                    }

                    @Override
                    public void setCurrent(int current) {
                        try{
                            if(oldProgress!=current) {
                                // Example: current 5 of totalFiles 20 gives 5 / 20 * 100 = 25; the
                                // double arithmetic keeps partial values from truncating to 0.
                                int prog = (int) (((double) current / (double) totalFiles) * 100);
                                if(progressListener!=null){
                                    progressListener.updateProgress(prog);
                                }
                                oldProgress = prog;
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                });
                mUnZipper.unzip();
            }
        } catch (Exception e) {
            // Any setup or unzip exception is printed and the task still returns null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The boolean result of delete is ignored, so a failed deletion goes unreported.
     */
    protected void deleteZip(String zipName) {
        try {
            File delFile = new File(zipName);
            delFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
