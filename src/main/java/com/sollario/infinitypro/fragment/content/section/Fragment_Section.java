/*
 * Abstract base for a fragment that shows the articles of one section page. The page number is
 * saved with the instance state. When the fragment is recreated, that number is read back and used
 * to fetch the page's article list again from the application's sections handler. The fragment
 * also builds a shared long-click listener that bookmarks or unbookmarks the article tagged on the
 * pressed view. Subclasses supply loading cancellation and forced updates.
 */
package com.sollario.infinitypro.fragment.content.section;

import android.os.Bundle;
import android.view.View;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.SectionPage;

import java.util.ArrayList;

public abstract class Fragment_Section extends Fragment_Basic {
    protected static final String ARGS_SECTION = "section";
    /**
     * Key into the sections handler's page collection. It starts at 0 and is restored from saved
     * state.
     */
    public int mPageNumber = 0;
    /**
     * Stays null until it is restored from a saved page or assigned from outside.
     */
    public ArrayList<Article> mArticles = null;
    public int mTabHeight = 0;
    public View.OnClickListener mArticleClickListener;
    protected View.OnLongClickListener mArticleLongClickListener;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Only the page number is saved. The article list itself is rebuilt from the sections
            // handler on recreation.
            outState.putInt(ARGS_SECTION, mPageNumber);

            super.onSaveInstanceState(outState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (savedInstanceState != null) {
                // Bundle.getInt gives 0 when the key is absent, so page 0 is looked up in that
                // case.
                mPageNumber = savedInstanceState.getInt(ARGS_SECTION);
                // Each link in the chain is checked, so a missing handler or page collection
                // leaves mArticles unchanged rather than failing.
                if ((application != null) && (application.mSectionsHandler != null) && (application.mSectionsHandler.mSectionPages != null)) {
                    SectionPage sectionPage = application.mSectionsHandler.mSectionPages.get(mPageNumber);
                    if (sectionPage != null) {
                        mArticles = sectionPage.articles;
                    }
                }
            }

            // Built on every activity creation, including the first, whether or not any state was
            // restored.
            mArticleLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        Object tag = v.getTag();
                        // Only views tagged with an Article react; other views are ignored.
                        if (tag instanceof Article) {
                            Article article = (Article) tag;
                            // Toggle: an article not yet bookmarked is added, and one already
                            // bookmarked is removed.
                            if (!application.mBookmarkHandler.isBookmarked(article)) {
                                application.mBookmarkHandler.doBookmark(article);
                            } else {
                                application.mBookmarkHandler.removeBookmark(article);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returns true even for untagged views, so the long press is always consumed
                    // and no click follows.
                    return true;
                }
            };
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    protected int getLayout() {
        return R.layout.fragment_section;
    }

    public abstract void cancelLoading(boolean cancel);
    public abstract void forceUpdate();
}
