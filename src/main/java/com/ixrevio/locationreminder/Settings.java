/*
 * Settings screen that loads stored preferences into its form, then validates and saves them to
 * the "settings" preferences. On creation, Functions.settingsSetPreferences returns an int array
 * in which -1 marks an unset value; the other entries become field text, a checkbox state and
 * spinner positions. Saving writes every value, reschedules the repeating GPSChecker broadcast
 * with the new interval, and commits. If the chosen language differs from the one in use when the
 * screen opened, a dialog offers to end the process so the change can take effect. Analytics
 * tracking starts and stops with the activity.
 */
package com.ixrevio.locationreminder;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

public class Settings extends ActionBarActivity {
			
	Context context;
	TextView settingsTextView1;
	Button settingsSave, settingsBack;
	Spinner settingsSpinnerSound, settingsSpinnerUnits, settingsSpinnerLanguage;
	EditText settingsEditTextDef, settingsEditTextInterval;
	CheckBox settingsCheckOnOff;
	LinearLayout bcgSettings;
	/**
	 * The three arrays are filled from localized strings in onCreate; shortUnits is parallel to
	 * units and indexed by the units spinner position.
	 */
	String[] languages, shortUnits, units;
	/**
	 * Language in effect when the screen opened. Save compares the selected value against it to
	 * decide whether to show the restart dialog.
	 */
	String startLanguage;
	/**
	 * Fixed names stored under "language". The index follows the language spinner's order
	 * (English, German, Russian), so the stored value does not depend on the UI locale.
	 */
	String[] languagesDefault = {"English", "Deutsch", "Russian"};
	boolean languageChanged = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Settings");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		units = new String[3];
		units[0] = getString(R.string.meters);
		units[1] = getString(R.string.kilometers);
		units[2] = getString(R.string.miles);		
		languages = new String[3];
		languages[0] = getString(R.string.english);
		languages[1] = getString(R.string.german);
		languages[2] = getString(R.string.russian);
		shortUnits = new String[3];
		shortUnits[0] = getString(R.string.meters_short);
		shortUnits[1] = getString(R.string.kilometers_short);
		shortUnits[2] = getString(R.string.miles_short);
		
		context = Settings.this;
		
		Functions func = new Functions();
		startLanguage = func.getLanguage(context);
		// With no stored language, English is assumed; choosing English then is not treated as a
		// change.
		if (startLanguage == null) startLanguage = languagesDefault[0];
		
		settingsSave = (Button) findViewById(R.id.settingsSave);

		settingsTextView1 = (TextView) findViewById(R.id.settingsTextView1);
		
		// finding views
		settingsSpinnerUnits = (Spinner) findViewById(R.id.settingsSpinnerUnits);
		settingsSpinnerSound = (Spinner) findViewById(R.id.settingsSpinnerSound);
		settingsSpinnerLanguage = (Spinner) findViewById(R.id.settingsSpinnerLanguage);
		settingsEditTextDef = (EditText) findViewById(R.id.settingsEditTextDef);
		settingsEditTextInterval = (EditText) findViewById(R.id.settingsEditTextInterval);
		settingsCheckOnOff = (CheckBox) findViewById(R.id.settingsCheckOnOff);
		
		settingsSave.setOnClickListener(listenerSave);
		
