/*
 * Resolves object types by name through the shared instance from get(): the main types repository
 * is tried first, and only an InvalidDataException from it sends the lookup to the extended
 * repository.
 */
package com.brabetor.metamodel;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.ObjectTypeProvider;
import com.brabetor.core.metamodel.ObjectType;

public class BrabetorObjectTypeProvider implements ObjectTypeProvider {

	private static final ObjectTypeProvider INSTANCE = new BrabetorObjectTypeProvider();

	public static ObjectTypeProvider get() {
		return INSTANCE;
	}

	public ObjectType getObjectType(String name) {
		try {
			return BrabetorTypesRepository.get().getObjectType(name);
		} catch (InvalidDataException e) {
			return ExtendedBrabetorTypeRepository.get().getObjectType(name);
		}
	}

}
