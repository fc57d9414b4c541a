/*
 * Stores and reads body-weight measurements for user profiles in the app's SQLite database. It
 * covers single and batch inserts into the weight table, lookups by profile and by timestamp,
 * deletes, chart series built from the weight_day, weight_month and weight_year tables, a profile
 * match by weight, and a copy of rows from an older database file. Each database method waits in
 * 100 ms steps while the shared MTUtils.baseIsLocked flag is set, then calls MTUtils.lockBase and
 * opens a new QueriesLibrary; its finally block closes that helper and sets the flag back to
 * false. An SQLException is caught and logged, so callers get whatever result was built so far:
 * null, an empty or partial list, or false.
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
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * All members are static; nothing is kept between calls except what MTUtils and the database hold.
 */
public class MTWeightDAO {

    /**
     * Graph entry types for getWeightsForChartWithIdUser: 0 to 4 chart one column, 5 and 6 chart
     * two columns at once, and any other value is charted as plain weight through the switch's
     * default branch.
     */
    public static final int TYPE_WEIGHT = 0;
    public static final int TYPE_FATMASS = 1;
    public static final int TYPE_BONEMASS = 2;
    public static final int TYPE_BODYWATER = 3;
    public static final int TYPE_MUSCLE = 4;
    public static final int TYPE_MUSCLE_BODYWATER = 5;
    public static final int TYPE_FATMASS_MUSCLE = 6;

    /**
     * Enregistrer une nouvelle pesée
     */

