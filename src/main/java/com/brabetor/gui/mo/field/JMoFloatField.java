package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.FloatUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;

/**
 * A decimal field for float values. Two values are considered
 * equal when both are NaN or null, or when they differ by at
 * most the delta.
 */

@SuppressWarnings("serial")
public class JMoFloatField extends JMoAbstractDecimalField {
	
	public JMoFloatField(FloatField field, MoSet moSet, MoSelectionHandler selectionHandler, boolean isGraphicalReadOnly) {
		super(field, moSet, selectionHandler, isGraphicalReadOnly);
		// The tolerance is 1e-08, which is coarser than for doubles.
		setDelta(1e-08);
	}

	@Override protected boolean valueEquals(Object o1, Object o2) {
		Float d1 = (Float)o1;
		Float d2 = (Float)o2;
		
		if (FloatUtils.isNaNOrNull(d1) && FloatUtils.isNaNOrNull(d2)) { return true; }
		if (FloatUtils.isNaNOrNull(d1) || FloatUtils.isNaNOrNull(d2)) { return false; }
		
		// The difference is taken in double so it can be compared with the delta.
		double v = Math.abs(d1.doubleValue() - d2.doubleValue());
		return v <= delta;
		
	}

}
