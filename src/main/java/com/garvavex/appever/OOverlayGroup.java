/*
 * A map marker that collects several places at one point and switches its pin image by how many
 * places it holds. Places are appended in order, and getItemDescriptions and getAction share that
 * order, so a list row maps back to its place's action.
 */
package com.garvavex.appever;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.Vector;

public class OOverlayGroup extends OverlayItem
{
	Vector<MapPlace> places = new Vector<MapPlace>();
	Drawable multi;
	Drawable single;
	
	public OOverlayGroup(GeoPoint point, String title, String snippet)
	{
		super(point, title, snippet);
		// Both pins are read from MIDClient.client, which must exist before a group is built.
		this.multi = MIDClient.client.multipin;
		this.single = MIDClient.client.pin;
		setMarker(this.multi);
	}
	
	public void addPlace(String title, String snippet, String action)
	{
		addPlace(new MapPlace(title, snippet, action));
	}
	
	public void addPlace(MapPlace place)
	{
		places.add(place);
	}
	
    @Override
    public Drawable getMarker(int stateBitset)
    {
    	if (places.size() > 1)
    		return multi;
    	else
    		return single;
    }
    
    public String getAction(int index)
    {
		return places.elementAt(index).action;
    }
    
    public CharSequence[] getItemDescriptions()
    {
        CharSequence[] arr = new CharSequence[places.size()];
        
        for (int i=0;i<places.size();i++)
        {
            arr[i] = places.elementAt(i).snippet;
        }
        
        return arr;
    }
}