    public static void addWeight(Context context, MTWeight weight) {

        // Inserts one measurement inside its own transaction; unlike saveWeights this is a plain
        // INSERT, not INSERT OR REPLACE.
        QueriesLibrary queriesLibrary = null;

        // SystemClock.sleep does not throw InterruptedException, so this wait needs no try block,
        // unlike the Thread.sleep loops in the read methods.
        while(MTUtils.baseIsLocked){
            SystemClock.sleep(100);
        }

        MTUtils.lockBase();

        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getWritableDatabase();

            // BEGIN and COMMIT are sent as plain SQL statements around the single insert.
            db.execSQL("BEGIN;");

            String query = "INSERT INTO weight ( ";
            query += "id_weight, ";
            query += "weight, ";
            query += "muscle, ";
            query += "fatMass, ";
            query += "boneMass, ";
            query += "bodywater, ";
            query += "date, ";
            query += "profil_id, ";
            query += "timestamp, ";
            query += "device ";
            query += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            // Muscle, fat mass, bone mass and body water are each bound only when muscle is above
            // zero; with muscle at 0 all four go in as NULL and only the weight column carries a
            // value.
            String weightMuscle = weight.getMuscle() > 0 ? String.valueOf(weight.getMuscle()) : null;
            String weightFatMass = weight.getMuscle() > 0 ? String.valueOf(weight.getFatMass()) : null;
            String weightBoneMass = weight.getMuscle() > 0 ? String.valueOf(weight.getBoneMass()) : null;
            String weightBodyWater = weight.getMuscle() > 0 ? String.valueOf(weight.getBodyWater()) : null;

            // The ten values follow the column order above; the timestamp is computed from the
            // same date that fills the date column, and a measurement without a device object
            // stores an empty device name.
            db.execSQL(query,
                    new String[]{
                            weight.getIdWeight(),
                            String.valueOf(weight.getWeight()),
                            weightMuscle,
                            weightFatMass,
                            weightBoneMass,
                            weightBodyWater,
                            QueriesLibrary.getSQLFormattedDate(weight.getDate(), true),
                            weight.getIdUser(),
                            String.valueOf(MTUtils.getTimestamp(weight.getDate())),
                            weight.getDevice() != null ? weight.getDevice().getDeviceName() : ""
                    });

            db.execSQL("COMMIT");

        } catch (SQLException e) {
            Log.v("MTWeightDAO","error while saving weights : "+e);
        } finally {
            if (queriesLibrary != null){
                try {
                    queriesLibrary.close();
                } catch (Exception e){
                    Log.e("WellnessCoach","exception", e);
                }
            }

            // Clearing the flag in finally releases it even when the insert fails, so later
            // callers do not stay in their wait loops.
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Builds one page of chart points for the profile. The period bounds come from
     * MTUtils.getTimestampsWithPeriod for the date type and page, the rows come from a table
     * picked by that date type, and each value is converted with
     * MTUnitUtils.recoverValueByStandartUnit. Returns null only for a null user; otherwise it
     * returns a result whose data list may be empty.
     */
    public static MTDatasForGraphResult getWeightsForChartWithIdUser(MTMainActivity context, MTUser user, int graphEntryType, String dateType, long pageTimestamp){
        if (user==null)
            return null;

        ArrayList<MTDataForGraph> weights = new ArrayList<>();

        // Stays 0 when the profile has no weight target.
        int target = 0;

        // Expected to hold exactly two values, start and end in milliseconds; any other shape
        // skips the query and leaves the list empty.
        ArrayList<Long> timestamps = MTUtils.getTimestampsWithPeriod(dateType, 0, pageTimestamp);

        QueriesLibrary queriesLibrary = null;

        while(MTUtils.baseIsLocked){
            // An interrupt is only logged and the loop keeps waiting for the flag.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            if (timestamps!=null && timestamps.size()==2){

                Cursor cursor;

                Date startDate = new Date(timestamps.get(0));
                Date endDate = new Date(timestamps.get(1));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));
                String startDateString = sdf.format(startDate);
                String endDateString = sdf.format(endDate);

                String tableName;
                // "All" reads yearly rows, "Year" monthly rows, and any other date type daily
                // rows, so longer periods are drawn from fewer rows.
                if ( dateType.contentEquals("All")){
                    tableName = "weight_year";
                }
                else if (dateType.contentEquals("Year")){
                    tableName = "weight_month";
                }
                else {
                    tableName = "weight_day";
                }

                String query = "";
                String options = "";
                String columns = "";

                // columns lists the value columns placed after date_view, and options drops rows
                // where any charted value is NULL or not above zero; because of that filter, a
                // COALESCE fallback of 0 never reaches the chart.
                switch (graphEntryType){
                    case TYPE_WEIGHT :
                    default :
                        columns = "COALESCE(weight, 0) ";
                        options = "AND weight > 0.0 ";
                        break;

                    case TYPE_FATMASS :
                        columns = "COALESCE(fatMass, 0) ";
                        options = "AND fatMass > 0.0 ";
                        break;

                    case TYPE_BONEMASS :
                        columns = "COALESCE(boneMass, 0) ";
                        options = "AND boneMass > 0.0 ";
                        break;

                    case TYPE_MUSCLE :
                        columns = "COALESCE(muscle, 0) ";
                        options = "AND muscle > 0.0 ";
                        break;

                    case TYPE_BODYWATER :
                        columns = "COALESCE(bodyWater, 0) ";
                        options = "AND bodyWater > 0.0 ";
                        break;

                    case TYPE_MUSCLE_BODYWATER :
                        columns = "COALESCE(muscle, 0), COALESCE(bodyWater, 0) ";
                        options = "AND muscle > 0.0 ";
                        options += "AND bodyWater > 0.0 ";
                        break;

                    case TYPE_FATMASS_MUSCLE :
                        columns = "COALESCE(fatMass, 0), COALESCE(muscle, 0) ";
                        options = "AND fatMass > 0.0 ";
                        options += "AND muscle > 0.0 ";
                        break;

                }

                // Column 0 is always date_view (empty string when NULL), followed by one or two
                // value columns.
                query += "SELECT ";
                query += "COALESCE(date_view, ''), ";
                query += columns;
                query += "FROM " + tableName + " ";
                query += "WHERE profil_id = ? ";

                // When start equals end, no date filter is added and every row of the profile is
                // returned. Otherwise the lower bound moves back to the latest date_view before
                // the start and the upper bound forward to the earliest date_view after the end,
                // each falling back to the window edge. With rows on days 3, 8 and 15 and a window
                // from day 5 to day 12, days 3, 8 and 15 are returned. The neighbour subqueries
                // ignore the value filter, so a neighbour lacking the charted value is dropped
                // without a replacement.
                if (!timestamps.get(0).equals(timestamps.get(1))) {
                    query += "AND date_view >= COALESCE((";
                    query += "SELECT MAX(date_view) ";
                    query += "FROM " + tableName + " ";
                    query += "WHERE profil_id = ? ";
                    query += "AND date_view < ?), ?) ";
                    query += "AND date_view <= COALESCE((";
                    query += "SELECT MIN(date_view) ";
                    query += "FROM " + tableName + " ";
                    query += "WHERE profil_id = ? ";
                    query += "AND date_view > ?), ?) ";
                }

                if (options!=null && options.length()>0){
                    query += options;
                }

                query += "ORDER BY date_view ASC;";

                // Arguments must match the placeholders built above: one id for the unfiltered
                // query, or seven values in the order id, id, start, start, id, end, end.
                if (timestamps.get(0).equals(timestamps.get(1))){
                    cursor = db.rawQuery(query,new String[]{user.getIdUser()});
                }
                else {

                    cursor = db.rawQuery(query,new String[]{user.getIdUser(), user.getIdUser(), startDateString, startDateString, user.getIdUser(), endDateString, endDateString});
                }

                    if (cursor.moveToFirst()) {

                        do {
                            String dateForEntry = cursor.getString(0);
                            double unit1 = cursor.getDouble(1);
                            double unit2 = 0.0;

                            // Second value only exists for the combined graph types
                            if (cursor.getColumnCount() > 2) {
                                unit2 = cursor.getDouble(2);
                            }

                            MTDataForGraph graphEntry = new MTDataForGraph();

                            // Both values go through the "Weight" conversion whatever graph type
                            // is charted; for single-value types value2 is the conversion of 0.0.
                            double convertedValue1 = MTUnitUtils.recoverValueByStandartUnit(context, "Weight", unit1);
                            double convertedValue2 = MTUnitUtils.recoverValueByStandartUnit(context, "Weight", unit2);
                            graphEntry.setValue1(convertedValue1);
                            graphEntry.setValue2(convertedValue2);

                            graphEntry.setDate(dateForEntry);
                            weights.add(graphEntry);

                        }
                        while (cursor.moveToNext());
                    }

                if(cursor!=null)
                    cursor.close();

            }

        } catch (SQLException e) {
            Log.v("MTWeightDAO","error while getWeightsForChartWithIdUser : "+e);
        } finally {

            if (queriesLibrary != null){
                try {
                    queriesLibrary.close();
                } catch (Exception e){
                    Log.e("WellnessCoach","exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }

        // Runs after the finally block has cleared the lock flag; the first target's value is
        // truncated to an int, so 72.8 becomes 72.
        ArrayList<MTTarget> targets = MTTargetDAO.getTargetsForUser(context, user, "Weight");
        if (targets!=null && targets.size()>0)
            target = (int) targets.get(0).getValue();

        // Display strings use day/month/year order. If timestamps is null or has fewer than two
        // entries, the get or format call throws and the catch leaves both strings empty.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(context));
        String startDateString = "";
        String endDateString = "";

        try {
            startDateString = sdf.format(timestamps.get(0));
            endDateString = sdf.format(timestamps.get(1));
        }
        catch (Exception e){
            startDateString = "";
            endDateString = "";
            Log.e("WellnessCoach","exception", e);
        }

        MTDatasForGraphResult datasForGraphResult = new MTDatasForGraphResult();
        datasForGraphResult.setStartDateString(startDateString);
        datasForGraphResult.setEndDateString(endDateString);

        datasForGraphResult.setTarget(target);
        datasForGraphResult.setDatas(weights);

        return datasForGraphResult;
    }

    /**
     * Returns every measurement of the profile, newest timestamp first, or null when the profile
     * has none, because the list is only created on the first row. The stored timestamp column is
     * selected but not read into the model.
     */
    public static ArrayList<MTWeight> getWeightForUser(Context context, MTUser user){

        if (user==null){
            return null;
        }

        ArrayList<MTWeight> weights = null;

        QueriesLibrary queriesLibrary = null;

        while(MTUtils.baseIsLocked){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";
            query += "COALESCE(id_weight, ''), ";
            query += "weight, ";
            query += "muscle, ";
            query += "fatMass, ";
            query += "boneMass, ";
            query += "bodyWater, ";
            query += "COALESCE(date, ''), ";
            query += "COALESCE(profil_id, ''), ";
            query += "timestamp, ";
            query += "COALESCE(device, '') ";
            query += "FROM weight ";
            query += "WHERE profil_id = ?";
            query += "ORDER BY timestamp DESC";

            Cursor cursor = db.rawQuery(query,new String[]{user.getIdUser()});

            if (cursor.moveToFirst()) {
                weights = new ArrayList<MTWeight>();

                do {
                    MTWeight weight = new MTWeight();
                    weight.setIdWeight(cursor.getString(0));
                    weight.setWeight(cursor.getDouble(1));
                    weight.setMuscle(cursor.getDouble(2));
                    weight.setFatMass(cursor.getDouble(3));
                    weight.setBoneMass(cursor.getDouble(4));
                    weight.setBodyWater(cursor.getDouble(5));
                    // The date is read back through getSQLFormattedDate with false, the opposite
                    // flag to the one used when writing.
                    weight.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                    weight.setIdUser(cursor.getString(7));
                    // The device name goes into the MTWeight's existing device object; an empty
                    // string stands for a row stored without a device.
                    weight.getDevice().setDeviceName(cursor.getString(9));

                        weights.add(weight);
                }
                while (cursor.moveToNext());
            }

            if(cursor!=null)
                cursor.close();

        } catch (SQLException e) {
            Log.v("MTWeightDAO","error while getting weights for user : "+e);
        } finally {
            if (queriesLibrary != null){
                try {
                    queriesLibrary.close();
                } catch (Exception e){
                    Log.e("WellnessCoach","exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }

        return weights;
    }

    /**
     * Same mapping as getWeightForUser, limited to rows whose timestamp is at or above the given
     * value and without the device column; it also returns null when nothing matches.
     */
    public static ArrayList<MTWeight> getWeightsForUserWithTimestamp(Context context, MTUser user, double timestamp){

        if (user==null){
            return null;
        }

        ArrayList<MTWeight> weights = null;

        QueriesLibrary queriesLibrary = null;

        while(MTUtils.baseIsLocked){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";
            query += "COALESCE(id_weight, ''), ";
            query += "weight, ";
            query += "muscle, ";
            query += "fatMass, ";
            query += "boneMass, ";
            query += "bodyWater, ";
            query += "COALESCE(date, ''), ";
            query += "COALESCE(profil_id, ''), ";
            query += "timestamp ";
            query += "FROM weight ";
            query += "WHERE profil_id = ?";
            query += "AND timestamp >= ? ";
            query += "ORDER BY timestamp DESC";

            // The lower timestamp bound is passed as the text that String.valueOf produces for the
            // double.
            Cursor cursor = db.rawQuery(query,new String[]{user.getIdUser(), String.valueOf(timestamp)});

            if (cursor.moveToFirst()) {
                weights = new ArrayList<MTWeight>();

                do {
                    MTWeight weight = new MTWeight();
                    weight.setIdWeight(cursor.getString(0));
                    weight.setWeight(cursor.getDouble(1));
                    weight.setMuscle(cursor.getDouble(2));
                    weight.setFatMass(cursor.getDouble(3));
                    weight.setBoneMass(cursor.getDouble(4));
                    weight.setBodyWater(cursor.getDouble(5));
                    weight.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                    weight.setIdUser(cursor.getString(7));

                    weights.add(weight);
                }
                while (cursor.moveToNext());
            }

            if(cursor!=null)
                cursor.close();

        } catch (SQLException e) {
            Log.v("MTWeightDAO","error while getting weight for user : "+e);
        } finally {

            if (queriesLibrary != null){
                try {
                    queriesLibrary.close();
                } catch (Exception e){
                    Log.e("WellnessCoach","exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }

        return weights;
    }

    /**
     * Reports whether the profile's daily weight on the latest date_view at or before stringDate
     * lies within 1 of currentWeight. For example, currentWeight 80.0 gives bounds 79.0 and 81.0,
     * so a latest daily value of 80.4 returns true and 82.0 returns false. Returns false for a
     * null user, when no row matches, or on SQLException.
     */
    public static boolean getWeightNoMoreWeightWithUserId(Context context, MTUser user, double currentWeight, String stringDate){

        if (user==null){
            return false;
        }

        boolean haveNoMoreWeight = false;

        QueriesLibrary queriesLibrary = null;

        while(MTUtils.baseIsLocked){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String tableName = "weight_day";

            String query = "SELECT ";
            query += "COALESCE(weight, 0) ";
            query += "FROM " + tableName + " ";
            query += "WHERE profil_id = ? AND ";
            query += "weight >= ? AND ";
            query += "weight <= ? AND ";
            // The subquery picks the latest date_view at or before stringDate; the outer query
            // then matches only rows of that exact day, so an in-range value on an earlier day
            // does not count.
            query += "date_view = COALESCE((";
            query += "SELECT date_view ";
            query += "FROM " + tableName + " ";
            query += "WHERE profil_id = ? AND date_view <= ? ";
            query += "ORDER BY date_view DESC ";
            query += "LIMIT 1";
            query += "), ?)";
            query += "ORDER BY date_view DESC ";
            query += "LIMIT 1";

            Cursor cursor  = db.rawQuery(query,new String[]{user.getIdUser(), String.valueOf(currentWeight -1),  String.valueOf(currentWeight +1), user.getIdUser(), stringDate, stringDate});

            // LIMIT 1 yields at most one row, so entering the loop body at all is what turns the
            // result true.
            if (cursor.moveToFirst()) {

                do {

                    haveNoMoreWeight = true;

                }
                while (cursor.moveToNext());
            }

            if(cursor!=null)
                cursor.close();

        } catch (SQLException e) {
            Log.v("MTWeightDAO","error while getting weights for user : "+e);
        } finally {

            if (queriesLibrary != null){
                try {
                    queriesLibrary.close();
                } catch (Exception e){
                    Log.e("WellnessCoach","exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }

        return haveNoMoreWeight;
    }

    /**
     * Supprimer une pesée
     */
    public static void deleteWeight(Context context, MTWeight weight) {

        // Removes the row with this id_weight; when no row matches, the statement succeeds and
        // nothing changes.
        QueriesLibrary queriesLibrary = null;

        while(MTUtils.baseIsLocked){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "DELETE FROM weight ";
            query += "WHERE id_weight = ?";

            db.execSQL(query, new String[]{ weight.getIdWeight() });

        } catch (SQLException e) {
            Log.v("MTWeightDAO","error while deleting weight : "+e);
        } finally {
            if (queriesLibrary != null){
                try {
                    queriesLibrary.close();
                } catch (Exception e){
                    Log.e("WellnessCoach","exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Supprimer les pesées qui ne sont rattachées à aucun profil
     */
    public static void deleteWeightWithNoUser(Context context) {

        QueriesLibrary queriesLibrary = null;

        while(MTUtils.baseIsLocked){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            // Only rows whose profil_id equals '0' are removed; rows with a NULL profil_id do not
            // satisfy the comparison and stay.
            db.execSQL("DELETE FROM weight WHERE profil_id = '0'");

        } catch (SQLException e) {
            Log.v("MTWeightDAO","error while deleting weight : "+e);
        } finally {
            if (queriesLibrary != null){
                try {
                    queriesLibrary.close();
                } catch (Exception e){
                    Log.e("WellnessCoach","exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Enregistrer plusieurs pesée
     */

    public static void saveWeights(Context context, ArrayList<MTWeight> weights) {

        // Batch counterpart of addWeight: all rows share one transaction and one statement string,
        // so an empty list opens and commits an empty transaction.
        QueriesLibrary queriesLibrary = null;

        while(MTUtils.baseIsLocked){
            SystemClock.sleep(100);
        }

        MTUtils.lockBase();

        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getWritableDatabase();

            db.execSQL("BEGIN;");

            // INSERT OR REPLACE deletes a row with a conflicting key and inserts the new one.
            // Device is in the column list, so a replaced row takes the device name of the new
            // weight rather than keeping its old value.
            String query = "INSERT OR REPLACE INTO weight ( ";
            query += "id_weight, ";
            query += "weight, ";
            query += "muscle, ";
            query += "fatMass, ";
            query += "boneMass, ";
            query += "bodywater, ";
            query += "date, ";
            query += "profil_id, ";
            query += "timestamp, ";
            query += "device ";
            query += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            for (MTWeight weight : weights) {
                // Same rule as addWeight: the four composition values are bound only when muscle
                // is above zero, otherwise NULL.
                String weightMuscle = weight.getMuscle() > 0 ? String.valueOf(weight.getMuscle()) : null;
                String weightFatMass = weight.getMuscle() > 0 ? String.valueOf(weight.getFatMass()) : null;
                String weightBoneMass = weight.getMuscle() > 0 ? String.valueOf(weight.getBoneMass()) : null;
                String weightBodyWater = weight.getMuscle() > 0 ? String.valueOf(weight.getBodyWater()) : null;

                db.execSQL(query,
                        new String[]{
                                weight.getIdWeight(),
                                String.valueOf(weight.getWeight()),
                                weightMuscle,
                                weightFatMass,
                                weightBoneMass,
                                weightBodyWater,
                                QueriesLibrary.getSQLFormattedDate(weight.getDate(), true),
                                weight.getIdUser(),
                                String.valueOf(MTUtils.getTimestamp(weight.getDate())),
                                weight.getDevice() != null ? weight.getDevice().getDeviceName() : ""
                        });
            }

            db.execSQL("COMMIT");

        } catch (SQLException e) {
            Log.v("MTWeightDAO","error while saving weights : "+e);
        } finally {
            if (queriesLibrary != null){
                try {
                    queriesLibrary.close();
                } catch (Exception e){
                    Log.e("WellnessCoach","exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Enregistrer plusieurs pesée pour le profil donné
     */

    public static void saveWeights(Context context, ArrayList<MTWeight> weights, MTUser user, boolean fromAutHisto) {

        // Every row is stored under the given user's id, whatever id the MTWeight itself carries.
        // As with the other saveWeights, an existing id_weight is replaced; device is not
        // written here.
        QueriesLibrary queriesLibrary = null;

        while(MTUtils.baseIsLocked){
            SystemClock.sleep(100);
        }

        MTUtils.lockBase();

        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getWritableDatabase();

            db.execSQL("BEGIN;");

            // Nine placeholders match this column list, which has no device column.
            String query = "INSERT OR REPLACE INTO weight ( ";
            query += "id_weight, ";
            query += "weight, ";
            query += "muscle, ";
            query += "fatMass, ";
            query += "boneMass, ";
            query += "bodywater, ";
            query += "date, ";
            query += "profil_id, ";
            query += "timestamp ";
            query += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ";


            for (MTWeight weight : weights){

                String weightMuscle = weight.getMuscle() > 0 ? String.valueOf(weight.getMuscle()) : null;
                String weightFatMass = weight.getMuscle() > 0 ? String.valueOf(weight.getFatMass()) : null;
                String weightBoneMass = weight.getMuscle() > 0 ? String.valueOf(weight.getBoneMass()) : null;
                String weightBodyWater = weight.getMuscle() > 0 ? String.valueOf(weight.getBodyWater()) : null;

                db.execSQL(query,
                        new String[]{
                                weight.getIdWeight(),
                                String.valueOf(weight.getWeight()),
                                weightMuscle,
                                weightFatMass,
                                weightBoneMass,
                                weightBodyWater,
                                QueriesLibrary.getSQLFormattedDate(weight.getDate(), true),
                                user.getIdUser(),
                                String.valueOf(MTUtils.getTimestamp(weight.getDate()))
                        });
            }

            db.execSQL("COMMIT");

        } catch (SQLException e) {
            Log.v("MTWeightDAO","error while saving weights : "+e);
        } finally {
            if (queriesLibrary != null){
                try {
                    queriesLibrary.close();
                } catch (Exception e){
                    Log.e("WellnessCoach","exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Deletes each listed measurement by id_weight in turn with no BEGIN or COMMIT, so an
     * SQLException part way leaves earlier deletions in place and skips the rest.
     */
    public static void deleteWeights(Context context, ArrayList<MTWeight> weightsToDelete) {

        QueriesLibrary queriesLibrary = null;

        while(MTUtils.baseIsLocked){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "DELETE FROM weight ";
            query += "WHERE id_weight = ?";

            for (MTWeight weight : weightsToDelete){
                db.execSQL(query, new String[]{ weight.getIdWeight() });
            }

        } catch (SQLException e) {
            Log.v("MTWeightDAO","error while deleting weight : "+e);
        } finally {
            if (queriesLibrary != null){
                try {
                    queriesLibrary.close();
                } catch (Exception e){
                    Log.e("WellnessCoach","exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Returns the single profile whose stored weight lies within 2 kg of the measurement (given in
     * the current unit). For example, 72.0 kg matches profiles weighing 70.0 to 74.0. Returns null
     * when no profile matches, when more than one matches, or on SQLException.
     */
    public static MTUser getNearestUserWithWeight(Context context, MTWeight weight) {

        MTUser user = null;

        QueriesLibrary queriesLibrary = null;

        while(MTUtils.baseIsLocked){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            // Reads profile id, token, size, gender and birthday from profils; size is selected
            // with an empty-text fallback but read back through getDouble.
            String query = "SELECT ";
            query += "COALESCE(id_profil, ''), ";
            query += "COALESCE(token, ''), ";
            query += "COALESCE(size, ''), ";
            query += "COALESCE(gender, ''), ";
            query += "COALESCE(birthday, '') ";
            query += "FROM profils ";
            query += "WHERE weight >= ? AND ";
            query += "weight <= ? ";

            // The cast requires context to be an MTMainActivity; otherwise a ClassCastException
            // escapes, since only SQLException is caught.
            double kg = MTUnitUtils.recoverValueByCurrentUnit((MTMainActivity) context, "Weight", weight.getWeight());
            Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(kg-2), String.valueOf(kg+2)});

            if (cursor.moveToFirst()) {

                do {
                    // Several matching profiles: no single user can be chosen
                    if (user!=null) {
                        user = null;
                        break;
                    }

                    user = new MTUser();
                    user.setIdUser(cursor.getString(0));
                    user.setToken(cursor.getString(1));
                    user.setSize(cursor.getDouble(2));
                    user.setGender(cursor.getString(3));
                    user.setBirthday(cursor.getString(4));

                }
                while (cursor.moveToNext());
            }

            if(cursor!=null)
                cursor.close();

        } catch (SQLException e) {
            Log.v("MTWeightDAO","error while getting nearest user for weight : "+e);
        } finally {
            if (queriesLibrary != null){
                try {
                    queriesLibrary.close();
                } catch (Exception e){
                    Log.e("WellnessCoach","exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }

        return user;

    }

    /**
     * Copies every measurement from the database named by QueriesLibrary.DB_NAME_OLD into the
     * current one. It reads all rows with no profile filter, closes the old database, then passes
     * the list to saveWeights(Context, ArrayList), which replaces rows with the same id_weight.
     */
    public static void patchWeights(Context context) {

        ArrayList<MTWeight> oldWeights = null;

        QueriesLibrary queriesLibrary = null;

        while(MTUtils.baseIsLocked){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception", e);
            }
        }

        MTUtils.lockBase();

        try {
            // The two-argument constructor opens the older database file instead of the default
            // one.
            queriesLibrary = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";
            query += "COALESCE(id_weight, ''), ";
            query += "weight, ";
            query += "muscle, ";
            query += "fatMass, ";
            query += "boneMass, ";
            query += "bodyWater, ";
            query += "COALESCE(date, ''), ";
            query += "COALESCE(profil_id, ''), ";
            query += "timestamp, ";
            query += "COALESCE(device, '') ";
            query += "FROM weight ";

            // No placeholders in the query, so no selection arguments are passed.
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                oldWeights = new ArrayList<>();

                do {
                    MTWeight weight = new MTWeight();
                    weight.setIdWeight(cursor.getString(0));
                    weight.setWeight(cursor.getDouble(1));
                    weight.setMuscle(cursor.getDouble(2));
                    weight.setFatMass(cursor.getDouble(3));
                    weight.setBoneMass(cursor.getDouble(4));
                    weight.setBodyWater(cursor.getDouble(5));
                    weight.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                    weight.setIdUser(cursor.getString(7));
                    weight.getDevice().setDeviceName(cursor.getString(9));

                    oldWeights.add(weight);
                }
                while (cursor.moveToNext());
            }

            if (cursor!=null)
                cursor.close();

        } catch (SQLException e) {
            Log.v("MTWeightDAO","error while getting weights for user : "+e);
        } finally {
            if (queriesLibrary != null){
                try {
                    queriesLibrary.close();
                } catch (Exception e){
                    Log.e("WellnessCoach","exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }

        // saveWeights runs only after the finally has cleared MTUtils.baseIsLocked, because
        // saveWeights waits on that flag itself; nothing is written when the old table had no rows
        // or the read failed.
        if (oldWeights!=null && oldWeights.size()>0)
            saveWeights(context, oldWeights);
    }
}
