/*
 * Wraps one child UIObject in a ScrollView and sizes it the same way as the single-child root
 * container: pack clamps the width to minW..maxW, packs the child at the origin and shrinks to it,
 * while measuring uses the stored w and h. The view is made focusable, including in touch mode.
 * ScrollView's own onLayout positions the child.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ScrollView;

import java.util.Hashtable;
import java.util.Vector;

public class UIScrollBox extends ScrollView implements UIObject {
	int x, y, w, h, lnf, fx, editorId;
	UIObject parent;
	Vector<UIObject> inputs = new Vector<UIObject>();
	private long objPtr;
	int minW, maxW;
    String name;
    Hashtable <String, UIObject> ntv;
	String fxp;
	Hashtable <String, AsyncLoader> asyncLoaders;
	Hashtable <String, UIObject> init;

	public UIScrollBox(Context context, int minW, int maxW, String name) {
		super(context);
		this.minW = minW;
		this.maxW = maxW;
		this.name = name;
		asyncLoaders = new Hashtable<String, AsyncLoader>();
		init = new Hashtable<String, UIObject>();

		setFocusable(true);
		setFocusableInTouchMode(true);
		setEnabled(true);
	}
	
	/**
	 * Any previous child is torn down first, so inputs holds exactly one entry afterwards.
	 */
	public void appendChild(UIObject child) {
		if (inputs.size() > 0) {
			removeChilds();
		}
		
		inputs.add(child);
		if (getLayoutParams() != null)
			addViewInLayout((View)child, 0, getLayoutParams());
		else
			addView((View)child);
	}
	
	public void removeChilds() {
		for (int i = 0; i < inputs.size(); ++i)
			inputs.elementAt(i).removeChilds();
		inputs.removeAllElements();
		// Removes the platform views without requesting a new layout pass.
		removeAllViewsInLayout();
		parent = null;
	}
	
	public void setLnf(int lnf) {
		this.lnf = lnf;
		Border b = MIDClient.client.borders.get(new Integer(lnf));
		if (b != null && b.imUs != null && b.imUs[5] != null)
			setBackgroundDrawable(new BitmapDrawable(b.imUs[5]));
	}
	
	public void pack(int x, int y, int w, int h) {
		x(x);
		y(y);
		
		// The width is clamped first, so an offered 50 with minW 100 becomes 100.
		if (w > maxW)
			w = maxW;
		else if (w < minW)
			w = minW;
		
		if (inputs.size() > 0) {
			UIObject input = inputs.elementAt(0);
			input.pack(0, 0, w, h);
			// The child's width is adopted only if it is below the clamped width and above minW; a
			// child at exactly minW leaves the clamped width in place.
			if (input.w() < w && input.w() > minW)
				w = input.w();
			if (input.h() < h)
				h = input.h();
		}
		
		w(w);
		h(h);
	}
	
	public void unpack(int w, int h) {
		if (inputs.size() > 0) {
			UIObject input = inputs.elementAt(0);
			// The child is resized by the same amount asked of this box, relative to the child's
			// current size.
			input.unpack(input.w() + w - w(), input.h() + h - h());
			if (input.w() < w && input.w() > minW)
				w = input.w();
			if (input.h() < h)
				h = input.h();
		}
		
		w(w);
		h(h);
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
		x(x() + offX);
		y(y() + offY);
	}
	
	public int getPriority() {
		return 1;
	}
	
	public boolean isExpandable(boolean vertical) {
		// Horizontal growth is allowed only when maxW is Integer.MAX_VALUE.
		if (vertical || maxW == Integer.MAX_VALUE)
			return true;
		else
			return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and reports the size fixed by pack or unpack.
		setMeasuredDimension(this.w(), this.h());
		
		for (int i = 0; i < inputs.size(); i++) {
			View inp = (View)inputs.elementAt(i);
			inp.measure(this.w(), this.h());
		}

		if (inputs.size() != this.getChildCount()) {
			this.getChildAt(0).measure(this.w(), this.h());
		}
    }
	
	public void setValue(String value) {
	}
	
	public boolean select(boolean sel, boolean run, UIObject src) {
		return run;
	}
	
	public void setParent(UIObject parent) {
		this.parent = parent;
	}
	
	public void setImageData(int params, Bitmap imageData, int count, int interval, int imageId) {
	}

	public UIObject getParentView() {
		return parent;
	}

	public String getValue() {
		return null;
	}
	
	public void setObjPtr(long objPtr) {
		this.objPtr = objPtr;
	}
	
	public long getObjPtr() {
		return objPtr;
	}
	
	public void reset() {
		for (int i = 0; i < inputs.size(); i++) {
			inputs.elementAt(i).reset();
		}
	}

}
