/*
 * Stand-in for the Google Maps Android API (see GoogleMap): a marker on the map. Its info window
 * is not drawn; the stand-in map draws nothing.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public void showInfoWindow() {
	}
}
