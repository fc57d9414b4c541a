/*
 * Holds one trophy configuration entry as a plain mutable record: a date, a profile id, a numeric
 * target id and a key/value pair of strings, each read and written through its own getter and
 * setter. Nothing is validated or derived. Every string starts empty and the target id starts at
 * zero, so an instance that was never filled reads as empty values rather than null.
 */
package com.landato.wellnesscoach.models;

public class MTTrophyConfiguration extends Object {

    /*==================================================================================================================================================================*/
    /* Fields                                                                                                                                                           */
    /*==================================================================================================================================================================*/
    private String date = "";
    private String idProfil = "";
    /**
     * Zero is the default when no target has been set; the class attaches no other meaning to it.
     */
    private int idTarget = 0;
    /**
     * The key and value are free-form strings, tied to each other only by being stored side by
     * side in one instance.
     */
    private String key = "";
    private String value = "";

	/*==================================================================================================================================================================*/
    /* Getter / Setter                                                                                                                                                  */
    /*==================================================================================================================================================================*/

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIdProfil() {
        return idProfil;
    }

    public void setIdProfil(String idProfil) {
        this.idProfil = idProfil;
    }

    public int getIdTarget() {
		return idTarget;
	}

	public void setIdTarget(int idTarget) {
		this.idTarget = idTarget;
	}

	public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
