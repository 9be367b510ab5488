// Stand-in for the saxstack library (org.saxstack.writer.XmlRootBuilder), not served by any
// registry: names and fills the document element and names the builders of its children.
// Hands on to org.globsframework.saxstack: this interface extends its XmlRootBuilder, and the
// default method answers the globsframework writer with the stand-in's XmlTag.
package org.saxstack.writer;

import java.io.IOException;

public interface XmlRootBuilder extends org.globsframework.saxstack.writer.XmlRootBuilder {

  XmlNodeBuilder[] process(XmlTag rootTag) throws IOException;

  default org.globsframework.saxstack.writer.XmlNodeBuilder[] process(
    org.globsframework.saxstack.writer.XmlTag rootTag) throws IOException {
    return process(new XmlTag(rootTag, null));
  }
}
