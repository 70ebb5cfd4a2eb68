/*
 * Tests of the activity lifecycle, connectivity broadcasts, push registration, alerts and toasts,
 * progress indicators, the contact picker, the contact list and SMS results. Each test checks what
 * reached midclient.Engine. Contact tests register a ContactsProvider under the contacts authority
 * and seed three contacts, one of them without a phone number. Robolectric does not launch the
 * picker activity itself. openPicker builds it from the intent the client started, and
 * returnResult carries its result code and intent back to the main activity, where the client
 * reads them.
 */
package com.garvavex.appever;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.ListView;

import contacts.ContactsProvider;

import midclient.Engine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Lifecycle, network, push, dialogs, indicators, contacts and SMS. */
public class DeviceTest extends EngineTest {
	/**
	 * The toast text expected both when connectivity drops and when the engine calls networkError.
	 */
	private static final String LOST = "Your network connection is lost - please connect to the internet and try again.";

	@Test
	public void focusGainsAfterTheFirstUnfreezeAndStopExits() {
		// The activity asks for portrait orientation as soon as it is set up.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
		// With hasBeenDisplayed cleared, the first focus gain sends nothing. Only a later gain,
		// after focus was lost, runs "_unfreeze_".
		client.hasBeenDisplayed = false;
		controller.windowFocusChanged(true);
		assertFalse(received("runCommand _unfreeze_"));
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		awaitCall("runCommand _unfreeze_");

		// Stopping with no viewer open finishes the activity and sends "exitApp".
		controller.pause().stop();
		assertTrue(app.isFinishing());
		assertTrue(Engine.calls.contains("exitApp"));
	}

	@Test
	public void lostNetworkToastsAndTellsTheEngineFromTheSecondBroadcast() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(client.networkStatus());
		controller.windowFocusChanged(true);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(client.networkStatus());
		// The first broadcast, with a disconnected network, shows the toast but runs no command.
		// The second, with no active network at all, runs "_nonetwork_".
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(LOST, ShadowToast.getTextOfLatestToast());
		assertFalse(received("runCommand _nonetwork_"));
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		awaitCall("runCommand _nonetwork_");

		ShadowToast.reset();
		// networkError shows the same toast; clearing ShadowToast first proves this toast is new.
		onEngine(() -> client.networkError());
		assertEquals(LOST, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushRegistrationStoresTheDeviceToken() {
		// A registration broadcast that carries an error is ignored even though it has an id. One
		// without an error stores its id under "$midc-deviceToken".
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "bad").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		idle();
		assertNull(Engine.values.get("$midc-deviceToken"));
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token-42"));
		idle();
		assertEquals("token-42", Engine.values.get("$midc-deviceToken"));
	}

