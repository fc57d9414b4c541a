/*
 * Static helpers that read and write the dashboardPosition rows of a profile through
 * QueriesLibrary. Each database method first waits on the shared MTUtils.baseIsLocked flag,
 * sleeping 100 ms between checks, then calls lockBase, opens its own QueriesLibrary, runs its SQL,
 * and in a finally block closes the helper and clears the flag. Writes are wrapped in an explicit
 * BEGIN/COMMIT pair. patchDatashboardPositions reads every row from the database named
 * QueriesLibrary.DB_NAME_OLD and hands the list to saveDashboardPosition, which writes it into the
 * current database. countNewDatas takes no lock itself; it adds up list sizes returned by other
 * DAOs.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.models.MTDashboardPosition;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTDashboardDAO {

    /**
     * Changes the order and active flag of rows that already exist, matched on both profil_id and
     * id_dashboardPosition; a position that matches no row updates nothing and raises no error. An
     * empty list runs just BEGIN and COMMIT.
     */
    public static void updateDashboardPosition(Context context,
                                               ArrayList<MTDashboardPosition> positions) {

        QueriesLibrary db = null;
        boolean isOk = false;
        // wait until the shared database lock is free, then take it
        while (!isOk) {
            if (MTUtils.baseIsLocked) {
                SystemClock.sleep(100);
            } else {
                isOk = true;
                MTUtils.lockBase();
            }
        }
        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase sqlDB = db.getWritableDatabase();

            // BEGIN and COMMIT wrap the whole loop in one transaction, so the updates are written
            // together; an SQLException skips the COMMIT, is logged and the transaction rolled back.
            sqlDB.execSQL("BEGIN;");

            String insertQuery = "UPDATE dashboardPosition SET ";
            insertQuery += "ordre = ?, ";
            insertQuery += "actif = ? ";

            insertQuery += "WHERE profil_id = ? AND ";
            insertQuery += "id_dashboardPosition = ? ";


            for (MTDashboardPosition position : positions) {

                int actifInt = position.isActif() ? 1 : 0;

                // Every argument is bound as a string, so the ints are converted first: order 3,
                // active, id 42 for user "7" binds {"3", "1", "7", "42"}.
                sqlDB.execSQL(insertQuery, new String[]{String.valueOf(position.getOrder()),
                        String.valueOf(actifInt),
                        position.getUserId(),
                        String.valueOf(position.getIdPosition())});

            }

            sqlDB.execSQL("COMMIT");


        } catch (SQLException error) {
            Log.v("MTDashboardDAO", "error while updating positions : " + error);
            if (db != null) {
                try {
                    // Asks the same helper for its writable database again so the ROLLBACK runs on
                    // the open transaction; if that also fails, the exception is only logged.
                    db.getWritableDatabase().execSQL("ROLLBACK");
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            // Clearing the flag here releases the lock on success and failure alike; any later DAO
            // call would otherwise sleep in its wait loop forever.
            MTUtils.baseIsLocked = false;
        }

    }

    /**
     * Same matching as updateDashboardPosition, but only the actif column is written, so the
     * stored ordre of each row is kept.
     */
    public static void updateDashboardActivity(Context context,
                                               ArrayList<MTDashboardPosition> positions) {

        QueriesLibrary db = null;
        boolean isOk = false;
        // wait until the shared database lock is free, then take it
        while (!isOk) {
            if (MTUtils.baseIsLocked) {
                SystemClock.sleep(100);
            } else {
                isOk = true;
                MTUtils.lockBase();
            }
        }
        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase sqlDB = db.getWritableDatabase();

            sqlDB.execSQL("BEGIN;");

            String insertQuery = "UPDATE dashboardPosition SET ";
            insertQuery += "actif = ? ";

            insertQuery += "WHERE profil_id = ? AND ";
            insertQuery += "id_dashboardPosition = ? ";


            for (MTDashboardPosition position : positions) {

                int actifInt = position.isActif() ? 1 : 0;

                // Arguments are bound in placeholder order: active flag, profile id, position id.
                sqlDB.execSQL(insertQuery, new String[]{String.valueOf(actifInt),
                        position.getUserId(),
                        String.valueOf(position.getIdPosition())});
            }

            sqlDB.execSQL("COMMIT");


        } catch (SQLException error) {
            Log.v("MTDashboardDAO", "error while updating positions : " + error);
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }

    }


    /**
     * Returns null when the user is null, when the profile has no joined rows, or when an
     * SQLException is caught; otherwise the list holds one entry per row, in query order.
     */
    public static ArrayList<MTDashboardPosition> getDashboardPositionWithUser(Context context, MTUser user) {

        // The language code is read before the null check on user, so MTUserDAO is called even
        // when this method then returns null.
        String language = MTUserDAO.getLanguageCode(context);

        ArrayList<MTDashboardPosition> positions = null;
        if (user == null) return null;

        QueriesLibrary db = null;
        boolean isOk = false;
        // wait until the shared database lock is free, then take it
        while (!isOk) {
            if (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            } else {
                isOk = true;
                MTUtils.lockBase();
            }
        }
        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase sqlDB = db.getReadableDatabase();
            String query = "SELECT ";
            // COALESCE turns a NULL into '' and SQLite reads '' as 0 through getInt, so a missing
            // id, order or element id becomes 0, and a missing name becomes an empty string.
            query += "COALESCE(Position.id_dashboardPosition, ''), ";
            query += "COALESCE(Position.ordre, ''), ";
            // The code is pasted into the column name, so a code "en" selects Elements.name_en;
            // the dashboardElements table needs a name column for every code MTUserDAO can return.
            query += "COALESCE(Elements.name_" + language + ", ''), ";
            query += "COALESCE(Position.profil_id, ''), ";
            query += "COALESCE(Position.dashboardElements_id, ''), ";
            // A NULL actif defaults to 1, so a row without a stored flag is read as active.
            query += "COALESCE(Position.actif, 1) ";
            query += "FROM dashboardPosition as Position, ";
            query += "dashboardElements as Elements ";
            query += "WHERE Position.profil_id = ? AND ";
            query += "Position.dashboardElements_id = Elements.id_dashboardElements ";
            // Rows sort by ordre first; among rows with equal ordre, active ones come before
            // inactive ones.
            query += "ORDER BY Position.ordre ASC, actif DESC";
            // The two tables are joined in the WHERE clause, so a position whose
            // dashboardElements_id has no matching element is left out of the result.
            Cursor c = sqlDB.rawQuery(query, new String[]{user.getIdUser()});

            if (c.moveToFirst()) {
                positions = new ArrayList<MTDashboardPosition>();


                do {
                    MTDashboardPosition position = new MTDashboardPosition();
                    position.setIdPosition(c.getInt(0));
                    position.setOrder(c.getInt(1));
                    position.setName(c.getString(2));
                    position.setUserId(c.getString(3));
                    position.setElementId(c.getInt(4));
                    // Only a stored value of exactly 1 counts as active; 0 or any other value
                    // gives false.
                    boolean actif = c.getInt(5) == 1;
                    position.setActif(actif);
                    positions.add(position);

                } while (c.moveToNext());

            }
            if (c != null) {
                c.close();
            }

        } catch (SQLException error) {
            Log.v("MTDashboardDAO", "error while getting position for user : " + error);
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }


        return positions;

    }

    /**
     * Deletes every row of the given profile in one statement; a profile with no rows deletes
     * nothing and still commits.
     */
    public static void deleteDashboardPositionForUser(Context context, String userId) {

        QueriesLibrary db = null;
        boolean isOk = false;
        // wait until the shared database lock is free, then take it
        while (!isOk) {
            if (MTUtils.baseIsLocked) {
                SystemClock.sleep(100);
            } else {
                isOk = true;
                MTUtils.lockBase();
            }
        }
        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase sqlDB = db.getWritableDatabase();

            sqlDB.execSQL("BEGIN;");

            String insertQuery = "DELETE FROM dashboardPosition ";
            insertQuery += "WHERE profil_id = ? ";


            sqlDB.execSQL(insertQuery, new String[]{userId});


            sqlDB.execSQL("COMMIT");


        } catch (SQLException error) {
            Log.v("MTDashboardDAO", "error while deleting positions : " + error);
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }

    }

    /**
     * Returns 0 for a null user or after a caught SQLException, otherwise the number of rows whose
     * profil_id equals the user's id.
     */
    public static int getCountDashboardPositionWithUser(Context context, MTUser user) {

        int count = 0;
        if (user == null) return count;

        QueriesLibrary db = null;
        boolean isOk = false;
        // wait until the shared database lock is free, then take it
        while (!isOk) {
            if (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            } else {
                isOk = true;
                MTUtils.lockBase();
            }
        }
        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase sqlDB = db.getReadableDatabase();
            String query = "SELECT ";
            query += "COUNT(id_dashboardPosition) ";
            query += "FROM dashboardPosition ";
            query += "WHERE profil_id = ? ";

            Cursor c = sqlDB.rawQuery(query, new String[]{user.getIdUser()});

            // COUNT always yields exactly one row, so this loop runs once and count takes that
            // single value.
            if (c.moveToFirst()) {

                do {
                    int userPositionCount = c.getInt(0);
                    count = userPositionCount;

                } while (c.moveToNext());

            }
            if (c != null) {
                c.close();
            }

        } catch (SQLException error) {
            Log.v("MTDashboardDAO", "error while getting count : " + error);
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }


        return count;

    }

    /**
     * Gives false for a null user, when no row matches the profile and element, or after a caught
     * SQLException.
     */
    public static boolean isActive(Context context, MTUser user, int elementId) {

        boolean isActive = false;
        if (user == null) return isActive;

        QueriesLibrary db = null;
        boolean isOk = false;
        // wait until the shared database lock is free, then take it
        while (!isOk) {
            if (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            } else {
                isOk = true;
                MTUtils.lockBase();
            }
        }
        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase sqlDB = db.getReadableDatabase();
            String query = "SELECT ";
            query += "actif ";
            query += "FROM dashboardPosition ";
            query += "WHERE profil_id = ? ";
            query += "AND dashboardElements_id = ? ";

            // The element id is bound as text, for example 4 becomes "4", like every other
            // argument in this class.
            Cursor c = sqlDB.rawQuery(query, new String[]{user.getIdUser(), String.valueOf(elementId)});

            if (c.moveToFirst()) {

                // With no ORDER BY, if several rows match, the flag of whichever row the cursor
                // reads last is the one returned.
                do {

                    isActive = c.getInt(0) == 1;

                } while (c.moveToNext());

            }
            if (c != null) {
                c.close();
            }

        } catch (SQLException error) {
            Log.v("MTDashboardDAO", "error while getting activity : " + error);
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }


        return isActive;

    }

    /**
     * Writes each position as a row keyed by ordre, profil_id, dashboardElements_id and actif;
     * id_dashboardPosition is not supplied. Whether INSERT OR REPLACE overwrites an existing row
     * or adds a new one depends on the unique constraints of dashboardPosition.
     */
    public static void saveDashboardPosition(Context context, ArrayList<MTDashboardPosition> positions) {

        QueriesLibrary db = null;
        boolean isOk = false;
        // wait until the shared database lock is free, then take it
        while (!isOk) {
            if (MTUtils.baseIsLocked) {
                SystemClock.sleep(100);
            } else {
                isOk = true;
                MTUtils.lockBase();
            }
        }
        try {
            db = new QueriesLibrary(context);
            SQLiteDatabase sqlDB = db.getWritableDatabase();

            sqlDB.execSQL("BEGIN;");

            String insertQuery = "INSERT OR REPLACE INTO dashboardPosition ( ";
            insertQuery += "ordre, ";
            insertQuery += "profil_id, ";
            insertQuery += "dashboardElements_id, ";
            insertQuery += "actif ";
            insertQuery += ") VALUES (?, ?, ?, ?) ";

            for (MTDashboardPosition position : positions) {

                // Positions with an element id above 5 are skipped without any log: ids 1 to 5 are
                // written, while 6 is dropped. Ids of 0 or below also pass this test.
                if (position.getElementId() <= 5) {
                    // The flag is stored as the text "1" or "0" and is read back through getInt,
                    // where 1 means active.
                    String actif = position.isActif() ? "1" : "0";
                    sqlDB.execSQL(insertQuery, new String[]{String.valueOf(position.getOrder()),
                            position.getUserId(),
                            String.valueOf(position.getElementId()),
                            actif});
                }
            }

            sqlDB.execSQL("COMMIT");

        } catch (SQLException error) {
            Log.v("MTDashboardDAO", "error while saving positions : " + error);
            if (db != null) {
                try {
                    db.getWritableDatabase().execSQL("ROLLBACK");
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }

    }

    /**
     * Counts entries from the weight, sleep, pedometer and tension lists. The weight, pedometer
     * and tension DAOs are queried with a user whose id is "0"; the sleep DAO takes only the
     * context.
     */
    public static int countNewDatas(Context context) {

        int count = 0;

        // Only the id is set on this MTUser; the three DAOs that take it receive no other user
        // data.
        MTUser user = new MTUser();
        user.setIdUser("0");
        ArrayList<?> weights = MTWeightDAO.getWeightForUser(context, user);
        ArrayList<?> sleeps = MTSleepDAO.getSleepForNewDatasFoundsWithdUser(context);
        ArrayList<?> pedometers = MTPedometerDAO.getNewPedometersForUser(context, user);

        ArrayList<?> tensions = MTTensionDAO.getTensionsForUser(context, user);

        // A null or empty list adds nothing, so with weights of size 2, sleeps null, pedometers
        // empty and tensions of size 1 the result is 3.
        if (weights != null && weights.size() > 0) {
            count += weights.size();
        }

        if (sleeps != null && sleeps.size() > 0) {
            count += sleeps.size();
        }

        if (pedometers != null && pedometers.size() > 0) {
            count += pedometers.size();
        }

        if (tensions != null && tensions.size() > 0) {
            count += tensions.size();
        }

        return count;

    }

    /**
     * Copies every position row of every profile from the database named
     * QueriesLibrary.DB_NAME_OLD into the current database. The copy happens only after the lock
     * has been released, because saveDashboardPosition takes it again.
     */
    public static void patchDatashboardPositions(Context context) {
        ArrayList<MTDashboardPosition> positions = null;


        QueriesLibrary db = null;
        boolean isOk = false;
        // wait until the shared database lock is free, then take it
        while (!isOk) {
            if (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            } else {
                isOk = true;
                MTUtils.lockBase();
            }
        }
        try {
            // The extra argument points QueriesLibrary at the database named DB_NAME_OLD; this is
            // the only read in the class that does not use the current database.
            db = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
            SQLiteDatabase sqlDB = db.getReadableDatabase();
            String query = "SELECT ";
            query += "COALESCE(id_dashboardPosition, ''), ";
            query += "COALESCE(ordre, ''), ";
            query += "COALESCE(profil_id, ''), ";
            query += "COALESCE(dashboardElements_id, '') ";
            // No profile filter and no actif column are used here, so the copied positions carry
            // no active flag read from the old rows.
            query += "FROM dashboardPosition";

            Cursor c = sqlDB.rawQuery(query, null);

            if (c.moveToFirst()) {
                positions = new ArrayList<MTDashboardPosition>();


                do {
                    MTDashboardPosition position = new MTDashboardPosition();
                    position.setIdPosition(c.getInt(0));
                    position.setOrder(c.getInt(1));
                    position.setUserId(c.getString(2));
                    position.setElementId(c.getInt(3));
                    positions.add(position);


                } while (c.moveToNext());

            }
            if (c != null) {
                c.close();
            }

        } catch (SQLException error) {
            Log.v("MTDashboardDAO", "error while getting position for user : " + error);
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }

        // This runs after the finally block has cleared baseIsLocked; calling
        // saveDashboardPosition while the flag was still set would leave it sleeping in its wait
        // loop forever. saveDashboardPosition then drops rows whose element id is above 5.
        if (positions != null && positions.size() > 0) {
            saveDashboardPosition(context, positions);
        }

    }
}
