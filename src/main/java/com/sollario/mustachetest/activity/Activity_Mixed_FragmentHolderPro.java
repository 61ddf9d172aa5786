/*
 * Hosts the displayed fragment and adds app-specific behaviour on top of the base holder activity.
 * preContentSetup reads the close-button and transparent-toolbar flags from the intent, and
 * onCreate and setupToolbar act on them later, so that read has to come first. The toolbar is
 * tinted with the header foreground colour from the application's style handler. Activity results,
 * permission results, back presses and the toolbar interface go to the displayed fragment, and
 * purchase results go first to the application's billing helper. Finishing from a login fragment
 * clears the application's login-showing flag, and each resume asks the application to recheck the
 * login.
 */
package com.sollario.mustachetest.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin_AlreadySubscribed;
import com.sollario.mustachetest.fragment.subscription.thirdparty.Fragment_WebViewLogin_MG2;

public class Activity_Mixed_FragmentHolderPro extends Activity_FragmentHolderPro {
	protected MustacheApplication application = MustacheApplication.getInstance();
	/**
	 * Keys for boolean intent extras read in preContentSetup and setupToolbar.
	 */
	public static final String ARGS_SHOW_CLOSE = "showCloseButton";
	public static final String ARGS_TRANSPARENT_TOOLBAR = "transparentToolbar";
	public static final String ARGS_SUPPRESS_BACKBUTTON = "suppressBackButton";
	protected Button mCloseButton;
	protected boolean mShowCloseButton;
	protected boolean mTransparentToolbar;

