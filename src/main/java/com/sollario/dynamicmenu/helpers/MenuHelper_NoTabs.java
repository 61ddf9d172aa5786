/*
 * Drives a single-list menu from a simple config, with no header content and no tab buttons. The
 * tab index of the base setup and update methods is ignored, so both work on the config's one item
 * list expanded through getMenuItems. updateAdapter refreshes an existing Adapter_DynamicMenu in
 * place or installs a new one, so it also works when setupAdapter was never called.
 */
package com.sollario.dynamicmenu.helpers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.dynamicmenu.adapters.Adapter_DynamicMenu;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Simple;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.util.ArrayList;

public class MenuHelper_NoTabs extends MenuHelper_Base<IMenu_Simple> {

    public MenuHelper_NoTabs(IMenu_Simple config, MetaHelper metaHelper) {
        super(config, metaHelper);
    }

    /**
     * No header content is added here, though the base still inflates the header container and
     * makes it consume touches.
     */
    @Override
    protected void addHeader(ViewGroup headerMenu) {

    }

    @Override
    public void loadMenuTabButtons(View drawer) {

    }

    /**
     * Creates menu adapter
     *
     * @param recyclerView Recycler view to bind adapter to
     */
    public void setupAdapter(RecyclerView recyclerView) {
        try {
            // 0 only fills the signature; the overridden method ignores the index.
            setupAdapter(recyclerView, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setupAdapter(RecyclerView recyclerView, int tabToInflate) {
        try {
            // A null or empty item list leaves the recycler's current adapter untouched.
            if (mConfig.getItems() != null && !mConfig.getItems().isEmpty()) {

                ArrayList<IMenuItem> items = getMenuItems(mConfig.getItems());
                Adapter_DynamicMenu adapterNavigationMenu = getAdapter(recyclerView.getContext(), items);
                recyclerView.setAdapter(adapterNavigationMenu);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Construction errors propagate to the caller, where the catch blocks in setupAdapter and
     * updateAdapter print and swallow them.
     */
    protected Adapter_DynamicMenu getAdapter(Context context, ArrayList<IMenuItem> items) {
        return new Adapter_DynamicMenu(context, items, mMetaHelper);
    }

    /**
     * Updates current menu adapter with new menu info
     *
     * @param recyclerView Recycler view to get menu adapter from
     */
    public void updateAdapter(RecyclerView recyclerView) {
        updateAdapter(recyclerView, 0);
    }

    @Override
    public void updateAdapter(RecyclerView recyclerView, int myTab) {
        try {
            if (mConfig.getItems() != null && !mConfig.getItems().isEmpty()) {

                ArrayList<IMenuItem> items = getMenuItems(mConfig.getItems());

                //Update menu data
                if (recyclerView.getAdapter() instanceof Adapter_DynamicMenu) {
                    Adapter_DynamicMenu adp = (Adapter_DynamicMenu) recyclerView.getAdapter();
                    adp.updateData(items);
                    adp.notifyDataSetChanged();
                } else {
                    // When no Adapter_DynamicMenu is installed yet, a new one is created, so this
                    // call can stand in for setupAdapter.
                    recyclerView.setAdapter(getAdapter(recyclerView.getContext(), items));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
