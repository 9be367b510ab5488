/*
 * Converts one constant string to the Java type of a field kind: each visit method parses the
 * string its own way and stores the result for getTypedValue. Build the visitor, run the visit
 * matching the field, then read the value.
 */
package com.brabetor.di.utils;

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
import com.brabetor.core.util.DateUtils;

/**
 * Visitor implementation in order to retrieve the same type of value than the given input field.
 */
public class TypedFieldVisitor implements FieldVisitor {
	
	private final String constantValue;
	/**
	 * Stays null until a visit method runs. visitShort never sets it, so short fields yield null.
	 */
	private Object typedValue;
	
	public TypedFieldVisitor(final String constantValue) {
		super();
		this.constantValue = constantValue;
	}

	@Override
	public void visitDate(DateField dateField) {
		// Which date formats are accepted depends entirely on DateUtils.parse.
		this.typedValue = DateUtils.parse(constantValue);
	}

	@Override
	public void visitBoolean(BooleanField booleanField) {
		// Never throws: only "true", in any letter case, gives true, so "yes" gives false.
		this.typedValue=Boolean.valueOf(constantValue);
	}

	@Override
	public void visitInteger(IntegerField intField) {
		// Non-numeric text such as "abc" throws NumberFormatException here, as it does in the
		// other numeric visits.
		this.typedValue= Integer.valueOf(constantValue);
	}

	@Override
	public void visitShort(ShortField shortField) {
	}

	@Override
	public void visitString(StringField stringField) {
		this.typedValue=constantValue;
	}

	@Override
	public void visitFloat(FloatField floatField) {
		this.typedValue=Float.valueOf(constantValue);
	}

	@Override
	public void visitDouble(DoubleField doubleField) {
		this.typedValue=Double.valueOf(constantValue);
	}

	@Override
	public void visitLink(LinkField linkField) {
		// Link values are parsed as Integer ids, and long links as Long ids below.
		this.typedValue=Integer.valueOf(constantValue);
	}

	@Override
	public void visitLong(LongField longField) {
		this.typedValue=Long.valueOf(constantValue);
	}
	
	@Override
	public void visitLongLink(LongLinkField longField) {
		this.typedValue=Long.valueOf(constantValue);
	}
	
	public Object getTypedValue() {
		return typedValue;
	}
}
