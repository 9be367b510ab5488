/*
 * Declares a closable, stateless service that returns a cached MoList for a key pairing an Integer
 * with a Date, using the supplied loader to produce missing values.
 */
package com.brabetor.functionaltools.index.weightings.cache;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.CloseableService;
import com.brabetor.core.services.StatelessService;
import com.brabetor.core.util.KeyPair;

import java.util.Date;

public interface IndexWeightingsCacheService
		extends StatelessService<IndexWeightingsCacheService>, CloseableService {
	MoList getCachedIndexWeight(KeyPair<Integer, Date> key, SizeBoundedCache.Loader<KeyPair<Integer, Date>, MoList> loader);
}
