/*
 * Turns a font description and up to four colours into Android Paint objects, then measures and
 * draws text with an outline or shadow effect. The constructor builds the base paint through
 * getPaint and copies it for each other colour. The measuring methods always use that base paint.
 * The public draw methods pick the selected or unselected paints and a border colour, move y from
 * the top of the text to its baseline, and hand off to the private method that applies fx.
 */
package com.garvavex.appever;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class Style
{
	String font;
	/**
	 * Effect code: 0 draws plain text, the FX_ constants add outline or shadow, and any other
	 * value draws nothing.
	 */
	int fx;
	int colU;
	int colS;
	int colEU;
	int colES;
	Paint paintU;
	Paint paintS;
	Paint paintEU;
	Paint paintES;
	
	public static final int FX_STROKE_SHADOW = 1;
	public static final int FX_STROKE = 2;
	public static final int FX_SHADE_SHADOW = 3;
	public static final int FX_SHADE = 4;
	
	public Style(String font, int fx, int colU, int colS, int colEU, int colES)
	{
		this.font = font;
		this.fx = fx;
		this.colU = colU;
		this.colS = colS;
		this.colEU = colEU;
		this.colES = colES;
		
		paintU = this.getPaint(font);
		// OR with 0xFF000000 forces full alpha, so colours are given as RGB only.
		paintU.setColor(0xFF000000|colU);
		
		// A value of -1 means the colour is absent and its paint stays null, so any draw path that
		// picks that paint needs the colour set.
		if (colS != -1)
		{
			paintS = new Paint(paintU);
			paintS.setColor(0xFF000000|colS);
		}
		
		if (colEU != -1)
		{
			paintEU = new Paint(paintU);
			paintEU.setColor(0xFF000000|colEU);
		}
		
		if (colES != -1)
		{
			paintES = new Paint(paintU);
			paintES.setColor(0xFF000000|colES);
		}
	}
	
	private Paint getPaint(String type)
	{
		int i, n;
		Paint ret = new Paint();
		Typeface face = Typeface.DEFAULT;
		int size = 14, style = Typeface.NORMAL;
		String[] types = type.split(",");
	
		// A description without commas is read one letter at a time, and later letters override
		// earlier ones; e.g. "Ebl" gives a bold serif face at size 16 before scaling.
		if (types.length <= 1)
		{
			for (i=0, n = type.length(); i < n; i++)
			{
				switch(type.charAt(i))
				{
				case 'P':
					face = Typeface.SANS_SERIF;
				break;
				case 'S':
					face = Typeface.DEFAULT;
				break;
				case 'E':
					face = Typeface.SERIF;
				break;
				case 'M':
					face = Typeface.MONOSPACE;
				break;
				case 'B':
					face = Typeface.DEFAULT_BOLD;
				break;
				case 'l':
					size = 16;
				break;
				case 'm':
					size = 14;
				break;
				case 's':
					size = 12;
				break;
				case 'b':
					style |= Typeface.BOLD;
				break;
				case 'i':
					style |= Typeface.ITALIC;
				break;
				case 'u':
					ret.setUnderlineText(true);
				break;
				}
			}
	
			ret.setTypeface(Typeface.create(face, style));
		} else
		{
			// The comma form is name,size with an optional third part whose first letter adds
			// bold, italic or underline, e.g. "serif,18,i".
			if (types.length == 3)
			{
				switch(types[2].charAt(0))
				{
				case 'b':
					style |= Typeface.BOLD;
				break;
				case 'i':
					style |= Typeface.ITALIC;
				break;
				case 'u':
					ret.setUnderlineText(true);
				break;
				}
			}
			
			// A name containing a dot is loaded as a font file from the app's assets; the style
			// bits apply only to system families created by name.
			if(types[0].contains("."))
				face = Typeface.createFromAsset(MIDClient.client.getAssets(), types[0]);
			else
				face = Typeface.create(types[0], style);

			size = Integer.parseInt(types[1]);
	
			ret.setTypeface(face);
		}
		
		if(MIDClient.sx != 1.0 || MIDClient.sy != 1.0)
		{
			// Uses the smaller of the two screen scales, e.g. size 14 with sx 2 and sy 1.5 gives
			// 14*1.5*0.9+0.5 = 19.4, so 19.
			double ss = MIDClient.sx;
			if(MIDClient.sy < ss)
				ss = MIDClient.sy;
			
			// XXX Is 0.9 always right?
			size = (int)(size * ss * 0.90 + 0.5);
		}

		ret.setTextSize(size);
		ret.setAntiAlias(true);
		
		return ret;
	}

	int lnf_fontStringWidth(String str)
	{
		Rect bounds = new Rect();
		
		paintU.getTextBounds(str, 0, str.length(), bounds);
		return bounds.width();
	}
	
	int lnf_fontGetHeight()
	{
		return (int) paintU.getTextSize() + paintU.getFontMetricsInt().descent;
	}

	int lnf_fontCharWidth(char ch)
	{
		int adj = 0;
		Rect bounds = new Rect();
		String str = ""+ch;
		
		// A space has no ink, so its bounds would be empty; an underscore is measured in its
		// place, with one extra pixel.
		if(ch == ' ')
		{
			adj = 1;
			str = "_";
		}
		
		paintU.getTextBounds(str, 0, str.length(), bounds);
		return bounds.width()+adj+1;
	}
	
	void lnf_fontDrawString(Canvas c, int lnf, boolean sel, String str, int dx, int dy, Border brd)
	{
		Paint colFg, colFgExtra;
		int borderCol = 0x7f7f7f;

		// The inner border colour is preferred, and the outer one is used when the inner is -1;
		// the result serves as the background for the shadow colour.
		if(sel)
		{
			colFg = paintS;
			colFgExtra = paintES;
			if(brd.brd_colISs != -1)
				borderCol = brd.brd_colISs;
			else
				borderCol = brd.brd_colOSs;
		} else
		{
			colFg = paintU;
			colFgExtra = paintEU;
			if(brd.brd_colIUs != -1)
				borderCol = brd.brd_colIUs;
			else
				borderCol = brd.brd_colOUs;
		}
		// drawText takes a baseline, so the top y is moved down by the text size.
		dy += (int) colFg.getTextSize();
		lnf_fontDrawString(c, str, dx, dy, colFg, colFgExtra, borderCol);
	}
	
	void lnf_fontDrawString(Canvas c, int lnf, boolean sel, String str, int dx, int dy, Border brd, int colU, int colS, int colEU, int colES)
	{
		Paint colFg, colFgExtra;
		int borderCol = 0x7f7f7f;

		if(sel)
		{
			colFg = paintS;
			// Any override colour other than -1 is applied to a copy, which leaves the shared
			// paints unchanged.
			if(colS != -1)
			{
				colFg = new Paint(paintS);
				colFg.setColor(0xFF000000|colS);
			}
			colFgExtra = paintES;
			if(colES != -1)
			{
				colFgExtra = new Paint(paintES);
				colFgExtra.setColor(0xFF000000|colES);
			}
			if(brd.brd_colISs != -1)
				borderCol = brd.brd_colISs;
			else
				borderCol = brd.brd_colOSs;
		} else
		{
			colFg = paintU;
			if(colU != -1)
			{
				colFg = new Paint(paintU);
				colFg.setColor(0xFF000000|colU);
			}
			colFgExtra = paintEU;
			if(colEU != -1)
			{
				colFgExtra = new Paint(paintEU);
				colFgExtra.setColor(0xFF000000|colEU);
			}
			if(brd.brd_colIUs != -1)
				borderCol = brd.brd_colIUs;
			else
				borderCol = brd.brd_colOUs;
		}
		dy += (int) colFg.getTextSize();
		lnf_fontDrawString(c, str, dx, dy, colFg, colFgExtra, borderCol);
	}
	
	private void lnf_fontDrawString(Canvas c, String str, int dx, int dy, Paint colFg, Paint colFgExtra, int colBg)
	{
		switch(fx)
		{
		case 0:
			c.drawText(str, dx, dy, colFg);
		break;
		case FX_STROKE_SHADOW:
			if(colBg != -1)
			{
				Paint colShadow = new Paint(colFg);
				// The shadow is MIDClient.blend of the background colour with black, drawn twice,
				// offset down and to the right.
				colShadow.setColor(MIDClient.blend(colBg, 0x000000, 2, 5)|0xFF000000);
				
				c.drawText(str, dx+1, dy+3, colShadow);
				c.drawText(str, dx+2, dy+2, colShadow);
			}
			// The outlined text goes over the shadow, as FX_STROKE draws it.
		case FX_STROKE:
			// Four one-pixel offsets in the extra colour form the outline, then the foreground is
			// drawn on top.
			c.drawText(str, dx-1, dy, colFgExtra);
			c.drawText(str, dx+1, dy, colFgExtra);
			c.drawText(str, dx, dy-1, colFgExtra);
			c.drawText(str, dx, dy+1, colFgExtra);
			c.drawText(str, dx, dy, colFg);
		break;
		case FX_SHADE_SHADOW:
			if(colBg != -1)
			{
				Paint colShadow = new Paint(colFg);
				colShadow.setColor(MIDClient.blend(colBg, 0x000000, 2, 5)|0xFF000000);
				c.drawText(str, dx, dy+2, colShadow);
				c.drawText(str, dx+1, dy+2, colShadow);
			}
			// The shaded text goes over the shadow, as FX_SHADE draws it.
		case FX_SHADE:
			// Two mixes of the foreground and extra colours are drawn first, then the foreground
			// and the extra colour, each one over the last.
			Paint colBlend = new Paint(colFg);
			colBlend.setColor(MIDClient.blend(colFg.getColor(), colFgExtra.getColor(), 1, 3) | 0xFF000000);
			c.drawText(str, dx-1, dy+1, colBlend);
			colBlend.setColor(MIDClient.blend(colFg.getColor(), colFgExtra.getColor(), 2, 3) | 0xFF000000);
			c.drawText(str, dx, dy, colBlend);
			c.drawText(str, dx, dy+1, colFg);
			c.drawText(str, dx-1, dy, colFgExtra);
		break;
		}
	}
}
