// Stand-in for the saxstack library (org.saxstack.parser.XmlParsingException), not served by any
// registry: unchecked exception for content that cannot be read.
// Extends the one of org.globsframework.saxstack.
package org.saxstack.parser;

public class XmlParsingException extends org.globsframework.saxstack.parser.XmlParsingException {

  public XmlParsingException(String message) {
    super(message);
  }
}
