/*
 * Shows and edits an integer, long or link field through the numeric base class, using a formatter
 * factory chosen from the field's value class. Each constructor passes the selection handler
 * before the set to the base class, then installs the formatter.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.model.MoSelectionHandler;

/**
 * A numeric field for integer, long and link fields, formatted
 * according to the value class of the field.
 */
@SuppressWarnings("serial")
public class JMoNumberField extends JMoAbstractNumericField {

	public JMoNumberField(IntegerField field, MoSet moSet, MoSelectionHandler selectionHandler, boolean isGraphicalReadOnly) {
		super(field, selectionHandler, moSet, isGraphicalReadOnly);
		initFormatterFactory();
	}

	public JMoNumberField(LongField field, MoSet moSet, MoSelectionHandler selectionHandler, boolean isGraphicalReadOnly) {
		super(field, selectionHandler, moSet, isGraphicalReadOnly);
		initFormatterFactory();
	}
	
	public JMoNumberField(LinkField field, MoSet moSet, MoSelectionHandler selectionHandler, boolean isGraphicalReadOnly) {
		super(field, selectionHandler, moSet, isGraphicalReadOnly);
		initFormatterFactory();
	}
	
	/**
	 * Uses exact equality through Utils.equals, with no tolerance of the kind the decimal fields
	 * apply.
	 */
	@Override protected boolean valueEquals(Object o1, Object o2) {
		return Utils.equals(o1, o2);
	}
	
	/**
	 * Reads the inherited field, so it is called only after the superclass constructor has run.
	 */
	void initFormatterFactory() {
		setFormatterFactory(NumberFormaterFactory.createFormatterFactory(field.getValueClass()));
	}
	
}
