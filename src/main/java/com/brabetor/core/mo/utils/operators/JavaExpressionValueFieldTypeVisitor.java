/*
 * Turns one variable's value into Java source text for a literal of a field's type, chosen by
 * which visit method is called. Construct it with the value, have the matching visit method
 * invoked, then read the text with getValueString. Non-null values become literals or constructor
 * calls. Nulls mostly become a cast null, so the generated expression keeps a type.
 */
package com.brabetor.core.mo.utils.operators;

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

import java.util.Date;

class JavaExpressionValueFieldTypeVisitor implements FieldVisitor {

	private final Object variableValue;
	private String valueString;

	JavaExpressionValueFieldTypeVisitor(Object variableValue) {
		// This stays "null" if no visit method runs before getValueString.
		this.valueString = "null";
		this.variableValue = variableValue;
	}

	@Override
	public void visitDate(DateField field) throws Exception {
		if (variableValue != null) {
			// The value is cast to Date, and its epoch millis get an l suffix so the number is a
			// long literal. For example, 1000 becomes new java.util.Date(1000l).
			long time = ((Date) variableValue).getTime();
			valueString = "new java.util.Date(" + time + "l)";
		} else {
			// Unlike the other types, a null date is written as a bare null without a cast.
			valueString = "null";
		}

	}

	@Override
	public void visitBoolean(BooleanField field) throws Exception {
		if (variableValue != null) {
			// Boolean toString gives true or false, which can be used directly as a literal.
			valueString = variableValue.toString();
		} else {
			valueString = "(Boolean)null";
		}

	}

	@Override
	public void visitInteger(IntegerField field) throws Exception {
		if (variableValue != null) {
			valueString = variableValue.toString();
		} else {
			valueString = "(Integer)null";
		}

	}

	@Override
	public void visitShort(ShortField field) throws Exception {
		if (variableValue != null) {
			// Built from a quoted string because Java has no short literal; 7 becomes new
			// Short("7").
			valueString = "new Short(\"" + variableValue.toString() + "\")";
		} else {
			valueString = "(Short)null";
		}

	}

	@Override
	public void visitString(StringField field) throws Exception {
		if (variableValue != null) {
			// Quotes and backslashes are escaped, so the value stays one string literal.
			valueString = "\"" + escapeJavaString(variableValue.toString()) + "\"";
		} else {
			valueString = "(String)null";
		}

	}

	@Override
	public void visitFloat(FloatField field) throws Exception {
		if (variableValue != null) {
			// A value of 1.5 becomes new Float("1.5").
			valueString = "new Float(\"" + variableValue.toString() + "\")";
		} else {
			valueString = "(Float)null";
		}

	}

	@Override
	public void visitDouble(DoubleField field) throws Exception {
		if (variableValue != null) {
			// For example, 2.5 or 1.0E10 is written as is, and both read as double literals.
			valueString = variableValue.toString();
		} else {
			valueString = "(Double)null";
		}

	}

	@Override
	public void visitLink(LinkField field) throws Exception {
		if (variableValue != null) {
			// Link values are written as string literals without escaping.
			valueString = "\"" + variableValue.toString() + "\"";
		} else {
			valueString = "(String)null";
		}

	}

	@Override
	public void visitLong(LongField field) throws Exception {
		if (variableValue != null) {
			// A value of 42 becomes Long.valueOf("42").
			valueString = "Long.valueOf(\"" + variableValue.toString() + "\")";
		} else {
			valueString = "(Long)null";
		}

	}

	@Override
	public void visitLongLink(LongLinkField field) throws Exception {
		if (variableValue != null) {
			valueString = "\"" + variableValue.toString() + "\"";
		} else {
			valueString = "(String)null";
		}

	}

	String getValueString() {
		return valueString;
	}

	private static String escapeJavaString(String value) {
		// Backslashes are doubled first, so the backslashes added before quotes are not doubled
		// again. For example, a"b becomes a\"b and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

}
