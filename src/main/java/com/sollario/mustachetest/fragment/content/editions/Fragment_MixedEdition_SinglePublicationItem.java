/*
 * Styles one edition page of the single-publication pager and handles its edition and download
 * buttons. onCreateView gets the application instance before the parent builds the view, then
 * finds an image spinner that onActivityCreated shows and imageLoaded hides. Previous and next
 * setup is left empty here, and styleViews colours the title and styles the download and arrow
 * buttons. A download tap either cancels a running download or starts one when the edition is not
 * yet stored, then refreshes the status.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sollario.infinitypro.fragment.content.edition.phone.singlepublication.Fragment_Edition_SinglePublicationItem;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.statics.ReaderManager;

public class Fragment_MixedEdition_SinglePublicationItem extends Fragment_Edition_SinglePublicationItem {

	protected int mForeColour;
	protected ProgressBar mImageProgressSpinner;
	MustacheApplication mMustacheApplication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Set before super.onCreateView so it is already assigned during the parent's view
			// setup.
			mMustacheApplication = MustacheApplication.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		//Setup spinner
		mImageProgressSpinner = (ProgressBar) rootView.findViewById(R.id.edition_imageSpinner);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Shown before the parent's setup runs; imageLoaded later makes it invisible.
		if (mImageProgressSpinner != null) {
			mImageProgressSpinner.setVisibility(View.VISIBLE);
		}

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Left empty so the page adds no arrow wiring of its own; the containing fragment and its
	 * adapter wire the arrows instead.
	 */
	@Override
	protected void setupNextButton() {
		//Do nothing
	}

	@Override
	protected void setupPreviousButton() {
		//Do nothing
	}

	@Override
	protected void downloadStatus(){
		super.downloadStatus();
		
		try
		{
			// Runs after the parent's status update: status 2 dims the download button background
			// to alpha 130 of 255, status 1 leaves it unchanged, and any other value restores full
			// opacity.
			switch(mEditionStatus){
				case 1:
					break;
				case 2:
					mDownloadBtn.getBackground().setAlpha(130);
					break;
				default:
					mDownloadBtn.getBackground().setAlpha(255);
					break;
			}
		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}

	@Override
	protected void styleViews(){
		try
		{
			mForeColour = mMustacheApplication.getMixedStyleHandler().getLabelColour();

			//Edition name
			if(mTitleTxtView != null)
				mTitleTxtView.setTextColor(mForeColour);

			if(mDownloadBtn != null)
				mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToDownload(mDownloadBtn);

			if(mNextBtn != null)
				mMustacheApplication.getMixedStyleHandler().modifyArchiveBtnStyle(mNextBtn);

			if(mPrevBtn != null)
				mMustacheApplication.getMixedStyleHandler().modifyArchiveBtnStyle(mPrevBtn);

		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}

    @Override
    protected void onEditionClicked(){
			try
			{
				mMustacheApplication.loadEdition(getActivity(), mStub);
			}
			catch(Exception ex)
			{ex.printStackTrace();}
	}

    @Override
    protected void onDownloadClicked(){
			try
			{
				// Does nothing once the fragment is detached. If a download for this edition and
				// publication is running, it is cancelled and the download display is cleared;
				// otherwise a download starts only when the edition is not yet stored. In both
				// cases checkEdition and downloadStatus then refresh the button.
				if(isAdded() && getActivity() != null){
					if(ReaderManager.isDownloadingEdition(mStub.mEditionGuid, mStub.mPubGuid)){
						//Cancel the running download
						ReaderManager.cancelEditionDownload(mStub.mEditionGuid, mStub.mPubGuid);

						blankDownloads();

						checkEdition();
						downloadStatus();
					}
					else{
						if(!ReaderManager.isDownloadedEdition(mStub.mEditionGuid)){
							application.downloadEdition(getActivity(), mStub, null, false, false);
							checkEdition();
							downloadStatus();
						}
					}
				}
			}
			catch(Exception ex)
			{ex.printStackTrace();}
	}

	@Override
	protected void imageLoaded(){
		super.imageLoaded();

		// INVISIBLE keeps the spinner's space in the layout, unlike GONE.
		mImageProgressSpinner.setVisibility(View.INVISIBLE);
	}
}
