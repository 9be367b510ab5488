/*
 * A tree node that holds one indicator as its user object. Its display text is the explicit label
 * when set, otherwise one derived from the indicator.
 */
package com.brabetor.client.risk.model;

import com.brabetor.model.attr.ATRSKExPostIndic;
import com.brabetor.model.segmentation.Segmented;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The risk node
 */
public class RiskNode extends DefaultMutableTreeNode {

  private String label;

  public RiskNode(Segmented indicator) {
    super(indicator);
  }

  @Override
  public String toString() {
    if (label != null) {
      return label;
    }
    // For an ex-post indicator without a label, the instrument's text is used, and the group id
    // when there is no instrument.
    if (userObject == null) {
      return null;
    } else {
      if (userObject instanceof ATRSKExPostIndic) {
        ATRSKExPostIndic indicator = (ATRSKExPostIndic) userObject;
        return indicator.getInstrument() != null ? indicator.getInstrument().toString() : indicator.getUserDefinedGroupId().toString();
      }
      return userObject.toString();
    }
  }

  /**
   * Set the node label
   *
   * @param text the label to display
   */
  public void setLabel(String text) {
    this.label = text;
  }

}
