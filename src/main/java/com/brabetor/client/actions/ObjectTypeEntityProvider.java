/*
 * Supplies the entity for a fixed object type as the last managed object selected for that type,
 * read from the selection handler on every call, so the result follows the current selection.
 */
package com.brabetor.client.actions;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;

public class ObjectTypeEntityProvider implements EntityProvider {

	private final MoSelectionHandler selectionHandler;
	private final ObjectType objectType;

	public ObjectTypeEntityProvider(MoSelectionHandler selectionHandler, ObjectType objectType) {
		this.selectionHandler = selectionHandler;
		this.objectType = objectType;
	}

	@Override
	public ManagedObject getEntityMo() {
		return selectionHandler.getLastSelectedMo(objectType);
	}

	@Override
	public ObjectType getObjectType() {
		return objectType;
	}

}
