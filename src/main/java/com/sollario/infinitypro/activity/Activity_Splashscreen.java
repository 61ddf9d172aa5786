/*
 * Holds the app on a splash screen until three independent checks finish, then opens MainActivity
 * exactly once. onCreate prepares the application and registers a sections listener.
 * notifyConfigChanged then starts the login, payment and sections checks. Each check sets its own
 * done flag and calls loadMainActivity, which launches only when all three flags are true.
 * applyTheme styles the logo, background and spinner from the app config, and a handler hides the
 * action bar shortly after creation.
 */
package com.sollario.infinitypro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.LoginHelper;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_Splashscreen;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;

import java.util.ArrayList;

public class Activity_Splashscreen extends Activity_Basic {
	
	protected ImageView mSplashLogo;
	protected ProgressBar mSplashProgress;
	protected TextView mPaymentTextView;

    protected View mContentView;

    /**
     * Delay in milliseconds between hiding the action bar in hide() and posting
     * mHidePart2Runnable.
     */
    private static final int UI_ANIMATION_DELAY = 300;
    protected Listeners.Listener_Sections mSectionsListener;
    
    /**
     * Created on the thread that builds the activity, so posted runnables run on the main thread.
     * It carries both the hide and the show runnables.
     */
    private final Handler mHideHandler = new Handler();
	private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
		@Override
        public void run() {
        }
    };
    /**
     * Shows the action bar again. hide() removes any pending post of it, so a queued show cannot
     * undo a hide.
     */
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            // Delayed display of UI elements
            try {
	            ActionBar actionBar = getSupportActionBar();
	            if (actionBar != null) {
	                actionBar.show();
	            }
            }
            catch(Exception ex) {
            	ex.printStackTrace();
            }
        }
    };
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
        	try {
        		hide();
        	}
        	catch(Exception ex) {
	           	ex.printStackTrace();
	        }
        }
    };
    

	/**
	 * Guards the MainActivity launch so it happens once, even though all three checks call
	 * loadMainActivity.
	 */
	protected Boolean isLaunchedMain = false;
    protected Boolean allowLoginSystem = true;
    
    /**
     * Completion flags for the sections, payments and login checks. loadMainActivity needs all
     * three to be true.
     */
    protected boolean mDoneSections = false;
    protected boolean mDonePayments = false;
    protected boolean mDoneLoginCheck = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		try {
			// Every check starts as pending, so the launch waits for each one again.
			mDoneSections = false;
			mDonePayments = false;
			mDoneLoginCheck = false;
			proApplication = (InfinityProApplication) getApplication();
			proApplication.setupRequestQueue();
            
           mConfigChangeListener = getConfigChangeListener();
            
            proApplication.init(this, mConfigChangeListener);
            
            super.onCreate(savedInstanceState);  
            
            
             // The three outcome callbacks each mark sections as done. A fresh, unchanged or
             // failed download all let the launch go ahead.
             mSectionsListener = new Listeners.Listener_Sections() {
				 		
 				@Override
 				public void downloadComplete(ArrayList<Section> sections, boolean fromCache) {
 					try {
                        mDoneSections = true;
						//Finished downloading sections
						loadMainActivity();

					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
 				}

				// Sets no flag, so this callback alone never completes the sections check.
				@Override
				public void updateAvailable() {
					//Not applicable here
					
				}

				@Override
				public void noUpdate() {
					try {
                        mDoneSections = true;
						//Finished downloading sections
						loadMainActivity();						
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void downloadFailed() {
					try {

                        mDoneSections = true;
						//Failed downloading sections
						loadMainActivity();						
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}

            };
            // Registered on the shared handler's listener list and removed again in onDestroy, so
            // download results stop reaching this activity once it is gone.
            proApplication.mSectionsHandler.mSectionsListeners.add(mSectionsListener);
            
            
            proApplication.hasSoftKeys(this, this.getWindowManager());
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

    }

	@Override
	protected void notifyConfigChanged() {
		super.notifyConfigChanged();
		try {

			// Login and payments start first, then sections. Any of them may finish at once and
			// call loadMainActivity, which does nothing until the last flag is set.
			checkLogin();
			checkPayments();

			// Sections are downloaded only when the config enables mFeed. The result comes back
			// through mSectionsListener. Without a config or a feed, the check is marked done at
			// once.
			if(proApplication.mAppConfig != null && proApplication.mAppConfig.mFeed) {
				proApplication.downloadSections(false);
			}
			else {
                mDoneSections = true;
				loadMainActivity();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void configureSplashscreen() {
		try {
			// Without a config the splash keeps the look defined in its layout.
			if(proApplication.mAppConfig == null) {
				return;
			}
			
			AppConfig_Splashscreen mSplashscreen = proApplication.mAppConfig.mSplashscreen;
			
			if(mSplashscreen != null) {
		   		
	            if(mSplashLogo != null) {
	            	String imageurl = null;
					
					// A phone template always uses the phone image. A tablet picks by its current
					// orientation, so a tablet in landscape loads mTabletLandscapeImage.
					if(proApplication.mAppConfig.mTemplate.isPhone) {
						imageurl = mSplashscreen.mPhoneImage;
					}
					else {
						if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							imageurl = mSplashscreen.mTabletPortraitImage;
						}
						else {
							imageurl = mSplashscreen.mTabletLandscapeImage;
						}				
					}
					
					// A null or empty URL leaves the layout's logo in place. The tag records which
					// URL the view was asked to show.
					if(!TextUtils.isEmpty(imageurl)) {
						mSplashLogo.setTag(imageurl);
			   			InfinityProApplication.mImageHandler.loadImage(mSplashLogo, imageurl, true);
		   			}
					
					// The background colour sits inside the logo check, so it is applied only when
					// the logo view exists.
					mContentView.setBackgroundColor(mSplashscreen.mBgColour);
	            }
	            
	 			if(mSplashProgress != null) {
	 				// Both the indeterminate and the progress drawables are tinted, so the spinner
	 				// colour holds in either mode. SRC_ATOP keeps each drawable's shape and
	 				// replaces its colour.
	 				Drawable mProgressIcon = mSplashProgress.getIndeterminateDrawable();
	 				if(mProgressIcon != null) {
	 					mProgressIcon.setColorFilter(mSplashscreen.mSpinnerColour, PorterDuff.Mode.SRC_ATOP);
	 				}
	 				
	 				mProgressIcon = mSplashProgress.getProgressDrawable();
	 				if(mProgressIcon != null) {
	 					mProgressIcon.setColorFilter(mSplashscreen.mSpinnerColour, PorterDuff.Mode.SRC_ATOP);
	 				}
	 			}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void setupViews() {
		try {
			// The root must be found first because the logo and progress bar are looked up under
			// it. If it is missing, the exception is caught and the later fields stay null.
			mContentView = (View)findViewById(R.id.splashscreen_root);
			mSplashLogo = (ImageView) mContentView.findViewById(R.id.splashscreen_logo);
			mSplashProgress = (ProgressBar)mContentView.findViewById(R.id.splashscreen_progressBar);
			mPaymentTextView = (TextView)findViewById(R.id.text_payment_permission);
			if(mPaymentTextView != null) {
				String content1 = getResources().getString(R.string.contacts_permission_required_for_checking);
				// String.replace swaps every occurrence of each token, exactly as written, for its
				// resource text.
				content1 = content1.replace("{CONTENT1", getResources().getString(R.string.contacts_permission_required_for_checking1));
				content1 = content1.replace("{CONTENT2", getResources().getString(R.string.contacts_permission_required_for_checking2));
				content1 = content1.replace("{CONTENT3", getResources().getString(R.string.contacts_permission_required_for_checking2));
				mPaymentTextView.setText(content1);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void setupComponents() {
	}

	@Override
	protected void applyTheme() {
		
		try {
			// The splash look depends on proApplication.mAppConfig, and configureSplashscreen
			// returns early while that config is null.
			configureSplashscreen();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

    protected void loadMainActivity() {
    	try {

            // The gate for leaving the splash: any call before all three flags are true returns
            // without effect.
            if (mDoneSections && mDonePayments && mDoneLoginCheck) {
                synchronized (isLaunchedMain) {
                    // The check and the set happen under the lock so concurrent callbacks cannot
                    // both start MainActivity. finish() removes the splash from the back stack.
                    if (!isLaunchedMain) {
                        isLaunchedMain = true;
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }

    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    @Override
    protected void onDestroy() {
		try {
			// Done before super.onDestroy so the sections handler drops this listener before the
			// activity is torn down.
			proApplication.mSectionsHandler.mSectionsListeners.remove(mSectionsListener);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
    	super.onDestroy();
    } 
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        try {
        	// Trigger the initial hide() shortly after the activity has been
	        // created.
	        delayedHide(100);
        }
        catch(Exception ex) {
        	ex.printStackTrace();
        }
    }

    private void hide() {
        // Hide UI first
        try {
        	ActionBar actionBar = getSupportActionBar();
	        if (actionBar != null) {
	            actionBar.hide();
	        }
	
	        // Schedule the follow-up hide runnable after a delay
	        mHideHandler.removeCallbacks(mShowPart2Runnable);
	        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
        }
        catch(Exception ex) {
        	ex.printStackTrace();
        }
    }
    

    
    private void delayedHide(int delayMillis) {
    	try {
    		// Removing the earlier post makes repeated calls restart the delay instead of queuing
    		// several hides.
    		mHideHandler.removeCallbacks(mHideRunnable);
            mHideHandler.postDelayed(mHideRunnable, delayMillis);
        }
        catch(Exception ex) {
        	ex.printStackTrace();
        }
    }

	@Override
	protected int getLayout() {
		return R.layout.activity_splashscreen;
	}

	@Override
	protected void trackPage() {

	}
	
	protected void checkLogin() {
		try {
			// The login check runs only when the config names a login provider. Otherwise it is
			// marked done at once.
			if(proApplication.mAppConfig != null && !TextUtils.isEmpty(proApplication.mAppConfig.mLoginProvider)) {
				SharedPreferences editor = this.getSharedPreferences("prefsFile", 0);
				// When online, the app logs in again with the stored email and password. If either
				// is missing, it goes straight to loginFailed.
				if(StaticUtils.isConnected(this)) {
					if(editor.contains("loginEmail") && editor.contains("loginPassword")) {
						String username = editor.getString("loginEmail", "");
						String password = editor.getString("loginPassword", "");
						
						Listeners.Listener_Login mLoginListener = new Listeners.Listener_Login() {

							@Override
							public void loginSuccess(String successMessage) {
								
		    					try {

                                    mDoneLoginCheck = true;
									loadMainActivity();
		    					}
		    					catch(Exception ex) {
		    						ex.printStackTrace();
		    					}
							}

							// A failed login still ends the check, through loginFailed, so the app
							// opens either way.
							@Override
							public void loginFailure(DownloaderException ex, String message) {
								
								try {
			    					loginFailed();
								}
								catch(Exception exp) {
	    							exp.printStackTrace();
								}
							}
						};
						
						LoginHelper mLoginHelper = new LoginHelper();
						mLoginHelper.mLoginListener = mLoginListener;
						mLoginHelper.performLogin(this, username, password);
					}
					else {
						loginFailed();
					}
				}
				else {
					// When offline, the app proceeds only if the email, password and loginExpiry
					// are all stored. Otherwise it shows a dialog whose OK button finishes the
					// activity without setting the login flag, so MainActivity is never opened.
					if(editor.contains("loginEmail") && editor.contains("loginPassword") && editor.contains("loginExpiry")) {
                        mDoneLoginCheck = true;
						loadMainActivity();
					}
					else {
						AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
				        dlgAlert.setTitle(proApplication.getTranslatedString(R.string.No_Internet_Connection));
				        dlgAlert.setMessage(proApplication.getTranslatedString(R.string.login_offline));
				        dlgAlert.setNeutralButton(proApplication.getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
				            
							@Override
							public void onClick(DialogInterface dialog, int which) {

								try {
									dialog.cancel();							
									finish();
                                    
								}
								catch(Exception ex) {
										ex.printStackTrace();
									}
								}   
							});
				        
				        // The result of create() is discarded; show() builds and displays its own
				        // dialog.
				        dlgAlert.create();
				        dlgAlert.show();
					}
				}
			}
			else {
                mDoneLoginCheck = true;
				loadMainActivity();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void loginFailed() {
		try {
			SharedPreferences editor = this.getSharedPreferences("prefsFile", 0);
			// Clearing loginExpiry means a later offline start falls through to the no-connection
			// dialog.
			if(editor.contains("loginExpiry")) {
				editor.edit().remove("loginExpiry").commit();
			}
            mDoneLoginCheck = true;
			loadMainActivity();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void checkPayments() {
		try {
			// The payment check runs only when the config defines subscriptions or single
			// payments. Otherwise it is marked done at once.
			if(proApplication.mAppConfig != null && proApplication.mAppConfig.mPaymentConfig != null && (proApplication.mAppConfig.mPaymentConfig.hasAppSubscriptions || proApplication.mAppConfig.mPaymentConfig.hasAppSinglePayments)) {
				startPayments();
			}
			else {
                mDonePayments = true;
				loadMainActivity();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void startPayments() {
			// Completion arrives asynchronously through onSubscriptionsVerified on the listener
			// passed to initialize.
			PS_SubscriptionManager subsManager = application.initializePayments(this, null);
     	   	subsManager.initialize(new PS_Misc.SubscriptionsVerifiedListener() {
           	    @Override
                public void onSubscriptionsVerified() {
           	    	try {
	           	   		// Every branch here marks payments done, whatever requestPermission
	           	   		// returns and whether or not the config has subscriptions.
	           	   		if(proApplication.mAppConfig != null && proApplication.mAppConfig.mPaymentConfig.hasAppSubscriptions) {
	           	   			if(subsManager.requestPermission("00000000-0000-0000-0000-000000000000", "")) {
                                mDonePayments = true;
			   	   				loadMainActivity();
			   	   			}
			   	   			else {
                                mDonePayments = true;
			   	   				loadMainActivity();
			   	   			}
	           	   		}
	           	   		else {
                            mDonePayments = true;
		   	   				loadMainActivity();
	           	   		}
           	    	}
           	    	catch(Exception ex) {
           	    		ex.printStackTrace();
                        // An exception during verification still completes the payment check, so
                        // it cannot stall the launch on this path.
                        mDonePayments = true;
	   	   				loadMainActivity();
           	    	}
                }
   
				@Override
				public void onSubcriptionsFailed(int errorCode) {
					
				}
        	});
     }

}
