/*
 * Holds a title, subtitle and button text plus an int tag for one nutrition entry, with plain
 * getters and setters and no logic.
 */
package com.landato.wellnesscoach.models;

/**
 *
 * Information per meal
 *
 */
public class MTNutritionInfo {
    private String title = "";
    private String subtitle = "";
    private String button = "";
    /**
     * 0 until set; the class gives the value no meaning of its own.
     */
    private int tag = 0;

    public String getButton() {
        return button;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
