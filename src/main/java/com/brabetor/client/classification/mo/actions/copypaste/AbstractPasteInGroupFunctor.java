/*
 * Holds the shared logic for pasting managed objects into a user-defined group. isEnabled accepts
 * a paste only onto a group that is not a specific empty group, and showNotEnabledDialog shows the
 * rejection message in the panel otherwise. createTypologyGroup builds a new group for one
 * typology value under the target. It creates the group through the panel handler, adds a language
 * row with a localized name for each language in the mo set, and then links the group to the
 * value's key ids through CopyPasteUtils. move does nothing at this level. moSet and moAccess are
 * package-private, so code in this package can reach them.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechModuleLangType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractPasteInGroupFunctor implements PasteFunctor {

	final MoSet moSet;
	final MoAccess moAccess;
	private final PanelHandlerForGroupAction panelHandler;
	private final ClassificationDefinition classificationDefinition;

	AbstractPasteInGroupFunctor(MoAccess moAccess,
		MoSet moSet,
		PanelHandlerForGroupAction panelHandler,
		ClassificationDefinition classificationDefinition) {

		this.moAccess = moAccess;
		this.moSet = moSet;
		this.panelHandler = panelHandler;
		this.classificationDefinition = classificationDefinition;

	}

	@Override
	public boolean isEnabled(List mos, ManagedObject targetMo) {

		// The checks run in a fixed order: an empty selection, a null target and a non-group
		// target are each rejected before the empty-group test, which is given a non-null group
		// mo.
		if (mos.isEmpty()) {
			return false;
		}
		if (targetMo == null) {
			return false;
		}
		if (!UdGroupType.INSTANCE.equals(targetMo.getObjectType())) {
			return false;
		}

		// no paste for specific empty group
		return !UdSegmentType.isSpecificEmptyGroup(targetMo, moSet);
	}

	@Override
	public void showNotEnabledDialog(List<ManagedObject> mos, ManagedObject targetMo) {

		// isEnabled is checked again here, so the message appears only when the paste would be
		// refused.
		if (!isEnabled(mos, targetMo)) {

			MessageDialog.showMessageDialog(panelHandler.getPanel(),
				ATRResource.getString("unassigned.or.aggregatedGroup.rejectDrop"));
		}
	}

	@Override
	public void move(List mos, ManagedObject targetMo) {

	}

	void createTypologyGroup(ManagedObject targetMo, Integer typoDescrId, ManagedObject typoValueMo) {

		Field typoKeyField = classificationDefinition.getTypoKeyField(typoDescrId);
		MoStringifier valueStringifier = classificationDefinition.getValueStringifier(typoDescrId);

		// create the group in the target node
		String typoValueName = valueStringifier.toString(typoValueMo, moSet);
		// The new group is named with the descriptor's stringified form of the typology value, and
		// the panel handler places it under targetMo.
		ManagedObject udGroupMo = panelHandler.createUdGroup(targetMo, typoValueName, moSet, moAccess);

		// create the langs
		List<ManagedObject> availableLgMos = moSet.getAll(TechModuleLangType.INSTANCE);
		// Each language found in the mo set gets one UdGroupLg row keyed by the new group's ID and
		// that language's ISO code. Its NAME is then set from getLgValue for the same value key
		// and language.
		for (ManagedObject langMo : availableLgMos) {
			String isocode = langMo.get(TechModuleLangType.LANGUAGE_ISO_CODE);
			ManagedObject groupLgMo = moSet.create(KeyBuilder.init(UdGroupLgType.INSTANCE)
				.set(UdGroupLgType.UD_GROUP_ID, udGroupMo.get(UdGroupType.ID))
				.set(UdGroupLgType.LANGUAGE_ISO_CODE, isocode)
				.getKey());

			// get the name for the lang of the group
			String nameLg = classificationDefinition.getLgValue(typoDescrId, typoValueMo.getKey(), isocode, moSet);
			moSet.update(groupLgMo.getKey(), UdGroupLgType.NAME, nameLg);
		}

		// if needed, get the typo values list
		List<Integer> typoValueIds = new ArrayList<>();
		if (typoKeyField instanceof IntegerField) {
			typoValueIds = MoUtils.getValues(Collections.singletonList(typoValueMo), (IntegerField) typoKeyField);
		} else if (typoKeyField instanceof LinkField) {
			typoValueIds = MoUtils.getValues(Collections.singletonList(typoValueMo), (LinkField) typoKeyField);
		}

		// create the mos for the typologies
		CopyPasteUtils.createTypologyGroup(typoDescrId, udGroupMo.get(UdGroupType.ID), typoValueIds, moSet);
	}
}
