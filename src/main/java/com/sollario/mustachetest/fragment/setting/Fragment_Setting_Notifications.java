package com.sollario.mustachetest.fragment.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.sollario.infinitypro.component.push.InfinityPushSuiteSDK;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;

/**
 * Push notifications on or off. Switching on registers the device as the opt-in at start-up does
 * (asking for the phone-state permission first where needed); switching off unregisters it. The
 * choice is the push SDK's user preference.
 */
public class Fragment_Setting_Notifications extends Fragment_MustacheBasic {

    public boolean mIsLoadedAsFragment = false;
    protected SwitchCompat mSwitch;

    public Fragment_Setting_Notifications() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            // The switch is null if the layout lacks it, and onActivityCreated then does nothing.
            // A wrong view type is caught and logged.
            mSwitch = (SwitchCompat) rootView.findViewById(R.id.settings_notifications_switch);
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
                mSwitch.setText(mMustacheApplication.getTranslatedString(R.string.settings_notifications_title));
                mSwitch.setTextColor(mMustacheApplication.getMixedStyleHandler().getAppFontColour());
                // Set before the listener is attached, so showing the stored state does not
                // register or unregister.
                mSwitch.setChecked(InfinityPushSuiteSDK.checkContentsOfUserPreference(mMustacheApplication));
                mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            if (isChecked) {
                                // Switching on only goes through requestContactsPermission, as the
                                // start-up opt-in does. The preference is not written here.
                                mMustacheApplication.requestContactsPermission(getActivity());
                            }
                            else {
                                // The preference is written first, so "off" is kept even if
                                // unregistering throws.
                                InfinityPushSuiteSDK.setUserPreference(mMustacheApplication, false);
                                InfinityPushSuiteSDK.unregisterDevice(mMustacheApplication, mMustacheApplication.mOperatingSystem, null);
                            }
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

    /**
     * The phone-state permission asked for on switching on (190), handed on by the activity: once
     * it is granted, the device registers.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Only request 190 with its first result granted counts. A denial or an empty result,
            // as from a cancelled request, does nothing, and the switch stays on.
            if (requestCode == 190 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Called again now that the permission is held, so this time it goes on to
                // register.
                mMustacheApplication.requestContactsPermission(getActivity());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_setting_notifications;
    }
}
