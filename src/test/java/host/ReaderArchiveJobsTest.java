package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderHelpScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The editions archive and its date filter, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderArchiveJobsTest {

    private final AppHost mHost = new AppHost();

    @After
    public void stop() {
        mHost.stop();
    }

    /**
     * Fixed format and Locale.ENGLISH give the same digits on any test machine. Worked example: 1
     * December 2026 gives "01/12/26".
     */
    private static String today() {
        return new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).format(new Date());
    }

    @Test
    public void menuArchiveBeforeAnyEditionListsTheDefaultPublicationsEditionsAndOpensOne() throws Exception {
        mHost.start();
        mHost.step("tap:Agree");
        mHost.step("tap:Howto");
        mHost.step("tap:Menu");
        mHost.step("tap:Archive");
        mHost.expect("Archive", "Filter by date", "1 December 2026");
        // Opening the archive from the main menu asks the server once, with today as the date.
        assertEquals(1, mHost.mServer.mArchiveDates.size());
        assertEquals(today(), mHost.mServer.mArchiveDates.get(0));

        // The edition opens through the reader's gate: the reader, its help first.
        mHost.step("tap:Read Edition");
        // The help screen opens first, and tapping its root view dismisses it.
        mHost.expectTop(Activity_Mixed_ReaderHelpScreen.class);
        mHost.step("tap:id/rootView");
        mHost.expectTop(Activity_Mixed_Reader.class);
        mHost.expect("1 December 2026", "1 / 2");
    }

    @Test
    public void readerArchiveDateFilterAsksForTheEditionsUpToTheDayPicked() throws Exception {
        ReaderMenuJobsTest.openReader(mHost);
        mHost.step("tap:More options");
        mHost.step("tap:Archive");
        mHost.expect("Filter by date", "1 December 2026");
        // The reader's archive lists editions without sending any date until a filter is picked.
        assertTrue(mHost.mServer.mArchiveDates.isEmpty());

        mHost.step("tap:Filter by date");
        mHost.expect("Clear filter", "Cancel", "OK");
        // OK without moving the picker picks today.
        mHost.step("tap:OK");
        assertTrue(mHost.waitUntil(AppHost.PATIENCE, () -> mHost.mServer.mArchiveDates.size() == 1));
        assertEquals(today(), mHost.mServer.mArchiveDates.get(0));
        mHost.expect("Filter by date", "1 December 2026", "Read Edition");
    }
}
