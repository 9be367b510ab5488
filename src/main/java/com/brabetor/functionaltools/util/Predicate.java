package com.brabetor.functionaltools.util;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

/**
 * Managed object filter written as filterMo, for MoUtils.filter.
 */
public interface Predicate extends MoFilter {

	boolean filterMo(ManagedObject mo);

	@Override
	default boolean accept(ManagedObject mo) {
		return filterMo(mo);
	}
}
