/*
 * Holds a postal address as street, city and postal code strings and converts it to and from a
 * JSON string with the keys rue, ville and codepostal. toJSON and toObject use the same three
 * keys, so a string produced by one can be read back by the other.
 */
package com.landato.wellnesscoach.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPremiumAddress {
    private String rue;
    private String ville;
    private String codepostal;

    public MTPremiumAddress() {
        this.rue = "";
        this.ville = "";
        this.codepostal = "";
    }

    public String getCodepostal() {
        return this.codepostal;
    }

    public String getRue() {
        return this.rue;
    }

    public String getVille() {
        return this.ville;
    }

    public void setCodepostal(String codepostal) {
        this.codepostal = codepostal;
    }

    public void setRue(String rue) {
        this.rue = rue;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    /**
     * Returns an empty string if building the JSON fails.
     */
    public String toJSON() {
        String json = "";
        JSONObject jsonAddress = new JSONObject();
        try {
            jsonAddress.put("rue", this.rue);
            jsonAddress.put("ville", this.ville);
            jsonAddress.put("codepostal", this.codepostal);
            json = jsonAddress.toString();
        } catch (JSONException e) {
            Log.e("WellnessCoach", "exception", e);
        }
        return json;
    }

    /**
     * Keys missing from the JSON reset their field to an empty string. If the text is not valid
     * JSON, parsing fails before any assignment and all three fields keep their previous values.
     */
    public void toObject(String address) {
        try {
            JSONObject jsonAddress = new JSONObject(address);
            if (jsonAddress.has("rue")) {
                this.rue = jsonAddress.getString("rue");
            } else {
                this.rue = "";
            }
            if (jsonAddress.has("ville")) {
                this.ville = jsonAddress.getString("ville");
            } else {
                this.ville = "";
            }
            if (jsonAddress.has("codepostal")) {
                this.codepostal = jsonAddress.getString("codepostal");
            } else {
                this.codepostal = "";
            }
        } catch (JSONException e) {
            Log.e("WellnessCoach", "exception", e);
        }
    }
}
