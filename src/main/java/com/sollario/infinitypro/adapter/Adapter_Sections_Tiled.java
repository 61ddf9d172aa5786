/*
 * Shows sections as image tiles in a RecyclerView. Each tile shows the section name in the
 * adapter's typeface and the image of the first article in that section that has one. Each tile
 * also carries its Section as the view tag, so the shared click listener can tell which tile was
 * chosen. Holders are created with the click listener and the style background already applied,
 * binding reads mSections by position, and a null list counts as empty.
 */
package com.sollario.infinitypro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;

import java.util.ArrayList;

public class Adapter_Sections_Tiled extends Adapter_Basic {
    //Adapter Data Objects
    public ArrayList<Section> mSections;

    //Click Listeners
    public View.OnClickListener mSectionClickListener;

    public Adapter_Sections_Tiled(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SectionTileHolder sth = null;
        try {
            View cardView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_section_tile, parent, false);
            // Read only when a holder is created, so mSectionClickListener must be set before the
            // grid first lays out.
            cardView.setOnClickListener(mSectionClickListener);

            //Implement Style
            application.mStyleHandler.applyBackground(cardView, false, false);

            sth = new SectionTileHolder(cardView);
        }catch (Exception e){
            e.printStackTrace();
        }
        return sth;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof SectionTileHolder) {
                SectionTileHolder ar = (SectionTileHolder) holder;
                Section section = mSections.get(position);

                //Add Tag
                ar.itemView.setTag(section);

                //Find image
                if(section.Articles != null && section.Articles.size() > 0){
                    for(Article article : section.Articles){
                        if(!TextUtils.isEmpty(article.Image)){
                            //Set Article Image
                            loadImage (ar.mImage, article.Image);
                            break;
                        }
                    }
                }

                //Set Section Title
                loadText(ar.mSectionName, section.name, mTypeface, false);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public int getItemCount() {
        try {
            // A null list counts as empty, so no tiles appear until mSections is assigned.
            return (mSections != null)?mSections.size():0;
        }catch (Exception e){e.printStackTrace();}
        return 0;
    }

    public static class SectionTileHolder extends RecyclerView.ViewHolder {
        //Main View Objects
        public View mSectionTile;
        public ImageView mImage;
        public TextView mSectionName;

        public SectionTileHolder(View itemView) {
            super(itemView);
            //Bind View Objects
            try {
                // The image and name are looked up inside the card_section_tile view rather than
                // the item root, so in the layout they must sit under that id. If that view is
                // missing, the next lookup throws and both fields stay null.
                mSectionTile = itemView.findViewById(R.id.card_section_tile);
                mImage = mSectionTile.findViewById(R.id.section_image);
                mSectionName = mSectionTile.findViewById(R.id.section_name);
            }catch (Exception e){e.printStackTrace();}
        }
    }
}
