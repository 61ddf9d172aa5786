/*
 * Runs a magazine-style RecyclerView feed in which each row is a group of article cards, an
 * advert, or an optional cover-wrap row at the top. getItemViewType picks a numeric row type from
 * the position, the orientation and the advert settings. getLayout and onCreateViewHolder turn
 * that type into an inflated layout and a styled holder, onBindViewHolder fills the holder's cards
 * from consecutive articles, and onViewRecycled clears them again. The holder classes form
 * inheritance chains (double, triple, quad; header and landscape header; advert rows), so the
 * instanceof tests in bind and recycle handle a base class first and then use nested tests to add
 * the extra cards of its subclasses. The MPU config read in the constructor decides whether the
 * portrait advert slot can hold a medium rectangle, and usesWhite feeds the background styling of
 * most card types.
 */
package com.sollario.infinitypro.adapter.section;

import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.readersdk.utils.StaticUtils;

/**
 * Extends the panel adapter and relies on members inherited from its superclass chain: the article
 * list, the click listeners, the typefaces, the leaderboard config, the cover wrap and the image
 * and text loading helpers. This class overrides only the row types and how their cards are built,
 * bound and cleared.
 */
public class Adapter_SectionContent_Magazine extends Adapter_SectionContent_Panel {

    /**
     * Create new instance of section adapter, to display articles and ads
     * @param application the application holding the app config
     */
    public Adapter_SectionContent_Magazine(InfinityProApplication application){
        // The application field used throughout the adapter is inherited. This call must come
        // first, so the MPU lookup below runs after the base setup is complete.
        super(application);

        try{
            //Get MPU ad config from app config so we can display our native ads
            if(application.mAppConfig != null && application.mAppConfig.mAdverts != null){
                // Reaches the MPU entry only when both the config and its advert section exist;
                // otherwise mCubeAd keeps its default of null.
                AppConfig_Advert mpuConfig = application.mAppConfig.mAdverts.mMpu;
                // TextUtils.isEmpty treats both null and "" as empty, so a config missing either
                // the ad unit or the network is rejected and no medium-rectangle row can be
                // chosen.
                if(mpuConfig != null && !TextUtils.isEmpty(mpuConfig.mAdUnit) && !TextUtils.isEmpty(mpuConfig.mNetwork)){
                    mCubeAd = mpuConfig;
                }
            }
        }catch(Exception e){
            // A failure here is only logged. The adapter is still built, with mCubeAd left null,
            // so the portrait advert slot falls back to a leaderboard or a no-advert triple row.
            e.printStackTrace();
        }
    }

    /**
     * Passed to applyBackground when holders are created, so changing it later affects only
     * holders created afterwards. View type 6 passes false instead and ignores this flag.
     */
    public boolean usesWhite = false;

