/*
 * Shows the login screen: email and password fields, a button that opens an external subscription
 * page, and a list of in-app subscription products with a restore button. onCreateView finds the
 * views and wires the buttons. onActivityCreated sets translated labels and styling, shows or
 * hides each section from the app config, and builds the two listeners and the LoginHelper. A
 * login or purchase result reaches a listener: success finishes the activity with RESULT_OK, and
 * failure shows a toast (a failed login also re-enables the form). doLogin depends on
 * mLoginHelper, which exists only once onActivityCreated has run.
 */
package com.sollario.infinitypro.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.LoginHelper;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;

import java.util.ArrayList;

/**
 * The application field read throughout is not declared here, so it comes from Fragment_Basic.
 */
public class Fragment_Login extends Fragment_Basic {

	/**
	 * Built in onActivityCreated; mLoginListener is handed to mLoginHelper, and
	 * mSubscriptionListener receives the purchase and restore callbacks.
	 */
	protected Listeners.Listener_Login mLoginListener;
	protected Listeners.Listener_Subscription mSubscriptionListener;
	protected LoginHelper mLoginHelper;
	/**
	 * Created on the first showProgressSpinner call and reused afterwards.
	 */
	protected ProgressDialog mProgressDialog;
	protected LinearLayout mLoginContainer, mLoginCoreContainer, mSubscriptionsContainer, mSubscriptionList;
	protected TextView mEmailAddressText, mPasswordText, mIntroText, mSubscriptionsIntroText;
	protected Button mLoginBtn, mSubscriptionBtn, mSubscriptionRestoreBtn;
	protected ImageView mLogo;
	protected EditText mEmailAddressInput, mPasswordInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// All lookups share one try, so an exception stops the remaining assignments, leaving
		// those fields null, while the view is still returned.
		try {
			mLogo = (ImageView) view.findViewById(R.id.login_logo);
			mLoginCoreContainer = (LinearLayout) view.findViewById(R.id.login_core);
			mEmailAddressText = (TextView) view.findViewById(R.id.login_emailaddresstext);
			mPasswordText = (TextView) view.findViewById(R.id.login_passwordtext);
			mIntroText = (TextView) view.findViewById(R.id.login_intro);
			mSubscriptionsIntroText = (TextView) view.findViewById(R.id.login_subscriptions_intro);
			mEmailAddressInput = (EditText) view.findViewById(R.id.login_emailaddressinput);
			mPasswordInput = (EditText) view.findViewById(R.id.login_passwordinput);
			mPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
					// Returning false leaves the keyboard action to default handling; login starts
					// only from the button.
					return false;
				}
			});
			mLoginBtn = (Button) view.findViewById(R.id.login_loginbtn);
			if (mLoginBtn != null) {
				mLoginBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Click handlers catch and print exceptions so a failed action does not
						// crash the screen.
						try {
							doLogin();
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			mSubscriptionBtn = (Button) view.findViewById(R.id.login_subscribebtn);
			if (mSubscriptionBtn != null) {
				mSubscriptionBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						try {
							loginSubscription();
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			mSubscriptionsContainer = (LinearLayout) view.findViewById(R.id.login_subscriptions);
			mSubscriptionList = (LinearLayout) view.findViewById(R.id.login_subscriptions_list);
			mSubscriptionRestoreBtn = (Button) view.findViewById(R.id.login_subscriptions_restorebtn);
			if (mSubscriptionRestoreBtn != null) {
				mSubscriptionRestoreBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						try {
							restoreSubscription();
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		try {

			// ADJUST_PAN moves the window so the focused field stays visible above the keyboard,
			// instead of resizing the layout.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			// Each label is a translated string followed by the colon resource, e.g. the email
			// label plus ":".
			mSubscriptionsIntroText.setText(application.getTranslatedString(R.string.payments_introtext) + getResources().getString(R.string.sign_colon));

			mEmailAddressText.setText(application.getTranslatedString(R.string.Email_Address) + getResources().getString(R.string.sign_colon));
			mPasswordText.setText(application.getTranslatedString(R.string.Password) + getResources().getString(R.string.sign_colon));


			// The logo is shown only when the config chain down to a non-empty header image URL
			// exists; otherwise it is hidden.
			if (application.mAppConfig != null && application.mAppConfig.mStyles != null && application.mAppConfig.mStyles.mHeaderImageUrl != null && !TextUtils.isEmpty(application.mAppConfig.mStyles.mHeaderImageUrl)) {
				if(mLogo != null) {
					mLogo.setVisibility(View.VISIBLE);

					mLogo.setTag(application.mAppConfig.mStyles.mHeaderImageUrl);
					application.mImageHandler.loadImage(mLogo, application.mAppConfig.mStyles.mHeaderImageUrl, false);
				}
			}
			else {
				if(mLogo != null) {
					mLogo.setVisibility(View.GONE);
				}
			}

			// Styling runs only when a style handler exists; every label, input and button gets
			// the same app typeface.
			if (application.mStyleHandler != null) {
				mEmailAddressText.setTypeface(application.mStyleHandler.mAppTypeface);
				mPasswordText.setTypeface(application.mStyleHandler.mAppTypeface);
				mIntroText.setTypeface(application.mStyleHandler.mAppTypeface);
				mSubscriptionsIntroText.setTypeface(application.mStyleHandler.mAppTypeface);

				mEmailAddressInput.setTypeface(application.mStyleHandler.mAppTypeface);
				mPasswordInput.setTypeface(application.mStyleHandler.mAppTypeface);
				mLoginBtn.setTypeface(application.mStyleHandler.mAppTypeface);
				mSubscriptionBtn.setTypeface(application.mStyleHandler.mAppTypeface);
				mSubscriptionRestoreBtn.setTypeface(application.mStyleHandler.mAppTypeface);

				int headBG = application.mStyleHandler.getHeaderBackgroundColour();
				int headFore = application.mStyleHandler.getHeaderForegroundColour();

				// applyBackground takes the foreground colour before the background colour, while
				// selectorText below takes them in the opposite order.
				application.mStyleHandler.applyBackground(mLoginBtn, headFore, headBG, true);
				application.mStyleHandler.applyBackground(mSubscriptionBtn, headFore, headBG, true);
				application.mStyleHandler.applyBackground(mSubscriptionRestoreBtn, headFore, headBG, true);

				//Text
				mLoginBtn.setTextColor(application.mStyleHandler.selectorText(headBG, headFore));
				mSubscriptionBtn.setTextColor(application.mStyleHandler.selectorText(headBG, headFore));
				mSubscriptionRestoreBtn.setTextColor(application.mStyleHandler.selectorText(headBG, headFore));
			}

			// Update login GUI - in this case, just enabling all the fields.
			updateLoginGUI(true);



			// The subscription section needs a subscription manager, a loaded config and
			// hasAppSubscriptions set; otherwise it is hidden.
			if(application.getSubscriptionManager() != null && application.mAppConfig != null && application.mAppConfig.mPaymentConfig.hasAppSubscriptions) {
				mSubscriptionsContainer.setVisibility(View.VISIBLE);
				setupSubscriptionOptions();

                // The restore button stays visible only when InfinityProApplication.isGoogle is
                // true.
                if (!InfinityProApplication.isGoogle) {
                    if (mSubscriptionRestoreBtn != null)
                        mSubscriptionRestoreBtn.setVisibility(View.GONE);
                }

			}
			else {
				mSubscriptionsContainer.setVisibility(View.GONE);
			}


			// Check what provider sits behind login.
			// So enable the login boxes.
			if(application.mAppConfig != null && !TextUtils.isEmpty(application.mAppConfig.mLoginProvider) && application.mAppConfig.mLoginProvider.equals("SOLLARIO")) {
				// The email and password block is shown only when the configured login provider
				// equals the fixed provider string; any other or empty value hides it.
				mLoginCoreContainer.setVisibility(View.VISIBLE);
			}
			else {
				mLoginCoreContainer.setVisibility(View.GONE);
			}


			// Unlike the subscription listener, these callbacks do not check isAdded first; any
			// exception from a detached fragment is caught and printed.
			mLoginListener = new Listeners.Listener_Login() {

				@Override
				public void loginSuccess(String message) {
					try {
						hideProgressSpinner();

						Toast.makeText(getActivity(), application.getTranslatedString(R.string.login_success), Toast.LENGTH_SHORT).show();

						// Finish activity so they can see the content
						Intent data = new Intent();
						// An empty intent with RESULT_OK tells the launching activity that login
						// succeeded.
						getActivity().setResult(Activity.RESULT_OK, data);
						getActivity().finish();

					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void loginFailure(DownloaderException e, String error) {
					try {
						// Failure delegates to loginFailed, which re-enables the form and shows
						// the error.
						loginFailed(e, error);
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}

				}
			};
			mSubscriptionListener = new Listeners.Listener_Subscription() {

				@Override
				public void subscriptionSuccess(String message) {
					try {
						// Purchase results can arrive after the fragment has detached; in that
						// case the UI work is skipped.
						if(isAdded() && getActivity() != null) {
							hideProgressSpinner();

							Toast.makeText(getActivity(), application.getTranslatedString(R.string.payments_success), Toast.LENGTH_SHORT).show();

							// Finish activity so they can see the content
							Intent data = new Intent();
							getActivity().setResult(Activity.RESULT_OK, data);
							getActivity().finish();
						}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void subscriptionFailure(String error, String message) {
					try {
						if(isAdded() && getActivity() != null) {
							hideProgressSpinner();
							// Only the message argument is shown; error is not used.
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			};
			// The helper is created after mLoginListener so it can report results to it; doLogin
			// calls the helper.
			mLoginHelper = new LoginHelper();
			mLoginHelper.mLoginListener = this.mLoginListener;
		}
		catch(Exception e) {
			e.printStackTrace();
		}


	}

	protected void setupSubscriptionOptions() {
		try {
			// Clearing first keeps repeated calls from adding duplicate rows.
			mSubscriptionList.removeAllViews();

			ArrayList<PS_SubscriptionProduct> productList = application.getSubscriptionManager().getProductList();

			for(PS_SubscriptionProduct product : productList) {
				// Single-payment products are skipped, so a list of three with one single payment
				// gives two rows.
				if(!product.singlepayment) {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_subscription, null, false);
					TextView textName = (TextView) view.findViewById(R.id.rowName);
					TextView textPrice = (TextView) view.findViewById(R.id.rowPrice);

					textName.setText(product.Name);
					textPrice.setText(product.display_price);

					// The SKU and GUID ride on the row as tags so subscriptionProductClicked can
					// read them back from the clicked view.
					view.setTag(R.id.productSku, product.product_id);
					view.setTag(R.id.guid, product.Guid);

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								subscriptionProductClicked(v);
							}
							catch(Exception e) {
								e.printStackTrace();
							}
						}
					});

					if (application.mStyleHandler != null) {
						textName.setTypeface(application.mStyleHandler.mAppTypeface);
						textPrice.setTypeface(application.mStyleHandler.mAppTypeface);
					}

					mSubscriptionList.addView(view);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void doLogin() {
		try {
			// Work runs only while the fragment is attached; otherwise the click does nothing.
			if(isAdded() && getActivity() != null) {
				// Update login GUI - in this case, just disabling all the fields.
				updateLoginGUI(false);

				// Show progress spinner
				showProgressSpinner();

				// GET Username and password
				String username = mEmailAddressInput.getText().toString().trim();
				// Both values are trimmed, so " secret " is sent as "secret". The result arrives
				// later through mLoginListener.
				String password = mPasswordInput.getText().toString().trim();


				// Perform login.
				mLoginHelper.performLogin(getActivity(), username, password);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}


	}

	protected void loginSubscription() {
		try {
			if(isAdded() && getActivity() != null) {
				// The URL comes from a string resource. Tracking is recorded before an external
				// handler opens it with ACTION_VIEW; if no app can handle it, the exception is
				// caught.
				String subscriptionUrl = getResources().getString(R.string.urls_login_subscribe);

				if(application.mTrackingHandler != null) {
					application.mTrackingHandler.trackViewExternalSubscriptions(subscriptionUrl);
				}

				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(subscriptionUrl));
				getActivity().startActivity(intent);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void subscriptionProductClicked(View view) {
		try {
			// Both tags must be present; they are cast to String, matching the values set in
			// setupSubscriptionOptions.
			if(isAdded() && getActivity() != null && view != null && view.getTag(R.id.productSku) != null && view.getTag(R.id.guid) != null) {
				String product_id = (String) view.getTag(R.id.productSku);
				String guid = (String) view.getTag(R.id.guid);

				PS_SubscriptionManager manager = application.getSubscriptionManager();
				if(manager != null) {
					// Outcomes go to mSubscriptionListener: success with an empty message, failure
					// with the translated failure text.
					manager.requestSubscriptionPurchase(getActivity(), product_id, guid, new PS_Misc.PurchaseListener() {
						@Override
						public void onPurchaseSuccess() {
							try {
								if(isAdded() && getActivity() != null && mSubscriptionListener != null) {
									mSubscriptionListener.subscriptionSuccess("");
								}
							}
							catch(Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onPurchaseFail() {
							try {
								if(isAdded() && getActivity() != null && mSubscriptionListener != null) {
									mSubscriptionListener.subscriptionFailure("", application.getTranslatedString(R.string.payments_subscriptions_failed));
								}
							}
							catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing if there is no subscription manager.
	 */
	protected void restoreSubscription() {
		try {
			if (application.getSubscriptionManager() != null) {
				application.getSubscriptionManager().restoreTransactions(new PS_Misc.TransactionRestoreListener() {
					@Override
					public void onTransactionsRestored() {
						try {
							// subscriptionSuccess ignores its message and checks attachment
							// itself, so no guard is needed here.
							mSubscriptionListener.subscriptionSuccess("subscription");
						}
						catch(Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onTransactionsRestoreFailed() {
						if(isAdded() && getActivity() != null) {
							// Uses getString for the failure text, not the translated string used
							// elsewhere.
							mSubscriptionListener.subscriptionFailure("", getString(R.string.payments_subscriptions_failed));
						}

					}
				});
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	// Login failed. List message and put fields back in place
	protected void loginFailed(DownloaderException e, String error) {
		// Fields are re-enabled before the spinner is hidden, and the error text is shown as-is.
		try {
			updateLoginGUI(true);
			hideProgressSpinner();

			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void updateLoginGUI(boolean enableOrDisable) {
		try {
			mEmailAddressInput.setEnabled(enableOrDisable);
			mPasswordInput.setEnabled(enableOrDisable);

			mLoginBtn.setEnabled(enableOrDisable);
			// true shows the translated "Log in" label; false shows the translated "Logging in"
			// text plus the ellipsis resource.
			mLoginBtn.setText(enableOrDisable ? application.getTranslatedString(R.string.Log_in) : application.getTranslatedString(R.string.Logging_in) + getString(R.string.ellipsis));
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

	protected void showProgressSpinner() {
		try {
			// Back-button cancel is allowed but a touch outside is not. Cancelling dismisses the
			// dialog and calls mLoginHelper.cancelPost.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setMessage(application.getTranslatedString(R.string.Logging_in));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						try {
							dialog.dismiss();
							if(mLoginHelper != null) {
								mLoginHelper.cancelPost();
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			mProgressDialog.show();
		}
		catch(Exception e) {
			e.printStackTrace();
		}


	}

	protected void hideProgressSpinner() {
		try {
			// Does nothing if the dialog was never created.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

	protected void trackPage() {
		try {
			if(application.mTrackingHandler != null) {
				// Records a login-screen view when a tracking handler exists.
				application.mTrackingHandler.trackViewLogin();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_login;
	}


}
