/*
 * Reads a yield-curve settings inspection element. The root node builds the detail and adds it to
 * the caller's results list immediately. Each missingFields child then splits its fields attribute
 * on commas, resolves each name against YieldCurveType and appends the result to that detail.
 * Other children get the shared SilentXmlNode.
 */
package com.brabetor.checks.curve.parser;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.rate.YieldCurveType;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

public class YieldCurveSettingsInspectionDetail {
    /**
     * Filled only through missingFields children, in document order and with duplicates kept.
     */
    private List<Field> missingFields = new ArrayList();

    private YieldCurveSettingsInspectionDetail() {
    }

    /**
     * Tokenizing behaves as in the index parser: empty tokens are skipped and spaces are kept, so
     * "x, y" resolves "x" and " y".
     */
    private void addMissingFieldsName(final String fieldsName) {
        final StringTokenizer tokenizer = new StringTokenizer(fieldsName, ",");

        while (tokenizer.hasMoreTokens()) {
            final String fieldName = tokenizer.nextToken();
            // Names are resolved against the yield-curve metamodel.
            final Field field = YieldCurveType.INSTANCE.getField(fieldName);
            missingFields.add(field);
        }
    }

    public static class RootXmlNode extends DefaultXmlNode {
        private YieldCurveSettingsInspectionDetail detail;

        public RootXmlNode(final Attributes xmlAttrs, final List results) {
            final int id = IntegerUtils.get(XmlUtils.getAttrValue("id", xmlAttrs), -1);
            // The detail is created and registered before children arrive, so getSubNode can pass
            // this instance to MissingFieldsNode.
            detail = new YieldCurveSettingsInspectionDetail();
            results.add(detail);
        }

        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            if ("missingFields".equals(childName)) {
                return new MissingFieldsNode(xmlAttrs, detail);
            } else {
                return SilentXmlNode.INSTANCE;
            }
        }
    }

    /**
     * Its constructor alone reads the fields attribute and feeds it to the detail.
     */
    private static class MissingFieldsNode extends DefaultXmlNode {
        public MissingFieldsNode(final Attributes attributes, final YieldCurveSettingsInspectionDetail detail) {
            final String fieldsName = XmlUtils.getAttrValue("fields", attributes);
            detail.addMissingFieldsName(fieldsName);
        }
    }
}
