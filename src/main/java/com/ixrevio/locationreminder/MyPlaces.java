/*
 * Shows the saved places in a checkable list, loaded as strings from Functions.getPlaces and drawn
 * by PlacesListAdapter, and lets the user delete them or open one. The delete menu item confirms
 * through one shared AlertDialog.Builder. It then removes either the checked places or all of them
 * from the Database, which is opened and closed around each use. Tapping a row reads that place's
 * coordinates and hands them to EditScreen1, while the new action opens AddPlace. Both record
 * TabOpened as 2 in the settings preferences and finish the hosting activity.
 */
package com.ixrevio.locationreminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MyPlaces extends Fragment {
	/**
	 * Passed as the id extra when AddPlace is opened for a new entry.
	 */
	public final static int NEW_REMINDER = -1;
	public final static int STARTED_REMINDER = -2;
	ListView myPlacesListView;
	/**
	 * One string per place, with its numeric id before the first semicolon. The adapter is given
	 * this same list object until the checked-delete path assigns a freshly loaded list here.
	 */
	ArrayList<String> places;
	String dialogMessage;
	String dialogPosBut;
	/**
	 * Built once in onCreateView. Each delete press overwrites its message and positive button
	 * before a new dialog is created from it.
	 */
	AlertDialog.Builder builder;
	AlertDialog dialog;
	PlacesListAdapter adapter;
	Database db;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_places, container, false);
		setHasOptionsMenu(true);
		Functions func = new Functions();

		// The Database instance comes from the App application object, so all screens share one.
		App appState = (App) getActivity().getApplicationContext();
		db = appState.db;

		// Title and No button stay fixed; the message and Yes action are set on each press in
		// onOptionsItemSelected.
		builder = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.deleting_places)).setNegativeButton(getString(R.string.no), null);
		dialogPosBut = getString(R.string.yes);

		myPlacesListView = (ListView) rootView.findViewById(R.id.myPlacesListView);
		places = func.getPlaces(getActivity().getApplicationContext());
		adapter = new PlacesListAdapter(getActivity(), places);
		myPlacesListView.setAdapter(adapter);
		myPlacesListView.setOnItemClickListener(listenerListView);

		// With no places the empty-state text takes over, and the list is set to GONE so it takes
		// no space.
		if (places.isEmpty()) {
			TextView noPlaces = (TextView) rootView.findViewById(R.id.noPlaces);
			noPlaces.setVisibility(View.VISIBLE);
			myPlacesListView.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.my_places, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returned = true;
		switch (item.getItemId()) {
		case R.id.action_delete:
			// The scan stops at the first checked row. If none is checked the action applies to
			// every place; for example, two unchecked rows leave deleteAll true.
			boolean deleteAll = true;
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.isChecked(i)) {
					deleteAll = false;
					break;
				}
			}
			if (deleteAll) { // Delete all places
				dialogMessage = getString(R.string.delete_all_places);
				builder.setMessage(dialogMessage);
				// This runs only on Yes. No was given a null listener, so it just closes the
				// dialog.
				builder.setPositiveButton(dialogPosBut, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						db.open();
						db.deletePlaces();
						db.close();
						adapter.replaceList(places);
						adapter.notifyDataSetChanged();
						TextView noPlaces = (TextView) rootView.findViewById(R.id.noPlaces);
						noPlaces.setVisibility(View.VISIBLE);
						myPlacesListView.setVisibility(View.GONE);
					}
				});
			} else { // Delete checked places
				dialogMessage = getString(R.string.delete_selected_places);
				builder.setMessage(dialogMessage);
				builder.setPositiveButton(dialogPosBut, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						db.open();
						for (int i = 0; i < adapter.getCount(); i++) {
							if (adapter.isChecked(i)) {
								// Indexes into places line up with adapter positions because both
								// hold the same entries. The part before the first semicolon is
								// the row id, e.g. "7;Home" deletes id 7.
								db.deletePlace(Long.parseLong(places.get(i).split(";")[0]));
							}
						}
						db.close();
						// Reload from storage so the list shows only the places that survived the
						// deletions.
						Functions func = new Functions();
						places = func.getPlaces(getActivity().getApplicationContext());
						adapter.replaceList(places);
						adapter.notifyDataSetChanged();
						// Checks are stored by position, so they are cleared after the reload.
						// Otherwise the old marks would land on whatever rows now sit at those
						// positions.
						adapter.unCheckAll();
						if (places.isEmpty()) {
							TextView noPlaces = (TextView) rootView.findViewById(R.id.noPlaces);
							noPlaces.setVisibility(View.VISIBLE);
							myPlacesListView.setVisibility(View.GONE);
						}
					}
				});
			}
			// A fresh dialog is created each time so it picks up the message and button just set
			// on the shared builder.
			dialog = builder.create();
			dialog.show();
			break;
		case R.id.action_new:
			// commit writes the preference synchronously, so TabOpened is stored before the
			// activity is finished.
			SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putInt("TabOpened", 2);
			prefsEditor.commit();
			Intent intent = new Intent(getActivity(), AddPlace.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("id", NEW_REMINDER);
			startActivity(intent);
			getActivity().finish();
			break;
		default:
			// Returning false leaves menu items this fragment does not handle to other handlers.
			returned = false;
			break;
		}

		return returned;
	}

	final AdapterView.OnItemClickListener listenerListView = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The place id before the first semicolon is parsed as an int here, while deletion
			// parses the same field as a long.
			int placeId = Integer.parseInt(places.get(position).split(";")[0]);
			db.open();
			Cursor c = db.getPlace(placeId);
			// Columns 2 and 3 of the place cursor are passed on as lat and lon extras.
			double lat = c.getDouble(2);
			double lon = c.getDouble(3);
			c.close();
			db.close();
			
			SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putInt("TabOpened", 2);
			prefsEditor.commit();
			Intent intent = new Intent(getActivity(), EditScreen1.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("id", -3);
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			startActivity(intent);
			getActivity().finish();
		}
	};
}
