/*
 * Reads and writes users' sleep records in SQLite. Raw rows live in table sleep, and per-night,
 * per-hour and per-month rows are read from sleep_night, sleep_hour and sleep_month. Every method
 * waits while the shared static flag MTUtils.baseIsLocked is set, then takes it through
 * MTUtils.lockBase and opens its own QueriesLibrary helper. In finally it closes the helper and
 * clears the flag, so one method of this class must never call another before its finally block
 * has run. Rows under profile "0" stand for sleeps with no user; several methods merge, relabel or
 * delete them. SQLExceptions are caught and logged, and callers get null, zero or partial results
 * instead.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.models.MTDataForGraph;
import com.landato.wellnesscoach.models.MTDatasForGraphResult;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * This class is a DAO class for MTSleep
 * 
 */
public class MTSleepDAO {
	
	// DAO functions

	
	/**
	 * This function returns all saved sleeps for user from database
	 * @param context : Context
	 * @param user : MTUser
	 * @param isView : is asking for sleeps for the day view or for the week / month / year view
	 * 
	 * @return ArrayList<MTSleep>
	 */
	public static ArrayList<MTSleep> getSleepsForUser(Context context, MTUser user, boolean isView) {
	
		// A null user returns null before the flag is touched. A user with no rows also gets null
		// rather than an empty list, because the list is only created once the cursor has a first
		// row.
		if (user == null)
		{
			return null;
		}
		
		ArrayList<MTSleep> result = null;
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;

		/* Cursor */
		Cursor cursor = null;
		
		try {
			
			// Polls every 100 ms until no other method of this class holds the shared flag. An
			// interrupt is only logged and the wait goes on.
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			// From here until the finally block clears baseIsLocked, this method must not call
			// another method of this class, since that method's wait loop would never see the flag
			// drop.
			MTUtils.lockBase();
			
			// Each call builds its own helper on the default database and closes it in finally, so
			// no connection outlives the call.
			queriesLibrary = new QueriesLibrary(context);

			/* Read data */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			// With isView the query reads eight columns from sleep_night, keyed by date_view.
			// Otherwise it reads twelve columns of raw sleep rows, so the cursor indices used
			// below depend on isView. COALESCE turns NULL numbers into 0 and NULL text into an
			// empty string.
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("COALESCE(sleeptime, 0), ");
			query.append("COALESCE(bedtime, 0), ");
			query.append("COALESCE(sunrise, 0), ");
			query.append("COALESCE(awakening, 0), ");
			query.append("COALESCE(lightSleep, 0), ");
			query.append("COALESCE(deepSleep, 0), ");
			if(!isView)
			{
				query.append("COALESCE(date, ''), ");
			}
			else
			{
				query.append("COALESCE(date_view, ''), ");
			}
			query.append("COALESCE(profil_id, '') ");
			if(!isView)
			{
				query.append(", ");
				query.append("COALESCE(id_sleep, ''), ");
				query.append("COALESCE(timestamp, 0), ");
				query.append("COALESCE(device, ''), ");
				query.append("COALESCE(date_datas, '') ");
				query.append("FROM sleep ");
			}
			else
			{
				query.append("FROM sleep_night ");
			}
			query.append("WHERE profil_id = ? ");
			if(!isView)
			{
				// Newest day first. strftime keeps only the calendar day, so rows of the same day
				// come back in no set order among themselves.
				query.append("ORDER BY strftime('%Y-%m-%d', date) DESC ");
			}
			else
			{
				query.append("ORDER BY strftime('%Y-%m-%d', date_view) DESC ");
			}
			
			// The user id is bound as a parameter instead of being pasted into the SQL text.
			cursor = database.rawQuery(query.toString(), new String[] { user.getIdUser() });
			if (cursor.moveToFirst()) {
				
				result = new ArrayList<MTSleep>();
				
				do {
					
					MTSleep sleep = new MTSleep();
					
					// Indices 0 to 5 are the six measurement columns in both variants; bedtime and
					// sunrise are read as ints, the others as doubles.
					sleep.setSleeptime(cursor.getDouble(0));
					sleep.setBedtime(cursor.getInt(1));
					sleep.setSunrise(cursor.getInt(2));
					sleep.setAwakening(cursor.getDouble(3));
					sleep.setLightSleep(cursor.getDouble(4));
					sleep.setDeepSleep(cursor.getDouble(5));
					
					if(!isView)
					{
						// Raw dates pass through QueriesLibrary.getSQLFormattedDate with false,
						// while date_view strings from sleep_night are kept exactly as stored.
						sleep.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
					}
					else
					{
						sleep.setDate(cursor.getString(6));
					}
					sleep.setIdUser(cursor.getString(7));
					
					if(!isView)
					{
						// Indices 8 to 11 exist only in the non-view query. date_datas is stored
						// as dateForSave so that a later saveSleeps of this object writes it back
						// instead of deriving the day again.
						sleep.setIdSleep(cursor.getString(8));
						sleep.setTimestamp(cursor.getDouble(9));
						
						// getDevice() is dereferenced here without the null check that saveSleeps
						// performs.
						sleep.getDevice().setDeviceName(cursor.getString(10));
						sleep.setDateForSave(cursor.getString(11));
					}
					
					result.add(sleep);
				} while (cursor.moveToNext());
			}
			
			/* Close cursor */
			if (cursor != null) {
				cursor.close();
			}

		} catch (SQLException e) {
			// After a logged failure the method returns whatever result holds: null, or the rows
			// read before the error.
			Log.v("MTSleepDAO", "error while getting sleeps for user : " + e);
		} finally {
			
			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			// Cleared unconditionally, so a failed query still lets callers waiting in the other
			// loops continue.
			MTUtils.baseIsLocked = false;
		}		
		
		return result;
	}
	
