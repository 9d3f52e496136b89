/*
 * Covers the reminders tab's delete and add-to-places actions and reads the results back through
 * Functions and the database. Delete asks one of two questions. With rows checked it removes those
 * rows; with none checked it cleans solved reminders. Deleting the last reminder also clears the
 * alarm.
 */
package com.ixrevio.locationreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RemindersTabTest extends AppTestBase {

	/**
	 * getChildAt counts only attached rows, starting from the first visible one, so positions
	 * match list positions only while the list is scrolled to the top.
	 */
	private static void check(ListView list, int... positions) {
		for (int position : positions) {
			((CheckBox) list.getChildAt(position).findViewById(R.id.reminderCheckBox)).setChecked(true);
		}
	}

	private static ListView list(Home home, int view) {
		// The tab's fragment is the one in android.R.id.content; the list is looked up inside its
		// view.
		return (ListView) home.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(view);
	}

	private ArrayList<String> names() {
		ArrayList<String> names = new ArrayList<String>();
		// Reads the names fresh on each call, so the result reflects deletions made through the
		// UI.
		for (ReminderClass reminder : new Functions().getReminders(app)) {
			names.add(reminder.getName());
		}
		return names;
	}

	@Test
	public void deleteRemovesExactlyTheCheckedReminders() {
		reminder("Bank", 1, 1, 100, "meters", 0);
		reminder("Cafe", 2, 2, 100, "meters", 1);
		reminder("Dentist", 3, 3, 100, "meters", 0);
		Home home = home();
		check(list(home, R.id.remindersListView), 0, 2);
		select(home, R.id.action_delete);
		assertEquals(home.getString(R.string.delete_selected_reminders),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pressPositive();
		assertEquals("[Cafe]", names().toString());
		assertEquals(1, list(home, R.id.remindersListView).getCount());
	}

	@Test
	public void deleteWithNoneCheckedCleansSolvedOnesAndTheLastCancelsTheAlarm() {
		// Bank and Dentist are saved with the flag set; the clean-up below removes exactly those
		// two, and one alarm stays scheduled.
		saveThroughForm("Bank", 1, 1, true);
		saveThroughForm("Cafe", 2, 2, false);
		saveThroughForm("Dentist", 3, 3, true);
		Home home = home();
		select(home, R.id.action_delete);
		assertEquals(home.getString(R.string.clean_all_solved_reminders),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pressPositive();
		assertEquals("[Cafe]", names().toString());
		assertEquals(1, alarms().getScheduledAlarms().size());

		// Checking and deleting Cafe, the last reminder, empties the database, swaps the list for
		// the noReminders view and leaves no alarm.
		check(list(home, R.id.remindersListView), 0);
		select(home, R.id.action_delete);
		pressPositive();
		assertEquals(0, count());
		assertEquals(View.VISIBLE, home.findViewById(R.id.noReminders).getVisibility());
		assertEquals(View.GONE, list(home, R.id.remindersListView).getVisibility());
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void addToPlacesStoresTheCheckedRemindersOrSaysNoneIsSelected() {
		reminder("Bank", 1.5, 2.5, 100, "meters", 0);
		reminder("Cafe", 2, 2, 100, "meters", 0);
		reminder("Dentist", 3.5, 4.5, 100, "meters", 0);
		Home home = home();
		select(home, R.id.action_add_to_places);
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.select_reminders_required), shadowOf(none).getMessage().toString());
		assertTrue(new Functions().getPlaces(app).isEmpty());

		check(list(home, R.id.remindersListView), 0, 2);
		select(home, R.id.action_add_to_places);
		assertEquals("2 places added", ShadowToast.getTextOfLatestToast());
		app.db.open();
		assertEquals("Bank", app.db.getPlace(1).getString(1));
		// Column 1 holds the name, column 2 the latitude and column 3 the longitude: Bank's 2.5
		// and Dentist's 3.5 land there.
		assertEquals(2.5, app.db.getPlace(1).getDouble(3), 0);
		assertEquals("Dentist", app.db.getPlace(2).getString(1));
		assertEquals(3.5, app.db.getPlace(2).getDouble(2), 0);
		assertEquals(2, new Functions().getPlaces(app).size());

		// Tab 2 lists both new places once idle has run the tab switch.
		home.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		assertEquals(2, list(home, R.id.myPlacesListView).getCount());
	}

	@Test
	public void checksStayWithTheirRemindersWhenTheRowsAreReused() {
		for (int i = 0; i < 30; i++) {
			reminder("R" + i, i, i, 100, "meters", 0);
		}
		Home home = home();
		ListView list = list(home, R.id.remindersListView);
		// R1 is checked while its row is on screen; after the scroll below, delete must still
		// remove only R1, leaving R0 and then R2.
		check(list, 1);
		// scrolled to the end, the first rows' views show other reminders
		list.setSelection(29);
		idle();
		select(home, R.id.action_delete);
		pressPositive();
		assertEquals(29, count());
		assertEquals("R0", names().get(0));
		assertEquals("R2", names().get(1));
	}
}
