package com.ixrevio.locationreminder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * New place for My places: the map, the marker at the last known fix and the address search are
 * EditScreen1's; Accept asks for the place's name, stores it and returns to Home on My places.
 */
public class AddPlace extends EditScreen1 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(getString(R.string.add_place));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.action_accept) {
			return super.onOptionsItemSelected(item);
		}
		final EditText placeName = new EditText(this);
		new AlertDialog.Builder(this).setTitle(getString(R.string.place_name)).setView(placeName)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						db.open();
						db.insertPlace(placeName.getText().toString(), lat, lon);
						db.close();

						getSharedPreferences("settings", MODE_PRIVATE).edit().putInt("TabOpened", 2).commit();
						Intent intent = new Intent(AddPlace.this, Home.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
		return true;
	}
}
