/*
 * Renders a section header exactly like a normal text card; its bind override only calls the
 * parent.
 */
package com.sollario.dynamicmenu.adapters.viewholders;

import android.view.View;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

public class VH_SectionHeader extends VH_Normal {

    public VH_SectionHeader(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViewHolder(IMenuItem itemToBind) {
        super.bindViewHolder(itemToBind);

    }
}
