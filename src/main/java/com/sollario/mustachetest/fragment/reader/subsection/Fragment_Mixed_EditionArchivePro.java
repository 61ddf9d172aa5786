/*
 * Edition archive screen that styles the inherited archive list with the mixed style handler's
 * colours and typeface, and builds the list adapter with those colours and two click listeners.
 * Taps on an edition's button open the edition through the application. Taps on the save button
 * toggle its download: they cancel one in progress or start one for an edition not yet downloaded,
 * then redraw that row. onActivityCreated must run before getArchiveAdapter, or the adapter gets
 * colour fields still at 0. The date picker's earliest date comes from the configured archive
 * limit in months. Translations come from the application's helper, with the inherited lookup as
 * fallback.
 */
package com.sollario.mustachetest.fragment.reader.subsection;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.sollario.infinitypro.fragment.reader.subsections.Fragment_EditionArchivePro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.reader.Adapter_Mixed_EditionArchivePro;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.Calendar;

public class Fragment_Mixed_EditionArchivePro extends Fragment_EditionArchivePro implements View.OnClickListener{

	/**
	 * Fetched once, when the fragment instance is built, and shared by every method here.
	 */
	protected MustacheApplication mMustacheApplication = MustacheApplication.getInstance();
	/**
	 * Stays false unless the arguments hold "fromMenu"; then it takes that key's boolean value.
	 */
	protected boolean isFromMain;
	/**
	 * The three colours are read in onActivityCreated and copied into the adapter by
	 * getArchiveAdapter, so the adapter gets whatever they hold when it is built.
	 */
	protected int mTextColour;
	protected int mTintColour;
	protected int mInvertedTintColour;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		try
		{
			Bundle arguments = getArguments();
			if (arguments != null && arguments.containsKey("fromMenu"))
			{
				isFromMain = arguments.getBoolean("fromMenu", false);
			}
			
			// If the mixed style handler is null this call throws, and the catch skips all the
			// styling below.
			mTextColour = mMustacheApplication.getMixedStyleHandler().getLabelColour();
			mTintColour = proApplication.mStyleHandler.getAppFontColour();
			mInvertedTintColour = proApplication.mStyleHandler.getAppBodyColour();
			super.onActivityCreated(savedInstanceState);

			// Opened from the main menu before any editions list was loaded: the archive up to today
			// is asked for, as the date filter asks for it
			if (isFromMain && mAdapter != null && mAdapter.getItemCount() == 0)
			{
				updateSelectedMonth();
			}
			
			// The instanceof test also rejects null, so a missing view is skipped with no
			// exception.
			if (mNoResultsText instanceof TextView)
			{
				((TextView) mNoResultsText).setTextColor(mTextColour);
			}
			
			// The selector background takes the two tints in the opposite order to the text
			// selector, so text and background contrast in each state.
			if (mSelectorText instanceof TextView && mMustacheApplication.getMixedStyleHandler() != null)
			{
				((TextView) mSelectorText).setTextColor(mMustacheApplication.getMixedStyleHandler().selectorText(mTintColour, mInvertedTintColour));
				mMustacheApplication.getMixedStyleHandler().applyBackground(mSelectorText, mInvertedTintColour, mTintColour, false, 10f);
				
				((TextView) mSelectorText).setTypeface(mMustacheApplication.getMixedStyleHandler().mAppTypeface);
			}
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try
		{
			// With items, any no-results message is hidden and the adapter's maps are refreshed
			// before the full redraw; an empty or missing adapter shows the no-results message.
			if (mAdapter != null && mAdapter.getItemCount() > 0)
			{
				hideNoResults();
				((Adapter_Mixed_EditionArchivePro)mAdapter).freshHashMaps();
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				showNoResults();
				//No issues available
				Log.w("DebugUser", "None available");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	protected ArchiveAdapter getArchiveAdapter() {
		// The adapter is returned even if the setup below throws, in which case its colour and
		// listener fields keep their defaults.
		Adapter_Mixed_EditionArchivePro adapter = new Adapter_Mixed_EditionArchivePro(mMustacheApplication);
		
		try
		{
			adapter.mTextColour = mTextColour;
			adapter.mTintColour = mTintColour;
			adapter.mInvertedTint = mInvertedTintColour;
			
			if (mMustacheApplication.getMixedStyleHandler() != null)
			{
				adapter.mTypeface = mMustacheApplication.getMixedStyleHandler().mAppTypeface;
			}
			//Attach click listener to the saved button
			adapter.mSavedClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						onSavedClicked(v, recyclerView);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			};
			
			// Edition buttons go to onClick below, which opens the tapped edition.
			adapter.mButtonClickListener = this;
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return adapter;
	}
	
	

	/**
	 * Called when the save/download button is pressed
	 */
	protected void onSavedClicked(View v, RecyclerView recyclerView)
	{
		try
		{
			// Clicks that arrive after the fragment is detached are ignored, since the download
			// calls need an activity.
			if (!isAdded() || getActivity() == null)
			{
				return;
			}

			Object objectTag = v.getTag(R.id.tag_editionStub);
			// A tag that is null or not an EditionStub makes the click do nothing.
			if (objectTag instanceof EditionStub)
			{
				EditionStub thisStub = ((EditionStub)objectTag);

				// Three cases: a download in progress is cancelled, an edition not yet downloaded
				// starts downloading, and an edition already downloaded is left alone.
				if (ReaderManager.isDownloadingEdition(thisStub.mEditionGuid, thisStub.mPubGuid))
				{
					ReaderManager.cancelEditionDownload(thisStub.mEditionGuid, thisStub.mPubGuid);
					// The position tag must hold an Integer; if it is missing, unboxing throws and
					// the catch stops the redraw.
					int recyclerPosition = (Integer)v.getTag(R.id.tag_recyclerPosition);
					// Redrawing the one row lets its button show the new download state.
					recyclerView.getAdapter().notifyItemChanged(recyclerPosition);
				}
				else
				{
					if (!ReaderManager.isDownloadedEdition(thisStub.mEditionGuid))
					{
						int recyclerPosition = (Integer)v.getTag(R.id.tag_recyclerPosition);
						mMustacheApplication.downloadEdition(getActivity(), thisStub, null, false, false);
						recyclerView.getAdapter().notifyItemChanged(recyclerPosition);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try
		{
			// Taps after the fragment is detached are ignored, since loadEdition needs the
			// activity.
			if (!isAdded() || getActivity() == null)
			{
				return;
			}
			
			if (v != null)
			{
				EditionStub thisStub = (EditionStub)v.getTag(R.id.tag_editionStub);
				// The position is unboxed before the stub is checked, so a missing position tag
				// throws and the catch ends the click even when a stub is present.
				int recyclerPosition = (Integer)v.getTag(R.id.tag_recyclerPosition);

				if (thisStub != null)
				{
					onEditionSelected(true, thisStub, recyclerPosition);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Called when the edition is clicked
	 */
	@Override
	protected void onEditionSelected(boolean fromButton, EditionStub tappedEdition, int position)
	{
		try
		{
			// fromButton and position are not used; every selection just loads the edition.
			mMustacheApplication.loadEdition(getActivity(), tappedEdition);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected String getTranslatedString(int resId) {
		
		String stringToReturn;
		try
		{
			// The inherited lookup is used only when this throws; a null from the helper is
			// returned unchanged.
			stringToReturn = mMustacheApplication.mTranslationsHelper.getTranslation(resId);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			stringToReturn = super.getTranslatedString(resId);
		}
		return stringToReturn;
	}
	
	
	@Override
	protected void showDatePicker(View v) {
		
		try
		{
			Calendar c = Calendar.getInstance();
			
			// The earliest selectable date is today minus the archive limit's size in months,
			// whatever its sign.
			int monthRange = mMustacheApplication.mAppConfigRoot.mReader.mArchiveLimitInMonths;
			
			// Worked cases: limit 6 becomes -6 and the calendar moves back six months; limit 0
			// leaves it at now; limit -3 is already negative, is left as is, and also moves back
			// three months.
			if (monthRange > -1)
			{
				monthRange = -monthRange;
			}
			
			c.add(Calendar.MONTH, monthRange);
			
			// The picker is inflated once and reused, so the minimum date is set again on each
			// show.
			if (mDatePicker == null)
			{
				LayoutInflater li = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mDatePicker = (DatePicker) li.inflate(R.layout.dialog_datepicker, null);
			}
			
			mDatePicker.setMinDate(c.getTimeInMillis());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Placed outside the try, so the inherited picker still shows if the date setup failed.
		super.showDatePicker(v);
	}
	
}
