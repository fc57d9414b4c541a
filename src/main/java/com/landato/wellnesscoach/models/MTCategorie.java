package com.landato.wellnesscoach.models;

import android.graphics.drawable.Drawable;

/**
 * Help category: a name, its picture and the page it opens.
 */
public class MTCategorie {
	private String nom = "";
	private Drawable image;
	private String url = "";

	public MTCategorie() {
	}

	public Drawable getImage() {
		return image;
	}

	public String getNom() {
		return nom;
	}

	public String getUrl() {
		return url;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
