/*
 * Base pager adapter for mixed content. Pages come from mItems, and live fragments are kept in
 * registeredFragments by position, removed again when the pager destroys them. Subclasses fill the
 * map as they create pages. The fan-out methods here walk that map to push header size changes, or
 * a loading cancel, to the pages that handle them.
 */
package com.sollario.mustachetest.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.sollario.infinitypro.fragment.content.section.Fragment_Section;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners;

import java.util.ArrayList;

public abstract class Adapter_Mixed_Content extends FragmentStatePagerAdapter
{
	protected MustacheApplication mApplication = MustacheApplication.getInstance();

	/**
	 * Null means no pages, and getCount reports zero.
	 */
	public ArrayList<?> mItems;

	protected SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

	protected int mHeaderHeight;
	protected int mToolbarHeight;

	/**
	 * Read once, when the adapter is built, from the shared application instance.
	 */
	protected boolean isTablet = mApplication.isTablet();

	public Adapter_Mixed_Content(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public int getCount()
	{
		try
		{
			if (mItems != null)
				return mItems.size();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return 0;
	}

	/**
	 * Does nothing here; subclasses override it to reload their live pages.
	 */
	public void updateContent()
	{

	}

	public void updateForHeader(int height, int actionbarHeight)
	{
		try
		{
			mHeaderHeight = height;
			mToolbarHeight = actionbarHeight;

			int totalFrags = registeredFragments.size();

			for (int i = 0; i < totalFrags; i++)
			{
				Fragment frag = registeredFragments.valueAt(i);
				if (frag instanceof Listeners.Listener_HeaderChanged)
				{
					Listeners.Listener_HeaderChanged fragLoaded = (Listeners.Listener_HeaderChanged) frag;
					// Only the header height is passed to the pages; the toolbar height stays in
					// mToolbarHeight.
					fragLoaded.headerLoaded(height);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		try
		{
			// Removing the entry before the base class destroys the fragment keeps the map limited
			// to pages the pager still holds.
			registeredFragments.remove(position);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		super.destroyItem(container, position, object);
	}

	public void cancelSectionLoading(boolean isCancelled)
	{
		try
		{
			if (registeredFragments != null)
			{
				int total = registeredFragments.size();
				if (total > 0)
				{
					for (int i = 0; i < total; i++)
					{
						// Looks the fragment up by key rather than with valueAt; both reach the
						// same entry.
						int key = registeredFragments.keyAt(i);
						Fragment fragment = registeredFragments.get(key);

						if (fragment instanceof Fragment_Section)
						{
							Fragment_Section sectionFrag = (Fragment_Section) fragment;
							sectionFrag.cancelLoading(isCancelled);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
