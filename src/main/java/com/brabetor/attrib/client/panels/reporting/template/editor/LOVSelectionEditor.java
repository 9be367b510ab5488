/*
 * Provides the table cell editor that picks a template variable's list of values from a combo box.
 * getEditor builds the combo through the editor factory, preselects the list currently linked to
 * the last selected variable and registers this provider for focus and action events;
 * getEditorValue reads the selection back and updateValue writes it into the set. The combo is
 * kept in a field, so getEditor must run before any other method that uses it. On focus loss the
 * chosen list is checked and any problem is shown in a status dialog.
 */
package com.brabetor.attrib.client.panels.reporting.template.editor;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.util.Collections;

import javax.swing.JComponent;

public class LOVSelectionEditor extends AbstractCellEditorProvider {

	/**
	 * Replaced on every getEditor call and null until the first one.
	 */
	private JMoComboBox specificEditor;

	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	/**
	 * The set given at construction; focusLost checks against this set, not the one passed to
	 * getEditor.
	 */
	private final MoSet moSet;
	private final LOVHelper lovHelper;

	public LOVSelectionEditor(MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler, MoSet moSet, LOVHelper lovHelper) {
		super();
		this.descriptionHandler = descriptionHandler;
		this.selectionHandler = selectionHandler;
		this.moSet = moSet;
		this.lovHelper = lovHelper;
	}

	@Override
	public MoStringifier getValueStringifier(MoDescriptionHandler handler) {
		return handler.getStringifier(RepTemplateVariableType.LIST_OF_VALUE_ID);
	}

	@Override
	public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler handler) {
		return null; // no specific tooltip
	}

	@Override
	public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler descriptionHandler) {
		ManagedObject selectedMo = isolatedSelectionHandler.getLastSelectedMo(RepTemplateVariableType.INSTANCE);

		JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

		// Resolves the list currently linked through the variable's list-of-values id, so the
		// combo opens on the existing choice.
		ManagedObject lovMo = MoLinkUtils.findTargetMo(selectedMo, RepTemplateVariableType.LIST_OF_VALUE_ID, moSet);
		specificEditor = (JMoComboBox) factory.getEditor(RepTemplateVariableType.LIST_OF_VALUE_ID);

		specificEditor.setSize(16, 20);
		specificEditor.setOpaque(true);
		specificEditor.setForeground(Color.BLACK);
		specificEditor.setEnabled(true);
		specificEditor.addFocusListener(this);
		specificEditor.addActionListener(this);
		specificEditor.setSelectedItem(lovMo);

		return specificEditor;
	}

	@Override
	public void editionStopped(Component editor) {
		specificEditor.hidePopup();
	}

	@Override
	protected JComponent getCurrentEditor() {
		return specificEditor;
	}

	@Override
	public Object getEditorValue() {
		return specificEditor.getSelectedItem();
	}

	@Override
	public void focusLost(FocusEvent e) {
		super.focusLost(e);
		ManagedObject currentLovMo = (ManagedObject) specificEditor.getSelectedItem();

		ReportMessage reportMessage = lovHelper.checkLov(currentLovMo, RepTemplateVariableType.LIST_OF_VALUE_ID, false, moSet);
		if (reportMessage != null) {
			// The single message is shown in a dialog anchored on the combo; the selection itself
			// is not reverted here.
			JMoStatusTableDialog.init(moSet, Collections.singletonList(reportMessage), descriptionHandler, specificEditor).get().showDialog();
		}
	}

	@Override
	public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
		// A null selection clears the link and skips the default-value step below.
		if (value == null) {
			moSet.update(currentMo.getKey(), RepTemplateVariableType.LIST_OF_VALUE_ID, null);
			return;
		}
		ManagedObject lovMo = (ManagedObject) value;
		moSet.update(currentMo.getKey(), RepTemplateVariableType.LIST_OF_VALUE_ID, lovMo.get(RepListOfValueType.ID));

		// After the new link is stored, a variable whose list takes part in a cascade loses any
		// non-empty default value; an empty or missing default is left as it is.
		if (lovHelper.isInCascadingLov(lovMo) && !StringUtils.isEmptyString(currentMo.get(RepTemplateVariableType.DEFAULT_VALUE))) {
			moSet.update(currentMo.getKey(), RepTemplateVariableType.DEFAULT_VALUE, null);
		}

	}

}
