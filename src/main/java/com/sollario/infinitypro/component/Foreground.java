package com.sollario.infinitypro.component;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is in the foreground: an activity of it is resumed and not yet paused.
 * init registers it once with the application; get returns it from then on.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
	private static Foreground instance;
	private int mResumed = 0;

	public static Foreground init(Application application) {
		// Registering twice would count every resume twice. Later calls return the first instance
		// and ignore their argument.
		if (instance == null) {
			instance = new Foreground();
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	public static Foreground get() {
		if (instance == null) {
			throw new IllegalStateException("Foreground is not initialised: call init(Application) first");
		}
		return instance;
	}

	public boolean isForeground() {
		return mResumed > 0;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		mResumed++;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// An activity resumed before init pauses without having been counted. The guard keeps the
		// count from going below zero.
		if (mResumed > 0) {
			mResumed--;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
