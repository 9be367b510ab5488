/*
 * Rebuilds instrument inspection results from XML and formats them as messages. MsgXmlNode reads
 * code, dn and status from its element, creates the detail and appends it to the caller's list. An
 * "instr" child sets the instrument and fills the message parameters, and each "bucket" child adds
 * a distinguished name that getMessage prints under the message line. Because setInstrument calls
 * update, a later instr element or a direct update call overwrites earlier parameter values.
 */
package com.brabetor.checks.classif;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

public class InstrumentInspectionResultDetail implements InspectionResultDetail {
    private final Message message;
    private final DistinguishedName dn;
    /**
     * Bucket names in the order their elements appeared.
     */
    private final List<DistinguishedName> bucketDns = new ArrayList<>();
    private InstrumentInfo instrumentInfo;
    /**
     * 0 when the status attribute is absent; see getMessageStatus.
     */
    private final int status;

    private InstrumentInspectionResultDetail(String code, String dn, int status) {
        this.status = status;
        this.message = Message.info(code);
        this.dn = new DistinguishedName(dn);
    }

    /**
     * The callback overwrites the one-element holder on every pair, so the value of the last pair
     * processed wins; an array is used because a lambda cannot assign a local. If no pair is
     * processed, null is passed to getIdFromValue.
     */
    public Integer getSourceBucketId() {
        final String[] bucket = new String[1];
        dn.processNames((name, value) -> {
            bucket[0] = value;
        });
        return DistinguishedName.getIdFromValue(bucket[0]);
    }

    public InstrumentInfo getInstrumentInfo() {
        return instrumentInfo;
    }

    public Integer getMessageStatus(Integer defaultStatus) {
        // A status of 0, whether absent or given explicitly, yields the caller's default.
        if (status == 0) {
            return defaultStatus;
        }
        return status;
    }

    public String getMessage(ReadOnlyMoSet moSet, MessageParamStringifier paramStringifier, MoDescriptionHandler descriptionHandler) {
        // The formatted message comes first, then each bucket name indented two spaces, with every
        // line ending in a newline.
        final StringBuilder buffer = new StringBuilder().append(message.format(paramStringifier)).append("\n");

        for (DistinguishedName bucketDn : bucketDns) {
            buffer.append("  ").append(bucketDn.format(moSet, descriptionHandler)).append("\n");
        }
        return buffer.toString();
    }

    public void update(String version, Date beginDate, Date endDate, String wrongAttributes) {
        this.message.set("VERSION", version);
        this.message.set("BEGIN_DATE", beginDate);
        // A null end date is shown as "-", and a null wrongAttributes becomes an empty string.
        if (endDate == null) {
            this.message.set("END_DATE", "-");
        } else {
            this.message.set("END_DATE", endDate);
        }
        this.message.set("UNMATCHED_ATTRIBUTE", wrongAttributes == null ? "" : wrongAttributes);
    }

    /**
     * The release number must be non-null because toString is called on it; InstrXmlNode supplies
     * 0 when the attribute is missing.
     */
    private void setInstrument(InstrumentInfo instrumentInfo) {
        this.instrumentInfo = instrumentInfo;
        this.message.set("ID", instrumentInfo.getInstrId());
        this.message.setLgEntity("NAME", KeyBuilder.createSingle(ATTRInstrRefType.INSTANCE, instrumentInfo.getInstrId()));
        update(instrumentInfo.getReleaseNumber().toString(), instrumentInfo.getBeginDate(), instrumentInfo.getEndDate(), instrumentInfo.getWrongAttributes());
    }

    private void addBucketDn(String dn) {
        bucketDns.add(new DistinguishedName(dn));
    }

    public static class MsgXmlNode extends DefaultXmlNode {
        private final InstrumentInspectionResultDetail detail;

        public MsgXmlNode(Attributes xmlAttrs, List<InstrumentInspectionResultDetail> results) {
            final String code = XmlUtils.getAttrValue("code", xmlAttrs);
            final String dn = XmlUtils.getAttrValue("dn", xmlAttrs);
            final int status = XmlUtils.getIntAttrValue("status", xmlAttrs, 0);
            detail = new InstrumentInspectionResultDetail(code, dn, status);
            results.add(detail);
        }

        @Override
        public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
            if ("instr".equals(childName)) {
                return new InstrXmlNode(xmlAttrs, detail);
            } else if ("bucket".equals(childName)) {
                return new BucketXmlNode(xmlAttrs, detail);
            }
            return SilentXmlNode.INSTANCE;
        }
    }

    private static class InstrXmlNode extends DefaultXmlNode {
        InstrXmlNode(Attributes xmlAttrs, InstrumentInspectionResultDetail detail) {
            // A missing id becomes -1 and a missing version becomes 0. endDate and wrongAttributes
            // default to null, which update turns into "-" and "".
            final Integer instrId = XmlUtils.getIntAttrValue("id", xmlAttrs, -1);
            final Integer version = XmlUtils.getIntAttrValue("version", xmlAttrs, 0);
            final Date date = DateUtils.parse(XmlUtils.getAttrValue("date", xmlAttrs));
            final Date endDate = DateUtils.parse(XmlUtils.getAttrValue("endDate", xmlAttrs, null));
            final String wrongAttributes = XmlUtils.getAttrValue("wrongAttributes", xmlAttrs, null);
            detail.setInstrument(new InstrumentInfo(instrId, version, date, endDate, wrongAttributes));
        }
    }

    private static class BucketXmlNode extends DefaultXmlNode {
        BucketXmlNode(Attributes xmlAttrs, InstrumentInspectionResultDetail detail) {
            final String dn = XmlUtils.getAttrValue("dn", xmlAttrs);
            detail.addBucketDn(dn);
        }
    }
}
