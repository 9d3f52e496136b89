/*
 * Broadcast receiver woken by the repeating alarm. Each time, it asks for one GPS fix when at
 * least one reminder exists. When the fix arrives, the listener measures the distance to every
 * stored reminder and opens ReminderDetail for each unsolved one in radius, then unregisters
 * itself.
 * onReceive must run first, because it sets the shared lm, ll, cont and db fields that the
 * listener later uses.
 */
package com.ixrevio.locationreminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

public class GPSChecker extends BroadcastReceiver {

	LocationManager lm;
	LocationListener ll;
	Context cont;
	
	Functions func = new Functions();
	
	// database
	Database db;

	class myLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			if (loc != null) {
				Log.v("Broadcast",
						"lat: " + loc.getLatitude() + " lon: "
								+ loc.getLongitude());

				db.open();
				int count = db.getCount();

				// get from database
				
				Location loc2 = new Location("");

				// Running count of reminders found in radius for this fix. It is passed as
				// "previous", so the first screen opened gets 1.
				int activitiesStarted = 0;
				
				Cursor crs = db.getAllReminders();
				crs.moveToFirst();

				// Loops getCount times and advances the cursor by hand, so the loop relies on the
				// cursor holding that many rows.
				for (int i = 0; i < count; i++) {
					double latitude = crs.getDouble(3);
					double longitude = crs.getDouble(4);
					int radius = crs.getInt(5);
					String units = crs.getString(6);
					
					loc2.setLatitude(latitude);
					loc2.setLongitude(longitude);
					float distance = loc.distanceTo(loc2);

					Log.v("Broadcast transaction", i + "th row: lat: "
							+ latitude + " lon: " + longitude + " distance: "
							+ distance + " radius: " + radius + " units: " + units);
					
					// A reminder with active 1 is solved and is not reminded again.
					if (crs.getInt(7) != 1 && func.isInRadius(distance, radius, units)) {
						activitiesStarted++;
						Log.v("GPSChecker", "reminder in radius, activitiesStarted now: " + activitiesStarted);
						// start activity
						Intent intent = new Intent(cont, ReminderDetail.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("id", crs.getInt(0));
						intent.putExtra("reminding",1);
						intent.putExtra("previous", activitiesStarted);
						// NEW_TASK is required because the context is a receiver's, not an
						// activity's.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						cont.startActivity(intent);
					}
					crs.moveToNext();
				}
				crs.close();

				db.close();

				// Unregistering after handling one fix keeps each alarm tick to a single location
				// check.
				lm.removeUpdates(ll);

			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Out of service: the listener is dropped so it does not wait for a fix.
			if (status == LocationProvider.OUT_OF_SERVICE) {
				Log.v("Broadcast", "Location provider unavailable");
				lm.removeUpdates(ll);
			}

		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("Broadcast", "received");

		cont = context;
	
		App app = (App) context.getApplicationContext();
		db = app.db;
		
		db.open();
		int count = db.getCount();
		db.close();
		
		// No location request is made when the table is empty, so no GPS power is used until a
		// reminder exists.
		if (count > 0) {
			// only if there are some reminders in the database:

			lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			ll = new myLocationListener();

			// A null Looper delivers the callback on the calling thread's looper, here the
			// receiver's main thread.
			lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, ll, null);
		}
	}
}
