/*
 * Supplies a view pager with one Fragment_Image per entry of mImages, giving each fragment its
 * image and the shared click listener. Each created fragment is kept in mImageMap under its page
 * position and removed again in destroyItem, so the map holds only pages the pager still has
 * alive. getFragment and updateSelectedAndPreviews read that map to reach a live page.
 */
package com.sollario.mustachetest.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.mustachetest.fragment.Fragment_Image;
import com.sollario.mustachetest.object.Image;

import java.util.ArrayList;

public class Adapter_ImageGallery extends FragmentStatePagerAdapter
{
	/**
	 * Must be set before the pager asks for pages; getCount treats null as zero pages.
	 */
	public ArrayList<Image> mImages;
	public int mSelectedPosition = 0;
	public View.OnClickListener mImageClick;
    public SparseArray<Fragment_Image> mImageMap = new SparseArray<Fragment_Image>();

	public Adapter_ImageGallery(FragmentManager fm, View.OnClickListener imageClickListener)
	{
		super(fm);
		mImageClick = imageClickListener;
	}

    @Override
    public Fragment getItem(int pos)
    {
        try
        {
            Image image = mImages.get(pos);
            Fragment_Image frag;

            // A null entry still yields a blank fragment, so the page count stays in step with the
            // list.
            if (image != null)
            {
                frag = new Fragment_Image();
                frag.mImage = image;
                frag.mImageClick = mImageClick;
            }
            else
            {
                frag = new Fragment_Image();
            }

            mImageMap.put(pos, frag);
            return frag;
        }
        catch (Exception ex)
        {
            // Any failure, such as a position past the end of the list, is printed and the page
            // comes back null.
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
        // Keeps the map in step with the pager so that a destroyed page is not reached later
        // through getFragment.
        mImageMap.remove(position);
    }

	@Override
	public int getCount()
	{
		return mImages != null ? mImages.size() : 0;
	}

    public Fragment_Image getFragment(int key)
    {
        return mImageMap.get(key);
    }

    public void updateSelectedAndPreviews(int position)
    {
        // Only a page the pager currently holds can be marked. For a position never created or
        // already destroyed nothing changes, not even mSelectedPosition.
        Fragment_Image currImg = getFragment(position);

        if (currImg != null)
        {
            mSelectedPosition = position;
            currImg.isSelected = true;
            currImg.updateContent();
        }
    }
}
