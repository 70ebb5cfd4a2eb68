/*
 * Adapts a platform SeekBar to the UIObject contract without taking part in layout: every tree and
 * geometry method is empty, positions and sizes read as 0, priority is 0 and it never expands.
 * Only the objPtr value is kept.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.SeekBar;

public class UISlider extends SeekBar implements UIObject {
	private long objPtr;
	
	public UISlider(Context context) {
		super(context);
	}

	@Override
	public void appendChild(UIObject child) {
	}

	@Override
	public void removeChilds() {
		
	}

	@Override
	public void setLnf(int lnf) {
	}

	@Override
	public void pack(int x, int y, int w, int h) {
	}

	@Override
	public void unpack(int w, int h) {
	}

	@Override
	public void x(int x) {
	}

	@Override
	public void y(int y) {
	}

	@Override
	public void w(int w) {
	}

	@Override
	public void h(int h) {
	}

	@Override
	public int x() {
		return 0;
	}

	@Override
	public int y() {
		return 0;
	}

	@Override
	public int w() {
		return 0;
	}

	@Override
	public int h() {
		return 0;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public boolean isExpandable(boolean vertical) {
		// Never expandable in either direction, so layout treats it as a fixed item of zero size.
		return false;
	}

	@Override
	public void moveAll(int offX, int offY) {
	}
	
	public void setValue(String value) {
	}
	
	public void setImageData(int params, Bitmap imageData, int count, int interval, int imageId) {
	}
	
	public void setParent(UIObject parent) {
	}
	
	public UIObject getParentView() {
		return null;
	}
	
	public boolean select(boolean sel, boolean run, UIObject src) {
		// Always returns false whatever run is, unlike the containers, which return run.
		return false;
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
