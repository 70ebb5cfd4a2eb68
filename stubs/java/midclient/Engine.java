package midclient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the native engine libmidclient (a whole engine, not rebuilt here). midclient.c
 * forwards MIDClient's native methods to these static methods. It builds no pages: it keeps what
 * it is handed, in order, so that whoever plays the engine can read it back.
 */
public final class Engine {
	/** initClient's arguments, in the order given. */
	public static Object[] initArgs;
	/** Every call received, in order, as "name arg ...". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** updateValue's table. */
	public static final Map<String, String> values = new Hashtable<String, String>();
	/** updateValue2's table, by object pointer. */
	public static final Map<Long, String> objectValues = new Hashtable<Long, String>();
	public static final Map<String, String> states = new Hashtable<String, String>();
	public static final Map<String, byte[]> cache = new Hashtable<String, byte[]>();

	private Engine() {
	}

	private static void log(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts)
			sb.append(sb.length() > 0 ? " " : "").append(part);
		calls.add(sb.toString());
	}

	public static String initClient(String apkDir, String tmpDir, String appDir, int screenWidth, int screenHeight,
			String initUrl, String publicDir, String[] properties, String primaryDir) {
		initArgs = new Object[] {apkDir, tmpDir, appDir, screenWidth, screenHeight, initUrl, publicDir, properties, primaryDir};
		log("initClient", appDir);
		return null;
	}

	/** The named entry of the package file, or null. */
	public static byte[] getBytes(String apk, String fileName) {
		try (ZipFile zip = new ZipFile(apk)) {
			ZipEntry entry = zip.getEntry(fileName);
			return entry == null ? null : readAll(zip.getInputStream(entry));
		} catch (Exception e) {
			return null;
		}
	}

	public static String runCommand(String command) {
		log("runCommand", command);
		return null;
	}

	public static void handleData(byte[] result, int code) {
		log("handleData", new String(result, 0, code));
	}

	public static void setState(String key, String order, boolean value) {
		states.put(key, order);
		log("setState", key, order, value);
	}

	public static String getState(String stateName) {
		return states.get(stateName);
	}

	public static byte[] loaderLoad(String url) {
		log("loaderLoad", url);
		return fetch(url);
	}

	public static byte[] loadAsyncImage(String url) {
		log("loadAsyncImage", url);
		return fetch(url);
	}

	public static String updateValue(String name, String answer) {
		values.put(name, answer);
		log("updateValue", name, answer);
		return null;
	}

	public static String updateValue2(String text, long objPtr) {
		objectValues.put(objPtr, text);
		log("updateValue2", text, objPtr);
		return null;
	}

	public static void cachePutBytes(byte[] imageData, int code, String name) {
		cache.put(name, imageData);
		log("cachePutBytes", name, code);
	}

	public static void removeCachedImage(String url) {
		cache.remove(url);
		log("removeCachedImage", url);
	}

	public static void releaseObject(long objPtr) {
		log("releaseObject", objPtr);
	}

	public static void releaseClient() {
		log("releaseClient");
	}

	public static void exitApp() {
		log("exitApp");
	}

	/** The body of the URL, or null on any failure. */
	private static byte[] fetch(String url) {
		try {
			return readAll(new URL(url).openStream());
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) > 0; )
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}
}
