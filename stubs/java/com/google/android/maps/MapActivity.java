package com.google.android.maps;

import android.app.Activity;

/** Stand-in for the Google Maps v1 add-on's MapActivity (a Google service, not rebuilt here). */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
