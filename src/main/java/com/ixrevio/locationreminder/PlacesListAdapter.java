/*
 * Binds place strings to checkbox rows for the saved-places list and remembers which positions the
 * user has checked. The displayed name is the text after the first semicolon of each string.
 * Callers read the checks with isChecked. Checks follow positions rather than places, so they must
 * be cleared with unCheckAll when the list changes.
 */
package com.ixrevio.locationreminder;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

//Adapter for ListView displaying the saved places

public class PlacesListAdapter extends BaseAdapter {
	/**
	 * Checked state by list position, kept apart from the row views, which are reused.
	 */
	private SparseBooleanArray checked;
	/**
	 * The list object handed in by the caller; replaceList refills it in place instead of swapping
	 * the reference.
	 */
	private final ArrayList<String> list;
	private final LayoutInflater mInflater;

	/**
	 * Cached row widgets, stored as the row's tag so reused rows skip findViewById.
	 */
	private static class ViewHolder {
		public CheckBox check;
		public TextView name;
		public String place;
	}

	public PlacesListAdapter(Context context, ArrayList<String> list) {
		super();
		mInflater = LayoutInflater.from(context);
		this.list = list;
		checked = new SparseBooleanArray();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.v("adapter", "created");
		ViewHolder holder;
		// Creating a new view
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.reminder_row, null);
			holder = new ViewHolder();

			holder.check = (CheckBox) convertView.findViewById(R.id.reminderCheckBox);
			holder.check.setEnabled(true);
			holder.name = (TextView) convertView.findViewById(R.id.reminderName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.place = list.get(position);
		// Index 1 of the split is the shown name, e.g. "7;Home" shows Home.
		holder.name.setText(holder.place.split(";")[1]);
		// The old listener goes first. A reused row still carries a listener bound to its previous
		// position, and setChecked would otherwise record this row's state under that old
		// position.
		holder.check.setOnCheckedChangeListener(null);
		// Positions never checked read as false from the SparseBooleanArray.
		holder.check.setChecked(checked.get(position));
		holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				checked.put(position, isChecked);
			}
		});
		Log.v("adapter", "done");

		return convertView;
	}

	public void removeAllItems() {
		list.clear();
	}

	public void addItem(String item) {
		list.add(item);
	}

	public void replaceList(ArrayList<String> new_list) {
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
		// Every row reports id 0; callers identify places by parsing the row string instead.
		return 0;
	}

	public boolean isChecked(int position) {
		return checked.get(position);
	}

	public void unCheckAll() {
		// Clearing alone would leave boxes drawn as checked, so the list is told to rebind.
		checked.clear();
		notifyDataSetChanged();
	}
}
