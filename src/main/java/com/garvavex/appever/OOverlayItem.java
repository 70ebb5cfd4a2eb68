/*
 * A map marker that also carries an action string, set once in the constructor and read back
 * through getAction.
 */
package com.garvavex.appever;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class OOverlayItem extends OverlayItem
{
	private String action;
	
	public OOverlayItem(GeoPoint point,
			String title, String snippet, String action) 
	{
		super(point, title, snippet);
		this.action = action;
	}
	
	public String getAction()
	{
		return action;
	}
}
