package com.sollario.infinitypro.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Consts;

/**
 * The first-run help overlay: stores that it was shown, so MainActivity opens it only once, and
 * closes on a tap.
 */
public class Activity_HelpScreen extends BasicActivity {
	public static final String PREFS_FILE = "prefsFile";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Mode 0 is MODE_PRIVATE. Whoever checks the flag must read the same "prefsFile".
			SharedPreferences.Editor editor = getSharedPreferences(PREFS_FILE, 0).edit();
			// Stored as soon as the overlay opens, so leaving it by back also counts as shown.
			// commit() writes before returning.
			editor.putBoolean(Consts.ARGS_SHOWN_HELP, true);
			editor.commit();
			// Set up front so every way of leaving reports RESULT_OK.
			setResult(RESULT_OK);

			findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_helpscreen;
	}
}
