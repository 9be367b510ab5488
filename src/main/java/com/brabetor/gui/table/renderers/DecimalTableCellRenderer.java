/*
 * Right-aligned table cell renderer that formats values with the core DecimalFormat, blank for
 * null or unformattable values.
 */
package com.brabetor.gui.table.renderers;

import com.brabetor.core.util.format.DecimalFormat;

/**
 * Class DecimalTableCellRenderer
 * 
 * 
 */
public class DecimalTableCellRenderer extends AbstractFormatCellRenderer {

	public DecimalTableCellRenderer() {
		super(new DecimalFormat());
	}

}
