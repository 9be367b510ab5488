package com.brabetor.core.sql.xml;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

/**
 * Pairs a source column with a target column of the target table for a foreign key node.
 */
class XmlConstraintElementDefaultNode extends DefaultXmlNode {

  private final String sourceColumnName;
  private final String targetTableName;
  private final String targetColumnName;

  /**
   * @param completeInit The init object used to complete the fkNode with the element
   * @param targetTableName The name of the target table containing the wanted object
   */
  XmlConstraintElementDefaultNode(XmlFkNode.CompleteInit completeInit, String targetTableName, Attributes xmlAttrs) {
    this.targetTableName = targetTableName;
    this.sourceColumnName = XmlUtils.getAttrValue("attribute", xmlAttrs);
    this.targetColumnName = XmlUtils.getAttrValue("targetColumn", xmlAttrs);
    // The node adds itself to completeInit while it is being constructed, so the fk node is
    // completed from this element.
    completeInit.add(this);
  }

  /**
   * @return the source column name
   */
  public String getSourceColumnName() {
    return sourceColumnName;
  }

  /**
   * @return the target column name
   */
  public String getTargetColumnName() {
    return targetColumnName;
  }

  /**
   * @return the targetTableName
   */
  public String getTargetTableName() {
    return targetTableName;
  }
}
