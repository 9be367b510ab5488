package com.brabetor.client.components.entities;

public interface SelectedEntity {

	/**
	 * @return null if selection mode is ALL
	 */
	Integer getEntityId();

	/**
	 * Primitive, so a type id is always present even when the entity id is null.
	 */
	int getEntityTypeId();
	
	String getErrorMessageKey();
}
