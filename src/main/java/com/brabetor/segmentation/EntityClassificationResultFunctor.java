/*
 * Collects the classification objects produced across a result tree walk. enter appends the
 * objects of each node's result in visit order, and leave does nothing. Objects accumulate across
 * calls, so one instance serves one walk.
 */
package com.brabetor.segmentation;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.classification.ResultFunctor;
import com.brabetor.functionaltools.classification.ResultNode;

import java.util.ArrayList;
import java.util.List;

public class EntityClassificationResultFunctor implements ResultFunctor {

    private final List<ManagedObject> entityClassifMos = new ArrayList<>();

    @Override
    public void enter(ResultNode resultNode, ManagedObject group, ManagedObject matchingSegmentLg) {
        EntityClassificationResult ptfSegmentationResult = resultNode.getSegmentationResult();
        // Nodes without a result are skipped.
        if (ptfSegmentationResult != null) {
            entityClassifMos.addAll(ptfSegmentationResult.getResultMos());
        }
    }

    @Override
    public void leave(ResultNode resultNode, ManagedObject group) {
        //nothing to do when leaving the tree
    }

    /**
     * Returns the accumulating list itself, not a copy.
     */
    public List<ManagedObject> getEntityClassifMos() {
        return entityClassifMos;
    }
}
