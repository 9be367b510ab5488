/*
 * Adds a per-row action to icon conversion: whether a managed object has one, whether it is
 * enabled and visible, its tooltip, and running it through process.
 */
package com.brabetor.gui.mo.table.renderers;

import com.brabetor.core.mo.ManagedObject;

public interface ActionConverter extends IconConverter {

	void process(ManagedObject value);

	boolean hasAction(ManagedObject value);

	boolean isEnabled(ManagedObject value);

	boolean isVisible(ManagedObject value);

	String getToolTip(ManagedObject value);
}
