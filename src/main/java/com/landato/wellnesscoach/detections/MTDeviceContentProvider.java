/*
 * Serves the device table through a content provider, opening its SQLite file lazily through the
 * nested open helper. The uri argument plays no part in query, insert or delete: each call works
 * on the whole table and is narrowed only by the caller's selection. Insert and delete both notify
 * CONTENT_URI after writing, and query registers its cursors on that same URI, so observing
 * cursors re-query after every change. Update always throws.
 */
package com.landato.wellnesscoach.detections;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.landato.wellnesscoach.sqlite.MTDeviceDAO;

/**
 * The paired measuring devices, one row per device, kept in their own database file. Rows are
 * read, added and deleted through CONTENT_URI; every change notifies that URI's observers.
 */
public class MTDeviceContentProvider extends ContentProvider {
	private static final String AUTHORITY = "com.landato.wellnesscoach.devices";
	/**
	 * The authority must match the one this provider is declared with, or the content resolver
	 * cannot route CONTENT_URI here.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/devices");

	private static final String DATABASE_NAME = "devices.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files; the schema in onCreate
	 * is only applied to files created new.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_DEVICES = "devices";

	private MTDevicesOpenHelper openHelper;

	@Override
	public boolean onCreate() {
		// Building the helper does not open the database; the file and table are created on the
		// first getReadableDatabase or getWritableDatabase call.
		openHelper = new MTDevicesOpenHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase database = openHelper.getReadableDatabase();
		Cursor cursor = database.query(TABLE_DEVICES, projection, selection, selectionArgs, null, null, sortOrder);
		// Ties the cursor to CONTENT_URI, so the notifyChange calls in insert and delete make it,
		// or a loader holding it, reload.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	/**
	 * Returns CONTENT_URI followed by the new row's id.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		long id = MTDeviceDAO.insertOrReplace(database, values, TABLE_DEVICES);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		// A null selection deletes every row; the change is notified even when count is 0.
		int count = database.delete(TABLE_DEVICES, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("devices are not updated");
	}

	@Override
	public String getType(Uri uri) {
		// One directory type is given for every uri, including the single-row uris that insert
		// returns.
		return "vnd.android.cursor.dir/vnd." + AUTHORITY;
	}

	private static class MTDevicesOpenHelper extends SQLiteOpenHelper {

		MTDevicesOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is the column name that CursorAdapter requires; user_number becomes 0 when an
			// insert leaves it out.
			db.execSQL("CREATE TABLE " + TABLE_DEVICES + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "device_name TEXT, "
					+ "device_brocastID TEXT, "
					+ "firmware_version TEXT, "
					+ "hardware_version TEXT, "
					+ "device_id TEXT, "
					+ "manufacture_name TEXT, "
					+ "device_modelnumber TEXT, "
					+ "device_password TEXT, "
					+ "device_sn TEXT, "
					+ "software_version TEXT, "
					+ "device_systemID TEXT, "
					+ "device_type TEXT, "
					+ "protocol_type TEXT, "
					+ "user_number INTEGER NOT NULL DEFAULT 0, "
					+ "max_user_number INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
