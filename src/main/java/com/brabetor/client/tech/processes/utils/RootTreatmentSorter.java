/*
 * Orders root treatment execution nodes newest first by comparing the second node's
 * EXEC_START_DATE with the first's, which reverses the natural order.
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
 * An implementation of {@link HierarchyManagerBuilder.Sorter} that order root treatment executions in reverse
 * date order.
 */
public class RootTreatmentSorter implements HierarchyManagerBuilder.Sorter {

    public RootTreatmentSorter() {
        super();
    }

    /**
     * Sorts in place and ignores the parent node. For example, start times 10, 30 and 20 end up as
     * 30, 20, 10, and ties keep their incoming order because Arrays.sort is stable.
     */
    public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
        Arrays.sort(nodes, new Comparator<HierarchyManager.Node>() {

            @Override
            public int compare(HierarchyManager.Node node1, HierarchyManager.Node node2) {
                ManagedObject treatmentExecMo1 = node1.getMo();
                ManagedObject treatmentExecMo2 = node2.getMo();
                return Utils.compare(
                        (Comparable) treatmentExecMo2.get(TreatmentExecType.EXEC_START_DATE),
                        (Comparable) treatmentExecMo1.get(TreatmentExecType.EXEC_START_DATE));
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
