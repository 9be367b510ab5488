package com.brabetor.core.sql.xml;

import com.brabetor.attrib.client.resources.ATRResource;

import java.util.Locale;

/**
 * A named group with an order and a code, looked up by code.
 */
public interface Section {

  /**
   * Fallback section: its name comes from the "other" resource for every locale, it has no order,
   * and its code is "NULL".
   */
  Section NULL = new Section() {

                 @Override
                 public String getName(Locale locale) {
                   return ATRResource.getString("other");
                 }

                 @Override
                 public Integer getOrder() {
                   return null;
                 }

                 @Override
                 public String getCodeSection() {
                  return "NULL";
                 }
               };

  /**
   * @param locale
   * @return the translated name of the section
   */
  String getName(Locale locale);

  /**
   * @return the order of the section
   */
  Integer getOrder();

  /**
   * @return the code section for the section
   */
  String getCodeSection();
}
