/*
 * Pastes typology objects onto a group tree node by reading their key values and creating typology
 * groups from them. For a plain group target, the caller's description id picks the key field. For
 * a group-description association target, the association's own id picks it. isEnabled gates drops
 * by target type, and showNotEnabledDialog chooses its rejection message from the same checks. The
 * panel handler refreshes the tree at the target after a paste.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

import java.util.List;

public class TypologyPasteFunctor implements PasteFunctor {
	private final MoSet moSet;
	/**
	 * The value type that an association target's description must map to before isEnabled accepts
	 * the drop.
	 */
	private final ObjectType typoType;
	private final PanelHandlerForGroupAction panelHandler;
	private final ClassificationDefinition classificationDefinition;

	public TypologyPasteFunctor(MoSet moSet, ObjectType typoType, PanelHandlerForGroupAction panelHandler,
			ClassificationDefinition classificationDefinition) {
		this.moSet = moSet;
		this.typoType = typoType;
		this.panelHandler = panelHandler;
		this.classificationDefinition = classificationDefinition;
	}

	public void paste(List<ManagedObject> typoMos, ManagedObject targetMo, Integer typoDescrIdCopy,
			ReadOnlyMoSet readOnlyMoSet) {
		if (targetMo == null) {
			return;
		}
		if (UdGroupType.INSTANCE.equals(targetMo.getObjectType())) {
			Integer groupId = targetMo.get(UdGroupType.ID);
			// The key field depends on the description id, and the values the sources hold in that
			// field become the typology ids of the new group.
			Field typoKeyField = classificationDefinition.getTypoKeyField(typoDescrIdCopy);
			List typoIds = MoUtils.getValues(typoMos, typoKeyField);
			CopyPasteUtils.createTypologyGroup(typoDescrIdCopy, groupId, typoIds, moSet);
		}
		if (UdGroupAssocTypoDescrType.INSTANCE.equals(targetMo.getObjectType())) {
			Integer groupId = targetMo.get(UdGroupAssocTypoDescrType.GROUP_ID);
			// For an association target the description id comes from the association itself, not
			// from typoDescrIdCopy.
			Integer typoDescrId = targetMo.get(UdGroupAssocTypoDescrType.TYPO_DESCR_ID);
			Field typoKeyField = classificationDefinition.getTypoKeyField(typoDescrId);
			List typoIds = MoUtils.getValues(typoMos, typoKeyField);
			CopyPasteUtils.createTypologyGroup(typoDescrId, groupId, typoIds, moSet);
		}
		// The refresh runs for any non-null target, even one that matched neither branch above.
		panelHandler.updateTree(targetMo);
	}

	public void move(List mos, ManagedObject targetMo) {

	}

	public boolean isEnabled(List mos, ManagedObject targetMo) {
		if (targetMo == null || ClassificationMoUtils.isRootSelected(targetMo, moSet)) {
			return false;
		}
		if (UdGroupType.INSTANCE.equals(targetMo.getObjectType())) {
			// A group whose segment is external for it never accepts typology objects.
			if (UdSegmentType.isSegmentExternalForGroup(targetMo, moSet)) {
				return false;
			}
			if (ClassificationMoUtils.isGroupClassifType(targetMo, moSet)) {
				if (mos.isEmpty()) {
					return false;
				}
				ManagedObject valueMo = (ManagedObject) mos.get(0);
				// The description id is derived from the first dragged value through
				// TSegmentTypeType.GROUP_ID. It is then checked against the group's existing
				// typology groups in the same way as for typology group drops.
				Integer typoDescrId = classificationDefinition.getTypoDescrId(valueMo, TSegmentTypeType.GROUP_ID);
				List typoGroupMos = ClassificationMoUtils.getTypoGroupMosWithDifferentTypoDesc(targetMo, moSet,
						typoDescrId);
				return typoGroupMos.isEmpty();
			}
			return !UdSegmentType.isSpecificEmptyGroup(targetMo, moSet);
		} else if (UdGroupAssocTypoDescrType.INSTANCE.equals(targetMo.getObjectType())) {
			Integer typoDescrId = targetMo.get(UdGroupAssocTypoDescrType.TYPO_DESCR_ID);
			// An association accepts the drop only when its description's value type equals this
			// functor's typoType.
			return typoType.equals(classificationDefinition.getValueType(typoDescrId));
		} else if (TypologyGroupType.INSTANCE.equals(targetMo.getObjectType())) {
			return false;
		}
		return false;
	}

	public void showNotEnabledDialog(List<ManagedObject> mos, ManagedObject targetMo) {
		if (!isEnabled(mos, targetMo)) {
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
}
