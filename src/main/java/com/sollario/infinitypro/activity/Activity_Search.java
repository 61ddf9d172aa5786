/*
 * Shows every article from the application's available sections in a RecyclerView and filters them
 * by a case-insensitive substring match on headline or description. setupViews finds the list.
 * setupComponents builds the click listeners, picks a linear or grid layout manager and calls
 * initialiseSearchResults, which flattens the sections' articles into mArticles and gives them to
 * the adapter. The SearchView inflated in onCreateOptionsMenu drives doSearch. doSearch points the
 * adapter at either a filtered copy or the full mArticles list and then refreshes it. Tapping a
 * result saves the list currently shown through DataHandler before the article opens.
 */
package com.sollario.infinitypro.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_SearchResults;
import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;

import java.util.ArrayList;

public class Activity_Search extends Activity_BasicTitleToolbar {

    // Search
    protected View.OnClickListener mSearchClickListener;
    /**
     * Only set in onCreateOptionsMenu; the search-click and submit listeners read it, so they rely
     * on the menu having been built.
     */
    protected SearchView searchView;
    protected MenuItem searchMenuItem;
    /**
     * Holds the last EditText styled by changeSearchViewTextColor while it walks the SearchView's
     * children.
     */
    protected EditText mSearchQueryText;
    /**
     * Set in applyTheme. If it is still null when the menu is built, the query text keeps its
     * default typeface.
     */
    protected Typeface mTypeface;
    protected Adapter_SearchResults mSearchAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;
    /**
     * The unfiltered list. It stays null when there are no available sections, and it is an empty
     * list when sections exist but none has articles.
     */
    protected ArrayList<Article> mArticles;

    protected View.OnClickListener mArticleClickListener;

