/*
 * A ViewGroup placeholder that holds the same settings as UITextEdit and creates the real
 * UITextEdit child only when run executes. Until then te is null: setValue just stores the text,
 * and pack and unpack do nothing. Once te exists, those calls go to it and copy its geometry back,
 * and onLayout stretches it over this view's w and h. removeChilds detaches the child, clears it
 * and drops it, so a later run builds a fresh one.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.ViewGroup;

public class UITextEditView extends ViewGroup implements UIObject, Runnable{
	int x, y, w, h;
	String value;
	int type;
	String title;
	Style style;
	int lnf;
	UIObject parent;
	Border border;
	BG bgs, bgu;
	int maxW, minW;
	int alignH;
	String mask;
	Paint paintU, paintEU, paintS, paintES;
	int selected;
	String action;
	String focusAction;
	String doneAction;
	String name;
	int priority;
	int maxChars;
	long objptr;
	String cached;
	UITextEdit te;
	private long objPtr;


	public UITextEditView(Context context, int type, int alignH, int minW, int maxW, String value,
			String title, String mask, String action, String focusAction, String doneAction,
			String name, int maxChars, long objptr) 
	{
		super(context);
		this.maxW = maxW;
		this.minW = minW;
		this.value = value;
		this.type = type;
		this.title = title;
		this.mask = mask;
		this.alignH = alignH;
		this.selected = -1;
		this.action = action;
		this.focusAction = focusAction;
		this.doneAction = doneAction;
		this.name = name;
		this.priority = 1;
		this.maxChars = maxChars;
		this.objptr = objptr;
	}
	
	
	@Override
	public void appendChild(UIObject obj) {
	}

	public int getPriority() {
		// Reports 0 rather than the priority field, which holds 1.
		return 0;
	}

	public boolean isExpandable(boolean vertical) {
		return (!vertical && this.maxW == Integer.MAX_VALUE);
	}

	public void moveAll(int offX, int offY) {
		x(x() + offX);
		y(y() + offY);
	}

	public boolean select(boolean sel, boolean commit, UIObject src) {
		// Does nothing and returns false; te forwards its own selection here and ignores the
		// result.
		return false;
	}

	public void setLnf(int lnf) {
		this.lnf = lnf;
		// Only stored here; run passes lnf to the child's setLnf.
		style = MIDClient.client.styles.get(new Integer(lnf));
		border = MIDClient.client.borders.get(new Integer(lnf));
	}

	public void setParent(UIObject parent) {
		this.parent = parent;
	}

	public void setValue(String text) {
		value = text;
		if (te != null){
			te.setValue(value);
		}
	}
	public void pack(int x, int y, int w, int h) 
	{
		// Before run has created te, pack leaves this view's position and size unchanged.
		if (te != null){
			te.pack(x,y,w,h);
			this.x = te.x;
			this.y = te.y;
			this.w = te.w;
			this.h = te.h;
		}
	}

	public void unpack(int w, int h) {
		if (te != null){
			te.unpack(w,h);
			this.w = te.w;
			this.h = te.h;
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

	public void setImageData(int params, Bitmap image, int count, int interval, int imageId) {
	}

	public void run() 
	{
		// The child copies the fields as they are when run executes, with mask passed as null, so
		// settings and setLnf must come first. setParent(this) routes the child's select calls
		// here.
		te = new UITextEdit(this.getContext(),type,alignH,minW,maxW,value,title,null,action,focusAction,doneAction,name,maxChars,this.objptr);
		te.setLnf(lnf);
		te.setParent(this);
		this.addView(te);
		te.requestLayout();
	}
	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b)
	{
		// Places the child at this view's origin, sized by the packed w and h rather than by l, t,
		// r and b.
		if (te != null)
			te.layout(0,0,w(),h());
		
	}
	@Override
	public void removeChilds() 
	{
		// Detaches the child without requesting a layout pass, then clears its text before
		// dropping the reference.
		this.removeAllViewsInLayout();
		if (te != null) 
		{
			te.setText("");
			te = null;
			parent = null;
		}
		parent = null;
	}
	@Override
	public UIObject getParentView()
	{
		return parent;
	}
	@Override
	public String getValue() {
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
		if (te != null)
		{
			// The posted task sets isFinish only if te is still set when it runs on the UI thread,
			// then wakes any thread waiting on threadLock; reset itself returns right after
			// posting.
			final Object threadLock = new Object();
			final boolean[] isFinish = new boolean[1];
			MIDClient.client.runOnUiThread(new Runnable() {
				public void run() {
					if (UITextEditView.this.te != null) 
					{
						isFinish[0] = true;                
					}
					synchronized (threadLock) {
						threadLock.notifyAll();
					}

				}
			});
		}
	}

}
