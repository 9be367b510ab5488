/*
 * Pastes or moves typology group objects onto a node of the group tree. Both paste and move take
 * one typology description id from the dragged objects, gather their time periods keyed by
 * typology id through TimeLinesContainer, and pass both to CopyPasteUtils.createTypologyGroup
 * under the group id resolved from the target. A move first deletes the sources with the panel
 * handler's delete functor. isEnabled accepts or rejects a drop by the target's object type,
 * showNotEnabledDialog reuses it to pick a rejection message, and the panel handler refreshes the
 * tree at the target after each change.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.List;
import java.util.Map;

public class TypoGroupPasteFunctor implements PasteFunctor {
	private final MoSet moSet;
	private final PanelHandlerForGroupAction panelHandler;

	public TypoGroupPasteFunctor(MoSet moSet, PanelHandlerForGroupAction panelHandler) {
		this.moSet = moSet;
		this.panelHandler = panelHandler;
	}

	public void paste(List<ManagedObject> typoGroupMos, ManagedObject targetMo, Integer typoDescrIdToSet,
			ReadOnlyMoSet readOnlyMoSet) {
		if (targetMo == null) {
			return;
		}
		// An empty source list gives null here, so the paste stops before anything is created or
		// refreshed.
		Integer typoDescId = getTypoDescId(typoGroupMos);
		if (typoDescId == null) {
			return;
		}
		// Periods are read from readOnlyMoSet, the set the copied objects are looked up in, rather
		// than from the working moSet.
		Map<Integer, TimeLinesContainer> periodsByTypoIds = TimeLinesContainer.getPeriodsByTypoIds(typoGroupMos,
				readOnlyMoSet);
		CopyPasteUtils.createTypologyGroup(typoDescId, getGroupId(targetMo), periodsByTypoIds, moSet);
		panelHandler.updateTree(targetMo);
	}

	public void move(List<ManagedObject> typoGroupMos, ManagedObject targetMo) {
		if (targetMo == null) {
			return;
		}
		// The group id is resolved from the target before any source is deleted below.
		Integer groupId = getGroupId(targetMo);
		Integer typoDescId = getTypoDescId(typoGroupMos);
		if (typoDescId == null) {
			return;
		}
		// In a move the periods come from the working moSet, and they are gathered before the
		// deletion loop while the sources are still present.
		Map<Integer, TimeLinesContainer> periodsByTypoIds = TimeLinesContainer.getPeriodsByTypoIds(typoGroupMos,
				moSet);
		// Each source is deleted before the new typology group is created, so the moved objects
		// are replaced rather than left beside their copy.
		DeleteMoFunctor deleteFunctor = panelHandler.createDeleteFunctor();
		for (ManagedObject typoGroupMo : typoGroupMos) {
			deleteFunctor.accept(typoGroupMo);
		}
		CopyPasteUtils.createTypologyGroup(typoDescId, groupId, periodsByTypoIds, moSet);
		panelHandler.updateTree(targetMo);
	}

	public boolean isEnabled(List<ManagedObject> mos, ManagedObject targetMo) {
		// A null target or a selected root rejects the drop for any dragged objects.
		if (targetMo == null || ClassificationMoUtils.isRootSelected(targetMo, moSet)) {
			return false;
		}
		if (UdGroupType.INSTANCE.equals(targetMo.getObjectType())) {
			// For a group classification target, only the first dragged object's description id is
			// checked. The drop is accepted only when getTypoGroupMosWithDifferentTypoDesc returns
			// an empty list for that id.
			if (ClassificationMoUtils.isGroupClassifType(targetMo, moSet)) {
				if (mos.isEmpty()) {
					return false;
				}
				ManagedObject typoGroupMo = mos.get(0);
				List typoGroupMos = ClassificationMoUtils.getTypoGroupMosWithDifferentTypoDesc(targetMo, moSet,
						typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID));
				return typoGroupMos.isEmpty();
			}
			// Any other group target accepts the drop unless UdSegmentType.isSpecificEmptyGroup
			// holds for it.
			return !UdSegmentType.isSpecificEmptyGroup(targetMo, moSet);
		} else if (TypologyGroupType.INSTANCE.equals(targetMo.getObjectType())) {
			Integer typoDescrId = targetMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);
			// A typology group target with description id 7 accepts sources whose first id is 7
			// and rejects id 5. An empty source list gives null, which is never equal, so the drop
			// is rejected.
			return typoDescrId.equals(getTypoDescId(mos));
		} else if (UdGroupAssocTypoDescrType.INSTANCE.equals(targetMo.getObjectType())) {
			Integer typoDescrId = targetMo.get(UdGroupAssocTypoDescrType.TYPO_DESCR_ID);
			return typoDescrId.equals(getTypoDescId(mos));
		}
		return false;
	}

	public void showNotEnabledDialog(List<ManagedObject> mos, ManagedObject targetMo) {
		if (!isEnabled(mos, targetMo)) {
			// This message condition repeats the group classification branch of isEnabled, so that
			// case gets its own text and every other rejection shares the general one.
			if (targetMo != null && UdGroupType.INSTANCE.equals(targetMo.getObjectType())
					&& ClassificationMoUtils.isGroupClassifType(targetMo, moSet)) {
				MessageDialog.showMessageDialog(panelHandler.getPanel(),
						ATRResource.getString("groupClassifNo.rejectDrop"));
			} else {
				MessageDialog.showMessageDialog(panelHandler.getPanel(),
						ATRResource.getString("unassigned.other.rootGroup.or.differentTypo.rejectDrop"));
			}
		}
	}

	/**
	 * Returns the first value MoUtils.getValues yields for TYPOLOGY_DESCR_ID, or null when it
	 * yields none. Any later sources are assumed to share that id.
	 */
	private Integer getTypoDescId(List<ManagedObject> typoGroupMos) {
		List<Integer> typoDescrIds = MoUtils.getValues(typoGroupMos, TypologyGroupType.TYPOLOGY_DESCR_ID);
		if (!typoDescrIds.isEmpty()) {
			return typoDescrIds.get(0);
		}
		return null;
	}

	/**
	 * Maps each target type to a group id: a group gives its own ID, and a typology group gives
	 * its GROUP_ID. Any other target is read as an association, which matches the three types
	 * isEnabled can accept.
	 */
	private Integer getGroupId(ManagedObject targetMo) {
		if (UdGroupType.INSTANCE.equals(targetMo.getObjectType())) {
			return targetMo.get(UdGroupType.ID);
		} else if (TypologyGroupType.INSTANCE.equals(targetMo.getObjectType())) {
			return targetMo.get(TypologyGroupType.GROUP_ID);
		} else {
			return targetMo.get(UdGroupAssocTypoDescrType.GROUP_ID);
		}
	}
}
