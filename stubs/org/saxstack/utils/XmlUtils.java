// Stand-in for the saxstack library (org.saxstack.utils.XmlUtils), not served by any registry:
// attribute reading, entity escaping and reformatting helpers.
// Hands on to org.globsframework.saxstack.utils.XmlUtils.
package org.saxstack.utils;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public class XmlUtils {

  private XmlUtils() {
  }

  /** The attribute's value; throws an unchecked XmlAttributeNotFoundException when it is missing. */
  public static String getAttrValue(String attrName, Attributes xmlAttrs) {
    return org.globsframework.saxstack.utils.XmlUtils.getAttrValue(attrName, xmlAttrs);
  }

  public static String getAttrValue(String attrName, Attributes xmlAttrs, String defaultValue) {
    return org.globsframework.saxstack.utils.XmlUtils.getAttrValue(attrName, xmlAttrs, defaultValue);
  }

  public static boolean getBooleanAttrValue(String attrName, Attributes xmlAttrs, boolean defaultValue) {
    return org.globsframework.saxstack.utils.XmlUtils.getBooleanAttrValue(attrName, xmlAttrs, defaultValue);
  }

  public static int getIntAttrValue(String attrName, Attributes xmlAttrs, int defaultValue)
    throws NumberFormatException {
    return org.globsframework.saxstack.utils.XmlUtils.getIntAttrValue(attrName, xmlAttrs, defaultValue);
  }

  /** Escapes the characters &amp; &lt; &gt; &quot; and &apos; as entities. */
  public static String convertEntities(String value) {
    return org.globsframework.saxstack.utils.XmlUtils.convertEntities(value);
  }

  /** Re-writes the document pretty printed, with at most attributeCountOnLine attributes a line. */
  public static String format(String xml, XMLReader reader, int attributeCountOnLine) throws IOException {
    return org.globsframework.saxstack.utils.XmlUtils.format(xml, reader, attributeCountOnLine);
  }

  /** A namespace-aware reader from the JAXP parser factory. */
  public static XMLReader getXmlReader() {
    return org.globsframework.saxstack.utils.XmlUtils.getXmlReader();
  }
}
