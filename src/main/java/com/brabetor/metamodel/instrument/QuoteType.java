/*
 * Describes the Quote object type in table QUOTE, built the same way as KeyRates. A static builder
 * gathers the price, yield, interest, bid and ask fields. The static block makes instrument, price
 * date and provider the key and registers helpers on INSTANCE. The four record-tracking fields are
 * private, so outside code reaches them only through the registered additional data and the nested
 * indicator provider. Unlike the KeyRates provider, this one presets the market and
 * revaluation-status accessors when asked to initialize type-specific fields.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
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
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;

import java.util.Map;

public class QuoteType {

    /**
     * Must precede every field initializer, because each one passes it to FieldFactory.init.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Quote").setTableName("QUOTE").asDocumentable(DocCategory.INSTRUMENT);
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").asLink(InstrumentType.INSTANCE);
    /**
     * Non-nullable, since it is the second key column and the indicator date. Its column name
     * QUOTE_PRICE_DATE differs from the field name.
     */
    public static final DateField PRICE_DATE = FieldFactory.init(builder, "priceDate", "QUOTE_PRICE_DATE").setNullAllowed(false).asDate();
    /**
     * Third key column, with default -1. One row can exist per provider for a given instrument and
     * date.
     */
    public static final LinkField DATA_PROVIDER_ID = FieldFactory.init(builder, "dataProviderId", "DATA_PROVIDER_ID").setDefaultValue(-1).asLink(TDataProviderType.INSTANCE);

    public static final LinkField MARKET_ID = FieldFactory.init(builder, "marketId", "MARKET_ID").asLink(TMarketLocationType.INSTANCE);
    /**
     * The only field here explicitly given setNullAllowed(true).
     */
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(true).asLink(TCurrencyType.INSTANCE);
    public static final DoubleField INSTR_YIELD = FieldFactory.init(builder, "instrYield", "QUOTE_INSTR_YIELD").asDouble();
    public static final DoubleField OPENING_PRICE = FieldFactory.init(builder, "openingPrice", "QUOTE_OPENING_PRICE_QTY").asDouble();
    public static final DoubleField CLOSING_PRICE = FieldFactory.init(builder, "closingPrice", "QUOTE_CLOSING_PRICE_QTY").asDouble();
    public static final DoubleField CLEARINGHOUSE_QTY = FieldFactory.init(builder, "clearinghouseQty", "QUOTE_CLEARINGHOUSE_QTY").asDouble();
    public static final DoubleField HIGHEST_PRICE_QTY = FieldFactory.init(builder, "highestPriceQty", "QUOTE_HIGHEST_PRICE_QTY").asDouble();
    public static final DoubleField LOWEST_PRICE_QTY = FieldFactory.init(builder, "lowestPriceQty", "QUOTE_LOWEST_PRICE_QTY").asDouble();
    public static final DateField ACCRUED_INTEREST_DATE = FieldFactory.init(builder, "accruedInterestDate", "QUOTE_ACCRUED_INTEREST_DATE").asDate();
    public static final DoubleField ACCRUED_INTEREST = FieldFactory.init(builder, "accruedInterest", "QUOTE_ACCRUED_INTEREST_PERCENT").asDouble();
    public static final DoubleField BID_PRICE_QTY = FieldFactory.init(builder, "bidPriceQty", "QUOTE_BID_PRICE_QTY").asDouble();
    public static final DoubleField ASK_PRICE_QTY = FieldFactory.init(builder, "askPriceQty", "QUOTE_ASK_PRICE_QTY").asDouble();
    /**
     * Private, unlike in KeyRates, and excluded from auditing. Code outside this class gets these
     * fields only via the TechUserType keys or IndicatorFieldProviderQuote.
     */
    private static final LinkField CREATION_USER_ID = FieldFactory.init(builder, "creationUserId", "CREATION_USER_ID").setAuditable(false).asLink(TechUserType.INSTANCE);
    private static final LinkField MODIF_USER_ID = FieldFactory.init(builder, "modificationUserId", "MODIF_USER_ID").setAuditable(false).asLink(TechUserType.INSTANCE);
    private static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").setAuditable(false).asCreationDate();
    private static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();
    /**
     * Its default, TRevaluationStatusType.UNDEFINED, is what initSpecificAccessorFields writes
     * into this field's accessor.
     */
    public static final LinkField REVALUATION_STATUS_ID = FieldFactory.init(builder, "revaluationStatusId", "REV_STATUS_ID").setDefaultValue(TRevaluationStatusType.UNDEFINED).asLink(TRevaluationStatusType.INSTANCE);

    static{

        builder.addKey(INSTR_ID);
        builder.addKey(PRICE_DATE);
        builder.addKey(DATA_PROVIDER_ID);
        // Only the key index is created. There is no date-and-provider index like the one KeyRates
        // adds.
        builder.createIndexFromPk();

        // Audit info and stringifier receive the key fields in key order: instrument, price date,
        // provider.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new InstrDataAuditInfo(INSTR_ID, PRICE_DATE, DATA_PROVIDER_ID));
        TypeStringifiers.registerStringifier(INSTANCE, new InstrDataMoStringifier(INSTR_ID, PRICE_DATE, DATA_PROVIDER_ID));
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, CREATION_USER_ID);
        INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);
        INSTANCE.registerAdditionalData(IndicatorFieldProvider.ID, new IndicatorFieldProviderQuote());
    }

    /**
     * Stateless mapping of indicator roles to Quote fields, registered once under
     * IndicatorFieldProvider.ID.
     */
    public static class IndicatorFieldProviderQuote implements IndicatorFieldProvider{

	@Override
	public DateField getIndicatorDateField() {
	    return PRICE_DATE;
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
	    // Quote has no type-id field, so this role returns null.
	    return null;
	}

	@Override
	public void initSpecificAccessorFields(Map<Field, UpdatableGenericAccessor> accessorByField) {
	    // Both fields must have an entry in accessorByField; otherwise get returns null and
	    // setValue throws a NullPointerException. MARKET_ID has no setDefaultValue call above, so
	    // it gets whatever default the field carries. REVALUATION_STATUS_ID gets UNDEFINED.
	    accessorByField.get(MARKET_ID).setValue(MARKET_ID.getDefaultValue());
	    accessorByField.get(REVALUATION_STATUS_ID).setValue(REVALUATION_STATUS_ID.getDefaultValue());
	}

	@Override
	public Constraint getNoSourceOverwriteConstraint() {
	    return Constraint.NULL_CONSTRAINT;
	}
    }
}
