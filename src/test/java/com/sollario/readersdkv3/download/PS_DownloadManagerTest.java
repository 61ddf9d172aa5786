package com.sollario.readersdkv3.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollario.readersdkv3.core.PS_URLs;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.sql.models.PS_EditionModel;
import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Downloading a whole edition through the application's download manager, from a local server
 * standing in for the editions host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = V3_Application.class)
public class PS_DownloadManagerTest {

    /**
     * The server sends this header, and the stored edition should carry it as lastModified.
     */
    private static final String LAST_MODIFIED = "Mon, 01 Jan 2024 06:00:00 GMT";

    /**
     * Filled with (byte) i, so the pattern repeats every 256 bytes. The byte-for-byte check then
     * catches truncated or shifted writes.
     */
    private final byte[] pdf = new byte[20000];
    private HttpServer server;
    private String editionUrl;
    private V3_Application application;
    private PS_DownloadManager downloadManager;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < pdf.length; i++) {
            pdf[i] = (byte) i;
        }
        // Port 0 lets the system choose a free port; backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only E1's pdf is served. Every other path gets 404, which is what makes E2 fail.
                if (exchange.getRequestURI().getPath().equals("/E1/edition.pdf")) {
                    exchange.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
                    exchange.sendResponseHeaders(200, pdf.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(pdf);
                    out.close();
                } else {
                    // A length of -1 sends no body.
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                }
            }
        });
        server.start();
        // EDITION_URL is static and shared. It is saved here and restored in tearDown so other
        // tests see the real host.
        editionUrl = PS_URLs.EDITION_URL;
        PS_URLs.EDITION_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        application = (V3_Application) RuntimeEnvironment.getApplication();
        downloadManager = application.getDownloadManager();
    }

    @After
    public void tearDown() {
        PS_URLs.EDITION_URL = editionUrl;
        server.stop(0);
    }

    @Test
    public void queuedEditionIsDownloadedAndMarkedFinished() throws Exception {
        downloadManager.downloadEdition(edition("E1"), application, true);
        waitForDownloads();

        PS_EditionModel stored = downloadManager.getEditionDataSource().getEdition("E1");
        // Finished is state 4 with progress 100. The page count comes from the edition's "8".
        assertEquals(4, stored.download_state);
        assertEquals(100, stored.downloadProgress);
        assertEquals(8, stored.pageCount);
        assertEquals(LAST_MODIFIED, stored.lastModified);
        assertArrayEquals(pdf, Files.readAllBytes(new File(application.getFullEditionPath("E1")).toPath()));
    }

    @Test
    public void failedDownloadIsPausedAndLeavesNoFile() throws Exception {
        downloadManager.downloadEdition(edition("E2"), application, true);
        waitForDownloads();

        // A failed download ends in state 1, the same state pauseDownload sets, with no file left
        // behind.
        assertEquals(1, downloadManager.getEditionDataSource().getEdition("E2").download_state);
        assertFalse(new File(application.getFullEditionPath("E2")).exists());
        assertFalse(downloadManager.downloadInProgress());
    }

    @Test
    public void pausedDownloadIsStoppedAndLeavesNoFile() throws Exception {
        downloadManager.downloadEdition(edition("E1"), application, true);
        // Pausing straight after queueing stops the download before the file is complete.
        downloadManager.pauseEdition("E1");
        waitForDownloads();

        assertEquals(1, downloadManager.getEditionDataSource().getEdition("E1").download_state);
        assertFalse(new File(application.getFullEditionPath("E1")).exists());
        assertFalse(downloadManager.downloadInProgress());
    }

    @Test
    public void pausedEditionRequestedDuringAnotherDownloadIsDownloadedAfterIt() throws Exception {
        downloadManager.downloadEdition(edition("E1"), application, true);
        downloadManager.pauseEdition("E1");
        waitForDownloads();
        // E1 is requested while E2 is still downloading. It waits and runs afterwards, ending
        // finished although it was paused earlier.
        downloadManager.downloadEdition(edition("E2"), application, true);
        downloadManager.downloadEdition(edition("E1"), application, true);
        waitForDownloads();

        assertEquals(4, downloadManager.getEditionDataSource().getEdition("E1").download_state);
    }

    private PS_Edition edition(String guid) {
        PS_Edition edition = new PS_Edition();
        edition.editionguid = guid;
        edition.pubguid = "P1";
        edition.name = "Monday";
        edition.date = "2024-01-01";
        edition.pubName = "Test Paper";
        edition.pages = "8";
        return edition;
    }

    /**
     * Polls for up to 10 s, idling the main looper each round so posted callbacks run. The final
     * idle flushes callbacks posted after the last check. A timeout does not fail here; the
     * assertions that follow do.
     */
    private void waitForDownloads() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (downloadManager.downloadInProgress() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
