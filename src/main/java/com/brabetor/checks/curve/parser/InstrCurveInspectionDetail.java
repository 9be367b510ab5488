/*
 * Builds an instrument-curve inspection detail and adds it to the caller's results list at
 * construction. invalidTypo and missingFields children get their own node types, which carry no
 * behaviour of their own. Any other child gets the shared SilentXmlNode.
 */
package com.brabetor.checks.curve.parser;

import java.util.List;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class InstrCurveInspectionDetail {
    private InstrCurveInspectionDetail() {
    }

    public static class RootXmlNode extends DefaultXmlNode {
        private final InstrCurveInspectionDetail detail = new InstrCurveInspectionDetail();

        /**
         * Unlike the index and settings parsers, this constructor takes no attributes.
         */
        public RootXmlNode(final List results) {
            results.add(detail);
        }

        /**
         * Neither dedicated child node is given the detail, so nothing is recorded on it from
         * children.
         */
        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            if ("invalidTypo".equals(childName)) {
                return new InvalidTypoFieldsNode();
            } else if ("missingFields".equals(childName)) {
                return new MissingFieldsNode();
            } else {
                return SilentXmlNode.INSTANCE;
            }
        }
    }

    private static class InvalidTypoFieldsNode extends DefaultXmlNode {
    }

    private static class MissingFieldsNode extends DefaultXmlNode {
    }
}
