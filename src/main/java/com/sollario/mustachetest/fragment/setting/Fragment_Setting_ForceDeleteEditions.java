/*
 * Settings panel for choosing after how many days downloaded editions are force-cleared, and for
 * then offering to clear them at once. A tap on the delay button opens showForceClearOptions, a
 * dialog of radio buttons whose checked index is kept in mForceClearOption and saved through the
 * cache helper on OK. Saving can chain into promptUserToClearNow and then
 * promptUserToClearEditionsWithoutTimestamps. Each of these prompts can be suppressed by a
 * do-not-show-again checkbox stored in a SharedPreferences file. The prompts share
 * mDontShowThisAgain, which points at the checkbox of the prompt inflated most recently, so
 * setDontShow must run before the next prompt is built.
 */
package com.sollario.mustachetest.fragment.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.widget.TranslatedRadioButton;
import com.sollario.readersdk.components.statics.ReaderManager;

public class Fragment_Setting_ForceDeleteEditions extends Fragment_MustacheBasic {
    /**
     * Preference file and keys for the two suppressible prompts; each key holds true once the user
     * ticked the checkbox and then pressed either button of that prompt.
     */
    protected static final String FILE_DONTSHOW = "dontShowPrompts";
    protected static final String PREFS_DONTSHOW_CLEARNOW = "dontShowClearNow";
    protected static final String PREFS_DONTSHOW_OLDEDITIONS = "dontShowOldEditionsPrompt";

    protected Button mDelayButton;
    protected TextView mDescription;
    /**
     * Labels loaded and localised on each opening of the options dialog; a label's position in the
     * array is its option index.
     */
    protected String[] delayOptions;
    protected CheckBox mDontShowThisAgain;
    /**
     * Index of the selected delay option. It is set from the saved value when the dialog opens and
     * updated whenever a radio button is checked. promptUserToClearNow also uses it to index the
     * day counts.
     */
    protected int mForceClearOption;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            mDescription = (TextView) rootView.findViewById(R.id.settings_description);
            mDelayButton = (Button) rootView.findViewById(R.id.forceClear_delayButton);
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

