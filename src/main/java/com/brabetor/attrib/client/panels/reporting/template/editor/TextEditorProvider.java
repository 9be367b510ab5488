/*
 * Provides the table cell editor for a template variable's label as a plain text field. getEditor
 * creates the field for the last selected variable and fills it with its current label,
 * getEditorValue returns the typed text, and updateValue writes it back to the set. The field is
 * kept between calls, so getEditor must run before the other methods that use it.
 */
package com.brabetor.attrib.client.panels.reporting.template.editor;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;

/**
 * Custom editor for <code>RepTemplateVariableType#LABEL</code>. This editor simply changes the size of the given text field.
 */
public class TextEditorProvider extends AbstractCellEditorProvider {

	private JMoTextField specificEditor;
	/**
	 * Passed to the editor factory as its read-only flag each time the field is built.
	 */
	private final boolean isRightReadOnly;

	public TextEditorProvider(boolean isRightReadOnly) {
		super();
		this.isRightReadOnly = isRightReadOnly;
	}

	@Override
	public MoStringifier getValueStringifier(MoDescriptionHandler handler) {
		return handler.getStringifier(RepTemplateVariableType.LABEL);
	}

	@Override
	public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler handler) {
		return null; // no specific tooltip
	}

	@Override
	public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
		ManagedObject selectedMo = isolatedSelectionHandler.getLastSelectedMo(RepTemplateVariableType.INSTANCE);
		JMoEditorFactory factory = new JMoEditorFactory(moSet, isolatedSelectionHandler, handler, isRightReadOnly);
		specificEditor = factory.getJMoTextField(RepTemplateVariableType.LABEL, moSet, isolatedSelectionHandler, handler, false);
		// Seeds the field with the stored label, so editing starts from the current value.
		specificEditor.setText(selectedMo.get(RepTemplateVariableType.LABEL));
		specificEditor.setSize(16, 20);
		specificEditor.setOpaque(true);
		specificEditor.setForeground(Color.BLACK);
		specificEditor.addFocusListener(this);
		specificEditor.addActionListener(this);
		specificEditor.setEnabled(true);
		return specificEditor;
	}

	@Override
	public Object getEditorValue() {
		return specificEditor.getText();
	}

	@Override
	public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
		// A null value leaves the label unchanged, while an empty string is still written.
		if (value == null) {
			return; // nothing to do
		}
		moSet.update(currentMo.getKey(), RepTemplateVariableType.LABEL, (String) value);
	}

	@Override
	public void editionStopped(Component editor) {
		// Only hides the field; the text reaches the set through updateValue, not here.
		specificEditor.setVisible(false);
	}

	@Override
	protected JComponent getCurrentEditor() {
		return specificEditor;
	}
}
