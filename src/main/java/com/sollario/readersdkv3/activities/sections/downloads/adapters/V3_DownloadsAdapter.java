/*
 * Feeds a list view with rows for either downloaded editions or saved pages, depending on which
 * constructor built the adapter. Each row's name, page label and thumbnail come from the same mode
 * check: in page mode they are read from the page list, otherwise from the edition map by index.
 * The thumbnail address is built from an edition id, with a page number added in page mode, and
 * UrlImageViewHelper loads it into the row's image.
 */
package com.sollario.readersdkv3.activities.sections.downloads.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.components.TopCropImageView;
import com.sollario.readersdkv3.core.IndexedHashMap;
import com.sollario.readersdkv3.sql.models.PS_EditionModel;
import com.sollario.readersdkv3.sql.models.PS_PageModel;

import java.util.ArrayList;

public class V3_DownloadsAdapter extends BaseAdapter {

    private Context context;
    private IndexedHashMap<String, PS_EditionModel> editions;
    private ArrayList<PS_PageModel> pages;
    /**
     * Picks the data source for every lookup. Only the saved-page constructor and the page
     * updateData set it, and nothing sets it back to false.
     */
    private boolean pageMode = false;

    public V3_DownloadsAdapter(Context context, IndexedHashMap<String, PS_EditionModel> editions) {
        this.context = context;
        this.editions = editions;
    }

    public V3_DownloadsAdapter(Context context, ArrayList<PS_PageModel> savedPages) {
        this.context = context;
        this.pages = savedPages;
        this.pageMode = true;
    }

    //region BaseAdapter Methods
    @Override
    public int getCount() {
        // Must follow the active mode, because getView indexes the same collection with positions
        // below this count.
        return pageMode ? pages.size() : editions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Recycled rows reuse the holder stored in their tag, so the findViewById lookups run only
        // once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.v3_download_item, parent, false);
            holder = new ViewHolder();
            holder.textName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.textPage = (TextView) convertView.findViewById(R.id.tv_page);
            holder.icon = (TopCropImageView) convertView.findViewById(R.id.thumb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Set name & page number
        holder.textName.setText(getNameText(position));
        // The page label view is optional; a layout without tv_page still shows the name and
        // thumbnail.
        if (holder.textPage != null)
            holder.textPage.setText(getPageText(position));

        holder.icon.setScaleType(ImageView.ScaleType.MATRIX);
        // In page mode the id has "&pnum=" and the page appended, so the thumbnail shows that
        // page. For example, eguid E1 on page 4 gives E1&pnum=4.
        UrlImageViewHelper.setUrlDrawable(holder.icon, getThumbUrl(getEditionGUID(position)));
        return convertView;
    }
    //endregion

    //region class Methods
    private String getNameText(int position) {
        return pageMode ? pages.get(position).name : editions.getByIndex(position).name;
    }

    private String getPageText(int position) {
        // For example, saved page 7 reads "Page 7", and an edition with pageCount 12 reads "12
        // Pages".
        return pageMode ? "Page " + pages.get(position).page : editions.getByIndex(position).pageCount + " Pages";
    }

    private String getEditionGUID(int position) {
        return pageMode ? pages.get(position).eguid + "&pnum=" + pages.get(position).page : editions.getByIndex(position).guid;
    }

    private String getThumbUrl(String eid) {
        return "https://images.reader.example/get_image.aspx?h=300&eid=" + eid;
    }

    /**
     * Replaces only the edition map; pageMode is left as it is.
     */
    public void updateData(IndexedHashMap<String, PS_EditionModel> editions) {
        this.editions = editions;
        notifyDataSetChanged();
    }

    public void updateData(ArrayList<PS_PageModel> savedPages) {
        this.pages = savedPages;
        this.pageMode = true;
        notifyDataSetChanged();
    }
    //endregion

    static class ViewHolder {
        TextView textName;
        TextView textPage;
        TopCropImageView icon;
    }
}
