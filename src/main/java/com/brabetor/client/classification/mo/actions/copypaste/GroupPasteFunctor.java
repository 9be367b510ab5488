/*
 * Pastes or moves groups beneath a target group in a group tree. Paste gathers each selected
 * group's whole subtree from a copy source, then duplicates every group through one shared
 * DuplicateGroupHandler and memo map. It then recreates hierarchy links among the copies, plus
 * links from the target to the copies of the selected groups. Move relinks each selected group to
 * the target by replacing its hierarchy rows, skipping any group that the target lies beneath.
 * Either way, the panel tree for the target is refreshed afterwards.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.classification.UdGroupChildrenHelper;
import com.brabetor.client.utils.classification.UdGroupChildrenHelperFactory;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupPasteFunctor implements PasteFunctor {

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final PanelHandlerForGroupAction panelHandler;

    GroupPasteFunctor(MoSet moSet, MoAccess moAccess, PanelHandlerForGroupAction panelHandler) {
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.panelHandler = panelHandler;

    }

    @Override
    public void paste(List<ManagedObject> copiedGroupMos, ManagedObject targetMo, Integer typoDescrId, ReadOnlyMoSet readOnlyMoSet) {
        if (targetMo == null) {
            return;
        }
        if (copiedGroupMos.isEmpty()) {
            return;
        }
        // Copies are placed in the target group's segment.
        Integer currentSegmentId = targetMo.get(UdGroupType.UD_SEGMENT_ID);
        // The copy source is built from the selection, the editable set, the supplied read-only
        // set and the target segment, and all reads below go through it.
        ReadOnlyMoSet moSetForCopy = ClassificationMoUtils.getMoSetForCopy(copiedGroupMos, moSet, readOnlyMoSet, moAccess, currentSegmentId);
        // Filled recursively with each group of the selected subtrees mapped to its direct
        // children; leaf groups map to empty lists.
        Map<ManagedObject, List<ManagedObject>> childMosByFatherGroupMo = new HashMap<ManagedObject, List<ManagedObject>>();
        for (ManagedObject copiedGroupMo : copiedGroupMos) {
            loadGroupChilds(copiedGroupMo, childMosByFatherGroupMo, moSetForCopy);
        }

        Map<ManagedObject, ManagedObject> copiedGroupMoByInitialGroupMos = new HashMap<ManagedObject, ManagedObject>();
        // Also fills copiedGroupMoByInitialGroupMos, which is used just below to find the copies
        // of the top-level selected groups.
        Map<ManagedObject, List<ManagedObject>> createdChildMosByFatherGroupMo = duplicateUdGroupMos(childMosByFatherGroupMo, copiedGroupMoByInitialGroupMos,
                currentSegmentId, moSetForCopy);

        List<ManagedObject> duplicatedMos = new ArrayList<ManagedObject>();
        // Copies of the selected groups are gathered in selection order; a selected group with no
        // entry in the map is skipped.
        for (ManagedObject mo : copiedGroupMos) {
            ManagedObject duplicatedMo = copiedGroupMoByInitialGroupMos.get(mo);
            if (duplicatedMo != null) {
                duplicatedMos.add(duplicatedMo);
            }
        }
        // The target is added as one more father whose children are the top-level copies, so
        // createHierarchyMos links them under the target the same way it links inner children to
        // their fathers.
        createdChildMosByFatherGroupMo.put(targetMo, duplicatedMos);
        createHierarchyMos(createdChildMosByFatherGroupMo);
        if (panelHandler != null) {
            panelHandler.updateTree(targetMo);
        }
    }

    @Override
    public void move(List<ManagedObject> groupMos, ManagedObject groupTargetMo) {
        if (groupTargetMo == null) {
            return;
        }
        if (groupMos.isEmpty()) {
            return;
        }
        UdGroupChildrenHelper childrenHelper = UdGroupChildrenHelperFactory.get(moSet);
        for (ManagedObject groupMo : groupMos) {
            // A group is skipped when the target is that group's child or sub-child, because
            // linking a group under its own descendant would form a cycle.
            if (childrenHelper.isAChildOrSubChild(groupTargetMo, groupMo)) {
                continue;
            }
            MoList hierarchyMos = moSet.find(UdHierarchyType.INSTANCE, UdHierarchyType.GROUP_ID, groupMo.get(UdGroupType.ID));
            // A group with no hierarchy rows is left without a link; only groups that had a parent
            // are relinked.
            boolean hadHierarchy = false;
            for (ManagedObject hierarchyMo : hierarchyMos) {
                // All existing hierarchy rows of the group are deleted, so afterwards the target
                // is its only ancestor.
                moSet.delete(hierarchyMo.getKey());
                hadHierarchy = true;
            }
            if (hadHierarchy) {
                Key hierarchyKey = KeyBuilder.init(UdHierarchyType.INSTANCE)
                        .set(UdHierarchyType.ANCESTOR_ID, groupTargetMo.get(UdGroupType.ID))
                        .set(UdHierarchyType.GROUP_ID, groupMo.get(UdGroupType.ID)).getKey();
                moSet.create(hierarchyKey);
            }
        }
        panelHandler.updateTree(groupTargetMo);
    }

    @Override
    public boolean isEnabled(List mos, ManagedObject targetMo) {
        if (targetMo == null) {
            return false;
        }
        if (!UdGroupType.INSTANCE.equals(targetMo.getObjectType())) {
            return false;
        }
        return !UdSegmentType.isSpecificEmptyGroup(targetMo, moSet);
    }

    @Override
    public void showNotEnabledDialog(List<ManagedObject> mos, ManagedObject targetMo) {
        if (!isEnabled(mos, targetMo)) {
            MessageDialog.showMessageDialog(panelHandler.getPanel(), ATRResource.getString("unassigned.or.aggregatedGroup.rejectDrop"));
        }
    }

    private Map<ManagedObject, List<ManagedObject>> duplicateUdGroupMos(Map<ManagedObject, List<ManagedObject>> childMosByFatherGroupMo,
            Map<ManagedObject, ManagedObject> copiedGroupMoByInitialGroupMos, Integer currentSegmentId, ReadOnlyMoSet moSetForCopy) {

        Map<ManagedObject, List<ManagedObject>> createdChildMosByFatherGroupMo = new HashMap<ManagedObject, List<ManagedObject>>();
        // One handler and one map serve the whole paste, with typology copying switched on.
        DuplicateGroupHandler duplicateGroupHandler = new DuplicateGroupHandler(true, moAccess);

        // A group appears both as a key and in its father's child list; the memo map makes both
        // calls return the same copy. For A with child B, the A entry copies A and B, and the B
        // entry reuses B's copy and copies B's children.
        for (Map.Entry<ManagedObject, List<ManagedObject>> entry : childMosByFatherGroupMo.entrySet()) {
            ManagedObject fatherGroupMo = entry.getKey();
            List<ManagedObject> childGroupMos = entry.getValue();
            ManagedObject createdGroupMo = duplicateGroupHandler.duplicateGroupMo(fatherGroupMo, copiedGroupMoByInitialGroupMos, currentSegmentId,
                    moSetForCopy, moSet);
            List<ManagedObject> createdChildMos = new ArrayList<ManagedObject>();
            for (ManagedObject childMo : childGroupMos) {
                ManagedObject createdChildMo = duplicateGroupHandler.duplicateGroupMo(childMo, copiedGroupMoByInitialGroupMos, currentSegmentId, moSetForCopy,
                        moSet);
                createdChildMos.add(createdChildMo);
            }
            // Keyed by the copy of the father, so the hierarchy rows link copies to copies and
            // never to source groups.
            createdChildMosByFatherGroupMo.put(createdGroupMo, createdChildMos);
        }

        return createdChildMosByFatherGroupMo;
    }

    private void createHierarchyMos(Map<ManagedObject, List<ManagedObject>> createdChildMosByFatherGroupMo) {
        for (Map.Entry<ManagedObject, List<ManagedObject>> entry : createdChildMosByFatherGroupMo.entrySet()) {
            ManagedObject fatherGroupMo = entry.getKey();
            List<ManagedObject> childGroupMos = entry.getValue();
            for (ManagedObject childMo : childGroupMos) {
                // One hierarchy row per father and child pair, with the father's id as ancestor.
                moSet.create(KeyBuilder.init(UdHierarchyType.INSTANCE).set(UdHierarchyType.ANCESTOR_ID, fatherGroupMo.get(UdGroupType.ID))
                        .set(UdHierarchyType.GROUP_ID, childMo.get(UdGroupType.ID)).getKey());
            }
        }
    }

    private void loadGroupChilds(ManagedObject groupMo, Map<ManagedObject, List<ManagedObject>> allChildMos, ReadOnlyMoSet readOnlyMoSet) {
        MoList childGroupMos = new MoList();
        // Children are found through hierarchy rows naming this group as ancestor, and each child
        // group is then looked up by its id.
        MoList childHierarchyMos = readOnlyMoSet.find(UdHierarchyType.INSTANCE, UdHierarchyType.ANCESTOR_ID, groupMo.get(UdGroupType.ID));
        for (ManagedObject childHierarchyMo : childHierarchyMos) {
            Key key = KeyBuilder.createSingle(UdGroupType.INSTANCE, childHierarchyMo.get(UdHierarchyType.GROUP_ID));
            ManagedObject childGroupMo = readOnlyMoSet.findMo(key);
            childGroupMos.add(childGroupMo);
        }
        // The entry is stored before recursing, so every group of the subtree, leaves included,
        // becomes a key.
        allChildMos.put(groupMo, childGroupMos);
        for (ManagedObject childMo : childGroupMos) {
            loadGroupChilds(childMo, allChildMos, readOnlyMoSet);
        }

    }

}
