/*
 * Supplies a ViewPager with one popover fragment per PopoverStub. Each fragment is given the
 * stub's url, the shared cache folder and path, the edition, the load listener and its own
 * position. registeredFragments tracks the fragments the pager currently holds: it is filled in
 * getItem and instantiateItem and emptied in destroyItem, so updateFontSize can push a new text
 * size to just those live pages.
 */
package com.sollario.readersdk.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.PopoverStub;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_PopoverItem;

import java.util.ArrayList;

public class PopoverAdapter extends FragmentStatePagerAdapter {
    public Listeners.PopoverLoadedListener loadedListener;
    public ArrayList<String> mCacheFolder;
    public ArrayList<PopoverStub> mStubs;
    public EditionStub edition;
    public String mCachePath;
    /**
     * Holds only fragments between instantiateItem and destroyItem; keyed by pager position.
     */
    public SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public PopoverAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment_PopoverItem popoverItem = null;
        try{
            // Created through getPopoverItem so a subclass can supply its own fragment type.
            // pageNumber is set to the pager position.
            popoverItem = getPopoverItem();
            PopoverStub stub = mStubs.get(position);
            popoverItem.mDownloadUrl = stub.url;
            popoverItem.mCacheFolder = mCacheFolder;
            popoverItem.mCachePath = mCachePath;
            popoverItem.loadedListener = loadedListener;
            popoverItem.pageNumber = position;
            popoverItem.edition = edition;
            if (popoverItem != null) {
                registeredFragments.put(position, popoverItem);
            }
        }catch(Exception ex){
            // A null mStubs list or an out-of-range position is printed and yields null.
            ex.printStackTrace();
            popoverItem = null;
        }
        return popoverItem;
    }

    protected Fragment_PopoverItem getPopoverItem(){
        return new Fragment_PopoverItem();
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            if (mStubs != null) {
                count = mStubs.size();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either a fragment just made by getItem or one FragmentStatePagerAdapter
        // restored from saved state, which never passes through getItem. Registering here covers
        // both cases.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            registeredFragments.put(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Removing the entry before super runs keeps updateFontSize from reaching a fragment
            // the pager is discarding.
            registeredFragments.remove(position);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        super.destroyItem(container, position, object);
    }

    public void updateFontSize(String size){
        try {
            int registeredFragmentCount = registeredFragments.size();
            if(registeredFragmentCount > 0){
                Fragment fragment;
                // Iterates by index with valueAt, so positions need not be contiguous. The count
                // is read once, so the map must not change during the loop.
                for(int i = 0; i < registeredFragmentCount; i++){
                    fragment = registeredFragments.valueAt(i);
                    if(fragment instanceof Fragment_PopoverItem){
                        Fragment_PopoverItem mustacheFragment = ((Fragment_PopoverItem)fragment);
                        mustacheFragment.updateTextSize(size);
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


}
