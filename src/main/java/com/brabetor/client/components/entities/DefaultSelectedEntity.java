/*
 * Answers which entity is currently selected by combining the selection mode chosen in a retriever
 * with the last object picked in a selection handler; both are read on every call, so results
 * follow later changes in either.
 */
package com.brabetor.client.components.entities;

import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;

class DefaultSelectedEntity implements SelectedEntity {
	
	private final EntitySelectionModeRetriever entitySelectionModeRetriever;
	private final MoSelectionHandler selectionHandler;
	private final String errorMsgKey;
	
	DefaultSelectedEntity(EntitySelectionModeRetriever entitySelectionModeRetriever,
												MoSelectionHandler selectionHandler) {
		// With this constructor getErrorMessageKey returns null.
		this(entitySelectionModeRetriever, selectionHandler, null);
	}
	
	DefaultSelectedEntity(EntitySelectionModeRetriever entitySelectionModeRetriever,
												MoSelectionHandler selectionHandler, String errorMsgKey) {
		this.entitySelectionModeRetriever = entitySelectionModeRetriever;
		this.selectionHandler = selectionHandler;
		this.errorMsgKey = errorMsgKey;
	}
	
	@Override
	public Integer getEntityId() {
		EntitySelectionMode selectedEntity = entitySelectionModeRetriever.getCurrentSelectionMode();
		// The mode's object type decides which kind of object the handler looks up; when nothing
		// of that type has been selected yet, no id is returned.
		ManagedObject selectedMo = selectionHandler.getLastSelectedMo(selectedEntity.getObjectType());
		if (selectedMo == null) {
			return null;
		}
		// The field holding the id is chosen from the current mode rather than fixed.
		AbstractField<Integer> idField = EntitySelectionModeUtils.getIdField(selectedEntity);
		return selectedMo.get(idField);
	}
	
	@Override
	public int getEntityTypeId() {
		EntitySelectionMode selectedEntity = entitySelectionModeRetriever.getCurrentSelectionMode();
		return selectedEntity.getEntityTypeId();
	}
	
	@Override
	public String getErrorMessageKey() {
		return errorMsgKey;
	}
}
