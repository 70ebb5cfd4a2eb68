/*
 * A view group holding several UIObject children in which the child at index `active` drives
 * layout. pack and unpack size that child first, copy its resulting bounds into the layer, then
 * hand those bounds to every other child. onMeasure and onLayout place each child view at its own
 * stored x, y, w and h, and ignore Android's measure specs. Priority and expandability come from
 * the active child, with fallbacks when there is none. Every child must also be an Android View,
 * because appendChild and the layout methods cast it.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

public class UILayer extends ViewGroup implements UIObject {
	Vector <UIObject> inputs;
	int active;
	int lnf;
	int x;
	int y;
	int w;
	int h;             
	UIObject parent;
	String name;
	private long objPtr;
	
	public UILayer(Context c, int active, String name) {
		super(c);
		this.inputs = new Vector <UIObject>();
		this.active = active;
		this.name = name;
	}
	
	public void appendChild(UIObject child) {
		inputs.add(child);
		// Adding at view index 0 draws each new child beneath the earlier ones, while inputs keeps
		// append order.
		addView((View)child,0);
		requestLayout();
		invalidate();
	}

	public void removeChilds() {
		// Grandchildren are cleared recursively before this layer's lists are emptied and its
		// parent link dropped.
		for(int i = 0; i < inputs.size(); ++i)
			inputs.elementAt(i).removeChilds();
		inputs.removeAllElements();
		removeAllViews();
		parent = null;
	}

	public void setLnf(int lnf) {
		this.lnf = lnf;
		Border b = MIDClient.client.borders.get(new Integer(lnf));
		if(b != null && b.imUs != null && b.imUs[5] != null) {
			this.setBackgroundDrawable(new BitmapDrawable(b.imUs[5]));
		}
	}

	public void pack(int x, int y, int w, int h) {
		if(inputs.size() == 0)
			return;
		
		// the active input decides the layer's bounds, the others are packed into them
		UIObject in = inputs.elementAt(active);
		in.pack(x,y,w,h);
		// The parameters are replaced by the active child's real bounds, so a child offered
		// (0,0,320,480) that settles at width 200 makes the others pack into width 200.
		x = in.x();
		y = in.y();
		w = in.w();
		h = in.h();
		x(x);
		y(y);
		w(w);
		h(h);
		
		for(int i = 0, e = inputs.size(); i < e; ++i)
			if(in != inputs.elementAt(i)) {
				inputs.elementAt(i).pack(x,y,w,h);
			}
	}

	public void unpack(int w, int h) {
		if(inputs.size() == 0)
			return;
		// Same order as pack, but only the size is taken over; the position stays as it was.
		UIObject in = inputs.elementAt(active);
		in.unpack(w,h);
		w = in.w();
		h = in.h();
		w(w);
		h(h);
		for(int i = 0, e = inputs.size(); i < e; ++i)
			if(in != inputs.elementAt(i))
				inputs.elementAt(i).unpack(w,h);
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
		UIObject in = null;
		if(inputs.size()>0) {
			in = inputs.elementAt(active);
		}
		// An empty layer reports priority 1.
		return ( in!=null ? in.getPriority() : 1 );
	}

	public boolean isExpandable(boolean vertical) {
		return ( inputs.size()>active ? inputs.elementAt(active).isExpandable(vertical) : false );
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size comes from the stored w and h, and each child is measured with those same raw
		// values.
		setMeasuredDimension(w(), h());
		for(int i = inputs.size()-1; i >= 0; --i) {
			View c = (View)(inputs.elementAt(i));
			c.measure(w(), h());
		}
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for(int i = inputs.size()-1; i >= 0; --i) {
			UIObject in = inputs.elementAt(i);
			View c = (View)(inputs.elementAt(i));
			// Each child is placed at its own coordinates, so pack or unpack must run before
			// layout to give sensible bounds.
			c.layout(in.x(), in.y(), in.x()+in.w(), in.y()+in.h());
		}
	}

	public void setValue(String targetValue) {
	}

	public void setParent(UIObject parent) {
		this.parent = parent;
	}
	
  public boolean select(boolean sel, boolean run, UIObject caller) {
  	// Selection is not tracked; the run flag is passed back unchanged.
  	return run;
  }

	public void setImageData(int params, Bitmap image, int count, int interval, int imageId) {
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
