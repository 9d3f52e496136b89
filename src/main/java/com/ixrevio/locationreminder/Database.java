package com.ixrevio.locationreminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wraps both tables; open() must run before any query or write, since db stays null until then.
 */
public class Database {
	// The index (key) column name for use in where clauses.
	public static final String KEY_ROWID = "_id";
	// The name of each column in the database.
	public static final String KEY_NAME = "name";
	public static final String KEY_NOTE = "note";
	public static final String KEY_LAT = "latitude";
	public static final String KEY_LONG = "longitude";
	public static final String KEY_RADIUS = "radius";
	public static final String KEY_UNITS = "units";
	public static final String KEY_ACTIVE = "active";
	
	private static final String DATABASE_NAME = "reminders";
	private static final String DATABASE_TABLE = "list";
	private static final String DATABASE_TABLE2 = "places";
	/**
	 * onUpgrade only runs when this number rises above the version stored on the device.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TAG = "Database";

	// SQL Statement to create a new database.
	private static final String DATABASE_CREATE = "create table list (_id integer primary key autoincrement, name text, note text, latitude real, longitude real, radius integer, units text, active integer)";
	
	/**
	 * Places reuse KEY_NAME, KEY_LAT and KEY_LONG, so those constants name columns in both tables.
	 */
	private static final String DATABASE_CREATE2 = "create table places (_id integer primary key autoincrement, name text, latitude real, longitude real)";
	
	// Variable to hold the database instance
	private SQLiteDatabase db;
	// Context of the application using the database.
	private final Context context;
	// Database open/upgrade helper
	private DatabaseHelper DBHelper;

	// Constructor
	public Database(Context ctx) {
	
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	public Database open() throws SQLException {

		// Opening creates both tables on first use through DatabaseHelper.onCreate.
		db = DBHelper.getWritableDatabase();
		
		return this;
	}

	public void close() {

		// Closes the helper's database; open() must be called again before further use.
		DBHelper.close();
	}
	//Insert a new reminder to the database	
	public long insertReminder(String name, String note, double latitude, double longitude, int radius, String units, int activated) {

		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_NOTE, note);
		initialValues.put(KEY_LAT, latitude);
		initialValues.put(KEY_LONG, longitude);
		initialValues.put(KEY_RADIUS, radius);
		initialValues.put(KEY_UNITS, units);
		initialValues.put(KEY_ACTIVE, activated);
		
		Log.v(TAG, "Inserting new: " + "name: " + name + " note: " + note + " lat: " + latitude + " lon: " + longitude + " radius: " + radius + " units: " + units +" active: " + activated);
		
		// Returns the new row id, or -1 if the insert failed.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}	
	//Insert a new place to the database	
	public long insertPlace(String name, double latitude, double longitude) {

		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_LAT, latitude);
		initialValues.put(KEY_LONG, longitude);
		
		Log.v(TAG, "Inserting new: " + "name: " + name + " lat: " + latitude + " lon: " + longitude);
		
		return db.insert(DATABASE_TABLE2, null, initialValues);
	}	
	//Delete a single reminder given it's id
	public boolean deleteReminder(long rowId) {

		Log.v(TAG, "Deleting: " + "rowId: " + rowId);
		
		// Returns true only if at least one row matched the id.
		return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}	
	//Delete a single place given it's id
	public boolean deletePlace(long rowId) {

		Log.v(TAG, "Deleting: " + "rowId: " + rowId);
		
		return db.delete(DATABASE_TABLE2, KEY_ROWID + "=" + rowId, null) > 0;
	}	
	//Delete all places
	public boolean deletePlaces() {

		Log.v(TAG, "Deleting places");
		
		// An empty where clause matches every row, so the whole places table is emptied.
		return db.delete(DATABASE_TABLE2, "", null) > 0;
	}
	//Delete all reminders marked as solved
	public boolean deleteSolved() {

		Log.v(TAG, "Deleting solved");
			
		// Removes rows whose active flag is 1, so 1 marks a solved reminder, not a live one.
		return db.delete(DATABASE_TABLE, KEY_ACTIVE + "=" + 1, null) > 0;
	}

	//Get a cursor over all records in the database
	public Cursor getAllReminders() {

		return db.query(DATABASE_TABLE, null, null, null, null, null, null);

	}
	//Get a cursor over all records in the database
	public Cursor getAllPlaces() {

		return db.query(DATABASE_TABLE2, null, null, null, null, null, null);

	}
	//Update a single record in the database given it's id
	public boolean updateReminder(long rowId, String name, String note, double latitude, double longitude, int radius, String units, int activated) {
		
		ContentValues args = new ContentValues();
		
		args.put(KEY_NAME, name);
		args.put(KEY_NOTE, note);
		args.put(KEY_LAT, latitude);
		args.put(KEY_LONG, longitude);
		args.put(KEY_RADIUS, radius);
		args.put(KEY_UNITS, units);
		args.put(KEY_ACTIVE, activated);
		
		Log.v(TAG, "Updating existing to: " + "id: " + rowId + " name: " + name + " note: " + note + " lat: " + latitude + " lon: " + longitude + " radius: " + radius + " units: " + units + " active: " + activated);
		
		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}	
	/**
	 * Only latitude and longitude change; every other column keeps its value.
	 */
	public boolean updateLatAndLong(double newLat, double newLong, int rowId) {
		
		ContentValues args = new ContentValues();
		
		args.put(KEY_LAT, newLat);
		args.put(KEY_LONG, newLong);
		
		Log.v(TAG, "Updating existing to: " + "lat: " + newLat + " lon: " + newLong);
		
		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor getReminder(int id) throws SQLException {

		Cursor mCursor =
				db.query(true, DATABASE_TABLE, null, 
						KEY_ROWID + "=" + id, null, null, null, null, null);
		// Positions on the first row so callers can read columns directly; with no match the
		// cursor is empty and reads fail.
		if (mCursor != null) {mCursor.moveToFirst();}
		return mCursor;

	}
	public Cursor getPlace(int id) throws SQLException {

		Cursor mCursor =
				db.query(true, DATABASE_TABLE2, null, 
						KEY_ROWID + "=" + id, null, null, null, null, null);
		if (mCursor != null) {mCursor.moveToFirst();}
		return mCursor;

	}
	//Get number of entries in the database
	public int getCount() {
		
		int count = 0;
		// Counts by walking every row, then closes the cursor.
		Cursor c = getAllReminders();
		
		// With no reminders moveToFirst is false and the count stays 0.
		if(c.moveToFirst()){
		    do{
		       count++;
		    }while(c.moveToNext());
		}
		c.close();
		
		return count;
	}


	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DATABASE_CREATE);
			db.execSQL(DATABASE_CREATE2);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion 
					+ " to "
					+ newVersion + ", which will destroy all old data");
			// Drops both tables, so onCreate's create statements can make them again.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE2);
			onCreate(db);
		}
	}
}
