/*
 * Stores and reads measurement units, each a name and an indicative, in the unities table of the
 * SQLite database opened through QueriesLibrary. Every method first waits in 100 ms steps while
 * the shared MTUtils.baseIsLocked flag is set, then calls MTUtils.lockBase(). It then opens its
 * own QueriesLibrary and runs its SQL, and in finally it closes the helper and clears the flag so
 * the next caller can proceed. Writes are wrapped in explicit BEGIN and COMMIT statements.
 * patchUnits reads every unit from the database named QueriesLibrary.DB_NAME_OLD and, after
 * releasing the flag, hands them to updateUnits to write their indicatives into the default
 * database.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.models.MTUnit;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTUnitDAO {

	// Creamos las constantes de tipos de medidas
	public static final String MTUnitPressure = "Pressure";
	public static final String MTUnitPressureMmHg = "mmhg";
	public static final String MTUnitPressureKPa = "kpa";
	public static final String MTUnitSize = "Size";
	public static final String MTUnitSizeCM = "cm";
	public static final String MTUnitSizeInch = "inch";
	public static final String MTUnitWeight = "Weight";
	public static final String MTUnitWeightKG = "kg";
	public static final String MTUnitWeightLBS = "lbs";
	
	public static void addUnit(Context context, MTUnit unit) {
		QueriesLibrary myDb = null;
		// Busy-waits until no other call holds the shared flag; because the flag is cleared in
		// finally, a call that fails still lets the waiting ones continue.
		while (MTUtils.baseIsLocked) {
			SystemClock.sleep(100);
		}
		MTUtils.lockBase();
		try {
			myDb = new QueriesLibrary(context);
			SQLiteDatabase db = myDb.getWritableDatabase();
			
			db.execSQL("BEGIN;");
			
			// INSERT OR REPLACE makes a row that clashes with a unique key of unities be replaced
			// instead of rejected.
			String sql = "INSERT OR REPLACE INTO unities ( ";
			sql = sql + "name, ";
			sql = sql + "indicative ";
			sql = sql + ") VALUES " + "(?, ?) ";
			db.execSQL(sql, new String[] { 
					unit.getName(), 
					unit.getIndicative()});
			
			db.execSQL("COMMIT");
		} catch (SQLException ex) {
			// An SQLException is only logged, so the caller gets no signal that the unit was not
			// saved.
			Log.v("MTUnitDAO", "error while saving unit : " + ex);
		} finally {
			if (myDb != null) {
				try {
					myDb.close();
				} catch (Exception ex) {
					Log.e("WellnessCoach", "exception", ex);
				}
			}
			// Runs after close, so the next waiting call opens the database only once this one has
			// closed it.
			MTUtils.baseIsLocked = false;
		}
	}
	
	public static MTUnit getUnitWithName(Context context, String name) {
		int ms = 100;
		QueriesLibrary myDb = null;
		MTUnit unit = null;
		while (MTUtils.baseIsLocked) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				Log.e("WellnessCoach", "exception", e);
			}
		}
		MTUtils.lockBase();
		try {
			myDb = new QueriesLibrary(context);
			SQLiteDatabase db = myDb.getReadableDatabase();
			
			String sql = "SELECT ";
			// COALESCE turns NULL columns into empty strings, so getString never hands back null
			// for either field.
			sql = sql + "COALESCE(name, ''), ";
			sql = sql + "COALESCE(indicative, '') ";
			sql = sql + "FROM unities ";
			sql = sql + "WHERE name = ? ";
				
			Cursor c = db.rawQuery(sql, new String[] {name});
			// Each matching row overwrites unit, so with duplicate names the last row read is
			// returned, and with no match the method returns null.
			if (c.moveToFirst()) {
				do {
					unit = new MTUnit();
					unit.setName(c.getString(0));
					unit.setIndicative(c.getString(1));
				} while (c.moveToNext());
			}
			if (c != null) {
				c.close();
			}
		} catch (SQLException ex) {
			Log.v("MTUnitDAO", "error while getting unit with name : " + ex);
		} finally {
			if (myDb != null) {
				try {
					myDb.close();
				} catch (Exception ex) {
					Log.e("WellnessCoach", "exception", ex);
				}
			}
			MTUtils.baseIsLocked = false;
		}
		return unit;
	}
	
	/**
	 * Returns null, not an empty list, when the table has no rows or the query throws an
	 * SQLException.
	 */
	public static ArrayList<MTUnit> getUnits(Context context) {
		int ms = 100;
		QueriesLibrary myDb = null;
		ArrayList<MTUnit> tmpList = null;
		while (MTUtils.baseIsLocked) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				Log.e("WellnessCoach", "exception", e);
			}
		}
		MTUtils.lockBase();
		try {
			myDb = new QueriesLibrary(context);
			SQLiteDatabase db = myDb.getReadableDatabase();
			
			String sql = "SELECT ";
			sql = sql + "COALESCE(name, ''), ";
			sql = sql + "COALESCE(indicative, '') ";
			sql = sql + "FROM unities ";
				
			Cursor c = db.rawQuery(sql, null);
			if (c.moveToFirst()) {
				tmpList = new ArrayList<MTUnit>();
				do {
					MTUnit unit = new MTUnit();
					unit.setName(c.getString(0));
					// Indicatives are lower-cased here but not in getUnitWithName, so a stored
					// "KG" comes back as "kg" from this method and as "KG" from that one.
					unit.setIndicative(c.getString(1).toLowerCase());
					
					tmpList.add(unit);
				} while (c.moveToNext());
			}
			if (c != null) {
				c.close();
			}
		} catch (SQLException ex) {
			Log.v("MTUnitDAO", "error while getting units : " + ex);
		} finally {
			if (myDb != null) {
				try {
					myDb.close();
				} catch (Exception ex) {
					Log.e("WellnessCoach", "exception", ex);
				}
			}
			MTUtils.baseIsLocked = false;
		}
		return tmpList;
	}

	public static void patchUnits(Context context) {
		int ms = 100;
		QueriesLibrary myDb = null;
		ArrayList<MTUnit> tmpList = null;
		while (MTUtils.baseIsLocked) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				Log.e("WellnessCoach", "exception", e);
			}
		}
		MTUtils.lockBase();
		try {
			// Reads from the database named QueriesLibrary.DB_NAME_OLD instead of the default one
			// the other methods open.
			myDb = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
			SQLiteDatabase db = myDb.getReadableDatabase();
			
			String sql = "SELECT ";
			sql = sql + "COALESCE(name, ''), ";
			sql = sql + "COALESCE(indicative, '') ";
			sql = sql + "FROM unities ";
				
			Cursor c = db.rawQuery(sql, null);
			if (c.moveToFirst()) {
				tmpList = new ArrayList<MTUnit>();
				do {
					MTUnit unit = new MTUnit();
					unit.setName(c.getString(0));
					unit.setIndicative(c.getString(1).toLowerCase());
					
					tmpList.add(unit);
				} while (c.moveToNext());
			}
			if (c != null) {
				c.close();
			}
		} catch (SQLException ex) {
			Log.v("MTUnitDAO", "error while getting units : " + ex);
		} finally {
			if (myDb != null) {
				try {
					myDb.close();
				} catch (Exception ex) {
					Log.e("WellnessCoach", "exception", ex);
				}
			}
			MTUtils.baseIsLocked = false;
		}
		// updateUnits waits on the same flag, so it is called only after finally has cleared the
		// flag; calling it earlier would leave it waiting forever.
		if (tmpList != null && tmpList.size() > 0) {
			MTUnitDAO.updateUnits(context, tmpList);
		}
	}
	
	public static void updateUnit(Context context, MTUnit unit) {
		QueriesLibrary myDb = null;
		while (MTUtils.baseIsLocked) {
			SystemClock.sleep(100);
		}
		MTUtils.lockBase();
		try {
			myDb = new QueriesLibrary(context);
			SQLiteDatabase db = myDb.getWritableDatabase();
			
			// The UPDATE runs between BEGIN and COMMIT, the same pattern addUnit uses.
			db.execSQL("BEGIN;");
			
			String sql = "UPDATE unities SET ";
			sql = sql + "indicative = ? ";
			sql = sql + "WHERE name = ? ";
			// Arguments follow the placeholder order, indicative for SET and then name for WHERE;
			// a name that matches no row changes nothing.
			db.execSQL(sql, new String[] { 
					unit.getIndicative(), 
					unit.getName()});
			
			db.execSQL("COMMIT");
		} catch (SQLException ex) {
			Log.v("MTUnitDAO", "error while update unit : " + ex);
		} finally {
			if (myDb != null) {
				try {
					myDb.close();
				} catch (Exception ex) {
					Log.e("WellnessCoach", "exception", ex);
				}
			}
			MTUtils.baseIsLocked = false;
		}
	}
	
	public static void updateUnits(Context context, ArrayList<MTUnit> units) {
		QueriesLibrary myDb = null;
		while (MTUtils.baseIsLocked) {
			SystemClock.sleep(100);
		}
		MTUtils.lockBase();
		try {
			myDb = new QueriesLibrary(context);
			SQLiteDatabase db = myDb.getWritableDatabase();
			
			db.execSQL("BEGIN;");
			
			String sql = "UPDATE unities SET ";
			sql = sql + "indicative = ? ";
			sql = sql + "WHERE name = ? ";
			// Every update shares one transaction and is committed by the single COMMIT; units
			// whose names match no row are passed over without error.
			for (MTUnit unit : units) {
				db.execSQL(sql, new String[] { 
						unit.getIndicative(), 
						unit.getName()});
			}
			
			db.execSQL("COMMIT");
		} catch (SQLException ex) {
			Log.v("MTUnitDAO", "error while update units : " + ex);
		} finally {
			if (myDb != null) {
				try {
					myDb.close();
				} catch (Exception ex) {
					Log.e("WellnessCoach", "exception", ex);
				}
			}
			MTUtils.baseIsLocked = false;
		}
	}
	
}
