/*
 * Supplies a FragmentStatePagerAdapter with one Fragment_Photo per Multimedia entry in mImages,
 * handing each fragment its media item when it is created.
 */
package com.sollario.infinitypro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sollario.infinitypro.fragment.Fragment_Photo;
import com.sollario.infinitypro.object.Multimedia;

import java.util.ArrayList;

public class Adapter_PhotoGallery extends FragmentStatePagerAdapter {

	public ArrayList<Multimedia> mImages;

	public Adapter_PhotoGallery(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment_Photo photoFragment = null;

		try
		{
			photoFragment = new Fragment_Photo();
			// The media item is assigned straight to the fragment's field. For a bad position or a
			// null list, getItem logs the error and returns null.
			photoFragment.mMedia = mImages.get(position);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			photoFragment = null;
		}

		return photoFragment;
	}

	@Override
	public int getCount() {

		int amount = 0;

		try
		{
			// A null list counts as zero pages.
			if(mImages != null)
			{
				amount = mImages.size();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return amount;
	}
}
