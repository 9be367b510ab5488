// Stand-in for the saxstack library (org.saxstack.parser.SaxStackParser), not served by any
// registry: reads a document with a SAX reader, handing each element to the node of its parent
// (getSubNode), its text to setValue and its end to complete.
// Hands on to org.globsframework.saxstack.parser.SaxStackParser.
package org.saxstack.parser;

import java.io.Reader;

import org.xml.sax.XMLReader;

public class SaxStackParser {

  private SaxStackParser() {
  }

  public static void parse(XMLReader reader, XmlNode rootNode, Reader xmlStream) throws ExceptionHolder {
    try {
      org.globsframework.saxstack.parser.SaxStackParser.parse(reader, rootNode, xmlStream);
    } catch (ExceptionHolder e) {
      throw e;
    } catch (org.globsframework.saxstack.parser.ExceptionHolder e) {
      // SAX and I/O failures come back wrapped by the globsframework parser
      throw new ExceptionHolder(e.getInner());
    }
  }
}
