/*
 * Binds articles to card views in a RecyclerView, one card per entry in mArticles.
 * onCreateViewHolder builds and styles each card once: click listeners, shadow or padding, tinted
 * bookmark and share buttons, and text colours. onBindViewHolder then fills in the headline,
 * summary, image and time, tags the Article on the card and its buttons, and picks the bookmark
 * icon from the bookmark handler. onViewRecycled clears the image before a card is reused. The
 * four listener fields are read when a holder is created, so they must be assigned before cards
 * appear; holders made earlier keep the old listeners.
 */
package com.sollario.infinitypro.adapter.section;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.utils.ProStaticUtils;

import java.util.ArrayList;

public class Adapter_SectionContent_CardRecycled extends Adapter_Basic {

    /**
     * Typeface for the summary and timestamp text, taken from the style handler.
     */
    protected Typeface mBodyTypeface;

    /**
     * Build flag handed to ProStaticUtils.convertLastUpdated together with each article's
     * timestamp.
     */
    protected boolean useXhoursAgo;

    public ArrayList<Article> mArticles;

    public Adapter_SectionContent_CardRecycled(InfinityProApplication _application) {
        super(_application);

        // If the style handler or resource lookup fails, the exception is printed and the fields
        // keep their defaults, null and false.
        try{
            mBodyTypeface = _application.mStyleHandler.mBodyTypeface;
            useXhoursAgo = _application.getResources().getBoolean(R.bool.buildFlags_useXhoursAgo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder tmp = null;
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_article, parent, false);
            v.setOnClickListener(mArticleClickListener);
            // The long click is attached only when a listener is set, while the card click
            // listener is set even when it is null.
            if(mArticleLongClickListener != null) {
                v.setOnLongClickListener(mArticleLongClickListener);
            }

            tmp = new ArticleHolder(v,mShareClickListener,mBookmarkClickListener);

            // With drop shadows the inner container is raised by 8 pixels and carries the
            // background, so the shadow shows around it. A missing app config takes the flat
            // branch.
            if (application.mAppConfig != null && application.mAppConfig.mTemplate.mTableViewusesdropShadows) {
                //shadows enabled.. so need to make z-index
                ViewCompat.setElevation(((ArticleHolder) tmp).mArticleContainer, 8);
                ViewCompat.setTranslationZ(((ArticleHolder) tmp).mArticleContainer,8);
                //apply background to the container
                application.mStyleHandler.applyBackground(((ArticleHolder) tmp).mArticleContainer, false, true, true);
            }
            else{
                //shadows not enabled, so just apply background directly
                application.mStyleHandler.applyBackground(v, false, true, true);
                //add top padding of 8dp
                float scale = parent.getContext().getResources().getDisplayMetrics().density;
                // Converts 8dp to pixels; at density 2.0 this gives 16 pixels of padding on the
                // top edge.
                int topPadding = (int) (8 * scale);
                v.setPadding(0,topPadding,0,0);
            }
            
            //colour image buttons
            int tintCol = application.mStyleHandler.getTintColour();
            int highCol = application.mStyleHandler.getInvertedTintColour();

            ((ArticleHolder) tmp).mBookmarkButton.getDrawable().mutate().setColorFilter(tintCol, PorterDuff.Mode.SRC_ATOP);
            ((ArticleHolder) tmp).mBookmarkButton.setImageDrawable(new PressedEffectStateListDrawable(((ArticleHolder) tmp).mBookmarkButton.getDrawable(), highCol, tintCol));
            application.mStyleHandler.applyBackground(((ArticleHolder) tmp).mBookmarkButton,false,false,true);

            ((ArticleHolder) tmp).mShareButton.getDrawable().mutate().setColorFilter(tintCol, PorterDuff.Mode.SRC_ATOP);
            ((ArticleHolder) tmp).mShareButton.setImageDrawable(new PressedEffectStateListDrawable(((ArticleHolder) tmp).mShareButton.getDrawable(), highCol, tintCol));
            application.mStyleHandler.applyBackground(((ArticleHolder) tmp).mShareButton,false,false,true);

            //also text
            application.mStyleHandler.applyHeadlineColour(((ArticleHolder) tmp).mHeadline);
            application.mStyleHandler.applyBodyColour(((ArticleHolder) tmp).mDescription);
            application.mStyleHandler.applyBodyColour(((ArticleHolder) tmp).mLastUpdated);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure returns null instead of a holder.
            tmp = null;
        }
        return tmp;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder vHolder) {
        super.onViewRecycled(vHolder);
        try{
            // Clearing the image keeps a reused card from showing the previous article's picture
            // until the new one loads.
            if(vHolder instanceof ArticleHolder){
                ((ArticleHolder) vHolder).mImage.setImageBitmap(null);
                ((ArticleHolder) vHolder).mImage.setImageDrawable(null);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        try {
            if (viewHolder instanceof ArticleHolder) {
                ArticleHolder ahold = (ArticleHolder) viewHolder;
                // pos indexes mArticles directly, so the list must match what the adapter was last
                // told about.
                Article a = mArticles.get(pos);
                loadText(ahold.mHeadline, a.Headline);
                loadText(ahold.mDescription, a.Summary,mBodyTypeface,true);

                loadImage(ahold.mImage, a.Image);
                loadText(ahold.mLastUpdated, ProStaticUtils.convertLastUpdated(a.LastUpdated,useXhoursAgo), mBodyTypeface, false);

                //add manual tags to save having to find views by id in onclick
                viewHolder.itemView.setTag(a);
                ahold.mBookmarkButton.setTag(a);
                ahold.mShareButton.setTag(a);

                // The bookmark icon is chosen on every bind because a recycled card may come from
                // an article with the other bookmark state. A fresh mutated drawable is tinted and
                // wrapped again, replacing the wrapper set in onCreateViewHolder.
                int resID;
                if (application.mBookmarkHandler.isBookmarked(a)) {
                    resID = R.drawable.ic_full_bookmarks;
                } else {
                    resID = R.drawable.ic_open_bookmarks;
                }
                Drawable drawable = ContextCompat.getDrawable(application, resID).mutate();
                ahold.mBookmarkButton.setImageDrawable(drawable);

                int tintCol = application.mStyleHandler.getTintColour();
                int highCol = application.mStyleHandler.getInvertedTintColour();

                ahold.mBookmarkButton.getDrawable().setColorFilter(tintCol, PorterDuff.Mode.SRC_ATOP);
                ahold.mBookmarkButton.setImageDrawable(new PressedEffectStateListDrawable(ahold.mBookmarkButton.getDrawable(), highCol, tintCol));
                application.mStyleHandler.applyBackground(ahold.mBookmarkButton,false,false,true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cards.
        int size = 0;
        try {
            if(mArticles != null) {
                size = mArticles.size();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return size;
    }

    /**
     * Holds the views of one card, looked up once. The share and bookmark buttons get their
     * listeners here, while the adapter sets the card-level listeners.
     */
    public static class ArticleHolder extends RecyclerView.ViewHolder {

        public LinearLayout mArticleContainer;
        public ImageView mImage;
        public TextView mHeadline;
        public TextView mDescription;
        public TextView mLastUpdated;
        public ImageView mShareButton;
        public ImageView mBookmarkButton;

        public ArticleHolder(View v,View.OnClickListener shareClick,View.OnClickListener bookClick){
            super(v);
            try {
                mArticleContainer = (LinearLayout) v.findViewById(R.id.card_article_container);
                mImage = (ImageView) v.findViewById(R.id.article_image);
                mHeadline = (TextView) v.findViewById(R.id.article_headline);
                mDescription = (TextView) v.findViewById(R.id.article_description);
                mLastUpdated = (TextView) v.findViewById(R.id.article_timeStamp);
                mShareButton = (ImageView) v.findViewById(R.id.article_shareButton);
                mShareButton.setOnClickListener(shareClick);
                mBookmarkButton = (ImageView) v.findViewById(R.id.article_bookmarkButton);
                mBookmarkButton.setOnClickListener(bookClick);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives taps on a whole card; the view's tag is the bound Article.
     */
    public View.OnClickListener mArticleClickListener;

    /**
     * Receives taps on the share button; the button's tag is the bound Article.
     */
    public View.OnClickListener mShareClickListener;

    /**
     * Optional long-click handler for a card, attached only if it is non-null when the holder is
     * created.
     */
    public View.OnLongClickListener mArticleLongClickListener;

    /**
     * Receives taps on the bookmark button; the button's tag is the bound Article.
     */
    public View.OnClickListener mBookmarkClickListener;

}
