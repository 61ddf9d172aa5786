/*
 * A popover item that looks up translations through the application, falling back to the base
 * lookup if that throws. Before the base download runs, it appends the "&html5=phone" and
 * "&sdk_based=true" flags to a non-empty download URL. Each flag is added only if the URL does not
 * already contain it, so repeated downloads do not stack them.
 */
package com.sollario.mustachetest.fragment;

import android.text.TextUtils;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_PopoverItem;

public class Fragment_Mixed_PopoverItem extends Fragment_PopoverItem {

	protected MustacheApplication mustacheApplication = MustacheApplication.getInstance();

	@Override
	protected String getTranslatedString(int string) {
		String translated;
		try{
			translated = mustacheApplication.getTranslatedString(string);
		} catch (Exception ex) {
			ex.printStackTrace();
			translated = super.getTranslatedString(string);
		}

		return translated;
	}

	@Override
	protected void downloadPopover() {
		try{
			if(!TextUtils.isEmpty(mDownloadUrl)){
				if(!mDownloadUrl.contains("&html5=phone")){
					mDownloadUrl += "&html5=phone";
				}
				if(!mDownloadUrl.contains("&sdk_based=true")){
					mDownloadUrl += "&sdk_based=true";
				}
			}
		} catch (Exception ex){ex.printStackTrace();}

		super.downloadPopover();
	}
}
