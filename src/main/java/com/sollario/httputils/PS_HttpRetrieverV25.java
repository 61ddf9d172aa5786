/*
 * Downloads a URL's text on an AsyncTask background thread and keeps a copy under the app's files
 * directory. It falls back to that copy when the network is missing, the download fails or the
 * cache is forced. doInBackground picks the path, connect does the GET and follows 301 redirects,
 * and onPostExecute hands the result to the listener on the main thread. A fresh download is
 * written as an MD5-named file with a .new suffix, while reads use the name without the suffix, so
 * the caller must confirm a good parse through fileParsedCorrectly before the new copy replaces
 * the cached one; fileDidNotParse and fileBackupDidNotParse handle bad parses.
 */
package com.sollario.httputils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

public class PS_HttpRetrieverV25 extends AsyncTask<Object, Integer, PS_HttpRetrieverV25.DownloadResult> {

    /**
     * Shared digest for makeMd5, created on first use and reused by all instances; every use holds
     * the class lock because a MessageDigest keeps state between update and digest.
     */
    public static MessageDigest md = null;
    public static final Charset ISOCHAR = Charset.forName("iso-8859-1");

    protected Context context;
    protected String urlStr;

    /**
     * When true, onPostExecute and onCancelled stay silent instead of calling listener.cancelled;
     * it is protected so subclasses can set it.
     */
    protected boolean isAutoCancel = false;
    private String saveFolderLocation;
    private Boolean useCacheOffline = false;
    private Boolean useCacheOnFailedDownload = false;
    private Boolean forceUseCache = false;
    private Boolean showLogs = false;
    /**
     * Connection opened by the latest connect call, kept so cancelDownload can disconnect it; each
     * followed redirect overwrites it.
     */
    private HttpURLConnection ucon = null;
    /**
     * Prefix put before a 301 Location header before it is followed; null follows the header as
     * given.
     */
    private String redirectBaseUrl = null;
    /**
     * URLs already requested by this task; connect refuses a repeat, so a redirect cycle such as A
     * to B to A ends with a null result instead of endless recursion.
     */
    private final Set<String> visitedUrls = new HashSet<String>();
    /**
     * Milliseconds used for both the connect and the read timeout.
     */
    protected int connectionTimeout = 16000;

    protected HttpRetrieverListenerV25 listener;

    /**
     * Spaces become %20 before anything else reads urlStr, so the cache key, the MD5 of the
     * normalized URL, is built from the encoded form; a timeout of -1 keeps the 16000 ms default.
     */
    public PS_HttpRetrieverV25(Context context, String urlStr, String saveFolderLocation, Boolean canUseCacheOffline, Boolean forceUseCache, Boolean canUseCacheOnFailure, int timeout, HttpRetrieverListenerV25 listener){
        this.context = context;
        this.urlStr = urlStr.replace(" ", "%20");
        this.saveFolderLocation = saveFolderLocation;
        this.useCacheOffline = canUseCacheOffline;
        this.forceUseCache = forceUseCache;
        if(timeout != -1){ connectionTimeout = timeout; }
        this.useCacheOnFailedDownload = canUseCacheOnFailure;
        this.listener = listener;
    }

    /**
     * Defaults to folder "feeds", offline cache allowed, no forced cache, no fallback after a
     * failed download and the default timeout.
     */
    public PS_HttpRetrieverV25(Context context, String urlStr, HttpRetrieverListenerV25 listener){
        this(context, urlStr, "feeds", true, false, false, listener);
    }

    /**
     * Same defaults as the shortest constructor, but with the caller's folder.
     */
    public PS_HttpRetrieverV25(Context context, String urlStr, String saveFolderLocation, HttpRetrieverListenerV25 listener){
        this(context, urlStr, saveFolderLocation, true, false, false, listener);
    }

    /**
     * Only the offline-cache choice is added; forced cache and failure fallback stay off.
     */
    public PS_HttpRetrieverV25(Context context, String urlStr, String saveFolderLocation, Boolean canUseCacheOffline, HttpRetrieverListenerV25 listener){
        this(context, urlStr, saveFolderLocation, canUseCacheOffline, false, false, listener);
    }

