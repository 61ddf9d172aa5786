package host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderBookmarked;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderSavedEditionsPro;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.readersdk.components.statics.ReaderManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The e-paper jobs, from the app's start, against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    private final AppHost mHost = new AppHost();

    @After
    public void stop() {
        mHost.stop();
    }

    /** The edition's page PDFs the reader keeps, in files/pdfs/<publication>/<edition>/. */
    private static String[] pageFiles() {
        // list() returns null while the folder does not exist yet. That becomes an empty array, so
        // the length checks simply keep waiting.
        String[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pdfs/PUB-0001/E1").list();
        return files == null ? new String[0] : files;
    }

    /** The header's e-paper button: an image, found by the action it was made for. */
    private View headerButton(String action) {
        // The button is an image with no text, so it is found by the AppConfig_HeaderItem stored
        // in its metaItem tag.
        ViewGroup right = (ViewGroup) mHost.top().findViewById(R.id.toolbar_right);
        for (int i = 0; i < right.getChildCount(); i++) {
            Object item = right.getChildAt(i).getTag(R.id.metaItem);
            if (item instanceof AppConfig_HeaderItem && action.equals(((AppConfig_HeaderItem) item).mAction)) {
                return right.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void headerButtonOpensTheLatestEditionToPageBookmarkSearchAndArchive() throws Exception {
        mHost.start();
        mHost.step("tap:Agree");
        mHost.step("tap:Howto");
        // The header buttons appear only after the app has built its header, hence the wait.
        // performClick is used because the button has no text for a tap step.
        assertTrue(mHost.texts(), mHost.waitUntil(AppHost.PATIENCE, () -> headerButton("epaper") != null));
        headerButton("epaper").performClick();
        mHost.step("tap:id/rootView");
        mHost.expect("Download edition");
        mHost.step("tap:Cancel");

        // The latest edition of the editions list opens at its first page; both page PDFs are fetched.
        mHost.expectTop(Activity_Mixed_Reader.class);
        mHost.expect("1 December 2026", "1 / 2");
        // Both page PDFs are fetched, although only page 1 is on screen.
        assertTrue(mHost.waitUntil(AppHost.PATIENCE, () -> pageFiles().length == 2));

        mHost.step("tap:id/pageNavigation_right");
        mHost.expect("2 / 2");
        // Start and end jump to the first and last page, unlike the one-step arrows.
        mHost.step("tap:id/pageNavigation_start");
        mHost.expect("1 / 2");
        mHost.step("tap:id/pageNavigation_end");
        mHost.expect("2 / 2");

        // Bookmark the page on screen, then find it in the bookmarks.
        mHost.step("tap:More options");
        mHost.step("tap:Add bookmark");
        mHost.step("tap:More options");
        mHost.expect("Remove bookmark");
        mHost.step("tap:Bookmarks");
        mHost.expectTop(Activity_Mixed_ReaderBookmarked.class);
        assertFalse(mHost.texts(), mHost.texts().contains("You have no bookmarks."));
        mHost.step("back");

        mHost.step("tap:More options");
        mHost.step("tap:Search");
        mHost.expect("This edition", "All editions");
        mHost.step("back");

        // The archive lists the editions; reading one opens it in the reader.
        mHost.step("tap:More options");
        mHost.step("tap:Archive");
        mHost.expect("Archive", "1 December 2026");
        mHost.step("tap:Read Edition");
        mHost.expectTop(Activity_Mixed_Reader.class);
    }

    @Test
    public void menuEpaperDownloadsTheEditionForTheDownloadsList() throws Exception {
        mHost.openLatestEdition();
        // Precondition: the edition is not yet downloaded, so the later true can only come from
        // this tap.
        assertFalse(ReaderManager.isDownloadedEdition("E1"));
        mHost.step("tap:Download");

        // The edition zip came through the download manager and was unpacked into the page files.
        mHost.expectTop(Activity_Mixed_Reader.class);
        // Both are needed: the manager marking the edition downloaded and the two unpacked page
        // files.
        assertTrue(mHost.waitUntil(AppHost.PATIENCE, () -> ReaderManager.isDownloadedEdition("E1") && pageFiles().length == 2));

        mHost.step("tap:More options");
        mHost.step("tap:Downloads");
        mHost.expectTop(Activity_Mixed_ReaderSavedEditionsPro.class);
        mHost.expect("Saved editions", "1 December 2026");
    }
}
