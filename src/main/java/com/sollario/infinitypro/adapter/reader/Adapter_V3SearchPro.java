/*
 * Renders search results as rows showing a page thumbnail, a name, a page label and a summary. The
 * public application, normalCol and mTypeface fields must be set before the first row is created,
 * because new rows read them for the background, text colours and font. Recycled rows keep that
 * styling and only have their content replaced. Any failure is printed, and the row view is still
 * returned.
 */
package com.sollario.infinitypro.adapter.reader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.readersdkv3.activities.sections.reader.search.V3_SearchAdapter;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;

import java.util.ArrayList;

public class Adapter_V3SearchPro extends V3_SearchAdapter{

    public InfinityProApplication application;
    public int normalCol;
    public Typeface mTypeface;

    /**
     * The results and context go to the superclass, whose results list and context getView reads.
     */
    public Adapter_V3SearchPro(ArrayList<PS_SearchResult> results, Context context){
        super(results,context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder row;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.ps_search_box_lv_item, parent, false);
                row = new ViewHolder();
                row.iv = (ImageView) convertView.findViewById(R.id.thumb);
                row.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                row.tvPage = (TextView) convertView.findViewById(R.id.tv_pnum);
                row.summary = (TextView) convertView.findViewById(R.id.tv_summary);

                // The thumbnail's parent layout gets the row's selectable background in normalCol.
                RelativeLayout rl = (RelativeLayout) row.iv.getParent();
                application.mStyleHandler.applyBackgroundSelected(rl, normalCol, false);

                int alteredCol = application.mStyleHandler.getAppBodyColour();

                // The state selector gets normalCol as its first colour and the app body colour
                // for the other three arguments.
                ColorStateList colourList = application.mStyleHandler.selectorText(normalCol,alteredCol,alteredCol,alteredCol);

                row.tvName.setTextColor(colourList);
                row.tvPage.setTextColor(colourList);
                row.summary.setTextColor(colourList);

                row.tvName.setTypeface(mTypeface);
                row.tvPage.setTypeface(mTypeface);
                row.summary.setTypeface(mTypeface);

                convertView.setTag(row);
            } else {
                row = (ViewHolder) convertView.getTag();
            }

            // position indexes straight into results, so it must be below the list size.
            PS_SearchResult result = results.get(position);

            row.iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String thumbURL = getThumbUrl(result.eid, result.pnum);
            // The thumbnail URL is built from the edition id and page number, and
            // UrlImageViewHelper fetches the image into the row.
            UrlImageViewHelper.setUrlDrawable(row.iv, thumbURL);
            row.tvName.setText(result.name);

            setPageTitle(row.tvPage, result.pnum);

            // Summaries are capped at four lines.
            row.summary.setMaxLines(4);
            if (result.summary != null) {
                setSummaryText(row.summary, result.summary);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Builds the label from the translated page string, a space and the number; page 12 gives
     * "Page 12" when the translation is "Page".
     */
    protected void setPageTitle(TextView pageTitle, int pageNumber) {
        try {
            pageTitle.setText(application.getTranslatedString(R.string.page) + " " + pageNumber);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
