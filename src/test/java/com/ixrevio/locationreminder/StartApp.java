/*
 * Starts the app the way a launcher would, under Robolectric, and prints the first screen's class,
 * its action bar title, its tabs with the selected one in brackets, and every visible non-empty
 * text in its content views.
 */
package com.ixrevio.locationreminder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the manifest's launcher activity the way Android does and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// The package manager resolves the manifest's launcher activity; if there is none, launch
		// is null and the next lines fail.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher;
		try {
			launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			// A missing launcher class fails the run as an assertion.
			throw new AssertionError(e);
		}
		ActionBarActivity screen = (ActionBarActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs tasks posted during start-up, so the views they add are printed.
		shadowOf(Looper.getMainLooper()).idle();
		ActionBar bar = screen.getSupportActionBar();
		StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\nTitle: " + bar.getTitle() + "\nTabs:");
		for (int i = 0; i < bar.getTabCount(); i++) {
			// For three tabs with index 1 selected, this appends " A [B] C".
			out.append(i == bar.getSelectedNavigationIndex() ? " [" + bar.getTabAt(i).getText() + "]" : " " + bar.getTabAt(i).getText());
		}
		out.append("\nTexts:");
		texts(screen.findViewById(android.R.id.content), out);
		System.out.println(out);
	}

	/**
	 * Walks depth-first: a view that is not VISIBLE is skipped along with its whole subtree, and
	 * empty TextViews print nothing (buttons and edit fields count as TextViews).
	 */
	private static void texts(View view, StringBuilder out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
