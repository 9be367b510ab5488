/*
 * Declares the metamodel for dated indicator rows per instrument, mapped to table
 * INSTRUMENT_INDICATORS, with links to instrument, data provider, valuation mode and audit users
 * plus a run of double-valued indicator columns. Every field is created through FieldFactory.init
 * against one shared builder while the static fields initialize in declaration order. The static
 * block then sets the composite key, builds an index from it and registers audit, stringifier,
 * user-field and indicator-provider metadata on INSTANCE. The nested provider hands these field
 * constants to generic indicator code through the IndicatorFieldProvider interface.
 */
package com.brabetor.metamodel.instrument;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.instrument.utils.InstrDataAuditInfo;
import com.brabetor.metamodel.instrument.utils.InstrDataMoStringifier;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TValuationModeType;

import java.util.Map;

public class InstrumentIndicatorsType {

	/**
	 * Must be declared before every field below, because static initializers run top to bottom and
	 * each init call needs a non-null builder.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentIndicators")
			.setTableName("INSTRUMENT_INDICATORS")
			.asDocumentable(DocCategory.INSTRUMENT);
	
	/**
	 * Taken from the builder before any field is added; the static block later registers all
	 * additional data on this same object.
	 */
	public final static ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField INSTR_ID = init(builder, "instrId", "INSTR_ID").asLink(InstrumentType.INSTANCE);

	/**
	 * A row with no provider given gets -1, and because this field is part of the key, that
	 * default takes part in row uniqueness.
	 */
	public static final LinkField DATA_PROVIDER_ID =  init(builder, "dataProviderId", "DATA_PROVIDER_ID").setDefaultValue(-1)
			.asLink(TDataProviderType.INSTANCE);

	public static final DateField CALCUL_DATE = init(builder, "calculDate", "ININD_CALCUL_DATE")
			.setNullAllowed(false).asDate();

	public static final LinkField VALUATION_MODE = init(builder, "valuationMode", "VALUATION_MODE_ID")
			.setDefaultValue(TValuationModeType.DEFAULT_MODE)
			.asLink(TValuationModeType.INSTANCE);

	/**
	 * Only this column uses the PERCENT format; every other indicator uses the plain asDouble()
	 * format.
	 */
	public static final DoubleField YIELD_TO_MATURITY = init(builder, "yieldToMaturity", "ININD_YIELD_TO_MATURITY")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField CONVEXITY = init(builder, "convexity", "ININD_CONVEXITY").asDouble();

	public static final DoubleField DELTA = init(builder, "delta", "ININD_DELTA").asDouble();

	public static final DoubleField MATURITY = init(builder, "maturity", "ININD_MATURITY").asDouble();

	public static final DoubleField MODIF_DURATION = init(builder, "modifDuration", "ININD_MODIF_DURATION").asDouble();

	public static final DoubleField MC_DURATION = init(builder, "mcDuration", "ININD_MC_DURATION").asDouble();

	public static final DoubleField SPREAD = init(builder, "spread", "ININD_SPREAD").asDouble();

	public static final DoubleField SPREAD_ROLL = init(builder, "spreadRoll", "ININD_SPREAD_ROLL").asDouble();

	public static final DoubleField SPREAD_MODIF_DURATION = init(builder, "spreadModifDuration", "ININD_SPREAD_MODIF_DURATION").asDouble();

	public static final DoubleField BASIS_POINT_VALUE = init(builder, "basisPointValue", "ININD_BASIS_POINT_VALUE").asDouble();

	public static final DoubleField THETA = init(builder, "theta", "ININD_THETA").asDouble();

	public static final DoubleField RHO = init(builder, "rho", "ININD_RHO").asDouble();

	public static final DoubleField GAMMA = init(builder, "gamma", "ININD_GAMMA").asDouble();

	public static final DoubleField PER = init(builder, "per", "ININD_PER").asDouble();

	public static final DoubleField EPSILON = init(builder, "epsilon", "ININD_EPSILON").asDouble();

	public static final DoubleField VEGA = init(builder, "vega", "ININD_VEGA").asDouble();

	/**
	 * The audit user and date fields are private, so other code reaches them only through the
	 * registered additional data and the nested provider.
	 */
	private static final LinkField CREATION_USER_ID = init(builder, "creationUserId", "CREATION_USER_ID").asLink(TechUserType.INSTANCE);

	/**
	 * Only the modification user is marked non-auditable; the creation user keeps the default.
	 */
	private static final LinkField MODIF_USER_ID = init(builder, "modificationUserId", "MODIF_USER_ID").setAuditable(false)
			.asLink(TechUserType.INSTANCE);

	private static final DateField CREATION_DATE = init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();

	private static final DateField MODIF_DATE = init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();

	static {
		// The key is instrument, then calculation date, then provider, so one row exists per
		// instrument, date and provider.
		builder.addKey(INSTR_ID);
		builder.addKey(CALCUL_DATE);
		builder.addKey(DATA_PROVIDER_ID);

		// Called after the three addKey calls so the index is built from the complete key.
		builder.createIndexFromPk();
		
		// The audit info and the stringifier receive the same three key fields, so both identify a
		// row the way the key does.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new InstrDataAuditInfo(INSTR_ID, CALCUL_DATE, DATA_PROVIDER_ID));
		TypeStringifiers.registerStringifier(INSTANCE, new InstrDataMoStringifier(INSTR_ID, CALCUL_DATE, DATA_PROVIDER_ID));

		INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, CREATION_USER_ID);
		INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);
		INSTANCE.registerAdditionalData(IndicatorFieldProvider.ID, new IndicatorFieldProviderInstrIndicator());
	}

	/**
	 * Lets generic indicator code find this type's date, provider, audit and instrument fields
	 * without referring to this class directly.
	 */
	public static class IndicatorFieldProviderInstrIndicator implements IndicatorFieldProvider {

		@Override
		public DateField getIndicatorDateField() {
			return CALCUL_DATE;
		}

		@Override
		public LinkField getIndicatorDataProviderIdField() {
			return DATA_PROVIDER_ID;
		}

		@Override
		public DateField getIndicatorModifDateField() {
			return MODIF_DATE;
		}

		@Override
		public DateField getIndicatorCreationDateField() {
			return CREATION_DATE;
		}

		@Override
		public LinkField getIndicatorModifUserIdField() {
			return MODIF_USER_ID;
		}

		@Override
		public LinkField getIndicatorCreationUserIdField() {
			return CREATION_USER_ID;
		}

		@Override
		public LinkField getIndicatorInstrIdField() {
			return INSTR_ID;
		}

		@Override
		public LinkField getIndicatorTypeIdField() {
			// This type has no indicator-type column, so null is returned.
			return null;
		}

		@Override
		public void initSpecificAccessorFields(Map<Field, UpdatableGenericAccessor> accessorByField) {
			// Resets valuation mode to its declared default; the map must hold an accessor for
			// VALUATION_MODE, otherwise get returns null and setValue throws NullPointerException.
			accessorByField.get(VALUATION_MODE).setValue(VALUATION_MODE.getDefaultValue());
		}

		@Override
		public Constraint getNoSourceOverwriteConstraint() {
			// Returns the shared NULL_CONSTRAINT instead of a condition built from this type's
			// fields.
			return Constraint.NULL_CONSTRAINT;
		}

	}
}
