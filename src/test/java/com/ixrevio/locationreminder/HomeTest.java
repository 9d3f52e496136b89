/*
 * Checks Home's three tabs and the empty Reminders message, and that Home opens the tab saved
 * under "TabOpened". It also checks that the menu starts Settings, a store search page and Help.
 */
package com.ixrevio.locationreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class HomeTest extends AppTestBase {

	@Test
	public void startShowsThreeTabsAndTheRemindersList() {
		Home home = home();
		ActionBar bar = home.getSupportActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Reminders", bar.getTabAt(0).getText());
		assertEquals("Planner", bar.getTabAt(1).getText());
		assertEquals("My places", bar.getTabAt(2).getText());
		View reminders = tab(home).getView();
		// With no rows stored, the empty-list message is visible.
		assertEquals(View.VISIBLE, reminders.findViewById(R.id.noReminders).getVisibility());

		reminder("Post office", 46.05, 14.50, 100, "meters", 0);
		// A new Home is needed, since the list is read when the tab's fragment is made.
		reminders = tab(home()).getView();
		assertEquals(View.GONE, reminders.findViewById(R.id.noReminders).getVisibility());
		ListView list = (ListView) reminders.findViewById(R.id.remindersListView);
		assertEquals("Post office", ((TextView) list.getChildAt(0).findViewById(R.id.reminderName)).getText());
	}

	@Test
	public void opensTheSavedTab() {
		prefs().edit().putInt("TabOpened", 2).commit();
		Home home = home();
		// Index 2 is My places, and its fragment fills the content area.
		assertEquals(2, home.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(tab(home) instanceof MyPlaces);
	}

	@Test
	public void menuOpensSettingsWebsiteAndHelp() {
		Home home = home();
		select(home, R.id.action_settings);
		assertEquals(Settings.class.getName(), next().getComponent().getClassName());
		select(home, R.id.action_website);
		Intent website = next();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("https://play.google.com/store/search?q=com.ixrevio&c=apps", website.getDataString());
		select(home, R.id.action_help);
		Help help = follow(Help.class);
		// The help layout's first child is a scrolling container whose first child holds the text.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(help.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
	}
}
