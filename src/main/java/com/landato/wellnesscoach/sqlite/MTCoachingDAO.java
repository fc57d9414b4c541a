/*
 * Data-access helpers for the coaching feature's SQLite data. They read quizzes and articles in
 * the user's language and gender, work out which articles are unlocked from the weeks since the
 * user signed up for coaching, and store which coaching a profile follows. Every method follows
 * the same sequence: wait while MTUtils.baseIsLocked is set, call MTUtils.lockBase, open a
 * QueriesLibrary, run its SQL, then close the library and clear the flag in a finally block. The
 * sign-up timestamp that setCoachingcategoryIdForUser writes to shared preferences is what both
 * week-based article methods read back, and patchCoachings moves rows from the old database into
 * the current one through addCoachings.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTArticle;
import com.landato.wellnesscoach.models.MTQuizz;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds only static methods and no fields, so the shared state between calls is the
 * MTUtils.baseIsLocked flag and the per-user shared preference holding the coaching sign-up time.
 */
public class MTCoachingDAO {

    /**
     * Returns every quiz whose gender matches the user's, in a new random order on each call, or
     * null when the user is null or no quiz matches.
     */
    public static ArrayList<MTQuizz> getQuizzForUser(Context i_context, MTUser i_user) {

        ArrayList<MTQuizz> lArrayQuizz = null;
        QueriesLibrary lQueriesLibrary = null;

        // The language code only chooses which localized column is selected; it is read before the
        // null check, so it is fetched even when the method then returns null.
        String languageCode = MTUserDAO.getLanguageCode(i_context);

        if (i_user == null)
            return null;

        try {
            // Polls every 100 ms until no other method holds the flag; an interrupt is only logged
            // and the loop keeps waiting.
            while (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            // Lock the base
            MTUtils.lockBase();

            lQueriesLibrary = new QueriesLibrary(i_context);
            SQLiteDatabase lBd = lQueriesLibrary.getReadableDatabase();

            String lStrQuizz;
            lStrQuizz = "SELECT ";
            lStrQuizz += "id_coaching_quizz, ";
            lStrQuizz += "category_id, ";
            // COALESCE turns NULL columns into empty strings, so the setters below never receive
            // null from these columns.
            lStrQuizz += "COALESCE(gender, ''), ";
            // The column name is built from the language code, so a code such as fr reads name_fr;
            // the four selected columns line up with cursor indices 0 to 3 below.
            lStrQuizz += "COALESCE(name_" + languageCode + ", '') ";
            lStrQuizz += "FROM coaching_quizz ";
            lStrQuizz += "WHERE gender = ? ";
            lStrQuizz += "ORDER BY RANDOM()";

            // The gender is upper-cased before binding, so a user gender of m is compared as M
            // against the stored values.
            Cursor lCursor = lBd.rawQuery(lStrQuizz, new String[] {i_user.getGender().toUpperCase()});

            // The list is only created once a first row exists, so a query with no matches returns
            // null rather than an empty list.
            if (lCursor.moveToFirst()) {

                lArrayQuizz = new ArrayList<MTQuizz>();

                do {
                    MTQuizz lQuizz = new MTQuizz();
                    lQuizz.setIdQuizz(lCursor.getInt(0));
                    lQuizz.setCategory(lCursor.getInt(1));
                    lQuizz.setGender(lCursor.getString(2));
                    lQuizz.setName(lCursor.getString(3));
                    lArrayQuizz.add(lQuizz);
                } while (lCursor.moveToNext());

            }
            if (lCursor != null)
                lCursor.close();

            return lArrayQuizz;
        }
        catch (SQLException e) {
            Log.v("MTCaochingDAO", "error while getting quizz for user : " + e);
            return lArrayQuizz;
        }
        finally {
            if (lQueriesLibrary != null) {
                try {
                    lQueriesLibrary.close();
                }
                catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            // Clearing the flag in finally, even after an exception, is what lets the next
            // caller's wait loop end.
            MTUtils.baseIsLocked = false;
        }
    }

    // getArticleForCategory
    public static ArrayList<MTArticle> getArticleForCategory(Context i_context, MTUser i_user, int i_category) {

        ArrayList<MTArticle> lArrayArticle = null;
        QueriesLibrary lQueriesLibrary = null;

        String languageCode = MTUserDAO.getLanguageCode(i_context);

        if (i_user == null)
            return null;

        try {
            while (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            // Lock the base
            MTUtils.lockBase();

            lQueriesLibrary = new QueriesLibrary(i_context);
            SQLiteDatabase lBd = lQueriesLibrary.getReadableDatabase();

            String lStrArticle;
            lStrArticle = "SELECT ";
            lStrArticle += "id_content, ";
            lStrArticle += "category, ";
            lStrArticle += "COALESCE(content_type_" + languageCode + ", ''), ";
            lStrArticle += "COALESCE(title_" + languageCode + ", ''), ";
            lStrArticle += "COALESCE(content_" + languageCode + ", ''), ";
            lStrArticle += "COALESCE(target, '') ";
            lStrArticle += "FROM content ";
            lStrArticle += "WHERE category = ? ";
            // These article ids are always excluded
            lStrArticle += "AND id_content != 9 AND id_content != 13 AND id_content != 24 AND id_content != 33 AND id_content != 43 AND id_content != 45 AND id_content != 62 AND id_content != 72 AND id_content != 84 ";
            // Rows with target O are shown regardless of gender; any other row must carry the
            // user's upper-cased gender.
            lStrArticle += "AND (target = 'O' ";
            lStrArticle += "OR target = ?) ";
            lStrArticle += "ORDER BY id_content";

            // Arguments follow the order of the placeholders: the category as text first, then the
            // gender.
            Cursor lCursor = lBd.rawQuery(lStrArticle, new String[] {String.valueOf(i_category), i_user.getGender().toUpperCase()});

            if (lCursor.moveToFirst()) {

                lArrayArticle = new ArrayList<MTArticle>();

                do {
                    MTArticle lArticle = new MTArticle();
                    lArticle.setId(lCursor.getInt(0));
                    lArticle.setCategoryId(lCursor.getInt(1));
                    lArticle.setContentType(lCursor.getString(2));
                    lArticle.setTitle(lCursor.getString(3));
                    lArticle.setContent(lCursor.getString(4));
                    lArticle.setTarget(lCursor.getString(5));
                    lArrayArticle.add(lArticle);
                } while (lCursor.moveToNext());

            }
            if (lCursor != null)
                lCursor.close();

            return lArrayArticle;
        }
        catch (SQLException e) {
            Log.v("MTCaochingDAO", "error while getting articles category : " + e);
            return lArrayArticle;
        }
        finally {
            if (lQueriesLibrary != null) {
                try {
                    lQueriesLibrary.close();
                }
                catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    // getArticleWithId
    public static MTArticle getArticleWithId(Context i_context, int i_idArticle) {

        MTArticle lArticle = null;
        QueriesLibrary lQueriesLibrary = null;

        String languageCode = MTUserDAO.getLanguageCode(i_context);

        try {
            while (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            // Lock the base
            MTUtils.lockBase();

            lQueriesLibrary = new QueriesLibrary(i_context);
            SQLiteDatabase lBd = lQueriesLibrary.getReadableDatabase();

            String lStrArticle;
            lStrArticle = "SELECT ";
            lStrArticle += "id_content, ";
            lStrArticle += "category, ";
            lStrArticle += "COALESCE(content_type_" + languageCode + ", ''), ";
            lStrArticle += "COALESCE(title_" + languageCode + ", ''), ";
            lStrArticle += "COALESCE(content_" + languageCode + ", ''), ";
            lStrArticle += "COALESCE(target, '') ";
            lStrArticle += "FROM content ";
            lStrArticle += "WHERE id_content = ?";

            Cursor lCursor = lBd.rawQuery(lStrArticle, new String[] {String.valueOf(i_idArticle)});

            if (lCursor.moveToFirst()) {

                // Each row overwrites lArticle, so if several rows shared the id the last one
                // would be returned.
                do {
                    lArticle = new MTArticle();
                    lArticle.setId(lCursor.getInt(0));
                    lArticle.setCategoryId(lCursor.getInt(1));
                    lArticle.setContentType(lCursor.getString(2));
                    lArticle.setTitle(lCursor.getString(3));
                    lArticle.setContent(lCursor.getString(4));
                    lArticle.setTarget(lCursor.getString(5));
                } while (lCursor.moveToNext());

            }
            if (lCursor != null)
                lCursor.close();

            return lArticle;
        }
        catch (SQLException e) {
            Log.v("MTCoachingDAO", "error while getting article with id : " + e);
            return lArticle;
        }
        finally {
            if (lQueriesLibrary != null) {
                try {
                    lQueriesLibrary.close();
                }
                catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Returns up to two articles of the category: the pair unlocked in the user's current week
     * since coaching sign-up, counted among articles that match the gender and id filters.
     */
    public static ArrayList<MTArticle> getCurrentUnblockedArticles(MTMainActivity i_activity, MTUser i_user, int i_category) {

        ArrayList<MTArticle> lArrayArticle = null;

        String languageCode = MTUserDAO.getLanguageCode(i_activity);

        if (i_user == null)
            return null;

        QueriesLibrary lQueriesLibrary = null;

        try {
            while (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            // Lock the base
            MTUtils.lockBase();

            lQueriesLibrary = new QueriesLibrary(i_activity);
            SQLiteDatabase lBd = lQueriesLibrary.getReadableDatabase();

            String lStrArticle;
            lStrArticle = "SELECT ";
            lStrArticle += "id_content, ";
            lStrArticle += "category, ";
            lStrArticle += "COALESCE(content_type_" + languageCode + ", ''), ";
            lStrArticle += "COALESCE(title_" + languageCode + ", ''), ";
            lStrArticle += "COALESCE(content_" + languageCode + ", ''), ";
            lStrArticle += "COALESCE(target, '') ";
            lStrArticle += "FROM content ";
            lStrArticle += "WHERE category = ? ";
            // These article ids are always excluded
            lStrArticle += "AND id_content != 9 AND id_content != 13 AND id_content != 24 AND id_content != 33 AND id_content != 43 AND id_content != 45 AND id_content != 62 AND id_content != 72 AND id_content != 84 ";
            lStrArticle += "AND (target = ? ";
            lStrArticle += "OR target = 'O') ";
            lStrArticle += "ORDER BY id_content ";
            // SQLite reads LIMIT a, b as skip a rows, then return at most b rows.
            lStrArticle += "LIMIT ?, ?";

            int lIntIndex = 0;

            // The sign-up time comes from the per-user preference that
            // setCoachingcategoryIdForUser writes on the user's first coaching choice.
            Date lDateInscription = new Date(MTUtils.getSharedPreferenceValueLong(i_activity, "coaching_inscription_" + i_user.getIdUser()));
            long lLongTimeStamp = new Date().getTime();
            Date lDateCurrent = new Date(lLongTimeStamp);
            // Whole weeks elapsed, using integer division by 604,800,000 ms; for example 20 days
            // gives 2, because the remaining 6 days are dropped.
            long numberofweeks = (lDateCurrent.getTime() - lDateInscription.getTime())/ (7 * 24 * 60 * 60 * 1000);
            // Two articles are unlocked per full week, so 3 weeks give 6.
            int articleCount = (int)numberofweeks * 2;
            lIntIndex = articleCount - 1;

            // The offset is articleCount minus 2 and the count is 2; for 3 weeks, articleCount 6
            // and lIntIndex 5 give offset 4, so the fifth and sixth matching rows in id order are
            // returned.
            Cursor lCursor = lBd.rawQuery(lStrArticle, new String[] {String.valueOf(i_category), i_user.getGender().toUpperCase(), String.valueOf(lIntIndex - 1), String.valueOf(2)});

            if (lCursor.moveToFirst()) {

                lArrayArticle = new ArrayList<MTArticle>();

                do {
                    MTArticle lArticle = new MTArticle();
                    lArticle.setId(lCursor.getInt(0));
                    lArticle.setCategoryId(lCursor.getInt(1));
                    lArticle.setContentType(lCursor.getString(2));
                    lArticle.setTitle(lCursor.getString(3));
                    lArticle.setContent(lCursor.getString(4));
                    lArticle.setTarget(lCursor.getString(5));
                    lArrayArticle.add(lArticle);
                } while (lCursor.moveToNext());
            }

            if (lCursor != null)
                lCursor.close();

            return lArrayArticle;
        }
        catch (SQLException e) {
            Log.v("MTCoachingDAO", "error while getting article unblocked : " + e);
            return lArrayArticle;
        }
        finally {
            if (lQueriesLibrary != null) {
                try {
                    lQueriesLibrary.close();
                }
                catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    // getArticleForUserAndCategory
    public static ArrayList<MTArticle> getArticleForUserAndCategory(MTMainActivity i_activity, MTUser i_user, int i_category) {

        ArrayList<MTArticle> lArrayArticle = null;
        ArrayList<MTArticle> lArrayArticleCurrent = null;
        ArrayList<MTArticle> lArrayCompleted = null;
        QueriesLibrary lQueriesLibrary = null;

        String languageCode = MTUserDAO.getLanguageCode(i_activity);

        if (i_user == null)
            return null;

        try {
            while (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            // Lock the base
            MTUtils.lockBase();

            lQueriesLibrary = new QueriesLibrary(i_activity);
            SQLiteDatabase lBd = lQueriesLibrary.getReadableDatabase();

            String lStrArticle;
            String lStrArticleCurrent;

            lStrArticle = "SELECT ";
            lStrArticle += "id_content, ";
            lStrArticle += "category, ";
            lStrArticle += "COALESCE(content_type_" + languageCode + ", ''), ";
            lStrArticle += "COALESCE(title_" + languageCode + ", ''), ";
            lStrArticle += "COALESCE(content_" + languageCode + ", ''), ";
            lStrArticle += "COALESCE(target, '') ";
            lStrArticle += "FROM content ";
            lStrArticle += "WHERE category = ? ";
            // These article ids are always excluded
            lStrArticle += "AND id_content != 9 AND id_content != 13 AND id_content != 24 AND id_content != 33 AND id_content != 43 AND id_content != 45 AND id_content != 62 AND id_content != 72 AND id_content != 84 ";
            lStrArticle += "AND (target = 'O' ";
            lStrArticle += "OR target = ?) ";
            lStrArticle += "ORDER BY id_content";

            // This first query always binds category 0, whatever i_category is, so it fetches the
            // general articles, still filtered by the excluded ids and by target.
            Cursor lCursor = lBd.rawQuery(lStrArticle, new String[] {String.valueOf(0), i_user.getGender().toUpperCase()});

            if (lCursor.moveToFirst()) {

                lArrayArticle = new ArrayList<MTArticle>();

                do {
                    MTArticle lArticle = new MTArticle();
                    lArticle.setId(lCursor.getInt(0));
                    lArticle.setCategoryId(lCursor.getInt(1));
                    lArticle.setContentType(lCursor.getString(2));
                    lArticle.setTitle(lCursor.getString(3));
                    lArticle.setContent(lCursor.getString(4));
                    lArticle.setTarget(lCursor.getString(5));
                    lArrayArticle.add(lArticle);
                } while (lCursor.moveToNext());
            }

            if (lCursor != null)
                lCursor.close();

            lStrArticleCurrent = "SELECT ";
            lStrArticleCurrent += "id_content, ";
            lStrArticleCurrent += "category, ";
            lStrArticleCurrent += "COALESCE(content_type_" + languageCode + ", ''), ";
            lStrArticleCurrent += "COALESCE(title_" + languageCode + ", ''), ";
            lStrArticleCurrent += "COALESCE(content_" + languageCode + ", ''), ";
            lStrArticleCurrent += "COALESCE(target, '') ";
            lStrArticleCurrent += "FROM content ";
            // Unlike the first query, this one has no excluded-id filter, so every matching
            // article in the category counts toward the unlocked total.
            lStrArticleCurrent += "WHERE category = ? ";
            lStrArticleCurrent += "AND (target = ? ";
            lStrArticleCurrent += "OR target = 'O') ";
            lStrArticleCurrent += "ORDER BY id_content ";
            // A single LIMIT value caps the result at the first n rows in id order.
            lStrArticleCurrent += "LIMIT ?";

            int lIntIndex = 0;
            Date lDateInscription = new Date(MTUtils.getSharedPreferenceValueLong(i_activity, "coaching_inscription_" + i_user.getIdUser()));
            long lLongTimeStamp = new Date().getTime();
            Date lDateCurrent = new Date(lLongTimeStamp);
            long numberofweeks = (lDateCurrent.getTime() - lDateInscription.getTime())/ (7 * 24 * 60 * 60 * 1000);
            int articleCount = (int)numberofweeks * 2;
            // The limit is the full unlocked count, two per whole week; for 3 weeks the first 6
            // matching articles are returned.
            lIntIndex = articleCount;

            Cursor lCursorCurrent = lBd.rawQuery(lStrArticleCurrent, new String[] {String.valueOf(i_category), i_user.getGender().toUpperCase(), String.valueOf(lIntIndex)});

            if (lCursorCurrent.moveToFirst()) {

                lArrayArticleCurrent = new ArrayList<MTArticle>();

                do {
                    MTArticle lArticle = new MTArticle();
                    lArticle.setId(lCursorCurrent.getInt(0));
                    lArticle.setCategoryId(lCursorCurrent.getInt(1));
                    lArticle.setContentType(lCursorCurrent.getString(2));
                    lArticle.setTitle(lCursorCurrent.getString(3));
                    lArticle.setContent(lCursorCurrent.getString(4));
                    lArticle.setTarget(lCursorCurrent.getString(5));
                    lArrayArticleCurrent.add(lArticle);
                } while (lCursorCurrent.moveToNext());
            }

            if (lCursorCurrent != null)
                lCursorCurrent.close();

            lArrayCompleted = new ArrayList<MTArticle>();
            // Current-category articles unlocked so far are put in front. Week 0 yields no rows.
            // A null or empty current list is skipped rather than added.
            if ((lArrayArticleCurrent != null) && lArrayArticleCurrent.size() > 0) {
                // The current articles are re-sorted with the MTArticleOrderDESC comparator, which
                // is reached through a throwaway MTArticle instance because it is an inner class.
                Collections.sort(lArrayArticleCurrent, new MTArticle().new MTArticleOrderDESC());
                lArrayCompleted.addAll(lArrayArticleCurrent);
            }
            // The general category-0 articles are appended after the current ones and keep their
            // id order from the first query.
            if (lArrayArticle != null)
                lArrayCompleted.addAll(lArrayArticle);

            // When both queries succeed the result is never null, though it can be empty.
            return lArrayCompleted;
        }
        catch (SQLException e) {
            // Every SQL call happens before lArrayCompleted is created, so an SQLException here
            // returns null.
            Log.v("MTCaochingDAO", "error while getting articles for user and category : " + e);
            return lArrayCompleted;
        }
        finally {
            if (lQueriesLibrary != null) {
                try {
                    lQueriesLibrary.close();
                }
                catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Inserts one profil_coaching row for each map, using its profil and coaching entries, inside
     * a single transaction.
     */
    public static void addCoachings(Context i_context, ArrayList<HashMap<String, Object>> i_arrayCoaching) {

        QueriesLibrary lQueriesLibrary = null;

        try {
            while (MTUtils.baseIsLocked) {
                // SystemClock.sleep does not throw InterruptedException, so this wait loop needs
                // no catch block.
                SystemClock.sleep(100);
            }

            MTUtils.lockBase();

            lQueriesLibrary = new QueriesLibrary(i_context);
            SQLiteDatabase lBd = lQueriesLibrary.getReadableDatabase();

            // Inserts run inside one explicit transaction. On an SQLException, COMMIT is skipped
            // and the transaction is rolled back.
            lBd.execSQL("BEGIN;");

            String lStrUpdateCoaching;
            lStrUpdateCoaching = "INSERT INTO profil_coaching (";
            lStrUpdateCoaching += "id_profil, ";
            lStrUpdateCoaching += "id_coaching ";
            lStrUpdateCoaching += ") VALUES (?, ?)";

            // Each value is turned into text with String.valueOf, so the Integer coaching id read
            // by patchCoachings is bound as its decimal string; an empty list still runs BEGIN and
            // COMMIT with no inserts.
            for (HashMap<String, Object> lHash : i_arrayCoaching) {

                lBd.execSQL(lStrUpdateCoaching,
                        new String[] {
                                String.valueOf(lHash.get("profil")),
                                String.valueOf(lHash.get("coaching"))
                        });
            }

            lBd.execSQL("COMMIT");
        }
        catch (SQLException e) {
            Log.v("MTCoachingDAO", "error while adding coaching : " + e);
            try {
                // The rollback goes through the same helper's database; if it fails, that failure
                // is only logged.
                lQueriesLibrary.getReadableDatabase().execSQL("ROLLBACK");
            }
            catch (Exception exc) {
                Log.e("WellnessCoach", "exception", exc);
            }
        }
        finally {
            if (lQueriesLibrary != null) {
                try {
                    lQueriesLibrary.close();
                }
                catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Copies every profil_coaching row from the old database into the current one, reading the
     * rows first and inserting them afterwards.
     */
    public static void patchCoachings(Context i_context) {

        ArrayList<HashMap<String, Object>> lArrayCoaching = null;
        QueriesLibrary lQueriesLibrary = null;

        try {
            while (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            // Lock the base
            MTUtils.lockBase();

            // DB_NAME_OLD makes this helper open the old database file instead of the default one
            // that the other methods use.
            lQueriesLibrary = new QueriesLibrary(i_context, QueriesLibrary.DB_NAME_OLD);
            SQLiteDatabase lBd = lQueriesLibrary.getReadableDatabase();

            // Begin query

            lBd.execSQL("BEGIN;");

            String lStrQueryTest = "SELECT ";
            lStrQueryTest += "id_profil, ";
            lStrQueryTest += "id_coaching ";
            lStrQueryTest += "FROM profil_coaching ";

            Cursor lCursor = lBd.rawQuery(lStrQueryTest, null);

            if (lCursor.moveToFirst()) {

                lArrayCoaching = new ArrayList<HashMap<String, Object>>();

                do {
                    HashMap<String, Object> lHashCoaching = new HashMap<String, Object>();
                    // The keys profil and coaching match the keys addCoachings reads, with the
                    // profile id kept as a string and the coaching id as an Integer.
                    lHashCoaching.put("profil", lCursor.getString(0));
                    lHashCoaching.put("coaching", lCursor.getInt(1));
                    lArrayCoaching.add(lHashCoaching);
                } while (lCursor.moveToNext());

            }
            if (lCursor != null)
                lCursor.close();

            lBd.execSQL("COMMIT");

        }
        catch (SQLException e) {
            Log.v("MTCoachingDAO", "error while getting coachings : " + e);
        }
        finally {
            if (lQueriesLibrary != null) {
                try {
                    lQueriesLibrary.close();
                }
                catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        // addCoachings is called only after the finally block has cleared baseIsLocked. Its wait
        // loop spins on that flag, so calling it while this method still held the lock would block
        // this thread forever. Nothing is copied when the old table is empty or the read failed.
        if (lArrayCoaching != null && lArrayCoaching.size() > 0)
            MTCoachingDAO.addCoachings(i_context, lArrayCoaching);
    }

    /**
     * Returns the coaching id stored for the user, or 0 when the user is null, has no row, or the
     * query fails before a row is read.
     */
    public static int getCoachingCategoryIdForUser(Context i_context, MTUser i_user) {

        if (i_user == null)
            return 0;

        int lIntIdCategory = 0;
        QueriesLibrary lQueriesLibrary = null;

        try {
            while (MTUtils.baseIsLocked) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            // Lock the base
            MTUtils.lockBase();

            lQueriesLibrary = new QueriesLibrary(i_context);
            SQLiteDatabase lBd = lQueriesLibrary.getReadableDatabase();

            // This read is wrapped in BEGIN and COMMIT on the current database.
            lBd.execSQL("BEGIN;");

            String lStrQueryTest = "SELECT ";
            lStrQueryTest += "id_coaching ";
            lStrQueryTest += "FROM profil_coaching ";
            lStrQueryTest += "WHERE id_profil = ? ";

            Cursor lCursor = lBd.rawQuery(lStrQueryTest, new String[] {i_user.getIdUser()});

            if (lCursor.moveToFirst()) {

                // If the user had several rows, the id from the last row read is the one returned.
                do {
                    lIntIdCategory = lCursor.getInt(0);
                } while (lCursor.moveToNext());

            }
            if (lCursor != null)
                lCursor.close();

            lBd.execSQL("COMMIT");

        }
        catch (SQLException e) {
            Log.v("MTCoachingDAO", "error while getting coaching category for user : " + e);
        }
        finally {
            if (lQueriesLibrary != null) {
                try {
                    lQueriesLibrary.close();
                }
                catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }

        return lIntIdCategory;
    }

    /**
     * Records the user's coaching choice and makes sure the coaching sign-up time exists, since
     * the week-based article methods count from that time.
     */
    public static void setCoachingcategoryIdForUser(Context i_context, int i_coachingId, MTUser i_user) {

        QueriesLibrary lQueriesLibrary = null;
        // A stored value of 0 is taken as no sign-up yet, so the current time is saved. Later
        // calls keep the first value, so switching coaching does not reset the unlocked-week
        // count.
        long inscriptDateMilliSeconds = MTUtils.getSharedPreferenceValueLong(i_context, "coaching_inscription_" + i_user.getIdUser());
        if (inscriptDateMilliSeconds == 0) {
            inscriptDateMilliSeconds = System.currentTimeMillis();
            MTUtils.setSharedPreferenceValue(i_context, "coaching_inscription_" + i_user.getIdUser(), inscriptDateMilliSeconds);
        }

        try {
            while (MTUtils.baseIsLocked) {
                SystemClock.sleep(100);
            }

            MTUtils.lockBase();

            lQueriesLibrary = new QueriesLibrary(i_context);
            SQLiteDatabase lBd = lQueriesLibrary.getReadableDatabase();

            lBd.execSQL("BEGIN;");

            String lStrUpdateCoaching;
            // INSERT OR REPLACE replaces a row that clashes on one of the table's unique keys
            // instead of failing, so choosing again can overwrite the user's previous choice.
            lStrUpdateCoaching = "INSERT OR REPLACE INTO profil_coaching (";
            lStrUpdateCoaching += "id_profil, ";
            lStrUpdateCoaching += "id_coaching ";
            lStrUpdateCoaching += ") VALUES (?, ?)";

            // The user id is bound to id_profil and the coaching id to id_coaching, matching the
            // column order of the statement.
            lBd.execSQL(lStrUpdateCoaching,
                    new String[] {
                            i_user.getIdUser(),
                            String.valueOf(i_coachingId)
                    });

            lBd.execSQL("COMMIT");
        }
        catch (SQLException e) {
            Log.v("MTCoachingDAO", "error while setting coaching category for user : " + e);
        }
        finally {
            if (lQueriesLibrary != null) {
                try {
                    lQueriesLibrary.close();
                }
                catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }
}
