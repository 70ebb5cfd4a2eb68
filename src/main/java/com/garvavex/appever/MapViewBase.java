/*
 * A MapView made clickable and enabled when built, holding its UIMapViewView parent and
 * lastCenterTime, which the map_center command sets.
 */
package com.garvavex.appever;

import android.content.Context;

import com.google.android.maps.MapView;

public class MapViewBase extends MapView {
    public MapViewBase(Context context, String apiKey) {
        super(context, apiKey);
        setClickable(true);
        setEnabled(true);
    }

    public UIMapViewView parent;
    public long lastCenterTime = 0;
}