    /**
     * Passes -1 so the 16000 ms default timeout is kept.
     */
    public PS_HttpRetrieverV25(Context context, String urlStr, String saveFolderLocation, Boolean canUseCacheOffline, Boolean forceUseCache, Boolean canUseCacheOnFailure, HttpRetrieverListenerV25 listener){
        this(context, urlStr, saveFolderLocation, canUseCacheOffline, forceUseCache, canUseCacheOnFailure, -1, listener);
    }

    /**
     * Picks one of three paths: forced cache, network download or offline cache, and returns a
     * DownloadResult whose flag says whether the text came from disk. Failures call
     * listener.failed here on the background thread and return null, which onPostExecute then also
     * reports as cancelled unless isAutoCancel is set, so a failure yields two callbacks.
     */
    @Override
    protected DownloadResult doInBackground(Object... params) {
        try{
            if(forceUseCache && !isCancelled()){
                // Reads the promoted cache file, the MD5 name without .new; a pending .new
                // download is not considered.
                String fromCache = getFromDisk(context, PS_HttpUtils.normalizeUrl(urlStr), saveFolderLocation);
                if(fromCache != null){
                    return new DownloadResult(fromCache, true);
                }else{
                    if(listener!=null) { listener.failed(
                            new DownloaderException(DownloaderException.ERROR.FILE_NOTFOUND)
                    ); }
                    return null;
                }
            }else{
                //just checking network availability
                if(showLogs) Log.d(getClass().getSimpleName(), "starting up");
                if(PS_HttpUtils.isNetworkAvailable(context)){
                    String downloadedContents = null;
                    if(!isCancelled()) {
                        // If the task was cancelled first, downloadedContents stays null and the
                        // failure branch below runs.
                        downloadedContents = connect(urlStr, saveFolderLocation);
                    }
                    if(downloadedContents == null){
                        if(showLogs) Log.e(getClass().getSimpleName(), "content was null");
                        // The cached copy is returned as a result, but failed is still signalled
                        // with FAILEDDOWNLOAD_GIVINGCACHE first, so the listener can tell stale
                        // text from fresh.
                        if(useCacheOnFailedDownload && !isCancelled()){
                            String fromCache = getFromDisk(context, PS_HttpUtils.normalizeUrl(urlStr), saveFolderLocation);
                            if(fromCache != null){
                                if(listener!=null) { listener.failed(
                                        new DownloaderException(DownloaderException.ERROR.FAILEDDOWNLOAD_GIVINGCACHE)
                                ); }
                                return new DownloadResult(fromCache, true);
                            }else{
                                if(listener!=null){ listener.failed(
                                        new DownloaderException(DownloaderException.ERROR.FILE_NOTFOUND, null, 0)
                                ); }
                                return null;
                            }
                        }else{
                            // No report when cancelled, so a user cancel is not passed on as a bad
                            // download.
                            if(!isCancelled()) {
                                if (listener != null) {
                                    listener.failed(
                                            new DownloaderException(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE, null, 0)
                                    );
                                }
                            }
                            return null;
                        }
                    }else{
                        if(showLogs) Log.d(getClass().getSimpleName(), "returning downloaded content");
                        // Saved as <md5>.new so an unparsed download cannot overwrite the last
                        // good copy; an empty body is saved too, though onPostExecute treats it as
                        // cancelled.
                        if(!isCancelled()){ saveToDisk(context, downloadedContents, (makeMd5(PS_HttpUtils.normalizeUrl(urlStr)) + ".new"), saveFolderLocation); }
                        return new DownloadResult(downloadedContents, false);
                    }
                }else{
                    // Offline path: with a cache hit the result comes with a NO_NETWORK_WITHCACHE
                    // report.
                    if(useCacheOffline && !isCancelled()){
                        String fromCache = getFromDisk(context, PS_HttpUtils.normalizeUrl(urlStr), saveFolderLocation);
                        if(fromCache != null){
                            if(listener!=null) { listener.failed(
                                    new DownloaderException(DownloaderException.ERROR.NO_NETWORK_WITHCACHE)
                            ); }
                            return new DownloadResult(fromCache, true);
                        }else{
                            // No return here, so control falls through to the final return null.
                            if(listener!=null) { listener.failed(
                                    new DownloaderException(DownloaderException.ERROR.NO_NETWORK_NOCACHE)
                            ); }
                        }
                    }else {
                        if(listener!=null) { listener.failed(
                                new DownloaderException(DownloaderException.ERROR.NO_NETWORK_NOCACHE)
                        ); }
                    }
                }
            }
        }catch (final Exception e) {
            // Any exception on these paths, including from the cache helpers, is reported as
            // EXCEPTION and ends in null.
            if(listener!=null) { listener.failed(
                    new DownloaderException(DownloaderException.ERROR.EXCEPTION, e, 0)
            ); }
            e.printStackTrace();
        }
        if(showLogs) Log.e(getClass().getSimpleName(), "complete Failure");
        return null;
    }

