/*
 * Shows a downloadable puzzle in a web view with a circular progress bar laid over it.
 * loadPuzzle(String) maps the URL to a cache zip path and folder named by its MD5. It opens an
 * already extracted folder if there is one. Otherwise it downloads the zip, or shows an offline
 * page when there is no connection. A finished download leads to unzipFile, which extracts into
 * that folder, deletes the zip and then calls loadPuzzle() to open the first HTML file found.
 * puzzleUrl and fileName carry state between these steps, so loadPuzzle(String) must run before
 * the other methods.
 */
package com.sollario.infinitypro.widget;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.filemanager.PS_UnZipper;
import com.sollario.httputils.lastmodified.PS_LastModifiedDownloader;
import com.sollario.infinitypro.R;
import com.sollario.readersdk.utils.StaticUtils;

import java.io.File;

public class PuzzleView extends RelativeLayout
{
    public static final String TAG = "PuzzleView";

    /**
     * Passed to the web view as its dialog title each time a valid URL is loaded.
     */
    public String mPuzzleName;

    protected InfinityWebView webView;
    protected CircularProgressBar progressBar;

    /**
     * Held as a field so the download object stays referenced while it runs.
     */
    protected PS_LastModifiedDownloader zipDownloader;
    protected PS_LastModifiedDownloader.PS_BinaryFileProgressListener zipProgressListener;
    protected String puzzleUrl;
    /**
     * Absolute zip path under cacheDir/puzzles/, set by loadPuzzle(String) and read by unzipFile,
     * loadPuzzle() and deleteZip.
     */
    protected String fileName;

    public PuzzleView(Context context)
    {
        super(context);
        init(context);
    }

