package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.model.MoSelectionHandler;

/**
 * A decimal field for double values. Two values are considered
 * equal when both are NaN or null, or when they differ by at
 * most the delta.
 */

@SuppressWarnings("serial")
public class JMoDoubleField extends JMoAbstractDecimalField  implements AbstractMoComponent {
	
	/**
	 * Values within 1e-16 of each other count as equal.
	 */
	public JMoDoubleField(DoubleField field, MoSet moSet, MoSelectionHandler selectionHandler, boolean isGraphicalReadOnly) {	
		super(field, moSet, selectionHandler, isGraphicalReadOnly);
		setDelta(1e-16);
	}
	
	@Override protected boolean valueEquals(Object o1, Object o2) {
		Double d1 = (Double)o1;
		Double d2 = (Double)o2;
		
		// NaN and null are treated as the same empty value, and an empty value never equals a
		// number.
		if (DoubleUtils.isNaNOrNull(d1) && DoubleUtils.isNaNOrNull(d2)) { return true; }
		if (DoubleUtils.isNaNOrNull(d1) || DoubleUtils.isNaNOrNull(d2)) { return false; }
		
		double v = Math.abs(d1 - d2);
		return v <= delta;
		
	}

}
