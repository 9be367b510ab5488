/*
 * Write side of a cache, through which a provider stores one dated value.
 */
package com.brabetor.functionaltools.cacheValuation;

import java.util.Date;

public interface CacheInitializer {

    public void addValue(Date date, Double value);
}
