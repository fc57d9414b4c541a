/*
 * Stores and reads blood-pressure readings (heartbeat, systolic, diastolic) in the local SQLite
 * table tensiometer, and runs aggregate queries over the tensiometer_day and tensiometer_month
 * tables for averages, charts and trophy counts. Every method follows the same protocol: it polls
 * the shared static flag MTUtils.baseIsLocked every 100 ms until it clears, claims it with
 * MTUtils.lockBase(), opens a fresh QueriesLibrary, works, then closes the helper and clears the
 * flag in a finally block. Because of this protocol, a method here must never call another one
 * while holding the flag. SQLException is logged and swallowed, so callers see null, empty or
 * partial results instead of exceptions. patchTension reads every reading from the older database
 * file and hands the list to saveTensions to copy it into the current one.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTDataForGraph;
import com.landato.wellnesscoach.models.MTDatasForGraphResult;
import com.landato.wellnesscoach.models.MTTension;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Stateless helper with only static methods; the only state shared between calls is the MTUtils
 * lock flag and the database files themselves.
 */
public class MTTensionDAO {

    /**
     * Inserts one reading inside an explicit BEGIN/COMMIT; the insert is a plain INSERT, so a row
     * whose id_tensiometer clashes with an existing key fails with SQLException, which is logged
     * and ends in the rollback path below.
     */
    public static void addTension(Context context, MTTension tension) {
        QueriesLibrary db = null;
        SQLiteDatabase database = null;

        // Waits until no other caller holds the shared flag; the check and the later lockBase()
        // are two separate steps, so this method relies on the flag alone to keep database use one
        // call at a time.
        while (MTUtils.baseIsLocked) {
            SystemClock.sleep(100);
        }

        MTUtils.lockBase();

        try {

            db = new QueriesLibrary(context);

            database = db.getWritableDatabase();

            // Opens a transaction by raw SQL so that the COMMIT below covers the insert, and the
            // finally block can undo it if the insert throws.
            database.execSQL("BEGIN;");

            // The eight columns here must stay in the same order as the values array built below,
            // since the placeholders are bound by position.
            String query = "INSERT INTO tensiometer ( ";
            query += "id_tensiometer, ";
            query += "heartbeat, ";
            query += "systolic, ";
            query += "diastolic, ";
            query += "date, ";
            query += "profil_id, ";
            query += "timestamp, ";
            query += "device ";
            query += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?) ";

            //
            // exécution de la mise à jour
            //
            String id = tension.getIdTension();
            int heartbeat = tension.getHearthbeat();
            int systolic = tension.getSystolic();
            int diastolic = tension.getDiastolic();
            // The stored date text and the numeric timestamp both come from the same getDate()
            // value, so the two columns always describe the same moment for rows written here.
            String date =  QueriesLibrary.getSQLFormattedDate(tension.getDate(), true);
            String idUser = tension.getIdUser();
            double timestamp = MTUtils.getTimestamp(tension.getDate());
            // A reading with no device object is stored with an empty device name rather than
            // NULL, which matches the COALESCE(device, '') used when reading back.
            String device = "";
            if(tension.getDevice() != null) {
                device = tension.getDevice().getDeviceName();
            }

            // All values are bound as strings, numbers included; the timestamp double is written
            // with String.valueOf, so a value such as 1.5E9 keeps Java's exponent notation in the
            // bound text.
            String[] values = new String[]{id, String.valueOf(heartbeat), String.valueOf(systolic), String.valueOf(diastolic), date, idUser, String.valueOf(timestamp), device};

            database.execSQL(query, values);

            database.execSQL("COMMIT");

        } catch (SQLException e) {
            // Errors are only logged at verbose level and never rethrown, so the caller cannot
            // tell whether the reading was saved.
            Log.v("MTTensionDAO", "error while saving tensions : " + e);
        } finally {
            try {
                // Runs ROLLBACK only when the connection still reports an open transaction, which
                // covers a failure between BEGIN and COMMIT; the inner catch keeps a failing
                // rollback or close from skipping the flag release.
                if (database != null && database.inTransaction()) {
                    database.execSQL("ROLLBACK");
                }
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            // Clears the flag directly instead of through an MTUtils method; this must stay last
            // in finally so the flag is released on every path, including failures.
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Upserts a whole list of readings in one transaction, taking the profile id and device name
     * from each reading; patchTension relies on this to copy rows from the old database.
     */
    public static void saveTensions(Context context, ArrayList<MTTension> listTensions) {
        QueriesLibrary db = null;
        SQLiteDatabase database = null;

        while (MTUtils.baseIsLocked) {
            SystemClock.sleep(100);
        }

        MTUtils.lockBase();

        try {

            db = new QueriesLibrary(context);

            database = db.getWritableDatabase();

            database.execSQL("BEGIN;");

            // INSERT OR REPLACE overwrites rows with an existing id, device name included.
            String query = "INSERT OR REPLACE INTO tensiometer ( ";
            query += "id_tensiometer, ";
            query += "heartbeat, ";
            query += "systolic, ";
            query += "diastolic, ";
            query += "date, ";
            query += "profil_id, ";
            query += "timestamp, ";
            query += "device ";
            query += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?) ";

            // One statement per reading, all inside the single BEGIN above; an empty list just
            // runs BEGIN and COMMIT and writes nothing.
            for(MTTension tension:listTensions) {
                //
                // exécution de la mise à jour
                //
                String id = tension.getIdTension();
                int heartbeat = tension.getHearthbeat();
                int systolic = tension.getSystolic();
                int diastolic = tension.getDiastolic();
                String date =  QueriesLibrary.getSQLFormattedDate(tension.getDate(), true);
                String idUser = tension.getIdUser();
                double timestamp = MTUtils.getTimestamp(tension.getDate());
                String device = "";
                if(tension.getDevice() != null) {
                    device = tension.getDevice().getDeviceName();
                }


                String[] values = new String[]{id, String.valueOf(heartbeat), String.valueOf(systolic), String.valueOf(diastolic), date, idUser, String.valueOf(timestamp), device};

                database.execSQL(query, values);

            }

            // Reached only if every insert succeeded; if any insert throws, control jumps to
            // finally, where the ROLLBACK discards the rows already inserted, so the list is saved
            // all or nothing.
            database.execSQL("COMMIT");

        } catch (SQLException e) {
            Log.v("MTTensionDAO", "error while saving tensions : " + e);
        } finally {
            try {
                if (database != null && database.inTransaction()) {
                    database.execSQL("ROLLBACK");
                }
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Variant that assigns every reading in the list to the given user, ignoring each reading's
     * own profile id, and writes no device column.
     */
    public static void saveTensions(Context context, ArrayList<MTTension> listTensions, MTUser user) {
        QueriesLibrary db = null;

        while (MTUtils.baseIsLocked) {
            SystemClock.sleep(100);
        }

        MTUtils.lockBase();

        try {

            db = new QueriesLibrary(context);

            SQLiteDatabase database = db.getWritableDatabase();

            database.execSQL("BEGIN;");

            // The device column is not in this column list, so when INSERT OR REPLACE replaces an
            // existing row, the new row does not keep the earlier row's device value.
            String query = "INSERT OR REPLACE INTO tensiometer ( ";
            query += "id_tensiometer, ";
            query += "heartbeat, ";
            query += "systolic, ";
            query += "diastolic, ";
            query += "date, ";
            query += "profil_id, ";
            query += "timestamp ";
            query += ") VALUES (?, ?, ?, ?, ?, ?, ?) ";

            for(MTTension tension:listTensions) {
                //
                // exécution de la mise à jour
                //
                String id = tension.getIdTension();
                int heartbeat = tension.getHearthbeat();
                int systolic = tension.getSystolic();
                int diastolic = tension.getDiastolic();
                String date =  QueriesLibrary.getSQLFormattedDate(tension.getDate(), true);
                // The same user id is bound for every row; a null user fails here with
                // NullPointerException, which the SQLException handler does not catch, although
                // finally still clears the flag.
                String idUser = user.getIdUser();
                double timestamp = MTUtils.getTimestamp(tension.getDate());


                String[] values = new String[]{id, String.valueOf(heartbeat), String.valueOf(systolic), String.valueOf(diastolic), date, idUser, String.valueOf(timestamp)};

                database.execSQL(query, values);

            }

            database.execSQL("COMMIT");

        } catch (SQLException e) {
            Log.v("MTTensionDAO", "error while saving tensions : " + e);
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Deletes every reading stored under the anonymous profile id in one statement, with no
     * explicit transaction.
     */
    public static void deleteTensionWithNoUser(Context context) {
        QueriesLibrary db = null;

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase database = db.getReadableDatabase();

            // 0 correspond au profil id pour tout les annonyme
            String query = "DELETE FROM tensiometer WHERE profil_id = '0'";
            database.execSQL(query);

        } catch (SQLException e) {
            Log.v("MTTensionDAO", "error while deleting tension : " + e);
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Deletes the single row whose id_tensiometer equals the reading's id; if no row matches,
     * nothing changes and no error is raised.
     */
    public static void deleteTension(Context context, MTTension tension) {
        QueriesLibrary db = null;

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase database = db.getReadableDatabase();

            String query = "DELETE FROM tensiometer WHERE id_tensiometer = ?";
            database.execSQL(query, new String[]{tension.getIdTension()});

        } catch (SQLException e) {
            Log.v("MTTensionDAO", "error while deleting tension : " + e);
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Deletes the given readings one by one, each as its own statement outside any explicit
     * transaction.
     */
    public static void deleteTensions(Context context, ArrayList<MTTension> listTensions) {
        QueriesLibrary db = null;

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase database = db.getReadableDatabase();

            // Because each DELETE commits on its own, an SQLException partway through stops the
            // loop and leaves the earlier deletions in place.
            for(MTTension tension:listTensions) {
                String query = "DELETE FROM tensiometer WHERE id_tensiometer = ?";
                database.execSQL(query, new String[]{tension.getIdTension()});
            }

        } catch (SQLException e) {
            Log.v("MTTensionDAO", "error while deleting tension : " + e);
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Returns all readings of a user, newest first by timestamp; the result is null for a null
     * user, when no rows match, or when the query fails.
     */
    public static ArrayList<MTTension> getTensionsForUser(Context context, MTUser user) {
        ArrayList<MTTension> tensions = null;
        QueriesLibrary db = null;

        // Returns before touching the lock, so there is no flag to release on this path.
        if (user == null) {
            return null;
        }

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase database = db.getReadableDatabase();

            String query = "SELECT ";
            query += "COALESCE(id_tensiometer, ''), ";// 0
            query += "heartbeat, ";// 1
            query += "systolic, ";// 2
            query += "diastolic, ";// 3
            query += "COALESCE(date, ''), ";// 4
            query += "COALESCE(profil_id, ''), ";// 5
            query += "timestamp, ";// 6
            query += "COALESCE(device, '') ";// 7
            query += "FROM tensiometer ";
            query += "WHERE profil_id = ?";
            query += "ORDER BY timestamp DESC";
            // The user id is bound as a parameter; the cursor is read by the column positions
            // noted in the query.
            Cursor cursor = database.rawQuery(query, new String[]{user.getIdUser()});

            // The list is created only when at least one row exists, so callers must handle null
            // rather than an empty list.
            if (cursor.moveToFirst()) {
                tensions = new ArrayList<MTTension>();
                do {
                    MTTension tension = new MTTension();
                    tension.setIdTension(cursor.getString(0));
                    tension.setHearthbeat(cursor.getInt(1));
                    tension.setSystolic(cursor.getInt(2));
                    tension.setDiastolic(cursor.getInt(3));
                    tension.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(4),false));
                    tension.setIdUser(cursor.getString(5));
                    // Column 6 (timestamp) is selected but not copied into the reading; only the
                    // stored date text is restored.
                    tension.getDevice().setDeviceName(cursor.getString(7));
                    tensions.add(tension);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTTensionDAO", "error while getting tension for user : " + e);
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
        return tensions;
    }

    /**
     * Like getTensionsForUser, but keeps only rows whose timestamp is at least the given value,
     * and reads neither timestamp nor device back into the readings.
     */
    public static ArrayList<MTTension> getTensionsForUserWithTimestamp(Context context, MTUser user, double timestamp) {
        ArrayList<MTTension> tensions = null;
        QueriesLibrary db = null;

        if (user == null) {
            return null;
        }

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase database = db.getReadableDatabase();

            String query = "SELECT ";
            query += "COALESCE(id_tensiometer, ''), ";// 0
            query += "heartbeat, ";// 1
            query += "systolic, ";// 2
            query += "diastolic, ";// 3
            query += "COALESCE(date, ''), ";// 4
            query += "COALESCE(profil_id, ''), ";// 5
            query += "timestamp ";// 6
            query += "FROM tensiometer ";
            query += "WHERE profil_id = ?";
            query += "AND timestamp >= ? ";
            query += "ORDER BY timestamp DESC";

            // The lower bound is bound as the decimal text of the double, the same form used when
            // readings are written.
            Cursor cursor = database.rawQuery(query, new String[]{user.getIdUser(), String.valueOf(timestamp)});

            if (cursor.moveToFirst()) {
                tensions = new ArrayList<MTTension>();
                do {
                    MTTension tension = new MTTension();
                    tension.setIdTension(cursor.getString(0));
                    tension.setHearthbeat(cursor.getInt(1));
                    tension.setSystolic(cursor.getInt(2));
                    tension.setDiastolic(cursor.getInt(3));
                    tension.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(4),false));
                    tension.setIdUser(cursor.getString(5));
                    tensions.add(tension);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTTensionDAO", "error while getting tension for user : " + e);
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
        return tensions;
    }

    /**
     * Averages heartbeat, systolic and diastolic from the per-day table over the period computed
     * by MTUtils, returning them in that order as three values, or null if the user is null, the
     * period does not yield exactly two bounds, or the query fails.
     */
    public static ArrayList<Double> getAverageTensionsWithIdUser(Context context, MTUser user, String period, long time)  {
        ArrayList<Double> average = null;

        QueriesLibrary db = null;

        if(user == null) {
            return average;
        }

        // Computed before waiting for the lock; the code expects a two-element list of start and
        // end times in milliseconds.
        ArrayList<Long> datePeriod = MTUtils.getTimestampsWithPeriod(period, 0, time);

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase database = db.getReadableDatabase();

            if(datePeriod != null && (datePeriod.size() == 2)) {
                Date fromDate = new Date(datePeriod.get(0));
                Date toDate = new Date(datePeriod.get(1));
                // Bounds are reduced to day precision (ten-character yyyy-MM-dd), which is the
                // form compared against date_view below.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));
                String fromDateString = formatter.format(fromDate);
                String toDateString = formatter.format(toDate);

                // Aggregates without GROUP BY always return exactly one row, so LIMIT 1 does not
                // change the result, and when no day matches, the row holds NULL averages.
                String query = "SELECT ";
                query += "AVG(heartbeat), ";//0
                query += "AVG(systolic), ";//1
                query += "AVG(diastolic) ";//2
                query += "FROM tensiometer_day ";
                query += "WHERE profil_id = ? ";
                query += "AND date_view >= ? ";
                query += "AND date_view <= ? ";
                query += "LIMIT 1 ";
                Cursor cursor = database.rawQuery(query, new String[]{user.getIdUser(), fromDateString, toDateString});

                // Since the aggregate yields one row, the loop runs once and the list ends up with
                // exactly three entries.
                if (cursor.moveToFirst()) {
                    average = new ArrayList<Double>();
                    do {
                        average.add(cursor.getDouble(0));
                        average.add(cursor.getDouble(1));
                        average.add(cursor.getDouble(2));
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

        } catch (SQLException e) {
            Log.v("MTTensionDAO", "error while getting tension for user : " + e);
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
        return average;
    }

    /**
     * Builds chart points (systolic as value1, diastolic as value2) for a user over a period, plus
     * start and end labels; for "Day" it averages raw readings from tensiometer within a time
     * window chosen by periodParam, for "Year" it reads tensiometer_month, and for other periods
     * it reads tensiometer_day.
     */
    public static MTDatasForGraphResult getTensionsForChartWithIdUser(MTMainActivity context, MTUser user, String period, String periodParam, long time) {
        ArrayList<MTDataForGraph> tensions = null;
        QueriesLibrary db = null;
        // Unlike the other readers, there is no null check on user; a null user fails when its id
        // is read inside the try, which is not an SQLException.
        ArrayList<Long> datePeriod = MTUtils.getTimestampsWithPeriod(period, 0, time);

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase database = db.getReadableDatabase();

            if(datePeriod != null && (datePeriod.size() == 2)) {
                // The list is created only for a valid two-bound period, so the result carries
                // null data when the period could not be computed.
                tensions = new ArrayList<MTDataForGraph>();

                Date fromDate = new Date(datePeriod.get(0));
                Date toDate = new Date(datePeriod.get(1));
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));
                StringBuilder fromDateString = new StringBuilder(formatter.format(fromDate));
                StringBuilder toDateString =  new StringBuilder(formatter.format(toDate));

                // StringBuilders are used because the bounds are extended with times, or
                // shortened, depending on the period.
                String tableName = "tensiometer_day";

                // "Day" switches to the raw table and turns the two day strings into datetime
                // bounds; a periodParam outside 1 to 4 leaves bare dates, which then compare as
                // text against full datetimes.
                if(period.contentEquals("Day")) {
                    tableName = "tensiometer";
                    if(periodParam.contentEquals("1")) {
                        // Matin 3h à 10h59
                        fromDateString.append(" 03:00:00");
                        toDateString.append(" 10:59:59");
                    } else if (periodParam.contentEquals("2")) {
                        // Midi 11h à 15h59
                        fromDateString.append(" 11:00:00");
                        toDateString.append(" 15:59:59");
                    } else if (periodParam.contentEquals("3")) {
                        // 16h à 1h59 du jour suivant
                        fromDateString.append(" 16:00:00");
                        toDateString.setLength(0);
                        // The evening window crosses midnight, so the end bound is rebuilt from
                        // toDate plus 86,400,000 ms (24 × 60 × 60 × 1000), giving "next day
                        // 01:59:59" while the start stays "day 16:00:00".
                        toDateString.append(formatter.format(new Date(toDate.getTime() + (long)(24 * 60 * 60 * 1000))));
                        toDateString.append(" 01:59:59");
                    } else if (periodParam.contentEquals("4")) {
                        // 0h à 23h59
                        fromDateString.append(" 00:00:00");
                        toDateString.append(" 23:59:59");
                    }
                } else if(period.contentEquals("Year")) {
                    // Monthly rows are matched on year and month only.
                    tableName = "tensiometer_month";
                    // vue mensuelle : on ne garde que l'année et le mois
                    if(fromDateString.length() == toDateString.length() && fromDateString.length() == 10) {
                        fromDateString = new StringBuilder(fromDateString.substring(0, fromDateString.length() - 3));
                        toDateString = new StringBuilder(toDateString.substring(0, toDateString.length() - 3));
                    }
                }

                StringBuilder query = new StringBuilder();
                query.append("SELECT ");
                // "Day" aggregates with AVG and no GROUP BY, so it yields at most one point; other
                // periods read one stored row per date_view, with missing pressures mapped to 0.
                if(period.contentEquals("Day")) {
                    query.append("COALESCE(date, ''), ");//0
                    query.append("AVG(systolic), ");//1
                    query.append("AVG(diastolic) ");//2
                } else {
                    query.append("COALESCE(date_view, ''), ");//0
                    query.append("COALESCE(systolic, 0), ");//1
                    query.append("COALESCE(diastolic, 0) ");//2
                }
                query.append("FROM " + tableName + " ");
                query.append("WHERE profil_id = ? ");
                if(period.contentEquals("Day")) {
                    query.append("AND date >= ? ");
                    query.append("AND date <= ? ");
                    query.append("ORDER BY date ASC;");
                } else {
                    // When start and end differ, the range is widened on each side to the nearest
                    // stored date_view just outside it (the latest one before the start, the
                    // earliest one after the end), and the bound itself is used when no such
                    // neighbour exists; equal bounds add no date filter, so every row of that
                    // table for the user is returned.
                    if(datePeriod.get(0).longValue() != datePeriod.get(1).longValue()) {
                        query.append("AND date_view >= COALESCE((");
                        query.append("SELECT MAX(date_view) ");
                        query.append("FROM " + tableName + " ");
                        query.append("WHERE profil_id = ? ");
                        query.append("AND date_view < ?), ?) ");
                        query.append("AND date_view <= COALESCE((");
                        query.append("SELECT MIN(date_view) ");
                        query.append("FROM " + tableName + " ");
                        query.append("WHERE profil_id = ? ");
                        query.append("AND date_view > ?), ?) ");
                        query.append("ORDER BY date_view ASC;");
                    }
                }

                // The argument order must match the placeholders exactly: for the widened range it
                // is user, then user and start twice for the lower subquery, then user and end
                // twice for the upper one.
                String[] args = null;
                if(period.contentEquals("Day")) {
                    args = new String[]{user.getIdUser(), fromDateString.toString(), toDateString.toString()};
                } else {
                    if(datePeriod.get(0).longValue() != datePeriod.get(1).longValue()) {
                        args = new String[]{user.getIdUser(), user.getIdUser(), fromDateString.toString(), fromDateString.toString(),  user.getIdUser(), toDateString.toString(), toDateString.toString()};
                    } else {
                        args = new String[]{user.getIdUser()};
                    }
                }

                Cursor cursor = database.rawQuery(query.toString(), args);

                // The cursor is read by position: 0 is the date, 1 systolic and 2 diastolic, as
                // noted in the query builder.
                if (cursor.moveToFirst()) {
                    do {
                        String dateString = "";
                        if(period.contentEquals("Day")) {
                            // A "Day" point is labelled with the window's start day (the first ten
                            // characters of the start bound), since the aggregated row carries no
                            // single date of its own.
                            if(fromDateString.toString().length() >= 10) {
                                dateString = fromDateString.toString().substring(0, 10);
                            }
                        } else {
                            dateString = cursor.getString(0);
                        }
                        // Raw values are kept for the filter below, while the stored values go
                        // through MTUnitUtils with the "Pressure" unit for display.
                        double systolicPressure = cursor.getDouble(1);
                        double diastolicPressure = cursor.getDouble(2);
                        MTDataForGraph data = new MTDataForGraph();
                        data.setValue1(MTUnitUtils.recoverValueByStandartUnit(context, "Pressure", systolicPressure));
                        data.setValue2(MTUnitUtils.recoverValueByStandartUnit(context, "Pressure", diastolicPressure));
                        data.setDate(dateString);

                        // Points with a non-positive pressure are dropped, which also removes the
                        // COALESCE zeros and an empty "Day" window.
                        if(systolicPressure > 0 && diastolicPressure > 0){
                            tensions.add(data);
                        }
                    } while (cursor.moveToNext());
                }

                if (cursor != null) {
                    cursor.close();
                }

            }

        } catch (SQLException e) {
            Log.v("MTTensionDAO", "error while getTensionsForChartWithIdUser : " + e);
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        // Labels are built after the lock is released and do not touch the database.
        SimpleDateFormat formatterLabel = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(context));
        String startDateString;
        String endDateString;
        try {
            // The millisecond Long values are formatted directly; if datePeriod is null or too
            // short, the exception is caught and both labels become empty strings.
            startDateString = formatterLabel.format(datePeriod.get(0));
            endDateString = formatterLabel.format(datePeriod.get(1));
        } catch (Exception e) {
            startDateString = "";
            endDateString = "";
        }

        // The target is fixed at 0 for this chart.
        MTDatasForGraphResult result = new MTDatasForGraphResult();
        result.setStartDateString(startDateString);
        result.setEndDateString(endDateString);
        result.setTarget(0);
        result.setDatas(tensions);

        return result;
    }

    /**
     * Returns the profile id of the most recent reading whose systolic and diastolic both lie
     * within 20 of the given reading's values, or an empty string if none matches or the query
     * fails.
     */
    public static String getNearestUserWithTension(Context context, MTTension tension) {
        String match = "";
        QueriesLibrary db = null;

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase database = db.getReadableDatabase();

            String query = "SELECT ";
            query += "COALESCE(profil_id, '') ";
            query += "FROM tensiometer ";
            query += "WHERE systolic >= ? AND ";
            query += "systolic <= ? AND ";
            query += "diastolic >= ? AND ";
            query += "diastolic <= ? ";
            query += "ORDER BY timestamp DESC ";
            query += "LIMIT 1";
            // For a reading of 130/85, the bounds bound here are systolic 110 to 150 and diastolic
            // 65 to 105, both inclusive.
            Cursor cursor = database.rawQuery(query, new String[]{
                    String.valueOf(tension.getSystolic() - 20), String.valueOf(tension.getSystolic() + 20),
                    String.valueOf(tension.getDiastolic() - 20), String.valueOf(tension.getDiastolic() + 20),
            });

            // With LIMIT 1 the loop body runs at most once; match keeps its empty default when
            // there are no rows.
            if (cursor.moveToFirst()) {
                do {
                    match = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTTensionDAO", "error while getting nearest user for tension : " + e);
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
        return match;
    }

    /**
     * Counts readings for trophies: with a positive value it sums the readings of each day in the
     * range that has at least that many readings; otherwise it counts the per-day rows in the
     * range.
     */
    public static int getCountTensionForTrophiesValue(Context context, String _profilId, String _dateStart, String _dateEnd, int value) {
        int count = 0;

        QueriesLibrary db = null;

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase database = db.getReadableDatabase();

            String query = "";
            String[] args;

            // Here a day qualifies only when its own reading count reaches the threshold; the
            // range test is in HAVING because it applies to the grouped day key.
            if(value > 0) {
                query = "SELECT ";
                query += "count(1) ";
                query += "FROM tensiometer ";
                query += "WHERE profil_id = ? ";
                query += "GROUP BY strftime('%Y-%m-%d', date) ";
                query += "HAVING strftime('%Y-%m-%d', date) >= ? ";
                query += "AND strftime('%Y-%m-%d', date) <= ? ";
                // All arguments are bound as text, so the threshold is cast to an integer; without
                // the cast, SQLite would compare the integer count with a text value and the test
                // would never hold.
                query += "AND count(1) >= CAST(? AS INTEGER) ";

                // The String.valueOf calls turn a null argument into the text "null" instead of
                // binding NULL.
                args = new String[]{String.valueOf(_profilId), String.valueOf(_dateStart), String.valueOf(_dateEnd), String.valueOf(value)};
            } else {
                // The count is of rows in tensiometer_day, one per stored day, so the result is
                // the number of days with data; this aggregate always returns one row.
                query = "SELECT ";
                query += "count(date_view) ";
                query += "FROM tensiometer_day ";
                query += "WHERE profil_id = ? ";
                query += "AND date_view >= ? ";
                query += "AND date_view <= ? ";
                query += "LIMIT 1 ";

                args = new String[]{String.valueOf(_profilId), String.valueOf(_dateStart), String.valueOf(_dateEnd)};
            }


            Cursor cursor = database.rawQuery(query, args);

            // Sums one count per returned row: with a threshold of 2 and days holding 3, 1 and 2
            // readings, the rows are 3 and 2, and the result is 5.
            if (cursor.moveToFirst()) {
                do {
                    count += cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTTensionDAO", "error while getting count tension by period : " + e);
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
        return count;
    }

    /**
     * Copies every reading, for all profiles, from the database opened under
     * QueriesLibrary.DB_NAME_OLD into the current database, keeping ids, profile ids and device
     * names.
     */
    public static void patchTension(Context context) {
        QueriesLibrary db = null;
        ArrayList<MTTension> tensionsToPatch = null;

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            // This helper is opened on the old database file, not the current one; the copy is
            // written through saveTensions, which opens the current file.
            db = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
            SQLiteDatabase database = db.getReadableDatabase();

            String query = "SELECT ";
            query += "COALESCE(id_tensiometer, ''), ";//0
            query += "heartbeat, ";//1
            query += "systolic, ";//2
            query += "diastolic, ";//3
            query += "COALESCE(date, ''), ";//4
            query += "COALESCE(profil_id, ''), ";//5
            query += "timestamp, ";//6
            query += "COALESCE(device, '') ";//7
            query += "FROM tensiometer ";
            // The query has no placeholders, so no arguments are passed.
            Cursor cursor = database.rawQuery(query, null);

            // The list stays null when the old table is empty or the query fails, and in that case
            // nothing is copied.
            if (cursor.moveToFirst()) {
                tensionsToPatch = new ArrayList<>();
                do {
                    MTTension tension = new MTTension();
                    tension.setIdTension(cursor.getString(0));
                    tension.setHearthbeat(cursor.getInt(1));
                    tension.setSystolic(cursor.getInt(2));
                    tension.setDiastolic(cursor.getInt(3));
                    tension.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(4), false));
                    tension.setIdUser(cursor.getString(5));
                    tension.getDevice().setDeviceName(cursor.getString(7));
                    tensionsToPatch.add(tension);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTTensionDAO", "error while getting tension for user : " + e);
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        // The flag has already been released in the finally above. saveTensions claims it again,
        // so calling it while still holding the flag would poll forever. saveTensions also
        // writes the device column, so the device names read here are copied.
        if (tensionsToPatch != null && tensionsToPatch.size() > 0) {
            // copie des mesures de l'ancienne base dans la base courante
            saveTensions(context, tensionsToPatch);
        }
    }
}
