/*
 * Customises the reader's search container with the app's own styling, title updates and tracking.
 * When the activity is created, it reads the typeface, font colour and tint from the application's
 * style handler. It then uses the tint and typeface to style the toolbar search view, every view
 * inside it, and the search progress spinner. Submitting a query collapses the search view and
 * calls doSearch, which runs the base search, sets the toolbar title to the quoted query and
 * reports the query to the tracking handler when one exists. The toolbar title is hidden while the
 * search view is open and shown again on close.
 */
package com.sollario.infinitypro.fragment.reader.subsections;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.readersdk.fragments.subsections.search.Fragment_ReaderSearchContainer;
import com.sollario.readersdk.fragments.subsections.search.Fragment_ReaderV3Search;

public class Fragment_SearchContainerPro extends Fragment_ReaderSearchContainer {

    /**
     * Set in setupMenu and kept so the submit listener and the title click listener can later
     * collapse or expand the same view.
     */
    protected SearchView compatSearchView;
    /**
     * Created only on the first setupMenu call. Later calls find it non-null and skip both
     * creating it and registering it with the toolbar interface.
     */
    protected View.OnClickListener mTitleClickListener;

    /**
     * Tint for the query text, the hint, the icons and the progress drawables. It stays 0 until
     * applyColours reads it from the style handler.
     */
    public int mNavTint = 0;
    public Typeface mTypeface;
    public int mTextColour;
    /**
     * Not assigned in this class. Most uses check it for null first, so the container can run
     * without a toolbar callback.
     */
    public Listeners.Listener_ToolBarInterface mToolBarInterface;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Styling and the view-tracking event run before the base class's onActivityCreated. Any
        // exception they throw is printed and the base call still runs.
        try {
            InfinityProApplication application = InfinityProApplication.getInstance();
            applyColours(application);
            if (application.mTrackingHandler != null) {
                application.mTrackingHandler.trackViewEditionSearch();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * If one lookup throws, the fields assigned before it keep their new values and the later ones
     * keep their previous values.
     */
    protected void applyColours(InfinityProApplication application) {
        try {
            mTypeface = application.mStyleHandler.mAppTypeface;
            mTextColour = application.mStyleHandler.getAppFontColour();
            mNavTint = application.mStyleHandler.getTintColour();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void doSearch(String query) {
        // The base search runs first, and only then are the spinner, title and tracking updated.
        // For example, the query news gives the title "news" with the quotes included.
        super.doSearch(query);
        try {
            applyProgressColour();
            if (mToolBarInterface != null) {
                // TextUtils.isEmpty treats null and "" alike, so both show the translated Search
                // title instead of an empty pair of quotes.
                if(!TextUtils.isEmpty(query))
                    mToolBarInterface.updateTitle("\"" + query + "\"");
                else mToolBarInterface.updateTitle(InfinityProApplication.getInstance().getTranslatedString(R.string.Search));
            }
            InfinityProApplication application = InfinityProApplication.getInstance();
            if (application.mTrackingHandler != null) {
                application.mTrackingHandler.trackEditionSearch(query);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * SRC_ATOP keeps each drawable's shape and transparency and replaces only its colour with
     * mNavTint. Both the indeterminate and the determinate drawable are tinted, and either one is
     * skipped when null.
     */
    protected void applyProgressColour() {
        try {
            Drawable drawable = searchFragment.mProgressSpinner.getIndeterminateDrawable();
            if (drawable != null)
                drawable.setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
            drawable = searchFragment.mProgressSpinner.getProgressDrawable();
            if (drawable != null)
                drawable.setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Fragment_ReaderV3Search getReaderSearchFragment() {
        // The typeface is copied at creation time, so assigning mTypeface again later does not
        // reach a fragment that already exists.
        Fragment_ReaderSearchPro fragmentSearch = new Fragment_ReaderSearchPro();
        fragmentSearch.mTypeface = mTypeface;
        return fragmentSearch;
    }

    @Override
    public void setupMenu(Menu menu) {
        try {
            compatSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            // Searchable info is set only when the system search service is available, and it is
            // looked up by this activity's component name.
            SearchManager mSearchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            if (mSearchManager != null)
                compatSearchView.setSearchableInfo(mSearchManager.getSearchableInfo(getActivity().getComponentName()));
            compatSearchView.setOnSearchClickListener(searchButtonClick);
            compatSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    try{
                        if(mToolBarInterface!=null)
                            mToolBarInterface.updateTitleVisibility(true);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // The title is shown again before the base class handles the close. The base
                    // method's return value tells SearchView whether the close was consumed.
                    return searchButtonClosed();
                }
            });
            compatSearchView.setQueryHint(InfinityProApplication.getInstance().getTranslatedString(R.string.search_hint));
            compatSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    try {
                        //Ensure search is collapsed and closed
                        compatSearchView.clearFocus();
                        // Passing false clears the field without resubmitting, and the local query
                        // string still holds the submitted text for doSearch. Returning true marks
                        // the submit as handled, so SearchView does not fall back to its default
                        // search intent.
                        compatSearchView.setQuery("", false);
                        compatSearchView.setIconified(true);

                        doSearch(query);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Returning false leaves text changes to SearchView's default handling, so a
                    // search runs only on submit.
                    return false;
                }
            });
            // Runs after the listeners are attached and walks the whole search view tree, tinting
            // its text and icons.
            changeSearchViewTextColor(compatSearchView);


            // Whether the search view starts collapsed or expanded comes from a build-time boolean
            // resource.
            compatSearchView.setIconified(getResources().getBoolean(R.bool.buildFlag_reader_collapsedSearch));
            if (mTitleClickListener == null) {
                mTitleClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (compatSearchView != null)
                                compatSearchView.setIconified(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                // Tapping the toolbar title expands the search view.
                mToolBarInterface.setOnClickListener(mTitleClickListener);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    /**
     * Works recursively through the view tree. An EditText gets the tint on its text and hint plus
     * the typeface, and the call then returns. An ImageView has its drawable tinted, and a
     * ViewGroup recurses into each of its children. Other view types are left unchanged. Each call
     * has its own try, so an exception while styling one child is printed and the loop continues
     * with the next sibling.
     */
    protected void changeSearchViewTextColor(View view) {
        try {
            if (view != null) {
                if (view instanceof EditText) {
                    EditText mSearchQueryText = ((EditText) view);
                    mSearchQueryText.setTextColor(mNavTint);
                    mSearchQueryText.setHintTextColor(mNavTint);
                    if (mTypeface != null)
                        mSearchQueryText.setTypeface(mTypeface);
                    return;
                } else if (view instanceof ImageView) {
                    Drawable draw = ((ImageView) view).getDrawable();
                    draw.setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
                } else if (view instanceof ViewGroup) {
                    int childCount = ((ViewGroup) view).getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        changeSearchViewTextColor(((ViewGroup) view).getChildAt(i));
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void searchButtonClicked() {
        // The base handling runs first, and then the toolbar title is hidden while the search view
        // is open. The close listener shows it again.
        super.searchButtonClicked();
        try {
            if (mToolBarInterface != null) {
                mToolBarInterface.updateTitleVisibility(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
