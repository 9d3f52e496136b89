/*
 * Stand-in for the Google Maps Android API (see GoogleMap): the fragment shows a plain coloured
 * area for the whole world. A tap on it reaches the map's click listener with the point under the
 * finger, the view's width spanning longitude -180..180 and its height latitude 90..-90.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(170, 211, 223));
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && v.getWidth() > 0 && v.getHeight() > 0) {
					double lon = event.getX() / v.getWidth() * 360 - 180;
					double lat = 90 - event.getY() / v.getHeight() * 180;
					map.click(new LatLng(lat, lon));
				}
				return true;
			}
		});
		return view;
	}
}
