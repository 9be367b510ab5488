/*
 * Service contract for reading managed objects through a cache, either one object by entity id and
 * entity type id or all objects of one object type.
 */
package com.brabetor.functionaltools.util;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.StatelessService;

public interface MoCacheService extends StatelessService<MoCacheService> {

	ManagedObject getFromCache(Integer entityId, Integer entityTypeId);

	ManagedObject findFromCache(Integer entityId, Integer entityTypeId);

	MoList getMosFromCache(ObjectType objectType);

}
