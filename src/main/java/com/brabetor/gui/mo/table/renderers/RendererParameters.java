/*
 * Chooses a Style for each row's managed object. NULL gives Style.NULL for every row.
 */
package com.brabetor.gui.mo.table.renderers;

import com.brabetor.core.mo.ManagedObject;

public interface RendererParameters {
	RendererParameters NULL = (mo) -> {
		return Style.NULL;
	};

	Style getStyle(ManagedObject mo);
}
