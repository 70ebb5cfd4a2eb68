/*
 * Shows a SeekBar bound to the device's music volume. The constructor reads the stream's maximum
 * and current volume into the bar, and the listener writes each new position back to the stream.
 * In layout it packs to zero size and takes the whole size offered by unpack, and it has no parent
 * link, children or selection state.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.widget.SeekBar;

public class UIVolumeSlider extends SeekBar implements UIObject
{
	int x;
	int y;
	int w;
	int h;
	private long objPtr;

	public UIVolumeSlider(Context context)
	{
		super(context);
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Both values are set before the listener is attached, so the first setProgress doesn't
		// write the volume back.
		setMax(maxVolume);
		setProgress(currentVolume);
		setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		        // Flag 0 changes the volume without showing the system volume panel; this also
		        // runs when the progress is set from code.
		        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {}
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {}
		});
	}

	public void appendChild(UIObject uiObject)
	{
	}

	public void removeChilds()
	{
	}
	
	public void setLnf(int iLnf)
	{
	}
	
	public void pack(int x, int y, int width, int height)
	{
		x(x);
		y(y);
		// Zero size means a column gives it no height in pack; in unpack, as a child that doesn't
		// expand, it is offered its 0 plus all the extra height.
		w(0);
		h(0);
	}
	
	public void unpack(int width, int height)
	{
		// It simply takes the full offered size, so 100 spare pixels in a column become a height
		// of 100.
		w(width);
		h(height);
	}
	
	public void x(int iX)
	{
		x=iX;
	}
	
	public void y(int iY)
	{
		y=iY;
	}
	
	public void w(int iW)
	{
		w=iW;
	}
	
	public void h(int iH)
	{
		h=iH;
	}
	
	public int x()
	{
		return x;
	}
	
	public int y()
	{
		return y;
	}
	
	public int w()
	{
		return w;
	}
	
	public int h()
	{
		return h;
	}
	
	public int getPriority()
	{
		return 1;
	}
	
	public boolean isExpandable(boolean vertical)
	{
		return false;
	}
	
	public void moveAll(int offX, int offY)
	{
		x(x()+offX);
		y(y()+offY);
	
	}
	
	public void setValue(String value)
	{
	}
	public void setImageData(int params, Bitmap image, int count, int interval, int imageId) {};
	
	public void setParent(UIObject p) 
	{
	}

	public UIObject getParentView()
	{
		return null;
	}

	public boolean select(boolean sel, boolean run, UIObject widget)
	{
		return false;
	}
	
	public String getValue()
	{
		return null;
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

	@Override
	public void reset() 
	{		
	}
}
