/*
 * Accessor for string fields, and for any field compared against a non-constant operand, that maps
 * values to text and back with two reserved markers.
 */
package com.brabetor.functionaltools.util.xmlFilter.accessor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;

public class StandardCharacDataStringAccessor extends AbstractStandardCharacDataAccessor<String> {

	private final StringField field;
	private final boolean isBenchmarkFromPtfCharac;

	/**
	 * field is null when a visitor builds this accessor for a non-constant operand.
	 */
	public StandardCharacDataStringAccessor(final StringField field, final EntityMoProvider entityMoProvider, final EntityTypeProvider entityTypeProvider, final boolean isBenchmarkFromPtfCharac) {
		super(entityMoProvider, entityTypeProvider);
		this.field = field;
		this.isBenchmarkFromPtfCharac = isBenchmarkFromPtfCharac;
    }

	@Override
	protected Field getField() {
		return field;
	}

	@Override
	protected boolean isBenchmarkFromPtfCharac() {
		return isBenchmarkFromPtfCharac;
	}

	// null and empty strings are written as the markers "null" and "empty"
	@Override
	public String stringifyValue(final String value) {
		if(value == null) {
            return "null";

        }
        if (value.isEmpty()) {
            return "empty";
        }
        return value;
    }

	@Override
	public String parseValue(final String value) {
		// Because the markers are checked first, a stored string that is literally "null" or
		// "empty" reads back as null or "" respectively.
		if("null".equals(value)) {
			return null;
		} else if("empty".equals(value)) {
		    return "";
        } else {
            return value;

        }
    }

}
