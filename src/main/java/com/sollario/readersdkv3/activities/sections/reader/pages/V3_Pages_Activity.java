package com.sollario.readersdkv3.activities.sections.reader.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sollario.readersdkv3.R;

/**
 * Page picker: shows the pages of the edition given in the "pagesBundle" extra ("eGuid", and
 * "pageCount" as a String) and returns the tapped page as "position" (1-based, as the reader
 * numbers pages) with the "eGuid".
 */
public class V3_Pages_Activity extends Activity {

	protected String eGuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_grid_frag);

		// Stays 0 when the bundle or its count is missing, which gives an empty grid.
		int pageCount = 0;
		Bundle bundle = getIntent().getBundleExtra("pagesBundle");
		if (bundle != null) {
			eGuid = bundle.getString("eGuid");
			String pageCountStr = bundle.getString("pageCount");
			if (!TextUtils.isEmpty(pageCountStr)) {
				// A count that is not a number throws NumberFormatException here and ends
				// onCreate.
				pageCount = Integer.parseInt(pageCountStr);
			}
		}

		GridView gridView = (GridView) findViewById(R.id.grid);
		gridView.setAdapter(new V3_Pages_Adapter(this, eGuid, pageCount));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent returnIntent = new Intent();
				// Grid positions start at 0, so the first cell returns page 1.
				returnIntent.putExtra("position", position + 1);
				// Null when the activity was started without the bundle.
				returnIntent.putExtra("eGuid", eGuid);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}
}
