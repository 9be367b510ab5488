/*
 * Copies user-defined groups into a target group. The source objects are read from a set built by
 * ClassificationMoUtils.getMoSetForCopy for the target's segment. For each source, a
 * DuplicateGroupHandler makes a copy in that segment, a hierarchy record places the copy under the
 * target, and a GroupPasteFunctor pastes the source's contents into the copy.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UdGroupPasteInGroupFunctor extends AbstractPasteInGroupFunctor {
	/**
	 * Fills each new copy with the contents of the source group it was made from.
	 */
	private final GroupPasteFunctor groupPasteFunctor;
	private final PanelHandlerForGroupAction panelHandler;

	public UdGroupPasteInGroupFunctor(MoAccess moAccess, MoSet moSet, PanelHandlerForGroupAction panelHandler,
			ClassificationDefinition classificationDefinition) {
		super(moAccess, moSet, panelHandler, classificationDefinition);
		this.panelHandler = panelHandler;
		this.groupPasteFunctor = new GroupPasteFunctor(moSet, moAccess, null);
	}

	public void paste(List<ManagedObject> groupMos, ManagedObject targetMo, Integer typoDescrId,
			ReadOnlyMoSet readOnlyMoSet) {
		// A target whose segment is external for groups receives nothing and is not refreshed.
		if (UdSegmentType.isSegmentExternalForGroup(targetMo, moSet)) {
			return;
		}
		Integer currentSegmentId = targetMo.get(UdGroupType.UD_SEGMENT_ID);
		ReadOnlyMoSet moSetForCopy = ClassificationMoUtils.getMoSetForCopy(groupMos, moSet, readOnlyMoSet, moAccess,
				currentSegmentId);
		// One handler and one cache serve the whole loop, so a group already duplicated for an
		// earlier source can be looked up in the cache.
		DuplicateGroupHandler duplicateGroupHandler = new DuplicateGroupHandler(false, moAccess);
		ManagedObject copiedUdGroupMo = null;
		Map<ManagedObject, ManagedObject> cacheCopiedGroupMo = new HashMap<ManagedObject, ManagedObject>();
		for (ManagedObject groupMo : groupMos) {
			copiedUdGroupMo = duplicateGroupHandler.duplicateGroupMo(groupMo, cacheCopiedGroupMo, currentSegmentId,
					moSetForCopy, moSet);
			createTargetHierarchy(targetMo, copiedUdGroupMo);
			groupPasteFunctor.paste(Collections.singletonList(groupMo), copiedUdGroupMo, null, moSetForCopy);
		}
		// Only the last copy is refreshed, and the value stays null when groupMos is empty.
		if (copiedUdGroupMo != null) {
			panelHandler.updateTree(copiedUdGroupMo);
		}
	}

	/**
	 * Creates an ancestor link from the target's UdGroupType.ID to the copy's id, so the target
	 * must be a user-defined group.
	 */
	private void createTargetHierarchy(ManagedObject targetMo, ManagedObject copiedUdGroupMo) {
		moSet.create(KeyBuilder.init(UdHierarchyType.INSTANCE)
			.set(UdHierarchyType.ANCESTOR_ID, targetMo.get(UdGroupType.ID))
			.set(UdHierarchyType.GROUP_ID, copiedUdGroupMo.get(UdGroupType.ID)).getKey());
	}
}
