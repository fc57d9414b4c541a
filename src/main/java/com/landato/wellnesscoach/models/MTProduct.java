/*
 * Describes one product by reference, numeric category and category display name, name, summary,
 * specs and an integer resPicto, with empty strings and zeros as defaults.
 */
package com.landato.wellnesscoach.models;

public class MTProduct {
    private String reference;
    /**
     * category and categoryName are set separately, so nothing here keeps the two consistent with
     * each other.
     */
    private int category;
    private String categoryName;
    private String name;
    private String summary;
    private String specs;
    private int resPicto;

    public MTProduct(){
        this.reference = "";
        this.category = 0;
        this.categoryName = "";
        this.name = "";
        this.summary = "";
        this.specs = "";
        this.resPicto = 0;
    }

    public int getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getName() {
        return name;
    }

    public String getReference() {
        return reference;
    }

    public int getResPicto() {
        return resPicto;
    }

    public String getSpecs() {
        return specs;
    }

    public String getSummary() {
        return summary;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setResPicto(int resPicto) {
        this.resPicto = resPicto;
    }

    public void setSpecs(String specs) {
        this.specs = specs;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
