/*
 * Second step of editing a location reminder: it fills a form for name, text, radius, units and an
 * active flag, then saves it as a database row. The "id" extra chooses the mode, and the id field
 * carries that choice to every handler. STARTED_REMINDER means a new reminder coming from
 * EditScreen1, with preference defaults; any other value loads the stored row. Back, up and the
 * change-GPS button hand id, lat and lon back to EditScreen1. Accept inserts or updates the row,
 * schedules the repeating GPSChecker broadcast when the first reminder is saved, and returns to
 * Home.
 */
package com.ixrevio.locationreminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

public class EditScreen2 extends ActionBarActivity {

	// fields
	TextView edit2GPS;
	EditText edit2ReminderName, edit2ReminderText, edit2Radius;
	Spinner edit2SpinnerUnits;
	CheckBox edit2Check;
	Button edit2ChangeGPS;

	int id; // ID of a previously saved reminder, or STARTED_REMINDER
	double lat; // latitude
	double lon; // longitude
	/**
	 * Filled in onCreate with translated labels for the spinner; the selected label is the string
	 * saved in the units column.
	 */
	String[] units = new String[3];

	// database
	Database db;
	
	public static final int NEW_REMINDER = -1; // reminder doesn't exist in DB yet
	public static final int STARTED_REMINDER = -2; // reminder was started from the new
										// reminder screen, edit screen above
										// was clicked

	// onClick for edit screen above
	final View.OnClickListener listenerChange = new View.OnClickListener() {
		// Both branches put the same three extras, so EditScreen1 always receives the id and the
		// coordinates currently held here.
		public void onClick(View v) {
			Intent intent = new Intent(EditScreen2.this, EditScreen1.class);
			// CLEAR_TOP together with finish() keeps only one copy of each editing screen on the
			// back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// save all to bundle (copied for new reminder, previous reminders
			// return only id from db and lat, long)
			if (id == STARTED_REMINDER) {
				intent.putExtra("id", STARTED_REMINDER);
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
			} else {
				intent.putExtra("id", id);
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
			}
			startActivity(intent);
			EditScreen2.this.finish();
		}
	};

