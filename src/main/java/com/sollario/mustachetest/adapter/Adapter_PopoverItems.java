/*
 * Keeps the reader SDK's popover paging as is and only swaps the page type, so every popover item
 * it builds is a Fragment_Mixed_PopoverItem.
 */
package com.sollario.mustachetest.adapter;

import android.support.v4.app.FragmentManager;

import com.sollario.mustachetest.fragment.Fragment_Mixed_PopoverItem;
import com.sollario.readersdk.adapters.PopoverAdapter;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_PopoverItem;

public class Adapter_PopoverItems extends PopoverAdapter {
    public Adapter_PopoverItems(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment_PopoverItem getPopoverItem() {
        return new Fragment_Mixed_PopoverItem();
    }
}
