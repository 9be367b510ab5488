// Stand-in for the saxstack library (org.saxstack.writer.XmlNodeBuilder), not served by any
// registry: writes a run of sibling elements, one per processNext, and names the builders of
// their children.
// Hands on to org.globsframework.saxstack: this interface extends its XmlNodeBuilder, and the
// default methods answer the globsframework writer with the stand-in's XmlTag.
package org.saxstack.writer;

import java.io.IOException;

public interface XmlNodeBuilder extends org.globsframework.saxstack.writer.XmlNodeBuilder {

  XmlNodeBuilder[] processNext(XmlTag tag) throws IOException;

  default org.globsframework.saxstack.writer.XmlNodeBuilder[] processNext(
    org.globsframework.saxstack.writer.XmlTag tag) throws IOException {
    return processNext(new XmlTag(tag, null));
  }

  default void levelDone() {
  }
}
