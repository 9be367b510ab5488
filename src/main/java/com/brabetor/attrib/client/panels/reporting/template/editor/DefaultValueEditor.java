/*
 * Supplies the template-variable specifics that the inherited value editor needs to edit a
 * variable's default value: the edited row is the variable itself, its list of values is resolved
 * through LOVHelper, and its value type comes from the variable's own field type id.
 */
package com.brabetor.attrib.client.panels.reporting.template.editor;

import com.brabetor.attrib.client.panels.reporting.generation.editor.AbstractValueEditor;
import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

/**
 * Specific editor for the {@link RepTemplateVariableType#DEFAULT_VALUE}.
 */
public class DefaultValueEditor extends AbstractValueEditor {
	
	public DefaultValueEditor(LOVHelper lovHelper, MoAccess moAccess, MoSelectionHandler selectionHandler) {
		super(RepTemplateVariableType.DEFAULT_VALUE, lovHelper, moAccess, selectionHandler, false);
	}

	@Override
	protected ManagedObject getEditedVariable(ManagedObject mo, ReadOnlyMoSet moSet) {
		// The row handed in is already the variable being edited, so no lookup in the set is
		// needed.
		return mo;
	}

	@Override
	protected ManagedObject getLov(ManagedObject editedVariableMo, ReadOnlyMoSet moSet) {
		return LOVHelper.getLOVMoFromVariable(editedVariableMo, moSet);
	}

	@Override
	protected Integer getVariableType(ManagedObject editedVariableMo, ReadOnlyMoSet moSet) {
		return editedVariableMo.get(RepTemplateVariableType.FIELD_TYPE_ID);
	}
    
	
}
