// Stand-in for the saxstack library (org.saxstack.writer.XmlTag), not served by any registry:
// an open element being written; attributes, text, child elements, end.
// Hands on to a tag of org.globsframework.saxstack.writer, which does the writing; this wrapper
// keeps its own parent so that end() gives back the caller's tag.
package org.saxstack.writer;

import java.io.IOException;

public class XmlTag {

  private final org.globsframework.saxstack.writer.XmlTag tag;
  private final XmlTag parent;

  XmlTag(org.globsframework.saxstack.writer.XmlTag tag, XmlTag parent) {
    this.tag = tag;
    this.parent = parent;
  }

  /** A null value writes no attribute. */
  public XmlTag addAttribute(String attrName, Object attrValue) throws IOException {
    tag.addAttribute(attrName, attrValue);
    return this;
  }

  public XmlTag addValue(String value) throws IOException {
    tag.addValue(value);
    return this;
  }

  public XmlTag createChildTag(String tagName) throws IOException {
    return new XmlTag(tag.createChildTag(tagName), this);
  }

  /** Closes the element and gives back the parent tag (null for a top tag). */
  public XmlTag end() throws IOException {
    tag.end();
    return parent;
  }

  /** Writes the given XML text as it stands inside this element. */
  public XmlTag addXmlSubtree(String xml) throws IOException {
    tag.addXmlSubtree(xml);
    return this;
  }
}
