/*
 * Builds one page per test that holds each createView widget type. The page is shown and then
 * checked through layout numbers, what each widget draws on a shadow canvas, and the commands and
 * values it sends back to the engine. The helpers draw a view into an offscreen canvas, or take
 * the bitmap an ImageView shows, so drawing can be checked without a screen. Images come from
 * client.addCachedImage or, for async ones, from the base class's local server, where the "held"
 * set can delay a path.
 */
package com.garvavex.appever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import midclient.Engine;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Every createView type does its job. */
public class WidgetsTest extends EngineTest {
	/**
	 * The view must be an ImageView showing a BitmapDrawable, or the casts throw.
	 */
	private static Bitmap bitmapOf(View view) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	/**
	 * Draws the view and reports whether any text draw used exactly this ARGB colour.
	 */
	private static boolean drawnInColour(View view, int colour) {
		Canvas canvas = drawn(view);
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			if (shadowOf(canvas).getDrawnTextEvent(i).paint.getColor() == colour)
				return true;
		return false;
	}

	/**
	 * A fixed 400×100 target gives each draw a fresh history on the shadow canvas.
	 */
	private static Canvas drawn(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return canvas;
	}

	@Test
	public void boxesLayOutTheirChildren() {
		UIVBox page = (UIVBox) create(null, 1, null, "page", MIDClient.UI_VBOX, 0, 1, 0, 0, null, null, null, null, null, false);
		UIObject row = create(1, page, "row", MIDClient.UI_HBOX, null);
		UIObject a = create(null, 1, row, "a", MIDClient.UI_ST, 0, 0, 50, 0, "a", null, null, null, null, false);
		// The horizontal fill takes up the row's spare width, so b is pushed to the right edge
		// while a stays at 0.
		create(1, row, "fill", MIDClient.UI_HFILL, null);
		UIObject b = create(null, 1, row, "b", MIDClient.UI_ST, 0, 0, 50, 0, "b", null, null, null, null, false);
		// An empty 100-wide text on the page is placed in the middle: x = (page width − 100) / 2.
		UIObject narrow = create(null, 1, page, "n", MIDClient.UI_ST, 0, 0, 100, 0, "", null, null, null, null, false);
		UIObject space = create(null, 1, page, "sp", MIDClient.UI_SPC, 0, 0, 30, 40, null, null, null, null, null, false);
		// The layer stacks its children, so it takes the size of its largest child, l1 at 60×20,
		// and not the sum.
		UILayer layer = (UILayer) create(null, 1, page, "layer", MIDClient.UI_LAYER, 0, 1, 0, 0, null, null, null, null, null, false);
		create(null, 1, layer, "l0", MIDClient.UI_SPC, 0, 0, 10, 10, null, null, null, null, null, false);
		UIObject l1 = create(null, 1, layer, "l1", MIDClient.UI_SPC, 0, 0, 60, 20, null, null, null, null, null, false);
		UIObject scroll = create(null, 1, page, "scroll", MIDClient.UI_SCR, 0, 0, 0, 0, null, null, null, null, null, false);
		UIObject inner = create(1, scroll, "inner", MIDClient.UI_VBOX, null);
		create(1, inner, "it", MIDClient.UI_ST, "inside");
		// The grid's action is "grid", so tapping it must send that command.
		UIObject grid = create(null, 1, page, "grid", MIDClient.UI_GRID, 0, 0, 0, 0, null, null, null, "grid", null, false);
		create(null, 1, grid, "cell", MIDClient.UI_SPC, 0, 0, 50, 20, null, null, null, null, null, false);
		show(1, 0, null);
		assertTrue(grid.y() > 0);
		PagesTest.tap((View) grid);
		awaitCall("runCommand grid");

		assertEquals(client.width, row.w());
		assertEquals(0, a.x());
		assertEquals(row.w() - b.w(), b.x());
		assertEquals((page.w() - narrow.w()) / 2, narrow.x());
		assertEquals(30, space.w());
		assertEquals(40, space.h());
		assertEquals(space.y() + 40, layer.y());
		assertEquals(l1.w(), layer.w());
		assertEquals(l1.h(), layer.h());
		assertEquals(1, ((UIScrollBox) scroll).getChildCount());
		// A scroll box holds one child and is exactly as tall as it.
		assertEquals(inner.h(), scroll.h());
	}

