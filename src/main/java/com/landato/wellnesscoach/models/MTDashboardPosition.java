/*
 * Stores one dashboard entry for a user: the element it shows, its position id, an order value, a
 * name and whether it is active. It has no logic beyond getters and setters.
 */
package com.landato.wellnesscoach.models;

/**
 *
 * Model position on mainpage
 *
 */
public class MTDashboardPosition {
    private int idPosition = 0;
    private String name = "";
    private String userId = "";
    private int elementId = 0;
    private int order = 0;
    /**
     * New positions start active; all other fields start at 0 or an empty string.
     */
    private boolean actif = true;

    public int getElementId() {
        return elementId;
    }

    public int getIdPosition() {
        return idPosition;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isActif() {
        return actif;
    }

    public void setActif(boolean actif) {
        this.actif = actif;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public void setIdPosition(int idPosition) {
        this.idPosition = idPosition;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
