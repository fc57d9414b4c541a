/*
 * Loads every premium_content row as a title and content pair in the user's language, ordered by
 * id_content, and returns them as MTPremiumQuestion objects. Database access goes through the
 * shared MTUtils.baseIsLocked flag: the method waits for the flag to clear, calls
 * MTUtils.lockBase, opens a QueriesLibrary, and resets the flag in finally. The result is null
 * when the table has no rows or the query throws SQLException.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.landato.wellnesscoach.models.MTPremiumQuestion;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTPremiumDAO {
    public static ArrayList<MTPremiumQuestion> getPremiumContents(Context context) {
        ArrayList<MTPremiumQuestion> contents = null;
        QueriesLibrary db = null;

        // The language code is used as a column suffix, so a code of "fr" reads the title_fr and
        // content_fr columns.
        String languageCode = MTUserDAO.getLanguageCode(context);
        try {
            // Polls every 100 ms until no other DAO call holds the flag.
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

            String query = "SELECT ";
            // COALESCE turns NULL cells into empty strings, so the setters get "" instead of null.
            query += "COALESCE(title_"+languageCode+", ''), ";
            query += "COALESCE(content_"+languageCode+", '') ";
            query += "FROM premium_content ";
            query += "ORDER BY id_content ";

            c = MTdb.rawQuery(query, null);

            // The list is created only once a first row exists, so an empty table returns null
            // rather than an empty list.
            if (c.moveToFirst()){
                contents = new ArrayList<MTPremiumQuestion>();

                do{
                    int i = 0;

                    MTPremiumQuestion mtContent = new MTPremiumQuestion();

                    mtContent.setTitle(c.getString(i++));
                    mtContent.setContent(c.getString(i++));

                    contents.add(mtContent);
                } while(c.moveToNext());
            }

            if (c != null)
                c.close();

        } catch (SQLException e) {
            Log.v( "MTPremiumDAO", "error while getting contents : " + e);
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            // The flag is cleared even after an exception, so other methods waiting on it are not
            // left spinning.
            MTUtils.baseIsLocked = false;
        }
        return contents;
    }
}
