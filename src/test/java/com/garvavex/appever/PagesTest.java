/*
 * Drives the engine's page lifecycle through the client and checks what lands on screen. Tests
 * build widgets on numbered pages with the EngineTest helpers create and show, and they run client
 * calls on the engine thread through onEngine. They then read the resulting layout, animations and
 * view stack, or the Engine.calls log of what the client reported back. Pages, cached views and
 * async loaders all live in the client, so each test starts from one fresh client and builds up
 * its own stack in order.
 */
package com.garvavex.appever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import midclient.Engine;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Pages that the engine builds, shows, animates, pops, caches, updates and taps. */
public class PagesTest extends EngineTest {
	@Test
	public void styleAndBorderGiveAWidgetItsLook() {
		// Style 1 sets a 20-point sans-serif face and a red text colour. The test expects this
		// colour on paintU as 0xffff0000, with the alpha made opaque.
		client.setStyle(1, "sans-serif,20", 0, 0xff0000, 0x00ff00, -1, -1);
		// There are twelve edge values, all 2, for the 12×12 border image. The test expects the
		// cut pieces to come out 4 and 8 pixels wide.
		int[] edges = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
		client.setBorder(1, png(12, 12, 0x0000ff), null, edges, null, new int[] {0, 0, 0, 0},
				0x112233, -1, 0x445566, -1, 0x778899, -1, Border.BRD_TYPE_PATTERN);
		UIObject box = create(1, null, "box", MIDClient.UI_VBOX, null);
		// Passing lnf 1 here is what ties this text to style 1 and border 1. The sibling "u" is
		// there only so the box holds a second child.
		UIText text = (UIText) create(null, 1, box, "t", MIDClient.UI_ST, 1, 0, 0, 0, "Hello", null, null, null, null, false);
		create(1, box, "u", MIDClient.UI_ST, "plain");

		assertEquals(0xffff0000, text.style.paintU.getColor());
		assertEquals(20f, text.style.paintU.getTextSize(), 0f);
		BG background = (BG) text.getBackground();
		assertSame(client.borders.get(1), background.border);
		Bitmap[] pieces = background.border.imUs;
		assertEquals(4, pieces[1].getWidth());
		assertEquals(8, pieces[5].getWidth());
		Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		// The border is drawn into a fresh 40×40 BG so that the shadow canvas records only this
		// draw. Its first two rects carry the border's first and fifth colours, and its third is
		// painted with a shader made from the pattern image.
		new BG(40, 40, false, background.border).draw(canvas);
		assertEquals(0xff112233, shadowOf(canvas).getDrawnRect(0).paint.getColor());
		assertEquals(0xff778899, shadowOf(canvas).getDrawnRect(1).paint.getColor());
		assertNotNull(shadowOf(canvas).getDrawnRect(2).paint.getShader());

		// A 16×16 image with uneven edges and corner sizes {2, 3, 0, 0}. It checks that each
		// corner is cut from its own source rectangle, listed in the assertions below.
		client.setBorder(2, png(16, 16, 0x0000ff), null, new int[] {1, 1, 1, 1, 3, 2, 2, 2, 5, 2, 4, 3}, null,
				new int[] {2, 3, 0, 0}, -1, -1, -1, -1, -1, -1, Border.BRD_TYPE_PATTERN);
		Border bubble = client.borders.get(2);
		assertEquals(5, bubble.imUs[4].getWidth());
		Canvas corners = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		new BG(40, 40, false, bubble).draw(corners);
		String drawn = shadowOf(corners).getDescription();
		assertTrue(drawn.contains("taken from Rect(0, 0 - 4, 3)"));
		assertTrue(drawn.contains("taken from Rect(13, 0 - 16, 3)"));
		assertTrue(drawn.contains("taken from Rect(0, 13 - 6, 16)"));
		assertTrue(drawn.contains("taken from Rect(11, 12 - 16, 16)"));
	}

