/*
 * Puts a VideoView into the layout tree as a leaf with no children. pack stores the given position
 * and size, but w() and h() always return fixed values, so onMeasure and any parent that reads
 * them see those values whatever was stored. It has priority 0 and never expands, and select just
 * returns run, so a running select counts as handled.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.VideoView;

public class UIVideo extends VideoView implements UIObject
{
	int x;
	int y;
	int w;
	int h;
	UIObject parent;
	private long objPtr;

	public UIVideo(Context context, String video)
	{
		super(context);
	}

	public void appendChild(UIObject obj)
	{
	}

	public void removeChilds() 
	{
		parent = null;
	}

	public void pack(int x, int y, int w, int h)
	{
		x(x);
		y(y);
		w(w);
		h(h);
	}

	public void unpack(int w, int h) 
	{
	}

	public void setLnf(int lnf)
	{
	}

	public void x(int x)
	{
		this.x = x;
	}

	public int x()
	{
		return x;
	}

	public void y(int y)
	{
		this.y = y;
	}

	public int y()
	{
		return y;
	}

	public void h(int h)
	{
		this.h = h;
	}

	public int h()
	{
		// Returns a fixed value and ignores the field set by h(int).
		return 227;
	}

	public void w(int w)
	{
		this.w = w;
	}

	public int w()
	{
		// Returns a fixed value and ignores the field set by w(int).
		return 302;
	}

	public int getPriority()
	{
		return 0;
	}

	public boolean isExpandable(boolean vertical)
	{
		return false;
	}

	public void moveAll(int offX, int offY)
	{
		x(x() + offX);
		y(y() + offY);
	}

	public void setValue(String value)
	{
	}

	public void setImageData(int params, Bitmap image, int count, int interval, int imageId) {};

	public void setParent(UIObject p)
	{
		parent = p;
	}

	public boolean select(boolean sel, boolean run, UIObject widget)
	{
		return run;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(w(), h());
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
	}
}
