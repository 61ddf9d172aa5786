/*
 * Styles a search-bar card. After the base steps it sizes the icon from the item's settings, sets
 * the entry's hint, tints the icon with a colour the colour helper derives from the background,
 * and applies the font settings to the entry field. Each of these steps reads the MetaHelper or
 * the settings object, and any exception skips the steps after it.
 */
package com.sollario.dynamicmenu.adapters.viewholders;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

/**
 * VH for rendering search option in the navigation menu - draws a search bar
 */
public class VH_Search extends VH_Base {
    protected TextView mSearchQuery;
    protected ImageView mIcon;

    public VH_Search(View itemView) {
        super(itemView);
        try {
            mSearchQuery = (TextView) itemView.findViewById(R.id.card_search_entry);
            mIcon = (ImageView) itemView.findViewById(R.id.card_search_icon);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void bindViewHolder(IMenuItem itemToBind) {
        super.bindViewHolder(itemToBind);
        try {
            if(itemToBind.getSetting() != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIcon.getLayoutParams();
                // Icon size in pixels; for example, 24 at density 2.0 gives 48 px, and a setting
                // of 0 gives a zero-size icon.
                params.width = Math.round(itemToBind.getSetting().getIconWidth() * mScreenDensity);
                params.height = Math.round(itemToBind.getSetting().getIconHeight() * mScreenDensity);
                mIcon.setLayoutParams(params);
                // The placeholder from the settings becomes the hint, shown while the entry is
                // empty.
                mSearchQuery.setHint(itemToBind.getSetting().getPlaceHolder());
            }

            // The old filter is cleared and then replaced; SRC_ATOP tints only the icon's opaque
            // pixels.
            mIcon.getDrawable().clearColorFilter();
            mIcon.getDrawable().setColorFilter(mMetaHelper.getColorHelper().getInvertedColor(itemToBind.getBackgroundColor()), PorterDuff.Mode.SRC_ATOP);

            if (itemToBind.getFont() != null) {
                // Zero colour and non-positive size keep the layout default.
                if (itemToBind.getFont().getColor() != 0) {
                    mSearchQuery.setTextColor(itemToBind.getFont().getColor());
                }
                if (itemToBind.getFont().getSize() > 0) {
                    // Size is rounded to whole sp; for example, 14.6 becomes 15.
                    mSearchQuery.setTextSize(Math.round(itemToBind.getFont().getSize()));
                }
                // Unlike VH_Normal, this has no empty-name check, so the font helper is called
                // with whatever name the item has.
                mSearchQuery.setTypeface(mMetaHelper.getFontHelper().getTypeFace(itemToBind.getFont().getName()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //height for search is handled by xml
    @Override
    protected void applyHeight(IMenuItem itemToBind){

    }
}
