/*
 * Pastes typology values into a group by passing each value, with the target and the caller's
 * description id, to the inherited createTypologyGroup.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;

import java.util.List;

public class TypoValuePasteInGroupFunctor extends AbstractPasteInGroupFunctor {
	public TypoValuePasteInGroupFunctor(MoAccess moAccess, MoSet moSet, PanelHandlerForGroupAction panelHandler,
			ClassificationDefinition classificationDefinition) {
		super(moAccess, moSet, panelHandler, classificationDefinition);
	}

	public void paste(List<ManagedObject> typoValueMos, ManagedObject targetMo, Integer typoDescrId,
			ReadOnlyMoSet readOnlyMoSet) {
		// Values are handled one by one in list order. An empty list creates nothing, and no tree
		// refresh happens in this method.
		for (ManagedObject typoValueMo : typoValueMos) {
			createTypologyGroup(targetMo, typoDescrId, typoValueMo);
		}
	}
}
