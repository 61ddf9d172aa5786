package com.sollario.readersdkv3.activities.sections.reader.search;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts V3_Search_Fragment for the "query" and "eGuid" extras; the fragment sets this activity's
 * result ("eGuid", "position") when a result is tapped and finishes it.
 */
public class V3_SearchableActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on first creation; after recreation the fragment manager restores the fragment, and
		// adding another would show two.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			// A missing extra is passed on as null.
			args.putString("query", getIntent().getStringExtra("query"));
			args.putString("eGuid", getIntent().getStringExtra("eGuid"));

			V3_Search_Fragment fragment = new V3_Search_Fragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
