/*
 * Hands out long ids from blocks reserved in the database, and asks the database again only when
 * the current block is used up.
 */
package com.brabetor.core.mo.utils.nextid;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.Db;

class NextIdLongProviderDbImpl implements NextIdLongProvider {

	private final Db db;
	private final ObjectType objectType;
	private final long range;
	private long lastNextId;
	private long maxIdReserved;

	public static NextIdLongProvider init(long range, ObjectType objectType, Db db) {
		return new NextIdLongProviderDbImpl(db, objectType, range);
	}

	private NextIdLongProviderDbImpl(Db db, ObjectType objectType, long range) {
		this.lastNextId = -1L;
		this.maxIdReserved = -1L;
		this.db = db;
		this.objectType = objectType;
		this.range = range;
	}

	@Override
	public long nextId() {
		// Both markers start at -1, so the first call reserves. With range 10 and the db returning
		// 100, this call gives 100 and the next nine give 101..109 locally. The 11th call reserves
		// again.
		if (lastNextId >= maxIdReserved) {
			Long nextId = db.getNextIdLong(objectType, range);
			lastNextId = nextId.longValue();
			maxIdReserved = lastNextId + range - 1L;
			return lastNextId;
		} else {
			++lastNextId;
			return lastNextId;
		}
	}

}
