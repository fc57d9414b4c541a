/*
 * Plain holder with getters and setters. The string fields start as "", and idComment can be set
 * but has no getter here.
 */
package com.landato.wellnesscoach.models;

/**
 * Note attached to a graph. dateData is the displayed date ("dd/MM/yyyy - HH'h'mm").
 */
public class MTComment {
	private int idComment;
	private String dateData = "";
	/**
	 * An int kept apart from the dateData text; nothing in this class ties the two together.
	 */
	private int dateDay;
	private String message = "";
	private int categoryId;
	private String userId = "";

	public MTComment() {
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getDateData() {
		return dateData;
	}

	public int getDateDay() {
		return dateDay;
	}

	public String getMessage() {
		return message;
	}

	public String getUserId() {
		return userId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setDateData(String dateData) {
		this.dateData = dateData;
	}

	public void setDateDay(int dateDay) {
		this.dateDay = dateDay;
	}

	public void setIdComment(int idComment) {
		this.idComment = idComment;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
