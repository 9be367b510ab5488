// Stand-in for the saxstack library (org.saxstack.writer.PrettyPrintRootXmlTag), not served by any
// registry: like RootXmlTag, but the document is indented, with at most attributeCountOnLine
// attributes on one line.
// Hands on to org.globsframework.saxstack.writer.PrettyPrintRootXmlTag.
package org.saxstack.writer;

import java.io.Writer;

public class PrettyPrintRootXmlTag extends XmlTag {

  public PrettyPrintRootXmlTag(Writer writer, int attributeCountOnLine) {
    super(new org.globsframework.saxstack.writer.PrettyPrintRootXmlTag(writer, attributeCountOnLine), null);
  }
}
