/*
 * Tags metamodel fields with a performance role (return, valuation, contribution or residual) and
 * a currency (base or local), and reads those tags back through visitors. Each tag object is
 * stored as additional data on the field under a private key. The package-private register methods
 * attach the tags when types are set up. Later, visitType and visitCurrency fetch a field's tag
 * and pass it to the visitor by double dispatch, so callers branch on the tag's class without
 * casts. A field read before any registration reaches the visitor as NoTypeDefined or
 * NoCurrencyDefined, never as null.
 */
package com.brabetor.metamodel.functions.perf;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public class CurrencyConversionUtils {

	/**
	 * Separate keys keep a field's role and its currency independent, so one field can carry both
	 * tags at once.
	 */
	private static final KeyInfo<FieldType> INTERNAL_PERF_FIELD_TYPE_KEY = TypeKeyInfoGenerator.createKey();
	private static final KeyInfo<FieldCurrency> INTERNAL_PERF_FIELD_CURRENCY_KEY = TypeKeyInfoGenerator.createKey();
	/**
	 * These four tags hold no state, so one instance of each is shared by every field that
	 * receives it or falls back to it.
	 */
	private static final NoTypeDefined NO_TYPE_DEFINED = new NoTypeDefined();
	private static final BaseCurrency BASE_CURRENCY = new BaseCurrency();
	private static final LocalCurrency LOCAL_CURRENCY = new LocalCurrency();
	private static final NoCurrencyDefined NO_CURRENCY_DEFINED = new NoCurrencyDefined();
	/**
	 * Public, unlike the other keys, so code outside this class can read the link directly; the
	 * value stored is the local Field, kept on the base field.
	 */
	public static final KeyInfo LOCAL_TO_BASE = TypeKeyInfoGenerator.createKey();

	/**
	 * Every field in the array gets the same tag instance, so after registerReturn on two fields
	 * both share one Return and therefore the same begin and end date fields.
	 */
	private static void registerType(FieldType type, Field[] fieldsTable) {
		for (Field field : fieldsTable) {
			field.registerAdditionalData(INTERNAL_PERF_FIELD_TYPE_KEY, type);
		}
	}

	private static void registerCurrency(FieldCurrency currency, Field[] fieldsTable) {
		for (Field field : fieldsTable) {
			field.registerAdditionalData(INTERNAL_PERF_FIELD_CURRENCY_KEY, currency);
		}
	}

	static void registerReturn(DoubleField[] fields, DateField beginDateField, DateField endDateField) {
		registerType(new Return(beginDateField, endDateField), fields);
	}

	/**
	 * Reached only through the single-field overload below, which wraps its argument in a
	 * one-element array.
	 */
	private static void registerContrib(DoubleField[] fields, DateField beginDateField, DateField endDateField,
			DoubleField weightField) {
		registerType(new Contrib(beginDateField, endDateField, weightField), fields);
	}

	static void registerContrib(DoubleField field, DateField beginDateField, DateField endDateField,
			DoubleField weightField) {
		registerContrib(new DoubleField[] { field }, beginDateField, endDateField, weightField);
	}

	/**
	 * Takes a single field, unlike registerReturn and registerValuation, which tag whole arrays.
	 */
	static void registerResidual(DoubleField field, DateField beginDateField, DateField endDateField) {
		registerType(new Residual(beginDateField, endDateField), new Field[] { field });
	}

	static void registerValuation(DoubleField[] fields, DateField valuationDateField) {
		registerType(new Valuation(valuationDateField), fields);
	}

	static void registerLocalCurrency(DoubleField[] fields) {
		registerCurrency(LOCAL_CURRENCY, fields);
	}

	static void registerBaseCurrency(DoubleField[] fields) {
		registerCurrency(BASE_CURRENCY, fields);
	}

	/**
	 * The data is stored on baseField and points at localField, so the link can be found only from
	 * the base field; reading LOCAL_TO_BASE from the local field finds nothing set here.
	 */
	static void registerConvetLocalToBase(Field localField, Field baseField) {
		baseField.registerAdditionalData(LOCAL_TO_BASE, localField);
	}

	/**
	 * A missing tag is replaced by NO_CURRENCY_DEFINED, so the visitor is called exactly once and
	 * never receives null.
	 */
	public static void visitCurrency(Field field, CurrencyVisitor visitor) {
		FieldCurrency currencyType = INTERNAL_PERF_FIELD_CURRENCY_KEY.getAdditionalData(field);
		if (currencyType == null) {
			currencyType = NO_CURRENCY_DEFINED;
		}
		currencyType.visit(visitor);
	}

	/**
	 * Uses the same fallback as visitCurrency, with NO_TYPE_DEFINED as the substitute.
	 */
	public static void visitType(Field field, FieldTypeVisitor visitor) {
		FieldType fieldType = INTERNAL_PERF_FIELD_TYPE_KEY.getAdditionalData(field);
		if (fieldType == null) {
			fieldType = NO_TYPE_DEFINED;
		}
		fieldType.visit(visitor);
	}

	// -----------------------------------------------------
	// --------------- DEFINITION ---------------------------
	// ------------------------------------------------------
	public interface FieldType {
		/**
		 * Each implementation calls the visitor overload that matches its own class, so the
		 * handler is chosen by runtime type.
		 */
		public void visit(FieldTypeVisitor visitor);
	}

	/**
	 * Role for fields measured over a period bounded by two date fields.
	 */
	public static class Return implements FieldType {

		private final DateField beginDateField;
		private final DateField endDateField;

		public Return(DateField beginDateField, DateField endDateField) {
			this.beginDateField = beginDateField;
			this.endDateField = endDateField;
		}

		@Override
		public void visit(FieldTypeVisitor visitor) {
			visitor.visit(this);
		}

		public DateField getBeginDateField() {
			return beginDateField;
		}

		public DateField getEndDateField() {
			return endDateField;
		}

	}

	public static class Valuation implements FieldType {

		private final DateField valuationDateField;

		public Valuation(DateField valuationDateField) {
			this.valuationDateField = valuationDateField;
		}

		@Override
		public void visit(FieldTypeVisitor visitor) {
			visitor.visit(this);
		}

		public DateField getValuationDateField() {
			return valuationDateField;
		}

	}

	/**
	 * Like Return, plus the weight field that goes with the contribution.
	 */
	public static class Contrib implements FieldType {

		private final DateField beginDateField;
		private final DateField endDateField;
		private final DoubleField weightField;

		public Contrib(DateField beginDateField, DateField endDateField, DoubleField weightField) {
			this.beginDateField = beginDateField;
			this.endDateField = endDateField;
			this.weightField = weightField;
		}

		@Override
		public void visit(FieldTypeVisitor visitor) {
			visitor.visit(this);
		}

		public DateField getBeginDateField() {
			return beginDateField;
		}

		public DateField getEndDateField() {
			return endDateField;
		}

		public DoubleField getWeightField() {
			return weightField;
		}

	}

	public static class Residual implements FieldType {

		private final DateField beginDateField;
		private final DateField endDateField;

		public Residual(DateField beginDateField, DateField endDateField) {
			this.beginDateField = beginDateField;
			this.endDateField = endDateField;
		}

		@Override
		public void visit(FieldTypeVisitor visitor) {
			visitor.visit(this);
		}

		public DateField getBeginDateField() {
			return beginDateField;
		}

		public DateField getEndDateField() {
			return endDateField;
		}

	}

	public static class NoTypeDefined implements FieldType {

		@Override
		public void visit(FieldTypeVisitor visitor) {
			visitor.visit(this);
		}

	}

	/**
	 * A new FieldType class needs a new overload here, and every visitor implementation must then
	 * handle it.
	 */
	public interface FieldTypeVisitor {
		public void visit(Return returnType);

		public void visit(Valuation valuationType);

		public void visit(Residual residualField);

		public void visit(Contrib contribType);

		public void visit(NoTypeDefined noTypeDefined);
	}

	public static interface FieldCurrency {
		public void visit(CurrencyVisitor visitor);
	}

	public static class BaseCurrency implements FieldCurrency {
		@Override
		public void visit(CurrencyVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class LocalCurrency implements FieldCurrency {
		@Override
		public void visit(CurrencyVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class NoCurrencyDefined implements FieldCurrency {
		@Override
		public void visit(CurrencyVisitor visitor) {
			visitor.visit(this);
		}
	}

	/**
	 * Covers the two currency tags plus the no-currency fallback that visitCurrency substitutes.
	 */
	public static interface CurrencyVisitor {
		public void visit(BaseCurrency baseCurrency);

		public void visit(LocalCurrency localCurrency);

		public void visit(NoCurrencyDefined noCurrency);
	}

}
