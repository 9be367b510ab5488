/*
 * Turns one "msg" element of a share classification result back into an object. This is the form
 * XmlShareCheckResultDetailWriter produces: code, dn and status attributes, one "share" child and
 * any number of "bucket" children. MsgXmlNode builds the detail and appends it to the caller's
 * list as soon as the element opens. The child nodes then fill in the share id and the bucket dns
 * through private setters, so they must arrive inside that msg. getMessage renders the formatted
 * message followed by one indented line per bucket.
 */
package com.brabetor.checks.classif.share;

import com.brabetor.checks.classif.DistinguishedName;
import com.brabetor.checks.classif.InspectionResultDetail;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.ArrayList;
import java.util.List;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

public class ShareInspectionResultDetail implements InspectionResultDetail {

  private final Message message;
  private final DistinguishedName dn;
  private final List<DistinguishedName> bucketDns = new ArrayList<DistinguishedName>();
  /**
   * Remains null until a share child is parsed.
   */
  private Integer shareId;
  /**
   * Zero when the status attribute was absent, which getMessageStatus treats as "use the default".
   */
  private final int status;

  private ShareInspectionResultDetail(String code, String dn, int status) {
    this.status = status;
    this.message = Message.info(code);
    this.dn = new DistinguishedName(dn);
  }

  /**
   * processNames reports each name/value pair of the dn; the one-element array lets the callback
   * store a value, and since each call overwrites it, the last pair's value is the one converted
   * to an id.
   */
  public Integer getSourceBucketId() {
    final String[] bucket = new String[1];
    dn.processNames(new DistinguishedName.Functor() {
      @Override
      public void apply(String name, String value) {
        bucket[0] = value;
      }
    });
    return DistinguishedName.getIdFromValue(bucket[0]);
  }

  public Integer getShareId() {
    return shareId;
  }

  /**
   * For example, a status of 0 with a default of 3 returns 3, while a stored status of 2 returns 2
   * whatever the default is.
   */
  public Integer getMessageStatus(Integer defaultStatus) {
    if (status == 0) {
      return defaultStatus;
    }
    return status;
  }

  /**
   * For a message followed by two buckets, the result is the formatted message, then two lines
   * each starting with two spaces; every line ends with a newline.
   */
  public String getMessage(ReadOnlyMoSet moSet, MessageParamStringifier paramStringifier,
      MoDescriptionHandler descriptionHandler) {
    final StringBuilder buffer = new StringBuilder()
        .append(message.format(paramStringifier)).append("\n");
    for (DistinguishedName bucketDn : bucketDns) {
      buffer.append("  ").append(bucketDn.format(moSet, descriptionHandler)).append("\n");
    }
    return buffer.toString();
  }

  /**
   * Besides storing the id, fills the message's ID parameter and the NAME entity key so that
   * format() can show the share.
   */
  private void setShareId(Integer shareId) {
    this.shareId = shareId;
    message.set("ID", shareId);
    message.setLgEntity("NAME", KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, shareId));
  }

  private void addBucketDn(String dn) {
    bucketDns.add(new DistinguishedName(dn));
  }

  public static class MsgXmlNode extends DefaultXmlNode {

    private final ShareInspectionResultDetail detail;

    public MsgXmlNode(Attributes xmlAttrs, List<ShareInspectionResultDetail> results) {
      final String code = XmlUtils.getAttrValue("code", xmlAttrs);
      final String dn = XmlUtils.getAttrValue("dn", xmlAttrs);
      // A missing status becomes 0, the "no status" value.
      final int status = XmlUtils.getIntAttrValue("status", xmlAttrs, 0);
      detail = new ShareInspectionResultDetail(code, dn, status);
      results.add(detail);
    }

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
      if ("share".equals(childName)) {
        return new ShareXmlNode(xmlAttrs, detail);
      }
      if ("bucket".equals(childName)) {
        return new BucketXmlNode(xmlAttrs, detail);
      }
      return SilentXmlNode.INSTANCE;
    }
  }

  private static class ShareXmlNode extends DefaultXmlNode {
    private ShareXmlNode(Attributes xmlAttrs, ShareInspectionResultDetail detail) {
      // A missing id becomes -1 and is still stored and put into the message.
      final Integer shareId = XmlUtils.getIntAttrValue("id", xmlAttrs, -1);
      detail.setShareId(shareId);
    }
  }

  private static class BucketXmlNode extends DefaultXmlNode {
    private BucketXmlNode(Attributes xmlAttrs, ShareInspectionResultDetail detail) {
      final String dn = XmlUtils.getAttrValue("dn", xmlAttrs);
      detail.addBucketDn(dn);
    }
  }

}
