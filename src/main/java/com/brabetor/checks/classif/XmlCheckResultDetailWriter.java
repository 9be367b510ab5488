/*
 * Builds, in memory, an XML report of instrument classification check results. The constructor
 * opens a root "msgs" element on a StringWriter. Each add call then writes one complete child
 * element and returns the writer, so calls can be chained. That child is either a "msg" with its
 * instrument and bucket children, or a "periods" block. getXml ends the root and returns the text,
 * so it belongs after every add call. Write errors are logged and swallowed, so a failing call
 * leaves partial output instead of stopping the chain.
 */
package com.brabetor.checks.classif;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.typology.TInspectionStatusType;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;

public class XmlCheckResultDetailWriter {

  private static final Log LOG = LogFactory.getLog(XmlCheckResultDetailWriter.class);

  /**
   * Sole output buffer: every tag writes into it, and getXml returns its whole content.
   */
  private final StringWriter stringWriter = new StringWriter();
  /**
   * Stays null when opening the root failed; getXml then skips closing it and returns whatever the
   * buffer holds.
   */
  private XmlTag rootTag;

  public static XmlCheckResultDetailWriter init() {
    return new XmlCheckResultDetailWriter();
  }

  /**
   * Private so that instances come only from init().
   */
  private XmlCheckResultDetailWriter() {
    try {
      rootTag = XmlWriter.startTag(stringWriter, "msgs");
    } catch (IOException e) {
      LOG.error("Error occured while writing check results details", e);
      rootTag = null;
    }
  }

  /**
   * Writes an error-status msg holding the instrument and its offending attributes, with no bucket
   * children, since the instrument was placed nowhere.
   */
  public XmlCheckResultDetailWriter addUnassigned(InstrumentInfo instrumentInfo, DistinguishedName dn, String wrongAttributes) {
    try {
      final XmlTag msgTag = createMsgTag("msg.check.classification.unassigned", dn, TInspectionStatusType.MO_ERROR.getId());
      addInstrument(msgTag, instrumentInfo, wrongAttributes);
      msgTag.end();
    } catch (IOException e) {
      LOG.error("Error occured while writing check results details", e);
    }
    return this;
  }

  /**
   * Writes an info-status msg whose single bucket child repeats the msg's own dn, naming the
   * bucket the instrument landed in.
   */
  public XmlCheckResultDetailWriter addAssigned(InstrumentInfo instrumentInfo, DistinguishedName dn) {
    try {
      final XmlTag msgTag = createMsgTag("msg.check.classification.assigned", dn, TInspectionStatusType.MO_INFO.getId());
      // Passing an empty string makes addInstrument leave out the wrongAttributes attribute.
      addInstrument(msgTag, instrumentInfo, "");
      addBucket(msgTag, dn);
      msgTag.end();
    } catch (IOException e) {
      LOG.error("Error occured while writing check results details", e);
    }
    return this;
  }

  /**
   * Writes an error-status msg with one bucket child per entry of dns, in list order; an empty
   * list yields a msg holding only the instrument.
   */
  public XmlCheckResultDetailWriter addDoublon(InstrumentInfo instrumentInfo, DistinguishedName dn,
      List<DistinguishedName> dns) {
    try {
      final XmlTag msgTag = createMsgTag("msg.check.classification.doublon", dn, TInspectionStatusType.MO_ERROR.getId());
      addInstrument(msgTag, instrumentInfo, "");
      for (DistinguishedName dnBucket : dns) {
        addBucket(msgTag, dnBucket);
      }
      msgTag.end();
    } catch (IOException e) {
      LOG.error("Error occured while writing check results details", e);
    }
    return this;
  }

  /**
   * Puts the periods block directly under the root, outside any msg, with one period element per
   * list entry carrying its two dates and its severity; an empty list still writes an empty
   * periods element.
   */
  public XmlCheckResultDetailWriter addGenericMessage(List<GenericMessageBuilder.Period> periods) {
    try {
      final XmlTag periodsTag = rootTag.createChildTag("periods");
      for (GenericMessageBuilder.Period period : periods) {
        final XmlTag periodTag = periodsTag.createChildTag("period");
        periodTag.addAttribute("beginDate", DateUtils.format(period.getBeginDate()));
        periodTag.addAttribute("endDate", DateUtils.format(period.getEndDate()));
        periodTag.addAttribute("severity", period.getSeverity());
        periodTag.end();
      }
      periodsTag.end();
    } catch (IOException e) {
      LOG.error("Error occured while writing check results details", e);
    }
    return this;
  }

  /**
   * Ending the root tag writes its closing tag into the buffer, so the returned string is only a
   * complete document after this runs.
   */
  public String getXml() {
    try {
      if (rootTag != null) {
        rootTag.end();
      }
    } catch (IOException e) {
      LOG.error("Error occured while writing check results details", e);
    }
    return stringWriter.toString();
  }

  /**
   * Returns the msg tag still open, so the caller can attach instr and bucket children before
   * calling end() on it.
   */
  private XmlTag createMsgTag(String msgCode, DistinguishedName dn, Integer statusId) throws IOException {
    XmlTag msgTag = rootTag.createChildTag("msg");
    msgTag.addAttribute("code", msgCode);
    msgTag.addAttribute("dn", dn.toString());
    msgTag.addAttribute("status", statusId);
    return msgTag;
  }

  private void addInstrument(XmlTag msgTag, InstrumentInfo instrumentInfo, String wrongAttributes) throws IOException {
    XmlTag instrTag = msgTag.createChildTag("instr");
    instrTag.addAttribute("id", instrumentInfo.getInstrId());
    instrTag.addAttribute("version", instrumentInfo.getReleaseNumber());
    instrTag.addAttribute("date", DateUtils.format(instrumentInfo.getBeginDate()));
    // The begin date is always written, but endDate only when present, so an open-ended instrument
    // has no endDate attribute.
    final Date endDate = instrumentInfo.getEndDate();
    if (endDate != null) {
      instrTag.addAttribute("endDate", DateUtils.format(endDate));
    }
    // Both null and "" leave the attribute out, which is why addAssigned and addDoublon pass "".
    if (StringUtils.isNotEmpty(wrongAttributes)) {
      instrTag.addAttribute("wrongAttributes", wrongAttributes);
    }
    instrTag.end();
  }

  private void addBucket(XmlTag msgTag, DistinguishedName dn) throws IOException {
    final XmlTag bucketTag = msgTag.createChildTag("bucket");
    bucketTag.addAttribute("dn", dn.toString());
    bucketTag.end();
  }
}
