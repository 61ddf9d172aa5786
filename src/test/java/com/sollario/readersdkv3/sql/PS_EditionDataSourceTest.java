package com.sollario.readersdkv3.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollario.readersdkv3.sql.models.PS_EditionModel;
import com.sollario.readersdkv3.sql.models.PS_PageModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The download state of editions and saved pages, as the downloads database keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PS_EditionDataSourceTest {

    private PS_EditionDataSource dataSource;

    @Before
    public void setUp() {
        dataSource = new PS_EditionDataSource(RuntimeEnvironment.getApplication());
        // The data source must be opened before any query.
        dataSource.open();
    }

    @Test
    public void downloadStateFollowsTheDownload() {
        // A new edition starts in state 0 with progress -1 and already counts as unfinished.
        PS_EditionModel created = dataSource.createEdition("E1", "P1", 8, "Monday", "2024-01-01", "Test Paper");
        assertEquals(0, created.download_state);
        assertEquals(-1, created.downloadProgress);
        assertEquals(8, created.pageCount);
        assertEquals(1, dataSource.getUnfinishedDownloads().size());

        // Starting sets state 2 and resets progress to 0.
        dataSource.startDownload("E1");
        assertEquals(2, dataSource.getEdition("E1").download_state);
        assertEquals(0, dataSource.getEdition("E1").downloadProgress);

        dataSource.setDownloadProgress("E1", 40);
        assertEquals(40, dataSource.getEdition("E1").downloadProgress);

        // Paused is state 1 and still counts as unfinished.
        dataSource.pauseDownload("E1");
        assertEquals(1, dataSource.getEdition("E1").download_state);
        assertEquals(1, dataSource.getUnfinishedDownloads().size());

        // Resuming returns to state 0, as at creation, not to 2.
        dataSource.resumeDownload("E1");
        assertEquals(0, dataSource.getEdition("E1").download_state);

        // Finished is state 4, which leaves the unfinished list. getEditions is keyed by edition
        // guid.
        dataSource.notifyDownloadFinished("E1");
        assertEquals(4, dataSource.getEdition("E1").download_state);
        assertTrue(dataSource.getUnfinishedDownloads().isEmpty());
        assertEquals(4, dataSource.getEditions().get("E1").download_state);
    }

    @Test
    public void savedPagesAndRemoveAll() {
        dataSource.createEdition("E1", "P1", 8, "Monday", "2024-01-01", "Test Paper");
        // The page id is passed in explicitly, here the edition guid and page number joined by
        // "_".
        PS_PageModel page = dataSource.createPage("E1_3", "E1", "P1", 3, "Monday", "2024-01-01", "Test Paper");
        assertEquals(3, page.page);
        assertEquals("E1", dataSource.getPage("E1_3").eguid);
        assertEquals(1, dataSource.getAllPages().size());

        // removeAll clears both editions and saved pages.
        dataSource.removeAll();
        assertTrue(dataSource.getEditions().isEmpty());
        assertNull(dataSource.getPage("E1_3"));
    }
}
