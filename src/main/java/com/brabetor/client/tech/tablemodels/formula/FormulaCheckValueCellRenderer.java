/*
 * Renders the value cell of a formula check parameter table. A BOOLEAN parameter is drawn as a
 * centred check box. Every other type goes to the default renderer.
 */
package com.brabetor.client.tech.tablemodels.formula;

import com.brabetor.client.tech.tablemodels.formula.FormulaCheckParameterType.Type;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.gui.mo.utils.DefaultJMoTableCellRenderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class FormulaCheckValueCellRenderer extends DefaultJMoTableCellRenderer {

	public FormulaCheckValueCellRenderer(MoSet localMoSet) {
		super(MoStatusProvider.NULL, localMoSet, true);
	}

	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The cell value must be the whole parameter ManagedObject, not a plain value, since the
		// cast and the DATA_TYPE read depend on it.
		ManagedObject selectedFormulaCheckParameterMo = (ManagedObject) value;
		selectedFormulaCheckParameterMo.getName();

		Type type = selectedFormulaCheckParameterMo.get(FormulaCheckParameterType.DATA_TYPE);
		// Boolean parameters are rendered as a check box
		if (Type.BOOLEAN == type) {
			Boolean booleanValue = selectedFormulaCheckParameterMo.get(FormulaCheckParameterType.BOOL_VALUE);
			// A null BOOL_VALUE shows as unchecked, because only Boolean.TRUE ticks the box.
			JCheckBox component = new JCheckBox("", Boolean.TRUE.equals(booleanValue));
			component.setHorizontalAlignment(SwingConstants.CENTER);
			component.setEnabled(true);
			// Applies the parent renderer's selection and focus styling to the check box.
			updateTableCellRendererComponent(selectedFormulaCheckParameterMo, component, isSelected, hasFocus);
			return component;
		}
		
		// Every non-boolean type uses the standard cell rendering.
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}	
}
