package com.brabetor.metamodel.tech.securitygroup;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Allows to know if a user can access a given entity object. No data cached for other users !
 */
public interface SecurityGroupCache {
    /**
     * True when the cached user may access the entity with this id; false when the entity does not
     * exist.
     */
    boolean isAssociated(ObjectType objectType, Integer entityId);
}