	@Test
	public void alertsRunTheirButtonAndCancelEvents() {
		// Two buttons: positive runs "yes", negative runs "no", and cancelling the dialog also
		// runs the negative command.
		onEngine(() -> client.showAlert("Quit?", "Really quit?", "Yes", "No", "yes", "no", ""));
		AlertDialog two = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Quit?", shadowOf(two).getTitle());
		two.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitCall("runCommand yes");
		two.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		awaitCall("runCommand no");
		// The calls are cleared so the later awaitCall can only match the "no" sent by cancelling.
		Engine.calls.clear();
		two.cancel();
		idle();
		awaitCall("runCommand no");

		// With a single button and null for the second, cancelling runs the first button's command
		// "ok".
		onEngine(() -> client.showAlert("Saved", "Done.", "OK", null, "ok", null, null));
		AlertDialog one = (AlertDialog) ShadowDialog.getLatestDialog();
		one.cancel();
		idle();
		awaitCall("runCommand ok");

		// The two-argument form with 1 shows the text as a toast instead of a dialog.
		onEngine(() -> client.showAlert(1, "Copied"));
		assertEquals("Copied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void indicatorsShowChangeAndHide() {
		onEngine(() -> client.showIndicator(null, "Loading"));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Loading", shadowOf(dialog).getMessage().toString());
		onEngine(() -> client.setIndicatorText("Almost"));
		assertEquals("Almost", shadowOf(dialog).getMessage().toString());
		// hideIndicator(200) hides the dialog after a delay: it is still showing right after the
		// call and gone within 5 s.
		onEngine(() -> client.hideIndicator(200));
		assertTrue(dialog.isShowing());
		long end = System.currentTimeMillis() + 5000;
		while (dialog.isShowing() && System.currentTimeMillis() < end) {
			idle();
			sleep(20);
		}
		assertFalse(dialog.isShowing());

		// The network indicator switches client.progressLayout between VISIBLE and INVISIBLE
		// rather than showing a dialog.
		onEngine(() -> client.showNetworkIndicator());
		assertEquals(android.view.View.VISIBLE, client.progressLayout.getVisibility());
		onEngine(() -> client.hideNetworkIndicator());
		assertEquals(android.view.View.INVISIBLE, client.progressLayout.getVisibility());
	}

	/**
	 * Inserts a Contacts row and takes its id from the last path segment of the returned URI. A
	 * name row and a phone row are added only for non-null given and number, so a contact can lack
	 * either.
	 */
	private static void addContact(ContentResolver resolver, String name, String given, String family, String number) {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		long id = Long.parseLong(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment());
		if (given != null) {
			ContentValues names = new ContentValues();
			names.put(ContactsContract.Data.CONTACT_ID, id);
			names.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			names.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, given);
			names.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, family);
			resolver.insert(ContactsContract.Data.CONTENT_URI, names);
		}
		if (number != null) {
			ContentValues phone = new ContentValues();
			phone.put(ContactsContract.Data.CONTACT_ID, id);
			phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
			resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
		}
	}

	/**
	 * The provider must be registered before the resolver is used. The third seeded contact has no
	 * number.
	 */
	private ContentResolver deviceContacts() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContentResolver resolver = app.getContentResolver();
		addContact(resolver, "Mia Virtanen", "Mia", "Virtanen", "+358401234567");
		addContact(resolver, "Aino Laine", "Aino", "Laine", "+358409876543");
		addContact(resolver, "No Phone", "No", "Phone", null);
		return resolver;
	}

	/**
	 * Opens the picker with fixed engine variable names and commands, and checks that the started
	 * intent targets AndroidContactsSelector. It then builds and sets up that activity from the
	 * same intent.
	 */
	private ActivityController<AndroidContactsSelector> openPicker(boolean newButton) {
		onEngine(() -> client.showContactPicker("chosen", "number", "name", "button", "key", "first", "last", "", "cancelled", newButton));
		Intent intent = shadowOf(app).peekNextStartedActivityForResult().intent;
		assertEquals(AndroidContactsSelector.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AndroidContactsSelector.class, intent).setup();
	}

	/**
	 * Consumes the pending start-for-result, so each openPicker needs exactly one returnResult.
	 */
	private void returnResult(Activity picker) {
		Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
		shadowOf(app).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * The row is a Cursor, and the name is read from its DISPLAY_NAME column.
	 */
	private static String rowName(ListView list, int position) {
		Cursor row = (Cursor) list.getItemAtPosition(position);
		return row.getString(row.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
	}

	@Test
	public void contactPickerReturnsThePickedContactOrTheNewKey() {
		deviceContacts();
		ActivityController<AndroidContactsSelector> shown = openPicker(false);
		// The main activity is stopped while the picker is open, so it must neither finish nor
		// exit.
		controller.pause().stop();
		assertFalse(app.isFinishing());
		assertFalse(Engine.calls.contains("exitApp"));
		AndroidContactsSelector picker = shown.get();
		ListView list = picker.m_lvContacts;
		// The contact without a number is left out, and rows are ordered by name, not by
		// insertion.
		assertEquals(2, list.getCount());
		assertEquals("Aino Laine", rowName(list, 0));
		assertEquals("Mia Virtanen", rowName(list, 1));
		// Filtering by the search text happens asynchronously, hence the polling until one row
		// remains.
		picker.m_etSearch.setText("Mia");
		long end = System.currentTimeMillis() + 5000;
		while (list.getCount() != 1 && System.currentTimeMillis() < end) {
			idle();
			sleep(20);
		}
		assertEquals("Mia Virtanen", rowName(list, 0));
		// A restart requeries the cursors the activity manages, and a closed one throws.
		for (Cursor managed : shadowOf(picker).getManagedCursors())
			assertFalse(managed.isClosed());
		// Clicking a row finishes the picker. Its result fills the name, number, first and last
		// variables and runs "chosen".
		list.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		returnResult(picker);
		assertEquals("Mia Virtanen", Engine.values.get("name"));
		assertEquals("+358401234567", Engine.values.get("number"));
		assertEquals("Mia", Engine.values.get("first"));
		assertEquals("Virtanen", Engine.values.get("last"));
		awaitCall("runCommand chosen");

		Engine.calls.clear();
		// With newButton true, the new button returns "1" in "button" and the search text in
		// "key".
		AndroidContactsSelector withNew = openPicker(true).get();
		withNew.m_etSearch.setText("Ville");
		withNew.findViewById(withNew.idNew).performClick();
		returnResult(withNew);
		assertEquals("1", Engine.values.get("button"));
		assertEquals("Ville", Engine.values.get("key"));
		awaitCall("runCommand chosen");

		// Going back from the picker runs the cancel command.
		AndroidContactsSelector cancelled = openPicker(false).get();
		cancelled.onBackPressed();
		returnResult(cancelled);
		awaitCall("runCommand cancelled");
	}

	@Test
	public void contactListGivesEachContactWithANumber() {
		// A fourth contact has a number but no name row. getContact returns it with null given and
		// family names.
		addContact(deviceContacts(), "Pekka", null, null, "+358405550000");
		// Each getContact call yields name, number, given and family for the next contact that has
		// a number, in insertion order. It returns null after the last one.
		Cursor cursor = client.getContactCursor();
		assertArrayEquals(new String[] {"Mia Virtanen", "+358401234567", "Mia", "Virtanen"}, client.getContact(cursor));
		assertArrayEquals(new String[] {"Aino Laine", "+358409876543", "Aino", "Laine"}, client.getContact(cursor));
		assertArrayEquals(new String[] {"Pekka", "+358405550000", null, null}, client.getContact(cursor));
		assertNull(client.getContact(cursor));
		client.closeContactCursor(cursor);
		assertTrue(cursor.isClosed());
	}

	@Test
	public void smsResultSetsStatusAndRunsItsCommand() {
		// sendSMS goes through SmsManager, whose shadow records the destination and text.
		onEngine(() -> client.sendSMS("+358401234567", "Hello there", "status", "sent", "failed"));
		assertEquals("+358401234567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Hello there", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// The result arrives as an ordered "SMS_SENT" broadcast. RESULT_OK writes "Success" to the
		// status variable and runs the sent command.
		app.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
		idle();
		assertEquals("Success", Engine.values.get("status"));
		awaitCall("runCommand sent");

		onEngine(() -> client.sendSMS("+358401234567", "Again", "status2", "sent2", "failed2"));
		// A second send that fails writes "Generic failure" to its own variable and runs its own
		// failure command. It leaves the first send's variable and commands alone.
		app.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
		idle();
		assertEquals("Generic failure", Engine.values.get("status2"));
		awaitCall("runCommand failed2");
		assertEquals("Success", Engine.values.get("status"));
		assertFalse(Engine.calls.contains("runCommand failed"));
	}
}
