/*
 * Shows one stored reminder, picked by the id extra, and offers distance, edit and delete actions
 * on it. onCreate copies the row's fields into the views and the reminder's coordinates into
 * remLat, remLon and remLoc. When the alarm launched the screen, onCreate also plays the chosen
 * notification tone and may vibrate. The distance button starts GPS updates; the listener measures
 * from each fix to remLoc and writes the result into an open dialog. Deleting removes the row,
 * cancels the broadcast alarm once no reminders remain, and returns to Home, as Up and Back also
 * do.
 */
package com.ixrevio.locationreminder;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

public class ReminderDetail extends ActionBarActivity {
    LinearLayout bcgReminderDetail;
    /**
     * Shared database taken from the App object; each handler here opens it and closes it again
     * before returning.
     */
    Database db;
    Button detailDistance;
    TextView detailReminderName, detailReminderText, detailGPS, detailRadius, detailStatus;
    /**
     * dialog shows the live distance and dialogDelete asks for delete confirmation; both are built
     * once in onCreate and reused.
     */
    AlertDialog dialog, dialogDelete;
    AlertDialog.Builder builderDelete;
    LocationManager lm;
    LocationListener ll;
    /**
     * The reminder's position as a Location so distanceTo can be used; it is built once from
     * remLat and remLon.
     */
    Location remLoc;
    /**
     * reminding is 1 only when the starting intent says the alarm opened this screen; previous is
     * read into activitiesStarted and only logged.
     */
    int id, reminding, activitiesStarted;
    double remLat, remLon;
    String[] units;


    final View.OnClickListener listenerDistance = new View.OnClickListener() {
        public void onClick(View v) {
            // GPS updates run while the dialog is open; its OK button, Back and leaving the screen
            // remove them again.
            lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, ll);
            dialog.show();

        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_detail);

        getSupportActionBar().setTitle(getString(R.string.reminder_detail));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        units = new String[]{getString(R.string.meters), getString(R.string.kilometers), getString(R.string.miles)};

        Functions func = new Functions();
        App appState = ((App)getApplicationContext());
        db = appState.db;

        detailDistance = (Button) findViewById(R.id.detailDistance);
        detailReminderName = (TextView) findViewById(R.id.detailReminderName);
        detailReminderText = (TextView) findViewById(R.id.detailReminderText);
        detailGPS = (TextView) findViewById(R.id.detailGPS);
        detailRadius = (TextView) findViewById(R.id.detailRadius);
        detailStatus = (TextView) findViewById(R.id.detailStatus);

        detailDistance.setOnClickListener(listenerDistance);

        // The starting intent must carry extras; getInt yields 0 for a missing key, both here and
        // for reminding below.
        Bundle extras = getIntent().getExtras();
        id = extras.getInt("id");

        db.open();
        Cursor c = db.getReminder(id);

        // Columns used: 1 name, 2 text, 3 latitude, 4 longitude, 5 radius value, 6 radius unit and
        // 7 status flag.
        remLat = c.getDouble(3);
        remLon = c.getDouble(4);

        detailReminderName.setText(c.getString(1));
        detailReminderText.setText(c.getString(2));
        // convertGPS is called with true for the latitude and false for the longitude, and the two
        // results are joined with a comma.
        detailGPS.setText(func.convertGPS(remLat, true)+", "+func.convertGPS(remLon, false));
        detailRadius.setText(c.getInt(5)+" "+c.getString(6));
        // A status of 1 shows the inactive label; any other value, including 0, shows active.
        if(c.getInt(7) == 1){
            detailStatus.setText(getString(R.string.inactive));
        }
        else{
            detailStatus.setText(getString(R.string.active));
        }

        // Every needed value is copied out of the cursor first, because the cursor and the
        // database are closed here.
        c.close();
        db.close();

