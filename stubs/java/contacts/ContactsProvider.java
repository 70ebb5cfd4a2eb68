package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts): an SQLite table
 * of contacts and one of their data rows (phone numbers, structured names), answered under the
 * ContactsContract URIs and column names that the app queries. Rows come in through insert().
 */
public class ContactsProvider extends ContentProvider {
	private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
		db.execSQL("CREATE TABLE raw_data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
		db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, (SELECT COUNT(*) FROM raw_data"
				+ " WHERE contact_id = contacts._id AND mimetype = '" + PHONE + "') > 0 AS has_phone_number FROM contacts");
		db.execSQL("CREATE VIEW data AS SELECT raw_data.*, contacts.display_name FROM raw_data"
				+ " JOIN contacts ON contacts._id = raw_data.contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String path = uri.getPath();
		// Any path under /contacts lists every contact, since a trailing id is not applied as a
		// filter, unlike the device provider.
		if (path.startsWith("/contacts")) {
			builder.setTables("contacts_view");
		} else {
			builder.setTables("data");
			if (path.startsWith("/data/phones")) {
				builder.appendWhere("mimetype = ");
				builder.appendWhereEscapeString(PHONE);
			}
		}
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(uri.getPath().startsWith("/contacts") ? "contacts" : "raw_data", null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes no rows and returns 0, unlike the device provider, which applies the update.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and returns 0, unlike the device provider.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type here, where the device provider returns its content types.
		return null;
	}
}
