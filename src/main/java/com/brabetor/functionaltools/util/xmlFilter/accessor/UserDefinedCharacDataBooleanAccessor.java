/*
 * Reads a boolean characteristic stored in an integer field and exposes it as the text "true",
 * "false" or "null".
 */
package com.brabetor.functionaltools.util.xmlFilter.accessor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;

class UserDefinedCharacDataBooleanAccessor extends AbstractStandardCharacDataAccessor<Boolean> {

	private final IntegerField field;

	UserDefinedCharacDataBooleanAccessor(final IntegerField field, final EntityMoProvider entityMoProvider, final EntityTypeProvider entityTypeProvider) {
		super(entityMoProvider, entityTypeProvider);
		this.field = field;
    }

	@Override
	public String stringifyValue(final Boolean value) {
        return value == null
                ? "null"
                : value.toString();
    }

	@Override
	public Boolean parseValue(final String value) {
        // Any text other than "null", or "true" in any case, parses to false.
        return "null".equals(value)
                ? null
                : Boolean.parseBoolean(value);
    }

	@Override
	protected Field getField() {
		return field;
	}

	@Override
	protected boolean isBenchmarkFromPtfCharac() {
		// Fixed to false, so the benchmark checks in the base class always receive false for this
		// accessor.
		return false;
	}

}
