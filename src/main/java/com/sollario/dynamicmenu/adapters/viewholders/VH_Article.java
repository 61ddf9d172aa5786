/*
 * Binds an article card the same way as a normal text card, then replaces the row's layout params
 * with full parent width and the item's configured height scaled by screen density.
 */
package com.sollario.dynamicmenu.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

public class VH_Article extends  VH_Normal {
    public VH_Article(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViewHolder(IMenuItem itemToBind) {
        super.bindViewHolder(itemToBind);
        try {
            // Width -1 is MATCH_PARENT; the height is always applied here, so 48 at density 2.0
            // gives 96 px and 0 gives a zero-height row.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, Math.round(itemToBind.getHeight() * mScreenDensity));
            itemView.setLayoutParams(params);
            itemView.setTag(R.id.tag_navigationMenu_tab, itemToBind);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
