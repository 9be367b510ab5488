/*
 * Static helpers that delete classification structures from a MoSet: a whole classification, a
 * group with its subtree, or a single tree element. Group deletion recurses through
 * UdHierarchyType rows, so children are removed before their parent, and the UD group selection is
 * cleared afterwards. Removal goes through a DeleteMoFunctor, and DefaultDeleteMoFunctor ignores
 * null MOs and MOs already gone, so reaching the same MO twice does no harm. deleteSelectedMos
 * sends each selected MO to the matching path, and a group whose id equals the segment id triggers
 * a confirmed delete of the whole classification.
 */
package com.brabetor.client.classification.mo.actions.delete;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DeletionActions {

    /**
     * The classification id also serves as the root group id. All groups are deleted first, and
     * the segment with that id is deleted last.
     */
    public static void deleteClassification(Integer classificationId, MoSet moSet, MoSelectionHandler selectionHandler, JPanel parentPanel) {
        int confirmation = JOptionPane.showConfirmDialog(parentPanel, ATRResource.getString("deleteClassification.confirmation"),
                ATRResource.getString("Confirmation"), JOptionPane.YES_NO_OPTION);

        if (!(JOptionPane.YES_OPTION == confirmation)) {
            return;
        }

        DeleteMoFunctor defaultDeleteMoFunctor = new DefaultDeleteMoFunctor(moSet);
        deleteUdGroup(classificationId, moSet, selectionHandler, defaultDeleteMoFunctor);
        deleteUdSegment(classificationId, moSet, selectionHandler, defaultDeleteMoFunctor);
    }

    /**
     * Same order as the confirmed variant, but with no dialog.
     */
    public static void deleteClassification(Integer classificationId, MoSet moSet, MoSelectionHandler selectionHandler) {
        DeleteMoFunctor defaultDeleteMoFunctor = new DefaultDeleteMoFunctor(moSet);
        deleteUdGroup(classificationId, moSet, selectionHandler, defaultDeleteMoFunctor);
        deleteUdSegment(classificationId, moSet, selectionHandler, defaultDeleteMoFunctor);
    }

    /**
     * For an association, the typology-group MOs with the same group and description are removed
     * before the association itself. findMo may yield null, which the default functor ignores.
     */
    private static void deleteElement(Key elementMoKey, MoSet moSet, DeleteMoFunctor deleteMoFunctor) {

        if (UdGroupAssocTypoDescrType.INSTANCE.equals(elementMoKey.getObjectType())) {
            Integer udGroupId = elementMoKey.getValue(UdGroupAssocTypoDescrType.GROUP_ID);
            Integer typoDescrId = elementMoKey.getValue(UdGroupAssocTypoDescrType.TYPO_DESCR_ID);

            List<ManagedObject> typoValueMos = moSet.getAll(TypologyGroupType.INSTANCE, new AndFilter(new MoFieldFilter(TypologyGroupType.GROUP_ID, udGroupId),
                    new MoFieldFilter(TypologyGroupType.TYPOLOGY_DESCR_ID, typoDescrId)));
            for (ManagedObject typoValueMo : typoValueMos) {
                deleteMoFunctor.accept(typoValueMo);
            }
        }
        deleteMoFunctor.accept(moSet.findMo(elementMoKey));
    }

    private static void deleteUdGroup(Integer groupId, MoSet moSet, MoSelectionHandler selectionHandler, DeleteMoFunctor deleteMoFunctor) {

        final List<ManagedObject> hierarchyMos = getHierarchyMos(groupId, moSet);

        // child groups are deleted before their parent group
        for (ManagedObject udHierarchyMo : hierarchyMos) {
            final Integer childGroupId = udHierarchyMo.get(UdHierarchyType.GROUP_ID);
            // Only recurses when the child group still exists, so hierarchy rows whose group is
            // already gone are skipped.
            ManagedObject childGroupMo = moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, childGroupId));
            if (null != childGroupMo) {
                deleteUdGroup(childGroupId, moSet, selectionHandler, deleteMoFunctor);
            }
        }

        final Key udGroupKey = KeyBuilder.createSingle(UdGroupType.INSTANCE, groupId);
        ManagedObject udGroupMo = moSet.findMo(udGroupKey);
        if (null != udGroupMo) {
            deleteMoFunctor.accept(udGroupMo);
        }

        // Runs at every level of the recursion and clears the whole UD group selection, not just
        // the deleted group.
        if (selectionHandler.getLastSelectedMo(UdGroupType.INSTANCE) != null) {
            selectionHandler.clearSelection(UdGroupType.INSTANCE);
        }
    }

    private static List<ManagedObject> getHierarchyMos(Integer groupId, MoSet moSet) {

        // A null group id matches no row, so the list is empty and the recursion stops.
        return moSet.getAll(UdHierarchyType.INSTANCE, hierarchyMo -> groupId != null && groupId.equals(hierarchyMo.get(UdHierarchyType.ANCESTOR_ID)));
    }

    private static void deleteUdSegment(Integer classificationId, MoSet moSet, MoSelectionHandler selectionHandler, DeleteMoFunctor deleteMoFunctor) {
        final Key udSegmentKey = KeyBuilder.createSingle(UdSegmentType.INSTANCE, classificationId);
        deleteMoFunctor.accept(moSet.findMo(udSegmentKey));

        if (selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE) != null) {
            selectionHandler.clearSelection(UdSegmentType.INSTANCE);
        }
    }

    /**
     * With segment id 5, selecting group 5 opens the confirmation and deletes the whole
     * classification using a fresh DefaultDeleteMoFunctor rather than the one passed in. Selecting
     * group 7 deletes that group's subtree with the given functor.
     */
    static void deleteSelectedMos(List<ManagedObject> selectedMosInTree, MoSelectionHandler selectionHandler, MoSet moSet,
            final DeleteMoFunctor deleteMoFunctor, Integer segmentId, JPanel parentPanel) {

        for (ManagedObject selectedMoInTree : selectedMosInTree) {
            final Key key = selectedMoInTree.getKey();

            // An MO with any null key field is skipped entirely.
            if (hasNullValueInKey(selectedMoInTree)) {
                continue;
            }
            if (UdGroupType.INSTANCE.equals(selectedMoInTree.getObjectType())) {
                if (selectedMoInTree.get(UdGroupType.ID).equals(segmentId)) {
                    deleteClassification(segmentId, moSet, selectionHandler, parentPanel);
                    continue;
                }
                deleteUdGroup(selectedMoInTree.get(UdGroupType.ID), moSet, selectionHandler, deleteMoFunctor);
            } else {
                deleteElement(key, moSet, deleteMoFunctor);
            }
        }
    }

    /**
     * Returns true at the first null key field; a type with no key fields yields false.
     */
    private static boolean hasNullValueInKey(ManagedObject mo) {
        List<Field> keyFields = mo.getObjectType().getKeyFields();
        for (Field field : keyFields) {
            if (mo.get(field) == null) {
                return true;
            }
        }
        return false;
    }

    static class DefaultDeleteMoFunctor extends DeleteMoFunctor {

        private final MoSet moSet;

        DefaultDeleteMoFunctor(MoSet moSet) {
            super(moSet);
            this.moSet = moSet;
        }

        @Override
        public void accept(ManagedObject mo) {
            if (null == mo) {
                return;
            }
            // The existence check turns a repeated accept on the same MO into a no-op.
            if (null != moSet.findMo(mo.getKey())) {
                moSet.delete(mo.getKey());
            }
        }
    }
}
