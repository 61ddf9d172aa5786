/*
 * Binds a list of search results to rows showing a thumbnail, the result's name, its page number
 * and a summary of up to four lines rendered from HTML. getView inflates a row only when no
 * recycled one is given and keeps its child views in a ViewHolder stored as the row's tag. Later
 * calls reuse those views instead of looking them up again. updateData swaps the list and tells
 * the list view to redraw.
 */
package com.sollario.readersdkv3.activities.sections.reader.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.components.RichTextHelper;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;

import java.util.ArrayList;

public class V3_SearchAdapter extends BaseAdapter {
	protected ArrayList<PS_SearchResult> results;
	protected Context context;

	public V3_SearchAdapter(ArrayList<PS_SearchResult> results, Context context){
        this.results = results;
        this.context = context;
	}

	public int getCount() {
		// A null list makes this throw, so results must be set before the list asks for rows.
		return results.size();
	}

	public PS_SearchResult getItem(int position) {
		return results.get(position);
	}

	/**
	 * Every row reports id 0, so item ids cannot tell results apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A null convertView means there is no row to recycle, so one is inflated and its views
		// cached as the tag; otherwise the cached holder is read back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.ps_search_box_lv_item, parent, false);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.thumb);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvPage = (TextView) convertView.findViewById(R.id.tv_pnum);
			holder.summary = (TextView) convertView.findViewById(R.id.tv_summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PS_SearchResult result = results.get(position);
		holder.iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		// result.pnum goes into both the thumbnail URL and the page label unchanged.
		String thumb = getThumbUrl(result.eid,result.pnum);
		
		UrlImageViewHelper.setUrlDrawable(holder.iv, thumb);
		holder.tvName.setText(result.name);
		holder.tvPage.setText("Page " + result.pnum);
		
		holder.summary.setMaxLines(4);
		
		
		// With no summary the view is cleared, so a recycled row shows no earlier summary.
		if(result.summary != null){
			setSummaryText(holder.summary, result.summary);
        } else {
			holder.summary.setText("");
        }
		
		return convertView;
	}
	
	protected void setSummaryText(TextView tv, String summary){
		// Html.fromHtml parses the summary's markup and toString keeps only its plain text. That
		// text goes to RichTextHelper.getRichText with black, and SPANNABLE lets the view keep the
		// returned spans.
		SpannableStringBuilder html = RichTextHelper.getRichText((Html.fromHtml(summary)).toString(), Color.BLACK);
		tv.setText(html,TextView.BufferType.SPANNABLE);
	}
	
	public static class ViewHolder {
	    public ImageView iv;
	    public TextView tvName;
	    public TextView tvPage;
	    public TextView summary;
	  }

	public ArrayList<PS_SearchResult> getResults() {
		return results;
	}

	/**
	 * Unlike updateData, this does not call notifyDataSetChanged, so a list already on screen is
	 * not told to redraw.
	 */
	public void setResults(ArrayList<PS_SearchResult> results) {
		this.results = results;
	}

	protected String getThumbUrl(String editionGuid, int pnum){
		// The urls_getImage template has {EID} and {HEIGHT} replaced, here with a fixed 200, and
		// the page appended. For pnum 3 the URL ends in "&pnum=3".
		return context.getString(R.string.urls_getImage).replace("{EID}", editionGuid).replace("{HEIGHT}", "200") + "&pnum=" + pnum;
	}

	/*
		Description: Replaces the adapter's results and refreshes the list
		Params: ArrayList<PS_SearchResult> results -- the new search results
		Returns: None
	 */
	public void updateData(ArrayList<PS_SearchResult> results){
		this.results = results;
		notifyDataSetChanged();
	}
}
