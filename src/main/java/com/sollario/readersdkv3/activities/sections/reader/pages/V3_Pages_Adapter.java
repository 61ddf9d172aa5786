/*
 * Supplies a grid with one cell per page of an edition. Each cell gets a "Page N" label and a
 * thumbnail URL, both derived from its 0-based position.
 */
package com.sollario.readersdkv3.activities.sections.reader.pages;

import android.content.Context;

import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.activities.sections.sharedclasses.V3_GridAdapter;

public class V3_Pages_Adapter extends V3_GridAdapter {
	public V3_Pages_Adapter(Context context, String editionGuid, int pageCount){
		super(context, editionGuid, pageCount);
	}
	
	public int getCount() {
		return pageCount;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	protected String getText(int pos) {
		return "Page " + (pos + 1);
	}

	@Override
	protected String getThumbUrl(int pnum) {
		// Positions are 0-based but the request's pnum is 1-based, so position 0 asks for pnum=1
		// and shows "Page 1".
		return context.getString(R.string.urls_getImage).replace("{EID}", eGuid).replace("{HEIGHT}", String.valueOf(COVER_SIZE)) + "&pnum=" + (pnum + 1);
	}
}
