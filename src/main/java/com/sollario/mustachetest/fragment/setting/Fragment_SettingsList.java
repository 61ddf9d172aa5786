/*
 * Shows the settings menu items as a vertical RecyclerView list. The caller must set mItems and
 * mItemClickListener before the activity is created, because onActivityCreated copies both into a
 * new Adapter_Settings along with the application and the highlight colours. Reassigning these
 * fields afterwards does not reach the adapter.
 */
package com.sollario.mustachetest.fragment.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Settings;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;

import java.util.ArrayList;

public class Fragment_SettingsList extends Fragment_MustacheBasic {

    public ArrayList<AppConfig_MenuItem> mItems;

    public Adapter_Settings mSettingsAdapter;

    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView mSettingsList;

    public View.OnClickListener mItemClickListener;

    public Fragment_SettingsList(){
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // This is null if the layout has no recyclerView id, in which case onActivityCreated
            // builds no adapter.
            mSettingsList = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try{
            if(mSettingsList != null){
                //Setup adapter for the list and pass in a listener to handle clicks.
                mSettingsAdapter = new Adapter_Settings(getActivity());
                mSettingsAdapter.mApplication = mMustacheApplication;
                // Clicks are handled only through this listener, so whatever is set on the
                // fragment at this point is what the rows use.
                mSettingsAdapter.mItemClickListener = mItemClickListener;
                mSettingsAdapter.mItems = mItems;

                // The highlight takes the Default style's header foreground colour, with white as
                // the inverted colour.
                int tintColour = mMustacheApplication.getMixedStyleHandler().getHeaderForegroundColour("Default");
                mSettingsAdapter.mHighlightColour = tintColour;
                mSettingsAdapter.mInvertedHighlightColour = Color.WHITE;

                //Layout Manager
                mLayoutManager = new LinearLayoutManager(getActivity());
                ((LinearLayoutManager)mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
                mSettingsList.setLayoutManager(mLayoutManager);

                //Attach adapter with the list.
                mSettingsList.setAdapter(mSettingsAdapter);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_settings_list;
    }
}
