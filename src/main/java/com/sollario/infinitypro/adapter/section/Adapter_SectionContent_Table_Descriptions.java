/*
 * Extends the table section adapter so that article rows also show a description, taken from each
 * article's Summary. The superclass creates and binds the holders. This class overrides getLayout
 * to pick description layouts by view type, and overrides getArticleHolder and
 * getArticleAdvertHolder to return holder types that also look up the description view. The extra
 * description view is then styled and filled. Plain article holders get the body colour and font
 * once, when they are created. Advert holders get only the body colour, and it is applied again on
 * every bind.
 */
package com.sollario.infinitypro.adapter.section;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Article;

public class Adapter_SectionContent_Table_Descriptions extends Adapter_SectionContent_Table {

    public Adapter_SectionContent_Table_Descriptions(InfinityProApplication _application){
        super(_application);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The superclass builds the holder, and styling here applies only when it is an
        // ArticleDescriptionHolder, so advert holders leave this method unstyled.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        try {

            if (holder instanceof ArticleDescriptionHolder) {
                ArticleDescriptionHolder articleHolder = (ArticleDescriptionHolder)holder;
                application.mStyleHandler.applyBodyColour(articleHolder.mDescription);
                application.mStyleHandler.applyBodyFont(articleHolder.mDescription);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        try {
            // Starting from an empty string means a null or empty Summary clears the text left in
            // a recycled view, instead of showing another article's description.
            String description = "";
            // The position indexes mArticles directly, so an index out of range throws and is
            // caught below, leaving the view as the superclass bound it.
            Article article = mArticles.get(position);
            if (!TextUtils.isEmpty(article.Summary))
                description = article.Summary;

            //Apply Sub Headline to View
            if (holder instanceof ArticleDescriptionHolder) {
                ArticleDescriptionHolder articleHolder = (ArticleDescriptionHolder)holder;
                // This is null when the inflated layout has no article_description view, and the
                // text is then skipped.
                if (articleHolder.mDescription != null)
                    articleHolder.mDescription.setText(description);
            } else if (holder instanceof ArticleDescriptionAdvertHolder) {
                ArticleDescriptionAdvertHolder articleHolder = (ArticleDescriptionAdvertHolder)holder;
                if (articleHolder.mDescription != null) {
                    articleHolder.mDescription.setText(description);
                    // Advert rows get the body colour on every bind but never the body font.
                    application.mStyleHandler.applyBodyColour(articleHolder.mDescription);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected ArticleHolder getArticleHolder(View view) {
        return new ArticleDescriptionHolder(view);
    }

    @Override
    protected ArticleAdvertHolder getArticleAdvertHolder(View view) {
        return new ArticleDescriptionAdvertHolder(view);
    }

    @Override
    protected int getLayout(int viewType){
        int layout = 0;
        try {
            // For example, view type 0 gives the header card, 2 the advert row with a description,
            // 3 the cover-wrap row, and any other value, such as 1, the standard row with a
            // description.
            if (viewType == 0)
                layout =  R.layout.card_article_header;
            else if (viewType == 2)
                layout = R.layout.row_article_withadvert_description;
            else if (viewType == 3)
                layout = R.layout.row_article_coverwrap;
            else
                layout = R.layout.row_article_standard_description;
        } catch (Exception ex) {
            ex.printStackTrace();
            // This is reached only if the branch above throws, and the superclass layout for the
            // same view type becomes the fallback.
            layout = super.getLayout(viewType);
        }
        return layout;
    }

    public static class ArticleDescriptionAdvertHolder extends ArticleAdvertHolder {
        public TextView mDescription;
        public ArticleDescriptionAdvertHolder(View itemView) {
            super(itemView);

            try {
                // findViewById returns null when the layout lacks this id, which is why both bind
                // branches check mDescription for null.
                mDescription = (TextView) itemView.findViewById(R.id.article_description);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }

    public static class ArticleDescriptionHolder extends ArticleHolder {
        public TextView mDescription;

        public ArticleDescriptionHolder(View itemView) {
            super(itemView);

            try {

                mDescription = (TextView) itemView.findViewById(R.id.article_description);


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