	// buttons and events
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_reminder_2);

		// set the name of the window
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.edit_reminder));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// list of units for spinner
		units[0] = getString(R.string.meters);
		units[1] = getString(R.string.kilometers);
		units[2] = getString(R.string.miles);

		// functions
		Functions func = new Functions();

		// database
		App app = (App) this.getApplicationContext();
		db = app.db;

		// set fields
		edit2ChangeGPS = (Button) findViewById(R.id.edit2ChangeGPS);
		edit2ReminderName = (EditText) findViewById(R.id.edit2ReminderName);
		edit2ReminderText = (EditText) findViewById(R.id.edit2ReminderText);
		edit2Radius = (EditText) findViewById(R.id.edit2Radius);
		edit2GPS = (TextView) findViewById(R.id.edit2GPS);
		edit2SpinnerUnits = (Spinner) findViewById(R.id.edit2SpinnerUnits);
		edit2Check = (CheckBox) findViewById(R.id.edit2Check);

		edit2ChangeGPS.setOnClickListener(listenerChange);

		// adapters
		final ArrayAdapter<String> adapterUnits = new ArrayAdapter<String>(
				EditScreen2.this, R.layout.spinner_row, R.id.spinnerRowText,
				units);
		edit2SpinnerUnits.setAdapter(adapterUnits);

		// bundle
		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 when "id" is absent, and a null extras bundle throws here, so
		// callers must always send the id.
		id = extras.getInt("id");

		if (id == STARTED_REMINDER) {
			lat = extras.getDouble("lat");
			lon = extras.getDouble("lon");
		} else {
			// A missing "edit" flag reads as false, so the stored coordinates are used. True means
			// EditScreen1 sent changed coordinates that must override the saved row.
			if (extras.getBoolean("edit")) {
				lat = extras.getDouble("lat");
				lon = extras.getDouble("lon");
			} else {
				// get stored coordinates
				db.open();
				Cursor c = db.getReminder(id);
				// Column 3 holds latitude and column 4 longitude, the same order insertReminder
				// receives them in.
				lat = c.getDouble(3);
				lon = c.getDouble(4);
				c.close();
				db.close();
			}
		}
		
		// coordinates
		SharedPreferences prefs = getSharedPreferences(
				"settings", MODE_PRIVATE);
		
		// convertGPS produces degrees, minutes and seconds with a hemisphere letter. For example,
		// lat -12.5 is shown as 12°30'0.0''S.
		edit2GPS.setText(func.convertGPS(lat, true) + ", "
				+ func.convertGPS(lon, false));

		if (id == STARTED_REMINDER) {
			// set previous (default) values
			
			// default radius
			int radius = prefs.getInt("default", 100);
			edit2Radius.setText("" + radius);

			// last units used
			String pos = prefs.getString("units", units[0]);
			edit2SpinnerUnits.setSelection(adapterUnits
					.getPosition(pos));

		} else {
			// get stored values
			db.open();
			Cursor c = db.getReminder(id);
			
			// radius
			int radius = c.getInt(5);
			edit2Radius.setText("" + radius);
			
			// units
			edit2SpinnerUnits.setSelection(adapterUnits.getPosition(c
					.getString(6)));
			
			// name, text, active/unactive
			edit2ReminderName.setText(c.getString(1));
			edit2ReminderText.setText(c.getString(2));
			
			if (c.getInt(7) == 1) {
				edit2Check.setChecked(true);
			} else {
				edit2Check.setChecked(false);
			}
			c.close();
			db.close();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_reminder2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The return value tells the framework whether this activity consumed the menu event;
		// unknown ids fall through as false.
		boolean handled = false; // event not handled
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent i = new Intent(this, Settings.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			handled = true; // event handled
			break;

		case R.id.action_website:
			final Intent marketIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/search?q="
							+ "com.ixrevio&c=apps"));
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(marketIntent);
			handled = true;
			break;

		case R.id.action_accept:

			String sName = edit2ReminderName.getText().toString();
			String sNote = edit2ReminderText.getText().toString();

			String radius = edit2Radius.getText().toString();
			// An empty or non-numeric radius field is refused, so the save only proceeds with
			// digits entered.
			int sRadius;
			try {
				sRadius = Integer.parseInt(radius);
			} catch (NumberFormatException e) {
				Toast.makeText(this, getString(R.string.invalid_radius), Toast.LENGTH_LONG).show();
				return true;
			}

			String sUnits = (String) edit2SpinnerUnits.getSelectedItem();

			// Stored as 1 or 0 to match the check c.getInt(7) == 1 in onCreate.
			int sChecked = 0;
			if (edit2Check.isChecked()) {
				sChecked = 1;
			}

			db.open();
			if (id == STARTED_REMINDER) {
				db.insertReminder(sName, sNote, lat, lon, sRadius, sUnits,
						sChecked);
				
				// if this was the first reminder, start alarmmanager -> GPSChecker receiver
				if (db.getCount() == 1) {
					Log.v("Adding reminder",
							"first, setting up alarm");
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					Calendar calendar = Calendar.getInstance();
					SharedPreferences prefs = getSharedPreferences(
							"settings", MODE_PRIVATE);
					// Interval is kept in minutes, default 10. For example, 10 * 1000 * 60 gives a
					// repeat period of 600000 ms.
					int interval = prefs.getInt("interval", 10);
					Log.v("Adding reminder",
							"interval is " + interval + " minutes");
					
					Intent intent = new Intent(getApplicationContext(),
							GPSChecker.class);
					// A fixed request code with FLAG_UPDATE_CURRENT makes repeated calls reuse and
					// refresh the same broadcast PendingIntent instead of creating another.
					PendingIntent pi = PendingIntent.getBroadcast(
							getApplicationContext(), 999, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					
					// First trigger is the current time, so GPSChecker runs immediately.
					// RTC_WAKEUP wakes the device for each repeat.
					am.setRepeating(AlarmManager.RTC_WAKEUP,
							calendar.getTimeInMillis(), (interval * 1000 * 60),
							pi);
				} else {
					Log.v("Adding reminder", "not first, not setting up alarm");
				}
			} else {
				db.updateReminder(id, sName, sNote, lat, lon, sRadius, sUnits,
						sChecked);
			}
			db.close();

			// set home TabOpened to 0
			SharedPreferences prefs = getSharedPreferences(
					"settings", MODE_PRIVATE);
			// commit() writes synchronously, so TabOpened is stored before Home is started below.
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putInt("TabOpened", 0);
			prefsEditor.commit();

			Intent intent = new Intent(this, Home.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			EditScreen2.this.finish();
			handled = true;
			break;

		case R.id.action_help:
			Intent in = new Intent(EditScreen2.this, Help.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			handled = true;
			break;

		// Up mirrors onBackPressed: a new reminder returns to EditScreen1 with its coordinates,
		// and a saved one returns to its ReminderDetail by id.
		case android.R.id.home: // end this activity
			if (id == STARTED_REMINDER) {
				intent = new Intent(this, EditScreen1.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// save all to bundle (copied for new reminder, previous
				// reminders return only id from db)
				intent.putExtra("id", STARTED_REMINDER);
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				startActivity(intent);
				EditScreen2.this.finish();

			} else { // return to previous saved reminder detail
				intent = new Intent(this, ReminderDetail.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("id", id);
				startActivity(intent);
				EditScreen2.this.finish();
			}
			handled = true;
			break;

		}

		return handled;
	}

	@Override
	public void onBackPressed() {
		// New reminders go back to step one keeping the chosen coordinates. Saved reminders go
		// back to their detail screen, discarding unsaved edits.
		Intent intent;
		if (id == STARTED_REMINDER) {
			intent = new Intent(this, EditScreen1.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// save all to bundle (copied for new reminder, previous
			// reminders return only id from db)
			intent.putExtra("id", STARTED_REMINDER);
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			startActivity(intent);
			EditScreen2.this.finish();

		} else { // return to previous saved reminder detail
			intent = new Intent(this, ReminderDetail.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("id", id);
			startActivity(intent);
			EditScreen2.this.finish();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// EasyTracker start and stop are paired with the activity's start and stop so the screen's
		// visible time is reported.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
}
