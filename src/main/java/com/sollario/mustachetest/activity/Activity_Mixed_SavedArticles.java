/*
 * Lists the user's bookmarked articles using the parent articles screen. populateArticles copies
 * the application's bookmark list, and counting and indexing work on that copy. loadHeader
 * replaces the parent's header with a plain action bar title at the theme's action bar height.
 */
package com.sollario.mustachetest.activity;

import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.View;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.R;

import java.util.ArrayList;

public class Activity_Mixed_SavedArticles extends Activity_Mixed_Articles {
    @Override
    protected String getHeaderTitle() {
        return mApplication.getString(R.string.drawer_bookmarked);
    }

    @Override
    protected String getHeaderType() {
        return "favourites";
    }

    @Override
    protected void populateArticles() {
        try {
            // Elements are copied into a new list, so adding to mArticles does not change the
            // bookmark list. An empty bookmark list gives an empty screen list.
            ArrayList<Article> articles = mApplication.mBookmarkHandler.mBookmarked;
            mArticles = new ArrayList<Object>();

            for(Article article : articles) {
                mArticles.add(article);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setKeyLine() {

    }

    @Override
    protected int getArticleCount() {
        try {
            if(mArticles != null) {
                return mArticles.size();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected int getSelectedArticleIndex() {
        try {
            if(mArticles != null && mSelectedArticle != null) {
                // Position is 1-based. It returns -1 when the list or selection is missing, and 0
                // when the selected article is not in the list.
                return mArticles.indexOf(mSelectedArticle) + 1;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected void loadHeader() {
        super.loadHeader();
        try {
            // Every article here comes from the bookmark list, so the bookmark marker is hidden.
            if(mBookmarkedImage != null) {
                mBookmarkedImage.setVisibility(View.GONE);
            }

            ActionBar ab = getSupportActionBar();

            if(ab != null) {
                ab.setDisplayShowTitleEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);

                ab.setTitle(mApplication.getTranslatedString(R.string.drawer_bookmarked));

                if (mToolbar != null) {
                    AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();

                    TypedValue tv = new TypedValue();
                    // The toolbar height is reset to the theme's actionBarSize, converted to
                    // pixels. If the attribute does not resolve, the existing height is kept.
                    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                        params.height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                    }

                    mToolbar.setLayoutParams(params);

                    // The custom header container is hidden because the title is shown in the
                    // action bar.
                    mToolbarCustomContainer.setVisibility(View.GONE);
                }
            }


        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mixed_savedarticles;
    }
}