	@Override
	protected void preContentSetup() {
		super.preContentSetup();
		try {
			Bundle extras = getIntent().getExtras();

			if(extras != null) {
				// Bundle.getBoolean returns false for an absent key, so each option stays off
				// unless the caller sets its extra.
				mShowCloseButton = extras.getBoolean(ARGS_SHOW_CLOSE);
				mTransparentToolbar = extras.getBoolean(ARGS_TRANSPARENT_TOOLBAR);
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (!isFinishing()) {
				// When the base class removes the action bar, the toolbar container is hidden.
				// Otherwise, in overlay mode, the BELOW rule on the fragment container is set to
				// 0, which clears it, so the content starts at the top and draws under the
				// toolbar.
				if (removeActionBar) {
					if(mToolbarContainer != null) {
						mToolbarContainer.setVisibility(View.GONE);
					}
				} else {
					View view = findViewById(R.id.fragmentContainer);

					if (actionBarOverlay) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
						params.addRule(RelativeLayout.BELOW, 0);
						view.setLayoutParams(params);
					}
				}

				if (mShowCloseButton) {
					mCloseButton = (Button) findViewById(R.id.closeButton);

					// The instanceof test also fails for null, so a layout without a closeButton
					// view leaves the button hidden without throwing.
					if (mCloseButton instanceof View) {
						mCloseButton.setVisibility(View.VISIBLE);

						// Closing goes through the finish override below, so the login flag is
						// still cleared.
						mCloseButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								try {
									finish();
								} catch (Exception x) {
									x.printStackTrace();
								}
							}
						});
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setupToolbar() {
		super.setupToolbar();
		try {
			// The colour is looked up once and reused for the back arrow, the toolbar title and
			// the custom title view.
			int foregroundColour = application.getMixedStyleHandler().getHeaderForegroundColour("Default");
			boolean suppressBackButton = false;

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// An absent key reads as false, so the back arrow is shown unless the caller asks
				// to suppress it.
				suppressBackButton = getIntent().getExtras().getBoolean(ARGS_SUPPRESS_BACKBUTTON);
			}

			if (suppressBackButton && getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				getSupportActionBar().setDisplayShowHomeEnabled(false);
			} else {
				// mutate() gives this drawable its own state, so the colour filter does not tint
				// other users of the same arrow resource. SRC_ATOP keeps the arrow's shape and
				// replaces its colour.
				Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back).mutate();
				drawable.setColorFilter(foregroundColour, PorterDuff.Mode.SRC_ATOP);
				getSupportActionBar().setHomeAsUpIndicator(drawable);
			}

			if (mToolbar != null) {
				mToolbar.setTitleTextColor(foregroundColour);
			}

			mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);

			if (mTitle != null) {
				// fragmentTitle is applied only when it is non-empty, so an empty title leaves the
				// layout's own text in place.
				if (!TextUtils.isEmpty(fragmentTitle)) {
					mTitle.setText(fragmentTitle);
				}

				mTitle.setTextColor(foregroundColour);
			}

			// The toolbar and its container are both set to fully transparent. On API 21 and
			// later, removing the outline provider also drops the shadow the container would cast.
			if(mTransparentToolbar) {
				if (mToolbar != null) {
					mToolbar.setBackgroundColor(0x00000000);
				}

				if (mToolbarContainer != null) {
					mToolbarContainer.setBackgroundColor(0x00000000);

					if (Build.VERSION.SDK_INT >= 21) {
						mToolbarContainer.setOutlineProvider(null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleRotation() {
		try {
			// Only dialog-style activities are resized. The width is kept and the height is capped
			// at the screen height, e.g. a dialogHeight of 1200 on a 1000-pixel-tall display gives
			// a 1000-pixel window.
			if (isDialog) {
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();

				display.getSize(size);

				int height = size.y;
				getWindow().setLayout(dialogWidth, Math.min(dialogHeight, height));
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			MustacheApplication mApplication = MustacheApplication.getInstance();

			// Each link of the payments chain is null-checked. If any link is missing, the result
			// goes straight to super; if the helper reports it unhandled, super still gets it.
			if ((mApplication != null && mApplication.mPaymentsHelper != null &&
					mApplication.mPaymentsHelper.mSubscriptionManager != null && mApplication.mPaymentsHelper.mSubscriptionManager.getBillingManager() != null) &&
					(mApplication.mPaymentsHelper.mSubscriptionManager.getBillingManager().getGooglePurchaseHelper() != null)) {
				// Pass on the activity result to the helper for handling
				if (!mApplication.mPaymentsHelper.mSubscriptionManager.getBillingManager().getGooglePurchaseHelper().handleActivityResult(requestCode, resultCode, data))
				{
					// not handled, so handle it ourselves (here's where you'd
					// perform any handling of activity results not related to in-app
					// billing)
					super.onActivityResult(requestCode, resultCode, data);
				}
				else
				{
					Log.d("AppCore", "onActivityResult handled by IABUtil.");
				}
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}

			// login request
			if (requestCode == 1008) {
				// A successful login runs the pending after-login action. Any other result
				// discards it, so a cancelled login leaves no action pending.
				if (resultCode == RESULT_OK) {
					if (mApplication.mAfterLoginRunner != null) {
						mApplication.mAfterLoginRunner.run();
					}
				} else {
					if (mApplication.mAfterLoginRunner != null) {
						mApplication.mAfterLoginRunner = null;
					}
				}
			}

			// purchase request of the fragment on screen (showSubscriptionsPurchase from a login screen)
			if (requestCode == 1012 && displayedFragment != null) {
				// This is done in addition to the helper or super handling above, so the fragment
				// receives the result even when the helper consumed it.
				displayedFragment.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			if (displayedFragment != null) {
				// Permission results are passed only to the displayed fragment; super is not
				// called here.
				displayedFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void loadByReflection(String loadThisFragment, Bundle args) {
		// super loads the fragment first, so displayedFragment is already the new one when it is
		// checked below.
		super.loadByReflection(loadThisFragment, args);
		try {
			//Example of how to share reference to Presenter/Toolbar
			if(displayedFragment instanceof Fragment_SubscriptionLogin) {
				Fragment_SubscriptionLogin fragment = (Fragment_SubscriptionLogin) displayedFragment;
				fragment.mToolbarInterface = mToolbarInterface;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// The dialog dimensions are swapped before super runs, so a rotation turns 800 by 1200
			// into 1200 by 800. handleRotation then caps the new height to the display.
			int oldHeight = dialogHeight;
			dialogHeight = dialogWidth;
			dialogWidth = oldHeight;
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		try {
			// Fragments of this type can veto a back press: if canGoBack is false, the press is
			// consumed without calling super. Any other fragment, or an exception, falls through
			// to super.
			if(displayedFragment instanceof Fragment_MustacheBasic) {
				Fragment_MustacheBasic fragment = ((Fragment_MustacheBasic)displayedFragment);
				boolean canGoBack = fragment.canGoBack();

				if(!canGoBack) {
					return;
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		super.onBackPressed();
	}

	@Override
	public void finish() {
		try {
			if(displayedFragment instanceof Fragment_SubscriptionLogin || displayedFragment instanceof Fragment_SubscriptionLogin_AlreadySubscribed
					|| displayedFragment instanceof Fragment_WebViewLogin_MG2) {
				// Only these three login fragments clear the flag, and the flag is cleared before
				// super finishes the activity.
				application.mIsShowingLogin = false;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		super.finish();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		try {
			if(application != null) {
				// Runs on every resume, including a return from another activity.
				application.checkLoginStillValid(this);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