    @Override
    protected void setupViews() {
        try {
            // setupComponents dereferences mRecyclerView, so this lookup has to have run before
            // it.
            mRecyclerView = (RecyclerView) findViewById(R.id.searchActivity_recyclerView);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupComponents() {
        try {
            mSearchClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Fires when the collapsed search icon is pressed. It filters on whatever
                        // query the view already holds, and an empty query resets the list to all
                        // articles.
                        doSearch(searchView.getQuery().toString());
                        if (mTitle != null) {
                            mTitle.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            mArticleClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Object obj = v.getTag();
                        // Views whose tag is not an Article are ignored.
                        if(obj instanceof Article) {
                            final Article selectedArticle = (Article)obj;
                            loadArticle(selectedArticle);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            if(proApplication.isPhone) {
                // Single column list for phones
                mLayoutManager = new LinearLayoutManager(this);
                ((LinearLayoutManager)mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            }
            else {
                // Use multi columns(where applicable) for tablets
                int currentOrientation = getResources().getConfiguration().orientation;
                // The column count comes from the current orientation; onConfigurationChanged
                // recomputes it when the orientation changes.
                int columnCount = proApplication.getSpanCount(currentOrientation);
                mLayoutManager = new GridLayoutManager(this, columnCount);
            }
            mRecyclerView.setLayoutManager(mLayoutManager);
            initialiseSearchResults();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Concatenates articles section by section in list order. An article held by two sections
     * therefore appears twice.
     */
    protected void initialiseSearchResults() {
        try {
            final ArrayList<Section> availableSections = proApplication.mSectionsHandler.mAvailableSections;
            if (availableSections != null && availableSections.size() > 0) {
                mArticles = new ArrayList<Article>();
                for (Section section : availableSections) {
                    if (section.Articles != null && section.Articles.size() > 0) {
                        mArticles.addAll(section.Articles);
                    }
                }
                mArticles.trimToSize();
            }

            mSearchAdapter = new Adapter_SearchResults(proApplication);
            mSearchAdapter.mArticleClickListener = mArticleClickListener;
            // With no articles, the adapter's mArticles is left as the adapter constructed it.
            if(mArticles != null && mArticles.size() > 0) {
                mSearchAdapter.mArticles = mArticles;
            }
            mRecyclerView.setAdapter(mSearchAdapter);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null or empty query restores the full list and the activity title. Any other query,
     * including one made only of spaces, is matched in lower case. For example, "Rain" matches the
     * headline "Heavy rain expected". Results keep mArticles' order, and the else-if adds an
     * article that matches both fields only once.
     */
    protected void doSearch(final String query) {
        try {
            if(!TextUtils.isEmpty(query)) {
                // Run search
                mTitle.setText("\"" + query + "\"");

                ArrayList<Article> searchResults = new ArrayList<>();
                for (Article article : mArticles) {
                    if(article.Headline.toLowerCase().contains(query.toLowerCase())) {
                        searchResults.add(article);
                    }
                    else if(article.Description.toLowerCase().contains(query.toLowerCase())) {
                        searchResults.add(article);
                    }
                }
                searchResults.trimToSize();
                // The adapter now holds the new filtered list, while mArticles stays intact for
                // later searches and for resetting.
                mSearchAdapter.mArticles = searchResults;
            }
            else {
                // Remove search filter
                mTitle.setText(getTitle());
                mSearchAdapter.mArticles = mArticles;
            }
            // Called on both branches, so the list redraws after a filter and after a reset.
            mSearchAdapter.notifyDataSetChanged();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadArticle(final Article selectedArticle) {
        try {
            // Save the current search results
            DataHandler.getInstance().save("searchArticles", mSearchAdapter.mArticles);
            proApplication.loadArticle(this, selectedArticle, true);

            if(proApplication.mTrackingHandler != null) {
                proApplication.mTrackingHandler.trackArticleLoadFromSearched(selectedArticle);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void applyTheme(){
        // super.applyTheme runs first; only the typeface is captured here, for
        // changeSearchViewTextColor to use later.
        super.applyTheme();
        try {
            mTypeface = proApplication.mStyleHandler.mAppTypeface;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Only the tablet grid needs a new span count; the phone's linear list is unaffected.
            if (mLayoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) mLayoutManager).setSpanCount(proApplication.getSpanCount(newConfig.orientation));
                mSearchAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // Clears earlier items so that re-creating the menu doesn't duplicate the search
            // action.
            menu.clear();
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.activity_search, menu);

            searchMenuItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setIconified(true);

            // Get the search manager from the system
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            if (searchManager != null) {
                // Searchable info is attached only when the system search service is available.
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }

            searchView.setOnSearchClickListener(mSearchClickListener);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    try {
                        if (mTitle != null) {
                            mTitle.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returning false, the value searchButtonClosed gives here, lets SearchView
                    // carry out its default close of clearing and collapsing.
                    return searchButtonClosed();
                }
            });

            searchView.setQueryHint(proApplication.getTranslatedString(R.string.drawer_search));

            changeSearchViewTextColor(searchView);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    //Here u can get the value "query" which is entered in the search box.
                    try {
                        searchView.clearFocus();
                        // Clearing and collapsing the view is safe before filtering, because
                        // doSearch receives the submitted query parameter, not the view's text.
                        searchView.setQuery("", false);
                        searchView.setIconified(true);

                        // Run search
                        doSearch(query);

                        if (proApplication.mTrackingHandler != null) {
                            proApplication.mTrackingHandler.trackArticleSearch(query);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returning true marks the submit as handled, so SearchView does not run its
                    // default search action.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // No live filtering: results change only on submit or when the search icon is
                    // pressed.
                    return false;
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hook for subclasses; its result becomes the onClose return value.
     */
    protected boolean searchButtonClosed() {
        return false;
    }

    /**
     * Walks the view tree depth first, styling each EditText and tinting each ImageView drawable
     * with mNavTint. The early return after an EditText ends only that call, so siblings are still
     * visited. Because each call catches its own exception, one failing child does not stop the
     * rest.
     */
    protected void changeSearchViewTextColor(View view) {
        try {
            if (view != null) {
                if (view instanceof EditText) {
                    mSearchQueryText = ((EditText) view);
                    mSearchQueryText.setTextColor(mNavTint);
                    mSearchQueryText.setHintTextColor(mNavTint);
                    if(mTypeface != null) {
                        mSearchQueryText.setTypeface(mTypeface);
                    }
                    return;
                } else if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    Drawable draw = imageView.getDrawable();
                    draw.setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
                } else if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        changeSearchViewTextColor(viewGroup.getChildAt(i));
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void trackPage() {
        super.trackPage();
        try {
            if (proApplication.mTrackingHandler != null) {
                // Page tracking only happens when a tracking handler exists.
                proApplication.mTrackingHandler.trackViewArticleSearch();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_search;
    }
}
