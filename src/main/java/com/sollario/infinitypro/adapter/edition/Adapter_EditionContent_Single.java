/*
 * Feeds a ViewPager with one Fragment_Edition_SinglePublicationItem per edition in mEditionList.
 * Each fragment receives its stub, its position, the total count and the shared prev/next
 * listeners. getItem records each created fragment in registeredFragments by position, and
 * destroyItem removes it, so the array tracks the pages currently alive. The list and the
 * listeners must be set before the pager requests items.
 */
package com.sollario.infinitypro.adapter.edition;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.fragment.content.edition.phone.singlepublication.Fragment_Edition_SinglePublicationItem;
import com.sollario.readersdk.components.objects.EditionStub;

import java.util.ArrayList;

public class Adapter_EditionContent_Single extends FragmentStatePagerAdapter {

    /**
     * Assigned by the caller; while it is null, getCount is 0.
     */
    public ArrayList<EditionStub> mEditionList;
    public View.OnClickListener mPrevClickListener;
    public View.OnClickListener mNextClickListener;
    /**
     * Keyed by page position.
     */
    protected SparseArray<Fragment> registeredFragments =
            new SparseArray<Fragment>();

    public Adapter_EditionContent_Single(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frag = null;
        try {
            EditionStub stub = mEditionList.get(position);
            frag = getPublicationItemFrag();
            ((Fragment_Edition_SinglePublicationItem)frag).mStub = stub;
            ((Fragment_Edition_SinglePublicationItem)frag).mPosition = position;
            ((Fragment_Edition_SinglePublicationItem)frag).mTotal = getCount();

            ((Fragment_Edition_SinglePublicationItem) frag).mPrevClickListener = mPrevClickListener;
            ((Fragment_Edition_SinglePublicationItem)frag).mNextClickListener = mNextClickListener;
            registeredFragments.put(position, frag);
        } catch (Exception ex) {
            ex.printStackTrace();
            frag = null;
        }
        return frag;
    }

    /**
     * Factory hook for subclasses; getItem casts its result, so an override must return this type.
     */
    public Fragment_Edition_SinglePublicationItem getPublicationItemFrag() {
        return new Fragment_Edition_SinglePublicationItem();
    }

    @Override
    public int getCount() {
        int result = 0;
        try {
            if (mEditionList != null) {
                result = mEditionList.size();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public void updateContent() {
        try {
            int count = registeredFragments.size();
            for (int i = 0; i < count; i++) {
                Fragment frag = registeredFragments.valueAt(i);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The entry is removed before the base destroy, so that positions of destroyed pages drop out
     * of registeredFragments.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            registeredFragments.remove(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.destroyItem(container, position, object);
    }
}
