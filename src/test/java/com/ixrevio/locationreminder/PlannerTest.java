/*
 * Checks the planner tab's three ways to choose destinations and the directions link each one
 * opens. A test stores reminders, opens Home on the planner tab, clicks a choice, then reports one
 * position through routeOnFix and compares the link. The last test checks that cancel, back or a
 * tab switch while waiting leaves no location listener registered.
 */
package com.ixrevio.locationreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PlannerTest extends AppTestBase {

	/**
	 * The origin is the position routeOnFix reports; destinations follow as lat,lon joined by
	 * "+to:".
	 */
	private static final String START = "http://maps.google.com/maps?saddr=46.0,14.0&daddr=";

	/** Seven reminders due north of the fix (46, 14), stored out of distance order. */
	private void sevenReminders() {
		// Nearest first from 46.0 the order is R2, R5, R4, R7, R6, R1, R3.
		double[] lats = { 46.006, 46.001, 46.007, 46.003, 46.002, 46.005, 46.004 };
		for (int i = 0; i < lats.length; i++) {
			reminder("R" + (i + 1), lats[i], 14.0, 100, "meters", 0);
		}
	}

	private Home plannerTab() {
		// Committed before Home is created, so Home opens on the second tab.
		prefs().edit().putInt("TabOpened", 1).commit();
		return home();
	}

	/**
	 * Reporting 46.0,14.0 must start a view intent and unregister every location listener; the
	 * method returns the intent's link.
	 */
	private String routeOnFix() {
		fix(46.0, 14.0);
		Intent route = next();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertTrue(shadowOf(gps()).getLocationUpdateListeners().isEmpty());
		return route.getDataString();
	}

	@Test
	public void allLocationsRoutesThroughEveryReminderInStoredOrder() {
		Home home = plannerTab();
		click(home, R.id.plannerSelectAll);
		assertEquals(home.getString(R.string.no_reminders_in_database), ShadowToast.getTextOfLatestToast());

		sevenReminders();
		click(home, R.id.plannerSelectAll);
		// Stored order, not distance: R1 at 46.006 leads even though R2 at 46.001 is nearest.
		assertEquals(START + "46.006,14.0+to:46.001,14.0+to:46.007,14.0+to:46.003,14.0+to:46.002,14.0"
				+ "+to:46.005,14.0+to:46.004,14.0", routeOnFix());
	}

	@Test
	public void fiveClosestRoutesThroughTheNearestFiveNearestFirst() {
		for (int i = 0; i < 4; i++) {
			reminder("R" + i, 46.1, 14.1, 100, "meters", 0);
		}
		Home home = plannerTab();
		click(home, R.id.plannerSelect5);
		assertEquals(home.getString(R.string.less_than_five_reminders), ShadowToast.getTextOfLatestToast());

		// Deletes the four reminders just stored, assumed to have ids 1 to 4, leaving only the
		// seven.
		app.db.open();
		for (int i = 1; i <= 4; i++) {
			app.db.deleteReminder(i);
		}
		sevenReminders();
		click(home, R.id.plannerSelect5);
		// The five nearest, nearest first, are R2, R5, R4, R7, R6; R1 and R3 are dropped.
		assertEquals(START + "46.001,14.0+to:46.002,14.0+to:46.003,14.0+to:46.004,14.0+to:46.005,14.0", routeOnFix());
	}

	@Test
	public void selectedRemindersRouteThroughExactlyThoseInListOrder() {
		sevenReminders();
		click(plannerTab(), R.id.plannerSelectReminders);
		PlannerReminders select = follow(PlannerReminders.class);
		select(select, R.id.action_accept);
		assertEquals(select.getString(R.string.no_reminders_selected), ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) select.findViewById(R.id.plannerRemindersListView);
		// Row 0 is clicked twice and ends unselected; rows 1 and 2 stay selected.
		clickRow(list, 0);
		clickRow(list, 2);
		clickRow(list, 1);
		clickRow(list, 0);
		select(select, R.id.action_accept);
		// List order, not click order: row 1 (46.001) comes before row 2 (46.007).
		assertEquals(START + "46.001,14.0+to:46.007,14.0", routeOnFix());
	}

	@Test
	public void cancelOrBackInEachWaitingDialogOrLeavingStopsTheUpdates() {
		sevenReminders();
		Home home = plannerTab();
		click(home, R.id.plannerSelectAll);
		press(AlertDialog.BUTTON_POSITIVE);
		click(home, R.id.plannerSelect5);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(shadowOf(gps()).getLocationUpdateListeners().isEmpty());
		click(home, R.id.plannerSelectAll);
		// idle runs the dismissal's work before the listener check.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle();
		assertTrue(shadowOf(gps()).getLocationUpdateListeners().isEmpty());

		click(home, R.id.plannerSelectReminders);
		PlannerReminders select = follow(PlannerReminders.class);
		clickRow((ListView) select.findViewById(R.id.plannerRemindersListView), 0);
		select(select, R.id.action_accept);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(shadowOf(gps()).getLocationUpdateListeners().isEmpty());
		select(select, R.id.action_accept);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle();
		assertTrue(shadowOf(gps()).getLocationUpdateListeners().isEmpty());

		click(home, R.id.plannerSelect5);
		home.getSupportActionBar().setSelectedNavigationItem(0);
		idle();
		assertTrue(shadowOf(gps()).getLocationUpdateListeners().isEmpty());
	}
}
