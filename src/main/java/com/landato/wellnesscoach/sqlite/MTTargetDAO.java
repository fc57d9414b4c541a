/*
 * Stores and reads per-profile target values in the profilTarget table of a SQLite database
 * reached through QueriesLibrary. Every method waits in 100 ms sleeps while MTUtils.baseIsLocked
 * is set, then calls MTUtils.lockBase and opens its own QueriesLibrary. It does its work, and in
 * finally it closes that helper and clears baseIsLocked, so calls take turns through that shared
 * flag and no helper outlives its call. Writes run between explicit BEGIN and COMMIT statements,
 * while reads map each cursor row into an MTTarget, with COALESCE turning null columns into 0 or
 * an empty string. A SQLException is logged and swallowed, so callers get either no signal or a
 * null result.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

/**
 * Holds only static methods and no instance state; the one piece of state shared between calls is
 * MTUtils.baseIsLocked.
 */
public class MTTargetDAO {

    /**
     * Inserts every element of targetList inside a single BEGIN/COMMIT pair, so the batch is sent
     * as one transaction; an empty list still opens and commits an empty transaction.
     */
    public static void addTargets(Context context, ArrayList<MTTarget> targetList) {
        QueriesLibrary queriesLibrary = null;

        try {
            // Polls every 100 ms with no timeout, so this thread keeps waiting for as long as the
            // flag stays set.
            while (MTUtils.baseIsLocked) {
                SystemClock.sleep(100);
            }
            MTUtils.lockBase();
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase database = queriesLibrary.getWritableDatabase();
            database.execSQL("BEGIN;");
            // id_profilTarget is not in the column list, so the id carried by each MTTarget is not
            // written by this insert.
            String cmd = "INSERT INTO profilTarget ( ";
            cmd += "valueTarget, ";
            cmd += "valueReference, ";
            cmd += "profil_id, ";
            cmd += "target_id ";
            cmd += ") VALUES ( ?, ?, ?, ?) ";
            for (MTTarget target : targetList) {
                // Every value is passed through String.valueOf and bound as text, e.g. a value of
                // 2.5 and a reference of 1.0 are bound as "2.5" and "1.0"; the array order must
                // match the column list above.
                database.execSQL(cmd, new String[]{String.valueOf(target.getValue()), String.valueOf(target.getReference())
                        , String.valueOf(target.getUserId()), String.valueOf(target.getTargetId())});
            }
            database.execSQL("COMMIT");
        } catch (SQLException e) {
            Log.v("MTTargetDAO", "error while saving target : " + e);
        } finally {
            // The helper is null here if the wait or lockBase threw before it was created, so
            // close is skipped in that case.
            if (queriesLibrary != null) {
                try {
                    queriesLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            // Cleared last, after the helper is closed, so a waiting call sees the flag drop only
            // once this call's helper has been closed.
            MTUtils.baseIsLocked = false;
        }

    }

    /**
     * Reads the whole profilTarget table from the database named by QueriesLibrary.DB_NAME_OLD,
     * then writes those rows into the database opened by the one-argument constructor through
     * addTargets.
     */
    public static void patchTargets(Context context) {
        QueriesLibrary queriesLibrary = null;
        // Stays null when the old table has no rows or the read throws a SQLException, which skips
        // the copy at the end.
        ArrayList<MTTarget> targetList = null;

        try {
            while (MTUtils.baseIsLocked) {
                try {
                    // This wait uses Thread.sleep; an interrupt is logged and the loop keeps
                    // polling instead of giving up.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.lockBase();
            queriesLibrary = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
            SQLiteDatabase database = queriesLibrary.getReadableDatabase();
            String selectQuery = "SELECT ";
            // COALESCE fills in nulls: a row whose valueReference is NULL comes back as 0 and is
            // stored as reference 0.0, and a NULL profil_id becomes an empty string.
            selectQuery += "COALESCE(id_profilTarget, 0), ";
            selectQuery += "COALESCE(valueTarget, 0), ";
            selectQuery += "COALESCE(valueReference, 0), ";
            selectQuery += "COALESCE(profil_id, ''), ";
            selectQuery += "COALESCE(target_id, 0) ";
            selectQuery += "FROM profilTarget ";
            Cursor cursor = database.rawQuery(selectQuery, null);
            // moveToFirst returns false on an empty result, leaving targetList null.
            if (cursor.moveToFirst()) {
                targetList = new ArrayList<>();
                do {
                    MTTarget oneTarget = new MTTarget();
                    // Column indexes follow the SELECT order: 0 id, 1 value, 2 reference, 3
                    // profile id, 4 target id.
                    oneTarget.setId(cursor.getInt(0));
                    oneTarget.setValue(cursor.getDouble(1));
                    oneTarget.setReference(cursor.getDouble(2));
                    oneTarget.setUserId(cursor.getString(3));
                    oneTarget.setTargetId(cursor.getInt(4));
                    targetList.add(oneTarget);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (SQLException e) {
            Log.v("MTTargetDAO", "error while getting targets : " + e);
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

        // addTargets waits on baseIsLocked itself, so it runs here, after the finally block above
        // has cleared the flag; the copied rows are inserted without their old ids.
        if (targetList != null && targetList.size() > 0) {
            MTTargetDAO.addTargets(context, targetList);
        }
    }

    /**
     * Single-row form of addTargets with the same column list and string binding, run as one
     * INSERT in its own transaction.
     */
    public static void addTarget(Context context, MTTarget target) {
        QueriesLibrary queriesLibrary = null;

        try {
            while (MTUtils.baseIsLocked) {
                SystemClock.sleep(100);
            }
            MTUtils.lockBase();
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase database = queriesLibrary.getWritableDatabase();
            database.execSQL("BEGIN;");
            String cmd = "INSERT INTO profilTarget ( ";
            cmd += "valueTarget, ";
            cmd += "valueReference, ";
            cmd += "profil_id, ";
            cmd += "target_id ";
            cmd += ") VALUES ( ?, ?, ?, ?) ";
            // The id on target is not bound, matching the column list built above.
            database.execSQL(cmd, new String[]{String.valueOf(target.getValue()), String.valueOf(target.getReference())
                    , String.valueOf(target.getUserId()), String.valueOf(target.getTargetId())});
            database.execSQL("COMMIT");
        } catch (SQLException e) {
            Log.v("MTTargetDAO", "error while saving target : " + e);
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
     * Overwrites all four value columns of the row whose id_profilTarget equals target.getId(); if
     * no row has that id, nothing changes and no error is raised.
     */
    public static void updateTarget(Context context, MTTarget target) {
        QueriesLibrary queriesLibrary = null;

        try {
            while (MTUtils.baseIsLocked) {
                SystemClock.sleep(100);
            }
            MTUtils.lockBase();
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase database = queriesLibrary.getWritableDatabase();
            database.execSQL("BEGIN;");
            String cmd = "UPDATE profilTarget SET ";
            cmd += "valueTarget = ?, ";
            cmd += "valueReference = ?, ";
            cmd += "profil_id = ?, ";
            cmd += "target_id = ? ";
            cmd += "WHERE id_profilTarget = ? ";
            // Five parameters: the four SET values in column order, then the id for the WHERE
            // clause, e.g. an id of 7 is bound last as "7".
            database.execSQL(cmd, new String[]{String.valueOf(target.getValue()), String.valueOf(target.getReference())
                    , String.valueOf(target.getUserId()), String.valueOf(target.getTargetId()), String.valueOf(target.getId())});
            database.execSQL("COMMIT");
        } catch (SQLException e) {
            Log.v("MTTargetDAO", "error while updating target : " + e);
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
     * Removes every profilTarget row that pairs the user's id with targetId, so duplicate pairs
     * are all deleted and a pair that is absent deletes nothing without error.
     */
    public static void deleteTargetForUser(Context context, int targetId, MTUser user) {
        QueriesLibrary queriesLibrary = null;

        try {
            while (MTUtils.baseIsLocked) {
                SystemClock.sleep(100);
            }
            MTUtils.lockBase();
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase database = queriesLibrary.getWritableDatabase();
            database.execSQL("BEGIN;");
            String delQuery = "DELETE FROM profilTarget ";
            delQuery += "WHERE profil_id = ? ";
            delQuery += "AND target_id = ?";
            // user.getIdUser() is bound as it is while targetId goes through String.valueOf; a
            // null user throws a NullPointerException here, which the SQLException handler does
            // not catch, though finally still closes the helper and clears the flag.
            database.execSQL(delQuery, new String[]{user.getIdUser(), String.valueOf(targetId)});
            database.execSQL("COMMIT");
        } catch (SQLException e) {
            Log.v("MTTargetDAO", "error while deleting target : " + e);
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
     * Returns null at once for a null user, before touching the lock; otherwise returns an
     * MTTarget built from the query result, or null when no row comes back or the query throws a
     * SQLException.
     */
    public static MTTarget getTargetForUserAndCategory(Context context, MTUser user, int targetId) {
        QueriesLibrary queriesLibrary = null;
        MTTarget target = null;

        if (user == null) {
            return null;
        }

        try {
            while (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.lockBase();
            queriesLibrary = new QueriesLibrary(context);
            // Reads need only a readable handle; the same wait, lock and release pattern as the
            // writers still applies.
            SQLiteDatabase database = queriesLibrary.getReadableDatabase();
            String selectQuery = "SELECT ";
            selectQuery += "COALESCE(ProfilTarget.id_profilTarget, 0), ";
            selectQuery += "COALESCE(ProfilTarget.valueTarget, 0), ";
            selectQuery += "COALESCE(ProfilTarget.valueReference, 0), ";
            selectQuery += "COALESCE(ProfilTarget.profil_id, ''), ";
            selectQuery += "COALESCE(ProfilTarget.target_id, 0), ";
            selectQuery += "COALESCE(Target.name, '') ";
            selectQuery += "FROM profilTarget as ProfilTarget, ";
            selectQuery += "target as Target ";
            selectQuery += "WHERE ProfilTarget.profil_id = ? AND ";
            selectQuery += "ProfilTarget.target_id = ?";
            selectQuery += "LIMIT 1 ";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{user.getIdUser(), String.valueOf(targetId)});
            if (cursor.moveToFirst()) {
                // Each row builds a new MTTarget that replaces the previous one, so the result is
                // the last row the cursor visits.
                do {
                    target = new MTTarget();
                    target.setId(cursor.getInt(0));
                    target.setValue(cursor.getDouble(1));
                    target.setReference(cursor.getDouble(2));
                    target.setUserId(cursor.getString(3));
                    target.setTargetId(cursor.getInt(4));
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (SQLException e) {
            Log.v("MTTargetDAO", "error while getting target for user : " + e);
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

        // A read that fails is logged and swallowed above, and reaches this line as a null result.
        return target;
    }

    /**
     * Joins profilTarget to target on target_id = id_target, so only rows whose target_id has a
     * matching target entry are returned, one MTTarget per joined row.
     */
    public static ArrayList<MTTarget> getTargetsForUser(Context context, MTUser user) {
        QueriesLibrary queriesLibrary = null;
        // Returned as null rather than an empty list when the join yields no rows or the query
        // throws a SQLException, so callers must check for null.
        ArrayList<MTTarget> targetList = null;

        try {
            while (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.lockBase();
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase database = queriesLibrary.getReadableDatabase();
            String selectQuery = "SELECT ";
            selectQuery += "COALESCE(ProfilTarget.id_profilTarget, 0), ";
            selectQuery += "COALESCE(ProfilTarget.valueTarget, 0), ";
            selectQuery += "COALESCE(ProfilTarget.valueReference, 0), ";
            selectQuery += "COALESCE(ProfilTarget.profil_id, ''), ";
            selectQuery += "COALESCE(ProfilTarget.target_id, 0), ";
            selectQuery += "COALESCE(Target.name, '') ";
            selectQuery += "FROM profilTarget as ProfilTarget, ";
            selectQuery += "target as Target ";
            selectQuery += "WHERE ProfilTarget.profil_id = ? AND ";
            selectQuery += "ProfilTarget.target_id = Target.id_target ";
            // Only the profile id is bound; a null user throws a NullPointerException here,
            // outside the SQLException handler, while finally still releases the helper and the
            // flag.
            Cursor cursor = database.rawQuery(selectQuery, new String[]{user.getIdUser()});
            if (cursor.moveToFirst()) {
                targetList = new ArrayList<>();
                do {
                    MTTarget oneTarget = new MTTarget();
                    oneTarget.setId(cursor.getInt(0));
                    oneTarget.setValue(cursor.getDouble(1));
                    oneTarget.setReference(cursor.getDouble(2));
                    oneTarget.setUserId(cursor.getString(3));
                    oneTarget.setTargetId(cursor.getInt(4));
                    targetList.add(oneTarget);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (SQLException e) {
            Log.v("MTTargetDAO", "error while getting targets for user : " + e);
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

        return targetList;
    }

    /**
     * Same join as the two-argument form, narrowed to the target whose name equals title; with
     * LIMIT 1 the returned list holds at most one element.
     */
    public static ArrayList<MTTarget> getTargetsForUser(Context context, MTUser user, String title) {
        QueriesLibrary queriesLibrary = null;
        ArrayList<MTTarget> targetList = null;

        try {
            while (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.lockBase();
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase database = queriesLibrary.getReadableDatabase();
            String selectQuery = "SELECT ";
            selectQuery += "COALESCE(ProfilTarget.id_profilTarget, 0), ";
            selectQuery += "COALESCE(ProfilTarget.valueTarget, 0), ";
            selectQuery += "COALESCE(ProfilTarget.valueReference, 0), ";
            selectQuery += "COALESCE(ProfilTarget.profil_id, ''), ";
            selectQuery += "COALESCE(ProfilTarget.target_id, 0), ";
            selectQuery += "COALESCE(Target.name, '') ";
            selectQuery += "FROM profilTarget as ProfilTarget, ";
            selectQuery += "target as Target ";
            selectQuery += "WHERE ProfilTarget.profil_id = ? AND ";
            selectQuery += "ProfilTarget.target_id = Target.id_target ";
            selectQuery += "AND Target.name = ? ";
            selectQuery += "LIMIT 1 ";
            // The profile id and title are bound in the order of the two placeholders, e.g. a
            // title of "Sleep" matches only a target whose name equals that text.
            Cursor cursor = database.rawQuery(selectQuery, new String[]{user.getIdUser(), title});
            if (cursor.moveToFirst()) {
                // Created only once the cursor has a first row, so a title with no match yields
                // null, not an empty list.
                targetList = new ArrayList<>();
                do {
                    MTTarget oneTarget = new MTTarget();
                    oneTarget.setId(cursor.getInt(0));
                    oneTarget.setValue(cursor.getDouble(1));
                    oneTarget.setReference(cursor.getDouble(2));
                    oneTarget.setUserId(cursor.getString(3));
                    oneTarget.setTargetId(cursor.getInt(4));
                    targetList.add(oneTarget);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (SQLException e) {
            Log.v("MTTargetDAO", "error while getting targets for user : " + e);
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

        // A caller wanting the single MTTarget must check for null before reading the first
        // element.
        return targetList;
    }
}
