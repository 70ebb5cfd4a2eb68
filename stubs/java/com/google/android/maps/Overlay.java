package com.google.android.maps;

/** Stand-in for the Google Maps v1 add-on's Overlay: a layer on a MapView that may take taps. */
public abstract class Overlay {
	/** A tap on the map at point p; true when this overlay handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
