/*
 * Stand-in for the Google Maps Android API: the served library has no getMap() and cannot draw
 * without Google Play services. This map keeps its markers, camera and listeners; it draws no
 * tiles. SupportMapFragment hands taps on its plain view to the click listener.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	final ArrayList<Marker> markers = new ArrayList<Marker>();
	CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnMapClickListener clickListener;
	private OnCameraChangeListener cameraListener;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void animateCamera(CameraUpdate update) {
		camera = update.position;
		if (cameraListener != null) {
			cameraListener.onCameraChange(camera);
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	void click(LatLng point) {
		if (clickListener != null) {
			clickListener.onMapClick(point);
		}
	}
}
