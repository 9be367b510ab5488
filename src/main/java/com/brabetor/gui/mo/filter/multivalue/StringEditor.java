/*
 * Wraps a plain text field as one multi-value slot.
 */
package com.brabetor.gui.mo.filter.multivalue;

import com.brabetor.core.util.StringUtils;

import javax.swing.JComponent;
import javax.swing.JTextField;

class StringEditor implements Editor {
	private final JTextField editor;

	StringEditor(int index) {
		editor = new JTextField();
		editor.setName("multiValueEditor" + index);
	}

	@Override
	public JComponent getComponent() {
		return editor;
	}

	@Override
	public Object getValue() {
		String text = editor.getText();
		// Text that isEmptyString accepts becomes null, so that slot is skipped by the container's
		// values and label.
		return StringUtils.isEmptyString(text) ? null : text;
	}

	@Override
	public String getValueAsString() {
		return editor.getText();
	}
}
