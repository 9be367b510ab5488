/*
 * Pulls, from a row's managed object, the value a column filter compares.
 */
package com.brabetor.gui.mo.table.filter.operations;

import com.brabetor.core.mo.ManagedObject;

public interface TableValueAccessor {
	public Object getValue(ManagedObject column);
}
