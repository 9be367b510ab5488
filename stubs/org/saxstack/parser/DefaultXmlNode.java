// Stand-in for the saxstack library (org.saxstack.parser.DefaultXmlNode), not served by any
// registry: base node that skips every child (through SilentXmlNode) and ignores its text.
// Parsing is handed on to org.globsframework.saxstack through XmlNode.
package org.saxstack.parser;

import org.xml.sax.Attributes;

public class DefaultXmlNode implements XmlNode {

  public XmlNode getSubNode(String childName, Attributes xmlAttrs) throws ExceptionHolder {
    return SilentXmlNode.INSTANCE;
  }

  public void setValue(String value) throws ExceptionHolder {
  }

  public void complete() throws ExceptionHolder {
  }
}