		String[] tones = func.getNotificationTones();
		ArrayAdapter<String> adapterTones = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinnerRowText, tones);
		settingsSpinnerSound.setAdapter(adapterTones);
		
		ArrayAdapter<String> adapterUnits = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinnerRowText, units);
		settingsSpinnerUnits.setAdapter(adapterUnits);
		
		ArrayAdapter<String> adapterLanguages = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinnerRowText, languages);
		settingsSpinnerLanguage.setAdapter(adapterLanguages);
		
		// setting up default values if they are set in application memory
		int[] settings = func.settingsSetPreferences(context, adapterTones, adapterUnits, adapterLanguages);
		
		if (settings[0] != -1) {
			settingsEditTextDef.setText(""+settings[0]);
		} else {
			settingsEditTextDef.setText(getString(R.string.no_value));
		}
		if (settings[1] != -1) {
			settingsEditTextInterval.setText(""+settings[1]);
		} else {
			settingsEditTextInterval.setText(getString(R.string.no_value));
		}
		// When vibrations was never stored, the checkbox keeps the state it has in the layout.
		if (settings[2] != -1) {
			if (settings[2] == 1) {
				settingsCheckOnOff.setChecked(true);
			} else {
				settingsCheckOnOff.setChecked(false);
			}
		}
		if (settings[3] != -1) {
			settingsSpinnerSound.setSelection(settings[3]);
		} else {
			settingsSpinnerSound.setSelection(0);
		}
		if (settings[4] != -1) {
			settingsSpinnerUnits.setSelection(settings[4]);
			// The stored units index must be 0 to 2 because it indexes shortUnits directly. The
			// label is left as it is when nothing is stored.
			settingsTextView1.setText(shortUnits[settings[4]]);
		} else {
			settingsSpinnerUnits.setSelection(0);
		}
		
		if (settings[5] != -1) {
			settingsSpinnerLanguage.setSelection(settings[5]);
		} else {
			settingsSpinnerLanguage.setSelection(0);
		}
		
		Log.v("Looking at SharedPreferences - SETTINGS", "-----");
		Log.v("DEFAULT IS: ", ""+settings[0]);
		Log.v("INTERVAL IS: ", ""+settings[1]);
		Log.v("VIBRATIONS IS: ", ""+settings[2]);
		Log.v("SOUND IS: ", ""+settings[3]);
		Log.v("UNITS IS: ", ""+settings[4]);
		Log.v("LANGUAGE IS: ", ""+settings[5]);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings, menu);		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_website:
			Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=com.ixrevio&c=apps"));
			websiteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(websiteIntent);
			return true;
		case R.id.action_help:
			Intent intent = new Intent(Settings.this, Help.class); 
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Finishes the screen, the same as the Up button.
	 */
	final View.OnClickListener listenerBack = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    
	final View.OnClickListener listenerSave = new View.OnClickListener() {
        public void onClick(View v) {
           //saving and returning to main screen
    		
    	    // opening sharedPreferences for modifying to save values
    		SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
			
    		// setting up editor for modifying preferences
    		SharedPreferences.Editor prefsEditor = prefs.edit();
    		
    		// init indicators for errors
    		boolean error = false;

    		// gets values from input fields and fills into variables
    		int def;
    		int interval;
    		// Both fields are parsed in one block, so if either is non-numeric, both become -1 and
    		// the save is rejected. For example, "abc" in default with "5" in interval gives -1
    		// and -1.
    		try {
    			def  = Integer.parseInt(settingsEditTextDef.getText().toString());
    			interval = Integer.parseInt(settingsEditTextInterval.getText().toString());
    		} catch (NumberFormatException e) {
    			// non-numeric input is treated as invalid
    			def = -1;
    			interval = -1;
    		}
    		boolean vibrations = settingsCheckOnOff.isChecked();
    		String sound  = (String) settingsSpinnerSound.getSelectedItem();
    		String units  = (String) settingsSpinnerUnits.getSelectedItem();
    		// An ArrayAdapter's item id equals its position, so the language spinner's id picks
    		// the matching fixed name from languagesDefault.
    		String language  = languagesDefault[(int) settingsSpinnerLanguage.getSelectedItemId()];
    		
    		// show the short label of the selected units
    		int unitsIndex = settingsSpinnerUnits.getSelectedItemPosition();
    		// The short label is refreshed from the spinner position even when validation then
    		// fails.
    		settingsTextView1.setText(shortUnits[unitsIndex]);
    		
			// validating input
			if (def < 0 || interval < 0) {
				error = true;
			}
			
			if (error) {
				Toast.makeText(getBaseContext(), getString(R.string.invalid_settings), Toast.LENGTH_LONG).show();
				// nothing is saved, so the screen stays open and no language change is offered
				return;
			} else {
				// translating boolean to int
				int vib;
				if (vibrations) {
					vib = 1;
				} else {
					vib = 0;
				}
				
				// putting values in preferences
				prefsEditor.putInt("default", def);
				prefsEditor.putInt("interval", interval);
				prefsEditor.putInt("vibrations", vib);
				prefsEditor.putString("sound", sound);
				prefsEditor.putString("units", units);
				prefsEditor.putString("language", language);
				
				// restart the repeating location check with the new interval
				AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				Calendar calendar = Calendar.getInstance();
				Intent intent = new Intent(getApplicationContext(), GPSChecker.class); 
				PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval * 1000 * 60, pi);
				
				Log.v("Editing SharedPreferences - SETTINGS", "-----");
				Log.v("DEFAULT SET TO: ", ""+def);
				Log.v("INTERVAL SET TO: ", ""+interval);
				Log.v("VIBRATIONS SET TO: ", ""+vib);
				Log.v("SOUND SET TO: ", ""+sound);
				Log.v("UNITS SET TO: ", ""+units);
				Log.v("LANGUAGE SET TO: ", ""+language);
			}
			
			// check if language is changed
			if (!startLanguage.equals(language)) {
				// The dialog only appears here; the commit below still runs during this same
				// click, so the values are saved before the user can press either button.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        		 
				// set title
				alertDialog.setTitle(getString(R.string.language_changed));
	 
				// set dialog message
				alertDialog.setMessage(getString(R.string.restart_application))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.exit),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// if this button is clicked, kill the application process
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					  })
					.setNegativeButton(getString(R.string.dont_exit),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// if this button is clicked, close
							// the dialog box and the settings screen
							dialog.cancel();
							finish();
						}
					});
	 
				// create alert dialog
				AlertDialog ad = alertDialog.create();
	 
				// show alert
				ad.show();
			}
			
			// committing preferences and checking if everything is ok
			if (!prefsEditor.commit()) {
				Toast.makeText(getBaseContext(), getString(R.string.error_committing_settings), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getBaseContext(), getString(R.string.settings_saved), Toast.LENGTH_LONG).show();
				if (startLanguage.equals(language)) {
					finish();
				}
			}
        }
	};

    @Override
	public void onStart() {
		super.onStart();
		// Analytics activity tracking is paired with onStop so each visible period is reported
		// once.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
