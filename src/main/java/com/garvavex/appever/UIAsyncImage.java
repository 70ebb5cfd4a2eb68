/*
 * An image view for the UI tree that holds one bitmap or a strip cut into equal frames. It asks
 * MIDClient.client for a bitmap by the value2 string and runs commands on touch. With exactly two
 * frames it shows the second while pressed and the first otherwise. Touches go through select,
 * which also forwards the state to the parent and runs focusAction on press and action on release.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class UIAsyncImage extends ImageView implements UIObject, View.OnTouchListener
{
	int x, y, w, h;
	UIObject parent;
	Bitmap[] images;
	int imageCount;
	int selected;
	int lnf, interval;
	String name, action, focusAction, value2;
	boolean eventStart;
	private long objPtr;
	
	public UIAsyncImage(Context context, int imageCount, int interval, Bitmap imageData, String action, String focusAction, String name, String value2, int w, int h)
	{
		super(context);
		// imageCount must be set before setImages, which sizes the frame array from it.
		this.imageCount = imageCount;
		this.name = name;
		Bitmap asyncbm = null;
		this.setImages(imageData);
		
		// The given bitmap is shown first, and a non-null result from asyncGetImage replaces it
		// right away.
		if (value2 != null && value2.length() > 0)
			asyncbm = MIDClient.client.asyncGetImage(value2, this);
		
		if (asyncbm != null)
			setImages(asyncbm);
		
		setOnTouchListener(this);
		this.action = action;
		this.focusAction = focusAction;
		this.value2 = value2;
		// Sizes are scaled and rounded, e.g. w 100 with sx 1.5 gives 150.5, so 150; onMeasure
		// reports these fixed sizes.
		this.w = (int)(w*MIDClient.sx + 0.5);
		this.h = (int)(h*MIDClient.sy + 0.5);
	}

	private void setImages(Bitmap bm)
	{
		setScaleType(ImageView.ScaleType.FIT_XY);
		if (bm != null)
		{
			images = new Bitmap[imageCount];
			
	    	if(bm != null)
			{
		    	if(imageCount == 1)
		    	{
		    		images[0] = bm;
		    	} else // Divide image to several parts vertically
		    	{
		    		// Integer division drops leftover rows, e.g. a height of 100 in 3 frames gives
		    		// 33-pixel frames at 0, 33 and 66, and row 99 is unused.
		    		for (int i=0;i<imageCount;i++)
		    		{
		        		int part = (bm.getHeight()/imageCount);
		        		images[i] = Bitmap.createBitmap(bm, 0, i*part, bm.getWidth(), part);
		    		}
		    	}
			}
		}
		// When bm is null, any earlier frames stay in place and the first one is shown again.
		if(images != null && images.length > 0 && images[0] != null)
			setImageBitmap(images[0]);
	}
	
	@Override
	public void appendChild(UIObject c)
	{
	}

	@Override
	public void removeChilds()
	{
		this.setImageBitmap(null);
		
		if(images != null)
		{
			int i;
			
			for(i=0;i<images.length;i++)
				images[i] = null;
			
			images = null;
		}
		parent = null;
	}

	@Override
	public void setLnf(int lnf)
	{
		this.lnf = lnf;
	}

	@Override
	public void pack(int x, int y, int w, int h)
	{
		x(x);
		y(y);
	}
	
	@Override
	public void unpack(int w, int h)
	{
	}
	
	@Override
	public void x(int x)
	{
		this.x = x;
	}

	@Override
	public int x()
	{
		return x;
	}

	@Override
	public void y(int y)
	{
		this.y = y;
	}

	@Override
	public int y()
	{
		return y;
	}

	@Override
	public void h(int h)
	{
		this.h = h;
	}

	@Override
	public int h()
	{
		return h;
	}

	@Override
	public void w(int w)
	{
		this.w = w;
	}

	@Override
	public int w()
	{
		return w;
	}

	@Override
	public void moveAll(int offX, int offY)
	{
		x(this.x() + offX);
		y(this.y() + offY);
	}

	@Override
	public int getPriority()
	{
		return 2;
	}

	@Override
	public boolean isExpandable(boolean vertical)
	{
		return false;
	}

	@Override
	public void setValue(String value)
	{
	}
	
	@Override
	public boolean select(boolean sel, boolean run, UIObject src)
	{
		boolean used = run;
		boolean click = (focusAction!=null || action!=null);
		
		// A press from a touch arrives with no source, so a clickable image takes itself as the
		// source.
		if(src == null && click)
			src = this;
		
		// The parent is not called back when it is the source, so a parent forwarding to this
		// child does not loop.
		if(parent != null && src != parent)
		{
			parent.select(sel, run, src);
		}
		
		if(src != null && (src == parent || click))
		{
			used = run; 
			if(sel == true)
			{
				if(run)
				{
					if(focusAction != null)
					{
						used = true;
						MIDClient.client.tryRunCommand(focusAction);
					}
					// Frame 1 is the pressed look, used only when exactly two frames both exist.
					if(imageCount == 2 && images!=null && images[0]!=null && images[1]!=null)
					{
				    	setImageBitmap(images[(sel)? 1:0]);
					}
					selected = 0;
				}
			} else
			{
				if(run && action != null)
				{
					MIDClient.client.tryRunCommand(action);
					used = true;
				}
				if(imageCount == 2 && images!=null && images[0]!=null && images[1]!=null)
				{
			    	setImageBitmap(images[(sel)? 1:0]);
				}
				selected = -1;
			}
		}
		
		return used;
	}
	
    protected void onMeasure(int widthMeasureSpec, int heightSpecMeasureSpec)
    {
        // Use the fixed size instead of the measure specs
        setMeasuredDimension(w(), h());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
    	boolean used = true;

    	int evX = (int)event.getX(); /* X coordinate */
    	int evY = (int)event.getY(); /* Y coordinate */

    	// A press highlights and runs focusAction, a release runs action, and outside or cancel
    	// clears the highlight without running anything; other events, such as moves, are not
    	// consumed.
    	if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
    		select(true, true, null);
        } else if (event.getAction() == MotionEvent.ACTION_UP)
        {
    		select(false, true, this);
        } else
        {
    		if (event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)
    			select(false, false, this);
    		used = false;
        }

    	return used;
    }

	@Override
	public void setParent(UIObject parent)
	{
		this.parent = parent;
	}

	@Override
	public UIObject getParentView()
	{
		return parent;
	}
	
	@Override
	public void setImageData(int params, Bitmap image, int count, int interval, int imageId)
	{
		setImages(image);
	}

	@Override
	public String getValue()
	{
		return null;
	}

	@Override
	public void reset()
	{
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
}
