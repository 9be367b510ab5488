/*
 * Accessor for double fields that writes values with Double.toString and reads them with
 * Double.parseDouble, using "null" for a missing value.
 */
package com.brabetor.functionaltools.util.xmlFilter.accessor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;

public class StandardCharacDataDoubleAccessor extends AbstractStandardCharacDataAccessor<Double> {
	
	private final DoubleField field;
	private final boolean isBenchmarkFromPtfCharac;


	public StandardCharacDataDoubleAccessor(final DoubleField field, final EntityMoProvider entityMoProvider, final EntityTypeProvider entityTypeProvider, final boolean isBenchmarkFromPtfCharac) {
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

	@Override
	public String stringifyValue(final Double value) {
        return value == null
                ? "null"
                : value.toString();
    }

	@Override
	public Double parseValue(final String value) {
        // Double.parseDouble accepts everything toString writes, including "NaN" and "Infinity";
        // other non-numeric text throws NumberFormatException.
        return "null".equals(value)
                ? null
                : Double.parseDouble(value);
    }

}
