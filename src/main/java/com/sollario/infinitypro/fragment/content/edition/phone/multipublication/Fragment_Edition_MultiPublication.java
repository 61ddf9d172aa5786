/*
 * Builds a publication screen with a highlighted primary edition above a horizontal row of
 * editions, building on the single-publication highlight fragment. assignViews finds the "more"
 * button, keylines, title and tap-to-read button, initializeFragment attaches their click
 * handlers, and applyTheme colours them from the application's style handler. The "more" button
 * starts a holder activity that shows the archive for the primary edition's publication, using
 * request code 1987. When onActivityResult here receives RESULT_OK with an EditionStub under
 * "edition", it opens that edition. Swipe-to-refresh is turned off for this screen.
 */
package com.sollario.infinitypro.fragment.content.edition.phone.multipublication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_MultiPublication;
import com.sollario.infinitypro.component.ItemOffsetDecoration;
import com.sollario.infinitypro.fragment.content.edition.phone.singlepublicationhighlight.Fragment_Edition_SinglePublicationHighlight;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_EditionArchivePro;
import com.sollario.readersdk.components.objects.EditionStub;

public class Fragment_Edition_MultiPublication extends Fragment_Edition_SinglePublicationHighlight
{
    /**
     * Opens mPrimaryEditionStub when tapped.
     */
    protected Button mPrimaryEditionTapToRead;

    //LAYOUT
    protected View mMoreButton;
    /**
     * Thin divider views above and below the archive row, tinted with the tint colour in
     * applyTheme.
     */
    protected View mPrimaryArchiveKeylineTop,mPrimaryArchiveKeylineBottom;

    //TEXT
    protected TextView mTodaysEdition;

    @Override
    protected void assignViews() {
        super.assignViews();

        try
        {
            // These views are searched only inside mArchiveContent, so they stay null without that
            // container, and later null checks skip them.
            if(mArchiveContent != null)
            {
                mMoreButton = mArchiveContent.findViewById(R.id.editionContent_moreButton);
                mPrimaryArchiveKeylineTop = mArchiveContent.findViewById(R.id.editionContent_keylineTop);
                mPrimaryArchiveKeylineBottom = mArchiveContent.findViewById(R.id.editionContent_keylineBottom);
            }

            mTodaysEdition = (TextView)rootView.findViewById(R.id.editionContent_primaryEdition_title);
            mPrimaryEditionTapToRead = (Button)rootView.findViewById(R.id.editionContent_primaryEdition_tapToRead);

            if(mPrimaryEditionTitle != null)
            {
                // Makes the primary edition title visible, whatever visibility the superclass gave
                // it.
                mPrimaryEditionTitle.setVisibility(View.VISIBLE);
            }

            // Turns off pull-to-refresh for this screen.
            if(mSwipeRefresh != null) {mSwipeRefresh.setEnabled(false);}
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    protected void initializeFragment() {
        // Listeners are attached after the superclass setup and use the views found in
        // assignViews.
        super.initializeFragment();

        try
        {
            if(mMoreButton != null)
            {
                mMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            openPrimaryArchive();
                        }
                        catch (Exception ex){ex.printStackTrace();}
                    }
                });
            }

