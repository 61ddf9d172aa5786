package com.sollario.subscriptionservice.subscription.service.thirdparty.webcirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The WebCirix login server's reply as the service reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebCirixServiceTest {

    @Test
    public void anErrorPageInsteadOfTheLoginAnswerFailsTheLogin() {
        Application app = RuntimeEnvironment.getApplication();
        WebCirixService service = new WebCirixService(app, new AppConfig_SubscriptionModule());
        final SubscriptionService.LOGIN_FAILURE[] reason = new SubscriptionService.LOGIN_FAILURE[1];
        final boolean[] successful = new boolean[1];
        service.mExternalListener = new Listeners.Listener_SubscriptionLogin() {
            @Override public void successful() { successful[0] = true; }
            @Override public void failed(SubscriptionService.LOGIN_FAILURE failure, String status) { reason[0] = failure; }
        };
        SubscriptionResponse response = new SubscriptionResponse();
        response.mStatusCode = 502;
        response.mContent = "<html><body>Bad Gateway</body></html>";

        service.parseResponse(response);

        assertFalse(successful[0]);
        assertEquals(SubscriptionService.LOGIN_FAILURE.FAILED_BAD_RESPONSE, reason[0]);
    }
}
