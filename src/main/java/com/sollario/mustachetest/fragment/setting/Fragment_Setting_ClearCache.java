/*
 * Settings panel with a description and one button that empties the app cache through the
 * application's cache helper. onCreateView looks up both views in the root view returned by the
 * base class. onActivityCreated runs later, so it can colour the description and wire the button
 * using the views already found. The click handler is attached only if the network is available at
 * that moment; when offline, the button shows an error text instead and does nothing when tapped.
 * getLayout picks the template-specific layout or falls back to the plain one.
 */
package com.sollario.mustachetest.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;

public class Fragment_Setting_ClearCache extends Fragment_MustacheBasic {
    protected Button mClearButton;
    protected TextView mDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            // Either view may be absent from the chosen layout; findViewById then gives null,
            // which the null checks in onActivityCreated allow for.
            mDescription = (TextView) rootView.findViewById(R.id.settings_description);
            mClearButton = (Button) rootView.findViewById(R.id.settings_clearCache_clearButton);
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
            int invertedTintColour = mMustacheApplication.getMixedStyleHandler().getAppFontColour();
            if (mDescription != null) {
                mDescription.setTextColor(invertedTintColour);
            }

            if (mClearButton != null) {
                // Network state is read only once, here, so coming online later does not attach
                // the listener until the fragment is created again.
                if (mMustacheApplication.isNetworkAvailable()) {
                    mClearButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                mMustacheApplication.mCacheHelper.clearCache(getActivity());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                else {
                    mClearButton.setText(getString(R.string.errors_notAvailableOffline_clearCache));
                }

                mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToGeneric(mClearButton);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        try {
            // Content editions, or a missing config or template set, skip the switch and use the
            // plain layout. A null template id makes the switch throw; the catch logs it and the
            // plain layout is returned as well. Every other id, named or not, gives the Neptune
            // layout.
            if (!mMustacheApplication.mIsContentEdition && mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mTemplates != null) {
                String templateId;
                if (mMustacheApplication.isPhone) {
                    templateId = mMustacheApplication.mAppConfigRoot.mTemplates.mPhone;
                }
                else {
                    templateId = mMustacheApplication.mAppConfigRoot.mTemplates.mTablet;
                }

                switch (templateId) {
                    case "Neptune":
                    default: {
                        return R.layout.fragment_setting_clearcache_neptune;
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return R.layout.fragment_setting_clearcache;
    }
}
