/*
 * Plain holder for an item's id, title and picture resource id, with no logic of its own.
 */
package com.landato.wellnesscoach.models;

/**
 *
 * Data used in data navigator
 *
 */
public class MTData {
    private String title = "";
    /**
     * 0 until set, which is never a valid Android resource id.
     */
    private int pictoRes = 0;

    private int id = 0;

    public int getId() {
        return id;
    }

    public int getPictoRes() {
        return pictoRes;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPictoRes(int pictoRes) {
        this.pictoRes = pictoRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
