/*
 * A drop-down selector drawn as a single view. Titles and values are parallel lists parsed from
 * comma-separated strings, and the view shows the title whose value matches the current value. A
 * press goes through select, which shows the selected background and runs focusAction. A release
 * opens an AlertDialog of the titles; choosing one stores the matching value, reports it under
 * targetValue and the item name, and runs OVCAction. setLnf must have found a style before pack,
 * because pack reads the font height from it without a null check.
 */
package com.garvavex.appever;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class UIPicker extends View implements UIObject, View.OnTouchListener {
	String OVCAction, focusAction, title, mask, cached;
	int type, maxW, minW, alignH, selected, priority;
	int colU, colS, colEU, colES, lnf;
	BG bgu, bgs;
	String value;
	int x,y,w,h;
	Paint paintS, paintES, paintU, paintEU;
	Vector nuggets;
	UIObject parent;
	String name;
	String displayValue;
	Bitmap imU,imS;
	private Context mContext;
	private long objPtr;

	Border border;
	Style style;
  
	public UIPicker(Context c,
	                String targetValue,
	                int alignH,
	                int itemWidth,
	                String value, String titles, String values,
	                String OVCAction,
	                String focusAction, String itemName,
	                int colU, int colS, int colEU, int colES,
	                int tw, int th) {
		
		super(c);
		mContext = c;
		
		nuggets = new Vector();
		// The item width is scaled by MIDClient.sx and rounded to the nearest pixel, so 100 at sx
		// 1.5 gives 150.
		maxW = (int)(itemWidth*MIDClient.sx+.5);
		minW = (int)(itemWidth*MIDClient.sx+.5);
		this.value = value;
		this.alignH = alignH;
		selected = -1;
		this.OVCAction = OVCAction;
		this.focusAction = focusAction;
		this.name = itemName;
		priority = 1;
		this.colU = colU;
		this.colS = colS;
		this.colEU = colEU;
		this.colES = colES;
			this.setOnTouchListener(this);
		this.setDrawingCacheEnabled(false);
		
		this.imU = null;
		this.imS = null;
		// titles and values are comma separated lists of equal length
		this.titles = titles.split(",");
		// String.split drops trailing empty entries, so "a,b," yields two items.
		this.values = values.split(",");
		this.targetValue = targetValue;
		this.tw = tw;
		this.th = th;
	}

	public void appendChild(UIObject child) {}
	
	public void removeChilds() {
		parent = null;
	}

	public void setLnf(int lnf) {
		this.lnf = lnf;
		// Style and border each fall back to look-and-feel 0 on their own when the requested id
		// has none.
		style = MIDClient.client.styles.get(new Integer(lnf));
		border = MIDClient.client.borders.get(new Integer(lnf));
		if(style == null)
			style = MIDClient.client.styles.get(new Integer(0));
		if(border == null)
			border = MIDClient.client.borders.get(new Integer(0));
		if(border != null) {
			// These backgrounds take the current w and h, which may still be 0 before pack; unpack
			// resizes them later.
			bgs = new BG(w, h, true, border);
			bgu = new BG(w, h, false, border);
  		this.setBackgroundDrawable(bgu);
		}
	}

	public void pack(int x, int y, int w, int h) {
		if(style != null) {
			this.paintU = style.paintU;
			this.paintEU = style.paintEU;
			this.paintS = style.paintS;
			this.paintES = style.paintES;
		}else{
			this.paintU = new Paint();
			this.paintEU = new Paint();
			this.paintS = new Paint();
			this.paintES = new Paint();
		}
		h(style.lnf_fontGetHeight());
		x(x);
		y(y);
		// A fixed size applies only when both tw and th are positive; with tw=120 and th=0 the
		// offered size is used.
		if(tw > 0 && th > 0) {
			w(tw);
			h(th);
		} else {
			w(w);
			h(h);
		}
	}

	public void unpack(int w, int h) {
    if (tw > 0 && th > 0) {
    	w(tw);
    	h(th);
    } else {
    	w(w);
    	h(h);
    }

		// The backgrounds take the size just stored.
		if(border != null && bgs != null && bgu != null) {
			bgs.w = this.w;
			bgs.h = this.h;
	  		bgu.w = this.w;
	  		bgu.h = this.h;
		}
	}

	public void x(int x) {
		this.x = x;
	}

	public int x() {
		return x;
	}

	public void y(int y) {
		this.y = y;
	}

	public int y() {
		return y;
	}

	public void h(int h) {
		this.h = h;
	}

	public int h() {
		return h;
	}

	public void w(int w) {
		this.w = w;
	}

	public int w() {
		return w;
	}

	public void moveAll(int offX, int offY) {
		x(x()+offX);
		y(y()+offY);
	}

	public int getPriority() {
		return priority;
	}

	public boolean isExpandable(boolean vertical) {
		// The picker can stretch exactly when it has no fixed size.
		return tw <= 0 || th <= 0;
	}
	
	boolean te_isTe() {
		return (type == MIDClient.UI_TE || type == MIDClient.UI_TEN || type == MIDClient.UI_TEM);
	}
	
	
	void wi_draw(Canvas c) {
	  int u = 0;
	  int v = 0;
	  // The selected colours are used only while pressed, when selected is 0.
	  boolean fore = (selected == 0);
		Border b = MIDClient.client.borders.get(new Integer(lnf));
		int[] wh = new int[12];
		if(b != null)
			wh = b.brd_whs;
		// Text starts inside the border at its first two width entries; with no border, twelve
		// zeros are used and drawing starts at the origin.
		u += wh[0]; v += wh[1]; 
	
  	String item;
  	if( this.value != null ){
  		int idx;
  		List al = Arrays.asList(values);
  		// The shown title is the one at the index of the current value in values; a value not in
  		// the list shows the first title.
  		idx = al.indexOf(this.value);
  		if( idx >= 0 ) item = titles[idx];
  		else           item = titles[0]; // fallback to 0
  	}else{
  		item = titles[0]; // fallback to 0
  	}
  	
  	style.lnf_fontDrawString(c, lnf, fore, item, u, v,
  			border, colU,
  			colS, colEU, colES);
  }
	
	@Override
	protected void onDraw(Canvas c) {
		if( type == MIDClient.IOS_BUTTON ){
			boolean fore = (selected==0);
  		
			// Unpressed draws imU; pressed prefers imS and falls back to imU.
			if(imU != null && selected != 0) {
				c.drawBitmap(imU, 0, 0, null);
			}else if((imS != null || imU != null) && (selected == 0)) {
				if(imS != null) {
					c.drawBitmap(imS, 0, 0, null);
				}else if(imU != null )
					c.drawBitmap(imU, 0, 0, null);
			}
			
  		int u=0;
  		if(value != null) {
	  		if(alignH == 1) {
	  			// Centre alignment with w=200 and text width 80 gives u=60; alignH 2 gives 120,
	  			// right-aligned; any other value keeps 0, left-aligned.
	  			u = (w - style.lnf_fontStringWidth(value))/2;
	  		}else if(alignH == 2) {
	  			u = w - style.lnf_fontStringWidth(value);
	  		}
	    	// Vertical centring: the baseline offset is half the space left after one font height.
	    	style.lnf_fontDrawString(c, lnf, fore, value, u, (h - style.lnf_fontGetHeight())/2,
	            border, colU, colS, colEU, colES); 
			}
				
		}else if( value != null) {
			wi_draw(c);
		}
	}

  public boolean onTouch(View view, MotionEvent event) {
  	// ACTION_MASK strips the pointer-index bits, so multi-touch variants still match.
  	if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
  		// A null caller is turned into this inside select, so the press runs this picker's own
  		// branch.
  		select(true, true, null);
  		return true;
  	} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
  		select(false, true, this);
  		return true;
  	} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_OUTSIDE || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
  		// Outside or cancel restores the unpressed state without opening the dialog, and the event
  		// is not consumed.
  		select(false, false, this);
  	}
  	return false;
  }
	
	String values[];
	String titles[];
	String targetValue;
	int tw;
	int th;
	
	public void setValue(String txt) {
    // This compares references, so an equal string held in a different object still clears the
    // cache and redraws.
    if(txt != this.value) {
    	this.value = txt;
			cached = null;
			postInvalidate();
		}
	}
	
  public boolean select(boolean onOff, boolean consume, UIObject caller) {
    // active is always true, so the later check passes for any non-null caller.
    boolean active = true;
    boolean c = consume;
    if(caller == null && active)
    	caller = this;
    // Selection is forwarded to the parent unless the parent is the caller, which stops it from
    // echoing back.
    if(parent != null && caller != parent)
     parent.select(onOff, consume, caller);
    if(caller != null && (caller == parent || active)){
    	if(onOff) {                   
	    	if(c) {
	    		if(focusAction != null) {
	    			c = true;
	    			MIDClient.client.tryRunCommand(focusAction);
	    		}
	    		if(bgs != null)
	          setBackgroundDrawable(bgs);
	    		selected = 0;
	    	}
	    }else{
	    	// Only a consuming release opens the dialog; a non-consuming one just restores the
	    	// background.
	    	if(c) {
	    		// releasing the picker opens the list of titles to choose from
	    		AlertDialog.Builder bu = new AlertDialog.Builder(mContext);
	        bu.setItems(titles, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
	            	// The order is: store the value locally, report it under targetValue and name,
	            	// then run OVCAction when it is non-empty.
	            	setValue(values[item]);
	            	MIDClient.client.updateValue(targetValue, values[item]);
	            	MIDClient.client.updateValue(name, values[item]);
	            	if(OVCAction != null && OVCAction.length()>0)
	            		MIDClient.client.tryRunCommand(OVCAction);
	            }
	        });
	        AlertDialog alert = bu.create();
	        alert.show();
	    	}
				if(bgu != null) {
					setBackgroundDrawable(bgu);
					this.postInvalidate();
				}
				selected = -1;
	    }
    }
    // c only ever gets reassigned to true inside a branch where it is already true, so consume
    // comes back unchanged.
    return(c);
  }

	public void setParent(UIObject parent) {
		this.parent = parent;
	}

	public void setImageData(int params, Bitmap image, int count, int interval, int imageId) {
		// Image 0 is the unpressed bitmap and resizes the view to it, scaled by sx and sy and
		// rounded. Image 1 is the pressed bitmap and changes no size. Other ids are ignored.
		if(imageId == 0) {
			imU = image;
			if(imU != null) {
				w((int)(imU.getWidth()*MIDClient.sx+.5));
				h((int)(imU.getHeight()*MIDClient.sy+.5));
			}
		}else if(imageId == 1)
			imS = image;
		
	}

	public UIObject getParentView() {
		return parent;
	}

	public String getValue() {
		return null;
	}

	public void setObjPtr(long ptr) {
		objPtr = ptr;
	}

	public long getObjPtr() {
		return objPtr;
	}

	public void reset() {
	}
}
