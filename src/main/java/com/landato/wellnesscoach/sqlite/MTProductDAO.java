/*
 * Reads products, categories and paired devices from the app's SQLite database through
 * QueriesLibrary, and writes device rows. Every method first polls the shared flag
 * MTUtils.baseIsLocked every 100 ms until it is false. It then calls MTUtils.lockBase, opens a
 * fresh QueriesLibrary, runs one statement or one batch, and in finally closes the helper and sets
 * the flag back to false. Product and category queries build localized column names by appending
 * the language code from MTUserDAO. getInfosWithIdBt and patchDevices call another method of this
 * class only after their own finally block has cleared the flag. SQL errors are logged at verbose
 * level and swallowed, so callers get null, an empty string or an unchanged table instead of an
 * exception.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.models.MTDevice;
import com.landato.wellnesscoach.models.MTProduct;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTProductDAO {

    /**
     * Returns the product whose reference matches, together with its category name, or null when
     * nothing matches or the query fails. The comma join with the WHERE condition is an inner
     * join, so a product whose category id has no categoryProducts row yields null.
     */
    public static MTProduct getProductWithReference (Context context, String reference) {

        QueriesLibrary bdd = null;

        MTProduct retour = null;

        // The code is read before waiting on the flag and is spliced into column names, because a
        // bound ? can only carry values, not identifiers. With the code "en", for example, the
        // query selects Products.name_en. A code with no matching column makes rawQuery throw
        // SQLiteException, a subclass of the caught SQLException, so the method returns null.
        String lang = MTUserDAO.getLanguageCode(context);

        // An interrupt during the sleep is only logged; the loop keeps polling until the flag is
        // false.
        while (MTUtils.baseIsLocked) {

            try {

                Thread.sleep(100);

            } catch (InterruptedException e) {

                Log.e("WellnessCoach", "exception", e);
            }
        }

        // Taken only after the wait loop; the matching release is the assignment in the finally
        // block, so the flag is cleared on success and on failure.
        MTUtils.lockBase();

        try {

            bdd = new QueriesLibrary(context);

            SQLiteDatabase db = bdd.getReadableDatabase();

            // COALESCE turns NULL columns into '' (or 0 for the category id), so the getString
            // calls below never hand null to the MTProduct setters.
            String cmd = "";
            cmd += "SELECT ";
            cmd += "COALESCE(Products.reference, ''), ";
            cmd += "COALESCE(Products.category, 0), ";
            cmd += "COALESCE(Category.name_" + lang + ", ''), ";
            cmd += "COALESCE(Products.name_" + lang + ", ''), ";
            cmd += "COALESCE(Products.summary_" + lang + ", ''), ";
            cmd += "COALESCE(Products.specs_" + lang + ", '') ";
            cmd += "FROM products as Products, ";
            cmd += "categoryProducts as Category ";
            cmd += "WHERE Category.id_categoryProducts = Products.category AND ";
            cmd += "Products.reference = ? ";

            // The reference is bound as a parameter. Only the language code is concatenated into
            // the SQL.
            Cursor c = db.rawQuery(cmd, new String[] { reference });

            // moveToFirst is false for an empty result, so retour stays null. If several rows
            // share the reference, each pass replaces retour, and the last row is returned.
            if (c.moveToFirst()) {

                do {

                    retour = new MTProduct();

                    retour.setReference(c.getString(0));

                    retour.setCategory(c.getInt(1));
                    retour.setCategoryName(c.getString(2));

                    retour.setName(c.getString(3));

                    retour.setSummary(c.getString(4));

                    retour.setSpecs(c.getString(5));

                } while (c.moveToNext());
            }

            if (c != null) {

                c.close();
            }

        } catch (SQLException e) {

            Log.v("MTProductDAO", "error while getting product for reference : " + e);

        } finally {

            // bdd is still null if the QueriesLibrary constructor threw, so there is nothing to
            // close.
            if (bdd != null) {

                try {

                    bdd.close();

                } catch (Exception e) {

                    Log.e("WellnessCoach", "exception", e);
                }
            }

            // Runs whatever the outcome, so threads spinning in the wait loop of any method in
            // this class can proceed.
            MTUtils.baseIsLocked = false;
        }

        return retour;
    }

    /**
     * Returns every product joined to its category, ordered by Products.id. Products without a
     * matching category row are left out by the inner join.
     */
    public static ArrayList<MTProduct> getProducts (Context context) {

        QueriesLibrary bdd = null;

        ArrayList<MTProduct> retour = null;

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

            bdd = new QueriesLibrary(context);

            SQLiteDatabase db = bdd.getReadableDatabase();

            MTProduct product;

            String cmd = "";
            cmd += "SELECT ";
            cmd += "COALESCE(Products.reference, ''), ";
            cmd += "COALESCE(Products.category, 0), ";
            cmd += "COALESCE(Category.name_" + lang  + ", ''), ";
            cmd += "COALESCE(Products.name_" + lang + ", ''), ";
            cmd += "COALESCE(Products.summary_" + lang + ", ''), ";
            cmd += "COALESCE(Products.specs_" + lang + ", '') ";
            cmd += "FROM products as Products, ";
            cmd += "categoryProducts as Category ";
            cmd += "WHERE Category.id_categoryProducts = Products.category ";
            cmd += "ORDER BY Products.id ";

            Cursor c = db.rawQuery(cmd, null);

            if (c.moveToFirst()) {

                // The list is created only once a first row exists, so an empty table yields null
                // rather than an empty list. Callers must check for null.
                retour = new ArrayList<>();

                do {

                    product = new MTProduct();

                    product.setReference(c.getString(0));

                    product.setCategory(c.getInt(1));
                    product.setCategoryName(c.getString(2));

                    product.setName(c.getString(3));

                    product.setSummary(c.getString(4));

                    product.setSpecs(c.getString(5));

                    retour.add(product);

                } while (c.moveToNext());
            }

            if (c != null) {

                c.close();
            }

        } catch (SQLException e) {

            Log.v("MTProductDAO", "error while getting product : " + e);

        } finally {

            if (bdd != null) {

                try {

                    bdd.close();

                } catch (Exception e) {

                    Log.e("WellnessCoach", "exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }

        return retour;
    }

    /**
     * Returns the products of one category, ordered by Products.id, or null when there are none.
     */
    public static ArrayList<MTProduct> getProductsForCategory (Context context, int categoryId) {

        QueriesLibrary bdd = null;

        ArrayList<MTProduct> retour = null;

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

            bdd = new QueriesLibrary(context);

            SQLiteDatabase db = bdd.getReadableDatabase();

            MTProduct product;

            String cmd = "";
            cmd += "SELECT ";
            cmd += "COALESCE(Products.reference, ''), ";
            cmd += "COALESCE(Products.category, 0), ";
            cmd += "COALESCE(Category.name_" + lang + ", ''), ";
            cmd += "COALESCE(Products.name_" + lang + ", ''), ";
            cmd += "COALESCE(Products.summary_" + lang + ", ''), ";
            cmd += "COALESCE(Products.specs_" + lang + ", '') ";
            cmd += "FROM products as Products, ";
            cmd += "categoryProducts as Category ";
            cmd += "WHERE Category.id_categoryProducts = Products.category AND ";
            // Tests the raw column, not the COALESCE result: a product with no summary in the
            // current language is excluded, but one whose summary is an empty string is kept.
            cmd += "Products.summary_" + lang + " IS NOT NULL AND ";
            cmd += "Category.id_categoryProducts = ? ";
            cmd += "ORDER BY Products.id ";

            // The category id is passed as its decimal string, for example 3 becomes "3", since
            // rawQuery only takes String arguments.
            Cursor c = db.rawQuery(cmd, new String[] {
                    String.valueOf(categoryId)
            });

            if (c.moveToFirst()) {

                retour = new ArrayList<>();

                do {

                    product = new MTProduct();

                    product.setReference(c.getString(0));

                    product.setCategory(c.getInt(1));
                    product.setCategoryName(c.getString(2));

                    product.setName(c.getString(3));

                    product.setSummary(c.getString(4));

                    product.setSpecs(c.getString(5));

                    retour.add(product);

                } while (c.moveToNext());
            }

            if (c != null) {

                c.close();
            }

        } catch (SQLException e) {

            Log.v("MTProductDAO", "error while getting product for category : " + e);

        } finally {

            if (bdd != null) {

                try {

                    bdd.close();

                } catch (Exception e) {

                    Log.e("WellnessCoach", "exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }

        return retour;
    }

    /**
     * Looks up a product by either its current or its previous Bluetooth id column. For a match it
     * returns a three-element list: reference, localized name, then the stored device name or
     * null. It returns null when no product matches or the query fails.
     */
    public static ArrayList<String> getInfosWithIdBt (Context context, String idBt) {

        QueriesLibrary bdd = null;

        ArrayList<String> retour = null;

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

            bdd = new QueriesLibrary(context);

            SQLiteDatabase db = bdd.getReadableDatabase();

            String cmd = "";
            cmd += "SELECT ";
            cmd += "COALESCE(Products.reference, ''), ";
            cmd += "COALESCE(Products.name_" + lang + ", '') ";
            cmd += "FROM products as Products ";
            // The same idBt value is bound to both placeholders, so a row matches if either column
            // equals it.
            cmd += "WHERE id_bt = ? OR ";
            cmd += "old_id_bt = ? ";
            // LIMIT 1 caps the result at one row, so the loop below adds exactly two strings when
            // a product is found.
            cmd += "LIMIT 1 ";

            Cursor c = db.rawQuery(cmd, new String[] {
                    idBt, idBt
            });

            if (c.moveToFirst()) {

                retour = new ArrayList<>();

                do {

                    retour.add(c.getString(0));
                    retour.add(c.getString(1));

                } while (c.moveToNext());
            }

            if (c != null) {

                c.close();
            }

        } catch (SQLException e) {

            Log.v("MTProductDAO", "error while getting product with id : " + e);

        } finally {

            if (bdd != null) {

                try {

                    bdd.close();

                } catch (Exception e) {

                    Log.e("WellnessCoach", "exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }

        // This runs after the finally block has set MTUtils.baseIsLocked to false.
        // getDeviceNameWithId starts with the same wait loop on that flag.
        if (retour != null && retour.size() > 0) {

            String deviceName = MTProductDAO.getDeviceNameWithId(context, idBt);

            // getDeviceNameWithId returns "" when there is no device row, the name is NULL, or its
            // query fails. Each of these cases becomes a null third element. For example, a
            // product matched with no saved device gives [reference, name, null].
            if (deviceName.length() > 0) {

                retour.add(deviceName);

            } else {

                retour.add(null);
            }
        }

        return retour;
    }

    /**
     * Returns the localized name of one category. It gives "" when the id has no row, the column
     * is NULL, or the query fails.
     */
    public static String getCategoryName (Context context, int categoryId) {

        QueriesLibrary bdd = null;

        String retour = "";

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

            bdd = new QueriesLibrary(context);

            SQLiteDatabase db = bdd.getReadableDatabase();

            String cmd = "";
            cmd += "SELECT ";
            cmd += "COALESCE(name_" + lang + ", '') ";
            cmd += "FROM categoryProducts ";
            cmd += "WHERE id_categoryProducts = ? ";

            Cursor c = db.rawQuery(cmd, new String[]{
                    String.valueOf(categoryId)
            });

            if (c.moveToFirst()) {

                do {

                    // If several rows matched, the last one read wins. The initial "" survives
                    // only when there are no rows.
                    retour = c.getString(0);

                } while (c.moveToNext());
            }

            if (c != null) {

                c.close();
            }

        } catch (SQLException e) {

            Log.v("MTProductDAO", "error while getting category name : " + e);

        } finally {

            if (bdd != null) {

                try {

                    bdd.close();

                } catch (Exception e) {

                    Log.e("WellnessCoach", "exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }

        return retour;
    }

    /**
     * Copies every row of the device table in the database named by QueriesLibrary.DB_NAME_OLD
     * into the device table of the default database. The read and the write are two separate
     * locked sections.
     */
    public static void patchDevices(Context context) {

        QueriesLibrary bdd = null;

        ArrayList<MTDevice> devices = null;

        while (MTUtils.baseIsLocked) {

            try {

                Thread.sleep(100);

            } catch (InterruptedException e) {

                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try {

            // The second constructor argument selects which database file the helper opens. The
            // single-argument form used elsewhere in this class opens the default one.
            bdd = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);

            SQLiteDatabase db = bdd.getReadableDatabase();

            MTDevice device;

            String cmd = "";
            cmd += "SELECT ";
            cmd += "COALESCE(id_device, ''), ";
            cmd += "COALESCE(name, ''), ";
            // The date is read as text and handed unchanged to MTDevice.setDateSynchro. The same
            // value is written back by saveDevices.
            cmd += "COALESCE(date, '') ";
            cmd += "FROM device ";

            Cursor c = db.rawQuery(cmd, null);

            if (c.moveToFirst()) {

                devices = new ArrayList<>();

                do {

                    device = new MTDevice();

                    device.setId(c.getString(0));
                    device.setNom(c.getString(1));
                    device.setDateSynchro(c.getString(2));

                    devices.add(device);

                } while (c.moveToNext());
            }

            if (c != null) {

                c.close();
            }

        } catch (SQLException e) {

            Log.v("MTProductDAO", "error while getting devices : " + e);

        } finally {

            if (bdd != null) {

                try {

                    bdd.close();

                } catch (Exception e) {

                    Log.e("WellnessCoach", "exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }

        // devices stays null when the old table is empty or the query failed, so nothing is
        // written in those cases. saveDevices waits on the flag, which the finally block above has
        // just cleared.
        if (devices != null && devices.size() > 0) {

            MTProductDAO.saveDevices(context, devices);
        }
    }

    /**
     * Inserts all given devices inside one explicit transaction. INSERT OR IGNORE skips any row
     * that would violate a constraint on the device table instead of failing the batch. If an
     * insert throws, COMMIT is never executed and the error is only logged.
     */
    public static void saveDevices (Context context, ArrayList<MTDevice> devices) {

        QueriesLibrary bdd = null;

        // SystemClock.sleep ignores interrupts, so this wait cannot be cut short. The read methods
        // use Thread.sleep and log the interruption instead.
        while (MTUtils.baseIsLocked) {

            SystemClock.sleep(100);
        }

        MTUtils.lockBase();

        try {

            bdd = new QueriesLibrary(context);

            SQLiteDatabase db = bdd.getWritableDatabase();

            // Opening the transaction by hand keeps all inserts of the loop in a single commit
            // instead of one per statement.
            db.execSQL("BEGIN;");

            String cmd = "";
            cmd += "INSERT OR IGNORE INTO device ( ";
            cmd += "id_device, ";
            cmd += "name, ";
            cmd += "date ";
            cmd += ") VALUES (?, ?, ?) ";

            for (MTDevice device : devices) {

                // Values are bound in the column order of the INSERT: id, name, date.
                db.execSQL(cmd, new String[] {
                        device.getId(), device.getNom(), device.getDateSynchro()
                });
            }

            db.execSQL("COMMIT");

        } catch (SQLException e) {

            Log.v("MTProductDAO", "error while saving device : " + e);

        } finally {

            if (bdd != null) {

                try {

                    bdd.close();

                } catch (Exception e) {

                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Inserts one device in its own transaction. A device that conflicts with an existing row
     * under INSERT OR IGNORE is dropped silently, and the stored row keeps its old name and date.
     */
    public static void addDevice (Context context, MTDevice device) {

        QueriesLibrary bdd = null;

        while (MTUtils.baseIsLocked) {

            SystemClock.sleep(100);
        }

        MTUtils.lockBase();

        try {

            bdd = new QueriesLibrary(context);

            SQLiteDatabase db = bdd.getWritableDatabase();

            db.execSQL("BEGIN;");

            String cmd = "";
            cmd += "INSERT OR IGNORE INTO device ( ";
            cmd += "id_device, ";
            cmd += "name, ";
            cmd += "date ";
            cmd += ") VALUES (?, ?, ?) ";

            db.execSQL(cmd, new String[] {
                    device.getId(), device.getNom(), device.getDateSynchro()
            });

            db.execSQL("COMMIT");

        } catch (SQLException e) {

            Log.v("MTProductDAO", "error while saving device : " + e);

        } finally {

            if (bdd != null) {

                try {

                    bdd.close();

                } catch (Exception e) {

                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Rewrites the name and date of the row with the device's id. If no row has that id, nothing
     * changes and no error is raised.
     */
    public static void updateDevice (Context context, MTDevice device) {

        QueriesLibrary bdd = null;

        while (MTUtils.baseIsLocked) {

            SystemClock.sleep(100);
        }

        MTUtils.lockBase();

        try {

            bdd = new QueriesLibrary(context);

            SQLiteDatabase db = bdd.getWritableDatabase();

            db.execSQL("BEGIN;");

            String cmd = "";
            cmd += "UPDATE device SET ";
            cmd += "name = ?, ";
            cmd += "date = ? ";
            cmd += "WHERE id_device = ? ";

            // The argument order follows the placeholders: name, date, then the id used in WHERE.
            db.execSQL(cmd, new String[] {
                    device.getNom(), device.getDateSynchro(), device.getId()
            });

            db.execSQL("COMMIT");

        } catch (SQLException e) {

            Log.v("MTProductDAO", "error while updating device : " + e);

        } finally {

            if (bdd != null) {

                try {

                    bdd.close();

                } catch (Exception e) {

                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Removes the row whose id_device equals the device's id. Only getId of the passed device is
     * used, and a missing row is not an error.
     */
    public static void deleteDevice (Context context, MTDevice device) {

        QueriesLibrary bdd = null;

        while (MTUtils.baseIsLocked) {

            SystemClock.sleep(100);
        }

        MTUtils.lockBase();

        try {

            bdd = new QueriesLibrary(context);

            SQLiteDatabase db = bdd.getWritableDatabase();

            db.execSQL("BEGIN;");

            String cmd = "";
            cmd += "DELETE FROM device ";
            cmd += "WHERE id_device = ? ";

            db.execSQL(cmd, new String[] {
                    device.getId()
            });

            db.execSQL("COMMIT");

        } catch (SQLException e) {

            Log.v("MTProductDAO", "error while deleting device : " + e);

        } finally {

            if (bdd != null) {

                try {

                    bdd.close();

                } catch (Exception e) {

                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Returns the stored name for a device id. It gives "" when there is no row, the name is NULL,
     * or the query fails, which getInfosWithIdBt turns into a null list entry.
     */
    public static String getDeviceNameWithId (Context context, String deviceId) {

        QueriesLibrary bdd = null;

        String retour = "";

        while (MTUtils.baseIsLocked) {

            try {

                Thread.sleep(100);

            } catch (InterruptedException e) {

                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try {

            bdd = new QueriesLibrary(context);

            SQLiteDatabase db = bdd.getReadableDatabase();

            String cmd = "";
            cmd += "SELECT ";
            cmd += "COALESCE(name, '') ";
            cmd += "FROM device ";
            cmd += "WHERE id_device = ? ";

            Cursor c = db.rawQuery(cmd, new String[]{
                    deviceId
            });

            if (c.moveToFirst()) {

                do {

                    // When several rows share the id, the last one read wins.
                    retour = c.getString(0);

                } while (c.moveToNext());
            }

            if (c != null) {

                c.close();
            }

        } catch (SQLException e) {

            Log.v("MTProductDAO", "error while getting device name : " + e);

        } finally {

            if (bdd != null) {

                try {

                    bdd.close();

                } catch (Exception e) {

                    Log.e("WellnessCoach", "exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }

        return retour;
    }

    /**
     * Returns the date column stored for a device id, as written by saveDevices, addDevice or
     * updateDevice. It gives "" when the row is missing, the value is NULL, or the query fails.
     */
    public static String getDeviceDateWithId (Context context, String deviceId) {

        QueriesLibrary bdd = null;

        String retour = "";

        while (MTUtils.baseIsLocked) {

            try {

                Thread.sleep(100);

            } catch (InterruptedException e) {

                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try {

            bdd = new QueriesLibrary(context);

            SQLiteDatabase db = bdd.getReadableDatabase();

            String cmd = "";
            cmd += "SELECT ";
            cmd += "COALESCE(date, '') ";
            cmd += "FROM device ";
            cmd += "WHERE id_device = ? ";

            Cursor c = db.rawQuery(cmd, new String[]{
                    deviceId
            });

            if (c.moveToFirst()) {

                do {

                    // The string is returned exactly as stored, with no parsing. As in
                    // getDeviceNameWithId, the last matching row wins.
                    retour = c.getString(0);

                } while (c.moveToNext());
            }

            if (c != null) {

                c.close();
            }

        } catch (SQLException e) {

            Log.v("MTProductDAO", "error while getting device date : " + e);

        } finally {

            if (bdd != null) {

                try {

                    bdd.close();

                } catch (Exception e) {

                    Log.e("WellnessCoach", "exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }

        return retour;
    }
}
