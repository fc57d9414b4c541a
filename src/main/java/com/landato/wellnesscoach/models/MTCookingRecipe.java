/*
 * Holds one logged recipe, built from a JSON object or through setters, and adds up nutrient
 * values over its products. The product list is kept as JSON text in productsJson, and getProducts
 * parses that text into MTCookingProduct objects each time it is called. Every nutrient total in
 * this class, static or per recipe, reads products through getProducts. createProductJSON turns a
 * product list back into JSON array text with one object per product. The static sum methods add
 * one nutrient across a list of recipes, and MTDailyCookingRecipe uses them for its daily totals.
 */
package com.landato.wellnesscoach.models;

import android.util.Log;

import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recipe model
 *
 */
public class MTCookingRecipe {
    /**
     * Not read from JSON; stays 0 unless setTimestamp is called.
     */
    private double timestamp;
    private String id = "";
    private String name = "";
    private String type = "";
    /**
     * Read from JSON as a double; 0 when the key is missing.
     */
    private double quantitiesConsumed;
    private String dayDate = "";
    private String hourDate = "";
    /**
     * Source of truth for products: while it is non-empty, getProducts rebuilds the products list
     * from it and discards whatever the list held.
     */
    private String productsJson = "";
    /**
     * The JSON constructor builds this as dayDate, a space, then hourDate, so a recipe with
     * neither key gets a single space; setDate changes it without touching the two parts.
     */
    private String date = "";
    /**
     * Returned as is only when productsJson is empty; otherwise it is replaced on each getProducts
     * call.
     */
    private ArrayList<MTCookingProduct> products = new ArrayList<MTCookingProduct>();
    private String idUser = "";

    public MTCookingRecipe() {
    }

    /**
     * init runs first, so missing keys leave "" or 0. If a read throws partway, fields read before
     * the failure keep their values, the rest stay at defaults, and the error is only logged.
     * idUser and timestamp are never taken from JSON.
     */
    public MTCookingRecipe(JSONObject jsonObject) {
        init();
        try {
            id = jsonObject.has("id") ? jsonObject.getString("id") : "";
            name = jsonObject.has("name") ? jsonObject.getString("name") : "";
            type = jsonObject.has("type") ? jsonObject.getString("type") : "";
            // Kept as text here and parsed only later, in getProducts.
            productsJson = jsonObject.has("productList") ? jsonObject.getString("productList") : "";
            dayDate = jsonObject.has("dayDate") ? jsonObject.getString("dayDate") : "";
            hourDate = jsonObject.has("hourDate") ? jsonObject.getString("hourDate") : "";
            quantitiesConsumed = jsonObject.has("quantitiesConsumed") ? jsonObject.getDouble("quantitiesConsumed") : 0;
            date = dayDate + " " + hourDate;
        }
        catch (Exception e) {
            Log.v("MTCookingRecipe", "Error when parsing recipe " + e.getMessage());
        }

    }

    /**
     * Returns null, not an empty array, for a null or empty list. A product whose fields fail to
     * be written is logged and left out, so the array can be shorter than the input.
     */
    public static String createProductJSON(ArrayList<MTCookingProduct> products)
    {
        if (products != null && products.size() > 0)
        {
            JSONArray jsonArray = new JSONArray();

            for (MTCookingProduct p: products) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("id",p.getId());
                    object.put("name",p.getName());
                    object.put("calories",p.getCalories());
                    object.put("carbohydrate",p.getCarbohydrate());
                    object.put("protein",p.getProtein());
                    object.put("lipid",p.getLipid());
                    object.put("sodium",p.getSodium());
                    object.put("fiber",p.getFiber());
                    object.put("quantity",p.getQuantity());
                    object.put("addedDate",p.getDate());

                    jsonArray.put(object);
                }
                catch (JSONException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            return jsonArray.toString();
        }

        return null;
    }

    /**
     * Sums calories over all products of all recipes; null or empty input and recipes without
     * products add 0. For example, one recipe with products of 100 and 50 calories and another
     * with 30 give 180. Each recipe's product JSON is parsed again on every call.
     */
    public static int getEnergy(ArrayList<MTCookingRecipe> recipes) {
        int energy = 0;

        if (recipes != null && recipes.size() > 0) {
            for (MTCookingRecipe recipe : recipes) {
                ArrayList<MTCookingProduct> products = recipe.getProducts();

                if (products != null && products.size() > 0) {
                    for (MTCookingProduct product : products) {
                        energy += product.getCalories();
                    }
                }
            }
        }

        return energy;
    }

    /**
     * Same walk as getEnergy but adds fiber; the sums below differ only in the product getter they
     * add.
     */
    public static int getFibers(ArrayList<MTCookingRecipe> recipes) {
        int fibers = 0;

        if (recipes != null && recipes.size() > 0) {
            for (MTCookingRecipe recipe : recipes) {
                ArrayList<MTCookingProduct> products = recipe.getProducts();

                if (products != null && products.size() > 0) {
                    for (MTCookingProduct product : products) {
                        fibers += product.getFiber();
                    }
                }
            }
        }

        return fibers;
    }

