/*
 * Reads the whole DTime table once, in the constructor, into two sorted sets. One holds every date
 * id; the other holds only the ids flagged as the last day of their month. Both range methods then
 * answer from these sets without touching the database again, so rows added later are not seen by
 * this instance.
 */
package com.brabetor.functionaltools.dates;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.misc.DTimeType;

import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class DTimeManagerImpl implements DTimeManager {

	private final TreeSet<Date> cache = new TreeSet<>();
	private final TreeSet<Date> cacheEndOfMonth = new TreeSet<>();

	public DTimeManagerImpl(Db db) {
		final MoList managedObjects = db.getQueryBuilder(DTimeType.INSTANCE).select(DTimeType.ID)
				.select(DTimeType.LAST_DAY_IN_MONTH_YN).getQuery().executeAsMoList();

		cache.addAll(managedObjects.getUniqueValues(DTimeType.ID));
		for (ManagedObject managedObject:managedObjects) {
			// A null flag counts as false, so that date goes only into the full set.
			if (Boolean.TRUE.equals(managedObject.get(DTimeType.LAST_DAY_IN_MONTH_YN))) {
				cacheEndOfMonth.add(managedObject.get(DTimeType.ID));
			}
		}
	}

	@Override
	public Set<Date> getAll(Date beginDate, Date endDate) {
		// Returns a live view of the cache that includes both ends. A begin after the end, or a
		// null bound, makes TreeSet.subSet throw instead of returning an empty set.
		return cache.subSet(beginDate, true, endDate, true);
	}

	@Override
	public Set<Date> getAllEndOfMonth(Date firstDate, Date lastDate) {
		return cacheEndOfMonth.subSet(firstDate, true, lastDate, true);
	}

}
