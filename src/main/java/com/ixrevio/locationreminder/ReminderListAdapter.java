package com.ixrevio.locationreminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for reminder rows with a check box each; check boxes are gathered as rows are drawn.
 */
public class ReminderListAdapter extends BaseAdapter {
    private ArrayList<CheckBox> checkBoxes;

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
        checkBoxes = new ArrayList<CheckBox>();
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
        // A check box is appended on every getView call, also for recycled rows, so this list can
        // hold the same check box more than once and its indexes follow draw order, not positions.
        checkBoxes.add(viewHolder.check); //Add checkbox to ArrayList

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

    public void addItem(ReminderClass process){
        list.add(process);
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
    /**
     * position indexes checkBoxes, which follows draw order; an index never drawn throws.
     */
    public boolean isChecked(int position){
        return checkBoxes.get(position).isChecked();
    }
    public void unCheckAll(){
        for(CheckBox check: checkBoxes){
            check.setChecked(false);
        }
    }


}
