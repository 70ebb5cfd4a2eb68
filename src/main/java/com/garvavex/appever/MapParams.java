/*
 * Holds a map's box, centre latitude and longitude, and overlay groups. items starts empty, and x,
 * y and mapObjectPtr start at zero.
 */
package com.garvavex.appever;

import java.util.Vector;

public class MapParams {
    UIObject parent;
    public long mapObjectPtr = 0;
    int x, y, w, h;
    public int latitude = 0;
    public int longitude = 0;
    public Vector<OOverlayGroup> items;

    public MapParams(int w, int h) {
        this.w = w;
        this.h = h;

        items = new Vector<OOverlayGroup>();
    }
}
