/*
 * Base for filters that accept a managed object by comparing one of its field values with a fixed
 * value. accept builds a visitor that dispatches on the field's kind. Date, integer, double and
 * link fields are compared through comparators supplied by the subclass, and every other kind
 * throws with the subclass's message. The subclass decides what the comparison is, and the filter
 * value must have the Java type that matches the field, or the cast inside the visitor fails.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.exception.InvalidCodeException;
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
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.Date;

public abstract class AbstractComparatorFilter<T> implements MoFilter {
	private final Field<T> field;
	/**
	 * This value is cast to Date, Integer or Double only when a comparison runs, according to the
	 * field's kind.
	 */
	private final T value;

	protected AbstractComparatorFilter(final Field<T> field, final T value) {
		this.field = field;
		this.value = value;
	}

	@Override
	public boolean accept(final ManagedObject mo) {
		if (mo == null)
			return false;
		// A fresh visitor per call keeps the accepted flag local to this object, so separate calls
		// never share comparison state.
		final ComparisonFieldVisitor comparisonFieldVisitor = new ComparisonFieldVisitor(
				mo,
				getDateComparator(),
				getIntegerComparator(),
				getDoubleComparator()
		);
		// The result is whatever the matching visit method left in accepted. If no visit method
		// sets it, the object is rejected, because the flag starts out false.
		field.safeVisitField(comparisonFieldVisitor);
		return comparisonFieldVisitor.isAccepted();
	}

	protected abstract DataComparator<Date> getDateComparator();

	protected abstract DataComparator<Integer> getIntegerComparator();

	protected abstract DataComparator<Double> getDoubleComparator();

	protected abstract String notCompatibleMessage();

	/**
	 * The comparator receives the object's value first and the filter value second. No null check
	 * happens before the call, so implementations get whatever mo.get returns.
	 */
	protected interface DataComparator<T> {
		boolean accepted(T moValue, T filterValue);
	}

	private class ComparisonFieldVisitor implements FieldVisitor {

		private final DataComparator<Date> dateComparator;
		private final DataComparator<Integer> integerComparator;
		private final DataComparator<Double> doubleComparator;
		private boolean accepted;
		private final ManagedObject mo;

		private ComparisonFieldVisitor(
				final ManagedObject mo,
				final DataComparator<Date> dateComparator,
				final DataComparator<Integer> integerComparator,
				final DataComparator<Double> doubleComparator
		) {
			this.mo = mo;
			this.dateComparator = dateComparator;
			this.integerComparator = integerComparator;
			this.doubleComparator = doubleComparator;
		}

		private boolean isAccepted() {
			return accepted;
		}

		@Override
		public void visitDate(final DateField field) throws Exception {
			accepted = dateComparator.accepted(mo.get(field), (Date) value);
		}

		@Override
		public void visitInteger(final IntegerField field) throws Exception {
			accepted = integerComparator.accepted(mo.get(field), (Integer) value);
		}

		@Override
		public void visitBoolean(final BooleanField field) throws Exception {
			notCompatible();
		}

		@Override
		public void visitShort(final ShortField field) throws Exception {
			notCompatible();
		}

		@Override
		public void visitString(final StringField field) throws Exception {
			notCompatible();
		}

		@Override
		public void visitFloat(final FloatField field) throws Exception {
			notCompatible();
		}

		@Override
		public void visitDouble(final DoubleField field) throws Exception {
			accepted = doubleComparator.accepted(mo.get(field), (Double) value);
		}

		@Override
		public void visitLink(final LinkField field) throws Exception {
			// Link fields are compared as integers through the integer comparator, so the filter
			// value for a link field must be an Integer.
			accepted = integerComparator.accepted(mo.get(field), (Integer) value);
		}

		@Override
		public void visitLong(final LongField field) throws Exception {
			notCompatible();
		}

		@Override
		public void visitLongLink(final LongLinkField field) throws Exception {
			notCompatible();
		}

		/**
		 * Raised from the visit methods for boolean, short, string, float, long and long-link
		 * fields, with the message supplied by the subclass.
		 */
		private void notCompatible() {
			throw new InvalidCodeException(notCompatibleMessage());
		}
	}
}
