package com.sollario.infinitypro.component.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.EditionSection;
import com.sollario.infinitypro.object.Section;
import com.sollario.readersdk.utils.StaticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The sections feed as Downloader_Sections parses it: one worker a section, sections put in order
 * of their index, the user's own order and hidden sections laid over the feed's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Downloader_SectionsTest {
    private static final String FEED = "{\"Last_Updated\":\"2024-03-01T10:00:00\",\"Data\":{"
            + "\"Sport\":{\"SectionID\":7,\"Index\":2,\"Color\":\"\",\"Parameter\":\"sp\",\"Articles\":["
            + "{\"Headline\":\"Cup &amp; final\",\"Image\":\"\",\"Protected\":\"True\","
            + "\"Galleries\":[{\"Image\":\"http://img/1.jpg\",\"Caption\":\"One\"}]},"
            + "{\"Headline\":\"\",\"UniqueID\":\"dropped\"}]},"
            + "\"News\":{\"SectionID\":3,\"Index\":1,\"Articles\":[{\"Headline\":\"Rain\",\"UniqueID\":\"n1\"}]},"
            + "\"Broken\":{\"Index\":0}}}";

    private ArrayList<Section> parse(SparseIntArray index, SparseBooleanArray active) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final ArrayList<ArrayList<Section>> result = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        Downloader_Sections downloader = new Downloader_Sections();
        downloader.context = context;
        downloader.mSectionsIndex = index;
        downloader.mSectionsActive = active;
        downloader.mPlaceholder = "placeholder.png";
        downloader.mDisableDateConversion = true;
        downloader.downloadListener = new Listeners.Listener_Sections() {
            @Override
            public void downloadComplete(ArrayList<Section> sections, boolean fromCache) {
                result.add(sections);
                done.countDown();
            }

            @Override
            public void updateAvailable() {
            }

            @Override
            public void noUpdate() {
            }

            @Override
            public void downloadFailed() {
                done.countDown();
            }
        };
        downloader.parseResult(FEED);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("2024-03-01T10:00:00",
                context.getSharedPreferences("prefsFile", 0).getString("lastUpdateTime", null));
        return result.get(0);
    }

    @Test
    public void feedBecomesSectionsInIndexOrderWithTheirArticles() throws Exception {
        ArrayList<Section> sections = parse(new SparseIntArray(), new SparseBooleanArray());

        // "Broken" has no SectionID and is left out.
        assertEquals(2, sections.size());
        assertEquals("News", sections.get(0).name);
        Section sport = sections.get(1);
        assertEquals("Sport", sport.name);
        assertEquals(7, sport.sectionId);

        // The article without a headline is dropped.
        assertEquals(1, sport.Articles.size());
        Article article = sport.Articles.get(0);
        assertEquals("Cup & final", article.Headline);
        assertEquals(StaticUtils.makeMd5("Sport" + "Cup & final"), article.uniqueId);
        assertEquals("placeholder.png", article.Image);
        assertEquals("Sport", article.Section);
        assertEquals("sp", article.parameter);
        assertTrue(article.Protected);
        assertEquals("http://img/1.jpg", article.galleries.get(0).url);
        assertEquals("One", article.galleries.get(0).caption);
        assertNull(article.videos);
        assertEquals("n1", sections.get(0).Articles.get(0).uniqueId);
    }

    @Test
    public void savedOrderAndHiddenSectionsOverrideTheFeed() throws Exception {
        SparseIntArray index = new SparseIntArray();
        index.put(7, 0);
        SparseBooleanArray active = new SparseBooleanArray();
        active.put(3, false);

        ArrayList<Section> sections = parse(index, active);

        assertEquals("Sport", sections.get(0).name);
        assertEquals("News", sections.get(1).name);
        assertFalse(sections.get(1).isActive);
        assertTrue(sections.get(0).isActive);
    }

    @Test
    public void aNewDownloaderOfAFeedDownloadedBeforeStartsTheTimeoutTimer() {
        Context context = RuntimeEnvironment.getApplication();
        Downloader_Sections earlier = new Downloader_Sections();
        earlier.context = context;
        earlier.mAppPlatId = "P1";
        earlier.setFeedUrl();
        // An earlier download of the feed went well.
        context.getSharedPreferences("prefsFile", 0).edit().putLong(earlier.mFeedUrl, 1L).commit();

        Downloader_Sections downloader = new Downloader_Sections();
        downloader.mAppPlatId = "P1";
        downloader.download(context, null);

        assertNotNull(downloader.mTimerHandler);
    }

    @Test
    public void anEditionWithoutSectionsIsReportedAsAnEmptyList() {
        final ArrayList<ArrayList<EditionSection>> result = new ArrayList<>();
        Downloader_EditionSections downloader = new Downloader_EditionSections();
        downloader.context = RuntimeEnvironment.getApplication();
        downloader.downloadListener = new Listeners.Listener_EditionSections() {
            @Override
            public void downloadComplete(ArrayList<EditionSection> sections, boolean fromCache) {
                result.add(sections);
            }

            @Override
            public void downloadFailed() {
            }
        };
        downloader.parseResult("[]");
        assertEquals(1, result.size());
        assertTrue(result.get(0).isEmpty());
    }
}
