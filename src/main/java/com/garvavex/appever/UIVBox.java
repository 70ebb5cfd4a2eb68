/*
 * Lays out its children in one column and handles touch selection for the group. pack first sizes
 * the children that don't expand, then splits the leftover height among the expandable ones, in
 * both passes from the highest priority down. It then stacks every child below the top inset and
 * places it horizontally by alignH, and unpack later grows the same children into extra height.
 * onMeasure and onLayout pass each child's stored x, y, w and h to Android, while select spreads
 * selection up to the parent and down to the children, driven by onTouch.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

public class UIVBox extends ViewGroup implements UIObject, View.OnTouchListener
{
	/**
	 * Every child in insertion order, including UIFill and UISpace; layout, select and reset walk
	 * this list, whereas the ViewGroup's own children leave the fillers out.
	 */
	Vector<UIObject> inputs = new Vector<UIObject>();
	int x;
	int y;
	int w;
	int h;
	/**
	 * Used as a multiplier on half the spare width, so 0 aligns left, 1 centers and 2 aligns
	 * right.
	 */
	int alignH;
	Border border;
	UIObject parent;
	String name;
	String action;
	String focusAction;
	/**
	 * Both are built by setLnf only when a border exists, so they stay null otherwise and select
	 * then leaves the background alone.
	 */
	BG backgroundSelected; 
	BG backgroundUnselected;
	int lookAndFeel;
	/**
	 * Set to 0 by a running select and to -1 by a deselect.
	 */
	int selected = -1;
	private long objPtr;

	public UIVBox(Context context, int alignH, String objName, String action, String focusAction)
	{
		super(context);
		this.alignH = alignH;
		this.name = objName;
		setOnTouchListener(this);
		this.action = action;
		this.focusAction = focusAction;
	}

	public void appendChild(UIObject uiObject)
	{
		inputs.add(uiObject);
		// Fillers only take up space in the layout; they are not Views, so adding them would fail
		// the cast.
		if (!(uiObject instanceof UIFill) && !(uiObject instanceof UISpace)) {
			addView((View)uiObject);
		}		
	}

	public void removeChilds() 
	{
		// Clears the whole subtree before this box drops its own children and its parent link.
		for(int i = 0 ; i < inputs.size(); ++ i) {
			UIObject currObj = inputs.elementAt(i);
			currObj.removeChilds();
		}
		inputs.removeAllElements();
		removeAllViews();
		parent = null;
	}

	public void setLnf(int iLnf)
	{
		lookAndFeel = iLnf;
		border = MIDClient.client.borders.get(new Integer(iLnf));
		if (border != null)
		{
			// Both backgrounds take the current w and h; unpack later resizes them to the final
			// box size.
			backgroundSelected = new BG(w,h, true, border);
			backgroundUnselected = new BG(w, h, false, border);
			setBackgroundDrawable(backgroundUnselected);
		}	
	}

	public void pack(int x, int y, int width, int height)
	{
		x(x);
		y(y);
		Border border = MIDClient.client.borders.get(new Integer(lookAndFeel));
		// With no border for this look and feel the insets stay zero.
		int wh[] = new int[12];
		if (border != null) {
			wh = border.brd_whs;
		}
		// wh[0] and wh[2] are taken off the width, and wh[1] and wh[3] off the height, before any
		// child is sized.
		int remainingWidth = width - wh[0] - wh[2];
		int remainingHeight = height - wh[1] - wh[3];
		int maxWidth = 0;
		int startX, startY;
		int remainingExpand;
		UIObject currObj;
		// First pass: children that don't expand, highest priority first, each getting whatever
		// height is still left.
		for (int currPri = MIDClient.MAX_PRIORITY; currPri >= MIDClient.MIN_PRIORITY; --currPri)
		{
			int size = inputs.size();
			for (int i = 0; i < size; ++i) {
				boolean exp = false;
				currObj = inputs.elementAt(i);
				if (currObj.getPriority() == currPri) {
					exp = currObj.isExpandable(true);
				}
				if (currObj.getPriority() == currPri && !exp) {
					// Children are packed at 0,0 and moved into place only after all sizes are
					// known.
					currObj.pack(0, 0, remainingWidth, remainingHeight);
					remainingHeight = Math.max(0, remainingHeight
							- currObj.h());
					if (maxWidth < currObj.w()) {
						maxWidth = currObj.w();
					}
				}
			}
		}
		// Second pass: expandable children share what is left; the count is made with the same
		// test, so the divisor is at least 1 whenever it is used.
		for (int currPri = MIDClient.MAX_PRIORITY; currPri >= MIDClient.MIN_PRIORITY; --currPri)
		{
			remainingExpand = countExpandables(currPri, true);
			int vSize = inputs.size();
			for (int i = 0; i < vSize; ++i) {
				boolean exp = false;
				currObj = inputs.elementAt(i);
				if (currObj.getPriority() == currPri) {
					exp = currObj.isExpandable(true);
				}
				if (currObj.getPriority() == currPri && exp) {
					// With 300 left and 3 expandables, the first child is offered 100; if it takes
					// 100, the next is offered 200 / 2 = 100.
					currObj.pack(0, 0, remainingWidth, remainingHeight/ remainingExpand);
					remainingExpand -= 1;
					remainingHeight = Math.max(0, remainingHeight - currObj.h());
					if (maxWidth < currObj.w()) {
						maxWidth = currObj.w();
					}
				}
			}
		}
		startX = wh[0];
		startY = wh[1];
		int vSize = inputs.size();
		for (int i = 0; i < vSize; ++i)
		{
			currObj = inputs.elementAt(i);
			// With maxWidth 100, a 40-wide child and alignH 1, the child lands 30 right of the
			// left inset.
			currObj.moveAll(startX + alignH * (maxWidth - currObj.w()) / 2,
					startY);
			startY += currObj.h();
		}
		int totalHeight = startY + wh[3];
		w(wh[0] + maxWidth + wh[2]);
		h(totalHeight);
	}

	public void unpack(int width, int height) 
	{
		int h1;
		int i;
		int vSize;
		int maxWidth = 0;
		int startX;
		int remainingExpand;
		int remainingHeight = 0;
		int remainingWidth;
		Border border = MIDClient.client.borders.get(new Integer(lookAndFeel));
		int wh[] = new int[12];
		if (border != null) {
			wh = border.brd_whs;
		}
		// Only the height beyond what pack already gave is handed out here.
		remainingHeight = height - h();
		remainingWidth = width - wh[0] - wh[2];
		UIObject currObj;
		int currPri = MIDClient.MAX_PRIORITY;
		for (; currPri >= MIDClient.MIN_PRIORITY; currPri--) 
		{
			remainingExpand = countExpandables(currPri, true);
			vSize = inputs.size();
			for (i = 0; i < vSize; ++i) {
				currObj = inputs.elementAt(i);
				if (currObj.getPriority() == currPri) {
					h1 = currObj.h();					
					if (!currObj.isExpandable(true)) {
						// A child that doesn't expand is offered all the extra height, and only
						// what it actually grows by is taken from the pool.
						currObj.unpack(remainingWidth, currObj.h() + remainingHeight);
					} else {
						currObj.unpack(remainingWidth, h1 + remainingHeight/ remainingExpand);
						remainingExpand -= 1;
					}
					remainingHeight -= currObj.h() - h1;
					if (maxWidth < currObj.w())
						maxWidth = currObj.w();	
				}
			}
		}
		startX = wh[0];
		h1 = wh[1];
		for (i = 0; i < inputs.size(); ++i) {
			currObj = inputs.elementAt(i);
			// Children already have positions, so the offset is the target minus their current x
			// and y.
			currObj.moveAll(startX + alignH * (maxWidth - currObj.w()) / 2 - currObj.x(), h1 - currObj.y());
			h1 += currObj.h();
		}
		h1 += wh[3];
		w(wh[0] + maxWidth + wh[2]);
		h(h1);
		// Keeps the backgrounds matched to the box after it resizes.
		if (border != null) {
			if (backgroundSelected != null && backgroundUnselected != null) {
				backgroundSelected.w = w();
				backgroundSelected.h = h();
				backgroundUnselected.w = w();
				backgroundUnselected.h = h();

			}
		}
	}

	public void x(int iX)
	{
		x=iX;
	}

	public int x()
	{
		return x;
	}

	public void y(int iY)
	{
		y=iY;
	}

	public int y()
	{
		return y;
	}

	public void h(int iH)
	{
		h=iH;
	}

	public int h()
	{
		return h;
	}

	public void w(int iW)
	{
		w=iW;
	}

	public int w()
	{
		return w;
	}

	public int getPriority()
	{
		return 1;
	}

	public boolean isExpandable(boolean vertical)
	{
		int size = inputs.size();
		for (int i = 0; i < size; i++) {
			// Children with priority 0 or less are ignored, so only prioritized children can make
			// the box expandable.
			if (inputs.elementAt(i).getPriority() > 0 && inputs.elementAt(i).isExpandable(vertical))
				return true;
		}
		return false;
	}

	public int countExpandables(int priority, boolean dir) {
		int size = inputs.size();
		int expandables = 0;
		for (int i = 0; i < size; ++i) {

			UIObject input = inputs.elementAt(i);
			if (input.getPriority() == priority && input.isExpandable(dir)) {
				++expandables;
			}
		}
		return expandables;
	}

	public void moveAll(int offX, int offY)
	{
		x(x()+offX);
		y(y()+offY);
	}	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{	
		// The box reports its packed size regardless of the specs it is offered.
		setMeasuredDimension(w(), h());				
		for (int i = 0; i < inputs.size(); i++) {
			if (inputs.elementAt(i) instanceof UIMapView) {
				UIMapView mapv = (UIMapView)inputs.elementAt(i);
				// A map view is measured only after its size has changed since it was last
				// centered.
				if (mapv.sizeUpdatedSinceLastCenter) {
					View v = (View)inputs.elementAt(i); 		    		
		    		v.measure(w(),h());
				}
			} else if (!(inputs.elementAt(i) instanceof UIFill || inputs.elementAt(i) instanceof UISpace)) {
				View v = (View)inputs.elementAt(i); 		    		
	    		v.measure(w(),h());
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{				    	
		for (int i = 0; i < inputs.size(); i++) {
			UIObject obj = inputs.elementAt(i);
			if (obj instanceof UIMapView) {
				UIMapView mapv = (UIMapView)obj;
				if (mapv.sizeUpdatedSinceLastCenter) {
					View v = (View)obj; 		    		
		    		v.layout(obj.x(), obj.y(), obj.x() + obj.w(), obj.y()+obj.h());
		    		// Clearing the flag here means the next layout pass skips the map view until
		    		// its size changes again.
		    		mapv.sizeUpdatedSinceLastCenter = false;
				}
			} else if (!(obj instanceof UIFill || obj instanceof UISpace)) {
				View v = (View)obj; 		    		
	    		v.layout(obj.x(), obj.y(), obj.x() + obj.w(), obj.y()+obj.h());
			}
	    }
	}
	
	public void setValue(String value) {};

	public boolean select(boolean sel, boolean run, UIObject source)
	{
		// A box with an action or a focus action treats a select with no source as its own.
		boolean focusSelect = focusAction != null || action != null;
		boolean localSelect = source == null && focusSelect;
		boolean handled = run;
		if (localSelect) 
			source = this;
		// A select that came from the parent is not sent back up, which stops the recursion.
		if (parent != null && source != parent) 
		{
			if (source != null)
				parent.select(sel, run, this);
			else 
				parent.select(sel, run, null);
		}
		// Without actions, this box reacts to a select only when it came from the parent, is
		// running, or is a deselect.
		if (source != null && (source == parent || focusSelect || run || !sel)) {
			if (sel) {
				if (run) {
					if (focusAction != null) {
						handled = true;
						MIDClient.client.tryRunCommand(focusAction);
					}
					if (backgroundSelected != null && source != null) {
						setBackgroundDrawable(backgroundSelected);
					}
					selected = 0;
				}
			} else {
				// The action runs only on a running deselect that came from this box, such as a
				// touch release.
				if (run && action != null && source != parent && source != null) {
					MIDClient.client.tryRunCommand(action);
				}
				if (backgroundUnselected != null) {
					setBackgroundDrawable(backgroundUnselected);
				}
				selected = -1;
			}
			// Children receive this box as source, so they react as to their parent and don't pass
			// it back up.
			if (focusSelect || (parent != null && source == parent)) {
				for (int i = 0; i < inputs.size(); i++) {
					UIObject currObj = inputs.elementAt(i);
					currObj.select(sel, run, this);
				}
			}
		}
		return handled; 
	}

	public void setParent(UIObject p)
	{
		parent = p;
	}

	public void setImageData(int params, Bitmap image, int count, int interval, int imageId) {};

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean handled = true;
	    switch (event.getAction()&MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        {
    		// A press reaches select with no source, so the box claims it only if it has an
    		// action.
    		select(true, true, null);
	        break;
	    }
	    case MotionEvent.ACTION_UP:
        {
    		select(false, true, this);
	        break;
        }
	    case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_CANCEL:
        	// Cancel and outside events deselect without running any action and leave the event
        	// unhandled.
        	select(false, false, this);
        	handled = false;
	        break;
	    default:
	    	handled = false;
	    	break;
	    }
        return handled;
	}

	@Override
	public UIObject getParentView() 
	{
		return parent;
	}

	@Override
	public String getValue() 
	{
		return null;
	}

	@Override
	public void setObjPtr(long objPtr) 
	{
		this.objPtr = objPtr;
	}

	@Override
	public long getObjPtr() 
	{
		return objPtr;
	}

	@Override
	public void reset() 
	{
		// Resets reach the whole subtree through inputs, fillers included.
		for(int i = 0 ; i < inputs.size(); ++ i) {
			UIObject currObj = inputs.elementAt(i);
			currObj.reset();
		}
	}
}
