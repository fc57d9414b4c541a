/*
 * Reads device rows through MTDeviceContentProvider using the activity's synchronisation content
 * resolver, deletes rows through the same resolver, and writes rows straight into a SQLiteDatabase
 * with INSERT OR REPLACE. The three readers map each row into an LsDeviceInfo with the same
 * column-to-setter mapping. getAllAppareils then turns each result into an MTDevice through
 * MTUtils. The readers log errors instead of throwing them, so a caller gets null or whatever was
 * built before the failure. A single-row delete also lowers the "devices_sync" shared-preference
 * counter.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.lifesense.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.detections.MTDeviceContentProvider;
import com.landato.wellnesscoach.models.MTDevice;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MTDeviceDAO {
    /**
     * Returns every stored device. It returns null when the provider has no rows, or when an error
     * happens before the list is created. The list exists only once getCount() is above zero.
     */
    public static ArrayList<LsDeviceInfo> getAllDevices(MTMainActivity activity) {
        ArrayList<LsDeviceInfo> devicesList = null;
        Cursor cursor = null;
        try {
            ContentResolver resolver = activity.getContentResolverSynchronisation();
            String sortOrder = null;
            String selection = null;
            Uri uri = MTDeviceContentProvider.CONTENT_URI;
            // A null projection, selection and sort order ask the provider for all columns of all
            // rows, in its default order.
            cursor = resolver.query(uri, null, selection, null, sortOrder);
            // getColumnIndexOrThrow throws IllegalArgumentException if any listed column is
            // missing, and the catch below turns that into a null result. A null cursor from query
            // fails here in the same way.
            int columnName = cursor.getColumnIndexOrThrow("device_name");
            int columnBrocastID = cursor.getColumnIndexOrThrow("device_brocastID");
            int columnFirmware = cursor.getColumnIndexOrThrow("firmware_version");
            int columnHWName = cursor.getColumnIndexOrThrow("hardware_version");
            int columnDeviceId = cursor.getColumnIndexOrThrow("device_id");
            int columnManufacturerName = cursor.getColumnIndexOrThrow("manufacture_name");
            int columnModelNumber = cursor.getColumnIndexOrThrow("device_modelnumber");
            int columnPassword = cursor.getColumnIndexOrThrow("device_password");
            int columnSN = cursor.getColumnIndexOrThrow("device_sn");
            int columnSWVersion = cursor.getColumnIndexOrThrow("software_version");
            int columnSystemId = cursor.getColumnIndexOrThrow("device_systemID");
            int columnTypeID = cursor.getColumnIndexOrThrow("device_type");
            int columnProtocolType = cursor.getColumnIndexOrThrow("protocol_type");
            int columnDeviceUserNumber = cursor.getColumnIndexOrThrow("user_number");
            int countDevices = cursor.getCount();
            if (countDevices > 0) {
                // The list is assigned before the loop, so rows added before a later failure are
                // still returned.
                devicesList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    LsDeviceInfo mTDevice = new LsDeviceInfo();
                    mTDevice.setBroadcastID(cursor.getString(columnBrocastID));
                    mTDevice.setDeviceId(cursor.getString(columnDeviceId));
                    mTDevice.setDeviceSn(cursor.getString(columnSN));
                    mTDevice.setFirmwareVersion(cursor.getString(columnFirmware));
                    mTDevice.setHardwareVersion(cursor.getString(columnHWName));
                    mTDevice.setManufactureName(cursor.getString(columnManufacturerName));
                    mTDevice.setModelNumber(cursor.getString(columnModelNumber));
                    mTDevice.setPassword(cursor.getString(columnPassword));
                    mTDevice.setDeviceName(cursor.getString(columnName));
                    mTDevice.setDeviceType(cursor.getString(columnTypeID));
                    mTDevice.setSoftwareVersion(cursor.getString(columnSWVersion));
                    mTDevice.setSystemId(cursor.getString(columnSystemId));
                    mTDevice.setProtocolType(cursor.getString(columnProtocolType));
                    // user_number is read as text and parsed. A null or non-numeric value throws
                    // NumberFormatException and stops the loop. For example, with three rows and a
                    // bad second row, the method returns a list holding only the first device. A
                    // bad first row gives an empty list.
                    mTDevice.setDeviceUserNumber(Integer.parseInt(cursor.getString(columnDeviceUserNumber)));
                    devicesList.add(mTDevice);
                }
            }
        } catch (Exception exception) {
            // Logged at verbose level only. The method still returns normally with devicesList as
            // it stood.
            Log.v("MTDeviceDAO", "error while getting devices : " + exception);
        } finally {
            // The cursor is closed in finally, so it is released whether the mapping finished or
            // threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return devicesList;
    }

	/**
	 * Runs the same query and mapping as getAllDevices, then passes each LsDeviceInfo with the
	 * activity to MTUtils.deviceInfoToAppareil.
	 */
	public static ArrayList<MTDevice> getAllAppareils(MTMainActivity activity) {
		ArrayList<LsDeviceInfo> devicesList = null;
		Cursor cursor = null;
        try {
            ContentResolver resolver = activity.getContentResolverSynchronisation();
            String sortOrder = null;
            String selection = null;
            Uri uri = MTDeviceContentProvider.CONTENT_URI;
            cursor = resolver.query(uri, null, selection, null, sortOrder);
            int columnName = cursor.getColumnIndexOrThrow("device_name");
            int columnBrocastID = cursor.getColumnIndexOrThrow("device_brocastID");
            int columnFirmware = cursor.getColumnIndexOrThrow("firmware_version");
            int columnHWName = cursor.getColumnIndexOrThrow("hardware_version");
            int columnDeviceId = cursor.getColumnIndexOrThrow("device_id");
            int columnManufacturerName = cursor.getColumnIndexOrThrow("manufacture_name");
            int columnModelNumber = cursor.getColumnIndexOrThrow("device_modelnumber");
            int columnPassword = cursor.getColumnIndexOrThrow("device_password");
            int columnSN = cursor.getColumnIndexOrThrow("device_sn");
            int columnSWVersion = cursor.getColumnIndexOrThrow("software_version");
            int columnSystemId = cursor.getColumnIndexOrThrow("device_systemID");
            int columnTypeID = cursor.getColumnIndexOrThrow("device_type");
            int columnProtocolType = cursor.getColumnIndexOrThrow("protocol_type");
            int columnDeviceUserNumber = cursor.getColumnIndexOrThrow("user_number");
            int countDevices = cursor.getCount();
            if (countDevices > 0) {
                devicesList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    LsDeviceInfo mTDevice = new LsDeviceInfo();
                    mTDevice.setBroadcastID(cursor.getString(columnBrocastID));
                    mTDevice.setDeviceId(cursor.getString(columnDeviceId));
                    mTDevice.setDeviceSn(cursor.getString(columnSN));
                    mTDevice.setFirmwareVersion(cursor.getString(columnFirmware));
                    mTDevice.setHardwareVersion(cursor.getString(columnHWName));
                    mTDevice.setManufactureName(cursor.getString(columnManufacturerName));
                    mTDevice.setModelNumber(cursor.getString(columnModelNumber));
                    mTDevice.setPassword(cursor.getString(columnPassword));
                    mTDevice.setDeviceName(cursor.getString(columnName));
                    mTDevice.setDeviceType(cursor.getString(columnTypeID));
                    mTDevice.setSoftwareVersion(cursor.getString(columnSWVersion));
                    mTDevice.setSystemId(cursor.getString(columnSystemId));
                    mTDevice.setProtocolType(cursor.getString(columnProtocolType));
                    // A parse failure here keeps the earlier rows in devicesList, and those rows
                    // are still converted below.
                    mTDevice.setDeviceUserNumber(Integer.parseInt(cursor.getString(columnDeviceUserNumber)));
                    devicesList.add(mTDevice);
                }
            }
        } catch (Exception exception) {
            Log.v("MTDeviceDAO", "error while getting devices : " + exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ArrayList<MTDevice> devices = null;
        // Because of the size check, an empty partial list also becomes null, never an empty list.
        if (devicesList != null && devicesList.size() > 0) {
            devices = new ArrayList<>();
            for (LsDeviceInfo device : devicesList) {
                devices.add(MTUtils.deviceInfoToAppareil(activity, device));
            }
        }
        return devices;
	}

    /**
     * Looks up rows whose device_id equals id. The loop overwrites mTDevice on every row, so the
     * last matching row is returned. With no match, or an error before the first row, it returns
     * null.
     */
    public static LsDeviceInfo getDeviceWithId(MTMainActivity activity, String id) {
        LsDeviceInfo mTDevice = null;
        Cursor cursor = null;
        try {
            ContentResolver resolver = activity.getContentResolverSynchronisation();
            String sortOrder = null;
            String selection = "device_id=?";
            // id is bound as a selection argument rather than concatenated into the selection
            // string.
            String[] selectionArgs = new String[] {id};
            Uri uri = MTDeviceContentProvider.CONTENT_URI;
            cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);
            int columnName = cursor.getColumnIndexOrThrow("device_name");
            int columnBrocastID = cursor.getColumnIndexOrThrow("device_brocastID");
            int columnFirmware = cursor.getColumnIndexOrThrow("firmware_version");
            int columnHWName = cursor.getColumnIndexOrThrow("hardware_version");
            int columnDeviceId = cursor.getColumnIndexOrThrow("device_id");
            int columnManufacturerName = cursor.getColumnIndexOrThrow("manufacture_name");
            int columnModelNumber = cursor.getColumnIndexOrThrow("device_modelnumber");
            int columnPassword = cursor.getColumnIndexOrThrow("device_password");
            int columnSN = cursor.getColumnIndexOrThrow("device_sn");
            int columnSWVersion = cursor.getColumnIndexOrThrow("software_version");
            int columnSystemId = cursor.getColumnIndexOrThrow("device_systemID");
            int columnTypeID = cursor.getColumnIndexOrThrow("device_type");
            int columnProtocolType = cursor.getColumnIndexOrThrow("protocol_type");
            int columnDeviceUserNumber = cursor.getColumnIndexOrThrow("user_number");
            int countDevices = cursor.getCount();
            if (countDevices > 0) {
                while (cursor.moveToNext()) {
                    // A new object is made for each row. If parsing user_number throws, the
                    // returned object is this row's, with every field set except the user number.
                    mTDevice = new LsDeviceInfo();
                    mTDevice.setBroadcastID(cursor.getString(columnBrocastID));
                    mTDevice.setDeviceId(cursor.getString(columnDeviceId));
                    mTDevice.setDeviceSn(cursor.getString(columnSN));
                    mTDevice.setFirmwareVersion(cursor.getString(columnFirmware));
                    mTDevice.setHardwareVersion(cursor.getString(columnHWName));
                    mTDevice.setManufactureName(cursor.getString(columnManufacturerName));
                    mTDevice.setModelNumber(cursor.getString(columnModelNumber));
                    mTDevice.setPassword(cursor.getString(columnPassword));
                    mTDevice.setDeviceName(cursor.getString(columnName));
                    mTDevice.setDeviceType(cursor.getString(columnTypeID));
                    mTDevice.setSoftwareVersion(cursor.getString(columnSWVersion));
                    mTDevice.setSystemId(cursor.getString(columnSystemId));
                    mTDevice.setProtocolType(cursor.getString(columnProtocolType));
                    mTDevice.setDeviceUserNumber(Integer.parseInt(cursor.getString(columnDeviceUserNumber)));
                }
            }
        } catch (Exception exception) {
            Log.v("MTDeviceDAO", "error while getting device with id : " + exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mTDevice;
    }

    /**
     * A non-empty deviceId is matched against the device_name column, and the counter is lowered
     * afterwards. A null or empty deviceId passes an empty selection with no arguments and leaves
     * the counter unchanged.
     */
    public static void deleteDeviceWithId(MTMainActivity activity, String deviceId) {
        ContentResolver resolver = activity.getContentResolverSynchronisation();
        if (deviceId != null && deviceId.length() > 0) {
            String selection = "device_name=?";
            String[] params = new String[] {deviceId};
            resolver.delete(MTDeviceContentProvider.CONTENT_URI, selection, params);
            // The counter is lowered once per call. The number of rows that delete reports as
            // removed is ignored.
            int devicesCount = MTUtils.getSharedPreferenceValueInt(activity, "devices_sync");
            // The counter is clamped at zero: 3 becomes 2, 1 becomes 0, and 0 stays 0.
            devicesCount = devicesCount > 0 ? devicesCount - 1 : 0;
            MTUtils.setSharedPreferenceValue(activity, "devices_sync", devicesCount);
        } else {
            resolver.delete(MTDeviceContentProvider.CONTENT_URI, "", null);
        }
    }

    /**
     * Builds "INSERT OR REPLACE INTO table(k1, k2) VALUES (?, ?)" from values. Keys and bound
     * values are collected in the same iteration, so each column stays aligned with its value. For
     * example, {a=1, b=2} on table t gives "INSERT OR REPLACE INTO t(a, b) VALUES (?, ?)" with
     * arguments [1, 2].
     */
    public static long insertOrReplace(SQLiteDatabase database, ContentValues values, String table){
        StringBuilder sql = new StringBuilder();
        StringBuilder args = new StringBuilder();
        // values must hold at least one entry. Otherwise the trimming below calls substring with
        // an end of -2 and throws StringIndexOutOfBoundsException.
        List<Object> valueSet = new ArrayList<>(values.size());

        Set<Map.Entry<String, Object>> valSet = values.valueSet();
        for (Map.Entry<String, Object> entry : valSet) {
            // Keys and table are concatenated into the SQL text, not bound, so they must be valid
            // identifiers.
            sql.append(entry.getKey()).append(", ");
            args.append("?").append(", ");
            valueSet.add(entry.getValue());
        }
        // Remove the last ", "
        sql = new StringBuilder(sql.substring(0, sql.length() - ", ".length()));
        args = new StringBuilder(args.substring(0, args.length() - ", ".length()));
        String insertSql = "INSERT OR REPLACE INTO "
                + table
                + "(" + sql.toString() + ") VALUES ("
                + args.toString() + ")";
        // execSQL returns nothing, so the id is read separately afterwards.
        database.execSQL(insertSql, valueSet.toArray());
        // SQLite keeps sqlite_sequence for AUTOINCREMENT tables, and the query throws if no such
        // table exists. It has no WHERE on the table name, so the seq comes from whichever row the
        // cursor yields first.
        String getLastRowId = "SELECT * from SQLITE_SEQUENCE;";
        Cursor cursor =  database.rawQuery(getLastRowId, null);
        // Stays 0 when the sequence table has no rows.
        long lastId = 0;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                lastId = cursor.getLong(cursor.getColumnIndex("seq"));
            }
        }
        cursor.close();
        return lastId;
    }
}
