package com.sollario.subscriptionservice.subscription.service.thirdparty.tulo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.io.SavedObjectsIO;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.thirdparty.PaywayUser;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A saved Payway login at start-up: access only with one of the required products.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaywayServiceTest {

    @Test
    public void aSavedUserWithARequiredProductIsLoggedIn() {
        Outcome outcome = start("DIGITAL");
        assertTrue(outcome.successful);
        assertTrue(outcome.service.isLoggedIn);
        assertFalse(outcome.service.hasAccessTokenExpired());
        assertEquals("u1", ((PaywayUser) outcome.service.getUser()).mUserId);
    }

    private static Outcome start(String userProduct) {
        Application app = RuntimeEnvironment.getApplication();
        // The saved token expires an hour from now, so hasAccessTokenExpired stays false; mode 0
        // is MODE_PRIVATE, and commit() writes before returning.
        app.getSharedPreferences(PaywayService.FILE_USER_LOGIN, 0).edit()
                .putString(PaywayService.ACCESS_TOKEN, "token")
                .putLong(PaywayService.EXPIRES, System.currentTimeMillis() + 3600000L)
                .putString(PaywayService.REFRESH_TOKEN, "refresh").commit();
        PaywayUser user = new PaywayUser();
        user.mUserId = "u1";
        // The user holds "DIGITAL" and the required product is "digital"; the login still
        // succeeds, so the product match ignores case.
        user.mProducts = new ArrayList<>(Arrays.asList(userProduct));
        SavedObjectsIO.saveToFile(app, user, PaywayService.FILE_USER);

        Outcome outcome = new Outcome();
        outcome.service = new PaywayService(app, new AppConfig_SubscriptionModule(), "client", "secret", "oid");
        // Set after the constructor and before loadUserCredentials, so the check runs against this
        // list.
        outcome.service.mRequiredProducts = new ArrayList<>(Arrays.asList("digital"));
        outcome.service.mExternalListener = outcome;
        // The caller asserts right after this returns, so a saved login is reported before
        // loadUserCredentials returns.
        outcome.service.loadUserCredentials();
        return outcome;
    }

    private static class Outcome implements Listeners.Listener_SubscriptionLogin {
        PaywayService service;
        boolean successful;
        SubscriptionService.LOGIN_FAILURE reason;

        @Override public void successful() { successful = true; }
        /**
         * Only the reason is kept; the status text is dropped.
         */
        @Override public void failed(SubscriptionService.LOGIN_FAILURE reason, String status) { this.reason = reason; }
    }
}