    public PuzzleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * In the layout editor no children are created, so webView and progressBar stay null there.
     */
    protected void init(Context context)
    {
        try
        {
            if (!isInEditMode())
            {
                webView = new InfinityWebView(context);
                LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                webView.setLayoutParams(webViewParams);
                addView(webView);

                progressBar = new CircularProgressBar(context, null);
                int colour = getContext().getResources().getColor(R.color.progressBarColour);
                progressBar.setColor(colour);
                progressBar.setStrokeWidth(5);
                // The one dimension gives the bar's width, its height and its top margin, so the
                // bar is a square set one size below the top edge.
                int radius = (int)getContext().getResources().getDimension(R.dimen.circularProgress_radius);
                LayoutParams progressBarParams = new LayoutParams(radius, radius);
                progressBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                progressBarParams.topMargin = radius;
                progressBar.setLayoutParams(progressBarParams);
                // A max of 100 fits download progress reported as a percentage; the unzip listener
                // may later replace it.
                progressBar.setMax(100);
                addView(progressBar);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * A URL that URLUtil rejects leaves the view unchanged, with no progress bar and no message.
     */
    public void loadPuzzle(String _puzzleUrl)
    {
        try
        {
            if (URLUtil.isValidUrl(_puzzleUrl))
            {
                webView.mDialogTitle = mPuzzleName;
                progressBar.setVisibility(View.VISIBLE);

                puzzleUrl = _puzzleUrl;
                // The downloader may call back off the main thread, so view updates in this
                // listener are posted to the UI thread when needed.
                zipProgressListener = new PS_LastModifiedDownloader.PS_BinaryFileProgressListener()
                {
                    @Override
                    public void updateProgress(final Integer progress)
                    {
                        try
                        {
                            // On the main looper the bar is updated at once; from any other thread
                            // the update is queued with post.
                            if (Looper.getMainLooper().equals(Looper.myLooper()))
                            {
                                progressBar.setProgress(progress);
                            }
                            else
                            {
                                progressBar.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            progressBar.setProgress(progress);
                                        }
                                        catch (Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void finished()
                    {
                        // The unzip starts on whatever thread the downloader uses to report
                        // completion.
                        unzipFile();
                    }

                    // A failed download hides the progress bar and shows the offline page, on the
                    // main thread.
                    @Override
                    public void failed(DownloaderException exception)
                    {
                        PuzzleView.this.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showNotAvailableOffline();
                            }
                        });
                    }
                };
                // The puzzles folder must exist before the downloader writes the zip into it.
                File zipDirectory = new File(webView.cacheDir + "/puzzles/");
                if (!zipDirectory.exists())
                {
                    zipDirectory.mkdirs();
                }
                // Hashing the URL gives each puzzle a fixed name, so the same URL always maps to
                // the same zip and the same extract folder ("<cacheDir>/puzzles/<md5>.zip" and
                // "<cacheDir>/puzzles/<md5>/").
                fileName = webView.cacheDir + "/puzzles/" + StaticUtils.makeMd5(puzzleUrl) + ".zip";
                // A previously extracted puzzle is shown at once, and no download or connectivity
                // check takes place.
                if (!loadPuzzle())
                {
                    if (StaticUtils.isConnected(getContext()))
                    {
                        zipDownloader = new PS_LastModifiedDownloader(getContext(), fileName, false, zipProgressListener);
                        zipDownloader.downloadNow(puzzleUrl);
                        String toast =  getContext().getString(R.string.toasts_downloadingPuzzle) + getContext().getString(R.string.ellipsis);
                        Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // This is the folder that unzipFile extracts into.
                        String extractLocation = webView.cacheDir + "/puzzles/" + StaticUtils.makeMd5(puzzleUrl) + "/";
                        File extractDir = new File(extractLocation);
                        if (extractDir.exists())
                        {
                            loadPuzzle();
                        }
                        else
                        {
                            showNotAvailableOffline();
                            Toast.makeText(getContext(), R.string.errors_puzzleOffline, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Extracts the downloaded zip into the MD5-named folder, moving the progress bar as it goes.
     * Nothing is extracted if the zip file is missing. An unzip error is only printed, and the
     * progress bar stays visible.
     */
    protected void unzipFile()
    {
        try
        {
            String toast =  getContext().getString(R.string.toast_unzipping) + getContext().getString(R.string.ellipsis);
            Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
            String extractLocation = webView.cacheDir + "/puzzles/" + StaticUtils.makeMd5(puzzleUrl) + "/";
            File extractDir = new File(extractLocation);

            if (!extractDir.exists())
            {
                extractDir.mkdirs();
            }
            File zipFile = new File(fileName);
            if (zipFile.exists())
            {
                File outputDir = new File(extractLocation);
                if (!outputDir.exists())
                {
                    outputDir.mkdirs();
                }
                // The unzipper receives the zip's file name and folder separately, plus the target
                // folder.
                PS_UnZipper unzipper = new PS_UnZipper(StaticUtils.makeMd5(puzzleUrl) + ".zip", webView.cacheDir + "/puzzles/", extractLocation, new PS_UnZipper.PS_UnZipListener()
                {
                    @Override
                    public void unZipError(Exception e)
                    {
                        e.printStackTrace();
                    }

                    @Override
                    public void progressBarUpdate(final int progress)
                    {
                        try
                        {
                            if (Looper.getMainLooper().equals(Looper.myLooper()))
                            {
                                progressBar.setProgress(progress);
                            }
                            else
                            {
                                progressBar.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            progressBar.setProgress(progress);
                                        }
                                        catch (Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void progressBarMax(final int max)
                    {
                        try
                        {
                            if (Looper.getMainLooper().equals(Looper.myLooper()))
                            {
                                progressBar.setMax(max);
                            }
                            else
                            {
                                progressBar.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            progressBar.setMax(max);
                                        }
                                        catch (Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void setTotal(int total)
                    {
                    }

                    @Override
                    public void setCurrent(int current)
                    {
                    }

                    @Override
                    public void finishedSuccessfully()
                    {
                        try
                        {
                            deleteZip();
                            loadPuzzle();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
                unzipper.unzip();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when an .htm or .html file sits directly in the extract folder; it then
     * loads that file and hides the progress bar. A missing folder, or one with no such file,
     * returns false. An exception from listing the folder is caught, and the method also returns
     * false.
     */
    protected boolean loadPuzzle()
    {
        boolean loaded = false;

        try
        {
            // Turns "<cacheDir>/puzzles/<md5>.zip" into "<cacheDir>/puzzles/<md5>/", the folder
            // that unzipFile writes to.
            File dir = new File(fileName.replace(".zip", "/"));
            if (dir.exists())
            {
                // File.listFiles gives no fixed order, so when there are several HTML files the
                // one opened is not predictable.
                for (File file : dir.listFiles())
                {
                    if ((file.getName().endsWith(".htm")) || (file.getName().endsWith(".html")))
                    {
                        // Loading a blank page first clears whatever the web view was showing
                        // before the new file loads.
                        webView.loadUrl("about:blank");
                        webView.loadUrl("file:///" + file.getAbsolutePath());
                        progressBar.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return loaded;
    }

    /**
     * The result of delete is ignored, so a zip that cannot be removed stays in the cache.
     */
    protected void deleteZip()
    {
        try
        {
            File zipFile = new File(fileName);
            zipFile.delete();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the progress bar and shows the offline HTML template, with its {CONTENTS} placeholder
     * filled from a second string resource.
     */
    public void showNotAvailableOffline()
    {
        try
        {
            progressBar.setVisibility(View.GONE);
            String offLine = getContext().getString(R.string.offline_puzzle);
            offLine = offLine.replace("{CONTENTS}", getContext().getString(R.string.offline_puzzle_contents));
            // The asset base URL lets relative links in the template resolve to files in the app's
            // assets.
            webView.loadDataWithBaseURL("file:///android_asset/", offLine, "text/html", "utf-8", null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
