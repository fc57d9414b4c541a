package com.landato.wellnesscoach.models;

import org.json.JSONObject;

/**
 * A food item. The nutrient values are those of quantity grams. date is "dd-MMM-yyyy HH:mm:ss"
 * (English); an empty date stands for "now" when the product is saved.
 */
public class MTCookingProduct {
	private String id = "";
	private String name = "";
	private double quantity;
	private double calories;
	private double protein;
	private double carbohydrate;
	private double lipid;
	private double fiber;
	private double sodium;
	private String date = "";
	private String idUser = "";

	public MTCookingProduct() {
	}

	/**
	 * With fromProductLookUp false, reads the app's own product JSON (the keys that
	 * MTCookingRecipe.createProductJSON writes). With it true, reads the "product" object of the
	 * barcode look-up: its name and its per-100 g nutriments, so the quantity is 100. Missing keys
	 * give "" or 0.
	 */
	public MTCookingProduct(JSONObject json, boolean fromProductLookUp) {
		if (fromProductLookUp) {
			name = json.optString("product_name", "");
			quantity = 100;
			JSONObject nutriments = json.optJSONObject("nutriments");
			if (nutriments != null) {
				calories = nutriments.optDouble("energy-kcal_100g", 0);
				protein = nutriments.optDouble("proteins_100g", 0);
				carbohydrate = nutriments.optDouble("carbohydrates_100g", 0);
				lipid = nutriments.optDouble("fat_100g", 0);
				fiber = nutriments.optDouble("fiber_100g", 0);
				sodium = nutriments.optDouble("sodium_100g", 0);
			}
		} else {
			id = json.optString("id", "");
			name = json.optString("name", "");
			calories = json.optDouble("calories", 0);
			carbohydrate = json.optDouble("carbohydrate", 0);
			protein = json.optDouble("protein", 0);
			lipid = json.optDouble("lipid", 0);
			sodium = json.optDouble("sodium", 0);
			fiber = json.optDouble("fiber", 0);
			quantity = json.optDouble("quantity", 0);
			date = json.optString("addedDate", "");
		}
	}

	public double getCalories() {
		return calories;
	}

	public double getCarbohydrate() {
		return carbohydrate;
	}

	public String getDate() {
		return date;
	}

	public double getFiber() {
		return fiber;
	}

	public String getId() {
		return id;
	}

	public String getIdUser() {
		return idUser;
	}

	public double getLipid() {
		return lipid;
	}

	public String getName() {
		return name;
	}

	public double getProtein() {
		return protein;
	}

	public double getQuantity() {
		return quantity;
	}

	public double getSodium() {
		return sodium;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public void setCarbohydrate(double carbohydrate) {
		this.carbohydrate = carbohydrate;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setFiber(double fiber) {
		this.fiber = fiber;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}

	public void setLipid(double lipid) {
		this.lipid = lipid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProtein(double protein) {
		this.protein = protein;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public void setSodium(double sodium) {
		this.sodium = sodium;
	}
}
