/*
 * Records one threshold breach. The maturity, field and maximum delta come from the enclosing
 * threshold element, and this element supplies two dates and the observed delta. Together they
 * form one ThresholdInspectionData added to the detail.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.checks.entities.data.ThresholdInspectionData;
import com.brabetor.core.metamodel.Field;

import java.util.Date;

import org.saxstack.parser.DefaultXmlNode;
import org.xml.sax.Attributes;

public class InvalidDeltaXmlNode extends DefaultXmlNode {

    public InvalidDeltaXmlNode(EntityInspectionDetail detail, Double maturity, Field field, Double max, Attributes xmlAttrs) {

        Date date1 = XmlInspectionUtils.getDateValue("date1", xmlAttrs);
        Date date2 = XmlInspectionUtils.getDateValue("date2", xmlAttrs);
        Double delta = XmlInspectionUtils.getDoubleValue("delta", xmlAttrs);

        // The arguments mix values from the parent (maturity, field, max) with local ones (date1,
        // date2, delta), so the constructor's parameter order matters.
        ThresholdInspectionData data  = new ThresholdInspectionData(maturity, date1, date2, field, max, delta);
        detail.addInspectionData(data);
    }

}
