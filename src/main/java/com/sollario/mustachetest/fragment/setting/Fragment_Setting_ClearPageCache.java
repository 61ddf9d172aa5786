/*
 * Settings panel whose button asks for confirmation and then deletes the reader's page cache
 * through ReaderManager. Views are looked up in onCreateView and wired in onActivityCreated. A tap
 * calls confirmDeletePageCache, which shows an OK/Cancel dialog, and only its OK button performs
 * the deletion. Network availability is checked twice, once when the button is wired and again
 * when it is tapped. If the connection drops in between, the user gets a short toast instead of
 * the dialog. getLayout chooses between the Neptune template layout and the plain one.
 */
package com.sollario.mustachetest.fragment.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.readersdk.components.statics.ReaderManager;

public class Fragment_Setting_ClearPageCache extends Fragment_MustacheBasic {
    protected Button mClearButton;
    protected TextView mDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            mDescription = (TextView) rootView.findViewById(R.id.settings_description);
            // The button id is the same one the cache panel looks up; the page cache layouts must
            // use it, or mClearButton stays null and the button is left unwired.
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
                // When offline at creation, no listener is set and the button text becomes the
                // offline error, so taps do nothing.
                if (mMustacheApplication.isNetworkAvailable()) {
                    mClearButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                confirmDeletePageCache();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                else {
                    mClearButton.setText(getString(R.string.errors_notAvailableOffline_clearPageCache));
                }

                mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToGeneric(mClearButton);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void confirmDeletePageCache() {
        try {
            // Checked again because the connection may have dropped since the listener was
            // attached in onActivityCreated.
            if (mMustacheApplication.isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(mMustacheApplication.getTranslatedString(R.string.dialog_clearPageCache_title));
                builder.setMessage(mMustacheApplication.getTranslatedString(R.string.dialog_clearPageCache_desc));

                // Deletion runs only from the OK button; Cancel passes a null listener, which
                // simply closes the dialog.
                builder.setPositiveButton(mMustacheApplication.getTranslatedString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            ReaderManager.deletePageCache();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                builder.setNegativeButton(mMustacheApplication.getTranslatedString(android.R.string.cancel), null);

                final Dialog dialog = builder.create();
                // Touches outside the dialog do not dismiss it, so a stray tap cannot close it;
                // only OK, Cancel or the back key can.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.errors_notAvailableOffline_clearPageCache), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        try {
            // Only a non-content edition with a config and templates reaches the switch, where any
            // non-null id maps to the Neptune layout. A null id throws, is logged, and falls
            // through to the plain layout.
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
                        return R.layout.fragment_setting_clearpagecache_neptune;
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return R.layout.fragment_setting_clearpagecache;
    }
}
