/*
 * A fixed-size view whose background is a CounterDrawable built from a date parsed from a string.
 * Its size comes from the screen scale and not from layout calls, so only x and y ever change. The
 * view acts as the drawable's callback and passes redraws and scheduled frames to its own handler.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UICounter extends View implements UIObject, Drawable.Callback
{
	String name;
	UIObject parent;
	CounterDrawable drawable;
	int x, y, w, h;
	Date dstDate;
	private long objPtr;
	
	public UICounter(Context context, String name, String date)
	{
		super(context);
		
		this.name = name;
		
		// Outside the Australian time zones, switch the default to Sydney time
		TimeZone tz = TimeZone.getDefault();
		// Raw offsets leave out daylight saving; any zone east of Sydney or west of Perth, such as
		// an offset of two hours, is switched. TimeZone.setDefault changes the zone for the whole
		// process, and the parse below reads the string in that zone.
		long tzdiff = tz.getRawOffset();
		if(tzdiff > TimeZone.getTimeZone("Australia/Sydney").getRawOffset() || tzdiff < TimeZone.getTimeZone("Australia/Perth").getRawOffset())
		{
			TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
        	// On a parse error dstDate stays null and is still passed to the drawable.
        	dstDate = formatter.parse(date);
        }
        catch (ParseException e)
        {
        	e.printStackTrace();
        }

		// w() and h() fix the size from the screen scale at this point.
		drawable = new CounterDrawable(w(), h(), dstDate);
		drawable.setCallback(this);
		setBackgroundDrawable(drawable);
	}
	
	@Override
	public void appendChild(UIObject c)
	{
	}

	@Override
	public int getPriority()
	{
		return 2;
	}

	@Override
	public void h(int h)
	{
		// Ignored, the preset size is used
	}

	@Override
	public int h()
	{
		// Fixed height of the time display, scaled to the screen, e.g. sy 1.5 gives 44*1.5+0.5 =
		// 66.5, so 66.
		return (int) (44.0*MIDClient.sy + 0.5);
	}

	@Override
	public boolean isExpandable(boolean vertical)
	{
		return false;
	}

	@Override
	public void moveAll(int offX, int offY)
	{
		x(x() + offX);
		y(y() + offY);
	}

	@Override
	public void pack(int x, int y, int w, int h)
	{
		x(x);
		y(y);
		w(this.w);
		h(this.h);
	}

    @Override
	public void removeChilds()
	{
		parent = null;
	}

	@Override
	public boolean select(boolean sel, boolean run, UIObject src)
	{
		return run;
	}

    @Override
	public void setImageData(int params, Bitmap image, int count, int interval, int imageId)
	{
	}

	@Override
	public void setLnf(int lnf)
	{
	}

	@Override
	public void setParent(UIObject parent)
	{
		this.parent = parent;
	}

	@Override
	public void setValue(String value)
	{
	}
	
	@Override
	public void unpack(int w, int h)
	{
	}

	@Override
	public void w(int w)
	{
		// Ignored, the preset size is used
	}

	@Override
	public int w()
	{
		// Fixed width of the time display, scaled to the screen, e.g. sx 1.5 gives 180.
		return (int) (120.0*MIDClient.sx + 0.5);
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
    public void invalidateDrawable(Drawable dr)
    {
    	// postInvalidate queues the redraw on the UI thread, so the drawable may call this from
    	// any thread.
    	postInvalidate();
    }
    
    @Override
    public void scheduleDrawable(Drawable dr, Runnable what, long when)
    {
    	Handler handler = getHandler();
        // The drawable is the token, so unscheduleDrawable removes only the runnables posted for
        // it; when is on the uptime clock that postAtTime uses.
        handler.postAtTime(what, dr, when);
    }
    
    @Override
    public void unscheduleDrawable(Drawable dr, Runnable what)
    {
        Handler handler = getHandler();
        handler.removeCallbacks(what, dr);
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
