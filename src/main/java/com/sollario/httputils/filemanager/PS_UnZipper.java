/*
 * Extracts a zip archive at filePath/fileName into a destination directory on an AsyncTask
 * background thread, reporting to an optional listener. unzip() starts UnZipTask, which walks the
 * archive entries in order and hands each to unzipEntry, which writes one directory or file. Entry
 * counts and per-file byte progress go to the listener as they happen. Any failure sets the shared
 * _errored flag, which stops the loop after the current entry and keeps onPostExecute from
 * reporting success. Before anything is written, each entry's path is checked against the
 * destination using canonical paths.
 */
package com.sollario.httputils.filemanager;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PS_UnZipper{

    private static final String TAG = "PS_UnZipper";

    /**
     * setTotal and setCurrent count archive entries, directories included, while progressBarMax
     * and progressBarUpdate count bytes of the file entry being written; all but
     * finishedSuccessfully are called from the background thread.
     */
    public interface PS_UnZipListener{
        void unZipError(Exception e);
        void setTotal(int total);
        void setCurrent(int current);
        void finishedSuccessfully();
        void progressBarMax(int max);
        void progressBarUpdate(int progress);
    }
    protected boolean _errored;
    /**
     * Static, so one switch covers every instance; when true, the outer catch in doInBackground
     * also logs the failure.
     */
    protected static boolean isDebug = false;

    private PS_UnZipListener _listener;
    private String mFileName, mFilePath, mDestinationPath;

    public PS_UnZipper(String fileName, String filePath, String destinationPath, PS_UnZipListener listener){
        mFileName = fileName;
        mFilePath = filePath;
        mDestinationPath = destinationPath;
        _listener = listener;
    }

    public void unzip(){
        // For example, filePath "/sdcard/dl" and fileName "a.zip" give "/sdcard/dl/a.zip".
        String fullpath = mFilePath + "/" + mFileName;
        // doInBackground reads the archive path from params[0] and the destination from params[1],
        // so this order matters.
        new UnZipTask().execute(new String[]{fullpath, mDestinationPath});
    }

    public String getFileName(){
        return mFileName;
    }

    public String getFilePath(){
        return mFilePath;
    }

    public String getDestinationPath(){
        return mDestinationPath;
    }


    /**
     * Extracts the archive into the destination directory in the background.
     */
    private class UnZipTask extends AsyncTask<String, Void, Boolean> {
        @SuppressWarnings("rawtypes")
        @Override
        protected Boolean doInBackground(String... params) {
            Thread.currentThread().setName(getClass().getSimpleName() + mFileName);
            String filePath = params[0];
            String destinationPath = params[1];

            File archive = new File(filePath);

            try {
                // A missing or unreadable archive throws here and goes to the catch below, so
                // nothing is extracted.
                ZipFile zipfile = new ZipFile(archive);
                if(_listener != null){
                    _listener.setTotal(zipfile.size());
                }
                int count = 0;
                for (Enumeration e = zipfile.entries(); e.hasMoreElements();){
                    ZipEntry entry = (ZipEntry) e.nextElement();
                    // unzipEntry catches its own exceptions and only sets _errored, so the loop
                    // checks the flag rather than relying on an exception.
                    unzipEntry(zipfile, entry, destinationPath);
                    count++;
                    if(_listener != null){
                        _listener.setCurrent(count);
                    }
                    // The check comes after setCurrent, so the count reported includes the entry
                    // that failed.
                    if (_errored) {
                        break;
                    }
                }
                zipfile.close();
            } catch (Exception e) {
                if(isDebug){
                    Log.e(TAG, "Error while extracting file " + archive, e);
                }
                // Like the calls above, the error is only reported when a listener is set.
                if(_listener != null){
                    _listener.unZipError(e);
                }
                _errored = true;
                // onPostExecute ignores this value and decides on _errored instead.
                return false;
            }

            return true;
        }

        protected void onPostExecute(Boolean result){
            if(!_errored && _listener != null){
                _listener.finishedSuccessfully();
            }
        }

        /**
         * Resolves the entry name against outputDir. Path, directory and stream failures are all
         * reported and flagged here rather than thrown to the loop.
         */
        private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException{
            try{
                if (entry.isDirectory()) {
                    File dir = new File(outputDir,  entry.getName());
                    ensureInside(outputDir, dir);
                    createDir(dir);
                }else{
                    File outputFile = new File(outputDir, entry.getName());
                    ensureInside(outputDir, outputFile);
                    // A file entry may arrive without a separate directory entry for its folder,
                    // so its parent is created on demand.
                    if (!outputFile.getParentFile().exists()){
                        createDir(outputFile.getParentFile());
                    }

                    BufferedInputStream in = new BufferedInputStream(zipfile.getInputStream(entry));
                    FileOutputStream out = null;
                    try{
                        out = new FileOutputStream(outputFile);
                        byte[] buffer = new byte[4096];
                        int length;
                        long totalRead = 0;
                        if(_listener != null){
                            // ZipEntry.getSize returns -1 when the size is unknown, and the int
                            // cast wraps sizes above Integer.MAX_VALUE.
                            _listener.progressBarMax((int)entry.getSize());
                        }
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                            totalRead += length;
                            if(_listener != null){
                                // The count is cumulative for this entry. With full reads, a
                                // 10000-byte entry reports 4096, 8192, then 10000.
                                _listener.progressBarUpdate((int)totalRead);
                            }
                        }
                    } catch (Exception e){
                        if(_listener != null){
                            _listener.unZipError(e);
                        }
                        _errored = true;
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                        in.close();
                    }

                }
            }catch(Exception ex){
                if(_listener != null){
                    _listener.unZipError(ex);
                }
                _errored = true;
            }
        }

        /**
         * Canonical paths resolve ".." and symbolic links. For example, base "/data/out" with
         * entry "../x" resolves to "/data/x", which fails the prefix "/data/out/".
         */
        private void ensureInside(String outputDir, File file) throws IOException{
            String base = new File(outputDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator keeps "/data/outside" from passing as inside "/data/out", and the test
            // skips adding one when base already ends with it, as the root "/" does.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // The equality test allows an entry that resolves to the destination directory itself,
            // such as "./".
            if (!target.equals(base) && !target.startsWith(prefix)) {
                throw new IOException("Entry is outside of the target directory: " + file);
            }
        }

        private void createDir(File dir){
            // An existing directory is accepted. mkdirs returning false means the directory could
            // not be created.
            if(!dir.exists() && !dir.mkdirs()){
                RuntimeException runTime = new RuntimeException("Could not create directory: " + dir);
                _errored = true;
                if(_listener != null){
                    _listener.unZipError(runTime);
                }
                throw runTime;
            }
        }

    }

}
