/*
 * A LinearLayout that fills itself with the picker layout resource when built, through the
 * two-argument constructor that XML inflation calls.
 */
package com.garvavex.appever;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garvavex.wchat.R;

public class PickerLayout extends LinearLayout
{
	public PickerLayout(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    layoutInflater.inflate(R.layout.picker, this);
	}
}
