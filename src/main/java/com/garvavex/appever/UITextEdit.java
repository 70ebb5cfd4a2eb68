/*
 * An EditText node for the app's UI tree that maps a numeric type code to an Android input type
 * and shows the title as a hint. It pushes its text back through MIDClient.client.updateValue2
 * with objptr after every batch edit, on the Enter key and on the keyboard's Done action. Enter
 * and Done also hide the soft keyboard and run doneAction when one is set. Layout runs in steps:
 * setLnf looks up the style and border for the lnf key and builds the selected and unselected
 * backgrounds. pack then clamps the width and derives the height from the border insets plus one
 * text line. Last, unpack copies the final size into those backgrounds.
 */
package com.garvavex.appever;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UITextEdit extends EditText implements View.OnKeyListener, UIObject {
	String cached;
	int x, y, w, h;
	String value;
	int type;
	String title;
	Style style;
	int lnf;
	UIObject parent;
	Border border;
	BG bgs, bgu;
	int maxW, minW;
	int alignH;
	String mask;
	Paint paintU, paintEU, paintS, paintES;
	int selected;
	String action;
	String focusAction;
	String doneAction;
	String name;
	int priority;
	int maxChars;
	long objptr;
	/**
	 * Distinct from objptr: only setObjPtr and getObjPtr touch this field, while the constructor's
	 * objptr is what updateValue2 receives.
	 */
	private long objPtr;

	public UITextEdit(Context context, int type, int alignH, int minW, int maxW, String value, String title,
			String mask, String action, String focusAction,
			String doneAction, String name, int maxChars, long objptr) 
	{
		super(context);

		this.maxW = maxW;
		this.minW = minW;
		this.value = value;
		this.type = type;
		this.title = title;
		this.mask = mask;
		this.alignH = alignH;
		this.selected = -1;
		this.action = action;
		this.focusAction = focusAction;
		this.doneAction = doneAction;
		this.name = name;
		priority = 1;
		this.maxChars = maxChars;
		this.objptr = objptr;

		// A type code that matches none of these branches keeps the EditText's default input type.
		if (type == MIDClient.UI_TF) // text, sentences capitalized
		{
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		} else if (type == MIDClient.UI_TFD) // decimal numbers
		{
			setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else if (type == MIDClient.UI_TFN) // only numbers
		{
			setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (type == MIDClient.UI_TEN) // date
		{
			setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
		} else if (type == MIDClient.UI_TFT) // phone
		{
			setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (type == MIDClient.UI_TFU) // URI
		{
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		} else if (type == MIDClient.UI_TFE) // email address
		{
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (type == MIDClient.UI_TFP) // password
		{
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		// Makes the keyboard offer a Done key, which arrives in onEditorAction.
		setImeOptions(EditorInfo.IME_ACTION_DONE);

		if (title != null) {
			setHint(title);
		}
		// A null value leaves the field empty; otherwise the editable and any composing text are
		// cleared so the value fully replaces them.
		if (this.value != null) {
			getEditableText().clear();
			clearComposingText();
			setText(this.value); 
		}
		setOnKeyListener(this);
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the key-down of Enter is consumed; other keys and all key-ups return false, so the
		// EditText handles them as usual.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				MIDClient.client.updateValue2(getText().toString(),objptr);
				InputMethodManager mgr =
					(InputMethodManager)MIDClient.client.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(getWindowToken(), 0);
				if (doneAction != null) {
					MIDClient.client.runCommand(doneAction);
				}
				ret = true;
			}
		}
		return ret;

	}
	@Override
	public void onEditorAction(int actionCode) {
		// The default handling runs first; a Done action then takes the same commit path as Enter
		// in onKey.
		super.onEditorAction(actionCode);
		if (actionCode == EditorInfo.IME_ACTION_DONE) {
			MIDClient.client.updateValue2(getText().toString(),objptr);
			InputMethodManager mgr =
				(InputMethodManager)MIDClient.client.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(getWindowToken(), 0);
			if (doneAction != null) {
				MIDClient.client.runCommand(doneAction);
			}
		}
	}

	@Override
	public void onEndBatchEdit () 
	{
		// After each batch edit, text beyond maxChars is cut off; for example, maxChars 5 and
		// "abcdefg" gives delete(5, 7), leaving "abcde". A maxChars of 0 or less disables the
		// limit. The trimmed text is then reported, so updateValue2 sees every edit.
		super.onEndBatchEdit();
		Editable text = this.getText();
		int textlength = text.length();
		if ((maxChars > 0) && (textlength > maxChars))
		{
			text.delete(maxChars, textlength);
		}
		MIDClient.client.updateValue2(getText().toString(),objptr);
	}

	public void appendChild(UIObject obj) {
	}

	/**
	 * Has no children, so this only detaches the node from its parent.
	 */
	public void removeChilds() {
		parent = null;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isExpandable(boolean vertical) {
		// Expandable only horizontally, and only when maxW is Integer.MAX_VALUE.
		return (!vertical && maxW == Integer.MAX_VALUE);
	}

	public void moveAll(int offX, int offY) {
		x(x() + offX);
		y(y() + offY);
	}

	/**
	 * Forwards to the parent unless the parent is the caller, so a parent's call does not bounce
	 * back. On select, having either action forces run to true. For example, sel true, run false,
	 * action set and focusAction null: no command runs, bgs is applied, selected becomes 0 and the
	 * call returns true. A deselect runs action only when run is true, but it always restores bgu
	 * and sets selected to -1.
	 */
	public boolean select(boolean sel, boolean run, UIObject src) {
		boolean ret = run;
		if (parent != null && src != parent) {
			parent.select(sel, run, src);
		}
		if (sel) {
			if (focusAction != null || action != null) {
				ret = run = true;
			}
			if (run) {
				if (focusAction != null) {
					ret = true;
					MIDClient.client.tryRunCommand(focusAction);
				}
				if (bgs != null) {
					this.setBackgroundDrawable(bgs);
				}
				selected = 0;
			}
		} else {
			if (run && action != null) {
				ret = true;
				MIDClient.client.tryRunCommand(action);
			}
			if (bgu != null) {
				this.setBackgroundDrawable(bgu);
			}
			selected = -1;
		}
		return ret;
	}

	public void setLnf(int lnf) {
		this.lnf = lnf;
		// Either lookup may return null; then the text size or the backgrounds keep their earlier
		// values.
		style = MIDClient.client.styles.get(new Integer(lnf));
		border = MIDClient.client.borders.get(new Integer(lnf));
		if (style != null) {
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.paintU.getTextSize());
		}
		if (border != null) {
			// The backgrounds take the current w and h, which are 0 before the first pack; unpack
			// later overwrites their size.
			bgs = new BG(w, h, true, border);
			bgu = new BG(w, h, false, border);
			this.setBackgroundDrawable(bgu);
		}
	}

	public void setParent(UIObject parent) {
		this.parent = parent;
	}

	/**
	 * setText is skipped only when the current text is non-empty and equal to value; an empty
	 * field is always re-set, even with an empty value.
	 */
	public void setValue(String value) 
	{
		String curText = getText().toString();
		if(curText ==null || curText.length()==0 || !curText.equals(value)){
			setText (value);
		}
	}

	public void pack(int x, int y, int w, int h) 
	{
		// The paints are re-read at every pack; a missing style gets fresh default Paints, so
		// getTypeface below still has a Paint to read.
		Style style = MIDClient.client.styles.get(new Integer(lnf));
		if (style != null) {
			paintU = style.paintU;
			paintEU = style.paintEU;
			paintS = style.paintS;
			paintES = style.paintES;
		} else {
			paintU = new Paint();
			paintEU = new Paint();
			paintS = new Paint();
			paintES = new Paint();
		}
		
		this.setTypeface(paintU.getTypeface());
		
		// maxW is tested first. With minW 50 and maxW 200, a width of 300 becomes 200, 20 becomes
		// 50 and 120 stays. The h argument is ignored.
		if (w > maxW) {
			w = maxW;
		} else if (w < minW) {
			w = minW;
		}
		
		x(x);
		y(y);
		w(w);

		Border border = MIDClient.client.borders.get(new Integer(lnf));
		// Without a border, the zero array gives zero insets. Entries 0 to 3 serve as left, top,
		// right and bottom, as setPadding expects.
		int[] wh = new int[12];
		if (border != null) {
			wh = border.brd_whs;
		}
		this.setLines(1);
		int theight = this.getLineHeight();
		// Height is the top inset plus one line plus the bottom inset, for example 4 + 20 + 4 =
		// 28.
		h(wh[1] + theight + wh[3]);
		this.setPadding(wh[0], wh[1], wh[2], wh[3]);
		this.setIncludeFontPadding(true);
	}

	public void unpack(int w, int h) {
		// Ignores its arguments and copies this node's own w and h into both backgrounds.
		if ((border != null) && (bgs != null) && (bgu != null)) {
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


	public void setImageData(int params, Bitmap image, int count, int interval, int imageId) {
	}

	@Override
	public UIObject getParentView()
	{
		return parent;
	}
	@Override
	public String getValue() 
	{
		// Always null; the text reaches the client only through updateValue2.
		return null;
	}
	@Override
	public void setObjPtr(long objPtr)
	{
		this.objPtr=objPtr;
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
