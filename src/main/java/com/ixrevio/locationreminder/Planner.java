/*
 * Offers three planning actions over the stored reminders: a map route through all of them, a
 * route through the five closest to the user, and a screen for planning reminders. Each button
 * first checks Database.getCount and shows a toast when there are too few. The two route actions
 * register a GPS listener and show a waiting dialog. The first fix builds a Google Maps directions
 * URL from the current position to the reminder coordinates. The listener is then unregistered,
 * the dialog dismissed and the URL opened with ACTION_VIEW.
 */
package com.ixrevio.locationreminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class Planner extends Fragment {
	Button plannerSelectAll;
	Button plannerSelect5;
	Button plannerSelectReminders;
	AlertDialog dialog5;
	AlertDialog dialogAll;
	LocationManager lm;
	LocationListener ll5;
	LocationListener llAll;
	Database db;
	/**
	 * Used by the five-closest listener to load the reminders and rank them by distance.
	 */
	Functions func = new Functions();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.planner, container, false);
		setHasOptionsMenu(true);

		App appState = (App) getActivity().getApplicationContext();
		db = appState.db;

		plannerSelectAll = (Button) rootView.findViewById(R.id.plannerSelectAll);
		plannerSelect5 = (Button) rootView.findViewById(R.id.plannerSelect5);
		plannerSelectReminders = (Button) rootView.findViewById(R.id.plannerSelectReminders);
		plannerSelectAll.setOnClickListener(listenerAll);
		plannerSelect5.setOnClickListener(listener5);
		plannerSelectReminders.setOnClickListener(listenerReminders);

		// Each listener is registered only while its dialog is waiting and is removed on cancel,
		// Back, leaving the fragment or the first fix.
		lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		ll5 = new myLocationListener5();
		llAll = new myLocationListenerAll();

		// Built once per view and shown again on each press of the matching button, so its waiting
		// message is reused.
		dialog5 = new AlertDialog.Builder(getActivity()).create();
		dialog5.setTitle(getString(R.string.five_closest_locations));
		dialog5.setMessage(getString(R.string.waiting_for_gps));
		dialog5.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				lm.removeUpdates(ll5);
			}
		});
		dialog5.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				lm.removeUpdates(ll5);
			}
		});

		dialogAll = new AlertDialog.Builder(getActivity()).create();
		dialogAll.setTitle(getString(R.string.all_locations));
		dialogAll.setMessage(getString(R.string.waiting_for_gps));
		dialogAll.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				lm.removeUpdates(llAll);
			}
		});
		dialogAll.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				lm.removeUpdates(llAll);
			}
		});

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lm.removeUpdates(ll5);
		lm.removeUpdates(llAll);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.planner, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	final View.OnClickListener listenerAll = new View.OnClickListener() {
		public void onClick(View arg0) {
			db.open();
			int c = db.getCount();
			db.close();
			if (c == 0) {
				Toast.makeText(getActivity().getBaseContext(), getString(R.string.no_reminders_in_database),
						Toast.LENGTH_LONG).show();
			} else {
				// Minimum time and distance of 0 deliver a fix as soon as GPS has one. The
				// listener unregisters itself on the first non-null fix.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, llAll);
				dialogAll.show();
			}
		}
	};

	final View.OnClickListener listener5 = new View.OnClickListener() {
		public void onClick(View v) {
			db.open();
			int c = db.getCount();
			db.close();
			// Exactly five reminders pass this check; four or fewer get the toast, since the route
			// takes five destinations.
			if (c < 5) {
				Toast.makeText(getActivity().getBaseContext(), getString(R.string.less_than_five_reminders),
						Toast.LENGTH_LONG).show();
			} else {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, ll5);
				dialog5.show();
			}
		}
	};

	final View.OnClickListener listenerReminders = new View.OnClickListener() {
		public void onClick(View view) {
			db.open();
			int c = db.getCount();
			db.close();
			if (c == 0) {
				Toast.makeText(getActivity().getBaseContext(), getString(R.string.no_reminders_in_database),
						Toast.LENGTH_LONG).show();
			} else {
				// The reminder planning screen needs no location, so it opens at once with no
				// dialog or listener.
				Intent intent = new Intent(getActivity(), PlannerReminders.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	};

	class myLocationListener5 implements LocationListener {
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		/**
		 * Builds a route starting at the current position through the five reminders nearest it,
		 * nearest first.
		 */
		public void onLocationChanged(Location location) {
			if (location != null) {

				StringBuilder sb = new StringBuilder();
				// saddr is the start point and daddr the first stop; each further stop is joined
				// with +to:. For example, start 1.0,2.0 with stops 3.0,4.0 and 5.0,6.0 gives
				// saddr=1.0,2.0&daddr=3.0,4.0+to:5.0,6.0.
				sb.append("http://maps.google.com/maps?saddr=" + location.getLatitude() + ","
						+ location.getLongitude() + "&daddr=");
				Cursor c;
				db.open();
				// relies on the count check at click time for at least five reminders
				int[] closest = func.get5ClosestLocations(location, func.getReminders(getActivity().getApplicationContext()), db);
				for (int i = 0; i < 5; i++) {
					c = db.getReminder(closest[i]);
					// Columns 3 and 4 of a reminder row are written as latitude then longitude,
					// and only the first stop gets no +to: prefix.
					sb.append((i == 0 ? "" : "+to:") + c.getDouble(3) + "," + c.getDouble(4));
					c.close();
				}
				String url = sb.toString();
	            Log.v("PlannerMap URL", url);
				db.close();
				// Updates stop on the first usable fix, so each press builds and opens the route
				// once.
				lm.removeUpdates(ll5);
				dialog5.dismiss();

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
	}

	class myLocationListenerAll implements LocationListener {
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		/**
		 * Appends every reminder in the cursor, in stored order.
		 */
		public void onLocationChanged(Location location) {
			if (location != null) {

				StringBuilder sb = new StringBuilder();
				sb.append("http://maps.google.com/maps?saddr=" + location.getLatitude() + ","
						+ location.getLongitude() + "&daddr=");
				Cursor c;
				db.open();
				c = db.getAllReminders();
				// The first moveToNext puts the cursor on row one before it is read. The click
				// handler registers this listener only when getCount is above zero. The while loop
				// then appends every remaining row.
				c.moveToNext();
				sb.append(c.getDouble(3) + "," + c.getDouble(4));
				while (c.moveToNext()) {
					sb.append("+to:" + c.getDouble(3) + "," + c.getDouble(4));
				}
				c.close();
				String url = sb.toString();
	            Log.v("PlannerMap URL", url);
				db.close();
				lm.removeUpdates(llAll);
				// The dialog is dismissed before the map opens so it is not left waiting on
				// return.
				dialogAll.dismiss();

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
	}
}
