/*
 * Helpers the tests share. Rows go straight into the app's database, and activities are built
 * through their lifecycle. After each step the main looper runs until idle, so posted work has
 * finished before a check. A screen change is followed by taking the next started intent from the
 * application's shadow and building that activity from it. GPS fixes and alarms are driven through
 * the location and alarm manager shadows.
 */
package com.ixrevio.locationreminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app's screens the way a user reaches them, starting from Home. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected final App app = (App) RuntimeEnvironment.getApplication();

	/**
	 * The note is the name plus " note", which DetailTest expects on the detail and edit screens;
	 * the row id from the insert is handed back.
	 */
	protected long reminder(String name, double lat, double lon, int radius, String units, int active) {
		app.db.open();
		long id = app.db.insertReminder(name, name + " note", lat, lon, radius, units, active);
		app.db.close();
		return id;
	}

	/** Stores a reminder through EditScreen2's form, as the app does after EditScreen1. */
	protected void saveThroughForm(String name, double lat, double lon, boolean solved) {
		Intent intent = new Intent(app, EditScreen2.class).putExtra("id", EditScreen2.STARTED_REMINDER)
				.putExtra("lat", lat).putExtra("lon", lon);
		EditScreen2 form = open(EditScreen2.class, intent);
		((EditText) form.findViewById(R.id.edit2ReminderName)).setText(name);
		((CheckBox) form.findViewById(R.id.edit2Check)).setChecked(solved);
		select(form, R.id.action_accept);
		// Takes the form's own start intent off the queue, so a test's later next() or follow()
		// sees only what that test caused.
		next();
	}

	/** The stored reminder row, its columns as Database reads them. */
	protected Cursor row(long id) {
		// The database is left open because the returned cursor still reads from it.
		app.db.open();
		return app.db.getReminder((int) id);
	}

	protected int count() {
		app.db.open();
		return app.db.getCount();
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible before
		// the looper is idled.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	protected Home home() {
		return open(Home.class, null);
	}

	protected Fragment tab(Home home) {
		return home.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Picks a menu item as the menu does: the activity first, then its fragments. */
	protected void select(Activity activity, int item) {
		// Home returns false for items it doesn't know, which lets this call reach the tab
		// fragment's handler for items such as New and Delete.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(item));
		idle();
	}

	protected Intent next() {
		// Removes the intent it returns from the shadow's queue, and gives null once nothing more
		// was started.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the screen the app started last, which must be of this class. */
	protected <T extends Activity> T follow(Class<T> screen) {
		Intent intent = next();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	protected void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	protected void pressPositive() {
		press(AlertDialog.BUTTON_POSITIVE);
	}

	protected void click(Activity activity, int view) {
		activity.findViewById(view).performClick();
		idle();
	}

	protected void clickRow(ListView list, int position) {
		// The position doubles as the child index, which holds only while the first row is at the
		// top of the list.
		list.performItemClick(list.getChildAt(position), position, 0);
		idle();
	}

	protected LocationManager gps() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	protected void fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		// Both clock times are set, so the fix carries the moment it was taken.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(gps()).simulateLocation(location);
		idle();
	}

	protected ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Taps the map at these fractions of its width and height. */
	protected void tapMap(EditScreen1 screen, float x, float y) {
		View map = screen.getSupportFragmentManager().findFragmentById(R.id.edit1MapView).getView();
		// Fractions become pixels; for example, 0.25 on a 400-pixel-wide map gives x = 100.
		x *= map.getWidth();
		y *= map.getHeight();
		// A down and an up at the same point make one tap.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}
}
