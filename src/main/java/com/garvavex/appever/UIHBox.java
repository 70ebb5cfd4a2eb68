/*
 * Lays out child UIObjects in a left-to-right row inside an Android ViewGroup, padded by the
 * border looked up from lnf. pack works through priorities from MIDClient.MAX_PRIORITY down to
 * MIN_PRIORITY: fixed-size children take width first, then expandable ones split what is left. It
 * then places every child in the row and sets its own size from the sum of their widths. unpack
 * later hands extra width to the same children and moves them again. onMeasure and onLayout copy
 * those packed sizes and positions into the Android views, and select carries press and release
 * state up to the parent and down to the children.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

public class UIHBox extends ViewGroup implements UIObject, View.OnTouchListener {
	/**
	 * 0 while pressed and -1 otherwise; set only by select.
	 */
	int selected;
	/**
	 * Backgrounds for the pressed (bgs) and normal (bgu) states, built in setLnf only when a
	 * border exists.
	 */
	BG bgs, bgu;
	String name;
	String action, focusAction;
	int x, y, w, h;
	/**
	 * Holds every child, including UIFill and UISpace, which take part in the size maths but never
	 * become Android views.
	 */
	Vector<UIObject> inputs = new Vector<UIObject>();
	int alignH;
	int lnf;
	UIObject parent;
	Border border;
	
    public UIHBox(Context context, int alignH, String name, String action, String focusAction) {
		super(context);
		this.alignH = alignH;
        this.name = name;
        selected = -1;
        this.setOnTouchListener(this);
        this.action = action;
        this.focusAction = focusAction;
	};
	
	public void appendChild(UIObject input) {
		inputs.add(input);
		// UIFill and UISpace are kept out of the view tree, and onMeasure and onLayout skip them
		// before casting to View.
		if( !(input instanceof UIFill) && !(input instanceof UISpace) ) {
			addView((View)input);
		}
	}
	
	/**
	 * Clears the children recursively before detaching them, so nested boxes and images release
	 * their own children too.
	 */
	public void removeChilds() {
		for(int i=0; i<inputs.size(); i++)
			inputs.elementAt(i).removeChilds();
		inputs.removeAllElements();
		removeAllViews();
		this.parent = null;
	}
	
	public void setLnf(int lnf) {
		this.lnf = lnf;
		// With no border for this lnf the backgrounds are left as they were. The ones built here
		// take the current w and h, and unpack resizes them later.
		border = MIDClient.client.borders.get(new Integer(lnf));
		if(border != null) {
			bgs = new BG(w, h, true, border);
			bgu = new BG(w, h, false, border);
			this.setBackgroundDrawable(bgu);
		}
	}
	
	public void pack(int x, int y, int w, int h) {
		x(x); y(y);

		// A missing border leaves an all-zero array, meaning no padding. Indices 0 to 3 act as the
		// left, top, right and bottom insets.
		Border b = MIDClient.client.borders.get(new Integer(lnf));
		int[] brd_whs = new int[12];
		if(b != null) brd_whs = b.brd_whs;
		
		w -= (brd_whs[0] + brd_whs[2]);
		h -= (brd_whs[1] + brd_whs[3]);

		int max_h = 0;
		// First pass packs only non-expandable children, so each takes its natural width out of
		// the space left over by higher priorities.
		for(int i=MIDClient.MAX_PRIORITY; i>=MIDClient.MIN_PRIORITY; i--) {
			int n = inputs.size();
			for(int i2=0; i2<n; i2++) {
				UIObject uio = inputs.elementAt(i2);
				boolean expandable = false;
				if(uio.getPriority() == i) {
					expandable = uio.isExpandable(false);
				}
				if(uio.getPriority() == i && !expandable) {
					uio.pack(0, 0, w, h);
					// The width left is clamped at 0, so when space runs out, lower-priority
					// children are packed with no width to spare.
					w = Math.max(0, w - uio.w());
					if(max_h < uio.h()) max_h = uio.h();
				}
			}
		}
		for(int i=MIDClient.MAX_PRIORITY; i>=MIDClient.MIN_PRIORITY; i--) {
			// exps falls by one after each expandable child, so the width left is shared out. With
			// 300 left and 3 expandables, each is offered 100, and any width a child leaves unused
			// goes to the ones after it.
			int exps = countExpandables(i, false);
			int n = inputs.size();
			for(int i2=0; i2<n; i2++) {
				UIObject uio = inputs.elementAt(i2);
				boolean expandable = false;
				if(uio.getPriority() == i) {
					expandable = uio.isExpandable(false);
				}				
				if(uio.getPriority() == i && expandable) {
					uio.pack(0, 0, w/exps, h);
					exps--;		
					w = Math.max(0, w - uio.w());
					if(max_h < uio.h()) max_h = uio.h();
				}
			}
		}

		int x1 = brd_whs[0];
		int y1 = brd_whs[1];
		for(int i=0, n=inputs.size(); i<n; i++) {
			UIObject uio = inputs.elementAt(i);
			// Children were packed at (0,0), so this offset becomes their position in the box.
			// With max_h 40 and a child 20 high, alignH 0, 1 and 2 put it 0, 10 and 20 below the
			// top inset.
			uio.moveAll(x1, y1 + this.alignH * (max_h - uio.h()) / 2);
			x1 += uio.w();
		}

		// The final width is the sum of the child widths plus the insets, not the width that was
		// offered.
		w(x1 + brd_whs[2]);
		h(brd_whs[1] + max_h + brd_whs[3]);
	}
	
	public void unpack(int w, int h) {
		Border b = MIDClient.client.borders.get(new Integer(lnf));
		int[] brd_whs = new int[12];
		if(b != null) brd_whs = b.brd_whs;
		
		// Extra width to hand out, measured against the whole packed width. Only the height has
		// the insets taken off.
		int missing_x = w - w();
		h -= (brd_whs[1] + brd_whs[3]);

		int max_h = 0;
		for(int i=MIDClient.MAX_PRIORITY; i>=MIDClient.MIN_PRIORITY; i--) {
			int exps = countExpandables(i, false);
			for(int i2=0, n=inputs.size(); i2<n; i2++) {
				UIObject uio = inputs.elementAt(i2);
				if(uio.getPriority() == i) {
					int w1 = uio.w();
					if(!uio.isExpandable(false))
						uio.unpack(uio.w() + missing_x, h);
					else {
						// An expandable child is offered its share of what is still missing. With
						// 60 missing and two expandables, the first gets +30 and the second the 30
						// left. A fixed child is offered all of it.
						uio.unpack(w1 + missing_x / exps, h);
						exps--;
					}
					// Only the growth a child actually took is removed from missing_x.
					missing_x -= (uio.w() - w1);
					if(max_h < uio.h()) max_h = uio.h();
				}
			}
		}
		
		int x1 = brd_whs[0];
		int y1 = brd_whs[1];
		for(int i=0, n=inputs.size(); i<n; i++) {
			UIObject uio = inputs.elementAt(i);
			// Children already have positions from pack, so only the difference is passed to
			// moveAll.
			uio.moveAll(x1 - uio.x(), y1 + this.alignH * (max_h - uio.h()) / 2 - uio.y());
			x1 += uio.w();
		}

		w(x1 + brd_whs[2]);
		h(brd_whs[1] + max_h + brd_whs[3]);
		// Brings the state backgrounds up to the new size, so they cover the whole box after
		// unpack.
		if (b != null && bgs != null && bgu != null)
		{
			bgs.w = w();
			bgs.h = h();
			bgu.w = w();
			bgu.h = h();
		}
	}

	public void x(int x) { this.x = x; }
	public int x() { return x; }

	public void y(int y) { this.y = y; }
	public int y() { return y; }

	public void h(int h) { this.h = h; }
	public int h() { return h; }

	public void w(int w) { this.w = w; }
	public int w() { return w; }
	
	public int getPriority() { return 1; }
	/**
	 * Counts only children of positive priority, so a box holding only fixed children keeps its
	 * packed width.
	 */
	public boolean isExpandable(boolean vertical) {
		for(int i=0, n=inputs.size(); i<n; i++)
			if(inputs.elementAt(i).getPriority() > 0 && inputs.elementAt(i).isExpandable(vertical)) return true;
		return false;
	}
	public int countExpandables(int priority, boolean vertical) {
		int cnt = 0;
		for(int i=0, n=inputs.size(); i<n; i++) {
			UIObject uio = inputs.elementAt(i);
			if(uio.getPriority() == priority && uio.isExpandable(vertical)) cnt++;
		}
		return cnt;
	}
	
	public void moveAll(int offX, int offY) {
		x(x() + offX);
		y(y() + offY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reports the packed size whatever the specs ask for. A UIMapView is measured again only
		// when its sizeUpdatedSinceLastCenter flag is set, and onLayout clears that flag, so
		// measure has to run before layout.
		setMeasuredDimension(w(), h());
		for(int i=0; i<inputs.size(); i++) {
			if(inputs.elementAt(i) instanceof UIMapView)
			{
				if(((UIMapView)inputs.elementAt(i)).sizeUpdatedSinceLastCenter)
					((View)inputs.elementAt(i)).measure(w(), h());
			}
			else if(!(inputs.elementAt(i) instanceof UIFill) && !(inputs.elementAt(i) instanceof UISpace))
				((View)inputs.elementAt(i)).measure(w(), h());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions come from pack and unpack, relative to this box.
		for(int i=0; i<inputs.size(); i++) {
			UIObject uio = inputs.elementAt(i);
			if(uio instanceof UIMapView)
			{
				if(((UIMapView)uio).sizeUpdatedSinceLastCenter)
				{
					((View)uio).layout(uio.x(), uio.y(), uio.x() + uio.w(), uio.y() + uio.h());
					((UIMapView)uio).sizeUpdatedSinceLastCenter = false;
				}
			}
			else if(!(uio instanceof UIFill) && !(uio instanceof UISpace))
			{
				((View)uio).layout(uio.x(), uio.y(), uio.x() + uio.w(), uio.y() + uio.h());
			}
		}
	}
		
	public void setValue(String text) {
		//not used
	}
	
	public boolean select(boolean state, boolean doAction, UIObject src) {
		// A null src means the touch began on this view. If the box has a command, it becomes the
		// source itself.
		boolean hasAction = focusAction != null || action != null;
		if(src == null && hasAction) src = this;
		//send select
		if(parent != null && src != parent) {
			if(src != null)
				parent.select(state, doAction, this);
			else
				parent.select(state, doAction, null);
		}

		if(src != null && (src == parent || hasAction || doAction || !state)) {
			if(state) {
				if(doAction) {
					if(focusAction != null) {
						doAction = true;
						MIDClient.client.tryRunCommand(focusAction);
					}
					//selected
					if(bgs != null && src != null) this.setBackgroundDrawable(bgs);
					selected = 0;
				}
			} else {
				//deselected
				if(doAction && action != null && src != parent && src != null) MIDClient.client.tryRunCommand(action);
				if(bgu != null) this.setBackgroundDrawable(bgu);
				selected = -1;
			}
		}
		//relay to children and let them do the actions
		if(hasAction || (parent != null && src == parent)) {
			for(int i=0; i<inputs.size(); i++) {
				UIObject uio = inputs.elementAt(i);
				uio.select(state, doAction, this);
			}
		}
		return doAction;
	}
	
	//parent child model
	public void setParent(UIObject parent) {
		this.parent = parent;
	}
	
	public void setImageData(int params, Bitmap imageData, int count, int interval, int imageId) {
		//not applicable
	}

	/**
	 * Press selects and runs focusAction, release deselects and runs action, and cancel or outside
	 * deselects without a command. Other events return false so they are not consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
        if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            select(true, true, null);
        } else if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
           select(false, true, this);        	            	
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_OUTSIDE) {
            select(false, false, this);        	        	
           } else
        	   return false;
        return true;
	}

	public UIObject getParentView()	{
		return parent;
	}

	public String getValue() {
		return null;
	}
	
	/**
	 * Stored and returned as given; nothing in this class reads it.
	 */
	private long objPtr;
	public void setObjPtr(long objPtr) { this.objPtr = objPtr; }
	public long getObjPtr() { return objPtr; }
	public void reset() {
		for(int i=0; i<inputs.size(); i++)
			inputs.elementAt(i).reset();		
	}
}
