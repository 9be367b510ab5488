/*
 * Describes the KeyRates object type stored in table KEY_RATES. A static builder collects one
 * field per column, and the static block then fixes a three-part key and two indexes and registers
 * audit, string and indicator helpers on INSTANCE. Java runs static initializers in text order, so
 * the builder exists before any field is made, and every field exists before the static block uses
 * it. The nested provider tells indicator code which of these fields fill the date, provider,
 * instrument and record-tracking roles.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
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

import java.util.Map;

public class KeyRatesType {
    
    /**
     * Every field initializer below passes this builder to FieldFactory.init. It must stay the
     * first static field, because a field declared above it would receive a null builder.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("KeyRates").setTableName("KEY_RATES").asDocumentable(DocCategory.INSTRUMENT);
    /**
     * Taken from the builder before any field exists. The static block calls
     * registerAdditionalData on it, so it must be non-null by then, which this declaration order
     * guarantees.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * First key column, a link to InstrumentType.INSTANCE. Reading that constant here triggers
     * initialization of InstrumentType if it has not run yet.
     */
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "atins_id", "ATINS_ID").asLink(InstrumentType.INSTANCE);
    /**
     * Second key column and the indicator date. It is the only field in this type explicitly made
     * non-nullable.
     */
    public static final DateField KEY_RATES_DATE = FieldFactory.init(builder, "keyRatesDate", "KEY_RATES_DATE").setNullAllowed(false).asDate();
    /**
     * Third key column, with default value -1. Because the provider is part of the key, the same
     * instrument on the same date can hold one row per provider.
     */
    public static final LinkField DATA_PROVIDER_ID = FieldFactory.init(builder, "dataProviderId", "DATA_PROVIDER_ID").setDefaultValue(-1).asLink(TDataProviderType.INSTANCE);
    
    /**
     * Uses the PERCENT format, like the repo rate and all return fields below. OAS and LOAS use
     * BP, and the other doubles use the plain asDouble() form.
     */
    public static final DoubleField YIELD_TO_WORST = FieldFactory.init(builder, "yieldToWorst", "YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField OAD = FieldFactory.init(builder, "oad", "OAD").asDouble();
    public static final DoubleField OAS = FieldFactory.init(builder, "oas", "OAS").asDouble(DoubleFormat.BP);
    public static final DoubleField OASD = FieldFactory.init(builder, "oasd", "OASD").asDouble();
    public static final DoubleField OAC = FieldFactory.init(builder, "oac", "OAC").asDouble();
    public static final DoubleField LOAS = FieldFactory.init(builder, "loas", "LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField LOAC = FieldFactory.init(builder, "loac", "LOAC").asDouble();
    public static final DoubleField REPO_RATE = FieldFactory.init(builder, "repoRate", "REPO_RATE").asDouble(DoubleFormat.PERCENT);
    
    /**
     * Nineteen KRD tenors from 1W to 50Y. The LKRD group below lists the same tenors in the same
     * order, so the two groups stay aligned.
     */
    public static final DoubleField KRD_1W = FieldFactory.init(builder , "krd1w", "KRD_1W").asDouble();
    public static final DoubleField KRD_1M = FieldFactory.init(builder , "krd1m", "KRD_1M").asDouble();
    public static final DoubleField KRD_2M = FieldFactory.init(builder , "krd2m", "KRD_2M").asDouble();
    public static final DoubleField KRD_3M = FieldFactory.init(builder , "krd3m", "KRD_3M").asDouble();
    public static final DoubleField KRD_6M = FieldFactory.init(builder , "krd6m", "KRD_6M").asDouble();
    public static final DoubleField KRD_9M = FieldFactory.init(builder , "krd9m", "KRD_9M").asDouble();
    public static final DoubleField KRD_1Y = FieldFactory.init(builder , "krd1y", "KRD_1Y").asDouble();
    public static final DoubleField KRD_2Y = FieldFactory.init(builder , "krd2y", "KRD_2Y").asDouble();
    public static final DoubleField KRD_3Y = FieldFactory.init(builder , "krd3y", "KRD_3Y").asDouble();
    public static final DoubleField KRD_4Y = FieldFactory.init(builder , "krd4y", "KRD_4Y").asDouble();
    public static final DoubleField KRD_5Y = FieldFactory.init(builder , "krd5y", "KRD_5Y").asDouble();
    public static final DoubleField KRD_7Y = FieldFactory.init(builder , "krd7y", "KRD_7Y").asDouble();
    public static final DoubleField KRD_10Y = FieldFactory.init(builder , "krd10y", "KRD_10Y").asDouble();
    public static final DoubleField KRD_15Y = FieldFactory.init(builder , "krd15y", "KRD_15Y").asDouble();
    public static final DoubleField KRD_20Y = FieldFactory.init(builder , "krd20y", "KRD_20Y").asDouble();
    public static final DoubleField KRD_25Y = FieldFactory.init(builder , "krd25y", "KRD_25Y").asDouble();
    public static final DoubleField KRD_30Y = FieldFactory.init(builder , "krd30y", "KRD_30Y").asDouble();
    public static final DoubleField KRD_40Y = FieldFactory.init(builder , "krd40y", "KRD_40Y").asDouble();
    public static final DoubleField KRD_50Y = FieldFactory.init(builder , "krd50y", "KRD_50Y").asDouble();
    
    /**
     * Same tenor list as the KRD group, with each field and column prefixed with L.
     */
    public static final DoubleField LKRD_1W = FieldFactory.init(builder , "lkrd1w", "LKRD_1W").asDouble();
    public static final DoubleField LKRD_1M = FieldFactory.init(builder , "lkrd1m", "LKRD_1M").asDouble();
    public static final DoubleField LKRD_2M = FieldFactory.init(builder , "lkrd2m", "LKRD_2M").asDouble();
    public static final DoubleField LKRD_3M = FieldFactory.init(builder , "lkrd3m", "LKRD_3M").asDouble();
    public static final DoubleField LKRD_6M = FieldFactory.init(builder , "lkrd6m", "LKRD_6M").asDouble();
    public static final DoubleField LKRD_9M = FieldFactory.init(builder , "lkrd9m", "LKRD_9M").asDouble();
    public static final DoubleField LKRD_1Y = FieldFactory.init(builder , "lkrd1y", "LKRD_1Y").asDouble();
    public static final DoubleField LKRD_2Y = FieldFactory.init(builder , "lkrd2y", "LKRD_2Y").asDouble();
    public static final DoubleField LKRD_3Y = FieldFactory.init(builder , "lkrd3y", "LKRD_3Y").asDouble();
    public static final DoubleField LKRD_4Y = FieldFactory.init(builder , "lkrd4y", "LKRD_4Y").asDouble();
    public static final DoubleField LKRD_5Y = FieldFactory.init(builder , "lkrd5y", "LKRD_5Y").asDouble();
    public static final DoubleField LKRD_7Y = FieldFactory.init(builder , "lkrd7y", "LKRD_7Y").asDouble();
    public static final DoubleField LKRD_10Y = FieldFactory.init(builder , "lkrd10y", "LKRD_10Y").asDouble();
    public static final DoubleField LKRD_15Y = FieldFactory.init(builder , "lkrd15y", "LKRD_15Y").asDouble();
    public static final DoubleField LKRD_20Y = FieldFactory.init(builder , "lkrd20y", "LKRD_20Y").asDouble();
    public static final DoubleField LKRD_25Y = FieldFactory.init(builder , "lkrd25y", "LKRD_25Y").asDouble();
    public static final DoubleField LKRD_30Y = FieldFactory.init(builder , "lkrd30y", "LKRD_30Y").asDouble();
    public static final DoubleField LKRD_40Y = FieldFactory.init(builder , "lkrd40y", "LKRD_40Y").asDouble();
    public static final DoubleField LKRD_50Y = FieldFactory.init(builder , "lkrd50y", "LKRD_50Y").asDouble();
    
    public static final DoubleField MTD_PRICE_RETURN = FieldFactory.init(builder , "mtdPriceReturn", "MTD_PRICE_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField MTD_TOTAL_RETURN = FieldFactory.init(builder , "mtdTotalReturn", "MTD_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField DAILY_TOTAL_RETURN = FieldFactory.init(builder , "dailyTotalReturn", "DAILY_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField VOLATILITY_RETURN = FieldFactory.init(builder , "volatilityReturn", "VOLATILITY_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField INFLATION_RETURN = FieldFactory.init(builder , "inflationReturn", "INFLATION_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField EXCESS_PREPAY_RETURN = FieldFactory.init(builder , "excessPrepayReturn", "EXCESS_PREPAY_RETURN").asDouble(DoubleFormat.PERCENT);
    /**
     * The field name mtgRateSpdReturn and the column MORTGAGE_RATE_SPD_RETURN differ in form, so
     * neither can be derived from the other.
     */
    public static final DoubleField MORTGAGE_RATE_SPD_RETURN = FieldFactory.init(builder , "mtgRateSpdReturn", "MORTGAGE_RATE_SPD_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField MTD_PAYDOWN_RETURN = FieldFactory.init(builder , "mtdPaydownReturn", "MTD_PAYDOWN_RETURN").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField EXP_COUNTRY_RETURN_PUD = FieldFactory.init(builder , "expCountryReturnPud", "EXP_COUNTRY_RETURN_PUD").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField SECT_QUAL_RETURN_PSUD = FieldFactory.init(builder , "sectQualReturnPsud", "SECT_QUAL_RETURN_PSUD").asDouble(DoubleFormat.PERCENT);

    public static final DateField WORKOUT_DATE = FieldFactory.init(builder , "workoutDate", "WORKOUT_DATE").asDate();

    /**
     * The four record-tracking fields use setAuditable(false) to stay out of auditing. The static
     * block and the indicator provider hand them out for their roles.
     */
    public static final LinkField CREATION_USER_ID = FieldFactory.init(builder, "creationUserId", "CREATION_USER_ID").setAuditable(false).asLink(TechUserType.INSTANCE);
    public static final LinkField MODIF_USER_ID = FieldFactory.init(builder, "modificationUserId", "MODIF_USER_ID").setAuditable(false).asLink(TechUserType.INSTANCE);
    /**
     * asCreationDate and asModificationDate mark these columns for their roles instead of using
     * plain asDate.
     */
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").setAuditable(false).asCreationDate();
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();


    static{
        // Key order is instrument, date, provider. The audit info and the stringifier below
        // receive the same three fields in that order.
        builder.addKey(INSTR_ID);
        builder.addKey(KEY_RATES_DATE);
        builder.addKey(DATA_PROVIDER_ID);
        // Builds an index from the key fields, so it has to come after the three addKey calls.
        builder.createIndexFromPk();
        // A second index on date and then provider, leaving out the instrument.
        builder.createIndex("IDX1_KEY_RATES").add(KEY_RATES_DATE).add(DATA_PROVIDER_ID);

        // Both helpers receive only the three key fields, never the data columns.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new InstrDataAuditInfo(INSTR_ID, KEY_RATES_DATE, DATA_PROVIDER_ID));
        TypeStringifiers.registerStringifier(INSTANCE, new InstrDataMoStringifier(INSTR_ID, KEY_RATES_DATE, DATA_PROVIDER_ID));
        // Registered under the TechUserType keys, so the user fields can be looked up from
        // INSTANCE by those keys.
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, CREATION_USER_ID);
        INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);
        // A single provider instance is enough, since it holds no state and each getter returns a
        // static field.
        INSTANCE.registerAdditionalData(IndicatorFieldProvider.ID, new IndicatorFieldProviderKeyRate());
    }

    /**
     * Maps the indicator roles onto this type's fields. All getters return constants, so results
     * never change between calls.
     */
    public static class IndicatorFieldProviderKeyRate implements IndicatorFieldProvider{

	@Override
	public DateField getIndicatorDateField() {
	    return KEY_RATES_DATE;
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

	/**
	 * KeyRates declares no type-id field, so this role returns null.
	 */
	@Override
	public LinkField getIndicatorTypeIdField() {
	    return null;
	}

	/**
	 * Leaves the map untouched, whereas QuoteType presets two accessors here. Both types return
	 * Constraint.NULL_CONSTRAINT below.
	 */
	@Override
	public void initSpecificAccessorFields(Map<Field, UpdatableGenericAccessor> accessorByField) {
	}

	@Override
	public Constraint getNoSourceOverwriteConstraint() {
	    return Constraint.NULL_CONSTRAINT;
	}

    }
}
