/*
 * Exposes a language ISO code string that implementations read and replace.
 */
package com.brabetor.interfaces.datamgt.types.model;

public interface Localizable {

    public String getLangISO();

    public void setLangISO(String langISO);

}
