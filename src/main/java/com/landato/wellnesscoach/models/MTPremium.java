package com.landato.wellnesscoach.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscription order sent to the shop. The address always exists, so callers can fill it in
 * right after construction.
 */
public class MTPremium {
	private String prenom;
	private String nom;
	private String telephone;
	private String userid;
	private String prix;
	private MTPremiumAddress adresse;

	public MTPremium() {
		this.prenom = "";
		this.nom = "";
		this.telephone = "";
		this.userid = "";
		this.prix = "";
		this.adresse = new MTPremiumAddress();
	}

	public MTPremiumAddress getAdresse() {
		return this.adresse;
	}

	public String getNom() {
		return this.nom;
	}

	public String getPrenom() {
		return this.prenom;
	}

	public String getTelephone() {
		return this.telephone;
	}

	public void setAdresse(MTPremiumAddress adresse) {
		this.adresse = adresse;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}

	public void setPrix(String prix) {
		this.prix = prix;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * The order as JSON with the keys "prenom", "nom", "telephone", "userid", "prix" and
	 * "adresse". The address is embedded as its own toJSON() string, which the sender turns back
	 * into an object. Returns "" if building the JSON fails.
	 */
	public String toJSON() {
		String json = "";
		JSONObject jsonPremium = new JSONObject();
		try {
			jsonPremium.put("prenom", this.prenom);
			jsonPremium.put("nom", this.nom);
			jsonPremium.put("telephone", this.telephone);
			jsonPremium.put("userid", this.userid);
			jsonPremium.put("prix", this.prix);
			jsonPremium.put("adresse", this.adresse != null ? this.adresse.toJSON() : "");
			json = jsonPremium.toString();
		} catch (JSONException e) {
			Log.e("WellnessCoach", "exception", e);
		}
		return json;
	}
}
