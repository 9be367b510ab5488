/*
 * Service handing out benchmark value caches, keyed by benchmark id and covering a requested date
 * range.
 */
package com.brabetor.functionaltools.cacheValuation;

import com.brabetor.core.services.StatelessService;

import java.util.Date;

public interface BenchmarkValuationService extends StatelessService<BenchmarkValuationService> {

	public Cache getCache(int benchId, Date beginDate, Date endDate);


}
