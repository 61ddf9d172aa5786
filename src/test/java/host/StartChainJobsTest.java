package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sollario.mustachetest.activity.Activity_Helper;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.activity.MixedMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start chain after the splash (terms, app login, data form, zones, push question, main help), on later
 * starts, after the app was in the background and after Android ended its process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainJobsTest {

    private AppHost mHost = new AppHost();

    @After
    public void stop() {
        mHost.stop();
    }

    @Test
    public void onceTheTermsAreAcceptedALaterStartGoesOnToTheZones() throws Exception {
        mHost = new AppHost("regional");
        mHost.start();
        mHost.step("tap:Agree");
        mHost.step("tap:Continue");
        mHost.expect("Food and Travel North");

        mHost.step("restart");
        mHost.expect("Food and Travel North");
        // The later start skips both the terms and the zone choice.
        assertFalse(mHost.texts().contains("Continue"));
    }

    @Test
    public void aSectionAppShowsItsHelpOnlyOnTheFirstStart() throws Exception {
        mHost.start();
        mHost.step("tap:Agree");
        // The help shows on the first start after the terms.
        mHost.expectTop(Activity_Helper.class);
        mHost.step("tap:Howto");
        mHost.expectTop(MixedMainActivity.class);

        mHost.step("restart");
        mHost.step("tap:Travel");
        mHost.expect("A weekend in the Alps");
        // After a restart the sections come at once, with no help before them.
        assertTrue(mHost.top() instanceof MixedMainActivity);
    }

    @Test
    public void aReaderRestoredInANewProcessRelaunchesIntoTheApp() throws Exception {
        mHost.openLatestEdition();
        mHost.step("tap:Cancel");
        mHost.expectTop(Activity_Mixed_Reader.class);

        mHost.step("recreate");
        // A reader restored without the app's state goes back to the main activity instead.
        mHost.expectTop(MixedMainActivity.class);
        mHost.expect("Ten dishes to try in Lisbon");
    }

    @Test
    public void theAppLoginGateClosesTheAppWithoutAccessAndOpensItWithTheRightLogin() throws Exception {
        mHost = new AppHost("applogin");
        mHost.start();
        mHost.step("tap:Agree");
        mHost.expect("Subscriber login");
        mHost.step("back");
        // Backing out of the login gate leaves only the closed screen.
        assertTrue(mHost.texts(), mHost.texts().startsWith("The app is closed."));

        mHost.step("restart");
        // The terms are not asked again; the login gate is.
        logIn();
        mHost.expect("Ten dishes to try in Lisbon");
    }

    /** Logs in at the app login gate on screen, and goes on to the sections. */
    private void logIn() throws Exception {
        mHost.step("type:id/subscriptionsLogin_username=reader@example.com");
        mHost.step("type:id/subscriptionsLogin_password=tagliatelle");
        mHost.step("tap:id/subscriptionsLogin_loginButton");
        mHost.step("tap:Howto");
        mHost.expectTop(MixedMainActivity.class);
    }

    @Test
    public void afterTheBackgroundTheAppLoginIsCheckedAgain() throws Exception {
        mHost = new AppHost("applogin");
        mHost.start();
        mHost.step("tap:Agree");
        logIn();
        Activity main = mHost.top();
        // Logins the server has had so far; coming back must add exactly one.
        int logins = mHost.mServer.mLogins.size();

        mHost.step("home");
        mHost.step("resume");
        assertTrue(mHost.waitUntil(AppHost.PATIENCE, () -> mHost.mServer.mLogins.size() == logins + 1));
        // The check keeps the same main activity, without a restart.
        assertSame(main, mHost.top());
    }

    @Test
    public void afterTheBackgroundPastTheForcedRefreshIntervalTheAppStartsAgain() throws Exception {
        mHost = new AppHost("refresh");
        mHost.start();
        mHost.step("tap:Agree");
        logIn();
        Activity main = mHost.top();

        mHost.step("home");
        mHost.step("resume");
        // Past the interval a new MixedMainActivity replaces the old one.
        assertTrue(mHost.waitUntil(AppHost.PATIENCE, () -> mHost.top() instanceof MixedMainActivity && mHost.top() != main));
        mHost.expect("Ten dishes to try in Lisbon");
    }
}