	/**
	 * This function returns all saved sleeps for user with timestamp >= given timestamp from database
	 * @param context : Context
	 * @param user : MTUser
	 * @param timestamp : double
	 * 
	 * @return ArrayList<MTSleep>
	 */
	public static ArrayList<MTSleep> getSleepsForUserWithTimestamp(Context context, MTUser user, double timestamp) {
	
		// A null user returns null without touching the database or the flag.
		if (user == null)
		{
			return null;
		}
		
		ArrayList<MTSleep> result = null;
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;

		/* Cursor */
		Cursor cursor = null;
		
		try {
			
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);

			/* Read data */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			// Unlike getSleepsForUser, sleeptime, awakening, lightSleep, deepSleep and timestamp
			// are not wrapped in COALESCE, and neither device nor date_datas is selected, so the
			// returned sleeps have neither one set.
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("COALESCE(id_sleep, ''), ");
			query.append("sleeptime, ");
			query.append("COALESCE(bedtime, ''), ");
			query.append("COALESCE(sunrise, ''), ");
			query.append("awakening, ");
			query.append("lightSleep, ");
			query.append("deepSleep, ");
			query.append("COALESCE(date, ''), ");
			query.append("COALESCE(profil_id, ''), ");
			query.append("timestamp ");
			query.append("FROM sleep ");
			query.append("WHERE profil_id = ?");
			query.append("AND timestamp >= ? ");
			// Newest first by stored timestamp. saveSleeps always writes "0" into timestamp, so
			// rows written through it can match only a threshold of 0 or below.
			query.append("ORDER BY timestamp DESC");
			
			// String.valueOf(double) writes values of ten million and up in scientific notation,
			// so a timestamp of 1500000000 is bound as the text 1.5E9.
			cursor = database.rawQuery(query.toString(), new String[] { user.getIdUser(), String.valueOf(timestamp) });
			if (cursor.moveToFirst()) {
				
				result = new ArrayList<MTSleep>();
				
				do {
					
					MTSleep sleep = new MTSleep();
					
					// The column order differs from getSleepsForUser: the id comes first and
					// timestamp last.
					sleep.setIdSleep(cursor.getString(0));
					sleep.setSleeptime(cursor.getDouble(1));
					sleep.setBedtime(cursor.getInt(2));
					sleep.setSunrise(cursor.getInt(3));
					sleep.setAwakening(cursor.getDouble(4));
					sleep.setLightSleep(cursor.getDouble(5));
					sleep.setDeepSleep(cursor.getDouble(6));
					// The same date conversion as the non-view branch of getSleepsForUser.
					sleep.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(7), false));
					sleep.setIdUser(cursor.getString(8));
					sleep.setTimestamp(cursor.getDouble(9));
					
					result.add(sleep);
				  } while (cursor.moveToNext());
			  }
			  
			  /* Close cursor */
			  if (cursor != null) {
				  cursor.close();
			  }

		  } catch (SQLException e) {
			  Log.v("MTSleepDAO", "error while getting sleeps for user : " + e);
		  } finally {
			  
			  /* Close database manager */
			  if (queriesLibrary != null) {
				  try {
					  queriesLibrary.close();
				  } catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				  }
			  }
			  
			  MTUtils.baseIsLocked = false;
		  }		
		
		return result;
	}
	
	/**
	 * This function reads sleeps from the old database and saves them in the current database
	 * @param context : Context
	 */
	public static void patchSleeps(Context context) {
		
		// Stays null when the old database has no sleep rows or the read fails, and then nothing
		// is copied.
		ArrayList<MTSleep> result = null;
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;
		
		/* Cursor */
		Cursor cursor = null;
		
		try {
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			// Opens the database named QueriesLibrary.DB_NAME_OLD instead of the default one. The
			// finally block closes it before anything is written to the current database.
			queriesLibrary = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
			
			/* Read data */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			// The same twelve columns as the non-view query of getSleepsForUser, but with no WHERE
			// clause, so sleeps of every profile are read.
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("COALESCE(sleeptime, 0), ");
			query.append("COALESCE(bedtime, 0), ");
			query.append("COALESCE(sunrise, 0), ");
			query.append("COALESCE(awakening, 0), ");
			query.append("COALESCE(lightSleep, 0), ");
			query.append("COALESCE(deepSleep, 0), ");
			query.append("COALESCE(date, ''), ");
			query.append("COALESCE(profil_id, ''), ");
			query.append("COALESCE(id_sleep, ''), ");
			query.append("COALESCE(timestamp, 0), ");
			query.append("COALESCE(device, ''), ");
			query.append("COALESCE(date_datas, '') ");
			query.append("FROM sleep ");
			
			cursor = database.rawQuery(query.toString(), null);
			if (cursor.moveToFirst()) {
				
				result = new ArrayList<MTSleep>();
				
				do {
					
					MTSleep sleep = new MTSleep();
					
					sleep.setSleeptime(cursor.getDouble(0));
					sleep.setBedtime(cursor.getInt(1));
					sleep.setSunrise(cursor.getInt(2));
					sleep.setAwakening(cursor.getDouble(3));
					sleep.setLightSleep(cursor.getDouble(4));
					sleep.setDeepSleep(cursor.getDouble(5));
					sleep.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
					sleep.setIdUser(cursor.getString(7));
					
					// The old id_sleep and date_datas are carried over, so saveSleeps keeps the
					// old ids and stored days instead of generating new ones. The timestamp is
					// read, but saveSleeps writes "0" regardless.
					sleep.setIdSleep(cursor.getString(8));
					sleep.setTimestamp(cursor.getDouble(9));
					
					sleep.getDevice().setDeviceName(cursor.getString(10));
					sleep.setDateForSave(cursor.getString(11));
					
					result.add(sleep);
				} while (cursor.moveToNext());
			}
			
			/* Close cursor */
			if (cursor != null) {
				cursor.close();
			}
			
		} catch (SQLException e) {
			Log.v("MTSleepDAO", "error while getting sleeps for user : " + e);
		} finally {
			
			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}
		
		// saveSleeps runs only after finally has closed the old database and cleared the flag.
		// Called inside the try, it would wait forever on the flag this method still holds.
		if (result != null && result.size() > 0)
		{
			saveSleeps(context, result);
		}
		
	}
	
	/**
	 * This function returns sleeps for a night / a week / a month / a year for user from database
	 * @param context : Context
	 * @param user : MTUser
	 * @param viewMode : String
	 * @param periodDate : long
	 * 
	 * @return MTDatasForGraphResult
	 */
	public static MTDatasForGraphResult getSleepsForChartWithIdUser(Context context, MTUser user, String viewMode, long periodDate) {

		// Stays null when datesList does not hold exactly two values or the query fails. An empty
		// list means the period matched no rows.
		ArrayList<MTDataForGraph> datasForGraph = null;
		// The list is read as a start and an end time in milliseconds, first and second entry.
		ArrayList<Long> datesList = MTUtils.getTimestampsWithPeriod(viewMode, 0, periodDate);
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;
		
		/* Cursor */
		Cursor cursor = null;
		
		try {
			
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);
			
			/* Read data */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			if (datesList != null && datesList.size() == 2) {
				datasForGraph = new ArrayList<MTDataForGraph>();

				Date firstDate = new Date(datesList.get(0));
				Date lastDate = new Date(datesList.get(1));

				// date_view is filtered by string comparison, which orders correctly because
				// zero-padded yyyy-MM-dd sorts like the calendar.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd", MTUtils.getCurrentLocale(context));

				String dateStart = sdf.format(firstDate);
				String dateEnd = sdf.format(lastDate);
				
				// Any view mode other than Night and Year reads daily rows from sleep_night with
				// the bounds left as full days.
				String table = "sleep_night";
				
				// night view : hourly values from 19h to 11h
				if (viewMode.contentEquals("Night"))
				{
					table = "sleep_hour";
					// The bounds become "yyyy-MM-dd 19" on the start day and "yyyy-MM-dd 11" on
					// the end day, for the hourly keys of sleep_hour, compared as text.
					dateStart += " 19";
					dateEnd += " 11";
				}
				// year view : monthly values, dates reduced to yyyy-MM
				else if (viewMode.contentEquals("Year")) {
					table = "sleep_month";
					
					// Removing the last three characters turns a 10-character yyyy-MM-dd into
					// yyyy-MM, the form of the month keys. Strings of any other length are left
					// whole.
					if (dateStart.length() == dateEnd.length() && dateStart.length() == 10)
					{
						dateStart = dateStart.substring(0, dateStart.length() - 3);
						dateEnd = dateEnd.substring(0, dateEnd.length() - 3);
					}
				}
				
				StringBuilder query = new StringBuilder();
				query.append("SELECT ");
				query.append("COALESCE(date_view, ''), ");
				query.append("COALESCE(awakening, 0), ");
				query.append("COALESCE(lightSleep, 0), ");
				query.append("COALESCE(deepSleep, 0) ");
				query.append("FROM ");
				// The table name is appended rather than bound, since SQL parameters can carry
				// only values. It is always one of the three literals chosen above.
				query.append(table);
				query.append(" ");
				query.append("WHERE profil_id = ? ");
				query.append("AND date_view >= ? ");
				query.append("AND date_view <= ? ");
				// Ascending order gives the graph its points in time order.
				query.append("ORDER BY date_view ASC ");
				
				cursor = database.rawQuery(query.toString(),
						new String[] { user.getIdUser(),
								dateStart.toString(),
								dateEnd.toString() });
				if (cursor.moveToFirst()) {
					do {

						String date = cursor.getString(0);
						double awakening = cursor.getDouble(1);
						double lightSleep = cursor.getDouble(2);
						double deepSleep = cursor.getDouble(3);
						
						MTDataForGraph data = new MTDataForGraph();
						data.setDate(date);
						// value1, value2 and value3 carry awakening, light sleep and deep sleep in
						// that fixed order.
						data.setValue1(awakening);
						data.setValue2(lightSleep);
						data.setValue3(deepSleep);
						
						datasForGraph.add(data);
					} while (cursor.moveToNext());
				}
				
				/* Close cursor */
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (SQLException e) {
			Log.v("MTPedometerDAO", "error while getFormsForChartWithIdUser : " + e);
		} finally {

			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}


		// Stays 0 when the user has no target of the requested type.
		int target = 0;
		
		// Get form targets
		ArrayList<MTTarget> targets = MTTargetDAO.getTargetsForUser(context, user, "Form");
		
		if (targets != null && targets.size() > 0) {
			target = (int) targets.get(0).getValue();
		}
		
		// The display strings use dd/MM/yyyy, a format separate from the yyyy-MM-dd used in the
		// query.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"dd/MM/yyyy", MTUtils.getCurrentLocale(context));
		String startDateString = "";
		String endDateString = "";

		// If datesList is null or shorter than two entries, the get calls throw. The exception is
		// logged, both strings stay empty, and a result is still built.
		try {
			Date firstDate = new Date(datesList.get(0));
			Date lastDate = new Date(datesList.get(1));
			startDateString = sdf.format(firstDate);
			endDateString = sdf.format(lastDate);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}

		// The result object is always non-null, even when its datas list is null.
		MTDatasForGraphResult result = new MTDatasForGraphResult();
		result.setStartDateString(startDateString);
		result.setEndDateString(endDateString);
		result.setTarget(target);
		result.setDatas(datasForGraph);
		
		return result;
	}
	
	
	/**
	 * This function cleans sleeps without user in database and returns them
	 * with the user id of the given sleeps having the same date
	 * @param context : Context
	 * @param sleepsToAdd : ArrayList<MTSleep>
	 * 
	 * @return ArrayList<MTSleep>
	 */
	public static ArrayList<MTSleep> addUserIdInSleepsDatas(Context context, ArrayList<MTSleep> sleepsToAdd) {
		
		ArrayList<MTSleep> sleepsWithUserId = null;
		
		// Null or empty input returns null without opening the database.
		if (sleepsToAdd == null || sleepsToAdd.size() <= 0)
		{
			return sleepsWithUserId;
		}
		
		// The order matters. First, same-hour duplicates under profile "0" are deleted. Next,
		// sleeptime and sunrise of the remaining "0" rows are raised to their daily maximum. Only
		// then are the rows read. Each call takes and releases the flag on its own, so none is
		// held across them.
		removeSleepsInSameHourWithUser(context, "0");
		updateSleepNewWithUser(context, "0");
		
		MTUser userNoUser = new MTUser();
		userNoUser.setIdUser("0");
		
		// Reads raw rows (isView false), so ids and dateForSave are filled for the matching below.
		sleepsWithUserId = getSleepsForUser(context, userNoUser, false);
		
		// Each "0" row whose formatted date equals an incoming sleep's date takes that sleep's
		// user id, and its date is replaced by dateForSave, the stored date_datas day. When
		// several incoming sleeps share a date, the last one's user wins. Nothing is written here;
		// unmatched rows keep profile "0".
		for (MTSleep sleepToAdd : sleepsToAdd)
		{
			for (MTSleep sleep : sleepsWithUserId)
			{
				if (sleep.getDate().contentEquals(sleepToAdd.getDate()))
				{
					sleep.setIdUser(sleepToAdd.getIdUser());
					sleep.setDate(sleep.getDateForSave());
				}
			}
		}
		
		return sleepsWithUserId;
	}
	
	/**
	 * This function cleans table sleep : keeps only the most recent sleep when several sleeps are in the same hour
	 * @param context : Context
	 * @param idUser : String
	 */
	public static void removeSleepsInSameHourWithUser(Context context, String idUser) {
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;

		try {
			
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);
			
			/* Get database */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			// Within each clock hour of date_datas only the row with the largest date_datas
			// survives. For example, rows at 22:10 and 22:45 on one day share the hour 22, so the
			// 22:10 row of the given profile is deleted.
			StringBuilder query = new StringBuilder();
			query.append("DELETE FROM sleep ");
			query.append("WHERE date_datas != ( ");
			query.append("SELECT MAX(date_datas) ");
			query.append("FROM sleep AS s2 ");
			// The correlated subquery groups rows of every profile, not only idUser. Only the
			// outer WHERE limits the deletion to that profile.
			query.append("GROUP BY strftime('%Y-%m-%d %H', s2.date_datas) ");
			// A NULL date_datas gives the subquery no row, so the != test is NULL and that row is
			// kept. Rows tied at the maximum are all kept.
			query.append("HAVING strftime('%Y-%m-%d %H', s2.date_datas) = strftime('%Y-%m-%d %H', sleep.date_datas) ");
			query.append(") ");
			query.append("AND profil_id = ? ");

			database.execSQL(query.toString(), new String[] { idUser });

		} catch (SQLException e) {
			Log.v("MTSleepdao", "error while deleting sleep : " + e);
		} finally {

			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}
	
	}
	
	/**
	 * This function remove sleeps with idUser = 0
	 * @param context : Context
	 */
	public static void deleteSleepWithNoUser(Context context) {
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;

		try {
			
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);
			
			/* Get database */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();

			// The profile literal is fixed, so no parameter is bound.
			database.execSQL("DELETE FROM sleep WHERE profil_id = '0'");

		} catch (SQLException e) {
			Log.v("MTSleepDAO", "error while deleting sleep : " + e);
		} finally {

			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}
	
	}
	
	/**
	 * This function update sleeps with values (kept max values for sleep)
	 * @param context : Context
	 * @param idUser : String
	 */
	public static void updateSleepNewWithUser(Context context, String idUser) {
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;

		try {
			
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);
			
			/* Get database */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			// For each row of the profile, sleeptime and sunrise become the largest values found
			// among rows of any profile on the same calendar day of date. For example, two rows on
			// one day with sleeptimes 300 and 420 both end at 420. Bedtime, awakening and the
			// sleep phases are left as they were.
			StringBuilder query = new StringBuilder();
			query.append("UPDATE sleep ");
			query.append("SET sleeptime = ( ");
			query.append("SELECT MAX(sleeptime) ");
			query.append("FROM sleep AS s2 ");
			query.append("GROUP BY strftime('%Y-%m-%d', s2.date) ");
			query.append("HAVING strftime('%Y-%m-%d', s2.date) = strftime('%Y-%m-%d', sleep.date) ");
			query.append("), ");
			query.append("sunrise = ( ");
			query.append("SELECT MAX(sunrise) ");
			query.append("FROM sleep AS s2 ");
			query.append("GROUP BY strftime('%Y-%m-%d', s2.date) ");
			query.append("HAVING strftime('%Y-%m-%d', s2.date) = strftime('%Y-%m-%d', sleep.date) ");
			query.append(") ");
			query.append("WHERE profil_id = ? ");

			database.execSQL(query.toString(), new String[] { idUser });

		} catch (SQLException e) {
			Log.v("MTSleepdao", "error while updating sleep : " + e);
		} finally {

			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}
	
	}
	
	/**
	 * This function sets date to date_datas and assigns idUser for sleeps without user
	 * @param context : Context
	 * @param idUser : String
	 */
	public static void updateSleepDate(Context context, String idUser) {
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;

		try {
			
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);
			
			/* Get database */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			// A single statement copies date_datas into date and moves the rows from profile 0 to
			// idUser. A row whose date_datas is NULL ends with a NULL date.
			StringBuilder query = new StringBuilder();
			query.append("UPDATE sleep ");
			query.append("SET date = date_datas, ");
			query.append("profil_id = ? ");
			query.append("WHERE profil_id = 0 ");

			database.execSQL(query.toString(), new String[] { idUser });

		} catch (SQLException e) {
			Log.v("MTSleepdao", "error while updating sleep : " + e);
		} finally {

			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}
	
	}
	
	/**
	 * This function delete given sleep from database
	 * @param context : Context
	 * @param idSleep : String
	 */
	public static void deleteSleep(Context context, String idSleep) {
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;

		try {
			
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);
			
			/* Get database */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			StringBuilder query = new StringBuilder();
			// Deletes by id alone, whatever the profile. An unknown id deletes nothing and raises
			// no error.
			query.append("DELETE FROM sleep WHERE id_sleep = ?");

			database.execSQL(query.toString(), new String[] { idSleep });

		} catch (SQLException e) {
			Log.v("MTSleepdao", "error while deleting sleep : " + e);
		} finally {

			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}
	
	}
	
	/**
	 * This function delete given sleeps from database
	 * @param context : Context
	 * @param sleeps : ArrayList<MTSleep>
	 */
	public static void deleteSleeps(Context context, ArrayList<MTSleep> sleeps) {
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;

		try {
			
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);
			
			/* Get database */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			// One DELETE per sleep with no transaction around them, so an SQLException stops the
			// loop and the deletes already done stay done.
			for (MTSleep sleep : sleeps)
			{
				StringBuilder query = new StringBuilder();
				query.append("DELETE FROM sleep WHERE id_sleep = ?");

				database.execSQL(query.toString(), new String[] { sleep.getIdSleep() });
			}

		} catch (SQLException e) {
			Log.v("MTSleepdao", "error while deleting sleep : " + e);
		} finally {

			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}
	
	}
	
	/**
	 * This function returns the number of sleeps of user with a sleeptime greater than given value
	 * @param context : Context
	 * @param user : MTUser
	 * @param minSleeptime : int
	 * 
	 * @return int
	 */
	public static int countSleeptime(Context context, MTUser user, int minSleeptime) {
		
		// A null user counts as 0 without opening the database.
		if (user == null)
		{
			return 0;
		}
		
		int count = 0;
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;
		
		/* Cursor */
		Cursor cursor = null;
		
		try {
			
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);
			
			/* Read data */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			// The comparison is strict, so a sleep equal to minSleeptime is not counted. The
			// minimum is bound as text.
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("COUNT(*) ");
			query.append("FROM sleep ");
			query.append("WHERE sleeptime > ? ");
			query.append("AND profil_id = ? ");
			
			cursor = database.rawQuery(query.toString(), new String[] { String.valueOf(minSleeptime), user.getIdUser() });
			// COUNT without GROUP BY yields exactly one row, so the loop runs once. On failure
			// count stays 0.
			if (cursor.moveToFirst()) {
				
				do {
					
					count = cursor.getInt(0);
					
				} while (cursor.moveToNext());
			}
			
			/* Close cursor */
			if (cursor != null) {
				cursor.close();
			}
			
		} catch (SQLException e) {
			Log.v("MTSleepDAO", "error while getting count sleeps for user : " + e);
		} finally {
			
			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}
		
		return count;
	}
	
	/**
	 * This function returns average sleeptime, bedtime and sunrise for sleeps of user from database
	 * @param context : Context
	 * @param user : MTUser
	 * 
	 * @return ArrayList<Double>
	 */
	public static ArrayList<Double> getAverageSleepsWithIdUser(Context context, MTUser user) {
		
		// Null for a null user or on an SQLException. Otherwise the list holds three values in the
		// order sleeptime, bedtime and sunrise.
		ArrayList<Double> threeAverages = null;
		
		if (user == null)
		{
			return threeAverages;
		}
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;
		
		/* Cursor */
		Cursor cursor = null;
		
		try {
			
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);
			
			/* Read data */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("sleeptime, ");
			query.append("bedtime, ");
			query.append("sunrise ");
			query.append("FROM sleep_night ");
			query.append("WHERE profil_id = ? ");
			// Nights with zero or negative sleeptime do not enter any of the three averages.
			query.append("AND sleeptime > 0 ");
			
			cursor = database.rawQuery(query.toString(), new String[] { user.getIdUser() });
			// Each matching night is read as its own row, so the midnight shift applies per
			// night. With no matching night the loop body never runs and the averages come out
			// as 0.
			{
				
				double totalSleeptime = 0;
				double totalBedtime 	= 0;
				double totalSunrise 	= 0;
				
				double computeBedtime = 0;
				double computeSunrise = 0;
				
				int count			   = 0;
				
				threeAverages = new ArrayList<Double>();
				
				// moveToNext from the initial position before the first row visits every row, so
				// no moveToFirst is needed.
				while (cursor.moveToNext()) {
					
					double sleeptimeValue = cursor.getDouble(0);
					double bedtimeValue 	= cursor.getDouble(1);
					double sunriseValue 	= cursor.getDouble(2);
					
					// keep only times from 19h to 12h
					if (((bedtimeValue >= 68400.0) || (bedtimeValue <=  43200.0))
							&&
						((sunriseValue >= 68400.0) || (sunriseValue <=  43200.0)))
					{
						computeBedtime = bedtimeValue;
						computeSunrise = sunriseValue;
						
						// morning times are shifted to the next day
						if (computeBedtime <=  43200.0)
						{
							// Adding 86400, one day, makes times after midnight larger than
							// evening times. For example, bedtimes 23:00 (82800) and 01:00 (3600,
							// becoming 90000) average to 86400, midnight. Without the shift the
							// average would be 43200, noon.
							computeBedtime += 86400.0;
						}
						
						if (computeSunrise <=  43200.0)
						{
							computeSunrise += 86400.0;
						}
						
						totalSleeptime += sleeptimeValue;
						totalBedtime 	+= computeBedtime;
						totalSunrise 	+= computeSunrise;
						count++;
					}
					
				}
				
				if (count == 0)
				{
					// Setting count to 1 avoids dividing by zero, so with no qualifying night all
					// three averages come out as 0.
					count = 1;
				}
				
				double averageSleeptime = totalSleeptime / count;
				double averageBedtime = totalBedtime / count;
				double averageSunrise = totalSunrise / count;
				
				// An average at or past one day is folded back into 0 to 86400. In the example
				// above, 86400 becomes 0, midnight.
				if (averageBedtime >= 86400.0)
				{
					averageBedtime = averageBedtime - 86400.0;
				}
				
				if (averageSunrise >= 86400.0)
				{
					averageSunrise = averageSunrise - 86400.0;
				}
				
				threeAverages.add(averageSleeptime);
				threeAverages.add(averageBedtime);
				threeAverages.add(averageSunrise);
				
			}
			
			/* Close cursor */
			if (cursor != null) {
				cursor.close();
			}
			
		} catch (SQLException e) {
			Log.v("MTSleepDAO", "error while getting average for sleeps for user : " + e);
		} finally {
			
			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}		
		
		return threeAverages;
	}
	
	/**
	 * This function returns average values of sleeps (week / month) for user from database
	 * @param context : Context
	 * @param user : MTUser
	 * @param viewMode : String
	 * @param periodDate : long
	 * 
	 * @return MTSleep
	 */
	public static MTSleep getCumulSleepWithIdUser(Context context, MTUser user, String viewMode, long periodDate) {
		
		// Stays null for a null user, for a period list without exactly two entries, or on an
		// SQLException.
		MTSleep sleep = null;

		if (user == null)
		{
			return sleep;
		}

		ArrayList<Long> datesList = MTUtils.getTimestampsWithPeriod(viewMode, 0, periodDate);
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;
		
		/* Cursor */
		Cursor cursor = null;
		
		try {
			
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);
			
			/* Read data */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			if (datesList != null && datesList.size() == 2)
			{
				Date firstDate = new Date(datesList.get(0));
				Date lastDate = new Date(datesList.get(1));

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd", MTUtils.getCurrentLocale(context));

				String dateStart = sdf.format(firstDate);
				String dateEnd = sdf.format(lastDate);
				// The night view shows one night: sleep_night dates it on the evening it starts.
				if (viewMode.contentEquals("Night"))
				{
					dateEnd = dateStart;
				}
				
				// An aggregate query without GROUP BY returns one row even when no night matches.
				// The AVG values are then NULL, yet a sleep object is still created from them.
				StringBuilder query = new StringBuilder();
				query.append("SELECT ");
				query.append("AVG(sleeptime), ");
				query.append("AVG(bedtime), ");
				query.append("AVG(sunrise), ");
				query.append("AVG(awakening), ");
				query.append("AVG(lightSleep), ");
				query.append("AVG(deepSleep) ");
				query.append("FROM sleep_night ");
				query.append("WHERE profil_id = ? ");
				query.append("AND date_view >= ? ");
				query.append("AND date_view <= ? ");
				query.append("LIMIT 1 ");
				
				cursor = database.rawQuery(query.toString(), new String[] { user.getIdUser(), dateStart, dateEnd });
				if (cursor.moveToFirst()) {
					
					do {
						
						sleep = new MTSleep();
						
						sleep.setSleeptime(cursor.getDouble(0));
						// The averaged bedtime and sunrise are read with getInt, so their
						// fractional part is dropped.
						sleep.setBedtime(cursor.getInt(1));
						sleep.setSunrise(cursor.getInt(2));
						sleep.setAwakening(cursor.getDouble(3));
						sleep.setLightSleep(cursor.getDouble(4));
						sleep.setDeepSleep(cursor.getDouble(5));
						
						
					} while (cursor.moveToNext());
					
				}
				
				/* Close cursor */
				if (cursor != null) {
					cursor.close();
				}
			}
			
		} catch (SQLException e) {
			Log.v("MTSleepDAO", "error while getting sleep values for user : " + e);
		} finally {
			
			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}		
		
		return sleep;
	}
	
	/**
	 * This function returns the dates of nights of user with bedtime (or sunrise) between given values from database
	 * @param context : Context
	 * @param user : MTUser
	 * @param minValue : int
	 * @param maxValue : int
	 * @param exceptMiddleOfDay : filter on bedtime if true, on sunrise otherwise
	 * 
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getSleepsAndWakeUpTimeValueWithIdUser(Context context, MTUser user, int minValue, int maxValue, boolean exceptMiddleOfDay) {
		
		ArrayList<String> sleepDatesValue = null;

		if (user == null)
		{
			return sleepDatesValue;
		}

		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;
		
		/* Cursor */
		Cursor cursor = null;
		
		try {
			
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);
			
			/* Read data */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("COALESCE(date_view, '') ");
			query.append("FROM sleep_night ");
			query.append("WHERE profil_id = ? ");
			query.append("AND ");
			// exceptMiddleOfDay picks which column is filtered. Both bounds are inclusive and use
			// the stored units.
			if (exceptMiddleOfDay)
			{
				query.append("bedtime >= ? AND ");
				query.append("bedtime <= ? ");
			}
			else
			{
				query.append("sunrise >= ? AND ");
				query.append("sunrise <= ? ");
			}
			query.append("ORDER BY date_view DESC ");
			
			cursor = database.rawQuery(query.toString(), new String[] { user.getIdUser(), String.valueOf(minValue), String.valueOf(maxValue) });
			// Null when no night matches; otherwise date_view strings, newest first.
			if (cursor.moveToFirst()) {
				
				sleepDatesValue = new ArrayList<String>();
				
				do {
					
					String resultValue = cursor.getString(0);
					
					sleepDatesValue.add(resultValue);
					
				} while (cursor.moveToNext());
				
			}
			
			/* Close cursor */
			if (cursor != null) {
				cursor.close();
			}
			
		} catch (SQLException e) {
			Log.v("MTSleepDAO", "error while getting times for sleeps for user : " + e);
		} finally {
			
			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}		
		
		return sleepDatesValue;
	}

	/**
	 * This function returns saved sleeps without user (one per date) from database, needed for a new data found
	 * @param context : Context
	 * 
	 * @return ArrayList<MTSleep>
	 */
	public static ArrayList<MTSleep> getSleepForNewDatasFoundsWithdUser(Context context) {
		
		// Null when no row under profile "0" exists or the read fails.
		ArrayList<MTSleep> sleepsResult = null;
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;

		/* Cursor */
		Cursor cursor = null;
		
		try {
			
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);

			/* Read data */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("COALESCE(date, ''), ");
			// MAX over COALESCE gives the largest sleeptime of each group, a NULL sleeptime
			// counting as 0. With GROUP BY, device comes from the row holding that maximum.
			query.append("MAX(COALESCE(sleeptime, 0)), ");
			query.append("COALESCE(device, '') ");
			query.append("FROM sleep ");
			query.append("WHERE profil_id = ? ");
			// One result per distinct date string: rows whose date differs only in time of day
			// form separate groups, and NULL dates form one group read back as an empty string.
			query.append("GROUP BY date ");
			query.append("ORDER BY date ASC ");
			
			// Always reads the profile "0" rows, never those of a real user.
			cursor = database.rawQuery(query.toString(), new String[] { "0" });
			if (cursor.moveToFirst()) {
				
				sleepsResult = new ArrayList<MTSleep>();
				
				do {
					
					MTSleep sleep = new MTSleep();
					// Only the user id, date, sleeptime and device are set; every other field
					// keeps the MTSleep default.
					sleep.setIdUser("0");
					sleep.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(0), false));
					sleep.setSleeptime(cursor.getDouble(1));
					
					sleep.getDevice().setDeviceName(cursor.getString(2));
					
					sleepsResult.add(sleep);
				} while (cursor.moveToNext());
			}
			
			/* Close cursor */
			if (cursor != null) {
				cursor.close();
			}

		} catch (SQLException e) {
			Log.v("MTSleepDAO", "error while getting sleeps for 0 : " + e);
		} finally {
			
			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}		
		
		return sleepsResult;
	}
	
	/**
	 * This function returns ids of sleeps of user for the given day from database
	 * @param context : Context
	 * @param user : MTUser
	 * @param date : String
	 * 
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getSleepsForRemoveWithUser(Context context, MTUser user, String date) {
	
		if (user == null)
		{
			return null;
		}
		
		ArrayList<String> sleepsToRemove = null;
		
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;

		/* Cursor */
		Cursor cursor = null;
		
		try {
			
			while ( MTUtils.baseIsLocked ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);
			
			/* Read data */
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("COALESCE(id_sleep, '') ");
			query.append("FROM sleep ");
			query.append("WHERE profil_id = ? AND ");
			// date must be exactly yyyy-MM-dd to equal the strftime output. It is matched against
			// date_datas, not against date.
			query.append("strftime('%Y-%m-%d', date_datas) = ? ");
			
			cursor = database.rawQuery(query.toString(), new String[] { user.getIdUser(), date });
			// Null when the user has no sleep on that day.
			if (cursor.moveToFirst()) {
				
				sleepsToRemove = new ArrayList<String>();
				
				do {
					
					String idSleepToRemove = cursor.getString(0);
					sleepsToRemove.add(idSleepToRemove);
					
				} while (cursor.moveToNext());
			}
			
			/* Close cursor */
			if (cursor != null) {
				cursor.close();
			}
			
		} catch (SQLException e) {
			Log.v("MTSleepDAO", "error while getting sleeps to remove for user : " + e);
		} finally {
			
			/* Close database manager */
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}		
		
		return sleepsToRemove;
	}
	
	/**
	 * This function saves sleeps in database
	 * @param context : Context
	 * @param sleeps : ArrayList<MTSleep>
	 */
	public static void saveSleeps(Context context, ArrayList<MTSleep> sleeps)
	{
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;

		try {
			
			while ( MTUtils.baseIsLocked ) {
			    // SystemClock.sleep ignores interrupts, so unlike the other wait loops this one
			    // needs no catch.
			    SystemClock.sleep(100);
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);
			
			SQLiteDatabase db = queriesLibrary.getWritableDatabase();
			// The explicit BEGIN and COMMIT wrap all inserts in one transaction, so the rows
			// become durable only when COMMIT runs after the loop.
			db.execSQL("BEGIN;");

			StringBuilder updateQuery = new StringBuilder();
			// INSERT OR REPLACE makes a row that conflicts with an existing one on a uniqueness
			// constraint replace it instead of raising an error.
			updateQuery.append("INSERT OR REPLACE INTO sleep ( ");
			updateQuery.append("id_sleep, ");
			updateQuery.append("sleeptime, ");
			updateQuery.append("bedtime, ");
			updateQuery.append("sunrise, ");
			updateQuery.append("awakening, ");
			updateQuery.append("lightSleep, ");
			updateQuery.append("deepSleep, ");
			updateQuery.append("date, ");
			updateQuery.append("profil_id, ");
			
			updateQuery.append("timestamp, ");
			updateQuery.append("device, ");
			updateQuery.append("date_datas ");
			updateQuery.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			
			int count = 0;
			
			for (MTSleep sleep : sleeps)
			{
				// Sleeps with negative sleeptime are skipped; a sleeptime of 0 is still saved.
				if (sleep.getSleeptime() >= 0)
				{
					// count numbers only the saved sleeps and is appended to generated ids.
					count++;
					
					Random generator = new Random();
					int randomIndex = generator.nextInt(999);
					int randomIndex2 = generator.nextInt(999);
					
					// A missing or empty id is built from two random numbers below 999 and the
					// count. It is also set on the caller's object, so saving the same object
					// again reuses it.
					if (sleep.getIdSleep() == null || sleep.getIdSleep().length() <= 0)
					{
						sleep.setIdSleep("efze" + randomIndex + "fzefzaevazevazev" + randomIndex2 + "" + count);
					}
					
					String idSleep = sleep.getIdSleep();
					String sleepTime = String.valueOf(sleep.getSleeptime());
					String bedTime = String.valueOf(sleep.getBedtime());
					String sunrise = String.valueOf(sleep.getSunrise());
					String awakening = String.valueOf(sleep.getAwakening());
					String lightSleep = String.valueOf(sleep.getLightSleep());
					String deepSleep = String.valueOf(sleep.getDeepSleep());
					// Converted with true, the opposite direction of the false used when rows are
					// read.
					String date = QueriesLibrary.getSQLFormattedDate(sleep.getDate(), true);
					String idProfil = sleep.getIdUser();
					// The timestamp column is always written as "0", whatever the sleep holds.
					String timestamp = "0";
					String device = "";
					
					if (sleep.getDevice() != null)
					{
						device = sleep.getDevice().getDeviceName();
					}
					
					// The sleep date is parsed with English month abbreviations in dd-MMM-yyyy
					// HH:mm:ss. The parsed value is used only when no dateForSave exists.
					SimpleDateFormat sdt = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
					Date newDate = null;
					try {
						newDate = sdt.parse(sleep.getDate());
					} catch (Exception e) {
						Log.e("WellnessCoach", "exception", e);
					}
					
					String dateData = "";
					// A date_datas read earlier is kept as is, so a re-saved row keeps its
					// original day.
					if (sleep.getDateForSave() != null && sleep.getDateForSave().length() > 0)
					{
						dateData = sleep.getDateForSave();
					}
					else
					{
						// sleeps before noon belong to the previous day
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Calendar c = Calendar.getInstance(); 
						c.setTime(newDate);
						
						if (c.get(Calendar.HOUR_OF_DAY) < 12)
						{
							newDate = new Date(newDate.getTime() - 86400000);
						}
						
						dateData = sdf.format(newDate);
					}
					
					db.execSQL(updateQuery.toString(), new String[] { idSleep, sleepTime, bedTime, sunrise, awakening, lightSleep, deepSleep, date, idProfil, timestamp, device, dateData });
				}
			}

			db.execSQL("COMMIT");
			
		} catch (SQLException e) {
			Log.v("MTSleepDAO", "error while saving sleeps : " + e);
		} finally {
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}
	}
	
	/**
	 * This function saves sleeps in database for a given user
	 * @param context : Context
	 * @param sleeps : ArrayList<MTSleep>
	 * @param idUser : String
	 */
	public static void saveSleeps(Context context, ArrayList<MTSleep> sleeps, String idUser)
	{
		/* Init DB Manager */
		QueriesLibrary queriesLibrary = null;
		
		// The same steps as saveSleeps above, except that every saved row is written under idUser,
		// whatever user id the sleep carries.
		try {
			
			while ( MTUtils.baseIsLocked ) {
			    SystemClock.sleep(100);
			}
			
			MTUtils.lockBase();
			
			queriesLibrary = new QueriesLibrary(context);
			
			SQLiteDatabase db = queriesLibrary.getWritableDatabase();
			db.execSQL("BEGIN;");
			
			StringBuilder updateQuery = new StringBuilder();
			updateQuery.append("INSERT OR REPLACE INTO sleep ( ");
			updateQuery.append("id_sleep, ");
			updateQuery.append("sleeptime, ");
			updateQuery.append("bedtime, ");
			updateQuery.append("sunrise, ");
			updateQuery.append("awakening, ");
			updateQuery.append("lightSleep, ");
			updateQuery.append("deepSleep, ");
			updateQuery.append("date, ");
			updateQuery.append("profil_id, ");
			
			updateQuery.append("timestamp, ");
			updateQuery.append("device, ");
			updateQuery.append("date_datas ");
			updateQuery.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			
			int count = 0;
			
			for (MTSleep sleep : sleeps)
			{
				if (sleep.getSleeptime() >= 0)
				{
					count++;
					
					Random generator = new Random();
					int randomIndex = generator.nextInt(999);
					int randomIndex2 = generator.nextInt(999);
					
					if (sleep.getIdSleep() == null || sleep.getIdSleep().length() <= 0)
					{
						// The same id scheme as the other saveSleeps, including setting the
						// generated id on the caller's object.
						sleep.setIdSleep("efze" + randomIndex + "fzefzaevazevazev" + randomIndex2 + "" + count);
					}
					
					String idSleep = sleep.getIdSleep();
					String sleepTime = String.valueOf(sleep.getSleeptime());
					String bedTime = String.valueOf(sleep.getBedtime());
					String sunrise = String.valueOf(sleep.getSunrise());
					String awakening = String.valueOf(sleep.getAwakening());
					String lightSleep = String.valueOf(sleep.getLightSleep());
					String deepSleep = String.valueOf(sleep.getDeepSleep());
					String date = QueriesLibrary.getSQLFormattedDate(sleep.getDate(), true);
					String timestamp = "0";
					String device = "";
					
					if (sleep.getDevice() != null)
					{
						device = sleep.getDevice().getDeviceName();
					}
					
					SimpleDateFormat sdt = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
					Date newDate = null;
					try {
						newDate = sdt.parse(sleep.getDate());
					} catch (Exception e) {
						Log.e("WellnessCoach", "exception", e);
					}
					
					String dateData = "";
					if (sleep.getDateForSave() != null && sleep.getDateForSave().length() > 0)
					{
						dateData = sleep.getDateForSave();
					}
					else
					{
						// sleeps before noon belong to the previous day
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Calendar c = Calendar.getInstance(); 
						c.setTime(newDate);
						
						if (c.get(Calendar.HOUR_OF_DAY) < 12)
						{
							newDate = new Date(newDate.getTime() - 86400000);
						}
						
						dateData = sdf.format(newDate);
					}
					
					
					// idUser is bound as the profile in place of sleep.getIdUser(), so this call
					// moves every saved sleep to that user.
					db.execSQL(updateQuery.toString(), new String[] { idSleep, sleepTime, bedTime, sunrise, awakening, lightSleep, deepSleep, date, idUser, timestamp, device, dateData });
					
				}
			}
			
			db.execSQL("COMMIT");
			
		} catch (SQLException e) {
			Log.v("MTSleepDAO", "error while saving sleeps : " + e);
		} finally {
			
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			MTUtils.baseIsLocked = false;
		}
	}
	
}
