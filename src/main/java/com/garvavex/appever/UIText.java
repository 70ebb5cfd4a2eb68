/*
 * An Android View that shows a label, text field or image button: it turns a type-specific display
 * string into wrapped lines and draws them. setLnf chooses the style and border for the
 * look-and-feel key and builds the two backgrounds. pack then either sizes a button from its image
 * or runs wi_layout. wi_layout gets the display text from setCached, breaks it into line records
 * ("nuggets") in wi_layout0 and aligns them with arrangeNuggetsH; wi_draw paints each line's
 * substring of cached at its stored offset. wi_layout0 measures with the style field that setLnf
 * assigns, so setLnf has to run before pack for non-button types. Touch events go through select,
 * which forwards to the parent view, runs the action strings through MIDClient.client and swaps
 * the backgrounds.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

public class UIText extends View implements UIObject,View.OnTouchListener {
	
	/**
	 * Selected background; select switches to it when this view is selected with modify set.
	 */
	BG bgs;
	/**
	 * Unselected background; set as the initial background and restored on every deselect.
	 */
	BG bgu;
	Border border;
	
	private long objPtr;
	
	int maxW;
	int minW;
	String value;
	int type;
	String title;
	String mask;
	int alignH;
	/**
	 * 0 means selected and -1 means not selected; both onDraw and wi_draw test for 0.
	 */
	int selected;
	String action;
	String focusAction;
	String name;
	int priority;
	int colU;
	int colS;
	int colEU;
	int colES;
	Bitmap imU;
	Bitmap imS;
	
	// Layout variables
	
	Style style;
	
	/**
	 * Layout position and size in pixels, kept apart from the View's own bounds; the layout and
	 * drawing code here reads these fields.
	 */
	int x;
	int y;
	int w;
	int h;
	/**
	 * Display text from the last layout; null makes the next wi_layout skip its shortcut paths and
	 * lay out again.
	 */
	String cached;
	int lnf;
	/**
	 * One Object[] per laid-out line, whose last slot is an int array holding text start, text
	 * end, x and y.
	 */
	Vector nuggets = new Vector();
	
	UIObject parent;

	Paint paintU;
	Paint paintS;
	Paint paintEU;
	Paint paintES;
	
	private static final int NAS_INTS = 0;
	private static final int NAS_OBJS = 4;
	/**
	 * Nuggets carry no object slots, so newObject gives them a one-element array that holds only
	 * the int array.
	 */
	final static int NUGG_OBJS = 0;
	private static final int NUGG_INTS = 5;
	
	public UIText(Context context, int type, int alignH, int minW, int maxW,
			String value, String title, String mask, String action,
			String focusAction, String name, int colU, int colS, int colEU,
			int colES) {
		super(context);
		// Widths are scaled by MIDClient.sx and rounded to nearest, e.g. 100 at sx 1.5 gives 150;
		// when sx is at least 1, Integer.MAX_VALUE stays Integer.MAX_VALUE because the
		// double-to-int cast saturates, and isExpandable compares against that value.
		this.maxW = (int) (maxW*MIDClient.sx + 0.5);
		this.minW = (int) (minW*MIDClient.sx + 0.5);
		this.value = value;
		this.type = type;
		this.title = title;
		this.mask = mask;
		this.alignH = alignH;
		this.selected = -1;
		this.action = action;
		this.focusAction = focusAction;
		this.name = name;
		this.priority = 1;
		this.colU = colU;
		this.colS = colS;
		this.colEU = colEU;
		this.colES = colES;
		// The view listens to its own touches, so onTouch drives select.
		this.setOnTouchListener(this);
		setDrawingCacheEnabled(false);
		imU=null;
		imS=null;
	}

	public void appendChild(UIObject view) {}
	
	/**
	 * Only detaches this view from its parent, since appendChild keeps no children.
	 */
	public void removeChilds() {parent=null;}
	
	public void setLnf(int lnf) {
		this.lnf = lnf;

		// Style and border are looked up by the lnf key, and key 0 is the fallback for either.
		this.style = MIDClient.client.styles.get(new Integer(lnf));
		this.border = MIDClient.client.borders.get(new Integer(lnf));

		if (style == null) {
			this.style = MIDClient.client.styles.get(new Integer(0));
		}

		if (border == null) {
			border = MIDClient.client.borders.get(new Integer(0));
		}

		// The backgrounds are built with the current w and h, which may still be 0 here; unpack
		// later copies the laid-out size into them.
		if (border != null) {
			bgs = new BG(w, h, true, border);
			bgu = new BG(w, h, false, border);
			setBackgroundDrawable(bgu);
		}

	}

	public void pack(int x, int y, int w, int h) {
		// A button takes its size from the unselected image scaled by sx and sy, ignoring the
		// offered width and height; with no image it collapses to zero size.
		if (type == MIDClient.IOS_BUTTON) {
			this.x(x);
			this.y(y);
			if (imU!=null) {
				this.w((int) (imU.getWidth()*MIDClient.sx + 0.5));
				this.h((int) (imU.getHeight()*MIDClient.sy + 0.5));
			} else {
				this.h(0);
				this.w(0);
			}
			
		} else {
			// Paints come from the style stored under lnf itself, with no fallback to key 0;
			// without that style, default Paint objects are used.
			Style s=MIDClient.client.styles.get(new Integer(this.lnf));
			if (s!=null) {
				paintU = s.paintU;
				paintEU = s.paintEU;
				paintS = s.paintS;
				paintES = s.paintES;
			} else {
				paintU = new Paint();
				paintEU = new Paint();
				paintS = new Paint();
				paintES = new Paint();
				
			}
			wi_layout(x, y, w, h);
			if (this.w() < minW) this.w(minW);
			if (this.w() > maxW) this.w(maxW);
		}
	}
	
	/**
	 * Pushes the laid-out size into both backgrounds; the w and h parameters are not read.
	 */
	public void unpack(int w, int h) {
		if (border!=null && bgs!=null && bgu!=null) {
			bgs.w = this.w;
			bgs.h = this.h;
			bgu.w = this.w;
			bgu.h = this.h;			
		}
	}

	public void x(int x) { this.x = x; }

	public int x() { return this.x; }

	public void y(int y) { this.y = y; }

	public int y() { return this.y; }

	public void h(int h) { this.h = h; }

	public int h() { return this.h; }

	public void w(int w) { this.w = w; }

	public int w() { return this.w; }

	public void moveAll(int x, int y) {
		this.x(this.x()+x);
		this.y(this.y()+y);		
	}

	public int getPriority() { return priority; }

	/**
	 * Only horizontal growth is ever reported, and only when maxW is unbounded; UI_STN never
	 * grows.
	 */
	public boolean isExpandable(boolean vertical) {
		boolean isExpandable = false;
		if (type == MIDClient.UI_STN) {
			isExpandable = false;
		} else if (type == MIDClient.UI_ST) {
			// Never expandable vertically. UI_ST needs unbounded maxW and a non-empty value.
			isExpandable = !vertical &&
					maxW == Integer.MAX_VALUE &&
					value != null &&
					!"".equals(value);
		} else {
			isExpandable = !vertical && maxW == Integer.MAX_VALUE;
		}
		return isExpandable;
	}

    /**
     * True for the three text-entry types, which take the cheaper re-layout path in wi_layout.
     */
    boolean te_isTe() 
    {
        return (type == MIDClient.UI_TE ||
               type == MIDClient.UI_TEN ||
               type == MIDClient.UI_TEM);
    }

    public void wi_layout(int x, int y, int max_w, int max_h) 
    {
        String    new_cached;
        String    old_cached;
    
        // The previous text is kept before setCached recomputes it, because the shortcut below
        // compares the two.
        old_cached = this.cached;
        new_cached = setCached();
        this.x(x);
        this.y(y);

        Border brd=MIDClient.client.borders.get(new Integer(this.lnf));
        int border_ws[] = new int[12]; 
        
        if (brd!=null) {border_ws = brd.brd_whs;}
        
        // Shortcut when the width is unchanged and a layout already exists. For a text entry only
        // the last line's end moves by the change in length, e.g. from "abc" to "abcd" it moves by
        // +1, and the layout is kept while that line still fits; this assumes the previous layout
        // left at least one nugget.
        if (this.w() == max_w && old_cached != null) 
        {
            if (te_isTe()) 
            {
                this.cached = new_cached;
                if (new_cached.length() == old_cached.length()) 
                {
                    return;
                }
                Object[] nugg = (Object[]) nuggets.elementAt(nuggets.size() - 1);
                nugg_textEnd(nugg, nugg_textEnd(nugg) + new_cached.length() - old_cached.length());
                // Keep the current layout while the last line still fits
                if (nugg_textBeg(nugg) < nugg_textEnd(nugg) &&
                    style.lnf_fontStringWidth(new_cached.substring(nugg_textBeg(nugg), nugg_textEnd(nugg))) <
                    max_w - border_ws[0] - border_ws[2]) 
                {
                    return;
                }
            } else if (new_cached.equals(old_cached)) 
            {
                int new_h;
                if (nuggets.size() > 0) 
                {
                    Object[] nugg = (Object[]) nuggets.lastElement();
                    // Line offsets are already relative to the content origin.
                    new_h = nugg_y(nugg) + style.lnf_fontGetHeight() + border_ws[1] + border_ws[3];
                } else {
                    new_h = 0;
                }
                this.h(new_h);
                return;
            }
        }

        // Reads as (type not UI_ST and not UI_STN) or text non-empty, so only UI_ST and UI_STN with
        // empty text collapse to zero size.
        if (type != MIDClient.UI_ST && type != MIDClient.UI_STN || !("".equals(new_cached))) {
            // The width offered to the line breaker is clamped into the range from minW to maxW.
            if (max_w > this.maxW) {
                max_w = this.maxW;
            } else if (max_w < this.minW) {
                max_w = this.minW;
            }
            nuggets.removeAllElements();
            // Border entries 0 and 2 are applied horizontally and 1 and 3 vertically, so lines are
            // broken inside the border and the border is added back to w and h afterwards.
            wi_layout0(border_ws[0] + x, 
                      border_ws[1] + y,
                      max_w - border_ws[0] -
                      border_ws[2],
                      new_cached);

            this.w(this.w() + border_ws[0] + 
                border_ws[2]);
            this.h(this.h() + border_ws[1] + 
                      border_ws[3]);
            
            if (this.w() < minW) {
                /*
                 * The field is narrower than its minimum width,
                 * so the nuggets are realigned within the minimum width.
                 */
                arrangeNuggetsH(this.nuggets, 0, this.w(), this.minW, this.alignH);
                this.w(minW);
            }
        } else {
            // Empty static text takes no space and has no lines.
            this.nuggets.removeAllElements();
            this.w(0);
            this.h(0);
        }
    }

    /**
     * Greedy line breaking. Characters are added until a newline appears or the text measured from
     * the line start up to the current character exceeds max_w minus 10. The break falls at the
     * last word start, or mid-word if the line has no space yet. Example: with max_w 50 and
     * 10-pixel characters, "ab cd ef" breaks at index 5; the line ends at the word start at index
     * 3, the trailing space is trimmed, the first nugget is "ab", and the next line starts at
     * index 3.
     */
    private void wi_layout0(int x, int y, int max_w, String str) 
    {
        Border brd=MIDClient.client.borders.get(new Integer(this.lnf));
        int border_ws[] = new int[12]; 
        
        if (brd!=null) {border_ws = brd.brd_whs;}
        
        if (type != MIDClient.UI_STN) {
            // UI_STN shrink-wraps to its text further down; every other type takes the full
            // available width.
            this.w(max_w);
        }

        if (str != null) 
        {
            Vector new_nuggets = new Vector();
            int alignH = this.alignH;
            int new_w = 0;
            int nugg_h = 0;
            int nugg_beg = 0;
            int nugg_w = 0;
            int old_len = 0;
            int new_x = x;
            int new_y = y;
            int nugg_count = 0;
            int new_h = style.lnf_fontGetHeight();
            int space_w = style.lnf_fontCharWidth(' ');
            
            if (nugg_h < new_h) {
                nugg_h = new_h;
            }

            int len = str.length();
            for (int i = 0; i < len; i++) {

                char ch = str.charAt(i);
                int wid = style.lnf_fontCharWidth(ch);
                    
                if (ch != '\n' && 
                        style.lnf_fontStringWidth(str.substring(nugg_beg,i)) <= 
                        max_w - 10) {

                    // A space marks the next index as the latest word start and resets the width
                    // of the word in progress.
                    if (ch == ' ') {
                        old_len = i + 1;
                        nugg_w = 0;
                    } else {
                        nugg_w += wid;
                    }
                    // new_w is the running width of the current line.
                    new_w += wid;

                    // UI_STN widens to its longest line plus borders plus 1 pixel. On the first
                    // line it is set unconditionally.
                    if (type == MIDClient.UI_STN && 
                        (this.w() < border_ws[0] + new_w + border_ws[2] || new_y == y)) 
                    {
                        this.w(border_ws[0] + new_w + border_ws[2]);
                        if (this.w() > 0) 
                        {
                            this.w(this.w() + 1);
                        }
                    }
                } else {
                    // Line break: at '\n', inside an over-long word, or at the last word start
                    int end;
                    // A newline ends the line before itself and the next line starts after it;
                    // nugg_w = -wid cancels the newline's width, so the next line's width starts
                    // at 0.
                    if (ch == '\n') {
                        end = i;
                        old_len = i + 1;
                        nugg_w = -wid;
                    } else if (nugg_beg == old_len && new_x == x) {
                        end = i;
                        old_len = i;
                        nugg_w = 0;
                    } else {
                        // Breaks at the last word start; the width of the word carried to the next
                        // line is taken off this line.
                        end = old_len;
                        new_w -= nugg_w;
                    }

                    // Trailing spaces are trimmed from the line end and their width subtracted.
                    while (end > nugg_beg && str.charAt(end-1) == ' ') 
                    {
                        end--;
                        new_w -= space_w;
                    }
                        
                    // An empty line, such as the one between two newlines, gets no nugget but
                    // still moves y down one line.
                    if (nugg_beg < end) 
                    {
                        // Offsets are stored relative to the content origin; x starts at 0 and
                        // alignment adds to it.
                        new_nuggets.addElement(newNugget(nugg_beg, end, new_x - x, new_y - y));
                        new_w = style.lnf_fontStringWidth(str.substring(nugg_beg,end));
                    }
                    // Aligns the lines added since the last break, then the next line starts at
                    // the left edge one line height lower.
                    arrangeNuggetsH(new_nuggets, nugg_count, new_w, max_w, alignH);
                    nugg_count = new_nuggets.size();
                    new_x = x;
                    new_y += nugg_h;
                    // The next line's width starts with the carried word plus the character that
                    // caused the break.
                    new_w = nugg_w + wid;
                    nugg_h = new_h;
                    nugg_beg = old_len;
                }
            }

            // The remaining text becomes the last line. Empty text still gets one empty line so
            // the field is one line high, except for UI_ST.
            if (nugg_beg < str.length() ||
                str.length() == 0 &&
                type != MIDClient.UI_ST) 
            {
                
                int  limit = str.length();
                
                new_nuggets.addElement(newNugget(nugg_beg, limit, new_x - x, new_y - y));
                new_w = style.lnf_fontStringWidth(str.substring(nugg_beg,limit));

            } else {
                nugg_h = 0;
            }
            
            // UI_STN widens to fit the last line, and that line is not aligned; every other type
            // aligns it within max_w.
            if (type == MIDClient.UI_STN && 
                (this.w() < border_ws[0] + new_w + border_ws[2] || new_y == y)) 
            {
                this.w(border_ws[0] + new_w + border_ws[2]);
                if (this.w() > 0) 
                {
                    this.w(this.w() + 1);
                }
            } else {
                arrangeNuggetsH(new_nuggets, nugg_count, new_w, max_w, alignH);
            }

            if (this.w() < minW) {
                this.w(minW);
            }
            if (this.w() > maxW) {
                this.w(maxW);
            }
            
            // Height is the start of the last line plus its height; when no final nugget was
            // added, nugg_h is 0 and y already sits below the last line. Two 20-pixel lines give
            // 20 + 20 = 40.
            this.h(new_y - y + nugg_h);
            // The line list is replaced as a whole, and cached records the text those lines index
            // into.
            this.nuggets = new_nuggets;
            cached = str;

        } else {
            // Null text clears cached, so the next wi_layout runs a full layout.
            cached = null;
        }
    }

    /**
     * Shifts lines from index beg onward by (max_w - nugg_w) * alignH / 2: alignH 0 leaves them, 1
     * centres and 2 right-aligns. For max_w 100 and a 60-pixel line, 1 adds 20 and 2 adds 40.
     */
    private void arrangeNuggetsH(Vector nuggets, int beg, int nugg_w, int max_w, int alignH) {
    	if (alignH!=0) {
    		int k=(max_w - nugg_w)*alignH/2;
    		int length=nuggets.size();
    		for (int i=beg;i<length;i++) {
    			Object[] no=(Object[]) nuggets.elementAt(i);
    			nugg_x(no,nugg_x(no)+k);
    		}
    	}
    }

	/**
	 * Draws each line as a substring of cached at its stored offset plus the left and top border
	 * size; cached must hold the text the nuggets were built from.
	 */
	void wi_draw(Canvas c) {
	
		boolean selected=false;
		if (this.selected==0) selected=true;
		int ex=0;
		int ey=0;
        Vector         nugs;
        String         text;
        String         it_text;
        int            index, n;

		Border brd=MIDClient.client.borders.get(new Integer(this.lnf));
		int border_ws[] = new int[12]; 
		
        if (brd!=null) {
			border_ws = brd.brd_whs;
		}
        
        ex += border_ws[0];
        ey += border_ws[1];

        it_text = cached;
        nugs = nuggets;

        n = nugs.size();

        for (index = 0; index < n; index++) 
        {
    		Object[] no=(Object[]) nugs.elementAt(index);
            text = it_text.substring(nugg_textBeg(no), nugg_textEnd(no));
            style.lnf_fontDrawString(c, lnf, selected, 
                                    text, 
                                    nugg_x(no) + ex, 
                                    nugg_y(no) + ey,
                                    border,colU,colS,colEU,colES);
        }
	}

    String setCached() 
    {
    String		  cached1;
    StringBuffer  str = new StringBuffer("");
    int           len;
    int           index;
    int           next = 0;

    cached1 = setCached1();

    // Without a mask, or with an empty value, the type-specific text is returned unmasked, so a
    // shown title is never masked.
    if (mask == null || value.length() == 0) 
    {
        return cached1;
    }

    len = mask.length();

    for(index = 0; index < len; index++) 
    {
        // Mask 'a' copies the next character of the display text; any other mask character is
        // literal. Mask "aa-aa" turns "1234" into "12-34", and "12" into "12-".
        if (mask.charAt(index) == 'a') 
        {
            // Text beyond the mask's 'a' slots is dropped, e.g. "aa-aa" turns "1234567" into
            // "12-34".
            if (next < cached1.length()) 
            {
                str.append(cached1.charAt(next++));
            }
        } else {
            str.append(mask.charAt(index));
        }
    }

    return str.toString();
    }
    
    /**
     * Picks the text to display for each type; most types fall back to the raw value.
     */
    private String setCached1() 
    {
    switch (type) 
    {
        case MIDClient.UI_TFD: {
            return title;
        }

        case MIDClient.UI_TF:
        case MIDClient.UI_TFE:
        case MIDClient.UI_TFN:
        case MIDClient.UI_TFU: {
            if (value.length() == 0) 
            {
                if (title.length() == 0) {
                    // With both value and title empty, a single space is shown so the text is not
                    // empty.
                    return " ";
                } else {
                    return title;
                }
            }
            break;
        }
            
        case MIDClient.UI_TFP:
        case MIDClient.UI_TFS: {
            if (value.length() == 0) 
            {
                return title;
            } else {
                
                /* 
                * The real value is hidden behind asterisks.
                */
                return "*****";
            }          
        }

        case MIDClient.UI_TFT: {
            // Phone-style types keep digits, '#' and '+', and each character of title is accepted
            // once.
            return verify("0123456789#+", title);
        }

        default: {
            break;
        }
    }

    return this.value;
    }
     
    /**
     * Keeps characters found in filter; a character found in markers is kept once and then removed
     * from markers. With value "12-34-5" and markers "-", the result is "12-345".
     */
    private String verify(String filter, String markers) 
    {
    StringBuffer buff = new StringBuffer("");
    String checked = this.value;
    int    index;
    int    markerIndex;

    int len = checked.length();
    for(index = 0; index < len; index++) {
    	char ch=checked.charAt(index);
        if (filter.indexOf(ch) !=-1) 
        {
            buff.append(ch);
        } else if ((markerIndex = markers.indexOf(ch)) !=-1) 
        {
            // Each marker character is accepted only once
            buff.append(ch);
            StringBuffer bbuff=new StringBuffer(markers);
            markers = bbuff.deleteCharAt(markerIndex).toString();
        }
    }

    return buff.toString();
    }
    
    Object[] newNugget(int textBeg,int textEnd,int x,int y) {
    	Object[] no=newObject(4, NUGG_OBJS);
    	nugg_textBeg(no, textBeg);
    	nugg_textEnd(no, textEnd);
    	nugg_x(no, x);
    	nugg_y(no, y);
    	return no;
    }
	
	int nugg_textBeg(Object[] no) {return mf_ints(no)[0]; }
	
	void nugg_textBeg(Object[] no, int i) { mf_ints(no)[0]=i; }
	
	int nugg_textEnd(Object[] no) { return mf_ints(no)[1]; }
	
	void nugg_textEnd(Object[] no, int i) { mf_ints(no)[1]=i; }
	
	int nugg_x(Object[] no) { return mf_ints(no)[2]; }
	
	void nugg_x(Object[] no, int i) { mf_ints(no)[2]=i; }
	
	int nugg_y(Object[] no) { return mf_ints(no)[3]; }
	
	void nugg_y(Object[] no, int i) { mf_ints(no)[3]=i; }
	
	/**
	 * Builds objs object slots followed by one int array in the last slot; with ints at 0 that
	 * slot stays null.
	 */
	Object[] newObject(int ints,int objs) {
		Object[] no=new Object[objs+1];
		if (ints>0) no[objs]=new int[ints];
		return no;
    }

	/**
	 * The int array is always read from the last slot, however many object slots come before it.
	 */
	int[] mf_ints(Object[] no) {
    	return (int[])no[no.length-1];
    }
    
	/**
	 * A button draws its selected image while selected, or the unselected image if it has none,
	 * and otherwise the unselected image. Its value is then drawn aligned by alignH and centred
	 * vertically. Other types draw wrapped lines only when value is non-null.
	 */
	protected void onDraw(Canvas c){	
		if (type==MIDClient.IOS_BUTTON) {
			if (this.imU!=null && this.selected!=0) {
				c.drawBitmap(this.imU, 0, 0, null);
			} else  if ((this.imS!=null || this.imU!=null ) && this.selected==0) {
				if (this.imS!=null) {
					c.drawBitmap(this.imS, 0, 0, null);
				} else if (this.imU!=null) {
					c.drawBitmap(this.imU, 0, 0, null);
				}
			}
			if (this.value!=null) {
				int ex=0;
				if (this.alignH==1) {
					// Centring example: w 100 and a 40-pixel string give ex 30.
					ex=(w-style.lnf_fontStringWidth(this.value))/2;
				} else if (this.alignH==2) {
					ex=w-style.lnf_fontStringWidth(this.value);
				}
				style.lnf_fontDrawString(c,this.lnf,this.selected==0, 
						this.value,ex,(this.h-style.lnf_fontGetHeight())/2,
						this.border, this.colU, this.colS, this.colEU, this.colES);
			}
		} else {
			if (this.value!=null) wi_draw(c);
		}
	}

	/**
	 * Touch down selects and touch up deselects, both with modify set and both consumed. Cancel or
	 * outside deselects without running any action and returns false.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		boolean st = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			this.select(true,true,null);
			st=true;
		} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			this.select(false,true,this);
			st=true;
		} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL ||
				(event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_OUTSIDE) {
			this.select(false,false,this);
		}
		return st;
	}

	/**
	 * Compares by reference, so a new String with the same contents still clears cached and
	 * requests a fresh layout.
	 */
	public void setValue(String value) {
		if (value!=this.value) {
			this.value=value;
			cached=null;
			this.requestLayout();
		}
	}

	public void reset() {}

	/**
	 * origin is the view the request came from, or this view when none is given and it has an
	 * action. The request is forwarded to the parent unless it came from the parent, which keeps
	 * the two from calling each other back and forth. Local state changes only when the parent
	 * sent it or this view has an action. The result starts as modify and is true when an action
	 * runs.
	 */
	public boolean select(boolean selected, boolean modify, UIObject view) {
		boolean st=modify;
		boolean explicitSelectable = (focusAction != null || action != null);
		UIObject origin = view;
		if (origin == null && explicitSelectable) origin=this;
		if (parent!=null && origin!=parent) {
			parent.select(selected, modify, origin);
		}
		if (origin!=null && (origin==parent || explicitSelectable)) {
			// Selecting does nothing here unless modify is set; with it, focusAction runs, the
			// selected background is set and selected becomes 0.
			if (selected) {
				if (modify) {
					if (focusAction!=null) {
						st=true;
						MIDClient.client.tryRunCommand(this.focusAction);
					}
					if (bgs!=null) this.setBackgroundDrawable(bgs);
					this.selected=0;
				}
			} else {
				// Deselecting runs action only when modify is set, but always restores the
				// unselected background and clears selected.
				if (modify) {
					if (action!=null) {
						MIDClient.client.tryRunCommand(this.action);
						st=true;
					}
				}
				if (bgu!=null) {
					this.setBackgroundDrawable(bgu);
					this.postInvalidate();
				}
				this.selected=-1;
			}
		}
		return st;
	}

	public void setParent(UIObject view) { this.parent=view; }
	
	/**
	 * Image id 0 sets the unselected image and resizes the view to its scaled size; id 1 sets the
	 * selected image; other ids are ignored.
	 */
	public void setImageData(int params, Bitmap im, int count, int interval, int imageID) {
		if (imageID==0) {
			this.imU=im;
			if (this.imU!=null) {
				this.w((int) (imU.getWidth()*MIDClient.sx + 0.5));
				this.h((int) (imU.getHeight()*MIDClient.sy + 0.5));
			}
		} else if (imageID==1) {
			this.imS=im;
		}
	}
	
	public UIObject getParentView() { return parent;}
	
	public String getValue() {
		return null;
	}

	public void setObjPtr(long objPtr) {
		this.objPtr=objPtr;
	}

	public long getObjPtr() {
		return objPtr;
	}

}
