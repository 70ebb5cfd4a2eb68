/*
 * Holds a title, a snippet and an action string, each set once by the constructor.
 */
package com.garvavex.appever;

public class MapPlace {
    String title;
    String snippet;
    String action;

    public MapPlace(String title, String snippet, String action) {
        this.title = title;
        this.snippet = snippet;
        this.action = action;
    }
}
