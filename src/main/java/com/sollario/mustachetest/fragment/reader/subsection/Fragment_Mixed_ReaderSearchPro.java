/*
 * Search results screen that colours its edition and archive tabs with the reader header colours
 * and opens a tapped result. Results from the currently open edition, outside the main menu, are
 * returned to the calling activity as extras, and that activity is finished. From the main menu,
 * or for a result in another edition, the edition is loaded first and the result is opened once
 * loading completes. Search adapters are built from the parsed raw results.
 */
package com.sollario.mustachetest.fragment.reader.subsection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sollario.infinitypro.adapter.reader.Adapter_V3SearchPro;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_ReaderSearchPro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.reader.Adapter_Mixed_ReaderSearch;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.activities.sections.reader.search.V3_SearchAdapter;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResults;

public class Fragment_Mixed_ReaderSearchPro extends Fragment_ReaderSearchPro {
	
	/**
	 * Null until onActivityCreated runs; list clicks before that throw and are caught.
	 */
	protected MustacheApplication mMustacheApplication;
	/**
	 * Becomes true when the arguments hold "fromMenu", whatever its value; missing arguments
	 * throw, are caught, and leave it false.
	 */
	protected boolean mIsFromMain = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try
		{
			mMustacheApplication = MustacheApplication.getInstance();
			
			RadioButton editionButton = (RadioButton) getView().findViewById(R.id.edition_rb);
			mMustacheApplication.getMixedStyleHandler().applyTabColoursForHeader((RadioButton)editionButton, "reader");
			
			RadioButton archiveButton = (RadioButton) getView().findViewById(R.id.archive_rb);
			mMustacheApplication.getMixedStyleHandler().applyTabColoursForHeader((RadioButton)archiveButton, "reader");

			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		try
		{
			if (getArguments().containsKey("fromMenu"))
			{
				mIsFromMain = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		try
		{
			final V3_SearchAdapter thisAdapter = (V3_SearchAdapter)l.getAdapter();
			final PS_SearchResult result = thisAdapter.getItem(position);
			
			// Edition GUIDs are compared without case; with no open edition and not from the main
			// menu, the result is opened directly.
			if (mIsFromMain || (mEdition != null && !mEdition.mEditionGuid.equalsIgnoreCase(result.eid)))
			{
				// The result's page number goes with the load, and the callback opens the result
				// only after the load completes.
				mMustacheApplication.loadEdition(getActivity(), ReaderManager.findEdition(result.eid), new Listeners.Listener_SearchLoginComplete() {
					
					@Override
					public void complete() {
						try
						{
							goToSearchResults(result);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}, result.pnum);
			}
			else
			{
				goToSearchResults(result);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	protected void goToSearchResults(PS_SearchResult result)
	{
		try
		{
			// Outside the main menu the calling activity gets the page, edition GUID and edition
			// name as RESULT_OK extras, and this activity is finished.
			if (!mIsFromMain)
			{
				//Do pdf reader way
				Intent returnIntent = new Intent();
				returnIntent.putExtra("position", result.pnum);
				returnIntent.putExtra("eGuid", result.eid);
				returnIntent.putExtra("EDITIONNAME", result.name);
				getActivity().setResult(Activity.RESULT_OK, returnIntent);
				getActivity().finish();
			}
			else
			{
				//Use Edition stub to launch the edition with the pNum
				EditionStub editionStub = ReaderManager.findEdition(result.eid);
				// From the main menu there is no caller to return to, so the edition is opened
				// straight at the result's page.
				mMustacheApplication.loadEdition(getActivity(), editionStub, null, result.pnum);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	protected Adapter_V3SearchPro getSearchAdapter(PS_SearchResults rawResults) {
		// Only the results list of the raw response is parsed into the adapter.
		return new Adapter_Mixed_ReaderSearch(parseResults(rawResults.results), getActivity());
	}
}
