/*
 * Right-aligned table cell renderer that formats values with PercentFormat, blank for null or
 * unformattable values.
 */
package com.brabetor.gui.table.renderers;

import com.brabetor.core.util.format.PercentFormat;

/**
 * Class PercentTableCellRenderer
 * 
 * 
 */
public class PercentTableCellRenderer extends AbstractFormatCellRenderer {

	public PercentTableCellRenderer() {
		super(new PercentFormat());
	}

}
