/*
 * Holds one immutable inspection message for a share: its id, its status and its XML detail, with
 * an entity type id that is the same for every instance.
 */
package com.brabetor.checks.classif.share;

import com.brabetor.checks.InspectionMessage;

public class ShareMessage implements InspectionMessage {

  /**
   * Returned unchanged by getEntityTypeId for every share message.
   */
  private static final Integer ENTITY_TYPE_ID = 11;
  private final Integer shareId;
  private final String xml;
  private final Integer status;

  public ShareMessage(Integer shareId, Integer status, String xml) {
    this.shareId = shareId;
    this.status = status;
    this.xml = xml;
  }

  public Integer getShareId() {
    return shareId;
  }

  @Override
  public Integer getEntityTypeId() {
    return ENTITY_TYPE_ID;
  }

  @Override
  public Integer getStatus() {
    return status;
  }

  @Override
  public String getXml() {
    return xml;
  }
}
