package com.sollario.httputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.sollario.httputils.lastmodified.PS_LastModifiedDownloader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The plain HTTP tasks the reader and the purchase API calls go through, against a server on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTasksTest {

    private HttpServer server;
    private String root;
    private String postedMethod, postedType, postedBody;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", x -> respond(x, 200, "<links/>"));
        server.createContext("/missing", x -> respond(x, 404, "gone"));
        server.createContext("/api", x -> {
            postedMethod = x.getRequestMethod();
            postedType = x.getRequestHeaders().getFirst("Content-type");
            postedBody = read(x.getRequestBody());
            respond(x, 200, "{\"ok\":true}");
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void retrieverHandsOnTheBody() throws Exception {
        Recorder r = new Recorder();
        run(new PS_HttpRetriever(RuntimeEnvironment.getApplication(), root + "/feed", r));
        assertEquals("<links/>", r.result);
        assertEquals(0, r.cancelled);
    }

    @Test
    public void anErrorStatusIsCancelledAndV2SaysWhy() throws Exception {
        Recorder r = new Recorder();
        run(new PS_HttpRetriever(RuntimeEnvironment.getApplication(), root + "/missing", r));
        assertNull(r.result);
        assertEquals(1, r.cancelled);

        Recorder r2 = new Recorder();
        run(new PS_HttpRetrieverV2(RuntimeEnvironment.getApplication(), root + "/missing", r2));
        assertEquals(DownloaderException.ERROR.REQUEST_404, r2.failure.error());
        assertEquals(404, r2.failure.getHttpCode());
        assertNull(r2.result);
    }

    @Test
    public void posterSendsTheJsonBody() throws Exception {
        Recorder r = new Recorder();
        JSONObject body = new JSONObject().put("bundle_id", "com.example").put("user_id", "u1");
        run(new PS_HttpPoster(root + "/api", body, r));
        assertEquals("POST", postedMethod);
        assertTrue(postedType.startsWith("application/json"));
        assertEquals("u1", new JSONObject(postedBody).getString("user_id"));
        assertEquals("{\"ok\":true}", r.result);
    }

    @Test
    public void anOfflineDownloadWithCacheAllowedFinishesOnItsFileAndFailsWithoutOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File file = new File(app.getCacheDir(), "kept.zip");
        Files.write(file.toPath(), "zip".getBytes("UTF-8"));
        Recorder kept = new Recorder();
        PS_LastModifiedDownloader download = new PS_LastModifiedDownloader(app, file.getPath(), true, kept);
        download.downloadNow(root + "/feed");
        download.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, kept.finishedFiles);
        assertNull(kept.failure);

        assertTrue(file.delete());
        Recorder none = new Recorder();
        download = new PS_LastModifiedDownloader(app, file.getPath(), true, none);
        download.downloadNow(root + "/feed");
        download.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, none.finishedFiles);
        assertEquals(DownloaderException.ERROR.NO_NETWORK_NOCACHE, none.failure.error());
    }

    private static void run(AsyncTask<Object, Integer, String> task) throws Exception {
        task.execute();
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void respond(HttpExchange x, int code, String body) throws IOException {
        byte[] b = body.getBytes("UTF-8");
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static class Recorder implements PS_HttpRetriever.HttpRetrieverListener,
            PS_HttpRetrieverV2.HttpRetrieverListenerV2, PS_HttpPoster.HttpPosterListener,
            PS_LastModifiedDownloader.PS_BinaryFileProgressListener {
        String result;
        int cancelled, finishedFiles;
        DownloaderException failure;

        @Override public void finished(String result) { this.result = result; }
        @Override public void cancelled() { cancelled++; }
        @Override public void failed(DownloaderException ex) { failure = ex; }
        @Override public void finished() { finishedFiles++; }
        @Override public void updateProgress(Integer progressPercent) { }
    }
}
