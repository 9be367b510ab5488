/*
 * Orders sibling treatment execution nodes in place by ascending SEQUENCE_POSITION of each node's
 * managed object.
 */
package com.brabetor.client.tech.processes.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;

import java.util.Arrays;
import java.util.Comparator;

/**
 * An implementation of {@link HierarchyManagerBuilder.Sorter} that order children treatment executions.
 */
public class PositionSorter implements HierarchyManagerBuilder.Sorter {

    public PositionSorter() {
        super();
    }

    /**
     * Ignores the parent node. Arrays.sort on objects is stable, so siblings with equal positions
     * keep their incoming order, and how null positions rank is left to Utils.compare.
     */
    public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
        Arrays.sort(nodes, new Comparator<HierarchyManager.Node>() {

            @Override
            public int compare(HierarchyManager.Node node1, HierarchyManager.Node node2) {
                ManagedObject treatmentExecMo1 = node1.getMo();
                ManagedObject treatmentExecMo2 = node2.getMo();
                Integer val1 = treatmentExecMo1.get(TreatmentExecType.SEQUENCE_POSITION);
                Integer val2 = treatmentExecMo2.get(TreatmentExecType.SEQUENCE_POSITION);
                return Utils.compare(val1, val2);
            }
        });
    }

    /**
     * The sorter keeps no state between sorts, so there is nothing to clear.
     */
    public void clearCache() {
        // nothing here
    }

}
