/*
 * Shows supplement editions as cards inflated from card_supplement, titled with the publication
 * name. Cover images come from the urls_getImage resource with the edition guid and a pixel height
 * filled in.
 */
package com.sollario.infinitypro.adapter.reader;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.widgets.VolleyImageView;

public class Adapter_EditionSupplements extends ArchiveAdapter {

    public Typeface mTypeface;


    /**
     * Returns null if inflation or lookup fails. mTypeface is applied as-is at creation time.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            //inflater
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_supplement, parent, false);
            //view holder
            EditionViewHolder holder =  getViewHolder(itemView);
            // logo
            holder.imageView = (VolleyImageView) itemView.findViewById(R.id.grid_item_icon);
            //text
            holder.textView = (TextView) itemView.findViewById(R.id.grid_item_tv);
            holder.textView.setTypeface(mTypeface);
            return holder;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }


    @Override
    protected String getEditionCoverUrl(EditionStub query) {
        try {
            InfinityProApplication application = InfinityProApplication.getInstance();

            final String baseUrl = application.getString(R.string.urls_getImage);

            // Fills the {EID} placeholder with the edition guid and {HEIGHT} with the
            // navDrawer_editionImage dimension in pixels. If anything throws, the base class URL
            // is used.
            final String getImage = baseUrl.replace("{EID}", query.mEditionGuid);
            return getImage.replace("{HEIGHT}", Integer.toString(application.getResources().getDimensionPixelSize(R.dimen.navDrawer_editionImage)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.getEditionCoverUrl(query);
    }

    @Override
    protected String getCardTitle(EditionStub savedEdition) {
        // Cards show the publication name rather than an edition-specific title.
        return savedEdition.mPubName;
    }

}
