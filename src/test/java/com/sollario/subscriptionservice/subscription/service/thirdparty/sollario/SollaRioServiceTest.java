package com.sollario.subscriptionservice.subscription.service.thirdparty.sollario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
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
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * SollaRio logins against a login server on 127.0.0.1: what the answer unlocks, why a login is
 * refused, and the re-login once the saved login has expired.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SollaRioServiceTest {

    private HttpServer server;
    private String loginUrl;
    /**
     * These three are written on the server's handler thread and read on the test thread, hence
     * volatile.
     */
    private volatile String answer;
    private volatile int logins;
    private volatile JSONObject lastBody;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, and loginUrl is built from the port actually
        // bound; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", x -> {
            try {
                // A body that is not JSON leaves lastBody null instead of failing the request.
                lastBody = new JSONObject(read(x.getRequestBody()));
            } catch (Exception ex) {
                lastBody = null;
            }
            // Counts every request; the expiry test tells a new login from a saved one by it.
            logins++;
            // The test must set answer before its login; every request gets it back unchanged with
            // status 200.
            byte[] b = answer.getBytes("UTF-8");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        loginUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/login";
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void aLoginUnlocksWhatTheAnswerGrants() throws Exception {
        answer = "{\"access\":true,\"publications\":[\"P1\"],\"editions\":[\"E9\"],\"userID\":\"c42\",\"ttl\":60}";
        HashMap<String, Boolean> unlocks = new HashMap<>();
        unlocks.put("reader", true);
        SollaRioService service = service(unlocks);
        // Nothing is unlocked before a login.
        assertFalse(service.hasUnlocks("reader"));

        Outcome outcome = new Outcome();
        service.login("ann", "secret", outcome, "P1");
        outcome.await();

        assertTrue(outcome.successful);
        // The request body carries the username under the node the string resource names.
        assertEquals("ann", lastBody.getString(app.getString(R.string.subscriptions_login_node_username)));
        assertTrue(service.isLoggedIn);
        // The flag tells a publication (true) from an edition (false): P1 came as a publication,
        // E9 as an edition.
        assertTrue(service.canAccess("P1", true));
        assertFalse(service.canAccess("P2", true));
        assertTrue(service.canAccess("E9", false));
        assertEquals("c42", service.mCustomerID);
        // Unlock names match regardless of case: "reader" is configured and "Reader" is asked; an
        // unconfigured name stays locked.
        assertTrue(service.hasUnlocks("Reader"));
        assertFalse(service.hasUnlocks("comments"));
        assertFalse(service.hasAuthorisationExpired());
    }

    @Test
    public void refusedLoginsSayWhy() throws Exception {
        // A refusal with an errorMessage fails as FAILED_CUSTOM and passes the message on as the
        // status.
        answer = "{\"access\":false,\"errorMessage\":\"Account locked\"}";
        Outcome locked = new Outcome();
        SollaRioService service = service(null);
        service.login("ann", "secret", locked);
        locked.await();
        assertEquals(SubscriptionService.LOGIN_FAILURE.FAILED_CUSTOM, locked.reason);
        assertEquals("Account locked", locked.status);
        assertFalse(service.isLoggedIn);

        // A granted login that unlocks no publication fails as a bad username or password when no
        // unlocks are configured.
        answer = "{\"access\":true,\"publications\":[]}";
        Outcome nothing = new Outcome();
        service(null).login("ann", "secret", nothing);
        nothing.await();
        assertEquals(SubscriptionService.LOGIN_FAILURE.FAILED_BAD_USERPASS, nothing.reason);

        HashMap<String, Boolean> appLock = new HashMap<>();
        // With the app unlock configured, the same empty grant succeeds.
        appLock.put("app", true);
        Outcome appLevel = new Outcome();
        service(appLock).login("ann", "secret", appLevel);
        appLevel.await();
        assertTrue(appLevel.successful);

        Outcome noPassword = new Outcome();
        // No await: an empty password fails before any request is made.
        service(null).login("ann", "", noPassword);
        assertEquals(SubscriptionService.LOGIN_FAILURE.FAILED_NO_PASSWORD, noPassword.reason);
    }

    @Test
    public void aSavedLoginPastItsExpiryLogsInAgain() throws Exception {
        answer = "{\"access\":true,\"publications\":[\"P1\"],\"ttl\":60}";
        // One minute in the past, so the saved login counts as expired.
        String past = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000L));
        // Mode 0 is MODE_PRIVATE; commit() writes before returning, so the service sees these
        // values.
        app.getSharedPreferences("sollaRioLogin", 0).edit()
                .putString("user", "ann").putString("password", "secret")
                .putString("publications", "[\"P1\"]").putString("editions", "[]")
                .putString("expiryDate", past).commit();

        SollaRioService expired = service(null);
        Outcome again = new Outcome();
        // loadUserCredentials takes no listener, so the outcome is set on the field first.
        expired.mExternalListener = again;
        expired.loadUserCredentials();
        again.await();
        assertTrue(again.successful);
        // One request: the expired login was made again with the saved user and password.
        assertEquals(1, logins);

        // the new login saved a fresh expiry, so the next start needs no request
        SollaRioService fresh = service(null);
        Outcome cached = new Outcome();
        fresh.mExternalListener = cached;
        // No await: a saved login that has not expired reports success right away.
        fresh.loadUserCredentials();
        assertTrue(cached.successful);
        assertTrue(fresh.canAccess("P1", true));
        // Still one request in all.
        assertEquals(1, logins);
    }

    private SollaRioService service(HashMap<String, Boolean> unlocks) {
        AppConfig_SubscriptionModule module = new AppConfig_SubscriptionModule();
        module.mUnlocks = unlocks;
        final String url = loginUrl;
        // The anonymous subclass's initialiser sets mRootUrl only after SollaRioService's
        // constructor has run, so the constructor still sees the former value.
        return new SollaRioService(app, module) {{
            mRootUrl = url;
        }};
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static class Outcome implements Listeners.Listener_SubscriptionLogin {
        volatile boolean successful;
        volatile SubscriptionService.LOGIN_FAILURE reason;
        volatile String status;

        @Override public void successful() { successful = true; }

        @Override public void failed(SubscriptionService.LOGIN_FAILURE reason, String status) {
            this.reason = reason;
            this.status = status;
        }

        void await() throws InterruptedException {
            // At most 500 rounds of 20 ms, about 10 seconds, idling the main looper each round so
            // callbacks posted there run; it ends early on either outcome and never fails by
            // itself, so a timeout shows in the asserts that follow.
            for (int i = 0; i < 500 && !successful && reason == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
    }
}
