/*
 * Lists publications in a RecyclerView, one card per entry in mPublicationList. The edition at the
 * same index in mEditionlist supplies the card's subtitle and cover image. Each holder styles its
 * text once at creation, with colours that depend on whether the device is a phone. Binding fills
 * the text and image and tags the card with its publication for the shared
 * mPublicationClickListener. The lists and the listener are public fields the caller sets.
 */
package com.sollario.infinitypro.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;

public class Adapter_PublicationSelector extends Adapter_Basic {
	public ArrayList<AppConfig_Publication> mPublicationList;
	/**
	 * Parallel to mPublicationList by index, and may be null, in which case cards show only the
	 * publication name. If it is shorter than mPublicationList, get throws and the catch skips the
	 * tag and listener for that card.
	 */
	public ArrayList<EditionStub> mEditionlist;
	public View.OnClickListener mPublicationClickListener;
	/**
	 * Read by PublicationViewHolder for isPhone and the style handler.
	 */
	public InfinityProApplication mApplication;
	public boolean mIsPhone;
	
	public Adapter_PublicationSelector(InfinityProApplication _application)
	{
		super(_application);
		try
		{
			mApplication = _application;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/*
	 * RecyclerView Adapter Methods
	 */

    @Override
    public int getItemCount()
    {
        int count = 0;

        try
        {
            // A null or empty list yields zero cards.
            if(mPublicationList != null && mPublicationList.size() > 0)
            {
                count = mPublicationList.size();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;

        try
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_publicationselector, parent, false);
            // Every view type gets the same card layout and holder.
            viewHolder = new PublicationViewHolder(view);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        try
        {
            if(mPublicationList != null)
            {
                AppConfig_Publication publication = mPublicationList.get(position);

                // Send to the viewholder
                if (holder instanceof PublicationViewHolder)
                {
                    ((PublicationViewHolder)holder).textView.setText(publication.mPublicationName);

                    if(mEditionlist != null)
                    {
                        // A null entry at this index leaves the subtitle and image as they are.
                        EditionStub pubObj = mEditionlist.get(position);

                        if(pubObj != null)
                        {
	                        String pubGuid = pubObj.mPubGuid;
                            String editionGuid = pubObj.mEditionGuid;
                            ((PublicationViewHolder)holder).subtitle.setText(pubObj.mName);
                            // The cover URL carries ReaderManager's cover size, this edition's
                            // guid, page number 1 and the publication guid as query parameters.
                            String urlFormatString = "https://edition.publisher.example/get_image.aspx?h=" + ReaderManager.mEditionCoverSize + "&eid=" + editionGuid + "&pnum=" + Integer.toString(1) + "&pguid=" + pubGuid;

                            loadImage(((PublicationViewHolder)holder).imageView, urlFormatString);
                        }
                    }

                    //Click listener
                    holder.itemView.setTag(publication);
                    // Tag and listener are set on every bind, so a recycled card always reports
                    // the publication now shown in it.
                    holder.itemView.setOnClickListener(mPublicationClickListener);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
	
	/*
	 * View Holder
	 */

    public class PublicationViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;
        public TextView textView;
        public TextView subtitle;

        public PublicationViewHolder(View v)
        {
            // As a non-static inner class, the holder reads mApplication and mTypeface from the
            // adapter, so each holder uses the values set when it was created.
            super(v);
            try
            {
                imageView =
                (ImageView) v.findViewById(R.id.card_publication_image);
                textView = (TextView) v.findViewById(R.id.card_publication_title);
                subtitle = (TextView) v.findViewById(R.id.card_publication_subtitle);

                // On phones the title takes the app font colour; on other devices it takes the
                // scroller foreground colour.
                if(mApplication.isPhone)
                {
                    mApplication.mStyleHandler.applyAppFontColour(textView);
                }
                else
                {
                    textView.setTextColor(mApplication.mStyleHandler.getScrollerForegroundColour());
                }

                if(subtitle != null)
                {
                    mApplication.mStyleHandler.applyAppFontColour(subtitle);
                }

                // The title is set bold in the adapter's typeface and the subtitle plain; with no
                // typeface set, the layout's fonts remain.
                if(mTypeface != null)
                {
                    if(textView != null)
                    {
                        textView.setTypeface(mTypeface, Typeface.BOLD);
                    }

                    if(subtitle != null)
                    {
                        subtitle.setTypeface(mTypeface);
                    }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
