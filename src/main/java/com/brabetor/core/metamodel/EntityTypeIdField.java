/*
 * Gives the link field holding an entity type id; ID is the KeyInfo for registering it as
 * additional data.
 */
package com.brabetor.core.metamodel;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public interface EntityTypeIdField {
    static final KeyInfo<EntityTypeIdField> ID = TypeKeyInfoGenerator.createKey();

    LinkField getEntityTypeIdField();
}
