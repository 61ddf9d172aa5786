/*
 * Shows one image per menu item, loaded through the MetaHelper's image helper from the item's
 * first meta entry. For items whose action is "epaper", the image helper builds the URL from that
 * entry, the item height and a time stamp taken when the holder was created. The chosen URL is
 * stored as the ImageView's tag before loading, and recycling clears the tag and the image.
 */
package com.sollario.dynamicmenu.adapters.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.util.Calendar;

public class VH_Image extends VH_Base {
    public ImageView mImageView;

    /**
     * A stamp fixed for the lifetime of this holder.
     */
    protected String mToday;

    public VH_Image(View itemView) {
        super(itemView);
        mImageView = (ImageView)itemView.findViewById(R.id.imageView);

        try {
            Calendar calendar = Calendar.getInstance();
            // Hour, day, month and year are joined as unpadded numbers with no separators; for
            // example, hour 9, day 5 and month 3 give "953" followed by the year. One is added to
            // the month because Calendar.MONTH counts from 0.
            mToday = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)) + Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + Integer.toString(calendar.get(Calendar.MONTH) + 1) + Integer.toString(calendar.get(Calendar.YEAR));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void bindViewHolder(IMenuItem itemToBind) {
        super.bindViewHolder(itemToBind);
        try {
            String[] meta = itemToBind.getMeta();
            // No image is loaded when there is no meta, the meta is empty or the first entry is
            // blank.
            if(meta != null && meta.length > 0 && !TextUtils.isEmpty(meta[0])){
                String url = meta[0];
                if("epaper".equalsIgnoreCase(itemToBind.getAction())){
                    url = mMetaHelper.getImageHelper().getImageURL(meta[0], String.valueOf(itemToBind.getHeight()), mToday);
                }
                mImageView.setTag(url);
                mMetaHelper.getImageHelper().loadImage(mImageView, url);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void recycleViewHolder(){
        try {
            // Clears the tag and both drawable forms, so the reused view shows nothing until its
            // next bind loads an image.
            mImageView.setTag(null);
            mImageView.setImageDrawable(null);
            mImageView.setImageBitmap(null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
