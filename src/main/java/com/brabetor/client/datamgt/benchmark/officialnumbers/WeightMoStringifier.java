/*
 * Renders a UD group cell as the weight on its association with the associated index for this
 * parameter. The cell is empty when the group has no associated index or when no association
 * object exists for that key.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupAssocType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupParamType;
import com.brabetor.metamodel.segmentation.UdGroupType;

class WeightMoStringifier implements MoStringifier {
  private final AssocProvider assocProvider;
  private final ManagedObject paramMo;
  private final MoStringifier assocWeightStringifier;

  public WeightMoStringifier(AssocProvider assocProvider, MoDescriptionHandler descriptionHandler, ManagedObject paramMo) {
    this.paramMo = paramMo;
    // This is the stringifier registered for the WEIGHT attribute, applied below to the
    // association object, not to the group.
    this.assocWeightStringifier = descriptionHandler.getStringifier(BenchmarkUdGroupAssocType.WEIGHT);
    this.assocProvider = assocProvider;
  }

  @Override
  public String toString(ManagedObject udGroupMo, ReadOnlyMoSet moSet) {
    Integer indexId = assocProvider.getAssociatedIndexId(udGroupMo.get(UdGroupType.ID));
    if (indexId == null) {
      return "";
    }
    // The association key combines the group ID, the associated index ID and this stringifier's
    // parameter ID, so the same group can show different weights under different parameters.
    ManagedObject assocMo = moSet.findMo(AssignmentIndex.createAssocKey(udGroupMo.get(UdGroupType.ID), indexId,
        paramMo.get(BenchmarkUdGroupParamType.PARAM_ID)));
    // An association that isn't found in moSet gives a blank cell instead of being passed to the
    // stringifier.
    if (assocMo == null) {
      return "";
    }
    return assocWeightStringifier.toString(assocMo, moSet);
  }
}
