/*
 * Drawer menu helper that builds its menus with Adapter_Mixed_DynamicMenu and hands each adapter
 * the ReaderHelper. The helper can arrive before or after the adapters exist: addReaderHelper
 * updates adapters already on the left and right recyclers, and getAdapter applies it to adapters
 * created later.
 */
package com.sollario.mustachetest.component.helper;

import android.content.Context;

import com.sollario.dynamicmenu.adapters.Adapter_DynamicMenu;
import com.sollario.dynamicmenu.helpers.MenuHelper_Drawer;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Complex;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.mustachetest.adapter.Adapter_Mixed_DynamicMenu;
import com.sollario.readersdk.components.helpers.ReaderHelper;

import java.util.ArrayList;

/**
 * MixedMenuHelper - Drawer version
 */
public class MixedMenuHelper_Drawer extends MenuHelper_Drawer{

    protected ReaderHelper mReaderHelper;

    public MixedMenuHelper_Drawer(IMenu_Complex config, MetaHelper metaHelper) {
        super(config, metaHelper);
    }

    public void addReaderHelper(ReaderHelper readerHelper) {
        mReaderHelper = readerHelper;
        // The instanceof check is also false for a null adapter, so only mixed adapters that are
        // already attached receive the helper.
        if(leftRecycler != null && leftRecycler.getAdapter() != null && leftRecycler.getAdapter() instanceof Adapter_Mixed_DynamicMenu) {
            Adapter_Mixed_DynamicMenu adapter = (Adapter_Mixed_DynamicMenu)leftRecycler.getAdapter();
            adapter.setReaderHelper(mReaderHelper);
        }

        if(rightRecycler != null && rightRecycler.getAdapter() != null && rightRecycler.getAdapter() instanceof Adapter_Mixed_DynamicMenu) {
            Adapter_Mixed_DynamicMenu adapter = (Adapter_Mixed_DynamicMenu)rightRecycler.getAdapter();
            adapter.setReaderHelper(mReaderHelper);
        }
    }

    @Override
    protected Adapter_DynamicMenu getAdapter(Context context, ArrayList<IMenuItem> items) {
        Adapter_Mixed_DynamicMenu adapter = new Adapter_Mixed_DynamicMenu(context, items, mMetaHelper);
        // Adapters built before addReaderHelper is called start without a helper and receive it
        // there.
        if(mReaderHelper != null) {
            adapter.setReaderHelper(mReaderHelper);
        }
        return adapter;
    }
}
