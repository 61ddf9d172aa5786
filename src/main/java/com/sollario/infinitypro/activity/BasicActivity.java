package com.sollario.infinitypro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.readersdk.utils.StaticUtils;

/**
 * Root of the Infinity activities: holds the application, locks the rotation, sets the layout
 * of getLayout() and relaunches the app when it comes back after its process was killed.
 */
public abstract class BasicActivity extends AppCompatActivity {
	public InfinityProApplication application;
	/**
	 * The application of the process in which an activity was last started afresh. A restored
	 * activity whose process has another application means the process was killed and rebuilt,
	 * with the app's state lost.
	 */
	protected static InfinityProApplication sStartedInProcess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			application = InfinityProApplication.getInstance();

			if (savedInstanceState == null) {
				sStartedInProcess = application;
			} else if (sStartedInProcess != application) {
				// Restored after the process was killed: what the app loaded is gone, so start it
				// again.
				doRelaunch();
				// Nothing else is set up: the activity is finishing, and its layout is never set.
				return;
			}

			setRotationLock();
			// 0 means the subclass has no layout of its own.
			if (getLayout() != 0) {
				// getLayout() is called twice here, so it must return the same id each time.
				setContentView(getLayout());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract int getLayout();

	/**
	 * Hook for subclasses; empty here.
	 */
	protected void setupViews() {
	}

	protected void setRotationLock() {
		try {
			if (!StaticUtils.isXLargeTablet(this)) {
				// ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT; only extra-large tablets rotate.
				setRequestedOrientation(7);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void doRelaunch() {
		try {
			Intent nIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			// CLEAR_TASK works only together with NEW_TASK. The pair drops the stale task and
			// starts the launcher activity in a new one.
			nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(nIntent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
