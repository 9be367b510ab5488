/*
 * Gives the ISO code of the language used when none is chosen.
 */
package com.brabetor.client.reporting.disclosures.utils;

public interface DefaultLanguage {

  String getIsoCode();

}
