/*
 * Turns a field value into its string form, choosing the format from the field kind the visitor is
 * dispatched to. The result is read with getValue after the visit. Every visit goes through
 * safeConvert, so a null value yields the text "null" without calling any formatter. Otherwise the
 * value is cast to the type that field kind expects.
 */
package com.brabetor.core.mo.utils;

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
import com.brabetor.core.util.DoubleUtils;

import java.util.Date;
import java.util.function.Supplier;

public class FieldValueToStringConverterVisitor implements FieldVisitor {

	protected String convertedValue;

	private final Object value;

	/**
	 * Number of decimal places for doubles; when it is null, the plain DoubleUtils.toString
	 * overload is used. Floats ignore it.
	 */
	private Integer precision;

	/**
	 * The two-argument constructor forces this to true and the one-argument constructor leaves it
	 * false. The three-argument constructor takes the caller's flag as given.
	 */
	private boolean withDateTime;

	public FieldValueToStringConverterVisitor(Object value) {
		this.value = value;
	}

	public FieldValueToStringConverterVisitor(Object value, Integer precision) {
		this.value = value;
		this.precision = precision;
		this.withDateTime = true;
	}

	public FieldValueToStringConverterVisitor(Object value, Integer precision, boolean withoutDateTimePrecision) {
		this.value = value;
		this.precision = precision;
		this.withDateTime = withoutDateTimePrecision;
	}

	@Override
	public void visitDate(DateField field) throws Exception {
		safeConvert(() -> {
			// Time is included only when the field is date-time and the flag is set; otherwise the
			// date-only format is used.
			if (field.isDateTime() && withDateTime) {
				return DateUtils.formatTime((Date) value);
			}
			return DateUtils.format((Date) value);
		});
	}

	@Override
	public void visitBoolean(BooleanField field) throws Exception {
		safeConvert(() -> ((Boolean) value).booleanValue() ? "true" : "false");
	}

	@Override
	public void visitInteger(IntegerField field) throws Exception {
		convertToString();
	}

	@Override
	public void visitShort(ShortField field) throws Exception {
		convertToString();
	}

	@Override
	public void visitString(StringField field) throws Exception {
		convertToString();
	}

	@Override
	public void visitFloat(FloatField field) throws Exception {
		safeConvert(() -> DoubleUtils.toString((Float) value));
	}

	@Override
	public void visitDouble(DoubleField field) throws Exception {
		safeConvert(() -> {
			if (precision != null) {
				return DoubleUtils.toString((Double) value, precision.intValue());
			}
			return DoubleUtils.toString((Double) value);
		});
	}

	@Override
	public void visitLink(LinkField field) throws Exception {
		convertToString();
	}

	@Override
	public void visitLong(LongField field) throws Exception {
		convertToString();
	}

	@Override
	public void visitLongLink(LongLinkField field) throws Exception {
		convertToString();
	}

	public String getValue() {
		return convertedValue;
	}

	private void convertToString() {
		safeConvert(() -> value.toString());
	}

	/**
	 * Stores the text rather than returning it, so the last visit decides what getValue returns.
	 */
	private void safeConvert(Supplier<String> functor) {
		if (value == null) {
			convertedValue = "null";
		} else {
			convertedValue = functor.get();
		}
	}
}
