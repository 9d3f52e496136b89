/*
 * Shared helpers for the screens and the location receiver. They read the "settings" preferences,
 * switch the app locale, and format coordinates as degrees, minutes and seconds. They also load
 * reminders and places from the App's database and test whether a measured distance lies within a
 * reminder's radius in its units. Callers create a fresh instance; the only field is the fixed
 * list of unit keys that isInRadius compares against.
 */
package com.ixrevio.locationreminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class Functions {
	
	final String[] units = { "meters", "kilometers", "miles" }; // possible units for radius, may not be translated!!!
	
	// return all notification tones
	public String[] getNotificationTones() {
		// for notification ringtones
		String path = "/system/media/audio/notifications";
		File f = new File(path);

		// File.list returns null when the directory is missing or unreadable; the caller then
		// gets no tones.
		String[] tones = f.list();
		return (tones == null) ? new String[0] : tones;

	}
	
	// return first notification tone
	public String getFirstTone() {
		// for notification ringtones
		String path = "/system/media/audio/notifications";
		File f = new File(path);
		
		// return first, or an empty name when there is none
		String[] tones = f.list();
		return (tones == null || tones.length == 0) ? "" : tones[0];

	}
	
	
	
	public String getLanguage(Context c) {
		
		SharedPreferences prefs = c.getSharedPreferences(
				"settings", Context.MODE_PRIVATE);
		// Returns null when no language has been saved.
		return prefs.getString("language", null);
		
	}
	
	// change language for activities
	public void changeLanguage(Context c, String lng) {
		// An empty code leaves the current locale untouched; a null code throws
		// NullPointerException here.
		if (!lng.equalsIgnoreCase(""))
        {
			Locale locale = new Locale(lng);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            c.getResources().updateConfiguration(config,
                    c.getResources().getDisplayMetrics());
        }
		
	}
	
	// reset settings positions to previously chosen ones
	public int[] settingsSetPreferences(Context c, ArrayAdapter<String> adapterSound, ArrayAdapter<String> adapterUnits, ArrayAdapter<String> adapterLanguages) {
		
		// Slots are 0 default radius, 1 interval, 2 vibrations (1 or 0), 3 sound, 4 units and 5
		// language adapter positions; -1 in any slot means nothing usable was stored.
		int[] to_return = new int[6];
		SharedPreferences prefs = c.getSharedPreferences(
				"settings", Context.MODE_PRIVATE);

		String sound = prefs.getString("sound", null);
		String unitName = prefs.getString("units", null);
		String language = prefs.getString("language", null);
		
		// Stored language names are mapped to their translated labels, because the language
		// adapter holds translated text and getPosition must match exactly.
		if ("English".equals(language)) {
			language = c.getString(R.string.english);
		} else if ("Deutsch".equals(language)) {
			language = c.getString(R.string.german);
		} else if ("Russian".equals(language)) {
			language = c.getString(R.string.russian);
		}
		
		int defaultRadius = prefs.getInt("default",-1);
		int interval = prefs.getInt("interval",-1);
		int vibrations = prefs.getInt("vibrations",-1);

		// validate values
		if (defaultRadius != -1) to_return[0] = defaultRadius; else to_return[0] = -1;
		if (interval != -1) to_return[1] = interval; else to_return[1] = -1;
		if (vibrations != -1) 
			if (vibrations == 1) 
				to_return[2] = 1;
			else to_return[2] = 0;
		else to_return[2] = -1;
		
		// get positions from adapters
		if (sound != null) sound = String.valueOf(adapterSound
				.getPosition(sound)); else sound = String.valueOf(-1);
		// ArrayAdapter.getPosition returns -1 for a value not in the adapter, so an unknown stored
		// value ends up as -1 just like a missing one.
		if (unitName != null) unitName = String.valueOf(adapterUnits.getPosition(unitName));
		else unitName = String.valueOf(-1);
		if (language != null) language = String.valueOf(adapterLanguages.getPosition(language));	
		else language = String.valueOf(-1);
			
		// validate values
		if (Integer.parseInt(sound) != -1) to_return[3] = Integer.parseInt(sound); else to_return[3] = -1;
		if (Integer.parseInt(unitName) != -1) to_return[4] = Integer.parseInt(unitName); else to_return[4] = -1;
		if (Integer.parseInt(language) != -1) to_return[5] = Integer.parseInt(language); else to_return[5] = -1;

		Log.v("Retrieving SharedPreferences - FUNCTIONS", "-----");
		Log.v("DEFAULT IS: ", "" + to_return[0]);
		Log.v("INTERVAL IS: ", "" + to_return[1]);
		Log.v("VIBRATIONS IS: ", "" + to_return[2]);
		Log.v("SOUND IS: ", "" + to_return[3]);
		Log.v("UNITS IS: ", "" + to_return[4]);
		Log.v("LANGUAGE IS: ", "" + to_return[5]);

		return to_return;
	}
	
	// convert numbers to another format
		public String convertGPS(double number, boolean latitude) {

			StringBuilder builder = new StringBuilder();

			double value = number;

			boolean negativeGPS = false;

			boolean start = false;

			String result = null;

			// Round 0 emits whole degrees, round 1 whole minutes, and round 2 seconds rounded to
			// two decimals. Each round multiplies the remaining fraction by 60.
			for (int i = 0; i < 3; i++) {

				if (i == 2) { // last round, cut to 2 decimals
					double temp = Math.round(value * 100);
					value = temp / 100;

					builder.append(value);

				} else {

					int whole = (int) value;

					if (!start) {
						// The sign is taken once from the whole value and the value is made
						// positive, so later rounds work on magnitudes and the sign becomes the
						// N/S or E/W letter.
						if (value < 0) {
							negativeGPS = true;
							whole *= -1;
							value *= -1;
						} else {
							negativeGPS = false;
						}
						start = true;
					}

					double fraction = value - whole;
					builder.append(whole);
					value = fraction * 60;

				}

				if (i == 0) {
					builder.append("°");
				}
				if (i == 1) {
					builder.append("'");
				}
				if (i == 2) {
					builder.append("''");
					if (latitude) {
						if (negativeGPS) {
							builder.append("S");
						} else {
							builder.append("N");
						}

					} else {
						
						if (negativeGPS) {
							builder.append("W");
						} else {
							builder.append("E");
						}
						
					}

					result = builder.toString();
				}

			}

			return result;

		}

		public ArrayList<ReminderClass> getReminders(Context c) {
			App app = (App) c;
			Database db = app.db;

			ArrayList<ReminderClass> to_return = new ArrayList<ReminderClass>();

			db.open();
			Cursor crs = db.getAllReminders();

			int listCounter = 0;
			boolean wantToDelete = false;
			boolean isActive = false;

			// listCounter gives each entry its position in the list, and isActive is reset after
			// each row so one active row does not mark the next.
			while (crs.moveToNext()) {
				
				
				if (crs.getInt(7) == 1) {
					isActive = true;
				}
				ReminderClass temp = new ReminderClass(crs.getInt(0),
						listCounter, crs.getString(1), isActive, wantToDelete);
				
				
				to_return.add(temp);
				isActive = false;
				listCounter++;
			}
			crs.close();
			
			
			return to_return;
		}
		
		public ArrayList<String> getPlaces(Context c) {
			App app = (App) c;
			Database db = app.db;

			ArrayList<String> to_return = new ArrayList<String>();
			
			db.open();
			Cursor crs = db.getAllPlaces();
			
			while (crs.moveToNext()) {
				// Each entry is four semicolon-separated fields: id, name, latitude and longitude.
				to_return.add(crs.getInt(0)+";"+crs.getString(1)+";"+crs.getDouble(2)+";"+crs.getDouble(3));
			}
			crs.close();
			
			return to_return;
		}
		
		
		// check if we are in radius
		public boolean isInRadius(float distance, int radius, String units) {
			boolean inRadius = false;
			
			// converting...
			Log.v("In radius?", "starting distance: " + distance + " hereUnits: " + units + " comparing with: " + this.units[0] + " " + this.units[1] + " " + this.units[2]);
			// The stored units string must equal one of the keys exactly; anything other than the
			// first two falls into the last branch.
			if (units.equals(this.units[0])) {
				if (radius >= distance) {
					inRadius = true;
				} else {
					inRadius = false;
				}
				Log.v("In radius?", "case: meters distance the same: " + distance);
			} else if (units.equals(this.units[1])) { // compare in km
				distance /= 1000;
				if (radius >= distance) {
					inRadius = true;
				} else {
					inRadius = false;
				}
				Log.v("In radius?", "case: kilometers distance /1000: " + distance);
			} else { // convert to miles
				// Distance in meters is divided by 1609.344, the meters in a mile, before comparing.
				// For example, 3218.688 m against radius 2 gives 2.0, which is in radius.
				distance /= 1609.344f;
				if (radius >= distance) {
					inRadius = true;
				} else {
					inRadius = false;
				}
				Log.v("In radius?", "case: miles distance /1609.344: " + distance);
			}

			Log.v("In radius?", "distance is " + distance + "  " + units + " radius: " + radius + "  inRadius: " + inRadius);
			
			return inRadius;
		}
		
		
		// find ids, from database, of 5 closest locations
		public int[] get5ClosestLocations(Location myLoc, ArrayList<ReminderClass> reminders, Database db) {
			Location loc2 = new Location("");
			int i;
			
			int[] to_return = new int[5];
			boolean[] taken = new boolean[reminders.size()];
			double[] distances = new double[reminders.size()];

			for (i=0; i<reminders.size(); i++) {
				Cursor crs = db.getReminder(reminders.get(i).getId());
				loc2.setLatitude(crs.getDouble(3));
				loc2.setLongitude(crs.getDouble(4));
				crs.close();
				distances[i] = myLoc.distanceTo(loc2);
			}

			// Each pass of j keeps the nearest reminder that no earlier pass took, so the slots
			// hold the five nearest ids, nearest first.
			for (int j=0; j<5; j++) {
				int closest = -1;
				for (i=0; i<reminders.size(); i++) {
					if (!taken[i] && (closest == -1 || distances[closest] > distances[i])) {
						closest = i;
					}
				}
				taken[closest] = true;
				to_return[j] = reminders.get(closest).getId();
			}

			return to_return;
		}
		
		
}
