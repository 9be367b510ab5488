/*
 * Contract for getting int ids, counted separately for each object type.
 */
package com.brabetor.core.mo.utils.nextid;

import com.brabetor.core.metamodel.ObjectType;

public interface MultiObjectTypeNextIdProvider {

	int nextId(ObjectType objectType);

}
