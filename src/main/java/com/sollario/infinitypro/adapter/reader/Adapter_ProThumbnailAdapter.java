/*
 * Thumbnail list for an edition's pages that, once the base text is applied, sets mTypeface on
 * each caption and styles each item's background through the application's style handler. Nothing
 * extra happens while mApplication is null.
 */
package com.sollario.infinitypro.adapter.reader;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.readersdk.adapters.InfinityPagesThumbnailsAdapter;

public class Adapter_ProThumbnailAdapter extends InfinityPagesThumbnailsAdapter {

	public Typeface mTypeface;
	public InfinityProApplication mApplication;

	public Adapter_ProThumbnailAdapter(Context mContext, String guid, int pageCount) {
		super(mContext, guid, pageCount);
	}

	@Override
	protected void applyText(PagesViewHolder holder, final int pos)
	{
		super.applyText(holder, pos);
		try {
			if (mApplication != null) {
				if (holder.text instanceof TextView) {
					final TextView textView = holder.text;
					// Posted to the view's queue. The text is set again to its current value after
					// the typeface change, and mTypeface is passed even when null.
					textView.post(new Runnable() {
						@Override
						public void run() {
							try {
								textView.setTypeface(mTypeface);
								textView.setText(textView.getText());
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
				}
				// Apply the style to the thumbnail item.
				mApplication.mStyleHandler.applyBackground(holder.itemView, false, false);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
