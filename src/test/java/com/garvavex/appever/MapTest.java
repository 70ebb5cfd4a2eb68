/*
 * Tests of the map page, its pins, region, zoom and centring command, and device location. One
 * client.mapview is reparented into whichever UIMapViewView page is shown and takes that page's
 * centre and spans. Pins from every addAnnotation go into client.itemizedoverlay in
 * client.mapOverlays, with pins at one point grouped. Location cases switch providers on the
 * LocationManager shadow. They check the engine variables written as decimal strings and
 * getLatitude/getLongitude in millionths of a degree.
 */
package com.garvavex.appever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;

import midclient.Engine;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The map view, its pins, region and zoom, and the device's location. */
public class MapTest extends EngineTest {
	/**
	 * Creates map pointer 5 in editor 1, 300 × 200, centred on the strings "60.17" and "24.94"
	 * with spans 40000 and 60000, and shows it. The asserts expect degrees × 1e6, so 60.17 becomes
	 * 60170000.
	 */
	private UIMapViewView mapPage() {
		UIObject page = create(1, null, "page", MIDClient.UI_VBOX, null);
		UIMapViewView map = (UIMapViewView) onEngine(() -> client.createView(5, null, null, 1, page, "map", MIDClient.UI_MAPVIEW,
				0, 0, 300, 200, 0, 40000, 60000, 0, 0, null, null, "60.17", "24.94", null, null, null, -1, -1, -1, -1, false));
		show(1, 0, null);
		return map;
	}

	/**
	 * Stamped with the current time, so the shadow treats the location as fresh.
	 */
	private static Location fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void mapViewShowsTheSharedMapAtItsCentreWithThePagePins() {
		// This pin is added with a null map before any map exists and still shows once the map
		// page is shown.
		onEngine(() -> client.addAnnotation(null, null, 60.2, 24.9, "Early", "before the map", "early", false));
		UIMapViewView map = mapPage();

		assertSame(map, client.mapview.getParent());
		assertEquals(300, client.mapview.getWidth());
		assertEquals(200, client.mapview.getHeight());
		assertEquals(60170000, client.mapview.getMapCenter().getLatitudeE6());
		assertEquals(24940000, client.mapview.getMapCenter().getLongitudeE6());
		assertEquals(40000, client.mapview.getLatitudeSpan());
		assertEquals(60000, client.mapview.getLongitudeSpan());
		assertTrue(client.mapOverlays.contains(client.itemizedoverlay));
		assertEquals(1, client.itemizedoverlay.size());
		assertEquals(60200000, client.itemizedoverlay.getItem(0).getPoint().getLatitudeE6());

		// A second map page in editor 2 recentres the shared view. back(1) must restore the first
		// page's centre and both spans.
		UIObject next = create(2, null, "next", MIDClient.UI_VBOX, null);
		onEngine(() -> client.createView(6, null, null, 2, next, "map2", MIDClient.UI_MAPVIEW,
				0, 0, 300, 200, 0, 10000, 20000, 0, 0, null, null, "51.5", "-0.12", null, null, null, -1, -1, -1, -1, false));
		show(2, 0, null);
		assertEquals(51500000, client.mapview.getMapCenter().getLatitudeE6());
		onEngine(() -> client.back(1));
		assertEquals(60170000, client.mapview.getMapCenter().getLatitudeE6());
		assertEquals(24940000, client.mapview.getMapCenter().getLongitudeE6());
		assertEquals(40000, client.mapview.getLatitudeSpan());
		assertEquals(60000, client.mapview.getLongitudeSpan());
	}

