package com.sollario.subscriptionsdk;

import android.content.Context;
import android.util.Log;

/**
 * Records each step of a purchase, restore or verification in the log.
 */
public class TXLogger {
	private static final String TAG = "TXLogger";

	public static void recordActivity(Context context, String activity) {
		// The empty-string prefix turns a null activity into the text "null".
		Log.i(TAG, "" + activity);
	}
}
