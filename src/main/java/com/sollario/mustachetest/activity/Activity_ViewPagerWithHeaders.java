/*
 * Base for activities that page content in a ViewPager under a header. onCreate looks up the pager
 * and, when present, installs a listener that calls the subclass's pageChanged on every page
 * selection. It then reloads the header. Subclasses supply pageChanged and loadContent.
 */
package com.sollario.mustachetest.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.sollario.mustachetest.R;

public abstract class Activity_ViewPagerWithHeaders extends Activity_WithHeader
{
	protected ViewPager 						mViewPager;
	protected ViewPager.OnPageChangeListener	mPageChangeListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			mViewPager = (ViewPager) findViewById(R.id.viewPager);
			if(mViewPager != null)
			{
				mPageChangeListener = new ViewPager.OnPageChangeListener()
				{
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
					{
					}
					
					@Override
					public void onPageSelected(int position)
					{
						try
						{
							pageChanged(position);
							// Runs after pageChanged, so any state the subclass updates for the
							// new page is in place when the header reloads.
							loadHeader();
						}
						catch (Exception ex)
						{
						    ex.printStackTrace();
						}
					}
					
					@Override
					public void onPageScrollStateChanged(int state)
					{
					}
				};
				mViewPager.setOnPageChangeListener(mPageChangeListener);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	protected abstract void pageChanged(int position);
	protected abstract void loadContent();
}
