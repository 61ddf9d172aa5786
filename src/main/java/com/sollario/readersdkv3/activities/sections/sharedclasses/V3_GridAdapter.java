package com.sollario.readersdkv3.activities.sections.sharedclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.sollario.readersdkv3.R;

/**
 * Grid of the pages of one edition: each cell shows the thumbnail from getThumbUrl and the label
 * from getText for its position.
 */
public abstract class V3_GridAdapter extends BaseAdapter {
	/**
	 * Height in pixels asked of the thumbnail service.
	 */
	public static final int COVER_SIZE = 300;

	protected Context context;
	protected String eGuid;
	protected int pageCount;

	/**
	 * getCount, getItem and getItemId are left to subclasses; the grid shows as many cells as
	 * getCount returns.
	 */
	public V3_GridAdapter(Context context, String editionGuid, int pageCount) {
		this.context = context;
		this.eGuid = editionGuid;
		this.pageCount = pageCount;
	}

	protected abstract String getText(int pos);

	/**
	 * Gets the adapter position, the same value getText gets.
	 */
	protected abstract String getThumbUrl(int pnum);

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New cells keep their views in a ViewHolder, so recycled cells skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.v3_grid_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.thumb);
			holder.text = (TextView) convertView.findViewById(R.id.tv_page);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both label and image are set on every bind, because a recycled cell still holds the
		// previous position's content.
		holder.text.setText(getText(position));
		UrlImageViewHelper.setUrlDrawable(holder.icon, getThumbUrl(position));
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView text;
	}
}
