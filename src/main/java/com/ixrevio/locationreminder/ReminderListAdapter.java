package com.ixrevio.locationreminder;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for reminder rows with a check box each; the checked state is kept by position.
 */
public class ReminderListAdapter extends BaseAdapter {
    // checked state by list position, kept apart from the row views, which are reused
    private SparseBooleanArray checked;

    private static class ViewHolder {

        public ReminderClass reminder;
        public CheckBox check;
        public TextView name;
    }

    private final ArrayList<ReminderClass> list;
    private final LayoutInflater mInflater;

    public ReminderListAdapter(Context context, ArrayList<ReminderClass> list) {

        mInflater = LayoutInflater.from(context);
        this.list = list;
        checked = new SparseBooleanArray();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.reminder_row, null);

            // Creates a ViewHolder and store references to the two children views.
            viewHolder = new ViewHolder();
            viewHolder.check = (CheckBox) convertView.findViewById(R.id.reminderCheckBox);
            viewHolder.check.setEnabled(true);
            viewHolder.name = (TextView) convertView.findViewById(R.id.reminderName);

            convertView.setTag(viewHolder);
        } else {
            // Get the ViewHolder back to get fast access to the children views.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The holder is rebound to the current position each time, since a recycled row may have
        // shown another reminder.
        viewHolder.reminder = list.get(position);

        viewHolder.name.setText(viewHolder.reminder.getName());
        // The recycled check box shows and then records this position's state.
        viewHolder.check.setOnCheckedChangeListener(null);
        viewHolder.check.setChecked(checked.get(position));
        viewHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                checked.put(position, isChecked);
            }
        });

        return convertView;
    }

    public ArrayList<ReminderClass> getSolvedReminders() {

        ArrayList<ReminderClass> solvedList = new ArrayList<ReminderClass>();
        for(int i = 0; i < list.size(); i++){
            if(list.get(i).isSolved()){
                solvedList.add(list.get(i));
            }
        }

        return solvedList;
    }

    public void removeAllItems() {
        list.clear();
    }

    public void addItem(ReminderClass item){
        list.add(item);
    }

    /**
     * The list given to the constructor is changed in place, so callers holding that list see the
     * new items.
     */
    public void replaceList(ArrayList<ReminderClass> new_list) {
        removeAllItems();
        for(int i = 0; i < new_list.size(); i++){
            list.add(new_list.get(i));
        }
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
        // Every row reports id 0, so callers must go by position, not id.
        return 0;
    }
    public boolean isChecked(int position){
        return checked.get(position);
    }
    public void unCheckAll(){
        checked.clear();
        notifyDataSetChanged();
    }


}
