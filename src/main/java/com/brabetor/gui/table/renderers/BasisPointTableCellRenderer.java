/*
 * Right-aligned table cell renderer that shows values through BasisPointFormat, leaving null or
 * unformattable cells blank.
 */
package com.brabetor.gui.table.renderers;

import com.brabetor.core.util.format.BasisPointFormat;

/**
 * Class BasisPointTableCellRenderer
 * 
 * 
 */
public class BasisPointTableCellRenderer extends AbstractFormatCellRenderer {

	public BasisPointTableCellRenderer() {
		super(new BasisPointFormat());
	}

}
