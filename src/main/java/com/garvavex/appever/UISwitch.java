/*
 * Draws a switch as three stacked ImageViews (background, frame and knob), each sized to its
 * bitmap and placed at the top-left corner. The on flag is set from a value string in the
 * constructor and in setValue. pack sizes the group from the frame bitmap scaled by MIDClient.sx
 * and MIDClient.sy and ignores the offered size.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class UISwitch extends ViewGroup implements UIObject, View.OnTouchListener {
	int x, y, w, h, lnf;
	UIObject parent;
	private long objPtr;
	Bitmap switchImageBM, switchBGImageBM, frameImageBM;
	ImageView switchImage, switchBGImage, frameImage;
	boolean on;
	
	public UISwitch(Context context, Bitmap switchImageData, Bitmap switchBGImageData, Bitmap frameImageData, String value) {
		super(context);
		switchImageBM = switchImageData;
		switchBGImageBM = switchBGImageData;
		frameImageBM = frameImageData;
		
		switchImage = new ImageView(context);
		switchImage.setImageBitmap(switchImageData);
		switchBGImage = new ImageView(context);
		switchBGImage.setImageBitmap(switchBGImageData);
		frameImage = new ImageView(context);
		frameImage.setImageBitmap(frameImageData);
		on = false;
		
		// Child order sets drawing order: the background is drawn first and the knob last, on top
		// of the frame.
		addView(switchBGImage);
		addView(frameImage);
		addView(switchImage);
		
		// Only "1", "t" and "true" turn the switch on; null or any other string, such as "yes",
		// leaves it off.
		if (value != null && (value.equals("1") || value.equals("t") || value.equals("true")))
			on = true;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		return false;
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
		// The offered w and h are ignored: a frame 40 pixels wide with sx 1.5 gives w = (int)(60 +
		// 0.5) = 60.
		w((int)(frameImageBM.getWidth() * MIDClient.sx + 0.5));
		h((int)(frameImageBM.getHeight() * MIDClient.sy + 0.5));
	}

	public void unpack(int w, int h) {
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

	public int getPriority() {
		return 2;
	}

	public boolean isExpandable(boolean vertical) {
		return false;
	}

	public void moveAll(int offX, int offY) {
		x(x() + offX);
		y(y() + offY);
	}

	public void setValue(String value) {
		// The flag is cleared first, so any value that is not one of the three accepted strings
		// turns the switch off.
		on = false;
		if (value != null && (value.equals("1") || value.equals("t") || value.equals("true")))
			on = true;
	}

	public String getValue() {
		return null;
	}

	public void setImageData(int params, Bitmap imageData, int count, int interval, int imageId) {
	}

	public void setParent(UIObject parent) {
		this.parent = parent;	
	}

	public UIObject getParentView() {
		return parent;
	}

	public boolean select(boolean sel, boolean run, UIObject src) {
		return false;
	}
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are laid out at their unscaled bitmap sizes, while pack sets the group's size
		// from the scaled frame.
		switchBGImage.layout(0, 0, switchBGImageBM.getWidth(), switchBGImageBM.getHeight());
		frameImage.layout(0, 0, frameImageBM.getWidth(), frameImageBM.getHeight());
		switchImage.layout(0, 0, switchImageBM.getWidth(), switchImageBM.getHeight());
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
