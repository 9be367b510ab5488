/*
 * Parses a stored check result XML string into a list of detail objects with a SAX parser driven
 * by a stack of node handlers. The root handler routes each recognised child element to the
 * handler of its kind. Those handlers append their results to one shared list, so the list holds
 * mixed detail types in document order.
 */
package com.brabetor.checks.classif.share;

import com.brabetor.checks.classif.BucketInspectionResultDetail;
import com.brabetor.checks.classif.GenericInspectionResultDetail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShareInspectionResultDetailBuilder {

  /**
   * Returns a raw list because several unrelated detail classes add to it.
   */
  public static List convert(String xml) {
    final List results = new ArrayList();
    final SAXParser parser = new SAXParser();
    try {
      // Stored results never carry a DOCTYPE; refusing one blocks external entities
      parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (SAXException e) {
      // Feature unsupported by this parser version: parse with its defaults
    }
    SaxStackParser.parse(parser, new RootMsgXmlNode(results), new StringReader(xml));
    return results;
  }


  private static class RootMsgXmlNode extends DefaultXmlNode {

    private final List results;

    RootMsgXmlNode(List results) {
      this.results = results;
    }

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
      // Returns a fresh handler sharing the same list, so the children of the msgs root get the
      // same dispatch as the top level.
      if ("msgs".equals(childName)) {
        return new RootMsgXmlNode(results);
      }
      if ("msg".equals(childName)) {
        return new ShareInspectionResultDetail.MsgXmlNode(xmlAttrs, results);
      }
      if ("periods".equals(childName)) {
        return new GenericInspectionResultDetail.PeriodsXmlNode(results);
      }
      if ("conflict".equals(childName)) {
        return new BucketInspectionResultDetail.ConflictXmlNode(xmlAttrs, results);
      }
      if ("unvalid".equals(childName)) {
        return new BucketInspectionResultDetail.UnvalidXmlNode(results);
      }
      // Unknown elements are skipped along with everything inside them.
      return SilentXmlNode.INSTANCE;
    }
  }

}
