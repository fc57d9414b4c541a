/*
 * Groups the recipes of one day and reports their nutrient totals by delegating to the static sums
 * in MTCookingRecipe. getAvg builds these daily groups from a flat recipe list and averages one
 * chosen nutrient over the number of days found. getFormatDate turns the stored day string into a
 * numeric day/month/year text in the current locale.
 */
package com.landato.wellnesscoach.models;

import android.content.Context;
import android.util.Log;

import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Daily meal model
 *
 */
public class MTDailyCookingRecipe {
    private String date = "";
    private ArrayList<MTCookingRecipe> recipes = new ArrayList<MTCookingRecipe>();

    /**
     * type picks the nutrient: 1 energy, 2 proteins, 3 glucids, 4 lipids, 5 fibers, 6 sodium; any
     * other value returns 0. Recipes with equal dayDate join one group only when adjacent, so a
     * day split into two runs counts as two days. Example: days A, A, B with 300, 200 and 400
     * calories give two days and 900 / 2 = 450.
     */
    public static int getAvg(ArrayList<MTCookingRecipe> datas, int type)
    {
        double average = 0.0;

        double energy = 0.0;
        double proteins = 0.0;
        double glucids = 0.0;
        double lipids = 0.0;
        double fibers = 0.0;
        double sodium = 0.0;

        ArrayList<MTDailyCookingRecipe> dailyRecipes = new ArrayList<MTDailyCookingRecipe>();

        MTDailyCookingRecipe dailyRecipe = null;

        if (datas != null && datas.size() > 0) {
            String dayDate = "";

            for (MTCookingRecipe recipe : datas) {
                if ((dailyRecipe != null) && (recipe.getDayDate().contentEquals(dayDate))) {
                    dailyRecipe.getRecipes().add(recipe);
                }
                else {
                    dayDate = recipe.getDayDate();
                    dailyRecipe = new MTDailyCookingRecipe();
                    dailyRecipe.setDate(dayDate);
                    dailyRecipe.getRecipes().add(recipe);
                    dailyRecipes.add(dailyRecipe);
                }
            }
        }

        for (MTDailyCookingRecipe daily : dailyRecipes) {
            energy += daily.getEnergy();
            proteins += daily.getProteins();
            glucids += daily.getGlucids();
            lipids += daily.getLipids();
            fibers += daily.getFibers();
            sodium += daily.getSodium();
        }

        // The int cast truncates, so 11 over two days gives 5. With no recipes the division is 0.0
        // / 0, which is NaN, and casting NaN to int gives 0.
        switch (type) {
            case 1: average = energy / dailyRecipes.size(); break;
            case 2: average = proteins / dailyRecipes.size(); break;
            case 3: average = glucids / dailyRecipes.size(); break;
            case 4: average = lipids / dailyRecipes.size(); break;
            case 5: average = fibers / dailyRecipes.size(); break;
            case 6: average = sodium / dailyRecipes.size(); break;
        }

        return (int)average;
    }

    public String getDate() {
        return date;
    }

    public int getEnergy() {
        return MTCookingRecipe.getEnergy(recipes);
    }

    public int getFibers() {
        return MTCookingRecipe.getFibers(recipes);
    }

    /**
     * Expects day, three-letter English month and year separated by hyphens; returns null when the
     * stored text does not parse, including when it is empty.
     */
    public String getFormatDate(Context context) {
        Date date = null;

        // Locale.ENGLISH keeps month-name parsing the same whatever the device language.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        try{
            date = inputFormat.parse(this.date);
        }
        catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(context));

        if(date != null)
        {
            return outputFormat.format(date);
        }

        return null;
    }

    public int getGlucids() {
        return MTCookingRecipe.getGlucids(recipes);
    }

    public int getLipids() {
        return MTCookingRecipe.getLipids(recipes);
    }

    public int getProteins() {
        return MTCookingRecipe.getProteins(recipes);
    }

    public ArrayList<MTCookingRecipe> getRecipes() {
        return recipes;
    }

    public int getSodium() {
        return MTCookingRecipe.getSodium(recipes);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRecipes(ArrayList<MTCookingRecipe> recipes) {
        this.recipes = recipes;
    }
}
