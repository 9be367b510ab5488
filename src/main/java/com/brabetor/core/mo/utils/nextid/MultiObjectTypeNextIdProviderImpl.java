/*
 * Gives int ids per object type by keeping one lazily built provider for each type in a map. The
 * first request for a type builds a MoAccess-backed provider with the shared range and stores it.
 * Later requests for that type reuse it, so each type draws from its own reserved blocks and keeps
 * its own position.
 */
package com.brabetor.core.mo.utils.nextid;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;

import java.util.HashMap;
import java.util.Map;

class MultiObjectTypeNextIdProviderImpl implements MultiObjectTypeNextIdProvider {

	private final Map<ObjectType, NextIdProvider> nextIdProviderByObjectType;
	private final int range;
	private final MoAccess moAccess;

	public static MultiObjectTypeNextIdProvider init(int range, MoAccess moAccess) {
		return new MultiObjectTypeNextIdProviderImpl(range, moAccess);
	}

	private MultiObjectTypeNextIdProviderImpl(int range, MoAccess moAccess) {
		this.nextIdProviderByObjectType = new HashMap<>();
		this.range = range;
		this.moAccess = moAccess;
	}

	@Override
	public int nextId(ObjectType objectType) {
		NextIdProvider nextIdProvider = nextIdProviderByObjectType.get(objectType);
		// A type not seen before gets its provider here, so its first id comes from a fresh
		// reservation through moAccess.
		if (nextIdProvider == null) {
			nextIdProvider = NextIdUtils.getNextIdProvider(range, objectType, moAccess);
			nextIdProviderByObjectType.put(objectType, nextIdProvider);
		}

		return nextIdProvider.nextId();
	}

}
