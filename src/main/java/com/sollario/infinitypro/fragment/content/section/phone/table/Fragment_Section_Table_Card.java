/*
 * Shows a section's articles as a vertical list of cards in a RecyclerView and connects each
 * card's open, share and bookmark actions to the application. Pull-to-refresh starts a section
 * download. Each click handler reads the Article from the tag of the view that was clicked. Both
 * long-pressing a card and tapping its bookmark button go through saveArticle. saveArticle toggles
 * the bookmark and redraws the button's icon with the current tint colours.
 */
package com.sollario.infinitypro.fragment.content.section.phone.table;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_CardRecycled;
import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.infinitypro.object.Article;

public class Fragment_Section_Table_Card extends Fragment_Section_Table
{

    /**
     * Created in setupAdapter. Its article list is the same list object as this fragment's
     * mArticles.
     */
    protected Adapter_SectionContent_CardRecycled mAdapter;

    @Override
    protected void onRefreshPulled() {
        try {
            // The spinner is shown before the download starts, so the user sees progress at once.
            mSwipeRefreshLayout.setRefreshing(true);
            application.downloadSections(false);
            // Tracking is optional, so the refresh is only reported when a tracking handler
            // exists.
            if(application.mTrackingHandler != null)
                application.mTrackingHandler.trackContentRefreshPulled();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupAdapter(int no_columns) {
        try {
            // A vertical LinearLayoutManager places one card per row.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);

            mAdapter = new Adapter_SectionContent_CardRecycled(application);
            mAdapter.mArticles = mArticles;
            mAdapter.mArticleClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Card views carry their Article as the tag, so views with any other tag
                        // are ignored.
                        Object tag = view.getTag();
                        if(tag instanceof Article)
                            loadArticle((Article)tag);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // A long press on a card toggles the bookmark, the same as tapping the card's bookmark
            // button.
            mAdapter.mArticleLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        saveArticle(view);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Returning true consumes the long press, so Android does not also deliver a
                    // normal click that would open the article.
                    return true;
                }
            };
            mAdapter.mShareClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Object tag = view.getTag();
                        if(tag instanceof Article)
                            doShare((Article)tag);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mAdapter.mBookmarkClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The view passed here is the bookmark button itself, so saveArticle
                        // updates it directly.
                        saveArticle(view);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mRecyclerView.setAdapter(mAdapter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the bookmark for the tagged Article and picks the matching icon. If the article is
     * not yet bookmarked, it is bookmarked and the full icon is shown; if it is bookmarked, it is
     * removed and the open icon is shown. Any exception is logged, so a failed toggle leaves the
     * UI unchanged.
     */
    protected void saveArticle(View view) {
        try {
            Object tag = view.getTag();
            if (tag instanceof Article) {
                Article article = (Article) tag;
                int bookmarkIconId;
                if (!application.mBookmarkHandler.isBookmarked(article)) {
                    application.mBookmarkHandler.doBookmark(article);
                    bookmarkIconId = R.drawable.ic_full_bookmarks;
                }
                else {
                    application.mBookmarkHandler.removeBookmark(article);
                    bookmarkIconId = R.drawable.ic_open_bookmarks;
                }

                ImageView button;
                // From the bookmark button, the view is the ImageView itself. From a long-pressed
                // card, the button is looked up inside the card layout.
                if (view instanceof ImageView)
                    button = (ImageView) view;
                else
                    button = (ImageView) view.findViewById(R.id.article_bookmarkButton);

                if (button != null) {
                    // mutate() gives this drawable its own state, so the colour filter below does
                    // not tint other drawables loaded from the same resource.
                    Drawable drawable = ContextCompat.getDrawable(application, bookmarkIconId).mutate();
                    button.setImageDrawable(drawable);
                    int tintColour = application.mStyleHandler.getTintColour();
                    int invertedTintColour = application.mStyleHandler.getInvertedTintColour();

                    button.getDrawable().setColorFilter(tintColour, PorterDuff.Mode.SRC_ATOP);
                    // The tinted icon is wrapped with both the inverted and the normal tint
                    // colours, so the button changes colour when pressed.
                    button.setImageDrawable(new PressedEffectStateListDrawable(button.getDrawable(), invertedTintColour, tintColour));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void loadArticle(Article article) {
        try {
            // Opening the article is delegated to the application with the hosting activity, and
            // failures are only logged.
            application.loadArticle(getActivity(), article);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    protected void doShare(Article article) {
        try {
            application.doShare(article, getActivity());
        }
        catch (Exception e) { e.printStackTrace(); }
    }

}
