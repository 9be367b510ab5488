/*
 * Accepts an object only when every wrapped filter accepts it, and stops at the first refusal;
 * with no filters it accepts everything.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public class AndFilter implements MoFilter {
	private final MoFilter[] filters;

	public AndFilter(final MoFilter... filters) {
		this.filters = filters;
	}

	@Override
	public boolean accept(final ManagedObject mo) {
		for (final MoFilter filter : filters) {
			if (!filter.accept(mo))
				return false;
		}
		return true;
	}
}
