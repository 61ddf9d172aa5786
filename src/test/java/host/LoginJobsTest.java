package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Subscription, login and purchase jobs, from the app's start, against the content server's login
 * publication, whose config locks the reader behind a SollaRio login and sells a reader subscription
 * through Google Play.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private final AppHost mHost = new AppHost("login");

    @Before
    public void openTheEpaper() throws Exception {
        mHost.start();
        mHost.step("tap:Agree");
        mHost.step("tap:Howto");
        mHost.expectTop(MixedMainActivity.class);
        mHost.step("tap:Menu");
        mHost.step("tap:E-paper");
        mHost.expect("Subscriber login");
    }

    @After
    public void stop() {
        mHost.stop();
    }

    @Test
    public void aGooglePurchaseTheStoreRefusesLeavesTheReaderLocked() throws Exception {
        mHost.step("tap:id/subscriptionsLogin_subscribeButton");
        mHost.expect("com.sollario.droid.foodandtravel.reader.monthly");
        mHost.step("tap:id/rowPurchaseButton");
        mHost.expectToast("The purchase did not complete.");

        mHost.step("back");
        mHost.expect("Subscriber login");
        assertEquals(SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN, app().requiresPurchase(ReaderManager.findEdition("E1")));
    }

    @Test
    public void onlyTheRightPasswordOpensTheEpaperAndLoggingOutLocksItAgain() throws Exception {
        mHost.step("type:id/subscriptionsLogin_username=reader@example.com");
        mHost.step("type:id/subscriptionsLogin_password=wrong");
        mHost.step("tap:id/subscriptionsLogin_loginButton");
        mHost.expectToast("The username or password is wrong.");
        mHost.expect("Subscriber login");

        mHost.step("type:id/subscriptionsLogin_password=tagliatelle");
        mHost.step("tap:id/subscriptionsLogin_loginButton");
        mHost.expectToast("You are logged in.");
        assertTrue(mHost.waitUntil(AppHost.PATIENCE, () -> mHost.top().getClass().getSimpleName().startsWith("Activity_Mixed_Reader")));
        assertEquals(SubscriptionsHelper.LOGIN_STATUS.VERIFIED, app().requiresPurchase(ReaderManager.findEdition("E1")));

        while (!(mHost.top() instanceof MixedMainActivity)) {
            mHost.step("back");
        }
        mHost.step("tap:Menu");
        mHost.step("tap:My account");
        mHost.expect("reader@example.com");
        mHost.step("tap:id/subscriptionsLogin_loginButton");
        mHost.expect("Do you want to log out?");
        mHost.step("tap:OK");
        assertFalse(app().mSubscriptionsHelper.canAccessReader());
        assertEquals(SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN, app().requiresPurchase(ReaderManager.findEdition("E1")));
    }

    private static MustacheApplication app() {
        return (MustacheApplication) RuntimeEnvironment.getApplication();
    }
}
