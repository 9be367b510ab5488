/*
 * Holds one display section: a code, French and English names and an optional sort order.
 * Instances are immutable and compare by value across all four fields.
 */
package com.brabetor.core.sql.xml;

import java.util.Locale;

public class SectionImpl implements Section {

  private final String  codeSection;
  private final String  frName;
  private final String  enName;
  private final Integer order;

  public SectionImpl(String codeSection, String frName, String enName) {
    this(codeSection, frName, enName, null);
  }

  public SectionImpl(String codeSection, String frName, String enName, Integer order) {
    super();
    this.codeSection = codeSection;
    this.frName = frName;
    this.enName = enName;
    this.order = order;
  }

  /*
   * (non-Javadoc)
   * @see com.brabetor.core.sql.xml.Section#getName(java.util.Locale)
   */
  public String getName(Locale locale) {
    // Only the language part is compared, so Locale.CANADA_FRENCH returns frName, while any other
    // language, such as Locale.GERMAN, falls back to enName.
    if (Locale.FRENCH.getLanguage().equals(locale.getLanguage())) {
      return frName;
    } else {
      return enName;
    }
  }

  /**
   * @return the order
   */
  public Integer getOrder() {
    return order;
  }

  public String getCodeSection() {
    return codeSection;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // An exact class match is required, so an instance of a subclass never equals a SectionImpl.
    if (o == null || getClass() != o.getClass())
      return false;

    SectionImpl section = (SectionImpl) o;

    // Each field is compared null-safely: two nulls match, while a null and a non-null value do
    // not.
    if (codeSection != null ? !codeSection.equals(section.codeSection) : section.codeSection != null)
      return false;
    if (frName != null ? !frName.equals(section.frName) : section.frName != null)
      return false;
    if (enName != null ? !enName.equals(section.enName) : section.enName != null)
      return false;
    return order != null ? order.equals(section.order) : section.order == null;
  }

  @Override
  public int hashCode() {
    // Combines the same four fields as equals with the usual 31 multiplier, and null fields add 0,
    // so equal sections hash alike.
    int result = codeSection != null ? codeSection.hashCode() : 0;
    result = 31 * result + (frName != null ? frName.hashCode() : 0);
    result = 31 * result + (enName != null ? enName.hashCode() : 0);
    result = 31 * result + (order != null ? order.hashCode() : 0);
    return result;
  }
}
