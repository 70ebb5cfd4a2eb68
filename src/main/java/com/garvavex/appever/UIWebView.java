/*
 * Hosts the one WebView that MIDClient.client keeps as wv, and shows a URL or an HTML string in
 * it. The constructor takes the WebView from whichever host last had it, records itself as the new
 * host and fixes its own size from the scale factors. pack attaches the WebView if needed and
 * loads the content again. onMeasure and onLayout then make the WebView fill exactly that fixed
 * size.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;

public class UIWebView extends ViewGroup implements UIObject
{
	int x;
	int y;
	int w;
	int h;
	WebView webView;
	String value;
	private long objPtr;
	UIObject parent;
	
	public UIWebView(Context context, String val, int iWidth, int iHeight)
	{
		super(context);
		value = val;
		// Rounds the scaled size to the nearest pixel, so a width of 201 with sx 1.5 gives 301.5 +
		// 0.5 = 302.
		w = (int)(iWidth * MIDClient.sx + 0.5);
		h = (int)(iHeight * MIDClient.sy + 0.5);		
		if (MIDClient.client.wvParent != null) {
			// A view can have only one parent, so the shared WebView is detached from the previous
			// host before this one takes it.
			MIDClient.client.wvParent.removeViewInLayout(MIDClient.client.wv);
		}
		MIDClient.client.wvParent = this;
		webView = MIDClient.client.wv;		
		webView.clearView();
		webView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
		if (value != null && value.length() > 0) {
			// Only an http or https prefix is loaded as a URL; any other non-empty value is shown
			// as HTML text.
			if (value.startsWith("http://") || value.startsWith("https://")) {
				webView.loadUrl(value);
			} else {
				webView.loadDataWithBaseURL(null, value, "text/html", "UTF-8", null);
			}
		}
	}
	
	public void appendChild(UIObject uiObject)
	{
		parent = null;
	}
	
	public void setLnf(int iLnf)
	{
	}
	
	public void pack(int x, int y, int width, int height)
	{
		this.y(y);
		this.x(x);
		// Adds the WebView only once, since adding a view that already has a parent throws.
		if (getChildCount() == 0) {
			addView(webView);
		}
		if (value != null && value.length() > 0) {
			if (value.startsWith("http://") || value.startsWith("https://")) {
				webView.loadUrl(value);
			} else {
				webView.loadDataWithBaseURL(null, value, "text/html", "UTF-8", null);
			}
		}
	}
	
	public void unpack(int width, int height)
	{
		
	}
	
	/**
	 * Width and height are fixed when the view is built, so layout calls can't resize it.
	 */
	public void w(int iW)
	{
	}
	
	public void h(int iH)
	{
	}
	
	public void x(int iX)
	{
		x=iX;
	}
	
	public int x()
	{
		return x;
	}
	
	public void y(int iY)
	{
		y=iY;
	}
	
	public int y()
	{
		return y;
	}
	
	public int h()
	{
		return h;
	}
	
	public int w()
	{
		return w;
	}
	
	public int getPriority()
	{
		return 0;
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

	public void removeChilds() 
	{
	}
	
	public void setParent(UIObject parent) 
	{
		this.parent = parent;
	}

	public void setImageData(int params, Bitmap image, int count, int interval, int imageId) {};
	
	public boolean select(boolean sel, boolean run, UIObject widget)
	{
		return run;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		setMeasuredDimension(w(), h());
		// EXACTLY forces the WebView to the fixed size whatever content it holds.
		webView.measure(MeasureSpec.makeMeasureSpec(w(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		webView.layout(0,0,w(), h());
	}

	@Override
	public UIObject getParentView() 
	{
		return parent;
	}

	@Override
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
