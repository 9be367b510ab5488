/*
 * Sorts sibling hierarchy nodes by the value one field has on each node's managed object. It uses
 * the default-locale Collator, with null values ordered first when ascending. The parent node is
 * ignored, and clearCache does nothing because no state is kept between calls.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

public class CollatorSorter implements HierarchyManagerBuilder.Sorter {

    private final Field sortingField;
    private final boolean ascending;

    public CollatorSorter(final Field sortingField) {
        this.sortingField = sortingField;
        ascending = true;
    }

    public CollatorSorter(final Field sortingField, final boolean ascending) {
        this.sortingField = sortingField;
        this.ascending = ascending;
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void sort(final HierarchyManager.Node parent, final HierarchyManager.Node[] nodes) {
        // Collator compares Objects by casting them to String, so a non-String field value throws
        // ClassCastException. A new collator is fetched on each sort call.
        final Comparator<Object> collator = Comparator.nullsFirst(Collator.getInstance());
        if (nodes.length > 0) {
            Comparator<HierarchyManager.Node> comparator = new Comparator<HierarchyManager.Node>() {
                @Override
                public int compare(final HierarchyManager.Node o1, final HierarchyManager.Node o2) {
                    return collator.compare(getFieldFromNode(o1),
                            getFieldFromNode(o2));
                }
            };
            // reversed() flips the whole comparator, null handling included, so in descending
            // order null values end up last. Arrays.sort on objects is stable, so nodes with equal
            // values keep their relative order.
            comparator = ascending ? comparator : comparator.reversed();
            Arrays.sort(nodes, comparator);
        }
    }

    private Object getFieldFromNode(final HierarchyManager.Node node) {
        final ManagedObject mo = node.getMo();
        return mo.get(sortingField);
    }

}
