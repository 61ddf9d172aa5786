/*
 * Supplies a ViewPager with one fragment per page group. Every public field is copied into each
 * fragment as it is created, so the fields must be set before the pager asks for items. In
 * double-paged mode the whole group goes to a double-page fragment. Otherwise only the group's
 * first cell goes to a single horizontal page fragment. The page count is the number of groups.
 */
package com.sollario.readersdk.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityDPS;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityHorizontalPage;

import java.util.ArrayList;

public class InfinityHorizontalAdapter extends FragmentStatePagerAdapter {
    public EditionStub mEdition;

    public boolean isDoublePaged;
    public View.OnClickListener pageClickListener;
    public ViewPager.OnPageChangeListener verticalPageChangeListener;

    /**
     * Three levels: groups, then cells within a group, then the pages of a cell. Position i
     * selects group i.
     */
    public ArrayList<ArrayList<ArrayList<ReaderPage>>> pageGroups;
    public boolean allowDoubleTapZoom;
    public Listeners.ScaleChangeListener scaleChangeListener;

    public InfinityHorizontalAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // Returned as null when creation fails before a fragment is obtained.
        Fragment_Basic basicFragmentAssignment = null;
        try {
            if (isDoublePaged) {
                Fragment_Basic mFragment = getDPSFragment();
                basicFragmentAssignment = mFragment;

                // The cast requires any getDPSFragment override to return a Fragment_InfinityDPS
                // or a subclass of it.
                Fragment_InfinityDPS mDPSFragment = (Fragment_InfinityDPS)mFragment;
                mDPSFragment.mEdition = mEdition;
                // A double-page fragment receives every cell of the group.
                mDPSFragment.pages = pageGroups.get(i);
                mDPSFragment.pageClickListener =  pageClickListener;
                mDPSFragment.verticalPageChangeListener = verticalPageChangeListener;
                mDPSFragment.isDoublePaged = true;
                mDPSFragment.allowDoubleTapZoom = allowDoubleTapZoom;
                mDPSFragment.scaleChangeListener = scaleChangeListener;
            }
            else {
                Fragment_Basic mFragment = getHorizontalFragment();
                basicFragmentAssignment = mFragment;

                // The cast requires any getHorizontalFragment override to return a
                // Fragment_InfinityHorizontalPage or a subclass of it.
                Fragment_InfinityHorizontalPage mHorizontalFragment = (Fragment_InfinityHorizontalPage)mFragment;
                mHorizontalFragment.mEdition = mEdition;
                mHorizontalFragment.verticalPageChangeListener = verticalPageChangeListener;
                mHorizontalFragment.pageClickListener = pageClickListener;
                mHorizontalFragment.pages = pageGroups.get(i).get(0); //first cell of the group only
                mHorizontalFragment.allowDoubleTapZoom = allowDoubleTapZoom;
                mHorizontalFragment.scaleChangeListener = scaleChangeListener;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return basicFragmentAssignment;
    }

    /**
     * Hook for subclasses to supply their own double-page fragment type.
     */
    protected Fragment_Basic getDPSFragment() {
        return new Fragment_InfinityDPS();
    }

    /**
     * Hook for subclasses to supply their own single-page fragment type.
     */
    protected Fragment_Basic getHorizontalFragment() {
        return new Fragment_InfinityHorizontalPage();
    }

    @Override
    public int getCount() {
        // A null pageGroups gives zero pages.
        int count = 0;
        try {
            if (pageGroups != null) {
                count = pageGroups.size();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }
}
