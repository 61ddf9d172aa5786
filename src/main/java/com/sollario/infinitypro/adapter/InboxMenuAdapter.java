package com.sollario.infinitypro.adapter;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.InboxActivity;
import com.sollario.infinitypro.component.location.models.InfinityGeoPush;

import java.util.ArrayList;

/**
 * The inbox drawer's list of notifications. In edit mode each row shows a check box for the
 * rows picked to delete; otherwise the notification being shown is marked as activated.
 */
public class InboxMenuAdapter extends BaseAdapter {
	public int mode = InboxActivity.MODE_STANDARD;
	public SparseBooleanArray checked;
	public ArrayList<InfinityGeoPush> notifications;
	/**
	 * -1 matches no position, so no row shows as activated.
	 */
	protected int mActivated = -1;

	public InboxMenuAdapter(InboxActivity activity, ArrayList<InfinityGeoPush> notifications) {
		this.notifications = notifications;
		// Keys are list positions, not notifications. Reordering or removing items leaves the
		// checks on the old positions.
		checked = new SparseBooleanArray(getCount());
	}

	@Override
	public int getCount() {
		return notifications == null ? 0 : notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isChecked(int position) {
		// Positions never set read as unchecked.
		return checked.get(position, false);
	}

	public void setChecked(int position, boolean isChecked) {
		checked.put(position, isChecked);
	}

	public int getCheckedSize() {
		// setChecked(false) keeps the key, so size() alone would overcount; only true values are
		// counted.
		int size = 0;
		for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				size++;
			}
		}
		return size;
	}

	/**
	 * Marks the row of the notification now shown.
	 */
	public void setActivated(int position) {
		mActivated = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		try {
			if (row == null) {
				row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox_menu, parent, false);
			}
			TextView text = (TextView) row.findViewById(R.id.inboxMenu_text);
			CheckBox check = (CheckBox) row.findViewById(R.id.inboxMenu_check);

			InfinityGeoPush push = notifications.get(position);
			text.setText(push.mPushText);

			// Rows are recycled, so both branches set the check box's visibility and the activated
			// state again.
			if (mode == InboxActivity.MODE_EDIT) {
				check.setVisibility(View.VISIBLE);
				check.setChecked(isChecked(position));
				row.setActivated(false);
			} else {
				check.setVisibility(View.GONE);
				row.setActivated(position == mActivated);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}
}
