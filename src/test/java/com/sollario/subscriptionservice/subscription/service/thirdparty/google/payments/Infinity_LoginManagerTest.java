package com.sollario.subscriptionservice.subscription.service.thirdparty.google.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollario.subscriptionsdk.managers.login.PS_LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What a payments login (the app's login manager) unlocks from the login server's answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Infinity_LoginManagerTest {

    @Test
    public void anAppWideEndDateUnlocksEveryPublication() {
        Infinity_LoginManager manager = manager();
        Outcome outcome = new Outcome();
        // An enddate under application unlocks any publication key, and the universal subscription
        // carries that date.
        manager.loginResult("ann", "pw", "{\"application\":{\"access\":true,\"enddate\":\"2030-01-01\"}}", outcome);
        assertEquals("success", outcome.result);
        assertTrue(manager.containsKey("any-publication"));
        assertEquals("2030-01-01", manager.get(PS_LoginManager.UNIVERSAL_SUB).end_date);
    }

    @Test
    public void onlyPublicationsMarkedLoggedInAreUnlocked() {
        Infinity_LoginManager manager = manager();
        Outcome outcome = new Outcome();
        // Each publication is taken by its own loggedin flag; publications give no edition credit.
        manager.loginResult("ann", "pw", "{\"application\":{\"access\":true},\"publications\":["
                + "{\"publicationguid\":\"P1\",\"loggedin\":true},{\"publicationguid\":\"P2\",\"loggedin\":false}]}", outcome);
        assertEquals("success", outcome.result);
        assertTrue(manager.containsKey("P1"));
        assertFalse(manager.containsKey("P2"));
        assertFalse(manager.containsCredit("E1"));
    }

    @Test
    public void aRefusedLoginUnlocksNothingAndReplacesAnEarlierOne() {
        Infinity_LoginManager manager = manager();
        manager.loginResult("ann", "pw", "{\"application\":{\"access\":true,\"enddate\":\"2030-01-01\"}}", new Outcome());

        Outcome refused = new Outcome();
        // A refused login clears what the earlier login unlocked instead of keeping it.
        manager.loginResult("ann", "bad", "{\"application\":{\"access\":false}}", refused);
        assertEquals("failure", refused.result);
        assertTrue(manager.isEmpty());
        assertFalse(manager.containsKey("P1"));

        Outcome notJson = new Outcome();
        // An answer that is not JSON fails the same way and leaves the manager empty.
        manager.loginResult("ann", "pw", "<html>error</html>", notJson);
        assertEquals("failure", notJson.result);
        assertTrue(manager.isEmpty());
    }

    /**
     * A fresh manager per test, initialised on Robolectric's application, so no unlock carries
     * over between tests.
     */
    private static Infinity_LoginManager manager() {
        Infinity_LoginManager manager = new Infinity_LoginManager();
        manager.initialise(RuntimeEnvironment.getApplication());
        return manager;
    }

    /**
     * Keeps only "success" or "failure"; the failure message is dropped.
     */
    private static class Outcome implements PS_LoginManager.LoginListener {
        String result;

        @Override public void success() { result = "success"; }
        @Override public void failure(String message) { result = "failure"; }
    }
}
