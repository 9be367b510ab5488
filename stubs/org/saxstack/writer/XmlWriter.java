// Stand-in for the saxstack library (org.saxstack.writer.XmlWriter), not served by any registry:
// starts writing a document element on a writer.
// Hands on to org.globsframework.saxstack.writer.XmlWriter.
package org.saxstack.writer;

import java.io.IOException;
import java.io.Writer;

public class XmlWriter {

  private XmlWriter() {
  }

  public static XmlTag startTag(Writer writer, String tagName) throws IOException {
    return new XmlTag(org.globsframework.saxstack.writer.XmlWriter.startTag(writer, tagName), null);
  }
}
