package com.ixrevio.locationreminder;

import android.app.Application;

/**
 * One Database per process, reached by casting the application context.
 */
public class App extends Application { 

	//Set up global access to the database
    public Database db = new Database(this);
}
