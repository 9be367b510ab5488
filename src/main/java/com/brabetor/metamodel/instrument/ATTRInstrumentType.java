/*
 * Defines the metamodel of the ATTR_INSTRUMENT table and a set of built-in instrument rows. A
 * private builder receives every column as a typed field, then the key, the indexes, the
 * stringifiers, the row filter and the additional data looked up by other components. Two helpers
 * build query constraints on status and ID. Static initializers run in textual order, so the
 * builder must come before the fields, and the fields, key and registrations must come before the
 * last static block. That block creates the fixed instrument objects, and each one adds itself to
 * the builder.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.metamodel.metadescription.ObjectTypeType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TBondTypeType;
import com.brabetor.metamodel.typology.TConventionTypeType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEmbeddedOptionType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TInflationLinkModelType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TInterestRateTypeType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TOptionTypeType;
import com.brabetor.metamodel.typology.TQuoteTypeType;
import com.brabetor.metamodel.typology.TRedemptionTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableColumnsProvider;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator.createKey;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.strictlyGreaterThan;
import static com.brabetor.metamodel.instrument.InstrumentType.ALL_INSTRUMENTS_ID;
import static com.brabetor.metamodel.instrument.InstrumentType.CAD_LEVER_INSTR_ID;
import static com.brabetor.metamodel.instrument.InstrumentType.EUR_LEVER_INSTR_ID;
import static com.brabetor.metamodel.instrument.InstrumentType.FORWARD_CAD_ID;
import static com.brabetor.metamodel.instrument.InstrumentType.FORWARD_CHF_ID;
import static com.brabetor.metamodel.instrument.InstrumentType.FORWARD_EUR_ID;
import static com.brabetor.metamodel.instrument.InstrumentType.FORWARD_GBP_ID;
import static com.brabetor.metamodel.instrument.InstrumentType.FORWARD_JPY_ID;
import static com.brabetor.metamodel.instrument.InstrumentType.FORWARD_USD_ID;
import static com.brabetor.metamodel.instrument.InstrumentType.GBP_LEVER_INSTR_ID;
import static com.brabetor.metamodel.instrument.InstrumentType.JPY_LEVER_INSTR_ID;
import static com.brabetor.metamodel.instrument.InstrumentType.OFFICIAL_NUMBERS_RESIDUAL_ID;
import static com.brabetor.metamodel.instrument.InstrumentType.OFF_PORTFOLIO_SECURITY_ID;
import static com.brabetor.metamodel.instrument.InstrumentType.USD_LEVER_INSTR_ID;
import static com.brabetor.metamodel.typology.TInstrumentTypeType.FORWARD_CONTRACT_TYPE_ID;
import static com.brabetor.metamodel.typology.TInstrumentTypeType.LEVER_INSTR_TYPE_ID;

public class ATTRInstrumentType {

    /**
     * Every field initializer below passes this builder to init, so it must be declared first;
     * moving it lower would hand null to those calls during class initialization.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ATTRInstrument")
            .setTableName("ATTR_INSTRUMENT").asDocumentable(DocCategory.INSTRUMENT);

    /**
     * The object type is taken from the builder before any field is declared; the fields are
     * attached to the builder afterwards, and registrations on INSTANCE come later in the static
     * blocks.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Links to ATTRInstrRefType; together with RELEASE_NUMBER it forms the key set in the static
     * block, so one ID can appear in several rows that differ by release.
     */
    public static final LinkField ID = init(builder, "id", "ATINS_ID")
            .asLink(ATTRInstrRefType.INSTANCE);
    /**
     * Non-null because it is part of the key; the built-in objects below always use release 1.
     */
    public static final IntegerField RELEASE_NUMBER = init(builder, "release", "ATINS_RELEASE_NUMBER")
            .setNullAllowed(false).asInteger();
    public static final StringField CODE = init(builder, "code", "ATINS_CODE")
            .asString(80);
    public static final StringField NAME = init(builder, "name", "ATINS_NAME")
            .setNullAllowed(false).asString(120);
    public static final DoubleField FACE_VALUE = init(builder, "faceValue", "ATINS_FACE_VALUE")
            .asDouble();
    public static final LinkField CURRENCY_ID = init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    public static final DateField SETTLEMENT_DATE = init(builder, "settlementDate", "ATINS_SETTLEMENT_DATE").asDate();
    public static final LinkField OPTION_TYPE = init(builder, "optionType", "ATINS_OPTION_TYPE")
            .asLink(TOptionTypeType.INSTANCE);
    public static final LinkField INSTR_TYPE_ID = init(builder, "instrTypeId", "INSTR_TYPE_ID")
            .asLink(TInstrumentTypeType.INSTANCE);
    public static final LinkField COUNTRY_ID = init(builder, "countryId", "COUNTRY_ID").asLink(TCountryType.INSTANCE);
    public static final DateField VINTAGE_YEAR = init(builder, "vintageYear", "VINTAGE_YEAR").asDate();
    public static final DoubleField STRIKE_PRICE = init(builder, "strikePrice", "ATINS_STRIKE_PRICE").asDouble();
    public static final LinkField QUOTE_TYPE_ID = init(builder, "quoteTypeId", "QUOTE_TYPE_ID").asLink(TQuoteTypeType.INSTANCE);
    public static final LinkField MODIF_USER_ID = init(builder, "modifUserId", "MODIF_USER_ID").asLink(TechUserType.INSTANCE);
    public static final DateField EFFECT_DATE = init(builder, "effectDate", "EFFECT_DATE")
            .setNullAllowed(false).asDate();
    public static final DateField MODIF_DATE = init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asModificationDate();
    public static final DateField FIRST_INTEREST_DATE = init(builder, "firstInterestDate",
            "ATINS_FIRST_INTEREST_DATE").asDate();
    public static final LinkField FACE_VALUE_CUR_ID =
            init(builder, "faceValueCurId", "ATINS_FACE_VALUE_CUR_ID").asLink(TCurrencyType.INSTANCE);
    /**
     * Null is allowed explicitly here, unlike most other link fields, which take the builder's
     * default nullability.
     */
    public static final LinkField INDEX_ID = init(builder, "indexId", "INDEX_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);

    /**
     * Plain integer rather than a link; the static block pairs UNDER_INSTR with this field through
     * LINKED_FIELD.
     */
    public static final IntegerField UNDER_TYPE = init(builder, "underType", "ATINS_UNDER_TYPE").asInteger();
    public static final IntegerField UNDER_INSTR = init(builder, "underInstr", "ATINS_UNDER_INSTR").asInteger();
    /**
     * A soft link back to the instrument reference type, nullable with an explicit null default;
     * INSTRUMENT_OFFSET_ID below is declared the same way.
     */
    public static final LinkField HEAD_STOCK_ID = init(builder, "headStockId", "ATINS_HEAD_STOCK_ID")
            .setNullAllowed(true).setDefaultValue(null).asSoftLink(ATTRInstrRefType.INSTANCE);
    public static final LinkField INSTR_CATEGORY_TYPE_ID = init(builder, "instrCategoryTypeId",
            "INSTR_CATEGORY_TYPE_ID").asLink(TInstrCategoryTypeType.INSTANCE);
    public static final DateField ISSUE_DATE =
            init(builder, "issueDate", "ATINS_ISSUE_DATE").asDate();
    public static final DateField END_VALID_DATE =
            init(builder, "endValidDate", "END_VALID_DATE").asDate();
    /**
     * Marked as the creation date, while MODIF_DATE is marked as the modification date; both are
     * non-null, so the built-in objects fill them with the epoch.
     */
    public static final DateField CREATION_DATE = init(builder, "creationDate", "CREATION_DATE")
            .setNullAllowed(false).asCreationDate();
    public static final BooleanField CASH_FLOW_FLAG = init(builder, "cashFlowFlag", "ATINS_CASH_FLOW_FLAG").asBoolean();

    public static final LinkField THIRD_PARTY_ID = init(builder, "thirdPartyId", "T_ID")
            .setNullAllowed(true).setDefaultValue(null).asLink(ThirdPartyType.INSTANCE);
    public static final LinkField MARKET_ID = init(builder, "marketId", "MARKET_ID").asLink(TMarketLocationType.INSTANCE);
    public static final LinkField AT_STATUT_ID = init(builder, "atStatutId", "AT_STATUT_ID").asLink(TAttrStatutType.INSTANCE);
    public static final LinkField CREATION_USER_ID = init(builder, "creationUserId", "CREATION_USER_ID")
            .asLink(TechUserType.INSTANCE);

    /**
     * Non-null like EFFECT_DATE, which is why the built-in constructor must set it as well.
     */
    public static final DateField FIRST_EFFECT_DATE =
            init(builder, "firstEffectDate", "ATINS_FIRST_EFFECT_DATE").setNullAllowed(false).asDate();

    public static final DateField MATURITY_DATE =
            init(builder, "maturityDate", "ATINS_MATUR_DATE").asDate();

    /**
     * Non-null with a default of 0, so the built-in objects can leave it unset without breaking
     * the non-null rule.
     */
    public static final DoubleField MARGIN = init(builder, "margin", "ATINS_MARGIN").setNullAllowed(false)
            .setDefaultValue(0.).asDouble();
    public static final LinkField INFLATION_LINK_MODEL = init(builder, "inflationLinkModelId",
            "INFLATION_LINK_MODEL_ID").setNullAllowed(true).asLink(TInflationLinkModelType.INSTANCE);
    public static final StringField SWAP_LEG_REF = init(builder, "swapLegRef", "ATINS_SWAP_LEG_REF").asString(20);

    public static final DoubleField RATE_ADD_FACTOR = init(builder, "rateAddFactor", "ATINS_RATE_ADD_FACTOR").asDouble();
    public static final DoubleField RATE_MAX = init(builder, "rateMax", "ATINS_RATE_MAX").asDouble();
    public static final DoubleField RATE_MIN = init(builder, "rateMin", "ATINS_RATE_MIN").asDouble();
    public static final LinkField COUPON_CONV_TYPE =
            init(builder, "couponConvType", "COUPON_CONV_TYPE").asLink(TConventionTypeType.INSTANCE);
    public static final IntegerField BOND_ISSUE_GUAR = init(builder, "bondIssueGuar", "ATINS_BOND_ISSUE_GUAR").asInteger();

    /**
     * The only field mapped with asDateTime; the other date columns use asDate.
     */
    public static final DateField ATIR_INTEG_DATE = init(builder, "integDate", "ATIR_INTEG_DATE").asDateTime();

    public static final DoubleField RATE_MULT_FACTOR =
            init(builder, "rateMultFactor", "ATINS_RATE_MULT_FACTOR").asDouble();
    public static final LinkField BOND_TYPE_ID = init(builder, "bondTypeId", "BOND_TYPE_ID")
            .asLink(TBondTypeType.INSTANCE);
    public static final LinkField REDEMPTION_TYPE_ID = init(builder, "redemptionType", "REDEMPTION_TYPE_ID")
            .asLink(TRedemptionTypeType.INSTANCE);
    public static final LinkField GUARANTOR_T_ID = init(builder, "guarantorTId",
            "GUARANTOR_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);
    public static final LinkField RATE_TYPE_ID = init(builder, "rateTypeId", "RATE_TYPE_ID")
            .asLink(TInterestRateTypeType.INSTANCE);
    public static final DoubleField BOND_WH_TAX_RATE = init(builder, "bondWhTaxRate", "ATINS_BOND_WH_TAX_RATE").asDouble();

    public static final DoubleField LOWER_PART_BASIS = init(builder, "lowerPartBasis", "ATINS_LOWER_PART_BASIS").asDouble();
    public static final DoubleField UPPER_PART_BASIS = init(builder, "upperPartBasis", "ATINS_UPPER_PART_BASIS").asDouble();

    public static final LinkField FIXED_INCOME_CATEGORY_ID = init(builder, "fixedIncomeCategoryId",
            "FIXED_INCOME_CATEGORY_ID").asLink(TFixedIncomeCategoryType.INSTANCE);
    public static final LinkField EMBEDDED_OPTION_ID = init(builder, "embeddedOptionId",
            "EMBEDDED_OPTION_ID").asLink(TEmbeddedOptionType.INSTANCE);
    public static final LinkField BENCH_ID = init(builder, "benchId", "BENCH_ID")
            .setNullAllowed(true).asLink(BenchmarkType.INSTANCE);
    /**
     * Defaults to false rather than null when no value is given.
     */
    public static final BooleanField EXCLUDED_SECURITY_CHECK = init(builder, "excludedSecurityCheck",
            "EXCLUDED_SECURITY_CHECK").setDefaultValue(false).asBoolean();

    public static final LinkField INSTRUMENT_OFFSET_ID = init(builder, "instrumentOffsetId", "INSTRUMENT_OFFSET_ID")
            .setNullAllowed(true).setDefaultValue(null).asSoftLink(ATTRInstrRefType.INSTANCE);

    public static final StringField FACTSET_CODE = init(builder, "factsetCode", "ATINS_FACTSET_S_CODE").asString(80);
    public static final StringField FACTSET_REGIONAL_CODE = init(builder, "factsetRegionalCode",
            "ATINS_FACTSET_R_CODE").asString(80);


    public static final Double DEFAULT_FACE_VALUE = 1.0;

    /**
     * Package-private key used only to attach a companion field to another field; the static block
     * stores UNDER_TYPE under it on UNDER_INSTR.
     */
    static final KeyInfo<Field> LINKED_FIELD = createKey();

    static {
        // ID and RELEASE_NUMBER are added in this order as a composite key, and createIndexFromPk
        // then builds an index from that key.
        builder.addKey(ID);
        builder.addKey(RELEASE_NUMBER);
        builder.createIndexFromPk();
        // Each named index leads with ID and adds one more column: status here, instrument type
        // and offset instrument in the next two.
        builder.createIndex("ATTR_INSTRUMENT_IDX1").add(ID).add(AT_STATUT_ID);
        builder.createIndex("ATTR_INSTRUMENT_IDX2").add(ID).add(INSTR_TYPE_ID);
        builder.createIndex("ATTR_INSTR_OFFSET").add(ID).add(INSTRUMENT_OFFSET_ID);

        // NAME is the naming field and CODE the code field used when the type's objects are turned
        // into text.
        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, CODE);
        // The filter is registered through postInit rather than directly. It keeps only objects
        // whose ID is at least -1: an ID of -1 passes, and -2 is filtered out.
        builder.postInit(() -> INSTANCE.registerAdditionalData(ObjectTypeType.FILTER_KEY,
                (MoFilter) mo -> mo.get(ID) >= -1
        ));
        // These two entries tell user-tracking code which fields hold the creating and the
        // modifying user.
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, CREATION_USER_ID);
        INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);
        // ID is registered as the typogen ID field that the table columns provider looks up for
        // instruments.
        INSTANCE.registerAdditionalData(ATTRInstrumentTableColumnsProvider.INSTRUMENT_TYPOGEN_ID_FIELD, ID);
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AttrInstrumentAuditInfo());
        // UNDER_INSTR carries UNDER_TYPE as its linked field, so code reading LINKED_FIELD can
        // find the type that goes with the underlying instrument value.
        UNDER_INSTR.registerAdditionalData(LINKED_FIELD, UNDER_TYPE);
        // Ties editing of CODE to the LOCK_CODE_EDITION unit right.
        CODE.registerAdditionalData(TechUnitRightType.MoTechUnitRight.USER_RIGHT_ON_CODE_FIELD,
                                    TechUnitRightType.LOCK_CODE_EDITION);
    }

    static {
        // Both currency links are rendered through the ISO code stringifier wrapped in a link
        // stringifier, not through the currency object's default text.
        FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
        FieldStringifiers.registerStringifier(FACE_VALUE_CUR_ID,
                new MoLinkStringifier(FACE_VALUE_CUR_ID, new CurrencyIsoCodeStringifier()));
    }

    /**
     * Matches rows whose status is ENABLED, the status given to every built-in object below.
     */
    public static Constraint getInstrumentEnabledConstraint() {
        return equal(AT_STATUT_ID, TAttrStatutType.ENABLED);
    }

    /**
     * Strict comparison with ALL_INSTRUMENTS_ID, so the all-instruments row and any row with a
     * lower ID are excluded.
     */
    public static Constraint getNonSystemInstrumentConstraint() {
        return strictlyGreaterThan(ATTRInstrumentType.ID, ALL_INSTRUMENTS_ID);
    }

    /**
     * These finals are assigned in the last static block, which must stay after all field
     * declarations and earlier static blocks because each constructor sets fields and adds itself
     * to the builder.
     */
    public static final ManagedObject MO_ALL_INSTRUMENTS;

    public static final ManagedObject MO_EUR_LEVER_INSTR;
    public static final ManagedObject MO_GBP_LEVER_INSTR;
    public static final ManagedObject MO_USD_LEVER_INSTR;
    public static final ManagedObject MO_JPY_LEVER_INSTR;
    public static final ManagedObject MO_CAD_LEVER_INSTR;

    public static final ManagedObject MO_FORWARD_EUR;
    public static final ManagedObject MO_FORWARD_USD;
    public static final ManagedObject MO_FORWARD_GBP;
    public static final ManagedObject MO_FORWARD_JPY;
    public static final ManagedObject MO_FORWARD_CAD;
    public static final ManagedObject MO_FORWARD_CHF;

    public static final ManagedObject MO_OFFICIAL_NUMBERS_RESIDUAL;

    public static final ManagedObject MO_OFF_PORTFOLIO_INSTR;

    static {
        // Uses the three-argument constructor, so "-" serves as both name and code; the type is
        // UNDEFINED_ID, not a lever or forward type.
        MO_ALL_INSTRUMENTS = new MoATTRInstrumentType(ALL_INSTRUMENTS_ID, "-", TInstrumentTypeType.UNDEFINED_ID);

        // Each lever instrument uses its currency-specific ID, a name that doubles as its code,
        // and LEVER_INSTR_TYPE_ID.
        MO_EUR_LEVER_INSTR = new MoATTRInstrumentType(EUR_LEVER_INSTR_ID, "EUR_LEVER_INSTR", LEVER_INSTR_TYPE_ID);
        MO_GBP_LEVER_INSTR = new MoATTRInstrumentType(GBP_LEVER_INSTR_ID, "GBP_LEVER_INSTR", LEVER_INSTR_TYPE_ID);
        MO_USD_LEVER_INSTR = new MoATTRInstrumentType(USD_LEVER_INSTR_ID, "USD_LEVER_INSTR", LEVER_INSTR_TYPE_ID);
        MO_JPY_LEVER_INSTR = new MoATTRInstrumentType(JPY_LEVER_INSTR_ID, "JPY_LEVER_INSTR", LEVER_INSTR_TYPE_ID);
        MO_CAD_LEVER_INSTR = new MoATTRInstrumentType(CAD_LEVER_INSTR_ID, "CAD_LEVER_INSTR", LEVER_INSTR_TYPE_ID);

        // The forward contracts follow the same pattern with FORWARD_CONTRACT_TYPE_ID, one per
        // currency.
        MO_FORWARD_EUR = new MoATTRInstrumentType(FORWARD_EUR_ID, "FORWARD_EUR", FORWARD_CONTRACT_TYPE_ID);
        MO_FORWARD_USD = new MoATTRInstrumentType(FORWARD_USD_ID, "FORWARD_USD", FORWARD_CONTRACT_TYPE_ID);
        MO_FORWARD_GBP = new MoATTRInstrumentType(FORWARD_GBP_ID, "FORWARD_GBP", FORWARD_CONTRACT_TYPE_ID);
        MO_FORWARD_JPY = new MoATTRInstrumentType(FORWARD_JPY_ID, "FORWARD_JPY", FORWARD_CONTRACT_TYPE_ID);
        MO_FORWARD_CAD = new MoATTRInstrumentType(FORWARD_CAD_ID, "FORWARD_CAD", FORWARD_CONTRACT_TYPE_ID);
        MO_FORWARD_CHF = new MoATTRInstrumentType(FORWARD_CHF_ID, "FORWARD_CHF", FORWARD_CONTRACT_TYPE_ID);

        // Uses the four-argument constructor because the display name differs from the code.
        MO_OFFICIAL_NUMBERS_RESIDUAL = new MoATTRInstrumentType(OFFICIAL_NUMBERS_RESIDUAL_ID,
                "Official Return Residual", "OFF_NUM_RESIDUAL", TInstrumentTypeType.UNDEFINED_ID);

        MO_OFF_PORTFOLIO_INSTR = new MoATTRInstrumentType(OFF_PORTFOLIO_SECURITY_ID,
                "Off Portfolio Aggregated Security", "OFF_PORTFOLIO_INSTR", TInstrumentTypeType.UNDEFINED_ID);
    }



    /**
     * Writable managed object used only to build the fixed instrument rows declared above.
     */
    static class MoATTRInstrumentType extends WritableManagedObject {

        /**
         * Sets the key (ID and release 1), every field declared non-null without a default, the
         * code, the instrument type and ENABLED status. All four dates are the epoch (new Date(0))
         * rather than the current time.
         */
        MoATTRInstrumentType(Integer id, String name, String code, Integer instrTypeId) {
            super(INSTANCE);
            set(ID, id);
            set(RELEASE_NUMBER, 1);
            set(NAME, name);
            set(CODE, code);
            set(INSTR_TYPE_ID, instrTypeId);
            set(AT_STATUT_ID, TAttrStatutType.ENABLED);
            set(EFFECT_DATE, new Date(0));
            set(MODIF_DATE, new Date(0));
            set(CREATION_DATE, new Date(0));
            set(FIRST_EFFECT_DATE, new Date(0));
            // Added to the builder only after every field is set, so the builder receives a
            // complete object.
            builder.add(this);
        }

        /**
         * Convenience form for objects whose code equals their name; for example, "FORWARD_EUR"
         * becomes both NAME and CODE.
         */
        MoATTRInstrumentType(Integer id, String name, Integer instrTypeId) {
            this(id, name, name, instrTypeId);
        }
    }
}
