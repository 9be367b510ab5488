/*
 * Builds, in memory, an XML report of share classification check results under a root "msgs"
 * element opened in the constructor. Each add writes one "msg" with code, dn and status
 * attributes, a "share" child and any "bucket" children; this is the layout
 * ShareInspectionResultDetail reads back. Adds return the writer for chaining and log write errors
 * instead of throwing. getXml closes the root and returns the text, so it belongs after all adds.
 */
package com.brabetor.checks.classif.share;

import com.brabetor.checks.classif.DistinguishedName;
import com.brabetor.metamodel.typology.TInspectionStatusType;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;

public class XmlShareCheckResultDetailWriter {

  private static final Log LOG = LogFactory.getLog(XmlShareCheckResultDetailWriter.class);

  private final StringWriter stringWriter = new StringWriter();
  /**
   * Stays null when opening the root failed; getXml then returns the buffer without closing
   * anything.
   */
  private XmlTag rootTag;

  public static XmlShareCheckResultDetailWriter init() {
    return new XmlShareCheckResultDetailWriter();
  }

  private XmlShareCheckResultDetailWriter() {
    try {
      rootTag = XmlWriter.startTag(stringWriter, "msgs");
    } catch (IOException e) {
      LOG.error("Error occured while writing share check results details", e);
      rootTag = null;
    }
  }

  /**
   * Writes an error-status msg with the share only and no bucket, since the share is in no bucket.
   */
  public XmlShareCheckResultDetailWriter addUnassigned(Integer shareId, DistinguishedName dn) {
    try {
      final XmlTag msgTag = createMsgTag("msg.check.share.classification.unassigned", dn, TInspectionStatusType.MO_ERROR.getId());
      addShare(msgTag, shareId);
      msgTag.end();
    } catch (IOException e) {
      LOG.error("Error occured while writing share check results details", e);
    }
    return this;
  }

  /**
   * Writes an info-status msg whose single bucket child repeats the msg's own dn.
   */
  public XmlShareCheckResultDetailWriter addAssigned(Integer shareId, DistinguishedName dn) {
    try {
      final XmlTag msgTag = createMsgTag("msg.check.share.classification.assigned", dn, TInspectionStatusType.MO_INFO.getId());
      addShare(msgTag, shareId);
      addBucket(msgTag, dn);
      msgTag.end();
    } catch (IOException e) {
      LOG.error("Error occured while writing share check results details", e);
    }
    return this;
  }

  /**
   * Writes an error-status msg with one bucket child per entry of dns, in list order.
   */
  public XmlShareCheckResultDetailWriter addDoublon(Integer shareId, DistinguishedName dn,
      List<DistinguishedName> dns) {
    try {
      final XmlTag msgTag = createMsgTag("msg.check.share.classification.doublon", dn, TInspectionStatusType.MO_ERROR.getId());
      addShare(msgTag, shareId);
      for (DistinguishedName dnBucket : dns) {
        addBucket(msgTag, dnBucket);
      }
      msgTag.end();
    } catch (IOException e) {
      LOG.error("Error occured while writing share check results details", e);
    }
    return this;
  }

  /**
   * Ending the root writes its closing tag; without this call the buffer holds an unterminated
   * document.
   */
  public String getXml() {
    try {
      if (rootTag != null) {
        rootTag.end();
      }
    } catch (IOException e) {
      LOG.error("Error occured while writing share check results details", e);
    }
    return stringWriter.toString();
  }

  /**
   * Returns the msg tag still open; the caller adds the share and bucket children and then ends
   * it.
   */
  private XmlTag createMsgTag(String msgCode, DistinguishedName dn, Integer statusId) throws IOException {
    XmlTag msgTag = rootTag.createChildTag("msg");
    msgTag.addAttribute("code", msgCode);
    msgTag.addAttribute("dn", dn.toString());
    msgTag.addAttribute("status", statusId);
    return msgTag;
  }

  private void addShare(XmlTag msgTag, Integer shareId) throws IOException {
    final XmlTag shareTag = msgTag.createChildTag("share");
    shareTag.addAttribute("id", shareId);
    shareTag.end();
  }

  private void addBucket(XmlTag msgTag, DistinguishedName dn) throws IOException {
    final XmlTag bucketTag = msgTag.createChildTag("bucket");
    bucketTag.addAttribute("dn", dn.toString());
    bucketTag.end();
  }
}
