/*
 * Rebuilds a classification-release result from XML and renders it as text. A PeriodsXmlNode
 * creates one empty detail and appends it to the caller's list as soon as the node is built. Each
 * "period" child then becomes a PeriodXmlNode, whose constructor parses the child's attributes and
 * appends a Period to that same detail; any other child is ignored through SilentXmlNode.
 * getMessage later walks the collected periods in parse order and writes one line for each.
 */
package com.brabetor.checks.classif;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.typology.TInspectionStatusType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

public class GenericInspectionResultDetail implements InspectionResultDetail {
    /**
     * Periods in the order their elements were parsed; it is filled only by addPeriod, which
     * PeriodXmlNode calls.
     */
    private final List<GenericMessageBuilder.Period> periods = new ArrayList<>();

    private void addPeriod(Date beginDate, Date endDate, int severity) {
        final GenericMessageBuilder.Period period = new GenericMessageBuilder.Period(beginDate, endDate, severity);
        periods.add(period);
    }

    public String getMessage(MessageParamStringifier paramStringifier) {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(ATRResource.getString("classification.release")).append("\n");
        for (GenericMessageBuilder.Period period : periods) {
            String stringKey = "msg.check.classification.period.error";
            // Only a severity equal to the MO_INFO id selects the info text; any other value keeps
            // the error text.
            if (TInspectionStatusType.MO_INFO.getId().equals(period.getSeverity())) {
                stringKey = "msg.check.classification.period.info";
            }
            // Each period line is indented two spaces under the header and ends with a newline, so
            // the result always ends in "\n".
            buffer.append("  ").append(Message.info(stringKey)
                    .set("BEGIN_DATE", period.getBeginDate())
                    .set("END_DATE", period.getEndDate())
                    .format(paramStringifier)).append("\n");
        }
        return buffer.toString();
    }

    public static class PeriodsXmlNode extends DefaultXmlNode {
        /**
         * Created together with the node, so the detail exists and is already in the caller's list
         * even when no period element follows.
         */
        private final GenericInspectionResultDetail result = new GenericInspectionResultDetail();

        public PeriodsXmlNode(List<GenericInspectionResultDetail> results) {
            results.add(result);
        }

        @Override
        public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
            if ("period".equals(childName)) {
                return new PeriodXmlNode(xmlAttrs, result);
            } else {
                return SilentXmlNode.INSTANCE;
            }
        }
    }

    public static class PeriodXmlNode extends DefaultXmlNode {
        public PeriodXmlNode(Attributes xmlAttrs, GenericInspectionResultDetail result) {
            Date beginDate = DateUtils.parse(XmlUtils.getAttrValue("beginDate", xmlAttrs, null));
            Date endDate = DateUtils.parse(XmlUtils.getAttrValue("endDate", xmlAttrs, null));
            // A missing severity attribute defaults to 1, and missing date attributes are read as
            // null before being parsed.
            int severity = XmlUtils.getIntAttrValue("severity", xmlAttrs, 1);

            result.addPeriod(beginDate, endDate, severity);
        }
    }
}
