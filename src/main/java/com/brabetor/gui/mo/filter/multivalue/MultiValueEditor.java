package com.brabetor.gui.mo.filter.multivalue;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.combo.JMoComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * User-friendly interface for choosing from a couple of values for particular field or link type.
 */
public class MultiValueEditor {

	private final EditorContainer editorContainer;
	private final JPanel parent;

	private JLabel label;
	private JButton button;
	private ActionListener closingActionListener;

	/**
	 * @param field  specifies the field / link for which the multiple values are to be selected
	 * @param parent reference component for resolving dialog parent
	 */
	public MultiValueEditor(Field field, Locale locale, JPanel parent) {
		this.parent = parent;
		this.editorContainer = new EditorOnFieldContainer(field, locale);
		initMultiValueLabel();
		final String buttonLabel = GUIResource.getGuiString("filter.text.values");
		initMultiButton(this.parent, buttonLabel);
	}

	/**
	 * @param parent reference component for resolving dialog parent
	 */
	public MultiValueEditor(Locale locale, JPanel parent) {
		this.parent = parent;
		this.editorContainer = new EditorContainer(locale);
		initMultiValueLabel();
		String buttonLabel = GUIResource.getGuiString("filter.text.sources");
		initMultiButton(parent, buttonLabel);
	}

	/**
	 * Values fill editors from index 1 up, one per value; the field-less container is assumed
	 * here, since the cast expects combo boxes.
	 */
	public void selectValues(MoList values) {
		int i = 1;
		for (ManagedObject value : values) {
			JMoComboBox comboBox = (JMoComboBox) editorContainer.getEditor(i).getComponent();
			comboBox.setSelectedItem(value);
			i++;
		}

		// Blue marks that at least one editor holds a value, black that none does.
		button.setForeground(editorContainer.hasValues() ? Color.BLUE : Color.BLACK);
		label.setText(editorContainer.getLabel());
	}

	private void initMultiButton(Component parent, String buttonLabel) {
		button = new JButton(buttonLabel);
		button.addActionListener(e -> {
			// A new dialog is built on each click, but it reuses the container's editors, so
			// earlier choices are kept.
			ListOfValuesDialog dialog = new ListOfValuesDialog(editorContainer, parent);
			// Registers the listener last set by addClosingActionListener; a listener set after
			// the dialog opens is not used for that opening.
			dialog.addActionListener(closingActionListener);
			// The dialog is modal, so this call returns only after it closes; the colour and label
			// below then show the latest choices.
			dialog.setVisible(true);
			button.setForeground(editorContainer.hasValues() ? Color.BLUE : Color.BLACK);
			label.setText(editorContainer.getLabel());
		});
		// The button and label start hidden; the code that places them decides when they are
		// shown.
		button.setVisible(false);
		button.setName("multiValueEditorButton");
	}

	/**
	 * @param closingActionListener listener executed after closing {@link ListOfValuesDialog} (after pressing OK).
	 */
	public void addClosingActionListener(ActionListener closingActionListener) {
		// Only one listener is kept; each call replaces the previous one.
		this.closingActionListener = closingActionListener;
	}

	private void initMultiValueLabel() {
		label = new JLabel();
		label.setVisible(false);
		label.setName("multiValueEditorLabel");
	}

	/**
	 * @param editorSupplier supplier for new editor instance creating, used when creating new editor
	 */
	public MultiValueEditor withEditorSupplier(Supplier<JMoComboBox> editorSupplier) {
		// Must be called before the first editor is created for a link field or in the field-less
		// case.
		editorContainer.withEditorSupplier(editorSupplier);
		return this;
	}

	public JLabel getLabel() {
		return label;
	}

	public JButton getButton() {
		return button;
	}

	/**
	 * @return a list of values which were chosen by the user
	 */
	public List<Object> getValues() {
		return editorContainer.getValues();
	}
}
