/*
 * Sorts sibling hierarchy nodes by the comparable value that the description handler's provider
 * derives for each node's managed object within the held MoSet. The parent node is not used, and
 * clearCache does nothing.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.Utils;

import java.util.Arrays;

public class ComparatorProviderSorter implements HierarchyManagerBuilder.Sorter {

    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;

    public ComparatorProviderSorter(final MoSet moSet, final MoDescriptionHandler descriptionHandler) {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void sort(final HierarchyManager.Node parent, final HierarchyManager.Node[] nodes) {
        Arrays.sort(nodes, new AbstractComparator<HierarchyManager.Node>() {
            @Override
            @SuppressWarnings("unchecked")
            protected int safeCompare(final HierarchyManager.Node o1, final HierarchyManager.Node o2) {
                ManagedObject mo1 = o1.getMo();
                ManagedObject mo2 = o2.getMo();

                // The provider is looked up from the first object's type only and then applied to
                // both objects. Both comparable values are recomputed on every comparison, and
                // their ordering is left to Utils.compare.
                final MoComparableProvider moComparableProvider = descriptionHandler.getComparableProvider(mo1.getObjectType());
                return Utils.compare(moComparableProvider.get(mo1, moSet, descriptionHandler),
                        moComparableProvider.get(mo2, moSet, descriptionHandler));
            }
        });

    }

}
