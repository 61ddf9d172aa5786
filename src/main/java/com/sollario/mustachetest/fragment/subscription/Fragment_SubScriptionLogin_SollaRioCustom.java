/*
 * Adds two extra pages to the subscription login screen, held in a ViewFlipper: one to request or
 * restore a forgotten password and one to change a password. onCreateView finds the widgets of
 * those pages, onActivityCreated styles them and wires the action buttons, and the
 * setupForgottenPassword override wires the text links that move between pages. An action button
 * goes through onCoreButtonsClicked, which checks the fields in a fixed order, sets the inherited
 * in-progress flag and hands the request to the custom password service. Results come back through
 * onPasswordSucccess or onPasswordFailure, which clear the flag and show a toast. Every page
 * switch, including one made by canGoBack, animates the flipper and clears the fields of the page
 * being left.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sollario.mustachetest.R;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.FontCache;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionPassword;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioCustomService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioCustomService.PASSWORD_FAILURE;

/**
 * Reads inherited members such as mMustacheApplication, mLoginInProgress, mForgottenPassword,
 * mUserName, mPassword and mProgressDialog, none of which are declared in this class.
 */
public class Fragment_SubScriptionLogin_SollaRioCustom extends
		Fragment_SubscriptionLogin {
	
	//Forgotten pass stuff
	protected Button mForgPassSendBtn;
	/**
	 * onCoreButtonsClicked tells this button and the send button apart by view id.
	 */
	protected Button mForgPassRestoreBtn;
	protected EditText mForgPassSecurityK;
	protected EditText mForgPassPassword;
	protected EditText mForgPassPassConfirm;
	protected EditText mForgPassUser;
	
	/**
	 * Text links on the forgotten page that go back to login (index 0) or on to the change page
	 * (index 2).
	 */
	protected TextView mForgPassGetInBtn;
	protected TextView mForgPassChangePwBtn;
	
	/**
	 * Holds the pages by child index: 0 login, 1 forgotten password, 2 change password.
	 * onButtonsClicked, blankPreviousSection and canGoBack all depend on this order.
	 */
	protected ViewFlipper mViewFlipper;
	/**
	 * A link found in the root view rather than inside the flipper, which opens the change page.
	 * It is styled in onActivityCreated and labelled in setupForgottenPassword.
	 */
	protected TextView mChangePassword;
	
	/**
	 * Made visible by applyLoginStyle and hidden by applyLogOutStyle.
	 */
	protected View mPasswordConatiner;
	
	//Change pass stuff
	protected Button mChanPassChangePasswordBtn;
	protected EditText mChanPassPassConfirm;
	protected EditText mChanPassPassword;
	protected EditText mChanPassOldPass;
	protected EditText mChanPassUser;
	
	/**
	 * Links on the change page that go back to login (index 0) or to the forgotten page (index 1).
	 */
	protected TextView mChanPassGetInBtn;
	protected TextView mChanPassForgPWBtn;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The base class builds the root view, and the lookups below add the widgets of the extra
		// pages to it.
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		
		// If a lookup throws, for example because the flipper is missing, every field after it
		// stays null. The styling and wiring code null-checks each of these fields before using
		// it.
		try{
			mViewFlipper = (ViewFlipper)rootView.findViewById(R.id.subscriptionsLogin_viewFlipper);
			
			mPasswordConatiner = rootView.findViewById(R.id.subscriptionsLogin_passwordcontainer);
			mChangePassword = (TextView)rootView.findViewById(R.id.subscriptionsLogin_changePassword);
			
			// The page widgets are searched within the flipper, so their ids only need to be
			// unique inside it.
			mForgPassUser = (EditText)mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_username);
			mForgPassSecurityK = (EditText)mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_securitykey);
			mForgPassPassword = (EditText)mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_password);
			mForgPassPassConfirm = (EditText)mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_confirmp);
			mForgPassSendBtn = (Button)mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_sendButton);
			mForgPassRestoreBtn = (Button)mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_restoreButton);
			mForgPassGetInBtn = (TextView)mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_getIn);
			mForgPassChangePwBtn = (TextView)mViewFlipper.findViewById(R.id.subscriptionsLogin_forgotten_changePassword);
			
			mChanPassUser = (EditText)mViewFlipper.findViewById(R.id.subscriptionsLogin_change_username);
			mChanPassOldPass = (EditText)mViewFlipper.findViewById(R.id.subscriptionsLogin_change_oldpassword);
			mChanPassPassword = (EditText)mViewFlipper.findViewById(R.id.subscriptionsLogin_change_password);
			mChanPassPassConfirm = (EditText)mViewFlipper.findViewById(R.id.subscriptionsLogin_change_confirmp);
			mChanPassChangePasswordBtn = (Button)mViewFlipper.findViewById(R.id.subscriptionsLogin_change_changePButton);
			mChanPassForgPWBtn = (TextView)mViewFlipper.findViewById(R.id.subscriptionsLogin_change_forgottenPassword);
			mChanPassGetInBtn = (TextView)mViewFlipper.findViewById(R.id.subscriptionsLogin_change_getIn);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try {
			// The typeface starts as null. If the app config and its settings exist, it becomes
			// the app typeface, and a non-empty mFont2 replaces that with the font it maps to in
			// the fonts map, loaded through FontCache. Without config it stays null, and the links
			// then keep their layout typeface.
			Typeface typeface = null;
			if (mMustacheApplication.mAppConfigRoot!=null && mMustacheApplication.mAppConfigRoot.mSettings!=null) {
				typeface = mMustacheApplication.mStyleHandler.mAppTypeface;
				if (!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mFont2)) {
					String fontName = mMustacheApplication.mFontsHelper.mFontsMap.get(mMustacheApplication.mAppConfigRoot.mSettings.mFont2);
					typeface = FontCache.get(fontName, getActivity(), true);
				}
			}
			
			// Buttons get the inherited setButtonStyle only when a tint is configured. With a tint
			// of 0 they keep their look from the layout.
			if (mSubscriptionsConfig.mButtonTint!=0) {
				if (mForgPassSendBtn!=null) {
					setButtonStyle(mForgPassSendBtn, typeface);
				}
				
				if (mForgPassRestoreBtn!=null) {
					setButtonStyle(mForgPassRestoreBtn, typeface);
				}
				
				if (mChanPassChangePasswordBtn!=null) {
					setButtonStyle(mChanPassChangePasswordBtn, typeface);
				}
			}
			
			// Each link gets the app font colour, but gets the typeface only when one was resolved
			// above.
			if (mChangePassword!=null) {
				if (typeface!=null) {
					mChangePassword.setTypeface(typeface);
				}
				mChangePassword.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
			}
			
			if (mForgPassGetInBtn!=null) {
				if (typeface!=null) {
					mForgPassGetInBtn.setTypeface(typeface);
				}
				mForgPassGetInBtn.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
			}
			
			if (mForgPassChangePwBtn!=null) {
				if (typeface!=null) {
					mForgPassChangePwBtn.setTypeface(typeface);
				}
				mForgPassChangePwBtn.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
			}
			
			if (mChanPassForgPWBtn!=null) {
				if (typeface!=null) {
					mChanPassForgPWBtn.setTypeface(typeface);
				}
				mChanPassForgPWBtn.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
			}
			
			if (mChanPassGetInBtn!=null) {
				if (typeface!=null) {
					mChanPassGetInBtn.setTypeface(typeface);
				}
				mChanPassGetInBtn.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
			}
			
			// One listener serves all three action buttons, because onCoreButtonsClicked picks the
			// request from the view id. Its exceptions are printed so that a tap cannot crash the
			// app.
			OnClickListener coreButtonClicks = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						onCoreButtonsClicked(v);
					}catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			
			if (mForgPassSendBtn!=null) {
				mForgPassSendBtn.setOnClickListener(coreButtonClicks);
			}
			
			if (mForgPassRestoreBtn!=null) {
				mForgPassRestoreBtn.setOnClickListener(coreButtonClicks);
			}
			
			if (mChanPassChangePasswordBtn!=null) {
				mChanPassChangePasswordBtn.setOnClickListener(coreButtonClicks);
			}
			
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void onCoreButtonsClicked(View view){
		try{
			// Does nothing unless the fragment is attached to an activity, because the toasts and
			// the progress UI need one.
			if (isAdded() && getActivity()!=null && view!=null) {
				if (StaticUtils.isConnected(mMustacheApplication)) {
					// The flag is shared with the inherited login flow and blocks a second
					// request. Only onPasswordSucccess or onPasswordFailure clear it, so each path
					// below should reach one of them.
					if (!mLoginInProgress) {
						mLoginInProgress = true;
						
						showLoginProgress();
						
						// Both callbacks forward to overridable methods and swallow their
						// exceptions. The same object also reports local check failures, so every
						// error goes through one path.
						Listener_SubscriptionPassword subscriptionPassword = new Listener_SubscriptionPassword() {
							
							@Override
							public void successful(final int action) {
								try{
									onPasswordSucccess(action);
								}catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							
							@Override
							public void failed(int action, boolean hasDelay,
									PASSWORD_FAILURE reason) {
								try{
									onPasswordFailure(action, hasDelay, reason);
								}catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						};
						
						// Fields are checked in the order user, old password, new password,
						// confirmation, then match, and only the first problem is reported.
						// Example: user "a", old "x", new "p1", confirm "p2" fails on the match
						// check with action 1 and FAILED_NO_PASSWORDS_MATCH.
						if (view.getId()==R.id.subscriptionsLogin_change_changePButton) {
							final String userName = mChanPassUser.getText().toString();
							if (!TextUtils.isEmpty(userName)) {
								final String oldPassword = mChanPassOldPass.getText().toString();
								if (!TextUtils.isEmpty(oldPassword)) {
									final String password = mChanPassPassword.getText().toString();
									if (!TextUtils.isEmpty(password)) {
										final String passwordConfirm = mChanPassPassConfirm.getText().toString();
										if (!TextUtils.isEmpty(passwordConfirm)) {
											if (password.equals(passwordConfirm)) {
												// If the "SollaRioCustom" service is not
												// registered, no callback ever fires, so
												// mLoginInProgress stays true and later taps only
												// re-show progress.
												if (mMustacheApplication.mSubscriptionsHelper.mServices.containsKey("SollaRioCustom")) {
													SollaRioCustomService sollaRioService = (SollaRioCustomService)mMustacheApplication.mSubscriptionsHelper.mServices.get("SollaRioCustom");
													// Action 1 passes the old password as the second
													// value and the new password as the third, with an
													// empty fifth value.
													sollaRioService.onRequestPassword(1, userName, oldPassword, password, "", subscriptionPassword);
												}
											}else {
												// Local failures call failed at once with hasDelay
												// false, so onPasswordFailure closes the dialog
												// straight away instead of through hideProgress.
												subscriptionPassword.failed(1, false, PASSWORD_FAILURE.FAILED_NO_PASSWORDS_MATCH);
											}
										}else {
											subscriptionPassword.failed(1, false, PASSWORD_FAILURE.FAILED_NO_CONFIRMPASSWORD);
										}
									}else {
										subscriptionPassword.failed(1, false, PASSWORD_FAILURE.FAILED_NO_PASSWORD);
									}
								}else {
									// An empty old password reports the same reason as an empty
									// new password, so both show the same message.
									subscriptionPassword.failed(1, false, PASSWORD_FAILURE.FAILED_NO_PASSWORD);
								}
							}else {
								subscriptionPassword.failed(1, false, PASSWORD_FAILURE.FAILED_NO_USERNAME);
							}
						}else if (view.getId()==R.id.subscriptionsLogin_forgotten_sendButton) {
							// Action 2 needs only the user name, and the three other values are
							// sent empty.
							final String userName = mForgPassUser.getText().toString();
							if (!TextUtils.isEmpty(userName)) {
								if (mMustacheApplication.mSubscriptionsHelper.mServices.containsKey("SollaRioCustom")) {
									SollaRioCustomService sollaRioService = (SollaRioCustomService)mMustacheApplication.mSubscriptionsHelper.mServices.get("SollaRioCustom");
									sollaRioService.onRequestPassword(2, userName, "", "", "", subscriptionPassword);
								}
							}else {
								subscriptionPassword.failed(2, false, PASSWORD_FAILURE.FAILED_NO_USERNAME);
							}
						}else if (view.getId()==R.id.subscriptionsLogin_forgotten_restoreButton) {
							final String userName = mForgPassUser.getText().toString();
							if (!TextUtils.isEmpty(userName)) {
								final String securitykey = mForgPassSecurityK.getText().toString();
								if (!TextUtils.isEmpty(securitykey)) {
									final String password = mForgPassPassword.getText().toString();
									if (!TextUtils.isEmpty(password)) {
										final String passwordConfirmation = mForgPassPassConfirm.getText().toString();
										if (!TextUtils.isEmpty(passwordConfirmation)) {
											if (password.equals(passwordConfirmation)) {
												if (mMustacheApplication.mSubscriptionsHelper.mServices.containsKey("SollaRioCustom")) {
													SollaRioCustomService sollaRioService = (SollaRioCustomService)mMustacheApplication.mSubscriptionsHelper.mServices.get("SollaRioCustom");
													// Action 3 sends the new password and its
													// confirmation in the second and third places, and
													// the security key in the fifth.
													sollaRioService.onRequestPassword(3, userName, password, passwordConfirmation, securitykey, subscriptionPassword);
												}
											}else {
												subscriptionPassword.failed(3, false, PASSWORD_FAILURE.FAILED_NO_PASSWORDS_MATCH);
											}
										}else {
											subscriptionPassword.failed(3, false, PASSWORD_FAILURE.FAILED_NO_CONFIRMPASSWORD);
										}
									}else {
										subscriptionPassword.failed(3, false, PASSWORD_FAILURE.FAILED_NO_PASSWORD);
									}
								}else {
									subscriptionPassword.failed(3, false, PASSWORD_FAILURE.FAILED_NO_SECURITY);
								}
							}else {
								subscriptionPassword.failed(3, false, PASSWORD_FAILURE.FAILED_NO_USERNAME);
							}
						}
					}else {
						// A tap during a request starts nothing new and only shows the progress UI
						// again.
						showLoginProgress();
					}
				}else {
					// When offline, no request starts and the in-progress flag is left as it was.
					Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.login_offline), Toast.LENGTH_SHORT).show();
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void setupForgottenPassword() {
		try{
			// One listener handles all the page-switching links, and onButtonsClicked picks the
			// target page from the view id.
			OnClickListener clickity = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						onButtonsClicked(v);
					}catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			
			// The inherited forgotten-password link gets a translated label, like each of the
			// links below.
			if (mForgottenPassword!=null) {
				mForgottenPassword.setText(mMustacheApplication.getTranslatedString(R.string.translations_login_hint_password_forgotPassword));
				mForgottenPassword.setOnClickListener(clickity);
			}
			
			if (mChangePassword!=null) {
				mChangePassword.setText(mMustacheApplication.getTranslatedString(R.string.translations_login_hint_password_changePassword));
				mChangePassword.setOnClickListener(clickity);
			}
			
			if (mForgPassGetInBtn!=null) {
				mForgPassGetInBtn.setText(mMustacheApplication.getTranslatedString(R.string.translations_loginButton));
				mForgPassGetInBtn.setOnClickListener(clickity);
			}
			
			if (mForgPassChangePwBtn!=null) {
				mForgPassChangePwBtn.setText(mMustacheApplication.getTranslatedString(R.string.translations_login_hint_password_changePassword));
				mForgPassChangePwBtn.setOnClickListener(clickity);
			}
			
			if (mChanPassForgPWBtn!=null) {
				mChanPassForgPWBtn.setText(mMustacheApplication.getTranslatedString(R.string.translations_login_hint_password_forgotPassword));
				mChanPassForgPWBtn.setOnClickListener(clickity);
			}
			
			if (mChanPassGetInBtn!=null) {
				mChanPassGetInBtn.setText(mMustacheApplication.getTranslatedString(R.string.translations_loginButton));
				mChanPassGetInBtn.setOnClickListener(clickity);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void onButtonsClicked(View view){
		try{
			if (isAdded() && getActivity()!=null && view!=null) {
				
				if (view.getId()==R.id.subscriptionsLogin_changePassword || view.getId()==R.id.subscriptionsLogin_forgottenPassword
						 || view.getId()==R.id.subscriptionsLogin_forgotten_getIn || view.getId()==R.id.subscriptionsLogin_forgotten_changePassword
						 || view.getId()==R.id.subscriptionsLogin_change_forgottenPassword || view.getId()==R.id.subscriptionsLogin_change_getIn) {
					
					// The current index is saved before the switch so that blankPreviousSection
					// clears the page being left. Example: on the change page (2), tapping the
					// forgotten link targets 1 and then clears the four change fields.
					int count = mViewFlipper.getDisplayedChild();
					// The outer id check makes sure one branch below assigns the target. Leaving
					// login for either page clears the login fields.
					int cntToGo = 0;
					
					if (view.getId()==R.id.subscriptionsLogin_forgotten_getIn || view.getId()==R.id.subscriptionsLogin_change_getIn) {
						cntToGo = 0;
					}else if (view.getId()==R.id.subscriptionsLogin_forgottenPassword || view.getId()==R.id.subscriptionsLogin_change_forgottenPassword) {
						cntToGo = 1;
					}else if (view.getId()==R.id.subscriptionsLogin_changePassword || view.getId()==R.id.subscriptionsLogin_forgotten_changePassword) {
						cntToGo = 2;
					}
					
					
					// The animations are set before setDisplayedChild so that they apply to this
					// switch.
					animateFlipper(cntToGo);
					
					mViewFlipper.setDisplayedChild(cntToGo);
					
					blankPreviousSection(count);
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void applyLoginStyle(){
		super.applyLoginStyle();
		try{
			// In the login style the password container and the forgotten link are shown. The
			// logout style below hides only the container.
			if (mPasswordConatiner!=null) {
				mPasswordConatiner.setVisibility(View.VISIBLE);
			}
			
			
			if (mForgottenPassword!=null) {
				mForgottenPassword.setVisibility(View.VISIBLE);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void applyLogOutStyle(){
		super.applyLogOutStyle();
		try{
			if (mPasswordConatiner!=null) {
				mPasswordConatiner.setVisibility(View.GONE);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void onPasswordSucccess(int action){
		try{
			if (isAdded() && getActivity()!=null) {
				mLoginInProgress = false;
				
				// Action 2 selects the email-sent text, and every other action, 1 and 3 here,
				// selects the password-reset text.
				String actionString = null;
				
				switch (action) {
					case 2:
						actionString = mMustacheApplication.getTranslatedString(R.string.subscriptions_password_emailsent);
						break;

					default:
						actionString = mMustacheApplication.getTranslatedString(R.string.subscriptions_password_passwordreset);
						break;
				}
				
				final String passedString = actionString;
				// The success path always passes true to hideProgress and shows the toast in the
				// runnable it is given.
				hideProgress(true, new Runnable() {
					
					@Override
					public void run() {
						try{
							Toast.makeText(getActivity(), passedString, Toast.LENGTH_SHORT).show();
						}catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void onPasswordFailure(int action, boolean hasDelay, PASSWORD_FAILURE reason){
		try{
			if (isAdded() && getActivity()!=null) {
				mLoginInProgress = false;
				
				String actionString = "";
				
				// Each missing-field or mismatch reason maps to its own translated text. Any
				// reason not matched here keeps the empty string, so its toast shows no text.
				if (reason==PASSWORD_FAILURE.FAILED_NO_SECURITY) {
					actionString = mMustacheApplication.getTranslatedString(R.string.subscriptions_password_noSecutiry);
				}else if (reason==PASSWORD_FAILURE.FAILED_NO_USERNAME) {
					actionString = mMustacheApplication.getTranslatedString(R.string.subscriptions_noUser);
				}else if (reason==PASSWORD_FAILURE.FAILED_NO_PASSWORD) {
					actionString = mMustacheApplication.getTranslatedString(R.string.subscriptions_noPass);
				}else if (reason==PASSWORD_FAILURE.FAILED_NO_CONFIRMPASSWORD) {
					actionString = mMustacheApplication.getTranslatedString(R.string.subscriptions_password_noConfirmation);
				}else if (reason==PASSWORD_FAILURE.FAILED_NO_PASSWORDS_MATCH) {
					actionString = mMustacheApplication.getTranslatedString(R.string.subscriptions_password_noPassConfirmationMatch);
				}else if (reason==PASSWORD_FAILURE.FAILED_INVALID) {
					// An invalid result shows the email-invalid text for action 2 and the
					// bad-reset text for the other actions.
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
				
				// The hasDelay value comes from the service or, for local failures, is false. Only
				// true goes through hideProgress.
				if (hasDelay) {
					hideProgress(hasDelay, new Runnable() {
						
						@Override
						public void run() {
							try{
								Toast.makeText(getActivity(), passedString, Toast.LENGTH_SHORT).show();
							}catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
				}else {
					// The dialog is dismissed directly, and the toast is posted to the root view
					// so it runs on the main thread after the current work.
					if (mProgressDialog!=null) {
						mProgressDialog.dismiss();
					}
					
					getView().post(new Runnable() {
						
						@Override
						public void run() {
							try{
								Toast.makeText(getActivity(), passedString, Toast.LENGTH_SHORT).show();
							}catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void blankPreviousSection(int count){
		try{
			if (isAdded() && getActivity()!=null) {
				// The index passed in is the page being left. 1 clears the four forgotten fields,
				// 2 clears the four change fields, and anything else clears the inherited login
				// fields.
				switch (count) {
				case 1://Forgotten pass
					mForgPassUser.setText("");
					mForgPassSecurityK.setText("");
					mForgPassPassword.setText("");
					mForgPassPassConfirm.setText("");
					break;
				case 2://Change password
					mChanPassUser.setText("");
					mChanPassOldPass.setText("");
					mChanPassPassword.setText("");
					mChanPassPassConfirm.setText("");
					break;
				default://Login
					mUserName.setText("");
					mPassword.setText("");
					break;
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public boolean canGoBack() {
		// Starts from the base class answer and overrides it only when an extra page is showing.
		boolean canGoBack = super.canGoBack();
		
		try{
			int currentDisplay = mViewFlipper.getDisplayedChild();
			// On page 1 or 2, the back press returns to login with the same animation and field
			// clearing as a link, and false reports that this fragment handled it. If the flipper
			// is null, the exception is caught and the base answer is kept.
			if (currentDisplay>0) {
				animateFlipper(0);
				
				mViewFlipper.setDisplayedChild(0);
				
				blankPreviousSection(currentDisplay);
				
				canGoBack = false;
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return canGoBack;
	}
	
	protected void animateFlipper(int destination){
		try{
			// Going to login slides in from the left with platform animations. Going to either
			// other page uses the app's slide-from-right animations.
			if (destination==0)
			{
				mViewFlipper.setInAnimation(getActivity(), android.R.anim.slide_in_left);
				mViewFlipper.setOutAnimation(getActivity(), android.R.anim.slide_out_right);			
			}else
			{
				mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_right);
				mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_left);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected int getLayout(){
		// The layout returned for the base class getLayout hook. It must contain the flipper and
		// every id looked up in onCreateView.
		return R.layout.fragment_subscriptions_login_pagesuitecustom;
	}
}
