/*
 * Pages section articles as cards, each 80% of the pager width, with one empty page added after
 * the last article.
 */
package com.sollario.infinitypro.adapter.section;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.infinitypro.fragment.content.section.phone.card.Fragment_SectionArticle;
import com.sollario.infinitypro.fragment.content.section.phone.card.Fragment_SectionEmpty;
import com.sollario.infinitypro.object.Article;

import java.util.ArrayList;

public class Adapter_SectionContent_Card extends FragmentStatePagerAdapter {

    public ArrayList<Article> mArticles;

    public Adapter_SectionContent_Card(FragmentManager fm) {
        super(fm);
    }

    @Override
    public float getPageWidth (int position){
        // Each page takes 80% of the pager's width, so part of the next card shows.
        return 0.8f;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment_Basic tmp = null;
        try {
            // Positions past the articles, meaning the one extra position that getCount adds, get
            // the empty fragment.
            if(position < mArticles.size()) {
                tmp = new Fragment_SectionArticle();
                ((Fragment_SectionArticle) tmp).mArticle = mArticles.get(position);
            }else{
                tmp = new Fragment_SectionEmpty();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            tmp = null;
        }
        return tmp;
    }

    @Override
    public int getCount() {
        // With 3 articles the count is 4 and position 3 is the empty page. A null list gives 0, so
        // getItem is never called.
        try {
            //append on extra 'empty' page at end
            return mArticles != null ? mArticles.size()+1 : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

}
