/*
 * Provides a TabLayout whose tabs come from pager titles or a string list. Empty labels, repeated
 * labels and the label equal to mIgnoreType are skipped. After each setup, a custom typeface and
 * optional text size are applied to every tab's text. updateTabStyle is re-run whenever the
 * typeface or size changes, so tabs keep their style in whatever order these calls come.
 */
package com.sollario.infinitypro.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TypefaceTabLayout extends TabLayout
{
    /**
     * Holds the tabs added by the last setup call, in the order they appear.
     */
    public ArrayList<Tab> mTabs;
    protected Typeface mTypeface;
    /**
     * Zero means no size has been set, and tabs keep their default text size.
     */
    protected float mTextSize = 0;
    /**
     * Must be set before a setup call to take effect; tabs whose label equals it are left out.
     */
    public String mIgnoreType;

    public TypefaceTabLayout(Context context)
    {
        super(context);
    }

    public TypefaceTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TypefaceTabLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager)
    {
        try
        {
            removeAllTabs();
            mTabs = new ArrayList<Tab>();

            PagerAdapter adapter = viewPager.getAdapter();
            ArrayList<CharSequence> existingTabs = new ArrayList<CharSequence>();

            int count = adapter.getCount();
            for (int i = 0; i < count; i++)
            {
                CharSequence pageTitle  = adapter.getPageTitle(i);
                // Keeps a title only if it is non-empty, not seen before and not equal to
                // mIgnoreType. For example, titles "News", "", "News", "Puzzles" with mIgnoreType
                // "Puzzles" give a single "News" tab.
                if ((!TextUtils.isEmpty(pageTitle)) && (!existingTabs.contains(pageTitle)) && ((TextUtils.isEmpty(mIgnoreType)) || ((!TextUtils.isEmpty(mIgnoreType)) && (!mIgnoreType.equals(pageTitle)))))
                {
                    Tab tab = newTab();
                    addTab(tab.setText(pageTitle));
                    mTabs.add(tab);
                    existingTabs.add(pageTitle);
                }
            }
            mTabs.trimToSize();
            updateTabStyle();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds tabs from plain strings with the same filtering as setupWithViewPager, so no
     * ViewPager is attached.
     */
    public void setupWithArray(ArrayList<String> items)
    {
        try
        {
            removeAllTabs();
            mTabs = new ArrayList<Tab>();

            ArrayList<CharSequence> existingTabs = new ArrayList<CharSequence>();

            for (String item : items)
            {
                if ((!TextUtils.isEmpty(item)) && (!existingTabs.contains(item)) && ((TextUtils.isEmpty(mIgnoreType)) || ((!TextUtils.isEmpty(mIgnoreType)) && (!mIgnoreType.equals(item)))))
                {
                    Tab tab = newTab();
                    addTab(tab.setText(item));
                    mTabs.add(tab);
                    existingTabs.add(item);
                }
            }
            mTabs.trimToSize();
            updateTabStyle();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void setTypeface(Typeface typeface)
    {
        try
        {
            mTypeface = typeface;
            updateTabStyle();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Values of zero or below are ignored, and any earlier size is kept.
     */
    public void setTextSize(float textSize)
    {
        try
        {
            if (textSize > 0)
            {
                mTextSize = textSize;
                updateTabStyle();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing until a typeface has been set, so a text size on its own is not applied. It
     * assumes the layout's first child holds one view per tab and that each tab view's second
     * child is its text view. Any other structure raises an exception, which is caught and
     * printed.
     */
    protected void updateTabStyle()
    {
        try
        {
            if (mTypeface != null)
            {
                int length = getTabCount();
                if (length > 0)
                {
                    ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);
                    for (int i = 0; i < length; i++)
                    {
                        View childView = slidingTabStrip.getChildAt(i);
                        if (childView != null)
                        {
                            AppCompatTextView view = (AppCompatTextView) ((ViewGroup) childView).getChildAt(1);

                            if (mTextSize > 0)
                            {
                                view.setTextSize(mTextSize);
                            }
                            view.setTypeface(mTypeface, Typeface.NORMAL);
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
