/*
 * Orders the child nodes of a hierarchy tree whose objects are GipsHierarchyChangeType records.
 * Nodes that carry an object come first, ordered by the group they link to and then by the text
 * each object renders to. Nodes without an object go last. Links are resolved and text is rendered
 * against the shared MoSet, and no state is kept between sorts, so clearCache has nothing to do.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.client.utils.classification.UdGroupComparable;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.gips.GipsHierarchyChangeType;

import java.util.Arrays;

/**
 * Classe servant à trier les {@link GipsHierarchyChangeType} afin de les trier correctement
 * dans l'arbre et de les mettre dans le bon ordre lors de l'affichage des données.
 *
 */
class GipsHierarchyChangeSorter implements HierarchyManagerBuilder.Sorter {

    /**
     * Used for two things: resolving each change's GROUP_ID link and rendering the change objects
     * as text.
     */
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;

    GipsHierarchyChangeSorter(final MoSet moSet, final MoDescriptionHandler descriptionHandler) {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sort(final HierarchyManager.Node parent, final HierarchyManager.Node[] nodes) {
        // Nodes without a change object always sort after those that have one; two such nodes
        // compare as equal.
        Arrays.sort(nodes, (o1, o2) -> {
            final ManagedObject changeMo1 = o1.getMo();
            final ManagedObject changeMo2 = o2.getMo();

            if (changeMo1 == null) {
                return (changeMo2 == null) ? 0 : 1;
            }

            if (changeMo2 == null) {
                return -1;
            }

            // compare by group first
            final ManagedObject groupMo1 = MoLinkUtils.findTargetMo(changeMo1, GipsHierarchyChangeType.GROUP_ID, moSet);
            final ManagedObject groupMo2 = MoLinkUtils.findTargetMo(changeMo2, GipsHierarchyChangeType.GROUP_ID, moSet);

            int diff = 0;

            if ((groupMo1 != null) && (groupMo2 != null)) {
                final Comparable comparableMo1 = UdGroupComparable.createComparable(groupMo1, moSet);
                final Comparable comparableMo2 = UdGroupComparable.createComparable(groupMo2, moSet);
                // The two groups are compared through the comparables that UdGroupComparable
                // builds for them, not through their raw fields.
                diff = Utils.compare(comparableMo1, comparableMo2);
            }

            // Tie-break when the groups are equal or unresolved. Each object's stringifier is
            // looked up by its own object type, so changes of different types are compared by
            // their rendered strings.
            if (diff == 0) {
                final MoStringifier stringifier1 = descriptionHandler.getStringifier(changeMo1.getObjectType());
                final MoStringifier stringifier2 = descriptionHandler.getStringifier(changeMo2.getObjectType());
                diff = Utils.compare(stringifier1.toString(changeMo1, moSet), stringifier2.toString(changeMo2, moSet));
            }

            return diff;
        });
    }

    /**
     * Nothing is cached, so there is nothing to clear.
     */
    @Override
    public void clearCache() { /*empty*/ }
}
