/*
 * Converts one field value of a managed object to text, using a value stringifier chosen from the
 * field's type at construction. The visitor in initFieldStringifier gives dates, date-times,
 * booleans, floats, doubles and delay integers their own stringifiers, and TO_STRING to the other
 * types. Before formatting, toString pushes the MO set's locale into a localised stringifier.
 * duplicate builds a new instance for the same field and passes its stringifier to a
 * StringifierVisitor, whose typed callbacks follow the same type decisions.
 */
package com.brabetor.core.mo.utils.stringifier;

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
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.stringifier.AbstractLocalisedStringifier;
import com.brabetor.core.util.stringifier.BooleanStringifier;
import com.brabetor.core.util.stringifier.DateStringifier;
import com.brabetor.core.util.stringifier.DateTimeStringifier;
import com.brabetor.core.util.stringifier.DelayLocalisedStringifier;
import com.brabetor.core.util.stringifier.DoubleStringifier;
import com.brabetor.core.util.stringifier.FloatStringifier;

/**
 * MoFieldStringifier.java is responsible to stringify a field value, using a
 * stringifier chosen according to the type of the field.
 * 
 */
public class MoFieldStringifier implements MoStringifier {

	private final Field field;
	/**
	 * Not final because the anonymous visitor assigns it during construction; only
	 * initFieldStringifier assigns it, and it is called only from the constructor.
	 */
	private Stringifier stringifier;

	public MoFieldStringifier(Field field) {
		this.field = field;
		// Runs in the constructor so that stringifier is set before toString,
		// getNonLocalizedPattern or duplicate uses it; the return value is ignored.
		initFieldStringifier();
	}

	public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
		if (mo == null) {
			return "";
		}

		// On every call the MO set's current locale is pushed into a localised stringifier before
		// formatting, so its output follows the set passed in; other stringifiers are used as they
		// are.
		if (AbstractLocalisedStringifier.class.isInstance(stringifier)) {
			((AbstractLocalisedStringifier) stringifier).localise(moSet.getCurrentLocale());
		}

		// The raw field value, possibly null, goes straight to the chosen stringifier, which
		// handles null itself.
		return stringifier.toString(mo.get(field));
	}

	public Field getField() {
		return field;
	}

	public String getNonLocalizedPattern() {
		return stringifier.getNonLocalizedPattern();
	}

	/**
	 * The new instance selects its stringifier again in its own constructor; the visitor then acts
	 * on that instance's stringifier, and the new instance is returned.
	 */
	public MoFieldStringifier duplicate(final StringifierVisitor visitor) {

		MoFieldStringifier moFieldStringifier = new MoFieldStringifier(field);

		moFieldStringifier.visitStringifier(visitor);

		return moFieldStringifier;
	}

	/**
	 * Follows initFieldStringifier branch for branch so that each cast matches the class created
	 * there. A new field type or a changed choice must be made in both visitors, or the cast
	 * throws ClassCastException.
	 */
	private void visitStringifier(final StringifierVisitor visitor) {
		field.safeVisitField(new FieldVisitor() {

			@Override
			public void visitDate(DateField field) {

				if (field.isDateTime()) {
					visitor.visitDateTimeStringifier((DateTimeStringifier) stringifier);
				} else {
					visitor.visitDateStringifier((DateStringifier) stringifier);
				}

			}

			@Override
			public void visitBoolean(BooleanField field) {
				visitor.visitBooleanStringifier((BooleanStringifier) stringifier);
			}

			@Override
			public void visitInteger(IntegerField field) {
				// The same isDelay test as at construction picks the callback: a delay integer
				// holds a DelayLocalisedStringifier, a plain integer holds TO_STRING.
				if (field.isDelay()) {
					visitor.visitDelayStringifier((DelayLocalisedStringifier) stringifier);
				} else {
					visitor.visitDefaultStringifier(stringifier);
				}
			}

			@Override
			public void visitShort(ShortField field) {
				visitor.visitDefaultStringifier(stringifier);
			}

			@Override
			public void visitString(StringField field) {
				visitor.visitDefaultStringifier(stringifier);
			}

			@Override
			public void visitFloat(FloatField field) {
				visitor.visitFloatStringifier((FloatStringifier) stringifier);
			}

			@Override
			public void visitDouble(DoubleField field) {
				visitor.visitDoubleStringifier((DoubleStringifier) stringifier);
			}

			@Override
			public void visitLink(LinkField field) {
				visitor.visitDefaultStringifier(stringifier);
			}

			@Override
			public void visitLong(LongField field) {
				visitor.visitDefaultStringifier(stringifier);
			}

			@Override
			public void visitLongLink(LongLinkField field) {
				visitor.visitDefaultStringifier(stringifier);
			}

		});
	}

	/**
	 * Sets stringifier as a side effect of visiting the field; the return value is always null.
	 */
	private Stringifier initFieldStringifier() {

		field.safeVisitField(new FieldVisitor() {

			@Override
			public void visitDate(DateField field) {

				// Date fields split on isDateTime: true gives DateTimeStringifier, false gives
				// DateStringifier.
				if (field.isDateTime()) {
					stringifier = new DateTimeStringifier();
				} else {
					stringifier = new DateStringifier();
				}

			}

			@Override
			public void visitBoolean(BooleanField field) {
				stringifier = new BooleanStringifier();
			}

			@Override
			public void visitInteger(IntegerField field) {
				if (field.isDelay()) {
					stringifier = new DelayLocalisedStringifier();
				} else {
					stringifier = Stringifier.TO_STRING;
				}
			}

			@Override
			public void visitShort(ShortField field) {
				stringifier = Stringifier.TO_STRING;
			}

			@Override
			public void visitString(StringField field) {
				stringifier = Stringifier.TO_STRING;
			}

			@Override
			public void visitFloat(FloatField field) {
				// The float and double stringifiers are built with the field itself, while the
				// other dedicated stringifiers take no arguments.
				stringifier = new FloatStringifier(field);
			}

			@Override
			public void visitDouble(DoubleField field) {
				stringifier = new DoubleStringifier(field);
			}

			@Override
			public void visitLink(LinkField field) {
				stringifier = Stringifier.TO_STRING;
			}

			@Override
			public void visitLong(LongField field) {
				stringifier = Stringifier.TO_STRING;
			}

			@Override
			public void visitLongLink(LongLinkField field) {
				stringifier = Stringifier.TO_STRING;
			}

		});

		return null;
	}

	/**
	 * One callback per stringifier kind, used by duplicate. Short, string, link, long and
	 * long-link fields, and integers that are not delays, all arrive at visitDefaultStringifier
	 * carrying TO_STRING.
	 */
	public interface StringifierVisitor {

		void visitDateTimeStringifier(DateTimeStringifier stringifier);

		void visitDateStringifier(DateStringifier stringifier);

		void visitBooleanStringifier(BooleanStringifier stringifier);

		void visitFloatStringifier(FloatStringifier stringifier);

		void visitDoubleStringifier(DoubleStringifier stringifier);

		void visitDefaultStringifier(Stringifier stringifier);

		void visitDelayStringifier(DelayLocalisedStringifier stringifier);
	}
}
