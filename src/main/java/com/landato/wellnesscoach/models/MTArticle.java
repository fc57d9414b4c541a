/*
 * Plain holder with getters and setters for an article's fields. setContentType turns null into
 * ""; the other setters store what they are given. MTArticleOrderDESC is an inner, non-static
 * class, so creating one needs an MTArticle instance.
 */
package com.landato.wellnesscoach.models;

import java.util.Comparator;

/**
 * Coaching article (a content row). contentType is never null.
 */
public class MTArticle {
	private int id;
	private int categoryId;
	private String contentType = "";
	private String title = "";
	private String content = "";
	private String target = "";

	public MTArticle() {
	}

	public String getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType != null ? contentType : "";
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Orders articles by id, highest first.
	 */
	public class MTArticleOrderDESC implements Comparator<MTArticle> {
		@Override
		public int compare(MTArticle lhs, MTArticle rhs) {
			// Compares rather than subtracts, so extreme ids cannot overflow. For ids 3 and 7,
			// compare(3, 7) returns 1, putting 7 first.
			return rhs.getId() < lhs.getId() ? -1 : (rhs.getId() == lhs.getId() ? 0 : 1);
		}
	}
}
