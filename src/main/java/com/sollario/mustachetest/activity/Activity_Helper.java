/*
 * A help screen that finishes with RESULT_OK whether it is closed by its button or by back.
 */
package com.sollario.mustachetest.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sollario.mustachetest.R;

public class Activity_Helper extends Activity_Basic {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Button gotIt = (Button)findViewById(R.id.howto_button);
		gotIt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
	
	/**
	 * The result is set before super's default back handling finishes the activity.
	 */
	public void onBackPressed()
	{
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}
	
	protected int getLayout()
	{
		return R.layout.activity_helper;
	}
}
