/*
 * Lays out a list of articles as a RecyclerView grid of card rows, where rows cycle through three
 * shapes: two cards with an image on the first, three text cards, then two text cards.
 * getItemViewType picks the shape from the row index, getArticleCountForViewType turns a shape
 * into how many articles it holds, and getArticlePosition sums those counts over earlier rows so
 * onBindViewHolder knows which articles a row shows. getItemCount walks the same cycle until every
 * article is covered, recording each row's shape, article count and running total in three
 * SparseIntArrays, and trims the last row when the cycle overshoots. onViewRecycled blanks text
 * and images, and destroys adverts, when a row is recycled.
 */
package com.sollario.infinitypro.adapter.section;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.widget.AdvertView;

/**
 * Builds on Adapter_SectionContent_Table, whose article list, listeners, typeface, loaders and
 * binding are used here.
 */
public class Adapter_SectionContent_Panel extends Adapter_SectionContent_Table
{
    /**
     * Row index to the number of articles in that row, filled by getItemCount; a trimmed last row
     * holds fewer than its shape allows.
     */
    protected SparseIntArray mArticlesPerRow;
    /**
     * Row index to the running article total up to and including that row, e.g. 2, 5, 7 for rows 0
     * to 2, or 2, 5, 6 once the last row is trimmed for six articles.
     */
    protected SparseIntArray mTotalArticlesToRow;
    /**
     * Row index to the shape recorded by getItemCount; getItemViewType does not read it, so a
     * trimmed last row's stored shape can differ from the one RecyclerView receives.
     */
    protected SparseIntArray mViewType;

    //Number of rows counted in the last getItemCount call
    public int mMaxItems;
    public int mOrientation;

    //View leader board ad
    public AppConfig_Advert mLeaderBoardAd;

    /**
     * Typeface for article summaries, taken from the style handler's body typeface at
     * construction; headlines use the inherited mTypeface.
     */
    public Typeface mDescriptionTypeface;


    /**
     * The maps are created before the typeface is read, so a failure reading the style handler,
     * which is caught and printed, still leaves them usable.
     */
    public Adapter_SectionContent_Panel(InfinityProApplication _application)
    {
        super(_application);
        try
        {
            mArticlesPerRow = new SparseIntArray();
            mTotalArticlesToRow = new SparseIntArray();
            mViewType = new SparseIntArray();
            mDescriptionTypeface = application.mStyleHandler.mBodyTypeface;
        }catch(Exception ex){ ex.printStackTrace(); }
    }

    /**
     * Inflates the layout for the shape and wraps it in the matching holder, styling each card's
     * background and headline colour once here rather than on every bind. A view type outside 0 to
     * 2 inflates the parent's layout but returns null, as does any exception.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        try
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
            // Shape 0: two cards, the first with an image.
            if(viewType == 0) {
                holder = new TabletHolder_DoubleTextWithImage(itemView, mArticleClickListener, mArticleLongClickListener);
                TabletHolder_DoubleTextWithImage castedHolder = (TabletHolder_DoubleTextWithImage) holder;
                application.mStyleHandler.applyBackground(castedHolder.mArticle, false, true);
                application.mStyleHandler.applyBackground(castedHolder.mArticle2, false, true);

                application.mStyleHandler.applyHeadlineColour(castedHolder.mHeadline);
                application.mStyleHandler.applyHeadlineColour(castedHolder.mHeadline2);
            }
            else if(viewType == 1) {
                // Shape 1: three text cards.
                holder = new TabletHolder_TripleText(itemView, mArticleClickListener, mArticleLongClickListener);
                TabletHolder_TripleText castedHolder = (TabletHolder_TripleText)holder;
                application.mStyleHandler.applyBackground(castedHolder.mArticle, false, true);
                application.mStyleHandler.applyBackground(castedHolder.mArticle2, false, true);
                application.mStyleHandler.applyBackground(castedHolder.mArticle3, false, true);

                application.mStyleHandler.applyHeadlineColour(castedHolder.mHeadline);
                application.mStyleHandler.applyHeadlineColour(castedHolder.mHeadline2);
                application.mStyleHandler.applyHeadlineColour(castedHolder.mHeadline3);
            }
            else if(viewType == 2) {
                // Shape 2: two text cards.
                holder = new TabletHolder_DoubleText(itemView, mArticleClickListener, mArticleLongClickListener);
                TabletHolder_DoubleText castedHolder = (TabletHolder_DoubleText)holder;
                application.mStyleHandler.applyBackground(castedHolder.mArticle, false, true);
                application.mStyleHandler.applyBackground(castedHolder.mArticle2, false, true);

                application.mStyleHandler.applyHeadlineColour(castedHolder.mHeadline);
                application.mStyleHandler.applyHeadlineColour(castedHolder.mHeadline2);
            }
        }
        catch(Exception ex){ ex.printStackTrace(); holder = null; }
        return holder;
    }

    /**
     * Maps shapes 0 to 2 to their row layouts and leaves any other type to the parent class.
     */
    @Override
    protected int getLayout(int viewType)
    {
        try
        {
            if (viewType == 0)
                return R.layout.row_section_panel_standard_zero;
            else if (viewType == 1)
                return R.layout.row_section_panel_standard_one;
            else if (viewType == 2)
                return R.layout.row_section_panel_standard_two;
        }
        catch(Exception ex){ ex.printStackTrace(); }
        return super.getLayout(viewType);
    }

