package com.brabetor.core.message;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Used to get the object type from an object type name.
 */
public interface ObjectTypeProvider {

    /**
     * Get an object type for a given name.
     *
     * @param name
     *            the name of the object type.
     * @return the object type associated to the name.
     */
    ObjectType getObjectType(String name);

}
