/*
 * Describes the types a duplicate action needs: the displayed type, an optional dependent link
 * field, and the type that issues new ids.
 */
package com.brabetor.client.checks.instrument.settings.actions;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;

public interface ActionObjectTypeProvider {
    ObjectType getGraphicalObjectType();
    LinkField getDependantGraphicalLinkField();
    ObjectType getDatabaseObjectType();
}
