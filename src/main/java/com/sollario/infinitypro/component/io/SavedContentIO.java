package com.sollario.infinitypro.component.io;

import android.content.Context;

import com.sollario.infinitypro.object.Article;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.subscriptionservice.subscription.component.io.SavedObjectsIO;

import java.util.ArrayList;

/**
 * The saved articles ("savedArticles.bodge") and reader bookmarks ("savedBookmarks.bodge"). The
 * files are read and written through SavedObjectsIO, so the app's own bookmark screens share
 * them in the same format.
 */
public class SavedContentIO {
	public static final String SAVED_ARTICLES = "savedArticles.bodge";
	public static final String SAVED_BOOKMARKS = "savedBookmarks.bodge";

	public static void saveToFile(Context context, ArrayList<?> content, String fileName) {
		try {
			// Failures are only logged; the caller is not told that the file was not written.
			SavedObjectsIO.saveToFile(context, content, fileName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static ArrayList<Article> loadSavedArticles(Context context) {
		// The cast checks no elements: an item of another class fails only where it is used as an
		// Article.
		return (ArrayList<Article>) loadList(context, SAVED_ARTICLES);
	}

	public static ArrayList<SavedReaderPage> loadReaderBookmarks(Context context) {
		return (ArrayList<SavedReaderPage>) loadList(context, SAVED_BOOKMARKS);
	}

	/**
	 * The list saved under fileName: an empty list when nothing was saved yet, null when the file
	 * cannot be read.
	 */
	protected static ArrayList<?> loadList(Context context, String fileName) {
		try {
			if (!context.getFileStreamPath(fileName).exists()) {
				return new ArrayList<Object>();
			}
			Object saved = SavedObjectsIO.loadFile(context, fileName);
			// Anything stored that is not an ArrayList counts as unreadable and gives null.
			if (saved instanceof ArrayList) {
				return (ArrayList<?>) saved;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