    /**
     * Does a GET and returns the body as a String, or null on an HTTP status of 400 or more, an
     * exception, a cancel or a URL already visited. Errors are reported to listener.failed here,
     * so doInBackground may add its own BADDOWNLOAD_NOCACHE as a second report for the same
     * failure.
     */
    private String connect(String urlStr, String saveFolder){
        String downloadedContents = null;
        // Set.add returns false for a URL seen before in this task, which also stops a redirect
        // chain that loops back.
        if(!visitedUrls.add(urlStr)){ return null; }
        try{
            if(showLogs) Log.d(getClass().getSimpleName(), "connecting to URL: " + urlStr);
            URL url = new URL(urlStr);
            if(!isCancelled()) {
                ucon = (HttpURLConnection) url.openConnection();
                ucon.setReadTimeout(connectionTimeout);
                ucon.setConnectTimeout(connectionTimeout);
                ucon.setRequestMethod("GET");
                ucon.connect();
                int rcode = ucon.getResponseCode();
                if (showLogs) Log.d(getClass().getSimpleName(), "response code: " + rcode);
                // Only 301 is followed, by recursing on the Location header. If redirectBaseUrl is
                // set, it is prefixed to that header so relative locations resolve. A location
                // already visited by this task ends the chain with a null result.
                if (rcode == 301) {
                    String redir = ucon.getHeaderField("Location");
                    if (redirectBaseUrl != null) {
                        // Only the Location value gets its spaces encoded; the base is prefixed as
                        // it is. If the header is absent, redir is null and the exception ends in
                        // the generic catch, giving null.
                        downloadedContents = connect(redirectBaseUrl + redir.replace(" ", "%20"), saveFolderLocation);
                    } else {
                        downloadedContents = connect(redir.replace(" ", "%20"), saveFolderLocation);
                    }
                }else if(rcode >= 400) {
                    // Built with no error and the status code, then the switch fills in the
                    // category; codes without a case, such as 402 or 502, become
                    // REQUEST_OTHERHTTPCODE.
                    DownloaderException ex = new DownloaderException(null, null, rcode);
                    switch (rcode) {
                        case 400:
                            ex.setError(DownloaderException.ERROR.REQUEST_BAD_REQUEST);
                            break;
                        case 401:
                            ex.setError(DownloaderException.ERROR.REQUEST_UNAUTHORIZED);
                            break;
                        case 403:
                            ex.setError(DownloaderException.ERROR.REQUEST_FORBIDDEN);
                            break;
                        case 404:
                            ex.setError(DownloaderException.ERROR.REQUEST_404);
                            break;
                        case 408:
                            ex.setError(DownloaderException.ERROR.REQUEST_TIMEOUT);
                            break;
                        case 500:
                            ex.setError(DownloaderException.ERROR.REQUEST_INTERNALSERVERERROR);
                            break;
                        case 503:
                            ex.setError(DownloaderException.ERROR.REQUEST_SERVICE_UNAVAILABLE);
                            break;
                        default:
                            ex.setError(DownloaderException.ERROR.REQUEST_OTHERHTTPCODE);
                            break;
                    }
                    if(listener!=null){ listener.failed(ex); }
                } else {
                    // Reached for every status below 400 except 301, so a 302 or 304 response body
                    // is read here as well.
                    if(!isCancelled()) {
                        BufferedInputStream fin = new BufferedInputStream(ucon.getInputStream());
                        ByteArrayOutputStream bout = new ByteArrayOutputStream();

                        // Reads 8192 bytes at a time until read returns -1; the whole body is held
                        // in memory in bout.
                        byte[] buffer = new byte[8192];
                        int len = fin.read(buffer);
                        while (len != -1) {
                            bout.write(buffer, 0, len);
                            len = fin.read(buffer);
                        }

                        fin.close();
                        ucon.disconnect();

                        // Decoded with the platform default charset.
                        downloadedContents = new String(bout.toByteArray());
                    }
                }
            }
        } catch (final SocketTimeoutException to) {
            // SocketTimeoutException is a subclass of IOException, so it has to be caught before
            // the IOException handler for timeouts to be reported as REQUEST_TIMEOUT.
            to.printStackTrace();
            if(listener!=null){ listener.failed(new DownloaderException(DownloaderException.ERROR.REQUEST_TIMEOUT)); }
        }catch (final MalformedURLException e) {
            e.printStackTrace();
            if(listener!=null){ listener.failed(new DownloaderException(DownloaderException.ERROR.MALFORMED_URL)); }
        }catch (final IOException e) {
            // An IOException after cancelDownload has disconnected the socket is expected, so it
            // is only reported when the task is not cancelled.
            if(!isCancelled()) {
                if(listener!=null){ listener.failed(new DownloaderException(DownloaderException.ERROR.IOEXCEPTION)); }
            }
            e.printStackTrace();
        }catch (final Exception ex){
            ex.printStackTrace();
        }
        return downloadedContents;
    }