    /**
     * Cycles shapes by row index: rows 0, 3, 6 get shape 0, rows 1, 4, 7 shape 1, rows 2, 5, 8
     * shape 2. getArticlePosition and getItemCount both rely on this cycle, so changing it changes
     * which articles each row shows.
     */
    @Override
    public int getItemViewType(int position)
    {
        try
        {
            return (position % 3);
        }
        catch(Exception ex){ ex.printStackTrace(); }
        return super.getItemViewType(position);
    }

    /**
     * Binds the articles that follow articlePosition: the first at articlePosition + 1, then +2
     * and +3 for wider rows, hiding any card whose index runs past the list. Row 2, for example,
     * gets articlePosition 4 and shows articles 5 and 6.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);
        try {
            int articlePosition = getArticlePosition(position);
            int articlesLength = mArticles.size();

            //Continue if article available
            if (articlePosition +1 < articlesLength)
            {
                Article article = getArticle(articlePosition +1);
                // The image holder is tested before TabletHolder_DoubleText because, as its
                // subclass, it would also match that branch and never get its image loaded.
                if (holder instanceof TabletHolder_DoubleTextWithImage) {
                    TabletHolder_DoubleTextWithImage castedHolder = (TabletHolder_DoubleTextWithImage) holder;

                    //Image
                    loadImage(castedHolder.mImageView, article.Image);

                    //Headline
                    loadText(castedHolder.mHeadline, article.Headline, mTypeface, false);
                    castedHolder.mArticle.setTag(article);

                    // A row short of articles hides its second card, e.g. with 6 articles row 2
                    // checks 4 + 2 = 6, which is not below 6.
                    if (articlePosition + 2 < articlesLength) {
                        article = getArticle(articlePosition + 2);
                        loadText(castedHolder.mHeadline2, article.Headline, mTypeface, false);
                        castedHolder.mArticle2.setTag(article);
                        castedHolder.mArticle2.setVisibility(View.VISIBLE);
                    }
                    else
                        castedHolder.mArticle2.setVisibility(View.GONE);
                }
                else if (holder instanceof TabletHolder_DoubleText) {
                    // Covers both two- and three-card text rows, since TabletHolder_TripleText
                    // extends TabletHolder_DoubleText; the third card is handled inside.
                    TabletHolder_DoubleText castedHolder = (TabletHolder_DoubleText) holder;

                    //Headline
                    loadText(castedHolder.mHeadline, article.Headline, mTypeface, false);
                    castedHolder.mArticle.setTag(article);

                    if (articlePosition + 2 < articlesLength) {
                        article = getArticle(articlePosition + 2);
                        loadText(castedHolder.mHeadline2, article.Headline, mTypeface, false);
                        castedHolder.mArticle2.setTag(article);
                        castedHolder.mArticle2.setVisibility(View.VISIBLE);

                        // The third card is only filled when the second was; when the second is
                        // hidden, the else branch hides the third as well.
                        if (holder instanceof TabletHolder_TripleText) {
                            TabletHolder_TripleText castedHolderExt = (TabletHolder_TripleText) holder;
                            if (articlePosition + 3 < articlesLength) {
                                article = getArticle(articlePosition + 3);
                                loadText(castedHolderExt.mHeadline3, article.Headline, mTypeface, false);
                                castedHolderExt.mArticle3.setTag(article);
                                castedHolderExt.mArticle3.setVisibility(View.VISIBLE);
                            }
                            else
                                castedHolderExt.mArticle3.setVisibility(View.GONE);
                        }
                    } else {
                        castedHolder.mArticle2.setVisibility(View.GONE);
                        if (holder instanceof TabletHolder_TripleText) {
                            TabletHolder_TripleText castedHolderEXt = (TabletHolder_TripleText) holder;
                            castedHolderEXt.mArticle3.setVisibility(View.GONE);
                        }
                    }
                }
                else if (holder instanceof TabletHolder_SingleArticle_Description) {
                    // Single-card holders bind one article; the description variant also shows the
                    // summary in mDescriptionTypeface.
                    TabletHolder_SingleArticle_Description castedHolder = (TabletHolder_SingleArticle_Description) holder;

                    loadText(castedHolder.mHeadline, article.Headline, mTypeface, false);
                    loadText(castedHolder.mDescription, article.Summary, mDescriptionTypeface, true);
                    loadImage(castedHolder.mImage, article.Image);
                    castedHolder.mArticle.setTag(article);
                }
                else if (holder instanceof TabletHolder_SingleArticle)
                {
                    TabletHolder_SingleArticle castedHolder = (TabletHolder_SingleArticle) holder;

                    loadText(castedHolder.mHeadline, article.Headline, mTypeface, false);
                    loadImage(castedHolder.mImage, article.Image);
                    castedHolder.mArticle.setTag(article);
                }
            }
        } catch(Exception ex){ ex.printStackTrace(); }
    }


    /**
     * Returns the index just before a row's first article by summing the article counts of all
     * earlier rows and subtracting one: row 0 gives -1, row 1 gives 2 - 1 = 1, row 2 gives 2 + 3 -
     * 1 = 4, row 3 gives 7 - 1 = 6. It calls getItemViewType for every earlier row rather than
     * reading the maps, so its cost grows with the row index; if a step throws, the sum so far is
     * used.
     */
    protected int getArticlePosition(int position)
    {
        int articlePosition = 0;
        // Same -1 the loop would give with no earlier rows, making row 0 start at article 0.
        if (position == 0)
            return -1;

        for (int i = 0; i < position; i++)
        {
            try
            {
                int iterationViewType= getItemViewType(i);
                int nextViewTypeArticleCount =  getArticleCountForViewType(iterationViewType);
                articlePosition += nextViewTypeArticleCount;
            }
            catch(Exception ex){ ex.printStackTrace(); break; }
        }

        //Return iterated Articles
        return articlePosition - 1;
    }