	@Test
	public void showViewPacksAndSwapsInThePage() {
		UIObject box = create(1, null, "box", MIDClient.UI_VBOX, null);
		UIObject first = create(1, box, "a", MIDClient.UI_ST, "first");
		UIObject second = create(1, box, "b", MIDClient.UI_ST, "second");
		UITextEditView field = (UITextEditView) create(null, 1, box, "f", MIDClient.UI_TF, 0, 0, 0, 0, "", null, "10", null, null, true);
		// Registers a loader named "box" on page 1 before the page is shown, so the last assertion
		// can check that showing the page starts it. The URL points at a closed local port.
		onEngine(() -> client.startAsyncLoader("box", 60, null, "http://127.0.0.1:9/none", null, null, 1, null, null, null));
		UIRoot page = show(1, 0, null);

		assertSame(page, client.viewAnimator.getCurrentView());
		assertNull(client.splashView);
		// Once the first page is shown, the splash is dropped, leaving the page as the only
		// animator child.
		assertEquals(1, client.viewAnimator.getChildCount());
		assertEquals(0, first.y());
		assertTrue(first.h() > 0);
		assertEquals(first.h(), second.y());
		// The text field was created with its focus flag set to true, so showing the page gives
		// its editor focus.
		assertTrue(field.te.isFocused());
		assertTrue(page.asyncLoaders.get("box").run);
	}

	@Test
	public void slideEffectsTranslateFromTheNamedSide() {
		showPage(1);
		UIObject box = create(2, null, "box", MIDClient.UI_VBOX, null);
		create(2, box, "t", MIDClient.UI_ST, "sliding");
		// Slide effect 3 starts the new page at x = client.width, which enters from the right.
		UIRoot page = show(2, 3, null);
		assertEquals(client.width, startX(started(page)), 0f);

		create(3, null, "box3", MIDClient.UI_VBOX, null);
		UIObject t3 = create(3, client.editors.get(3).ntv.get("box3"), "t3", MIDClient.UI_ST, "left");
		// Effect 2, named at object "t3", animates that object and not the page. It starts at -(x
		// + w), just off the left edge.
		show(3, 2, "t3");
		assertEquals(-(t3.x() + t3.w()), startX(started((View) t3)), 0f);

		showPage(4);
		create(5, null, "box5", MIDClient.UI_VBOX, null);
		// Effect 8 is read from the animator's in-animation and not from a view, and it also
		// starts at client.width.
		show(5, 8, null);
		assertEquals(client.width, startX(client.viewAnimator.getInAnimation()), 0f);
	}

	/**
	 * Returns the animation most recently started on the view, taken from the end of the shadow's
	 * list.
	 */
	private static Animation started(View view) {
		List<Animation> animations = shadowOf(view).getAnimations();
		return animations.get(animations.size() - 1);
	}

