/*
 * Checks what follows the periodic alarm. Once a fix arrives, a ReminderDetail marked as reminding
 * is started for each unsolved reminder whose radius, in its own units, contains the fix. The
 * detail plays the chosen tone and vibrates if set, and the location listener is removed. The
 * bounds of Functions.isInRadius are checked too.
 */
package com.ixrevio.locationreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class GPSCheckerTest extends AppTestBase {

	private final String[] tones = new Functions().getNotificationTones();
	private final ArrayList<DataSource> played = new ArrayList<DataSource>();

	private DataSource tone(String name) {
		return DataSource.toDataSource(app, Uri.fromFile(new File("/system/media/audio/notifications/" + name)));
	}

	@Test
	public void alarmOpensExactlyTheRemindersInRadiusWithToneAndVibration() {
		// the device's media player knows every file it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		saveThroughForm("Here", 46.0, 14.0, false);
		// Each name gives the distance from the fix at 46.0, 14.0 and the radius. 0.008° of
		// latitude is about 890 m, inside 1 km; 220 m lies outside 100 m; 3.3 km is inside 3
		// miles; 2.2 km is outside 1 mile.
		reminder("890 m, radius 1 km", 46.008, 14.0, 1, "kilometers", 0);
		reminder("2.2 km, radius 1 mile", 46.02, 14.0, 1, "miles", 0);
		reminder("220 m, radius 100 m", 46.002, 14.0, 100, "meters", 0);
		reminder("3.3 km, radius 3 miles", 46.03, 14.0, 3, "miles", 0);
		reminder("here, but solved", 46.0, 14.0, 100, "meters", 1);
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
		// The alarm alone starts nothing; the check waits for a fix.
		assertNull(next());
		fix(46.0, 14.0);

		ArrayList<Integer> opened = new ArrayList<Integer>();
		for (Intent intent = next(); intent != null; intent = next()) {
			assertEquals(ReminderDetail.class.getName(), intent.getComponent().getClassName());
			assertEquals(1, intent.getIntExtra("reminding", 0));
			// Each id goes to the front, which reverses the order in which next() returned them.
			opened.add(0, intent.getIntExtra("id", 0));
			if (intent.getIntExtra("id", 0) == 1) {
				open(ReminderDetail.class, intent);
				assertEquals(tone(tones[0]), played.get(0));
				assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

				prefs().edit().putString("sound", tones[1]).putInt("vibrations", 1).commit();
				open(ReminderDetail.class, intent);
				assertEquals(tone(tones[1]), played.get(1));
				assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
			}
		}
		assertEquals("[1, 2, 5]", opened.toString());
		assertTrue(shadowOf(gps()).getLocationUpdateListeners().isEmpty());

		app.db.open();
		// Ids 1 to 6 are all the rows; with none left, a fired alarm registers no listener.
		for (int id = 1; id <= 6; id++) {
			app.db.deleteReminder(id);
		}
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
		assertTrue(shadowOf(gps()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void isInRadiusComparesInTheReminderUnits() {
		Functions func = new Functions();
		assertTrue(func.isInRadius(100f, 100, "meters"));
		assertFalse(func.isInRadius(100.5f, 100, "meters"));
		assertTrue(func.isInRadius(2000f, 2, "kilometers"));
		assertFalse(func.isInRadius(2100f, 2, "kilometers"));
		// One mile is about 1609 m, so 1600 m is inside and 1700 m outside; the 100 m radius
		// counts its edge as inside.
		assertTrue(func.isInRadius(1600f, 1, "miles"));
		assertFalse(func.isInRadius(1700f, 1, "miles"));
	}
}
