/*
 * A tree node that ties a fund-in-fund structure key to a KeyNode and, optionally, a setting key,
 * with links to its parent and children. Equality and hashing depend only on the structure key, so
 * the children set keeps at most one node per structure key.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund;

import com.brabetor.core.mo.Key;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FifNode {

  private final Key fifStructureKey;
  private final KeyNode keyNode;
  private Key fifSettingKey;
  private final Set<FifNode> childNodes = new HashSet<>();
  private FifNode parentNode;

  public FifNode(Key fifStructureKey, KeyNode keyNode) {
    this.fifStructureKey = fifStructureKey;
    this.keyNode = keyNode;
  }

  public void setFifSettingKey(Key fifSettingKey) {
    this.fifSettingKey = fifSettingKey;
  }

  public Key getFifStructureKey() {
    return fifStructureKey;
  }

  public Key getFifSettingKey() {
    return fifSettingKey;
  }

  public KeyNode getKeyNode() {
    return keyNode;
  }

  public FifNode getParentNode() {
    return parentNode;
  }

  void addChildNode(FifNode fifNode) {
    // The parent is set before the add, so a node rejected as a duplicate still points to this
    // parent.
    fifNode.addParentNode(this);
    childNodes.add(fifNode);
  }

  void addParentNode(FifNode parentNode) {
    this.parentNode = parentNode;
  }

  List<FifNode> getChildNodes() {
    List<FifNode> sortedNodes = new ArrayList<>(childNodes);
    // Children are sorted by hashCode, which is the structure key's hash. Ties keep the HashSet
    // iteration order, since List.sort is stable.
    sortedNodes.sort(Comparator.comparingInt(FifNode::hashCode));
    return  sortedNodes;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FifNode fifNode = (FifNode) o;

    // Two nodes with null structure keys count as equal.
    return fifStructureKey != null ? fifStructureKey.equals(fifNode.fifStructureKey) : fifNode.fifStructureKey == null;
  }

  @Override
  public int hashCode() {
    return fifStructureKey != null ? fifStructureKey.hashCode() : 0;
  }
}
