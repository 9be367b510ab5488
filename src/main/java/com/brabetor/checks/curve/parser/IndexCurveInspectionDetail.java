/*
 * Reads an index-curve inspection element into an IndexCurveInspectionDetail. The root node takes
 * the curve id, index id and date from the element's attributes, builds the detail and adds it to
 * the caller's results list right away. Each missingFields child then resolves its comma-separated
 * field names against IndexWeightingsType and appends them to that same detail. Every other child
 * gets the shared SilentXmlNode.
 */
package com.brabetor.checks.curve.parser;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.index.IndexWeightingsType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

public class IndexCurveInspectionDetail {
    private Integer curveId;
    private Integer indexId;
    private Date date;
    /**
     * Keeps every resolved field in document order, duplicates included, since it is a plain list.
     */
    private List<Field> missingFields = new ArrayList();

    private IndexCurveInspectionDetail(final Integer curveId, final Integer indexId, final Date date) {
        this.curveId = curveId;
        this.indexId = indexId;
        this.date = date;
    }

    /**
     * StringTokenizer skips empty tokens and does not trim them, so "a,,b" yields a and b, while
     * "a, b" yields a and " b" with its leading space. A null argument makes StringTokenizer throw
     * NullPointerException.
     */
    private void addMissingFieldsName(final String fieldsName) {
        final StringTokenizer tokenizer = new StringTokenizer(fieldsName, ",");

        while (tokenizer.hasMoreTokens()) {
            final String fieldName = tokenizer.nextToken();
            // Names are looked up in the index-weightings metamodel, not in the yield-curve one
            // that the settings parser uses.
            final Field field = IndexWeightingsType.INSTANCE.getField(fieldName);

            missingFields.add(field);
        }
    }

    public static class RootXmlNode extends DefaultXmlNode {
        private IndexCurveInspectionDetail detail;

        /**
         * The detail is added to results before any child is parsed. Children then mutate this
         * same instance through getSubNode.
         */
        public RootXmlNode(final Attributes xmlAttrs, final List results) {
            // -1 is passed as the default for both ids when the attribute text gives no integer.
            final Integer curveId = IntegerUtils.get(XmlUtils.getAttrValue("curveId", xmlAttrs), -1);
            final Integer indexId = IntegerUtils.get(XmlUtils.getAttrValue("id", xmlAttrs), -1);
            final Date date = DateUtils.parse(XmlUtils.getAttrValue("date", xmlAttrs));

            detail = new IndexCurveInspectionDetail(curveId, indexId, date);
            results.add(detail);
        }

        /**
         * Only a missingFields child is routed to the detail, and it is given the instance built
         * in the constructor.
         */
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
     * All the work happens in the constructor: the fields attribute is read and handed to the
     * detail.
     */
    private static class MissingFieldsNode extends DefaultXmlNode {
        public MissingFieldsNode(final Attributes attributes, final IndexCurveInspectionDetail detail) {
            final String fieldsName = XmlUtils.getAttrValue("fields", attributes);
            detail.addMissingFieldsName(fieldsName);
        }
    }
}
