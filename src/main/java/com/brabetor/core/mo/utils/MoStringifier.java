/*
 * Renders a managed object as text; NULL returns an empty string for any input.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.mo.ManagedObject;

@FunctionalInterface
public interface MoStringifier {

  public static final MoStringifier NULL = (mo, moSet) -> "";

  public String toString(ManagedObject mo, ReadOnlyMoSet moSet);
}