    /**
     * Maps a shape to its article capacity from the holders' static counts; shape 0 reads
     * TabletHolder_DoubleText.mArticleCount, which is 2 like the image holder's own count. Any
     * other shape counts 0.
     */
    protected int getArticleCountForViewType(int viewType)
    {
        switch (viewType)
        {
            case 0:
                // Static fields are hidden, not overridden, so each subclass's mArticleCount is
                // only seen when read through that subclass's name.
                return TabletHolder_DoubleText.mArticleCount;                   //0 =  Two Horizontal Items
            case 1:
                return TabletHolder_TripleText.mArticleCount;                   //1 =  Three Horizontal Items
            case 2:
                return TabletHolder_DoubleText.mArticleCount;                   //2 =  Two Horizontal Items
        }
        return 0;
    }

    /**
     * Returns the row count and, as a side effect, refills the three maps for rows 0 up to that
     * count minus one; entries for higher rows from an earlier, longer list remain until clear()
     * is called. With no article list it returns 0.
     */
    @Override
    public int getItemCount()
    {
        try
        {
            if (mArticles != null)
            {
                //Articles that fit in a single row: 3 in portrait, 5 in landscape
                int articleCnt = mArticles.size();
                int pagerCnt = 3;
                if (application != null)
                {
                    if (application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        pagerCnt = 5;
                }

                //If Articles pager less equal default
                if (articleCnt <= pagerCnt && articleCnt <= getArticleCountForViewType(getItemViewType(0)))
                {
                    // A list no larger than both the pager count and the first row's capacity fits
                    // in one row; with the shapes here the first row holds 2, so 0, 1 or 2
                    // articles give one row, even an empty list.
                    mMaxItems = 1;
                    return 1;
                }

                // val counts rows, typePositionCount the articles covered so far, tmpArtPerRow the
                // capacity of the latest row.
                int val = 0;
                int typePositionCount = 0;
                int tmpArtPerRow = 0;
                while (typePositionCount < articleCnt)
                {
                    // Adds rows in shape order until they cover every article, e.g. 6 articles
                    // give rows of 2, 3 and 2, ending with val 3 and a total of 7.
                    int viewType = getItemViewType(val);
                    mViewType.put(val, viewType);
                    tmpArtPerRow = getArticleCountForViewType(viewType);
                    mArticlesPerRow.put(val, tmpArtPerRow);
                    typePositionCount += tmpArtPerRow;

                    mTotalArticlesToRow.put(val, typePositionCount);
                    val++;
                }

                //If score over article count then remove excess
                if (typePositionCount > articleCnt)
                {
                    // Trims the overshooting last row to its real count: for 6 articles, 7 - 2 = 5
                    // sit in earlier rows, so the last row holds 6 - 5 = 1 and its running total
                    // becomes 6.
                    int diff = typePositionCount - tmpArtPerRow;
                    int artCountNo = articleCnt - diff;

                    // The trimmed row's shape comes from getLastItemViewType and is stored only in
                    // mViewType.
                    int lastTypePosition = getLastItemViewType(artCountNo);
                    mViewType.put(val - 1, lastTypePosition);

                    mArticlesPerRow.put(val - 1, artCountNo);
                    mTotalArticlesToRow.put(val - 1, articleCnt);
                }

                // val ends one past the last row index, so it equals the number of rows.
                mMaxItems = val;
                return mMaxItems;
            }
        }
        catch(Exception ex){ ex.printStackTrace(); }
        return 0;
    }


    /**
     * Returns 0 for any count; getItemCount records the result as the shape of a trimmed last row.
     */
    protected int getLastItemViewType(int articleCnt)
    {
        return 0;
    }


    /**
     * Releases row content after the parent's handling: adverts are destroyed, headlines emptied,
     * and single-card images dropped. Two-card image holders match the TabletHolder_DoubleText
     * branch, which clears only their text.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);
        try {

            //Advert Holder
            if (holder instanceof TabletHolder_Advert)
            {
                TabletHolder_Advert castedHolder = (TabletHolder_Advert) holder;
                castedHolder.mAdvert.onDestroy();
            }
            else if (holder instanceof TabletHolder_DoubleText)
            {
                //Main Headline
                TabletHolder_DoubleText castedHolder = (TabletHolder_DoubleText) holder;
                if (castedHolder.mHeadline != null)
                    castedHolder.mHeadline.setText(null);


                //Second Headline
                if (castedHolder.mHeadline2 != null)
                    castedHolder.mHeadline2.setText(null);


                if (holder instanceof TabletHolder_TripleText)
                {
                    //Third Headline
                    TabletHolder_TripleText castedHolderExt = (TabletHolder_TripleText) holder;
                    if (castedHolderExt.mHeadline3 != null)
                        castedHolderExt.mHeadline3.setText(null);
                }
            }
            else if (holder instanceof TabletHolder_SingleArticle)
            {
                TabletHolder_SingleArticle castedHolder = (TabletHolder_SingleArticle) holder;
                if (castedHolder.mHeadline != null)
                    castedHolder.mHeadline.setText(null);
                if (castedHolder.mImage != null)
                    castedHolder.mImage.setImageDrawable(null);
            }

        } catch(Exception ex){ ex.printStackTrace(); }
    }


    /**
     * Empties the per-row maps that getItemCount fills; mMaxItems keeps its last value.
     */
    public void clear()
    {
        try
        {
            mViewType.clear();
            mTotalArticlesToRow.clear();
            mArticlesPerRow.clear();
        } catch(Exception ex){ ex.printStackTrace(); }
    }


    /**
     * Holds two cards, each with a headline and the given click and long-click listeners; a card
     * absent from the layout leaves its view and headline null.
     */
    public static class TabletHolder_DoubleText extends RecyclerView.ViewHolder
    {
        public View mArticle;
        public View mArticle2;

        public TextView mHeadline;
        public TextView mHeadline2;

        /**
         * Capacity used by getArticleCountForViewType for shapes 0 and 2.
         */
        public static final int mArticleCount = 2;

        public TabletHolder_DoubleText(View view, View.OnClickListener articleClickListener,
                                       View.OnLongClickListener articleLongClickListener) {
            super(view);
            try
            {
                //Article One
                mArticle = view.findViewById(R.id.card_article_one);
                if (mArticle != null)
                {
                    mHeadline = (TextView) mArticle.findViewById(R.id.article_headline);
                    mArticle.setOnClickListener(articleClickListener);
                    mArticle.setOnLongClickListener(articleLongClickListener);
                }

                //Article Two
                mArticle2 = view.findViewById(R.id.card_article_two);
                if (mArticle2 != null)
                {
                    mHeadline2 = (TextView) mArticle2.findViewById(R.id.article_headline);
                    mArticle2.setOnClickListener(articleClickListener);
                    mArticle2.setOnLongClickListener(articleLongClickListener);
                }
            }catch(Exception ex){ ex.printStackTrace();}
        }
    }


    /**
     * Adds a third card found by id in the same row, wired to the same listeners as the other two.
     */
    public static class TabletHolder_TripleText extends TabletHolder_DoubleText
    {
        public View mArticle3;
        public TextView mHeadline3;

        /**
         * Capacity used by getArticleCountForViewType for shape 1.
         */
        public static final int mArticleCount = 3;
        public TabletHolder_TripleText(View view, View.OnClickListener articleClickListener,
                                       View.OnLongClickListener articleLongClickListener) {
            super(view, articleClickListener, articleLongClickListener);
            try
            {
                //Article Three
                mArticle3 = view.findViewById(R.id.card_article_three);
                mHeadline3 = (TextView) mArticle3.findViewById(R.id.article_headline);
                mArticle3.setOnClickListener(articleClickListener);
                mArticle3.setOnLongClickListener(articleLongClickListener);
            }catch(Exception ex){ ex.printStackTrace(); }
        }
    }


    /**
     * Two-card holder whose image is looked up inside the first card only, matching
     * onBindViewHolder, which loads an image for the first article alone.
     */
    public static class TabletHolder_DoubleTextWithImage extends TabletHolder_DoubleText
    {
        public static final int mArticleCount = 2;
        public ImageView mImageView;
        public TabletHolder_DoubleTextWithImage(View view, View.OnClickListener articleClickListener,
                                                View.OnLongClickListener articleLongClickListener) {
            super(view, articleClickListener, articleLongClickListener);
            try
            {
                //Image
                mImageView  = (ImageView)mArticle.findViewById(R.id.article_image);
            }catch(Exception ex){ ex.printStackTrace(); }
        }
    }


    /**
     * Wraps an AdvertView that is handed the application; onViewRecycled calls its onDestroy when
     * the row is recycled.
     */
    public static class TabletHolder_Advert extends RecyclerView.ViewHolder
    {
        AdvertView mAdvert;
        public TabletHolder_Advert(View itemView, InfinityProApplication _application)
        {
            super(itemView);

            try
            {
                mAdvert = (AdvertView) itemView.findViewById(R.id.advert);
                mAdvert.setApplication(_application);
            }catch(Exception ex){ ex.printStackTrace(); }
        }
    }

    /**
     * One card with headline and image, both bound from a single article and emptied in
     * onViewRecycled.
     */
    public static class TabletHolder_SingleArticle extends RecyclerView.ViewHolder
    {
        public View mArticle;

        public TextView mHeadline;

        public ImageView mImage;

        public static final int mArticleCount = 1;
        public TabletHolder_SingleArticle(View view, View.OnClickListener articleClickListener,
                                          View.OnLongClickListener articleLongClickListener)
        {
            super(view);
            try
            {
                mArticle = view.findViewById(R.id.card_article_one);
                mHeadline = (TextView)mArticle.findViewById(R.id.article_headline);
                mImage = (ImageView)mArticle.findViewById(R.id.article_image);

                mArticle.setOnClickListener(articleClickListener);
                mArticle.setOnLongClickListener(articleLongClickListener);
            }catch(Exception ex){ ex.printStackTrace(); }
        }
    }

    /**
     * Like TabletHolder_SingleArticle plus a description view, but not its subclass, so
     * onViewRecycled's single-article branch does not match it.
     */
    public static class TabletHolder_SingleArticle_Description extends RecyclerView.ViewHolder
    {
        public View mArticle;

        public TextView mHeadline;
        public TextView mDescription;

        public ImageView mImage;

        public static final int mArticleCount = 1;
        public TabletHolder_SingleArticle_Description(View view, View.OnClickListener articleClickListener,
                                                      View.OnLongClickListener articleLongClickListener)
        {
            super(view);
            try
            {
                mArticle = view.findViewById(R.id.card_article_one);
                mHeadline = (TextView)mArticle.findViewById(R.id.article_headline);
                mDescription = (TextView)mArticle.findViewById(R.id.article_description);
                mImage = (ImageView)mArticle.findViewById(R.id.article_image);

                mArticle.setOnClickListener(articleClickListener);
                mArticle.setOnLongClickListener(articleLongClickListener);
            }catch(Exception ex){ ex.printStackTrace(); }
        }
    }
}