    /***
     * Create view holder based on view type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type not handled below, and is reset to null in the catch block,
        // so the method returns null in both cases.
        RecyclerView.ViewHolder viewHolder = null;
        try {
            // The layout comes from getLayout for the same view type, so each branch below assumes
            // the card ids of that layout. attachToRoot is false because RecyclerView attaches the
            // row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);

            // Each branch builds the holder for one row type and then styles its cards. Card
            // backgrounds get the shared arguments, and only the headline and description views
            // named in the branch are coloured.
            if (viewType == 0) {
                viewHolder = new TabletHolder_Header(view, mArticleClickListener, mArticleLongClickListener);
                TabletHolder_Header headerViewHolder = (TabletHolder_Header) viewHolder;
                // In the portrait header, only the second card's headline and description are
                // coloured here; the first card's headline is left to its layout styling.
                application.mStyleHandler.applyBackground(headerViewHolder.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyBackground(headerViewHolder.mArticle2, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(headerViewHolder.mHeadline2);
                application.mStyleHandler.applyBodyColour(headerViewHolder.mDescription);
            } else if (viewType == 5) {
                // Shares the header layout with type 0 (see getLayout). The landscape holder also
                // looks for a third card, and the bind step copes with it being absent.
                viewHolder = new TabletHolder_Header_Landscape(view, mArticleClickListener, mArticleLongClickListener);
                TabletHolder_Header_Landscape headerViewHolder = (TabletHolder_Header_Landscape) viewHolder;
                application.mStyleHandler.applyBackground(headerViewHolder.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyBackground(headerViewHolder.mArticle2, false, usesWhite, true);
                application.mStyleHandler.applyBackground(headerViewHolder.mArticle3, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(headerViewHolder.mHeadline2);
                application.mStyleHandler.applyHeadlineColour(headerViewHolder.mRightHeadline2);
                application.mStyleHandler.applyBodyColour(headerViewHolder.mDescription);
                application.mStyleHandler.applyBodyColour(headerViewHolder.mRightDescription2);
            } else if(viewType == 1){
                viewHolder = new TabletHolder_TripleArticle(view, mArticleClickListener, mArticleLongClickListener);
                TabletHolder_TripleArticle doubleViewHolder = (TabletHolder_TripleArticle) viewHolder;
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle2, false, usesWhite, true);
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle3, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline2);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline3);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription2);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription3);
            } else if(viewType == 6){
                viewHolder = new TabletHolder_DoubleArticle(view, mArticleClickListener, mArticleLongClickListener);
                TabletHolder_DoubleArticle doubleViewHolder = (TabletHolder_DoubleArticle) viewHolder;
                // Unlike every other card type, this double-article row passes false in place of
                // usesWhite.
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle, false, false, true);
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle2, false, false, true);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline2);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription2);
            }  else if(viewType == 3){
                viewHolder = new TabletHolder_DoubleTextWithDescription(view, mArticleClickListener, mArticleLongClickListener);
                TabletHolder_DoubleTextWithDescription doubleViewHolder = (TabletHolder_DoubleTextWithDescription) viewHolder;
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle2, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline2);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription2);
            } else if(viewType == 2) {
                viewHolder = new TabletHolder_DoubleArticleWithAdvert(view, mArticleClickListener, mArticleLongClickListener);
                TabletHolder_DoubleArticleWithAdvert doubleViewHolder = (TabletHolder_DoubleArticleWithAdvert) viewHolder;
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle2, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription);

                // The medium-rectangle size and the MPU config are set once, when the holder is
                // created. The advert itself is built later, by makeAdvert in onBindViewHolder.
                doubleViewHolder.mCubeAd.mAdSize = AdSize.MEDIUM_RECTANGLE;
                doubleViewHolder.mCubeAd.setAdConfig(mCubeAd);
                doubleViewHolder.mCubeAd.setApplication(application);
            } else if (viewType == 7) {
                // Uses the same advert layout as type 2, but this branch sets no size or config on
                // the holder's advert view.
                viewHolder = new TabletHolder_TripleArticleWithAdvert(view, mArticleClickListener, mArticleLongClickListener);
                TabletHolder_TripleArticleWithAdvert doubleViewHolder = (TabletHolder_TripleArticleWithAdvert) viewHolder;
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle2, false, usesWhite, true);
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle3, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline2);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline3);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription2);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription3);
            } else if (viewType == 4) {
                // Reuses the triple holder with the no-advert triple layout. This is the fallback
                // for the portrait advert slot, and unlike type 1 it colours only the first two
                // headlines.
                viewHolder = new TabletHolder_TripleArticle(view, mArticleClickListener, mArticleLongClickListener);
                TabletHolder_TripleArticle doubleViewHolder = (TabletHolder_TripleArticle) viewHolder;
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle2, false, usesWhite, true);
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle3, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline2);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription2);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription3);
            } else if (viewType == 8) {
                viewHolder = new TabletHolder_QuadArticleWithoutAdvert(view, mArticleClickListener, mArticleLongClickListener);
                TabletHolder_QuadArticleWithoutAdvert doubleViewHolder = (TabletHolder_QuadArticleWithoutAdvert) viewHolder;
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle2, false, usesWhite, true);
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle3, false, usesWhite, true);
                application.mStyleHandler.applyBackground(doubleViewHolder.mArticle4, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline2);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline3);
                application.mStyleHandler.applyHeadlineColour(doubleViewHolder.mHeadline4);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription2);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription3);
                application.mStyleHandler.applyBodyColour(doubleViewHolder.mDescription4);
            } else if(viewType == TYPE_LEADERBOARD) {
                // The advert holder receives the application directly instead of the article
                // listeners, because its row holds no articles.
                viewHolder = new TabletHolder_Advert(view, application);
                TabletHolder_Advert advertViewHolder = (TabletHolder_Advert) viewHolder;
                // Without a leaderboard config, the advert view is hidden for the life of this
                // holder, and the row keeps its slot with no visible advert.
                if(mLeaderBoardAd != null){
                    advertViewHolder.mAdvert.setAdConfig(mLeaderBoardAd);
                } else {
                    advertViewHolder.mAdvert.setVisibility(View.GONE);
                }
            } else if(viewType == 10){
                // Cover-wrap rows are built by the inherited getCoverWrap and are used only for
                // position 0 when a cover wrap exists.
                viewHolder = getCoverWrap(view);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any failure while inflating or styling is logged, and null is returned instead of a
            // partly built holder.
            viewHolder = null;
        }
        return viewHolder;
    }

    /**
     * Get the layout for the specified article view type
     * @return the layout resource to be inflated
     */
    @Override
    protected int getLayout(int viewType) {
        try {
            // Portrait and landscape headers share one layout. The landscape holder's third card
            // is found only if this layout contains card_article_three.
            if (viewType == 0 || viewType == 5) {
                return R.layout.row_section_mag_header;
            } else if(viewType == 1){
                return R.layout.row_section_mag_triplelinear;
            } else if(viewType == 3){
                return R.layout.row_section_mag_doubletextonly;
            } else if(viewType == 6){
                return R.layout.row_section_mag_doublearticle;
            } else if (viewType == 2 || viewType == 7){
                return R.layout.row_section_mag_triplearticleadvert;
            } else if (viewType == 4){
                return R.layout.row_section_mag_triplearticlenoadvert;
            } else if (viewType == 8){
                return R.layout.row_section_mag_quadarticlenoadvert;
            } else if (viewType == TYPE_LEADERBOARD){
                return R.layout.row_advert_leaderboard;
            } else if (viewType == 10) {
                return R.layout.row_article_coverwrap;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached for any type not listed above, or after an exception, so the panel adapter
        // supplies the layout for its own row types.
        return super.getLayout(viewType);
    }

    /**
     * Bind the view holder with the data
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds first, so the branches below add to or override whatever it set for
        // the same holder.
        super.onBindViewHolder(holder, position);
        try {
            //Now bind the data to the view holder
            position = getArticlePosition(position);
            // The row's cards take the articles at position+1, +2, +3 and +4 of the mapped index.
            // Each later card is shown only while its index is below articleCount, and is set to
            // GONE otherwise.
            int articleCount = mArticles.size();
            // Nothing is bound when even the first card's article is out of range. This also skips
            // the advert branch at the end. For example, with 4 articles a mapped position of 3
            // gives 4 < 4, which is false, so the row is left as the base class bound it.
            if (position + 1 < articleCount) {
                Article article = getArticle(position + 1);
                // Also matches TabletHolder_Header_Landscape, a subclass, whose third card is
                // handled inside this branch.
                if (holder instanceof TabletHolder_Header) {
                    TabletHolder_Header headerHolder = (TabletHolder_Header) holder;

                    // The first header card shows an image and a headline but no summary. Its
                    // Article is stored as the card's tag next to the click listeners attached in
                    // the holder.
                    loadImage(headerHolder.mImageView, article.Image);
                    loadText(headerHolder.mHeadline, article.Headline, mTypeface, false);

                    headerHolder.mArticle.setTag(article);

                    if (position + 2 < articleCount) {
                        article = getArticle(position + 2);
                        loadImage(headerHolder.mImageView2, article.Image);
                        loadText(headerHolder.mHeadline2, article.Headline, mTypeface, false);
                        loadText(headerHolder.mDescription, article.Summary, mDescriptionTypeface, true);
                        headerHolder.mArticle2.setTag(article);
                        headerHolder.mArticle2.setVisibility(View.VISIBLE);

                        // The landscape header's third card is optional in the layout, so it is
                        // bound only when the view was found and position+3 is in range.
                        if(holder instanceof TabletHolder_Header_Landscape){
                            TabletHolder_Header_Landscape headerHolderLandscape = (TabletHolder_Header_Landscape) holder;
                            if(headerHolderLandscape.mArticle3 != null){
                                if(position + 3 < articleCount){
                                    article = getArticle(position + 3);

                                    loadImage(headerHolderLandscape.mRightImageView2, article.Image);
                                    loadText(headerHolderLandscape.mRightHeadline2, article.Headline, mTypeface, false);
                                    loadText(headerHolderLandscape.mRightDescription2, article.Summary, mDescriptionTypeface, true);
                                    headerHolderLandscape.mArticle3.setTag(article);
                                    headerHolderLandscape.mArticle3.setVisibility(View.VISIBLE);
                                } else {
                                    headerHolderLandscape.mArticle3.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // Without a second article, every later card is hidden too, because a
                        // third card would otherwise keep whatever a previous bind left in it.
                        headerHolder.mArticle2.setVisibility(View.GONE);
                        if(holder instanceof TabletHolder_Header_Landscape){
                            TabletHolder_Header_Landscape headerHolderLandscape = (TabletHolder_Header_Landscape) holder;
                            if(headerHolderLandscape.mArticle3 != null){
                                headerHolderLandscape.mArticle3.setVisibility(View.GONE);
                            }
                        }
                    }
                } else if(holder instanceof TabletHolder_DoubleArticle) {
                    // Catches TabletHolder_TripleArticle and TabletHolder_QuadArticleWithoutAdvert
                    // as well, since both descend from this class. The nested instanceof tests
                    // then add the third and fourth cards. This branch must stay ahead of
                    // TabletHolder_DoubleTextWithDescription, which this class extends.
                    TabletHolder_DoubleArticle doubleHolder = (TabletHolder_DoubleArticle) holder;

                    loadImage(doubleHolder.mImageView, article.Image);
                    loadText(doubleHolder.mHeadline, article.Headline, mTypeface, false);
                    loadText(doubleHolder.mDescription, article.Summary, mDescriptionTypeface, true);
                    doubleHolder.mArticle.setTag(article);

                    if(position + 2 < articleCount){
                        article = getArticle(position + 2);
                        loadImage(doubleHolder.mImageView2, article.Image);
                        loadText(doubleHolder.mHeadline2, article.Headline, mTypeface, false);
                        loadText(doubleHolder.mDescription2, article.Summary, mDescriptionTypeface, true);
                        doubleHolder.mArticle2.setTag(article);
                        doubleHolder.mArticle2.setVisibility(View.VISIBLE);

                        // Cards are filled in order, and each card is checked only when the one
                        // before it was shown. For example, with 5 articles and mapped position 1,
                        // a quad row shows articles 2, 3 and 4, while position+4 = 5 is not below
                        // 5, so its fourth card is hidden.
                        if(holder instanceof TabletHolder_TripleArticle){
                            TabletHolder_TripleArticle tripleHolder = (TabletHolder_TripleArticle) holder;
                            if(position + 3 < articleCount){
                                article = getArticle(position + 3);
                                loadImage(tripleHolder.mImageView3, article.Image);
                                loadText(tripleHolder.mHeadline3, article.Headline, mTypeface, false);
                                loadText(tripleHolder.mDescription3, article.Summary, mDescriptionTypeface, true);
                                tripleHolder.mArticle3.setTag(article);
                                tripleHolder.mArticle3.setVisibility(View.VISIBLE);

                                if(holder instanceof TabletHolder_QuadArticleWithoutAdvert){
                                    TabletHolder_QuadArticleWithoutAdvert quadViewHolder = (TabletHolder_QuadArticleWithoutAdvert) holder;
                                    if(position + 4 < articleCount){
                                        Article articleFour = getArticle(position + 4);

                                        // The fourth card has no image view in its holder, so only
                                        // text is bound, along with the article tag like the first
                                        // three.
                                        loadText(quadViewHolder.mHeadline4, articleFour.Headline, mTypeface, false);
                                        loadText(quadViewHolder.mDescription4, articleFour.Summary, mDescriptionTypeface, true);
                                        quadViewHolder.mArticle4.setTag(articleFour);

                                        quadViewHolder.mArticle4.setVisibility(View.VISIBLE);
                                    } else {
                                        quadViewHolder.mArticle4.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // A missing third article also hides the quad row's fourth card,
                                // keeping the cards shown a contiguous run from the first.
                                tripleHolder.mArticle3.setVisibility(View.GONE);
                                if(holder instanceof TabletHolder_QuadArticleWithoutAdvert){
                                    TabletHolder_QuadArticleWithoutAdvert quadViewHolder = (TabletHolder_QuadArticleWithoutAdvert) holder;
                                    quadViewHolder.mArticle4.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // Hides every card after the first, for whichever subclass this holder is.
                        doubleHolder.mArticle2.setVisibility(View.GONE);

                        if(holder instanceof TabletHolder_TripleArticle){
                            TabletHolder_TripleArticle tripleHolder = (TabletHolder_TripleArticle) holder;
                            tripleHolder.mArticle3.setVisibility(View.GONE);
                            if(holder instanceof TabletHolder_QuadArticleWithoutAdvert){
                                TabletHolder_QuadArticleWithoutAdvert quadViewHolder = (TabletHolder_QuadArticleWithoutAdvert) holder;
                                quadViewHolder.mArticle4.setVisibility(View.GONE);
                            }
                        }
                    }
                } else if(holder instanceof TabletHolder_DoubleArticleWithAdvert) {
                    // In this layout, the first card is text only and the second card carries the
                    // image. Also matches TabletHolder_TripleArticleWithAdvert, which adds a
                    // third, text-only card.
                    TabletHolder_DoubleArticleWithAdvert cubeHolder = (TabletHolder_DoubleArticleWithAdvert) holder;

                    loadText(cubeHolder.mHeadline, article.Headline, mTypeface, false);
                    loadText(cubeHolder.mDescription, article.Summary, mDescriptionTypeface, true);
                    cubeHolder.mArticle.setTag(article);

                    if(position + 2 < articleCount){
                        Article articleTwo = getArticle(position + 2);
                        loadText(cubeHolder.mHeadline2, articleTwo.Headline, mTypeface, false);
                        cubeHolder.mArticle2.setTag(articleTwo);
                        cubeHolder.mArticle2.setVisibility(View.VISIBLE);
                        if (holder instanceof TabletHolder_TripleArticleWithAdvert) {
                            TabletHolder_TripleArticleWithAdvert tripleHolder = (TabletHolder_TripleArticleWithAdvert) holder;
                            // For the triple advert row, image views are loaded from both the
                            // first and second articles, and the second card is also given the
                            // second article's summary.
                            loadImage(tripleHolder.mImageView, article.Image);
                            loadImage(tripleHolder.mImageView2, articleTwo.Image);
                            loadText(cubeHolder.mHeadline2, articleTwo.Headline, mTypeface, true);
                            loadText(tripleHolder.mDescription2, articleTwo.Summary, mDescriptionTypeface, true);
                            if (position + 3 < articleCount) {
                                article = getArticle(position + 3);

                                loadText(tripleHolder.mHeadline3, article.Headline, mTypeface, false);
                                loadText(tripleHolder.mDescription3, article.Summary, mDescriptionTypeface, true);

                                // The third card in this layout carries its article as a tag.
                                tripleHolder.mArticle3.setTag(article);
                                tripleHolder.mArticle3.setVisibility(View.VISIBLE);
                            } else {
                                tripleHolder.mArticle3.setVisibility(View.GONE);
                            }
                        } else {
                            // In the plain double advert row, the only image view sits in the
                            // second card, so it shows the second article's image.
                            loadImage(cubeHolder.mImageView, articleTwo.Image);
                        }
                    } else {
                        // Also hides the triple row's third card, so no card beyond the first is
                        // shown from a previous bind.
                        cubeHolder.mArticle2.setVisibility(View.GONE);
                        if (holder instanceof TabletHolder_TripleArticleWithAdvert) {
                            TabletHolder_TripleArticleWithAdvert tripleHolder = (TabletHolder_TripleArticleWithAdvert) holder;
                            tripleHolder.mArticle3.setVisibility(View.GONE);
                        }
                    }
                    // The advert is requested on every bind of this holder, whatever number of
                    // article cards were shown. onViewRecycled calls onDestroy on the same view,
                    // so each bind/recycle pair builds and then releases one advert.
                    cubeHolder.mCubeAd.makeAdvert();
                } else if(holder instanceof TabletHolder_DoubleTextWithDescription) {
                    // Only exact TabletHolder_DoubleTextWithDescription holders reach this branch,
                    // because its image subclasses were caught by the TabletHolder_DoubleArticle
                    // test above.
                    TabletHolder_DoubleTextWithDescription doubleHolder = (TabletHolder_DoubleTextWithDescription) holder;

                    loadText(doubleHolder.mHeadline, article.Headline, mTypeface, false);
                    loadText(doubleHolder.mDescription, article.Summary, mDescriptionTypeface, true);
                    doubleHolder.mArticle.setTag(article);

                    if(position + 2 < articleCount){
                        article = getArticle(position + 2);

                        loadText(doubleHolder.mHeadline2, article.Headline, mTypeface, false);
                        loadText(doubleHolder.mDescription2, article.Summary, mDescriptionTypeface, true);
                        doubleHolder.mArticle2.setTag(article);
                        doubleHolder.mArticle2.setVisibility(View.VISIBLE);
                    } else {
                        doubleHolder.mArticle2.setVisibility(View.GONE);
                    }
                } else if(holder instanceof TabletHolder_DoubleText){
                    // Plain TabletHolder_DoubleText holders come from the panel layouts and show
                    // headlines only, with no summary or image.
                    TabletHolder_DoubleText doubleHolder = (TabletHolder_DoubleText) holder;

                    loadText(doubleHolder.mHeadline, article.Headline, mTypeface, false);
                    doubleHolder.mArticle.setTag(article);

                    if(position + 2 < articleCount){
                        article = getArticle(position + 2);

                        loadText(doubleHolder.mHeadline2, article.Headline, mTypeface, false);
                        doubleHolder.mArticle2.setTag(article);
                        doubleHolder.mArticle2.setVisibility(View.VISIBLE);
                    } else {
                        doubleHolder.mArticle2.setVisibility(View.GONE);
                    }
                } else if(holder instanceof TabletHolder_Advert){
                    TabletHolder_Advert advertHolder = (TabletHolder_Advert) holder;
                    // The advert is built only when its view carries a config. The size is chosen
                    // at bind time from the current orientation: BANNER in portrait, LEADERBOARD
                    // otherwise.
                    if(advertHolder.mAdvert.mAdvertConfig != null){
                        if(application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                            advertHolder.mAdvert.mAdSize = AdSize.BANNER;
                        } else {
                            advertHolder.mAdvert.mAdSize = AdSize.LEADERBOARD;
                        }
                        advertHolder.mAdvert.makeAdvert();
                    }
                }
            }

        }catch(Exception e){
            // Any failure is only logged, so a row can be left partly bound, with some cards
            // showing data from an earlier bind.
            e.printStackTrace();
        }

    }

    /**
     * Get the number of articles typically displayed for specified view type
     */
    @Override
    protected int getArticleCountForViewType(int viewType) {
        // Each count is a static constant on a holder class. Static fields are hidden, not
        // overridden, so the class named here decides the value. These numbers must match the
        // number of cards the bind step fills: for example, type 8 returns 4 for the cards at
        // position+1 to +4.
        if (viewType == 0) {
            return TabletHolder_Header.mArticleCount;
        } else if (viewType == 5) {
            return TabletHolder_Header_Landscape.mArticleCount;
        } else if(viewType == 1 || viewType == 7 || viewType == 4){
            return TabletHolder_TripleArticle.mArticleCount;
        } else if(viewType == 3){
            return TabletHolder_DoubleTextWithDescription.mArticleCount;
        } else if(viewType == 6 || viewType == 2){
            return TabletHolder_DoubleArticle.mArticleCount;
        } else if(viewType == 8){
            return TabletHolder_QuadArticleWithoutAdvert.mArticleCount;
        } else if(viewType == 10 || viewType == TYPE_LEADERBOARD){
            // Cover-wrap and leaderboard rows show no articles, so they report zero.
            return 0;
        }
        return super.getArticleCountForViewType(viewType);
    }

    /**
     * Get the view type for the specified position
     *
     * Depending on orientation and ad config, we will display landscape header or portrait header, triple/double text, ads etc.
     */
    @Override
    public int getItemViewType(int position) {
        // Starts at the triple-article type, which is returned if no branch below assigns another
        // value.
        int viewType = 1;
        try {
            // When a cover wrap exists, it occupies adapter position 0 and every later position is
            // shifted down by one before the four-row cycle is applied. For example, adapter
            // position 7 becomes 6, and 6 % 4 = 2 selects the advert slot.
            if(mCoverWrap != null){
                if(position == 0){
                    return 10;
                }
                position--;
            }

            // 1 = vertical orientation
            if(mOrientation == 1){
                // Portrait rows repeat in blocks of four: header, triple article, advert slot, and
                // double text with summaries.
                if(position % 4 == 0){
                    viewType = 0;
                } else if(position % 4 == 1){
                    viewType = 1;
                } else if(position % 4 == 2){
                    // Advert slot precedence: ads disabled gives the no-advert triple row;
                    // otherwise a medium rectangle is used when an MPU config exists and
                    // StaticUtils.isXLargeTablet reports true, then a leaderboard when its config
                    // exists, and finally the no-advert triple row.
                    if(!application.isAdsEnabled){
                        viewType = 4;
                    } else if(mCubeAd != null && StaticUtils.isXLargeTablet(application)){
                        viewType = 2;
                    } else if(mLeaderBoardAd != null){
                        viewType = TYPE_LEADERBOARD;
                    } else {
                        viewType = 4;
                    }
                } else if(position % 4 == 3){
                    viewType = 3;
                }
            } else {
                // Any orientation value other than 1 uses the landscape cycle: wide header, double
                // article, leaderboard, and four-card row.
                if(position % 4 == 0){
                    viewType = 5;
                } else if(position % 4 == 1){
                    viewType = 6;
                } else if(position % 4 == 2){
                    // In landscape, the leaderboard type is chosen regardless of the advert
                    // settings. When no leaderboard config exists, the view is hidden at creation,
                    // so the row shows no advert.
                    viewType = TYPE_LEADERBOARD;
                } else if(position % 4 == 3){
                    viewType = 8;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            // After a failure the panel adapter chooses the type, receiving the position as it
            // stood at that moment, which may already be shifted for the cover wrap.
            viewType = super.getItemViewType(position);
        }
        return viewType;
    }

    /**
     * View has been recycled, unset the data!
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The base class clears its own state first; the branches below then drop the text and
        // images this adapter bound, so recycled rows release their bitmaps.
        super.onViewRecycled(holder);

        //Unbind the data from the view
        try {
            // Also matches TabletHolder_TripleArticleWithAdvert, whose extra views are cleared in
            // the nested test below.
            if (holder instanceof TabletHolder_DoubleArticleWithAdvert) {
                TabletHolder_DoubleArticleWithAdvert cubeHolder = (TabletHolder_DoubleArticleWithAdvert) holder;
                // Releases the advert built by makeAdvert during bind. The holder keeps its config
                // from creation, so the next bind can build a new advert.
                cubeHolder.mCubeAd.onDestroy();

                if (cubeHolder.mHeadline != null) {
                    cubeHolder.mHeadline.setText(null);
                }

                if (cubeHolder.mHeadline2 != null) {
                    cubeHolder.mHeadline2.setText(null);
                }

                if (cubeHolder.mDescription != null) {
                    cubeHolder.mDescription.setText(null);
                }

                // Both the drawable and the bitmap setter are called with null, so the image view
                // is left holding no image.
                if (cubeHolder.mImageView != null) {
                    cubeHolder.mImageView.setImageDrawable(null);
                    cubeHolder.mImageView.setImageBitmap(null);
                }

                if (holder instanceof TabletHolder_TripleArticleWithAdvert) {
                    TabletHolder_TripleArticleWithAdvert tripleArticle = (TabletHolder_TripleArticleWithAdvert) holder;
                    if (tripleArticle.mImageView2 != null) {
                        tripleArticle.mImageView2.setImageDrawable(null);
                        tripleArticle.mImageView2.setImageBitmap(null);
                    }

                    if (tripleArticle.mHeadline3 != null) {
                        tripleArticle.mHeadline3.setText(null);
                    }

                    if (tripleArticle.mDescription2 != null) {
                        tripleArticle.mDescription2.setText(null);
                    }

                    if (tripleArticle.mDescription3 != null) {
                        tripleArticle.mDescription3.setText(null);
                    }
                }
            } else if (holder instanceof TabletHolder_DoubleTextWithDescription) {
                // Matches the whole chain of TabletHolder_DoubleArticle,
                // TabletHolder_TripleArticle and TabletHolder_QuadArticleWithoutAdvert. Each
                // nested instanceof clears the views that level adds.
                TabletHolder_DoubleTextWithDescription doubleArticle = (TabletHolder_DoubleTextWithDescription) holder;
                if (doubleArticle.mDescription != null) {
                    doubleArticle.mDescription.setText(null);
                }

                if (doubleArticle.mDescription2 != null) {
                    doubleArticle.mDescription2.setText(null);
                }

                if (holder instanceof TabletHolder_DoubleArticle) {
                    TabletHolder_DoubleArticle doubleImage = (TabletHolder_DoubleArticle) holder;
                    if (doubleImage.mImageView != null) {
                        doubleImage.mImageView.setImageDrawable(null);
                        doubleImage.mImageView.setImageBitmap(null);
                    }

                    if (doubleImage.mImageView2 != null) {
                        doubleImage.mImageView2.setImageDrawable(null);
                        doubleImage.mImageView2.setImageBitmap(null);
                    }

                    if (holder instanceof TabletHolder_TripleArticle) {
                        TabletHolder_TripleArticle tripleImage = (TabletHolder_TripleArticle) holder;
                        if (tripleImage.mHeadline3 != null) {
                            tripleImage.mHeadline3.setText(null);
                        }

                        if (tripleImage.mDescription3 != null) {
                            tripleImage.mDescription3.setText(null);
                        }

                        if (tripleImage.mImageView3 != null) {
                            tripleImage.mImageView3.setImageDrawable(null);
                            tripleImage.mImageView3.setImageBitmap(null);
                        }

                        // The quad row's fourth card has no image view, so only its text is
                        // cleared.
                        if (holder instanceof TabletHolder_QuadArticleWithoutAdvert) {
                            TabletHolder_QuadArticleWithoutAdvert quadImage = (TabletHolder_QuadArticleWithoutAdvert) holder;
                            if (quadImage.mHeadline4 != null) {
                                quadImage.mHeadline4.setText(null);
                            }
                            if (quadImage.mDescription4 != null) {
                                quadImage.mDescription4.setText(null);
                            }
                        }
                    }
                }
            } else if (holder instanceof TabletHolder_Header) {
                // Also matches TabletHolder_Header_Landscape, whose third card is cleared in the
                // nested test below.
                TabletHolder_Header headerViewHolder = (TabletHolder_Header) holder;
                if (headerViewHolder.mImageView != null) {
                    headerViewHolder.mImageView.setImageDrawable(null);
                    headerViewHolder.mImageView.setImageBitmap(null);
                }

                if (headerViewHolder.mImageView2 != null) {
                    headerViewHolder.mImageView2.setImageDrawable(null);
                    headerViewHolder.mImageView2.setImageBitmap(null);
                }

                if (headerViewHolder.mHeadline != null) {
                    headerViewHolder.mHeadline.setText(null);
                }

                if (headerViewHolder.mHeadline2 != null) {
                    headerViewHolder.mHeadline2.setText(null);
                }

                if (headerViewHolder.mDescription != null) {
                    headerViewHolder.mDescription.setText(null);
                }

                // The landscape-only views are null-checked because the shared header layout may
                // not contain the third card.
                if (holder instanceof TabletHolder_Header_Landscape) {
                    TabletHolder_Header_Landscape headerViewHolderLandscape = (TabletHolder_Header_Landscape) holder;

                    if (headerViewHolderLandscape.mRightImageView2 != null) {
                        headerViewHolderLandscape.mRightImageView2.setImageDrawable(null);
                        headerViewHolderLandscape.mRightImageView2.setImageBitmap(null);
                    }

                    if (headerViewHolderLandscape.mRightHeadline2 != null) {
                        headerViewHolderLandscape.mRightHeadline2.setText(null);
                    }

                    if (headerViewHolderLandscape.mRightDescription2 != null) {
                        headerViewHolderLandscape.mRightDescription2.setText(null);
                    }
                }
            }
        } catch(Exception e){
            // Failures while clearing are only logged, so a recycled holder may keep some old text
            // or images until its next bind.
            e.printStackTrace();
        }
    }

    /**
     * Holds the two header cards. The first card has an image and a headline, and the second adds
     * a summary. Both cards share the adapter's click and long-click listeners.
     */
    public static class TabletHolder_Header extends RecyclerView.ViewHolder {

        /**
         * Read by getArticleCountForViewType for type 0.
         */
        public static final int mArticleCount = 2;

        public View mArticle;
        public ImageView mImageView;
        public TextView mHeadline;

        public View mArticle2;
        public ImageView mImageView2;
        public TextView mHeadline2;
        public TextView mDescription;

        public TabletHolder_Header(View itemView, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
            super(itemView);

            try{
                // Every lookup is null-checked, so a layout missing a card simply leaves that
                // card's fields null instead of failing the constructor.
                mArticle = itemView.findViewById(R.id.card_article_one);
                if(mArticle != null){
                    mImageView = (ImageView) mArticle.findViewById(R.id.article_image);
                    mHeadline = (TextView) mArticle.findViewById(R.id.article_headline);

                    mArticle.setOnClickListener(articleClickListener);
                    mArticle.setOnLongClickListener(articleLongClickListener);
                }

                mArticle2 = itemView.findViewById(R.id.card_article_two);
                if(mArticle2 != null){
                    mImageView2 = (ImageView) mArticle2.findViewById(R.id.article_image);
                    mHeadline2 = (TextView) mArticle2.findViewById(R.id.article_headline);
                    mDescription = (TextView) mArticle2.findViewById(R.id.article_description);

                    mArticle2.setOnClickListener(articleClickListener);
                    mArticle2.setOnLongClickListener(articleLongClickListener);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a third card to the header. Its fields are named Right* and must not be confused with
     * the second card's mImageView2 and mHeadline2.
     */
    public static class TabletHolder_Header_Landscape extends TabletHolder_Header {

        /**
         * Hides the parent's value of 2. getArticleCountForViewType reads this one for type 5.
         */
        public static final int mArticleCount = 3;

        public View mArticle3;
        public ImageView mRightImageView2;
        public TextView mRightHeadline2;
        public TextView mRightDescription2;

        public TabletHolder_Header_Landscape(View itemView, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
            super(itemView, articleClickListener, articleLongClickListener);

            try{
                // Looked up from the whole row. When the layout has no card_article_three,
                // mArticle3 stays null, and both bind and recycle check for that.
                mArticle3 = itemView.findViewById(R.id.card_article_three);
                if(mArticle3 != null){
                    mRightImageView2 = (ImageView) mArticle3.findViewById(R.id.article_image);
                    mRightHeadline2 = (TextView) mArticle3.findViewById(R.id.article_headline);
                    mRightDescription2 = (TextView) mArticle3.findViewById(R.id.article_description);

                    mArticle3.setOnClickListener(articleClickListener);
                    mArticle3.setOnLongClickListener(articleLongClickListener);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a summary view to each of the two cards inherited from the panel's double-text holder.
     * mArticle and mArticle2 are found by the superclass constructor, which runs first.
     */
    public static class TabletHolder_DoubleTextWithDescription extends Adapter_SectionContent_Panel.TabletHolder_DoubleText {

        public static final int mArticleCount = 2;

        public TextView mDescription;
        public TextView mDescription2;

        public TabletHolder_DoubleTextWithDescription(View itemView, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
            super(itemView, articleClickListener, articleLongClickListener);

            try{
                if(mArticle != null) {
                    mDescription = (TextView) mArticle.findViewById(R.id.article_description);
                }
                if(mArticle2 != null) {
                    mDescription2 = (TextView) mArticle2.findViewById(R.id.article_description);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds an image view to each of the two cards. Triple and quad holders build on this class, so
     * they inherit these image views.
     */
    public static class TabletHolder_DoubleArticle extends TabletHolder_DoubleTextWithDescription {

        public static final int mArticleCount = 2;

        public ImageView mImageView;
        public ImageView mImageView2;

        public TabletHolder_DoubleArticle(View itemView, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
            super(itemView, articleClickListener, articleLongClickListener);

            try{
                if(mArticle != null) {
                    mImageView = (ImageView) mArticle.findViewById(R.id.article_image);
                }
                if(mArticle2 != null){
                    mImageView2 = (ImageView) mArticle2.findViewById(R.id.article_image);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a third card with headline, summary and image. It is used for both row types 1 and 4.
     */
    public static class TabletHolder_TripleArticle extends TabletHolder_DoubleArticle {

        public static final int mArticleCount = 3;

        public View mArticle3;
        public TextView mHeadline3;
        public TextView mDescription3;
        public ImageView mImageView3;

        public TabletHolder_TripleArticle(View itemView, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
            super(itemView, articleClickListener, articleLongClickListener);

            try{
                // Found from the whole row, like the first two cards, and wired to the same
                // listeners so clicks on any card are handled alike.
                mArticle3 = itemView.findViewById(R.id.card_article_three);
                if(mArticle3 != null){
                    mHeadline3 = (TextView) mArticle3.findViewById(R.id.article_headline);
                    mDescription3 = (TextView) mArticle3.findViewById(R.id.article_description);
                    mImageView3 = (ImageView) mArticle3.findViewById(R.id.article_image);

                    mArticle3.setOnClickListener(articleClickListener);
                    mArticle3.setOnLongClickListener(articleLongClickListener);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Extends the advert row with a summary and a dedicated image field for the second card, plus
     * a text-only third card.
     */
    public static class TabletHolder_TripleArticleWithAdvert extends TabletHolder_DoubleArticleWithAdvert {

        public static final int mArticleCount = 3;

        /**
         * Both this field and the inherited mImageView are looked up as article_image inside the
         * second card.
         */
        public ImageView mImageView2;
        public TextView mDescription2;
        public View mArticle3;
        public TextView mHeadline3;
        public TextView mDescription3;

        public TabletHolder_TripleArticleWithAdvert(View itemView, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
            super(itemView, articleClickListener, articleLongClickListener);

            try{
                if(mArticle2 != null){
                    mImageView2 = (ImageView) mArticle2.findViewById(R.id.article_image);
                    mDescription2 = (TextView) mArticle2.findViewById(R.id.article_description);
                }

                // The third card in this layout has no image view, so only its headline and
                // summary are found.
                mArticle3 = itemView.findViewById(R.id.card_article_three);
                if(mArticle3 != null){
                    mHeadline3 = (TextView) mArticle3.findViewById(R.id.article_headline);
                    mDescription3 = (TextView) mArticle3.findViewById(R.id.article_description);

                    mArticle3.setOnClickListener(articleClickListener);
                    mArticle3.setOnLongClickListener(articleLongClickListener);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a fourth, text-only card to the triple holder. It is used for landscape row type 8.
     */
    public static class TabletHolder_QuadArticleWithoutAdvert extends TabletHolder_TripleArticle {

        /**
         * The largest article count of any row here. The bind step fills its cards from position+1
         * up to position+4.
         */
        public static final int mArticleCount = 4;

        public View mArticle4;
        public TextView mHeadline4;
        public TextView mDescription4;

        public TabletHolder_QuadArticleWithoutAdvert(View view, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
            super(view, articleClickListener, articleLongClickListener);

            try{
                // Looked up from the whole row, like the other cards. A layout without
                // card_article_four leaves all three fields null.
                mArticle4 = view.findViewById(R.id.card_article_four);
                if(mArticle4 != null){
                    mHeadline4 = (TextView) mArticle4.findViewById(R.id.article_headline);
                    mDescription4 = (TextView) mArticle4.findViewById(R.id.article_description);

                    mArticle4.setOnClickListener(articleClickListener);
                    mArticle4.setOnLongClickListener(articleLongClickListener);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Two article cards plus an advert view. The first card is text only, while the second has an
     * image and a headline but no summary field at this level.
     */
    public static class TabletHolder_DoubleArticleWithAdvert extends RecyclerView.ViewHolder{

        /**
         * Declared, but getArticleCountForViewType reads TabletHolder_DoubleArticle's count for
         * type 2. Both values are 2.
         */
        public static final int mArticleCount = 2;

        public View mArticle;
        public TextView mHeadline;
        public TextView mDescription;

        public View mArticle2;
        public ImageView mImageView;
        public TextView mHeadline2;
        public AdvertView mCubeAd;

        public TabletHolder_DoubleArticleWithAdvert(View view, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
            super(view);

            try{
                mArticle = view.findViewById(R.id.card_article_one);
                if(mArticle != null){
                    mHeadline = (TextView) mArticle.findViewById(R.id.article_headline);
                    mDescription = (TextView) mArticle.findViewById(R.id.article_description);

                    mArticle.setOnClickListener(articleClickListener);
                    mArticle.setOnLongClickListener(articleLongClickListener);
                }

                mArticle2 = view.findViewById(R.id.card_article_two);
                if(mArticle2 != null){
                    mImageView = (ImageView) mArticle2.findViewById(R.id.article_image);
                    mHeadline2 = (TextView) mArticle2.findViewById(R.id.article_headline);

                    mArticle2.setOnClickListener(articleClickListener);
                    mArticle2.setOnLongClickListener(articleLongClickListener);
                }

                // The advert view is looked up from the whole row, not from a card. If it is
                // missing, mCubeAd stays null, and the calls that onCreateViewHolder, bind and
                // recycle make on it throw and are then caught and logged.
                mCubeAd = (AdvertView) itemView.findViewById(R.id.cubead);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sits between the numeric card types 8 and 10. It is shared by getItemViewType, getLayout,
     * onCreateViewHolder and getArticleCountForViewType.
     */
    protected static final int TYPE_LEADERBOARD = 9;

    /**
     * Set only by the constructor, and only when the MPU entry has both an ad unit and a network.
     * While it is null, the portrait advert slot never chooses view type 2.
     */
    public AppConfig_Advert mCubeAd;
}
