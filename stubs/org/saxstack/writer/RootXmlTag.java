// Stand-in for the saxstack library (org.saxstack.writer.RootXmlTag), not served by any registry:
// the tag above the document element; its createChildTag starts the document on the writer.
// Hands on to org.globsframework.saxstack.writer.RootXmlTag.
package org.saxstack.writer;

import java.io.Writer;

public class RootXmlTag extends XmlTag {

  public RootXmlTag(Writer writer) {
    super(new org.globsframework.saxstack.writer.RootXmlTag(writer), null);
  }
}
