package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sollario.mustachetest.R;

import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.fragment.Fragment_ImageGallery;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderHelpScreen;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        mHost.step("tap:Howto");
        mHost.expectTop(MixedMainActivity.class);
    }

    @Test
    public void dataCaptureFormPostsTheAnswersOnceAllRequiredAreGiven() throws Exception {
        mHost.start();
        mHost.step("tap:Agree");
        mHost.step("tap:Latest news");
        mHost.expect("Tell us a little about yourself.");
        mHost.step("tap:Submit");
        mHost.expect("Tell us a little about yourself.");
        mHost.expectToast("Please fill in every field.");
        assertTrue(mHost.mServer.mDataCaptures.isEmpty());
        mHost.step("type:Name=Ana");
        mHost.step("tap:Submit");
        mHost.expectToast("Thank you for your answers.");
        assertEquals(1, mHost.mServer.mDataCaptures.size());
        JSONArray answers = mHost.mServer.mDataCaptures.get(0).getJSONArray("formFields");
        assertEquals("name", answers.getJSONObject(0).getString("FieldID"));
        assertEquals("Ana", answers.getJSONObject(0).getString("FieldValue"));
        assertEquals("food", answers.getJSONObject(1).getString("FieldValue"));
        // With Analytics configured, start-up completed once the tracker reported ready.
        mHost.step("tap:Howto");
        mHost.expectTop(MixedMainActivity.class);
        mHost.expect("Ten dishes to try in Lisbon");
    }

    @Test
    public void headerWeatherShowsTheLocalTemperatureAndOpensItsPage() throws Exception {
        startToSections();
        // Before any reading, the weather item opens the config's weather page.
        mHost.step("tap:Weather");
        mHost.expect("http://127.0.0.1:8765/weather/index.html");
        mHost.step("back");
        // The person allows location in the system's dialog; the device's position, not its address
        // (which the sample places in London), picks the place.
        mHost.step("allow");
        mHost.step("location:38.72,-9.14");
        mHost.expect("63.0F");

        mHost.step("tap:Weather");
        mHost.expect("http://127.0.0.1:8765/weather/lisbon.html");
    }

    @Test
    public void puzzlesFromTheHeaderAreDownloadedAndPlayed() throws Exception {
        startToSections();
        mHost.step("tap:Puzzles");
        mHost.expect("Quick CrossWord", "Sudoku (Medium)");
        mHost.step("tap:Quick CrossWord");
        assertTrue(mHost.texts(), mHost.waitUntil(AppHost.PATIENCE,
                () -> mHost.texts().matches("(?s).*file:///.*/puzzles/[0-9a-f]+/index.html.*")));
    }

    @Test
    public void aPuzzleWhoseDownloadFailsShowsTheOfflinePage() throws Exception {
        startToSections();
        mHost.step("tap:Puzzles");
        mHost.expect("Quick CrossWord");
        mHost.mServer.stop();
        mHost.step("tap:Quick CrossWord");
        mHost.expect("Puzzles need an internet connection.");
    }

    @Test
    public void articleOpensItsGalleryAndComments() throws Exception {
        startToSections();
        mHost.step("link:article://a1");
        mHost.step("link:gallery://a1");
        mHost.expect("Custard tarts in Belem");
        mHost.step("swipe");
        mHost.expect("Sardines on the grill");
        mHost.step("back");
        mHost.step("link:comment://a1");
        mHost.expect("http://127.0.0.1:8765/comments.html?article=ext-a1");
        mHost.step("back");
        mHost.step("link:facebookcomment://a1");
        mHost.expect("http://127.0.0.1:8765/comments_facebook.html?url=http://127.0.0.1:8765/s/a1");
    }

    @Test
    public void aGalleryHandedOverAsAJsonObjectShowsItsImages() throws Exception {
        startToSections();
        Intent intent = new Intent(mHost.top(), Activity_Mixed_FragmentHolderPro.class);
        intent.putExtra("loadThisFragment", Fragment_ImageGallery.class.getName());
        intent.putExtra("removeActionBar", true);
        // A JSON object travels in a Bundle as its text.
        intent.putExtra(Fragment_ImageGallery.ARGS_GALLERY_JSONOBJ, "{\"content\":{\"name\":\"Lisbon\",\"images\":["
                + "{\"imagePath\":\"http://127.0.0.1:8765/img/gallery/lisbon1.png\",\"caption\":\"Custard tarts in Belem\"}]}}");
        mHost.top().startActivity(intent);
        mHost.expect("Custard tarts in Belem");
    }

    @Test
    public void anUnfilledInterstitialBetweenArticlesIsSwipedPast() throws Exception {
        startToSections();
        mHost.step("link:article://a1");
        mHost.step("swipe");
        assertFalse(mHost.expect("Advertisement").contains("Lisbon's food"));
        mHost.step("swipe");
        mHost.expect("Soup is the simplest supper.");
    }

    @Test
    public void backgroundRefreshShowsTheNewContentBanner() throws Exception {
        // A check every 20 seconds instead of the default three minutes.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefsFile", Context.MODE_PRIVATE)
                .edit().putLong("updateInterval", 20000).commit();
        startToSections();
        View banner = mHost.top().findViewById(R.id.mainActivity_newContent);
        assertFalse(banner.isShown());
        assertTrue(mHost.waitUntil(20 + AppHost.PATIENCE, banner::isShown));
        mHost.step("tap:id/newContent_container");
        assertFalse(banner.isShown());
    }

    @Test
    public void readerHelpShowsOnTheFirstOpeningAndATapClosesIt() throws Exception {
        startToSections();
        mHost.step("link:publication://PUB-0001");
        mHost.expectTop(Activity_Mixed_ReaderHelpScreen.class);
        mHost.step("tap:id/rootView");
        mHost.expectTop(Activity_Mixed_Reader.class);
    }
}
