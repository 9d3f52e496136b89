/*
 * Binds ReminderClass objects to checkbox rows whose boxes mirror each reminder's planned flag,
 * and collects the planned ones on request. The adapter works on the caller's list object, and
 * replaceList and removeAllItems change it in place. As a result, the caller sees every change.
 */
package com.ixrevio.locationreminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

// Adapter for ListView displaying Reminders with their planned state

public class PlannerListAdapter extends BaseAdapter {
	private final ArrayList<ReminderClass> list;
	private final LayoutInflater mInflater;
	/**
	 * Row widgets cached as the row's tag; reminder records which entry the row currently shows.
	 */
	private static class ViewHolder {
		public ReminderClass reminder;
		public TextView name;
		public CheckBox check;
	}

	public PlannerListAdapter(Context context, ArrayList<ReminderClass> list) {
		super();
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Creating a new row view
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.reminder_row, null);
			holder = new ViewHolder();

			holder.check = (CheckBox) convertView.findViewById(R.id.reminderCheckBox);
			holder.name = (TextView) convertView.findViewById(R.id.reminderName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.reminder = list.get(position);
		// Both branches set the box because a reused row may still show the previous reminder's
		// state. No change listener is attached, so the box only displays isPlanned.
		if (holder.reminder.isPlanned()) {
			holder.check.setChecked(true);
		} else {
			holder.check.setChecked(false);
		}
		holder.name.setText(holder.reminder.getName());

		return convertView;

	}

	/**
	 * Returns a new list holding the planned reminders in list order, or an empty list if none is
	 * planned.
	 */
	public ArrayList<ReminderClass> getPlannedReminders() {
		ArrayList<ReminderClass> planned = new ArrayList<ReminderClass>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isPlanned())
				planned.add(list.get(i));
		}
		return planned;
	}

	public void removeAllItems() {
		list.clear();
	}

	public void addItem(ReminderClass item) {
		list.add(item);
	}

	/**
	 * Entries are copied one by one into the existing list rather than replacing the reference.
	 * The list is not redrawn here, so notifyDataSetChanged is needed afterward.
	 */
	public void replaceList(ArrayList<ReminderClass> new_list) {
		removeAllItems();
		for (int i = 0; i < new_list.size(); i++)
			list.add(new_list.get(i));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}

}
