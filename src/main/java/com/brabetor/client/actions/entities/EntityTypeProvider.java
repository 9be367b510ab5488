/*
 * Exposes the entity type value and the link field it is read from.
 */
package com.brabetor.client.actions.entities;

import com.brabetor.core.metamodel.fields.LinkField;

public interface EntityTypeProvider {

	public Integer getEntityType();

	public LinkField getEntityTypeField();

}
