/*
 * Tests of MIDClient's feed loaders, clock-driven state, audio, external viewers and image picker,
 * each driven through EngineTest's engine thread and checked against the calls recorded in
 * midclient.Engine. Loader cases change the bodies in the shared local HTTP server between polls.
 * They check the cache file written under the app's cache directory and count "loaderLoad" calls
 * to see when polling runs and stops. Audio cases work only because ShadowMediaPlayer is told in
 * advance which sources exist and which throw. Every loader case builds its own page in a new
 * editor, with a "target" object for the loader to fill, before starting the loader and showing
 * the page.
 */
package com.garvavex.appever;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.CRC32;

import midclient.Engine;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Loaders, timed state, audio, external views and the image picker. */
public class DataMediaTest extends EngineTest {
	/**
	 * Builds, without showing it, a VBox page in editor editorId that holds a VBox named "target"
	 * for a loader to fill. It returns the editor's root, so callers still call show to put the
	 * page on screen.
	 */
	private UIRoot pageWithTarget(int editorId) {
		UIObject page = create(editorId, null, "page", MIDClient.UI_VBOX, null);
		create(editorId, page, "target", MIDClient.UI_VBOX, null);
		return client.editors.get(editorId);
	}

	/**
	 * Polls every 20 ms, idling the main looper, until n calls start with prefix or 10 s pass. The
	 * final assertion needs exactly n, so a count that overshoots fails as well.
	 */
	private static void awaitCount(String prefix, long n) {
		long end = System.currentTimeMillis() + 10000;
		while (count(prefix) < n && System.currentTimeMillis() < end) {
			idle();
			sleep(20);
		}
		assertEquals(prefix, n, count(prefix));
	}

	@Test
	public void loaderPollsCachesAndHandsOnChangedBodies() throws Exception {
		String url1 = url("/feed1");
		String url2 = url("/feed2");
		served.put("/feed1", "v1".getBytes());
		served.put("/feed2", "second".getBytes());
		// This is the loader key as the test expects it: url1 followed by the text of two null
		// arguments. The cache file name below is derived from it, and stopAsyncLoader is given
		// it.
		String key = url1 + "nullnull";
		pageWithTarget(1);
		// The interval is 1 and "fetched" is the command to run; the first fetch must deliver "v1"
		// and run "fetched".
		onEngine(() -> client.startAsyncLoader("target", 1, null, url1, null, null, 1, "ready", "fetched", null));
		show(1, 0, null);
		awaitCall("handleData v1");
		awaitCall("runCommand fetched");
		// The cached body is stored in the cache directory under the decimal CRC32 of the key
		// string.
		CRC32 crc = new CRC32();
		crc.update(key.getBytes());
		File cached = new File(app.getCacheDir(), String.valueOf(crc.getValue()));
		assertArrayEquals("v1".getBytes(), Files.readAllBytes(cached.toPath()));

		served.put("/feed1", "v2".getBytes());
		awaitCall("handleData v2");
		String load1 = "loaderLoad " + url1;
		// The test waits for one more poll after "v2" has arrived and then still sees only two
		// handleData calls. An unchanged body is fetched again but not handed on.
		long polls = count(load1);
		awaitCount(load1, polls + 1);
		idle();
		assertEquals(2, count("handleData"));

		onEngine(() -> client.stopAsyncLoader(key));
		// The 300 ms pause lets any poll already in flight finish before the baseline is taken.
		// Then 1.5 s must pass with no new load.
		sleep(300);
		polls = count(load1);
		sleep(1500);
		assertEquals(polls, count(load1));

		Engine.calls.clear();
		// "/feed1" now returns 404, yet the new loader still delivers "v2", which can only come
		// from the cache file. It runs "ready" rather than "fetched".
		served.remove("/feed1");
		pageWithTarget(2);
		onEngine(() -> client.startAsyncLoader("target", 60, null, url1, null, null, 2, "ready", "fetched", null));
		show(2, 0, null);
		awaitCall("handleData v2");
		awaitCall("runCommand ready");

		Engine.calls.clear();
		// State "switch" is "1", so the loader given "switch" fetches url2 instead of url1. With
		// interval -1 it loads exactly once in 1.5 s.
		Engine.states.put("switch", "1");
		pageWithTarget(3);
		onEngine(() -> client.startAsyncLoader("target", -1, "switch", url1, url2, null, 3, null, null, "once"));
		show(3, 0, null);
		awaitCall("handleData second");
		sleep(1500);
		assertEquals(1, count("loaderLoad " + url2));
		assertEquals(0, count(load1));

		String url3 = url("/feed3");
		pageWithTarget(4);
		onEngine(() -> client.startAsyncLoader("target", 1, null, url3, null, null, 4, null, null, "dropped"));
		// The loader is stopped by its name "dropped" before its page is shown, so url3 is never
		// requested.
		onEngine(() -> client.stopAsyncLoader("dropped"));
		show(4, 0, null);
		sleep(500);
		assertEquals(0, count("loaderLoad " + url3));
	}

