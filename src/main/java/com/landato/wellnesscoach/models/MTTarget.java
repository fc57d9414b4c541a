/*
 * Holds a target for a user: a numeric id, a targetId, the userId string and two doubles,
 * reference and value, all starting at zero or empty.
 */
package com.landato.wellnesscoach.models;

public class MTTarget {
    private int id;
    private double reference;
    private String userId;
    private int targetId;
    /**
     * value and reference are separate fields; nothing here compares them or computes one from the
     * other.
     */
    private double value;

    public MTTarget() {
        this.id = 0;
        this.reference = 0;
        this.userId = "";
        this.targetId = 0;
        this.value = 0;
    }

    public int getId() {
        return id;
    }

    public double getReference() {
        return reference;
    }

    public int getTargetId() {
        return targetId;
    }

    public String getUserId() {
        return userId;
    }

    public double getValue() {
        return value;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReference(double reference) {
        this.reference = reference;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
