/*
 * Shows the supplements one page at a time in a ViewPager with left and right arrow buttons. The
 * base class fills mSupplements. This setupSupplements then builds the pager adapter, wires the
 * page-change listener and the arrow clicks, and selects page 0. Every page change goes through
 * updateSelection, which hides the arrow that would move past either end and puts the current
 * supplement's name in the selection text. applyTheme replaces two of the base colours before it
 * styles the arrow buttons.
 */
package com.sollario.mustachetest.fragment.supplements;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.supplements.Adapter_Mixed_Supplements;

public class Fragment_SupplementsContainer_Phone extends Fragment_SupplementsContainer{

    /**
     * Either arrow may be missing from the layout; its text and icon are looked up only when the
     * button is found.
     */
    protected View mLeftButton;
    protected View mRightButton;
    protected TextView mLeftButtonText;
    protected TextView mRightButtonText;
    protected ImageView mLeftButtonIcon;
    protected ImageView mRightButtonIcon;

    protected ViewPager mViewPager;
    protected ViewPager.OnPageChangeListener mPageChangeListener;
    protected Adapter_Mixed_Supplements mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try{
            mLeftButton = rootView.findViewById(R.id.supplements_leftArrow);
            if(mLeftButton != null){
                mLeftButtonText = (TextView) mLeftButton.findViewById(R.id.supplements_leftArrowText);
                mLeftButtonIcon = (ImageView) mLeftButton.findViewById(R.id.supplements_leftArrowIcon);
            }
            mRightButton = rootView.findViewById(R.id.supplements_rightArrow);
            if(mRightButton != null){
                mRightButtonText = (TextView) mRightButton.findViewById(R.id.supplements_rightArrowText);
                mRightButtonIcon = (ImageView) mRightButton.findViewById(R.id.supplements_rightArrowIcon);
            }
            mViewPager = (ViewPager) rootView.findViewById(R.id.supplements_viewPager);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return rootView;
    }

    /**
     * Initalise the Supplements Container
     */
    @Override
    protected void setupSupplements(){
        super.setupSupplements();
        try{
            // The adapter is created only for a non-empty list; otherwise mAdapter stays null and
            // the pager gets a null adapter below.
            if(mSupplements != null && mSupplements.size() > 0){

                //Initalise the new adapter
                mAdapter = new Adapter_Mixed_Supplements(getChildFragmentManager());
                mAdapter.mSupplements = mSupplements;
            }
            if(mViewPager != null){
                //Initalise the page change listener
                mPageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // This is the only callback that acts, so arrows and title follow swipes
                        // as well as arrow clicks.
                        updateSelection(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };
                mViewPager.setOnPageChangeListener(mPageChangeListener);

                // updateSelection(0) is then called directly, so the arrows and title match the
                // first page before any page change is reported.
                mViewPager.setAdapter(mAdapter);

                //Update Selection
                updateSelection(0);
            }

            if(mLeftButton != null){
                mLeftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previousSupplement();
                    }
                });
            }

            if(mRightButton != null){
                mRightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextSupplement();
                    }
                });
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Move to the next supplement page
     */
    protected void nextSupplement(){
        try{
            // Moves one page right with a smooth scroll; the page change that results reaches
            // updateSelection through the listener.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, true);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Move to the previous supplement page
     */
    protected void previousSupplement(){
        try{
            // Mirror of nextSupplement; the left arrow is hidden on page 0, so this is normally
            // reached only from page 1 onward.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1, true);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Update Selected Supplement
     * @param position - Position index
     */
    protected void updateSelection(int position){
        try{
            // With at most one supplement both arrows are hidden and the title text is not set. A
            // null list makes this check throw, and the catch prints it.
            if(mSupplements.size() > 1) {
                //Update arrow buttons
                if (position == 0) {
                    // Example with three supplements: page 0 shows only the right arrow, page 1
                    // shows both, and page 2 shows only the left arrow.
                    mLeftButton.setVisibility(View.GONE);
                    mRightButton.setVisibility(View.VISIBLE);
                } else if (position == mSupplements.size() - 1) {
                    mLeftButton.setVisibility(View.VISIBLE);
                    mRightButton.setVisibility(View.GONE);
                } else {
                    mLeftButton.setVisibility(View.VISIBLE);
                    mRightButton.setVisibility(View.VISIBLE);
                }

                //Update select publication
                mSelectPublicationText.setText(mSupplements.get(position).mPublicationName.toUpperCase());
            }else{
                //Hide Buttons
                mLeftButton.setVisibility(View.GONE);
                mRightButton.setVisibility(View.GONE);
            }



        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void applyTheme(){
        super.applyTheme();
        // Runs after the base applyTheme, so the selection text keeps the header background
        // colour, while the arrows use the app font colour as tint and the app body colour as
        // inverted tint.
        try{
            //Set Text and Background Colours
            mTintColour = mMustacheApplication.mStyleHandler.getAppFontColour();
            mInvertedTint = mMustacheApplication.mStyleHandler.getAppBodyColour();

            if(mMustacheApplication.getMixedStyleHandler() != null){
                mMustacheApplication.getMixedStyleHandler().applyBackground(mLeftButton, 0, mTintColour, false);
                mMustacheApplication.getMixedStyleHandler().applyBackground(mRightButton, 0, mTintColour, false);

                // Arrow text and icons combine the base mTextColour, the app font colour, with the
                // app body colour; all arrow styling is skipped when there is no mixed style
                // handler.
                mLeftButtonText.setTextColor(mMustacheApplication.getMixedStyleHandler().selectorText(mTextColour, mInvertedTint));
                mRightButtonText.setTextColor(mMustacheApplication.getMixedStyleHandler().selectorText(mTextColour, mInvertedTint));

                mMustacheApplication.getMixedStyleHandler().applyImageViewWithTint(mLeftButtonIcon, mTextColour, mInvertedTint);
                mMustacheApplication.getMixedStyleHandler().applyImageViewWithTint(mRightButtonIcon, mTextColour, mInvertedTint);

                mLeftButtonText.setTypeface(mMustacheApplication.getMixedStyleHandler().mAppTypeface);
                mRightButtonText.setTypeface(mMustacheApplication.getMixedStyleHandler().mAppTypeface);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
