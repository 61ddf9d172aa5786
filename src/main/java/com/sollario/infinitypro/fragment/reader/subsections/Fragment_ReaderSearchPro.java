/*
 * Search screen for the reader. It adds app styling on top of Fragment_ReaderV3Search, and its
 * doSearch fetches results over the request queue. onCreateView finds the no-results label.
 * onActivityCreated then hides the edition/publication tabs for archive editions, or otherwise
 * gives them translated labels, the typeface and header colours. doSearch picks edition or
 * publication scope from the tapped tab and builds the URL. It moves the view flipper to child 0
 * while loading, then to child 1 for no results or child 2 for a list. The parsed JSON goes into a
 * single adapter that is created once and then updated, and the alreadyErrored flag limits each
 * search to one failure reaction.
 */
package com.sollario.infinitypro.fragment.reader.subsections;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.reader.Adapter_V3SearchPro;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.fragments.subsections.search.Fragment_ReaderV3Search;
import com.sollario.readersdkv3.activities.sections.reader.search.V3_SearchAdapter;
import com.sollario.readersdkv3.json.PS_JSONParser;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResults;

/**
 * Reader Search Fragment
 */
public class Fragment_ReaderSearchPro extends Fragment_ReaderV3Search
{
    /**
     * Set from outside before onActivityCreated; it is applied to the tab labels, the no-results
     * text and the result adapter, and a null value leaves their default fonts.
     */
    public Typeface mTypeface;
    /**
     * Label found in onCreateView and styled in onActivityCreated; may be null if the layout lacks
     * R.id.noresults.
     */
    protected TextView mNoResults;
    /**
     * Assigned in onActivityCreated and handed to the adapter in getAdapter, so adapters built
     * before that point receive null.
     */
    protected InfinityProApplication proApplication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View container_view = super.onCreateView(inflater, container, savedInstanceState);

        try
        {
            // Looked up here because the view hierarchy exists only after the parent inflates it;
            // a failure leaves mNoResults null, and later styling skips it.
            mNoResults = (TextView) container_view.findViewById(R.id.noresults);
        }
        catch (Exception e) {e.printStackTrace();}

