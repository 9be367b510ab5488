/*
 * Service handing out index quote caches, keyed by index id, over a requested date range.
 */
package com.brabetor.functionaltools.cacheValuation;

import com.brabetor.core.services.StatelessService;

import java.util.Date;

public interface IndexValuationService extends StatelessService<IndexValuationService> {

	public Cache getCache(int indexId, Date beginDate, Date endDate);


}
