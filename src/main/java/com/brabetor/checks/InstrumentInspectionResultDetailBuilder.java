/*
 * Turns the XML of an inspection result detail into a list of detail objects. convert parses the
 * string with a stack-based SAX parser whose root node looks at each child element name and hands
 * that element to a matching node class. Every such node is given the same results list, which
 * convert returns. Unrecognised elements go to a silent node, and the Xerces parser is set not to
 * load external entities or DTDs.
 */
package com.brabetor.checks;

import com.brabetor.checks.classif.BucketInspectionResultDetail;
import com.brabetor.checks.classif.GenericInspectionResultDetail;
import com.brabetor.checks.classif.InstrumentInspectionResultDetail;
import com.brabetor.checks.curve.parser.CashFlowsInspectionDetail;
import com.brabetor.checks.curve.parser.IndexCurveInspectionDetail;
import com.brabetor.checks.curve.parser.InstrCurveInspectionDetail;
import com.brabetor.checks.curve.parser.YieldCurveInspectionDetail;
import com.brabetor.checks.curve.parser.YieldCurveSettingsInspectionDetail;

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

/**
 * The Class InstrumentInspectionResultDetailBuilder.
 */
public class InstrumentInspectionResultDetailBuilder {

    /**
     * Convert.
     * 
     * @param xml the xml
     * 
     * @return the list< instrument inspection result detail>
     */
    public static List convert(String xml) {
        // This list is filled only through the node objects created during parsing, which all
        // share it.
        List results = new ArrayList();
        SaxStackParser.parse(createParser(), new RootMsgXmlNode(results), new StringReader(xml));
        return results;
    }

    // parser that does not resolve external entities or DTDs
    private static SAXParser createParser() {
        // A new parser is built on each call, with external general entities, external parameter
        // entities and external DTD loading all turned off.
        SAXParser parser = new SAXParser();
        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // setFeature reports an unknown or unsupported feature as a SAXException. It is
            // rethrown unchecked so that convert declares no checked exception.
            throw new IllegalStateException(e);
        }
        return parser;
    }

    private static class RootMsgXmlNode extends DefaultXmlNode {
        private final List results;

        RootMsgXmlNode(List results) {
            this.results = results;
        }

        @Override
        public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
            // A msgs element yields another root node, so msg and the other element names are
            // recognised both at top level and inside msgs wrappers, at any depth of nesting.
            if ("msgs".equals(childName)) {
                return new RootMsgXmlNode(results);

            } else if ("msg".equals(childName)) {
                // Only some node classes receive the element's attributes; the others get just the
                // shared results list.
                return new InstrumentInspectionResultDetail.MsgXmlNode(xmlAttrs, results);

            } else if ("periods".equals(childName)) {
                return new GenericInspectionResultDetail.PeriodsXmlNode(results);

            } else if ("conflict".equals(childName)) {
                return new BucketInspectionResultDetail.ConflictXmlNode(xmlAttrs, results);

            } else if ("unvalid".equals(childName)) {
                return new BucketInspectionResultDetail.UnvalidXmlNode(results);

            } else if ("instrCurve".equals(childName)) {
                return new InstrCurveInspectionDetail.RootXmlNode(results);

            } else if ("idxCurve".equals(childName)) {
                return new IndexCurveInspectionDetail.RootXmlNode(xmlAttrs, results);

            } else if ("curve".equals(childName)) {
                return new YieldCurveInspectionDetail.RootXmlNode(results);

            } else if ("curveSetting".equals(childName)) {
                return new YieldCurveSettingsInspectionDetail.RootXmlNode(xmlAttrs, results);

            } else if ("missingCashFlows".equals(childName)) {
                return new CashFlowsInspectionDetail.RootXmlNode(xmlAttrs, results);

            } else {
                // Any other element name is handed to the shared SilentXmlNode instead of raising
                // an error.
                return SilentXmlNode.INSTANCE;
            }
        }

    }
}
