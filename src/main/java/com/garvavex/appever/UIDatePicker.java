/*
 * Wraps the platform date picker as a UI tree object whose value is a date string. setValue reads
 * a year-month-day string split on dashes and moves the picker to it. getValue formats the picked
 * date with the mask through SimpleDateFormat, or as dash-separated zero-padded numbers when there
 * is no mask. The constructor only stores the value, so the picker shows its own starting date
 * until setValue is called.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressWarnings("deprecation")
public class UIDatePicker extends DatePicker implements UIObject
{
	String value, name, mask;
	UIObject parent;
	int x, y, w, h;
	int lnf;
	private long objPtr;

	public UIDatePicker(Context context, String value, String name, String mask)
	{
		super(context);
		this.value = value;
		this.name = name;
		this.mask = mask;
		// Keeps focus from reaching the inner spinners and fields.
		this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}

	@Override
	public void appendChild(UIObject c)
	{
	}

	@Override
	public void removeChilds()
	{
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
		w(w);
		h(h);
	}
	
	@Override
        public void unpack(int w, int h)
        {
		w(w);
		h(h);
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
		return 1;
	}

	@Override
	public boolean isExpandable(boolean vertical)
	{
		return true;
	}

	@Override
	public void setValue(String value)
	{
		this.value = value;
		
		// Needs at least ten characters and three dash-separated numbers. The month is made
		// zero-based for the picker, and a month part of 00 is clamped to 0. A part that is not a
		// number throws NumberFormatException.
		if(value != null && value.length() >= 10)
		{
			String[] values = value.split("-");

			int year = Integer.parseInt(values[0]);
			int month = Integer.parseInt(values[1]) - 1;
			if(month < 0)
				month = 0;
			int day = Integer.parseInt(values[2]);

			this.updateDate(year, month, day);
		}
	}

	@Override
	public boolean select(boolean sel, boolean run, UIObject src)
	{
		return run;
	}

	@Override
	public void setParent(UIObject parent)
	{
		this.parent = parent;
	}

	@Override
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
		String val;
		
		int year = this.getYear();
		int month = this.getMonth() + 1;
		int day = this.getDayOfMonth();

		if(mask != null && mask.length() >= 1)
		{
                    DateFormat dateFormat = new SimpleDateFormat(mask);

                    Calendar mDate = Calendar.getInstance();
                    // Calendar.set leaves the time of day at the current time, so a mask with time
                    // fields shows the current time.
                    mDate.set(this.getYear(), this.getMonth(), this.getDayOfMonth());

                    val = dateFormat.format(mDate.getTime());
		} else
		{
                    // The month is shown one-based, and numbers below 10 gain a leading zero, e.g.
                    // month 7 gives 07.
                    val = String.format("%02d-%02d-%02d", year, month, day);
                }
		return val;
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
