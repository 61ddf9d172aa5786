/*
 * Shows the supplement publications one page at a time in a swipeable pager, with left and right
 * arrow buttons that step to the neighbouring page. onCreateView finds the arrows and the pager in
 * the inflated layout. setupSupplements builds the pager adapter from the inherited mSupplements
 * list, then wires up a page-change listener and the arrow clicks; any view still null is skipped.
 * Every page change, whether from a swipe or an arrow, goes through updateSelection, which labels
 * each arrow with the neighbouring supplement's name and hides the arrow at either end. applyTheme
 * styles both arrows from the application's style handler.
 */
package com.sollario.mustachetest.fragment.supplements.vulcan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.supplements.Adapter_Mixed_Supplements;

public class Fragment_SupplementsContainer_Vulcan_Phone extends Fragment_SupplementsContainer_Vulcan
{
    /**
     * Created only when mSupplements has at least one entry; otherwise it stays null and the pager
     * is given a null adapter.
     */
    protected Adapter_Mixed_Supplements mAdapter;
    protected ViewPager mViewPager;
    /**
     * Their labels and visibility are rewritten by updateSelection on every page change.
     */
    protected Button mLeftButton, mRightButton;

    protected ViewPager.OnPageChangeListener mPageChangeListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class inflates the layout. A failed cast below is printed and leaves that
        // field, and any looked up after it, unset.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try
        {
            mLeftButton = (Button) rootView.findViewById(R.id.supplements_leftArrow);
            mRightButton = (Button) rootView.findViewById(R.id.supplements_rightArrow);
            mViewPager = (ViewPager) rootView.findViewById(R.id.supplements_viewPager);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return rootView;
    }

    @Override
    protected void setupSupplements()
    {
        // The base setup runs before the supplements list is read to build the adapter.
        super.setupSupplements();

        try
        {
            if(mSupplements != null && mSupplements.size() > 0)
            {
                // The adapter gets this fragment's child fragment manager, the one for fragments
                // nested inside it. It shares the same list object, so pager positions are indexes
                // into mSupplements.
                mAdapter = new Adapter_Mixed_Supplements(getChildFragmentManager());
                mAdapter.mSupplements = mSupplements;
            }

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
                            updateSelection(position);
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state)
                    {
                    }
                };
                // The listener is attached before the adapter, so every later swipe or arrow tap
                // passes through updateSelection.
                mViewPager.setOnPageChangeListener(mPageChangeListener);
                mViewPager.setAdapter(mAdapter);

                // The first page is labelled here directly rather than waiting for a page-selected
                // callback.
                updateSelection(0);
            }

            // updateSelection hides the left arrow on page 0, so a tap here never asks for page
            // -1.
            if(mLeftButton != null)
            {
                mLeftButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            previousSupplement();
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            if(mRightButton != null)
            {
                mRightButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            nextSupplement();
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void nextSupplement()
    {
        try
        {
            // Smooth-scrolls one page right. The right arrow is hidden on the last page, so this
            // normally runs only when a next page exists.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void previousSupplement()
    {
        try
        {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sets both arrows from the position. With 4 supplements: position 0 hides left and labels
     * right with item 1's name; position 3 hides right and labels left "< " plus item 2's name;
     * position 2 labels left with item 1 and right with item 3.
     */
    protected void updateSelection(int position)
    {
        try
        {
            // With zero or one supplement there is nowhere to move, so both arrows are hidden.
            if(mSupplements.size() > 1)
            {
                if (position == 0)
                {
                    mLeftButton.setVisibility(View.GONE);
                    mRightButton.setVisibility(View.VISIBLE);
                    mRightButton.setText(mSupplements.get(1).mPublicationName + " >");
                }
                else if(position == mSupplements.size() - 1)
                {
                    mLeftButton.setVisibility(View.VISIBLE);
                    mRightButton.setVisibility(View.GONE);
                    mLeftButton.setText("< " + mSupplements.get(mSupplements.size() - 2).mPublicationName);
                }
                else
                {
                    mLeftButton.setVisibility(View.VISIBLE);
                    mRightButton.setVisibility(View.VISIBLE);
                    mLeftButton.setText("< " + mSupplements.get(position - 1).mPublicationName);
                    mRightButton.setText(mSupplements.get(position + 1).mPublicationName + " >");
                }
            }
            else
            {
                mLeftButton.setVisibility(View.GONE);
                mRightButton.setVisibility(View.GONE);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void applyTheme()
    {
        super.applyTheme();

        try
        {
            // Both arrows get the same styling: a background from the font colour, text colours
            // from a selector built from the font and body colours, and the app typeface.
            int foreColour = mMustacheApplication.mStyleHandler.getAppFontColour();
            int backColour = mMustacheApplication.mStyleHandler.getAppBodyColour();

            mMustacheApplication.mStyleHandler.applyBackground(mLeftButton, 0, foreColour, false);
            mMustacheApplication.mStyleHandler.applyBackground(mRightButton, 0, foreColour, false);

            mLeftButton.setTextColor(mMustacheApplication.mStyleHandler.selectorText(foreColour, backColour));
            mRightButton.setTextColor(mMustacheApplication.mStyleHandler.selectorText(foreColour, backColour));

            mLeftButton.setTypeface(mMustacheApplication.mStyleHandler.mAppTypeface);
            mRightButton.setTypeface(mMustacheApplication.mStyleHandler.mAppTypeface);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
