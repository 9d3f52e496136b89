/*
 * Lets the user tick reminders to visit and then opens a route to all of them from the current GPS
 * position. Tapping a row flips that reminder's planned flag in the list the adapter displays. The
 * accept action starts GPS updates and shows a waiting dialog. The first fix that reaches the
 * listener reads each planned reminder's stored coordinates from the database, builds a directions
 * URL and hands it to a viewer. The location manager, listener and dialog are created once in
 * onCreate and shared by the menu handler, the listener, the dialog buttons and onDestroy, and
 * each of them can stop the updates.
 */
package com.ixrevio.locationreminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class PlannerReminders extends ActionBarActivity {

    Database db;
    /**
     * The same list object is handed to the adapter, so toggling an element here changes both what
     * the adapter shows and what getPlannedReminders returns.
     */
    ArrayList<ReminderClass> reminders;
    PlannerListAdapter adapter;
    ListView plannerRemindersListView;
    LocationManager lm;
    LocationListener ll;
    AlertDialog dialog;


    /**
     * Each tap inverts the tapped reminder's planned flag, so tapping twice restores it.
     * notifyDataSetChanged makes the list redraw the row.
     */
    final AdapterView.OnItemClickListener listenerListView = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            reminders.get(position).setPlanned(!reminders.get(position).isPlanned());
            adapter.notifyDataSetChanged();
        }

    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planner_reminders);
        getSupportActionBar().setTitle(getString(R.string.select_reminders));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Functions func = new Functions();
        App appState = ((App)getApplicationContext());
        db = appState.db;

        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        ll = new myLocationListener();

        plannerRemindersListView = (ListView) findViewById(R.id.plannerRemindersListView);
        reminders = func.getReminders(getApplicationContext());

        adapter = new PlannerListAdapter(this, reminders);
        plannerRemindersListView.setAdapter(adapter);
        plannerRemindersListView.setOnItemClickListener(listenerListView);


        // One dialog instance is reused for every accept. Its Cancel button and a cancel by Back
        // both stop the updates, so a later fix cannot open the route after the user gave up
        // waiting.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.selected_locations));
        dialog.setMessage(getString(R.string.waiting_for_gps));
        dialog.setButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        lm.removeUpdates(ll);
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                lm.removeUpdates(ll);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates that are still running when the activity goes away while waiting, so no
        // later fix reaches the listener.
        lm.removeUpdates(ll);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.planner_reminders, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_accept:
                ArrayList<ReminderClass> planned = adapter.getPlannedReminders();
                int plannedListSize = planned.size();

                // With nothing planned, no GPS request is made and only a message appears. With
                // one or more planned, updates are requested with zero minimum time and distance,
                // so the first fix is delivered as soon as the provider has one.
                if(plannedListSize > 0){
                    lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, ll);
                    dialog.show();
                }
                else{
                    Toast.makeText(getBaseContext(), getString(R.string.no_reminders_selected), Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.action_settings:
                Intent intent = new Intent(this, Settings.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.action_website:
                Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=com.ixrevio&c=apps"));
                httpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(httpIntent);
                return true;
            case R.id.action_help:
                Intent i = new Intent(this, Help.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
        }
        return false;
    }

    class myLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {

            // A null fix is ignored and the dialog keeps waiting.
            if (loc != null) {
                ArrayList<ReminderClass> planned = adapter.getPlannedReminders();
                int plannedListSize = planned.size();
                StringBuilder url = new StringBuilder();
                // Example: at 50.1,14.4 with planned stops 50.2,14.5 and 50.3,14.6, the result
                // ends in saddr=50.1,14.4&daddr=50.2,14.5+to:50.3,14.6.
                url.append("http://maps.google.com/maps?saddr="+loc.getLatitude()+","+loc.getLongitude()+"&daddr=");
                // The database is opened once around the whole loop and closed after it. Each
                // cursor is closed right after its latitude (column 3) and longitude (column 4)
                // are read.
                db.open();
                for(int i = 0; i < plannedListSize; i++){
                    // Each stop after the first is added as "+to:lat,lon", read from the stored
                    // row for the planned reminder's id.
                    Cursor c = db.getReminder(planned.get(i).getId());
                    url.append((i == 0 ? "" : "+to:")+c.getDouble(3)+","+c.getDouble(4));
                    c.close();
                }
                String s = url.toString();
                Log.v("PlannerMap URL", s);
                db.close();
                // Updates are removed before launching, so the route opens once; without this,
                // every further fix would build and start another route.
                lm.removeUpdates(ll);
                dialog.dismiss();
                final Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(s));
                startActivity(mapIntent);

            }

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are paired with the activity's visible lifetime.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
