package com.sollario.readersdkv3.activities.sections.reader.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV2;
import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.core.PS_URLs;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.xml.PS_XmlParser;
import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResults;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class V3_Search_Fragment extends ListFragment {
	protected V3_SearchAdapter adapter;
	protected boolean pubSearch;
	protected String query = "";
	protected String editionGuid = "";
    protected boolean alreadyErrored = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		if(getArguments() != null){
			query = getArguments().getString("query");
			editionGuid = getArguments().getString("eGuid");
		}

		if(query == null)
			query = "";

		// The arguments may carry no query, and getString then returns null, which is replaced by
		// an empty query.
		if(!TextUtils.isEmpty(query))
			setSearchText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.v3_search_frag, container, false);
        return rootView;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RadioGroup rg = (RadioGroup) getView().findViewById(R.id.search_rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				doSearch(checkedId);
			}
		});
		
		// An automatic search runs only when both the query and the edition are known; otherwise
		// it waits for a radio change.
		if(!TextUtils.isEmpty(query) && !TextUtils.isEmpty(editionGuid))
			doSearch(0);
	}
	
	protected void doSearch(int checkedId){

        // Resetting this lets each new search report its own first failure.
        alreadyErrored = false;

		//  Show a loading spinner
		setViewflipperChild(0);
		
		//  Get which radio button is checked, set whether publication wide search
		pubSearch = false;
		// Passing 0 never matches a real id, so the automatic first search is always an edition
		// search.
		if(checkedId != 0 && checkedId == R.id.archive_rb){
			pubSearch = true;
		}
		
		String searchUrl = buildSearchUrl(query, editionGuid, pubSearch);

        // buildSearchUrl returns null when encoding fails, which ends on the no-results view.
        if(!TextUtils.isEmpty(searchUrl)){
            new PS_HttpRetrieverV2(getActivity(), searchUrl, new PS_HttpRetrieverV2.HttpRetrieverListenerV2(){
                @Override
                public void finished(String result) {
                    try {
                        // The callback can arrive after the fragment is detached, when getView and
                        // getActivity are no longer usable.
                        if(isAdded()) {

                            //  Parse the search results
                            PS_XmlParser parser = new PS_XmlParser();
                            // Any parse or view error here is caught below and only logged, so the
                            // spinner may stay in view.
                            PS_SearchResults results = parser.parseSearchResultsResponse(result);

                            //  Get the adapter
                            getAdapter(results);

                            //  Check if there are any results
                            if (results.count == 0) {
                                //  No search results
                                setViewflipperChild(1);
                            } else {
                                //  Valid search results

                                //  Alter view
                                setViewflipperChild(2);

                                // The first set of results attaches the adapter and loads them
                                // into it; later searches replace its data.
                                if(getListAdapter() == null) {
                                    //  Set the adapter to the listview
                                    setListAdapter(adapter);
                                    adapter.updateData(parseResults(results.results));
                                } else {

                                    //  Add found results
                                    adapter.updateData(parseResults(results.results));
                                }
                            }
                        }

                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void failed(DownloaderException dex) {
                    try {
                        // Failure and cancellation share the flag, so at most one message is shown
                        // per search.
                        if (isAdded() &&  !alreadyErrored) {

                            //  Report only the first failure or cancellation
                            alreadyErrored = true;

                            //  There was an error retrieving data
                            if (!dex.error().equals(DownloaderException.ERROR.NO_NETWORK_WITHCACHE)) {

                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getActivity(), getString(R.string.reader_search_failed), Toast.LENGTH_SHORT).show();
                                        setViewflipperChild(1);
                                    }
                                });
                            }
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void cancelled() {
                    try {
                        if (isAdded() && !alreadyErrored) {

                            //  Report only the first failure or cancellation
                            alreadyErrored = true;

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), getString(R.string.reader_search_failed), Toast.LENGTH_SHORT).show();
                                    setViewflipperChild(1);
                                }
                            });
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }).execute();
        } else {
            setViewflipperChild(1);
        }
	}
	
	/**
	 * Return an instance of a search adapter, creating it on first use.
	 */
	protected V3_SearchAdapter getAdapter(PS_SearchResults results){

		if(adapter == null) {
			adapter = new V3_SearchAdapter(parseResults(results.results), getActivity());
		}
		
		return adapter;
	}
	
	/**
	 * For publication searches, keeps only results from the loaded editions,
	 * falling back to all results when none match.
	 */
	protected ArrayList<PS_SearchResult>  parseResults(ArrayList<PS_SearchResult> results){
		
		// Edition searches, and publication searches where no result matches a loaded edition,
		// return the input list unfiltered.
		if(pubSearch){
			ArrayList<PS_SearchResult> cleanResults = new ArrayList<PS_SearchResult>();
			
			int resultsLength = results.size();
			
			ArrayList<PS_Edition> editions = getEditions();
			
			if(editions != null){
				int editionsLength = editions.size();
				
				if(editionsLength > 0){
					// Each result is kept at most once; the break stops at the first matching
					// edition, and the original order is kept.
					for(int i = 0; i < resultsLength; i++){
						for(int j = 0; j < editionsLength; j++){
							if(results.get(i).eid.equals(editions.get(j).editionguid)){
								cleanResults.add(results.get(i));
								break;
							}
						}
					}
				}
			}
			
			if(cleanResults.size() > 0)
				return cleanResults;
		} 
		
		return results;
	}
	
	/**
	 * Returns the currently loaded editions
	 */
	protected ArrayList<PS_Edition> getEditions(){
		// This assumes the host application is a V3_Application; any other type throws a
		// ClassCastException.
		V3_Application application = (V3_Application) getActivity().getApplication();		
		return application.getEditions();
	}
	
	/**
	 * Sets which view should be represented in a search box
	 * 0 = Spinner
	 * 1 =  No Search Results
	 * 2 =  List of search results
	 */
	protected void setViewflipperChild(int child){
		ViewFlipper vf = (ViewFlipper) getView().findViewById(R.id.search_vf);
    	vf.setDisplayedChild(child);
	}
	
	/**
	 * return the page number to the reader so the user can be scrolled to that page
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The item is read from the list's adapter, so it matches the results the user actually
		// sees.
		V3_SearchAdapter thisAdapter = (V3_SearchAdapter) l.getAdapter();
		PS_SearchResult result = thisAdapter.getItem(position);

		Intent returnIntent = new Intent();
		// pnum is returned as stored, so the caller must use the same page numbering as the search
		// service.
		returnIntent.putExtra("position",result.pnum);
		returnIntent.putExtra("eGuid",result.eid);
		getActivity().setResult(Activity.RESULT_OK,returnIntent);
		
		finishActivity();
	}

	protected String buildSearchUrl(String term, String eid, boolean pubSearch){
		try {

			// Runs of two or more whitespace characters collapse to one space before encoding, so
			// "a   b" becomes "a+b".
			term = URLEncoder.encode(term.replaceAll("\\s{2,}", " "), "UTF-8");
			String url = PS_URLs.SEARCH_URL + "?q=" + term + "&eid=" + eid;
			
			//  Set URL as edition or publication search
			if(pubSearch){
				url += "&t=p";
			} else {
				url += "&t=e";
			}

			//  Finish building URL
			url += "&p=0&rp=100&f=100&s=r&version=production&_dc=" + Long.toString(System.currentTimeMillis());
			
			return url;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	protected void finishActivity(){
		getActivity().finish();
	}
	
	/**
	 * Utility function to set the action bar title to the query term
	 */
	protected void setSearchText(){
        try {
            // This is called from onCreate, before the fragment is always attached, so each step
            // is checked in turn.
            if (isAdded() && getActivity() != null && getActivity().getActionBar() != null && query != null) {
                getActivity().getActionBar().setTitle("Results for " + query);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
	}
}
