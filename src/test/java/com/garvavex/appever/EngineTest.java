/*
 * Base for the engine tests. Before each test, every recording collection in midclient.Engine is
 * cleared and WChatMidlet is built and set up. The test waits for "initClient" and gives style 0
 * and a borderless border, so objects created later have a look. Calls into MIDClient run on a
 * pooled thread through onEngine while the test thread keeps idling the main looper. The looper
 * runs only when idled, so engine calls that wait for UI work can finish only this way. A lazily
 * started local HTTP server serves the served map, with held paths delayed. awaitCall, received
 * and count read back what the engine received.
 */
package com.garvavex.appever;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garvavex.wchat.WChatMidlet;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import midclient.Engine;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches WChatMidlet as Android does and plays the engine: MIDClient's public methods run on
 * an engine thread while the main looper is idled, and what reached the engine's stand-in is read
 * back from midclient.Engine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTest {
	/**
	 * A cached pool, so each onEngine call gets a thread even if an earlier one is still blocked.
	 */
	private static final ExecutorService engineThreads = Executors.newCachedThreadPool();
	/**
	 * A static counter that is never reset, so every created object gets a distinct pointer across
	 * all tests in the JVM.
	 */
	private static long objects;
	protected ActivityController<WChatMidlet> controller;
	protected WChatMidlet app;
	protected MIDClient client;

	@Before
	public void launch() {
		launch(new Intent());
	}

	protected void launch(Intent intent) {
		// The recordings are cleared before the activity is built, so "initClient" from this
		// launch is the one awaitCall finds.
		Engine.calls.clear();
		Engine.values.clear();
		Engine.objectValues.clear();
		Engine.states.clear();
		Engine.cache.clear();
		Engine.initArgs = null;
		controller = Robolectric.buildActivity(WChatMidlet.class, intent).setup();
		app = controller.get();
		client = MIDClient.client;
		awaitCall("initClient");
		client.setStyle(0, "m", 0, 0x000000, 0xffffff, -1, -1);
		// Twelve- and four-element zero arrays with BRD_TYPE_NONE give style 0 a border that draws
		// nothing.
		client.setBorder(0, null, null, new int[12], null, new int[4], -1, -1, -1, -1, -1, -1, Border.BRD_TYPE_NONE);
	}

	/** An object of the given type on a page, built as the engine builds it, with no look; w is also its minimum width. */
	protected UIObject create(int editorId, UIObject par, String name, int type, String value) {
		return create(null, editorId, par, name, type, 0, 0, 0, 0, value, null, null, null, null, false);
	}

	protected UIObject create(String init, int editorId, UIObject par, String name, int type, int num, int param,
			int w, int h, String value, String value2, String value3, String action, String focusAction,
			boolean focused) {
		// The pointer is taken from the counter before the lambda, which needs an effectively
		// final value. w is passed as both width and minimum width, with Integer.MAX_VALUE as the
		// other bound.
		long ptr = ++objects;
		return onEngine(() -> client.createView(ptr, null, init, editorId, par, name, type, 0, 0, w, h, num, w,
				Integer.MAX_VALUE, param, 0, null, value, value2, value3, action, focusAction, "done:" + name,
				-1, -1, -1, -1, focused));
	}

	/** A page of its own editor: a VBox holding a text, shown. */
	protected UIRoot showPage(int editorId) {
		UIObject box = create(editorId, null, "page" + editorId, MIDClient.UI_VBOX, null);
		create(editorId, box, "title" + editorId, MIDClient.UI_ST, "Page " + editorId);
		return show(editorId, 0, null);
	}

	/** The engine's showView, then the main looper until the page is on screen. */
	protected UIRoot show(int editorId, int fx, String fxp) {
		UIRoot page = client.editors.get(editorId);
		onEngine(() -> client.showView(fx, fxp));
		// Idling after showView lets the posted UI work put the page on screen before callers
		// inspect it.
		idle();
		return page;
	}

	/** Bodies that the test's own HTTP server on 127.0.0.1 serves, by path. */
	protected static final java.util.Map<String, byte[]> served = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
	/** Paths whose answer the server holds back until the test releases them. */
	protected static final java.util.Set<String> held = java.util.concurrent.ConcurrentHashMap.newKeySet();
	private static com.sun.net.httpserver.HttpServer server;

	/**
	 * Synchronized so concurrent first calls start one server. Port 0 lets the OS pick a free
	 * port, and the server lives for the whole JVM.
	 */
	protected static synchronized String url(String path) {
		if (server == null) {
			try {
				server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
			server.createContext("/", exchange -> {
				// A held path waits at most 500 × 10 ms = 5 s, then is answered anyway.
				for (int i = 0; i < 500 && held.contains(exchange.getRequestURI().getPath()); i++)
					sleep(10);
				byte[] body = served.get(exchange.getRequestURI().getPath());
				// A missing path gets 404 with length -1, meaning no body.
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null)
					exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** PNG bytes of a w x h image in one colour. */
	protected static byte[] png(int w, int h, int rgb) {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.setRGB(x, y, rgb);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(image, "png", out);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		return out.toByteArray();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs job on the engine's thread, idling the main looper until it returns. */
	protected static <T> T onEngine(Callable<T> job) {
		// Fails after 10 s of polling every 5 ms. Without the idling, work the job posts to the
		// main looper would never run.
		Future<T> result = engineThreads.submit(job);
		long end = System.currentTimeMillis() + 10000;
		while (!result.isDone()) {
			if (System.currentTimeMillis() > end)
				fail("engine call did not return");
			idle();
			sleep(5);
		}
		// One more idle after the job returns, so UI work it posted runs before the caller looks.
		idle();
		try {
			return result.get();
		} catch (Exception e) {
			// Any exception from the job surfaces as an AssertionError wrapping it.
			throw new AssertionError(e);
		}
	}

	protected static void onEngine(Runnable job) {
		onEngine(() -> {
			job.run();
			return null;
		});
	}

	/** Waits, idling the main looper, until the engine has received a call that starts so. */
	protected static String awaitCall(String prefix) {
		// Engine.calls is read under its own lock, since engine threads may append to it during
		// the scan.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			synchronized (Engine.calls) {
				for (String call : Engine.calls)
					if (call.startsWith(prefix))
						return call;
			}
			idle();
			sleep(10);
		}
		throw new AssertionError("engine never received " + prefix + "; it received " + Engine.calls);
	}

	/** Lets queued commands through, then reports whether the engine received a call so. */
	protected static boolean received(String prefix) {
		// It always idles for about 200 ms first, so false means no matching call within that
		// window.
		for (int i = 0; i < 20; i++) {
			idle();
			sleep(10);
		}
		synchronized (Engine.calls) {
			for (String call : Engine.calls)
				if (call.startsWith(prefix))
					return true;
		}
		return false;
	}

	protected static long count(String prefix) {
		synchronized (Engine.calls) {
			// Counts every call with the prefix, so repeated calls such as loader polls are each
			// counted.
			return Engine.calls.stream().filter(c -> c.startsWith(prefix)).count();
		}
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
