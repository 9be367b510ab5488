/*
 * Records a missing yield curve point. The constructor adds a PointInspectionData for the
 * snapshot's begin and end dates and the maturity attribute. Field children, resolved against the
 * curve point columns, are then appended to that same entry.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.checks.entities.data.PointInspectionData;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.functions.rate.YieldCurvePointType;

import java.util.Date;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class MissingPointXmlNode extends DefaultXmlNode {

    /**
     * Field names resolve among YieldCurvePointType columns, not among the columns of the curve
     * itself.
     */
    private static final ObjectType OBJECT_TYPE = YieldCurvePointType.INSTANCE;

    /**
     * Added to the detail in the constructor and filled afterwards by the field children.
     */
    private final PointInspectionData data;

    public MissingPointXmlNode(EntityInspectionDetail detail, Date beginDate, Date endDate, Attributes xmlAttrs) {

        Double maturity = XmlInspectionUtils.getDoubleValue("maturity", xmlAttrs);
        this.data = new PointInspectionData(beginDate, endDate, maturity);
        detail.addInspectionData(data);
    }


    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
        if ("field".equals(childName)) {
            return new FieldTagXmlNode(OBJECT_TYPE, xmlAttrs, new FieldTagXmlNode.Accessor() {
                @Override
                public void addField(Field field) {
                    data.addField(field);
                }
            });
        }
        return SilentXmlNode.INSTANCE;
    }
}
