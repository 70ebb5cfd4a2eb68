/*
 * Stacks child objects top to bottom in one column inside an optional border, sizes them by
 * priority, and runs its focus and release commands on touch. appendChild records every child for
 * layout but attaches only real views, so UIFill and UISpace take space without being added to the
 * view tree. pack and unpack set each child's size and absolute position, and onMeasure and
 * onLayout then pass them to Android. Touch events go through select, which also forwards to the
 * parent.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

public class UIGrid extends ViewGroup implements UIObject,
		View.OnTouchListener {
	int alignH, lnf;
	Vector<UIObject> inputs = new Vector<UIObject>();
	UIObject parent;
	String name, action, focusAction;
	Border border;
	BG bgs;
	BG bgu;
	int x, y, w, h;
	/**
	 * This is -1 when not selected, and 0 after a selecting call with run set.
	 */
	int selected;

	public UIGrid(Context context, int alignH, String name, String action,
			String focusAction) {
		super(context);
		this.alignH = alignH;
		this.name = name;
		this.action = action;
		setOnTouchListener(this);
		this.focusAction = focusAction;
		selected = -1;
	}

	public void appendChild(UIObject input) {
		inputs.add(input);
		if (!(input instanceof UIFill)
				&& !(input instanceof UISpace)) {
			addViewInLayout((View) input, getChildCount(),
					getLayoutParams(), true);
		}
	}

	public void removeChilds() {
		for (int i = 0; i < inputs.size(); i++)
			inputs.elementAt(i).removeChilds();
		inputs.removeAllElements();
		removeAllViews();
		parent = null;
	}

	public void setLnf(int lnf) {
		this.lnf = lnf;
		border = MIDClient.client.borders.get(new Integer(lnf));
		if (border != null) {
			// Both backgrounds are sized from the current w and h, and unpack later updates them
			// to the final size.
			bgs = new BG(w, h, true, border);
			bgu = new BG(w, h, false, border);

			setBackgroundDrawable(bgu);
		}		
	}

	public void pack(int wx, int wy, int ww, int wh) {
		x(wx);
		y(wy);

		Border border = MIDClient.client.borders.get(new Integer(lnf));
		int[] brd_whs = new int[12];
		if (border != null)
			brd_whs = border.brd_whs;
		// Without a border, brd_whs stays all zeros. Entries 0 and 2 come off the width, and
		// entries 1 and 3 come off the height.
		int extraW = ww - brd_whs[0] - brd_whs[2];
		int extraH = wh - brd_whs[1] - brd_whs[3];

		// fixed-height children first, then the remaining height is shared among expandable ones
		int maxW = 0;
		// Priorities run from MAX down, so higher-priority children claim height first. Each child
		// is offered whatever height is left, and the remainder never drops below zero.
		for (int currPri = MIDClient.MAX_PRIORITY; currPri >= MIDClient.MIN_PRIORITY; currPri--) {
			for (int i = 0, n = inputs.size(); i < n; i++) {
				UIObject input = inputs.elementAt(i);
				boolean inputExpandableVer = input.getPriority() == currPri ? input
						.isExpandable(true)
						: false;
				if (input.getPriority() == currPri && !inputExpandableVer) {
					input.pack(0, 0, extraW, extraH);
					extraH = Math.max(0, extraH - input.h());
					if (maxW < input.w())
						maxW = input.w();
				}
			}
		}
		for (int currPri = MIDClient.MAX_PRIORITY; currPri >= MIDClient.MIN_PRIORITY; currPri--) {
			int expandablesVer = countExpandables(currPri, true);
			for (int i = 0, n = inputs.size(); i < n; i++) {
				UIObject input = inputs.elementAt(i);
				boolean inputExpandableVer = input.getPriority() == currPri ? input
						.isExpandable(true)
						: false;
				if (input.getPriority() == currPri && inputExpandableVer) {
					// The remaining height is split evenly over the expandables not yet packed.
					// With 90 left and three expandables each taking their share, they get 90/3,
					// 60/2 and 30/1. The divisor is at least 1 here because this child was itself
					// counted.
					input.pack(0, 0, extraW, extraH / expandablesVer);
					expandablesVer--;
					extraH = Math.max(0, extraH - input.h());
					if (maxW < input.w())
						maxW = input.w();
				}
			}
		}

		int startX = brd_whs[0];
		int currY = brd_whs[1];
		for (int i = 0, n = inputs.size(); i < n; i++) {
			UIObject input = inputs.elementAt(i);
			// Children were packed at 0,0, so this move sets their absolute position. alignH 0
			// keeps them at the left inset, 1 centres them (maxW 100 and a child width of 60 give
			// 20), and 2 aligns them right.
			input.moveAll(alignH * (maxW - input.w()) / 2 + startX, currY);
			currY += input.h();
		}
		currY += brd_whs[3];

		w(brd_whs[0] + maxW + brd_whs[2]);
		h(currY);
	}

	public void unpack(int ww, int wh) {
		Border border = MIDClient.client.borders.get(new Integer(lnf));
		int[] brd_whs = new int[12];
		if (border != null)
			brd_whs = border.brd_whs;
		// This is the height to hand out beyond the current packed height, and it is negative when
		// the grid is offered less.
		int deltaH = wh - h();
		int extraW = ww - brd_whs[0] - brd_whs[2];

		int maxW = 0;
		for (int currPri = MIDClient.MAX_PRIORITY; currPri >= MIDClient.MIN_PRIORITY; currPri--) {
			int expandablesVer = countExpandables(currPri, true);
			for (int i = 0, n = inputs.size(); i < n; i++) {
				UIObject input = inputs.elementAt(i);
				if (input.getPriority() == currPri) {
					int oldH = input.h();
					if (!input.isExpandable(true))
						input.unpack(extraW, input.h() + deltaH);
					else {
						// deltaH then drops by what each child actually grew, so later children
						// get only what is still unused.
						input.unpack(extraW, oldH + deltaH / expandablesVer);
						expandablesVer--;
					}
					deltaH -= input.h() - oldH;
					if (maxW < input.w())
						maxW = input.w();
				}
			}
		}

		int startX = brd_whs[0];
		int currY = brd_whs[1];
		for (int i = 0, n = inputs.size(); i < n; i++) {
			UIObject input = inputs.elementAt(i);
			// Subtracting the current position makes the move absolute, since children already
			// carry positions from pack.
			input.moveAll(alignH * (maxW - input.w()) / 2 + startX
					- input.x(), currY - input.y());
			currY += input.h();
		}
		currY += brd_whs[3];

		w(brd_whs[0] + maxW + brd_whs[2]);
		h(currY);

		if (border != null)
			if (bgs != null && bgu != null) {
				bgs.w = w();
				bgs.h = h();
				bgu.w = w();
				bgu.h = h();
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

	public int getPriority() {
		return 1;
	}

	/**
	 * The grid can stretch in a direction when any child of priority above 0 can.
	 */
	public boolean isExpandable(boolean ver) {
		for (int i = 0, n = inputs.size(); i < n; i++) {
			if (inputs.elementAt(i).getPriority() > 0
					&& inputs.elementAt(i).isExpandable(ver))
				return true;
		}
		return false;
	}

	public int countExpandables(int pr, boolean ver) {
		int result = 0;
		for (int i = 0, n = inputs.size(); i < n; i++) {
			UIObject input = inputs.elementAt(i);
			if (input.getPriority() == pr && input.isExpandable(ver))
				result++;
		}
		return result;
	}

	public void moveAll(int dx, int dy) {
		x(x() + dx);
		y(y() + dy);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(w(), h());

		for (int i = 0; i < inputs.size(); i++) {
			((View) inputs.elementAt(i)).measure(w(), h());
		}
	}

	protected void onLayout(boolean c, int wx, int wy, int ww, int wh) {

		// The bounds passed in are ignored, and each child is placed at the position and size set
		// by pack or unpack.
		for (int i = 0; i < inputs.size(); i++) {
			UIObject input = inputs.elementAt(i);

			((View) input).layout(input.x(), input.y(), input.x()
					+ input.w(), input.y() + input.h());
		}
	}

	public void setValue(String v) {
	}

	public String getValue() {
		return null;
	}

	public boolean select(boolean sel, boolean run, UIObject source) {
		boolean own = run;

		// Forwarding is skipped when the parent is the source, so a call coming down from the
		// parent is not sent back up.
		if (parent != null)
			if (source != parent)
				parent.select(sel, run, source);

		if (sel) {
			// Any configured command forces run on, so selecting such a grid switches to the
			// selected background.
			if (focusAction != null || action != null) {
				run = true;
				own = true;
			}
			if (run) {
				if (focusAction != null) {
					own = true;
					MIDClient.client.tryRunCommand(focusAction);
				}
				if (bgs != null)
					setBackgroundDrawable(bgs);

				selected = 0;
			}
		} else {
			// The release command runs only on a committed release, while the unselected
			// background and index are restored either way.
			if (run && action != null) {
				MIDClient.client.tryRunCommand(action);
				own = true;
			}
			if (bgu != null)
				setBackgroundDrawable(bgu);
			selected = -1;
		}
		return own;
	}

	public void setParent(UIObject p) {
		parent = p;
	}

	public void setImageData(int params, Bitmap image, int count, int interval, int imageId) {
	}

	public boolean onTouch(View view, MotionEvent event) {
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			select(true, true, this);
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A release inside the bounds, edges included, commits. A release outside cancels
			// without running the action.
			if (0 <= touchX && touchX <= w && 0 <= touchY && touchY <= h) {
				select(false, true, this);
				return true;
			} else {
				select(false, false, this);
				return false;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Moves inside the bounds do nothing, and leaving them cancels the selection early.
			if (!(touchX < 0 || touchX > w) && !(touchY < 0 || touchY > h))
				;
			else {
				select(false, false, this);
				return false;
			}
		}
		return false;
	}

	public UIObject getParentView() {
		return parent;
	}
	
	private long objPtr;

	public void setObjPtr(long ptr) {
		this.objPtr = ptr;
	}

	public long getObjPtr() {
		return objPtr;
	}

	public void reset() {
		for (int i = 0; i < inputs.size(); i++)
			inputs.elementAt(i).reset();		
	}
}
