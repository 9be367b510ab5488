/*
 * Records one too-few-instruments finding for the snapshot's begin date. The index id, segment id,
 * expected and actual counts, and a status are read from attributes and combined into a
 * TooFewInstrumentsData added to the detail.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.checks.entities.data.TooFewInstrumentsData;

import java.util.Date;

import org.saxstack.parser.DefaultXmlNode;
import org.xml.sax.Attributes;

public class TooFewInstrumentsXmlNode extends DefaultXmlNode {

    public TooFewInstrumentsXmlNode(EntityInspectionDetail detail, Date date, Attributes xmlAttrs) {
        Integer indexId = XmlInspectionUtils.getIntValue("indexId", xmlAttrs);
        // The segmentId attribute is stored in the data as classifId.
        Integer classifId = XmlInspectionUtils.getIntValue("segmentId", xmlAttrs);
        Integer expected = XmlInspectionUtils.getIntValue("expected", xmlAttrs);
        Integer count = XmlInspectionUtils.getIntValue("count", xmlAttrs);
        // Status is kept as a primitive int, unlike the boxed values above.
        int statusId = XmlInspectionUtils.getStatus(xmlAttrs);

        TooFewInstrumentsData data = new TooFewInstrumentsData(date, indexId, classifId, expected, count, statusId);
        detail.addInspectionData(data);
    }
}
