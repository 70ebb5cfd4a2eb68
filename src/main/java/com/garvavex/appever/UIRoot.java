/*
 * Hosts one child UIObject in a ViewGroup and sizes itself from it: pack clamps the offered width
 * to minW..maxW, packs the child at the origin, then shrinks to the child. Measuring and layout
 * use the stored x, y, w and h rather than the platform's specs. With paging on, scrolling onto an
 * exact multiple of the width runs onScrollCommand through MIDClient.client.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.Hashtable;
import java.util.Vector;

public class UIRoot extends ViewGroup implements UIObject {
	int x, y, w, h, lnf, fx, editorId;
	UIObject parent;
	Vector<UIObject> inputs = new Vector<UIObject>();
	private long objPtr;
	int minW, maxW;
    UIMapViewView mapViewView;
    MapParams mapParams;
    String name;
    Hashtable <String, UIObject> ntv;
	// paging mode, horizontal and vertical scrolling flags
	boolean paging, scrollLeftRight, scrollTopBottom;
	// onScrollCommand: command run when a page boundary is reached while scrolling
	String onScrollCommand, fxp;
	Hashtable <String, AsyncLoader> asyncLoaders;
    Hashtable <String, UIRoot> init;
	
	/**
	 * Only the horizontal scroll bar follows scrollLeftRight. onScrollCommand may contain "_num_",
	 * which is replaced with the page index when a page is reached.
	 */
	public UIRoot(Context context, int minW, int maxW, String name, boolean paging, String onScrollCommand, boolean scrollLeftRight, boolean scrollTopBottom) {
		super(context);
		this.minW = minW;
		this.maxW = maxW;
		this.name = name;
		this.paging = paging;
		this.onScrollCommand = onScrollCommand;
		this.scrollLeftRight = scrollLeftRight;
		this.scrollTopBottom = scrollTopBottom;
		setHorizontalScrollBarEnabled(scrollLeftRight);
		asyncLoaders = new Hashtable<String, AsyncLoader>();
		init = new Hashtable<String, UIRoot>();
	}
	
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		int scrollInd;
		
		if (paging && onScrollCommand != null && onScrollCommand.length() > 0) {
			// Fires only on an exact page boundary: with w() = 320, l = 640 gives page 2 and
			// "open_num_" becomes "open2", while l = 650 runs nothing.
			if (l % this.w() == 0) {
				scrollInd = l / this.w();
				String command = onScrollCommand;
				if (command.contains("_num_"))
					command = command.replace("_num_", "" + scrollInd);
				MIDClient.client.tryRunCommand(command);
			}
		}
	}
	
	/**
	 * Replaces any existing child. With layout params set, the child goes in at index 0 through
	 * addViewInLayout, which does not request a new layout; otherwise addView is used.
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
		removeAllViews();
		parent = null;
	}
	
	public void setLnf(int lnf) {
		this.lnf = lnf;
		// The background is the sixth bitmap of the Border registered under this lnf; if the
		// border, imUs or that entry is null, the background stays as it was.
		Border b = MIDClient.client.borders.get(new Integer(lnf));
		if (b != null && b.imUs != null && b.imUs[5] != null)
			setBackgroundDrawable(new BitmapDrawable(b.imUs[5]));
	}
	
	public void pack(int x, int y, int w, int h) {
		x(x);
		y(y);
		
		// Clamp example: with minW 100 and maxW 300, an offered width of 400 becomes 300.
		if (w > maxW)
			w = maxW;
		else if (w < minW)
			w = minW;
		
		if (inputs.size() > 0) {
			UIObject input = inputs.elementAt(0);
			input.pack(0, 0, w, h);
			// Shrink to the child only when it is narrower yet above minW: a child packed to 250
			// gives w 250, and one packed to 80 leaves w at 300. Height follows any smaller child
			// height.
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
			// The child gets its own size plus the change asked of the root: with root w 200,
			// child w 180 and a new w of 260, the child is unpacked to 240.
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
		if (vertical || maxW == Integer.MAX_VALUE)
			return true;
		else
			return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reports the size set by pack or unpack, not the size offered by the parent, and measures
		// the children with it.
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
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < inputs.size(); i++) {
			// UIFill and UISpace children get no layout call; every other child is placed at its
			// stored x and y with its stored size.
			if (inputs.elementAt(i) instanceof UIFill ||
				inputs.elementAt(i) instanceof UISpace)

				continue;

			View inp = (View)inputs.elementAt(i);
			UIObject inpo = (UIObject)inp;
			inp.layout(inpo.x(), inpo.y(), inpo.x() + inpo.w(), inpo.y() + inpo.h());
		}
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
