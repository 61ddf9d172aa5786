/*
 * Reads the zone list from the application's config, remembers the user's chosen zone in shared
 * preferences, and shows a dialog for picking one. getSelectedZone looks up the stored zone name
 * among the configured zones and falls back to the first zone. saveSelectedZone writes that name
 * together with the zone's guid. showZonesSelector builds one button per zone: tapping a button
 * saves that zone and calls zoneChanged, while cancelling the dialog or pressing OK stores the
 * first zone if none is stored yet and then calls noSelection. The dialog is kept in a field so
 * the button listener can dismiss it.
 */
package com.sollario.mustachetest.component.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.mustachetest.widget.TranslatedButton;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

public class ZoneHelper {
    protected MustacheApplication mApplication;
    /**
     * Replaced on every showZonesSelector call, so the row listener dismisses the dialog that was
     * created most recently.
     */
    protected AlertDialog mSelectorDialog;

    /**
     * Key in the "userPreferences" file that holds the chosen zone's publication name.
     */
    protected static final String ARGS_SELECTED_ZONE = "selectedZone";

    public ZoneHelper(MustacheApplication application) {
        mApplication = application;
    }

    public boolean hasZones(){
        boolean result = false;
        try{
            // A null anywhere along the config path, or an empty list, gives false. This is the
            // guard getSelectedZone uses before it reads the list.
            if(mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mReader != null && mApplication.mAppConfigRoot.mReader.mZones != null && mApplication.mAppConfigRoot.mReader.mZones.size() > 0){
                result = true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    public int getZoneCount(){
        try{
            // Returns 0 when any link of the config path is null, or when an exception is caught.
            if(mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mReader != null && mApplication.mAppConfigRoot.mReader.mZones != null){
                return mApplication.mAppConfigRoot.mReader.mZones.size();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }

    public boolean hasSelectedDefaultZone(){
        boolean result = false;
        try{
            SharedPreferences prefs = mApplication.getSharedPreferences("userPreferences",Context.MODE_PRIVATE);
            // Only the key's presence counts, so a stored empty string still reads as a selection.
            result = prefs.contains(ARGS_SELECTED_ZONE);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    public AppConfig_Zone getSelectedZone(){
        try{
            if(hasZones()){
                String publicationGuid = null;

                if(hasSelectedDefaultZone()){
                    SharedPreferences prefs = mApplication.getSharedPreferences("userPreferences",Context.MODE_PRIVATE);
                    publicationGuid =  prefs.getString(ARGS_SELECTED_ZONE,null);
                    // An empty stored value skips the search and falls through to the first zone.
                    if(!TextUtils.isEmpty(publicationGuid)){
                        for(AppConfig_Zone zn: mApplication.mAppConfigRoot.mReader.mZones){
                            // The match is case-insensitive against mPublicationName, which is the
                            // field saveSelectedZone stores. For example, a stored "north" matches
                            // a zone named "North".
                            if(zn.mPublicationName.equalsIgnoreCase(publicationGuid)){
                                return zn;
                            }
                        }
                    }
                }

                // Used when nothing is stored, the stored value is empty, or no zone name matches.
                // With no zones at all, the method returns null instead.
                return getZone(0);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    public AppConfig_Zone getZone(int index){
        try{
            if(mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mReader != null && mApplication.mAppConfigRoot.mReader.mZones != null){
                // An out-of-range index throws, the exception is caught, and null is returned. For
                // example, getZone(3) on a list of three zones gives null.
                return mApplication.mAppConfigRoot.mReader.mZones.get(index);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    public void saveSelectedZone(AppConfig_Zone selectedZone){
        try{
            // Writes two preference files: "prefsFile" gets the guid and the name, and
            // "userPreferences" gets the name under ARGS_SELECTED_ZONE.
            SharedPreferences prefs = mApplication.getSharedPreferences("prefsFile",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("prefsFilePublication",selectedZone.mPublicationGuid);
            editor.putString("prefsFilePublicationName",selectedZone.mPublicationName);
            // commit writes synchronously, so hasSelectedDefaultZone and getSelectedZone see the
            // new value right after this returns.
            editor.commit();

            //Normal store
            SharedPreferences prefsChoices = mApplication.getSharedPreferences("userPreferences",Context.MODE_PRIVATE);
            editor = prefsChoices.edit();
            // The name, not the guid, is stored here, because getSelectedZone matches on
            // mPublicationName.
            editor.putString(ARGS_SELECTED_ZONE, selectedZone.mPublicationName);
            editor.commit();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Expects at least one configured zone. If the config path is null, the exception is caught
     * and no dialog appears.
     */
    public void showZonesSelector(Activity activity, final Listeners.Listener_Zones zonesListener){
        try{
            ScrollView mMenuLayout = new ScrollView(activity);

            float densityScale = StaticUtils.getScreenDensityScale(activity);

            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Density-scaled sizes. For example, a scale of 1.5 gives an 18 px padding and top
            // margin and 75 px rows.
            int defaultPadding = Math.round(12 * densityScale);
            containerParams.topMargin = defaultPadding;
            mMenuLayout.setLayoutParams(containerParams);

            final LinearLayout listView = new LinearLayout(activity);
            boolean mSuppressOkButton = mApplication.getResources().getBoolean(R.bool.buildFlag_zones_suppressOkButton);
            // Bottom padding is added only when the OK button is suppressed; otherwise it is 0.
            listView.setPadding(defaultPadding, defaultPadding, defaultPadding, mSuppressOkButton ? defaultPadding : 0);
            listView.setLayoutParams(containerParams);
            listView.setOrientation(LinearLayout.VERTICAL);

            Typeface typeFace = mApplication.mStyleHandler.mAppTypeface;
            int rowHeight =  Math.round(50 * densityScale);
            int bottomPadding = mApplication.halfMargin;
            int topPadding = mApplication.halfMargin;

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Object tagObj = v.getTag();
                        // Zone rows carry their zone as the tag. Any other view only reports
                        // noSelection and does not dismiss the dialog.
                        if(tagObj instanceof AppConfig_Zone){
                            saveSelectedZone((AppConfig_Zone) tagObj);
                            // mSelectorDialog is assigned before show(), so it is already set by
                            // the time a row can be tapped.
                            mSelectorDialog.dismiss();
                            if(zonesListener != null){
                                zonesListener.zoneChanged();
                            }
                        }else{
                            if(zonesListener != null){
                                zonesListener.noSelection();
                            }
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
            // A single params instance is shared by every row: full width, fixed height,
            // half-margin gap below.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
            layoutParams.bottomMargin = bottomPadding;

            final ArrayList<AppConfig_Zone> zones = mApplication.mAppConfigRoot.mReader.mZones;
            boolean mUseButtonStyleForZones = mApplication.getResources().getBoolean(R.bool.buildFlag_zones_useButtonStyleForZones);

            for(AppConfig_Zone zone: zones){
                TranslatedButton view;
                if(mUseButtonStyleForZones) {
                    view = new TranslatedButton(activity);
                } else {
                    // The borderless style is used unless the build flag asks for regular buttons.
                    view = new TranslatedButton(activity, null, android.R.attr.borderlessButtonStyle);
                }
                view.mTypeFaceAssetPath = mApplication.getString(R.string.customFonts_regular);
                // Removing the transformation shows the zone name exactly as configured, without
                // the button's default capitalisation.
                view.setTransformationMethod(null);
                view.setLayoutParams(layoutParams);
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setPadding(defaultPadding, topPadding, defaultPadding, bottomPadding);
                view.setText(zone.mPublicationName);
                view.setOnClickListener(listener);
                view.setTag(zone);
                view.setTypeface(typeFace);

                listView.addView(view);
            }

            mMenuLayout.addView(listView);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(mMenuLayout);
            builder.setTitle(mApplication.getTranslatedString(R.string.zones_selectYourZone));
            // Runs on back press or outside touch, which is possible only while the dialog is
            // cancelable.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try{
                        // Stores the first zone when none is stored yet, so later
                        // hasSelectedDefaultZone calls return true.
                        if(!hasSelectedDefaultZone()){
                            saveSelectedZone(zones.get(0));
                        }
                        dialog.dismiss();
                        if(zonesListener != null){
                            zonesListener.noSelection();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            boolean mDismissOnTouchOutside = mApplication.getResources().getBoolean(R.bool.buildFlag_zones_dismissOnTouchOutside);
            // When the flag is false, the dialog cannot be cancelled, so the user must tap a zone
            // or press OK, if that button is shown.
            builder.setCancelable(mDismissOnTouchOutside);
            if(!mSuppressOkButton){
                builder.setPositiveButton(mApplication.getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            // Same rule as cancelling: store zone 0 only when nothing is stored,
                            // then report noSelection.
                            if(!hasSelectedDefaultZone()){
                                saveSelectedZone(zones.get(0));
                            }
                            if(zonesListener != null){
                                zonesListener.noSelection();
                            }
                            dialog.dismiss();

                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
            mSelectorDialog = builder.create();
            mSelectorDialog.show();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