        return container_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {
            proApplication = InfinityProApplication.getInstance();

            // For archive editions, the whole tab group is removed from the layout, so only the
            // default search scope is offered.
            if (proApplication.mIsArchiveEdition)
            {
                RadioGroup tabButtons = (RadioGroup) getView().findViewById(R.id.search_rg);
                if (tabButtons != null) tabButtons.setVisibility(View.GONE);
            }
            else
            {
                //Text
                RadioButton rbEdition = (RadioButton) getView().findViewById(R.id.edition_rb);

                if (mEdition == null) rbEdition.setText(proApplication.getTranslatedString(getResources().getString(R.string.reader_search_edition)));
                else rbEdition.setText(proApplication.getTranslatedString(getResources().getString(R.string.reader_search_edition)));

                RadioButton rbPublication = (RadioButton) getView().findViewById(R.id.archive_rb);
                if (rbPublication != null)  rbPublication.setText(proApplication.getTranslatedString(getResources().getString(R.string.reader_search_publication)));


                //Style
                if (mTypeface != null)
                {
                    // Any exception in this block, for example a missing tab view, is caught once
                    // at the end and also skips the colour and no-results styling below.
                    rbEdition.setTypeface(mTypeface);
                    rbPublication.setTypeface(mTypeface);
                }

                //Colour buttons
                int colourHighlight = proApplication.mStyleHandler.getHeaderBackgroundColour();
                // The selected tab gets the header background colour and the unselected tab a
                // darker shade of it; the text colours follow the same pairing with the header
                // foreground colour.
                int colourPrimary = proApplication.mStyleHandler.getDarkerColour(colourHighlight);
                int colourForeground = proApplication.mStyleHandler.getHeaderForegroundColour();
                int colourForegroundInactive = proApplication.mStyleHandler.getDarkerColour(colourForeground);

                proApplication.mStyleHandler.applyTabColour(rbEdition, colourPrimary, colourHighlight, colourForegroundInactive, colourForeground);
                proApplication.mStyleHandler.applyTabColour(rbPublication, colourPrimary, colourHighlight, colourForegroundInactive, colourForeground);
            }


            //Style - no results text
            if (mNoResults != null)
            {
                mNoResults.setTextColor(proApplication.mStyleHandler.getTintColour());
                mNoResults.setTypeface(mTypeface);
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }


    @Override
    protected V3_SearchAdapter getAdapter(PS_SearchResults searchResults)
    {
        try
        {
            if (adapter == null)
            {
                // getSearchAdapter always returns an Adapter_V3SearchPro, so the casts below hold
                // for the adapter just created; a subclass override must keep that type.
                adapter = getSearchAdapter(searchResults);
                ((Adapter_V3SearchPro) adapter).application = proApplication;
                ((Adapter_V3SearchPro) adapter).normalCol = proApplication.mStyleHandler.getAppFontColour();
                ((Adapter_V3SearchPro) adapter).mTypeface = mTypeface;
            }

            // The listener is notified on every call, including when the adapter already existed,
            // with the current results and whether the search was publication-wide.
            if (adapter != null && mSearchUpdateListener != null) mSearchUpdateListener.searchResultsChanged(adapter.getResults(), pubSearch);
        }
        catch (Exception ex) {ex.printStackTrace();}

        return adapter;
    }

    protected Adapter_V3SearchPro getSearchAdapter(PS_SearchResults searchResults)
    {
        return new Adapter_V3SearchPro(parseResults(searchResults.results), getActivity());
    }

    /**
     * Perform search
     */
    @Override
    protected void doSearch(int buttonID)
    {
        try
        {
            // Resetting the flag lets each new search react to its own first failure.
            alreadyErrored = false;
            pubSearch = false;

            // A buttonID of 0 or any tab other than archive_rb keeps the search scoped to the
            // current edition.
            if (buttonID != 0)
            {
                if (buttonID == R.id.archive_rb) pubSearch = true;
            }

            // Built from the inherited query and edition GUID; an empty URL leads to the
            // no-results branch below rather than a request.
            String searchURL = buildSearchUrl(query, editionGuid, pubSearch);

            // With an empty query neither branch runs, and the view flipper keeps whatever child
            // it showed before.
            if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(searchURL))
            {
                // Child 0 is shown while the request runs; the callbacks later switch to child 1
                // (no results) or 2 (result list).
                setViewflipperChild(0);

                //Search
                final RequestQueueSingleton.DownloadListener listener = new RequestQueueSingleton.DownloadListener()
                {
                    @Override
                    public void onSuccess(String objectGuid, boolean fromCache, Cache.Entry cacheEntry)
                    {
                        try
                        {
                            // A missing cache entry or a detached fragment leaves the view on its
                            // current child.
                            if (isAdded() && getActivity() != null && cacheEntry != null)
                            {
                                // The body is decoded with the charset named in the response
                                // headers, and Volley's default charset is used when none is
                                // given.
                                String response = new String(cacheEntry.data, HttpHeaderParser.parseCharset(cacheEntry.responseHeaders));

                                if (!TextUtils.isEmpty(response))
                                {
                                    PS_JSONParser jsonParser = new PS_JSONParser();

                                    PS_SearchResults searchResults = jsonParser.parseSearchResultsResponse(response);

                                    // A count of 0 shows the no-results child even if the results
                                    // list itself is non-empty.
                                    if (searchResults.count == 0)
                                    {
                                        setViewflipperChild(1);
                                    }
                                    else
                                    {
                                        setViewflipperChild(2);

                                        // The first successful search creates the adapter through
                                        // getAdapter, which also notifies mSearchUpdateListener.
                                        // Later searches only replace the data, so the listener is
                                        // not called on that path.
                                        if (adapter == null)
                                        {
                                            adapter = getAdapter(searchResults);
                                            getListView().setAdapter(adapter);
                                        }
                                        else adapter.updateData(parseResults(searchResults.results));
                                    }
                                }
                            }
                        }
                        catch (Exception ex) {ex.printStackTrace();}
                    }

                    @Override
                    public void onAddedToDownloadQueue() {}

                    @Override
                    public void onFailure(String objectGuid, DownloadErrorHolder.DownloadError error)
                    {
                        try
                        {
                            // Without this guard, repeated failure callbacks for one search would
                            // each react; only the first is handled.
                            if (isAdded() && !alreadyErrored)
                            {
                                alreadyErrored = true;

                                // An UNKNOWN error still sets alreadyErrored but leaves the view
                                // flipper on the loading child.
                                if (error != DownloadErrorHolder.DownloadError.UNKNOWN)
                                {
                                    // The view switch is posted to the UI thread; getActivity
                                    // returning null here throws, and the exception is caught by
                                    // the outer handler.
                                    getActivity().runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                setViewflipperChild(1);
                                            }
                                            catch (Exception e) {e.printStackTrace();}
                                        }
                                    });
                                }
                            }
                        }
                        catch (Exception e) {e.printStackTrace();}
                    }
                };

                //SEARCH Implementation
                RequestQueueSingleton.getInstance().download(searchURL, true, listener);
            }
            else if (!TextUtils.isEmpty(query))
            {
                //No search URL could be built, show the no results view
                setViewflipperChild(1);
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }
}
