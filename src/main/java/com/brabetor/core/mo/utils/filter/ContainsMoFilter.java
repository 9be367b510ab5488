/*
 * Accepts objects whose string field contains the given text as an exact, case-sensitive
 * substring; null objects and null field values are rejected.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public class ContainsMoFilter implements MoFilter {
	private final StringField stringField;
	private final String value;

	public ContainsMoFilter(final StringField stringField, final String value) {
		this.stringField = stringField;
		this.value = value;
	}

	@Override
	public boolean accept(final ManagedObject mo) {
		if (mo == null)
			return false;
		final String fieldValue = mo.get(stringField);
		// A null filter text makes contains throw for any object whose field value is not null.
		return fieldValue != null && fieldValue.contains(value);
	}

}
