/*
 * Holds the saved articles in memory, loaded once from SavedContentIO at construction. Each add or
 * remove changes that list while holding its lock, rewrites the whole list to
 * "savedArticles.bodge" and shows a translated toast. Articles are matched by uniqueId.
 */
package com.sollario.infinitypro.component.helper;

import android.text.TextUtils;
import android.widget.Toast;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.io.SavedContentIO;
import com.sollario.infinitypro.object.Article;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manages bookmarks for the app.
 */
public class BookmarkHandler {
	/************************
	 * Classwide Objects(s) *
	 ************************/

	protected InfinityProApplication mApplication;
	/**
	 * The methods here synchronize on this list while reading or changing it.
	 */
	public ArrayList<Article> mBookmarked;

	/******************
	 * Constructor(s) *
	 ******************/

	public BookmarkHandler(InfinityProApplication _application) {
		try {
			mApplication = _application;
			mBookmarked = SavedContentIO.loadSavedArticles(mApplication);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**********************
	 * Saving to bookmark *
	 **********************/

	/**
	 * Save this article to bookmark
	 * 
	 * @param article
	 *            Article to bookmark
	 */
	public void doBookmark(Article article) {
		try {
			// Articles with a null or empty uniqueId are ignored; there is no duplicate check, so
			// bookmarking the same article twice stores two entries.
			if (!TextUtils.isEmpty(article.uniqueId)) {

				synchronized (mBookmarked) {
					mBookmarked.add(article);
					mBookmarked.trimToSize();
					// Writing inside the lock means no other add or remove through this class can
					// change the list mid-write.
					SavedContentIO.saveToFile(mApplication, mBookmarked, "savedArticles.bodge");
					Toast.makeText(mApplication,
							mApplication.getTranslatedString(R.string.toast_bookmarked), Toast.LENGTH_SHORT)
							.show();
				}

				new HashMap<String, String>();

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void removeBookmark(Article article) {
		try {
			Article selectedArticle = null;
			synchronized (mBookmarked) {
				for (Article savedArticle : mBookmarked) {
					// The match is case-sensitive and only the first match is removed, whereas
					// isBookmarked ignores case.
					if (savedArticle.uniqueId.equals(article.uniqueId)) {
						selectedArticle = savedArticle;
						break;
					}
				}
				if (selectedArticle != null) {

					mBookmarked.remove(selectedArticle);
					mBookmarked.trimToSize();
					SavedContentIO.saveToFile(mApplication, mBookmarked,
							"savedArticles.bodge");

					Toast.makeText(mApplication, mApplication.getTranslatedString(R.string.toast_bookmark_removed),
							Toast.LENGTH_SHORT).show();
				}
			}
			// Tracking is told of the deletion even when no bookmark matched.
			if (mApplication.mTrackingHandler != null) {
				mApplication.mTrackingHandler.trackDeleteArticle(article);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Tell us if this is saved or not
	 * 
	 * @param selectedArticle
	 *            Article to check
	 * @return Boolean.
	 */
	public boolean isBookmarked(Article selectedArticle) {
		try{
			synchronized (mBookmarked) {
				if (mBookmarked != null && mBookmarked.size() > 0) {
					for (Article bookmarkedArticle : mBookmarked) {
						// Ignoring case, so ids "ABC" and "abc" count as the same article.
						if (bookmarkedArticle.uniqueId.equalsIgnoreCase(selectedArticle.uniqueId))
							return true;
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
			return false;
	}

}
