/*
 * Lists bookmarked Article items as saved-content cards, taking the title from Headline and the
 * image URL from Image; any other item type gets null for both. getContentPath returns null for
 * articles, so their images load from the URL rather than from a local thumbnail.
 */
package com.sollario.infinitypro.adapter;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.object.Article;

public class Adapter_Bookmarked extends Adapter_Basic_SavedContent {

    public Adapter_Bookmarked(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    protected String getContentTitle(Object obj) {
        try {
            if (obj instanceof Article) {
                Article article = (Article)obj;
                return article.Headline;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getContentImage(Object obj) {
        try {
            if (obj instanceof Article) {
                Article article = (Article)obj;
                return article.Image;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
