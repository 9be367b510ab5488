/*
 * Rebuilds a metamodel field as a new field on a given object type builder. The constructor seeds
 * a FieldFactory with the source field's name, column name, default value and nullability. The
 * visit method for the source field's kind then picks the matching factory method and stores the
 * result. Callers dispatch the visitor on the source field and then read the copy with
 * getTempField, which returns null before any visit.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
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
import com.brabetor.core.metamodel.fields.StringLinkField;

public class FieldToFieldConverterVisitor implements FieldVisitor {
	
	private final FieldFactory fieldFactory;
	/**
	 * Holds the last field built, and each visit overwrites it.
	 */
	private Field tempField;

	public FieldToFieldConverterVisitor(ObjectTypeBuilder objectTypeBuilder, Field field) {
		this.fieldFactory = FieldFactory.init(objectTypeBuilder, field.getName(), field.getColumnName())
				.setDefaultValue(field.getDefaultValue())
				.setNullAllowed(field.isNullAllowed());
	}

	/**
	 * Appends the extension to both the field name and the column name. For example, name "price",
	 * column "PRICE" and extension "_2" give "price_2" and "PRICE_2".
	 */
	public FieldToFieldConverterVisitor(ObjectTypeBuilder objectTypeBuilder, Field field, String extension) {
		this.fieldFactory = FieldFactory.init(objectTypeBuilder, field.getName() + extension, field.getColumnName() + extension)
				.setDefaultValue(field.getDefaultValue())
				.setNullAllowed(field.isNullAllowed());
	}

	@Override
	public void visitBoolean(BooleanField field) {
		this.tempField = this.fieldFactory.asBoolean();
	}

	@Override
	public void visitDate(DateField field) {
		// Checks run in the order creation, modification, date-time. A field flagged as both
		// creation date and date-time is therefore copied as a creation date only, and a plain
		// date is the fallback.
		if (field.isCreationDate()) {
			this.tempField = this.fieldFactory.asCreationDate();
		} else if (field.isModificationDate()) {
			this.tempField = this.fieldFactory.asModificationDate();
		} else if (field.isDateTime()) {
			this.tempField = this.fieldFactory.asDateTime();
		} else {
			this.tempField = this.fieldFactory.asDate();
		}
	}

	@Override
	public void visitDouble(DoubleField field) {
		this.tempField = this.fieldFactory.asDouble(field.getDoubleDisplayFormat());
	}

	@Override
	public void visitFloat(FloatField field) {
		this.tempField = this.fieldFactory.asFloat();
	}

	@Override
	public void visitInteger(IntegerField field) {
		// A null minimum selects the factory overload without a bound; otherwise the minimum is
		// narrowed with intValue before it is passed.
		if (field.getMin() == null) {
			this.tempField = this.fieldFactory.asInteger();
		} else {
			this.tempField = this.fieldFactory.asInteger(field.getMin().intValue());
		}
	}

	@Override
	public void visitLink(LinkField field) {
		// Soft and hard links keep the same target type; only the factory method differs.
		if (field.isSoftLink()) {
			this.tempField = this.fieldFactory.asSoftLink(field.getTargetType());
		} else {
			this.tempField = this.fieldFactory.asLink(field.getTargetType());
		}
	}

	@Override
	public void visitLong(LongField field) {
		if (field.getMin() == null) {
			this.tempField = this.fieldFactory.asLong();
		} else {
			this.tempField = this.fieldFactory.asLong(field.getMin().longValue());
		}
	}

	@Override
	public void visitLongLink(LongLinkField field) {
		if (field.isSoftLink()) {
			this.tempField = this.fieldFactory.asSoftLongLink(field.getTargetType());
		} else {
			this.tempField = this.fieldFactory.asLongLink(field.getTargetType());
		}
	}

	@Override
	public void visitShort(ShortField field) {
		this.tempField = this.fieldFactory.asShort();
	}

	@Override
	public void visitString(StringField field) {
		// A soft-link string is read as a StringLinkField to get its target code field, and it is
		// copied without the unicity check. Text fields come next, and any other string keeps its
		// min and max lengths.
		if (field.isSoftLink()) {
			this.tempField = this.fieldFactory.asSoftStringLinkWithoutUnicityCheck(((StringLinkField) field).getTargetCodeField());
		} else if (field.isText()) {
			this.tempField = this.fieldFactory.asText();
		} else {
			this.tempField = this.fieldFactory.asString(field.getMinLength(), field.getMaxLength());
		}
	}

	public Field getTempField() {
		return this.tempField;
	}
}
