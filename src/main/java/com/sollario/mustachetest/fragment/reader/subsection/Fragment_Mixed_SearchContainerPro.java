/*
 * Search container that takes its text and navigation colours from the mixed style handler's
 * "reader" header colours instead of the passed application. It supplies the mixed search fragment
 * with this container's typeface, and takes translations from the application, with the inherited
 * lookup as fallback.
 */
package com.sollario.mustachetest.fragment.reader.subsection;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_SearchContainerPro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.readersdk.fragments.subsections.search.Fragment_ReaderV3Search;

public class Fragment_Mixed_SearchContainerPro extends Fragment_SearchContainerPro {

	protected MustacheApplication application = MustacheApplication.getInstance();
	
	@Override
	protected void applyColours(InfinityProApplication proApplication) {
		try
		{
			// The proApplication argument is not used; if the handler call throws, both fields
			// keep their earlier values.
			mTextColour = application.getMixedStyleHandler().getHeaderBackgroundColour("reader");
			mNavTint = application.getMixedStyleHandler().getHeaderForegroundColour("reader");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	protected Fragment_ReaderV3Search getReaderSearchFragment() {
		
		Fragment_Mixed_ReaderSearchPro fragment = new Fragment_Mixed_ReaderSearchPro();
		// The typeface is copied when the child is built, so later changes here do not reach it.
		fragment.mTypeface = mTypeface;
		return fragment;
	}

	@Override
	protected String getTranslatedString(int resId) {
		
		String stringToReturn;
		try
		{
			// The inherited lookup is used only when this throws.
			stringToReturn = application.getTranslatedString(resId);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			stringToReturn = super.getTranslatedString(resId);
		}
		return stringToReturn;
	}
	
}
