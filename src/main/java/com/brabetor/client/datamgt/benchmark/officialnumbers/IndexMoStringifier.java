/*
 * Renders a UD group cell as the description of its associated composite index, using the
 * stringifier registered for CompositeIndexType, or as an empty string when no index is
 * associated.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.segmentation.UdGroupType;

class IndexMoStringifier implements MoStringifier {
  private final MoStringifier indexStringifier;
  private final AssocProvider assocProvider;

  public IndexMoStringifier(AssocProvider assocProvider, MoDescriptionHandler descriptionHandler) {
    this.indexStringifier = descriptionHandler.getStringifier(CompositeIndexType.INSTANCE);
    this.assocProvider = assocProvider;
  }

  @Override
  public String toString(ManagedObject udGroupMo, ReadOnlyMoSet moSet) {
    Integer indexId = assocProvider.getAssociatedIndexId(udGroupMo.get(UdGroupType.ID));
    // A group with no associated index shows a blank cell instead of looking up a key.
    if (indexId == null) {
      return "";
    }
    // The index object is looked up by a single key built from the associated ID in the set passed
    // to this call.
    ManagedObject indexMo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, indexId));
    return indexStringifier.toString(indexMo, moSet);
  }

}
