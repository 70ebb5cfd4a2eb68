/*
 * Checks what a plain launch shows and what the client passes to the engine's init call. The base
 * class records that call's arguments in Engine.initArgs, so the tests read them by position. The
 * first test also prints the window's view tree, and a second launch with a badge extra changes
 * the start document.
 */
package com.garvavex.appever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import midclient.Engine;

import org.junit.Test;

/** The start. Also the README's start command, which prints what the screen holds. */
public class StartTest extends EngineTest {
	@Test
	public void launchShowsSplashAndInitialisesEngine() {
		System.out.println("screen:");
		print(app.getWindow().getDecorView(), "  ");
		// Printed before the assertions, so the dump still appears when one of them fails.
		System.out.println("initClient received: " + Arrays.deepToString(Engine.initArgs));

		assertSame(client.splashView, client.viewAnimator.getCurrentView());
		BitmapDrawable splash = (BitmapDrawable) client.splashView.getDrawable();
		assertEquals(64, splash.getBitmap().getWidth());
		assertEquals("WChat", Engine.initArgs[2]);
		int w = (Integer) Engine.initArgs[3];
		int h = (Integer) Engine.initArgs[4];
		// Width and height sent to init must be positive and portrait, meaning width no larger
		// than height.
		assertEquals(true, w > 0 && w <= h);
		assertNull(Engine.initArgs[5]);
		Map<String, String> properties = new Hashtable<String, String>();
		// Properties come as one flat array that alternates keys and values, so they are read in
		// steps of two.
		String[] pairs = (String[]) Engine.initArgs[7];
		for (int i = 0; i < pairs.length; i += 2)
			properties.put(pairs[i], pairs[i + 1]);
		Map<String, String> expected = new Hashtable<String, String>();
		expected.put("midc-billingSupported", "0");
		expected.put("midc-subscriptionSupported", "0");
		expected.put("midc-inAppSupported", "0");
		assertEquals(expected, properties);
		assertNotNull(Engine.initArgs[8]);
	}

	@Test
	public void badgeLaunchStartsFromPushInit() {
		launch(new Intent().putExtra("badge", "3"));
		// A launch with a "badge" extra makes the client start from pushinit.xml. Without it the
		// fifth init argument is null.
		assertEquals("pushinit.xml", Engine.initArgs[5]);
	}

	/**
	 * Prints each view's class, size and visibility, then walks its children depth first with
	 * deeper indentation.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
