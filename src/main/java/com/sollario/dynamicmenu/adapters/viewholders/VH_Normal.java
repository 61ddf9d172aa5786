/*
 * Binds a text menu card. After the base steps it sets the title's alignment, font and translated
 * text, then the background colour and a view tag that holds the item. Alignment depends on the
 * action and the third meta entry; font values apply only when set. Several other holders extend
 * it and reuse this binding before adding their own.
 */
package com.sollario.dynamicmenu.adapters.viewholders;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.util.Locale;

public class VH_Normal extends VH_Base {
    protected TextView mTitle;
    protected View mDivider;

    public VH_Normal(View itemView) {
        super(itemView);
        try {
            mTitle = (TextView) itemView.findViewById(R.id.card_title);
            mDivider = itemView.findViewById(R.id.navigation_menu_divider);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void bindViewHolder(IMenuItem itemToBind) {
        super.bindViewHolder(itemToBind);

        try {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitle.getLayoutParams();

            boolean doesMetaCenterItem = false;
            String[] meta = itemToBind.getMeta();
            // Centring needs at least three meta entries, with the third equal to "center" in any
            // letter case.
            if (meta != null && meta.length > 2) {
                String item = meta[2];
                if ("center".equalsIgnoreCase(item)) {
                    doesMetaCenterItem = true;
                }
            }

            //Align ePaper to center
            if (!TextUtils.isEmpty(itemToBind.getAction())) {
                // The action must be exactly "epaper", case-sensitive. Any other action resets the
                // title to left and wrap width, which undoes centring from an earlier bind; items
                // with no action keep the alignment the view already had.
                if (itemToBind.getAction().equals("epaper") && doesMetaCenterItem) {
                    mTitle.setGravity(Gravity.CENTER);
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    mTitle.setGravity(Gravity.LEFT);
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                mTitle.setLayoutParams(params);
            }

            if(itemToBind.getFont() != null){
                // Colour 0 and size 0 or less keep the current values; setTextSize takes scaled
                // pixels (sp).
                if(itemToBind.getFont().getColor() != 0) {
                    mTitle.setTextColor(itemToBind.getFont().getColor());
                }
                if(itemToBind.getFont().getSize() > 0) {
                    mTitle.setTextSize(itemToBind.getFont().getSize());
                }
                // The typeface is set only when a font name is given and the helper exists.
                if(mMetaHelper != null && !TextUtils.isEmpty(itemToBind.getFont().getName())) {
                    mTitle.setTypeface(mMetaHelper.getFontHelper().getTypeFace(itemToBind.getFont().getName()));
                }
            }

            if(!TextUtils.isEmpty(itemToBind.getText())) {
                //Override text for proper casing in the menu.
                if(itemToBind.getType().equalsIgnoreCase("readerMenuHeader")){
                    // Upper-cased with Locale.US before lookup, so the translation key is the
                    // upper-case text.
                    mTitle.setText(mMetaHelper.getTranslationHelper().getTranslatedString(itemToBind.getText().toUpperCase(Locale.US)));
                }else {
                    mTitle.setText(mMetaHelper.getTranslationHelper().getTranslatedString(itemToBind.getText()));
                }
            }

            // Applied unconditionally, so a colour of 0 leaves the card transparent.
            itemView.setBackgroundColor(itemToBind.getBackgroundColor());
            // Stores the item on the view under tag_navigationMenu_tab, so code that holds only
            // the view can get its item.
            itemView.setTag(R.id.tag_navigationMenu_tab, itemToBind);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void recycleViewHolder(){
        try {
            // Only the title text is cleared; colour, font and alignment stay until the next bind.
            mTitle.setText(null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
