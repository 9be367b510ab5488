/*
 * Supplies SelectedEntity instances, each built as a DefaultSelectedEntity from a selection mode
 * retriever and a selection handler; the three-argument overload also passes an error message key
 * and returns the concrete type.
 */
package com.brabetor.client.components.entities;

import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.gui.mo.model.MoSelectionHandler;

public class SelectedEntityFactory {

	public static SelectedEntity createSelectedEntity(EntitySelectionModeRetriever entitySelectionModeRetriever, MoSelectionHandler selectionHandler) {
		return new DefaultSelectedEntity(entitySelectionModeRetriever, selectionHandler);
	}
	
	public static DefaultSelectedEntity createSelectedEntity(EntitySelectionModeRetriever entitySelectionModeRetriever, 
			MoSelectionHandler selectionHandler, String errorMsgKey) {
		return new DefaultSelectedEntity(entitySelectionModeRetriever, selectionHandler, errorMsgKey);
	}
}
