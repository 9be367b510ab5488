/*
 * Gives an entity object together with its object type.
 */
package com.brabetor.client.actions;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;

public interface EntityProvider {
   ObjectType getObjectType();

   ManagedObject getEntityMo();
}
