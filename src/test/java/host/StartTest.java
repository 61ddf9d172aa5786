package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertTrue(mHost.texts(), mHost.texts().contains("Agree"));
        mHost.step("tap:Agree");
        mHost.waitFor(2);
        assertEquals(MixedMainActivity.class, mHost.top().getClass());
        String texts = mHost.texts();
        assertTrue(texts, texts.contains("Food") && texts.contains("Travel") && texts.contains("Ten dishes to try in Lisbon"));

        mHost.step("tap:Travel");
        mHost.step("link:article://a3");
        assertTrue(mHost.texts(), mHost.texts().contains("The train climbs through the valley."));
    }

    @Test
    public void offlineStartShowsTheOfflinePageAndRetryGoesOn() throws Exception {
        mHost.start(false);
        assertEquals(Activity_Mixed_Splashscreen.class, mHost.top().getClass());
        assertTrue(mHost.texts(), mHost.texts().contains("Retry"));
        mHost.step("online");
        mHost.step("tap:Retry");
        assertTrue(mHost.texts(), mHost.texts().contains("Agree"));
    }
}
