/*
 * Pages a vertical reader with Fragment_VerticalPagePro pages. It keeps mFragments, which maps
 * each position to the fragment getItem created for it until that fragment is destroyed, so live
 * pages can be looked up by position.
 */
package com.sollario.infinitypro.adapter.reader;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.sollario.infinitypro.fragment.reader.infinity.Fragment_VerticalPagePro;
import com.sollario.readersdk.adapters.InfinityVerticalAdapter;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityVerticalPage;

public class Adapter_VerticalPro extends InfinityVerticalAdapter {

    public SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

    public Adapter_VerticalPro(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment_InfinityVerticalPage getVerticalFragment() {
        return new Fragment_VerticalPagePro();
    }

    @Override
    public Fragment getItem(int pos) {
        // A later call for the same position replaces the earlier entry.
        Fragment fragment = super.getItem(pos);
        try{
            mFragments.put(pos, fragment);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try{
            // The entry is dropped before the superclass removes the fragment, so the map stops
            // pointing at the page as it is destroyed.
            mFragments.remove(position);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        super.destroyItem(container, position, object);
    }
}
