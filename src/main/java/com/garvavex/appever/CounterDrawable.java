/*
 * Draws a live countdown or count-up to dstDate, right-aligned in a w by h area. Each draw
 * computes whole seconds from now and shows either a day count with a two-line label or an
 * HH:MM:SS clock under a one-line label. After each draw it schedules itself 500 ms ahead; run
 * then invalidates the drawable, which triggers the next draw, so the display ticks until run is
 * cleared. Paints are created on first use and reused.
 */
package com.garvavex.appever;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.util.Date;

public class CounterDrawable extends Drawable implements Runnable {
	Typeface countFont = null;
	Typeface textFont = null;
	Typeface smallCountFont = null;
	Paint countPaint = null;
	Paint textPaint = null;
	Paint smallCountPaint = null;
	/**
	 * The constructor replaces these defaults with values scaled by sy and rounded, so 30 becomes
	 * 45 at sy 1.5.
	 */
	int text30size = 30;
	int text24size = 24;
	int text14size = 14;

    int w;
    int h;
    Date dstDate;
    boolean run;

    public CounterDrawable(int w, int h, Date dstDate) {
        super();
        this.w = w;
        this.h = h;
        this.dstDate = dstDate;
        this.run = true;

        this.text30size = (int)(30.0 * MIDClient.sy + 0.5);
        this.text24size = (int)(24.0 * MIDClient.sy + 0.5);
        this.text14size = (int)(14.0 * MIDClient.sy + 0.5);
    }

    public void draw(Canvas canvas) {
        Date curDate = new Date();
        // Integer division truncates the difference to whole seconds.
        long timeDiff = (dstDate.getTime() - curDate.getTime()) / 1000l;

        boolean closed = false;
        // For a past date the sign is flipped, so the same breakdown counts time elapsed.
        if (timeDiff < 0l) {
            closed = true;
            timeDiff = -timeDiff;
        }
        
        // For example, 90061 seconds splits into 1 day, 1 h, 1 min and 1 s.
        long days = timeDiff / 86400l;
        long hours = ((timeDiff % 86400l) / 3600l);
        long minutes = (timeDiff % 3600l) / 60l;
        long seconds = timeDiff % 60l;
        String countS = "";

        // The day view shows when at least one full day remains, or at least two full days have
        // passed.
        if ((!closed && days > 0) || (closed && days > 1)) {
        	if (this.countFont == null) {
                countFont = Typeface.create("Helvetica", Typeface.NORMAL);
                countPaint = new Paint();
                countPaint.setTypeface(countFont);
                countPaint.setTextSize(text30size);
            }
        	if (this.textFont == null) {
                textFont = Typeface.create("Helvetica", Typeface.NORMAL);
                textPaint = new Paint();
                textPaint.setTypeface(textFont);
                textPaint.setTextSize(text14size);
            }
        	
        	countS = ""+days;
    		String dt = "days";
            String dt2;
            int color;
        	
        	if (!closed) {
        		dt2 = "to go";
        		color = 0xffe09a54;
        	} else {
        		dt2 = "ago";
        		color = 0xff6398d2;
        	}
        	
    		Rect dtsize = new Rect();
    		textPaint.getTextBounds(dt, 0, dt.length(), dtsize);
    		Rect dt2size = new Rect();
    		textPaint.getTextBounds(dt2, 0, dt2.length(), dt2size);
    		Rect countSize = new Rect();
    		countPaint.getTextBounds(countS, 0, countS.length(), countSize);
    		int textHeight = dtsize.height() + dt2size.height();

            textPaint.setColor(color);
            countPaint.setColor(color);
            // The label column ends 15 scaled px from the right edge, and the number ends 5 scaled
            // px before it. The number is centred vertically, and the two labels are centred as a
            // stacked pair.
            int daysXPos = w - dtsize.width() - (int)(15.0 * MIDClient.sx + 0.5);
            canvas.drawText(countS, 0, countS.length(), daysXPos - (int)(5.0 * MIDClient.sx + 0.5) - countSize.width(), countSize.height() + (h - countSize.height())/2, countPaint);
    		canvas.drawText(dt, 0, dt.length(), daysXPos, dtsize.height() + (h - textHeight)/2, textPaint);
    		canvas.drawText(dt2, 0, dt2.length(), daysXPos, dt2size.height() + (h - textHeight)/2 + dtsize.height(), textPaint);        
        } else {
        	if (days == 1)
        		hours += 24l; // we get the days here, add to hours
            if (this.smallCountFont == null) {
                smallCountFont = Typeface.create("Helvetica", Typeface.NORMAL);
                smallCountPaint = new Paint();
                smallCountPaint.setTypeface(smallCountFont);
                smallCountPaint.setTextSize(text24size);
            }
            if (this.textFont == null) {
                textFont = Typeface.create("Helvetica", Typeface.NORMAL);
                textPaint = new Paint();
                textPaint.setTypeface(textFont);
                textPaint.setTextSize(text14size);
            }
        	countS = String.format("%02d:%02d:%02d", (int)hours, (int)minutes, (int)seconds);
            String text;
            int color;
        	if (!closed) {
        		text = "polls closing in";
        		color = 0xffe09a54;
        	} else {
        		text = "polls closed for";
        		color = 0xff63d2c9;
        	}
            textPaint.setColor(color); 
            smallCountPaint.setColor(color);
    		Rect tsize = new Rect();
    		textPaint.getTextBounds(text, 0, text.length(), tsize);
    		Rect countSize = new Rect();
    		smallCountPaint.getTextBounds(countS, 0, countS.length(), countSize);
    		// The label, the clock and a 7 scaled px gap form one block that is centred
    		// vertically.
    		int textHeight = tsize.height() + countSize.height() + (int)(7.0 * MIDClient.sx + 0.5);
    		int textXPos = w - tsize.width() - (int)(15.0 * MIDClient.sx + 0.5);
    		canvas.drawText(text, 0, text.length(), textXPos, tsize.height() + (h-textHeight)/2 - (int)(1.0 * MIDClient.sx + 0.5), textPaint);
    		canvas.drawText(countS, 0, countS.length(), textXPos, countSize.height() + (h-textHeight)/2 + tsize.height() + (int)(6.0 * MIDClient.sx + 0.5), smallCountPaint);
        }

        if (run)
            scheduleSelf(this, SystemClock.uptimeMillis() + 500l);
    }

    /**
     * Only text is drawn, so the area behind shows through.
     */
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and colour filters are ignored; the text colours are fixed.
     */
    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * Called by the scheduled tick; invalidation leads to draw, which schedules the next tick.
     */
    public void run() {
        if (run)
            invalidateSelf();
    }
}
