/*
 * Provides a blank spacer view of fixed size: its size is set once from values scaled by
 * MIDClient.sx and MIDClient.sy, and pack only moves it. It reports priority 2, never expands and
 * measures to its stored size.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class UISpace extends View implements UIObject {
	int x, y, w, h, lnf;
	UIObject parent;
	private long objPtr;
	String name;
	
	public UISpace(Context context, int w, int h, String name) {
		super(context);
		// Scaled and rounded to the nearest pixel, so w 10 with sx 1.25 gives (int)(12.5 + 0.5) =
		// 13.
		this.w = (int)(w * MIDClient.sx + 0.5);
		this.h = (int)(h * MIDClient.sy + 0.5);
		this.name = name;
	}
	
	public void appendChild(UIObject child) {
		// a spacer has no children
	}
	
	public void removeChilds() {
		// With no children, removal only detaches the spacer from its parent.
		parent = null;
	}
	
	public void setLnf(int lnf) {
		this.lnf = lnf;
	}
	
	public void pack(int x, int y, int w, int h) {
		// only the position changes; the size stays fixed
		x(x);
		y(y);
	}
	
	public void unpack(int w, int h) {
		// a spacer can not be resized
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
		return 2;
	}
	
	public boolean isExpandable(boolean vertical) {
		return false;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured size always equals the scaled size, whatever the parent offers.
		setMeasuredDimension(w(), h());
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
	}
}
