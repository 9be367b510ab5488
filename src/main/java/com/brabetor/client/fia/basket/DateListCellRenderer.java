package com.brabetor.client.fia.basket;

import com.brabetor.core.util.DateUtils;

import java.awt.Component;
import java.util.Date;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the composition dates of the basket list in the application's date format.
 */
class DateListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof Date) {
			setText(DateUtils.format((Date) value));
		}
		return comp;
	}
}
