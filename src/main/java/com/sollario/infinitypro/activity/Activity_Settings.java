/*
 * Builds the settings screen from four overrides. setupViews looks up the feedback,
 * section-reorder, background-refresh, help and push rows and their dividers. setupComponents
 * wires each button either to an email chooser or to another activity. applyTheme styles texts,
 * buttons and the push switch from the application's style handler. Both of these later methods
 * read the fields that setupViews fills, so a field left null there makes them throw partway; the
 * exception is caught and printed, and the rest of that method is skipped. The edition flag and
 * app config on proApplication decide which rows stay visible, and the push switch mirrors PushSDK
 * registration.
 */
package com.sollario.infinitypro.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.utils.ProStaticUtils;
import com.sollario.pushsdk.PushSDK;

/**
 * Displays companion settings screen to allow user configuration
 */
public class Activity_Settings extends Activity_BasicTitleToolbar {
    //region Views
    protected View mFeedbackContainer;
    /**
     * Row containers. Each row's title and body are looked up only when its container is found, so
     * a missing container leaves those text fields null.
     */
    protected View mEditSectionsContainer;
    protected View mBackgroundRefreshContainer;
    protected View mHelpContainer;
    protected View mPushContainer;

    /**
     * Separators between rows. In Content Edition setupComponents hides all four, then shows the
     * fourth again when push settings exist.
     */
    protected View mDivider1;
    protected View mDivider2;
    protected View mDivider3;
    protected View mDivider4;

    protected TextView mSendFeedBackTitle;
    protected TextView mSendFeedbackBody;
    protected TextView mSectionReorderTitle;
    protected TextView mSectionReorderBody;
    protected TextView mBackgroundRefreshTitle;
    protected TextView mBackgroundRefreshBody;
    protected TextView mHelpTitle;
    protected TextView mHelpBody;

    /**
     * These three are found by searching inside mPushContainer rather than the whole activity, so
     * they resolve only from that row.
     */
    protected TextView mPushTitle;
    protected TextView mPushBody;
    protected SwitchCompat mPushSwitch;

    /**
     * Looked up whether or not their rows exist; setupComponents attaches one listener to each.
     */
    protected Button mFeedbackButton;
    protected Button mSectionsButton;
    protected Button mBackgroundRefreshButton;
    protected Button mHelpButton;
    //endregion

    //region Listeners
    protected View.OnClickListener mFeedbackClickListener;
    /**
     * Each listener is kept in a field after being attached to its button in setupComponents.
     */
    protected View.OnClickListener mSectionsClickListener;
    protected View.OnClickListener mBackgroundRefreshClickListener;
    protected View.OnClickListener mHelpClickListener;
    //endregion

