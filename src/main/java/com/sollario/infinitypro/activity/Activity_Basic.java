/*
 * Base for the app's activities: onCreate runs a fixed setup chain (config listener, views,
 * colours, toolbar, subclass components, theme, status bar), and every step is wrapped so errors
 * are only printed. It registers a listener in the application's shared list so a config change
 * re-applies toolbar, status bar and theme on the UI thread. onDestroy takes the listener back out
 * and clears pending handler work. The class also routes up/home presses to back, hands activity
 * results to the purchase helper first, and restarts the app on relaunch.
 */
package com.sollario.infinitypro.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;

/**
 * Basic Activity for all Infinity Activity classes to Extend
 */
public abstract class Activity_Basic extends BasicActivity {

	public InfinityProApplication proApplication; 	
	protected int mNavTint;
	protected Handler mHandler;
	public Toolbar mToolbar;
	public AppBarLayout mToolbarContainer;
	protected Listeners.Listener_ConfigChanges mConfigChangeListener;

	@Override
	protected void onCreate(Bundle zSavedInstanceState) {
		// All steps share one try, so an exception in any step skips every later step.
		// setupColours must run before setupToolbar, because the toolbar reads mNavTint.
		try {
			proApplication = InfinityProApplication.getInstance();
			mHandler = new Handler();
			super.onCreate(zSavedInstanceState);
			setupConfigChangeListener();
			setupViews();
			setupColours();
			setupToolbar();
			setupComponents();
			applyTheme();
			setupStatusBar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void setupColours(){
		try {
			mNavTint = proApplication.mStyleHandler.getTintColour();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setupConfigChangeListener(){
		try {
			// The null check means repeated calls register at most one listener per activity, and
			// contains() keeps the shared list free of duplicates.
			if(mConfigChangeListener == null){
				mConfigChangeListener = getConfigChangeListener();
				if(proApplication.mConfigChangeListeners != null && !proApplication.mConfigChangeListeners.contains(mConfigChangeListener)){
					proApplication.mConfigChangeListeners.add(mConfigChangeListener);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void notifyConfigChanged() {
		try {
			// runOnUiThread runs the block at once when called on the UI thread and posts it
			// otherwise, so the listener may be fired from any thread.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						setupToolbar();
						setupStatusBar();
						applyTheme();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	protected void setupStatusBar() {
		try {
			// setStatusBarColor exists only from API 21, so older devices keep their default
			// status bar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && proApplication != null && proApplication.mStyleHandler != null) {
		        Window window = getWindow();

		        // clear FLAG_TRANSLUCENT_STATUS flag:
		        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		        // finally change the color
		        int mStatusBarColour = proApplication.mStyleHandler.getDarkerColour(proApplication.mStyleHandler.getHeaderBackgroundColour());
		        window.setStatusBarColor(mStatusBarColour);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setupToolbar() {
		try {
			mToolbarContainer = (AppBarLayout) findViewById(R.id.toolbar_container);
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			if (mToolbar != null) {
				setSupportActionBar(mToolbar);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);

				// A tap on the navigation icon behaves like the back key.
				mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							onBackPressed();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				if (proApplication != null && proApplication.mStyleHandler != null) {
					mToolbar.setTitleTextColor(mNavTint);
					mToolbar.setBackgroundColor(proApplication.mStyleHandler.getHeaderBackgroundColour());
					Drawable nIcon = mToolbar.getNavigationIcon();
					// SRC_ATOP keeps the icon's shape and alpha but paints it in the tint colour.
					nIcon.setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
					mToolbar.setNavigationIcon(nIcon);
	    		}
				
				getSupportActionBar().setHomeAsUpIndicator(mToolbar.getNavigationIcon());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	protected Listeners.Listener_ConfigChanges getConfigChangeListener(){
		return new Listeners.Listener_ConfigChanges() {
			public void configChanged() {
				try {
					notifyConfigChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Only the home item is consumed here; every other item falls through to super.
			switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	@Override   
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Log.d("AppCore", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			// The inherited application's purchase helper gets first claim on the result. If any
			// link in this chain is null, the result goes straight to super.
			if(application.getSubscriptionManager() != null && application.getSubscriptionManager().getBillingManager() != null && application.getSubscriptionManager().getBillingManager().getGooglePurchaseHelper() != null){
				if (!application.getSubscriptionManager().getBillingManager().getGooglePurchaseHelper().handleActivityResult(requestCode, resultCode, data)) {
					// not handled by the purchase helper, so pass it on
					super.onActivityResult(requestCode, resultCode, data);
				}
				else {
					Log.d("AppCore", "onActivityResult handled by IABUtil.");
				}
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// unregister this activity's config change listener
			if (proApplication != null && proApplication.mConfigChangeListeners != null) {
				// This drops the shared list's reference to the destroyed activity, so a later
				// config change no longer calls into it.
				proApplication.mConfigChangeListeners.remove(mConfigChangeListener);
			}
			
			// remove handlers/runnables
			if (mHandler != null) {
				// A null token removes every pending callback and message posted to this handler.
				mHandler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This stays outside the try so the framework's onDestroy runs even when cleanup throws.
		super.onDestroy();
	}

	protected abstract void setupComponents();

	protected abstract void applyTheme();


	protected abstract void trackPage();


	@Override
	protected void doRelaunch(){
		try {
			Intent nIntent = new Intent(this, InfinityProApplication.getMainActivity());
			// Content editions restart through the package's launcher intent instead of the main
			// activity class.
			if(proApplication.mIsContentEdition){
				nIntent = new Intent(getPackageManager().getLaunchIntentForPackage(getPackageName()));
			}
			nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// CLEAR_TASK together with NEW_TASK wipes the existing task, so the relaunched
			// activity becomes its root. finish() then closes this instance.
			nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);	
			nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(nIntent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
