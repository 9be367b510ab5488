/*
 * Fills in default values on a managed object under construction. Every field kind except dates
 * goes through setDefaultValue, which writes the field's declared default only when one exists and
 * the object holds no value yet. Date fields get the current time instead: creation dates always,
 * and modification dates only when the field does not allow null.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.metamodel.Field;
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

import java.util.Date;

public class ManagedObjectDefaultValueVisitor implements FieldVisitor {
	
	private final ManagedObjectBuilder builder;

	public ManagedObjectDefaultValueVisitor(ManagedObjectBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void visitDate(DateField field) throws Exception {
		// Unlike setDefaultValue, these writes ignore any existing value and the declared default,
		// so a date already set is replaced by the current time.
		if (field.isCreationDate()) {
			builder.set(field, new Date());
		}
		if (!field.isNullAllowed() && field.isModificationDate()) {
			builder.set(field, new Date());
		}
	}

	@Override
	public void visitBoolean(BooleanField field) throws Exception {
		setDefaultValue(field);
	}

	@Override
	public void visitDouble(DoubleField field) throws Exception {
		setDefaultValue(field);
	}

	@Override
	public void visitFloat(FloatField field) throws Exception {
		setDefaultValue(field);
	}

	@Override
	public void visitInteger(IntegerField field) throws Exception {
		setDefaultValue(field);
	}

	@Override
	public void visitLink(LinkField field) throws Exception {
		setDefaultValue(field);
	}

	@Override
	public void visitLong(LongField field) throws Exception {
		setDefaultValue(field);
	}

	@Override
	public void visitLongLink(LongLinkField field) throws Exception {
		setDefaultValue(field);
	}

	@Override
	public void visitShort(ShortField field) throws Exception {
		setDefaultValue(field);
	}

	@Override
	public void visitString(StringField field) throws Exception {
		setDefaultValue(field);
	}

	private void setDefaultValue(Field field) {
		if (field.getDefaultValue() == null) {
			return;
		}
		// Reads through the builder's object, so a value set earlier, for example by the caller,
		// is kept.
		if (builder.getMo().get(field) != null) {
			return;
		}
		builder.set(field, field.getDefaultValue());
	}
}
