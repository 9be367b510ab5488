/*
 * Accessor for integer-valued fields, also used for link fields because it takes any Field; values
 * round-trip as decimal text, with "null" for a missing value.
 */
package com.brabetor.functionaltools.util.xmlFilter.accessor;

import com.brabetor.core.metamodel.Field;

class StandardCharacDataIntegerAccessor extends AbstractStandardCharacDataAccessor<Integer> {

	private final Field field;
	private final boolean isBenchmarkFromPtfCharac;


	StandardCharacDataIntegerAccessor(final Field field, final EntityMoProvider entityMoProvider, final EntityTypeProvider entityTypeProvider, final boolean isBenchmarkFromPtfCharac) {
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
	public String stringifyValue(final Integer value) {
        return value == null
                ? "null"
                : value.toString();
    }

	@Override
	public Integer parseValue(final String value) {
        // Integer.valueOf throws NumberFormatException on non-decimal text or on values outside
        // the int range, e.g. "2147483648".
        return "null".equals(value)
                ? null
                : Integer.valueOf(value);
    }

}
