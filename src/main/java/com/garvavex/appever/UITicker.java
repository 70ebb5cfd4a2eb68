/*
 * A custom View that draws one string value with the Style for its lnf over backgrounds built from
 * the Border, and turns touches into select calls. Touch-down selects with commit and so runs
 * focusAction. A release inside the bounds deselects with commit and runs action, while a release
 * outside, or a drag out of bounds, deselects without commit. pack needs setLnf to have found both
 * a style and a border, because the height is the font height plus the border's top and bottom
 * insets. setValue repacks and redraws.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

public class UITicker extends View implements UIObject, View.OnTouchListener
{
	int x, y, w, h;
	String value;
	int type;
	Style style;
	int lnf;
	UIObject parent;
	Vector nuggets = new Vector();
	Border border;
	BG bgs, bgu;
	int maxW, minW;
	String mask;
	Paint paintU, paintEU, paintS, paintES;
	int selected;
	String action;
	String focusAction;
	String name;
	int priority;
	int speed;
    
	public static final int FX_STROKE_SHADOW = 0x01;
	public static final int FX_STROKE = 0x02;
	public static final int FX_SHADE_SHADOW = 0x03;
	public static final int FX_SHADE = 0x04;
	private long objPtr;

	public UITicker (Context context, int type, int speed, int minW, int maxW, String value, String action, String focusAction, String name)
	{
		super(context);
		
		this.maxW = maxW;
		this.minW = minW;
		this.value = value;
		this.type = type;
		this.speed = speed;
		this.selected = -1;
		this.action = action;
		this.focusAction = focusAction;
		this.name = name;
		this.priority = 1;
		this.setOnTouchListener(this);
	}
	
	@Override
	public void appendChild(UIObject obj)
	{
	}
	
	@Override
	public void removeChilds()
	{
		parent = null;	
	}
	
	@Override
	public int getPriority()
	{
		return priority;
	}
	
	@Override
	public boolean isExpandable(boolean vertical) 
	{
            // Never expands in either direction, whatever maxW is.
            return false;
	}
	
	@Override
	public void moveAll(int offX, int offY)
	{
		x(x()+offX);
		y(y()+offY);
	}

	@Override
	public boolean select(boolean sel, boolean commit,UIObject src) 
	{
		// Unlike UITextEdit, a null src blocks both forwarding to the parent and the forced
		// commit. For example, src null, sel true, commit false and action set: nothing runs, bgs
		// is not applied and the call returns false.
		boolean ret = commit;
		if(parent!=null && src!=parent && src!=null) 
		{
			parent.select(sel, commit,src);
		}
		
		if(sel) 
		{
			if ((focusAction!=null || action!=null) && src!=null) 
			{
				ret = commit = true;
			}
			if(commit) 
			{
				if(focusAction!=null)
				{
					ret = true;
					MIDClient.client.tryRunCommand(focusAction);
				}
				if(bgs!=null) 
                {
					this.setBackgroundDrawable(bgs);
                }
				selected = 0;
			}
		} 
		else
		{
			if(commit && action !=null) 
            {
				ret = true;
				MIDClient.client.tryRunCommand(action);
            }
			if(bgu!=null) 
            {
				this.setBackgroundDrawable(bgu);
            }
			selected = -1;
		}
		return ret;
	}

	@Override
	public void setLnf(int lnf)
	{
		this.lnf = lnf;
		style = MIDClient.client.styles.get(new Integer(lnf));
		border = MIDClient.client.borders.get(new Integer(lnf));
		
		if (border != null)
		{
			// The backgrounds take the current w and h, which are 0 before the first pack; unpack
			// resizes them.
			bgs = new BG(w,h,true,border);
			bgu = new BG(w,h,false,border);
                        this.setBackgroundDrawable(bgu);
		}
		
	}

	@Override
	public void setParent(UIObject parent) 
	{
		this.parent = parent;
	}

	@Override
	public void setValue (String text)
	{
		value = text;
		// Repacks at the current position and width to recompute the height, so style and border
		// must already be set.
		pack (x, y, w, h);
		invalidate();
	}

	@Override
	public void pack(int x, int y, int w, int h)
	{
		x (x);
		y (y);
		// Same clamp as UITextEdit: with minW 40 and maxW 100, a width of 150 becomes 100 and 10
		// becomes 40.
		if (w > maxW)
		{
			w = maxW;
		} 
		else if (w < minW)
		{
			w = minW;
		}
		w(w);
		// Ignores the h argument; for example, a font height of 18 with insets 3 and 3 gives 24. A
		// null style or border throws here.
		h(style.lnf_fontGetHeight() + border.brd_whs[1] + border.brd_whs[3]);
	}

	public void unpack(int w, int h)
	{
		// Clamps only to maxW, not to minW, before copying the size into the backgrounds.
		w(w > maxW ? maxW : w);
		if ((border != null) && (bgs != null) && (bgu != null))
		{
			bgs.w = this.w;
			bgs.h = this.h;
			bgu.w = this.w;
			bgu.h = this.h;
		}
	}
	
	@Override
	public void x(int x) { this.x = x; }
	
	@Override
	public int x() { return x; }
	
	@Override
	public void y(int y) { this.y = y; }
	
	@Override
	public int y() { return y; }
	
	@Override
	public void h(int h) { this.h = h; }
	
	@Override
	public int h() { return h; }
	
	@Override
	public void w(int w) { this.w = w; }
	
	@Override
	public int w() { return w; }

	@Override
	protected void onDraw(Canvas c)
	{
		if(value!=null)
		{
			// True while selected is 0, which a committing select(true) sets and any select(false)
			// resets.
			boolean sel = selected==0;
			style.lnf_fontDrawString(c,lnf,sel,value,0,0,border);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean ret = false;
		// Coordinates are relative to the view and truncated to int.
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			select(true,true,this);
			ret = true;
		}
		else if(event.getAction()==MotionEvent.ACTION_UP)
		{
			// Release within 0..w and 0..h commits and runs action; anywhere else only deselects.
			if(0<=eventX && eventX<=w &&  
					      0<=eventY && eventY<=h){
				select(false,true,this);
				ret = true;
			}
			else select(false,false,this);
		}
		else if(event.getAction()==MotionEvent.ACTION_MOVE) 
		{
			// Leaving the bounds deselects without commit, but a release back inside still
			// commits, since ACTION_UP tests only its own position.
			if(eventX<0 || eventX>w || eventY<0 || eventY>h) 
			{
				select(false,false,this);
			}
		}
		// True only for a touch-down and an in-bounds release; moves and outside releases are left
		// unconsumed.
		return ret;
	}
	

	
	public void setImageData(int params, Bitmap image, int count, int interval, int imageId)
	{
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
		this.objPtr=objPtr;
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
