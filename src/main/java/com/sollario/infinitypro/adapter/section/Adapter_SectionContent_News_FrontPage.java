/*
 * Lays out a front-page news list for RecyclerView. Each row position is mapped to a view type
 * from orientation, screen size, an optional cover wrap and an optional cube ad. getItemViewType
 * picks the type, and getArticleCountForViewType and getLayout turn it into an article count and a
 * layout. onCreateViewHolder inflates and styles a holder once, and onBindViewHolder lets the
 * superclass bind before filling the extra image and cards of the horizontal holders. Types not
 * handled here, and paths that throw, fall back to the superclass, while onViewRecycled clears
 * what binding here sets.
 */
package com.sollario.infinitypro.adapter.section;

import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Article;
import com.sollario.readersdk.utils.StaticUtils;

/**
 * Reads mCoverWrap, mCubeAd, mOrientation, mArticles, usesWhite and the click listeners from the
 * superclass; none of them is assigned in this class.
 */
public class Adapter_SectionContent_News_FrontPage extends Adapter_SectionContent_News {

    public Adapter_SectionContent_News_FrontPage(InfinityProApplication _application) {
        super(_application);
    }

    /**
     * Gives how many articles a row of each type uses: type 3 uses 1, type 4 uses 3, type 5 uses 5
     * and type 10 uses 0, since the cover wrap shows no article. Type 11 uses 4 on an extra-large
     * tablet and 3 otherwise. The holder classes are named explicitly because their static
     * mArticleCount fields hide one another, and a static field is looked up by the named class.
     * If the screen check throws, control drops to the superclass count.
     */
    @Override
    protected int getArticleCountForViewType(int viewType) {
        if (viewType == 3) {
            return 1;
        } else if(viewType == 4) {
            return TabletHolder_NewsFrontPage_Horizontal.mArticleCount;
        }else if(viewType == 5) {
            return 5;
        } else if(viewType == 11) {
            try {
                if (StaticUtils.isXLargeTablet(application)) {
                    return TabletHolder_NewsFrontPage_Horizontal_XLarge.mArticleCount;
                }
                return TabletHolder_NewsFrontPage_Horizontal.mArticleCount;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (viewType == 10) {
            return 0;
        }
        return super.getArticleCountForViewType(viewType);
    }

    /**
     * Types 3, 4 and 11 share one layout, so the XLarge holder may find no fourth card in it; the
     * bind and recycle code both tolerate a null mArticle4.
     */
    @Override
    protected int getLayout(int viewType) {
        try {
            if (viewType == 3 || viewType == 4 || viewType == 11) {
                return R.layout.row_section_news_header_front;
            } else if (viewType == 5) {
                return R.layout.row_section_news_quintuplearticle;
            } else if (viewType == 10) {
                return R.layout.row_article_coverwrap;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.getLayout(viewType);
    }

    @Override
    public int getItemViewType(int position) {
        try {
            int posi = position;
            // the cover wrap takes the first row
            if (mCoverWrap != null) {
                if (position == 0)
                    return 10;
                // Later rows are counted as if the cover wrap were absent, so the patterns below
                // start at 0 on the second row.
                posi--;
            }
            // Portrait repeats four types every four rows: 3, 1, 0, 2. With a cover wrap, position
            // 5 gives posi 4, and 4 % 4 is 0, so the row is type 3.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (posi % 4 == 0) {
                    return 3;
                }
                //SHOW CUBE AD IF REQUIRED
                if (mCubeAd != null && posi % 4 == 1 && posi > 1 && StaticUtils.isXLargeTablet(application) == true) {
                    return 6;
                }
                if (posi % 4 == 1) {
                    return 1;
                } else if (posi % 4 == 2) {
                    return 0;
                } else if (posi % 4 == 3) {
                    return 2;
                }
            } else {
                // Landscape alternates. Even rows are horizontal: type 4, or on an extra-large
                // tablet 11 for the first row and 9 for later ones. Odd rows are type 5, or 7 when
                // a cube ad is set. On a tablet that is not extra-large and has no ad, posi 0 to 3
                // give 4, 5, 4, 5.
                if (posi == 0) {
                    if (StaticUtils.isXLargeTablet(application)) {
                        return 11;
                    }
                    return 4;
                } else if (posi % 2 == 0) {
                    if (StaticUtils.isXLargeTablet(application)) {
                        return 9;
                    }
                    return 4;
                } else {
                    if (mCubeAd != null) {
                        return 7;
                    }
                    return 5;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // For a non-negative position the branches above cover every posi, so this is reached only
        // when a check throws.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Superclass binding runs first; the steps below fill only the views the horizontal
        // holders add.
        super.onBindViewHolder(holder, position);

        try {
            if (holder instanceof TabletHolder_NewsFrontPage_Horizontal) {
                TabletHolder_NewsFrontPage_Horizontal viewHolder = (TabletHolder_NewsFrontPage_Horizontal) holder;

                // posi is the list index returned by getArticlePosition for this row, and the
                // offsets below count from it.
                int posi = getArticlePosition(position);
                int mArticleCount = mArticles.size();

                // When no article follows posi, the image and the third and fourth cards are not
                // touched here.
                if (posi + 1 < mArticleCount) {
                    Article article = getArticle(posi + 1);
                    // The row image comes from the article at posi + 1.
                    loadImage(viewHolder.mImageView, article.Image);

                    // The third card shows the article at posi + 3 and is hidden when the list is
                    // too short; with 10 articles and posi 7, posi + 3 is 10, so the card goes
                    // GONE.
                    if (posi + 3 < mArticleCount) {
                        article = getArticle(posi + 3);
                        viewHolder.mArticle3.setTag(article);

                        loadText(viewHolder.mHeadline3, article.Headline, false);
                        loadText(viewHolder.mDescription3, article.Summary, mDescriptionTypeface, true);

                        viewHolder.mArticle3.setVisibility(View.VISIBLE);
                        // Only the XLarge holder has a fourth card. It shows posi + 4 and is
                        // hidden when that index is past the end.
                        if (viewHolder instanceof TabletHolder_NewsFrontPage_Horizontal_XLarge) {
                            TabletHolder_NewsFrontPage_Horizontal_XLarge vh = ((TabletHolder_NewsFrontPage_Horizontal_XLarge) holder);
                            if(vh.mArticle4  != null ){
                                if (posi + 4 < mArticleCount) {
                                    article = getArticle(posi + 4);
                                    vh.mArticle4.setTag(article);
                                    loadText(vh.mHeadline4, article.Headline);
                                    loadText(vh.mDescription4, article.Summary, mDescriptionTypeface, true);
                                    vh.mArticle4.setVisibility(View.VISIBLE);
                                } else {
                                    vh.mArticle4.setVisibility(View.GONE);
                                }
                            }
                        }

                    } else {
                        // With no third article there can be no fourth, so the fourth card is
                        // hidden along with the third.
                        viewHolder.mArticle3.setVisibility(View.GONE);
                        if (viewHolder instanceof TabletHolder_NewsFrontPage_Horizontal_XLarge) {
                            TabletHolder_NewsFrontPage_Horizontal_XLarge vh = ((TabletHolder_NewsFrontPage_Horizontal_XLarge) holder);
                            if(vh.mArticle4  != null ){
                                vh.mArticle4.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while binding is logged, and the row keeps whatever was bound before it.
            ex.printStackTrace();
        }
    }

    /**
     * Clears the image and the third and fourth card texts that a recycled horizontal holder
     * carried, so they are empty until the row is bound again.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        try {
            if (holder instanceof TabletHolder_NewsFrontPage_Horizontal) {
                TabletHolder_NewsFrontPage_Horizontal viewHolder = (TabletHolder_NewsFrontPage_Horizontal) holder;
                if (viewHolder.mImageView != null) {
                    // Both the drawable and the bitmap are reset to null, so the view drops its
                    // image reference.
                    viewHolder.mImageView.setImageDrawable(null);
                    viewHolder.mImageView.setImageBitmap(null);
                }
                if (viewHolder.mHeadline3 != null)
                    viewHolder.mHeadline3.setText(null);
                if (viewHolder.mDescription3 != null)
                    viewHolder.mDescription3.setText(null);
                // Checked before the cast because only the subclass has the fourth card fields.
                if (holder instanceof TabletHolder_NewsFrontPage_Horizontal_XLarge) {
                    TabletHolder_NewsFrontPage_Horizontal_XLarge vh = ((TabletHolder_NewsFrontPage_Horizontal_XLarge) holder);
                    if (vh.mHeadline4 != null)
                        vh.mHeadline4.setText(null);
                    if (vh.mDescription4 != null)
                        vh.mDescription4.setText(null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Inflates the layout from getLayout, builds the holder for the type, and applies backgrounds
     * and text colours once at creation rather than on each bind. Backgrounds follow usesWhite.
     * Any exception leads to a null holder being returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder TempHolder = null;

        try {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(getLayout(viewType), parent, false);

            if (viewType == 3) {
                TempHolder = new Adapter_SectionContent_Panel.TabletHolder_SingleArticle(view, mArticleClickListener, mArticleLongClickListener);
                Adapter_SectionContent_Panel.TabletHolder_SingleArticle vh = (Adapter_SectionContent_Panel.TabletHolder_SingleArticle) TempHolder;
                application.mStyleHandler.applyBackground(vh.mArticle, false, usesWhite, true);
            } else if (viewType == 4 || viewType == 11) {
                // Type 11 builds the XLarge holder and styles its fourth card. Both types then
                // share the styling below, because the XLarge holder is a subclass of the plain
                // one and the cast succeeds.
                if (viewType == 4) {
                    TempHolder = new TabletHolder_NewsFrontPage_Horizontal(view, mArticleClickListener, mArticleLongClickListener);
                } else {
                    TempHolder = new TabletHolder_NewsFrontPage_Horizontal_XLarge(view, mArticleClickListener, mArticleLongClickListener);

                    TabletHolder_NewsFrontPage_Horizontal_XLarge viewHolder = (TabletHolder_NewsFrontPage_Horizontal_XLarge) TempHolder;
                    application.mStyleHandler.applyBackground(viewHolder.mArticle4, false, usesWhite, true);
                    application.mStyleHandler.applyHeadlineColour(viewHolder.mHeadline4);
                    application.mStyleHandler.applyBodyColour(viewHolder.mDescription4);

                    application.mStyleHandler.applyHeadlineColour(viewHolder.mHeadline4);
                    application.mStyleHandler.applyBodyColour(viewHolder.mDescription4);
                }

                TabletHolder_NewsFrontPage_Horizontal vh = (TabletHolder_NewsFrontPage_Horizontal) TempHolder;

                application.mStyleHandler.applyBackground(vh.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyBackground(vh.mArticle2, false, usesWhite, true);
                application.mStyleHandler.applyBackground(vh.mArticle3, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(vh.mHeadline2);
                application.mStyleHandler.applyBodyColour(vh.mDescription2);

                application.mStyleHandler.applyHeadlineColour(vh.mHeadline3);
                application.mStyleHandler.applyBodyColour(vh.mDescription3);

            } else if (viewType == 5) {
                TempHolder = new TabletHolder_QuintupleArticle(view, mArticleClickListener, mArticleLongClickListener);
                TabletHolder_QuintupleArticle vh = (TabletHolder_QuintupleArticle) TempHolder;

                application.mStyleHandler.applyBackground(vh.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyBackground(vh.mArticle2, false, usesWhite, true);
                application.mStyleHandler.applyBackground(vh.mArticle3, false, usesWhite, true);
                application.mStyleHandler.applyBackground(vh.mArticle4, false, usesWhite, true);
                application.mStyleHandler.applyBackground(vh.mArticle5, false, usesWhite, true);

                application.mStyleHandler.applyHeadlineColour(vh.mHeadline);
                application.mStyleHandler.applyHeadlineColour(vh.mHeadline2);
                application.mStyleHandler.applyHeadlineColour(vh.mHeadline3);
                application.mStyleHandler.applyHeadlineColour(vh.mHeadline4);
                application.mStyleHandler.applyHeadlineColour(vh.mHeadline5);
                application.mStyleHandler.applyBodyColour(vh.mDescription);
                application.mStyleHandler.applyBodyColour(vh.mDescription2);
                application.mStyleHandler.applyBodyColour(vh.mDescription3);
                application.mStyleHandler.applyBodyColour(vh.mDescription4);
                application.mStyleHandler.applyBodyColour(vh.mDescription5);
            } else if (viewType == 10) {
                // The cover wrap holder comes from getCoverWrap, wrapped around the inflated cover
                // wrap layout.
                TempHolder =  getCoverWrap(view);
            } else {
                // Other types are built by the superclass from parent and viewType.
                TempHolder = super.onCreateViewHolder(parent, viewType);
            }

        } catch (Exception e) {
            e.printStackTrace();
            TempHolder = null;
        }
        return TempHolder;
    }

    /**
     * Horizontal front-page row built on the double-text holder. It adds an image inside the first
     * card and a third card with its own headline and description.
     */
    public static class TabletHolder_NewsFrontPage_Horizontal extends Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription {
        /**
         * Read by getArticleCountForViewType for type 4, and for type 11 on a tablet that is not
         * extra-large.
         */
        public static final int mArticleCount = 3;
        public ImageView mImageView;
        public View mArticle3;
        public TextView mHeadline3, mDescription3;

        public TabletHolder_NewsFrontPage_Horizontal(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView, clickListener, longClickListener);
            try {
                // The image is looked up inside mArticle, the first card view held by the
                // superclass.
                mImageView = (ImageView) mArticle.findViewById(R.id.article_image);

                // The third card is optional: if the layout lacks it, its text fields stay null
                // and no listeners are attached.
                mArticle3 = itemView.findViewById(R.id.card_article_three);
                if (mArticle3 != null) {
                    mHeadline3 = (TextView) mArticle3.findViewById(R.id.article_headline);
                    mDescription3 = (TextView) mArticle3.findViewById(R.id.article_description);

                    // The card gets the same click and long-click listeners that were passed in
                    // for the row.
                    mArticle3.setOnClickListener(clickListener);
                    mArticle3.setOnLongClickListener(longClickListener);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Extra-large tablet variant, created for type 11, that adds a fourth card with headline and
     * description.
     */
    public static class TabletHolder_NewsFrontPage_Horizontal_XLarge extends TabletHolder_NewsFrontPage_Horizontal {
        /**
         * Hides the parent's count of 3 and is read only where this class is named directly.
         */
        public static final int mArticleCount = 4;
        public View mArticle4;
        public TextView mHeadline4, mDescription4;

        public TabletHolder_NewsFrontPage_Horizontal_XLarge(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView, clickListener, longClickListener);
            try {
                // Looked up after the parent constructor has resolved the image and third card; a
                // layout without a fourth card leaves all three fourth-card fields null.
                mArticle4 = itemView.findViewById(R.id.card_article_four);
                if(mArticle4  != null ){
                    mHeadline4 = (TextView) mArticle4.findViewById(R.id.article_headline);
                    mDescription4 = (TextView) mArticle4.findViewById(R.id.article_description);
                    mArticle4.setOnClickListener(clickListener);
                    mArticle4.setOnLongClickListener(longClickListener);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