	@Test
	public void pagingScrollerSendsThePageReached() {
		UIObject page = create(1, null, "page", MIDClient.UI_VBOX, null);
		long ptr = 77;
		// The 1 just before the nulls sets paging on this scroller, and "page:_num_" is its
		// command template. Scrolling one full width therefore sends "page:1". If client.width is
		// 0, the pages fall back to 320 wide.
		UIObject scroller = onEngine(() -> client.createView(ptr, null, null, 1, page, "pager", MIDClient.UI_SCR, 0, 0, 0, 0, 0,
				0, Integer.MAX_VALUE, 1, 1, null, null, "page:_num_", null, null, null, null, -1, -1, -1, -1, false));
		UIObject row = create(1, scroller, "row", MIDClient.UI_HBOX, null);
		for (int i = 0; i < 3; i++)
			create(null, 1, row, "p" + i, MIDClient.UI_ST, 0, 0, client.width == 0 ? 320 : client.width, 0, "page " + i, null, null, null, null, false);
		// The same scroller with that flag at 0. Releasing it a third of the way along, then
		// letting a second of scroll time pass, must leave it there with no snap.
		UIObject free = onEngine(() -> client.createView(78, null, null, 1, page, "free", MIDClient.UI_SCR, 0, 0, 0, 0, 0,
				0, Integer.MAX_VALUE, 1, 0, null, null, null, null, null, null, null, -1, -1, -1, -1, false));
		UIObject freeRow = create(1, free, "freeRow", MIDClient.UI_HBOX, null);
		for (int i = 0; i < 3; i++)
			create(null, 1, freeRow, "f" + i, MIDClient.UI_ST, 0, 0, 320, 0, "page " + i, null, null, null, null, false);
		show(1, 0, null);
		((View) scroller).scrollTo(scroller.w(), 0);
		awaitCall("runCommand page:1");

		((View) free).scrollTo(free.w() / 3, 0);
		long now = SystemClock.uptimeMillis();
		((View) free).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		((View) free).computeScroll();
		assertEquals(free.w() / 3, ((View) free).getScrollX());
	}

	@Test
	public void textWrapsAlignsAndButtonsDrawOverTheirImage() {
		UIObject page = create(1, null, "page", MIDClient.UI_VBOX, null);
		String words = "one two three\nfour five six\nseven eight";
		// Alignment 2 right-aligns each line. In the loop below, every line's x (ints[2]) plus its
		// text width equals the widget width.
		UIText wrapped = (UIText) create(null, 1, page, "w", MIDClient.UI_ST, 0, 2, 0, 0, words, null, null, null, null, false);
		// UI_STN shrinks to its text, so one short line comes out narrower than the wrapped block.
		UIText shrunk = (UIText) create(null, 1, page, "s", MIDClient.UI_STN, 0, 0, 0, 0, "short", null, null, null, null, false);
		client.addCachedImage("/button.png", png(90, 30, 0x3366cc));
		// The button takes the size of its 90×30 image and draws that bitmap with "OK" on top.
		UIText button = (UIText) create(null, 1, page, "btn", MIDClient.IOS_BUTTON, 0, 1, 0, 0, "OK", "/button.png", null, null, null, false);
		// Styles 7 and 8 use the stroke-shadow and shade-shadow effects. Both must draw text in
		// their first colour, with opaque alpha.
		client.setStyle(7, "m", Style.FX_STROKE_SHADOW, 0x112233, 0x445566, 0x778899, 0xaabbcc);
		client.setStyle(8, "m", Style.FX_SHADE_SHADOW, 0x112233, 0x445566, 0x778899, 0xaabbcc);
		for (int lnf = 7; lnf <= 8; lnf++)
			client.setBorder(lnf, null, null, new int[12], null, new int[4], -1, -1, -1, -1, 0x808080, 0x808080, Border.BRD_TYPE_NONE);
		UIText stroked = (UIText) create(null, 1, page, "fx1", MIDClient.UI_ST, 7, 0, 0, 0, "Stroked", null, null, null, null, false);
		UIText shaded = (UIText) create(null, 1, page, "fx3", MIDClient.UI_ST, 8, 0, 0, 0, "Shaded", null, null, null, null, false);
		show(1, 0, null);
		assertTrue(drawnInColour(stroked, 0xff112233));
		assertTrue(drawnInColour(shaded, 0xff112233));

		assertEquals(3, wrapped.nuggets.size());
		assertEquals(3 * wrapped.style.lnf_fontGetHeight(), wrapped.h());
		for (Object line : wrapped.nuggets) {
			int[] ints = (int[]) ((Object[]) line)[0];
			int width = wrapped.style.lnf_fontStringWidth(words.substring(ints[0], ints[1]));
			assertEquals(wrapped.w(), ints[2] + width);
		}
		assertEquals(1, shrunk.nuggets.size());
		assertTrue(shrunk.w() < wrapped.w());
		assertEquals(90, button.w());
		assertEquals(30, button.h());
		Canvas canvas = drawn(button);
		assertTrue(shadowOf(canvas).getDescription().contains("Bitmap"));
		assertEquals("OK", shadowOf(canvas).getDrawnTextEvent(0).text);
	}

