/*
 * Plain mutable holder: nothing is computed or checked, so max, value and quantity keep whatever
 * the caller sets.
 */
package com.landato.wellnesscoach.models;

/**
 * One bar of the nutrient breakdown. color is a color resource id.
 */
public class MTNutritionElement {
	/**
	 * Starts as an empty string, not null, so getName returns text until setName(null) is called.
	 */
	private String name = "";
	private double value;
	private int max;
	private double quantity;
	private int color;

	public MTNutritionElement() {
	}

	public int getColor() {
		return color;
	}

	public int getMax() {
		return max;
	}

	public String getName() {
		return name;
	}

	public double getQuantity() {
		return quantity;
	}

	public double getValue() {
		return value;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
