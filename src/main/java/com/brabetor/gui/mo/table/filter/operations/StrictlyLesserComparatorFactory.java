/*
 * Builds the "<" filter operation for a table column, in the same way as the ">" factory but with
 * the comparison reversed. getEditor returns the editor for the first operand field. getMoFilter
 * captures the parameter value from paramValueMo once, then tests each row's value from the
 * TableValueAccessor. Numbers compare as doubles, dates go through DateUtils.isBefore, and
 * unsupported field types yield MoFilter.NONE.
 */
package com.brabetor.gui.mo.table.filter.operations;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.JMoEditorFactory;

import java.util.Date;

import javax.swing.JComponent;

class StrictlyLesserComparatorFactory implements ComparatorFactory {

	@Override
	public JComponent getEditor(Field fieldOperand1, Field fieldOperand2, JMoEditorFactory editorFactory, int index) {
		JComponent editor = editorFactory.getEditor(fieldOperand1);
		// Appending the index keeps the names of several editors for one field apart, for example
		// "date0" and "date1".
		editor.setName(fieldOperand1.getName() + index);
		return editor;
	}

	@Override
	public MoFilter getMoFilter(Field fieldOperand1, Field fieldOperand2, ManagedObject paramValueMo, final TableValueAccessor tableValueAccessor) {
		if (fieldOperand1 instanceof AbstractDecimalField || fieldOperand1 instanceof IntegerField || fieldOperand1 instanceof ShortField || fieldOperand1 instanceof LongField) {
			// Captured when the filter is created. Editing the parameter object afterwards needs a
			// new call to getMoFilter.
			final Number param = (Number) paramValueMo.get(fieldOperand1);
			return (mo) -> {
				Number value = (Number) tableValueAccessor.getValue(mo);
				// Either side null means the row does not match. Otherwise 3 (Integer) against 3.5
				// (decimal) gives 3.0 < 3.5, which is true.
				return value == null ? false : param == null ? false : value.doubleValue() < param.doubleValue();
			};
		} else if (fieldOperand1 instanceof DateField) {
			final Date param = (Date) paramValueMo.get(fieldOperand1);
			return (mo) -> {
				Date value = (Date) tableValueAccessor.getValue(mo);
				return DateUtils.isBefore(value, param);
			};
		} else {
			return MoFilter.NONE; // not implemented return no-filter
		}
	}

	@Override
	public String toString() {
		return "<";
	}
}
