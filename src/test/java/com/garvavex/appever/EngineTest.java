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

/**
 * Launches WChatMidlet as Android does and plays the engine: MIDClient's public methods run on
 * an engine thread while the main looper is idled, and what reached the engine's stand-in is read
 * back from midclient.Engine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTest {
	private static final ExecutorService engineThread = Executors.newSingleThreadExecutor();
	protected WChatMidlet app;
	protected MIDClient client;

	@Before
	public void launch() {
		launch(new Intent());
	}

	protected void launch(Intent intent) {
		Engine.calls.clear();
		Engine.values.clear();
		Engine.objectValues.clear();
		Engine.states.clear();
		Engine.cache.clear();
		Engine.initArgs = null;
		app = Robolectric.buildActivity(WChatMidlet.class, intent).setup().get();
		client = MIDClient.client;
		awaitCall("initClient");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs job on the engine's thread, idling the main looper until it returns. */
	protected static <T> T onEngine(Callable<T> job) {
		Future<T> result = engineThread.submit(job);
		long end = System.currentTimeMillis() + 10000;
		while (!result.isDone()) {
			if (System.currentTimeMillis() > end)
				fail("engine call did not return");
			idle();
			sleep(5);
		}
		idle();
		try {
			return result.get();
		} catch (Exception e) {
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

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
