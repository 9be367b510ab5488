/*
 * Supplies a sort key for a managed object, given a read-only object set and a description
 * handler.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.mo.ManagedObject;

public interface MoComparableProvider {

	Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler);

}
