/*
 * Drives the Settings screen opened from Home's menu: what it shows for saved and missing values,
 * what a save stores, and how a new language takes effect. save fills every field, picks spinner
 * positions and presses save. As the assertions show, the units positions are 0 meters, 1
 * kilometers and 2 miles, and the language positions are 0 English, 1 German and 2 Russian. A
 * valid save stores to shared preferences and reschedules the alarm, and a language change also
 * raises a restart dialog.
 */
package com.ixrevio.locationreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.app.ActionBar;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	/**
	 * Index 0 is the tone a fresh install shows as selected; index 1 serves as a non-default
	 * choice.
	 */
	private final String[] tones = new Functions().getNotificationTones();

	private Settings settingsFromHome() {
		Home home = home();
		select(home, R.id.action_settings);
		return follow(Settings.class);
	}

	private static String text(Settings settings, int view) {
		return ((TextView) settings.findViewById(view)).getText().toString();
	}

	private static Spinner spinner(Settings settings, int view) {
		return (Spinner) settings.findViewById(view);
	}

	/**
	 * tone, units and language are spinner positions, not stored values; radius and interval are
	 * typed as text, so a non-number can be passed.
	 */
	private Settings save(String radius, String interval, boolean vibration, int tone, int units, int language) {
		Settings settings = settingsFromHome();
		((EditText) settings.findViewById(R.id.settingsEditTextDef)).setText(radius);
		((EditText) settings.findViewById(R.id.settingsEditTextInterval)).setText(interval);
		((CheckBox) settings.findViewById(R.id.settingsCheckOnOff)).setChecked(vibration);
		spinner(settings, R.id.settingsSpinnerSound).setSelection(tone);
		spinner(settings, R.id.settingsSpinnerUnits).setSelection(units);
		spinner(settings, R.id.settingsSpinnerLanguage).setSelection(language);
		click(settings, R.id.settingsSave);
		return settings;
	}

	@Test
	public void showsTheSavedValuesOrNoValue() {
		Settings fresh = settingsFromHome();
		assertEquals("no value", text(fresh, R.id.settingsEditTextDef));
		assertEquals("no value", text(fresh, R.id.settingsEditTextInterval));
		assertFalse(((CheckBox) fresh.findViewById(R.id.settingsCheckOnOff)).isChecked());
		assertEquals(tones[0], spinner(fresh, R.id.settingsSpinnerSound).getSelectedItem());
		assertEquals("meters", spinner(fresh, R.id.settingsSpinnerUnits).getSelectedItem());
		assertEquals("English", spinner(fresh, R.id.settingsSpinnerLanguage).getSelectedItem());

		prefs().edit().putInt("default", 250).putInt("interval", 15).putInt("vibrations", 1)
				.putString("sound", tones[1]).putString("units", "miles").putString("language", "Russian").commit();
		Settings saved = settingsFromHome();
		assertEquals("250", text(saved, R.id.settingsEditTextDef));
		assertEquals("15", text(saved, R.id.settingsEditTextInterval));
		// The units label follows both the saved units and the saved language.
		assertEquals("миль", text(saved, R.id.settingsTextView1));
		assertTrue(((CheckBox) saved.findViewById(R.id.settingsCheckOnOff)).isChecked());
		assertEquals(tones[1], spinner(saved, R.id.settingsSpinnerSound).getSelectedItem());
		assertEquals("miles", spinner(saved, R.id.settingsSpinnerUnits).getSelectedItem());
		// Russian sits at language position 2.
		assertEquals(2, spinner(saved, R.id.settingsSpinnerLanguage).getSelectedItemPosition());
	}

	@Test
	public void saveStoresEveryValueAndResetsTheAlarmOrRejectsANonNumber() {
		// A valid save finishes the screen; units position 1 stores "kilometers", and English,
		// which is unchanged, raises no dialog.
		assertTrue(save("250", "15", true, 1, 1, 0).isFinishing());
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(250, prefs().getInt("default", -1));
		assertEquals(15, prefs().getInt("interval", -1));
		// Vibration is stored as an int, 1 or 0, not as a boolean.
		assertEquals(1, prefs().getInt("vibrations", -1));
		assertEquals(tones[1], prefs().getString("sound", null));
		assertEquals("kilometers", prefs().getString("units", null));
		assertEquals("English", prefs().getString("language", null));
		// The interval is in minutes: 15 becomes 15 × 60 × 1000 = 900000 ms between alarms.
		assertEquals(15 * 60 * 1000, alarms().getNextScheduledAlarm().getIntervalMs());

		save("40", "3", false, 0, 2, 0);
		assertEquals(40, prefs().getInt("default", -1));
		assertEquals(0, prefs().getInt("vibrations", -1));
		assertEquals("miles", prefs().getString("units", null));
		assertEquals(3 * 60 * 1000, alarms().getNextScheduledAlarm().getIntervalMs());

		// Cleared so that the count below holds only the rejected save's toast.
		ShadowToast.reset();
		// an invalid value keeps the screen open, saves nothing and offers no other language
		assertFalse(save("far", "3", true, 1, 0, 1).isFinishing());
		assertEquals("Invalid settings: radius and interval must be whole numbers.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Every stored value is still the one from the second save, and no alarm is pending.
		assertEquals(40, prefs().getInt("default", -1));
		assertEquals(0, prefs().getInt("vibrations", -1));
		assertEquals("miles", prefs().getString("units", null));
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void anotherLanguageAsksForARestartAndShowsOnTheNextStart() {
		// Language position 1 differs from the stored English, so a restart dialog appears; the
		// negative button dismisses it, and "Deutsch" is stored.
		save("100", "10", false, 0, 0, 1);
		AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Restart the application to see the new language.", shadowOf(restart).getMessage().toString());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Deutsch", prefs().getString("language", null));

		// A new Home reads the stored language, so its tabs and the Settings save button come up
		// in German.
		Home german = home();
		ActionBar bar = german.getSupportActionBar();
		assertEquals("Erinnerungen", bar.getTabAt(0).getText());
		assertEquals("Meine Orte", bar.getTabAt(2).getText());
		select(german, R.id.action_settings);
		Settings settings = follow(Settings.class);
		assertEquals("Speichern", ((Button) settings.findViewById(R.id.settingsSave)).getText().toString());

		// Clears the earlier dialog so that the latest one is the dialog the next save raises.
		ShadowAlertDialog.reset();
		save("100", "10", false, 0, 0, 2);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Напоминания", home().getSupportActionBar().getTabAt(0).getText());
	}
}
