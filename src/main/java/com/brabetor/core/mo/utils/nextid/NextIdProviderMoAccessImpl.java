/*
 * Hands out int ids from blocks reserved through MoAccess, counting locally inside each block. The
 * first reservation may have its own size, firstRangeId, and later ones use range. The isFirst
 * flag picks which size applies, and it flips once the first block's end has been computed.
 */
package com.brabetor.core.mo.utils.nextid;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;

class NextIdProviderMoAccessImpl implements NextIdProvider {

	private final MoAccess moAccess;
	private final ObjectType objectType;
	private final int range;
	private final int firstRangeId;
	private int lastNextId;
	private int maxIdReserved;
	private boolean isFirst;

	public static NextIdProvider init(int range, ObjectType objectType, MoAccess moAccess) {
		// The range is clamped so that every block holds at least one id. This variant also uses
		// range as the size of the first block.
		range = Math.max(1, range);
		return new NextIdProviderMoAccessImpl(moAccess, objectType, range, range);
	}

	/**
	 * Unlike the three-argument init, neither value is clamped here.
	 */
	public static NextIdProvider init(int range, int firstRangeId, ObjectType objectType, MoAccess moAccess) {
		return new NextIdProviderMoAccessImpl(moAccess, objectType, range, firstRangeId);
	}

	private NextIdProviderMoAccessImpl(MoAccess moAccess, ObjectType objectType, int range, int firstRangeId) {
		this.lastNextId = -1;
		this.maxIdReserved = -1;
		this.isFirst = true;
		this.moAccess = moAccess;
		this.objectType = objectType;
		this.range = range;
		this.firstRangeId = firstRangeId;
	}

	@Override
	public int nextId() {
		if (lastNextId >= maxIdReserved) {
			Integer nextId = getNextId();
			lastNextId = nextId.intValue();

			// This must follow getNextId, because it clears isFirst. With firstRangeId 5, range 20
			// and MoAccess returning 1 and then 6, the ids are 1..5 and then 6..25.
			maxIdReserved = getMaxIdReserved();
			return lastNextId;
		} else {
			++lastNextId;
			return lastNextId;
		}
	}

	/**
	 * The first time, firstRangeId is used as the size of the reserved range
	 * instead of range.
	 */
	private int getMaxIdReserved() {
		if (isFirst) {
			isFirst = false;
			return (lastNextId + firstRangeId) - 1;
		} else {
			return (lastNextId + range) - 1;
		}
	}

	/**
	 * The first time, firstRangeId is used as the size of the requested range
	 * instead of range.
	 */
	private Integer getNextId() {
		if (isFirst) {
			return moAccess.getNextId(objectType, firstRangeId);
		} else {
			return moAccess.getNextId(objectType, range);
		}
	}

}
