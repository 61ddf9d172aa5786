/*
 * Binds a settings header like a normal text card, then loads an icon through the MetaHelper's
 * image helper. The first meta entry is the image URL and is stored as the icon's tag. A nonzero
 * first extra colour is passed to the loader along with the URL.
 */
package com.sollario.dynamicmenu.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

public class VH_SettingsHeader extends VH_Normal {
    protected ImageView icon;

    public VH_SettingsHeader(View itemView) {
        super(itemView);

        try{
            icon = (ImageView)itemView.findViewById(R.id.settingHeader_image);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void bindViewHolder(IMenuItem itemToBind) {
        super.bindViewHolder(itemToBind);

        try{
            int extraColor;
            String imageUrl;
            // Both arrays must be non-empty, or no load happens.
            if(itemToBind.getExtraColors() != null && itemToBind.getExtraColors().length > 0 && itemToBind.getMeta() != null && itemToBind.getMeta().length > 0){
                extraColor = itemToBind.getExtraColors()[0];
                imageUrl = itemToBind.getMeta()[0];

                icon.setTag(imageUrl);
                // A colour of 0 selects the two-argument load, which passes no colour.
                if(extraColor != 0){
                    mMetaHelper.getImageHelper().loadImage(icon, imageUrl, extraColor);
                }else{
                    mMetaHelper.getImageHelper().loadImage(icon, imageUrl);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
