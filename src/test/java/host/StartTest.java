package host;

import com.sollario.mustachetest.activity.Activity_Mixed_Splashscreen;
import com.sollario.mustachetest.activity.MixedMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start, from the launcher, against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppHost mHost = new AppHost();

    @After
    public void stop() {
        mHost.stop();
    }

    @Test
    public void consentLeadsToTheSectionsOfTheFeed() throws Exception {
        mHost.start();
        mHost.expect("Agree");
        mHost.step("tap:Agree");
        mHost.step("tap:Howto");
        mHost.expectTop(MixedMainActivity.class);
        mHost.expect("Food", "Travel", "Ten dishes to try in Lisbon");
    }

    @Test
    public void offlineStartShowsTheOfflinePageAndRetryGoesOn() throws Exception {
        // The device starts offline, so the splash stays with its offline page.
        mHost.start(false);
        mHost.expectTop(Activity_Mixed_Splashscreen.class);
        mHost.expect("Retry");
        // Back online first, so that Retry leads on to the consent screen.
        mHost.step("online");
        mHost.step("tap:Retry");
        mHost.expect("Agree");
    }
}
