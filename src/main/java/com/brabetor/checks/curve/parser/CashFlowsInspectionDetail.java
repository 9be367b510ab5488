/*
 * Builds a cash-flow inspection detail from the root element and adds it to the caller's results
 * list as soon as the node is created. Any child element is answered with the shared SilentXmlNode
 * instance.
 */
package com.brabetor.checks.curve.parser;

import java.util.List;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class CashFlowsInspectionDetail {
    private CashFlowsInspectionDetail() {
    }

    public static class RootXmlNode extends DefaultXmlNode {
        private final CashFlowsInspectionDetail detail = new CashFlowsInspectionDetail();

        public RootXmlNode(final Attributes xmlAttrs, final List results) {
            results.add(detail);
        }

        /**
         * No child name is matched here, so the detail is never filled from nested elements.
         */
        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            return SilentXmlNode.INSTANCE;
        }
    }
}
