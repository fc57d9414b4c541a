package com.landato.wellnesscoach.models;

/**
 * Food group: id is the group code, name its French label.
 */
public class MTCookingCategory {
	private String id = "";
	private String name = "";

	public MTCookingCategory() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
