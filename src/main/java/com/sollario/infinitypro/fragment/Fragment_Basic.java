package com.sollario.infinitypro.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollario.infinitypro.InfinityProApplication;

/**
 * Basic Fragment for all Infinity fragment classes to extend: the reader's basic fragment plus
 * the application, the inflated root view and a handler.
 */
public abstract class Fragment_Basic extends com.sollario.readersdk.fragments.Fragment_Basic {
	/**
	 * Public, since the content handlers hand it in from outside before the fragment is shown.
	 */
	public InfinityProApplication application;
	/**
	 * Holds the inflated getLayout(), so a subclass can swap in a freshly inflated layout, e.g.
	 * after a configuration change.
	 */
	protected ViewGroup rootView;
	protected Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			application = InfinityProApplication.getInstance();
			mHandler = new Handler();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh holder is made on every onCreateView, so rootView always belongs to the current
		// view.
		rootView = new FrameLayout(inflater.getContext());
		// The reader's basic fragment inflates getLayout(), with the holder for its layout params.
		View layout = super.onCreateView(inflater, rootView, savedInstanceState);
		// A null layout leaves an empty holder, and the fragment still returns a view.
		if (layout != null) {
			rootView.addView(layout);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		try {
			// remove handlers/runnables
			if (mHandler != null) {
				// A null token matches everything posted, so no runnable of this fragment runs
				// after onDestroy.
				mHandler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
