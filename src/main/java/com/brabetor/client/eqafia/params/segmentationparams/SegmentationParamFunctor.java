/*
 * Callback interface through which SegmentationParamContext delegates group-tree navigation,
 * leaf-filter lookup, repaint and tree refresh to its implementer.
 */
package com.brabetor.client.eqafia.params.segmentationparams;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;

import java.util.Set;

public interface SegmentationParamFunctor {

    MoList getDirectChildren(ManagedObject udGroupMo);

    ManagedObject getParentGroup(ManagedObject udGroupMo);

    Set<ManagedObject> getLeafBucketFilterMos();

    void repaintUI();

	void refreshTree();

}
