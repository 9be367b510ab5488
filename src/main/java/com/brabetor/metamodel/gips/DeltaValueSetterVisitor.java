/*
 * Copies a delta value from a GIPS historic characteristic row into a ManagedObjectBuilder,
 * converted to the type of the field being visited. Each visit reads the column that matches the
 * field kind (DATE_VALUE, INT_VALUE, STRING_VALUE or DOUBLE_VALUE) and sets it on the builder
 * under that field. Short, long and long-link fields leave the builder untouched.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import java.util.Date;

public class DeltaValueSetterVisitor implements FieldVisitor {

	private final ManagedObject deltaMo;
	private final ManagedObjectBuilder builder;

	public DeltaValueSetterVisitor(ManagedObject deltaMo, ManagedObjectBuilder builder) {
		this.deltaMo = deltaMo;
		this.builder = builder;
	}

	@Override
	public void visitDate(DateField field) throws Exception {
		final Date date = deltaMo.get(GipsHistoricCharacType.DATE_VALUE);
		builder.set(field, date);
	}

	@Override
	public void visitBoolean(BooleanField field) throws Exception {
		// Booleans come from INT_VALUE. Null stays null, 1 becomes true and any other number
		// becomes false, so both 0 and 2 give false.
		final Integer value = deltaMo.get(GipsHistoricCharacType.INT_VALUE);
		builder.set(field, value == null ? null : Integer.valueOf(1).equals(value));
	}

	@Override
	public void visitInteger(IntegerField field) throws Exception {
		final Integer value = deltaMo.get(GipsHistoricCharacType.INT_VALUE);
		builder.set(field, value);
	}

	@Override
	public void visitShort(ShortField field) throws Exception {
		
	}

	@Override
	public void visitString(StringField field) throws Exception {
		final String value = deltaMo.get(GipsHistoricCharacType.STRING_VALUE);
		builder.set(field, value);
	}

	@Override
	public void visitFloat(FloatField field) throws Exception {
		final Double value = deltaMo.get(GipsHistoricCharacType.DOUBLE_VALUE);
		// Floats come from the double column and are narrowed with floatValue, so 0.1 becomes the
		// nearest float rather than the exact stored double. Null passes through as null.
		builder.set(field, value == null ? null : value.floatValue());
	}

	@Override
	public void visitDouble(DoubleField field) throws Exception {
		final Double value = deltaMo.get(GipsHistoricCharacType.DOUBLE_VALUE);
		builder.set(field, value);
	}

	@Override
	public void visitLink(LinkField field) throws Exception {
		// Links are written from INT_VALUE unchanged, the same column that visitInteger uses.
		final Integer value = deltaMo.get(GipsHistoricCharacType.INT_VALUE);
		builder.set(field, value);
	}

	@Override
	public void visitLong(LongField field) throws Exception {
		
	}

	@Override
	public void visitLongLink(LongLinkField field) throws Exception {
		
	}
}
