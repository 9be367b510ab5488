/*
 * Copies one result set column into a managed object builder, with the visitor callbacks choosing
 * the read by field type. Each visit method asks the field converter for a value at the fixed
 * column index and passes it, with the field, to the builder's set. The converter therefore
 * decides null handling and type conversion, while this class only dispatches. An instance is tied
 * to one result set, one column and one builder, and reads whatever row the result set is on at
 * the time of the call.
 */
package com.brabetor.core.sql.internal;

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
import com.brabetor.core.mo.ManagedObjectBuilder;

import java.sql.ResultSet;

public final class ResultSetConverter implements FieldVisitor {

	private final ManagedObjectBuilder managedObjectBuilder;
	private final ResultSet resultSet;
	/**
	 * One-based JDBC column index used for every read this visitor makes.
	 */
	private final int columnIndex;
	private final ResultSetFieldConverter fieldConverter;

	public ResultSetConverter(ManagedObjectBuilder managedObjectBuilder,
			ResultSet resultSet, int columnIndex,
			ResultSetFieldConverter fieldConverter) {
		super();
		this.managedObjectBuilder = managedObjectBuilder;
		this.resultSet = resultSet;
		this.columnIndex = columnIndex;
		this.fieldConverter = fieldConverter;
	}

	@Override
	public void visitDate(DateField field) throws Exception {
		// A date-time field is read as a timestamp so its time of day is kept, while a plain date
		// field goes through the date reader.
		if (field.isDateTime())
			managedObjectBuilder
					.set(field, fieldConverter.getDateTime(resultSet, columnIndex, field));
		else
			managedObjectBuilder
					.set(field, fieldConverter.getDate(resultSet, columnIndex, field));
	}

	@Override
	public void visitBoolean(BooleanField field) throws Exception {
		managedObjectBuilder
				.set(field, fieldConverter.getBoolean(resultSet, columnIndex, field));
	}

	@Override
	public void visitInteger(IntegerField field) throws Exception {
		managedObjectBuilder
				.set(field, fieldConverter.getInteger(resultSet, columnIndex, field));
	}

	@Override
	public void visitShort(ShortField field) throws Exception {
		managedObjectBuilder.set(field, fieldConverter.getShort(resultSet, columnIndex, field));

	}

	@Override
	public void visitString(StringField field) throws Exception {
		managedObjectBuilder
				.set(field, fieldConverter.getString(resultSet, columnIndex, field));
	}

	@Override
	public void visitFloat(FloatField field) throws Exception {
		managedObjectBuilder
				.set(field, fieldConverter.getFloat(resultSet, columnIndex, field));

	}

	@Override
	public void visitDouble(DoubleField field) throws Exception {
		managedObjectBuilder
				.set(field, fieldConverter.getDouble(resultSet, columnIndex, field));
	}

	/**
	 * Link fields hold an integer value, so they use the same integer read as visitInteger, and
	 * visitLongLink below does the same with the long read.
	 */
	@Override
	public void visitLink(LinkField field) throws Exception {
		managedObjectBuilder
				.set(field, fieldConverter.getInteger(resultSet, columnIndex, field));
	}

	@Override
	public void visitLong(LongField field) throws Exception {
		managedObjectBuilder
				.set(field, fieldConverter.getLong(resultSet, columnIndex, field));
	}

	@Override
	public void visitLongLink(LongLinkField field) throws Exception {
		managedObjectBuilder
				.set(field, fieldConverter.getLong(resultSet, columnIndex, field));

	}

}
