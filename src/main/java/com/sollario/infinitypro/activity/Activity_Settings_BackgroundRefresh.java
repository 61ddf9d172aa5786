/*
 * Lets the user switch background refresh on or off and pick its interval. Both choices are stored
 * in the "prefsFile" shared preferences and passed to the application's background refresh
 * handler. setupComponents fills the interval spinner from a string array and makes the update
 * button turn the selected label into milliseconds. It also restores the switch from the saved
 * flag. applyTheme stores a typeface and font colour in fields that the spinner adapter reads on
 * every row it draws, so rows use whatever values were last set there.
 */
package com.sollario.infinitypro.activity;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollario.infinitypro.R;

public class Activity_Settings_BackgroundRefresh extends Activity_BasicTitleToolbar {
    //region Views
    protected SwitchCompat mEnableSwitch;
    /**
     * Hint text styled in applyTheme with the app typeface and font colour.
     */
    protected TextView mHintText;
    /**
     * Container whose direct children are enabled or disabled to follow the switch.
     */
    protected ViewGroup mUpdateControls;
    protected Spinner mUpdateInterval;
    protected Button mUpdateButton;
    //endregion

    //region Listeners
    protected CompoundButton.OnCheckedChangeListener mSwitchListener;
    protected View.OnClickListener mUpdateClickListener;
    //endregion

    //region Components
    protected ArrayAdapter<String> mIntervalAdapter;
    //endregion

    //region Style
    protected Typeface mCustomTypeface;
    /**
     * Set in applyTheme and read by the spinner adapter for every collapsed and drop-down row.
     */
    protected int mCustomFontColour;
    //endregion

    @Override
    protected void setupViews()
    {
        super.setupViews();
        try {
            //Retrieve views
            mEnableSwitch = (SwitchCompat) findViewById(R.id.backgroundRefresh_switch);
            mHintText = (TextView) findViewById(R.id.backgroundRefresh_hintText);
            mUpdateControls = (ViewGroup) findViewById(R.id.backgroundRefresh_updateControls);
            mUpdateInterval = (Spinner) findViewById(R.id.backgroundRefresh_updateInterval);
            mUpdateButton = (Button) findViewById(R.id.backgroundRefresh_updateButton);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupComponents()
    {
        super.setupComponents();
        try {
            // The anonymous adapter restyles each collapsed and drop-down row. The casts to
            // TextView require the root of widget_spinner_custom to be a TextView.
            mIntervalAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.widget_spinner_custom, getResources().getStringArray(R.array.backgroundRefresh_updateIntervals)) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTypeface(mCustomTypeface);
                    ((TextView) v).setTextColor(mCustomFontColour);
                    return v;
                }
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setTypeface(mCustomTypeface);
                    ((TextView) v).setTextColor(mCustomFontColour);
                    return v;
                }
            };
            mUpdateInterval.setAdapter(mIntervalAdapter);

            mUpdateClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //Determine the long required for passed choice
                        String choice = (String) mUpdateInterval.getSelectedItem();
                        String[] strings = getResources().getStringArray(R.array.backgroundRefresh_updateIntervals);

                        // The label is compared case-insensitively with the array entries in
                        // order, giving milliseconds. Example: the first entry gives 300000 (5 ×
                        // 60 × 1000, five minutes) and the seventh gives 86400000 (24 × 3600000,
                        // one day). A label matching none leaves the interval at 0.
                        long interval = 0L;
                        if (choice.equalsIgnoreCase(strings[0])) {
                            interval = 300000L;
                        } else if (choice.equalsIgnoreCase(strings[1])) {
                            interval = 600000L;
                        } else if (choice.equalsIgnoreCase(strings[2])) {
                            interval = 1200000L;
                        } else if (choice.equalsIgnoreCase(strings[3])) {
                            interval = 1800000L;
                        } else if (choice.equalsIgnoreCase(strings[4])) {
                            interval = 3600000L;
                        } else if (choice.equalsIgnoreCase(strings[5])) {
                            interval = 7200000L;
                        } else if (choice.equalsIgnoreCase(strings[6])) {
                            interval = 86400000L;
                        }

                        // The interval is stored under "updateInterval", the same key name space
                        // as the "updateEnabled" flag below.
                        SharedPreferences.Editor editor = getSharedPreferences("prefsFile", MODE_PRIVATE).edit();
                        editor.putLong("updateInterval", interval);
                        // commit writes synchronously before the handler is told. The following
                        // cast to int keeps every listed value exact, since the largest, 86400000,
                        // is below Integer.MAX_VALUE.
                        editor.commit();

                        //Call for settings to take effect, immediately
                        proApplication.mBackgroundRefreshHandler.updateBackgroundRefresh((int) interval);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            mUpdateButton.setOnClickListener(mUpdateClickListener);

            mSwitchListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        //Enable or disable all update controls to match the switch
                        int childCount = mUpdateControls.getChildCount();
                        // Each child is toggled separately because setEnabled on a ViewGroup does
                        // not reach its children.
                        for (int i = 0; i < childCount; i++) {
                            mUpdateControls.getChildAt(i).setEnabled(isChecked);
                        }

                        //Toggle updates
                        proApplication.mBackgroundRefreshHandler.toggleBackgroundRefresh(isChecked);

                        //Update prefs
                        SharedPreferences.Editor editor = getSharedPreferences("prefsFile", MODE_PRIVATE).edit();
                        // Saved under "updateEnabled", the key read back below with a default of
                        // true.
                        editor.putBoolean("updateEnabled", isChecked).commit();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            mEnableSwitch.setOnCheckedChangeListener(mSwitchListener);
            SharedPreferences prefs = getSharedPreferences("prefsFile", MODE_PRIVATE);
            // With no saved value the switch starts on.
            boolean switchChecked = prefs.getBoolean("updateEnabled", true);
            mEnableSwitch.setChecked(switchChecked);
            // setChecked fires the listener only when the state changes, so this direct call makes
            // the controls, handler and saved flag match the restored state in every case.
            // buttonView is unused, so null is accepted. When setChecked did change the state, the
            // listener runs twice with the same value.
            mSwitchListener.onCheckedChanged(null, switchChecked);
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
        try {
            // Cached for the adapter's getView and getDropDownView as well as used here.
            mCustomTypeface = proApplication.mStyleHandler.mAppTypeface;
            if(mCustomTypeface != null) {
                mUpdateButton.setTypeface(mCustomTypeface);
                mHintText.setTypeface(mCustomTypeface);
            }

            // Read in every case, unlike the typeface, and shared with the spinner rows.
            mCustomFontColour = proApplication.mStyleHandler.getAppFontColour();
            mHintText.setTextColor(mCustomFontColour);

            //Background colours
            proApplication.mStyleHandler.applyBackground(mUpdateButton, true, false);

            //Text tints
            int invertTint = this.proApplication.mStyleHandler.getInvertedTintColour();
            // Button text selector from the inverted tint and mNavTint.
            mUpdateButton.setTextColor(this.proApplication.mStyleHandler.selectorText(invertTint, mNavTint));
            ColorStateList tintSelector = this.proApplication.mStyleHandler.selectorText(invertTint, mNavTint, mNavTint);
            // Same mutate-and-wrap thumb tinting as the push switch on the main settings screen,
            // so only this switch's thumb is recoloured.
            DrawableCompat.setTintList(DrawableCompat.wrap(mEnableSwitch.getThumbDrawable().mutate()), tintSelector);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout()
    {
        // Layout resource supplying the switch, hint, control group, spinner and button IDs.
        return R.layout.activity_settings_background_refresh;
    }
}