	@Test
	public void textFieldsTakeTheirInputTypePushTextAndRunDone() {
		UIObject page = create(1, null, "page", MIDClient.UI_VBOX, null);
		int[] types = {MIDClient.UI_TF, MIDClient.UI_TFD, MIDClient.UI_TFN, MIDClient.UI_TEN, MIDClient.UI_TFT,
				MIDClient.UI_TFU, MIDClient.UI_TFE, MIDClient.UI_TFP, MIDClient.UI_TFS};
		// The expected input type for each text field kind, in the same order as the types array.
		int[] inputTypes = {InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, InputType.TYPE_CLASS_NUMBER,
				InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, InputType.TYPE_CLASS_PHONE,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE};
		UITextEditView[] fields = new UITextEditView[types.length];
		for (int i = 0; i < types.length; i++)
			fields[i] = (UITextEditView) create(null, 1, page, "f" + i, types[i], 0, 0, 0, 0, "", null, "4", null, null, false);
		show(1, 0, null);
		for (int i = 0; i < types.length; i++)
			assertEquals(inputTypes[i], fields[i].te.getInputType());

		UITextEdit te = fields[0].te;
		// Committing six characters through the input connection keeps only the first four. The
		// truncated text is also pushed to the engine's value for this object.
		te.onCreateInputConnection(new EditorInfo()).commitText("abcdef", 1);
		assertEquals("abcd", te.getText().toString());
		assertEquals("abcd", Engine.objectValues.get(te.objptr));
		// The Enter key and the IME done action each send "done:" plus the field's name.
		te.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(Engine.calls.contains("runCommand done:f0"));
		fields[1].te.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(Engine.calls.contains("runCommand done:f1"));
	}

	@Test
	public void imagesShowTheirFrames() {
		byte[] pair = png(10, 20, 0x00aa00);
		client.addCachedImage("/one.png", png(10, 10, 0xaa0000));
		client.addCachedImage("/pair.png", pair);
		client.addCachedImage("/strip.png", png(10, 30, 0x0000aa));
		UIObject page = create(1, null, "page", MIDClient.UI_VBOX, null);
		UIImage im = (UIImage) create(1, page, "im", MIDClient.UI_IM, "/one.png");
		UIImage bu = (UIImage) create(1, page, "bu", MIDClient.UI_BU, "/one.png");
		// A 10×20 image for UI_IMG is split into two 10-high frames: frame 1 is shown while
		// pressed and frame 0 once released.
		UIImage img = (UIImage) create(null, 1, page, "img", MIDClient.UI_IMG, 0, 0, 0, 0, "/pair.png", null, null, "tap", null, false);
		// The low byte 3 gives the frame count and the bits above it give 100 ms per frame, so the
		// 30-high strip turns into three 10-high frames.
		UIImage il = (UIImage) create(null, 1, page, "il", MIDClient.UI_IL, 0, 3 | (100 << 8), 0, 0, "/strip.png", null, null, null, null, false);
		show(1, 0, null);

		assertSame(client.imageCache.get("/one.png"), bitmapOf(im));
		assertSame(client.imageCache.get("/one.png"), bitmapOf(bu));
		assertEquals(10, img.h());
		long now = SystemClock.uptimeMillis();
		img.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertSame(img.images[1], bitmapOf(img));
		img.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertSame(img.images[0], bitmapOf(img));
		AnimationDrawable frames = (AnimationDrawable) il.getBackground();
		assertEquals(3, frames.getNumberOfFrames());
		assertEquals(100, frames.getDuration(0));
		assertEquals(10, il.h());
		assertTrue(frames.isRunning());
	}

