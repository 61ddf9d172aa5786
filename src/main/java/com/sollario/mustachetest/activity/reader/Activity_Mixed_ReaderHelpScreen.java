package com.sollario.mustachetest.activity.reader;

import android.os.Bundle;
import android.view.View;

import com.sollario.infinitypro.activity.InfinityReaderHelpActivity;
import com.sollario.mustachetest.MustacheApplication;

/**
 * The reader's help overlay. Apps built with buildFlag_usesSinglePageReaderHelp show only the
 * first help page, which a tap closes; the others go on to the second page on phones.
 */
public class Activity_Mixed_ReaderHelpScreen extends InfinityReaderHelpActivity {

	@Override
	protected void setupHelpView(Bundle savedInstanceState) {
		// The parent builds the help view first. The tap to close goes on the root it leaves in
		// mRootView, and with no root the flag has no effect.
		super.setupHelpView(savedInstanceState);
		try {
			if (MustacheApplication.getInstance().mUsesSinglePageReaderHelp && mRootView != null) {
				mRootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
