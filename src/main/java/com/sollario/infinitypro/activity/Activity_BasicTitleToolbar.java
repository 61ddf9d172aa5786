/*
 * Toolbar activity that hides the action bar's own title and shows the activity title in the
 * toolbar's toolbar_title TextView instead, tinted, with the app typeface if set; its other hooks
 * do nothing.
 */
package com.sollario.infinitypro.activity;

import android.graphics.Typeface;
import android.widget.TextView;

import com.sollario.infinitypro.R;

public class Activity_BasicTitleToolbar extends Activity_Basic {
	protected TextView mTitle;

	@Override
	protected void setupComponents() {
	}

	@Override
	protected void applyTheme() {
	}

	@Override
	protected void trackPage() {
	}

	@Override
	protected void setupToolbar() {
		// Super runs first so mToolbar is looked up and installed before the title view is
		// searched.
		super.setupToolbar();
		try {
			if (mToolbar != null) {
				mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
				if (mTitle != null) {
					mTitle.setText(getTitle());
					mTitle.setTextColor(mNavTint);
					Typeface nTypeFace = proApplication.mStyleHandler.mAppTypeface;
					if(nTypeFace != null){
						mTitle.setTypeface(nTypeFace);
					}
				}
			}
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayout() {
		return 0;
	}
}
