package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderHelpScreen;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each login provider a config's Subscriptions can name, from the app's start, against the content
 * server's sample publication of that provider (acs, mg2, ifj, webcirix, payway: the login sample with the
 * reader locked behind that provider's login).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginProvidersJobsTest {

    /**
     * Stays null until a test builds its host. stop() checks for that, because the host depends on
     * the publication.
     */
    private AppHost mHost;

    @After
    public void stop() {
        if (mHost != null) {
            mHost.stop();
        }
    }

    @Test
    public void anAcsLoginOpensTheEpaperAndLoggingOutLocksItAgain() throws Exception {
        logInAndOut("acs");
    }

    @Test
    public void anAcsLoginStoredAtTheLastStartOpensTheEpaperWithoutAsking() throws Exception {
        openTheEpaper("acs");
        mHost.step("type:id/subscriptionsLogin_username=reader@example.com");
        mHost.step("type:id/subscriptionsLogin_password=tagliatelle");
        mHost.step("tap:id/subscriptionsLogin_loginButton");
        expectTheReader();

        // The login stored before the restart opens the reader with no login screen.
        mHost.step("restart");
        mHost.expectTop(MixedMainActivity.class);
        mHost.step("tap:Menu");
        mHost.step("tap:E-paper");
        expectTheReader();
    }

    @Test
    public void anIfjLoginOpensTheEpaperAndLoggingOutLocksItAgain() throws Exception {
        logInAndOut("ifj");
    }

    @Test
    public void aWebCirixLoginOpensTheEpaperAndLoggingOutLocksItAgain() throws Exception {
        logInAndOut("webcirix");
    }

    @Test
    public void aPaywayLoginOpensTheEpaperAndLoggingOutLocksItAgain() throws Exception {
        logInAndOut("payway");
    }

    @Test
    public void theMg2WebLoginOpensAgainOnceClosedAndLogsInAndOut() throws Exception {
        openTheEpaper("mg2");
        // This provider logs in through its own web page instead of the app's form. Closing that
        // page and tapping E-paper again shows it again.
        mHost.expect("mg2/login.html");
        mHost.step("back");
        mHost.step("tap:Menu");
        mHost.step("tap:E-paper");
        mHost.expect("mg2/login.html");
        // An empty password and a wrong one both get the same refusal; only the right one opens
        // the reader.
        mHost.step("form:username=reader@example.com&password=");
        mHost.expect("MG2 does not know this username and password.");
        mHost.step("form:username=reader@example.com&password=wrong");
        mHost.expect("MG2 does not know this username and password.");
        mHost.step("form:username=reader@example.com&password=tagliatelle");
        expectTheReader();

        while (!(mHost.top() instanceof MixedMainActivity)) {
            mHost.step("back");
        }
        mHost.step("tap:Menu");
        // This provider logs out from the menu's Log out item, not from My account.
        mHost.step("tap:Log out");
        mHost.expect("Do you want to log out?");
        mHost.step("tap:OK");
        assertFalse(app().mSubscriptionsHelper.canAccessReader());
        assertEquals(SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN, app().requiresPurchase(ReaderManager.findEdition("E1")));
    }

    /** The app starts on the publication and E-paper asks for the login. */
    private void openTheEpaper(String publication) throws Exception {
        mHost = new AppHost(publication);
        LoginJobsTest.openTheEpaper(mHost);
    }

    /**
     * On the app's login screen an empty password and a wrong one are refused, the right one opens the
     * E-paper; after logging out in My account, E-paper asks for the login again.
     */
    private void logInAndOut(String publication) throws Exception {
        openTheEpaper(publication);
        mHost.expect("Subscriber login");
        mHost.step("type:id/subscriptionsLogin_username=reader@example.com");
        // Only the username is typed, so the first try is refused for the missing password.
        mHost.step("tap:id/subscriptionsLogin_loginButton");
        mHost.expectToast("Please enter your password.");
        mHost.step("type:id/subscriptionsLogin_password=wrong");
        mHost.step("tap:id/subscriptionsLogin_loginButton");
        mHost.expectToast("The username or password is wrong.");

        mHost.step("type:id/subscriptionsLogin_password=tagliatelle");
        mHost.step("tap:id/subscriptionsLogin_loginButton");
        mHost.expectToast("You are logged in.");
        expectTheReader();

        LoginJobsTest.logOut(mHost);
        assertFalse(app().mSubscriptionsHelper.canAccessReader());
        // From My account, back returns to the main screen, where E-paper must again ask for the
        // login.
        mHost.step("back");
        mHost.step("tap:Menu");
        mHost.step("tap:E-paper");
        mHost.expect("Subscriber login");
    }

    /** The reader opens (with its help over it the first time). */
    private void expectTheReader() {
        // Either screen counts, since the help opens over the reader only the first time.
        assertTrue(mHost.texts(), mHost.waitUntil(AppHost.PATIENCE,
                () -> mHost.top() instanceof Activity_Mixed_Reader || mHost.top() instanceof Activity_Mixed_ReaderHelpScreen));
    }

    private static MustacheApplication app() {
        return (MustacheApplication) RuntimeEnvironment.getApplication();
    }
}