    /**
     * Runs on the main thread. A non-empty result goes to finished; a null or empty result counts
     * as cancelled, so an empty body is never delivered.
     */
    @Override
    protected void onPostExecute(DownloadResult results) {
        //broadcast result to listeners
        super.onPostExecute(results);
        if(results!=null && !isCancelled()){
            if(results._result.length() > 0){
                if(listener!=null){ listener.finished(results._result, results._fromCache); }
            }else{
                if(listener!=null && !isAutoCancel){ listener.cancelled(); }
            }
        }else{
            if(listener!=null && !isAutoCancel){ listener.cancelled(); }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask calls this instead of onPostExecute once the task is cancelled.
        if(listener!=null && !isAutoCancel){ listener.cancelled(); }
    }

    /**
     * The disconnect runs on an AsyncTask pool thread, off the calling thread, which is usually
     * the main thread; cancel(true) then interrupts doInBackground, and the resulting IOException
     * in connect is not reported.
     */
    public void cancelDownload(){
        if(ucon!=null) {
            AsyncTask.execute(new Runnable() { @Override public void run(){ ucon.disconnect(); }});
        }
        this.cancel(true);
    }

    /**
     * Writes the string in the platform default encoding to filesDir/saveFolder/fname, creating
     * the folder first; an empty saveFolder writes into filesDir itself. Errors go to
     * listener.failed and the method returns normally.
     */
    private void saveToDisk(Context context, String downloadedString, String fname, String saveFolder) {
        File fileroot = new File(context.getFilesDir() + (!saveFolder.equals("")?"/"+saveFolder:""));
        if(!fileroot.exists()){ fileroot.mkdirs(); }

        File file = new File(fileroot, fname);
        try {
            if(showLogs) Log.d(getClass().getSimpleName(), "Saving to: " + file.getAbsolutePath());
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(downloadedString.getBytes());
            fos.close();
        }catch(IOException e) {
            if(listener!=null){ listener.failed(new DownloaderException(DownloaderException.ERROR.IOEXCEPTION, e, 0)); }
            e.printStackTrace();
        }catch(Exception ex){
            if(listener!=null){ listener.failed(new DownloaderException(DownloaderException.ERROR.EXCEPTION, ex, 0)); }
            ex.printStackTrace();
        }
    }

    /**
     * fname is the normalized URL, not a file name: it is hashed with makeMd5 to find the file.
     * Returns null if the file is absent or unreadable, and creates the folder as a side effect.
     */
    private String getFromDisk(Context context, String fname, String saveFolder) {
        String contents = null;

        File fileroot = new File(context.getFilesDir() + (!saveFolder.equals("")?"/"+saveFolder:""));
        if(!fileroot.exists()){ fileroot.mkdirs(); }

        File file = new File(fileroot, makeMd5(fname));
        if(file.exists()){
            if(showLogs) Log.d(getClass().getSimpleName(), "Loading: " + file.getAbsolutePath());
            try {
                BufferedInputStream fin = new BufferedInputStream(new FileInputStream(file));
                ByteArrayOutputStream bout = new ByteArrayOutputStream();

                byte[] buffer = new byte[8192];
                int len = fin.read(buffer);
                while (len != -1) {
                    bout.write(buffer, 0, len);
                    len = fin.read(buffer);
                }
                contents = new String(bout.toByteArray());
            }catch(FileNotFoundException e){
                if(listener!=null){ listener.failed(new DownloaderException(DownloaderException.ERROR.FILE_NOTFOUND)); }
                e.printStackTrace();
            }catch(IOException e) {
                if(listener!=null){ listener.failed(new DownloaderException(DownloaderException.ERROR.IOEXCEPTION, e, 0)); }
                e.printStackTrace();
            }
        }
        return contents;
    }

    public String getFromDiskUsingUrl(Context context, String fname, String saveFolder) {
        // Normalizes the given URL first so it hashes to the same key used at save time.
        return getFromDisk(context, PS_HttpUtils.normalizeUrl(fname), saveFolder);
    }

    /**
     * Promotes the pending download: deletes <md5>, then renames <md5>.new to <md5>. If the rename
     * fails, the old copy is already gone and no cached copy remains. fname must normalize to the
     * same URL this task fetched, spaces already as %20, or the hash will not match.
     * externalDownload true makes this do nothing.
     */
    public void fileParsedCorrectly(Context context, String fname, String saveFolder, boolean externalDownload) {
        if(!externalDownload){
            if(showLogs) Log.d(getClass().getSimpleName(), "informed of good parse - switching files over...");
            fname = makeMd5(PS_HttpUtils.normalizeUrl(fname));
            File fileroot = new File(context.getFilesDir() + (!saveFolder.equals("")?"/"+saveFolder:""));
            if(fileroot.exists()){
                File f = new File(fileroot, fname);
                // Cleared first so the rename target is free.
                if(f.exists()){ f.delete(); }
                f = new File(fileroot, fname + ".new");
                if(f.exists()){
                    boolean rename = f.renameTo(new File(fileroot, fname));
                    if(rename){
                        if(showLogs) Log.d(getClass().getSimpleName(), "switched newly downloaded to backup");
                    }else{ if(showLogs) Log.e(getClass().getSimpleName(), "could not swap newly downloaded file to backup!"); }
                }
            }
        }
    }

    /**
     * After a bad parse of the fresh download, hands the last promoted copy to listener.finished
     * with fromCache true when giveBackup is set and a copy exists, otherwise reports
     * BADDOWNLOAD_NOCACHE. The listener is called on the caller's thread.
     */
    public void fileDidNotParse(Context context, String fname, String saveFolder, boolean giveBackup) {
        if(showLogs) Log.d(getClass().getSimpleName(), "getting cached copy because of bad parse");
        File fileroot = new File(context.getFilesDir() + (!saveFolder.equals("")?"/"+saveFolder:""));
        if(fileroot.exists()){
            if(giveBackup){
                String fromCache = getFromDisk(context, PS_HttpUtils.normalizeUrl(fname), saveFolder);
                if(fromCache != null){
                    if(listener!=null){ listener.finished(fromCache, true); }
                }else{
                    if(listener!=null) { listener.failed(
                            new DownloaderException(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)
                    ); }
                }
            }else{
                if(listener!=null) { listener.failed(
                        new DownloaderException(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)
                ); }
            }
        }else {
            if(listener!=null) { listener.failed(
                    new DownloaderException(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)
            ); }
        }
        // Runs whether or not the folder exists, so the bad .new download is removed and can never
        // be promoted.
        File f = new File(fileroot, makeMd5(PS_HttpUtils.normalizeUrl(fname)) + ".new");
        if(f.exists()){
            if(showLogs) Log.d(getClass().getSimpleName(), "Bad file deleted");
            f.delete();
        }
    }

    /**
     * For when the cached copy itself fails to parse: always reports BADDOWNLOAD_NOCACHE and, if
     * deleteBackup is set, removes the promoted <md5> file so it is not offered again.
     */
    public void fileBackupDidNotParse(Context context, String fname, String saveFolder, boolean deleteBackup) {
        if(listener!=null) { listener.failed(
                new DownloaderException(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)
        ); }
        if(deleteBackup){
            File fileroot = new File(context.getFilesDir() + (!saveFolder.equals("")?"/"+saveFolder:""));
            if(fileroot.exists()){
                File f = new File(fileroot, makeMd5(PS_HttpUtils.normalizeUrl(fname)));
                if(f.exists()){ f.delete(); }
            }
        }
    }

    /**
     * With externalDownloader false it acts like the four-argument fileDidNotParse, plus a
     * null-context check, and ignores deleteBackup; with it true it acts like
     * fileBackupDidNotParse and ignores giveBackup.
     */
    public void fileDidNotParse(Context context, String fname, String saveFolder, boolean externalDownloader, boolean giveBackup, boolean deleteBackup){
        if(!externalDownloader){
            if(showLogs) Log.d(getClass().getSimpleName(), "getting cached copy because of bad parse");
            if(context!=null){
                File fileroot = new File(context.getFilesDir() + (!saveFolder.equals("")?"/"+saveFolder:""));
                if(fileroot.exists()){
                    if(giveBackup){
                        String fromCache = getFromDisk(context, PS_HttpUtils.normalizeUrl(fname), saveFolder);
                        if(fromCache != null){
                            if(listener!=null){ listener.finished(fromCache, true); }
                        }else{
                            if(listener!=null) { listener.failed(
                                    new DownloaderException(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)
                            ); }
                        }
                    }else{
                        if(listener!=null) { listener.failed(
                                new DownloaderException(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)
                        ); }
                    }
                }else{
                    if(listener!=null) { listener.failed(
                            new DownloaderException(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)
                    ); }
                }
                File f = new File(fileroot, makeMd5(PS_HttpUtils.normalizeUrl(fname)) + ".new");
                if(f.exists()){
                    if(showLogs) Log.d(getClass().getSimpleName(), "Bad file deleted");
                    f.delete();
                }
            }else{
                if(listener!=null) { listener.failed(
                        new DownloaderException(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)
                ); }
            }
        }else {
            if(listener!=null) { listener.failed(
                    new DownloaderException(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)
            ); }
            if(deleteBackup){
                File fileroot = new File(context.getFilesDir() + (!saveFolder.equals("")?"/"+saveFolder:""));
                if(fileroot.exists()){
                    File f = new File(fileroot, makeMd5(PS_HttpUtils.normalizeUrl(fname)));
                    if(f.exists()){ f.delete(); }
                }
            }
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes, or null if hashing throws.
     * The shared digest is reset and used inside the class lock so tasks on different threads do
     * not mix their inputs.
     */
    public static String makeMd5(String url) {
        String res = null;
        try {
            byte[] md5hash;
            synchronized (PS_HttpRetrieverV25.class) {
                if (md == null) {
                    md = MessageDigest.getInstance("MD5");
                } else {
                    md.reset();
                }
                md.update(url.getBytes(), 0, url.length());
                md5hash = md.digest();
            }
            StringBuffer buf = new StringBuffer();
            for (byte b : md5hash) {
                // Each byte gives two hex digits, high nibble first: for 0xA7, b >>> 4 on the
                // sign-extended int then & 0x0F yields 10, giving 'a', then b & 0x0F yields 7,
                // giving "a7". The do-while runs exactly twice as two_halfs goes 0, then 1.
                int halfbyte = (b >>> 4) & 0x0F;
                int two_halfs = 0;
                do {
                    if ((0 <= halfbyte) && (halfbyte <= 9)) {
                        buf.append((char) ('0' + halfbyte));
                    } else {
                        buf.append((char) ('a' + (halfbyte - 10)));
                    }
                    halfbyte = b & 0x0F;
                } while (two_halfs++ < 1);
            }
            res = buf.toString();
        }catch(Exception e){
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Read during connect, so it must be set before execute.
     */
    public void setRedirectBaseUrl(String url){
        redirectBaseUrl = url;
    }

    public void setShowLogs(Boolean showLogs){
        this.showLogs = showLogs;
    }

    /**
     * Affects connections opened after the call; for HttpURLConnection a value of 0 means no
     * timeout.
     */
    public void setConnectionTimeout(int timeout){
        connectionTimeout = timeout;
    }

    /**
     * finished and cancelled come from onPostExecute and onCancelled on the main thread, but
     * failed is mostly called from doInBackground and connect on the background thread, so a
     * failed implementation must switch to the main thread before touching views.
     */
    public static interface HttpRetrieverListenerV25{
        public void finished(String results, boolean fromCache);
        public void cancelled();
        public void failed(DownloaderException ex);
    }

    /**
     * Inner, non-static class, so each instance holds a reference to its task; _fromCache is true
     * for text read from disk.
     */
    public class DownloadResult{
        public String _result;
        public boolean _fromCache;
        public DownloadResult(String result, boolean fromCache){ _result = result; _fromCache = fromCache; }
    }
}
