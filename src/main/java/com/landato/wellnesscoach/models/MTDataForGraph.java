package com.landato.wellnesscoach.models;

import android.graphics.Point;

/**
 * One chart point: the period it stands for, up to three values, and the screen points the
 * draw views give it. Both points stay null until a draw view sets them.
 */
public class MTDataForGraph {
	private String date;
	private double value1;
	private double value2;
	private double value3;
	private Point startPoint = null;
	private Point endPoint = null;

	public MTDataForGraph() {
	}

	public String getDate() {
		return date;
	}

	public Point getEndPoint() {
		return endPoint;
	}

	public Point getStartPoint() {
		return startPoint;
	}

	public double getValue1() {
		return value1;
	}

	public double getValue2() {
		return value2;
	}

	public double getValue3() {
		return value3;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setEndPoint(Point endPoint) {
		this.endPoint = endPoint;
	}

	public void setStartPoint(Point startPoint) {
		this.startPoint = startPoint;
	}

	public void setValue1(double value1) {
		this.value1 = value1;
	}

	public void setValue2(double value2) {
		this.value2 = value2;
	}

	public void setValue3(double value3) {
		this.value3 = value3;
	}
}
