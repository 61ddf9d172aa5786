/*
 * Shows a help screen that is dismissed by tapping it: on a tablet the first tap closes the
 * activity, while on a phone the first tap switches to a continuation layout and a second tap
 * closes it. mCurrentView records which layout is showing and is saved in the instance state, so a
 * recreated activity returns to the same step.
 */
package com.sollario.infinitypro.activity;

import android.os.Bundle;
import android.view.View;

import com.sollario.infinitypro.R;
import com.sollario.readersdk.utils.StaticUtils;

/**
 * 
 * This is the default activity used to display help info 
 */
public class InfinityReaderHelpActivity extends BasicActivity{
	protected int mCurrentView;
	protected View mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setupHelpView(savedInstanceState);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}
	
	protected void setupHelpView(Bundle savedInstanceState){
		try {
			mCurrentView = R.layout.activity_reader_help;
			if(savedInstanceState != null){
				// Restores which help layout was showing before the activity was recreated.
				mCurrentView = savedInstanceState.getInt("mCurrentView");
			}
			if(mCurrentView == R.layout.activity_reader_help){
				mCurrentView = R.layout.activity_reader_help;
				mRootView = findViewById(R.id.rootView);
				mRootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// Tablets close after the first screen; phones go on to the
							// continuation screen.
							if(StaticUtils.isTablet(application)){
								finish();
							}
							else{
								setContentView(R.layout.activity_reader_help_cont);
								mCurrentView = R.layout.activity_reader_help_cont;
								mRootView = findViewById(R.id.rootView);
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
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			else{
				// Recreated on the continuation screen, so that layout is set again and a tap
				// closes it.
				setContentView(R.layout.activity_reader_help_cont);
				mCurrentView = R.layout.activity_reader_help_cont;
				mRootView = findViewById(R.id.rootView);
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
	
	@Override
	protected int getLayout() {
		return R.layout.activity_reader_help;
	}
	
	/**
	 * Empty override, so this activity does none of the base class's rotation-lock work.
	 */
	@Override
	protected void setRotationLock(){}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		try {
			// Stores the current layout id under the key read back in setupHelpView.
			savedInstanceState.putInt("mCurrentView", mCurrentView);
			super.onSaveInstanceState(savedInstanceState);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}

}
