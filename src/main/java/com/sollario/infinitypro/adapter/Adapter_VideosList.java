/*
 * Shows a list of video cards, each with a caption and a thumbnail taken from a `Multimedia`
 * entry. All cards share one click listener, attached when each card is inflated. Binding stores
 * the entry in the card's tag, so that shared listener can read the tag from the clicked view to
 * tell which video was tapped.
 */
package com.sollario.infinitypro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Multimedia;

import java.util.ArrayList;

public class Adapter_VideosList extends Adapter_Basic {
    public ArrayList<Multimedia> mMultimedia;
    /**
     * Read only in `onCreateViewHolder`, so it must be assigned before the first cards are
     * created; cards that already exist keep the listener they got when they were created.
     */
    public View.OnClickListener mVideoClickListener;

    public Adapter_VideosList(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Return a new holder instance
        VideoHolder vh = null;

        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_video, parent, false);
            // The listener goes on the card root, which is the same view that receives the
            // `Multimedia` tag during binding.
            v.setOnClickListener(mVideoClickListener);

            vh = new VideoHolder(v);

            application.mStyleHandler.applyBackground(v, false, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            vh = null;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            //Check this is a video holder
            if (holder instanceof VideoHolder) {
                VideoHolder videoHolder = (VideoHolder) holder;
                Multimedia video = mMultimedia.get(position);

                // The tag is replaced on each bind, so a recycled card always carries the entry
                // for its current position.
                videoHolder.itemView.setTag(video);

                loadText(videoHolder.mTitle, video.caption, mTypeface, false);
                loadImage(videoHolder.mImage, video.thumb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        int videoCount = 0;

        try {
            // A null list reports zero cards.
            if (mMultimedia != null)
                videoCount = mMultimedia.size();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return videoCount;
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        //Views
        public TextView mTitle;
        public ImageView mImage;

        public VideoHolder(View itemView) {
            super(itemView);

            try {
                // Views are looked up once per holder; if the lookup throws, the fields stay null
                // and binding fails inside its own catch.
                mTitle = (TextView) itemView.findViewById(R.id.article_headline);
                mImage = (ImageView) itemView.findViewById(R.id.article_image);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
