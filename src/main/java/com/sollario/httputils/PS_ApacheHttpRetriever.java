/*
 * Fetches a URL's body as one string on a background thread and keeps a copy per URL under the
 * app's feeds folder for offline use. doInBackground chooses between network and disk: with
 * forceUseCache an existing disk copy wins, otherwise connect performs a GET, a successful body is
 * written by saveToDisk, and a failed request or missing network falls back to getFromDisk when
 * useCache allows it. onPostExecute then hands a non-empty string to the listener's finished and
 * anything else to cancelled. generateFileName and getFromDisk build the disk path with the same
 * formula, so both must change together.
 */
package com.sollario.httputils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Single-use task: the listener is dropped after the first result, and the params given to execute
 * are ignored because the URL comes from the constructor.
 */
public class PS_ApacheHttpRetriever extends AsyncTask<Object, Integer, String> {

    private static String TAG = "PS_HttpRetriever";
    private Context context;
    private ApacheHttpRetrieverListener listener;
    private String deviceString;
    private String urlStr;
    /**
     * Defaults to falling back on the disk copy; change it with setUseCache before the task runs.
     */
    private Boolean useCache = true;
    /**
     * Only the five-argument constructor sets this; when true, a stored copy is returned without
     * any request.
     */
    private Boolean forceUseCache = false;

    public PS_ApacheHttpRetriever(Context context,
            String urlStr, String deviceString, ApacheHttpRetrieverListener listener) {
        this.context = context;
        this.listener = listener;        
        this.urlStr = urlStr;       
        // A null deviceString leaves the field null, which getUserAgentString then renders as the
        // text "null".
        if (deviceString != null) {
            this.deviceString = deviceString;
        }
    }

    public PS_ApacheHttpRetriever(Context context,
            String urlStr, String deviceString, Boolean forceCache, ApacheHttpRetrieverListener listener) {
        this.context = context;            
        this.urlStr = urlStr;
        this.forceUseCache = forceCache;
        this.listener = listener;
        if (deviceString != null) {
            this.deviceString = deviceString;
        }
    }

    /**
     * Returns the response body with its line breaks removed, because readLine drops them and the
     * lines are appended back to back; a missing entity or an I/O error yields null.
     */
    private String connect(String url) {

        try {

            HttpClient httpclient = new DefaultHttpClient();

            String useragent = getUserAgentString();

            // The header is sent only when the use_user_agent string resource parses as true,
            // compared case-insensitively; any other text skips it.
            if (Boolean.parseBoolean(context.getString(R.string.use_user_agent))) {
                httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, useragent);
            }

            HttpGet httpget = new HttpGet(url);

            HttpResponse response = httpclient.execute(httpget);
            int statusCode = response.getStatusLine().getStatusCode();
            // For example, a 304 or a 404 returns null here, and doInBackground treats that like a
            // network failure and answers from disk.
            if (statusCode < 200 || statusCode >= 300) {
                return null;
            }
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream is = entity.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                is.close();
                String result = sb.toString();
                is.close();

                return result;

            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return null;
    }