	@Test
	public void timedStateFollowsTheClock() {
		// The times are written in the Australia/Sydney zone: one an hour ago and one 2 s ahead.
		// The engine gets "setState round 1 false" at once and "round 2 true" once the second time
		// arrives, within awaitCall's 10 s.
		SimpleDateFormat sydney = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sydney.setTimeZone(TimeZone.getTimeZone("Australia/Sydney"));
		long now = System.currentTimeMillis();
		String times = sydney.format(new Date(now - 3600_000L)) + "," + sydney.format(new Date(now + 2000L));
		onEngine(() -> client.setStateman("round", times));
		awaitCall("setState round 1 false");
		awaitCall("setState round 2 true");
	}

	@Test
	public void audioPlaysAndRunsItsActionAtTheEnd() {
		String song = "http://127.0.0.1:1/song.mp3";
		// ShadowMediaPlayer can prepare only the sources registered with it; this one lasts 1000
		// ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
		assertEquals(1, (int) onEngine(() -> client.playAudio(song, "ended")));
		assertTrue(MIDClient.player.isPlaying());
		// Firing the completion listener runs the "ended" command and clears the static
		// MIDClient.player.
		shadowOf(MIDClient.player).invokeCompletionListener();
		awaitCall("runCommand ended");
		assertNull(MIDClient.player);

		String broken = "http://127.0.0.1:1/broken.mp3";
		// A source registered with an IOException makes playAudio return 0 instead of 1.
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new java.io.IOException("unreadable"));
		assertEquals(0, (int) onEngine(() -> client.playAudio(broken, "never")));

		assertEquals(1, (int) onEngine(() -> client.playAudio(song, "stopped")));
		String secure = "https://127.0.0.1:1/next.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(secure), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The second playAudio, on an https source, is made while the first track is still
		// playing.
		assertEquals(1, (int) onEngine(() -> client.playAudio(secure, "stopped")));
		android.media.MediaPlayer playing = MIDClient.player;
		assertTrue(playing.isPlaying());
		// stopMedia leaves the playing player in state END and clears the static player.
		client.stopMedia();
		assertNull(MIDClient.player);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
	}

	@Test
	public void externalViewsStartViewers() {
		onEngine(() -> client.playVideo("http://127.0.0.1:1/clip.mp4", null));
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://127.0.0.1:1/clip.mp4", video.getDataString());
		// Stopping the activity while a viewer is open must not finish it or send exitApp.
		// DeviceTest shows that a plain stop does both.
		controller.pause().stop();
		assertFalse(app.isFinishing());
		controller.restart().resume();
		// lastLinkOpenTime is zeroed after each viewer case so the next case does not see this
		// launch.
		client.lastLinkOpenTime = 0;

		onEngine(() -> client.showContentURL("http://127.0.0.1:1/info.html"));
		assertEquals("http://127.0.0.1:1/info.html", shadowOf(app).getNextStartedActivity().getDataString());
		controller.pause().stop();
		assertFalse(app.isFinishing());
		assertFalse(received("exitApp"));
		controller.restart().resume();
		client.lastLinkOpenTime = 0;

		// A bare file name is resolved in the public Downloads directory and opened with type
		// application/pdf.
		onEngine(() -> client.showPDF("terms.pdf"));
		Intent pdf = shadowOf(app).getNextStartedActivity();
		assertEquals("application/pdf", pdf.getType());
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		assertEquals(Uri.fromFile(new File(downloads, "terms.pdf")), pdf.getData());
		controller.pause().stop();
		assertFalse(app.isFinishing());
	}

	@Test
	public void pickedImageBytesGoToTheEngine() throws Exception {
		onEngine(() -> client.pickImage("/avatar.png", "picked"));
		Intent pick = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Cancelling the pick leaves the engine's cache untouched.
		shadowOf(app).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertFalse(received("cachePutBytes"));

		byte[] image = png(30, 20, 0x884422);
		File file = new File(app.getCacheDir(), "picked.png");
		// The row points at an empty file. Picking it puts nothing in the cache and runs no
		// command.
		Files.write(file.toPath(), new byte[0]);
		Uri row = Uri.parse("content://gallery/images/7");
		// The fake cursor answers only the MediaStore DATA column, always with the file's path.
		shadowOf(app.getContentResolver()).setCursor(row, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			public String getString(int column) {
				return file.getAbsolutePath();
			}

			public void close() {
			}
		});
		onEngine(() -> client.pickImage("/avatar.png", "picked"));
		shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(row));
		assertFalse(received("runCommand picked"));
		assertFalse(received("cachePutBytes"));

		// Once the file holds PNG bytes, the same pick stores them unchanged under "/avatar.png"
		// and runs "picked".
		Files.write(file.toPath(), image);
		onEngine(() -> client.pickImage("/avatar.png", "picked"));
		shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(row));
		assertArrayEquals(image, Engine.cache.get("/avatar.png"));
		awaitCall("runCommand picked");
	}
}
