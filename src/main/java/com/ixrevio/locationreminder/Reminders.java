/*
 * Shows the saved reminders as a checkable list and handles this screen's menu actions and item
 * taps. Reminders come from Functions.getReminders and are passed to a ReminderListAdapter, which
 * tracks which rows are checked. The menu can create a reminder (limited to one in the free
 * version unless a purchase sets the "premium" flag), delete checked or solved reminders, or copy
 * checked reminders into places through the shared Database. Deleting cancels the repeating
 * GPSChecker alarm once the database is empty. Creating a reminder and opening one both write
 * "TabOpened" = 0 to the "settings" preferences and then finish the host activity.
 */
package com.ixrevio.locationreminder;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevio.locationreminder.utils.IabHelper;
import com.ixrevio.locationreminder.utils.IabResult;
import com.ixrevio.locationreminder.utils.Inventory;
import com.ixrevio.locationreminder.utils.Purchase;

import java.util.ArrayList;

public class Reminders extends Fragment {
	
	View rootView;
	/**
	 * Shared Database instance taken from the App object; each action that uses it calls open()
	 * first and close() when done.
	 */
	Database db;
	/**
	 * Current list backing the adapter. It is replaced after every delete, so positions from the
	 * adapter and from click events always index into the latest copy.
	 */
	ArrayList<ReminderClass> reminders;
	ReminderListAdapter adapter;
	ListView remindersListView;
	public static final int NEW_REMINDER = -1;
	/**
	 * Holds the last confirmation dialog built by the delete action; it is rebuilt every time that
	 * action runs.
	 */
	AlertDialog.Builder builder;
	AlertDialog dialog;	
	public static final int STARTED_REMINDER = -2;
	static final String ITEM_SKU = "com.ixrevio.locationreminder.premium";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.reminders, container, false);
		
		setHasOptionsMenu(true);
		
		Functions func = new Functions();
		
		// The database comes from the application object rather than being created here, so this
		// fragment shares the same instance with the rest of the app.
		App appState = ((App)getActivity().getApplicationContext());
		db = appState.db;
		
		remindersListView = (ListView) rootView.findViewById(R.id.remindersListView);
		
		// loading reminders
		reminders = func.getReminders(getActivity().getApplicationContext());
		// Debug dump of every loaded reminder's name, id, position and its solved and planned
		// flags.
		for (int i=0; i < reminders.size(); i++) {
			Log.v("Reminders", "Reminder: " + reminders.get(i).getName() 
					+ " Id: " + reminders.get(i).getId()
					+ " Pos: " + reminders.get(i).getPosition()
					+ " solved: " + reminders.get(i).isSolved()
					+ " Planned: " + reminders.get(i).isPlanned());
		}
		adapter = new ReminderListAdapter(getActivity(), reminders);
		remindersListView.setAdapter(adapter);
		remindersListView.setOnItemClickListener(listenerListView);
		
		// The empty-list message is only ever made visible here. A freshly inflated layout is used
		// each time, so the starting visibility comes from the layout itself.
		if (reminders.isEmpty()) {
			TextView noReminders = (TextView) rootView.findViewById(R.id.noReminders);
			noReminders.setVisibility(View.VISIBLE);
			remindersListView.setVisibility(View.GONE);
		}
		
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.reminders, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_new:
			SharedPreferences pref = this.getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
			// A new reminder is allowed when the list is empty or "premium" is true. For example,
			// with one existing reminder and no premium flag, the purchase dialog appears instead
			// of the edit screen.
			if (!reminders.isEmpty() && !pref.getBoolean("premium", false)) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
      			 
                // set title
                alertDialogBuilder.setTitle("Purchase unlock");
 
                // set dialog message
                alertDialogBuilder
                        .setMessage("You can only use one reminder in free version!\n\nIn premium version you can use unlimited count of reminders.\n\nDo you want to unlock premium?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                           	 // start the premium purchase
                           	 Home.mHelper.launchPurchaseFlow(Reminders.this.getActivity(), ITEM_SKU, 10001, 
			     						new IabHelper.OnIabPurchaseFinishedListener() {
			     					public void onIabPurchaseFinished(IabResult result, 
			     							Purchase purchase) {
			     						if (result.isFailure()) {
			     							//nothing
			     						}
			     						else {
			     							if (purchase.getSku().equals(ITEM_SKU)) {
			     								Home.mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

													@Override
													public void onQueryInventoryFinished(IabResult result,
															Inventory inventory) {
														if (result.isFailure()) {
			     											
														} else {
															Home.mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU), 
																	new IabHelper.OnConsumeFinishedListener() {

																@Override
																public void onConsumeFinished(
																		Purchase purchase, IabResult result) {
																	// This is the only place that writes "premium", and
																	// it is the flag checked before a new reminder can
																	// be created.
																	SharedPreferences pref = Reminders.this.getActivity().getSharedPreferences("settings", 
					     						     								Context.MODE_PRIVATE);

																	// setting up editor for modifying preferences
																	SharedPreferences.Editor prefEdit = pref.edit();
																	// putting values in preferences
																	prefEdit.putBoolean("premium", true);
																	prefEdit.commit();
																}
																
															});
														}
													}
			     										
			     								});		     								
			     							}
			     						}
			     					}
			     				}, "");
                            }
                        })
                        .setNegativeButton("No",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
 
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
 
                // show it
                alertDialog.show();
			} else {
				SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				// reopen the Reminders tab on return
    			prefsEditor.putInt("TabOpened", 0);
    			prefsEditor.commit();
        	
    			Intent intent = new Intent(getActivity(), EditScreen1.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			// NEW_REMINDER (-1) is sent in place of a database id to tell the edit screen that
    			// it is creating a reminder.
    			intent.putExtra("id",NEW_REMINDER);
    			startActivity(intent);
    			// close main activity
    			getActivity().finish();
			}
			return true;
		case R.id.action_delete:
			final Functions func = new Functions();
			// When no row is checked, the action switches from "delete selected" to "clean all
			// solved". For example, three reminders with none checked bring up the clean-solved
			// dialog.
			boolean deleteAll = true;
			for (int i=0; i < adapter.getCount(); i++) {
				if (adapter.isChecked(i)) {
					deleteAll = false;
					break;
				}
			}
			if (deleteAll) {
				builder = new AlertDialog.Builder(getActivity());
        		builder.setTitle(getString(R.string.clean_reminders));
        		builder.setMessage(getString(R.string.clean_all_solved_reminders));
        		builder.setCancelable(false);
        		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				db.open();
        				db.deleteSolved();
        				// The same intent target and request code 999 used when scheduling rebuild
        				// a matching PendingIntent, so cancel stops the repeating check. It is
        				// only cancelled when no reminders remain.
        				if (db.getCount() == 0) {
        					Log.v("Removing reminder", "last one, canceling alarm");
        					AlarmManager am = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        					Intent intent = new Intent(getActivity().getApplicationContext(), GPSChecker.class);
        					PendingIntent pi = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        					am.cancel(pi);
        				} else {
        					Log.v("Removing reminder", "not last one, not canceling alarm");
        				}
        				db.close();
        				// The list is reloaded from storage rather than edited in place, and the
        				// adapter is pointed at the new list before it is notified.
        				reminders = func.getReminders(getActivity().getApplicationContext());
        				adapter.replaceList(reminders);
        				adapter.notifyDataSetChanged();
        				if (reminders.isEmpty()) {
        					TextView noReminders = (TextView) rootView.findViewById(R.id.noReminders);
        					noReminders.setVisibility(View.VISIBLE);
        					remindersListView.setVisibility(View.GONE);
        				}
        			}
        		});
        		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		});
			} else {
				builder = new AlertDialog.Builder(getActivity());
        		builder.setTitle(getString(R.string.clean_reminders));
        		builder.setMessage(getString(R.string.delete_selected_reminders));
        		builder.setCancelable(false);
        		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				db.open();
        				// Adapter positions line up with the reminders indices because the adapter
        				// was filled from that same list. Rows are deleted by database id before
        				// the list is reloaded.
        				for (int i=0; i < adapter.getCount(); i++) {
        					if (adapter.isChecked(i)) {
        						db.deleteReminder(reminders.get(i).getId());
        					}
        				}
        				if (db.getCount() == 0) {
        					Log.v("Removing reminder", "last one, canceling alarm");
        					AlarmManager am = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        					Intent intent = new Intent(getActivity().getApplicationContext(), GPSChecker.class);
        					PendingIntent pi = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        					am.cancel(pi);
        				} else {
        					Log.v("Removing reminder", "not last one, not canceling alarm");
        				}
        				db.close();
        				reminders = func.getReminders(getActivity().getApplicationContext());
        				adapter.replaceList(reminders);
        				adapter.notifyDataSetChanged();
        				// Checks are cleared after the reload, so old checked positions do not
        				// apply to rows that have moved up.
        				adapter.unCheckAll();
        				if (reminders.isEmpty()) {
        					TextView noReminders = (TextView) rootView.findViewById(R.id.noReminders);
        					noReminders.setVisibility(View.VISIBLE);
        					remindersListView.setVisibility(View.GONE);
        				}
        			}
        		});
        		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		});
			}
    		dialog = builder.create();
    		dialog.show();
			return true;
		case R.id.action_add_to_places:
			// Unlike delete, this action requires at least one checked row; otherwise it shows a
			// notice and changes nothing.
			boolean isSomeChecked= false;
			for (int i=0; i < reminders.size(); i++) {
				if (adapter.isChecked(i)) {
					isSomeChecked = true;
					break;
				}
			}
			if (isSomeChecked) {
				int countOfChecked = 0;
				db.open();
				for (int i=0; i < reminders.size(); i++) {
					if (adapter.isChecked(i)) {
						Cursor c = db.getReminder(reminders.get(i).getId());
						// The doubles in cursor columns 3 and 4 of the reminder's row are copied,
						// with the reminder's name, into a new place row.
						db.insertPlace(reminders.get(i).getName(), c.getDouble(3), c.getDouble(4));
						c.close();
						countOfChecked += 1;
					}
				}
				db.close();				
				// Reports how many places were inserted, for example "2 " followed by the
				// places-added text when two rows were checked.
				Toast.makeText(getActivity(), countOfChecked + " " + getString(R.string.places_added), Toast.LENGTH_LONG).show();
			} else {
				AlertDialog aDialog = new AlertDialog.Builder(getActivity())
			    .setTitle(getString(R.string.non_selected))
			    .setMessage(getString(R.string.select_reminders_required))
			    .setPositiveButton(getString(android.R.string.ok), null)
			    .create();
				aDialog.show();
			}
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Opens ReminderDetail for the tapped reminder by its database id. It resets "TabOpened" to 0
	 * first and then finishes the host activity, the same way the new-reminder path does.
	 */
	final AdapterView.OnItemClickListener listenerListView = new AdapterView.OnItemClickListener() { 
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Log.v("clicked position: " + position, "name: " + reminders.get(position).getName()
					+ " database id: " + reminders.get(position).getId());
			
    		// save value about last tab used
    		SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			// reset to the first tab
			prefsEditor.putInt("TabOpened", 0);
			prefsEditor.commit();
			
			Intent intent = new Intent(getActivity(), ReminderDetail.class); 
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("id",reminders.get(position).getId());
			startActivity(intent);
			getActivity().finish();
		}
	};
}
