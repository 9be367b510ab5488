// Stand-in for the saxstack library (org.saxstack.writer.IteratorBasedXmlNodeBuilder), not served
// by any registry: a node builder writing one element named tagName per item of a collection;
// subclasses read the item with getNextItem in processNext.
// Hands on to org.globsframework.saxstack.writer.IteratorBasedXmlNodeBuilder.
package org.saxstack.writer;

import java.util.Collection;

public abstract class IteratorBasedXmlNodeBuilder
  extends org.globsframework.saxstack.writer.IteratorBasedXmlNodeBuilder implements XmlNodeBuilder {

  protected IteratorBasedXmlNodeBuilder(String tagName, Collection items) {
    super(tagName, items);
  }
}