    @Override
    protected String doInBackground(Object... params) {

        try {
            if (PS_HttpUtils.isNetworkAvailable(context)) {
                String cachedString = null;

                //try cached disk
                if (forceUseCache) {
                    // A missing file gives null, so execution falls through to a live request.
                    cachedString = getFromDisk(context, urlStr);

                    if (cachedString != null) {
                        return getFromDisk(context, urlStr);
                    }
                }

                String result = connect(urlStr);

                // When connect returned null, the disk copy is used instead, if caching is allowed.
                if (result == null) {
                    return useCache ? getFromDisk(context, urlStr) : null;
                }
                // Only a successful, non-null body overwrites the cached copy.
                saveToDisk(context, result, urlStr);

                return result;

            } else if (useCache) {
                return getFromDisk(context, urlStr);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return null;
    }

    private static final String FEED_FILE_LOCATION = "feeds";

    public static String generateFileName(Context ctx, String urlStr) {

        String folderStr = ctx.getFilesDir() + "/" + FEED_FILE_LOCATION + "//";

        File folder = new File(folderStr);
        folder.mkdirs();

        String fileStr = folderStr + normalizeUrl(urlStr) + ".xml";

        return fileStr;
    }
    
        /**
     * Save/Cache result to device disk.
     * @param urlStr String URL
     * @param result String result from HTTP call.
     */

    private static void saveToDisk(Context ctx, String result, String urlStr) {
        String filename = generateFileName(ctx, urlStr);

        File file = new File(filename);
        try {
            // createNewFile does nothing when the file already exists; FileOutputStream then
            // truncates it, so each save replaces the whole previous copy, encoded in the platform
            // default charset.
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            fOut.write(result.getBytes());

            fOut.close();

        }
        catch (IOException e) {
            // A write failure is only logged, and the fetched result is still returned to the
            // caller.
            e.printStackTrace();
        }

    }

        /**
     * Loads the cached result for the given URL from disk.
     *
     * @param urlStr String URL
     *
     * @return String cached content if found on disk, otherwise NULL.
     */
    private static String getFromDisk(Context ctx, String urlStr) {

        // Uses the same path formula as generateFileName but does not create the folder.
        String folderStr = ctx.getFilesDir() + "/" + FEED_FILE_LOCATION + "//";

        String filename = folderStr + normalizeUrl(urlStr) + ".xml";

        File file = new File(filename);
        String result = null;

        if (file.exists()) {
            // From here on a read failure returns the empty string instead of null, which
            // onPostExecute also reports as cancelled.
            result = "";
            try {
                FileInputStream fI = new FileInputStream(file);
                byte[] input = new byte[fI.available()];

                while (fI.read(input) > 0) {

                }

                // Decodes with the platform default charset, the same one saveToDisk's getBytes
                // used.
                result = result+ new String(input);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // An empty string, whether from a blank body or a failed disk read, goes to cancelled just
        // like null.
        if (result != null) {
            if (result.length() > 0) {
                listener.finished(result);
            } else {
                listener.cancelled();
            }
        } else {
            listener.cancelled();
        }

        // Releases the caller's listener once the single result has been delivered.
        listener = null;

    }

    /**
     * Builds a descriptor separated by '#'; for a 720x1280 medium-density screen it ends
     * "#width:720#height:1280#density:medium#", preceded by the device string, the Android release
     * and the app version. Any exception, such as a failed package lookup, returns null.
     */
    protected String getUserAgentString() {

        String useragent = null;

        try {

            String deviceStr = deviceString + "#";

            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            String androidVer = "Android:" + Build.VERSION.RELEASE;
            String peepVer = "#ExampleApp:v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String width = "#width:" + display.getWidth();
            String height = "#height:" + display.getHeight();

            String density = "#density:";

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            switch (metrics.densityDpi) {

            case DisplayMetrics.DENSITY_LOW:
                density = density + "low";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = density + "medium";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = density + "high";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = density + "xhigh";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                density = density + "xxhigh";
                break;
            // Densities not listed above, such as tvdpi, are reported as high.
            default:
                density = density + "high";
            }

            useragent = deviceStr + androidVer + peepVer + width + height + density + "#";

        } catch (Exception e) {
        }

        return useragent;
    }

    public void setUseCache(Boolean useCache) {
        this.useCache = useCache;
    }

    // strips dots and slashes so the URL can be used as a file name
    private static String normalizeUrl(String url) {
        // Only dots and slashes are removed, so URLs that differ only in those characters share
        // one file, and characters such as ':' or '?' stay in the name.
        return url.replace(".", "").replace("/", "");
    }

    public interface ApacheHttpRetrieverListener {
        void cancelled();

        void finished(String feed);
    }
}
