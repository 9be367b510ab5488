/*
 * Decides whether an official index can be assigned to a UD group. It finds the group's node in
 * the hierarchy and checks each ancestor up to and including the root for an associated index. The
 * result is held in a flag that can only be set to true.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.segmentation.UdGroupType;

public class OfficialIndexAssignmentCheck {
  private final HierarchyManager hierarchyManager;
  private final AssocProvider assocProvider;
  /**
   * The flag is only ever set to true, never back to false, so a later call to process on the same
   * instance returns true once any earlier call found an ancestor index.
   */
  private boolean canAssignOfficialIndex = false;

  public static OfficialIndexAssignmentCheck init(HierarchyManager hierarchyManager, AssocProvider assocProvider) {
    return new OfficialIndexAssignmentCheck(hierarchyManager, assocProvider);
  }

  private OfficialIndexAssignmentCheck(HierarchyManager hierarchyManager, AssocProvider assocProvider) {
    this.hierarchyManager = hierarchyManager;
    this.assocProvider = assocProvider;
  }

  public boolean process(ManagedObject udGroupMo) {
    // The group's own node is never checked; checkParents starts from its parent.
    HierarchyManager.TreePath path = hierarchyManager.findPath(udGroupMo.getKey());
    HierarchyManager.Node currentNode = path.getLastPathComponent();
    checkParents(currentNode);
    return canAssignOfficialIndex;
  }

  // walks up the ancestors until the root, looking for an associated index
  private void checkParents(HierarchyManager.Node node) {
    HierarchyManager.Node parentNode = node.getParent();
    if (parentNode == null) {
      return;
    }
    // Each parent is checked before the root comparison, so the root's own object is checked too,
    // and then the walk stops.
    checkIfNodeHasFilteredCompoIndex(parentNode);

    if (Utils.equals(parentNode.getKey(), hierarchyManager.getRoot().getKey())) {
      return;
    }
    checkParents(parentNode);
  }

  private void checkIfNodeHasFilteredCompoIndex(HierarchyManager.Node node) {
    ManagedObject udGroupMo = node.getMo();
    Integer indexId = assocProvider.getAssociatedIndexId(udGroupMo.get(UdGroupType.ID));
    if (indexId != null) {
      canAssignOfficialIndex = true;
    }
  }

}
