/*
 * Pairs a screen Point with the MTDataForGraph it stands for, optionally with a map of named bar
 * points, and carries a distance value that callers set and read.
 */
package com.landato.wellnesscoach.models;

import android.graphics.Point;

import java.util.HashMap;

/**
 * Customized point model
 *
 */
public class MTCustomPoint {
    Point point;
    MTDataForGraph data;
    HashMap<String,Point> barValues;
    /**
     * Neither constructor sets it, so it is 0.0 until setDistance is called.
     */
    double distance;

    /**
     * barValues stays null when this constructor is used.
     */
    public MTCustomPoint(Point p, MTDataForGraph target) {
        this.point = p;
        this.data = target;
    }

    public MTCustomPoint(Point p, MTDataForGraph target, HashMap<String,Point> barValues) {
        this.point = p;
        this.data = target;
        this.barValues = barValues;
    }

    public HashMap<String, Point> getBarValues() {
        return barValues;
    }

    public MTDataForGraph getData() {
        return data;
    }

    public double getDistance() {
        return distance;
    }

    public Point getPoint() {
        return point;
    }

    public void setBarValues(HashMap<String, Point> barValues) {
        this.barValues = barValues;
    }

    public void setData(MTDataForGraph data) {
        this.data = data;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setPoint(Point point) {
        this.point = point;
    }
}
