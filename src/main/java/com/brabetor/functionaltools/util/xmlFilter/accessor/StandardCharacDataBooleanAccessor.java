/*
 * Accessor for boolean fields that writes values as "true", "false" or "null" and reads them back;
 * fetching is inherited from AbstractStandardCharacDataAccessor.
 */
package com.brabetor.functionaltools.util.xmlFilter.accessor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;

class StandardCharacDataBooleanAccessor extends AbstractStandardCharacDataAccessor<Boolean> {

	private final BooleanField field;
	private final boolean isBenchmarkFromPtfCharac;

    StandardCharacDataBooleanAccessor(final BooleanField field, final EntityMoProvider entityMoProvider, final EntityTypeProvider entityTypeProvider, final boolean isBenchmarkFromPtfCharac) {
    	super (entityMoProvider, entityTypeProvider);
		this.field = field;
		this.isBenchmarkFromPtfCharac = isBenchmarkFromPtfCharac;
    }

	@Override
	public String stringifyValue(final Boolean value) {
        return value == null
                ? "null"
                : value.toString();
    }

	@Override
	public Boolean parseValue(final String value) {
        // Boolean.parseBoolean yields true only for "true" in any case, so other text such as
        // "yes" or "" parses to false rather than failing.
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
		return isBenchmarkFromPtfCharac;
	}

}
