/*
 * Reads and writes trophy data in the app's SQLite database through static methods, each of which
 * opens its own QueriesLibrary helper, runs one query or a short transaction, and closes the
 * helper again. Every method that touches the database first polls the shared MTUtils.baseIsLocked
 * flag every 100 ms, then calls MTUtils.lockBase, and clears the flag in its finally block, so one
 * method waits while another holds the flag. Localized names and descriptions come from columns
 * suffixed with the language code from MTUserDAO. Rows in profilTrophy link a profile to a
 * trophies row, and their dates pass through QueriesLibrary.getSQLFormattedDate with true on the
 * way in and false on the way out.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.models.MTTrophy;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

/**
 * Trophy table Data access object
 */
public class MTTrophyDAO {

    /**
     * associate an unlocked trophy (identified by its code) for an user
     *
     * @param context
     * @param trophy
     * @param user
     */
    public static void addTrophyForUser(Context context, MTTrophy trophy, MTUser user) {
        QueriesLibrary lib = null;
        SQLiteDatabase dataBase;
        // Waits in 100 ms steps until no other method holds the shared flag. There is no timeout,
        // so a flag that is never cleared keeps this call waiting.
        while (MTUtils.baseIsLocked)
            SystemClock.sleep(100);
        // Takes the flag before opening the database. The finally block clears it again whether
        // the statement succeeds or throws.
        MTUtils.lockBase();
        try {
            lib = new QueriesLibrary(context);
            dataBase = lib.getWritableDatabase();
            // The insert runs inside an explicit transaction. If execSQL throws, the COMMIT below
            // is skipped and control goes straight to the catch and finally blocks.
            dataBase.execSQL("BEGIN;");
            String currQuery;
            // Insert or update if trophy already unlocked for an user
            currQuery = "INSERT OR REPLACE INTO profilTrophy ( " +
                    "id_profil_trophy, " +
                    "profil_id, " +
                    "trophy_id, " +
                    "date " +
                    ") VALUES (?, ?, ?, ?) ";
            // Binds the placeholders in column order: the unlock row key from getIdTrophy, the
            // user's id, the catalogue id from getTrophyId, and the date converted to its stored
            // form by getSQLFormattedDate with true. With INSERT OR REPLACE, a row that would
            // break a uniqueness constraint replaces the existing row instead of causing an error.
            dataBase.execSQL(currQuery, new String[]{trophy.getIdTrophy(),
                    user.getIdUser(),
                    trophy.getTrophyId(),
                    QueriesLibrary.getSQLFormattedDate(trophy.getDate(), true)
            });
            dataBase.execSQL("COMMIT");
        } catch (SQLException error) {
            // Only SQLException is caught. The method returns nothing, so callers get no sign that
            // the save failed.
            Log.v("MTTrophyDAO", "error while saving unlocked trophies : " + error);
        } finally {
            // lib is still null if the QueriesLibrary constructor itself threw, and close is
            // skipped in that case.
            if (null != lib) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            // Clearing the flag in finally lets the next waiting method proceed, even after an
            // exception.
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * get all trophies
     *
     * @param context
     * @return
     */
    public static ArrayList<MTTrophy> getAllTrophies(Context context) {
        QueriesLibrary lib = null;
        SQLiteDatabase dataBase;
        ArrayList<MTTrophy> result = null;
        Cursor cursor;
        // The language code is read before the wait loop and is concatenated into column names.
        // For example, a code en selects name_en and description_en.
        String lang = MTUserDAO.getLanguageCode(context);
        while (MTUtils.baseIsLocked) {
            try {
                // An interrupt is only logged and the loop keeps polling, so interrupting the
                // thread does not end the wait.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        MTUtils.lockBase();
        try {
            lib = new QueriesLibrary(context);
            dataBase = lib.getReadableDatabase();
            // COALESCE turns NULL columns into empty strings, so the setters below receive ''
            // rather than null for missing values.
            String currQuery = "SELECT " +
                    "COALESCE(id_trophy, ''), " +
                    "COALESCE(name_" + lang + ", ''), " +
                    "COALESCE(description_" + lang + ", ''), " +
                    "COALESCE(category, '') " +
                    "FROM trophies ";
            cursor = dataBase.rawQuery(currQuery, null);

            // The list is created only when at least one row exists. An empty table, like an
            // SQLException, therefore makes the method return null rather than an empty list.
            if (cursor.moveToFirst()) {
                result = new ArrayList<MTTrophy>();

                do {
                    MTTrophy current = new MTTrophy();
                    // Column indexes follow the SELECT order: 0 id, 1 localized name, 2 localized
                    // description, 3 category. No unlock key, user or date is set on these
                    // entries.
                    current.setTrophyId(cursor.getString(0));
                    current.setName(cursor.getString(1));
                    current.setDescription(cursor.getString(2));
                    current.setCategory(cursor.getString(3));
                    result.add(current);
                } while (cursor.moveToNext());
            }
            if (null != cursor)
                cursor.close();
        } catch (SQLException error) {
            Log.v("MTTrophyDAO", "error while getting trophies : " + error);
        } finally {
            if (null != lib) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return result;
    }

    /**
     * get count of recorded datas of certain type for an user
     *
     * @param context
     * @param uid
     * @param dateFrom
     * @param dateTo
     * @param tableCode
     * @return
     */
    public static int getDatasCountWithUser(Context context, String uid, String dateFrom, String dateTo, int tableCode) {
        QueriesLibrary lib = null;
        SQLiteDatabase dataBase;
        Cursor cursor;
        int result = 0;
        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        MTUtils.lockBase();
        try {
            lib = new QueriesLibrary(context);
            dataBase = lib.getReadableDatabase();
            String currTableName = "";
            // Maps tableCode to a table: 0 weight_day, 1 tensiometer_day, 2 sleep_night, 3
            // pedometer_day, 4 recipe_day.
            switch (tableCode) {
                case 0:
                    currTableName = "weight_day";
                    break;

                case 1:
                    currTableName = "tensiometer_day";
                    break;

                case 2:
                    currTableName = "sleep_night";
                    break;

                case 3:
                    currTableName = "pedometer_day";
                    break;

                case 4:
                    currTableName = "recipe_day";
                    break;

                // Any other code keeps the empty name, so the FROM clause names no table. SQLite
                // then rejects the statement, and the resulting SQLException leaves the result at
                // 0.
                default:
                    break;
            }
            // The table name is concatenated because a placeholder cannot stand for a table name.
            // The date_view range is inclusive at both ends, so dateFrom and dateTo must be in the
            // same format as the stored values. count(date_view) skips rows whose date_view is
            // NULL.
            String currQuery = "SELECT " +
                    "count(date_view) " +
                    "FROM " + currTableName + " " +
                    "WHERE profil_id = ? " +
                    "AND date_view >= ? " +
                    "AND date_view <= ? ";
            cursor = dataBase.rawQuery(currQuery, new String[]{uid, dateFrom, dateTo});
            if (cursor.moveToFirst()) {
                // An aggregate query returns one row, so result becomes the count, which is 0 when
                // nothing matches.
                result = cursor.getInt(0);
            }
            if (null != cursor) {
                cursor.close();
            }
        } catch (SQLException error) {
            Log.v("MTTrophyDAO", "error while getting datas count : " + error);
        } finally {
            if (null != lib) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return result;
    }

    /**
     * get the key of the first unlocked trophy entry of the selected user within a period
     *
     * @param context
     * @param uid
     * @param periodFrom
     * @param periodTo
     * @return
     */
    public static int getTargetCountWithUser(Context context,
                                             String uid,
                                             String periodFrom,
                                             String periodTo) {
        QueriesLibrary lib = null;
        SQLiteDatabase dataBase;
        Cursor cursor;
        int result = 0;
        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        MTUtils.lockBase();
        try {
            lib = new QueriesLibrary(context);
            dataBase = lib.getReadableDatabase();
            // Despite the method name, this reads the id_profil_trophy of a matching unlock row,
            // not a count. With no ORDER BY, which matching row comes first is left to SQLite.
            // Both period bounds are inclusive.
            String currQuery = "SELECT " +
                    "COALESCE(id_profil_trophy, 0) " +
                    "FROM profilTrophy " +
                    "WHERE profil_id = ? " +
                    "AND date >= ? " +
                    "AND date <= ? ";

            cursor = dataBase.rawQuery(currQuery, new String[]{uid, periodFrom, periodTo});
            if (cursor.moveToFirst()) {
                // getInt returns the first row's key as an int. With no matching row, or after an
                // SQLException, the result stays 0.
                result = cursor.getInt(0);
            }
            if (null != cursor) {
                cursor.close();
            }
        } catch (SQLException error) {
            Log.v("MTTrophyDAO", "error while getting trophies count : " + error);
        } finally {
            if (null != lib) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return result;
    }

    /**
     * @param context
     * @param userId
     * @param trophiesTable
     * @return
     */
    public static ArrayList<MTTrophy> getTrophiesWithIds(Context context, String userId, String[] trophiesTable) {
        // This method always returns a list, never null. A null or empty trophiesTable gives an
        // empty list.
        ArrayList<MTTrophy> result = new ArrayList<MTTrophy>();

        if (null != trophiesTable && trophiesTable.length > 0) {
            for (String currId : trophiesTable) {
                // Each id is looked up in its own getTrophyWithId call, which waits for and
                // releases the flag by itself, so this loop holds no lock of its own. An id with
                // no trophies row adds a null element, which keeps positions aligned with
                // trophiesTable.
                result.add(getTrophyWithId(context, userId, currId));
            } // fin for
        } // fin if
        return result;
    }

    /**
     * @param context
     * @param user
     * @return
     */
    public static ArrayList<MTTrophy> getTrophiesWithUser(Context context,
                                                          MTUser user) {
        // A null user returns null before any waiting or database access.
        if (null == user) {
            return null;
        }
        QueriesLibrary lib = null;
        SQLiteDatabase dataBase;
        ArrayList<MTTrophy> result = null;
        Cursor cursor;
        String lang = MTUserDAO.getLanguageCode(context);
        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        MTUtils.lockBase();
        try {
            lib = new QueriesLibrary(context);
            dataBase = lib.getReadableDatabase();

            // Joins each of the user's unlock rows to its catalogue row. GROUP BY
            // trophies.id_trophy keeps one row per trophy, so a trophy unlocked more than once
            // appears once. Its unlock key and date then come from one row of the group that
            // SQLite picks. A missing category becomes 0 here rather than ''.
            String currQuery = "SELECT " +
                    "COALESCE(profilTrophy.id_profil_trophy, ''), " +
                    "COALESCE(trophies.id_trophy, ''), " +
                    "COALESCE(trophies.name_" + lang + ", ''), " +
                    "COALESCE(trophies.description_" + lang + ", ''), " +
                    "COALESCE(trophies.category, 0), " +
                    "COALESCE(profilTrophy.profil_id, ''), " +
                    "COALESCE(profilTrophy.date, '') " +
                    "FROM profilTrophy, trophies " +
                    "WHERE profilTrophy.trophy_id = trophies.id_trophy " +
                    "AND profilTrophy.profil_id = ? " +
                    "GROUP BY trophies.id_trophy";

            cursor = dataBase.rawQuery(currQuery, new String[]{user.getIdUser()});

            // Returns null when the user has no unlocked trophy or the query failed.
            if (cursor.moveToFirst()) {
                result = new ArrayList<MTTrophy>();

                do {
                    MTTrophy current = new MTTrophy();
                    // Here idTrophy receives the unlock row key and trophyId the catalogue id. The
                    // stored date is converted back with false.
                    current.setIdTrophy(cursor.getString(0));
                    current.setTrophyId(cursor.getString(1));
                    current.setName(cursor.getString(2));
                    current.setDescription(cursor.getString(3));
                    current.setCategory(cursor.getString(4));
                    current.setUserId(cursor.getString(5));
                    current.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                    result.add(current);
                } while (cursor.moveToNext());
            }
            if (null != cursor) {
                cursor.close();
            }
        } catch (SQLException error) {
            Log.v("MTTrophyDAO", "error while getting user's trophies : " + error);
        } finally {
            if (null != lib) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return result;
    }

    /**
     * get user id and unlock date of a trophy for an user
     *
     * @param context
     * @param userId
     * @param trophyId
     * @return
     */
    public static ArrayList<String> getTrophyUnlockedDatas(Context context, String userId, String trophyId) {
        QueriesLibrary lib = null;
        SQLiteDatabase dataBase;
        ArrayList<String> result = null;
        Cursor cursor;
        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        MTUtils.lockBase();
        try {
            lib = new QueriesLibrary(context);
            dataBase = lib.getReadableDatabase();
            // There is no ORDER BY, so when several unlock rows exist, only the first row SQLite
            // returns is used.
            String currQuery = "SELECT " +
                    "COALESCE(profilTrophy.profil_id, ''), " +
                    "COALESCE(profilTrophy.date, '') " +
                    "FROM profilTrophy " +
                    "WHERE profilTrophy.trophy_id = ? " +
                    "AND profilTrophy.profil_id = ? ";
            // Arguments follow placeholder order: trophyId first, then userId, which is the
            // reverse of the parameter order.
            cursor = dataBase.rawQuery(currQuery, new String[]{trophyId, userId});
            if (cursor.moveToFirst()) {
                // Returns a two-element list: index 0 is the profile id and index 1 the date
                // string as stored, not yet converted. The result is null when the trophy is not
                // unlocked for this user or the query failed.
                result = new ArrayList<String>();
                result.add(cursor.getString(0));
                result.add(cursor.getString(1));
            }

            if (null != cursor)
                cursor.close();
        } catch (SQLException error) {
            Log.v("MTTrophyDAO", "error while getting unlocked datas : " + error);
        } finally {
            if (null != lib) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return result;
    }

    /**
     * @param context
     * @param userId
     * @param trophyId
     * @return
     */
    public static MTTrophy getTrophyWithId(Context context,
                                           String userId, String trophyId) {
        MTTrophy result = null;
        QueriesLibrary lib = null;
        SQLiteDatabase dataBase;
        Cursor cursor;
        String lang = MTUserDAO.getLanguageCode(context);
        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        MTUtils.lockBase();
        try {
            lib = new QueriesLibrary(context);
            dataBase = lib.getReadableDatabase();
            // Reads only catalogue columns. The user and date are added after the flag is
            // released.
            String currQuery = "SELECT " +
                    "COALESCE(trophies.id_trophy, ''), " +
                    "COALESCE(trophies.name_" + lang + ", ''), " +
                    "COALESCE(trophies.description_" + lang + ", ''), " +
                    "COALESCE(trophies.category, 0) " +
                    "FROM trophies " +
                    "WHERE trophies.id_trophy = ? ";

            cursor = dataBase.rawQuery(currQuery, new String[]{trophyId});
            if (cursor.moveToFirst()) {
                // Each matching row overwrites result, so if several rows share the id, the last
                // one wins. With no match, result stays null and the unlock lookup below is
                // skipped.
                do {
                    result = new MTTrophy();
                    result.setTrophyId(cursor.getString(0));
                    result.setName(cursor.getString(1));
                    result.setDescription(cursor.getString(2));
                    result.setCategory(cursor.getString(3));
                } while (cursor.moveToNext());
            }
            if (null != cursor) {
                cursor.close();
            }
        } catch (SQLException error) {
            Log.v("MTTrophyDAO", "error while getting trophy with id : " + error);
        } finally {
            if (null != lib) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        // Runs only after the flag is released in finally. getTrophyUnlockedDatas waits on the
        // same flag, so calling it inside the try would make it wait forever on this method's own
        // lock. The stored date is converted back with the false flag of getSQLFormattedDate.
        if (null != result) {
            ArrayList<String> additionnalDatas = getTrophyUnlockedDatas(context, userId, trophyId);
            // The size check covers a trophy that exists but is not unlocked for userId. That
            // trophy is returned without a user id or date being set. userId is used only in this
            // lookup.
            if ((null != additionnalDatas) && (additionnalDatas.size() == 2)) {
                result.setUserId(additionnalDatas.get(0));
                result.setDate(QueriesLibrary.getSQLFormattedDate(additionnalDatas.get(1), false));
            }
        } // fin if
        return result;
    }

    /**
     * get unlocked trophies for an user
     *
     * @param context
     * @param user
     * @return
     */
    public static ArrayList<MTTrophy> getUnlockedTrophiesForUser(Context context,
                                                                 MTUser user) {
        // A null user returns null before any waiting or database access.
        if (null == user) {
            return null;
        }
        QueriesLibrary lib = null;
        SQLiteDatabase dataBase;
        ArrayList<MTTrophy> result = null;
        Cursor cursor;
        String lang = MTUserDAO.getLanguageCode(context);
        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        MTUtils.lockBase();
        try {
            lib = new QueriesLibrary(context);
            dataBase = lib.getReadableDatabase();

            // Unlike getTrophiesWithUser there is no GROUP BY, so every unlock row yields an entry
            // and a trophy unlocked twice appears twice. A missing category becomes '' here.
            String currQuery = "SELECT " +
                    "COALESCE(trophies.id_trophy, ''), " +
                    "COALESCE(trophies.name_" + lang + ", ''), " +
                    "COALESCE(trophies.description_" + lang + ", ''), " +
                    "COALESCE(trophies.category, ''), " +
                    "COALESCE(profilTrophy.profil_id, ''), " +
                    "COALESCE(profilTrophy.trophy_id, ''), " +
                    "COALESCE(profilTrophy.date, '') " +
                    "FROM trophies, profilTrophy " +
                    "WHERE profilTrophy.trophy_id = trophies.id_trophy " +
                    "AND profilTrophy.profil_id = ? ";

            cursor = dataBase.rawQuery(currQuery, new String[]{user.getIdUser()});

            if (cursor.moveToFirst()) {
                result = new ArrayList<MTTrophy>();
                do {
                    MTTrophy current = new MTTrophy();
                    // In this method both idTrophy (column 0) and trophyId (column 5) receive the
                    // catalogue id, because the join makes the two columns equal. The unlock row
                    // key is not read at all.
                    current.setIdTrophy(cursor.getString(0));
                    current.setName(cursor.getString(1));
                    current.setDescription(cursor.getString(2));
                    current.setCategory(cursor.getString(3));
                    current.setUserId(cursor.getString(4));
                    current.setTrophyId(cursor.getString(5));
                    current.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                    result.add(current);
                } while (cursor.moveToNext());
            }
            if (null != cursor) {
                cursor.close();
            }
        } catch (SQLException error) {
            Log.v("MTTrophyDAO", "error while getting unlocked trophies : " + error);
        } finally {
            if (null != lib) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return result;
    }

    /**
     * get unlocked trophies for an user for a category
     *
     * @param context
     * @param user
     * @param category
     * @return
     */
    public static ArrayList<MTTrophy> getUnlockedTrophiesForUserAndCategory(Context context,
                                                                            MTUser user,
                                                                            int category) {
        // A null user returns null before any waiting or database access.
        if (null == user) {
            return null;
        }
        QueriesLibrary lib = null;
        SQLiteDatabase dataBase;
        ArrayList<MTTrophy> result = null;
        Cursor cursor;
        String lang = MTUserDAO.getLanguageCode(context);
        while (MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        MTUtils.lockBase();
        try {
            lib = new QueriesLibrary(context);
            dataBase = lib.getReadableDatabase();

            String currQuery = "SELECT " +
                    "COALESCE(profilTrophy.id_profil_trophy, ''), " +
                    "COALESCE(trophies.id_trophy, ''), " +
                    "COALESCE(trophies.name_" + lang + ", ''), " +
                    "COALESCE(trophies.description_" + lang + ", ''), " +
                    "COALESCE(trophies.category, 0), " +
                    "COALESCE(profilTrophy.profil_id, ''), " +
                    "COALESCE(profilTrophy.date, '') " +
                    "FROM profilTrophy, trophies " +
                    "WHERE profilTrophy.trophy_id = trophies.id_trophy " +
                    "AND profilTrophy.profil_id = ? ";
            // A positive category adds a category filter. Zero or a negative value means all
            // categories.
            if (category > 0) {
                currQuery += "AND trophies.category = ? ";
            }
            // Keeps one row per trophy, then orders newest first by the date parsed with strftime.
            // A date that strftime cannot parse yields NULL, which SQLite sorts last in descending
            // order.
            currQuery += "GROUP BY profilTrophy.trophy_id ";
            currQuery += "ORDER BY strftime('%Y-%m-%d %H:%M:%S', date) DESC ";
            // With a category, only the most recent unlock is returned. Without one, the two most
            // recent across all categories are returned.
            if (category > 0) {
                currQuery += "LIMIT 1 ";
            } else {
                currQuery += "LIMIT 2 ";
            }
            String[] currArgs;
            // The argument array must match the number of placeholders in the query built above.
            // For example, category 3 gives {user id, "3"} for profil_id and category, while
            // category 0 gives {user id} alone.
            if (category > 0) {
                currArgs = new String[2];
                currArgs[0] = user.getIdUser();
                currArgs[1] = String.valueOf(category);
            } else {
                currArgs = new String[1];
                currArgs[0] = user.getIdUser();
            }
            cursor = dataBase.rawQuery(currQuery, currArgs);

            // Null is returned when no unlock matches or the query failed.
            if (cursor.moveToFirst()) {
                result = new ArrayList<MTTrophy>();
                do {
                    MTTrophy current = new MTTrophy();
                    // Here trophyId receives the unlock row key and idTrophy the catalogue id, the
                    // reverse of the mapping in getTrophiesWithUser.
                    current.setTrophyId(cursor.getString(0));
                    current.setIdTrophy(cursor.getString(1));
                    current.setName(cursor.getString(2));
                    current.setDescription(cursor.getString(3));
                    current.setCategory(cursor.getString(4));
                    current.setUserId(cursor.getString(5));
                    current.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                    result.add(current);
                } while (cursor.moveToNext());
            }
            if (null != cursor) {
                cursor.close();
            }
        } catch (SQLException error) {
            Log.v("MTTrophyDAO", "error while getting unlocked trophies for category : " + error);
        } finally {
            if (null != lib) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return result;
    }

    /**
     * save unlocked trophies for an user
     *
     * @param context
     * @param newTrophies
     * @param user
     */
    public static void saveTrophiesForUser(Context context, ArrayList<MTTrophy> newTrophies, MTUser user) {
        QueriesLibrary lib = null;
        SQLiteDatabase dataBase;
        while (MTUtils.baseIsLocked) {
            SystemClock.sleep(100);
        }
        MTUtils.lockBase();
        try {
            lib = new QueriesLibrary(context);
            dataBase = lib.getWritableDatabase();
            // All inserts share one transaction closed by the single COMMIT below. An SQLException
            // on any row jumps to the catch before COMMIT and skips the remaining rows.
            dataBase.execSQL("BEGIN;");
            String currQuery;
            // Insert or update if trophy already unlocked for an user
            currQuery = "INSERT OR REPLACE INTO profilTrophy ( " +
                    "id_profil_trophy, " +
                    "profil_id, " +
                    "trophy_id, " +
                    "date " +
                    ") VALUES (?, ?, ?, ?) ";
            // A null newTrophies, or a null user with a non-empty list, throws a
            // NullPointerException that the SQLException catch does not handle. The finally block
            // still closes the helper and clears the flag before the exception propagates.
            for (MTTrophy currTroph : newTrophies) {
                // Uses the same column binding and replace-on-conflict rule as addTrophyForUser,
                // applied once per trophy.
                dataBase.execSQL(currQuery, new String[]{currTroph.getIdTrophy(),
                        user.getIdUser(),
                        currTroph.getTrophyId(),
                        QueriesLibrary.getSQLFormattedDate(currTroph.getDate(), true)
                });
            } // fin for
            dataBase.execSQL("COMMIT");
        } catch (SQLException error) {
            Log.v("MTTrophyDAO", "error while saving unlocked trophies : " + error);
        } finally {
            if (null != lib) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            // The flag is cleared last, after the helper is closed, so no other method opens the
            // database while this one still holds it.
            MTUtils.baseIsLocked = false;
        }
    }

}
