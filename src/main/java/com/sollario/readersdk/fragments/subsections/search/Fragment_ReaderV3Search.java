/*
 * Shows search results on top of V3_Search_Fragment and holds the current query, passing query and
 * result changes to an optional listener. updateQuery stores the query, tells the listener,
 * searches for the checked tab and reports the search to ReaderManager's tracking listener. No
 * search runs until both the query and editionGuid are non-empty. Picking a result sends its page
 * number, edition id and name back to the host activity as an OK result and finishes that
 * activity.
 */
package com.sollario.readersdk.fragments.subsections.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.activities.sections.reader.search.V3_SearchAdapter;
import com.sollario.readersdkv3.activities.sections.reader.search.V3_Search_Fragment;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResults;

public class Fragment_ReaderV3Search extends V3_Search_Fragment {

    protected RadioGroup                        mTabGroup;
    public ProgressBar                          mProgressSpinner;

    public EditionStub                          mEdition;
    public Listeners.SearchUpdateListener       mSearchUpdateListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try
        {
            mProgressSpinner = (ProgressBar) view.findViewById(R.id.progress_spinner);
            mTabGroup = (RadioGroup) view.findViewById(R.id.search_rg);
        } catch (Exception e) { e.printStackTrace(); }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            setViewflipperChild(2);//Show search view

            Bundle args = getArguments();

            if (args!=null && args.containsKey("edition")) {
                mEdition = (EditionStub) args.getParcelable("edition");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Entry point used by the container. mTabGroup must already be set by onCreateView; otherwise
     * getCheckedRadioButtonId throws and the catch skips the remaining steps, including tracking.
     */
    public void updateQuery(String _query) {
        try {
            query = _query;

            if (mSearchUpdateListener!=null) {
                mSearchUpdateListener.searchQueryChanged(_query);
            }

            // The id of the checked radio button, not a position, is passed as the index; it is -1
            // when no button is checked.
            doSearch(mTabGroup.getCheckedRadioButtonId());

            if (!TextUtils.isEmpty(query))
                setSearchText();

            // Tracking receives the edition, the query as given and the inherited pubSearch value.
            if (ReaderManager.mTrackingListener!=null)
               ReaderManager.mTrackingListener.search(mEdition,_query,pubSearch);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void doSearch(int index) {
        try {
            // Guards the inherited search: with an empty query or an empty editionGuid, nothing is
            // requested.
            if (!TextUtils.isEmpty(query) &&
                    !TextUtils.isEmpty(editionGuid)) {
                super.doSearch(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try{

            // The cast expects a V3_SearchAdapter; any other adapter makes it throw, and the catch
            // then ignores the click.
            V3_SearchAdapter thisAdapter = (V3_SearchAdapter)l.getAdapter();

            PS_SearchResult result = thisAdapter.getItem(position);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("position", result.pnum);
            returnIntent.putExtra("eGuid", result.eid);
            returnIntent.putExtra("EDITIONNAME", result.name);

            // Ends the host activity with the chosen result, so its caller receives the position,
            // eGuid and EDITIONNAME extras.
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();

        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Left empty so that calls to this inherited hook do nothing; the activity is finished only
     * when a result is picked.
     */
    @Override
    protected void finishActivity()
    {

    }

    @Override
    protected V3_SearchAdapter getAdapter(PS_SearchResults results) {
        // Each adapter built from new results is reported to the listener together with pubSearch
        // before it is returned; a null adapter is returned without being reported.
        V3_SearchAdapter adapter = super.getAdapter(results);
        try {
            if (adapter!=null && mSearchUpdateListener!=null)
                mSearchUpdateListener.searchResultsChanged(adapter.getResults(),pubSearch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;
    }

}
