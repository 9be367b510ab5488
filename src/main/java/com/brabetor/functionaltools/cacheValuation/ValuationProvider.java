/*
 * Loads an entity's dated values for a date range into a CacheInitializer.
 */
package com.brabetor.functionaltools.cacheValuation;

import java.util.Date;

public interface ValuationProvider {

    public void fillCache(int entityId, Date beginDate, Date endDate, CacheInitializer initializer);

}
