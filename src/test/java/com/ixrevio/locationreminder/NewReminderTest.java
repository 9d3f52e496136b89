/*
 * Checks making a reminder from Home's New item. The map starts at the last known fix or reports
 * that there is none, and a tap or an address lookup moves the point. The form takes its radius
 * and units from the settings, refuses an empty radius, stores the row and sets the periodic
 * alarm. Without premium, New with a reminder already stored offers the purchase.
 */
package com.ixrevio.locationreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import geocode.GeocodeServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NewReminderTest extends AppTestBase {

	private EditScreen1 newFromHome() {
		select(home(), R.id.action_new);
		return follow(EditScreen1.class);
	}

	/** Asks for the address; the answer comes back to the UI thread from the lookup's own thread. */
	private static void find(EditScreen1 map, String address) throws InterruptedException {
		((EditText) map.findViewById(R.id.edit1Address)).setText(address);
		// The point is read before the click and compared right after, since the lookup answers on
		// another thread.
		double lat = map.lat;
		map.findViewById(R.id.edit1Find).performClick();
		assertEquals(lat, map.lat, 0);
		// Waits at most 400 × 25 ms, or 10 s, for the answer to be queued on the main looper;
		// idle() then runs it.
		for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(25);
		}
		idle();
	}

	private static String text(EditScreen2 form, int view) {
		return ((TextView) form.findViewById(view)).getText().toString();
	}

	@Test
	public void newReminderAtTheFixIsStoredListedAndSetsTheAlarm() {
		Location last = new Location("gps");
		last.setLatitude(46.0569);
		last.setLongitude(14.5058);
		// Every provider is given the same last fix, so whichever one the screen asks returns it.
		for (String provider : gps().getAllProviders()) {
			shadowOf(gps()).setLastKnownLocation(provider, last);
		}
		EditScreen1 map = newFromHome();
		assertEquals(46.0569, map.lat, 0);
		assertEquals(14.5058, map.lon, 0);

		select(map, R.id.action_accept);
		EditScreen2 form = follow(EditScreen2.class);
		// 46.0569 gives 3.414', so 3' and 24.84''; with no settings saved, the radius is 100
		// meters.
		assertEquals("46°3'24.84''N, 14°30'20.88''E", text(form, R.id.edit2GPS));
		assertEquals("100", text(form, R.id.edit2Radius));
		assertEquals("meters", ((Spinner) form.findViewById(R.id.edit2SpinnerUnits)).getSelectedItem());
		((EditText) form.findViewById(R.id.edit2ReminderName)).setText("Pharmacy");
		select(form, R.id.action_accept);

		assertEquals(1, count());
		Cursor row = row(1);
		assertEquals("Pharmacy", row.getString(1));
		assertEquals(46.0569, row.getDouble(3), 0);
		assertEquals(100, row.getInt(5));
		ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// With no interval saved, the alarm repeats every ten minutes, 600 000 ms.
		assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
		Home home = follow(Home.class);
		ListView list = (ListView) tab(home).getView().findViewById(R.id.remindersListView);
		assertEquals("Pharmacy", ((ReminderClass) list.getItemAtPosition(0)).getName());
	}

	@Test
	public void withoutAFixATapChoosesThePointAndSettingsGiveTheDefaults() {
		// Premium lets a second reminder be made without the purchase offer; the default radius 3
		// and kilometers fill the form.
		prefs().edit().putBoolean("premium", true).putInt("default", 3).putString("units", "kilometers")
				.putInt("interval", 5).commit();
		reminder("Bakery", 1, 1, 100, "meters", 0);
		EditScreen1 map = newFromHome();
		// No last known fix is set here, so the screen shows its error toast.
		assertEquals(map.getString(R.string.find_location_error), ShadowToast.getTextOfLatestToast());

		tapMap(map, 0.75f, 0.25f);
		assertEquals(45, map.lat, 1e-9);
		assertEquals(90, map.lon, 1e-9);
		select(map, R.id.action_accept);
		EditScreen2 form = follow(EditScreen2.class);
		assertEquals("45°0'0.0''N, 90°0'0.0''E", text(form, R.id.edit2GPS));
		assertEquals("3", text(form, R.id.edit2Radius));
		EditText radius = (EditText) form.findViewById(R.id.edit2Radius);
		// An empty radius shows the invalid-radius toast and stores nothing.
		radius.setText("");
		select(form, R.id.action_accept);
		assertEquals(form.getString(R.string.invalid_radius), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count());
		radius.setText("3");
		assertEquals("kilometers", ((Spinner) form.findViewById(R.id.edit2SpinnerUnits)).getSelectedItem());
		select(form, R.id.action_accept);
		assertEquals(2, count());
		assertEquals("kilometers", row(2).getString(6));
		// only the first reminder sets the alarm
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void findMovesThePointToAKnownAddressOnly() throws Exception {
		GeocodeServer.start("stubs/geocode/addresses.tsv");
		EditScreen1 map = newFromHome();
		find(map, "Atlantis");
		// An unknown address shows the error toast and leaves the point at 0.
		assertEquals(map.getString(R.string.get_location_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, map.lat, 0);

		find(map, "Trafalgar Square, London");
		assertEquals(51.508, map.lat, 1e-9);
		assertEquals(-0.1281, map.lon, 1e-9);

		find(map, "Red Square, Moscow");
		assertEquals(55.7539, map.lat, 1e-9);
		assertEquals(37.6208, map.lon, 1e-9);
	}

	@Test
	public void freeVersionOffersThePurchaseWhichIsRefused() {
		// One stored reminder without premium makes New offer the purchase. Accepting it here
		// leaves premium unset and starts no screen, and declining closes the dialog.
		reminder("Bakery", 1, 1, 100, "meters", 0);
		Home home = home();
		select(home, R.id.action_new);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		pressPositive();
		assertFalse(prefs().getBoolean("premium", false));
		assertNull(next());

		select(home, R.id.action_new);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(next());
	}
}
