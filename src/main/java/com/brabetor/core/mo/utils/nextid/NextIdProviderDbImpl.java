/*
 * Hands out int ids from blocks reserved through Db, counting inside each block without further
 * database calls.
 */
package com.brabetor.core.mo.utils.nextid;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.Db;

public class NextIdProviderDbImpl implements NextIdProvider {

	private final Db db;
	private final ObjectType objectType;
	private final int range;
	private int lastNextId;
	private int maxIdReserved;

	public static NextIdProvider init(int range, ObjectType objectType, Db db) {
		return new NextIdProviderDbImpl(db, objectType, range);
	}

	private NextIdProviderDbImpl(Db db, ObjectType objectType, int range) {
		this.lastNextId = -1;
		this.maxIdReserved = -1;
		this.db = db;
		this.objectType = objectType;
		this.range = range;
	}

	@Override
	public int nextId() {
		// Both markers start at -1, so the first call reserves. With range 3 and the db returning
		// 40, the ids are 40, 41 and 42, and the fourth call reserves again.
		if (lastNextId >= maxIdReserved) {
			Integer nextId = db.getNextId(objectType, range);
			lastNextId = nextId.intValue();
			maxIdReserved = lastNextId + range - 1;
			return lastNextId;
		} else {
			++lastNextId;
			return lastNextId;
		}
	}

}
