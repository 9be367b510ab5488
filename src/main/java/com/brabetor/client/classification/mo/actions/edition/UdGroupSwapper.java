/*
 * Swaps the display order of two classification groups when the tree reorders nodes. Either node
 * may be the group itself, a group-to-typology-descriptor association, or a typology group. The
 * latter two are resolved to their group through a group id. The two groups then exchange their
 * GROUP_ORDER values in the MoSet.
 */
package com.brabetor.client.classification.mo.actions.edition;

import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

public class UdGroupSwapper implements HierarchyManagerBuilder.OrderSwapper {

    private final MoSet moSet;

    public UdGroupSwapper(MoSet moSet) {
        this.moSet = moSet;
    }

    @Override
    public boolean reorderAllowed() {
        // Reordering is allowed for any pair of nodes. Unsupported node types are filtered out
        // later, in swapUdGroupType.
        return true;
    }

    @Override
    public void swapOrder(ManagedObject mo1, ManagedObject mo2) {
        ManagedObject udGroupMo1 = getUdGroupMo(mo1);
        ManagedObject udGroupMo2 = getUdGroupMo(mo2);
        // Both nodes are resolved first, so a pair mixing node kinds still swaps the underlying
        // groups.
        swapUdGroupType(udGroupMo1, udGroupMo2);
    }

    /**
     * Maps a tree node to its group. Association and typology-group nodes look the group up by
     * their GROUP_ID. A group node is returned as is. Any other type yields null.
     */
    private ManagedObject getUdGroupMo(ManagedObject mo) {
        ObjectType objectType = mo.getObjectType();
        if (UdGroupAssocTypoDescrType.INSTANCE.equals(objectType)) {
            return moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, mo.get(UdGroupAssocTypoDescrType.GROUP_ID)));
        }
        if (TypologyGroupType.INSTANCE.equals(objectType)) {
            return moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, mo.get(TypologyGroupType.GROUP_ID)));
        }
        if (UdGroupType.INSTANCE.equals(objectType)) {
            return mo;
        }
        return null;
    }

    private void swapUdGroupType(ManagedObject udGroupMo1, ManagedObject udGroupMo2) {
        // If either node has no group, no order is changed, rather than writing to only one side.
        if (udGroupMo1 == null || udGroupMo2 == null) {
            return;
        }
        // Both orders are read before any update, so each group receives the other's original
        // value. For example, orders 3 and 5 become 5 and 3.
        Integer order2 = udGroupMo2.get(UdGroupType.GROUP_ORDER);
        Integer order1 = udGroupMo1.get(UdGroupType.GROUP_ORDER);
        moSet.update(udGroupMo1.getKey(), UdGroupType.GROUP_ORDER, order2);
        moSet.update(udGroupMo2.getKey(), UdGroupType.GROUP_ORDER, order1);
    }
}
