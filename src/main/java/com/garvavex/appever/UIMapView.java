/*
 * Adapts a Google Maps MapView to the UIObject contract: it keeps a fixed size and ignores
 * children. Position setters copy x and y into root.mapParams when root and its mapParams are set.
 * Size setters raise sizeUpdatedSinceLastCenter when w or h actually changes. A double tap zooms
 * in around the tapped point through the map controller. Layout calls only move the view: pack
 * stores x and y, and unpack does nothing.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

public class UIMapView extends MapView implements UIObject {

	UIObject parent;
	public MapController controller;
	int w,h;
	public long lastCenterTime = 0;
	public boolean sizeUpdatedSinceLastCenter = false;
	private long lastTouchTime = -1;
	
	UIRoot root;
	
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;
	
	private long objPtr;
	int x;
	int y;

	public UIMapView(Context c, String key, int w, int h) {
		super(c, key);
		
		this.w = w;
		this.h = h;
		
		this.setClickable(true);
		this.setEnabled(true);
		
		gestureDetector = new GestureDetector(new DoubleTapGestureDetector());
		// Every touch event goes to the gesture detector, and its result decides whether the event
		// counts as consumed.
		gestureListener = new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
          return gestureDetector.onTouchEvent(event);
      }};
		setOnTouchListener(gestureListener);
	
      controller = this.getController();
	}
	
	  class DoubleTapGestureDetector extends GestureDetector.SimpleOnGestureListener {
	        @Override
	        public boolean onDoubleTap(MotionEvent e) {
	            // Zooms in while keeping the tapped pixel fixed on screen.
	            controller.zoomInFixing((int) e.getX(), (int) e.getY());
	            return true;
	        }
	  }
	
	public void setLnf(int lnf) {
	}

	public void x(int x) {
		this.x = x;
		// Keeps the root's map parameters in step with this view's position; nothing is copied
		// while root or mapParams is unset.
		if(root != null && root.mapParams != null)
			root.mapParams.x = x;
	}

	public int x() {
		return x;
	}

	public void y(int y) {
		this.y = y;
		if(root != null && root.mapParams != null)
			root.mapParams.y = y;
	}

	public int y() {
		return y;
	}


	/**
	 * The offered w and h are ignored, so the size stays at what the constructor or w()/h() set.
	 */
	public void pack(int x, int y, int w, int h) {
		x(x);
		y(y);
	}

	public void unpack(int w, int h) {
	}

	public void h(int h) {
		// Only a real change raises the flag; nothing here clears it again.
		if(h != this.h) {
			sizeUpdatedSinceLastCenter = true;
		}
		this.h = h;
	}

	public int h() {
		return h;
	}

	public void w(int w) {
		if(w != this.w) {
			sizeUpdatedSinceLastCenter = true;
		}
		this.w = w;
	}

	public int w() {
		return w;
	}

	public void setImageData(int params, Bitmap image, int count, int interval, int imageId) {
	}

	public void appendChild(UIObject child) {
	}

	public void removeChilds() {
		parent = null;
	}

	public void setValue(String ignored) {
	}

	public void moveAll(int offX, int offY) {
		x(x()+offX);
		y(y()+offY);
	}

  public boolean select(boolean sel, boolean run, UIObject caller) {
  	return false;
  }

	public void setParent(UIObject v) {
		parent = v;
	}

	public boolean isExpandable(boolean vertical) {
		return false;
	}

	public int getPriority() {
		// A fixed priority of 2, higher than the other widgets in this package return by default.
		return 2;
	}

	public UIObject getParentView() {
		return parent;
	}

	public void reset() {
		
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
}
