/*
 * Handles a yield curve threshold rule. The maturity, maxDelta and field attributes are read once
 * and passed to each invalid child, and each such child records one breach in the detail.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.core.metamodel.Field;
import com.brabetor.metamodel.functions.rate.YieldCurvePointType;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class ThresholdXmlNode extends DefaultXmlNode {

    private final EntityInspectionDetail detail;
    private final Double maturity;
    private final Double max;
    private final Field field;

    public ThresholdXmlNode(EntityInspectionDetail detail, Attributes xmlAttrs) {
        this.detail = detail;
        this.maturity = XmlInspectionUtils.getDoubleValue("maturity", xmlAttrs);
        this.max = XmlInspectionUtils.getDoubleValue("maxDelta", xmlAttrs);
        // The field is resolved against YieldCurvePointType when the threshold element opens,
        // before any invalid child is parsed.
        this.field = XmlInspectionUtils.getField("field", xmlAttrs, YieldCurvePointType.INSTANCE);
    }

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
        if ("invalid".equals(childName)) {
            return new InvalidDeltaXmlNode(this.detail, this.maturity, this.field, this.max, xmlAttrs);
        }
        return SilentXmlNode.INSTANCE;
    }
}
