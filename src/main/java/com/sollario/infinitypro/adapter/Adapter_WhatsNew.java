/*
 * Serves one pager page per article, building a fresh `Fragment_Article_WhatsNew` each time the
 * pager asks for a page. It assigns the article and the shared click listener straight to the
 * fragment's fields rather than passing them as arguments. The state-saving pager base class can
 * destroy pages that scroll far out of view and ask for them again later.
 */
package com.sollario.infinitypro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.sollario.infinitypro.fragment.article.Fragment_Article_WhatsNew;
import com.sollario.infinitypro.object.Article;

import java.util.ArrayList;

public class Adapter_WhatsNew extends FragmentStatePagerAdapter {
    /**********************************************************************************************
     * List of articles.
     **********************************************************************************************/
    public ArrayList<Article> mArticles;
    /**********************************************************************************************
     * Listener for article clicks.
     **********************************************************************************************/
    public View.OnClickListener mArticleClickListener;

    public Adapter_WhatsNew(FragmentManager fm, ArrayList<Article> mArticles) {
        super(fm);
        this.mArticles = mArticles;
    }

    @Override
    public int getCount() {
        int articleCount = 0;

        try {
            // A null list gives zero pages.
            if (mArticles != null)
                articleCount = mArticles.size();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return articleCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment_Article_WhatsNew fawn = null;

        try {
            fawn = new Fragment_Article_WhatsNew();
            // A position outside the list throws here; the catch then returns null instead of a
            // page.
            fawn.mArticle = mArticles.get(position);
            fawn.mArticleClickListener = mArticleClickListener;
        } catch (Exception ex) {
            ex.printStackTrace();
            fawn = null;
        }

        return fawn;
    }
}
