package com.google.android.maps;

/** Stand-in for the Google Maps v1 add-on's MapController: moves and zooms its MapView. */
public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
	}

	public int setZoom(int zoomLevel) {
		// Stores any level unclamped here, unlike the add-on, which keeps zoom within its range.
		map.zoom = zoomLevel;
		return zoomLevel;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		map.latitudeSpan = latSpanE6;
		map.longitudeSpan = lonSpanE6;
	}

	public boolean zoomInFixing(int xPixel, int yPixel) {
		map.zoom++;
		map.latitudeSpan /= 2;
		map.longitudeSpan /= 2;
		return true;
	}
}
