/*
 * Describes a unit of measure as two strings, an indicative and a name, each starting empty and
 * changed only through the setters; there is no behaviour beyond storing and returning them.
 */
package com.landato.wellnesscoach.models;

public class MTUnit extends Object {

    /*==================================================================================================================================================================*/
    /* Fields                                                                                                                                                           */
    /*==================================================================================================================================================================*/
    private String indicative = "";
    /**
     * Defaults to an empty string rather than null, so a caller reading an unset unit gets empty
     * text.
     */
    private String name = "";

	/*==================================================================================================================================================================*/
    /* Getter / Setter                                                                                                                                                  */
    /*==================================================================================================================================================================*/

    public String getIndicative() {
        return indicative;
    }

    /**
     * Accepts any value without checks, so passing null here replaces the empty default with null.
     */
    public void setIndicative(String indicative) {
        this.indicative = indicative;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
