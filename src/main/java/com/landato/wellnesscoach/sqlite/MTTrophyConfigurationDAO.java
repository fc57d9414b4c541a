/*
 * Keeps per-profile key/value trophy counters in the trophies_configuration table: reading one
 * value, writing one, incrementing one, bulk-inserting rows, and copying rows from the old
 * database file. Every method follows the same pattern: it waits for MTUtils.baseIsLocked to
 * clear, calls MTUtils.lockBase, opens a QueriesLibrary, works inside BEGIN and COMMIT, then
 * closes the database and clears the flag in finally. increaseValue and
 * patchTrophiesConfigurations are built from the other methods, and each inner call takes and
 * releases the flag on its own.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.models.MTTrophyConfiguration;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTTrophyConfigurationDAO {

    /**
     * These strings are stored in the key column and passed as the key argument of the methods
     * below.
     */
    public static String MTTrophyTargetCreate = "trophy_target_create";
    public static String MTTrophyTargetReachedCount = "trophy_target_reached_count";
    public static String MTTrophyCookingRecipeCount = "trophy_recipe_count";
    public static String MTTrophyShareCount = "trophy_share_count";

    /**
     * Returns "" when no row matches or an SQLException occurs. If several rows match, the loop
     * overwrites trophyValue each time, so the last row read wins.
     */
    public static String valueForKey(Context context, String key, String profile_id) {
        String trophyValue = "";
        QueriesLibrary db = null;

        try {
            while (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.lockBase();
            db = new QueriesLibrary(context);

            Cursor c = null;
            SQLiteDatabase MTdb = db.getReadableDatabase();
            MTdb.execSQL("BEGIN;");

            String query = "SELECT ";
            // COALESCE makes a NULL value come back as "", which increaseValue treats as zero.
            query += "COALESCE(value, '') ";
            query += "FROM trophies_configuration ";
            query += "WHERE key = ? ";
            query += "AND profil_id = ? ";
            c = MTdb.rawQuery(query, new String[]{key, profile_id});
            if (c.moveToFirst()){
                do{
                    int i = 0;
                    trophyValue = c.getString(i++);
                } while(c.moveToNext());
            }
            if (c != null)
                c.close();

            MTdb.execSQL("COMMIT");
        } catch (SQLException e) {
            Log.v( "MTTrophyConfigurationDAO", "error while getting VALUE FOR KEY : " + e);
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
        return trophyValue;
    }

    /**
     * Writes only key, value and profil_id, so a row created here has no date or target_id.
     * Whether an existing row is replaced depends on the unique or primary key in the table
     * schema.
     */
    public static void setValueForKey(Context context, String value, String key, String profile_id) {
        QueriesLibrary db = null;

        try {
            while (MTUtils.baseIsLocked) {
                SystemClock.sleep(100);
            }
            MTUtils.lockBase();
            db = new QueriesLibrary(context);

            SQLiteDatabase MTdb = db.getReadableDatabase();
            MTdb.execSQL("BEGIN;");

            String query = "INSERT OR REPLACE INTO trophies_configuration (";
            query += "key, ";
            query += "value, ";
            query += "profil_id ";
            query += ") VALUES (?, ?, ?)";
            MTdb.execSQL(query, new String[]{key, value, profile_id});

            MTdb.execSQL("COMMIT");
        } catch (SQLException e) {
            Log.v( "MTTrophyConfigurationDAO", "error while setting value for key : " + e);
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
     * synchronized keeps two increaseValue calls from interleaving their read and write. The read
     * and the write each take the flag separately. Example: a stored "4" becomes "5"; an empty,
     * missing or unparsable value counts as 0, so "1" is written.
     */
    public static synchronized void increaseValue(Context context, String key, String profile_id) {

        String string_value = valueForKey(context, key, profile_id);
        int value = 0;

        if (string_value != null) {
            if (string_value.length() > 0) {
                // A non-numeric value such as "abc" makes parseInt throw, and the value falls back
                // to 0.
                try {
                    value = Integer.parseInt(string_value);
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                    value = 0;
                }
            }
        }

        value++;

        setValueForKey(context, String.valueOf(value), key, profile_id);
    }

    /**
     * Inserts every configuration inside one BEGIN and COMMIT pair. An empty list commits nothing.
     * A null list throws NullPointerException at the loop, which the SQLException handler does not
     * catch, though finally still clears the flag.
     */
    public static void addConfigurations(Context context, ArrayList<MTTrophyConfiguration> configurations) {

        QueriesLibrary db = null;

        try {
            while (MTUtils.baseIsLocked) {
                SystemClock.sleep(100);
            }
            MTUtils.lockBase();
            db = new QueriesLibrary(context);

            SQLiteDatabase MTdb = db.getReadableDatabase();
            MTdb.execSQL("BEGIN;");

            String query = "INSERT OR REPLACE INTO trophies_configuration (";
            query += "key, ";
            query += "value, ";
            query += "profil_id, ";
            query += "date, ";
            query += "target_id ";
            query += ") VALUES (?, ?, ?, ?, ?)";
            for (MTTrophyConfiguration configuration : configurations) {
                String key = configuration.getKey();
                String value_param = configuration.getValue();
                String profil_id = configuration.getIdProfil();
                String date = configuration.getDate();
                // The integer target id is bound as text, so 12 becomes "12".
                String target_id = String.valueOf(configuration.getIdTarget());
                MTdb.execSQL(query, new String[]{key, value_param, profil_id, date, target_id});
            }

            MTdb.execSQL("COMMIT");
        } catch (SQLException e) {
            Log.v( "MTTrophyConfigurationDAO", "error while adding configurations trophies : " + e);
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

    // Copies the trophy configurations of the old database into the current one
    public static void patchTrophiesConfigurations(Context context) {

        // Stays null unless the old table returns at least one row.
        ArrayList<MTTrophyConfiguration> configurations = null;
        QueriesLibrary db = null;

        try {
            while (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.lockBase();
            // Opens the file named by DB_NAME_OLD rather than the default database, so the SELECT
            // reads the previous store.
            db = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);

            Cursor c = null;
            SQLiteDatabase MTdb = db.getReadableDatabase();
            MTdb.execSQL("BEGIN;");

            String query = "SELECT ";
            query += "COALESCE(key, ''), ";
            query += "COALESCE(value, ''), ";
            query += "COALESCE(profil_id, ''), ";
            query += "COALESCE(date, ''), ";
            // A NULL target_id is read as 0 so that getInt has a number.
            query += "COALESCE(target_id, 0) ";
            query += "FROM trophies_configuration ";
            c = MTdb.rawQuery(query, null);
            if (c.moveToFirst()){
                configurations = new ArrayList<>();
                do{
                    int i = 0;
                    MTTrophyConfiguration configuration = new MTTrophyConfiguration();
                    configuration.setKey(c.getString(i++));
                    configuration.setValue(c.getString(i++));
                    configuration.setIdProfil(c.getString(i++));
                    configuration.setDate(c.getString(i++));
                    configuration.setIdTarget(c.getInt(i++));
                    configurations.add(configuration);
                } while(c.moveToNext());
            }
            if (c != null)
                c.close();

            MTdb.execSQL("COMMIT");
        } catch (SQLException e) {
            Log.v( "MTTrophyConfigurationDAO", "error while getting VALUE FOR KEY : " + e);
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
        // addConfigurations is called only after finally has cleared the flag. Because it waits on
        // that same flag, calling it inside the try block would make it wait forever.
        if (configurations != null) {
            if (configurations.size() > 0) {
                addConfigurations(context, configurations);
            }
        }
    }
}
