/*
 * Stores, deletes and reads user comments in the SQLite "message" table, and copies comments out
 * of an older database file. Every method follows the same pattern around the shared
 * MTUtils.baseIsLocked flag: poll it every 100 ms until clear, call MTUtils.lockBase, open a
 * QueriesLibrary, run the SQL, then close the library and clear the flag in finally. Writes are
 * wrapped in explicit BEGIN/COMMIT statements. patchComments reads every row from the old database
 * and then hands them to addComments, which writes them to the current one. Only SQLException is
 * caught and logged; other exceptions propagate after the finally block has cleared the flag.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.models.MTComment;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTCommentDAO {

    public static void addComment(Context context, MTComment comment) {

        // SQLite library
        QueriesLibrary mLibrary = null;
        SQLiteDatabase db = null;

        // execute request
        try {
            // wait a moment if tables are locked
            while (MTUtils.baseIsLocked) {
                // SystemClock.sleep ignores interrupts, so this loop waits until another DAO call
                // clears the flag, with no time limit.
                SystemClock.sleep(100);
            }
            MTUtils.lockBase();

            // open database
            mLibrary = new QueriesLibrary(context);
            db = mLibrary.getWritableDatabase();
            // The insert is committed only when COMMIT runs. An SQLException before it skips
            // COMMIT, is logged and rolled back.
            db.execSQL("BEGIN;");

            // save comment in db
            String sql = "INSERT INTO message ( ";
            sql += "date, ";
            sql += "date_day, ";
            sql += "message, ";
            sql += "dashboardElements_id, ";
            sql += "profil_id ";
            sql += ") VALUES (?, ?, ?, ?, ?) ";
            String[] args = new String[]{
                    comment.getDateData(),
                    String.valueOf(comment.getDateDay()),
                    comment.getMessage(),
                    String.valueOf(comment.getCategoryId()),
                    comment.getUserId()
            };

            db.execSQL(sql, args);
            db.execSQL("COMMIT");

        } catch (SQLException e) {
            Log.v("MTCommentDAO","error while saving comment : " + e);
            // Rollback runs only when BEGIN took effect, so a failure while opening the database
            // does not try to roll back a transaction that was never started.
            if (db != null && db.inTransaction()) {
                db.execSQL("ROLLBACK");
            }
        } finally {

            if (mLibrary != null) {
                try {
                    mLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            // Cleared in finally so that a failed call does not leave every later DAO call polling
            // forever.
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Inserts the whole list in one transaction, so either COMMIT applies all rows or, if any
     * insert throws, COMMIT is skipped for the whole batch; an empty list runs BEGIN and COMMIT
     * with no inserts.
     */
    public static void addComments(Context context, ArrayList<MTComment> comments) {

        // SQLite library
        QueriesLibrary mLibrary = null;

        // execute request
        try {
            // wait a moment if tables are locked
            while (MTUtils.baseIsLocked) {
                SystemClock.sleep(100);
            }
            MTUtils.lockBase();

            // open database
            mLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = mLibrary.getWritableDatabase();
            db.execSQL("BEGIN;");

            // save comments in db
            String sql = "INSERT INTO message ( ";
            sql += "date, ";
            sql += "date_day, ";
            sql += "message, ";
            sql += "dashboardElements_id, ";
            sql += "profil_id ";
            sql += ") VALUES (?, ?, ?, ?, ?) ";

            // A null list throws NullPointerException here; it is not caught, but finally still
            // closes the library and clears the lock flag.
            for(MTComment comment : comments) {

                String[] args = new String[]{
                        comment.getDateData(),
                        String.valueOf(comment.getDateDay()),
                        comment.getMessage(),
                        String.valueOf(comment.getCategoryId()),
                        comment.getUserId()
                };
                db.execSQL(sql, args);
            }

            db.execSQL("COMMIT");

        } catch (SQLException e) {
            Log.v("MTCommentDAO", "error while saving comments : " + e);
        } finally {

            if (mLibrary != null) {
                try {
                    mLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Removes every comment whose profil_id equals the user's id, across all categories.
     */
    public static void deleteCommentsForUser(Context context, MTUser user) {

        // SQLite library
        QueriesLibrary mLibrary = null;

        // execute request
        try {
            // wait a moment if tables are locked
            while (MTUtils.baseIsLocked) {
                SystemClock.sleep(100);
            }
            MTUtils.lockBase();

            // open database
            mLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = mLibrary.getWritableDatabase();
            // BEGIN, the delete and COMMIT run inside the same try, so a failing delete skips the
            // COMMIT.
            db.execSQL("BEGIN;");

            // delete user's comments from db
            String sql = "DELETE FROM message ";
            sql += "WHERE profil_id = ? ";
            String[] args = new String[]{
                    user.getIdUser()
            };

            db.execSQL(sql, args);
            db.execSQL("COMMIT");

        } catch (SQLException e) {
            Log.v("MTCommentDAO","error while deleting comments : " + e);
        } finally {

            if (mLibrary != null) {
                try {
                    mLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Return comments for a user
     *
     * @param context Context of activity
     */
    public static ArrayList<MTComment> getCommentsForUserAndCategory(Context context, MTUser user, int idCategory) {

        // Stays null when no row matches or a SQLException occurs, so callers receive null rather
        // than an empty list.
        ArrayList<MTComment> lComments = null;

        // SQLite library
        QueriesLibrary mLibrary = null;

        // execute request
        try {
            // wait a moment if tables are locked
            while (MTUtils.baseIsLocked) {
                try {
                    // An interrupt is logged and the loop keeps waiting, so interruption never
                    // skips the lock.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.lockBase();

            // open database
            mLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = mLibrary.getReadableDatabase();

            String sql = "SELECT ";
            // COALESCE gives each null column a default (0 or empty text), so the getters below
            // never read SQL NULL.
            sql += "COALESCE(id_message, 0), ";
            sql += "COALESCE(date, ''), ";
            sql += "COALESCE(date_day, ''), ";
            sql += "COALESCE(message, ''), ";
            sql += "COALESCE(dashboardElements_id, 0), ";
            sql += "COALESCE(profil_id, '') ";

            sql += "FROM message ";
            sql += "WHERE profil_id = ? AND ";
            sql += "dashboardElements_id = ? ";
            // Rows come back sorted by the date column's text value, descending.
            sql += "ORDER BY date DESC";

            String[] args = new String[]{
                    user.getIdUser(),
                    String.valueOf(idCategory)
            };

            Cursor c = db.rawQuery(sql, args);

            // get all data
            if (c.moveToFirst()) {
                lComments = new ArrayList<>();
                do {
                    MTComment comment = new MTComment();
                    comment.setIdComment(c.getInt(0));
                    comment.setDateData(c.getString(1));
                    // date_day defaults to empty text, and SQLite reads empty text as 0 through
                    // getInt.
                    comment.setDateDay(c.getInt(2));
                    comment.setMessage(c.getString(3));
                    comment.setCategoryId(c.getInt(4));
                    comment.setUserId(c.getString(5));
                    lComments.add(comment);
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }

        } catch (SQLException e) {
            Log.v("MTCommentDAO","error while getting comments for user : " + e);
        } finally {

            if (mLibrary != null) {
                try {
                    mLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }

        // Returns the list filled above, or null as described for lComments.
        return lComments;
    }

    /**
     * Patch database
     *
     * @param context Context of activity
     */
    public static void patchComments(Context context) {

        // Copies all comments from the old database into the current one; an empty or failed read
        // copies nothing.
        ArrayList<MTComment> lComments = null;

        // SQLite library
        QueriesLibrary mLibrary = null;

        // execute request
        try {
            // wait a moment if tables are locked
            while (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.lockBase();

            // open old database
            mLibrary = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
            SQLiteDatabase db = mLibrary.getReadableDatabase();

            String sql = "SELECT ";
            sql += "COALESCE(id_message, 0), ";
            sql += "COALESCE(date, ''), ";
            sql += "COALESCE(date_day, ''), ";
            sql += "COALESCE(message, ''), ";
            sql += "COALESCE(dashboardElements_id, 0), ";
            sql += "COALESCE(profil_id, '') ";

            sql += "FROM message ";

            // No filter here: every user's and every category's rows are read.
            Cursor c = db.rawQuery(sql, null);

            // get all data
            if (c.moveToFirst()) {
                lComments = new ArrayList<>();
                do {
                    MTComment comment = new MTComment();
                    comment.setIdComment(c.getInt(0));
                    comment.setDateData(c.getString(1));
                    comment.setDateDay(c.getInt(2));
                    comment.setMessage(c.getString(3));
                    comment.setCategoryId(c.getInt(4));
                    comment.setUserId(c.getString(5));
                    lComments.add(comment);
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }

        } catch (SQLException e) {
            Log.v("MTCommentDAO","error while getting comments for user : " + e);
        } finally {

            if (mLibrary != null) {
                try {
                    mLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }

        // add these comments to new database
        if (lComments != null && lComments.size() > 0) {
            MTCommentDAO.addComments(context, lComments);
        }
    }
}
