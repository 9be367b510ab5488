/*
 * Orders the child nodes of a hierarchy by two date fields. Each sort is delegated to one of two
 * field sorters, built from the same production and starting date fields in opposite order. A
 * boolean flag picks the delegate: changeSort flips it and byProductionDate reports it, so a new
 * order takes effect only on the next sort call.
 */
package com.brabetor.attrib.client.panels.workflow.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;

public class ProcessExecSorter implements HierarchyManagerBuilder.Sorter {

    private final HierarchyManagerBuilder.SimpleFieldsSorter sorterProductionFirst;
    private final HierarchyManagerBuilder.SimpleFieldsSorter sorterStartingFirst;
    /**
     * True at construction, so the production date is the primary key until changeSort is first
     * called.
     */
    private boolean productionFirst = true;


    public ProcessExecSorter(DateField productionDateField, DateField startingDateField) {
        sorterProductionFirst = new HierarchyManagerBuilder.SimpleFieldsSorter(new Field[]{productionDateField, startingDateField});
        sorterStartingFirst = new HierarchyManagerBuilder.SimpleFieldsSorter(new Field[]{startingDateField, productionDateField});
    }


    @Override
    public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
        if (productionFirst) {
            sorterProductionFirst.sort(parent, nodes);
        } else {
            sorterStartingFirst.sort(parent, nodes);
        }
    }


    @Override
    public void clearCache() {
        // do nothing
    }


    public void changeSort() {
        productionFirst = !productionFirst;
    }


    public boolean byProductionDate() {
        return productionFirst;
    }
}
