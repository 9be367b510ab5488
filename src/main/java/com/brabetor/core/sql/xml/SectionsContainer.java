/*
 * Collects sections declared as XML elements, keyed by their code attribute, and returns them by
 * code.
 */
package com.brabetor.core.sql.xml;

import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

public class SectionsContainer {

  private final Map<String, Section> sectionMap = new HashMap<String, Section>();

  public void register(Attributes xmlAttrs) {
    String code = XmlUtils.getAttrValue("code", xmlAttrs, null);
    String fr = XmlUtils.getAttrValue("fr", xmlAttrs, null);
    String en = XmlUtils.getAttrValue("en", xmlAttrs, null);
    Integer order = IntegerUtils.getInteger(XmlUtils.getAttrValue("order", xmlAttrs, ""));
    // A missing or empty code is ignored, and a repeated code replaces the earlier section.
    if (StringUtils.isNotEmpty(code)) {
      sectionMap.put(code, new SectionImpl(code, fr, en, order));
    }
  }

  public Section get(String code) {
    // An unknown code returns null, not Section.NULL.
    return sectionMap.get(code);
  }

}
