package com.google.android.maps;

import android.graphics.drawable.Drawable;

/** Stand-in for the Google Maps v1 add-on's OverlayItem: one pin with its marker. */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public Drawable getMarker(int stateBitset) {
		// Ignores stateBitset, unlike the add-on, which sets the drawable's state from it.
		return marker;
	}
}
