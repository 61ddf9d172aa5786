/*
 * Shows one section's articles as a single-column card list with pull-to-refresh, bookmark
 * toggling, sharing and opening. onCreate reads a section id from the intent extras and resolves
 * the matching Section before calling super.onCreate. It also puts a callback on the application
 * that finishes this activity. setupComponents connects the swipe gesture to
 * proApplication.downloadSections, builds the adapter over the section's article list with its
 * click handlers, and registers a sections listener. When a download completes, that listener
 * swaps in the refreshed section; every listener callback stops the spinner. onDestroy unregisters
 * the listener.
 */
package com.sollario.infinitypro.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_CardRecycled;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;

import java.util.ArrayList;

public class Activity_Sections extends Activity_BasicTitleToolbar {

    /**
     * Intent extra key for an int section id; -1 is read as absent.
     */
    public static final String ARGS_SECTION = "section";

    protected ImageView mBackgroundImage;
    /**
     * Stays null when extras or the id are missing or no section matches. In that case no title is
     * set and the adapter's list is left untouched.
     */
    protected Section mSection;

    protected SwipeRefreshLayout.OnRefreshListener mRefreshListener;
    protected SwipeRefreshLayout mSwipeRefresh;

    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView mContentRecyclerView;

    protected Adapter_SectionContent_CardRecycled mAdapter;
    protected Listeners.Listener_Sections mSectionsListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                int sectionId = extras.getInt(ARGS_SECTION, -1);
                if (sectionId != -1) {
                    // Assigned here because this lookup runs before super.onCreate.
                    proApplication = InfinityProApplication.getInstance();

                    // Extract section
                    final ArrayList<Section> availableSections = proApplication.mSectionsHandler.mAvailableSections;
                    if (availableSections != null && availableSections.size() > 0) {
                        for (final Section section : availableSections) {
                            // The first section with a matching id wins.
                            if(section.sectionId == sectionId) {
                                mSection = section;
                                break;
                            }
                        }
                    }

                    // Add listener to allow local closes
                    proApplication.mCloseSectionActivityListener = new Listeners.Listener_CloseSectionActivity() {
                        // The callback is stored in a single application field, so the newest
                        // Activity_Sections replaces any earlier one's callback.
                        @Override
                        public void killSectionActivity() {
                            try {
                                finish();
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                }
            }

            // Track that user entered
            if(mSection != null) {
                if(proApplication.mTrackingHandler != null) {
                    proApplication.mTrackingHandler.trackSection(mSection.name);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after the lookup, so mSection is already set when the base class's creation work
        // runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        try {
            mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        // The spinner is set explicitly here and cleared by each of the four
                        // sections-listener callbacks.
                        mSwipeRefresh.setRefreshing(true);
                        // The new section data is not pushed into mAdapter here; downloadComplete
                        // hands the new articles to the list.
                        proApplication.downloadSections(false);

                        // Track that user refreshed
                        if (proApplication.mTrackingHandler != null) {
                            proApplication.mTrackingHandler.trackContentRefreshPulled();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            mSwipeRefresh.setOnRefreshListener(mRefreshListener);

            // Single column card list
            mLayoutManager = new LinearLayoutManager(this);

            // Set layout manager
            mContentRecyclerView.setLayoutManager(mLayoutManager);

            mAdapter = new Adapter_SectionContent_CardRecycled(proApplication);

            if(mSection != null) {
                // The adapter shares the section's own list object rather than a copy.
                mAdapter.mArticles = mSection.Articles;
            }

            mAdapter.mArticleClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Object selectedObj = v.getTag();
                        if (selectedObj instanceof Article) {
                            loadArticle((Article) selectedObj);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // Long press toggles the bookmark
            mAdapter.mArticleLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // Returning true consumes the long press, so no click follows it.
                        saveArticle(v);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
            };

            mAdapter.mShareClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Object selectedObj = v.getTag();
                        if(selectedObj instanceof Article) {
                            doShare((Article)selectedObj);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            mAdapter.mBookmarkClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        saveArticle(v);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // Set adapter
            mContentRecyclerView.setAdapter(mAdapter);

            mSectionsListener = new Listeners.Listener_Sections() {
                @Override
                public void downloadComplete(final ArrayList<Section> sections, boolean usedCache) {
                    try {
                        // The UI changes are posted with runOnUiThread. The other three callbacks
                        // call setRefreshing directly.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mSwipeRefresh.setRefreshing(false);
                                    // Matching is by sectionId. For example, if the open section
                                    // is 7 and the download contains section 7, both mSection and
                                    // the adapter switch to its articles. If the id is absent, the
                                    // old articles remain but the list is still notified.
                                    if (sections != null && mSection != null) {
                                        for (final Section section : sections) {
                                            if (section.sectionId == mSection.sectionId) {
                                                mSection = section;
                                                mAdapter.mArticles = section.Articles;
                                                break;
                                            }
                                        }
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void noUpdate() {
                    try {
                        mSwipeRefresh.setRefreshing(false);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void downloadFailed() {
                    try {
                        mSwipeRefresh.setRefreshing(false);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void updateAvailable() {
                    try {
                        mSwipeRefresh.setRefreshing(false);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // Added to a shared listener list; removed again in onDestroy.
            proApplication.mSectionsHandler.mSectionsListeners.add(mSectionsListener);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles the bookmark of the Article tagged on v. btnResId starts as the open icon, which is
     * shown after a removal, and becomes the full icon after an add.
     */
    protected void saveArticle(final View v) {
        try {
            final Object obj = v.getTag();
            if(obj instanceof Article) {
                final Article article = (Article) obj;
                int btnResId = R.drawable.ic_open_bookmarks;
                if(!proApplication.mBookmarkHandler.isBookmarked(article)) {
                    proApplication.mBookmarkHandler.doBookmark(article);
                    btnResId = R.drawable.ic_full_bookmarks;
                }
                else {
                    proApplication.mBookmarkHandler.removeBookmark(article);
                }

                // Handle article page : bookmark button on long click
                ImageView imageView;
                // A bookmark button click passes the ImageView itself. A long press passes the
                // card, so the button is then looked up inside it.
                if(v instanceof ImageView) {
                    imageView = (ImageView)v;
                }
                else {
                    imageView = (ImageView) v.findViewById(R.id.article_bookmarkButton);
                }
                if(imageView != null) {
                    // mutate gives this drawable its own state, so the colour filter below does
                    // not change other users of the same resource.
                    Drawable originalDrawable = ContextCompat.getDrawable(application, btnResId).mutate();
                    imageView.setImageDrawable(originalDrawable);
                    // Set tint for drawable (partially invert colours of drawable on toggle)
                    int stateHighlightColor = proApplication.mStyleHandler.getInvertedTintColour();

                    imageView.getDrawable().setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
                    // Wraps the tinted icon with the inverted highlight colour and the nav tint
                    // for its pressed look.
                    imageView.setImageDrawable(
                            new PressedEffectStateListDrawable(
                                    imageView.getDrawable(),
                                    stateHighlightColor,
                                    mNavTint));
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Rebinds every row on each resume; an empty adapter is skipped.
            if(mAdapter != null && mAdapter.getItemCount() > 0) {
                mAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadArticle(final Article selectedArticle) {
        try {
            proApplication.loadArticle(this, selectedArticle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void doShare(final Article selectedArticle) {
        try {
            proApplication.doShare(selectedArticle, this);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        try {
            mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.sectionsActivity_swipeRefreshLayout);
            mContentRecyclerView = (RecyclerView) findViewById(R.id.sectionsActivity_recyclerView);
            mBackgroundImage = (ImageView) findViewById(R.id.backgroundImg);
            // Applies the background for the current configuration right after the views are
            // found.
            loadBackgroundImage(getResources().getConfiguration());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * newConfig is not read: every call hides the image and paints the parent white, so rotation
     * produces the same result.
     */
    protected void loadBackgroundImage(Configuration newConfig) {
        try {
            // Hide background image and use a plain white background
            mBackgroundImage.setVisibility(View.GONE);
            RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.sectionsActivity_parent);
            if (rLayout != null) {
                rLayout.setBackgroundColor(Color.WHITE);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        try {
            if(mSection != null) {
                // The toolbar title is set only when a section was resolved in onCreate.
                mTitle.setText(mSection.name);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            loadBackgroundImage(newConfig);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        try {
            if (proApplication != null && mSectionsListener != null) {
                // Without this removal, the shared handler's list would keep this listener and
                // call it after the activity is gone.
                proApplication.mSectionsHandler.mSectionsListeners.remove(mSectionsListener);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_sections;
    }
}
