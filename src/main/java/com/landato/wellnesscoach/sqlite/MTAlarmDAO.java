/*
 * Static data-access methods that insert, update, delete and read rows of the alarm table, turning
 * MTAlarm objects into bound SQL arguments and cursor rows back into MTAlarm objects. Every method
 * first waits in 100 ms steps while MTUtils.baseIsLocked is set, then calls MTUtils.lockBase and
 * opens its own QueriesLibrary. In finally it closes that library and clears baseIsLocked, a flag
 * shared by every method here. Writes run between explicit BEGIN and COMMIT statements, while
 * reads use a readable database without a transaction. A SQLException is logged and not rethrown,
 * so a failed call leaves the table as it was and returns 0 or null.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.models.MTAlarm;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTAlarmDAO {


	/**
	 * Inserts one alarm, or replaces an existing row when the insert hits a uniqueness conflict in
	 * the alarm table; id_alarm is not in the column list, so any id held by the MTAlarm is not
	 * written.
	 */
	public static void addAlarm(Context context, MTAlarm alarm) {
	
		QueriesLibrary library = null;
		try {
					
			// Polls the shared flag every 100 ms with no time limit; the wait ends only when
			// another method clears the flag in its finally block.
			while (MTUtils.baseIsLocked){
				
				SystemClock.sleep(100);
			}
			MTUtils.lockBase();
			library = new QueriesLibrary(context);
			SQLiteDatabase database = library.getWritableDatabase();
				    
		    database.execSQL("BEGIN;"); 
			
			// SQL statement
			String statement = "INSERT OR REPLACE INTO alarm ( ";
			statement = statement + "time, ";
			statement = statement + "repeat, ";
			statement = statement + "active, ";
			statement = statement + "id_user, ";
			statement = statement + "no_repeat_timestamp ";
			statement = statement + ") VALUES (?, ?, ?, ?, ?) ";				
			
		    String time = alarm.getTime();
		    int rep = alarm.getRepeat();
		    // Booleans are stored as 1 or 0; the readers below treat only 1 as active.
		    int active = 0;
		    if (alarm.isActive()) {
		    	active = 1;
		    }
		    String user = alarm.getUserId();
		    // The no-repeat timestamp goes in as its decimal string, like every other argument,
		    // because the values are passed as a String array.
		    String noRepTimestamp = String.valueOf(alarm.getTimestamp());
		   	
			database.execSQL(statement, new String[] { time, String.valueOf(rep), String.valueOf(active), user, noRepTimestamp });

		    database.execSQL("COMMIT");
		    
		}
		catch (SQLException exception)
		{
			// Logged at verbose level and not rethrown, so a failed save is silent to the caller.
			Log.v("MTAlarmDAO", "error while saving alarm : " + exception);
		}
		finally
		{
			if (library != null) {
				try {
					library.close();
				}
				catch (Exception exception) {
					Log.e("WellnessCoach", "exception", exception);
				}
			}
			// Cleared even after a failure so the next waiting method can proceed, and only after
			// the connection has been closed.
			MTUtils.baseIsLocked = false;
		}
	}
	
	
	/**
	 * Saves a whole list with the same INSERT OR REPLACE as addAlarm, but inside one transaction
	 * and one hold of the flag. An empty list just opens and commits an empty transaction. A null
	 * list throws NullPointerException from the loop; that exception is not caught here, but
	 * finally still runs.
	 */
	public static void addAlarms(Context context, ArrayList<MTAlarm> alarms) {
	
		QueriesLibrary library = null;
		try {
			
			while (MTUtils.baseIsLocked){
				
				SystemClock.sleep(100);
			}
			MTUtils.lockBase();
			library = new QueriesLibrary(context);
			SQLiteDatabase database = library.getWritableDatabase();
				    
		    database.execSQL("BEGIN;"); 
			
			// SQL statement
			String statement = "INSERT OR REPLACE INTO alarm ( ";
			statement = statement + "time, ";
			statement = statement + "repeat, ";
			statement = statement + "active, ";
			statement = statement + "id_user, ";
			statement = statement + "no_repeat_timestamp ";
			statement = statement + ") VALUES (?, ?, ?, ?, ?) ";				
			
			// Each element reuses the same statement text with its own bound values; a
			// SQLException on any row leaves the loop before COMMIT and is only logged.
			for (MTAlarm alarm : alarms) {
				
			    String time = alarm.getTime();
			    int rep = alarm.getRepeat();
			    int active = 0;
			    if (alarm.isActive()) {
			    	active = 1;
			    }
			    String user = alarm.getUserId();
			    String noRepTimestamp = String.valueOf(alarm.getTimestamp());
			   	
				database.execSQL(statement, new String[] { time, String.valueOf(rep), String.valueOf(active), user, noRepTimestamp });
			}
			

		    database.execSQL("COMMIT");
		    
		}
		catch (SQLException exception)
		{
			Log.v("MTAlarmDAO", "error while saving alarms : " + exception);
		}
		finally
		{
			if (library != null) {
				try {
					library.close();
				}
				catch (Exception exception) {
					Log.e("WellnessCoach", "exception", exception);
				}
			}
			MTUtils.baseIsLocked = false;
		}
	}
	

	/**
	 * Deletes the row only when both the user id and the alarm id match, so an alarm id that
	 * belongs to another user deletes nothing; finding no match is not an error.
	 */
	public static void deleteAlarmForUser (Context context, MTAlarm alarm, MTUser user) {
		
		QueriesLibrary library = null;
		try {
			
			while (MTUtils.baseIsLocked){
				
				SystemClock.sleep(100);
			}
			MTUtils.lockBase();
			library = new QueriesLibrary(context);
			SQLiteDatabase database = library.getWritableDatabase();
				    
		    database.execSQL("BEGIN;"); 
			
			// SQL statement
			String statement = "DELETE FROM alarm ";
			statement = statement + "WHERE id_user = ? ";
			statement = statement + "AND id_alarm = ?";				
			
		    String userID = user.getIdUser();
		    // The alarm id is an int on MTAlarm and is passed as its decimal string.
		    String alarmID = String.valueOf(alarm.getIdAlarm());
		   	
			database.execSQL(statement, new String[] { userID, alarmID });

		    database.execSQL("COMMIT");
		    
		}
		catch (SQLException exception)
		{
			Log.v("MTAlarmDAO", "error while deleting alarm : " + exception);
		}
		finally
		{
			if (library != null) {
				try {
					library.close();
				}
				catch (Exception exception) {
					Log.e("WellnessCoach", "exception", exception);
				}
			}
			MTUtils.baseIsLocked = false;
		}

	}
	
	/**
	 * Rewrites time, repeat, active and the no-repeat timestamp of the row with the alarm's
	 * id_alarm. id_user keeps its stored value, and an id with no row changes nothing.
	 */
	public static void updateAlarm (Context context, MTAlarm alarm) {
		
		QueriesLibrary library = null;
		try {
			
			while (MTUtils.baseIsLocked){
				
				SystemClock.sleep(100);
			}
			MTUtils.lockBase();
			library = new QueriesLibrary(context);
			SQLiteDatabase database = library.getWritableDatabase();
				    
		    database.execSQL("BEGIN;"); 
			
			// SQL statement
			String statement = "UPDATE alarm SET ";
			statement = statement + "time = ?, ";
			statement = statement + "repeat = ?, ";
			statement = statement + "active = ?, ";
			statement = statement + "no_repeat_timestamp = ? ";
			statement = statement + "WHERE id_alarm = ? ";				
			
		    String time = alarm.getTime();
		    int rep = alarm.getRepeat();
		    int active = 0;
		    if (alarm.isActive()) {
		    	active = 1;
		    }

		    String timestamp = String.valueOf(alarm.getTimestamp());
		    String idAlarm = String.valueOf(alarm.getIdAlarm());
		   	
			database.execSQL(statement, new String[] { time, String.valueOf(rep), String.valueOf(active), timestamp, idAlarm });

		    database.execSQL("COMMIT");
		    
		}
		catch (SQLException exception)
		{
			Log.v("MTAlarmDAO", "error while updating alarm : " + exception);
		}
		finally
		{
			if (library != null) {
				try {
					library.close();
				}
				catch (Exception exception) {
					Log.e("WellnessCoach", "exception", exception);
				}
			}
			MTUtils.baseIsLocked = false;
		}
		
	}
	
	/**
	 * Returns the largest id_alarm stored for the user, or 0 when the user has no alarms or the
	 * query fails.
	 */
	public static int getLastId (Context context, MTUser user) {
		
		QueriesLibrary library = null;
		int lastId = 0;
		try {
			
			// Same wait as the writers, but with Thread.sleep; an interrupt is logged and the loop
			// keeps polling, so an interrupt does not end the wait.
			while (MTUtils.baseIsLocked){
				
				try {
					Thread.sleep(100);
				} 
				catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			MTUtils.lockBase();
			library = new QueriesLibrary(context);
			SQLiteDatabase database = library.getReadableDatabase();
			
			// SQL statement
			String sqlQuery = "SELECT ";
			sqlQuery += "COALESCE(id_alarm, 0)";
			sqlQuery += "FROM alarm ";
			sqlQuery += "WHERE id_user = ? ";
			// Descending order with LIMIT 1 picks the highest id, so the do-while below reads at
			// most one row.
			sqlQuery += "ORDER BY id_alarm DESC ";
			sqlQuery += "LIMIT 1";
			
			
	        Cursor cursor = database.rawQuery(sqlQuery, 
	        								  new String[] {user.getIdUser()});
			

	        if (cursor.moveToFirst()) {
	        	
	            do {
	            	lastId = cursor.getInt(0);

	            } 
	            while (cursor.moveToNext());
	        }
	        
	    	if (cursor != null) {
	    		
	    		cursor.close();
	    	}
		}
		catch (SQLException exception)
		{
			Log.v("MTAlarmDAO", "error while getting last id for user : " + exception);
		}
		finally
		{
			if (library != null) {
				try {
					library.close();
				}
				catch (Exception exception) {
					Log.e("WellnessCoach", "exception", exception);
				}
			}
			MTUtils.baseIsLocked = false;
		}
		
		return lastId;
	}
	
	/**
	 * Returns every alarm of the user, or null when the user has none or the read fails, never an
	 * empty list. Before returning, it switches off one-shot alarms whose time has passed and
	 * writes each alarm back to the table.
	 */
	public static ArrayList<MTAlarm> getAlarmsForUser (Context context, MTUser user) {
		
		QueriesLibrary library = null;
		ArrayList<MTAlarm> alarms = null;
		try {
			
			while (MTUtils.baseIsLocked){
				
				try {
					Thread.sleep(100);
				} 
				catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			MTUtils.lockBase();
			library = new QueriesLibrary(context);
			SQLiteDatabase database = library.getReadableDatabase();
			
			// SQL statement
			String sqlQuery = "SELECT ";
			// COALESCE replaces NULL columns with 0 or an empty string, so the getters below never
			// see NULL. The column order fixes the cursor indexes 0 to 5 used when each MTAlarm is
			// built.
			sqlQuery += "COALESCE(id_alarm, 0), ";
			sqlQuery += "COALESCE(time, ''), ";
			sqlQuery += "COALESCE(repeat, 0), ";
			sqlQuery += "COALESCE(active, 0), ";
			sqlQuery += "COALESCE(id_user, ''), ";
			sqlQuery += "COALESCE(no_repeat_timestamp, 0) ";
			sqlQuery += "FROM alarm ";
			sqlQuery += "WHERE id_user = ? ";
			
			
	        Cursor cursor = database.rawQuery(sqlQuery, 
	        								  new String[] {user.getIdUser()});
			

	        if (cursor.moveToFirst()) {
	        	
	        	alarms = new ArrayList<MTAlarm>();
	        	
	            do {

	            	MTAlarm alarm = new MTAlarm();
	            	alarm.setIdAlarm(cursor.getInt(0));
	            	alarm.setTime(cursor.getString(1));
	            	alarm.setRepeat(cursor.getInt(2));
	            	boolean active = false;
	            	// Any stored value other than 1, such as 2, reads as inactive.
	            	if (cursor.getInt(3) == 1) {
	            		active = true;
	            	}

	            	alarm.setActive(active);
	            	alarm.setUserId(cursor.getString(4));
	            	alarm.setTimestamp(cursor.getLong(5));
	            	alarms.add(alarm);
	            } 
	            while (cursor.moveToNext());
	        }
	        
	    	if (cursor != null) {
	    		
	    		cursor.close();
	    	}
		}
		catch (SQLException exception)
		{
			Log.v("MTAlarmDAO", "error while getting alarms for user : " + exception);
		}
		finally
		{
			if (library != null) {
				try {
					library.close();
				}
				catch (Exception exception) {
					Log.e("WellnessCoach", "exception", exception);
				}
			}
			MTUtils.baseIsLocked = false;
		}
		
		// Runs only after finally has cleared baseIsLocked, because updateAlarm waits on that same
		// flag before it starts.
		if (alarms != null) {
			
			if (alarms.size() > 0) {
				
				for (MTAlarm alarm : alarms) {
				
					// A one-shot alarm whose time has passed is switched off. With
					// RECURRENCY_NO_REPEAT, active, timestamp 1000 and the clock at 2000, it ends
					// inactive with timestamp 0. A timestamp of 0 fails the check and is left
					// alone.
					if (alarm.isActive() && alarm.getRepeat() == MTAlarm.RECURRENCY_NO_REPEAT && alarm.getTimestamp() > 0 && alarm.getTimestamp() <= System.currentTimeMillis()) {
						
						alarm.setActive(false);
						alarm.setTimestamp(0);
					}
					else if (alarm.getRepeat() != MTAlarm.RECURRENCY_NO_REPEAT) {
						
						// A repeating alarm keeps its active flag but loses any timestamp, so a
						// stored 5000 becomes 0.
						alarm.setTimestamp(0);
					}
					
					// Every alarm is saved, whether it changed or not, and each call waits on the
					// flag and opens a connection of its own.
					MTAlarmDAO.updateAlarm(context, alarm);
				}
			}
		}
		
		return alarms;
	}
	
	
	/**
	 * Works like getAlarmsForUser but keeps only rows with active = 1 and skips the expiry pass. A
	 * one-shot alarm whose timestamp has passed still comes back if it was not already switched
	 * off. A null user returns null before any wait on the flag.
	 */
	public static ArrayList<MTAlarm> getActiveAlarmsForUser (Context context, MTUser user) {
		
		if (user == null) {
			
			return null;
		}
		
		QueriesLibrary library = null;
		ArrayList<MTAlarm> alarms = null;
		try {
			
			while (MTUtils.baseIsLocked){
				
				try {
					Thread.sleep(100);
				} 
				catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			MTUtils.lockBase();
			library = new QueriesLibrary(context);
			SQLiteDatabase database = library.getReadableDatabase();
			
			// SQL statement
			String sqlQuery = "SELECT ";
			sqlQuery += "COALESCE(id_alarm, 0), ";
			sqlQuery += "COALESCE(time, ''), ";
			sqlQuery += "COALESCE(repeat, 0), ";
			sqlQuery += "COALESCE(active, 0), ";
			sqlQuery += "COALESCE(id_user, ''), ";
			sqlQuery += "COALESCE(no_repeat_timestamp, 0) ";
			sqlQuery += "FROM alarm ";
			sqlQuery += "WHERE id_user = ? ";
			sqlQuery += "AND active = 1 ";
			
	        Cursor cursor = database.rawQuery(sqlQuery, 
	        								  new String[] {user.getIdUser()});
			

	        if (cursor.moveToFirst()) {
	        	
	        	alarms = new ArrayList<MTAlarm>();
	        	
	            do {

	            	MTAlarm alarm = new MTAlarm();
	            	alarm.setIdAlarm(cursor.getInt(0));
	            	alarm.setTime(cursor.getString(1));
	            	alarm.setRepeat(cursor.getInt(2));
	            	boolean active = false;
	            	if (cursor.getInt(3) == 1) {
	            		active = true;
	            	}

	            	alarm.setActive(active);
	            	alarm.setUserId(cursor.getString(4));
	            	alarm.setTimestamp(cursor.getLong(5));
	            	alarms.add(alarm);
	            } 
	            while (cursor.moveToNext());
	        }
	        
	    	if (cursor != null) {
	    		
	    		cursor.close();
	    	}
		}
		catch (SQLException exception)
		{
			Log.v("MTAlarmDAO", "error while getting alarms for user : " + exception);
		}
		finally
		{
			if (library != null) {
				try {
					library.close();
				}
				catch (Exception exception) {
					Log.e("WellnessCoach", "exception", exception);
				}
			}
			MTUtils.baseIsLocked = false;
		}
		
		// Null when the user has no active alarm, not an empty list.
		return alarms;
	}
	
	/**
	 * Copies every alarm row, for all users, from the database named by QueriesLibrary.DB_NAME_OLD
	 * into the database that addAlarms opens with the one-argument QueriesLibrary constructor.
	 */
	public static void patchAlarms(Context context) {
		
		ArrayList<MTAlarm> alarms = null;
		
		QueriesLibrary library = null;
		try {
			
			while (MTUtils.baseIsLocked){
				
				try {
					Thread.sleep(100);
				} 
				catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			MTUtils.lockBase();
			library = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
			SQLiteDatabase database = library.getReadableDatabase();
			
			// SQL statement
			String sqlQuery = "SELECT ";
			sqlQuery += "COALESCE(id_alarm, 0), ";
			sqlQuery += "COALESCE(time, ''), ";
			sqlQuery += "COALESCE(repeat, 0), ";
			sqlQuery += "COALESCE(active, 0), ";
			sqlQuery += "COALESCE(id_user, ''), ";
			sqlQuery += "COALESCE(no_repeat_timestamp, 0) ";
			sqlQuery += "FROM alarm ";
			
			
	        // There is no WHERE clause, so no arguments are bound and rows of every user are read.
	        Cursor cursor = database.rawQuery(sqlQuery, null);
			

	        if (cursor.moveToFirst()) {
	        	
	        	alarms = new ArrayList<MTAlarm>();
	        	
	            do {
	            	MTAlarm alarm = new MTAlarm();
	            	alarm.setIdAlarm(cursor.getInt(0));
	            	alarm.setTime(cursor.getString(1));
	            	alarm.setRepeat(cursor.getInt(2));
	            	boolean active = false;
	            	if (cursor.getInt(3) == 1) {
	            		active = true;
	            	}

	            	alarm.setActive(active);
	            	alarm.setUserId(cursor.getString(4));
	            	alarm.setTimestamp(cursor.getLong(5));
	            	alarms.add(alarm);
	            } 
	            while (cursor.moveToNext());
	        }
	        
	    	if (cursor != null) {
	    		
	    		cursor.close();
	    	}
		}
		catch (SQLException exception)
		{
			Log.v("MTAlarmDAO", "error while getting alarms for user : " + exception);
		}
		finally
		{
			if (library != null) {
				try {
					library.close();
				}
				catch (Exception exception) {
					Log.e("WellnessCoach", "exception", exception);
				}
			}
			MTUtils.baseIsLocked = false;
		}
		
		
		// The copy starts only after finally has cleared baseIsLocked, because addAlarms waits on
		// that flag. addAlarms does not write id_alarm, so the ids read here are not carried over.
		if (alarms != null) {
			
			if (alarms.size() > 0) {
				MTAlarmDAO.addAlarms(context, alarms);
			}
		}
		
	}
}
