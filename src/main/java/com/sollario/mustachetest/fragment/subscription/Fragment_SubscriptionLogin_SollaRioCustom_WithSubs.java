/*
 * Adds forgotten-password and change-password flows on top of the inherited login screen.
 * onCreateView binds the panel widgets after the base class builds the root view.
 * onActivityCreated styles them and routes the three action buttons to onCoreButtonsClicked, while
 * setupForgottenPassword routes the six navigation links to onButtonsClicked. onCoreButtonsClicked
 * either rejects input locally or sends a request to the registered service. Both paths end in
 * onPasswordSucccess or onPasswordFailure, which clear the shared mLoginInProgress flag and show a
 * toast. onButtonsClicked and canGoBack move between panels, and blankPreviousSection clears the
 * panel that was just left.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sollario.mustachetest.R;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.FontCache;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioCustomService;

/**
 * Login screen for the SollaRio custom subscription service, adding forgotten-password and
 * change-password panels to the login view. The three panels sit in a ViewFlipper, indexed 0 =
 * login, 1 = forgotten password, 2 = change password, and navigation, blanking and back handling
 * all depend on that order.
 */
public class Fragment_SubscriptionLogin_SollaRioCustom_WithSubs extends Fragment_SubscriptionsLogin_WithSubscribe {
    
    /**
     * Holds the three panels. onButtonsClicked, canGoBack and animateFlipper use it with no null
     * check, so if the lookup fails they throw and only print the stack trace.
     */
    protected ViewFlipper mViewFlipper;
    /**
     * Container shown by applyLoginStyle and hidden by applyLogOutStyle; it may be null if the
     * layout lacks the id, which both methods check.
     */
    protected View mPasswordConatiner;
    /**
     * Link on the login panel that opens the change-password panel; its label and click handler
     * are set in setupForgottenPassword.
     */
    protected TextView mChangePassword;

    /**
     * Fields of the forgotten-password panel: the send action reads only the username, while the
     * restore action reads all four; blankPreviousSection(1) clears them.
     */
    protected EditText mForgPassUser;
    protected EditText mForgPassSecurityK;
    protected EditText mForgPassPassword;
    protected EditText mForgPassPassConfirm;
    protected Button mForgPassSendBtn;
    protected Button mForgPassRestoreBtn;
    protected TextView mForgPassGetInBtn;
    protected TextView mForgPassChangePwBtn;

