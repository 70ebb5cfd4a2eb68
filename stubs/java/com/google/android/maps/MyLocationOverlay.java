package com.google.android.maps;

import android.content.Context;

/** Stand-in for the Google Maps v1 add-on's MyLocationOverlay: marks the device's location. */
public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		// Always true here, with no location listening behind it.
		return true;
	}
}
