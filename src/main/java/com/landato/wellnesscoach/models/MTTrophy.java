/*
 * Holds an earned trophy as strings: record id, trophy id, name, description, category, date and
 * user id. A trophy is built empty or from a JSON object read over init's empty defaults, and
 * getFormatDate passes the date to MTUtils.
 */
package com.landato.wellnesscoach.models;

import android.util.Log;

import com.landato.wellnesscoach.utils.MTUtils;

import org.json.JSONObject;

public class MTTrophy {
    private String idTrophy;
    private String name;
    private String description;
    private String category;
    private String date;
    private String userId;
    private String trophyId;

    public MTTrophy() {
        init();
    }

    /**
     * The JSON name value goes into trophyId, while the name field keeps init's empty string;
     * userId is not read from JSON. A getter that throws stops parsing, and the fields already
     * read are kept.
     */
    public MTTrophy(JSONObject trophy) {
        super();
        init();
        try {
            String id = trophy.has("id") ? trophy.getString("id") : "";
            this.idTrophy = id;
            String name = trophy.has("name") ? trophy.getString("name") : "";
            this.trophyId = name;
            String description = trophy.has("description") ? trophy.getString("description") : "";
            this.description = description;
            String category = trophy.has("category") ? trophy.getString("category") : "";
            this.category = category;
            String date = trophy.has("date") ? trophy.getString("date") : "";
            this.date = date;
        } catch (Exception e) {
            Log.v("MTTrophy", "Error when parsing trophy " + e.getMessage());
        }
    }

    /**
     * Every field starts as an empty string, so the getters never return null unless a setter is
     * passed null.
     */
    private void init() {
        this.idTrophy = "";
        this.name = "";
        this.description = "";
        this.category = "";
        this.date = "";
        this.userId = "";
        this.trophyId = "";
    }

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getFormatDate() {
        return MTUtils.getFormatDate(date);
    }

    public String getIdTrophy() {
        return idTrophy;
    }

    public String getName() {
        return name;
    }

    public String getTrophyId() {
        return trophyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIdTrophy(String idTrophy) {
        this.idTrophy = idTrophy;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTrophyId(String trophyId) {
        this.trophyId = trophyId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
