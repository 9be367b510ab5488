/*
 * Rejects only the object whose key equals the excluded object's key and accepts all others. A
 * null argument is not checked before getKey is called on it.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public class ExcludeMoFilter implements MoFilter {
	private final ManagedObject managedObjectToExclude;

	public ExcludeMoFilter(final ManagedObject managedObjectToExclude) {
		this.managedObjectToExclude = managedObjectToExclude;
	}

	@Override
	public boolean accept(final ManagedObject mo) {
		return !managedObjectToExclude.getKey().equals(mo.getKey());
	}
}
