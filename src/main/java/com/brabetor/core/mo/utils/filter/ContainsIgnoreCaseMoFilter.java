/*
 * Accepts objects whose string field contains the given text regardless of case, by comparing
 * upper-cased forms; null objects and null field values are rejected.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public class ContainsIgnoreCaseMoFilter implements MoFilter {
	private final StringField stringField;
	private final String value;

	public ContainsIgnoreCaseMoFilter(final StringField stringField, final String value) {
		this.stringField = stringField;
		// The text is upper-cased once here, so a null value throws at construction.
		this.value = value.toUpperCase();
	}

	@Override
	public boolean accept(final ManagedObject mo) {
		if (mo == null)
			return false;
		final String fieldValue = mo.get(stringField);
		return fieldValue != null && fieldValue.toUpperCase().contains(value);
	}

}