    public static int getGlucids(ArrayList<MTCookingRecipe> recipes) {
        int glucids = 0;

        if (recipes != null && recipes.size() > 0) {
            for (MTCookingRecipe recipe : recipes) {
                ArrayList<MTCookingProduct> products = recipe.getProducts();

                if (products != null && products.size() > 0) {
                    for (MTCookingProduct product : products) {
                        glucids += product.getCarbohydrate();
                    }
                }
            }
        }

        return glucids;
    }

    public static int getLipids(ArrayList<MTCookingRecipe> recipes) {
        int lipids = 0;

        if (recipes != null && recipes.size() > 0) {
            for (MTCookingRecipe recipe : recipes) {
                ArrayList<MTCookingProduct> products = recipe.getProducts();

                if (products != null && products.size() > 0) {
                    for (MTCookingProduct product : products) {
                        lipids += product.getLipid();
                    }
                }
            }
        }

        return lipids;
    }

    public static int getProteins(ArrayList<MTCookingRecipe> recipes) {
        int proteins = 0;

        if (recipes != null && recipes.size() > 0) {
            for (MTCookingRecipe recipe : recipes) {
                ArrayList<MTCookingProduct> products = recipe.getProducts();

                if (products != null && products.size() > 0) {
                    for (MTCookingProduct product : products) {
                        proteins += product.getProtein();
                    }
                }
            }
        }

        return proteins;
    }

    public static int getSodium(ArrayList<MTCookingRecipe> recipes) {
        int sodium = 0;

        if (recipes != null && recipes.size() > 0) {
            for (MTCookingRecipe recipe : recipes) {
                ArrayList<MTCookingProduct> products = recipe.getProducts();

                if (products != null && products.size() > 0) {
                    for (MTCookingProduct product : products) {
                        sodium += product.getSodium();
                    }
                }
            }
        }

        return sodium;
    }

    /**
     * Resets every field to its empty default before parsing, so a failed parse leaves empty
     * strings, an empty product list and zeros.
     */
    private void init(){
        id = "";
        name = "";
        type = "";
        type = "";
        dayDate = "";
        hourDate = "";
        productsJson = "";
        date = "";
        products = new ArrayList<MTCookingProduct>();
        quantitiesConsumed = 0;
        idUser = "";
        timestamp = 0;
    }

    public String getDate() {
        return date;
    }

    public String getDayDate() {
        return dayDate;
    }

    /**
     * Per-recipe calorie total, equal to the static getEnergy on a one-element list.
     */
    public int getEnergy() {
        int energy = 0;

        ArrayList<MTCookingProduct> products = getProducts();

        if (products != null && products.size() > 0) {
            for (MTCookingProduct product : products) {
                energy += product.getCalories();
            }
        }

        return energy;
    }

    /**
     * Formats the combined day-and-hour string through MTUtils, while getFormatHour formats only
     * hourDate.
     */
    public String getFormatDate() {
        return MTUtils.getFormatDate(date);
    }

    public String getFormatHour() {
        return MTUtils.getFormatHour(hourDate);
    }

    public String getHourDate() {
        return hourDate;
    }

    public String getId() {
        return id;
    }

    public String getIdUser() {
        return idUser;
    }

    public String getName() {
        return name;
    }

    /**
     * Rebuilds the list on every call while productsJson is non-empty, so edits to a returned list
     * are lost at the next call. If the text is not a JSON array the list comes back empty; if one
     * entry fails, it keeps only the products read before it.
     */
    public ArrayList<MTCookingProduct> getProducts() {
        if (productsJson != null && productsJson.length() > 0)
        {
            try {
                products = new ArrayList<MTCookingProduct>();

                JSONArray jsonArray = new JSONArray(productsJson);

                for(int i=0;i<jsonArray.length();i++) {
                    MTCookingProduct product = new MTCookingProduct(jsonArray.getJSONObject(i),false);
                    products.add(product);
                }
            }
            catch (Exception e) {
                Log.v("MTCookingRecipe", "Error while getting products " + e.getMessage());
            }
        }

        return products;
    }

    public String getProductsJson() {
        return productsJson;
    }

    public double getQuantitiesConsumed() {
        return quantitiesConsumed;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDayDate(String dayDate) {
        this.dayDate = dayDate;
    }

    public void setHourDate(String hourDate) {
        this.hourDate = hourDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes effect at the next getProducts call; the current products list is not changed here.
     */
    public void setProductsJson(String productsJson) {
        this.productsJson = productsJson;
    }

    public void setQuantitiesConsumed(double quantitiesConsumed) {
        this.quantitiesConsumed = quantitiesConsumed;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }
}
