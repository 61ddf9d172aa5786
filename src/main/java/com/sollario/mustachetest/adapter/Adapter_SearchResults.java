/*
 * Shows search results through the bookmarked-article list adapter, adding a tablet-only card. On
 * tablets every row reports view type 1, which selects the search card layout and a holder that
 * also carries a description text; phones keep the inherited types, layouts and holders. Each
 * article's section line shows its last-updated time reformatted as a day/month/year date.
 */
package com.sollario.mustachetest.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Adapter_SearchResults extends Adapter_Mixed_Bookmarked {

    public Adapter_SearchResults(MustacheApplication _application) {
        super(_application);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder newHolder = super.onCreateViewHolder(parent, viewType);
        return newHolder;
    }

    @Override
    public int getItemViewType(int position) {
        try{
            // Chosen per device, not per item, so all rows on a tablet share view type 1.
            if(!application.isPhone){
                return 1;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.getItemViewType(position);
    }

    @Override
    protected int getLayout(int viewType) {
        int layout = 0;

        switch (viewType) {
            case 1:
                layout = R.layout.card_article_search;
                break;
            default:
                layout = super.getLayout(viewType);
                break;
        }

        return layout;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding runs first; the description is then filled in for search cards only.
        super.onBindViewHolder(holder, position);
        try{

            if(holder instanceof ArticleSearchViewHolder){
                ArticleSearchViewHolder vh = (ArticleSearchViewHolder)holder;
                Object content = mSavedContent.get(position);
                // Non-article content is left as the base binding set it.
                if(content instanceof Article){
                    Article article = (Article) content;
                    loadText(vh.mDescription, article.ShortDescription);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected Adapter_Basic_SavedContent.SavedContentHolder getViewHolder(View view, int viewType) {
        switch (viewType){
            case 1:
                // If building the search holder throws, the switch falls through to default and
                // the base holder is returned.
                try{
                    return new ArticleSearchViewHolder(view, mArticleClickListener);
                }catch(Exception e){
                    e.printStackTrace();
                }
            default:
                return super.getViewHolder(view, viewType);
        }
    }

    @Override
    protected String getSectionText(Article article) {
        return parseDate(article.ShortLastUpdated);
    }

    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" stamp into "dd/MM/yyyy"; text that does not parse is
     * returned unchanged.
     */
    private String parseDate(String date) {
        String parsedText = "";
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date test=sdf.parse(date);
            sdf=new SimpleDateFormat("dd/MM/yyyy");
            parsedText = sdf.format(test);
        } catch (ParseException e) {
            e.printStackTrace();
            parsedText = date;
        }
        return parsedText;
    }

    protected static class ArticleSearchViewHolder extends Adapter_Mixed_Bookmarked.SavedArticleContentHolder {
        public TextView mDescription;

        public ArticleSearchViewHolder(View view, Listeners.Listener_SavedClickListener listener) {
            super(view, listener);
            // Looks up the description view inside the card layout used for view type 1.
            mDescription = (TextView)view.findViewById(R.id.article_description);
        }
    }
}
