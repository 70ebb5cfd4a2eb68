/*
 * A Drawable that paints Border's background at a fixed w by h size from the top-left corner,
 * whatever its bounds. Setting alpha or a color filter has no effect.
 */
package com.garvavex.appever;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BG extends Drawable{
	int w;
	int h;
	boolean selected;
	Border border;

	public BG(int w, int h, boolean selected, Border border)
	{
		this.w = w;
		this.h = h;
		this.selected = selected;
		this.border = border;
	}

	@Override
	public void draw(Canvas canvas)
	{
		Border.drawBG(canvas, 0, 0, w, h, selected, border);
	}
	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha)
	{

	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{

	}
}
