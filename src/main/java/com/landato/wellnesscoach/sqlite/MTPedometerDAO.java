/*
 * Reads, writes and deletes step-counter records in the app's SQLite database through static
 * methods that each open their own QueriesLibrary helper, run one query or one batch, and close it
 * again. Readers use the raw pedometer table or the pedometer_hour, pedometer_day and
 * pedometer_month sources, and turn rows into MTPedometer objects, chart points, or maps of summed
 * steps, calories, uptime and distance keyed by name. Every method that opens the database first
 * waits in 100 ms steps while the shared MTUtils.baseIsLocked flag is true, then calls
 * MTUtils.lockBase, and clears the flag in its finally block; patchPedometers clears it before it
 * calls savePedometers, which waits on the same flag. Rows whose profil_id is '0' have no owner:
 * addUserIdInPedometersDatas assigns them owners by day and deletePedometerWithNoUser removes
 * them. An SQLException is logged and not rethrown, so callers see null, empty or partial results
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
import com.landato.wellnesscoach.models.MTPedometer;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Has no fields; the only state its methods share is the database itself and MTUtils.baseIsLocked.
 */
public class MTPedometerDAO {

    ////////////////////////
    // GET                //
    ////////////////////////
    public static HashMap<String, Double> getCumulFormForTrophiesWithIdUser(Context context, MTUser currentUser, Date start, Date stop) {
        // tester si le user est bien connecte
        if (currentUser == null) return null;

        // init des variables
        HashMap<String, Double> valuesCumul = null;
        // Sums the steps, calories, uptime and distance of the user's pedometer_day rows,
        // optionally limited to a day range, and returns them under the keys steps, calories,
        // uptime and distance; returns null when currentUser is null or the query throws
        // SQLException.
        QueriesLibrary sqliteHelper = null;
        Cursor cursor = null;
        String dateStart = "";
        String dateStop = "";
        // The SQL is assembled piece by piece because the date clause is optional and the
        // placeholder count depends on it.
        String queryCount = "";

        // recup les donnes pedus
        long sleepTime = 100;

        // Polls the shared flag every 100 ms; an interrupt is only logged and the loop keeps
        // polling, so this thread waits until the flag is false no matter what.
        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        try {
            // Runs inside try so that the finally block clears MTUtils.baseIsLocked on every exit,
            // including exceptions other than SQLException that pass on to the caller.
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            // The helper is created for this call alone and closed in finally, so no connection
            // outlives the method.
            SQLiteDatabase databasePedo = sqliteHelper.getReadableDatabase();

            // test des dates pour le filtre
            int countParam = 1;
            // The date filter applies only when both bounds are given; with just one of them the
            // query covers all of the user's days.
            if (start != null && stop != null) {
                // The parameter count follows the placeholders: 1 for profil_id alone, 3 when the
                // two date bounds are added.
                countParam = 3;
                // yyyy-MM-dd strings sort in the same order as the days they hold, which is what
                // lets the >= and <= text comparisons on date_view pick an inclusive day range.
                SimpleDateFormat sdfDateSql = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));

                // dates sql pour la requete
                dateStart   = sdfDateSql.format(start);
                dateStop	= sdfDateSql.format(stop);
            }

            // sql request
            queryCount += "SELECT ";
            // An aggregate with no GROUP BY returns exactly one row even when nothing matches,
            // with each SUM being NULL in that case, so LIMIT 1 and the do-while below only ever
            // see that one row.
            queryCount += "SUM(step), ";
            queryCount += "SUM(calories), ";
            queryCount += "SUM(uptime), ";
            queryCount += "SUM(distance) ";
            queryCount += "FROM pedometer_day ";
            queryCount += "WHERE profil_id = ? ";
            if (start != null && stop != null){
                queryCount += "AND date_view >= ? ";
                queryCount += "AND date_view <= ? ";
            }
            queryCount += "LIMIT 1 ";

            // variable pour la requete
            String[] query = new String[countParam];
            // Array positions must match placeholder order: profil_id first, then the start day
            // and the stop day.
            query[0] = currentUser.getIdUser();
            if (start != null && stop != null){
                query[1] = dateStart;
                query[2] = dateStop;
            }

