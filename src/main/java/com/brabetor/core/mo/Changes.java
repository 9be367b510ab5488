/*
 * Read access to the keys of created, updated and deleted objects, per object type.
 */
package com.brabetor.core.mo;

import com.brabetor.core.metamodel.ObjectType;

import java.util.Collection;

public interface Changes {
    Collection<Key> getCreationKeys(ObjectType objectType);

    Collection<Key> getUpdateKeys(ObjectType objectType);

    Collection<Key> getDeleteKeys(ObjectType objectType);
}
