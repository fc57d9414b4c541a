/*
 * Holds a quiz's numeric id, name, numeric category and gender string, defaulting to 0 and empty
 * strings.
 */
package com.landato.wellnesscoach.models;

public class MTQuizz {
    private int idQuizz;
    private String name;
    private int category;
    /**
     * Free text; no set of allowed values is checked here.
     */
    private String gender;

    public MTQuizz(){
        this.idQuizz = 0;
        this.category = 0;
        this.gender = "";
        this.name = "";
    }

    public int getCategory() {
        return category;
    }

    public String getGender() {
        return gender;
    }

    public int getIdQuizz() {
        return idQuizz;
    }

    public String getName() {
        return name;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIdQuizz(int idQuizz) {
        this.idQuizz = idQuizz;
    }

    public void setName(String name) {
        this.name = name;
    }
}
