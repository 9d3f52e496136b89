/*
 * Checks the My places tab: its list or empty message, and tapping a place to start a reminder at
 * its point. It also checks adding a place through AddPlace's map and name dialog. Deleting
 * removes the checked places or, with none checked, all of them, and checks stay tied to their
 * places after the rows' views are reused.
 */
package com.ixrevio.locationreminder;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyPlacesTest extends AppTestBase {

	private void place(String name, double lat, double lon) {
		app.db.open();
		app.db.insertPlace(name, lat, lon);
		app.db.close();
	}

	/**
	 * Saving TabOpened as 2 before building Home makes it open on My places.
	 */
	private Home placesTab() {
		prefs().edit().putInt("TabOpened", 2).commit();
		return home();
	}

	private static ListView list(Home home) {
		return (ListView) home.findViewById(R.id.myPlacesListView);
	}

	/**
	 * Joins the visible rows' names, each followed by ';', for example "Home;Work;".
	 */
	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.reminderName)).getText()).append(';');
		}
		return names.toString();
	}

	@Test
	public void listsThePlacesByNameOrSaysThereAreNone() {
		assertEquals(View.VISIBLE, placesTab().findViewById(R.id.noPlaces).getVisibility());
		place("Home", 46.05, 14.5);
		place("Work", 46.06, 14.51);
		Home home = placesTab();
		assertEquals(View.GONE, home.findViewById(R.id.noPlaces).getVisibility());
		assertEquals("Home;Work;", names(list(home)));
	}

	@Test
	public void tappingAPlaceStartsAReminderThere() {
		place("Home", 46.05, 14.5);
		place("Work", 46.06, 14.51);
		// Row 1 is Work, so the map starts at its point and the saved reminder keeps that point.
		clickRow(list(placesTab()), 1);
		EditScreen1 map = follow(EditScreen1.class);
		assertEquals(46.06, map.lat, 0);
		assertEquals(14.51, map.lon, 0);
		select(map, R.id.action_accept);
		EditScreen2 form = follow(EditScreen2.class);
		((EditText) form.findViewById(R.id.edit2ReminderName)).setText("Bring keys");
		select(form, R.id.action_accept);
		Cursor row = row(1);
		assertEquals("Bring keys", row.getString(1));
		assertEquals(46.06, row.getDouble(3), 0);
		assertEquals(14.51, row.getDouble(4), 0);
	}

	@Test
	public void newPlaceIsPickedOnTheMapNamedAndListed() {
		place("Home", 46.05, 14.5);
		select(placesTab(), R.id.action_new);
		AddPlace add = follow(AddPlace.class);
		// A tap at half the width and a quarter of the height lands at 45°N, 0°, and the new row
		// is id 2, after Home.
		tapMap(add, 0.5f, 0.25f);
		select(add, R.id.action_accept);
		// AddPlace's name field is the first child of the dialog's custom view.
		ViewGroup custom = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom);
		((EditText) custom.getChildAt(0)).setText("North");
		pressPositive();

		app.db.open();
		Cursor place = app.db.getPlace(2);
		assertEquals("North", place.getString(1));
		assertEquals(45, place.getDouble(2), 1e-9);
		assertEquals(0, place.getDouble(3), 1e-9);
		// AddPlace saved My places as the tab to open, so the new Home lists the new place.
		Home home = follow(Home.class);
		assertEquals("Home;North;", names(list(home)));
	}

	@Test
	public void deleteRemovesTheCheckedPlacesOrAll() {
		place("Home", 46.05, 14.5);
		place("Work", 46.06, 14.51);
		place("Gym", 46.07, 14.52);
		Home home = placesTab();
		((CheckBox) list(home).getChildAt(1).findViewById(R.id.reminderCheckBox)).setChecked(true);
		select(home, R.id.action_delete);
		pressPositive();
		assertEquals(2, new Functions().getPlaces(app).size());
		assertEquals("Home;Gym;", names(list(home)));

		// Nothing is checked now, so delete removes every place and the empty message shows.
		select(home, R.id.action_delete);
		pressPositive();
		assertEquals(0, new Functions().getPlaces(app).size());
		assertEquals(View.VISIBLE, home.findViewById(R.id.noPlaces).getVisibility());
	}

	@Test
	public void checksStayWithTheirPlacesWhenTheRowsAreReused() {
		for (int i = 0; i < 30; i++) {
			// Place Pi gets id i + 1 and lies at 46 + i, 14 - i, so P2 is id 3 at 48.0, 12.0.
			place("P" + i, 46 + i, 14 - i);
		}
		Home home = placesTab();
		ListView list = list(home);
		((CheckBox) list.getChildAt(1).findViewById(R.id.reminderCheckBox)).setChecked(true);
		// scrolled to the end, the first rows' views show other places
		list.setSelection(29);
		idle();
		// Deleting removes only P1, the place that was checked, even though its row's view now
		// shows another place; entries come back as "id;name;lat;lon".
		select(home, R.id.action_delete);
		pressPositive();
		ArrayList<String> left = new Functions().getPlaces(app);
		assertEquals(29, left.size());
		assertEquals("1;P0;46.0;14.0", left.get(0));
		assertEquals("3;P2;48.0;12.0", left.get(1));
	}
}
