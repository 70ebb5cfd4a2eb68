/*
 * Acts as an invisible spacer that takes no room when packed and grows along one axis only when
 * its container hands out leftover room through unpack. The vertical flag picks that axis for both
 * unpack and isExpandable. vip raises its priority from 0 to 1. onMeasure reports whatever size
 * pack or unpack last set.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class UIFill extends View implements UIObject {
	UIObject parent;
	int x, y, w, h;
	boolean vertical, vip;
	int lnf;
	String name;

	public UIFill(Context context, boolean vertical, boolean vip, String name) {
		super(context);
		this.vertical = vertical;
		this.vip = vip;
		this.name = name;
	}

	public void appendChild(UIObject child) {
	}

	public void removeChilds() {
		parent = null;
	}

	public void setLnf(int lnf) {
		this.lnf = lnf;
	}

	public void pack(int x, int y, int w, int h) {
		x(x);
		y(y);
		// The size resets to zero, so the spacer only gets room from a later unpack.
		w(0);
		h(0);
	}

	public void unpack(int w, int h) {
		// A horizontal fill takes the offered width and no height. A vertical fill takes the
		// offered height and no width.
		if (!vertical) {
			w(w);
			h(0);
		} else {
			w(0);
			h(h);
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

	public void moveAll(int dx, int dy) {
		x(x() + dx);
		y(y() + dy);
	}

	public int getPriority() {
		if (vip)
			return 1;
		else
			return 0;
	}

	public boolean isExpandable(boolean ver) {
		if (vertical)
			return ver;
		else
			return !ver;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(w(), h());
	}

	public void setValue(String v) {
	}

	public boolean select(boolean sel, boolean run, UIObject src) {
		return run;
	}

	public void setParent(UIObject p) {
		parent = p;
	}

	public void setImageData(int params, Bitmap image, int count, int interval, int imageId) {
	}

	public UIObject getParentView() {
		return parent;
	}

	public String getValue() {
		return null;
	}
	
	private long objPtr;

	public void setObjPtr(long ptr) {
		this.objPtr = ptr;
	}

	public long getObjPtr() {
		return objPtr;
	}

	public void reset() {
	}

}
