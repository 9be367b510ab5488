/*
 * Pastes or moves a group's typology-description assignments onto a target group. Each selected
 * assignment row supplies a source group id and a description id. The matching typology-group rows
 * are fetched, their periods are collected through TimeLinesContainer, and
 * CopyPasteUtils.createTypologyGroup recreates them under the target group. Paste reads from the
 * supplied read-only set; move reads from the editable set and deletes the source rows there. Both
 * then refresh the panel tree for the target.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.List;
import java.util.Map;

public class GroupAssocPasteFunctor implements PasteFunctor {
    private final MoSet moSet;
    private final PanelHandlerForGroupAction panelHandler;

    public GroupAssocPasteFunctor(MoSet moSet, PanelHandlerForGroupAction panelHandler) {
        this.moSet = moSet;
        this.panelHandler = panelHandler;
    }

    @Override
    public void paste(List<ManagedObject> groupAssocMos, ManagedObject groupTargetMo, Integer typoDescrId, ReadOnlyMoSet readOnlyMoSet) {
        // With no target nothing is created, and the tree is not refreshed.
        if (groupTargetMo == null) {
            return;
        }
        Integer udGroupId = groupTargetMo.get(UdGroupType.ID);
        for (ManagedObject udGroupAssocMo : groupAssocMos) {
            Integer descId = udGroupAssocMo.get(UdGroupAssocTypoDescrType.TYPO_DESCR_ID);
            Integer groupId = udGroupAssocMo.get(UdGroupAssocTypoDescrType.GROUP_ID);
            List<ManagedObject> typoGroupMos = getTypoGroupMos(readOnlyMoSet, groupId, descId);
            // Periods are keyed by typology id and read from the same read-only set as the
            // association rows.
            Map<Integer, TimeLinesContainer> periodsByTypoIds = TimeLinesContainer.getPeriodsByTypoIds(typoGroupMos, readOnlyMoSet);
            // The target group's id replaces the source group id; the description id is kept.
            CopyPasteUtils.createTypologyGroup(descId, udGroupId, periodsByTypoIds, moSet);

        }
        panelHandler.updateTree(groupTargetMo);
    }

    @Override
    public void move(List<ManagedObject> groupAssocMos, ManagedObject groupTargetMo) {
        if (groupTargetMo == null) {
            return;
        }
        Integer groupTargetId = groupTargetMo.get(UdGroupType.ID);
        // One delete functor from the panel handler removes every source row in this move.
        DeleteMoFunctor deleteFunctor = panelHandler.createDeleteFunctor();
        for (ManagedObject groupAssocMo : groupAssocMos) {
            Integer descId = groupAssocMo.get(UdGroupAssocTypoDescrType.TYPO_DESCR_ID);
            Integer groupId = groupAssocMo.get(UdGroupAssocTypoDescrType.GROUP_ID);
            // In a move, the source rows are read from the editable set itself, not from a
            // read-only copy.
            List<ManagedObject> typoGroupMos = getTypoGroupMos(moSet, groupId, descId);
            // Periods are captured from moSet before the source rows are deleted in the loop
            // below.
            Map<Integer, TimeLinesContainer> periodsByTypoIds = TimeLinesContainer.getPeriodsByTypoIds(typoGroupMos, moSet);
            for (ManagedObject typoGroupMo : typoGroupMos) {
                deleteFunctor.accept(typoGroupMo);
            }
            CopyPasteUtils.createTypologyGroup(descId, groupTargetId, periodsByTypoIds, moSet);
        }
        panelHandler.updateTree(groupTargetMo);
    }

    private List<ManagedObject> getTypoGroupMos(ReadOnlyMoSet moSet, Integer groupId, Integer descId) {
        return moSet.getAll(TypologyGroupType.INSTANCE, new AndFilter(new MoFieldFilter(TypologyGroupType.GROUP_ID, groupId),
                new MoFieldFilter(TypologyGroupType.TYPOLOGY_DESCR_ID, descId)));
    }

    @Override
    public boolean isEnabled(List mos, ManagedObject targetMo) {
        // A null target or the root selection is rejected before the type check.
        if (targetMo == null || ClassificationMoUtils.isRootSelected(targetMo, moSet)) {
            return false;
        }
        if (!UdGroupType.INSTANCE.equals(targetMo.getObjectType())) {
            return false;
        }
        // A group target is also rejected when isSpecificEmptyGroup holds for it.
        return !UdSegmentType.isSpecificEmptyGroup(targetMo, moSet);
    }

    @Override
    public void showNotEnabledDialog(List<ManagedObject> mos, ManagedObject targetMo) {
        // The message appears only when isEnabled returns false for the same arguments.
        if (!isEnabled(mos, targetMo)) {
            MessageDialog.showMessageDialog(panelHandler.getPanel(), ATRResource.getString("unassigned.other.or.rootGroup.rejectDrop"));
        }
    }

}