            // requete sur la db
            cursor = databasePedo.rawQuery(queryCount, query);
            if (cursor.moveToFirst()) {
                valuesCumul = new HashMap<>();
                do {
                    // steps
                    valuesCumul.put("steps", cursor.getDouble(0));

                    // calories
                    valuesCumul.put("calories", cursor.getDouble(1));

                    // uptime
                    valuesCumul.put("uptime", cursor.getDouble(2));

                    // distance
                    valuesCumul.put("distance", cursor.getDouble(3));
                } while (cursor.moveToNext());
            }
        }
        catch (SQLException e) {
            // valuesCumul stays null on this path, the same value returned for a null user.
            Log.v("MTPedometerDAO", "error while getting pedometer for trophies values for user : " + e);
        }
        finally {
            if (cursor != null) {
                // The cursor is closed before the helper that owns its database.
                cursor.close();
            }
            if (sqliteHelper != null) {
                try {
                    // A close failure is logged and swallowed so that the flag below is still
                    // cleared.
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }

            // unlock
            MTUtils.baseIsLocked = false;
        }

        // Null when the user is null or the query failed; otherwise the map holds all four keys
        // from the single aggregate row.
        return valuesCumul;
    }

    /**
     * Variant that sums only steps and distance and counts a pedometer_day row only if its step
     * value reaches minStep; for minStep 10000 and days of 12000, 8000 and 11000 steps, steps
     * comes back as 23000. Returns the keys steps and distance, and null in the same cases as the
     * overload above.
     */
    public static HashMap<String, Double> getCumulFormForTrophiesWithIdUser(Context context, MTUser currentUser, Date start, Date stop, int minStep) {
        // tester si le user est bien connecte
        if (currentUser == null) return null;

        // init des variables
        HashMap<String, Double> valuesCumul = null;
        QueriesLibrary sqliteHelper = null;
        Cursor cursor = null;
        String dateStart = "";
        String dateStop = "";
        String queryCount = "";

        // recup les donnes pedus
        long sleepTime = 100;

        // Same wait-then-lock sequence as the overload above, with the flag cleared in finally.
        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            SQLiteDatabase databasePedo = sqliteHelper.getReadableDatabase();

            // test des dates pour le filtre
            int countParam = 2;
            // Two parameters without dates (profil_id, minStep) and four with them; minStep always
            // binds to the last placeholder.
            if (start != null && stop != null) {
                countParam = 4;
                SimpleDateFormat sdfDateSql = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));

                // dates sql pour la requete
                dateStart   = sdfDateSql.format(start);
                dateStop	= sdfDateSql.format(stop);
            }

            // sql request
            queryCount += "SELECT ";
            queryCount += "SUM(step), ";
            queryCount += "SUM(distance) ";
            queryCount += "FROM pedometer_day ";
            queryCount += "WHERE profil_id = ? ";
            if (start != null && stop != null){
                queryCount += "AND date_view >= ? ";
                queryCount += "AND date_view <= ? ";
            }
            // The step filter acts on each row before SUM, so low-step days drop out of both the
            // step and distance sums.
            queryCount += "AND step >= ? ";
            queryCount += "LIMIT 1  ";

            // variable pour la requete
            String[] query = new String[countParam];
            query[0] = currentUser.getIdUser();
            if (start != null && stop != null){
                query[1] = dateStart;
                query[2] = dateStop;
                // minStep goes after the date bounds because its placeholder follows them in the
                // SQL text.
                query[3] = String.valueOf(minStep);
            }
            else {
                // Without dates, minStep takes slot 1 right after profil_id.
                query[1] = String.valueOf(minStep);
            }

            // requete sur la db
            cursor = databasePedo.rawQuery(queryCount, query);
            // The single aggregate row yields the two sums; the map is only created once that row
            // is read.
            if (cursor.moveToFirst()) {
                valuesCumul = new HashMap<>();
                do {
                    // steps
                    valuesCumul.put("steps", cursor.getDouble(0));

                    // distance
                    valuesCumul.put("distance", cursor.getDouble(1));
                } while (cursor.moveToNext());
            }
        }
        catch (SQLException e) {
            Log.v("MTPedometerDAO", "error while getting pedometer for trophies values for user : " + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }

            // unlock
            MTUtils.baseIsLocked = false;
        }

        // Null under the same conditions as the first overload.
        return valuesCumul;
    }

    /**
     * Sums steps, calories, uptime and distance over the range that
     * MTUtils.getTimestampsWithPeriod derives from period and dateStamp, and adds a date key
     * holding the range start as dd/MM/yyyy text. The map is typed Object because that String
     * value sits next to the Double sums.
     */
    public static HashMap<String, Object> getCumulFormWithIdUser(Context context, MTUser currentUser, String period, long dateStamp) {
        // tester si le user est bien connecte
        if (currentUser == null) return null;

        // init des variables
        ArrayList<Long> arrayLongs = null;
        HashMap<String, Object> valuesCumul = null;
        QueriesLibrary sqliteHelper = null;
        Cursor cursor = null;
        String queryCount = "";

        // recup les donnes pedus
        long sleepTime = 100;

        // recup date bornes selon la selection (jour, mois ou annee)
        arrayLongs = MTUtils.getTimestampsWithPeriod(period, 0, dateStamp);

        // The range is computed before waiting on the flag, so that call runs outside this
        // method's lock window.
        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            // A readable database is enough since only a SELECT runs.
            SQLiteDatabase databasePedo = sqliteHelper.getReadableDatabase();

            // test des dates pour le filtre
            if (arrayLongs != null && arrayLongs.size() == 2) {
                // Only a two-element result is used, as start and stop in epoch milliseconds; any
                // other result skips the query and the method returns null.
                Date dateFrStart = new Date(arrayLongs.get(0));
                Date dateFrStop = new Date(arrayLongs.get(1));

                // dates sql pour la requete
                SimpleDateFormat sdfDateSql = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));
                // This second format produces the dd/MM/yyyy text stored under the date key; the
                // SQL bounds use the yyyy-MM-dd format above.
                SimpleDateFormat sdfDateJog = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(context));

                // dates sql pour la requete
                String dateStart   = sdfDateSql.format(dateFrStart);
                String dateStop	= sdfDateSql.format(dateFrStop);

                // requete sur la vue
                queryCount += "SELECT ";
                queryCount += "SUM(step), ";
                queryCount += "SUM(calories), ";
                queryCount += "SUM(uptime), ";
                queryCount += "SUM(distance) ";
                queryCount += "FROM pedometer_day ";
                queryCount += "WHERE profil_id = ? ";
                // Both ends are inclusive and compared as yyyy-MM-dd text.
                queryCount += "AND date_view >= ? ";
                queryCount += "AND date_view <= ? ";
                queryCount += "LIMIT 1 ";

                // variable pour la requete
                String[] query = new String[3];
                query[0] = currentUser.getIdUser();
                query[1] = dateStart;
                query[2] = dateStop;

                // requete sur la db
                cursor = databasePedo.rawQuery(queryCount, query);
                if (cursor.moveToFirst()) {
                    // The map is only created when the query returns its single aggregate row.
                    valuesCumul = new HashMap<>();
                    do {
                        // steps
                        valuesCumul.put("steps", cursor.getDouble(0));

                        // calories
                        valuesCumul.put("calories", cursor.getDouble(1));

                        // uptime
                        valuesCumul.put("uptime", cursor.getDouble(2));

                        // distance
                        valuesCumul.put("distance", cursor.getDouble(3));

                        // date
                        String dateSelection = "";
                        if (arrayLongs != null && arrayLongs.size() == 2) {
                            // applying format to the start date
                            dateSelection = sdfDateJog.format(dateFrStart);
                        }
                        // date holds the formatted start of the range, not a date read from the
                        // table.
                        valuesCumul.put("date", dateSelection);
                    } while (cursor.moveToNext());
                }
            }
        }
        catch (SQLException e) {
            Log.v("MTPedometerDAO", "error while getting pedometer values for user : " + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }
            // Cleared in finally so that calls waiting on the flag can go ahead after a failed
            // query too.
            MTUtils.baseIsLocked = false;
        }

        return valuesCumul;
    }

    /**
     * Builds chart points of date_view and step for one user over the range for period, reading
     * pedometer_hour for Day, pedometer_month for Year and pedometer_day otherwise, then wraps
     * them with the range as dd/MM/yyyy text and the user's first Form target. The points list is
     * null when the range is not two values, empty when no rows match, and holds whatever was read
     * before an SQLException.
     */
    public static MTDatasForGraphResult getFormsForChartWithIdUser(Context context, MTUser currentUser, String period, long dateStamp) {
        // init des variables
        ArrayList<MTDataForGraph> listPedometers = null;
        ArrayList<Long> arrayLongs = null;
        QueriesLibrary sqliteHelper = null;
        Cursor cursor = null;
        String query = "";
        // Default source when period is neither Day nor Year.
        String tableName = "pedometer_day";

        // recup les donnes pedus
        long sleepTime = 100;

        // recup date bornes selon la selection (jour, mois ou annee)
        arrayLongs = MTUtils.getTimestampsWithPeriod(period, 0, dateStamp);

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            SQLiteDatabase databasePedo = sqliteHelper.getReadableDatabase();

            // test des dates pour le filtre
            if (arrayLongs != null && arrayLongs.size() == 2) {
                // Created before the query, so the result carries an empty list rather than null
                // when no rows match.
                listPedometers = new ArrayList<>();

                Date date1 = new Date(arrayLongs.get(0));
                Date date2 = new Date(arrayLongs.get(1));

                // dates sql pour la requete
                SimpleDateFormat sdfVue = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));

                // get formated begin date
                StringBuilder dateStartBuilder = new StringBuilder();
                dateStartBuilder.append(sdfVue.format(date1));

                // get formated end date
                StringBuilder dateStopBuilder = new StringBuilder();
                dateStopBuilder.append(sdfVue.format(date2));

                // contentEquals compares exact text, so period must be spelled Day or Year with
                // that casing to switch tables.
                if (period.contentEquals("Day")) {
                    tableName = "pedometer_hour";
                    // For the hourly source the bounds become the day followed by " 00" and the
                    // day followed by " 23", compared as text against pedometer_hour's date_view.
                    dateStartBuilder.append(" 00");
                    dateStopBuilder.append(" 23");
                }
                else if (period.contentEquals("Year")) {
                    tableName = "pedometer_month";
                }

                StringBuilder queryBuilder = new StringBuilder();

                // requete sur la vue
                queryBuilder.append("SELECT ");
                // COALESCE turns a NULL date into empty text and a NULL step into 0, so the
                // getters below read defined values.
                queryBuilder.append("COALESCE(date_view, ''), ");
                queryBuilder.append("COALESCE(step, 0) ");
                queryBuilder.append("FROM ");
                queryBuilder.append(tableName);
                queryBuilder.append(" ");
                queryBuilder.append("WHERE profil_id = ? ");
                queryBuilder.append("AND date_view >= ? ");
                queryBuilder.append("AND date_view <= ? ");
                // Ascending order keeps the chart points in time order.
                queryBuilder.append("ORDER BY date_view ASC;");

                // variable pour la requete
                String[] array = new String[3];
                array[0] = currentUser.getIdUser();
                array[1] = dateStartBuilder.toString();
                array[2] = dateStopBuilder.toString();

                query = queryBuilder.toString();

                // if the new view is used
                if (tableName.contentEquals("pedometer_month")) {
                    // The monthly source is filtered and ordered on date_view_2; replace swaps
                    // every occurrence, in the select list, the WHERE bounds and ORDER BY alike,
                    // while the bound values stay yyyy-MM-dd.
                    query = query.replace("date_view", "date_view_2");
                }

                // requete sur la db
                cursor = databasePedo.rawQuery(query, array);
                if (cursor.moveToFirst()) {
                    do {
                        // date
                        String date = cursor.getString(0);

                        // valeur
                        double value = cursor.getDouble(1);

                        // Only date and value1 are set on each point.
                        MTDataForGraph dataForGraph = new MTDataForGraph();
                        dataForGraph.setDate(date);
                        dataForGraph.setValue1(value);

                        listPedometers.add(dataForGraph);
                    } while (cursor.moveToNext());
                }
            }
        }
        catch (SQLException e) {
            Log.v("MTPedometerDAO", "error while getFormsForChartWithIdUser : " + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }
            MTUtils.baseIsLocked = false;
        }

        // get target for forms
        ArrayList<MTTarget> targetArray = MTTargetDAO.getTargetsForUser(context, currentUser, "Form");

        // MTTargetDAO is called after the flag is cleared, outside this method's lock window; a
        // target of 0 means none was found, and the first target's value is cast to int, dropping
        // any fraction, so 7500.9 becomes 7500.
        int target = 0;
        if (targetArray != null && targetArray.size() > 0) {
            target = (int) (targetArray.get(0)).getValue();
        }

        // get formated date in "dd/MM/yyyy" format
        SimpleDateFormat sdfJog = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(context));
        String startDateString = "";
        String endDateString = "";
        try {
            // A null or short range makes these calls throw; the catch turns that into empty start
            // and end strings.
            startDateString = sdfJog.format(arrayLongs.get(0));
            endDateString = sdfJog.format(arrayLongs.get(1));
        } catch (Exception e) {
            startDateString = "";
            endDateString = "";
            Log.e("WellnessCoach", "exception", e);
        }

        // The result object is returned even when the query failed, with whatever points were
        // read.
        MTDatasForGraphResult dataForGraph = new MTDatasForGraphResult();
        dataForGraph.setStartDateString(startDateString);
        dataForGraph.setEndDateString(endDateString);
        dataForGraph.setTarget(target);
        dataForGraph.setDatas(listPedometers);

        return dataForGraph;
    }

    /**
     * Returns the user's single most recent raw pedometer row, ordered by its date as parsed by
     * strftime, with the date converted by getSQLFormattedDate with false; null when the user is
     * null, no row exists or the query fails.
     */
    public static MTPedometer getLastFormWithIdUser(Context context, MTUser currentUser) {
        // tester si le user est bien connecte
        if (currentUser == null) return null;

        // init des variables
        MTPedometer pedometer = null;
        QueriesLibrary sqliteHelper = null;
        Cursor cursor = null;

        // recup les donnes pedus
        long sleepTime = 100;

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            SQLiteDatabase databasePedo = sqliteHelper.getReadableDatabase();

            StringBuilder queryBuilder = new StringBuilder();

            // requete sur la database
            queryBuilder.append("SELECT ");
            queryBuilder.append("COALESCE(id_pedometer, ''), ");
            queryBuilder.append("COALESCE(step, 0), ");
            queryBuilder.append("COALESCE(calories, 0), ");
            queryBuilder.append("COALESCE(distance, 0), ");
            queryBuilder.append("COALESCE(uptime, 0), ");
            queryBuilder.append("COALESCE(date, ''), ");
            queryBuilder.append("COALESCE(profil_id, ''), ");
            queryBuilder.append("COALESCE(timestamp, 0), ");
            queryBuilder.append("COALESCE(device, '') ");
            queryBuilder.append("FROM pedometer ");
            queryBuilder.append("WHERE profil_id = ? ");
            // strftime parses date before sorting, so the order follows the parsed time; a date
            // strftime cannot parse yields NULL, and SQLite sorts NULLs last in descending order.
            queryBuilder.append("ORDER BY strftime('%Y-%m-%d %H:%M:%S', date) DESC ");
            queryBuilder.append("LIMIT 1");

            // requete sur la db
            cursor = databasePedo.rawQuery(queryBuilder.toString(), new String[]{currentUser.getIdUser()});
            if (cursor.moveToFirst()) {
                do {
                    // With LIMIT 1 this loop body runs at most once.
                    pedometer = new MTPedometer();

                    // id
                    pedometer.setIdPedometer(cursor.getString(0));

                    // step
                    pedometer.setStep(cursor.getInt(1));

                    // calories
                    pedometer.setCalories(cursor.getDouble(2));

                    // distance
                    pedometer.setDistance(cursor.getDouble(3));

                    // uptime
                    pedometer.setUptime(cursor.getDouble(4));

                    // date
                    String date = cursor.getString(5);
                    // The false flag converts the stored date for the model; addPedometer and
                    // savePedometers pass true before storing.
                    date = QueriesLibrary.getSQLFormattedDate(date, false);
                    pedometer.setDate(date);

                    // userId
                    pedometer.setIdUser(cursor.getString(6));

                    // timestamp
                    pedometer.setTimestamp(cursor.getLong(7));

                } while (cursor.moveToNext());
            }
        }
        catch (SQLException e) {
            Log.v("MTPedometerDAO", "error while getting last pedometer for user : " + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }

            MTUtils.baseIsLocked = false;
        }

        return pedometer;
    }

    /**
     * Returns one MTPedometer per hour of the given profile's raw rows, or null when there are
     * none or the query fails; idUser is a raw id, and addUserIdInPedometersDatas calls this with
     * "0" to fetch unowned rows.
     */
    public static ArrayList<MTPedometer> getFormsMaxHourWithIdUser(Context context, String idUser) {
        // init des variables
        ArrayList<MTPedometer> listPedometers = null;
        QueriesLibrary sqliteHelper = null;
        Cursor cursor = null;

        // recup les donnes pedus
        long sleepTime = 100;

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            SQLiteDatabase databasePedo = sqliteHelper.getReadableDatabase();

            StringBuilder queryBuilder = new StringBuilder();

            // requete sur la table
            queryBuilder.append("SELECT ");
            queryBuilder.append("COALESCE(id_pedometer, ''), ");
            // Each MAX is taken on its own column within the hour, so step, calories, distance,
            // uptime and date in one result may come from different stored readings; the COALESCE
            // columns come from a row of the group chosen by SQLite.
            queryBuilder.append("MAX(step), ");
            queryBuilder.append("MAX(calories), ");
            queryBuilder.append("MAX(distance), ");
            queryBuilder.append("MAX(uptime), ");
            // MAX on the date text picks the latest reading's date inside each hour.
            queryBuilder.append("MAX(date), ");
            queryBuilder.append("COALESCE(profil_id, ''), ");
            queryBuilder.append("COALESCE(timestamp, 0), ");
            queryBuilder.append("COALESCE(device, '') ");
            queryBuilder.append("FROM pedometer ");
            queryBuilder.append("WHERE profil_id = ? ");
            // The grouping key is the date cut to the hour, so readings in the same clock hour
            // collapse into one result row.
            queryBuilder.append("GROUP BY strftime('%Y-%m-%d %H', date) ");
            queryBuilder.append("ORDER BY date DESC ");

            // requete sur la db
            cursor = databasePedo.rawQuery(queryBuilder.toString(), new String[]{idUser});
            if (cursor.moveToFirst()) {
                // The list is created only when there is at least one row, so callers get null
                // rather than an empty list for a profile without data.
                ArrayList<MTPedometer> pedometers = new ArrayList<>();
                listPedometers = pedometers;

                do {
                    MTPedometer pedometer = new MTPedometer();

                    // id
                    pedometer.setIdPedometer(cursor.getString(0));

                    // step
                    pedometer.setStep(cursor.getInt(1));

                    // calories
                    pedometer.setCalories(cursor.getDouble(2));

                    // distance
                    pedometer.setDistance(cursor.getDouble(3));

                    // uptime
                    pedometer.setUptime(cursor.getDouble(4));

                    // date
                    String date = cursor.getString(5);
                    // Converted with false like the other raw-table readers, so
                    // addUserIdInPedometersDatas parses this converted text.
                    date = QueriesLibrary.getSQLFormattedDate(date, false);
                    pedometer.setDate(date);

                    // userId
                    pedometer.setIdUser(cursor.getString(6));

                    // device
                    pedometer.getDevice().setDeviceName(cursor.getString(8));

                    // pedometers is the same list as listPedometers, so entries added here are the
                    // ones returned.
                    pedometers.add(pedometer);
                } while (cursor.moveToNext());
            }
        }
        catch (SQLException e) {
            Log.v("MTPedometerDAO", "error while getting pedometer for user : " + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }
            MTUtils.baseIsLocked = false;
        }

        return listPedometers;
    }

    // select the user of the latest pedometer entry with a similar step count
    public static String getNearestUserWithPedometer(Context context, MTPedometer pedometer) {
        // init des variables
        String idUserFound = "";
        // Starts as empty text, which is what comes back when no row falls in the step window or
        // the query fails.
        QueriesLibrary sqliteHelper = null;
        Cursor cursor = null;

        // recup les donnes pedus
        long sleepTime = 100;

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            SQLiteDatabase databasePedo = sqliteHelper.getReadableDatabase();

            StringBuilder queryBuilder = new StringBuilder();

            // requete sur la table
            queryBuilder.append("SELECT ");
            // Only profil_id is read, and the search spans every profile because the WHERE clause
            // filters on step alone.
            queryBuilder.append("COALESCE(profil_id, '') ");
            queryBuilder.append("FROM pedometer ");
            queryBuilder.append("WHERE ");
            queryBuilder.append("step >= ? AND ");
            queryBuilder.append("step <= ? ");
            // Among matches the largest timestamp wins; with a step of 3200 the window is 2700 to
            // 3700, both ends inclusive.
            queryBuilder.append("ORDER BY timestamp DESC ");
            queryBuilder.append("LIMIT 1 ");

            // variable pour la requete
            String[] stepValues = new String[]{
                    String.valueOf(pedometer.getStep() - 500),
                    String.valueOf(pedometer.getStep() + 500)
            };

            // requete sur la db
            cursor = databasePedo.rawQuery(queryBuilder.toString(), stepValues);
            if (cursor.moveToFirst()) {
                do {
                    // With LIMIT 1 this runs at most once.
                    idUserFound = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        }
        catch (SQLException e) {
            Log.v("MTPedometerDAO", "error while getting nearest user for pedometer : " + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }
            MTUtils.baseIsLocked = false;
        }

        return idUserFound;
    }

    /**
     * Returns the user's pedometer_day rows, oldest first, as MTPedometer objects carrying only
     * date, step and device name; null when the user is null, nothing matches or the query fails.
     */
    public static ArrayList<MTPedometer> getNewPedometersForUser(Context context, MTUser currentUser) {
        // tester si le user est bien connecte
        if (currentUser == null) return null;

        // init des variables
        ArrayList<MTPedometer> listPedometers = null;
        QueriesLibrary sqliteHelper = null;
        Cursor cursor = null;

        // recup les donnes pedus
        long sleepTime = 100;

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            SQLiteDatabase databasePedo = sqliteHelper.getReadableDatabase();

            StringBuilder queryBuilder = new StringBuilder();

            // requete sur la vue
            queryBuilder.append("SELECT ");
            queryBuilder.append("COALESCE(date_view, ''), ");
            queryBuilder.append("COALESCE(step, 0), ");
            queryBuilder.append("COALESCE(device, '') ");
            queryBuilder.append("FROM pedometer_day ");
            queryBuilder.append("WHERE profil_id = ? ");
            // Days with zero steps are left out of the result.
            queryBuilder.append("AND step > 0 ");
            queryBuilder.append("ORDER BY date_view ASC ");

            // requete sur la db
            cursor = databasePedo.rawQuery(queryBuilder.toString(), new String[]{currentUser.getIdUser()});
            if (cursor.moveToFirst()) {
                ArrayList<MTPedometer> pedometers = new ArrayList<>();
                listPedometers = pedometers;

                do {
                    MTPedometer pedometer = new MTPedometer();

                    // date
                    String date = cursor.getString(0);
                    // date_view is stored as read, without the getSQLFormattedDate conversion the
                    // raw-table readers apply.
                    pedometer.setDate(date);

                    // step
                    pedometer.setStep(cursor.getInt(1));

                    // device
                    pedometer.getDevice().setDeviceName(cursor.getString(2));

                    // The list only exists once a first row is read, so an empty result stays
                    // null.
                    pedometers.add(pedometer);
                } while (cursor.moveToNext());
            }
        }
        catch (SQLException e) {
            Log.v("MTPedometerDAO", "error while getting new pedometer : " + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }
            MTUtils.baseIsLocked = false;
        }

        return listPedometers;
    }

    // getPedometersForUser
    public static ArrayList<MTPedometer> getPedometersForUser(Context context, MTUser currentUser) {
        // tester si le user est bien connecte
        if (currentUser == null) return null;

        // init des variables
        ArrayList<MTPedometer> listPedometers = null;
        // Reads the user's raw pedometer rows with a positive step count, newest first, converting
        // each date with getSQLFormattedDate with false and copying the device name; null when the
        // user is null, nothing matches or the query fails.
        QueriesLibrary sqliteHelper = null;
        Cursor cursor = null;

        // recup les donnes pedus
        long sleepTime = 100;

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            SQLiteDatabase databasePedo = sqliteHelper.getReadableDatabase();

            StringBuilder queryBuilder = new StringBuilder();

            // requete sur la table
            queryBuilder.append("SELECT ");
            queryBuilder.append("COALESCE(id_pedometer, ''), ");
            queryBuilder.append("COALESCE(step, 0), ");
            queryBuilder.append("COALESCE(calories, 0), ");
            queryBuilder.append("COALESCE(distance, 0), ");
            queryBuilder.append("COALESCE(uptime, 0), ");
            queryBuilder.append("COALESCE(date, ''), ");
            queryBuilder.append("COALESCE(profil_id, ''), ");
            queryBuilder.append("COALESCE(timestamp, 0), ");
            queryBuilder.append("COALESCE(device, '') ");
            queryBuilder.append("FROM pedometer ");
            queryBuilder.append("WHERE profil_id = ? ");
            queryBuilder.append("AND step > 0 ");
            // Rows whose dates parse to the same second form one group, so duplicate readings at
            // one instant come back once, with SQLite choosing which row's values appear.
            queryBuilder.append("GROUP BY strftime('%Y-%m-%d %H:%M:%S', date) ");
            // Sorting on the parsed time rather than the raw text keeps newest first by actual
            // time.
            queryBuilder.append("ORDER BY strftime('%Y-%m-%d %H:%M:%S', date) DESC ");

            // requete sur la db
            cursor = databasePedo.rawQuery(queryBuilder.toString(), new String[]{currentUser.getIdUser()});
            if (cursor.moveToFirst()) {
                ArrayList<MTPedometer> pedometers = new ArrayList<>();
                listPedometers = pedometers;

                do {
                    MTPedometer pedometer = new MTPedometer();

                    // id
                    pedometer.setIdPedometer(cursor.getString(0));

                    // step
                    pedometer.setStep(cursor.getInt(1));

                    // calories
                    pedometer.setCalories(cursor.getDouble(2));

                    // distance
                    pedometer.setDistance(cursor.getDouble(3));

                    // uptime
                    pedometer.setUptime(cursor.getDouble(4));

                    // date
                    String date = cursor.getString(5);
                    date = QueriesLibrary.getSQLFormattedDate(date, false);
                    pedometer.setDate(date);

                    // userId
                    pedometer.setIdUser(cursor.getString(6));

                    // device
                    pedometer.getDevice().setDeviceName(cursor.getString(8));

                    pedometers.add(pedometer);
                } while (cursor.moveToNext());
            }
        }
        catch (SQLException e) {
            Log.v("MTPedometerDAO", "error while getting pedometer for user : " + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }
            MTUtils.baseIsLocked = false;
        }

        return listPedometers;
    }

    // get pedometer with idUser and timestamp
    public static ArrayList<MTPedometer> getPedometersForUserWithTimestamp(Context context, MTUser currentUser, double timestamp) {
        // tester si le user est bien connecte
        if (currentUser == null) return null;

        // init des variables
        ArrayList<MTPedometer> listPedometers = null;
        // Returns the user's raw rows whose timestamp is at least the given value, newest first;
        // id, step, calories, distance, uptime, date and user id are copied, and null means no
        // user, no rows or a failed query.
        QueriesLibrary sqliteHelper = null;
        Cursor cursor = null;

        // recup les donnes pedus
        long sleepTime = 100;

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            SQLiteDatabase databasePedo = sqliteHelper.getReadableDatabase();

            StringBuilder queryBuilder = new StringBuilder();

            // requete sur la database
            queryBuilder.append("SELECT ");
            queryBuilder.append("COALESCE(id_pedometer, ''), ");
            queryBuilder.append("step, ");
            queryBuilder.append("calories, ");
            queryBuilder.append("distance, ");
            queryBuilder.append("uptime, ");
            queryBuilder.append("COALESCE(date, ''), ");
            queryBuilder.append("COALESCE(profil_id, ''), ");
            queryBuilder.append("timestamp ");
            queryBuilder.append("FROM pedometer ");
            queryBuilder.append("WHERE profil_id = ? ");
            // Inclusive lower bound: a row stamped exactly at the given timestamp is returned.
            queryBuilder.append("AND timestamp >= ? ");
            queryBuilder.append("ORDER BY timestamp DESC");

            // requete sur la db
            cursor = databasePedo.rawQuery(
                    queryBuilder.toString(), new String[]{
                            currentUser.getIdUser(),
                            String.valueOf(timestamp)
                    });

            if (cursor.moveToFirst()) {
                ArrayList<MTPedometer> pedometers = new ArrayList<>();
                listPedometers = pedometers;

                do {
                    MTPedometer pedometer = new MTPedometer();

                    // id
                    pedometer.setIdPedometer(cursor.getString(0));

                    // step
                    pedometer.setStep(cursor.getInt(1));

                    // calories
                    pedometer.setCalories(cursor.getDouble(2));

                    // distance
                    pedometer.setDistance(cursor.getDouble(3));

                    // uptime
                    pedometer.setUptime(cursor.getDouble(4));

                    // date
                    String date = cursor.getString(5);
                    // Same false conversion as the other raw-table readers.
                    date = QueriesLibrary.getSQLFormattedDate(date, false);
                    pedometer.setDate(date);

                    // userId
                    pedometer.setIdUser(cursor.getString(6));

                    pedometers.add(pedometer);
                } while (cursor.moveToNext());
            }
        }
        catch (SQLException e) {
            Log.v("MTPedometerDAO", "error while getting pedometer for user : " + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }
            MTUtils.baseIsLocked = false;
        }

        return listPedometers;
    }

    ////////////////////////
    // INSERT && UPDATE   //
    ////////////////////////
    public static void addPedometer(Context context, MTPedometer pedometer) {
        // init la db
        QueriesLibrary sqliteHelper = null;
        // Inserts a single pedometer row, device name included, and returns nothing; callers learn
        // of a failure only from the log.
        SQLException err = null;

        // recup les donnes pedus
        long sleepTime = 100;
        // SystemClock.sleep ignores interrupts, so unlike the readers this wait loop needs no
        // catch; it still polls every 100 ms.
        while (MTUtils.baseIsLocked) {
            SystemClock.sleep(sleepTime);
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            // A writable database is needed for the INSERT and the transaction statements.
            SQLiteDatabase databasePedo = sqliteHelper.getWritableDatabase();

            // BEGIN and COMMIT wrap the single insert, and COMMIT runs only if the insert
            // succeeded. SQL errors are logged and rolled back, not rethrown.
            databasePedo.execSQL("BEGIN;");

            StringBuilder queryBuilder = new StringBuilder();

            queryBuilder.append("INSERT INTO pedometer ( ");
            queryBuilder.append("id_pedometer, ");
            queryBuilder.append("step, ");
            queryBuilder.append("calories, ");
            queryBuilder.append("distance, ");
            queryBuilder.append("uptime, ");
            queryBuilder.append("date, ");
            queryBuilder.append("profil_id, ");
            queryBuilder.append("timestamp, ");
            queryBuilder.append("device ");
            // Plain INSERT: if the table has a key the new row clashes with, the insert fails with
            // SQLException instead of replacing the row as savePedometers does.
            queryBuilder.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ");

            // id pedometer
            String idPedus = pedometer.getIdPedometer();

            // device
            String datasDevice = "";
            // A null device is stored as empty text.
            if (pedometer.getDevice() != null) {
                datasDevice = pedometer.getDevice().getDeviceName();
            }

            // step
            Integer steps = pedometer.getStep();

            // calories
            double calories = pedometer.getCalories();

            // distance
            double distance = pedometer.getDistance();

            // uptime
            double uptime = pedometer.getUptime();

            // date
            String pedometerDate = pedometer.getDate();
            // true converts the model date into the stored form that the readers later convert
            // back with false.
            pedometerDate = QueriesLibrary.getSQLFormattedDate(pedometerDate, true);

            // profil id
            String idUser = pedometer.getIdUser();

            // timestamp
            String timestamp = String.valueOf(MTUtils.getTimestamp(pedometer.getDate()));

            // variable pour la requete
            String[] query = new String[9];
            // Slot order must match the column list, with device last at index 8; the timestamp in
            // slot 7 is derived from the model's unconverted date string, while slot 5 holds the
            // converted one.
            query[0] = idPedus;
            query[1] = String.valueOf(steps);
            query[2] = String.valueOf(calories);
            query[3] = String.valueOf(distance);
            query[4] = String.valueOf(uptime);
            query[5] = pedometerDate;
            query[6] = idUser;
            query[7] = timestamp;
            query[8] = datasDevice;

            // requete sur la db
            databasePedo.execSQL(queryBuilder.toString(), query);
            databasePedo.execSQL("COMMIT");
        }
        catch (SQLException e) {
            err = e;
            Log.v("MTPedometerDAO", "error while saving pedometers : " + err);
            try {
                // Any exception from the rollback itself is logged so that the finally block still
                // closes the helper and clears the flag.
                sqliteHelper.getWritableDatabase().execSQL("ROLLBACK");
            }
            catch (Exception exc) {
                Log.e("WellnessCoach", "exception", exc);
            }
        }
        finally {
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }
            MTUtils.baseIsLocked = false;
        }

    }

    /**
     * Gives owners to unowned readings: for each reading in dbPedometers, every hourly maximum of
     * profile "0" whose day equals that reading's date gets the reading's user id and is added to
     * the result. Returns an empty list, never null, and writes nothing to the database.
     */
    public static ArrayList<MTPedometer> addUserIdInPedometersDatas(Context context, ArrayList<MTPedometer> dbPedometers) {
        // init variables
        ArrayList<MTPedometer> pedometers = new ArrayList<>();

        // case where no pedometers was returned
        if (dbPedometers == null || dbPedometers.size() <= 0) {
            // Empty or null input returns an empty list without touching the database.
            return pedometers;
        }

        // get form with no idUser
        ArrayList<MTPedometer> formsMaxHourWithNoIdUser = getFormsMaxHourWithIdUser(context, "0");
        SimpleDateFormat sdfDateEn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // finish the function if no data to deal with
        if (formsMaxHourWithNoIdUser == null || formsMaxHourWithNoIdUser.size() <= 0) {
            // No unowned rows leaves nothing to assign.
            return pedometers;
        }

        // Every reading is compared with every hourly row, so 30 readings against 200 hourly rows
        // make 6000 comparisons.
        for (MTPedometer pedometerDBToSave : dbPedometers) {
            for (MTPedometer pedometerWithNoUserId : formsMaxHourWithNoIdUser) {

                Date dateEn = null;
                // Each hourly row's date is parsed as dd-MMM-yyyy HH:mm:ss with English month
                // abbreviations; one that does not parse leaves dateEn null, is logged and matches
                // nothing.
                SimpleDateFormat sdfDateFr = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

                String dateTestString;

                try {
                    dateEn = sdfDateFr.parse(pedometerWithNoUserId.getDate());
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }

                if (dateEn != null) {
                    // After parsing String dateString containing English Date into Java Date
                    SimpleDateFormat sdfDateSql = new SimpleDateFormat("yyyy-MM-dd");
                    // Reduced to yyyy-MM-dd so that the hour is dropped and the test compares
                    // whole days.
                    dateTestString = sdfDateSql.format(dateEn);

                    // The reading's date must be plain yyyy-MM-dd text for contentEquals to match;
                    // a date with a time part never equals the day string.
                    if (pedometerDBToSave.getDate().contentEquals(dateTestString)) {
                        // The unowned object is changed in place; when several readings share its
                        // day it is added once per match and keeps the id of the last one.
                        pedometerWithNoUserId.setIdUser(pedometerDBToSave.getIdUser());
                        pedometers.add(pedometerWithNoUserId);
                    }
                }
            }
        }

        return pedometers;
    }

    /**
     * Stores a whole list in one transaction with INSERT OR REPLACE, without the device column,
     * keeping each pedometer's own user id.
     */
    public static void savePedometers(Context context, ArrayList<MTPedometer> listPedometers) {
        // init la db
        QueriesLibrary sqliteHelper = null;
        SQLException err = null;

        // recup les donnés bd
        long sleepTime = 100;
        // Same interrupt-ignoring 100 ms polling as addPedometer.
        while (MTUtils.baseIsLocked) {
            SystemClock.sleep(sleepTime);
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            SQLiteDatabase databasePedo = sqliteHelper.getWritableDatabase();

            databasePedo.execSQL("BEGIN;");

            StringBuilder queryBuilder = new StringBuilder();

            // OR REPLACE deletes any existing row that clashes with a unique key of the new row
            // and then inserts, so saving a row with the same key again overwrites it instead of
            // failing.
            queryBuilder.append("INSERT OR REPLACE INTO pedometer ( ");
            queryBuilder.append("id_pedometer, ");
            queryBuilder.append("step, ");
            queryBuilder.append("calories, ");
            queryBuilder.append("distance, ");
            queryBuilder.append("uptime, ");
            queryBuilder.append("date, ");
            queryBuilder.append("profil_id, ");
            queryBuilder.append("timestamp ");
            // Eight columns and eight placeholders; device is not part of this statement.
            queryBuilder.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?) ");

            // parcourir la liste pour chaque ligne
            for (MTPedometer pedometer : listPedometers) {
                // id pedometer
                String idPedus = pedometer.getIdPedometer();

                // step
                Integer steps = pedometer.getStep();

                // calories
                double calories = pedometer.getCalories();

                // distance
                double distance = pedometer.getDistance();

                // uptime
                double uptime = pedometer.getUptime();

                // date
                String pedometerDate = pedometer.getDate();
                // Converted with true as in addPedometer; the timestamp below still comes from the
                // unconverted date.
                pedometerDate = QueriesLibrary.getSQLFormattedDate(pedometerDate, true);

                // profil id
                String idUser = pedometer.getIdUser();

                // timestamp
                String timestamp = String.valueOf(MTUtils.getTimestamp(pedometer.getDate()));

                // variable pour la requete
                String[] query = new String[8];
                // The SQL text is the same for every row; only these bound values change per
                // pedometer.
                query[0] = idPedus;
                query[1] = String.valueOf(steps);
                query[2] = String.valueOf(calories);
                query[3] = String.valueOf(distance);
                query[4] = String.valueOf(uptime);
                query[5] = pedometerDate;
                query[6] = idUser;
                query[7] = timestamp;

                // requete sur la db
                databasePedo.execSQL(queryBuilder.toString(), query);
            }

            // COMMIT runs once after the loop, so all rows become visible together; an
            // SQLException inside the loop jumps past it to the catch.
            databasePedo.execSQL("COMMIT");
        }
        catch (SQLException e) {
            err = e;
            Log.v("MTPedometerDAO", "error while saving pedometers : " + err);
        }
        finally {
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Same upsert as the overload above, but every row is stored under newUser's id whatever
     * idUser each pedometer holds, so the whole batch ends up owned by that one profile.
     */
    public static void savePedometers(Context context, ArrayList<MTPedometer> listPedometers, MTUser newUser) {
        // init la db
        QueriesLibrary sqliteHelper = null;
        SQLException err = null;

        // recup les donnés bd
        long sleepTime = 100;
        while (MTUtils.baseIsLocked) {
            SystemClock.sleep(sleepTime);
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            // Writable database for the BEGIN, the inserts and the COMMIT.
            SQLiteDatabase databasePedo = sqliteHelper.getWritableDatabase();

            databasePedo.execSQL("BEGIN;");

            StringBuilder queryBuilder = new StringBuilder();

            queryBuilder.append("INSERT OR REPLACE INTO pedometer ( ");
            queryBuilder.append("id_pedometer, ");
            queryBuilder.append("step, ");
            queryBuilder.append("calories, ");
            queryBuilder.append("distance, ");
            queryBuilder.append("uptime, ");
            queryBuilder.append("date, ");
            queryBuilder.append("profil_id, ");
            queryBuilder.append("timestamp ");
            queryBuilder.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?) ");

            // parcourir la liste pour chaque ligne
            for (MTPedometer pedometer : listPedometers) {
                // id pedometer
                String idPedus = pedometer.getIdPedometer();

                // step
                Integer steps = pedometer.getStep();

                // calories
                double calories = pedometer.getCalories();

                // distance
                double distance = pedometer.getDistance();

                // uptime
                double uptime = pedometer.getUptime();

                // date
                String pedometerDate = pedometer.getDate();
                pedometerDate = QueriesLibrary.getSQLFormattedDate(pedometerDate, true);

                // profil id
                String idUser = newUser.getIdUser();

                // timestamp
                String timestamp = String.valueOf(MTUtils.getTimestamp(pedometer.getDate()));

                // variable pour la requete
                String[] query = new String[8];
                query[0] = idPedus;
                query[1] = String.valueOf(steps);
                query[2] = String.valueOf(calories);
                query[3] = String.valueOf(distance);
                query[4] = String.valueOf(uptime);
                query[5] = pedometerDate;
                // newUser's id takes the place of each pedometer's own user id here.
                query[6] = idUser;
                query[7] = timestamp;

                // requete sur la db
                databasePedo.execSQL(queryBuilder.toString(), query);
            }

            // One COMMIT after the loop, as in the other overload.
            databasePedo.execSQL("COMMIT");
        }
        catch (SQLException e) {
            err = e;
            Log.v("MTPedometerDAO", "error while saving pedometers : " + err);
        }
        finally {
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    // patchPedometers
    public static void patchPedometers(Context context) {
        // init variables
        QueriesLibrary databaseAccessOld = null;
        // Copies every row of the database opened with QueriesLibrary.DB_NAME_OLD into the current
        // database: reads them all with COALESCE defaults and no user filter, then hands the list
        // to savePedometers.
        ArrayList<MTPedometer> listPedometersFromOldDb = null;
        Cursor cursor = null;

        // recup les donnes pedus
        long sleepTime = 100;

        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        try {
            MTUtils.lockBase();

            // open the db
            databaseAccessOld = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
            SQLiteDatabase databasePedo = databaseAccessOld.getReadableDatabase();

            StringBuilder queryBuilder = new StringBuilder();

            // requete sur la table
            queryBuilder.append("SELECT ");
            queryBuilder.append("COALESCE(id_pedometer, ''), ");
            queryBuilder.append("COALESCE(step, 0), ");
            queryBuilder.append("COALESCE(calories, 0), ");
            queryBuilder.append("COALESCE(distance, 0), ");
            queryBuilder.append("COALESCE(uptime, 0), ");
            queryBuilder.append("COALESCE(date, ''), ");
            queryBuilder.append("COALESCE(profil_id, ''), ");
            queryBuilder.append("COALESCE(timestamp, 0), ");
            queryBuilder.append("COALESCE(device, '') ");
            queryBuilder.append("FROM pedometer ");

            // requete sur la db
            cursor = databasePedo.rawQuery(queryBuilder.toString(), null);
            if (cursor.moveToFirst()) {
                ArrayList<MTPedometer> pedometers = new ArrayList<>();
                listPedometersFromOldDb = pedometers;

                do {
                    MTPedometer pedometer = new MTPedometer();

                    // id
                    pedometer.setIdPedometer(cursor.getString(0));

                    // step
                    pedometer.setStep(cursor.getInt(1));

                    // calories
                    pedometer.setCalories(cursor.getDouble(2));

                    // distance
                    pedometer.setDistance(cursor.getDouble(3));

                    // uptime
                    pedometer.setUptime(cursor.getDouble(4));

                    // date
                    String date = cursor.getString(5);
                    // Converted with false here and converted again with true inside
                    // savePedometers, the same pair of steps used for rows of the current
                    // database.
                    date = QueriesLibrary.getSQLFormattedDate(date, false);
                    pedometer.setDate(date);

                    // userId
                    pedometer.setIdUser(cursor.getString(6));

                    // device
                    pedometer.getDevice().setDeviceName(cursor.getString(8));

                    pedometers.add(pedometer);
                } while (cursor.moveToNext());
            }
        }
        catch (SQLException e) {
            Log.v("MTPedometerDAO", "error while getting pedometer for user : " + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (databaseAccessOld != null) {
                try {
                    databaseAccessOld.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }
            // Clearing the flag before the save matters: savePedometers polls this same flag and
            // would keep sleeping until it is false.
            MTUtils.baseIsLocked = false;
        }

        // save it into new db
        if (listPedometersFromOldDb != null && listPedometersFromOldDb.size() > 0) {
            // Runs only when the read produced rows; savePedometers waits and calls
            // MTUtils.lockBase again for the write.
            savePedometers(context, listPedometersFromOldDb);
        }
    }


    ////////////////////////
    // Suppression        //
    ////////////////////////
    public static void deletePedometer(Context context, MTPedometer pedometer) {
        // init la db
        QueriesLibrary sqliteHelper = null;
        // Deletes the row whose id_pedometer equals the pedometer's id; no transaction is opened,
        // and an id with no matching row deletes nothing.
        SQLException err = null;

        // recup les donnés bd
        long sleepTime = 100;
        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            SQLiteDatabase databasePedo = sqliteHelper.getReadableDatabase();

            // requete sur la db
            databasePedo.execSQL("DELETE FROM pedometer WHERE id_pedometer = ?", new String[]{
                    pedometer.getIdPedometer()
            });
        }
        catch (SQLException e) {
            err = e;
            Log.v("MTPedometerDAO", "error while deleting pedometer : " + err);
        }
        finally {
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    // deletePedometerWithNoUser
    public static void deletePedometerWithNoUser(Context context) {
        // init la db
        QueriesLibrary sqliteHelper = null;
        // Removes every row whose profil_id is '0', the same marker that
        // addUserIdInPedometersDatas reads through getFormsMaxHourWithIdUser.
        SQLException err = null;

        // recup les donnés bd
        long sleepTime = 100;
        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            SQLiteDatabase databasePedo = sqliteHelper.getReadableDatabase();

            // requete sur la db
            databasePedo.execSQL("DELETE FROM pedometer WHERE profil_id = '0'");
        }
        catch (SQLException e) {
            err = e;
            Log.v("MTPedometerDAO", "error while deleting pedometer : " + err);
        }
        finally {
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Deletes the given pedometers one statement at a time with no transaction, so if one delete
     * throws SQLException the loop stops and the rows deleted before it stay deleted.
     */
    public static void deletePedometers(Context context, ArrayList<MTPedometer> pedometers) {
        // init la db
        QueriesLibrary sqliteHelper = null;
        SQLException err = null;

        // recup les donnés bd
        long sleepTime = 100;
        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        try {
            MTUtils.lockBase();

            // open the db
            sqliteHelper = new QueriesLibrary(context);
            SQLiteDatabase databasePedo = sqliteHelper.getReadableDatabase();

            // requete sur la db
            for (MTPedometer pedometer : pedometers) {
                // Each id is bound as a parameter; a pedometer listed twice just deletes nothing
                // the second time.
                databasePedo.execSQL("DELETE FROM pedometer WHERE id_pedometer = ?", new String[]{
                        pedometer.getIdPedometer()
                });
            }
        }
        catch (SQLException e) {
            err = e;
            Log.v("MTPedometerDAO", "error while deleting pedometer : " + err);
        }
        finally {
            if (sqliteHelper != null) {
                try {
                    sqliteHelper.close();
                }
                catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
            }
            // Cleared in finally like every other method, so the next caller's wait loop can end.
            MTUtils.baseIsLocked = false;
        }
    }
}
