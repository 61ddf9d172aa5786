/*
 * Binds a section card. It runs the full normal-card binding, then repeats the font and text
 * steps, gives the row an explicit height and colours a strip view with the item's section colour.
 * The item must also implement ISection; otherwise the cast throws and every step after the parent
 * binding is skipped. Fill settings, when present, set the strip's margins and width and the
 * title's left margin, each scaled by the holder's density.
 */
package com.sollario.dynamicmenu.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.dynamicmenu.interfaces.objects.ISection;

/**
 * VH for displaying topic colours
 */
public class VH_Section extends VH_Normal {
    protected View mColorBlock;

    public VH_Section(View itemView) {
        super(itemView);
        try {
            // Looks up the title again in this layout after VH_Normal's constructor has set it.
            mTitle = (TextView) itemView.findViewById(R.id.card_title);
            mColorBlock= itemView.findViewById(R.id.card_colourBlock);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void bindViewHolder(IMenuItem itemToBind) {
        super.bindViewHolder(itemToBind);

        try {
            // The cast comes first, so an item that is not a section fails before any styling
            // here.
            ISection section = (ISection)itemToBind;
            if(itemToBind.getFont() != null){
                // Zero colour and non-positive size mean "keep the layout default", as in the parent.
                if(itemToBind.getFont().getColor() != 0) {
                    mTitle.setTextColor(itemToBind.getFont().getColor());
                }
                if(itemToBind.getFont().getSize() > 0) {
                    mTitle.setTextSize(itemToBind.getFont().getSize());
                }
                if(mMetaHelper != null && !TextUtils.isEmpty(itemToBind.getFont().getName())) {
                    mTitle.setTypeface(mMetaHelper.getFontHelper().getTypeFace(itemToBind.getFont().getName()));
                }
            }

            if(!TextUtils.isEmpty(itemToBind.getText())) {
                mTitle.setText(mMetaHelper.getTranslationHelper().getTranslatedString(itemToBind.getText()));
            }

            //Apply newly defined height for section items
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, Math.round(itemToBind.getHeight() * mScreenDensity));
            // Width -1 is MATCH_PARENT; unlike applyHeight, a height of 0 is applied too and gives
            // a zero-height row.
            itemView.setLayoutParams(params);
            // The strip colour is set even when there are no fill settings.
            mColorBlock.setBackgroundColor(section.getSectionColor());
            if(itemToBind.getFill() != null){
                LinearLayout.LayoutParams blockParams = (LinearLayout.LayoutParams)mColorBlock.getLayoutParams();
                // One padding value sets the strip's left, top and bottom margins; for example, 4
                // at density 2.0 gives 8 px on each side.
                int padding = Math.round(itemToBind.getFill().getSectionStripPaddingLeft() * mScreenDensity);
                blockParams.leftMargin = padding;
                blockParams.topMargin = padding;
                blockParams.bottomMargin = padding;
                // A width of 0 or less gives the strip zero width, which hides it.
                if(itemToBind.getFill().getWidth() > 0){
                    blockParams.width = Math.round(itemToBind.getFill().getWidth() * mScreenDensity);
                }else{
                    blockParams.width = 0;
                }

                // The strip's and the title's params are changed on their existing objects; no
                // setLayoutParams call follows for them.
                LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams)mTitle.getLayoutParams();
                titleParams.leftMargin = Math.round(itemToBind.getFill().getMenuTextPaddingLeft() * mScreenDensity);
            }
            itemView.setTag(R.id.tag_navigationMenu_tab, itemToBind);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
