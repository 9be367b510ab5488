/*
 * Orders the sibling nodes of the additional-treatment tree in place with Arrays.sort. Nodes of
 * the same object type are compared by a DefaultSorter comparator built from the stored MoSet and
 * description handler. For nodes of different types, the type of the first node decides the
 * result. The sorter caches nothing, so clearCache has nothing to do.
 */
package com.brabetor.client.tech.additionnalprocess;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.misc.FolderType;

import java.util.Arrays;
import java.util.Comparator;

public class AdditionnalProcessTreeSorter implements HierarchyManagerBuilder.Sorter {

    private final ReadOnlyMoSet moSet;
    private final MoDescriptionHandler descriptionHandler;

    AdditionnalProcessTreeSorter(ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler) {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
    }

    @Override
    public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {

        // The default comparator is rebuilt on every sort call, so once for each parent whose
        // children are sorted.
        final Comparator<HierarchyManager.Node> defaultComparator = DefaultSorter.init(moSet,
                descriptionHandler).toComparator();
        // folders first, nodes of the same type in the default order
        Arrays.sort(nodes, (HierarchyManager.Node o1, HierarchyManager.Node o2) -> {

            final ObjectType mo1Type = o1.getMo().getObjectType();
            final ObjectType mo2Type = o2.getMo().getObjectType();

            if (mo1Type.equals(mo2Type)) {
                return defaultComparator.compare(o1, o2);
            } else if (mo1Type.equals(FolderType.INSTANCE)) {
                return -1;
            } else {
                return 1;
            }

        });
    }

    @Override
    public void clearCache() {
    }

}
