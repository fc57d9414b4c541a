/*
 * Holds four plain values for a device, nom, dateSynchro, picto and id, each with a getter, a
 * setter and an empty-string or zero default.
 */
package com.landato.wellnesscoach.models;

/**
 * Devices used
 *
 */
public class MTDevice {
    private String nom = "";
    private String dateSynchro = "";
    private int picto = 0;
    private String id = "";

    public String getDateSynchro() {
        return dateSynchro;
    }

    public String getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public int getPicto() {
        return picto;
    }

    public void setDateSynchro(String dateSynchro) {
        this.dateSynchro = dateSynchro;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setPicto(int picto) {
        this.picto = picto;
    }
}
