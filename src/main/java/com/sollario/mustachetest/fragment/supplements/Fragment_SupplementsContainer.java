/*
 * Base screen for the list of supplement publications. It reads the showZones argument, picks
 * which publications count as supplements, applies the header and font colours to the selection
 * text, and logs the view when tracking is on. Subclasses extend setupSupplements and applyTheme
 * to build and style their own list views.
 */
package com.sollario.mustachetest.fragment.supplements;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.object.config.AppConfig_Zone;

import java.util.ArrayList;

public class Fragment_SupplementsContainer extends Fragment_MustacheBasic {

    //Arguments
    public static final String ARGS_SHOW_ZONES = "showZones";

    /**
     * Set only from the ARGS_SHOW_ZONES argument; when true, the first zone's publications are
     * shown whatever zone is selected.
     */
    protected boolean showZones = false;

    protected TextView mSelectPublicationText;
    protected ArrayList<AppConfig_Publication> mSupplements;

    //Style Handler variables
    protected int mTextColour;
    protected int mTintColour;
    protected int mInvertedTint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try{
            mSelectPublicationText = (TextView) rootView.findViewById(R.id.supplements_selectionText);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupSupplements runs before applyTheme because subclasses build their adapters in the
        // first and style them in the second.
        try{
            //Get arguments
            Bundle args = getArguments();
            if(args != null && args.containsKey(ARGS_SHOW_ZONES)){
                showZones = args.getBoolean(ARGS_SHOW_ZONES);
            }

            //Setup the Supplements Section
            setupSupplements();

            //Apply the theme
            applyTheme();

            //Supplement Access
            if(mMustacheApplication.mUsesTracking) {
                //Log the supplements being viewed
                mMustacheApplication.mTrackingHelper.trackViewEditionSupplements();
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Stores the colours in fields that subclass overrides read after calling this method; at this
     * point mInvertedTint holds the header background colour.
     */
    protected void applyTheme(){
        try{
            //Set Text and Background Colours
            mTextColour = mMustacheApplication.mStyleHandler.getAppFontColour();
            mTintColour = mMustacheApplication.mStyleHandler.getHeaderForegroundColour();
            mInvertedTint = mMustacheApplication.mStyleHandler.getHeaderBackgroundColour();

            //Set Textcolour as App Font Colour, Background Colour as Header Background Colour
            mSelectPublicationText.setTextColor(mTextColour);
            mSelectPublicationText.setBackgroundColor(mInvertedTint);

            if(mMustacheApplication.getMixedStyleHandler() != null){
                mSelectPublicationText.setTypeface(mMustacheApplication.getMixedStyleHandler().mAppTypeface);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Initalise the Supplements Container
     */
    protected void setupSupplements(){
        try{
            //Set Publication
            if(showZones){
                mSupplements = mMustacheApplication.mAppConfigRoot.mReader.mZones.get(0).mPublications;
            }else {
                if(mMustacheApplication.mZoneHelper.hasZones()) {
                    AppConfig_Zone selectedZone = mMustacheApplication.mZoneHelper.getSelectedZone();
                    // With no selected zone mSupplements keeps its old value, which is null on
                    // first setup; subclasses check for that.
                    if (selectedZone != null) {
                        mSupplements = selectedZone.mSupplements;
                    }
                }else{
                    //Get Mixed Supplements
                    mSupplements = new ArrayList<>();
                    // Copied into a new list so that removing the first entry below leaves the
                    // reader config list intact; for example [A, B, C] becomes [B, C]. On an empty
                    // list remove(0) throws, the catch prints it, and mSupplements stays empty.
                    mSupplements.addAll(mMustacheApplication.mAppConfigRoot.mReader.mPublications);

                    //Remove the Primary Publication as we do not need this
                    mSupplements.remove(0);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_supplements_container;
    }
}
