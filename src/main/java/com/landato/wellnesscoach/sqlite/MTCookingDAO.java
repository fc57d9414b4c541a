/*
 * Reads and writes a user's cooking products and recipes in the app's SQLite database, queries the
 * nutrition reference tables named ciqual_ plus a language code, builds chart series and period
 * totals from the recipe_hour, recipe_day and recipe_month tables, and copies products and recipes
 * over from the database named by QueriesLibrary.DB_NAME_OLD. Every method is static and opens its
 * own QueriesLibrary helper, runs its statements, then closes it. The one piece of state they
 * share is the MTUtils.baseIsLocked flag: each method waits in 100 ms sleeps until the flag is
 * clear, sets it through MTUtils.lockBase, and clears it in a finally block. The product, recipe
 * and category lookups return null rather than an empty list when no row matches or when a
 * SQLException is caught and logged.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.models.MTCookingCategory;
import com.landato.wellnesscoach.models.MTCookingProduct;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTDataForGraph;
import com.landato.wellnesscoach.models.MTDatasForGraphResult;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MTCookingDAO {
    /**
     * Public mode codes numbered 1 to 6. getRecipesForChartWithIdUser takes its own mode argument
     * on a 0 to 6 scale, and its switch cases do not refer to these constants, so the two
     * numberings are independent.
     */
    public static final int MODE_MANUAL = 1;
    public static final int MODE_SCAN = 2;
    public static final int MODE_RECIPE_MANUAL = 3;
    public static final int MODE_PRODUCT = 4;
    public static final int MODE_BALANCE = 5;
    public static final int MODE_RECIPE = 6;

    /**
     * Inserts one product row inside an explicit BEGIN and COMMIT. Unlike saveProducts it uses a
     * plain INSERT, so if the table holds a row that clashes on a unique key, execSQL throws a
     * SQLException that is only logged and the caller gets no signal. Numbers are bound as text
     * through String.valueOf, for example a quantity of 2.5 becomes "2.5", and the added date is
     * converted with getSQLFormattedDate(..., true), which the readers in this class reverse with
     * false.
     */
    public static void addProduct(Context context, MTCookingProduct cookingProduct)
    {
        QueriesLibrary library = null;
        // SystemClock.sleep ignores thread interrupts, so this wait can only end when the flag is
        // cleared; the other methods use Thread.sleep and log an interrupt before testing the flag
        // again.
        while(MTUtils.baseIsLocked)
            SystemClock.sleep(100);
        // lockBase checks and sets the flag in one step. Every method in this class follows the
        // same pattern and must clear the flag on every path, or all later calls spin forever.
        MTUtils.lockBase();

        // A SQLException from opening the database, BEGIN, the insert or COMMIT lands in the catch
        // below; any other runtime exception propagates, but the finally block still closes the
        // helper and clears the flag.
        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getWritableDatabase();

            String request = "BEGIN;";
            sqlLiteDatabase.execSQL(request);

            request = "INSERT INTO cookingProduct ( ";
            request += "id_cookingProduct, ";
            request += "name, ";
            request += "quantity, ";
            request += "calories, ";
            request += "protein, ";
            request += "carbohydrate, ";
            request += "lipid, ";
            request += "fiber, ";
            request += "sodium, ";
            request += "addedDate, ";
            request += "profil_id ";
            request += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            sqlLiteDatabase.execSQL(request, new String[] {
                    cookingProduct.getId(),
                    cookingProduct.getName(),
                    String.valueOf(cookingProduct.getQuantity()),
                    String.valueOf(cookingProduct.getCalories()),
                    String.valueOf(cookingProduct.getProtein()),
                    String.valueOf(cookingProduct.getCarbohydrate()),
                    String.valueOf(cookingProduct.getLipid()),
                    String.valueOf(cookingProduct.getFiber()),
                    String.valueOf(cookingProduct.getSodium()),
                    QueriesLibrary.getSQLFormattedDate(cookingProduct.getDate(), true),
                    cookingProduct.getIdUser()
            });

            sqlLiteDatabase.execSQL("COMMIT");
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while saving product : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Writes a batch of products in one transaction with INSERT OR REPLACE, so a row that clashes
     * with a unique key already stored is overwritten instead of rejected. The statement text is
     * built once and reused for each element with fresh bind values. An empty list still runs
     * BEGIN and COMMIT with no inserts; a null list throws a NullPointerException from the loop,
     * which the SQLException catch does not handle, though the finally block still releases the
     * flag. patchCookingsProducts calls this to copy rows from the old database.
     */
    public static void saveProducts(Context context, ArrayList<MTCookingProduct> cookingProducts)
    {
        QueriesLibrary library = null;
        while(MTUtils.baseIsLocked)
            SystemClock.sleep(100);
        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getWritableDatabase();

            String request = "BEGIN;";
            sqlLiteDatabase.execSQL(request);

            request = "INSERT OR REPLACE INTO cookingProduct ( ";
            request += "id_cookingProduct, ";
            request += "name, ";
            request += "quantity, ";
            request += "calories, ";
            request += "protein, ";
            request += "carbohydrate, ";
            request += "lipid, ";
            request += "fiber, ";
            request += "sodium, ";
            request += "addedDate, ";
            request += "profil_id ";
            request += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            // All inserts run inside the one open transaction, so the whole batch becomes visible
            // together at COMMIT rather than row by row.
            for(MTCookingProduct cookingProduct : cookingProducts) {
                sqlLiteDatabase.execSQL(request, new String[] {
                        cookingProduct.getId(),
                        cookingProduct.getName(),
                        String.valueOf(cookingProduct.getQuantity()),
                        String.valueOf(cookingProduct.getCalories()),
                        String.valueOf(cookingProduct.getProtein()),
                        String.valueOf(cookingProduct.getCarbohydrate()),
                        String.valueOf(cookingProduct.getLipid()),
                        String.valueOf(cookingProduct.getFiber()),
                        String.valueOf(cookingProduct.getSodium()),
                        QueriesLibrary.getSQLFormattedDate(cookingProduct.getDate(), true),
                        cookingProduct.getIdUser()
                });
            }

            sqlLiteDatabase.execSQL("COMMIT");
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while saving products : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Returns the user's stored products sorted descending on the addedDate text, or null when the
     * user is null, no row matches or a SQLException is caught. The null check returns before the
     * wait loop and before lockBase, so a null user leaves the flag untouched.
     */
    public static ArrayList<MTCookingProduct> getProductsForUser(Context context, MTUser user)
    {
        if(user == null) return null;

        QueriesLibrary library = null;
        ArrayList<MTCookingProduct> products = null;

        // An interrupt during Thread.sleep is logged and the loop simply tests the flag again, so
        // interrupting the thread does not abort the wait.
        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getReadableDatabase();

            // COALESCE turns NULL columns into '' or 0, so every getString and getDouble below
            // reads a concrete value. The getter indexes depend on this column order: 0 is the id,
            // 2 to 8 the quantity and nutrients, 9 the added date and 10 the profile id.
            String request = "SELECT ";
            request += "COALESCE(id_cookingProduct, ''), ";
            request += "COALESCE(name, ''), ";
            request += "COALESCE(quantity, 0), ";
            request += "COALESCE(calories, 0), ";
            request += "COALESCE(protein, 0), ";
            request += "COALESCE(carbohydrate, 0), ";
            request += "COALESCE(lipid, 0), ";
            request += "COALESCE(fiber, 0), ";
            request += "COALESCE(sodium, 0), ";
            request += "COALESCE(addedDate, ''), ";
            request += "COALESCE(profil_id, '') ";
            request += "FROM cookingProduct ";
            request += "WHERE profil_id = ? ";
            request += "ORDER BY addedDate DESC ";

            Cursor cursor = sqlLiteDatabase.rawQuery(request, new String[] { user.getIdUser() });

            // moveToFirst is false for an empty result, so products stays null instead of becoming
            // an empty list; callers must test for null.
            if (cursor.moveToFirst())
            {
                products = new ArrayList<>();

                do
                {
                    MTCookingProduct cookingProduct = new MTCookingProduct();
                    cookingProduct.setId(cursor.getString(0));
                    cookingProduct.setName(cursor.getString(1));
                    cookingProduct.setQuantity(cursor.getDouble(2));
                    cookingProduct.setCalories(cursor.getDouble(3));
                    cookingProduct.setProtein(cursor.getDouble(4));
                    cookingProduct.setCarbohydrate(cursor.getDouble(5));
                    cookingProduct.setLipid(cursor.getDouble(6));
                    cookingProduct.setFiber(cursor.getDouble(7));
                    cookingProduct.setSodium(cursor.getDouble(8));
                    // The stored date text is converted with the false direction of
                    // getSQLFormattedDate, the counterpart of the true direction used when
                    // products are written.
                    cookingProduct.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(9), false));
                    cookingProduct.setIdUser(cursor.getString(10));
                    products.add(cookingProduct);
                }
                while (cursor.moveToNext());
            }

            // On the normal path the cursor is closed here, before the helper itself is closed in
            // the finally block.
            if (cursor != null)
                cursor.close();
        }
        catch (SQLException e) {
            Log.v("MTProductDAO", "error while getting products for user : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return products;
    }

    /**
     * Lists the products linked to one recipe through the cookingProductsRecipe link table, sorted
     * descending on addedDate. The implicit join yields one row per link, so a product linked
     * twice to the same recipe appears twice, and a link whose product id has no cookingProduct
     * row yields nothing. Returns null when nothing is linked or a SQLException is caught.
     */
    public static ArrayList<MTCookingProduct> getProductsWithRecipe(Context context, String idRecipe)
    {
        QueriesLibrary library = null;
        ArrayList<MTCookingProduct> products = null;

        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getReadableDatabase();

            // Columns are qualified with the Product alias because both tables appear in the FROM
            // clause; the eleven columns keep the order used by getProductsForUser, so the row
            // mapping below is the same.
            String request = "SELECT ";
            request += "COALESCE(Product.id_cookingProduct, ''), ";
            request += "COALESCE(Product.name, ''), ";
            request += "COALESCE(Product.quantity, 0), ";
            request += "COALESCE(Product.calories, 0), ";
            request += "COALESCE(Product.protein, 0), ";
            request += "COALESCE(Product.carbohydrate, 0), ";
            request += "COALESCE(Product.lipid, 0), ";
            request += "COALESCE(Product.fiber, 0), ";
            request += "COALESCE(Product.sodium, 0), ";
            request += "COALESCE(Product.addedDate, ''), ";
            request += "COALESCE(Product.profil_id, '') ";
            request += "FROM cookingProduct as Product, ";
            request += "cookingProductsRecipe as ProductsRecipe ";
            request += "WHERE Product.id_cookingProduct = ProductsRecipe.cookingProduct_id AND ";
            request += "ProductsRecipe.cookingRecipe_id = ? ";
            request += "ORDER BY Product.addedDate DESC ";

            Cursor cursor = sqlLiteDatabase.rawQuery(request, new String[] { idRecipe });

            if (cursor.moveToFirst())
            {
                products = new ArrayList<>();

                do
                {
                    MTCookingProduct cookingProduct = new MTCookingProduct();
                    cookingProduct.setId(cursor.getString(0));
                    cookingProduct.setName(cursor.getString(1));
                    cookingProduct.setQuantity(cursor.getDouble(2));
                    cookingProduct.setCalories(cursor.getDouble(3));
                    cookingProduct.setProtein(cursor.getDouble(4));
                    cookingProduct.setCarbohydrate(cursor.getDouble(5));
                    cookingProduct.setLipid(cursor.getDouble(6));
                    cookingProduct.setFiber(cursor.getDouble(7));
                    cookingProduct.setSodium(cursor.getDouble(8));
                    cookingProduct.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(9), false));
                    cookingProduct.setIdUser(cursor.getString(10));
                    products.add(cookingProduct);
                }
                while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();
        }
        catch (SQLException e) {
            Log.v("MTProductDAO", "error while getting products with recipe id : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return products;
    }

    /**
     * Deletes every product row whose profil_id equals the user's id in one statement, without an
     * explicit transaction. There is no null check here: a null user makes user.getIdUser() throw
     * a NullPointerException, which the SQLException catch does not handle, though the finally
     * block still closes the helper and clears the flag.
     */
    public static void deleteProductsWithUser(Context context, MTUser user)
    {
        QueriesLibrary library = null;
        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getReadableDatabase();

            String request = "DELETE FROM cookingProduct WHERE profil_id = ? ";
            sqlLiteDatabase.execSQL(request, new String[] {
                    user.getIdUser()
            });
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while deleting product with user : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Deletes the product whose id_cookingProduct equals cookingProduct.getId(); only the id is
     * read from the object. An id that is not present deletes nothing and raises no error.
     */
    public static void deleteProduct(Context context, MTCookingProduct cookingProduct)
    {
        QueriesLibrary library = null;
        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getReadableDatabase();

            String request = "DELETE FROM cookingProduct WHERE id_cookingProduct = ? ";
            sqlLiteDatabase.execSQL(request, new String[] {
                    cookingProduct.getId()
            });
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while deleting product : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Upserts each recipe in one transaction with INSERT OR REPLACE and stores derived columns
     * beside the object's own fields: nutrient totals summed over its product list, a recipeDate
     * string rebuilt from dayDate and hourDate, and a numeric timestamp from MTUtils.getTimestamp
     * of the added date. For example, two products with 120 and 80 calories store a calories value
     * of 200. patchCookingRecipes feeds recipes read from the old database through this method, so
     * their derived columns are recomputed here.
     */
    public static void saveRecipes(Context context, ArrayList<MTCookingRecipe> cookingRecipes)
    {
        QueriesLibrary library = null;
        while(MTUtils.baseIsLocked)
            SystemClock.sleep(100);
        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getWritableDatabase();

            String request = "BEGIN;";
            sqlLiteDatabase.execSQL(request);

            // Seventeen columns and seventeen placeholders; the bind array below must list values
            // in exactly this order, with calories through sodium in positions 10 to 15 and
            // recipeDate and timestamp last.
            request = "INSERT OR REPLACE INTO cookingRecipe ( ";
            request += "id_cookingRecipe, ";
            request += "name, ";
            request += "type, ";
            request += "productList, ";
            request += "dayDate, ";
            request += "hourDate, ";
            request += "quantitiesConsumed, ";
            request += "addedDate, ";
            request += "profil_id, ";
            request += "calories, ";
            request += "protein, ";
            request += "carbohydrate, ";
            request += "lipid, ";
            request += "fiber, ";
            request += "sodium, ";
            request += "recipeDate, ";
            request += "timestamp ";
            request += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            for(MTCookingRecipe cookingRecipe : cookingRecipes) {

                String id = cookingRecipe.getId();
                String name = cookingRecipe.getName();
                String type = cookingRecipe.getType();
                String productList = cookingRecipe.getProductsJson();
                String dayDate = cookingRecipe.getDayDate();
                String hourDate = cookingRecipe.getHourDate();
                double quantitiesConsumed = cookingRecipe.getQuantitiesConsumed();
                String dateAdded = QueriesLibrary.getSQLFormattedDate(cookingRecipe.getDate(), true);
                String idUser = cookingRecipe.getIdUser();
                // Totals are declared inside the loop so each recipe starts from zero; a recipe
                // whose product list is null or empty is stored with all six totals at 0.
                double calories = 0;
                double protein = 0;
                double carbohydrate = 0;
                double lipid = 0;
                double fiber = 0;
                double sodium = 0;

                ArrayList<MTCookingProduct> recipeProducts = cookingRecipe.getProducts();
                if(recipeProducts != null && recipeProducts.size() > 0)
                {
                    // Each product's values are added as stored, with no scaling by its quantity
                    // or by the recipe's quantitiesConsumed.
                    for(MTCookingProduct cookingProduct : recipeProducts) {
                        calories += cookingProduct.getCalories();
                        protein += cookingProduct.getProtein();
                        carbohydrate += cookingProduct.getCarbohydrate();
                        lipid += cookingProduct.getLipid();
                        fiber += cookingProduct.getFiber();
                        sodium += cookingProduct.getSodium();
                    }
                }

                // Parses dayDate with the English dd-MMM-yyyy pattern. If dayDate is null,
                // malformed or in another form, the exception is caught and the current date is
                // used, so recipeDate then carries the day of saving combined with the recipe's
                // hourDate.
                Date dateGraph;
                try {
                    SimpleDateFormat dateFormat  = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    dateGraph = dateFormat.parse(cookingRecipe.getDayDate().replace("-", "-"));
                }
                catch (Exception e)
                {
                    dateGraph = new Date();
                    Log.e("WellnessCoach", "exception", e);
                }

                // Reformats the parsed day as yyyy-MM-dd followed by a space; the bind below
                // appends hourDate, so recipeDate takes the form yyyy-MM-dd, a space, then the
                // hour text exactly as stored in hourDate.
                SimpleDateFormat dateFormat  = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String dateFinal = dateFormat.format(dateGraph);
                dateFinal += " ";

                // The timestamp column is derived from the recipe's added date, not from dayDate,
                // so getRecipesForUserWithTimestamp filters on that added date rather than on the
                // day text.
                sqlLiteDatabase.execSQL(request, new String[] {
                        id,
                        name,
                        type,
                        productList,
                        dayDate,
                        hourDate,
                        String.valueOf(quantitiesConsumed),
                        dateAdded,
                        idUser,
                        String.valueOf(calories),
                        String.valueOf(protein),
                        String.valueOf(carbohydrate),
                        String.valueOf(lipid),
                        String.valueOf(fiber),
                        String.valueOf(sodium),
                        dateFinal + cookingRecipe.getHourDate(),
                        String.valueOf(MTUtils.getTimestamp(cookingRecipe.getDate()))
                });
            }

            sqlLiteDatabase.execSQL("COMMIT");
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while saving recipes : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Returns every recipe of the user sorted descending on the addedDate text, or null for a null
     * user, no rows or a caught SQLException. Only the base columns are loaded: the nutrient
     * totals and recipeDate that saveRecipes writes are not selected, and the product list comes
     * back only as the productList JSON text.
     */
    public static ArrayList<MTCookingRecipe> getRecipesForUser(Context context, MTUser user)
    {
        if(user == null) return null;

        QueriesLibrary library = null;
        ArrayList<MTCookingRecipe> recipes = null;

        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getReadableDatabase();

            String request = "SELECT ";
            request += "COALESCE(id_cookingRecipe, ''), ";
            request += "COALESCE(name, ''), ";
            request += "COALESCE(type, ''), ";
            request += "COALESCE(productList, ''), ";
            request += "COALESCE(dayDate, ''), ";
            request += "COALESCE(hourDate, ''), ";
            request += "COALESCE(quantitiesConsumed, 0), ";
            request += "COALESCE(addedDate, ''), ";
            request += "COALESCE(profil_id, ''), ";
            request += "COALESCE(timestamp, 0) ";
            request += "FROM cookingRecipe ";
            request += "WHERE profil_id = ? ";
            request += "ORDER BY addedDate DESC ";

            Cursor cursor = sqlLiteDatabase.rawQuery(request, new String[] { user.getIdUser() });

            if (cursor.moveToFirst())
            {
                recipes = new ArrayList<>();

                do
                {
                    MTCookingRecipe cookingRecipe = new MTCookingRecipe();
                    cookingRecipe.setId(cursor.getString(0));
                    cookingRecipe.setName(cursor.getString(1));
                    cookingRecipe.setType(cursor.getString(2));
                    cookingRecipe.setProductsJson(cursor.getString(3));
                    cookingRecipe.setDayDate(cursor.getString(4));
                    cookingRecipe.setHourDate(cursor.getString(5));
                    cookingRecipe.setQuantitiesConsumed(cursor.getDouble(6));
                    cookingRecipe.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(7), false));
                    cookingRecipe.setIdUser(cursor.getString(8));
                    // The timestamp is read as a double; COALESCE turns a missing value into 0.
                    cookingRecipe.setTimestamp(cursor.getDouble(9));
                    recipes.add(cookingRecipe);
                }
                while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while getting recipes for user : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return recipes;
    }

    /**
     * Lists the distinct category code and name pairs from the reference table for the current
     * language, filtered on the solid column, where true binds 1 and false binds 0. DISTINCT
     * applies to the pair, so one code stored with two different names comes back as two
     * categories. Results are sorted by origgpfr ascending, and null is returned when nothing
     * matches.
     */
    public static ArrayList<MTCookingCategory> getCategoriesWithType(Context context, boolean isSolidInteger)
    {
        QueriesLibrary library = null;
        ArrayList<MTCookingCategory> categories = null;

        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getReadableDatabase();

            String language = MTUserDAO.getLanguageCode(context);

            String request = "SELECT DISTINCT ";
            request += "COALESCE(origgpcd, ''), ";
            request += "COALESCE(origgpfr, '') ";
            // The table name is concatenated rather than bound because SQL placeholders bind
            // values only, not table names. A language code with no matching ciqual table makes
            // rawQuery throw a SQLiteException, a subclass of SQLException, which is logged and
            // leaves the result null.
            request += "FROM ciqual_" + language + " ";
            request += "WHERE solid = ? ";
            request += "ORDER BY ";
            request += "origgpfr ";
            request += "ASC ";

            Cursor cursor = sqlLiteDatabase.rawQuery(request, new String[] { String.valueOf(isSolidInteger ? 1 : 0) });

            if (cursor.moveToFirst())
            {
                categories = new ArrayList<>();

                do
                {
                    MTCookingCategory category = new MTCookingCategory();
                    category.setId(cursor.getString(0));
                    category.setName(cursor.getString(1));
                    categories.add(category);
                }
                while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while getting category : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return categories;
    }

    /**
     * Builds product objects from the reference table rows whose origgpcd equals the category id,
     * sorted by name. Only the name and the six nutrient values are set; id, quantity, date and
     * user keep whatever defaults MTCookingProduct gives them, and nothing is written to the
     * database. Returns null when the category has no rows.
     */
    public static ArrayList<MTCookingProduct> getCiqualProductsWithCategory(Context context, MTCookingCategory category)
    {
        QueriesLibrary library = null;
        ArrayList<MTCookingProduct> cookingProducts = null;

        // Uses the same ciqual table choice as getCategoriesWithType, so a category id obtained
        // there matches origgpcd here as long as the language code has not changed in between.
        String language = MTUserDAO.getLanguageCode(context);

        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getReadableDatabase();

            // The reference columns come in a different order from the stored-product queries:
            // index 1 is sodium, 2 proteines, 3 glucides, 4 energie, 5 fibres and 6 lipides, and
            // the setters below follow that order.
            String request = "SELECT ";
            request += "COALESCE(origfdnm, ''), ";
            request += "COALESCE(sodium, 0), ";
            request += "COALESCE(proteines, 0), ";
            request += "COALESCE(glucides, 0), ";
            request += "COALESCE(energie, 0), ";
            request += "COALESCE(fibres, 0), ";
            request += "COALESCE(lipides, 0) ";
            request += "FROM ciqual_" + language + " ";
            request += "WHERE origgpcd = ? ";
            request += "ORDER BY origfdnm ASC ";

            Cursor cursor = sqlLiteDatabase.rawQuery(request, new String[] { category.getId() });

            if (cursor.moveToFirst())
            {
                cookingProducts = new ArrayList<>();

                do
                {
                    MTCookingProduct cookingProduct = new MTCookingProduct();
                    cookingProduct.setName(cursor.getString(0));
                    // Sodium alone is divided by 1000 before it is stored on the object, so a
                    // table value of 450 becomes 0.45; the other five values are copied unchanged.
                    cookingProduct.setSodium(cursor.getDouble(1) / 1000);
                    cookingProduct.setProtein(cursor.getDouble(2));
                    cookingProduct.setCarbohydrate(cursor.getDouble(3));
                    cookingProduct.setCalories(cursor.getDouble(4));
                    cookingProduct.setFiber(cursor.getDouble(5));
                    cookingProduct.setLipid(cursor.getDouble(6));
                    cookingProducts.add(cookingProduct);
                }
                while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while getting products with ciqual : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return cookingProducts;
    }

    /**
     * Deletes the recipe row whose id_cookingRecipe equals cookingRecipe.getId(); only the
     * cookingRecipe table is changed, and links in cookingProductsRecipe are left as they are.
     */
    public static void deleteRecipe(Context context, MTCookingRecipe cookingRecipe)
    {
        QueriesLibrary library = null;
        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getReadableDatabase();

            String request = "DELETE FROM cookingRecipe WHERE id_cookingRecipe = ? ";
            sqlLiteDatabase.execSQL(request, new String[] {
                    cookingRecipe.getId()
            });
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while deleting recipe : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Removes every recipe owned by the user in one DELETE; the user's products are removed
     * separately by deleteProductsWithUser. As there, a null user throws a NullPointerException
     * that escapes the catch while the finally block still clears the flag.
     */
    public static void deleteRecipesWithUser(Context context, MTUser user)
    {
        QueriesLibrary library = null;
        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getReadableDatabase();

            String request = "DELETE FROM cookingRecipe WHERE profil_id = ? ";
            sqlLiteDatabase.execSQL(request, new String[] {
                    user.getIdUser()
            });
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while deleting recipe with user : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Same row mapping as getRecipesForUser, restricted to rows whose timestamp is at or above the
     * given value. The bound is inclusive, so a recipe stored with exactly that timestamp is
     * returned. saveRecipes fills that column with MTUtils.getTimestamp of the added date, so the
     * argument must be on the same scale.
     */
    public static ArrayList<MTCookingRecipe> getRecipesForUserWithTimestamp(Context context, MTUser user, double timestamp)
    {
        if(user == null) return null;

        QueriesLibrary library = null;
        ArrayList<MTCookingRecipe> recipes = null;

        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getReadableDatabase();

            String request = "SELECT ";
            request += "COALESCE(id_cookingRecipe, ''), ";
            request += "COALESCE(name, ''), ";
            request += "COALESCE(type, ''), ";
            request += "COALESCE(productList, ''), ";
            request += "COALESCE(dayDate, ''), ";
            request += "COALESCE(hourDate, ''), ";
            request += "COALESCE(quantitiesConsumed, 0), ";
            request += "COALESCE(addedDate, ''), ";
            request += "COALESCE(profil_id, ''), ";
            request += "COALESCE(timestamp, 0) ";
            request += "FROM cookingRecipe ";
            request += "WHERE profil_id = ? ";
            request += "AND timestamp >= ? ";
            request += "ORDER BY addedDate DESC ";

            Cursor cursor = sqlLiteDatabase.rawQuery(request, new String[] { user.getIdUser(), String.valueOf(timestamp) });

            if (cursor.moveToFirst())
            {
                recipes = new ArrayList<>();

                do
                {
                    MTCookingRecipe cookingRecipe = new MTCookingRecipe();
                    cookingRecipe.setId(cursor.getString(0));
                    cookingRecipe.setName(cursor.getString(1));
                    cookingRecipe.setType(cursor.getString(2));
                    cookingRecipe.setProductsJson(cursor.getString(3));
                    cookingRecipe.setDayDate(cursor.getString(4));
                    cookingRecipe.setHourDate(cursor.getString(5));
                    cookingRecipe.setQuantitiesConsumed(cursor.getDouble(6));
                    cookingRecipe.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(7), false));
                    cookingRecipe.setIdUser(cursor.getString(8));
                    cookingRecipe.setTimestamp(cursor.getDouble(9));
                    recipes.add(cookingRecipe);
                }
                while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while getting recipes for user : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return recipes;
    }

    /**
     * Returns the user's recipes whose dayDate text equals day; no date parsing happens, so day
     * must be in exactly the text form saveRecipes stored, which is getDayDate unchanged and the
     * form it parses with dd-MMM-yyyy. A different separator or month spelling matches nothing and
     * yields null.
     */
    public static ArrayList<MTCookingRecipe> getRecipesForUserWithDay(Context context, MTUser user, String day)
    {
        if(user == null) return null;

        QueriesLibrary library = null;
        ArrayList<MTCookingRecipe> recipes = null;

        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getReadableDatabase();

            String request = "SELECT ";
            request += "COALESCE(id_cookingRecipe, ''), ";
            request += "COALESCE(name, ''), ";
            request += "COALESCE(type, ''), ";
            request += "COALESCE(productList, ''), ";
            request += "COALESCE(dayDate, ''), ";
            request += "COALESCE(hourDate, ''), ";
            request += "COALESCE(quantitiesConsumed, 0), ";
            request += "COALESCE(addedDate, ''), ";
            request += "COALESCE(profil_id, ''), ";
            request += "COALESCE(timestamp, 0) ";
            request += "FROM cookingRecipe ";
            request += "WHERE profil_id = ? ";
            request += "AND dayDate = ? ";
            request += "ORDER BY addedDate DESC ";

            Cursor cursor = sqlLiteDatabase.rawQuery(request, new String[] { user.getIdUser(), day });

            if (cursor.moveToFirst())
            {
                recipes = new ArrayList<>();

                do
                {
                    MTCookingRecipe cookingRecipe = new MTCookingRecipe();
                    cookingRecipe.setId(cursor.getString(0));
                    cookingRecipe.setName(cursor.getString(1));
                    cookingRecipe.setType(cursor.getString(2));
                    cookingRecipe.setProductsJson(cursor.getString(3));
                    cookingRecipe.setDayDate(cursor.getString(4));
                    cookingRecipe.setHourDate(cursor.getString(5));
                    cookingRecipe.setQuantitiesConsumed(cursor.getDouble(6));
                    cookingRecipe.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(7), false));
                    cookingRecipe.setIdUser(cursor.getString(8));
                    cookingRecipe.setTimestamp(cursor.getDouble(9));
                    recipes.add(cookingRecipe);
                }
                while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while getting recipes with day for user : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return recipes;
    }

    /**
     * Selects the user's recipes whose id_cookingRecipe is the literal text '0', using that id
     * value as the marker for the recipes returned here; a recipe with any other id is excluded.
     */
    public static ArrayList<MTCookingRecipe> getUnsavedRecipesForUser(Context context, MTUser user)
    {
        if(user == null) return null;

        QueriesLibrary library = null;
        ArrayList<MTCookingRecipe> recipes = null;

        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getReadableDatabase();

            String request = "SELECT ";
            request += "COALESCE(id_cookingRecipe, ''), ";
            request += "COALESCE(name, ''), ";
            request += "COALESCE(type, ''), ";
            request += "COALESCE(productList, ''), ";
            request += "COALESCE(dayDate, ''), ";
            request += "COALESCE(hourDate, ''), ";
            request += "COALESCE(quantitiesConsumed, 0), ";
            request += "COALESCE(addedDate, ''), ";
            request += "COALESCE(profil_id, ''), ";
            request += "COALESCE(timestamp, 0) ";
            request += "FROM cookingRecipe ";
            request += "WHERE profil_id = ? ";
            request += "AND id_cookingRecipe = '0' ";
            request += "ORDER BY addedDate DESC ";

            Cursor cursor = sqlLiteDatabase.rawQuery(request, new String[] { user.getIdUser() });

            if (cursor.moveToFirst())
            {
                recipes = new ArrayList<>();

                do
                {
                    MTCookingRecipe cookingRecipe = new MTCookingRecipe();
                    cookingRecipe.setId(cursor.getString(0));
                    cookingRecipe.setName(cursor.getString(1));
                    cookingRecipe.setType(cursor.getString(2));
                    cookingRecipe.setProductsJson(cursor.getString(3));
                    cookingRecipe.setDayDate(cursor.getString(4));
                    cookingRecipe.setHourDate(cursor.getString(5));
                    cookingRecipe.setQuantitiesConsumed(cursor.getDouble(6));
                    cookingRecipe.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(7), false));
                    cookingRecipe.setIdUser(cursor.getString(8));
                    cookingRecipe.setTimestamp(cursor.getDouble(9));
                    recipes.add(cookingRecipe);
                }
                while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while getting unsaved recipes for user : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return recipes;
    }

    /**
     * Returns six numbers in the order calories, protein, carbohydrate, lipid, fiber, sodium for
     * one profile over the period MTUtils.getTimestampsWithPeriod computes from typeDate and
     * currentTimestamp. For "Day" they are sums over the matching recipe_day rows; for any other
     * typeDate they are averages, for example three rows with 1800, 2000 and 2200 calories give
     * 2000. Returns null when the period helper does not yield exactly two timestamps or a
     * SQLException is caught.
     */
    public static ArrayList<Double> getCumulRecipeWithIdUser(Context context, String idProfil, String typeDate, long currentTimestamp)
    {
        QueriesLibrary library = null;
        ArrayList<Double> tensionsTargetArray = null;

        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getReadableDatabase();

            // The two timestamps are passed to new Date, which reads them as epoch milliseconds;
            // both are formatted as yyyy-MM-dd in the current locale and compared as text against
            // date_view, with both ends inclusive.
            ArrayList<Long> dates = MTUtils.getTimestampsWithPeriod(typeDate, 0, currentTimestamp);

            // Any list other than exactly two entries skips the query entirely, so the method
            // returns null without logging anything.
            if(dates != null && dates.size() == 2)
            {
                Date temp = new Date(dates.get(0));
                Date currentDate = new Date(dates.get(1));

                SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));

                String tempns = sdfDay.format(temp);
                String currentDateString = sdfDay.format(currentDate);

                // Always reads recipe_day, even for "Day", whereas getRecipesForChartWithIdUser
                // switches tables by period.
                String table = "recipe_day";
                String request;
                if(typeDate.contentEquals("Day")) {
                    request = "SELECT ";
                    request += "SUM(calories), ";
                    request += "SUM(protein), ";
                    request += "SUM(carbohydrate), ";
                    request += "SUM(lipid), ";
                    request += "SUM(fiber), ";
                    request += "SUM(sodium) ";
                } else {
                    request = "SELECT ";
                    request += "AVG(calories), ";
                    request += "AVG(protein), ";
                    request += "AVG(carbohydrate), ";
                    request += "AVG(lipid), ";
                    request += "AVG(fiber), ";
                    request += "AVG(sodium) ";
                }
                // An aggregate query without GROUP BY always yields exactly one row, even when no
                // row falls in the period, so once the period is valid the do-while runs once and
                // the list gets six entries.
                request += "FROM " + table + " ";
                request += "WHERE profil_id = ? ";
                request += "AND date_view >= ? ";
                request += "AND date_view <= ? ";
                request += "LIMIT 1 ";

                Cursor cursor = sqlLiteDatabase.rawQuery(request, new String[] { idProfil, tempns, currentDateString });

                if (cursor.moveToFirst())
                {
                    tensionsTargetArray = new ArrayList<>();

                    do
                    {
                        // Values are read in the SELECT's column order, so list index 0 is
                        // calories and index 5 is sodium.
                        tensionsTargetArray.add(cursor.getDouble(0));
                        tensionsTargetArray.add(cursor.getDouble(1));
                        tensionsTargetArray.add(cursor.getDouble(2));
                        tensionsTargetArray.add(cursor.getDouble(3));
                        tensionsTargetArray.add(cursor.getDouble(4));
                        tensionsTargetArray.add(cursor.getDouble(5));
                    }
                    while (cursor.moveToNext());
                }

                if (cursor != null)
                    cursor.close();
            }
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while getting sum array : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return tensionsTargetArray;
    }

    /**
     * Builds one chart series for a user: picks a table by period, picks one or two nutrient
     * columns by mode, reads the rows in the period in ascending date_view order, then looks up a
     * target and formats the period bounds for display. The datas list is null only when the
     * period helper does not return two timestamps; otherwise it is a list, empty when no row
     * matched or a SQLException was caught. A null user returns null before the flag is touched.
     */
    public static MTDatasForGraphResult getRecipesForChartWithIdUser(Context context, int mode, MTUser user, String typeDate, long currentTimestamp)
    {
        if(user == null) return null;

        QueriesLibrary library = null;
        ArrayList<MTDataForGraph> tensionsTargetArray = null;
        // The period is computed before waiting on the flag, and the same two timestamps are
        // reused after the database work to format the start and end strings.
        ArrayList<Long> dates = MTUtils.getTimestampsWithPeriod(typeDate, 0, currentTimestamp);
        int target = 0;

        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        String typeTarget = null;

        try
        {
            library = new QueriesLibrary(context);
            SQLiteDatabase sqlLiteDatabase = library.getReadableDatabase();

            if(dates != null && dates.size() == 2)
            {
                tensionsTargetArray = new ArrayList<>();
                Date date1 = new Date(dates.get(0));
                Date date2 = new Date(dates.get(1));
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));

                String date1String = dateFormat.format(date1);
                String date2String = dateFormat.format(date2);

                // "Day" reads recipe_hour and widens the bounds to yyyy-MM-dd 00 and yyyy-MM-dd 23
                // as text, "Year" reads recipe_month, and every other typeDate reads recipe_day
                // with plain yyyy-MM-dd bounds.
                String table = "recipe_day";
                if (typeDate.contentEquals("Day")) {
                    table = "recipe_hour";
                    date1String += " 00";
                    date2String += " 23";
                }
                else if(typeDate.contentEquals("Year"))
                {
                    table = "recipe_month";
                }

                String value1 = "COALESCE(calories, 0) ";
                String value2;

                // mode selects the column and the target type name: 0 calories, 1 protein, 2
                // carbohydrate, 3 lipid, 4 fiber, 5 sodium, and 6 both carbohydrate and lipid with
                // their names joined by |; any other value falls back to calories. Every branch
                // overwrites the initial value1.
                switch (mode)
                {
                    case 0:
                    {
                        value2 = "Calorie";
                        value1 = "COALESCE(calories, 0) ";
                        break;
                    }
                    case 1:
                    {
                        value2 = "Proteins";
                        value1 = "COALESCE(protein, 0) ";
                        break;
                    }
                    case 2:
                    {
                        value2 = "Carbohydrates";
                        value1 = "COALESCE(carbohydrate, 0) ";
                        break;
                    }
                    case 3:
                    {
                        value2 = "Lipid";
                        value1 = "COALESCE(lipid, 0) ";
                        break;
                    }
                    case 4:
                    {
                        value2 = "Fiber";
                        value1 = "COALESCE(fiber, 0) ";
                        break;
                    }
                    case 5:
                    {
                        value2 = "Sodium";
                        value1 = "COALESCE(sodium, 0) ";
                        break;
                    }
                    case 6:
                    {
                        value2 = "Carbohydrates|Lipid";
                        value1 = "COALESCE(carbohydrate, 0), COALESCE(lipid, 0) ";
                        break;
                    }
                    default:
                    {
                        value2 = "Calorie";
                        value1 = "COALESCE(calories, 0) ";
                    }
                }
                typeTarget = value2;

                // value1 ends with a space and, for mode 6, names two columns, so the SELECT
                // yields two or three columns with date_view always at index 0.
                String request = "SELECT ";
                request += "COALESCE(date_view, ''), ";
                request += value1;
                request += "FROM " + table + " ";
                request += "WHERE profil_id = ? ";
                request += "AND date_view >= ? ";
                request += "AND date_view <= ? ";
                request += "ORDER BY date_view ASC;";

                Cursor cursor = sqlLiteDatabase.rawQuery(request, new String[] { user.getIdUser(), date1String, date2String });

                if (cursor.moveToFirst())
                {
                    do
                    {
                        String date = cursor.getString(0);

                        double d1 = cursor.getDouble(1);
                        double d2 = 0;
                        // Only mode 6 selects a third column, so d2 stays 0 for every other mode;
                        // reading index 2 otherwise would go past the columns of the result.
                        if(mode == 6)
                            d2 = cursor.getDouble(2);

                        MTDataForGraph dataForGraph = new MTDataForGraph();
                        dataForGraph.setValue1(d1);
                        dataForGraph.setValue2(d2);
                        dataForGraph.setDate(date);

                        tensionsTargetArray.add(dataForGraph);
                    }
                    while (cursor.moveToNext());
                }

                if (cursor != null)
                    cursor.close();
            }
        }
        catch (SQLException e) {
            Log.v("MTTensionDAO", "error while getTensionsForChartWithIdUser : " + e);
        }
        finally
        {
            try
            {
                if(library != null) library.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        // The target lookup runs after the finally block has cleared baseIsLocked, so the flag is
        // not held during the MTTargetDAO calls. For mode 6 the names are split on | (escaped
        // because split takes a regular expression) and tried in order, Carbohydrates first and
        // then Lipid. The first target whose value truncated to int is above 0 wins, so a target
        // of 0.8 counts as 0 and is skipped; with no usable target, target stays 0.
        if(typeTarget != null) {
            String[] datasResult = typeTarget.split("\\|");

            for(String typeTargetS : datasResult) {
                ArrayList<MTTarget> targets = MTTargetDAO.getTargetsForUser(context, user, typeTargetS);
                if (targets != null && targets.size() > 0 && (int) targets.get(0).getValue() > 0) {
                    target = (int) targets.get(0).getValue();
                    break;
                }
            }
        }

        // dates holds Long values, and DateFormat.format accepts a Number as epoch milliseconds,
        // so each bound is printed as dd/MM/yyyy. If dates is null or has fewer than two entries,
        // the exception is caught below and both strings stay empty.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(context));
        String startDateString = "";
        String endDateString = "";

        try
        {
            String startDate = dateFormat.format(dates.get(0));
            String endDate = dateFormat.format(dates.get(1));
            startDateString = startDate;
            endDateString = endDate;
        }
        catch (Exception e)
        {
            Log.e("WellnessCoach", "exception", e);
        }

        // The result is built even after a failed or skipped query, so callers always get an
        // object, with target possibly 0 and the date strings possibly empty.
        MTDatasForGraphResult result = new MTDatasForGraphResult();
        result.setStartDateString(startDateString);
        result.setEndDateString(endDateString);
        result.setTarget(target);
        result.setDatas(tensionsTargetArray);

        return result;
    }

    /**
     * Copies every cookingProduct row, of every profile, from the database named by
     * QueriesLibrary.DB_NAME_OLD into the current one. The read happens under the flag, the old
     * helper is closed and the flag cleared, and only then is saveProducts called, because
     * saveProducts waits on the same flag and would spin forever if this method still held it.
     * Nothing is written when the old table is empty or the read fails.
     */
    public static void patchCookingsProducts(Context context)
    {
        QueriesLibrary oldDB = null;
        ArrayList<MTCookingProduct> cookingProducts = null;

        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            // DB_NAME_OLD is passed as the second constructor argument, and the SELECT has no
            // WHERE clause, so rows of all profiles are read.
            oldDB = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
            SQLiteDatabase sqlLiteDatabase = oldDB.getReadableDatabase();

            String request = "SELECT ";
            request += "COALESCE(id_cookingProduct, ''), ";
            request += "COALESCE(name, ''), ";
            request += "COALESCE(quantity, 0), ";
            request += "COALESCE(calories, 0), ";
            request += "COALESCE(protein, 0), ";
            request += "COALESCE(carbohydrate, 0), ";
            request += "COALESCE(lipid, 0), ";
            request += "COALESCE(fiber, 0), ";
            request += "COALESCE(sodium, 0), ";
            request += "COALESCE(addedDate, ''), ";
            request += "COALESCE(profil_id, '') ";
            request += "FROM cookingProduct ";

            Cursor cursor = sqlLiteDatabase.rawQuery(request, null);

            if (cursor.moveToFirst())
            {
                cookingProducts = new ArrayList<>();

                do
                {
                    MTCookingProduct cookingProduct = new MTCookingProduct();
                    cookingProduct.setId(cursor.getString(0));
                    cookingProduct.setName(cursor.getString(1));
                    cookingProduct.setQuantity(cursor.getDouble(2));
                    cookingProduct.setCalories(cursor.getDouble(3));
                    cookingProduct.setProtein(cursor.getDouble(4));
                    cookingProduct.setCarbohydrate(cursor.getDouble(5));
                    cookingProduct.setLipid(cursor.getDouble(6));
                    cookingProduct.setFiber(cursor.getDouble(7));
                    cookingProduct.setSodium(cursor.getDouble(8));
                    cookingProduct.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(9), false));
                    cookingProduct.setIdUser(cursor.getString(10));
                    cookingProducts.add(cookingProduct);
                }
                while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();
        }
        catch (SQLException e) {
            Log.v("MTProductDAO", "error while getting products for user : " + e);
        }
        finally
        {
            try
            {
                if(oldDB != null) oldDB.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        // saveProducts uses INSERT OR REPLACE, so running this copy again overwrites rows that
        // clash on a unique key instead of failing on them.
        if(cookingProducts != null && cookingProducts.size() > 0)
        {
            saveProducts(context, cookingProducts);
        }
    }

    /**
     * Copies every cookingRecipe row from the DB_NAME_OLD database into the current one, with the
     * same read, release, then write order as patchCookingsProducts. Only the ten base columns are
     * read; saveRecipes then recomputes the nutrient totals from each object's product list,
     * rebuilds recipeDate from dayDate and hourDate, and derives timestamp from the added date, so
     * the copied rows get freshly computed values rather than the old ones.
     */
    public static void patchCookingRecipes(Context context)
    {
        QueriesLibrary oldDB = null;
        ArrayList<MTCookingRecipe> recipes = null;

        while(MTUtils.baseIsLocked) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        MTUtils.lockBase();

        try
        {
            oldDB = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
            SQLiteDatabase sqlLiteDatabase = oldDB.getReadableDatabase();

            String request = "SELECT ";
            request += "COALESCE(id_cookingRecipe, ''), ";
            request += "COALESCE(name, ''), ";
            request += "COALESCE(type, ''), ";
            request += "COALESCE(productList, ''), ";
            request += "COALESCE(dayDate, ''), ";
            request += "COALESCE(hourDate, ''), ";
            request += "COALESCE(quantitiesConsumed, 0), ";
            request += "COALESCE(addedDate, ''), ";
            request += "COALESCE(profil_id, ''), ";
            request += "COALESCE(timestamp, 0) ";
            request += "FROM cookingRecipe ";

            Cursor cursor = sqlLiteDatabase.rawQuery(request, null);

            if (cursor.moveToFirst())
            {
                recipes = new ArrayList<>();

                do
                {
                    MTCookingRecipe cookingRecipe = new MTCookingRecipe();
                    cookingRecipe.setId(cursor.getString(0));
                    cookingRecipe.setName(cursor.getString(1));
                    cookingRecipe.setType(cursor.getString(2));
                    cookingRecipe.setProductsJson(cursor.getString(3));
                    cookingRecipe.setDayDate(cursor.getString(4));
                    cookingRecipe.setHourDate(cursor.getString(5));
                    cookingRecipe.setQuantitiesConsumed(cursor.getDouble(6));
                    cookingRecipe.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(7), false));
                    cookingRecipe.setIdUser(cursor.getString(8));
                    cookingRecipe.setTimestamp(cursor.getDouble(9));
                    recipes.add(cookingRecipe);
                }
                while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();
        }
        catch (SQLException e) {
            Log.v("MTCookingDAO", "error while getting recipes for user : " + e);
        }
        finally
        {
            try
            {
                if(oldDB != null) oldDB.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        if(recipes != null && recipes.size() > 0)
        {
            // Called only after the flag has been cleared above, since saveRecipes waits on the
            // same flag before writing.
            saveRecipes(context, recipes);
        }
    }
}
