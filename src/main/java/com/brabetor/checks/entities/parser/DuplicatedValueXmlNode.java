/*
 * Records a duplicated-value finding as soon as its element opens. The snapshot's begin date and
 * the maturity attribute become one DuplicatedValueData, which is added to the shared detail.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.checks.entities.data.DuplicatedValueData;

import java.util.Date;

import org.saxstack.parser.DefaultXmlNode;
import org.xml.sax.Attributes;

public class DuplicatedValueXmlNode extends DefaultXmlNode {

    public DuplicatedValueXmlNode(EntityInspectionDetail detail, Date date, Attributes xmlAttrs) {

        Double maturity = XmlInspectionUtils.getDoubleValue("maturity", xmlAttrs);

        // The date comes from the enclosing snapshot, not from this element's own attributes.
        DuplicatedValueData data = new DuplicatedValueData(date, maturity);
        detail.addInspectionData(data);
    }
}
