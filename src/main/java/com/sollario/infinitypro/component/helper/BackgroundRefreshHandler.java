/*
 * Links the application to BackgroundRefreshService through Messenger messages. The service is
 * both bound and started, and on connection a registration message carrying mClientMessenger is
 * sent so the service can reply. Commands go out through mService, which stays null until
 * connected, so restartBackgroundRefresh sets shouldStartImmediately and ClientHandler repeats the
 * call when the service replies with code 77. ClientHandler also passes connectivity changes to
 * NetworkHandler and the application's tracking and address helpers, and forwards section updates
 * to the sections listener.
 */
package com.sollario.infinitypro.component.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.service.BackgroundRefreshService;
import com.sollario.readersdk.components.statics.NetworkHandler;

public class BackgroundRefreshHandler {
	/****************
	 * Declarations *
	 ****************/

	protected InfinityProApplication mApplication;
	public Intent mBackgroundRefreshIntent;
	protected boolean mBound;
	/**
	 * Each comes from Message.obtain's pool; the fields only hold the last message of each kind
	 * that was sent.
	 */
	protected Message mUpdateMessage, mCancelMessage, mStartMessage;
	public Messenger mService = null;
	/**
	 * The Handler is built with no Looper argument, so it attaches to the Looper of the thread
	 * creating this object, and that thread must have one.
	 */
	protected final Messenger mClientMessenger = new Messenger(new ClientHandler());
	public boolean isOnline;
	protected boolean shouldStartImmediately = false;

	/*****************
	 * Constructor(s) *
	 *****************/


	public BackgroundRefreshHandler(InfinityProApplication application) {
		try {
			mApplication = application;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/******************
	 * Initialisation *
	 ******************/

	protected ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				mService = new Messenger(service);
				// Code 7 carries replyTo so the service knows where to send the 77, 100 and 777
				// replies that ClientHandler handles.
				Message msg = Message.obtain(null, 7, 0, 0);
				msg.replyTo = mClientMessenger;
				mService.send(msg);
				// Set only after the send succeeds, so a failed send leaves mBound false and
				// unbindBackgroundRefreshService will not call unbindService.
				mBound = true;
			} catch (DeadObjectException e) {
				Log.w("Tester", "Service is already dead?");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Clearing mService turns the send methods into no-ops until onServiceConnected runs
			// again.
			mService = null;
			mBound = false;
		}
	};

	/************************
	 * Background refreshes *
	 ************************/



	public void startBackgroundRefreshService() {
		try {
			mBackgroundRefreshIntent = new Intent(mApplication, BackgroundRefreshService.class);
			mApplication.bindService(mBackgroundRefreshIntent, mConnection,
					Context.BIND_NOT_FOREGROUND);
			// Starting as well as binding keeps the service running after unbind until stopService
			// is called, as toggleBackgroundRefresh(false) does.
			mApplication.startService(mBackgroundRefreshIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void unbindBackgroundRefreshService() {
		try {
			if (mConnection != null && mBound) {
				mApplication.unbindService(mConnection);
			}
		} catch (IllegalArgumentException e) {
			Log.w(mApplication.getClass().getSimpleName(), "Service most likely wasn't bound");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void restartBackgroundRefresh() {
		try {
			try {
				if (mService != null) {
					mStartMessage = Message.obtain(null, 779,
							0, 0);
					// arg1 is the numeric application id from resources; a non-numeric string
					// throws NumberFormatException, which the outer catch takes, so nothing is
					// sent.
					mStartMessage.arg1 = Integer.parseInt(mApplication
							.getString(R.string.config_applicationId));
					SharedPreferences sharedPreferences = mApplication.getSharedPreferences(
							"prefsFile", Context.MODE_PRIVATE);
					if (sharedPreferences.contains("updateInterval")) {
						// The stored long is cast to int, so 300000 is sent as 300000 but values
						// above Integer.MAX_VALUE wrap.
						mStartMessage.arg2 = (int) sharedPreferences.getLong("updateInterval", 0);
					} else {
						// default interval: three minutes
						mStartMessage.arg2 = 180000;
					}
					mService.send(mStartMessage);
				} else {
					// ClientHandler calls this method again on code 77 while this flag is set.
					shouldStartImmediately = true;
				}
			} catch (DeadObjectException e) {
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Toggles background refresh service.
	 * 
	 * @param isEnabled
	 *            Whether or not enabled.
	 */
	public void toggleBackgroundRefresh(boolean isEnabled) {
		try {
			if (isEnabled) {
				startBackgroundRefreshService();
			} else {
				if (mService != null) {
					mCancelMessage = Message.obtain(null, 778, 0, 0);
					mService.send(mCancelMessage);
				}
				unbindBackgroundRefreshService();
				// The intent is null if startBackgroundRefreshService never ran, in which case
				// stopService is skipped.
				if (mBackgroundRefreshIntent != null) {
					mApplication.stopService(mBackgroundRefreshIntent);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Updates background refresh service with changes to settings.
	 */
	public void updateBackgroundRefresh(int updateInterval) {
		try {
			if (mService != null) {
				mUpdateMessage = Message.obtain(null, 7777,
						0, 0);
				// Here the interval goes in arg1, whereas the start message puts the app id in
				// arg1 and the interval in arg2; nothing is saved to preferences.
				mUpdateMessage.arg1 = updateInterval;
				mService.send(mUpdateMessage);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Stops background refresh.
	 */

	public void stopRefresh() {
		try {
			if (mService != null) {
				mCancelMessage = Message.obtain(null, 778, 0, 0);
				mService.send(mCancelMessage);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public void destroy(){
		try{
			stopRefresh();
			// Unlike toggleBackgroundRefresh(false), stopService is not called, so the started
			// service is not stopped here.
			unbindBackgroundRefreshService();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	class ClientHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// service started
				case 77:
					if (shouldStartImmediately) {
						restartBackgroundRefresh();
					}
					break;

				// connectivity changed
				case 100:
					if (msg.getData() != null) {
						Bundle packet = msg.getData();
						// getBoolean returns false when the key is absent, so a bundle without
						// "isOnline" counts as offline.
						isOnline = (boolean) packet.getBoolean("isOnline");
						NetworkHandler.setIsConnected(isOnline);
						if (isOnline) {
							if (mApplication.mExternalAddressTool != null) {
								mApplication.mExternalAddressTool.getIpAddress();
							}
						}
						if (mApplication != null) {
							if (mApplication.mTrackingHandler != null) {
								mApplication.mTrackingHandler.onConnectionChanged(isOnline);
							}
						}
					}
					break;

				// sections update available
				case 777:
					if (mApplication.mSectionsHandler != null) {
						if (mApplication.mSectionsHandler.mSectionsListener != null) {
							mApplication.mSectionsHandler.mSectionsListener
									.updateAvailable();
						}
					}
					break;

				default:
					// Unknown codes fall to Handler's default handling, which does nothing.
					super.handleMessage(msg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

}
