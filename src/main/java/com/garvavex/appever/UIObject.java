/*
 * Declares the contract shared by the widgets in this UI tree: parent and child links, a
 * look-and-feel id, two-step layout, explicit x/y/w/h accessors, and hooks for value, selection,
 * images and a native pointer.
 */
package com.garvavex.appever;

import android.graphics.Bitmap;

public interface UIObject {
	public void appendChild(UIObject child);
	public void removeChilds();
	public void setLnf(int lnf);
	/**
	 * pack places an object inside given bounds, and unpack only offers a size. An object may keep
	 * a size other than the one offered, so callers read w() and h() afterwards, as UILayer does.
	 */
	public void pack(int x, int y, int w, int h);
	public void unpack(int w, int h);
	public void x(int x);
	public int x();
	public void y(int y);
	public int y();
	public void h(int h);
	public int h();
	public void w(int w);
	public int w();
	public void moveAll(int offX, int offY);
	public int getPriority();
	public boolean isExpandable(boolean vertical);
	public void setValue(String value);
	public void setParent(UIObject parent);
	public boolean select(boolean sel,boolean run, UIObject caller);
	public void setImageData(int params, Bitmap image, int count, int interval, int imageId);
	public UIObject getParentView();
	public String getValue();
	public void setObjPtr(long ptr);
	public long getObjPtr();
	public void reset();
}
