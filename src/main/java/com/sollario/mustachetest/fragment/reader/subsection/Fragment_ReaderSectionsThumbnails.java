/*
 * Sections thumbnail grid that gets the edition's page groups and a double-page flag from its
 * arguments. When sections finish downloading, it finds the first reader page of each section's
 * starting page and gives that list to the thumbnail adapter, and the inherited handling runs
 * after. The adapter is built with the edition's local PDF folder, a default image URL and the app
 * colours. The grid's span count follows screen orientation and is set again on each configuration
 * change.
 */
package com.sollario.mustachetest.fragment.reader.subsection;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.sollario.infinitypro.adapter.reader.Adapter_ReaderSections;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_ReaderSections;
import com.sollario.infinitypro.object.EditionSection;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.reader.Adapter_ReaderSectionsThumbnails;
import com.sollario.readersdk.components.objects.ReaderPage;

import java.util.ArrayList;

public class Fragment_ReaderSectionsThumbnails extends Fragment_ReaderSections {

	protected boolean mIsDoublePaged = false;
	/**
	 * Three levels: page groups, each holding minor groups, each holding reader pages.
	 */
	protected ArrayList<ArrayList<ArrayList<ReaderPage>>> mPageGroups;
	protected MustacheApplication mMustacheApplication = MustacheApplication.getInstance();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try
		{
			//Attempt to grab the page groups
			if (getArguments() != null)
			{
				if (getArguments().containsKey("pagegroup_readerpages"))
				{
					// The unchecked cast is trusted; a different serialized type fails later, when
					// the lists are read.
					mPageGroups = (ArrayList<ArrayList<ArrayList<ReaderPage>>>) getArguments().getSerializable("pagegroup_readerpages");
				}
				if (getArguments().containsKey("pagegroup_isdouble"))
				{
					mIsDoublePaged = getArguments().getBoolean("pagegroup_isdouble");
				}
			}

			if (mNoSections != null)
			{
				mNoSections.setTextColor(application.mStyleHandler.getAppFontColour());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onDownloadComplete(ArrayList<EditionSection> editionSections, boolean cached) {
		
		try
		{
			if (isAdded() && getActivity() != null)
			{
				if (mReaderSectionsAdapter != null && mPageGroups != null && mPageGroups.size() > 0)
				{
					ArrayList<ReaderPage> sectionReaderPages = new ArrayList<ReaderPage>();
					
					//Loop through the sections and retrieve the first page number, go into the page group array and get the reader page
					ArrayList<ArrayList<ArrayList<ReaderPage>>> tempList = mPageGroups;
					
					// Double-paged groups are flattened so that each minor group becomes its own
					// group and list index matches page number; for example [[m1],[m2,m3]] becomes
					// [[m1],[m2],[m3]], and section page 3 maps to m3.
					if (mIsDoublePaged) {
						tempList = new ArrayList<ArrayList<ArrayList<ReaderPage>>>();
						for (ArrayList<ArrayList<ReaderPage>> pageGroup : mPageGroups) {
							for (ArrayList<ReaderPage> minorGroup : pageGroup) {
								ArrayList<ArrayList<ReaderPage>> tempAList = new ArrayList<ArrayList<ReaderPage>>();
								tempAList.add(minorGroup);
								tempList.add(tempAList);
							}
						}
					}
					
					for (EditionSection thisEditionSection : editionSections)
					{
						//Get the int of the page number and grab the reader page for the section page number
						int pageNo = Integer.parseInt(thisEditionSection.pageNumber) - 1;
						ArrayList<ArrayList<ReaderPage>> contentPages = tempList.get(pageNo);
						
						// Sections whose group or first minor group is empty are skipped, so the
						// list can be shorter than the sections and its positions can shift
						// against them.
						if (contentPages != null && contentPages.size() > 0)
						{
							//Take the first reader page of the group
							ArrayList<ReaderPage> groupPages = contentPages.get(0);
							if (groupPages != null && groupPages.size() > 0)
							{
								sectionReaderPages.add(groupPages.get(0));
							}
						}
						
					}
					//Add to the adapter
					((Adapter_ReaderSectionsThumbnails)mReaderSectionsAdapter).mSectionReaderPages = sectionReaderPages;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Runs after the thumbnail pages are assigned, and also when the block above threw.
		super.onDownloadComplete(editionSections, cached);
	}
	
	@Override
	protected Adapter_ReaderSections getAdapter() {
		Adapter_ReaderSectionsThumbnails adapter = new Adapter_ReaderSectionsThumbnails(application);
		try
		{
			adapter.mEditionGuid = mEditionGuid;
			adapter.mPublicationGuid = mPublicationGuid;
			// Local PDFs are looked up under files/pdfs/<publication GUID>/<edition GUID>/ in the
			// app's files directory.
			adapter.mFolderPath = getActivity().getFilesDir() + "/pdfs/"+mPublicationGuid +"/"+ mEditionGuid+ "/";
			adapter.mDefaultImageUrl = getActivity().getString(R.string.urls_editionPageImage);
			
			adapter.normalCol = application.mStyleHandler.getAppFontColour();
			adapter.invertedCol = application.mStyleHandler.getAppBodyColour();
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return adapter;
	}
	
	@Override
	protected void setupLayout() {
		
		try
		{
			if (isAdded() && getActivity() != null && application != null)
			{
				// The span count depends on the current orientation, so a rotation needs a new
				// layout manager.
				GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), mMustacheApplication.getEditionSectionsSpanCount(getActivity().getResources().getConfiguration().orientation));
				//Apply to the RecyclerView
				if (mReaderSectionRecyclerView != null)
				{
					mReaderSectionRecyclerView.setLayoutManager(mLayoutManager);
				}
				
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		try
		{
			// Rebuilding the layout here keeps the span count in step with the new orientation.
			setupLayout();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