	@Test
	public void pinsGroupByPointAndTapsOpenTheirDialogs() {
		UIMapViewView map = mapPage();
		// The first two pins share one point, so they become one OOverlayGroup with the multipin
		// marker. The third, passed true, recentres the map on 61.5.
		onEngine(() -> client.addAnnotation(map, null, 60.1, 24.9, "Cafe", "coffee", "cafe", false));
		onEngine(() -> client.addAnnotation(map, null, 60.1, 24.9, "Bar", "drinks", "bar", false));
		onEngine(() -> client.addAnnotation(map, null, 61.5, 23.8, "Museum", "art", "museum", true));
		OItemizedOverlay pins = client.itemizedoverlay;
		assertEquals(2, pins.size());
		OOverlayGroup grouped = (OOverlayGroup) pins.getItem(0);
		assertEquals(2, grouped.places.size());
		assertSame(client.multipin, grouped.getMarker(0));
		assertSame(client.pin, pins.getItem(1).getMarker(0));
		assertEquals(61500000, client.mapview.getMapCenter().getLatitudeE6());

		// Tapping a single pin opens an alert with its title and text; the positive button runs
		// its command.
		assertTrue(pins.onTap(new GeoPoint(61500000, 23800000), client.mapview));
		AlertDialog single = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Museum", shadowOf(single).getTitle());
		assertEquals("art", shadowOf(single).getMessage());
		single.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitCall("runCommand museum");

		// Tapping a group opens a list, and item 1 is the second pin added there, so "bar" runs.
		assertTrue(pins.onTap(new GeoPoint(60100000, 24900000), client.mapview));
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(list).clickOnItem(1);
		awaitCall("runCommand bar");

		// Clearing empties the map's items and the overlay and removes the overlay from
		// mapOverlays.
		onEngine(() -> client.clearAnnotations(map));
		assertEquals(0, map.items.size());
		assertEquals(0, client.itemizedoverlay.size());
		assertFalse(client.mapOverlays.contains(pins));
	}

	@Test
	public void regionZoomAndCentreCommand() {
		UIMapViewView map = mapPage();
		// The corners 60–62 and 24–26 degrees in E6 have midpoint 61000000, 25000000, which
		// becomes the centre.
		onEngine(() -> client.mapSetVisibleRegion(map, 1, null, 60000000, 24000000, 62000000, 26000000));
		int[] region = onEngine(() -> client.mapGetVisibleRegion(map, null));
		assertEquals(61000000, (region[0] + region[2]) / 2);
		assertEquals(25000000, (region[1] + region[3]) / 2);
		assertEquals(61000000, client.mapview.getMapCenter().getLatitudeE6());

		// A zoom of 5000 sets both deltas to 5000 and the view's zoom level to 15.
		onEngine(() -> client.mapSetZoomLevel(map, null, 5000));
		assertEquals(5000, map.latitudeDelta);
		assertEquals(5000, map.longitudeDelta);
		assertEquals(15, client.mapview.getZoomLevel());

		GeoPoint before = client.mapview.getMapCenter();
		// "map_center:lat,lon" is applied through the main looper: after 300 ms without idling the
		// centre object is unchanged. It moves only once the looper is idled.
		client.tryRunCommand("map_center:60450000,22260000");
		sleep(300);
		assertSame(before, client.mapview.getMapCenter());
		long end = System.currentTimeMillis() + 5000;
		while (client.mapview.getMapCenter().getLatitudeE6() != 60450000 && System.currentTimeMillis() < end) {
			idle();
			sleep(20);
		}
		assertEquals(22260000, client.mapview.getMapCenter().getLongitudeE6());
	}

	@Test
	public void locationFixesReachTheEngine() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Network only with a 300 ms limit and no location: "lost" runs and no latitude is
		// written.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		onEngine(() -> client.initLocationManager("lat", "lon", 300, "Locating", "located", "lost"));
		awaitCall("runCommand lost");
		assertFalse(Engine.values.containsKey("lat"));
		idle();
		Engine.calls.clear();
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS only with 5000 ms: a progress dialog shows until a location arrives. That location
		// is written as "60.5"/"25.5", runs "located" and hides the dialog.
		onEngine(() -> client.initLocationManager("lat", "lon", 5000, "Locating", "located", "lost"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		sleep(300);
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 60.5, 25.5));
		awaitCall("runCommand located");
		assertEquals("60.5", Engine.values.get("lat"));
		assertEquals("25.5", Engine.values.get("lon"));
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		UIMapViewView map = mapPage();
		// showUserLocation centres on the last known location and adds myLocationOverlay.
		onEngine(() -> client.showUserLocation(map, null));
		assertEquals(60500000, client.mapview.getMapCenter().getLatitudeE6());
		assertTrue(client.mapOverlays.contains(client.myLocationOverlay));

		onEngine(() -> client.startUpdatingLocation());
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 61.25, 26.75));
		idle();
		assertEquals(61250000, client.getLatitude());
		assertEquals(26750000, client.getLongitude());
		// After stopUpdatingLocation, new locations no longer change getLatitude.
		client.stopUpdatingLocation();
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 1, 2));
		idle();
		assertEquals(61250000, client.getLatitude());

		// With no provider enabled, "lost" runs again.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		onEngine(() -> client.initLocationManager("lat", "lon", 300, "Locating", "located", "lost"));
		awaitCall("runCommand lost");
	}
}
