/*
 * Pastes copied typology descriptions into a target group by creating one typology group for every
 * value of each description. It reads the values through a category loader and hands each one to
 * the inherited group creation.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.segmentation.CategoryLoader;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

import java.util.List;

public class TypoDescrPasteInGroupFunctor extends AbstractPasteInGroupFunctor {
	
	public TypoDescrPasteInGroupFunctor(MoAccess moAccess, MoSet moSet,
			PanelHandlerForGroupAction panelHandler, ClassificationDefinition classificationDefinition) {
		super(moAccess, moSet, panelHandler, classificationDefinition);
	}

	@Override
	public void paste(List<ManagedObject> typoDescMos, ManagedObject targetMo, 
			Integer typoDescrIdCopy, ReadOnlyMoSet readOnlyMoSet) {
		// The copy id and read-only set arguments are not used; each copied description's own id
		// drives the loop.
		List<Integer> typoDescIds=MoUtils.getValues(typoDescMos, TypologyDescriptionType.TYPOLOGY_DESCR_ID);
		// One loader serves all descriptions. It is built on this functor's object set and access,
		// with false passed as its third argument.
		CategoryLoader categoryLoader=CategoryLoader.initialise(this.moSet, this.moAccess, false);
		for(Integer typoDescrId:typoDescIds){
			List<ManagedObject> typoValueMos=categoryLoader.loadValues(typoDescrId).getLoadedValuesMos();
			for(ManagedObject typoValueMo:typoValueMos){
				createTypologyGroup(targetMo, typoDescrId, typoValueMo);				
			}
			// Reset after each description so the next loadValues call starts from an empty
			// loader.
			categoryLoader.clearLoader();
		}
	}
}
