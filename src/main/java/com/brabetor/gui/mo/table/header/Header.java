/*
 * Describes what a table column header exposes: its filter flags and filter application, an
 * optional header check box with its icon, a popup menu, a tooltip, colours, and mouse hover
 * state.
 */
package com.brabetor.gui.mo.table.header;

import com.brabetor.core.mo.utils.MoFilter;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public interface Header {
	public boolean isColumnFilterable();

	public boolean isFilterEnabled();

	public void applyFilter(MoFilter filter);

	boolean isColumnWithCheckableHeader();

	boolean isChecked();

	void checkBoxClicked();

	ImageIcon getCheckBoxIcon(boolean isSelected);

	public JPopupMenu getHeaderMenu();

	public String getHeaderToolTip();

	public Color getForegroundHeaderColor();

	public Color getBackgroundHeaderColor();

	public boolean isMouseInHeader();

}
