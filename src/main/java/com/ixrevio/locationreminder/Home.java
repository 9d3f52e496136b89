package com.ixrevio.locationreminder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixrevio.locationreminder.utils.IabHelper;

/**
 * Start screen: tabs Reminders (0), Planner (1) and My places (2). It opens the tab the other
 * screens saved under "TabOpened" and handles the menu items the tabs share.
 */
public class Home extends ActionBarActivity {

	// billing helper for the premium purchase started from the Reminders tab
	public static IabHelper mHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// apply the saved language before any text is shown; nothing is saved on a fresh install
		Functions func = new Functions();
		String language = func.getLanguage(this);
		if ("Deutsch".equals(language)) {
			func.changeLanguage(this, "de");
		} else if ("Russian".equals(language)) {
			func.changeLanguage(this, "ru");
		} else if (language != null) {
			func.changeLanguage(this, "en");
		}

		mHelper = new IabHelper(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.app_name));
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		int tabOpened = getSharedPreferences("settings", MODE_PRIVATE).getInt("TabOpened", 0);
		int[] tabNames = { R.string.reminders, R.string.planner, R.string.my_places };
		for (int i = 0; i < tabNames.length; i++) {
			actionBar.addTab(actionBar.newTab().setText(getString(tabNames[i]))
					.setTabListener(listenerTabs), i == tabOpened);
		}
	}

	// each selected tab gets a fresh fragment, so its list is read again from the database
	final ActionBar.TabListener listenerTabs = new ActionBar.TabListener() {
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			Fragment fragment;
			if (tab.getPosition() == 1) {
				fragment = new Planner();
			} else if (tab.getPosition() == 2) {
				fragment = new MyPlaces();
			} else {
				fragment = new Reminders();
			}
			ft.replace(android.R.id.content, fragment);
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent settings = new Intent(this, Settings.class);
			settings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(settings);
			return true;
		case R.id.action_website:
			Intent website = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=com.ixrevio&c=apps"));
			website.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(website);
			return true;
		case R.id.action_help:
			Intent help = new Intent(this, Help.class);
			help.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(help);
			return true;
		default:
			// the tab fragments handle their own items
			return false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
