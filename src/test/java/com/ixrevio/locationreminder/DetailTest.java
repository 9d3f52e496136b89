/*
 * Checks the detail screen reached by tapping a row of the Reminders tab. It covers the fields the
 * screen shows and the distance dialog that follows each GPS fix. It also covers editing the
 * reminder's text and its point through EditScreen2 and EditScreen1, and deleting with a
 * confirmation, where the periodic alarm is cancelled only once no reminder is left.
 */
package com.ixrevio.locationreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DetailTest extends AppTestBase {

	/**
	 * A new Home is built on each call, so its list includes every row inserted before.
	 */
	private ReminderDetail detailFromHome(int position) {
		clickRow((ListView) tab(home()).getView().findViewById(R.id.remindersListView), position);
		return follow(ReminderDetail.class);
	}

	private static String text(ReminderDetail detail, int view) {
		return ((TextView) detail.findViewById(view)).getText().toString();
	}

	@Test
	public void detailShowsTheStoredReminder() {
		reminder("Museum", 51.5080, -0.1278, 250, "meters", 1);
		reminder("Market", 46.0569, 14.5058, 2, "kilometers", 0);

		ReminderDetail museum = detailFromHome(0);
		assertEquals("Museum", text(museum, R.id.detailReminderName));
		assertEquals("Museum note", text(museum, R.id.detailReminderText));
		// Degrees become degrees, minutes and seconds: 51.5080 gives 51°, and 0.508 × 60 = 30.48'
		// gives 30' and 0.48 × 60 = 28.8''. For -0.1278, 0.1278 × 60 = 7.668' gives 7' and
		// 40.08'', and the sign becomes W.
		assertEquals("51°30'28.8''N, 0°7'40.08''W", text(museum, R.id.detailGPS));
		assertEquals("250 meters", text(museum, R.id.detailRadius));
		// The active column holds 1 for a solved reminder, so Museum reads Inactive, and Market,
		// stored with 0, reads Active.
		assertEquals("Inactive", text(museum, R.id.detailStatus));

		ReminderDetail market = detailFromHome(1);
		assertEquals("46°3'24.84''N, 14°30'20.88''E", text(market, R.id.detailGPS));
		assertEquals("2 kilometers", text(market, R.id.detailRadius));
		assertEquals("Active", text(market, R.id.detailStatus));
	}

	@Test
	public void distanceFollowsEachFixUntilOkOrBack() {
		reminder("Market", 46.0569, 14.5058, 2, "kilometers", 0);
		ReminderDetail detail = detailFromHome(0);
		click(detail, R.id.detailDistance);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.waiting_for_gps), shadowOf(dialog).getMessage().toString());

		// A thousandth of a degree northward is about 111.2 m, and the second step about 222.4 m;
		// the dialog's message, "<distance> meters", is rewritten on each fix.
		fix(46.0579, 14.5058);
		String[] message = shadowOf(dialog).getMessage().toString().split(" ");
		assertEquals("meters", message[1]);
		assertEquals(111.2, Float.parseFloat(message[0]), 0.5);
		fix(46.0589, 14.5058);
		assertEquals(222.4, Float.parseFloat(shadowOf(dialog).getMessage().toString().split(" ")[0]), 0.5);

		// OK stops the location updates, and so does closing the dialog with back below.
		pressPositive();
		assertTrue(shadowOf(gps()).getLocationUpdateListeners().isEmpty());

		click(detail, R.id.detailDistance);
		dialog.onBackPressed();
		idle();
		assertTrue(shadowOf(gps()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void editUpdatesTheRow() {
		reminder("Museum", 51.5080, -0.1278, 250, "meters", 1);
		select(detailFromHome(0), R.id.action_edit);
		EditScreen2 form = follow(EditScreen2.class);
		EditText name = (EditText) form.findViewById(R.id.edit2ReminderName);
		EditText radius = (EditText) form.findViewById(R.id.edit2Radius);
		CheckBox solved = (CheckBox) form.findViewById(R.id.edit2Check);
		assertEquals("Museum", name.getText().toString());
		assertEquals("Museum note", ((EditText) form.findViewById(R.id.edit2ReminderText)).getText().toString());
		assertEquals("250", radius.getText().toString());
		assertTrue(solved.isChecked());

		name.setText("Gallery");
		radius.setText("3");
		((Spinner) form.findViewById(R.id.edit2SpinnerUnits)).setSelection(2);
		solved.setChecked(false);
		select(form, R.id.action_accept);

		// Columns as read here are 1 name, 3 latitude, 4 longitude, 5 radius, 6 units and 7
		// active. Spinner index 2 is stored as miles, and the single row shows that the edit
		// updated the reminder rather than adding one.
		Cursor row = row(1);
		assertEquals("Gallery", row.getString(1));
		assertEquals(51.5080, row.getDouble(3), 0);
		assertEquals(3, row.getInt(5));
		assertEquals("miles", row.getString(6));
		assertEquals(0, row.getInt(7));
		assertEquals(1, count());
		assertNotNull(follow(Home.class));
	}

	@Test
	public void changeGpsMovesOnlyThePoint() {
		reminder("Museum", 51.5080, -0.1278, 250, "meters", 1);
		select(detailFromHome(0), R.id.action_edit);
		click(follow(EditScreen2.class), R.id.edit2ChangeGPS);
		EditScreen1 map = follow(EditScreen1.class);
		assertEquals(51.5080, map.lat, 0);
		assertEquals(-0.1278, map.lon, 0);

		// This tap lands at 45°S, 90°W, which the form shows and the row stores.
		tapMap(map, 0.25f, 0.75f);
		select(map, R.id.action_accept);
		Intent back = next();
		// The map's accept returns to the form with the edit flag set; after saving, only the
		// point has changed, while name, radius and state are kept.
		assertTrue(back.getBooleanExtra("edit", false));
		EditScreen2 form = open(EditScreen2.class, back);
		assertEquals("45°0'0.0''S, 90°0'0.0''W", ((TextView) form.findViewById(R.id.edit2GPS)).getText().toString());
		select(form, R.id.action_accept);

		Cursor row = row(1);
		assertEquals(-45, row.getDouble(3), 1e-9);
		assertEquals(-90, row.getDouble(4), 1e-9);
		assertEquals("Museum", row.getString(1));
		assertEquals(250, row.getInt(5));
		assertEquals(1, row.getInt(7));
	}

	@Test
	public void deleteAsksAndCancelsTheAlarmWithTheLastReminder() {
		saveThroughForm("Museum", 51.5080, -0.1278, false);
		saveThroughForm("Market", 46.0569, 14.5058, false);
		// Two reminders saved through the form leave a single repeating alarm.
		assertEquals(1, alarms().getScheduledAlarms().size());

		ReminderDetail museum = detailFromHome(0);
		select(museum, R.id.action_delete);
		// Cancel keeps both rows and leaves the detail open.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, count());
		assertFalse(museum.isFinishing());

		select(museum, R.id.action_delete);
		pressPositive();
		assertEquals(1, count());
		assertTrue(museum.isFinishing());
		assertEquals(Home.class.getName(), next().getComponent().getClassName());
		// With one reminder still stored, the alarm stays.
		assertEquals(1, alarms().getScheduledAlarms().size());

		select(detailFromHome(0), R.id.action_delete);
		pressPositive();
		assertEquals(0, count());
		// Deleting the last reminder leaves no alarm scheduled.
		assertNull(alarms().getNextScheduledAlarm());
	}
}
