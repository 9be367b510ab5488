/*
 * Checks whether dropping index objects onto a UD group is allowed, and on drop hands the first
 * dragged index and the target group to the period setting handler.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.dnd.DropAction;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.List;

class IndexDropAction implements DropAction {
  private final AssocProvider assocProvider;
  private final BenchmarkPeriodSettingHandler handler;
  private final ManagedObject paramMo;
  private final MoSet moSet;

  public IndexDropAction(AssocProvider assocProvider, BenchmarkPeriodSettingHandler handler, ManagedObject paramMo, MoSet moSet) {
    this.assocProvider = assocProvider;
    this.handler = handler;
    this.paramMo = paramMo;
    this.moSet = moSet;
  }

  @Override
  public void onDrop(List<ManagedObject> indexMos, ManagedObject udGroupMo, boolean isSameComponent) {
    // Only element 0 is assigned; this relies on rejectDrop having passed for the same list.
    handler.assignIndexMo(indexMos.get(0), udGroupMo);
  }

  @Override
  public boolean rejectDrop(List<ManagedObject> indexMos, ManagedObject udGroupMo) {
    boolean isCompoIndex = false;
    // A drop that has no target group is always rejected.
    if (udGroupMo == null) {
      return true;
    }

    List<Integer> compoIndexIds = AssignmentIndex.getCompoIndexIds(paramMo, moSet);

    // A single dragged index found in the composite ID list marks the whole drop as composite; a
    // single object that isn't a CompositeIndexType rejects the drop at once, even after the flag
    // is set.
    for (ManagedObject indexMo : indexMos) {
      Integer indexId = indexMo.get(CompositeIndexType.ID);
      if (compoIndexIds.contains(indexId)) {
        isCompoIndex = true;
      }
      if (!CompositeIndexType.INSTANCE.equals(indexMo.getObjectType())) {
        return true;
      }
    }

    // A group that already has an associated index can't receive another.
    if (assocProvider.getAssociatedIndexId(udGroupMo.get(UdGroupType.ID)) != null) {
      return true;
    }

    if (isCompoIndex && !handler.checkIfWeCanAssignCompoIndexToUdGroup(udGroupMo)) {
      return true;
    }

    // For a composite drop, the composite check alone decides; otherwise, for example a drop of
    // one non-composite index, the official-index check decides.
    return !isCompoIndex && !handler.checkIfWeCanAssignOfficialIndexToUdGroup(udGroupMo);
  }

}
