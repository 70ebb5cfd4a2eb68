/*
 * A TimePicker node for the app's UI tree that reads and writes the time as "HH:MM" strings. The
 * constructor and setValue parse the hour and minute from a colon-separated value; getValue
 * formats the picker's current time with two-digit fields. Only the constructor switches the
 * picker to 24-hour view. The layout methods only store the geometry they are given.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TimePicker;

public class UITimePicker extends TimePicker implements UIObject, TimePicker.OnTimeChangedListener
{
    int x, y, w, h;
    int lnf;
	String value;
    UIObject parent;
    String name;
    String mask;
	private long objPtr;
	
    public UITimePicker(Context context, String value, String name, String mask)
    {
        super(context);
        this.value = value;
        this.name = name;
        this.mask = mask;
	// A value of five or more characters such as "09:30" gives hour 9 and minute 30. A null or
	// shorter value keeps the picker's defaults, including its 12- or 24-hour mode. A value
	// without a colon, such as "12345", throws ArrayIndexOutOfBoundsException, and non-digits
	// throw NumberFormatException.
	if (value != null && value.length() >= 5)
	{
	    String[] values = value.split(":");
	    int hours = Integer.parseInt(values[0]);
	    int minutes = Integer.parseInt(values[1]);
	    this.setCurrentHour(hours);
	    this.setCurrentMinute(minutes);
	    this.setIs24HourView(true);
	}
	// Keeps the picker's inner fields from taking focus.
	this.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);        
    }
    public void appendChild(UIObject obj)
    {
    }
    public void removeChilds()
    {
        parent = null;
    }
    public void setLnf(int lnf)
    {
        this.lnf = lnf;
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
        w(w);
        h(h);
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
        return h;
    }
    public void w(int w)
    {
        this.w = w;
    }
    public int w()
    {
        return w;
    }
    public void moveAll(int offX, int offY)
    {
        x(x()+offX);
        y(y()+offY);
    }
    public int getPriority()
    {
        return 1;
    }
    public boolean isExpandable(boolean vertical)
    {
    	// Reports itself expandable in both directions.
    	return true;
    }
    
    public void setValue(String value)
	{
		this.value = value;
		// Same parse as the constructor, but the 24-hour mode is left as it is.
		if (value != null && value.length() >= 5)
		{
		    String[] values = value.split(":");
		    int hours = Integer.parseInt(values[0]);
		    int minutes = Integer.parseInt(values[1]);
		    this.setCurrentHour(hours);
		    this.setCurrentMinute(minutes);
		}
	}

    public boolean select(boolean sel, boolean commit,UIObject src)
    {
	// Holds no selection state and just echoes commit.
	return commit;
    }
    public void setParent(UIObject parent)
    {
        this.parent = parent;
    }
	public void setImageData(int params, Bitmap imageData, int count,
			int interval, int imageId) {
		
	}
	@Override
	public UIObject getParentView()
	{
		return parent;
	}
	@Override
	public String getValue() 
	{
		int hours = this.getCurrentHour();
		int minutes = this.getCurrentMinute();
		// For example, hour 7 and minute 5 give "07:05".
		return String.format("%02d:%02d", hours, minutes);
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
	@Override
	public void onTimeChanged(TimePicker view, int hours, int minutes) {
		// Clamps the hour to 0 to 23 and the minute to 0 to 59, then writes both back to the
		// picker.
		if (hours < 0)
			hours = 0;
		if (hours > 23)
			hours = 23;
		if (minutes < 0)
			minutes = 0;
		if (minutes > 59)
			minutes = 59;
		this.setCurrentHour(hours);
		this.setCurrentMinute(minutes);
		
	}

}
