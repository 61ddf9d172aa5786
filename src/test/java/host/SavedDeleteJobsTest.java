package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sollario.infinitypro.component.io.SavedContentIO;
import com.sollario.mustachetest.activity.Activity_Mixed_Bookmarked;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderSavedEditionsPro;
import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.fragments.subsections.Fragment_SavedEditions;
import com.sollario.readersdk.components.statics.ReaderManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Deleting saved items after a long press, from the app's start: saved articles, and downloaded editions. */
@RunWith(RobolectricTestRunner.class)
public class SavedDeleteJobsTest {

    private final AppHost mHost = new AppHost();

    @After
    public void stop() {
        mHost.stop();
    }

    private void saveFoundArticle(String word, String headline) throws Exception {
        mHost.step("tap:Search");
        mHost.step("tap:id/action_search");
        mHost.step("type:id/search_src_text=" + word);
        mHost.step("enter");
        mHost.step("tap:" + headline);
        mHost.step("tap:Save");
        mHost.step("tap:Close");
        mHost.step("back");
    }

    /** Favourites: a long press starts the selection with the held article, a tap adds the other, Delete removes both. */
    @Test
    public void heldAndTappedFavouritesAreDeleted() throws Exception {
        mHost.start();
        mHost.step("tap:Agree");
        mHost.step("tap:Howto");
        saveFoundArticle("lisbon", "Ten dishes to try in Lisbon");
        saveFoundArticle("alps", "A weekend in the Alps");
        mHost.step("tap:Menu");
        mHost.step("tap:Favourites");
        mHost.expectTop(Activity_Mixed_Bookmarked.class);

        mHost.step("hold:Ten dishes to try in Lisbon");
        mHost.expect("1 to delete");
        mHost.step("tap:A weekend in the Alps");
        mHost.expect("2 to delete");
        mHost.step("tap:Delete");
        mHost.expect("You have no saved content.");
        assertEquals(0, SavedContentIO.loadSavedArticles(RuntimeEnvironment.getApplication()).size());
    }

    /** Downloads (the reader's saved-content base): the held edition is deleted with its files. */
    @Test
    public void heldDownloadedEditionIsDeleted() throws Exception {
        mHost.openLatestEdition();
        mHost.step("tap:Download");
        assertTrue(mHost.waitUntil(AppHost.PATIENCE, () -> ReaderManager.isDownloadedEdition("E1")));
        mHost.step("tap:More options");
        mHost.step("tap:Downloads");
        mHost.expectTop(Activity_Mixed_ReaderSavedEditionsPro.class);

        mHost.step("hold:1 December 2026");
        mHost.expect("1 to delete");
        mHost.step("tap:Delete");
        mHost.expect("You have no downloads.");
        assertFalse(ReaderManager.isDownloadedEdition("E1"));
        assertEquals(0, new File(RuntimeEnvironment.getApplication().getFilesDir(), "pdfs/PUB-0001/E1").list().length);
    }

    /** The reader SDK's own saved editions screen: the edition marked in the selection is deleted by its Delete action. */
    @Test
    public void markedDownloadedEditionIsDeletedByTheSelectionsDelete() throws Exception {
        mHost.openLatestEdition();
        mHost.step("tap:Download");
        assertTrue(mHost.waitUntil(AppHost.PATIENCE, () -> ReaderManager.isDownloadedEdition("E1")));
        Activity reader = mHost.top();
        reader.startActivity(new Intent(reader, FragmentHolderActivity.class)
                .putExtra(FragmentHolderActivity.FRAGMENT_CLASS, Fragment_SavedEditions.class.getName()));
        mHost.expectTop(FragmentHolderActivity.class);

        mHost.step("hold:1 December 2026");
        mHost.step("tap:id/savedContent_toggleDelete");
        mHost.step("tap:id/cab_deleteSaved");
        assertTrue(mHost.waitUntil(5, () -> !ReaderManager.isDownloadedEdition("E1")));
    }
}
