/*
 * Renders a boolean field of a managed object as one of three caller-supplied strings: one for
 * true, one for false, one for absent.
 */
package com.brabetor.core.mo.utils.stringifier;

import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

public class BooleanMoStringifier implements MoStringifier {

	private final BooleanField field;
	private final String valueForTrue;
	private final String valueForFalse;
	private final String valueForNull;

	public BooleanMoStringifier(BooleanField field, String valueForTrue, String valueForFalse, String valueForNull) {
		this.field = field;
		this.valueForTrue = valueForTrue;
		this.valueForFalse = valueForFalse;
		this.valueForNull = valueForNull;
	}

	/**
	 * A null object and a null field value both give valueForNull; otherwise Boolean.TRUE.equals
	 * picks between the true and false texts.
	 */
	public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
		if (mo == null) {
			return valueForNull;
		}
		Boolean value = mo.get(field);
		if (value == null) {
			return valueForNull;
		}
		return Boolean.TRUE.equals(value) ? valueForTrue : valueForFalse;
	}
}
