package com.brabetor.attrib.client.panels.reporting.template.editor;

import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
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

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;

/**
 * Custom editor for <code>RepTemplateVariable#FIELD_TYPE_ID</code>. This editor simply changes the size of the given combo box and filter the
 * values of the combo box according to the value of the <code>RepTemplateVariable#FIELD_TYPE_ID</code> field.
 */
public class VariableTypeEditor extends AbstractCellEditorProvider {

	/**
	 * Rebuilt on every call to getEditor.
	 */
	private JMoComboBox specificEditor;
	
	/**
	 * Filter to be used for ALL the non prompt variables.
	 */
	private final static TypeFilter ALL_TYPE_FILTER = new TypeFilter(new int[] { 
			TFieldTypeType.DOUBLE_ID, 
			TFieldTypeType.INTEGER_ID, 
			TFieldTypeType.DATE_ID,
			TFieldTypeType.STRING_ID, 
			}); 

	@Override
	public MoStringifier getValueStringifier(MoDescriptionHandler handler) {
		return handler.getStringifier(RepTemplateVariableType.FIELD_TYPE_ID);
	}

	@Override
	public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler handler) {
		return null; // variable type has no specific tooltip
	}

	@Override
	public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
		ManagedObject selectedMo = isolatedSelectionHandler.getLastSelectedMo(RepTemplateVariableType.INSTANCE);

		JMoEditorFactory factory = new JMoEditorFactory(moSet, isolatedSelectionHandler, handler, false);

		Integer typeId = selectedMo.get(RepTemplateVariableType.FIELD_TYPE_ID);
		// The choice of types depends on the variable's current type, see getFilter.
		specificEditor = (JMoComboBox) factory.getEditor(RepTemplateVariableType.FIELD_TYPE_ID, RepTemplateVariableType.FIELD_TYPE_ID.isNullAllowed(), getFilter(typeId));

		specificEditor.setSize(16, 20);
		specificEditor.setOpaque(true);
		specificEditor.setForeground(Color.BLACK);
		specificEditor.setEnabled(true);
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
		return specificEditor.getSelectedItem();
	}

	@Override
	public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
		if (value == null) {
			return; // nothing to do
		}
		ManagedObject val = (ManagedObject) value;
		// Stores the chosen type id, then clears the prompt type with -1.
		moSet.update(currentMo.getKey(), RepTemplateVariableType.FIELD_TYPE_ID, val.get(TFieldTypeType.ID));
		// Change to a non prompt variable
		moSet.update(currentMo.getKey(), RepTemplateVariableType.PROMPT_TYPE_ID, -1);
	}

	/**
	 * Retrieves the appropriate filter for the provided type.
	 */
	private MoFilter getFilter(Integer integer) {
		// The double, integer, date and string types can only switch among themselves; any other type gets MoFilter.NONE.
		// A null type id throws on unboxing here.
		if (TFieldTypeType.DOUBLE_ID == integer || TFieldTypeType.INTEGER_ID == integer || TFieldTypeType.DATE_ID == integer || TFieldTypeType.STRING_ID == integer) 
			return ALL_TYPE_FILTER;
			else
			return MoFilter.NONE;
	}

}
