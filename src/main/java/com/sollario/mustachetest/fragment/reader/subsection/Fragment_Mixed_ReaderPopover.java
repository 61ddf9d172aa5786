/*
 * Popover pager that colours its count text, next and previous buttons and toolbar with the header
 * colours, and can hide the toolbar through a build flag resource. It creates its pager adapter
 * with the child fragment manager and tells an optional page listener about each page update,
 * after the inherited update runs. The current popover and position are read from the pager, with
 * null and -1 when they cannot be found. Font size changes are passed on to the pager adapter.
 * Translations come from the application, with the inherited lookup as fallback.
 */
package com.sollario.mustachetest.fragment.reader.subsection;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_PopoverItems;
import com.sollario.readersdk.adapters.PopoverAdapter;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_ReaderPopover;

public class Fragment_Mixed_ReaderPopover extends Fragment_ReaderPopover {
	protected MustacheApplication application = MustacheApplication.getInstance();
	/**
	 * Set by callers and told about each page through onPageSelected from updatePage.
	 */
	public ViewPager.OnPageChangeListener mListener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		try
		{
			// The header background is the tint and the header foreground the inverted tint, so
			// the buttons get foreground text on a background that uses the header colour.
			int tintColour = application.mStyleHandler.getHeaderBackgroundColour();
			int invertedTintColour = application.mStyleHandler.getHeaderForegroundColour();
			
			mPopoverCount.setTextColor(invertedTintColour);
			setButtonColouration(mButtonNext, invertedTintColour, tintColour);
			setButtonColouration(mButtonPrevious, invertedTintColour, tintColour);

			if (mToolBar != null)
			{
				// When the build flag is true the toolbar is hidden and the tint is not applied.
				boolean hidePopoverToolbar = getResources().getBoolean(R.bool.buildFlag_disableReaderPopoverToolbar);
				if (hidePopoverToolbar)
				{
					mToolBar.setVisibility(View.GONE);
				}
				else
				{
					// A tint of 0 leaves the toolbar's own background in place.
					if (tintColour != 0)
					{
						mToolBar.setBackgroundColor(tintColour);
					}
				}
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	protected void setButtonColouration(Button button, int normalColour, int invertedColour)
	{
		try
		{
			button.setTextColor(application.mStyleHandler.selectorText(normalColour, invertedColour, invertedColour, invertedColour));

			Drawable d = application.mStyleHandler.selectorBackgroundColor(invertedColour, normalColour, false);
			// View.setBackground only exists from API 16, so older devices use the deprecated
			// call.
			if (Build.VERSION.SDK_INT < 16)
			{
				button.setBackgroundDrawable(d);
			}
			else
			{
				button.setBackground(d);
			}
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
			// The inherited lookup is used only when this throws; a null from the application is
			// returned unchanged.
			stringToReturn = application.getTranslatedString(resId);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			stringToReturn = super.getTranslatedString(resId);
		}
		return stringToReturn;
	}
	
	/**
	 * Returns the currently selected popover
	 */
	public Popover getCurrentPopover()
	{
		try
		{
			// An empty or missing list gives null; a pager index outside the list, or a null
			// pager, throws and also ends in null.
			if (mPopovers != null && mPopovers.size() > 0)
			{
				int index = mPager.getCurrentItem();
				return mPopovers.get(index);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the position of the currently selected popover
	 */
	public int getCurrentPosition()
	{
		try
		{
			// -1 means the pager has not been set up yet.
			if (mPager != null)
			{
				return mPager.getCurrentItem();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return -1;
	}
	
	@Override
	protected PopoverAdapter getPopoverAdapter() {
		// Built with the child fragment manager, so the popover page fragments are held by this
		// fragment.
		return new Adapter_PopoverItems(getChildFragmentManager());
	}

	@Override
	protected void updatePage(int position) {
		// The inherited update runs first, so the listener is told only after the page has
		// changed.
		super.updatePage(position);
		
		try
		{
			if (mListener != null)
			{
				mListener.onPageSelected(position);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Updates the font size of the Popovers on screen
	 */
	public void adjustFontSize(String tag)
	{
		try
		{
			// The call does nothing until the pager adapter exists.
			if (mPagerAdapter != null)
			{
				mPagerAdapter.updateFontSize(tag);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
}
