/*
 * Login screen for a subscription service that also acts as a logout screen once a login exists.
 * The fragment binds its views in onCreateView, then in onActivityCreated reads its arguments,
 * applies images, colours and fonts from the app configuration, and wires the login button. The
 * login state from the subscriptions helper picks the form style: "noLogin" gives applyLoginStyle,
 * any other value gives applyLogOutStyle. A login goes through doLogin to the helper, and the
 * helper reports back through mLoginListener to loginSuccessful or loginFailed; mLoginInProgress
 * and mProgressDialog carry state across that round trip.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.FontCache;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

/**
 * Fragment that toggles between a login form and a logout confirmation, depending on the
 * subscriptions helper's current login.
 */
public class Fragment_SubscriptionLogin extends Fragment_MustacheBasic
{
    /**
     * Receives the result of each login attempt, both from the subscription helper and from
     * doLogin's own input checks. It is created in onActivityCreated, so doLogin must not run
     * before that.
     */
    protected Listeners.Listener_SubscriptionLogin         mLoginListener;
    /**
     * Copied from the "requestCode" argument when present; stays 0 otherwise.
     */
    protected int                                          mRequestCode;
    protected EditText                                     mUserName;
    protected EditText                                     mPassword;
    protected TextView                                     mForgottenPassword;
    protected Button                                       mLoginButton;
    protected TextView                                     mTitle;
    protected TextView                                     mDescription;
    /**
     * Edition passed in as the "singleedition" argument; its publication guid goes along with the
     * login request.
     */
    protected EditionStub                                  mEdition;
    /**
     * Created anew by each showLoginProgress call and not set back to null in this class, so once
     * one attempt has run, hideProgress always finds a dialog.
     */
    protected ProgressDialog                               mProgressDialog;
    /**
     * Set when a login request starts and cleared by both loginSuccessful and loginFailed, so a
     * second tap while waiting does not send a second request.
     */
    protected boolean                                      mLoginInProgress;
    protected ImageView                                    mHeaderImage;
    protected ImageView                                    mHeroImage;
    protected AppConfig_Subscriptions                      mSubscriptionsConfig;
    protected View                                         mSubscriptionsTextContainer;
    /**
     * Shown in applyLoginStyle only when mShowPrivacyPolicy is true, and hidden in the logout
     * style.
     */
    protected CheckBox                                     mAcceptPrivacy;
    protected boolean mShowPrivacyPolicy = false;