	@Test
	public void asyncImagesWaitForTheEngineAndTheCacheEvictsTheOldest() {
		served.put("/remote.png", png(12, 8, 0x123456));
		// Holding the path keeps the server from answering, so neither widget has a drawable until
		// it is released after the page is built.
		held.add("/remote.png");
		String remote = url("/remote.png");
		UIObject page = create(1, null, "page", MIDClient.UI_VBOX, null);
		UIAsyncImage first = (UIAsyncImage) create(null, 1, page, "a1", MIDClient.UI_AIM, 0, 0, 12, 8, "", remote, null, null, null, false);
		UIAsyncImage second = (UIAsyncImage) create(null, 1, page, "a2", MIDClient.UI_AIMG, 0, 0, 12, 8, "", remote, null, null, null, false);
		assertNull(first.getDrawable());
		assertNull(second.getDrawable());
		held.remove("/remote.png");
		show(1, 0, null);
		long end = System.currentTimeMillis() + 5000;
		while (second.getDrawable() == null && System.currentTimeMillis() < end)
			idle();
		assertSame(client.imageCache.get(remote), bitmapOf(first));
		// Both widgets ask for the same URL, yet the engine is told to load it only once.
		assertEquals(1, Engine.calls.stream().filter(c -> c.startsWith("loadAsyncImage")).count());
		// The second image type splits its 8-high bitmap into two frames 4 high.
		assertEquals(4, second.images[0].getHeight());

		// The limit fits two 12×8 ARGB bitmaps of 384 bytes each. The remote image plus
		// "/next.png" still fit, but adding "/last.png" evicts the oldest, the remote one, and
		// reports its removal to the engine.
		client.maxImageCacheSize = 12 * 8 * 4 * 2;
		client.addCachedImage("/next.png", png(12, 8, 0));
		assertTrue(client.imageCache.containsKey(remote));
		client.addCachedImage("/last.png", png(12, 8, 0));
		assertFalse(client.imageCache.containsKey(remote));
		assertTrue(client.imageCache.containsKey("/last.png"));
		assertTrue(Engine.calls.contains("removeCachedImage " + remote));
	}

	@Test
	public void tickerCounterAndBar() {
		UIObject page = create(1, null, "page", MIDClient.UI_VBOX, null);
		create(1, page, "spacer", MIDClient.UI_ST, "above");
		UITicker ticker = (UITicker) create(null, 1, page, "tick", MIDClient.UI_TICK, 0, 0, 0, 0, "news", null, null, "ticked", null, false);
		SimpleDateFormat sydney = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sydney.setTimeZone(TimeZone.getTimeZone("Australia/Sydney"));
		// The counter's target is an hour from now, written in the time zone the test sets on the
		// formatter.
		String inAnHour = sydney.format(new Date(System.currentTimeMillis() + 3600_000L));
		UICounter counter = (UICounter) create(1, page, "count", MIDClient.UI_COUNTR, inAnHour);
		UIDiaBar bar = (UIDiaBar) create(null, 1, page, "bar", MIDClient.UI_DIABAR, 0, 0xff0000, 102, 10, "50", null, null, null, null, false);
		show(1, 0, null);

		assertTrue(ticker.y() > 0);
		assertEquals(ticker.y() + ticker.h(), counter.getTop());
		assertEquals(counter.getTop() + counter.h(), bar.getTop());
		assertEquals("news", shadowOf(drawn(ticker)).getDrawnTextEvent(0).text);
		PagesTest.tap(ticker);
		awaitCall("runCommand ticked");

		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		long before = SystemClock.uptimeMillis();
		long[] scheduled = new long[1];
		// Catches the time at which the counter schedules its next redraw, so the test can check
		// the 500 ms tick.
		counter.drawable.setCallback(new Drawable.Callback() {
			public void invalidateDrawable(Drawable who) {
			}

			public void scheduleDrawable(Drawable who, Runnable what, long when) {
				scheduled[0] = when;
			}

			public void unscheduleDrawable(Drawable who, Runnable what) {
			}
		});
		counter.drawable.draw(canvas);
		assertEquals("polls closing in", shadowOf(canvas).getDrawnTextEvent(0).text);
		// Depending on how long the test has run, the countdown may read just under or exactly one
		// hour.
		assertTrue(shadowOf(canvas).getDrawnTextEvent(1).text.matches("0?0:59:5\\d|01:00:00"));
		assertEquals(before + 500, scheduled[0]);

		Canvas barCanvas = drawn(bar);
		// The bar's value "50" fills a rectangle whose right edge is at 50, painted in the colour
		// given as its second number.
		assertEquals(50, (int) shadowOf(barCanvas).getDrawnRect(0).right);
		assertEquals(0xffff0000, shadowOf(barCanvas).getDrawnRect(0).paint.getColor());
	}

