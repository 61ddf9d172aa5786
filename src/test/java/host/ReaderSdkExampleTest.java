package host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.activities.sections.reader.pages.V3_Pages_Activity;
import com.sollario.readersdkv3.activities.sections.reader.search.V3_SearchableActivity;
import com.sollario.readersdkv3.core.V3_Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * readersdkv3's own reader as a caller hosts it (README, ReaderExampleActivity), with the app's Application,
 * on the sample edition that the content server serves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSdkExampleTest {

    private final AppHost mHost = new AppHost();

    @After
    public void stop() {
        mHost.stop();
    }

    @Test
    public void readerPicksPagesSearchesAndDownloads() throws Exception {
        V3_Application app = (V3_Application) RuntimeEnvironment.getApplication();
        mHost.start(ReaderExampleActivity.class);
        mHost.expect("Food and Travel", "1 December 2026");
        // Waits for the first load to end before any tap; on timeout the message lists the visible
        // texts.
        assertTrue(mHost.texts(), mHost.waitUntil(AppHost.PATIENCE,
                () -> mHost.top().findViewById(R.id.progress_spinner).getVisibility() == View.GONE));

        // The page grid, from the reader's menu: the page picked opens in the reader.
        mHost.step("tap:Pages");
        mHost.expectTop(V3_Pages_Activity.class);
        mHost.step("tap:Page 2");
        // The picked page returns to the same reader activity, not a new screen.
        mHost.expectTop(ReaderExampleActivity.class);
        // The page counter: page 2 of the sample edition's two pages.
        mHost.expect("2/2");

        mHost.step("tap:More options");
        mHost.step("tap:Download page");
        mHost.expectToast("The page has been added to your downloads.");
        // The page file must be where getFilePath names it for edition E1, page 2.
        assertTrue(new File(app.getFilePath("E1", 2)).isFile());

        // A word of page 1: its result opens the reader there.
        mHost.step("tap:More options");
        mHost.step("tap:Search");
        // The query goes into the search view's text field, and enter submits it.
        mHost.step("type:id/search_src_text=octopus");
        mHost.step("enter");
        mHost.expectTop(V3_SearchableActivity.class);
        mHost.expect("Page 1", "Slow-cooked octopus");
        mHost.step("tap:Page 1");
        mHost.expectTop(ReaderExampleActivity.class);
        mHost.expect("1/2");

        // The whole edition, from where getFullPDFLocation says, to the file the reader opens.
        mHost.step("tap:More options");
        mHost.step("tap:Download edition");
        mHost.expectToast("The edition has been added to the download queue.");
        // Read relative to the working directory, so the test must run from the project root.
        byte[] served = Files.readAllBytes(new File("stubs/contentserver/sample/pdf/E1/edition.pdf").toPath());
        File stored = new File(app.getFullEditionPath("E1"));
        // The download runs in the background: wait for the full length, then compare bytes; a
        // failure shows getFullPDFLocation.
        assertTrue(app.getFullPDFLocation("E1"), mHost.waitUntil(AppHost.PATIENCE, () -> stored.length() == served.length));
        assertArrayEquals(served, Files.readAllBytes(stored.toPath()));
    }
}
