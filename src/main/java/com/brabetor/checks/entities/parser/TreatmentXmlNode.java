/*
 * Records one treatment run. The id, execId, endDate, delay and userId attributes are read into a
 * TreatmentInspectionData, which is added to the detail when the element opens.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.checks.entities.data.TreatmentInspectionData;

import java.util.Date;

import org.saxstack.parser.DefaultXmlNode;
import org.xml.sax.Attributes;

public class TreatmentXmlNode extends DefaultXmlNode {

    public TreatmentXmlNode(EntityInspectionDetail detail, Attributes xmlAttrs) {
        Integer id = XmlInspectionUtils.getIntValue("id", xmlAttrs);
        Long execId = XmlInspectionUtils.getLongValue("execId", xmlAttrs);
        // Read with getDateTimeValue, unlike the snapshot dates, which use getDateValue.
        Date endDate = XmlInspectionUtils.getDateTimeValue("endDate", xmlAttrs);
        Double delay = XmlInspectionUtils.getDoubleValue("delay", xmlAttrs);
        Integer userId = XmlInspectionUtils.getIntValue("userId", xmlAttrs);

        detail.addInspectionData(new TreatmentInspectionData(id, execId, endDate, delay, userId));
    }
}
