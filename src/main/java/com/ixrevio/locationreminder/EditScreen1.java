/*
 * Lets the user pick the place a reminder is tied to on a Google map, then passes it on to the
 * next edit screen. A new reminder starts at the device's last known location. An existing one
 * starts at the latitude and longitude passed in the intent. Tapping the map or searching for an
 * address through the geocoding service moves the marker and overwrites the lat and lon fields.
 * The accept action then hands those fields, with the reminder id, to EditScreen2. Address lookups
 * run on a background thread, and their result is applied on the UI thread.
 */
package com.ixrevio.locationreminder;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.MapController;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditScreen1 extends ActionBarActivity {
	
	/**
	 * Sentinel values for the "id" extra; SQLite autoincrement row ids start at 1, so these
	 * negative values cannot match a stored reminder.
	 */
	public static final int NEW_REMINDER = -1;
	public static final int STARTED_REMINDER = -2;
		
		Functions func = new Functions(); 
		Database db;
		Button edit1Back, edit1Find, edit1Next;
		GoogleMap map;
		BitmapDescriptor marker;
		/**
		 * The "id" extra as received; it decides where the map starts and which id and flags the
		 * accept action forwards.
		 */
		int id;
		/**
		 * The currently chosen point; both stay 0 when a new reminder has no last known location,
		 * and accept then forwards 0,0.
		 */
		double lat, lon;
		/**
		 * Copied from the intent extras for an existing reminder and used here only to seed lat
		 * and lon.
		 */
		double oldLat, oldLon;
			
		MapController mc;
		

		/** Called when the activity is first created. */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.edit_reminder_1);
			
			//set up the action bar
			final ActionBar actionBar = getSupportActionBar();
	        actionBar.setTitle(getString(R.string.edit_reminder));
			actionBar.setHomeButtonEnabled(true);
	        actionBar.setDisplayHomeAsUpEnabled(true);
			
	        //allow network access on the main thread
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			// permitAll lifts StrictMode's main-thread network check for this thread; the address
			// search still runs on a worker thread.
			StrictMode.setThreadPolicy(policy); 
			
			//get the database
			App appState = ((App)this.getApplicationContext());		
			// Uses the database instance shared through App rather than creating another one.
			db = appState.db;
																			
			edit1Find = (Button) findViewById(R.id.edit1Find);
	        map = ((SupportMapFragment) getSupportFragmentManager()
				    .findFragmentById(R.id.edit1MapView)).getMap();
			
			edit1Find.setOnClickListener(listenerFind);

			
			//read the marker image file
			marker = BitmapDescriptorFactory.fromResource(R.drawable.marker);
		
			Bundle extras = getIntent().getExtras();
			// getInt returns 0 when the key is absent, and 0 takes the existing-reminder branch
			// below.
			id = extras.getInt("id");
			
									
			//if it is a new reminder, try to get current location
			if (id == NEW_REMINDER) {	
			
			LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
		
			// With enabledOnly set to false, the best matching provider may be one that is
			// switched off, so the last known fix can be old or null.
			String bestProvider = locMan.getBestProvider(criteria, false);
			Location location = locMan.getLastKnownLocation(bestProvider);
			
			// A null last location makes getLatitude throw and lands in the catch, so only the
			// toast shows and lat and lon stay 0.
			try {
				
				//get the latitude and longitude
				lat = location.getLatitude();
				lon = location.getLongitude();
				
				//place a marker according to the current location
				map.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).icon(marker).title(getString(R.string.you_are_here)))
						.showInfoWindow();

					
			} catch (Exception e) {
				
				Toast.makeText(this, getString(R.string.find_location_error), Toast.LENGTH_LONG).show();
			}
			
			//if it is an old reminder, get the old lat and lon
			} else {
				
				// getDouble yields 0.0 for a missing key, so a reminder opened without coordinates
				// shows its marker at 0,0.
				oldLat = extras.getDouble("lat");
				oldLon = extras.getDouble("lon");
				lat = oldLat;
				lon = oldLon;
				
				map.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).icon(marker).title(getString(R.string.your_place))).showInfoWindow();
			
			}
			
			//if lat and lon are not zeros, set the camera on the markers position
			if (lat != 0 && lon != 0) { 
				
				// Both coordinates must be non-zero. For example, lat 0 and lon 30 leave the
				// camera where it is, while getGeoPoint rejects only the case where both are zero.
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15));
	
			}
	        
	        //Detect camera position and zoom changes
	        map.setOnCameraChangeListener(listenerZoom());
	        
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

		        @Override
		        public void onMapClick(LatLng point) {

		            //first clear the map
		        	map.clear();
		            
		            // Clearing first leaves a single marker on the map, the one matching the lat
		            // and lon set next.
		            map.addMarker(new MarkerOptions().position(point).icon(marker));	
		            
		            lat = point.latitude;
		            lon = point.longitude;
		            
		            //hide the keyboard
		            InputMethodManager imm = (InputMethodManager)getSystemService(
		                    Context.INPUT_METHOD_SERVICE);
		                // The keyboard may still be open from typing in the address field.
		                imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.edit1Address)).getWindowToken(), 0);
		             
		        }
		    });	
			
		}
		
		@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.edit_reminder1, menu);
	        return true;
	    }

		@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        case android.R.id.home:	 

                // CLEAR_TOP returns to an existing Home in the back stack instead of stacking a
                // new one, and finish removes this screen.
                Intent homeIntent = new Intent(this, Home.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
                startActivity(homeIntent);
                finish();
	        
	            return true;
	        case R.id.action_accept:
			
				Intent nextIntent = new Intent(this, EditScreen2.class);
				nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				//if id was open as a new reminder
				if (id == NEW_REMINDER || id == STARTED_REMINDER || id == -3) {
					
					// All three negative ids continue as a reminder being created, so EditScreen2
					// gets STARTED_REMINDER for each of them; a real row id goes on with edit set
					// to true.
					nextIntent.putExtra("id", STARTED_REMINDER);
					nextIntent.putExtra("lat", lat);
					nextIntent.putExtra("lon", lon);
					
				//if id was open from the list	
				} else {
				
					nextIntent.putExtra("id", id);
					nextIntent.putExtra("lat", lat);
					nextIntent.putExtra("lon", lon);
					nextIntent.putExtra("edit", true);
					
				}		
				
				startActivity(nextIntent);	
                // This screen is finished, so going back from EditScreen2 does not return here.
                finish();
				
	        	return true;       
	        case R.id.action_settings:
				
				Intent settingsIntent = new Intent(this, Settings.class);
				settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
				startActivity(settingsIntent);			
	        
	            return true;
	        case R.id.action_website:
				
				// Opens a store search page in whichever app handles ACTION_VIEW.
				Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=com.ixrevio&c=apps"));
				websiteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
				startActivity(websiteIntent);			
	        
	            return true;
	        case R.id.action_help:
				
				Intent helpIntent = new Intent(this, Help.class);
				helpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
				startActivity(helpIntent);			
	        
	            return true;
	        default:	
	            return false;	
	        }    
		} 
	    
	    @Override
	    public void onBackPressed() {        
	    	
	    	// Back behaves like the Up button: it returns to Home instead of the previous screen.
	    	Intent intent = new Intent(this, Home.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
			startActivity(intent);
			finish();
	    }
	   
		@Override
		public void onStart() {
		    super.onStart();
		    // Reports the span while this activity is visible to Google Analytics; the
		    // activityStop call in onStop ends that span.
		    EasyTracker.getInstance(this).activityStart(this);  
		}

		@Override
		public void onStop() {
		    super.onStop();
		    EasyTracker.getInstance(this).activityStop(this);
		}
	
		//detect camera position and zoom changes
	 	public GoogleMap.OnCameraChangeListener listenerZoom() { 
	        // The listener is registered in onCreate but does nothing, so camera moves never
	        // change lat or lon.
	        return new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition position) {
				}
	        };
	    }	
	    
	//look up the address with the geocoding service
	public static JSONObject getLocationInfo(String address) {

		//encode the address for use in the query string
		try {
			// UTF-8 form encoding turns spaces into plus signs; for example "Main St" becomes
			// "Main+St".
			address = URLEncoder.encode(address, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The fallback replaces only spaces, so "Main St" becomes "Main%20St" and other
			// reserved characters pass through unchanged.
			address = (address.contains(" "))?address.replace(" ", "%20"):address;
		}
		
		StringBuilder stringBuilder = new StringBuilder();
		
		// Runs synchronously, so the address search calls it off the UI thread.
		HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" + address + "&ka&sensor=false");		    		    		
		HttpClient client = new DefaultHttpClient();
		
		try {
	    // Any network or read failure is caught below and leaves the builder with whatever was
	    // read so far, which may be nothing.
	    HttpResponse response = client.execute(httpGet);
	    
		HttpEntity entity = response.getEntity();   
		
		InputStream stream = entity.getContent();
		Reader reader = new InputStreamReader(stream, "UTF-8");
		
		int b;
				
		// Reads the UTF-8 response character by character.
		while ((b = reader.read()) != -1) {
			stringBuilder.append((char) b);
		}
		stream.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The client's connections are shut down whether or not the request succeeded.
		client.getConnectionManager().shutdown();
		
		JSONObject jsonObject = new JSONObject();
		try {
			// Empty or partial text fails to parse, and the caller then gets an empty JSONObject,
			// which getGeoPoint reports as an error.
			jsonObject = new JSONObject(stringBuilder.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
	
	public void getGeoPoint(JSONObject jsonObject) {
		
		try {

		// With no "results" or an empty array this throws; the error is shown and lat and lon
		// keep their earlier values.
		lon = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
	          .getJSONObject("geometry").getJSONObject("location")
	          .getDouble("lng");

		lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
	          .getJSONObject("geometry").getJSONObject("location")
	          .getDouble("lat");
		
	    } catch (JSONException e) {
	        e.printStackTrace();
	        Toast.makeText(this, getString(R.string.get_location_error), Toast.LENGTH_LONG).show();
	        return;
	    }
		
		// An exact 0,0 result is treated as a failed lookup.
		if (lat == 0 && lon == 0) {
			
			Toast.makeText(this, getString(R.string.get_location_error), Toast.LENGTH_LONG).show();
			
		} else {
	        
            LatLng point = new LatLng(lat,lon);
                        
            //first clear the map
        	map.clear();
            
        	map.addMarker(new MarkerOptions().position(point).icon(marker));	
	        
	        //update map
	        map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
        
		}
	
    }
	
	final View.OnClickListener listenerFind = new View.OnClickListener() {
		
        public void onClick(View v) {
            
        	// The text is read on the UI thread before the worker starts, because views must not
        	// be touched from another thread.
        	final String strAddress = ((EditText) findViewById(R.id.edit1Address)).getText().toString();
					
			// The lookup runs on its own thread, and the point is shown on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					final JSONObject info = getLocationInfo(strAddress);
					runOnUiThread(new Runnable() {
						public void run() {
							// getGeoPoint changes the map and shows toasts, so it has to run on
							// the UI thread.
							getGeoPoint(info);
						}
					});
				}
			}).start();
			
			//hide the keyboard
			InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.edit1Address)).getWindowToken(), 0);
			         	
        }
	};
}
