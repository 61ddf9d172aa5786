package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sollario.infinitypro.activity.InboxActivity;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.activity.Activity_Mixed_RelatedArticle;
import com.sollario.mustachetest.component.push.GenericReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/**
 * Push notifications, on the content server's push publication (PushSuite keys in its config): registration,
 * a received push and the geofences' notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private final AppHost mHost = new AppHost("push");

    @After
    public void stop() {
        mHost.stop();
    }

    /** Consent, then the question whether to receive notifications, answered with the button given. */
    private void startToPushQuestion(String answer) throws Exception {
        mHost.start();
        mHost.step("tap:Agree");
        mHost.expect("Do you want to receive notifications?");
        mHost.step("tap:" + answer);
    }

    @Test
    public void notificationsSwitchedOnInTheSettingsRegisterTheDeviceAndShowItsToken() throws Exception {
        startToPushQuestion("Cancel");
        mHost.step("tap:Howto");
        mHost.step("tap:Menu");
        mHost.step("tap:Settings");
        mHost.step("tap:Notifications");
        mHost.step("tap:id/settings_notifications_switch");
        // The app explains, then Android asks for the phone-state permission.
        mHost.step("tap:OK");
        mHost.step("allow");
        mHost.expectToast("Registered for notifications.");
        assertEquals(1, mHost.mServer.mPushTokens.size());
        JSONObject registration = mHost.mServer.mPushTokens.get(0);
        assertEquals("sample-key", registration.getString("key"));
        assertEquals("1001", registration.getString("applicationid"));
        assertEquals(2, registration.getInt("platformID"));
        // The app's own server keeps the same token.
        assertTrue(mHost.waitUntil(AppHost.PATIENCE, () -> mHost.mServer.mPushRegistrations.size() == 1));
        assertEquals(registration.getString("token"), mHost.mServer.mPushRegistrations.get(0).get("token"));
        mHost.step("back");
        mHost.step("back");
        mHost.step("tap:Menu");
        mHost.step("tap:Settings");
        mHost.expect("Push token", registration.getString("token"));
    }

    @Test
    public void aReceivedPushOpensItsArticleInTheRunningAppAndItsPageAfterAColdStart() throws Exception {
        startToPushQuestion("OK");
        mHost.step("tap:OK");
        mHost.step("allow");
        mHost.expectToast("Registered for notifications.");
        mHost.step("tap:Howto");
        mHost.step("push:id=7;message=A weekend in the Alps;deepLink=http://127.0.0.1:8765/get_article_by_key.aspx?key=a3");
        mHost.step("notification:A weekend in the Alps");
        mHost.expectTop(Activity_Mixed_RelatedArticle.class);
        mHost.expect("The train climbs through the valley.");
        mHost.step("push:id=9;message=Slow travel by boat;deepLink=http://127.0.0.1:8765/get_article_by_key.aspx?key=a4");
        mHost.step("notification:Slow travel by boat");
        mHost.expect("The ferry leaves at dusk.");
        // With the app closed, a push whose link is not an article opens its page through the splash.
        mHost.step("close");
        mHost.step("push:id=8;message=Winter offer;deepLink=http://127.0.0.1:8765/offers/winter.json");
        mHost.step("notification:Winter offer");
        mHost.expectTop(Activity_Mixed_FragmentHolderPro.class);
        mHost.expect("A year of the magazine at half price until Sunday.");
    }

    @Test
    public void theRunningAppTakesForwardedPushesFromItselfOnly() throws Exception {
        startToPushQuestion("Cancel");
        mHost.step("tap:Howto");
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // The running screen's own receiver for the action the app forwards a tapped push with.
            if (wrapper.getIntentFilter().hasAction(GenericReceiver.class.getCanonicalName())
                    && !(wrapper.getBroadcastReceiver() instanceof GenericReceiver)) {
                receivers++;
                assertTrue("registered exported", (wrapper.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
        assertEquals(1, receivers);
    }

    @Test
    public void theOlderOfTwoReceivedPushesOpensItsOwnArticle() throws Exception {
        startToPushQuestion("OK");
        mHost.step("tap:OK");
        mHost.step("allow");
        mHost.expectToast("Registered for notifications.");
        mHost.step("tap:Howto");
        mHost.step("push:id=7;message=A weekend in the Alps;deepLink=http://127.0.0.1:8765/get_article_by_key.aspx?key=a3");
        mHost.step("push:id=9;message=Slow travel by boat;deepLink=http://127.0.0.1:8765/get_article_by_key.aspx?key=a4");
        mHost.step("notification:A weekend in the Alps");
        mHost.expectTop(Activity_Mixed_RelatedArticle.class);
        mHost.expect("The train climbs through the valley.");
    }

    @Test
    public void enteringAGeofenceNotifiesOnceAndItsTapOpensTheInbox() throws Exception {
        startToPushQuestion("Cancel");
        mHost.step("tap:Howto");
        // The geofences were downloaded (and kept) to be added.
        assertTrue(mHost.waitUntil(AppHost.PATIENCE, () -> RuntimeEnvironment.getApplication().getFileStreamPath("fences.bodge").exists()));
        mHost.step("location:38.7069,-9.1459");
        mHost.step("notification:Fresh sardines at the Ribeira market");
        mHost.expectTop(InboxActivity.class);
        mHost.expect("http://127.0.0.1:8765/geo/ribeira.html");
        // The push is in the inbox now: leaving and entering again brings no second notification.
        mHost.step("location:38.7500,-9.2000");
        mHost.step("location:38.7069,-9.1459");
        assertFalse(mHost.texts().contains("Notification:"));
    }
}
