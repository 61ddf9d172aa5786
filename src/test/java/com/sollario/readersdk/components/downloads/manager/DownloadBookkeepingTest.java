package com.sollario.readersdk.components.downloads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.DownloadStub;
import com.sollario.readersdk.components.objects.ZipDownloadStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;

/**
 * Edition zips go through Android's DownloadManager; the reader keeps a row per download and
 * passes progress, completion and failure to the listeners of that uri.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadBookkeepingTest {

    private static final String ZIP = "http://127.0.0.1:1/zips/E1.zip";

    private SollarioDownloadManager manager;
    private DownloadManager system;
    private final ArrayList<String> heard = new ArrayList<String>();
    private ZipDownloadStub stub;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        manager = new SollarioDownloadManager(application, new Handler(Looper.getMainLooper()));
        system = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        stub = new ZipDownloadStub();
        stub.mZipUrl = ZIP;
    }

    /**
     * Each callback appends one line to heard, so the assertions check call order by index. The
     * failure line uses the error's string form, e.g. "failed EXCEPTION".
     */
    private Listeners.ManagedDownloadListener listener() {
        return new Listeners.ManagedDownloadListener() {
            @Override
            public void progressUpdate(int percentage, ZipDownloadStub downloaderStub) {
                heard.add("progress " + percentage);
            }

            @Override
            public void downloadComplete(long downloadID, String path, ZipDownloadStub downloaderStub) {
                heard.add("complete " + path);
            }

            @Override
            public void downloadFailed(ZipDownloadStub downloaderStub, DownloaderException e) {
                heard.add("failed " + e.error());
            }
        };
    }

    /**
     * Fails unless exactly one row is listed under "downloadmanager", then returns that row.
     */
    private DownloadStub onlyWaiting() {
        ArrayList<DownloadStub> waiting = manager.queryForWaitingDownloads("downloadmanager");
        assertEquals(1, waiting.size());
        return waiting.get(0);
    }

    @Test
    public void aDownloadIsRecordedReportsProgressAndCompletes() {
        manager.download(ZIP, "edition", "Reader E1", listener(), stub);
        // download posts work to the main looper, and the row and the downloading flag exist only
        // after it has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(manager.isDownloading(ZIP));
        DownloadStub row = onlyWaiting();
        assertEquals(ZIP, row.uri);
        // Status is 1 while the download is queued. Completion moves it to 7.
        assertEquals(1, row.status);

        // The shadow request stands in for the system DownloadManager's record. The test sets the
        // status and byte counts that the observer reads.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(system).getRequest(row.id));
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(200);
        request.setBytesSoFar(50);
        // Calling onChange directly stands in for the content observer firing. 50 of 200 bytes
        // gives "progress 25".
        manager.mDownloadObserver.onChange(false);
        assertEquals("progress 25", heard.get(0));

        // The path reaches the listener unchanged.
        manager.downloadComplete(row.id, "file:///downloads/E1.download", ZIP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("complete file:///downloads/E1.download", heard.get(1));
        assertFalse(manager.isDownloading(ZIP));
        // The row survives completion with status 7 and stays until deleteDataFromDatabase removes
        // it.
        assertEquals(7, onlyWaiting().status);

        manager.deleteDataFromDatabase(row.id);
        assertTrue(manager.queryForWaitingDownloads("downloadmanager").isEmpty());
    }

    @Test
    public void aCancelledDownloadIsForgottenAndReported() {
        manager.download(ZIP, "edition", "Reader E1", listener(), stub);
        shadowOf(Looper.getMainLooper()).idle();
        // This unrelated row, filed under "other", shows that cancelling removes only the
        // cancelled download's rows.
        manager.saveDataToDatabase(99, "http://127.0.0.1:1/other", "", "", 1, "other");

        manager.cancelDownload(ZIP, new DownloaderException(DownloaderException.ERROR.EXCEPTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("failed EXCEPTION", heard.get(0));
        assertFalse(manager.isDownloading(ZIP));
        assertTrue(manager.queryForWaitingDownloads("downloadmanager").isEmpty());
        assertEquals(1, manager.queryForWaitingDownloads("other").size());
    }
}
