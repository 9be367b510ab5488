// Stand-in for the saxstack library (org.saxstack.parser.XmlNode), not served by any registry:
// a node of the SAX stack parser, asked for the node of each child element by name and attributes.
// Hands on to org.globsframework.saxstack (same API, but a 4-argument getSubNode): the default
// method below answers that parser with this 2-argument form.
package org.saxstack.parser;

import org.xml.sax.Attributes;

public interface XmlNode extends org.globsframework.saxstack.parser.XmlNode {

  XmlNode getSubNode(String childName, Attributes xmlAttrs) throws ExceptionHolder;

  /**
   * Called by the globsframework parser; the child is named by its local name, or by its
   * qualified name when the reader does not report local names (not namespace aware).
   */
  default org.globsframework.saxstack.parser.XmlNode getSubNode(String localName, Attributes xmlAttrs,
                                                               String uri, String qName) {
    return getSubNode(localName == null || localName.length() == 0 ? qName : localName, xmlAttrs);
  }
}