	/**
	 * Initialises the animation with 100-pixel sizes and samples it at time 0. The X translation
	 * in the matrix is then its starting offset.
	 */
	private static float startX(Animation animation) {
		assertTrue(animation instanceof TranslateAnimation);
		animation.initialize(100, 100, 100, 100);
		Transformation t = new Transformation();
		animation.getTransformation(0, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void backPopsPagesToTheTarget() {
		UIRoot first = showPage(1);
		UIRoot second = showPage(2);
		UIRoot third = showPage(3);
		// No page 99 is on the stack, so back leaves all three pages in place.
		onEngine(() -> client.back(99));
		assertEquals(3, client.viewAnimator.getChildCount());

		// Popping back to page 1 removes pages 2 and 3. Each one is reported to the engine with
		// exactly one releaseObject carrying its pointer, which makes two calls in all.
		onEngine(() -> client.back(1));
		assertEquals(1, client.viewAnimator.getChildCount());
		assertSame(first, client.viewAnimator.getChildAt(0));
		assertSame(first, client.curr);
		assertEquals(2, Engine.calls.stream().filter(c -> c.startsWith("releaseObject")).count());
		assertTrue(second.getObjPtr() != 0);
		assertTrue(Engine.calls.contains("releaseObject " + second.getObjPtr()));
		assertTrue(Engine.calls.contains("releaseObject " + third.getObjPtr()));
	}

	@Test
	public void cachedPagesAreStoredTakenAndForgotten() {
		UIRoot shown = showPage(1);
		UIObject box = create(5, null, "box", MIDClient.UI_VBOX, null);
		create(5, box, "t", MIDClient.UI_ST, "cached");
		UIRoot cached = client.editors.get(5);
		onEngine(() -> client.startAsyncLoader("box", 60, null, "http://127.0.0.1:9/none", null, null, 5, null, null, null));
		// Caching stores the page built last, page 5 and its loader, under "home". The shown page
		// stays current.
		onEngine(() -> client.cacheView(0, null, "home"));
		assertSame(shown, client.curr);

		onEngine(() -> client.useCachedView("home"));
		// After useCachedView, showing page 5 puts the cached page on top as the second child.
		show(5, 0, null);
		assertSame(cached, client.curr);
		assertSame(cached, client.viewAnimator.getChildAt(1));

		AsyncLoader loader = cached.asyncLoaders.get("box");
		create(6, null, "box", MIDClient.UI_VBOX, null);
		// Caching page 6 under the same name hands the existing "box" loader to the new page. It
		// does not create a second one, and the loader's lastUpdateTime goes back to 0.
		onEngine(() -> client.cacheView(0, null, "home"));
		assertSame(loader, client.editors.get(6).asyncLoaders.get("box"));
		assertEquals(0, loader.lastUpdateTime);

		onEngine(() -> client.deleteCachedView("home"));
		onEngine(() -> client.useCachedView("home"));
		// Once "home" is deleted, useCachedView finds nothing, and the test expects the earlier
		// cached page to stay current.
		show(6, 0, null);
		assertSame(cached, client.curr);
	}

	@Test
	public void fragmentsMoveIntoTheirBoxes() {
		UIObject main = create(1, null, "main", MIDClient.UI_VBOX, null);
		UIVBox frag = (UIVBox) create(1, main, "frag", MIDClient.UI_VBOX, null);
		UIRoot page = show(1, 0, null);

		// The first argument "frag" names a target box, so the object is built but not yet placed
		// in it.
		UIObject hello = create("frag", 1, null, "hello", MIDClient.UI_ST, 0, 0, 0, 0, "hello", null, null, null, null, false);
		assertFalse(frag.inputs.contains(hello));
		// updateView moves the pending object into the named box: it enters frag's inputs, frag
		// becomes its view parent, and page 1's name table gains "hello".
		onEngine(() -> client.updateView(1, "frag"));
		assertTrue(frag.inputs.contains(hello));
		assertSame(frag, ((View) hello).getParent());
		assertSame(hello, page.ntv.get("hello"));

		UIObject other = create(9, null, "other", MIDClient.UI_ST, "other");
		// initBox returns 1 and leaves frag holding only "other", the object just built on page 9.
		assertEquals(1, (int) onEngine(() -> client.initBox(1, "frag")));
		assertEquals(1, frag.inputs.size());
		assertSame(other, frag.inputs.get(0));
		assertSame(frag, ((View) other).getParent());
	}

	@Test
	public void itemUpdatesChangeValuesAndRepack() {
		client.addCachedImage("/small.png", png(10, 10, 0xff0000));
		client.addCachedImage("/large.png", png(20, 30, 0x00ff00));
		UIObject box = create(1, null, "box", MIDClient.UI_VBOX, null);
		UIText text = (UIText) create(1, box, "t", MIDClient.UI_ST, "one line");
		UIObject image = create(1, box, "img", MIDClient.UI_IM, "/small.png");
		UIObject date = create(1, box, "d", MIDClient.UI_DATEPICK, "2024-03-05");
		show(1, 0, null);
		int imageY = image.y();

		// Turning the text into two lines makes it taller, which moves the image below it down.
		onEngine(() -> client.setItemValue(1, "t", "line one\nline two", text));
		assertEquals("line one\nline two", text.value);
		assertTrue(image.y() > imageY);

		int dateY = date.y();
		// Swapping in the 20×30 image makes the image 20 wide and moves the date down by 20, the
		// change from a 10-pixel to a 30-pixel height.
		onEngine(() -> client.setItemImageData(1, "img", 0, "/large.png", 1, 0, 0));
		assertEquals(20, image.w());
		assertEquals(dateY + 20, date.y());
		assertEquals("2024-03-05", client.getItemValue((View) date));
	}

	@Test
	public void pressAndReleaseRunFocusActionThenAction() {
		UIObject box = create(1, null, "box", MIDClient.UI_VBOX, null);
		// "released" is the tap action and "pressed" is the focus action. The test expects the
		// press command in the call log before the release command.
		UIObject button = create(null, 1, box, "b", MIDClient.UI_ST, 0, 0, 0, 0, "Tap", null, null, "released", "pressed", false);
		// The final argument "feed" also registers this loader in client.asyncLoaders under that
		// key, which the end of the test uses.
		onEngine(() -> client.startAsyncLoader("box", 60, null, "http://127.0.0.1:9/none", null, null, 1, null, null, "feed"));
		show(1, 0, null);
		client.showNetworkIndicator();
		idle();
		assertEquals(View.VISIBLE, client.progressLayout.getVisibility());

		tap((View) button);
		awaitCall("runCommand released");
		assertTrue(Engine.calls.indexOf("runCommand pressed") < Engine.calls.indexOf("runCommand released"));
		idle();
		// Running the tap action hides the network indicator again.
		assertEquals(View.INVISIBLE, client.progressLayout.getVisibility());

		client.asyncLoaders.get("feed").data = "body".getBytes();
		// Once data is put on the loader, tryRunTask passes it to the engine as handleData.
		client.tryRunTask("feed");
		awaitCall("handleData body");
	}

	/**
	 * Sends a down and an up at (1, 1) with the same timestamp, which is a tap with no movement.
	 */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void backKeyRunsTheBackAction() {
		showPage(1);
		pressBack();
		// With no back action set, the back key sends no command and does not finish the activity.
		assertFalse(received("runCommand"));
		assertFalse(app.isFinishing());

		// After setBu registers "goBack", the same key press runs that command.
		onEngine(() -> client.setBu("b", "goBack"));
		pressBack();
		awaitCall("runCommand goBack");
	}

	private void pressBack() {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void focusKeyboardAndCentering() {
		UIObject box = create(1, null, "box", MIDClient.UI_VBOX, null);
		UITextEditView field = (UITextEditView) create(null, 1, box, "f", MIDClient.UI_TF, 0, 0, 0, 0, "", null, "10", null, null, false);
		// A scroll box holding one row of three cells, each 200 wide. It is used to test centring.
		UIObject scroller = create(null, 1, box, "s", MIDClient.UI_SCR, 0, 1, 0, 0, null, null, null, null, null, false);
		UIObject row = create(1, scroller, "row", MIDClient.UI_HBOX, null);
		UIObject[] cells = new UIObject[3];
		for (int i = 0; i < 3; i++)
			cells[i] = create(null, 1, row, "c" + i, MIDClient.UI_ST, 0, 0, 200, 0, "cell " + i, null, null, null, null, false);
		show(1, 0, null);

		onEngine(() -> client.focusSet(field));
		assertTrue(field.te.isFocused());
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(field.te, 0);
		onEngine(() -> client.hideKeyboard(1, "f"));
		// Hiding the keyboard is posted, so the main looper is run for up to five seconds until
		// the shadow IMM shows it hidden. No hide_kb command may be sent.
		long end = System.currentTimeMillis() + 5000;
		while (shadowOf(imm).isSoftInputVisible() && System.currentTimeMillis() < end)
			idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertFalse(received("runCommand hide_kb"));

		imm.showSoftInput(field.te, 0);
		// focusResign hides the soft input straight away, with no looper idling needed.
		onEngine(() -> client.focusResign());
		assertFalse(shadowOf(imm).isSoftInputVisible());

		View second = (View) cells[1];
		onEngine(() -> client.setViewCenterObject(second));
		// Centring is posted with a delay, so 100 ms of looper time runs first. The second cell,
		// whose left edge is 200, ends with the scroll box scrolled to 200.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(200, second.getLeft());
		assertEquals(200, ((View) scroller).getScrollX());
	}
}
