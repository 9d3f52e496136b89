/*
 * Shows the help layout under the Help title with an up arrow, and reports the screen's start and
 * stop to the analytics tracker. Pressing up only finishes the activity, so the user lands back on
 * whichever screen opened Help.
 */
package com.ixrevio.locationreminder;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * The help text every screen's menu opens; up returns to the screen before.
 */
public class Help extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		getSupportActionBar().setTitle(getString(R.string.help));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Items other than up are left unhandled.
		return false;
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