    /**
     * Fields of the change-password panel, read by action 1 in onCoreButtonsClicked and cleared by
     * blankPreviousSection(2).
     */
    protected EditText mChanPassUser;
    protected EditText mChanPassOldPass;
    protected EditText mChanPassPassword;
    protected EditText mChanPassPassConfirm;
    protected Button mChanPassChangePasswordBtn;
    protected TextView mChanPassForgPWBtn;
    protected TextView mChanPassGetInBtn;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root comes from the base class, and every lookup below relies on it containing the
        // flipper id.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try{
            // If the flipper is not found, the first lookup inside it throws a
            // NullPointerException, which is caught below and leaves every later field null. The
            // null checks in onActivityCreated and setupForgottenPassword let the screen still
            // load in that case.
            mViewFlipper = ((ViewFlipper) rootView.findViewById(R.id.subscriptionsLogin_viewFlipper));
            mPasswordConatiner = rootView.findViewById(R.id.subscriptionsLogin_passwordcontainer);
            mChangePassword = ((TextView) rootView.findViewById(R.id.subscriptionsLogin_changePassword));
            // Panel widgets are looked up inside the flipper rather than the whole root, which
            // limits the search to the three panels.
            mForgPassUser = ((EditText) mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_username));
            mForgPassSecurityK = ((EditText) mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_securitykey));
            mForgPassPassword = ((EditText) mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_password));
            mForgPassPassConfirm = ((EditText) mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_confirmp));
            mForgPassSendBtn = ((Button) mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_sendButton));
            mForgPassRestoreBtn = ((Button) mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_restoreButton));
            mForgPassGetInBtn = ((TextView) mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_getIn));
            mForgPassChangePwBtn = ((TextView) mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_changePassword));

            mChanPassUser = ((EditText) mViewFlipper.findViewById(R.id.subscriptionsLogin_change_username));
            mChanPassOldPass = ((EditText) mViewFlipper.findViewById(R.id.subscriptionsLogin_change_oldpassword));
            mChanPassPassword = ((EditText) mViewFlipper.findViewById(R.id.subscriptionsLogin_change_password));
            mChanPassPassConfirm = ((EditText) mViewFlipper.findViewById(R.id.subscriptionsLogin_change_confirmp));
            mChanPassChangePasswordBtn = ((Button) mViewFlipper.findViewById(R.id.subscriptionsLogin_change_changePButton));
            mChanPassForgPWBtn = ((TextView) mViewFlipper.findViewById(R.id.subscriptionsLogin_change_forgottenPassword));
            mChanPassGetInBtn = ((TextView) mViewFlipper.findViewById(R.id.subscriptionsLogin_change_getIn));
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // Stays null when the app config or its settings are missing; the setTypeface calls
            // below are then skipped and only the text colour is applied.
            Typeface typeface = null;
            //App font
            if(mMustacheApplication.mAppConfigRoot!= null && mMustacheApplication.mAppConfigRoot.mSettings!=null){
                typeface = mMustacheApplication.mStyleHandler.mAppTypeface;
                //change to Font2 if applicable
                if(!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mFont2)){
                    // A non-empty Font2 setting replaces the app typeface: the setting is used as
                    // a key into the fonts map to get a path, which is then loaded through
                    // FontCache.
                    String fontPath = mMustacheApplication.mFontsHelper.mFontsMap.get(mMustacheApplication.mAppConfigRoot.mSettings.mFont2);
                    typeface = FontCache.get(fontPath, getActivity(), true);
                }
            }

            //Button styles
            if(mSubscriptionsConfig.mButtonTint!=0){
                if(mForgPassSendBtn!=null) setButtonStyle(mForgPassSendBtn, typeface);
                if(mForgPassRestoreBtn!=null) setButtonStyle(mForgPassRestoreBtn, typeface);
                if(mChanPassChangePasswordBtn!=null) setButtonStyle(mChanPassChangePasswordBtn, typeface);
            }

            //Login style text.
            if(mChangePassword!=null){
                if(typeface!=null){mChangePassword.setTypeface(typeface);}
                mChangePassword.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
            }
            if(mForgPassGetInBtn!=null){
                if(typeface!=null){mForgPassGetInBtn.setTypeface(typeface);}
                mForgPassGetInBtn.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
            }
            if(mForgPassChangePwBtn!=null){
                if(typeface!=null){mForgPassChangePwBtn.setTypeface(typeface);}
                mForgPassChangePwBtn.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
            }
            if(mChanPassForgPWBtn!=null){
                if(typeface!=null){mChanPassForgPWBtn.setTypeface(typeface);}
                mChanPassForgPWBtn.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
            }
            if(mChanPassGetInBtn!=null){
                if(typeface!=null){mChanPassGetInBtn.setTypeface(typeface);}
                mChanPassGetInBtn.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
            }

            //Listeners
            View.OnClickListener coreButtonClicks = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        onCoreButtonsClicked(v);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
            if(mForgPassSendBtn!=null) mForgPassSendBtn.setOnClickListener(coreButtonClicks);
            if(mForgPassRestoreBtn!=null) mForgPassRestoreBtn.setOnClickListener(coreButtonClicks);
            if(mChanPassChangePasswordBtn!=null) mChanPassChangePasswordBtn.setOnClickListener(coreButtonClicks);
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Validates the panel whose button was pressed and sends the request to the "SollaRioCustom"
     * service. Action codes are 1 = change password, 2 = send forgotten-password email, 3 =
     * restore with security key. Each validation miss is reported through the same listener's
     * failed(), so local errors and service errors share one message path in onPasswordFailure.
     */
    protected void onCoreButtonsClicked(View view){
        try{
            // Skips the work if the fragment is detached or the view is null, since the handlers
            // below need the activity and its widgets.
            if(isAdded() && getActivity()!= null && view!=null){
                // Offline, only a toast is shown; the progress flag and dialog are left untouched.
                if(StaticUtils.isConnected(mMustacheApplication)){
                    if(!mLoginInProgress){
                        // Set before validation, so each local failure below must clear it again;
                        // onPasswordFailure does that, but only while the fragment is still added.
                        mLoginInProgress=true;
                        showLoginProgress();

                        // A new listener is built on each click so that its callbacks run the
                        // result handlers of this fragment instance.
                        Listeners.Listener_SubscriptionPassword subscriptionPassword = new Listeners.Listener_SubscriptionPassword() {
                            @Override
                            public void successful(int action) {
                                try{
                                    onPasswordSucccess(action);
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void failed(int action, boolean hasDelay, SollaRioCustomService.PASSWORD_FAILURE reason) {
                                try{
                                    onPasswordFailure(action, hasDelay, reason);
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        };

                        if(view.getId()== R.id.subscriptionsLogin_change_changePButton){
                            String userName = mChanPassUser.getText().toString();
                            if(!TextUtils.isEmpty(userName)){
                                // An empty old password is reported as FAILED_NO_PASSWORD, the
                                // same reason as an empty new password, so both show the same
                                // message.
                                String oldPassword = mChanPassOldPass.getText().toString();
                                if(!TextUtils.isEmpty(oldPassword)){
                                    String password = mChanPassPassword.getText().toString();
                                    if(!TextUtils.isEmpty(password)){
                                        String passwordConfirm = mChanPassPassConfirm.getText().toString();
                                        if(!TextUtils.isEmpty(passwordConfirm)){
                                            if(password.equals(passwordConfirm)){
                                                // If no "SollaRioCustom" service is registered,
                                                // nothing is sent and no callback runs, so
                                                // mLoginInProgress stays true and the progress stays
                                                // shown.
                                                if(mMustacheApplication.mSubscriptionsHelper.mServices.containsKey("SollaRioCustom")){
                                                    SollaRioCustomService sollaRioService = (SollaRioCustomService) mMustacheApplication.mSubscriptionsHelper.mServices.get("SollaRioCustom");
                                                    // Positional arguments for action 1: username, old
                                                    // password, new password, and an empty security key.
                                                    sollaRioService.onRequestPassword(1, userName, oldPassword, password, "", subscriptionPassword);
                                                }
                                            }else{
                                                subscriptionPassword.failed(1,false, SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_PASSWORDS_MATCH);
                                            }
                                        }else{
                                            subscriptionPassword.failed(1,false, SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_CONFIRMPASSWORD);
                                        }
                                    }else{
                                        subscriptionPassword.failed(1,false, SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_PASSWORD);
                                    }
                                }else{
                                    subscriptionPassword.failed(1,false, SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_PASSWORD);
                                }
                            }else{
                                subscriptionPassword.failed(1,false, SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_USERNAME);
                            }
                        }else if(view.getId()==R.id.subscriptionsLogin_forgotten_sendButton){
                            String userName = mForgPassUser.getText().toString();
                            if(!TextUtils.isEmpty(userName)){
                                if(mMustacheApplication.mSubscriptionsHelper.mServices.containsKey("SollaRioCustom")){
                                    SollaRioCustomService sollaRioService = (SollaRioCustomService) mMustacheApplication.mSubscriptionsHelper.mServices.get("SollaRioCustom");
                                    // Action 2 sends only the username; the three remaining
                                    // strings are empty.
                                    sollaRioService.onRequestPassword(2, userName, "", "", "", subscriptionPassword);
                                }
                            }else{
                                subscriptionPassword.failed(2,false, SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_USERNAME);
                            }
                        }else if(view.getId() == R.id.subscriptionsLogin_forgotten_restoreButton){
                            String userName = mForgPassUser.getText().toString();
                            if(!TextUtils.isEmpty(userName)){
                                String securitykey = mForgPassSecurityK.getText().toString();
                                if(!TextUtils.isEmpty(securitykey)){
                                    String password = mForgPassPassword.getText().toString();
                                    if(!TextUtils.isEmpty(password)){
                                        String passwordConfirmation = mForgPassPassConfirm.getText().toString();
                                        if(!TextUtils.isEmpty(passwordConfirmation)){
                                            if(password.equals(passwordConfirmation)){
                                                if(mMustacheApplication.mSubscriptionsHelper.mServices.containsKey("SollaRioCustom")){
                                                    SollaRioCustomService sollaRioService = (SollaRioCustomService) mMustacheApplication.mSubscriptionsHelper.mServices.get("SollaRioCustom");
                                                    // Action 3 passes username, new password,
                                                    // confirmation and security key, so the two slots
                                                    // that carry the old and new password for action 1
                                                    // carry the new password and its confirmation here.
                                                    sollaRioService.onRequestPassword(3, userName, password, passwordConfirmation, securitykey, subscriptionPassword);
                                                }
                                            }else{
                                                subscriptionPassword.failed(3,false, SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_PASSWORDS_MATCH);
                                            }
                                        }else{
                                            subscriptionPassword.failed(3,false, SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_CONFIRMPASSWORD);
                                        }
                                    }else{
                                        subscriptionPassword.failed(3,false, SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_PASSWORD);
                                    }
                                }else{
                                    subscriptionPassword.failed(3,false, SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_SECURITY);
                                }
                            }else{
                                subscriptionPassword.failed(3,false, SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_USERNAME);
                            }
                        }
                    }else{
                        // A second press while a request is pending only shows the progress again
                        // and sends nothing.
                        showLoginProgress();
                    }
                }else{
                    Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.login_offline), Toast.LENGTH_SHORT).show();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupForgottenPassword(){
        try{
            View.OnClickListener clickity = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        onButtonsClicked(v);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            if(mForgottenPassword!=null){
                mForgottenPassword.setText(mMustacheApplication.getTranslatedString(R.string.translations_login_hint_password_forgotPassword));
                mForgottenPassword.setOnClickListener(clickity);
            }
            if(mChangePassword!=null){
                mChangePassword.setText(mMustacheApplication.getTranslatedString(R.string.translations_login_hint_password_changePassword));
                mChangePassword.setOnClickListener(clickity);
            }
            if(mForgPassGetInBtn!=null){
                mForgPassGetInBtn.setText(mMustacheApplication.getTranslatedString(R.string.translations_loginButton));
                mForgPassGetInBtn.setOnClickListener(clickity);
            }
            if(mForgPassChangePwBtn!=null){
                mForgPassChangePwBtn.setText(mMustacheApplication.getTranslatedString(R.string.translations_login_hint_password_changePassword));
                mForgPassChangePwBtn.setOnClickListener(clickity);
            }
            if(mChanPassForgPWBtn!=null){
                mChanPassForgPWBtn.setText(mMustacheApplication.getTranslatedString(R.string.translations_login_hint_password_forgotPassword));
                mChanPassForgPWBtn.setOnClickListener(clickity);
            }
            if(mChanPassGetInBtn!=null){
                mChanPassGetInBtn.setText(mMustacheApplication.getTranslatedString(R.string.translations_loginButton));
                mChanPassGetInBtn.setOnClickListener(clickity);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Switches the flipper to the panel that the pressed link names. The panel being left is
     * recorded first, so its fields can be cleared after the switch.
     */
    protected void onButtonsClicked(View view){
        try{
            if(isAdded() && getActivity()!=null && view!=null){
                // Any other id is ignored, so a view wired here by mistake does nothing.
                if(view.getId() == R.id.subscriptionsLogin_changePassword
                        || view.getId() == R.id.subscriptionsLogin_forgottenPassword
                        || view.getId() == R.id.subscriptionsLogin_forgotten_getIn
                        || view.getId() == R.id.subscriptionsLogin_forgotten_changePassword
                        || view.getId() == R.id.subscriptionsLogin_change_forgottenPassword
                        || view.getId() == R.id.subscriptionsLogin_change_getIn){

                    // flipper panels: 0 = login, 1 = forgotten password, 2 = change password
                    int count = mViewFlipper.getDisplayedChild();
                    // Stays 0 only for the two log-in links, because every other id accepted above
                    // sets one of the other branches.
                    int cntToGo = 0;
                    if(view.getId() == R.id.subscriptionsLogin_forgotten_getIn || view.getId() == R.id.subscriptionsLogin_change_getIn){
                        cntToGo=0;
                    }else if(view.getId() == R.id.subscriptionsLogin_forgottenPassword || view.getId() == R.id.subscriptionsLogin_change_forgottenPassword){
                        cntToGo=1;
                    }else if(view.getId() == R.id.subscriptionsLogin_changePassword || view.getId() == R.id.subscriptionsLogin_forgotten_changePassword){
                        cntToGo=2;
                    }
                    // The animations must be set before setDisplayedChild, because the flipper
                    // applies the ones set at the moment the child changes. Example: on panel 1,
                    // tapping the change-password link gives a count of 1 and a target of 2. The
                    // panels slide in from the right, panel 2 is shown, and panel 1's four fields
                    // are cleared.
                    animateFlipper(cntToGo);
                    mViewFlipper.setDisplayedChild(cntToGo);
                    blankPreviousSection(count);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void applyLoginStyle(){
        // Runs the base styling first so that the visibility set here is final; the login state
        // always shows the password container and the forgotten-password link.
        super.applyLoginStyle();
        try{
            if(mPasswordConatiner!=null){
                mPasswordConatiner.setVisibility(View.VISIBLE);
            }
            if(mForgottenPassword!=null){
                mForgottenPassword.setVisibility(View.VISIBLE);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void applyLogOutStyle(){
        // After the base logout styling, only the password container is hidden; the
        // forgotten-password link keeps its current visibility.
        super.applyLogOutStyle();
        try{
            if(mPasswordConatiner!=null){
                mPasswordConatiner.setVisibility(View.GONE);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Clears the in-progress flag and picks the message by action: action 2 shows the email-sent
     * text, and actions 1 and 3 fall to the password-reset text. The toast is handed to the base
     * class's hideProgress as a Runnable, with the delay flag set.
     */
    protected void onPasswordSucccess(int action){
        try{
            if(isAdded() && getActivity()!=null){
                mLoginInProgress=false;
                final String passedString;
                switch(action){
                    case 2:
                        passedString = mMustacheApplication.getTranslatedString(R.string.subscriptions_password_emailsent);
                        break;
                    default:
                        passedString = mMustacheApplication.getTranslatedString(R.string.subscriptions_password_passwordreset);
                        break;
                }
                hideProgress(true, new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Toast.makeText(getActivity(), passedString, Toast.LENGTH_SHORT).show();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Clears the in-progress flag and maps the reason to a translated message. FAILED_INVALID
     * depends on the action: 2 gives the invalid-email text, and anything else gives the bad-reset
     * text. A reason not listed here leaves the message as an empty string.
     */
    protected void onPasswordFailure(int action, boolean hasDelay, SollaRioCustomService.PASSWORD_FAILURE reason){
        try{
            if(isAdded() && getActivity()!=null) {
                mLoginInProgress = false;
                String actionString = "";
                if (reason == SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_SECURITY) {
                    actionString = mMustacheApplication.getTranslatedString(R.string.subscriptions_password_noSecutiry);
                } else if (reason == SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_USERNAME) {
                    actionString = mMustacheApplication.getTranslatedString(R.string.subscriptions_noUser);
                } else if (reason == SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_PASSWORD) {
                    actionString = mMustacheApplication.getTranslatedString(R.string.subscriptions_noPass);
                } else if (reason == SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_CONFIRMPASSWORD) {
                    actionString = mMustacheApplication.getTranslatedString(R.string.subscriptions_password_noConfirmation);
                } else if (reason == SollaRioCustomService.PASSWORD_FAILURE.FAILED_NO_PASSWORDS_MATCH) {
                    actionString = mMustacheApplication.getTranslatedString(R.string.subscriptions_password_noPassConfirmationMatch);
                } else if (reason == SollaRioCustomService.PASSWORD_FAILURE.FAILED_INVALID) {
                    switch (action) {
                        case 2:
                            actionString = mMustacheApplication.getTranslatedString(R.string.subscriptions_password_emailinvalid);
                            break;
                        default:
                            actionString = mMustacheApplication.getTranslatedString(R.string.subscriptions_password_badpasswordreset);
                            break;
                    }
                }

                final String passedString = actionString;
                // Local validation failures always pass false, while service results may pass
                // true; only the true case goes through hideProgress.
                if(hasDelay){
                    hideProgress(hasDelay,new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Toast.makeText(getActivity(), passedString, Toast.LENGTH_SHORT).show();
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                }else{
                    // Without a delay, the dialog is dismissed at once and the toast is posted to
                    // the view's queue, so it runs after the current click has been handled on the
                    // UI thread.
                    if(mProgressDialog!=null) mProgressDialog.dismiss();
                    // getView() is used without a null check; if the view is gone, the exception
                    // is caught by the outer handler and no toast appears.
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Toast.makeText(getActivity(), passedString, Toast.LENGTH_SHORT).show();
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * count is the index of the panel just left: 1 clears the forgotten-password fields, 2 clears
     * the change-password fields, and 0 or any other value clears the inherited login username and
     * password.
     */
    protected void blankPreviousSection(int count){
        try{
            if(isAdded() && getActivity()!= null){
                switch(count){
                    //forgot
                    case 1:
                        // Any field left null by a failed lookup throws here, and the remaining
                        // fields of that panel are then not cleared.
                        mForgPassUser.setText("");
                        mForgPassSecurityK.setText("");
                        mForgPassPassword.setText("");
                        mForgPassPassConfirm.setText("");
                        break;
                    //change
                    case 2:
                        mChanPassUser.setText("");
                        mChanPassOldPass.setText("");
                        mChanPassPassword.setText("");
                        mChanPassPassConfirm.setText("");
                        break;
                    //login
                    default:
                        mUserName.setText("");
                        mPassword.setText("");
                        break;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean canGoBack(){
        boolean canGoBack = super.canGoBack();
        try{
            int currentDisplay = mViewFlipper.getDisplayedChild();
            if(currentDisplay>0){
                animateFlipper(0);
                mViewFlipper.setDisplayedChild(0);
                blankPreviousSection(currentDisplay);
                canGoBack = false;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return canGoBack;
    }

    /**
     * Chooses the slide direction by target panel: moving to login slides from the left with the
     * platform animations, and moving to panel 1 or 2 slides from the right with the app's own
     * animations. So a move from panel 1 to panel 2 also uses the forward slide.
     */
    protected void animateFlipper(int destination){
        try{
            if(destination==0){
                mViewFlipper.setInAnimation(getActivity(), android.R.anim.slide_in_left);
                mViewFlipper.setOutAnimation(getActivity(), android.R.anim.slide_out_right);
            }else{
                mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_right);
                mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_left);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        // The layout supplied to the base class must contain the flipper, the password container
        // and every panel id looked up in onCreateView.
        return R.layout.fragment_subscriptions_login_pagesuitecustom_withsubs;
    }
}