            if (mDelayButton != null) {
                mDelayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showForceClearOptions();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToGeneric(mDelayButton);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showForceClearOptions() {
        try {
            delayOptions = getResources().getStringArray(R.array.forceClear_delayOptions);
            if (delayOptions != null) {
                int length = delayOptions.length;
                // An empty array leaves the method without showing any dialog.
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        // Each label has the English word Days swapped for its translation, and
                        // the full label is looked up again when its radio button is created.
                        delayOptions[i] = delayOptions[i].replace("Days", mMustacheApplication.getTranslatedString("Days"));
                    }

                    // Row height is 50 density-independent pixels converted to pixels; for
                    // example, with a scale of 1.5, Math.round(75.0) gives 75 px.
                    int itemHeight = Math.round(50 * mScreenDensityScale);
                    LinearLayout container = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    container.setLayoutParams(layoutParams);

                    RadioGroup scroller = new RadioGroup(getActivity());
                    scroller.setOrientation(LinearLayout.VERTICAL);
                    container.addView(scroller);
                    LinearLayout.LayoutParams scrollerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The radio group gets twice the app margin on each side and each button
                    // inside it gets one more, so the options sit inset from the dialog edges.
                    scrollerLayoutParams.leftMargin = mMustacheApplication.fullMargin * 2;
                    scrollerLayoutParams.rightMargin = mMustacheApplication.fullMargin * 2;
                    scroller.setLayoutParams(scrollerLayoutParams);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setView(container);

                    dialogBuilder.setMessage(mMustacheApplication.getTranslatedString(R.string.forceClear_dialog_message));

                    // Cancel only dismisses; a newly checked index stays in mForceClearOption but
                    // is not passed to the cache helper.
                    dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    // OK saves the current index even when nothing was changed. Index 3 skips the
                    // clear-now prompt; every other index goes on to it.
                    dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                mMustacheApplication.mCacheHelper.setSelectedForceClearOption(mForceClearOption);
                                if (mForceClearOption != 3) {
                                    promptUserToClearNow();
                                }

                                dialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    Typeface typeFace = mMustacheApplication.mStyleHandler.mAppTypeface;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
                    params.leftMargin = mMustacheApplication.fullMargin;
                    params.rightMargin = mMustacheApplication.fullMargin;
                    // The font asset path is handed to each TranslatedRadioButton in addition to
                    // the typeface set directly on it.
                    final String typeFacePath = mApplication.getString(R.string.customFonts_regular);

                    // The listener is attached before the buttons are added and checked, so the
                    // initial check below also fires it and sets mForceClearOption from the
                    // button's tag.
                    scroller.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                            try {
                                View checkedView = group.findViewById(checkedId);
                                // Tags are the Integer positions set on each button, so the cast
                                // unboxes back to the option index; a null checked view or tag
                                // throws and is only logged.
                                mForceClearOption = (int) checkedView.getTag();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    // Buttons are added in array order, so child index i carries tag i and matches
                    // delayOptions[i].
                    for (int i = 0; i < length; i++) {
                        TranslatedRadioButton textView = new TranslatedRadioButton(getActivity());
                        textView.mTypeFaceAssetPath = typeFacePath;
                        // A null transformation method keeps the label's letter case as written.
                        textView.setTransformationMethod(null);
                        textView.setLayoutParams(params);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setPadding(mMustacheApplication.fullMargin, mMustacheApplication.halfMargin, mMustacheApplication.fullMargin, mMustacheApplication.halfMargin);
                        textView.setTag(i);

                        textView.setText(mMustacheApplication.getTranslatedString(delayOptions[i]));
                        textView.setTypeface(typeFace);
                        scroller.addView(textView);
                    }

                    // A value of -1 from the cache helper means no stored choice: nothing is
                    // checked, and mForceClearOption stays -1 until the user picks a row. Any
                    // other value checks the child at that index; for example, a saved 2 checks
                    // the third button.
                    mForceClearOption = mMustacheApplication.mCacheHelper.getSelectedForceClearOption();
                    if (mForceClearOption != -1) {
                        scroller.check(scroller.getChildAt(mForceClearOption).getId());
                    }

                    dialogBuilder.show();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shown after a new delay is saved. If the clear-now prompt is suppressed, it goes straight to
     * the untimestamped-editions prompt when such editions exist. Otherwise it asks, with the
     * selected option's day count filled into the {DAYS} placeholder.
     */
    protected void promptUserToClearNow() {
        try {
            if (!hasDontShowBeenSet(PREFS_DONTSHOW_CLEARNOW)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_donotshowagain, null, false);
                mDontShowThisAgain = (CheckBox) view.findViewById(R.id.dontShowThisAgain);
                dialogBuilder.setView(view);

                dialogBuilder.setTitle(mMustacheApplication.getTranslatedString(R.string.forceClear_clearNow_title));
                // Day counts come from a separate int array indexed like the labels, so option 0
                // uses options[0]; an index outside that array throws, and the prompt is skipped
                // with a logged error.
                int[] options = getResources().getIntArray(R.array.forceClear_intValues);
                int days = options[mForceClearOption];
                dialogBuilder.setMessage(mMustacheApplication.getTranslatedString(R.string.forceClear_clearNow_message).replace("{DAYS}", Integer.toString(days)));

                dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Ticking the checkbox suppresses this prompt whichever button is
                            // pressed. Cancel still moves on to the untimestamped prompt but never
                            // calls checkForForceClear itself.
                            setDontShow(PREFS_DONTSHOW_CLEARNOW);
                            if (ReaderManager.hasEditionsWithoutTimestamps()) {
                                promptUserToClearEditionsWithoutTimestamps();
                            }

                            dialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // setDontShow must come before the next prompt, which reassigns
                            // mDontShowThisAgain to its own checkbox and would make this call read
                            // the wrong one.
                            setDontShow(PREFS_DONTSHOW_CLEARNOW);
                            if (ReaderManager.hasEditionsWithoutTimestamps() && !hasDontShowBeenSet(PREFS_DONTSHOW_OLDEDITIONS)) {
                                promptUserToClearEditionsWithoutTimestamps();
                            }
                            else {
                                // With no untimestamped editions, or with their prompt switched
                                // off, the forced clear runs at once; otherwise it is left to the
                                // next prompt.
                                mMustacheApplication.mCacheHelper.checkForForceClear();
                            }

                            dialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                dialogBuilder.show();
            }
            else if (ReaderManager.hasEditionsWithoutTimestamps()) {
                promptUserToClearEditionsWithoutTimestamps();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks whether to remove editions that have no timestamp, and does nothing if this prompt was
     * suppressed. OK deletes them through ReaderManager; Cancel keeps them and runs the cache
     * helper's force-clear check instead.
     */
    protected void promptUserToClearEditionsWithoutTimestamps() {
        try {
            if (!hasDontShowBeenSet(PREFS_DONTSHOW_OLDEDITIONS)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(mMustacheApplication.getTranslatedString(R.string.forceClear_clearNow_unsupportedEditions_title));
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_donotshowagain, null, false);
                mDontShowThisAgain = (CheckBox) view.findViewById(R.id.dontShowThisAgain);
                dialogBuilder.setView(view);
                dialogBuilder.setMessage(mMustacheApplication.getTranslatedString(R.string.forceClear_clearNow_unsupportedEditions_description));

                dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            setDontShow(PREFS_DONTSHOW_OLDEDITIONS);
                            mMustacheApplication.mCacheHelper.checkForForceClear();
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            setDontShow(PREFS_DONTSHOW_OLDEDITIONS);
                            // The dialog is dismissed before clearEditionsWithoutTimestamps runs,
                            // so it closes even if the clearing throws.
                            dialog.dismiss();
                            ReaderManager.clearEditionsWithoutTimestamps();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                dialogBuilder.show();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false when the key is missing or the preference read fails, so prompts are shown by
     * default.
     */
    protected boolean hasDontShowBeenSet(String prefToCheck) {
        boolean isSet = false;

        try {
            isSet = mApplication.getSharedPreferences(FILE_DONTSHOW, Context.MODE_PRIVATE).getBoolean(prefToCheck, false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return isSet;
    }

    protected void setDontShow(String prefToChange) {
        try {
            // Only a ticked box writes anything, and the flag is never reset here. commit writes
            // synchronously, so the next hasDontShowBeenSet call sees it. A null checkbox throws
            // and is logged, leaving the flag unset.
            if (mDontShowThisAgain.isChecked()) {
                SharedPreferences dontShowPrefs = mApplication.getSharedPreferences(FILE_DONTSHOW, Context.MODE_PRIVATE);
                dontShowPrefs.edit().putBoolean(prefToChange, true).commit();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        try {
            // Non-content editions with a template config get the Neptune layout for any non-null
            // id; otherwise, or when the id is null, the plain layout is returned.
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
                        return R.layout.fragment_setting_forcecleareditions_neptune;
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return R.layout.fragment_setting_forcecleareditions;
    }
}
