/*
 * Settings panel with a single switch for night mode. onCreateView finds the switch, and
 * onActivityCreated shows the state stored in the userPreferences file and forwards later changes
 * to the application.
 */
package com.sollario.mustachetest.fragment.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;

public class Fragment_Setting_NightMode extends Fragment_MustacheBasic {
    protected SwitchCompat mSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            mSwitch = (SwitchCompat) rootView.findViewById(R.id.settings_nightMode_switch);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            if (mSwitch != null) {
                SharedPreferences userPrefs = getActivity().getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                // The stored state is applied before the listener is attached, so restoring it
                // does not call switchNightMode; if the key is absent, the switch shows as off.
                mSwitch.setChecked(userPrefs.getBoolean("isNightMode", false));
                mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            // The new isChecked value is not passed on; each change, on or off,
                            // makes the same switchNightMode call.
                            mMustacheApplication.switchNightMode();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_setting_nightmode;
    }
}
