package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
        String[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pdfs/PUB-0001/E1").list();
        return files == null ? new String[0] : files;
    }

    /** The header's e-paper button: an image, found by the action it was made for. */
    private View headerButton(String action) {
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
        View epaper = headerButton("epaper");
        assertNotNull(mHost.texts(), epaper);
        epaper.performClick();
        mHost.waitFor(3);
        mHost.step("tap:id/rootView");
        assertTrue(mHost.texts(), mHost.texts().contains("Download edition"));
        mHost.step("tap:Cancel");
        mHost.waitFor(3);

        // The latest edition of the editions list opens at its first page; both page PDFs are fetched.
        assertEquals(Activity_Mixed_Reader.class, mHost.top().getClass());
        assertTrue(mHost.texts(), mHost.texts().contains("1 December 2026") && mHost.texts().contains("1 / 2"));
        assertEquals(2, pageFiles().length);

        mHost.step("tap:id/pageNavigation_right");
        assertTrue(mHost.texts(), mHost.texts().contains("2 / 2"));
        mHost.step("tap:id/pageNavigation_start");
        assertTrue(mHost.texts(), mHost.texts().contains("1 / 2"));
        mHost.step("tap:id/pageNavigation_end");
        assertTrue(mHost.texts(), mHost.texts().contains("2 / 2"));

        // Bookmark the page on screen, then find it in the bookmarks.
        mHost.step("tap:More options");
        mHost.step("tap:Add bookmark");
        mHost.step("tap:More options");
        assertTrue(mHost.texts(), mHost.texts().contains("Remove bookmark"));
        mHost.step("tap:Bookmarks");
        assertEquals(Activity_Mixed_ReaderBookmarked.class, mHost.top().getClass());
        assertTrue(mHost.texts(), !mHost.texts().contains("You have no bookmarks."));
        mHost.step("back");

        mHost.step("tap:More options");
        mHost.step("tap:Search");
        assertTrue(mHost.texts(), mHost.texts().contains("This edition") && mHost.texts().contains("All editions"));
        mHost.step("back");

        // The archive lists the editions; reading one opens it in the reader.
        mHost.step("tap:More options");
        mHost.step("tap:Archive");
        assertTrue(mHost.texts(), mHost.texts().contains("Archive") && mHost.texts().contains("1 December 2026"));
        mHost.step("tap:Read Edition");
        mHost.waitFor(2);
        assertEquals(Activity_Mixed_Reader.class, mHost.top().getClass());
    }

    @Test
    public void menuEpaperDownloadsTheEditionForTheDownloadsList() throws Exception {
        mHost.start();
        mHost.step("tap:Agree");
        mHost.step("tap:Menu");
        mHost.step("tap:E-paper");
        mHost.step("tap:id/rootView");
        assertFalse(ReaderManager.isDownloadedEdition("E1"));
        mHost.step("tap:Download");
        mHost.waitFor(5);

        // The edition zip came through the download manager and was unpacked into the page files.
        assertEquals(Activity_Mixed_Reader.class, mHost.top().getClass());
        assertTrue(ReaderManager.isDownloadedEdition("E1"));
        assertEquals(2, pageFiles().length);

        mHost.step("tap:More options");
        mHost.step("tap:Downloads");
        assertEquals(Activity_Mixed_ReaderSavedEditionsPro.class, mHost.top().getClass());
        assertTrue(mHost.texts(), mHost.texts().contains("Saved editions") && mHost.texts().contains("1 December 2026"));
    }
}
