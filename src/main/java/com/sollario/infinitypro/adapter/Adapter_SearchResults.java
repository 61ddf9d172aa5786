/*
 * Lists Article search results as cards that show each article's headline and section name, with
 * the section text coloured by the application's section handler. Each card carries its Article as
 * the view tag, so the single shared click listener can tell which result was chosen. Unlike the
 * whole-card styling in the other card adapters here, the style background goes on the inner
 * container view. The caller sets mArticles and mArticleClickListener, and the listener must be in
 * place before holders are created because it is read only there.
 */
package com.sollario.infinitypro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Article;

import java.util.ArrayList;

public class Adapter_SearchResults extends Adapter_Basic {
    //Adapter Data Objects
    public ArrayList<Article> mArticles;

    //Click Listeners
    public View.OnClickListener mArticleClickListener;

    public Adapter_SearchResults(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchResultHolder rh = null;
        try {
            View cardView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_search, parent, false);
            // Attached once per created card; recycled cards keep it, and only their tag changes
            // on each bind.
            cardView.setOnClickListener(mArticleClickListener);
            rh = new SearchResultHolder(cardView);

            //Implement Style
            application.mStyleHandler.applyBackground(rh.container, false, false);
        }catch (Exception e){
            e.printStackTrace();
        }
        return rh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Fetched before the holder type check, so a bad position lands in the catch below and
            // no view is touched.
            Article article = mArticles.get(position);
            if (holder instanceof SearchResultHolder) {
                SearchResultHolder ar = (SearchResultHolder) holder;

                //Set Headline
                loadText (ar.mHeadline, article.Headline);

                //Set Section
                loadText(ar.mSection, article.Section);

                //Set Section Colour
                int sectionColour = application.mSectionsHandler.getSectionColour(article.Section);
                // When getSectionColour returns -2 and a style handler exists, the header
                // foreground colour is used instead. Any other value, for example a colour the
                // section handler knows for that section, passes through unchanged.
                sectionColour = (sectionColour == -2 && application.mStyleHandler != null)? application.mStyleHandler.getHeaderForegroundColour():sectionColour;
                ar.mSection.setTextColor(sectionColour);

                //Add Tag
                ar.itemView.setTag(article);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no cards are created until mArticles is assigned.
        return (mArticles != null)?mArticles.size():0;
    }

    protected static class SearchResultHolder extends RecyclerView.ViewHolder {
        //Main View Objects
        public View container;
        public TextView mHeadline;
        public TextView mSection;

        public SearchResultHolder(View itemView) {
            super(itemView);
            //Bind View Objects
            try {
                // container is the view that receives the style background in onCreateViewHolder,
                // so the card layout must provide this id.
                container = itemView.findViewById(R.id.container);
                mHeadline = itemView.findViewById(R.id.article_headline);
                mSection = itemView.findViewById(R.id.article_section);
            }catch (Exception e){e.printStackTrace();}
        }
    }
}