	@Test
	public void pickersStartAtTheirValueAndThePickerListSetsIt() {
		UIObject page = create(1, null, "page", MIDClient.UI_VBOX, null);
		UIObject date = create(1, page, "date", MIDClient.UI_DATEPICK, "2024-03-05");
		UITimePicker time = (UITimePicker) create(1, page, "time", MIDClient.UI_TIMEPICK, "14:30");
		UIPicker picker = (UIPicker) create(null, 1, page, "pick", MIDClient.UI_PICKER, 0, 0, 100, 0, "2", "One,Two", "1,2", "picked", null, false);
		// Lnf 9 has no style set, yet the picker still draws its chosen label.
		UIPicker unstyled = (UIPicker) create(null, 1, page, "plain", MIDClient.UI_PICKER, 9, 0, 100, 0, "1", "One,Two", "1,2", null, null, false);
		show(1, 0, null);
		assertEquals("One", shadowOf(drawn(unstyled)).getDrawnTextEvent(0).text);

		assertEquals("2024-03-05", client.getItemValue((View) date));
		assertEquals("14:30", client.getItemValue(time));
		assertEquals("Two", shadowOf(drawn(picker)).getDrawnTextEvent(0).text);
		PagesTest.tap(picker);
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing the first item sets the value to "1". That value goes to the engine under both
		// the picker's name and "done:" plus its name, and then the action runs.
		shadowOf(list).clickOnItem(0);
		assertEquals("1", picker.value);
		assertEquals("1", Engine.values.get("done:pick"));
		assertEquals("1", Engine.values.get("pick"));
		awaitCall("runCommand picked");
	}

	@Test
	public void switchAndSliders() {
		// The switch reads its pictures from these three cache paths. Its own size and frame come
		// from the 50×20 image, and its background height from the 24-high one.
		client.addCachedImage("/swtch_1.png", png(20, 20, 0xffffff));
		client.addCachedImage("/swtch_2.png", png(80, 24, 0x00aa00));
		client.addCachedImage("/swtch_3.png", png(50, 20, 0x333333));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		UIObject page = create(1, null, "page", MIDClient.UI_VBOX, null);
		UISwitch on = (UISwitch) create(1, page, "on", MIDClient.UI_SWITCH, "t");
		// "t" counts as on and "no" counts as off.
		UISwitch off = (UISwitch) create(1, page, "off", MIDClient.UI_SWITCH, "no");
		UIObject slider = create(1, page, "slider", MIDClient.UI_SLIDER, null);
		UIVolumeSlider volume = (UIVolumeSlider) create(1, page, "vol", MIDClient.UI_VOLSLIDR, null);
		show(1, 0, null);

		assertTrue(on.on);
		assertFalse(off.on);
		assertSame(client.imageCache.get("/swtch_1.png"), bitmapOf(on.switchImage));
		assertEquals(50, on.w());
		assertEquals(20, on.h());
		assertEquals(50, on.frameImage.getWidth());
		assertEquals(24, on.switchBGImage.getHeight());
		// With no value, the slider lays out at 0×0.
		assertEquals(0, slider.w());
		assertEquals(0, slider.h());
		// The volume slider starts at the music stream's volume, and moving it sets that volume.
		assertEquals(4, volume.getProgress());
		volume.setProgress(2);
		idle();
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void webViewAndVideo() {
		UIObject page = create(1, null, "page", MIDClient.UI_VBOX, null);
		UIWebView web = (UIWebView) create(null, 1, page, "web", MIDClient.UI_WEBVIEW, 0, 0, 200, 100, "http://127.0.0.1:1/page.html", null, null, null, null, false);
		UIObject video = create(1, page, "vid", MIDClient.UI_VID, null);
		show(1, 0, null);

		assertSame(client.wv, web.getChildAt(0));
		assertEquals("http://127.0.0.1:1/page.html", shadowOf(client.wv).getLastLoadedUrl());
		assertEquals(200, web.w());
		shadowOf(client.wv).pushEntryToHistory("http://127.0.0.1:1/page.html");
		shadowOf(client.wv).pushEntryToHistory("http://127.0.0.1:1/next.html");
		// With two history entries, webViewBack calls goBack once.
		client.webViewBack();
		assertEquals(1, shadowOf(client.wv).getGoBackInvocations());
		assertSame(video, client.videoView);
		// The video view is the widget itself and is placed directly below the web view.
		assertEquals(web.y() + web.h(), client.videoView.getTop());

		// Content that is not a URL is loaded as data. An https URL is loaded as a URL.
		UIWebView inline = (UIWebView) onEngine(() -> client.createWebView(client, "<p>hi</p>", 10, 10));
		assertEquals("<p>hi</p>", shadowOf(client.wv).getLastLoadDataWithBaseURL().data);
		assertSame(inline, client.wvParent);
		onEngine(() -> client.createWebView(client, "https://127.0.0.1:1/secure.html", 10, 10));
		assertEquals("https://127.0.0.1:1/secure.html", shadowOf(client.wv).getLastLoadedUrl());
	}
}