        // Started by the alarm: play the notification sound and optionally vibrate
        reminding = extras.getInt("reminding");
        if(reminding == 1){
            activitiesStarted = extras.getInt("previous");
            Log.v("ReminderDetail", "reminding is 1, Activity started by AlarmManager, Activities started: "+activitiesStarted);
            SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
            // The tone is a file name taken from the sound preference, with func.getFirstTone() as
            // the default, resolved inside the system notification sounds folder.
            File toneFile = new File("/system/media/audio/notifications/"+prefs.getString("sound", func.getFirstTone()));
            Uri uri = Uri.fromFile(toneFile);
            MediaPlayer mp= MediaPlayer.create(this, uri);
            // create returns null for a missing or unplayable tone; a played tone is released at
            // its end.
            if (mp != null) {
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.start();
            }
            Vibrator myVib = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            // The vibrations preference defaults to 0, so the device vibrates for 500 ms only once
            // that preference has been set to 1.
            if(prefs.getInt("vibrations", 0) == 1){
                myVib.vibrate(500);
            }
        }



        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        ll = new myLocationListener();

        // remLoc gets an empty provider name; distanceTo uses only its coordinates.
        remLoc = new Location("");
        remLoc.setLatitude(remLat);
        remLoc.setLongitude(remLon);


        // The message is set to the waiting text only here. On a second opening, the dialog shows
        // the last distance from the earlier session until a new fix overwrites it.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.distance));
        dialog.setMessage(getString(R.string.waiting_for_gps));
        dialog.setButton(getString(android.R.string.ok),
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

        builderDelete = new AlertDialog.Builder(this);
        builderDelete.setTitle(getString(R.string.delete_reminder));
        builderDelete.setMessage(getString(R.string.are_you_sure));
        // Not cancelable, so Back or an outside tap leaves it open; only Yes or No close it.
        builderDelete.setCancelable(false);
        builderDelete.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        db.open();
                        db.deleteReminder(id);
                        // The count is taken after the delete, on the still-open database, so 0
                        // means the deleted reminder was the last one.
                        if(db.getCount() == 0){
                            Log.v("Removing reminder", "last one, canceling alarm");
                            //Cancel alarm
                            AlarmManager am = (AlarmManager)  getSystemService(Context.ALARM_SERVICE);
                            Intent intent = new Intent(getApplicationContext(), GPSChecker.class);
                            // cancel matches only a pending intent with an equal intent and the
                            // same request code, so GPSChecker and 999 must stay identical to
                            // wherever the alarm is scheduled.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            am.cancel(pendingIntent);
                            //alarm canceled
                        }
                        else{
                            Log.v("Removing reminder", "not last one, not canceling alarm");
                        }
                        db.close();
                        dialog.dismiss();
                        // CLEAR_TOP brings an existing Home forward and removes the screens above
                        // it; finish then ends this screen as well.
                        Intent homeIntent = new Intent(ReminderDetail.this, Home.class);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeIntent);
                        finish();
                    }
                });
        builderDelete.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    // The parameter id hides the field id inside this handler, which only
                    // dismisses.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        dialogDelete = builderDelete.create();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reminder_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // Up leads to Home rather than to the previous screen, and this activity finishes.
                Intent i = new Intent(this, Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return true;
            case R.id.action_settings:
                i = new Intent(this, Settings.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            case R.id.action_website:
                Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=com.ixrevio&c=apps"));
                httpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(httpIntent);
                return true;
            case R.id.action_help:
                i = new Intent(this, Help.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            case R.id.action_delete:
                dialogDelete.show();
                return true;
            case R.id.action_edit:
                // The editor receives the same reminder id, and this screen finishes instead of
                // staying underneath it.
                i = new Intent(this, EditScreen2.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("id", id);
                startActivity(i);
                finish();
                return true;
        }
        return false;

    }

    @Override
    public void onBackPressed(){
        Intent intent = new Intent(this, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    class myLocationListener implements LocationListener {

        /**
         * One Location is reused for every fix; only its latitude and longitude are overwritten
         * before each measurement.
         */
        Location loc = new Location("");
        double lat, lon;
        float distance;

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                lat=location.getLatitude();
                lon=location.getLongitude();
                Log.v("New location", "lat: "+lat+"lon: "+lon);
                loc.setLatitude(lat);
                loc.setLongitude(lon);
                // distanceTo returns meters. For example, a fix 0.001 degrees of latitude north of
                // the reminder is about 111 m away, and the message shows that float with all its
                // digits followed by " meters".
                distance = loc.distanceTo(remLoc);
                dialog.setMessage(distance+" meters");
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
    protected void onDestroy() {
        super.onDestroy();
        lm.removeUpdates(ll);
    }

    @Override
    public void onStart() {
        // Analytics start and stop are paired with the activity's visible lifetime.
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
