/*
 * Pager adapter for the reader that supplies the Pro versions of the DPS and horizontal page
 * fragments. mFragments tracks each fragment by page position from getItem until destroyItem, and
 * mFragmentDestroyedListener is told of each removal.
 */
package com.sollario.infinitypro.adapter.reader;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.reader.infinity.Fragment_DPSPro;
import com.sollario.infinitypro.fragment.reader.infinity.Fragment_HorizontalPagePro;
import com.sollario.readersdk.adapters.InfinityHorizontalAdapter;
import com.sollario.readersdk.fragments.Fragment_Basic;

public class Adapter_HorizontalPro extends InfinityHorizontalAdapter {

    public Listeners.Listener_FragmentDestroyed mFragmentDestroyedListener;
    /**
     * Holds only the pages the pager has requested and not yet destroyed, keyed by position.
     */
    public SparseArray<Fragment> mFragments = new SparseArray<>();


    public Adapter_HorizontalPro(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment_Basic getDPSFragment() {
        return new Fragment_DPSPro();
    }

    @Override
    protected Fragment_Basic getHorizontalFragment() {
        return new Fragment_HorizontalPagePro();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = super.getItem(position);
        try {
            // Records the fragment the base adapter returned, replacing any older entry at the
            // same position.
            mFragments.put(position, fragment);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Removes the entry and notifies the listener before the base class destroys the page.
            // The base call still runs if either step throws.
            mFragments.remove(position);
            if (mFragmentDestroyedListener != null) {
                mFragmentDestroyedListener.fragmentDestroyed(position);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        super.destroyItem(container, position, object);
    }
}
