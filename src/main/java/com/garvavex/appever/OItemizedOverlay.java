/*
 * Keeps a list of map markers for a Google Maps overlay and shows a dialog for the places in a
 * marker when it is tapped. Items are added or cleared through this class, and each change calls
 * populate so the base overlay reads size and createItem again. onTap expects every item to be an
 * OOverlayGroup. A group with one place gets a title-and-snippet dialog, and a group with several
 * gets a list of snippets. Choosing an entry hands that place's action string to MIDClient.client.
 */
package com.garvavex.appever;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class OItemizedOverlay extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
    private Context mContext;
    /**
     * Holds the last tapped group; the dialog listeners read this field when clicked, so they act
     * on whichever group was tapped most recently.
     */
    public OOverlayGroup item;

    public OItemizedOverlay(Drawable defaultMarker, Context context)
    {
        // boundCenterBottom anchors the bottom centre of each marker on its point.
        super(boundCenterBottom(defaultMarker));
        mContext = context;
    }

    public void addOverlay(OverlayItem overlay)
    {
        mOverlays.add(overlay);
        populate();
    }

    public void removeOverlay(OverlayItem overlay)
    {
    }

    public void clearOverlays()
    {
    	mOverlays.clear();
    	populate();
    }
    
    @Override
    protected OverlayItem createItem(int i)
    {
        return mOverlays.get(i);
    }

    @Override
    public int size()
    {
        return mOverlays.size();
    }

    @Override
    protected boolean onTap(int index)
    {
        // A plain OverlayItem in the list would make this cast throw ClassCastException.
        item = (OOverlayGroup) mOverlays.get(index);
        
        if (item.places.size() == 1)
        {
        	MapPlace place = item.places.firstElement();
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle(place.title);
            dialog.setMessage(place.snippet);
            // Only a place with an action gets the action button plus a close button; any other
            // place gets a single OK that only dismisses.
            if (place.action != null)
            {
	            dialog.setPositiveButton("NŠytŠ", new DialogInterface.OnClickListener()
	        	{
	            	public void onClick(DialogInterface dialog, int whichButton)
	            	{
	                    MIDClient.client.runCommand(item.getAction(0));
	            	}
	            });
	            dialog.setNegativeButton("Sulje", new DialogInterface.OnClickListener()
	            {
	            	public void onClick(DialogInterface dialog, int whichButton)
	            	{
	            	}
	            });
            } else
            {
	            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
	        	{
	            	public void onClick(DialogInterface dialog, int whichButton)
	            	{
	            	}
	            });
            }
            dialog.show();
        } else
        {
    	 	MapPlace firstPlace = item.places.firstElement();
        	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    		builder.setTitle(firstPlace.title);

    		// Row index matches the index in places, so getAction(index) picks the chosen place's
    		// action.
    		builder.setItems(item.getItemDescriptions(), new DialogInterface.OnClickListener()
    		{
    		    public void onClick(DialogInterface dialogInterface, int index)
    		    {
                    MIDClient.client.tryRunCommand(item.getAction(index));
    		    }
    		});

        	AlertDialog dialog = builder.create();
        	dialog.show();
        }
        
        return true;
    }
}