    @Override
    protected void setupViews()
    {
        // The base toolbar views are set up before this screen's own views are looked up.
        super.setupViews();
        // One try block covers every lookup. A failed lookup or cast stops the remaining
        // assignments, those fields stay null, and the stack trace is only printed.
        try {
            //Retrieve views
            mFeedbackContainer = findViewById(R.id.settings_sendFeedbackContainer);
            // Title and body are fetched only when the row exists in the layout.
            if(mFeedbackContainer != null)
            {
                mSendFeedBackTitle = (TextView) findViewById(R.id.settings_sendFeedbackTitle);
                mSendFeedbackBody = (TextView) findViewById(R.id.settings_sendFeedbackBody);
            }

            // Same guard as the feedback row: texts are looked up only if the container is
            // present.
            mEditSectionsContainer = findViewById(R.id.settings_sectionReorderContainer);
            if(mEditSectionsContainer != null)
            {
                mSectionReorderTitle = (TextView) findViewById(R.id.settings_sectionReorderTitle);
                mSectionReorderBody = (TextView) findViewById(R.id.settings_sectionReorderBody);
            }

            mBackgroundRefreshContainer = findViewById(R.id.settings_backgroundRefreshContainer);
            if(mBackgroundRefreshContainer != null)
            {
                mBackgroundRefreshTitle = (TextView) findViewById(R.id.settings_backgroundRefreshTitle);
                mBackgroundRefreshBody = (TextView) findViewById(R.id.settings_backgroundRefreshBody);
            }

            mHelpContainer = findViewById(R.id.settings_helpContainer);
            if(mHelpContainer != null)
            {
                mHelpTitle = (TextView) findViewById(R.id.settings_helpTitle);
                mHelpBody = (TextView) findViewById(R.id.settings_helpBody);
            }
            // Buttons are fetched without a container check, unlike the row texts above.
            mFeedbackButton = (Button) findViewById(R.id.settings_feedbackButton);
            mSectionsButton = (Button) findViewById(R.id.settings_sectionsReorderButton);
            mBackgroundRefreshButton = (Button) findViewById(R.id.settings_backgroundRefreshButton);
            mHelpButton = (Button) findViewById(R.id.settings_helpButton);

            // The push row's children are searched within this container, so they are found only
            // if the container itself was.
            mPushContainer = findViewById(R.id.settings_pushContainer);
            if(mPushContainer != null)
            {
                mPushTitle = (TextView) mPushContainer.findViewById(R.id.settings_pushTitle);
                mPushBody = (TextView) mPushContainer.findViewById(R.id.settings_pushBody);
                mPushSwitch = (SwitchCompat) mPushContainer.findViewById(R.id.settings_pushToggle);
            }

            // All four dividers are fetched so setupComponents can hide or re-show them per
            // edition and push config.
            mDivider1 = findViewById(R.id.settings_divider1);
            mDivider2 = findViewById(R.id.settings_divider2);
            mDivider3 = findViewById(R.id.settings_divider3);
            mDivider4 = findViewById(R.id.settings_divider4);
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
            // Builds an ACTION_SEND intent addressed to the configured feedback address. The user
            // then picks an app to send it from a chooser.
            mFeedbackClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
                        feedbackIntent.setType("plain/text");
                        // EXTRA_EMAIL takes an array of recipients; here it holds exactly one
                        // address read from resources.
                        feedbackIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.settings_feedback_emailAddress)});
                        String subject = getResources().getString(R.string.settings_feedback_subject);
                        // The subject extra is added only for a non-empty resource string, so an
                        // empty subject leaves the field unset.
                        if(!TextUtils.isEmpty(subject))
                        {
                            feedbackIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                        }

                        //Generate feedback text
                        feedbackIntent.putExtra(android.content.Intent.EXTRA_TEXT, ProStaticUtils.getFeedbackText(proApplication));

                        // createChooser makes the system show an app picker with a translated
                        // title. Any failure to start it is caught and printed.
                        startActivity(Intent.createChooser(feedbackIntent, proApplication.getTranslatedString(R.string.feedback_sendEmail)));
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };
            // Needs mFeedbackButton from setupViews. If it is null, the exception ends
            // setupComponents here, skipping the later listeners and the visibility rules.
            mFeedbackButton.setOnClickListener(mFeedbackClickListener);

            mSectionsClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each navigation listener builds an explicit intent from the clicked
                        // view's context and starts the target screen.
                        Intent sectionsIntent = new Intent(v.getContext(), Activity_Settings_ReorderSections.class);
                        startActivity(sectionsIntent);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };
            mSectionsButton.setOnClickListener(mSectionsClickListener);

            mBackgroundRefreshClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent backgroundRefreshIntent = new Intent(v.getContext(), Activity_Settings_BackgroundRefresh.class);
                        startActivity(backgroundRefreshIntent);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };
            mBackgroundRefreshButton.setOnClickListener(mBackgroundRefreshClickListener);

            mHelpClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent helpIntent = new Intent(v.getContext(), Activity_HelpScreen.class);
                        startActivity(helpIntent);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };
            mHelpButton.setOnClickListener(mHelpClickListener);

            // In Content Edition only the feedback and push rows can remain. The other three rows
            // and every divider are hidden.
            if(proApplication.mIsContentEdition)
            {
                //Hide options not offered in Content Edition
                mEditSectionsContainer.setVisibility(View.GONE);
                mBackgroundRefreshContainer.setVisibility(View.GONE);
                mHelpContainer.setVisibility(View.GONE);

                mDivider1.setVisibility(View.GONE);
                mDivider2.setVisibility(View.GONE);
                mDivider3.setVisibility(View.GONE);
                mDivider4.setVisibility(View.GONE);
            }

            // The push row is kept only when the app config exists and carries push settings;
            // otherwise the else branch hides it.
            if(proApplication.mAppConfig != null && proApplication.mAppConfig.mPush != null)
            {
                // In Content Edition this restores the divider hidden above so the push row stays
                // separated. In other editions it is already visible and nothing changes.
                if(mDivider4.getVisibility() == View.GONE) //If made invisible above
                {
                    //Need to show
                    mDivider4.setVisibility(View.VISIBLE);
                }

                // Turning the switch on runs no action of its own beyond querying registration.
                // Only turning it off changes push state.
                mPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            if(isChecked)
                            {
                                if(!PushSDK.isDeviceRegistered(buttonView.getContext()))
                                {
                                    //Registration is not triggered from here
                                }
                            }
                            else
                            {
                                // Turning off records the opt-out preference first, then clears
                                // the stored registration; both calls pass the application field.
                                PushSDK.setUserPreference(application, false);
                                PushSDK.clearRegistration(application);
                            }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
                // The listener is attached before this call, so it runs whenever the registration
                // state differs from the switch's current state. A false value then takes the
                // unchecked path, setting the opt-out preference and clearing registration.
                boolean isRegistered = PushSDK.isDeviceRegistered(this);
                mPushSwitch.setChecked(isRegistered);
            }
            else
            {
                // Without push config the whole push row, switch included, is hidden.
                mPushContainer.setVisibility(View.GONE);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void applyTheme()
    {
        // Base styling runs before this screen's views are themed.
        super.applyTheme();
        try {
            Typeface appTypeface = this.proApplication.mStyleHandler.mAppTypeface;
            // The typeface is applied only when one is set, otherwise the layout's font stays. The
            // colours below are applied either way.
            if(appTypeface != null) {
                mSendFeedBackTitle.setTypeface(appTypeface);
                mSendFeedbackBody.setTypeface(appTypeface);
                mSectionReorderTitle.setTypeface(appTypeface);
                mSectionReorderBody.setTypeface(appTypeface);
                mBackgroundRefreshTitle.setTypeface(appTypeface);
                mBackgroundRefreshBody.setTypeface(appTypeface);
                mHelpTitle.setTypeface(appTypeface);
                mHelpBody.setTypeface(appTypeface);
                mFeedbackButton.setTypeface(appTypeface);
                mSectionsButton.setTypeface(appTypeface);
                mBackgroundRefreshButton.setTypeface(appTypeface);
                mHelpButton.setTypeface(appTypeface);
                mPushTitle.setTypeface(appTypeface);
                mPushBody.setTypeface(appTypeface);
            }

            this.proApplication.mStyleHandler.applyAppFontColour(mSendFeedBackTitle);
            this.proApplication.mStyleHandler.applyAppFontColour(mSendFeedbackBody);
            this.proApplication.mStyleHandler.applyAppFontColour(mSectionReorderTitle);
            this.proApplication.mStyleHandler.applyAppFontColour(mSectionReorderBody);
            this.proApplication.mStyleHandler.applyAppFontColour(mHelpTitle);
            this.proApplication.mStyleHandler.applyAppFontColour(mHelpBody);
            this.proApplication.mStyleHandler.applyAppFontColour(mBackgroundRefreshTitle);
            this.proApplication.mStyleHandler.applyAppFontColour(mBackgroundRefreshBody);
            this.proApplication.mStyleHandler.applyAppFontColour(mPushTitle);
            this.proApplication.mStyleHandler.applyAppFontColour(mPushBody);

            // Both scroller colours are fetched before the branch but used only when the platform
            // id is 493.
            int scrollerBGColour = this.proApplication.mStyleHandler.getScrollerBackgroundColour();
            int scrollerForeColour = this.proApplication.mStyleHandler.getScrollerForegroundColour();
            // The platform id picks the button style. For 493, buttons get the handler's default
            // background and a text selector from the scroller colours. For any other id, buttons
            // are painted from the header colour pair.
            if(this.proApplication.mAppConfig.mAppPlatId == 493)
            {
                this.proApplication.mStyleHandler.applyBackground(mFeedbackButton, true, false);
                this.proApplication.mStyleHandler.applyBackground(mSectionsButton, true, false);
                this.proApplication.mStyleHandler.applyBackground(mBackgroundRefreshButton, true, false);
                this.proApplication.mStyleHandler.applyBackground(mHelpButton, true, false);

                // The text selector takes the scroller foreground first, then the scroller
                // background.
                mFeedbackButton.setTextColor(this.proApplication.mStyleHandler.selectorText(scrollerForeColour, scrollerBGColour));
                mSectionsButton.setTextColor(this.proApplication.mStyleHandler.selectorText(scrollerForeColour, scrollerBGColour));
                mBackgroundRefreshButton.setTextColor(this.proApplication.mStyleHandler.selectorText(scrollerForeColour, scrollerBGColour));
                mHelpButton.setTextColor(this.proApplication.mStyleHandler.selectorText(scrollerForeColour, scrollerBGColour));
            }
            else
            {
                // Header colours are read only on this branch.
                int headBG = this.proApplication.mStyleHandler.getHeaderBackgroundColour();
                int headFore = this.proApplication.mStyleHandler.getHeaderForegroundColour();

                // The background takes the header foreground first, while the text selector below
                // takes the header background first. Fill and text thus use the two header colours
                // in opposite roles.
                this.proApplication.mStyleHandler.applyBackground(mFeedbackButton, headFore, headBG, true);
                this.proApplication.mStyleHandler.applyBackground(mSectionsButton, headFore, headBG, true);
                this.proApplication.mStyleHandler.applyBackground(mBackgroundRefreshButton, headFore, headBG, true);
                this.proApplication.mStyleHandler.applyBackground(mHelpButton, headFore, headBG, true);

                mSectionsButton.setTextColor(this.proApplication.mStyleHandler.selectorText(headBG, headFore));
                mFeedbackButton.setTextColor(this.proApplication.mStyleHandler.selectorText(headBG, headFore));
                mBackgroundRefreshButton.setTextColor(this.proApplication.mStyleHandler.selectorText(headBG, headFore));
                mHelpButton.setTextColor(this.proApplication.mStyleHandler.selectorText(headBG, headFore));
            }

            //Tint the push switch thumb with the inverted tint colour
            int invertTint = this.proApplication.mStyleHandler.getInvertedTintColour();
            // Three-colour selector built from the inverted tint followed by mNavTint twice.
            ColorStateList tintSelector = this.proApplication.mStyleHandler.selectorText(invertTint, mNavTint, mNavTint);
            // mutate() gives this thumb its own drawable state, so tinting it does not alter other
            // views sharing that drawable. wrap lets DrawableCompat apply the tint list on older
            // API levels.
            DrawableCompat.setTintList(DrawableCompat.wrap(mPushSwitch.getThumbDrawable().mutate()), tintSelector);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void trackPage() {
        super.trackPage();
        try {
            // Tracking is optional; without a handler the settings view is not reported.
            if ((proApplication.mTrackingHandler != null)) {
                proApplication.mTrackingHandler.trackViewSettings();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout()
    {
        // Layout resource that supplies every view ID looked up in setupViews.
        return R.layout.activity_settings;
    }
}
