/*
 * Drives a RecyclerView strip of thumbnails from the images in mImageGallery, loading each path
 * through the inherited loadImage. mSelectedPosition marks the one row drawn without its overlay.
 * A tap moves that mark through updateHighlights, which rebinds every row, and then reports the
 * tapped position to the change listener. Recycled rows have their tag and image cleared so that a
 * reused view does not show the old picture.
 */
package com.sollario.mustachetest.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.ImageGallery;

public class Adapter_ImageGalleryBrowser extends Adapter_Basic
{
    protected Listeners.ImageGalleryImageChangeListener mImageGalleryImageChangeListener;
    protected MustacheApplication mApplication;
    public ImageGallery mImageGallery;
    public int mSelectedPosition = 0;

    /**
     * With this constructor the gallery starts empty and taps reach a listener that does nothing,
     * so only the highlight moves.
     */
    public Adapter_ImageGalleryBrowser(MustacheApplication application)
    {
        super(application);
        mApplication = application;
        mImageGallery = new ImageGallery();
        mHideImageOnFailedLoad = false;

        mImageGalleryImageChangeListener = new Listeners.ImageGalleryImageChangeListener()
        {
            @Override
            public void imageChanged(int imagePosition)
            {

            }
        };
    }

    /**
     * The gallery and listener are used as given; getItemCount and the tap handler dereference
     * them, so neither may be null.
     */
    public Adapter_ImageGalleryBrowser(MustacheApplication application, ImageGallery gallery, Listeners.ImageGalleryImageChangeListener listener)
    {
        super(application);
        mApplication = application;
        mImageGallery = gallery;
        mImageGalleryImageChangeListener = listener;
        mHideImageOnFailedLoad = false;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.card_imagebrowseritem, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        ImageViewHolder imageHolder = ((ImageViewHolder) holder);
        final int pos = position;

        // Every row but the selected one shows its overlay. For example, with mSelectedPosition at
        // 2 only row 2 appears uncovered.
        if(position == mSelectedPosition)
            imageHolder.overlay.setVisibility(View.INVISIBLE);
        else
            imageHolder.overlay.setVisibility(View.VISIBLE);

        loadImage(imageHolder.imageView, this.mImageGallery.mImages.get(position).mImagePath);

        // A fresh listener per bind captures this row's position. The highlight is updated before
        // the listener is told, so the strip is already correct when the listener reacts.
        imageHolder.imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateHighlights(pos);
                mImageGalleryImageChangeListener.imageChanged(pos);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mImageGallery.mImages.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);

        try
        {
            if (holder instanceof ImageViewHolder)
            {
                ImageViewHolder image = (ImageViewHolder) holder;
                // Clearing the tag as well as both image setters leaves the reused ImageView with
                // no picture or tag from its previous row.
                image.imageView.setTag(null);
                image.imageView.setImageDrawable(null);
                image.imageView.setImageBitmap(null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void updateHighlights(int newPosition)
    {
        // Tapping the thumbnail that is already selected skips the full rebind, but the click
        // handler still calls the change listener.
        if (mSelectedPosition != newPosition)
        {
            mSelectedPosition = newPosition;
            // A full data-set change rebinds all visible rows, which is how the previously
            // selected row gets its overlay back.
            this.notifyDataSetChanged();
        }
    }

    /**
     * Holds the thumbnail and the overlay view laid over it in card_imagebrowseritem.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;
        public View overlay;

        public ImageViewHolder(View itemView)
        {
            super(itemView);
            overlay = itemView.findViewById(R.id.overlay);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }


}
