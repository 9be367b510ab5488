/*
 * Edits a template variable's prompt type through a combo box and keeps the variable's field type
 * in line with the choice. getEditor builds a fresh combo listing all prompt types and stores it
 * in a field that editionStopped, getCurrentEditor and getEditorValue then read, so getEditor must
 * run before any of them. updateValue first writes the chosen prompt type id and then passes that
 * id to a TPromptTypeType visitor. Most visitor callbacks overwrite the field type, while the path
 * and other cases leave it as it was.
 */
package com.brabetor.attrib.client.panels.reporting.template.editor;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;

/**
 * Cell editor for a template variable's prompt type; choosing a prompt type also sets the
 * variable's field type.
 */
public class PromptTypeEditor extends AbstractCellEditorProvider {

	/**
	 * Holds the combo from the latest getEditor call and stays null until the first one, so the
	 * methods that read it would fail if called earlier.
	 */
	private JMoComboBox specificEditor;

	@Override
	public MoStringifier getValueStringifier(MoDescriptionHandler handler) {
		return handler.getStringifier(RepTemplateVariableType.PROMPT_TYPE_ID);
	}

	@Override
	public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler handler) {
		return null; // prompt type has no specific tooltip
	}

	@Override
	public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
		// All prompt types are listed, with null allowed only if the field allows it.
		JMoEditorFactory factory = new JMoEditorFactory(moSet, isolatedSelectionHandler, handler, false);

		// Whether null is allowed comes from the field's own description, and MoFilter.ALL lets
		// every prompt type through, unlike the filtered field type combo.
		specificEditor = (JMoComboBox) factory.getEditor(RepTemplateVariableType.PROMPT_TYPE_ID,
				RepTemplateVariableType.PROMPT_TYPE_ID.isNullAllowed(), MoFilter.ALL);
		specificEditor.setSize(16, 20);
		specificEditor.setOpaque(true);
		specificEditor.setForeground(Color.BLACK);
		specificEditor.setEnabled(true);

		// The provider itself listens to the combo, so its inherited focus and action handlers
		// receive the combo's events.
		specificEditor.addFocusListener(this);
		specificEditor.addActionListener(this);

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
		// Gives the selected prompt type object or null; updateValue casts any non-null value to
		// ManagedObject, so nothing else may reach it.
		return specificEditor.getSelectedItem();
	}

	/**
	 * moSet is final and currentMo is never reassigned because the anonymous visitor below reads
	 * both.
	 */
	@Override
	public void updateValue(final MoSet moSet, ManagedObject currentMo, Object value) {
		// Unlike the list editor, a null selection leaves the stored prompt type as it is.
		if (value == null) {
			return; // no prompt type selected, so nothing is updated
		}

		ManagedObject promptTypeMo = (ManagedObject) value;
		// This one id is both stored on the variable and used to pick the visitor callback below.
		final Integer promptTypeId = promptTypeMo.get(TPromptTypeType.ID);

		// we update the prompt type value
		moSet.update(currentMo.getKey(), RepTemplateVariableType.PROMPT_TYPE_ID, promptTypeId);

		// Each prompt type forces a field type: 9 for text-like prompts, 7 for dates, 2 for the
		// task execution id.
		TPromptTypeType.visit(promptTypeId, new TPromptTypeType.Visitor() {
			// The prompt type is already stored when a callback runs, so both fields change within
			// one updateValue call; for example, choosing a production date prompt stores its id
			// and then field type 7.
			@Override
			public void visitPortfolio() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9); // STRING
			}

			@Override
			public void visitCurrency() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9); // STRING
			}

			@Override
			public void visitProductionDate() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 7); // DATE
			}

			@Override
			public void visitBeginDate() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 7); // DATE
			}

			@Override
			public void visitLanguage() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9); // STRING			
			}

			@Override
			public void visitPeriod() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9); // STRING
			}

			@Override
			public void visitConfiguration() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9); // STRING
			}

			@Override
			public void visitPortfolioName() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9); // STRING
			}

			@Override
			public void visitPeriodName() {
				// The name variants of portfolio, period, configuration, benchmark, index, firm
				// and composite all take the same field type as their base prompts.
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9);
			}

			@Override
			public void visitConfigurationName() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9);
			}

			@Override
			public void visitUserId() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9);
			}

			@Override
			public void visitBenchmark() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9);
			}

			@Override
			public void visitBenchmarkName() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9);
			}

			@Override
			public void visitIndex() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9);
			}

			@Override
			public void visitIndexName() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9);
			}

			@Override
			public void visitWFTaskExecId() {
				// This prompt type takes field type 2, unlike the others.
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 2);
			}

			// The field type is left untouched, so a 9 set by an earlier portfolio choice stays
			// after switching to a path prompt.
			@Override
			public void visitPath() {
				// no field to set
			}

			@Override
			public void visitFirm() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9);				
			}

			@Override
			public void visitFirmName() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9);				
			}

			@Override
			public void visitComposite() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9);				
			}

			@Override
			public void visitCompositeName() {
				moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, 9);				
			}

			// Ids that match no named case end up here and also keep whatever field type the
			// variable already had.
			@Override
			public void visitOther() {
				
			}

		});

	}

}
