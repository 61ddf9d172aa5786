/*
 * Hosts a search screen: it reads an optional edition from its arguments, places a
 * Fragment_ReaderV3Search in the readerSearch_fragment container, and connects a SearchView in the
 * options menu to it. The inner fragment gets its own copy of this fragment's arguments and the
 * same search update listener. For that reason, mSearchUpdateListener must be set before
 * onActivityCreated runs, or it is not passed on. Queries reach the inner fragment through
 * doSearch, either from the keyboard submit action or from the search button, and only while the
 * device is connected; otherwise a short toast is shown. Subclasses can replace the inner fragment
 * or the close behaviour by overriding the protected hooks.
 */
package com.sollario.readersdk.fragments.subsections.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;

public class Fragment_ReaderSearchContainer extends Fragment_Basic {

    /**
     * Edition read from the "edition" argument; it stays null when the arguments lack that key.
     */
    public EditionStub mEdition;
    protected SearchView 						searchView;
    public Listeners.SearchUpdateListener       mSearchUpdateListener;

    /**
     * Inner results fragment; it stays null until onActivityCreated, so any doSearch before then
     * sends nothing.
     */
    protected Fragment_ReaderV3Search           searchFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_reader_search,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Bundle args = getArguments();

            if (args!=null && args.containsKey("edition")) {
                mEdition = (EditionStub) args.getParcelable("edition");
            }

            // A fresh Bundle is filled from the arguments so the child fragment receives its own
            // copy rather than this fragment's Bundle.
            Bundle thisBundle = new Bundle();
            thisBundle.putAll(args);

            searchFragment = getReaderSearchFragment();
            // The listener is copied at this moment, so a listener assigned to this container
            // later never reaches the inner fragment.
            searchFragment.mSearchUpdateListener = this.mSearchUpdateListener;
            searchFragment.setArguments(thisBundle);

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // replace removes any fragment already in the container before adding the new one; it
            // uses the activity's fragment manager.
            transaction.replace(R.id.readerSearch_fragment, searchFragment);
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Factory hook for the inner fragment; subclasses override it to supply a subclass of
     * Fragment_ReaderV3Search.
     */
    protected Fragment_ReaderV3Search getReaderSearchFragment() {
        return new Fragment_ReaderV3Search();
    }


    @Override
    public int getMenuLayout() { return R.menu.reader_search; }

    /**
     * Edit field inside the SearchView, looked up in setupMenu; searchButtonClicked reads the
     * typed query from it.
     */
    protected TextView searchQueryText;

    @Override
    public void setupMenu(Menu menu) {
        try {

            // Associate searchable configuration with the SearchView
            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            // The searchable configuration comes from the host activity's component; when no
            // SearchManager is returned, the view keeps its default setup.
            final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            if (searchManager!=null) {
                ComponentName cn = getActivity().getComponentName();
                SearchableInfo si = searchManager.getSearchableInfo(cn);
                searchView.setSearchableInfo(si);
            }
            searchView.setOnSearchClickListener(searchButtonClick);
            searchView.setOnCloseListener(searchButtonClosedClick);
            searchView.setQueryHint(getTranslatedString(R.string.search_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    //during typing
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The field is cleared and collapsed before searching so the view resets.
                    // Returning true tells SearchView the submit was handled, so it launches no
                    // search intent of its own.
                    try {
                        searchView.clearFocus();
                        searchView.setQuery("", false);
                        searchView.setIconified(true);
                        doSearch(query);
                    }catch(Exception e) { e.printStackTrace(); }
                    return true;
                }
            });
            //Set search text and hint to white
            int searchSrcTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            searchQueryText = (TextView) searchView.findViewById(searchSrcTextId);
            searchQueryText.setTextColor(Color.WHITE);
            searchQueryText.setHintTextColor(Color.WHITE);

            // Expands the view at once, so the field is open as soon as the menu is set up.
            searchView.setIconified(false);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Forwards the query only when StaticUtils.isConnected reports a connection; if the inner
     * fragment is null, the query is dropped without notice.
     */
    protected void doSearch(String query) {
        try {
            if (StaticUtils.isConnected(getActivity())) {
                if (searchFragment!=null)
                    searchFragment.updateQuery(query);
            } else {
                Toast.makeText(getActivity(), getTranslatedString(R.string.reader_search_noconnection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a string resource through mApplication, which is inherited from Fragment_Basic.
     */
    protected String getTranslatedString(int input) {
        return mApplication.getString(input);
    }


    protected View.OnClickListener searchButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            try {
                searchButtonClicked();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs when the search icon is pressed. It searches only when the field holds at least three
     * characters: "ab" is ignored and "abc" goes to doSearch.
     */
    protected void searchButtonClicked() {
        try {
            if (searchQueryText!=null) {
                String query = searchQueryText.getText().toString();
                if (Consts.isDebug)
                    Log.w("Alex","SearchText: "+ query);
                if (!TextUtils.isEmpty(query) && query.length() > 2) {
                    doSearch(query);
                } else {
                    if (Consts.isDebug)
                        Log.e("Alex","Query too short");

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Close hook that returns false, which lets SearchView carry out its default close; a subclass
     * that returns true consumes the close event instead.
     */
    protected boolean searchButtonClosed() {
        return false;
    }

    protected SearchView.OnCloseListener searchButtonClosedClick = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            return searchButtonClosed();
        }

    };
}
