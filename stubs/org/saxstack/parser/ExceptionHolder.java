// Stand-in for the saxstack library (org.saxstack.parser.ExceptionHolder), not served by any
// registry: the unchecked exception that carries a failure out of the SAX stack parser.
// Extends the one of org.globsframework.saxstack, which keeps the inner exception.
package org.saxstack.parser;

public class ExceptionHolder extends org.globsframework.saxstack.parser.ExceptionHolder {

  public ExceptionHolder(Exception inner) {
    super(inner);
  }
}
