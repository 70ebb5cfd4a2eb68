/*
 * Draws a horizontal bar filled to a percentage of its width, with an optional label drawn inside
 * the filled part when the label fits. The constructor scales the size and parses the value once.
 * setLnf looks up the style and border that onDraw uses for the label. Layout calls only move the
 * bar, because the size setters do nothing.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Percentage bar of a fixed size.
 */
public class UIDiaBar extends View implements UIObject {
	Border border;
	int x, y, w, h, col;
	String value;
	int valInt;
	String name, txt;
	int lnf;
	Style style;

	public UIDiaBar(Context context, int w, int h, String value, int col,
			String name, String txt) {
		super(context);
		this.w = (int) (w * MIDClient.sx + 0.5);
		this.h = (int) (h * MIDClient.sy + 0.5);
		this.value = value;
		// The value is parsed once and truncated toward zero, so "42.9" becomes 42. A non-numeric
		// string throws NumberFormatException here.
		valInt = (int) Double.parseDouble(value);
		this.col = col;
		this.name = name;
		this.txt = txt;
	}

	protected void onDraw(Canvas c) {
		// The fill leaves one pixel for the edge: with w 102 and valInt 50, barlen is 50 * 100 /
		// 100 = 50. A value of 0 or less skips the filled part below.
		int barlen = (int) (valInt * (w - 2.0) / 100.0);

		Paint p = new Paint();
		p.setColor(0xFF000000);
		c.drawLine(0, h - 1, 0, 0, p);
		if (barlen > 0) {
			c.drawLine(0, 0, barlen + 1, 0, p);
			// OR-ing sets the alpha byte, so col is drawn opaque whatever its top byte holds.
			p.setColor(0xFF000000 | col);
			c.drawRect(1, 1, barlen, h - 1, p);
			p.setColor(0xFFFFFFFF);
			c.drawLine(barlen + 2, 1, barlen + 2, h, p);
			c.drawLine(1, h, barlen + 2, h, p);
		}

		if (txt != null && !txt.equals("")) {
			int[] wh = new int[12];
			if (border != null)
				wh = border.brd_whs;
			// Only setLnf sets style, so setLnf must run before any draw with a non-empty txt.
			int width = style.lnf_fontStringWidth(txt);
			// The label goes at the border's first two insets, which are zeros without a border.
			// It is drawn only if it fits in the filled length after the left inset and two
			// pixels.
			if (barlen - wh[0] - 2 > width)
				style.lnf_fontDrawString(c, lnf, false, txt, wh[0],
						wh[1], border);
		}
	}	

	public void appendChild(UIObject input) {
	}

	public void pack(int wx, int wy, int ww, int wh) {
		x(wx); y(wy);
	}

	public void unpack(int ww, int wh) {
	}

	public void x(int wx) {
		x = wx;
	}

	public int x() {
		return x;
	}

	public void y(int wy) {
		y = wy;
	}

	public int y() {
		return y;
	}

	public void h(int wh) {
	}

	public int h() {
		return h;
	}

	public void moveAll(int x, int y) {
		x(x() + x);
		y(y() + y);
	}

	public void w(int wh) {
	}

	public int w() {
		return w;
	}

	public int getPriority() {
		return 0;
	}

	public boolean isExpandable(boolean ver) {
		return false;
	}

	public void setParent(UIObject parent) {
	}

	public void setValue(String v) {
	}

	public String getValue() {
		return null;
	}

	public boolean select(boolean down, boolean action, UIObject source) {
		return action;
	}

	public void setImageData(int params, Bitmap image, int count, int interval, int imageId) {
	}

	public void setLnf(int lnf) {
		this.lnf = lnf;
		style = MIDClient.client.styles.get(new Integer(lnf));
		border = MIDClient.client.borders.get(new Integer(lnf));
	}

	public void removeChilds() {
	}

	public UIObject getParentView() {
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