    /**
     * Public and set from outside. Every use checks it for null, so with no toolbar interface the
     * toolbar title updates are skipped.
     */
    public com.sollario.infinitypro.component.Listeners.Listener_ToolBarInterface mToolbarInterface;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class creates the root view; everything below only looks up children of it.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Any failure while binding is printed and the partly bound view is still returned, so
        // later code checks most views for null.
        try
        {
            mLoginButton            = (Button)rootView.findViewById(R.id.subscriptionsLogin_loginButton);
            mUserName               = (EditText)rootView.findViewById(R.id.subscriptionsLogin_username);
            mPassword               = (EditText)rootView.findViewById(R.id.subscriptionsLogin_password);
            mHeaderImage            = (ImageView)rootView.findViewById(R.id.subscriptionsLogin_headerImage);
            mHeroImage              = (ImageView)rootView.findViewById(R.id.subscriptionsLogin_heroImage);
            mSubscriptionsTextContainer = rootView.findViewById(R.id.subscriptionsLogin_textContainer);
            // Title and description are looked up only when the text container exists. Otherwise
            // they stay null, and the instanceof checks later skip them.
            if (mSubscriptionsTextContainer != null)
            {
                mTitle = (TextView) rootView.findViewById(R.id.subscriptionsLogin_title);
                mDescription = (TextView) rootView.findViewById(R.id.subscriptionsLogin_description);
                // This build flag hides the whole title and description block, but the views stay
                // bound and still get their text.
                if (mMustacheApplication.getResources().getBoolean(R.bool.buildFlag_subscriptionsDisableLoginText))
                {
                    mSubscriptionsTextContainer.setVisibility(View.GONE);
                }
            }
            mForgottenPassword      = (TextView)rootView.findViewById(R.id.subscriptionsLogin_forgottenPassword);

            mAcceptPrivacy = (CheckBox)rootView.findViewById(R.id.subscriptionsLogin_accept_privacy);
            // Replaces the checkbox's layout text only when the configured policy copy is
            // non-empty.
            String policyString = mMustacheApplication.mAppConfigRoot.mSubscriptions.mPolicyCopy;
            if( !TextUtils.isEmpty(policyString) ) mAcceptPrivacy.setText(policyString);
        }
        catch (Exception ex){ex.printStackTrace();}
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Runs after onCreateView, so every view field used below is already bound or null.
        super.onActivityCreated(savedInstanceState);
        try
        {
            Bundle extras = getArguments();
            // Both argument reads are guarded, so a fragment created with no arguments keeps
            // mRequestCode at 0 and mEdition null.
            if(extras != null && extras.containsKey("requestCode")) mRequestCode = extras.getInt("requestCode");
            if(extras != null && extras.containsKey("singleedition"))
            {
                mEdition = extras.getParcelable("singleedition");

            }

            // Stays null unless the config has settings. Each setTypeface call further down is
            // skipped while it is null.
            Typeface appTypeface = null;
            if(mMustacheApplication.mAppConfigRoot != null)
            {
                if(mMustacheApplication.mAppConfigRoot.mSubscriptions != null)
                {
                    mSubscriptionsConfig = mMustacheApplication.mAppConfigRoot.mSubscriptions;
                    if(!TextUtils.isEmpty(mSubscriptionsConfig.mHeaderImage))
                    {
                        if(mSubscriptionsConfig.mHeaderImage.startsWith("http://") || mSubscriptionsConfig.mHeaderImage.startsWith("https://"))
                        {
                            // Tags the view with the same source string that is then handed to the
                            // image handler.
                            mHeaderImage.setTag(mSubscriptionsConfig.mHeaderImage);
                            mMustacheApplication.mImageHandler.loadImage(mHeaderImage, mSubscriptionsConfig.mHeaderImage, false);
                        }
                        else
                        {
                            String image = mMustacheApplication.mCacheDir + "/config/assets/" + mSubscriptionsConfig.mHeaderImage;
                            mHeaderImage.setTag(image);
                            mMustacheApplication.mImageHandler.loadBitmap(image, mHeaderImage);
                        }
                    }
                    // The hero image is optional in the layout. When it exists it is shown only if
                    // the config names an image, and hidden otherwise.
                    if(mHeroImage != null)
                    {
                        if(!TextUtils.isEmpty(mSubscriptionsConfig.mHeroImage))
                        {
                            mHeroImage.setVisibility(View.VISIBLE);

                            if(mSubscriptionsConfig.mHeroImage.startsWith("http://") || mSubscriptionsConfig.mHeroImage.startsWith("https://"))
                            {
                                mHeroImage.setTag(mSubscriptionsConfig.mHeroImage);
                                mMustacheApplication.mImageHandler.loadImage(mHeroImage, mSubscriptionsConfig.mHeroImage, false);
                            }
                            else
                            {
                                String image = mMustacheApplication.mCacheDir + "/config/assets/" + mSubscriptionsConfig.mHeroImage;
                                mHeroImage.setTag(image);
                                mMustacheApplication.mImageHandler.loadBitmap(image, mHeroImage);
                            }
                        }
                        else
                        {
                            mHeroImage.setVisibility(View.GONE);
                        }
                    }

                    // Passes no typeface, so this only applies the configured button tint; the
                    // font is set further down with the other views.
                    if (mLoginButton != null) setButtonStyle(mLoginButton, null);

                    if(!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSubscriptions.mPolicyCopy))
                    {
                        mShowPrivacyPolicy = false;
                    }
                }
                // Text colours come from the style handler. They need only a non-null config root,
                // not the subscriptions section.
                if(mTitle instanceof TextView) ((TextView)mTitle).setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
                if(mDescription instanceof TextView) ((TextView)mDescription).setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
                if(mForgottenPassword instanceof TextView) ((TextView)mForgottenPassword).setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
                if(mMustacheApplication.mAppConfigRoot.mSettings != null)
                {
                    // Uses the style handler's app typeface by default. A non-empty mFont2 name is
                    // looked up in the fonts map to find a font path, and FontCache loads that
                    // font instead.
                    appTypeface = mMustacheApplication.mStyleHandler.mAppTypeface;

                    if(!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mFont2))
                    {
                        String typefacePath = mMustacheApplication.mFontsHelper.mFontsMap.get(mMustacheApplication.mAppConfigRoot.mSettings.mFont2);
                        appTypeface = FontCache.get(typefacePath, getActivity(), true);
                    }

                    // Called only here, inside the settings check, because setupForgottenPassword
                    // reads mSettings without checking it for null.
                    setupForgottenPassword();
                }
            }

            // Each callback wraps its handler in a try/catch, so an exception in the UI update is
            // printed here and is not thrown back to whoever reports the result.
            mLoginListener = new Listeners.Listener_SubscriptionLogin()
            {
                @Override
                public void successful()
                {
                    try {loginSuccessful();}
                    catch (Exception ex){ex.printStackTrace();}
                }

                @Override
                public void failed(SubscriptionService.LOGIN_FAILURE failed, String errorMsg)
                {
                    try { loginFailed(failed, errorMsg); }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            if(mLoginButton != null)
            {
                mLoginButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // The same button logs in while the helper reports "noLogin" and asks
                            // to log out otherwise. Its label is kept in step with this by
                            // applyLoginStyle and applyLogOutStyle.
                            if("noLogin".equals(mMustacheApplication.mSubscriptionsHelper.hasLogin()))
                            {
                                doLogin();
                            }
                            else
                            {
                                confirmLogoutRequest();
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
                // The login button gets the typeface here, not through setButtonStyle, so it is
                // set only when the button exists.
                if(appTypeface != null) mLoginButton.setTypeface(appTypeface);
            }
            if(mForgottenPassword != null && appTypeface != null) mForgottenPassword.setTypeface(appTypeface);
            // The title alone is set in bold; the other text views use the plain app typeface.
            if(appTypeface != null)
            {
                if(mUserName != null) mUserName.setTypeface(appTypeface);
                if(mPassword != null) mPassword.setTypeface(appTypeface);
                if(mTitle != null) mTitle.setTypeface(appTypeface, Typeface.BOLD);
                if(mDescription != null) mDescription.setTypeface(appTypeface);
            }

            //Are we logged in or not.
            if(!"noLogin".equals(mMustacheApplication.mSubscriptionsHelper.hasLogin()))
            {
                //Yes...
                applyLogOutStyle();
            }
            else
            {
                // No login exists, so the form is cleared and enabled for input.
                applyLoginStyle();
            }

            // Records a login page view every time the activity is created, after the UI state has
            // been chosen.
            trackPage();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Turns the forgotten-password label into a link. Part of the translated text becomes an HTML
     * anchor that points to the configured URL and opens it when tapped.
     */
    protected void setupForgottenPassword()
    {
        try
        {
            if(mForgottenPassword != null)
            {
                // With no URL configured, the label is hidden and no link is built.
                if(TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mForgottenPasswordUrl))
                {
                    mForgottenPassword.setVisibility(View.GONE);
                }
                else
                {
                    String forgottenPasswordText = getString(R.string.subscriptions_forgotPassword);
                    // The string resource's text is used as a key for the app's translation
                    // lookup, and the result is what gets parsed for the link.
                    String translatedString = mMustacheApplication.getTranslatedString(forgottenPasswordText);
                    if(!TextUtils.isEmpty(translatedString))
                    {
                        // The link text ends at the first "]". Without one, the end falls back to
                        // two characters before the end of the string.
                        int stringEnd = translatedString.indexOf("]");
                        if(stringEnd == -1) stringEnd = translatedString.length() - 2;
                        // The link text starts at the first "[". For "Forgot [it]", "[" is at 7
                        // and "]" at 10, giving prefix "Forgot " and link text "it"; anything
                        // after "]" is dropped.
                        int stringStart = translatedString.indexOf("[");
                        if(stringStart == -1)
                        {
                            // Walk back from the end to the start of the last word
                            for(int i = stringEnd; i > 0 && !Character.isWhitespace(translatedString.charAt(i)); i--)
                            {
                                // Keeps moving the start back while the character is not
                                // whitespace and the index stays above 0. If the loop never runs,
                                // the start stays -1 and the check below leaves the label's layout
                                // text unchanged.
                                stringStart = i;
                            }
                        }

                        // Builds the link only when a start was found and the end lies inside the
                        // string, so substring cannot go out of range on the end side.
                        if(stringStart > -1 && stringEnd < translatedString.length())
                        {
                            // Text before the start index is kept as plain text. The link text
                            // begins one character after the start index, which skips the "["
                            // itself.
                            String sub1 = translatedString.substring(0, stringStart);
                            String sub2 = translatedString.substring(stringStart + 1, stringEnd);
                            String href = getString(R.string.hrefparams);
                            // Fills the hrefparams template: {URL} gets the quoted
                            // forgotten-password URL and {TEXT} gets the link text, and the plain
                            // prefix goes in front.
                            forgottenPasswordText = sub1 + href.replace("{URL}", "\"" + mMustacheApplication.mAppConfigRoot.mSettings.mForgottenPasswordUrl + "\"").replace("{TEXT}", sub2);
                            // The ClickableSpan handles the tap itself, opening the URL through
                            // the application rather than leaving it to the HTML anchor.
                            UpdatedStaticUtils.setTextViewHTML(mForgottenPassword, forgottenPasswordText, new ClickableSpan()
                            {
                                @Override
                                public void onClick(View widget)
                                {
                                    try
                                    {
                                        // Opens the URL only while the fragment is still attached,
                                        // since a tap can arrive after the fragment has been
                                        // detached.
                                        if(isAdded() && getActivity() != null) mMustacheApplication.openUrl(widget.getContext(), mMustacheApplication.mAppConfigRoot.mSettings.mForgottenPasswordUrl);
                                    }
                                    catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void trackPage()
    {
        try
        {
            // Tracking runs only when the application has it turned on.
            if(mMustacheApplication.mUsesTracking) mMustacheApplication.mTrackingHelper.trackViewLogin();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the current login as read-only details with a logout button. Both fields are disabled,
     * so they cannot be edited while logged in.
     */
    protected void applyLogOutStyle()
    {
        try
        {
            if( mUserName != null )
            {
                mUserName.setEnabled(false);
            }
            if( mPassword != null )
            {
                mPassword.setEnabled(false);
            }

            // The login key returned by hasLogin selects the matching service from the helper's
            // map; with no matching entry, the fields keep their current text.
            String loggedIn = mMustacheApplication.mSubscriptionsHelper.hasLogin();
            SubscriptionService service = mMustacheApplication.mSubscriptionsHelper.mServices.get(loggedIn);
            if( service != null)
            {
                if( !TextUtils.isEmpty(service.mUser ) ) mUserName.setText(service.mUser);
                if( !TextUtils.isEmpty(service.mPassword ) )
                {
                    mPassword.setText( service.mPassword );
                }
                else
                {
                    // With no stored password, the password field is hidden entirely instead of
                    // showing an empty disabled box; applyLoginStyle makes it visible again.
                    mPassword.setVisibility(View.GONE);
                }
            }

            if( mLoginButton != null )
            {
                mLoginButton.setText( getString( R.string.subscriptions_logout ) );
            }

            // Title and description switch to the logged-in note, and the privacy checkbox and
            // forgotten-password link are hidden.
            if(mTitle instanceof TextView) ((TextView)mTitle).setText(mMustacheApplication.getTranslatedString(R.string.subscriptions_note));
            if(mDescription instanceof TextView) ((TextView)mDescription).setText(mMustacheApplication.getTranslatedString(R.string.subscriptions_youMustBeLoggedInToRead));
            if(mAcceptPrivacy != null) mAcceptPrivacy.setVisibility(View.GONE);
            if(mForgottenPassword != null) mForgottenPassword.setVisibility(View.GONE);

            if(mToolbarInterface != null)
            {
                mToolbarInterface.updateTitle(mMustacheApplication.getTranslatedString(R.string.subscriptions_logout));
            }
        }
        catch (Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the form for a new login: both fields are made visible, enabled and emptied. This
     * matters after doLogout, because the logout style may have disabled or hidden them.
     */
    protected void applyLoginStyle()
    {
        try
        {
            if(mUserName != null)
            {
                mUserName.setVisibility(View.VISIBLE);
                mUserName.setEnabled(true);
                mUserName.setText("");
            }
            if(mPassword != null)
            {
                mPassword.setVisibility(View.VISIBLE);
                mPassword.setEnabled(true);
                mPassword.setText("");
            }

            if(mLoginButton != null)
            {
                // The button label uses getString directly, while the title and description go
                // through the app's translation lookup.
                mLoginButton.setText( getString( R.string.translations_login ) );
            }

            if(mTitle instanceof TextView) ((TextView)mTitle).setText(mMustacheApplication.getTranslatedString(R.string.translations_login_title));
            if(mDescription instanceof TextView) ((TextView)mDescription).setText(mMustacheApplication.getTranslatedString(R.string.translations_login_desc));

            if(mAcceptPrivacy != null)
            {
                // The checkbox follows mShowPrivacyPolicy alone; the policy text set in
                // onCreateView does not decide its visibility.
                if(mShowPrivacyPolicy) mAcceptPrivacy.setVisibility(View.VISIBLE);
                else mAcceptPrivacy.setVisibility(View.GONE);
            }

            if(mForgottenPassword != null)
            {
                if(mMustacheApplication != null)
                {
                    if(mMustacheApplication.mAppConfigRoot != null)
                    {
                        if(mMustacheApplication.mAppConfigRoot.mSettings != null)
                        {
                            // The forgotten-password link comes back only when a URL is
                            // configured, which undoes the hiding done by applyLogOutStyle.
                            if(!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mForgottenPasswordUrl))
                            {
                                mForgottenPassword.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            if(mToolbarInterface != null)
            {
                // The toolbar title is changed only for the legacy subscriptions layout; otherwise
                // it is left as it was.
                if( mMustacheApplication.mSubscriptionsUsesLegacyLayout )
                {
                    mToolbarInterface.updateTitle(mMustacheApplication.getTranslatedString(R.string.drawer_subscriptions));
                }
            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Checks run in order: connectivity, an attempt already in progress, username, password, then
     * the privacy checkbox. Only when all pass is the helper asked to log in. Input errors are
     * reported through mLoginListener, so loginFailed shows the message and clears
     * mLoginInProgress.
     */
    protected void doLogin()
    {
        try
        {
            if(StaticUtils.isConnected(mMustacheApplication))
            {
                // The flag is set before the input checks. Each early failure still clears it,
                // because it goes through mLoginListener to loginFailed.
                if(!mLoginInProgress)
                {
                    mLoginInProgress = true;
                    String userName = mUserName.getText().toString();
                    if(!TextUtils.isEmpty(userName))
                    {
                        String password = mPassword.getText().toString();
                        if(!TextUtils.isEmpty(password))
                        {
                            if(mAcceptPrivacy.getVisibility() != View.VISIBLE)
                            {
                                showLoginProgress();
                                // Without an edition argument, an empty publication guid is passed
                                // to the helper.
                                String edPub = "";
                                if(mEdition != null) edPub = mEdition.mPubGuid;
                                // The request runs inside the subscriptions helper, and the
                                // outcome comes back through mLoginListener, not as a return
                                // value.
                                mMustacheApplication.mSubscriptionsHelper.login(userName, password, mLoginListener, edPub);
                            }
                            else
                            {
                                // A visible checkbox stops the request; the translated prompt is
                                // shown as a custom failure message.
                                mLoginListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_CUSTOM, mMustacheApplication.getTranslatedString(R.string.privacy_tick_confirm));
                            }
                        }
                        else
                        {
                            mLoginListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_PASSWORD, null);
                        }
                    }
                    else
                    {
                        mLoginListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_USERNAME, null);
                    }
                }
                else
                {
                    // Repeated taps during an attempt only show the progress dialog again, without
                    // sending another request.
                    showLoginProgress();
                }
            }
            else
            {
                // Offline, no flag is set and no request is made; only a short toast is shown.
                Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.login_offline), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Asks before logging out. The dialog cannot be dismissed by tapping outside it, so the user
     * must choose yes or cancel, and each choice is tracked separately.
     */
    protected void confirmLogoutRequest()
    {
        try
        {
            // The logout start is tracked before the dialog appears, so an aborted logout is
            // recorded as both a start and an abort.
            if(mMustacheApplication.mUsesTracking) mMustacheApplication.mTrackingHelper.trackLogoutStart();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setMessage(mMustacheApplication.getTranslatedString(R.string.str_confirm_logout));
            builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    try
                    {
                        doLogout();
                    }
                    catch (Exception ex){ex.printStackTrace();}
                }
            });
            builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() 
            { 
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    try
                    {
                        if(mMustacheApplication.mUsesTracking) mMustacheApplication.mTrackingHelper.trackLogoutAborted();
                    }
                    catch (Exception ex){ex.printStackTrace();}
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the login in the helper first, so that applyLoginStyle and the edition refresh both
     * see the logged-out state.
     */
    protected void doLogout()
    {
        try
        {
            mMustacheApplication.mSubscriptionsHelper.logout();
            applyLoginStyle();
            mMustacheApplication.updateEditionsForLoginChanged();
            if(mMustacheApplication.mUsesTracking) mMustacheApplication.mTrackingHelper.trackLogoutConfirmed();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void showLoginProgress()
    {
        try
        {
            mProgressDialog = new ProgressDialog(getActivity());
            // The message is the translated "logging in" text followed by the ellipsis string
            // resource.
            mProgressDialog.setMessage(mMustacheApplication.getTranslatedString(R.string.subscriptions_loggingIn) + getString(R.string.ellipsis) );
            mProgressDialog.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the in-progress flag, then closes the progress dialog after hideProgress's delay;
     * after that it shows a toast and finishes the activity with RESULT_OK. The edition refresh,
     * the edition download for the default publication and the tracking call run right away,
     * without waiting for that delay.
     */
    protected void loginSuccessful()
    {
        try
        {
            mLoginInProgress = false;
            hideProgress(true, new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.translations_login_successful), Toast.LENGTH_SHORT).show();
                        // The host activity gets RESULT_OK before it is finished, so the screen
                        // that opened it can tell that a login took place.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            mMustacheApplication.updateEditionsForLoginChanged();
            ReaderManager.downloadEditions(mMustacheApplication.getDefaultInfinityPublication().mPublicationGuid);
            if(mMustacheApplication.mUsesTracking) mMustacheApplication.mTrackingHelper.trackLogin();
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * With withDelay, the dismissal and the task are posted on the login button to run 2000 ms
     * later; without it, both run at once. When no dialog has been created yet, the task runs
     * immediately even if a delay was asked for. The task always runs after the dialog is
     * dismissed.
     */
    protected void hideProgress(boolean withDelay, Runnable task)
    {
        try
        {
            if(mProgressDialog != null)
            {
                if(withDelay)
                {
                    // Posting on the login button ties the delayed work to that view, so
                    // mLoginButton must be bound for the delayed path.
                    mLoginButton.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // The field is read again when the post runs, so a dialog created
                                // by a later attempt is the one dismissed.
                                if(mProgressDialog != null) mProgressDialog.dismiss();
                                if(task != null) task.run();
                            }
                            catch (Exception ex){ex.printStackTrace();}
                        }
                    }, 2000);
                }
                else
                {
                    mProgressDialog.dismiss();
                    if(task != null) task.run();
                }
            }
            else if(task != null)
            {
                task.run();
            }
        }
        catch (Exception ex){ex.getMessage();}
    }

    /**
     * Maps each failure reason to a translated toast. Failures that the service reports (bad
     * credentials, no subscription, bad response, or a custom message) wait for hideProgress's
     * delay. Empty-field and other failures dismiss at once.
     */
    protected void loginFailed(SubscriptionService.LOGIN_FAILURE failureReason, final String errorMsg)
    {

        try
        {
            // Cleared first so the user can try again, even though the message may appear only
            // after the delay.
            mLoginInProgress = false;
            if(failureReason == SubscriptionService.LOGIN_FAILURE.FAILED_BAD_USERPASS)
            {
                hideProgress(true, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.subscriptions_badUserPass), Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception ex){ex.printStackTrace();}
                    }
                });
            }
            else if(failureReason == SubscriptionService.LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION)
            {
                hideProgress(true, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.subscriptions_noSubscription), Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception ex){ex.printStackTrace();}
                    }
                });
            }
            else if(failureReason == SubscriptionService.LOGIN_FAILURE.FAILED_BAD_RESPONSE)
            {
                hideProgress(true, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.subscriptions_badResponse), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else if(failureReason == SubscriptionService.LOGIN_FAILURE.FAILED_CUSTOM && !TextUtils.isEmpty(errorMsg))
            {
                hideProgress(true, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else
            {
                // No task is passed, so the toasts below are shown right away, not after the
                // dialog closes.
                hideProgress(false, null);
                if(failureReason == SubscriptionService.LOGIN_FAILURE.FAILED_NO_PASSWORD)
                {
                    Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.subscriptions_noPass), Toast.LENGTH_SHORT).show();
                }
                else if(failureReason == SubscriptionService.LOGIN_FAILURE.FAILED_NO_USERNAME)
                {
                    Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.subscriptions_noUser), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.str_login_unsusccessful), Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Applies the configured tint to the button, and then the typeface if one is given. A tint of
     * 0 counts as not configured and leaves the button style alone; otherwise the tint is passed
     * to the style handler together with white.
     */
    protected void setButtonStyle(Button button, Typeface appTypeface)
    {
        try
        {
            if(mSubscriptionsConfig != null)
            {
                if(mSubscriptionsConfig.mButtonTint != 0)
                {
                    mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToGeneric(button, mSubscriptionsConfig.mButtonTint, Color.WHITE);
                }
            }
            if(appTypeface != null) button.setTypeface(appTypeface);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Layout resource this fragment returns to its base class through this override; onCreateView
     * looks up its view IDs in this layout.
     */
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_subscriptions_login;
    }
}
