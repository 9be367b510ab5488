/*
 * Wraps a locale-aware date combo box as one multi-value slot: the value is its selected date, and
 * the string form is the text its date field shows.
 */
package com.brabetor.gui.mo.filter.multivalue;

import com.brabetor.gui.GUIDateComboBox;

import java.util.Locale;

import javax.swing.JComponent;

class DateEditor implements Editor {
	private final GUIDateComboBox editor;

	DateEditor(int index, Locale locale) {
		editor = new GUIDateComboBox(locale);
		editor.setName("multiValueEditor" + index);
	}

	@Override
	public JComponent getComponent() {
		return editor;
	}

	@Override
	public Object getValue() {
		return editor.getDate();
	}

	@Override
	public String getValueAsString() {
		return editor.getDateText().getText();
	}
}
