/*
 * Adapts a combo box of managed objects as one multi-value slot. The value it reports is the
 * selected object's id-field value, not the object itself, while the string form is the combo's
 * displayed text.
 */
package com.brabetor.gui.mo.filter.multivalue;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.combo.JMoComboBox;

import java.util.function.Supplier;

import javax.swing.JComponent;

class LinkEditor implements Editor {
	private final JMoComboBox editor;

	LinkEditor(int index, Supplier<JMoComboBox> editorSupplier) {
		this.editor = editorSupplier.get();
		editor.setName("multiValueEditor" + index);
	}

	@Override
	public JComponent getComponent() {
		return editor;
	}

	@Override
	public Object getValue() {
		ManagedObject selectedMo = (ManagedObject) editor.getSelectedItem();
		if (selectedMo != null) {
			Field keyField = selectedMo.getObjectType().getIdField();
			return selectedMo.get(keyField);
		} else {
			return null;
		}
	}

	@Override
	public String getValueAsString() {
		return editor.getDisplayedText();
	}
}
