/*
 * Handles a snapshot period. It reads the begin and end dates once and passes them, with the
 * detail, to the node built for each finding child. missingQuote, missingCompo and missingPoint
 * receive both dates, while tooFewInstr and duplicatedValue receive only the begin date. Any other
 * child gets the silent node.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.EntityInspectionDetail;

import java.util.Date;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class SnapshotXmlNode extends DefaultXmlNode {

    private final EntityInspectionDetail detail;
    private final Date beginDate;
    private final Date endDate;

    /**
     * The dates are read when the element opens, so every child of one snapshot shares the same
     * period.
     */
    public SnapshotXmlNode(EntityInspectionDetail detail, Attributes xmlAttrs) {
        this.detail = detail;
        this.beginDate = XmlInspectionUtils.getDateValue("beginDate", xmlAttrs);
        this.endDate = XmlInspectionUtils.getDateValue("endDate", xmlAttrs);
    }

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
        // The child's attributes are passed on only where its node reads them; missingQuote gets
        // none.
        if ("missingQuote".equals(childName)) {
            return new MissingQuoteXmlNode(this.detail, this.beginDate, this.endDate);
        }
        if ("missingCompo".equals(childName)) {
            return new MissingCompoXmlNode(this.detail, this.beginDate, this.endDate, xmlAttrs);
        }
        if ("tooFewInstr".equals(childName)) {
            return new TooFewInstrumentsXmlNode(this.detail, this.beginDate, xmlAttrs);
        }
        if ("duplicatedValue".equals(childName)) {
            return new DuplicatedValueXmlNode(this.detail, this.beginDate, xmlAttrs);
        }
        if ("missingPoint".equals(childName)) {
            return new MissingPointXmlNode(this.detail, this.beginDate, this.endDate, xmlAttrs);
        }
        return SilentXmlNode.INSTANCE;
    }

}
