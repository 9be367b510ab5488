// Stand-in for the saxstack library (org.saxstack.writer.SaxStackWriter), not served by any
// registry: writes a whole document from a root builder and the node builders it hands out.
// Hands on to org.globsframework.saxstack.writer.SaxStackWriter.
package org.saxstack.writer;

import java.io.IOException;
import java.io.Writer;

public class SaxStackWriter {

  private SaxStackWriter() {
  }

  public static void write(Writer writer, XmlRootBuilder rootBuilder) throws IOException {
    org.globsframework.saxstack.writer.SaxStackWriter.write(writer, rootBuilder);
  }
}
