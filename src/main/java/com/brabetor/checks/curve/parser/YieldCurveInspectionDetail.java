/*
 * Builds a yield-curve inspection detail and adds it to the caller's results list at construction.
 * notEnough and threshold children get dedicated node types without behaviour of their own. Every
 * other child gets the shared SilentXmlNode.
 */
package com.brabetor.checks.curve.parser;

import java.util.List;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class YieldCurveInspectionDetail {
    private YieldCurveInspectionDetail() {
    }

    public static class RootXmlNode extends DefaultXmlNode {
        private final YieldCurveInspectionDetail detail = new YieldCurveInspectionDetail();

        public RootXmlNode(final List results) {
            results.add(detail);
        }

        /**
         * Child names are matched exactly and are case-sensitive.
         */
        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            if ("notEnough".equals(childName)) {
                return new NotEnoughtPointNode();
            } else if ("threshold".equals(childName)) {
                return new ThresholdNode();
            } else {
                return SilentXmlNode.INSTANCE;
            }
        }
    }

    private static class NotEnoughtPointNode extends DefaultXmlNode {
    }

    private static class ThresholdNode extends DefaultXmlNode {
    }
}
