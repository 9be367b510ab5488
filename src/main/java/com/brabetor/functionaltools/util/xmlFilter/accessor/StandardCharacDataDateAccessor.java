/*
 * Accessor for date fields that converts values to and from text with DateUtils, using the marker
 * "null" for a missing date; fetching is inherited from AbstractStandardCharacDataAccessor.
 */
package com.brabetor.functionaltools.util.xmlFilter.accessor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.util.DateUtils;

import java.util.Date;

class StandardCharacDataDateAccessor extends AbstractStandardCharacDataAccessor<Date> {
	
	private final DateField field;
	private final boolean isBenchmarkFromPtfCharac;

    StandardCharacDataDateAccessor(final DateField field, final EntityMoProvider entityMoProvider, final EntityTypeProvider entityTypeProvider, final boolean isBenchmarkFromPtfCharac) {
    	super (entityMoProvider, entityTypeProvider);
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

	@Override
	public String stringifyValue(final Date value) {
        return value == null
                ? "null"
                : DateUtils.format(value);
    }

	@Override
	public Date parseValue(final String value) {
        // The "null" check comes first, so the marker never reaches DateUtils.parse; stored text
        // must be in the form DateUtils.format writes.
        return "null".equals(value)
                ? null
                : DateUtils.parse(value);
    }

}
