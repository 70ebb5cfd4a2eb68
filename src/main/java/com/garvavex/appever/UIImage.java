/*
 * Shows one bitmap, several frames cut from a single bitmap, or, for type UI_IL, a looping
 * animation of those frames. Its size is fixed to the first frame scaled by MIDClient.sx and sy.
 * Static images go through setImageBitmap, while an animation is set as the background
 * AnimationDrawable, with its frame timing run on the client's uiHandler through the
 * Drawable.Callback methods. Touches become select calls that run focusAction on press and action
 * on release. With exactly two frames they also switch the shown bitmap between them. The
 * animation is started by unpack or setImageData, and only when there is more than one frame.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class UIImage extends ImageView implements UIObject, View.OnTouchListener, Drawable.Callback {
	String name;
	/**
	 * 0 while pressed and -1 otherwise.
	 */
	int selected;
	int w, h;
	Bitmap[] images;
	int imageCount;
	int type, interval;
	String action, focusAction;
	int x, y, lnf;
	AnimationDrawable anim;
	UIObject parent;
	boolean eventStart;
	
    public UIImage(Context context, int type, int imageCount, int interval, Bitmap img, String action, String focusAction, String name) {
		super(context);
        this.imageCount = imageCount;
        this.name = name;		
        this.type = type;
		// Only UI_IL animates. anim must exist before setImages runs, so that the frames get added
		// to it.
		if(type == MIDClient.UI_IL) {
			this.interval = interval;
			anim = new AnimationDrawable();
			anim.setOneShot(false);
			anim.setCallback(this);
		}
		setImages(img);
		this.setOnTouchListener(this);
		this.action = action;
		this.focusAction = focusAction;
	}

	private void setImages(Bitmap img) {
		// FIT_XY stretches the bitmap to fill the view bounds set by layout.
		this.setScaleType(ScaleType.FIT_XY);
		if(img != null) {
			images = new Bitmap[imageCount];
			if(img != null) {
				if(imageCount == 1) {
					images[0] = img;
					if(anim != null) anim.addFrame(new BitmapDrawable(this.getResources(), img), this.interval);
				} else {
					// the source bitmap holds the frames stacked vertically
					for(int i=0; i<imageCount; i++) {
						// A 64x192 source with imageCount 3 gives frames 64 high starting at y 0,
						// 64 and 128. Rows left over when the height doesn't divide evenly are
						// dropped.
						int fh = img.getHeight() / imageCount;
						images[i] = Bitmap.createBitmap(img, 0, i*fh, img.getWidth(), fh);
						if(anim != null) anim.addFrame(new BitmapDrawable(this.getResources(), images[i]), this.interval);
					}
				}
			}
			if(images != null && images.length > 0 && images[0] != null) {
				// Adding 0.5 rounds to the nearest pixel: a width of 33 with sx 1.5 gives 49.5 +
				// 0.5, so 50.
				w = (int) (images[0].getWidth() * MIDClient.sx + 0.5);
				h = (int) (images[0].getHeight() * MIDClient.sy + 0.5);
			}
		} else {
			// A null bitmap clears whichever display path is in use, the image or the animated
			// background.
			images = null;
			if(anim == null) {
				this.setImageBitmap(null);
			} else {
				this.setBackgroundDrawable(null);
			}
		}
		if(images != null && images.length > 0 && images[0] != null)
			if(anim == null)
			{
				this.setImageBitmap(images[0]);
			}
			else
				this.setBackgroundDrawable(anim);

	}
	
	public void appendChild(UIObject input) {
		/* no children */
	}
	
	public void removeChilds() {
		if(anim == null) {
			this.setImageBitmap(null);
		} else {
			this.setBackgroundDrawable(null);
			// Once anim is null, setImageData no longer builds a new animation, so later images
			// stay static.
			anim = null;
		}

		if(images != null) {
			for(int i=0; i<images.length; i++)
				images[i] = null;
			images = null;
		}
		this.parent = null;
	}
	
	public void setLnf(int lnf) {
		this.lnf = lnf;
	}
	
	public void pack(int x, int y, int w, int h) {
		x(x); y(y);
		// The offered w and h are ignored; the size comes only from the first frame.
		if(images == null || images.length == 0 || images[0] == null) {
			h(0); w(0);
		} else {
			w((int) (images[0].getWidth() * MIDClient.sx + 0.5));
			h((int) (images[0].getHeight() * MIDClient.sy + 0.5));
		}
	}
	
	public void unpack(int w, int h) {
		/* width can't be stretched */	
		if(this.anim != null && imageCount > 1) anim.start();
	}

	public void x(int x) { this.x = x; }
	public int x() { return x; }

	public void y(int y) { this.y = y; }
	public int y() { return y; }

	public void h(int h) { this.h = h; }
	public int h() { return h; }

	public void w(int w) { this.w = w; }
	public int w() { return w; }
	
	public void moveAll(int offX, int offY) {
		x(x() + offX);
		y(y() + offY);
	}

	/**
	 * UIHBox packs from higher priority values down, so images take width before boxes, which have
	 * priority 1.
	 */
	public int getPriority() { return 2; }
	public boolean isExpandable(boolean vertical) {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(w(), h());
	}

	public boolean onTouch(View v, MotionEvent event) {
        // Same mapping as UIHBox: press selects, release runs action, and cancel or outside
        // deselects without a command.
        if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            select(true, true, null);
        } else if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
           select(false, true, this);        	            	
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_OUTSIDE) {
            select(false, false, this);        	        	
           } else
        	   return false;
        return true;
	}

	public void setValue(String text) {
		//not used
	}
	
	public boolean select(boolean state, boolean doAction, UIObject src) {

		boolean hasAction = focusAction != null || action != null;
		if(src == null && hasAction) src = this;

		//send select
		if(parent != null && src != parent) {
			// Unlike UIHBox, the original src is passed up rather than this view. Children are
			// never relayed to.
			parent.select(state, doAction, src);
		}
		
		if(src != null && (src == parent || hasAction))
		{
			if(state) {

	            if(doAction) {
	                if(focusAction != null) {
	                    MIDClient.client.tryRunCommand(focusAction);
	                    doAction = true;
	                }

	            	if(this.imageCount == 2) {
	        			if(images != null && images[0] != null && images[1] != null) {
	        				// state is true on this branch, so the second frame is shown while
	        				// pressed; the release path below shows the first.
	        				this.setImageBitmap(images[state?1:0]);
	        			}
	            	}
					//selected
					selected = 0;
	            }
	        } else {
	            if(doAction) {
	                if(action != null) {
						// Here action runs on release even when the call was relayed from the
						// parent, unlike UIHBox.
						MIDClient.client.tryRunCommand(action);
						doAction = true;
	                }
	            }
	            //deselected
            	if(this.imageCount == 2) {
        			if(images != null && images[0] != null && images[1] != null) {
        				this.setImageBitmap(images[state?1:0]);
        			}
            	}
				selected = -1;
	        }
        }
        return doAction;
	}
	
	//parent child model
	public void setParent(UIObject parent) {
		this.parent = parent;
	}
	
	public void setImageData(int params, Bitmap imageData, int count, int interval, int imageId) {
		// A negative count or interval keeps the current value.
		if(count >= 0) imageCount = count;
		if(interval >= 0) this.interval = interval;
		if(anim != null) {
			anim.stop();
			// A fresh AnimationDrawable is needed so that setImages adds only the new frames. This
			// happens only when one already exists.
			anim = new AnimationDrawable();
			anim.setOneShot(false);
			anim.setCallback(this);
		}
		
		setImages(imageData);

		if(anim != null && imageCount > 1) anim.start();
	};

	@Override
	public void invalidateDrawable(Drawable who) {
		postInvalidate();
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		// The drawable is the token, so unscheduleDrawable removes only that drawable's pending
		// frame runnable. when is an uptime in milliseconds.
		MIDClient.client.uiHandler.postAtTime(what, who, when);
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		MIDClient.client.uiHandler.removeCallbacks(what, who);
	}

	public UIObject getParentView() {
		return parent;
	}

	public String getValue() {
		return null;
	}
	
	private long objPtr;
	/**
	 * Stored and returned as given; nothing in this class reads it.
	 */
	public void setObjPtr(long objPtr) { this.objPtr = objPtr; }
	public long getObjPtr() { return objPtr; }
	public void reset() {}
}
