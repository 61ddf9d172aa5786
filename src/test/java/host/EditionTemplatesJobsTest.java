package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderHelpScreen;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/**
 * The cover templates of an edition-only app, from the app's start, against the content server's
 * editions publication (over the login one: the reader is locked behind a SollaRio login). Each
 * template shows the editions' covers, opens one through the login into the reader, downloads one,
 * and works its archive, supplements or publication switch where it has one. Phones have a common
 * phone's screen, which the templates are laid out for; tablets Android's xlarge one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditionTemplatesJobsTest {

    /**
     * Every test here runs against the editions publication. Each test picks its template in
     * start().
     */
    private final AppHost mHost = new AppHost("editions");

    @After
    public void stop() {
        mHost.stop();
    }

    private void start(String template) throws IOException {
        // The template must be set before start(), because the app reads it when it starts.
        mHost.mServer.mTemplate = template;
        mHost.start();
        mHost.step("tap:Agree");
        mHost.expectTop(MixedMainActivity.class);
    }

    /** A tap on the cover asks for the login first; once logged in, the reader opens that edition. */
    private void opensAfterTheLogin(String cover, String edition) throws IOException {
        // cover is a whole step, such as "tap:id/edition_imageView", so each template can name its
        // own way in.
        mHost.step(cover);
        mHost.expect("Subscriber login");
        mHost.step("type:id/subscriptionsLogin_username=reader@example.com");
        mHost.step("type:id/subscriptionsLogin_password=tagliatelle");
        mHost.step("tap:id/subscriptionsLogin_loginButton");
        // The reader's help shows over it the first time.
        mHost.expectTop(Activity_Mixed_ReaderHelpScreen.class);
        mHost.step("back");
        mHost.expectTop(Activity_Mixed_Reader.class);
        // The reader's intent carries the edition it opened, which identifies which cover was
        // tapped.
        assertEquals(edition, ((EditionStub) mHost.top().getIntent().getParcelableExtra("edition")).mEditionGuid);
        // The reader offers to download the edition it reads.
        mHost.expect("Download edition");
        // Cancel declines the download so it cannot count for downloads(). The loop then returns
        // to the covers for the next steps.
        mHost.step("tap:Cancel");
        while (!(mHost.top() instanceof MixedMainActivity)) {
            mHost.step("back");
        }
    }

    private void downloads(String button, String edition) throws IOException {
        mHost.step(button);
        // Waits up to AppHost.PATIENCE for the download to finish. The screen's text is the
        // failure message.
        assertTrue(mHost.texts(), mHost.waitUntil(AppHost.PATIENCE, () -> ReaderManager.isDownloadedEdition(edition)));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp") // a small phone: Robolectric's own, where the README's runs start
    public void lunaPagesThroughTheCovers() throws Exception {
        start("Luna");
        mHost.expect("01/12/2026", "Download");
        // The Download button lies whole on the screen, under the cover and its date.
        View download = mHost.top().findViewById(R.id.edition_downloadbutton);
        Rect shown = new Rect();
        // The visible part is as tall as the button only when nothing of it is cut off.
        assertTrue(download.getGlobalVisibleRect(shown) && shown.height() == download.getHeight());
        opensAfterTheLogin("tap:id/edition_imageView", "E1");

        // The swipe moves to the earlier edition, 01/11/2026, which is E2.
        mHost.step("swipe");
        mHost.expect("01/11/2026");
        downloads("tap:Download", "E2");
    }

    @Test
    public void siriusHighlightsTheLatestEditionAboveTheOthers() throws Exception {
        start("Sirius");
        mHost.expect("01/12/2026", "01/11/2026");
        opensAfterTheLogin("tap:id/editionContent_primaryEdition_image", "E1");
        downloads("tap:Download", "E1");
    }

    /** A phone's multi-publication screen (Vulcan, Pluto): the latest edition, the others in the archive. */
    private void latestEditionAndTheArchive(String template) throws IOException {
        start(template);
        mHost.expect("01/12/2026", "Tap To Read");
        opensAfterTheLogin("tap:Tap To Read", "E1");
        downloads("tap:Download", "E1");

        mHost.step("tap:More");
        mHost.expect("Archive", "01/11/2026");
    }

    /** A tablet's multi-publication screen (Vulcan, Pluto): the editions and the supplements, all of them behind a button. */
    private void editionsAndSupplements(String template) throws IOException {
        start(template);
        mHost.expect("01/12/2026", "01/11/2026", "Winter Extra");
        opensAfterTheLogin("tap:01/11/2026", "E2");
        // Even after opening E2, the first Download button belongs to the latest edition, E1.
        downloads("tap:Download", "E1");

        mHost.step("tap:More supplements");
        mHost.expect("Travel Extra", "Winter Extra");
    }

    @Test
    public void vulcanOnAPhoneOpensTheArchive() throws Exception {
        latestEditionAndTheArchive("Vulcan");
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void vulcanOnATabletShowsTheSupplements() throws Exception {
        editionsAndSupplements("Vulcan");
    }

    @Test
    public void archiveListsTheEditionsByDate() throws Exception {
        start("Archive_A");
        mHost.expect("Dec 01, 2026");
        opensAfterTheLogin("tap:Dec 01, 2026", "E1");
        downloads("tap:id/edition_downloadbutton", "E1");
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void rainbowOnATabletShowsTheEditionsInAGrid() throws Exception {
        start("Rainbow");
        mHost.expect("Dec 01, 2026", "Nov 01, 2026");
        opensAfterTheLogin("tap:Nov 01, 2026", "E2");
        downloads("tap:id/edition_downloadbutton", "E1");
    }

    @Test
    public void saturnSwitchesBetweenThePublications() throws Exception {
        start("Saturn");
        mHost.expect("Food and Travel", "Travel Extra", "01/12/2026");
        opensAfterTheLogin("tap:Read Edition", "E1");
        downloads("tap:Download", "E1");

        mHost.step("tap:Travel Extra");
        mHost.expect("Winter Extra");
    }

    @Test
    public void plutoOnAPhoneOpensTheArchive() throws Exception {
        // The Pluto tests run the LaLib template.
        latestEditionAndTheArchive("LaLib");
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void plutoOnATabletShowsTheSupplements() throws Exception {
        editionsAndSupplements("LaLib");
    }
}
