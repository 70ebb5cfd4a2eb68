/*
 * A view group that hosts the single map view shared through MIDClient.client.mapview, centred and
 * zoomed from the position and span given at construction. run moves that map out of its previous
 * holder into this group and clears existing annotations. When items holds overlay groups, run
 * then posts a MapAnnotationsAdder to the UI handler, which adds them to the shared itemized
 * overlay. Layout is delegated to the optional te field; while te is null, pack and unpack leave
 * the stored bounds unchanged.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;

import java.util.Vector;

public class UIMapViewView extends ViewGroup implements UIObject, Runnable {
	MapViewBase mapView;
	/**
	 * Integer coordinates in the units GeoPoint takes; the deltas are the span later passed to
	 * zoomToSpan.
	 */
	int latitude,longitude;
	int latitudeDelta,longitudeDelta;
	
	public Vector <OOverlayGroup> items;
	public boolean mapLocationDirty = false;
	
	int x;
	int y;
	int w;
	int h;             
	UITextEdit te;
	UIObject parent;
	long nativeObjPtr;
	
	String value;
  private long objPtr;
	
	public UIMapViewView(Context c, int w, int h, int lat, int lon, int latD, int lonD, long nativeObjPtr) {
		super(c);
		this.w = w;
		this.h = h;

		this.latitude = lat;
		this.longitude = lon;
		this.latitudeDelta = latD;
		this.longitudeDelta = lonD;
		this.nativeObjPtr = nativeObjPtr;
		
		items = new Vector <OOverlayGroup>();
	}

	public void appendChild(UIObject child) {
	}

	public void removeChilds() {
		parent = null;
	}

	public void setLnf(int lnf) {
	}

	public void pack(int x, int y, int w, int h) {
		// Without te, pack changes nothing, not even the position.
		if(te != null) {
			te.pack(x,y,w,h);
			this.x = te.x;
			this.y = te.y;
			this.w = te.w;
			this.h = te.h;
		}
	}

	public void unpack(int w, int h) {
		if(te != null) {
			te.unpack(w,h);
			this.w = te.w;
			this.h = te.h;
		}
	}

	public void x(int x) {
		this.x = x;
	}

	public int x() {
		return x;
	}

	public void y(int y) {
		this.y = y;
	}

	public int y() {
		return y;
	}

	public void h(int h) {
		this.h = h;
	}

	public int h() {
		return h;
	}

	public void w(int w) {
		this.w = w;
	}

	public int w() {
		return w;
	}

	public void moveAll(int offX, int offY) {
		x(x()+offX);
		y(y()+offY);
	}

	public int getPriority() {
		return 0;
	}

	public boolean isExpandable(boolean vertical) {
		return false;
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (te != null) {
			// te fills the whole group from its top-left corner.
			te.layout(0, 0, w(), h());
		}
	}
	
	public void setImageData(int params, Bitmap image, int count, int interval, int imageId) {
	}

	public void setValue(String targetValue) {
		this.value = targetValue;
		if(te != null)
			te.setValue(targetValue);
	}

	public void setParent(UIObject parent) {
		this.parent = parent;
	}

  public boolean select(boolean sel, boolean run, UIObject caller) {
  	return false;
  }
		
	public void run() {
		
		mapView = MIDClient.client.mapview;
		
		// the shared map view is moved from its previous holder into this one
		if(mapView.parent != null)
			mapView.parent.removeAllViewsInLayout();
		// The map is sized to this group's current w and h before it is attached.
		mapView.layout(0, 0, w(), h());

		mapView.getController().setCenter(
				new GeoPoint(latitude, longitude));
		
		// Android refuses to add a view that still has a parent, which is why the previous holder
		// was emptied above.
		addView(mapView);
		// Zooming follows centring, so the span is fitted around the new centre.
		mapView.getController().zoomToSpan(latitudeDelta, longitudeDelta);
		mapView.parent = this;
		
		// Annotations left by the map's previous holder are cleared before this view's items are
		// added.
		MIDClient.client.clearAnnotations(null);
		
		if(items.size()>0) {
			MapAnnotationsAdder runnable = new MapAnnotationsAdder();
			// Posting defers the overlay work to a later turn of the UI handler's queue instead of
			// running it inside run.
			MIDClient.client.uiHandler.post(runnable);
		}
		
		mapView.requestLayout();
	}

	class MapAnnotationsAdder implements Runnable{
		UIMapViewView map;
		String action;
		double latitude,longitude;
		String title,subtitle;
		boolean center;
		
		public MapAnnotationsAdder(){
		}
		
		public void run(){
			// The contains check keeps the shared overlay from being registered twice across
			// repeated runs.
			if(!MIDClient.client.mapOverlays.contains(MIDClient.client.itemizedoverlay))
				MIDClient.client.mapOverlays.add(MIDClient.client.itemizedoverlay);
			for(int i=0;i<items.size();i++){
				MIDClient.client.itemizedoverlay.addOverlay(items.elementAt(i));
			}

		  MIDClient.client.mapview.invalidate();
			// newAnnotationItems is emptied once this view's items have been added.
			MIDClient.client.newAnnotationItems.clear();
		}
	}

	public UIObject getParentView() {
		return parent;
	}

	public String getValue() {
		return null;
	}

	public void setObjPtr(long ptr) {
		objPtr = ptr;
	}

	public long getObjPtr() {
		return objPtr;
	}

	public void reset() {
	}
}
