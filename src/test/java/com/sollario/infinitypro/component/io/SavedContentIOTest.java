package com.sollario.infinitypro.component.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.component.helper.BookmarkHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.subscriptionservice.subscription.component.io.SavedObjectsIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Saved articles: bookmarking writes "savedArticles.bodge" in the format the app's own bookmark
 * screens (SavedObjectsIO) read and write too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InfinityProApplication.class)
public class SavedContentIOTest {

    private static Article article(String id, String headline) {
        Article article = new Article();
        article.uniqueId = id;
        article.Headline = headline;
        article.Section = "News";
        return article;
    }

    @Test
    public void bookmarksAreKeptInTheSharedSavedArticlesFile() {
        InfinityProApplication app = (InfinityProApplication) RuntimeEnvironment.getApplication();
        BookmarkHandler bookmarks = new BookmarkHandler(app);
        bookmarks.doBookmark(article("a1", "First"));
        // An article with an empty id is not written, so one article is saved.
        bookmarks.doBookmark(article("", "No id is not saved"));

        // Read as the app's bookmark screen reads it.
        ArrayList<?> saved = (ArrayList<?>) SavedObjectsIO.loadFile(app, "savedArticles.bodge");
        assertEquals(1, saved.size());
        assertEquals("a1", ((Article) saved.get(0)).uniqueId);

        // Written as the app's bookmark screen writes it, then read back here.
        ArrayList<Article> edited = new ArrayList<>();
        edited.add(article("b2", "Second"));
        SavedObjectsIO.saveToFile(app, edited, "savedArticles.bodge");
        ArrayList<Article> loaded = SavedContentIO.loadSavedArticles(app);
        assertEquals(1, loaded.size());
        assertEquals("Second", loaded.get(0).Headline);

        // A fresh handler and a new Article object with the same fields are used, so removal does
        // not depend on the instance that was bookmarked.
        bookmarks = new BookmarkHandler(app);
        bookmarks.removeBookmark(article("b2", "Second"));
        // Removing the last bookmark leaves an empty list, not null.
        assertTrue(SavedContentIO.loadSavedArticles(app).isEmpty());
    }

    @Test
    public void nothingSavedIsAnEmptyListAndAnUnreadableFileIsNull() throws Exception {
        InfinityProApplication app = (InfinityProApplication) RuntimeEnvironment.getApplication();
        // If no file exists, the result is an empty list. A file that cannot be read gives null,
        // so callers have to handle null and empty separately.
        assertNotNull(SavedContentIO.loadReaderBookmarks(app));
        assertTrue(SavedContentIO.loadReaderBookmarks(app).isEmpty());

        // This writes bytes that are not a serialised object into the file that
        // loadReaderBookmarks reads.
        FileOutputStream out = new FileOutputStream(app.getFileStreamPath("savedBookmarks.bodge"));
        out.write("not serialised".getBytes("UTF-8"));
        out.close();
        assertNull(SavedContentIO.loadReaderBookmarks(app));
    }
}
