package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.sollario.mustachetest.R;

import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderHelpScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The optional jobs, on the content server's features publication: launch screen, data-capture form,
 * header weather, tracking, puzzles, the article's gallery and comments, adverts.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    private final AppHost mHost = new AppHost("features");

    @After
    public void stop() {
        mHost.stop();
    }

    /** Consent, the launch screen and the data-capture form lead to the sections. */
    private void startToSections() throws Exception {
        mHost.start();
        mHost.step("tap:Agree");
        mHost.step("tap:Latest news");
        mHost.step("type:Name=Ana");
        mHost.step("tap:Submit");
        assertEquals(mHost.texts(), MixedMainActivity.class, mHost.top().getClass());
    }

    @Test
    public void dataCaptureFormPostsTheAnswersOnceAllRequiredAreGiven() throws Exception {
        mHost.start();
        mHost.step("tap:Agree");
        mHost.step("tap:Latest news");
        assertTrue(mHost.texts(), mHost.texts().contains("Tell us a little about yourself."));
        mHost.step("tap:Submit");
        assertTrue(mHost.texts(), mHost.texts().contains("Tell us a little about yourself."));
        assertEquals("Please fill in every field.", ShadowToast.getTextOfLatestToast());
        mHost.step("type:Name=Ana");
        mHost.step("tap:Submit");
        assertEquals("Thank you for your answers.", ShadowToast.getTextOfLatestToast());
        // With Analytics configured, start-up completed once the tracker reported ready.
        assertEquals(MixedMainActivity.class, mHost.top().getClass());
        assertTrue(mHost.texts(), mHost.texts().contains("Ten dishes to try in Lisbon"));
    }

    @Test
    public void headerWeatherShowsTheLocalTemperatureAndOpensItsPage() throws Exception {
        startToSections();
        // Before any reading, the weather item opens the config's weather page.
        mHost.step("tap:Weather");
        assertTrue(mHost.texts(), mHost.texts().contains("http://127.0.0.1:8765/weather/index.html"));
        mHost.step("back");
        // The person allows location in the system's dialog, and the device has a position.
        Activity main = mHost.top();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(786, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Location lisbon = new Location(LocationManager.GPS_PROVIDER);
        lisbon.setLatitude(38.72);
        lisbon.setLongitude(-9.14);
        lisbon.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(lisbon);
        mHost.waitFor(3);
        assertTrue(mHost.texts(), mHost.texts().contains("63.0F"));

        mHost.step("tap:Weather");
        assertTrue(mHost.texts(), mHost.texts().contains("http://127.0.0.1:8765/weather/lisbon.html"));
    }

    @Test
    public void puzzlesFromTheHeaderAreDownloadedAndPlayed() throws Exception {
        startToSections();
        mHost.step("tap:Puzzles");
        String texts = mHost.texts();
        assertTrue(texts, texts.contains("Quick CrossWord") && texts.contains("Sudoku (Medium)"));
        mHost.step("tap:Quick CrossWord");
        mHost.waitFor(2);
        assertTrue(mHost.texts(), mHost.texts().matches("(?s).*file:///.*/puzzles/[0-9a-f]+/index.html.*"));
    }

    @Test
    public void articleOpensItsGalleryAndComments() throws Exception {
        startToSections();
        mHost.step("link:article://a1");
        mHost.step("link:gallery://a1");
        assertTrue(mHost.texts(), mHost.texts().contains("Custard tarts in Belem"));
        mHost.step("swipe");
        assertTrue(mHost.texts(), mHost.texts().contains("Sardines on the grill"));
        mHost.step("back");
        mHost.step("link:comment://a1");
        assertTrue(mHost.texts(), mHost.texts().contains("http://127.0.0.1:8765/comments.html?article=ext-a1"));
        mHost.step("back");
        mHost.step("link:facebookcomment://a1");
        assertTrue(mHost.texts(), mHost.texts().contains("http://127.0.0.1:8765/comments_facebook.html?url=http://127.0.0.1:8765/s/a1"));
    }

    @Test
    public void anUnfilledInterstitialBetweenArticlesIsSwipedPast() throws Exception {
        startToSections();
        mHost.step("link:article://a1");
        mHost.step("swipe");
        String texts = mHost.texts();
        assertTrue(texts, texts.contains("Advertisement") && !texts.contains("Lisbon's food"));
        mHost.step("swipe");
        assertTrue(mHost.texts(), mHost.texts().contains("Soup is the simplest supper."));
    }

    @Test
    public void backgroundRefreshShowsTheNewContentBanner() throws Exception {
        // A check every 20 seconds instead of the default three minutes.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefsFile", Context.MODE_PRIVATE)
                .edit().putLong("updateInterval", 20000).commit();
        startToSections();
        View banner = mHost.top().findViewById(R.id.mainActivity_newContent);
        assertTrue(!banner.isShown());
        mHost.waitFor(25);
        assertTrue(banner.isShown());
        mHost.step("tap:id/newContent_container");
        assertTrue(!banner.isShown());
    }

    @Test
    public void readerHelpShowsOnTheFirstOpeningAndATapClosesIt() throws Exception {
        startToSections();
        mHost.step("link:publication://PUB-0001");
        assertEquals(Activity_Mixed_ReaderHelpScreen.class, mHost.top().getClass());
        mHost.step("tap:id/rootView");
        assertEquals(Activity_Mixed_Reader.class, mHost.top().getClass());
    }
}
