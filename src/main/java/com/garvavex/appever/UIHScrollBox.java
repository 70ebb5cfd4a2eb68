/*
 * Wraps a single content UIObject in a HorizontalScrollView, keeping its own width between minW
 * and maxW. pack sizes the first child at the clamped size and shrinks the box to that child when
 * the child is smaller. unpack passes on to the child whatever the box grows by. With paging on,
 * releasing a touch snaps to a page, and landing on a page boundary runs onScrollCommand.
 * Scrolling itself, and where the content sits inside the scroll area, are left to
 * HorizontalScrollView.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.Hashtable;
import java.util.Vector;

public class UIHScrollBox extends HorizontalScrollView implements UIObject {
	String name;
	boolean paging;
	int lnf;
	int editorId;
	int fx, x, y, w, h;
	String fxp;
	int minW, maxW;
	Vector<UIObject> inputs = new Vector<UIObject>();
	String onScrollCommand;
	UIObject parent;
	boolean scrollLeftRight, scrollTopBottom;

    public UIHScrollBox(Context context, int minW, int maxW, String name, boolean paging, String onScrollCommand, boolean scrollLeftRight, boolean scrollTopBottom) {
		super(context);
		this.minW = minW;
		this.maxW = maxW;
        this.name = name;
        this.paging = paging;
        this.onScrollCommand = onScrollCommand;
        this.scrollLeftRight = scrollLeftRight;
        this.scrollTopBottom = scrollTopBottom;
        
        // The horizontal scrollbar is shown only when scrollLeftRight is set.
        this.setHorizontalScrollBarEnabled(scrollLeftRight);
        
        this.asyncLoaders = new Hashtable<String, AsyncLoader>();
    	this.init = new Hashtable<String, UIObject>();      
	}

    public boolean onTouchEvent(MotionEvent ev)
    {
    	boolean retVal = true;
    	// With paging on, release events never reach the superclass. Instead the view snaps to the
    	// nearest multiple of w: with w 320, scrollX 500 snaps to 640 and 400 snaps to 320. w must
    	// not be 0.
    	if (paging && ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP ||
    			(ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL ||
    			(ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_OUTSIDE))
    	{
    		// snap to the nearest page
    		int scrollX = getScrollX();
    		int xdiff = scrollX % w();
    		if(xdiff < w()/2)
    			scrollX -= xdiff;
    		else
    			scrollX += w()-xdiff;
    		this.smoothScrollTo(scrollX, 0);
    	}
    	else
    		retVal = super.onTouchEvent(ev);
    	return retVal;
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
    	// onScrollCommand runs only when paging is on and the offset lands exactly on a page
    	// boundary. "_num_" becomes the page index, so l 640 with w 320 gives 2.
    	if(paging && onScrollCommand != null && onScrollCommand.length() > 0 && l % w() == 0)
    	{
    		int scrnNum = l/w();
    		String command = onScrollCommand;
    		if(command.contains("_num_"))
    		{
    			command = command.replace("_num_", "" + scrnNum);
    		}
    		MIDClient.client.tryRunCommand(command);
    	}
    }
    
	/**
	 * Unlike UIHBox, every child becomes a view. HorizontalScrollView accepts only one direct
	 * child, so a second appendChild throws in addView.
	 */
	public void appendChild(UIObject input) {
		inputs.add(input);
		addView((View)input);
	}
	
	public void removeChilds() {
		inputs.removeAllElements();
		removeAllViews();
		this.parent = null;
	}
	
	public void setLnf(int lnf) {
		this.lnf = lnf;
		Border b = MIDClient.client.borders.get(new Integer(lnf));
		if(b != null && b.imUs != null) {
			if(b.imUs[5] != null) this.setBackgroundDrawable( new BitmapDrawable( b.imUs[5] ));
		}
	}
	
	public void pack(int x, int y, int w, int h) {
		x(x); y(y);
		
		//w,h
		if(w > maxW) w = maxW; else if(w < minW) w = minW;
		if(inputs.size() > 0) {
			UIObject uio = inputs.elementAt(0);
			uio.pack(0, 0, w, h);
			// The box shrinks to its child only when the child is narrower than the offer but
			// wider than minW. With an offer of 300, a 200-wide child gives 200, but an 80-wide
			// child with minW 100 leaves the box at 300.
			if(uio.w() < w && uio.w() > minW) w = uio.w();
			if(uio.h() < h) h = uio.h();
		}
		
		w(w); h(h);
	}
	
	public void unpack(int w, int h) {
		if(inputs.size() > 0) {
			UIObject uio = inputs.elementAt(0);
			// The child grows by the same amount this box grows, worked out against the old w()
			// and h() before they change. No minW or maxW clamp is applied here.
			uio.unpack(uio.w() + w - w(), uio.h() + h - h());
			if(uio.w() < w && uio.w() > minW) w = uio.w();
			if(uio.h() < h) h = uio.h();
		}
		
		w(w); h(h);
	}

	public void x(int x) { this.x = x; }
	public int x() { return x; }

	public void y(int y) { this.y = y; }
	public int y() { return y; }

	public void h(int h) { this.h = h; }
	public int h() { return h; }

	public void w(int w) { this.w = w; }
	public int w() { return w; }
	
	public void moveAll(int offX, int offY) {
		x(x() + offX);
		y(y() + offY);
	}

	public int getPriority() { return 1; }
	/**
	 * Always expandable vertically, and horizontally only when maxW is Integer.MAX_VALUE.
	 */
	public boolean isExpandable(boolean vertical) { return vertical || this.maxW == Integer.MAX_VALUE; }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(w(), h());
		for(int i=0; i<inputs.size(); i++) {
			((View)inputs.elementAt(i)).measure(w(), h());
		}
		// When the view children and inputs differ in count, the first view child is measured
		// directly as well. This needs at least one view child to exist.
		if(inputs.size() != this.getChildCount())
		{
			this.getChildAt(0).measure(w(), h());			
		}

	}

	public void setValue(String text) {
		//not applicable
	}

	/**
	 * Nothing is forwarded to the parent or to the content, so selection stops at this box.
	 */
	public boolean select(boolean state, boolean doAction, UIObject src) {
		//not applicable
		return doAction;
	}

	public void setParent(UIObject parent) {
		this.parent = parent;
	}
	
	public void setImageData(int params, Bitmap imageData, int count, int interval, int imageId) {
		//not applicable
	}

	Hashtable<String, AsyncLoader> asyncLoaders;
	Hashtable<String, UIObject> ntv;
	Hashtable<String, UIObject> init;
	
	public UIObject getParentView()	{
		return parent;
	}

	public String getValue() {
		return null;
	}
	
	private long objPtr;
	public void setObjPtr(long objPtr) { this.objPtr = objPtr; }
	public long getObjPtr() { return this.objPtr; }
	public void reset() {
		for(int i=0; i<inputs.size(); i++)
			inputs.elementAt(i).reset();		
	}

}