            if(mPrimaryEditionTapToRead != null)
            {
                mPrimaryEditionTapToRead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Passes the stub held by the superclass as it is at the time of the
                            // tap.
                            openEdition (mPrimaryEditionStub, -1);
                        }
                        catch (Exception ex){ex.printStackTrace();}
                    }
                });
            }

            if(mHorizontalDivider != null) {mHorizontalDivider.hideBars(false);}
        }
        catch (Exception ex){ex.printStackTrace();}
    }


    /**
     * Does nothing while no primary edition stub is set, so an early tap on "more" is ignored.
     */
    protected void openPrimaryArchive()
    {
        try
        {
            if(mPrimaryEditionStub != null)
            {
                openArchive(mPrimaryEditionStub.mPubGuid);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Puts the archive fragment's class name, the localized archive title and the publication GUID
     * into the intent as extras for the holder activity.
     */
    protected void openArchive(String pubGuid)
    {
        try
        {
            Intent intent = new Intent(getActivity(), Activity_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_EditionArchivePro.class.getName());
            intent.putExtra("fragmentTitle", getResources().getString(R.string.reader_archive));
            intent.putExtra("PUBLICATIONGUID", pubGuid);
            // Started from the host activity rather than the fragment, so the result is delivered
            // to the activity with request code 1987.
            getActivity().startActivityForResult(intent, 1987);
        }
        catch (Exception ex){ex.printStackTrace();}
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are not RESULT_OK, or that carry no data, are ignored.
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            try
            {
                Bundle extras = data.getExtras();

                if(extras != null)
                {
                    Parcelable file = extras.getParcelable("edition");
                    // The instanceof check also rejects a missing "edition" extra, because
                    // getParcelable then returns null.
                    if (file instanceof EditionStub) {
                        EditionStub editionStub = (EditionStub) file;
                        openEdition(editionStub, -1);
                    }
                }
            }
            catch (Exception ex){ex.printStackTrace();}
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        try
        {
            // Returns before reading any colour when there is no style handler, which leaves the
            // superclass theme in place.
            if(application == null || application.mStyleHandler == null) {return;}

            int headerBackgroundColour = application.mStyleHandler.getHeaderBackgroundColour();
            int mTintColour = application.mStyleHandler.getTintColour();

            // instanceof is false for null and for any view that is not a TextView, so such a
            // "more" view gets no text styling.
            if(mMoreButton instanceof TextView)
            {
                ((TextView)mMoreButton).setTypeface(mTypeface);
                ((TextView)mMoreButton).setTextColor( application.mStyleHandler.selectorText(mTintColour, headerBackgroundColour));
            }

            if(mPrimaryArchiveKeylineTop != null) {mPrimaryArchiveKeylineTop.setBackgroundColor(mTintColour);}
            if(mPrimaryArchiveKeylineBottom != null) {mPrimaryArchiveKeylineBottom.setBackgroundColor(mTintColour);}

            if(mPrimaryEditionTapToRead != null)
            {
                // The selector is built from the header background and tint colours, and
                // getShouldApplyButtonBorder decides whether it has a border.
                Drawable mBackgroundColour = application.mStyleHandler.selectorBackgroundColor(
                        headerBackgroundColour,
                        mTintColour,getShouldApplyButtonBorder());

                if(mBackgroundColour != null) {
                    // setBackground exists only from API 16 (JELLY_BEAN); older devices fall back
                    // to the deprecated setBackgroundDrawable.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        mPrimaryEditionTapToRead.setBackground(mBackgroundColour);
                    } else {
                        mPrimaryEditionTapToRead.setBackgroundDrawable(mBackgroundColour);
                    }
                }
                mPrimaryEditionTapToRead.setTextColor( application.mStyleHandler.selectorText(mTintColour, headerBackgroundColour));
                mPrimaryEditionTapToRead.setTypeface(mTypeface);
            }

            if(mPrimaryEditionDownloadButton != null)
            {
                // The download button gets the same selector style, text colour and typeface as
                // the tap-to-read button.
                Drawable mBackgroundColour = application.mStyleHandler.selectorBackgroundColor(
                        headerBackgroundColour,
                        mTintColour,getShouldApplyButtonBorder());

                if(mBackgroundColour != null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        mPrimaryEditionDownloadButton.setBackground(mBackgroundColour);
                    } else {
                        mPrimaryEditionDownloadButton.setBackgroundDrawable(mBackgroundColour);
                    }
                }
                mPrimaryEditionDownloadButton.setTextColor( application.mStyleHandler.selectorText(mTintColour, headerBackgroundColour));
                mPrimaryEditionDownloadButton.setTypeface(mTypeface);
            }

            if(mTodaysEdition != null)
            {
                mTodaysEdition.setTextColor(mTintColour);
                mTodaysEdition.setTypeface(mTypeface);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * A subclass can return false here to drop the border from both button backgrounds.
     */
    protected boolean getShouldApplyButtonBorder()
    {
        return true;
    }

    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter() {
        return new Adapter_EditionContent_MultiPublication(application);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_edition_multipublication;
    }

    @Override
    public void setupLayoutManager() {
        try
        {
            // Creates and attaches a horizontal manager itself without calling super, so the
            // superclass setup is replaced.
            mLayoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager)mLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);

            mRecyclerView.setLayoutManager(mLayoutManager);
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    protected void setGridViewSpacing() {
        try
        {
            // Converts 4dp to pixels; at a density of 3.0 this gives 12px.
            int spacing = (int)(4 * (getActivity().getResources().getDisplayMetrics().density));

            // The second offset is 0, so the horizontal row gets only the first offset.
            mRecyclerView.addItemDecoration(new ItemOffsetDecoration(spacing,0,false));
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    protected void trackPage() {
        try
        {
            // Tracking is skipped without a handler or publication name, and during a core
            // refresh.
            if(application.mTrackingHandler != null && !TextUtils.isEmpty(mPublicationName) && !mIsCoreRefresh)
            {
                application.mTrackingHandler.trackViewHomePage(mPublicationName);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

}
