/*
 * Describes the PORTFOLIO_PERFORMANCES table as a metamodel object type, listed under the RESULTS
 * documentation category. One static ObjectTypeBuilder is handed to FieldFactory.init for every
 * field, each with a property name and a column name, and Java runs these static initializers top
 * to bottom. The static block runs after them and declares the thirteen-field primary key, three
 * more indexes and the currency stringifiers. It also registers a TotalReturnResult adapter that
 * tells generic code which fields hold the entity, dates, reference and flags. A second adapter,
 * built for the extended type, is registered from a postInit callback. It finds the same key
 * fields on the extended type by column name.
 */
package com.brabetor.metamodel.portfolio;

import static com.brabetor.core.metamodel.PkObjectTypeUtils.setPkName;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCalculationIndicatorType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationDayType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members, so the object type, its fields and its key setup all exist once the
 * class is initialized. Callers reach them through INSTANCE and the field constants.
 */
public class PortfolioPerformancesType {
    /**
     * Must stay above every field declaration, because each field initializer passes it to init.
     * Moving it lower would be an illegal forward reference, which the compiler rejects.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioPerformances")
            .setTableName("PORTFOLIO_PERFORMANCES")
            .asDocumentable(DocCategory.RESULTS);

    /**
     * Taken from the builder before any field is declared. The static block then uses it to name
     * the primary key and to hold the TotalReturnResult adapter.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Not nullable and defaults to -1. It is the first primary-key field and the first column of
     * the BEGIN and END indexes. It is also the last column of IDX1.
     */
    public static final IntegerField ENTITY_ID = init(builder, "entityId", "ENTITY_ID")
            .setDefaultValue(-1)
            .setNullAllowed(false)
            .asInteger();
    /**
     * A hard link, declared with asLink, to the entity-type typology. It is a key field and is
     * indexed next to ENTITY_ID in all three extra indexes.
     */
    public static final LinkField ENTITY_TYPE_ID = init(builder, "entityTypeId", "ENTITY_TYPE_ID")
            .asLink(TEntityTypeType.INSTANCE);
    /**
     * An explicitly nullable soft link to the share class. It is not in the key, so rows are not
     * told apart by it. A_SHARE_ID further down links the same type as a hard link.
     */
    public static final LinkField PORTF_SHARE_ID = init(builder, "portfShareId", "PORTF_SHARE_ID")
            .setNullAllowed(true)
            .asSoftLink(PortfolioShareClassType.INSTANCE);
    public static final LinkField FREQUENCY_ID = init(builder, "frequencyId", "FREQUENCY_ID")
            .asLink(TFrequencyType.INSTANCE);
    /**
     * The static block registers a currency stringifier for this field, so it renders through
     * CurrencyStringifier rather than as a bare link. It is not in the key; PERF_CURRENCY_ID is.
     */
    public static final LinkField CURRENCY_ID = init(builder, "currencyId", "CURRENCY_ID")
            .asSoftLink(TCurrencyType.INSTANCE);

    /**
     * Not nullable and the last of the thirteen key fields. It is the third column of the
     * PORTFOLIO_PERFORMANCES_BEGIN index. Both adapters return it as the begin date.
     */
    public static final DateField PATTR_BEGIN_DATE = init(builder, "pattrBegindate", "PATTR_BEGIN_DATE")
            .setNullAllowed(false)
            .asDate();
    /**
     * A soft link that pairs with REF_ID to name the reference entity. Both are key fields, so one
     * portfolio row can exist per reference.
     */
    public static final LinkField REF_ENTITY_TYPE_ID = init(builder, "refEntityTypeId", "REF_ENTITY_TYPE_ID")
            .asSoftLink(TEntityTypeType.INSTANCE);
    /**
     * Follows the same rule as ENTITY_ID: not nullable with a default of -1. It is the sixth key
     * field.
     */
    public static final IntegerField REF_ID = init(builder, "refId", "REF_ID")
            .setNullAllowed(false)
            .setDefaultValue(-1)
            .asInteger();
    /**
     * Holds strings of up to 255 characters. It is not in the key, so two rows that differ only
     * here collide on the primary key.
     */
    public static final StringField REF_NAME = init(builder, "refName", "REF_NAME")
            .asString(255);
    /**
     * The property name "pattrCalculdate" and the column "PATTR_CALCUL_DATE" differ in spelling.
     * ExtendedPerfResult matches on the column string, so the column must keep this exact name.
     */
    public static final DateField PATTR_CALCULDATE = init(builder, "pattrCalculdate", "PATTR_CALCUL_DATE")
            .setNullAllowed(false)
            .asDate();
    /**
     * A hard link to the currency typology and a key field, so one row per performance currency is
     * allowed. The static block gives it the same currency stringifier as CURRENCY_ID.
     */
    public static final LinkField PERF_CURRENCY_ID = init(builder, "perfCurrencyId", "PERF_CURRENCY_ID")
            .asLink(TCurrencyType.INSTANCE);
    /**
     * NAV_PRICE_ASSOC_ID, SOURCE_HOLDING_ID and NAV_TYPE_ID below are all hard links and key
     * fields. Each adds one more dimension that separates otherwise equal performance rows.
     */
    public static final LinkField NAV_PRICE_ASSOC_ID = init(builder, "navPriceAssocId", "NAV_PRICE_ASSOC_ID")
            .asLink(TNavPriceAssocType.INSTANCE);
    public static final LinkField SOURCE_HOLDING_ID = init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID")
            .asLink(TSourceHoldingType.INSTANCE);
    public static final LinkField NAV_TYPE_ID = init(builder, "navTypeId", "NAV_TYPE_ID")
            .asLink(TNavTypeType.INSTANCE);
    /**
     * Nullability is not set here and the field is not in the key, unlike the begin date. It still
     * leads its own END index after ENTITY_ID and ENTITY_TYPE_ID. ExtendedPerfResult returns null
     * for it instead of resolving it.
     */
    public static final DateField PATTR_END_DATE = init(builder, "pattrEnddate", "PATTR_END_DATE")
            .asDate();

    /**
     * The four PPERF return fields use DoubleFormat.PERCENT. Values are therefore formatted as
     * percentages, while the NAV and net-value amounts below use plain asDouble().
     */
    public static final DoubleField PPERF_NET = init(builder, "pperfNet", "PPERF_NET")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PPERF_GROSS = init(builder, "pperfGross", "PPERF_GROSS")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PPERF_ANNUAL_NET = init(builder, "pperfAnnualNet", "PPERF_ANNUAL_NET")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PPERF_ANNUAL_GROSS = init(builder, "pperfAnnualGross", "PPERF_ANNUAL_GROSS")
            .asDouble(DoubleFormat.PERCENT);

    /**
     * Declared without a format argument, unlike the percentage fields. It is rendered as a plain
     * number.
     */
    public static final DoubleField PPERF_NAV_BEGIN = init(builder, "pperfNavBegin", "PPERF_NAV_BEGIN")
            .asDouble();
    public static final DoubleField PPERF_NAV_END = init(builder, "pperfNavEnd", "PPERF_NAV_END")
            .asDouble();

    public static final DoubleField PPERF_NETVALUE_BEGIN = init(builder, "pperfNetValueBegin", "PPERF_NETVALUE_BEGIN")
            .asDouble();
    public static final DoubleField PPERF_NETVALUE_BEGIN_TOTAL = init(builder, "pperfNetValueBeginTotal", "PPERF_NETVALUE_BEGIN_TOTAL")
            .asDouble();
    public static final DoubleField PPERF_NETVALUE_END = init(builder, "pperfNetValueEnd", "PPERF_NETVALUE_END")
            .asDouble();
    public static final DoubleField PPERF_NETVALUE_END_TOTAL = init(builder, "pperfNetValueEndTotal", "PPERF_NETVALUE_END_TOTAL")
            .asDouble();
    public static final DoubleField PPERF_NETVALUE_AVG = init(builder, "pperfNetValueAvg", "PPERF_NETVALUE_AVG")
            .asDouble();
    /**
     * The only integer in this net-value group; every field around it is a double.
     */
    public static final IntegerField PPERF_NETVALUE_COUNT = init(builder, "pperfNetValueCount", "PPERF_NETVALUE_COUNT")
            .asInteger();

    /**
     * The BPERF group mixes formats: its two return fields are percent-formatted and its begin and
     * end values are plain doubles.
     */
    public static final DoubleField BPERF_NET = init(builder, "bperfNet", "BPERF_NET")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BPERF_ANNUAL_NET = init(builder, "bperfAnnualNet","BPERF_ANNUAL_NET")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BPERF_VALUE_BEGIN = init(builder, "bperfValueBegin", "BPERF_VALUE_BEGIN")
            .asDouble();
    public static final DoubleField BPERF_VALUE_END = init(builder, "bperfValueEnd", "BPERF_VALUE_END")
            .asDouble();

    /**
     * The constant and property say DIETZ but the column is PPERF_MWR. The same holds for the
     * three fields after it, which map to the *_MWR, *_MWR_GROSS and PPERF_ANNUAL_MWR* columns.
     * Use the column names in database queries.
     */
    public static final DoubleField PPERF_NET_DIETZ = init(builder, "pperfNetDietz", "PPERF_MWR")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PPERF_GROSS_DIETZ = init(builder, "pperfGrossDietz", "PPERF_MWR_GROSS")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PPERF_ANNUAL_NET_DIETZ = init(builder, "pperfAnnualNetDietz", "PPERF_ANNUAL_MWR")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PPERF_ANNUAL_GROSS_DIETZ = init(builder, "pperfAnnualGrossDietz", "PPERF_ANNUAL_MWR_GROSS")
            .asDouble(DoubleFormat.PERCENT);
    /**
     * The two NOT_ANNUALISED constants map to the PPERF_IRR and PPERF_IRR_GROSS columns.
     * PPERF_NET_IRR and PPERF_GROSS_IRR below map to the PPERF_ANNUAL_IRR* columns. The constant
     * names and column names therefore disagree on which value is annualised.
     */
    public static final DoubleField PPERF_NET_IRR_NOT_ANNUALISED = init(builder, "pperfNetIrrNotAnnualised", "PPERF_IRR")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PPERF_GROSS_IRR_NOT_ANNUALISED = init(builder, "pperfGrossIrrNotAnnualised", "PPERF_IRR_GROSS")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PPERF_NET_IRR = init(builder, "pperfNetIrr", "PPERF_ANNUAL_IRR")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PPERF_GROSS_IRR = init(builder, "pperfGrossIrr", "PPERF_ANNUAL_IRR_GROSS")
            .asDouble(DoubleFormat.PERCENT);

    /**
     * Unlike the portfolio IRR fields, the BENCH columns match their constant names one to one.
     * BENCH_NAV_END and SCALING_FACTOR are plain doubles.
     */
    public static final DoubleField BENCH_IRR = init(builder, "benchIrr", "BENCH_IRR")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_IRR_NOT_ANNUALISED = init(builder, "benchIrrNotAnnualised", "BENCH_IRR_NOT_ANNUALISED")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_NAV_END = init(builder, "benchNavEnd", "BENCH_NAV_END")
            .asDouble();
    public static final DoubleField BENCH_IRR_PLUS = init(builder, "benchIrrPlus", "BENCH_IRR_PLUS")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_IRR_PLUS_NOT_ANNUALISED = init(builder, "benchIrrPlusNotAnnualised", "BENCH_IRR_PLUS_NOT_ANNUALISED")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField SCALING_FACTOR = init(builder, "scalingFactor", "SCALING_FACTOR")
            .asDouble();

    /**
     * Declared as an integer, not a BooleanField. It has no default and no nullability setting.
     */
    public static final IntegerField PATTR_ISREFYEAR = init(builder, "pattrIsrefyear", "PATTR_IS_REF_YEAR")
            .asInteger();
    /**
     * A nullable hard link to the calculation-indicator typology. It is not in the key.
     */
    public static final LinkField CALCUL_INDIC_ID = init(builder, "calculIndicId", "CALCUL_INDIC_ID")
            .setNullAllowed(true)
            .asLink(TCalculationIndicatorType.INSTANCE);
    /**
     * Holds strings of up to 40 characters. It is the only free string field; the numbered free
     * fields below are all doubles.
     */
    public static final StringField FREE_CARAC_1 = init(builder, "freeCarac1", "FREE_CARAC_1").asString(40);

    /**
     * This starts ten numbered groups, 1 to 10, of three fields each. Each group has a
     * percent-formatted gross return, a percent-formatted gross Dietz return and a plain-double
     * fees amount. Property and column names share the same suffix number.
     */
    public static final DoubleField FREE_PPERF_GROSS_1 = init(builder, "freePperfGross1", "FREE_PPERF_GROSS_1")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_PPERF_GROSS_DIETZ_1 = init(builder, "freePperfGrossDietz1", "FREE_PPERF_GROSS_DIETZ_1")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_FEES_AMOUNT_1 = init(builder, "freeFeesAmount1", "FREE_FEES_AMOUNT_1")
            .asDouble();
    public static final DoubleField FREE_PPERF_GROSS_2 = init(builder, "freePperfGross2", "FREE_PPERF_GROSS_2")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_PPERF_GROSS_DIETZ_2 = init(builder, "freePperfGrossDietz2", "FREE_PPERF_GROSS_DIETZ_2")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_FEES_AMOUNT_2 = init(builder, "freeFeesAmount2", "FREE_FEES_AMOUNT_2")
            .asDouble();
    public static final DoubleField FREE_PPERF_GROSS_3 = init(builder, "freePperfGross3", "FREE_PPERF_GROSS_3")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_PPERF_GROSS_DIETZ_3 = init(builder, "freePperfGrossDietz3", "FREE_PPERF_GROSS_DIETZ_3")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_FEES_AMOUNT_3 = init(builder, "freeFeesAmount3", "FREE_FEES_AMOUNT_3")
            .asDouble();
    public static final DoubleField FREE_PPERF_GROSS_4 = init(builder, "freePperfGross4", "FREE_PPERF_GROSS_4")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_PPERF_GROSS_DIETZ_4 = init(builder, "freePperfGrossDietz4", "FREE_PPERF_GROSS_DIETZ_4")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_FEES_AMOUNT_4 = init(builder, "freeFeesAmount4", "FREE_FEES_AMOUNT_4")
            .asDouble();
    public static final DoubleField FREE_PPERF_GROSS_5 = init(builder, "freePperfGross5", "FREE_PPERF_GROSS_5")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_PPERF_GROSS_DIETZ_5 = init(builder, "freePperfGrossDietz5", "FREE_PPERF_GROSS_DIETZ_5")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_FEES_AMOUNT_5 = init(builder, "freeFeesAmount5", "FREE_FEES_AMOUNT_5")
            .asDouble();
    public static final DoubleField FREE_PPERF_GROSS_6 = init(builder, "freePperfGross6", "FREE_PPERF_GROSS_6")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_PPERF_GROSS_DIETZ_6 = init(builder, "freePperfGrossDietz6", "FREE_PPERF_GROSS_DIETZ_6")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_FEES_AMOUNT_6 = init(builder, "freeFeesAmount6", "FREE_FEES_AMOUNT_6")
            .asDouble();
    public static final DoubleField FREE_PPERF_GROSS_7 = init(builder, "freePperfGross7", "FREE_PPERF_GROSS_7")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_PPERF_GROSS_DIETZ_7 = init(builder, "freePperfGrossDietz7", "FREE_PPERF_GROSS_DIETZ_7")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_FEES_AMOUNT_7 = init(builder, "freeFeesAmount7", "FREE_FEES_AMOUNT_7")
            .asDouble();
    public static final DoubleField FREE_PPERF_GROSS_8 = init(builder, "freePperfGross8", "FREE_PPERF_GROSS_8")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_PPERF_GROSS_DIETZ_8 = init(builder, "freePperfGrossDietz8", "FREE_PPERF_GROSS_DIETZ_8")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_FEES_AMOUNT_8 = init(builder, "freeFeesAmount8", "FREE_FEES_AMOUNT_8")
            .asDouble();
    public static final DoubleField FREE_PPERF_GROSS_9 = init(builder, "freePperfGross9", "FREE_PPERF_GROSS_9")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_PPERF_GROSS_DIETZ_9 = init(builder, "freePperfGrossDietz9", "FREE_PPERF_GROSS_DIETZ_9")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_FEES_AMOUNT_9 = init(builder, "freeFeesAmount9", "FREE_FEES_AMOUNT_9")
            .asDouble();
    public static final DoubleField FREE_PPERF_GROSS_10 = init(builder, "freePperfGross10", "FREE_PPERF_GROSS_10")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_PPERF_GROSS_DIETZ_10 = init(builder, "freePperfGrossDietz10", "FREE_PPERF_GROSS_DIETZ_10")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FREE_FEES_AMOUNT_10 = init(builder, "freeFeesAmount10", "FREE_FEES_AMOUNT_10")
            .asDouble();

    /**
     * Several columns in this group are shortened forms of the constant names, such as
     * PPERF_AFTER_TAX here and AFTAX_LOAD_ADJUST_RETURN_ANN below. Every field in the group is
     * percent-formatted.
     */
    public static final DoubleField AFTER_TAX_PRE_LIQUIDATION_RETURN = init(builder, "afterTaxPreLiquidationReturn", "PPERF_AFTER_TAX")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ANNUAL_AFTER_TAX_PRE_LIQUIDATION_RETURN = init(builder, "annualAfterTaxPreLiquidationReturn", "PPERF_ANNUAL_AFTER_TAX")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField AFTER_TAX_POST_LIQUIDATION_RETURN = init(builder, "afterTaxPostLiquidationReturn", "PPERF_POST_LIQUIDATION")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ANNUAL_AFTER_TAX_POST_LIQUIDATION_RETURN = init(builder, "annualAfterTaxPostLiquidationReturn", "PPERF_ANNUAL_POST_LIQUIDATION")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField LOAD_ADJUSTED_NET_RETURN = init(builder, "loadAdjustedNetReturn", "LOAD_ADJUSTED_NET_RETURN")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ANNUAL_LOAD_ADJUSTED_NET_RETURN = init(builder, "annualLoadAdjustedNetReturn", "LOAD_ADJUSTED_NET_RETURN_ANN")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN = init(builder, "afterTaxPreLiquidationLoadAdjustedReturn", "AFTER_TAX_LOAD_ADJUSTED_RETURN")
            .asDouble(DoubleFormat.PERCENT);
    /**
     * The column "AFTAX_LOAD_ADJUST_RETURN_ANN" does not follow the constant name, so look it up
     * before using it in SQL.
     */
    public static final DoubleField ANNUAL_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN = init(builder, "annualAfterTaxPreLiquidationLoadAdjustedReturn", "AFTAX_LOAD_ADJUST_RETURN_ANN")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN = init(builder, "afterTaxPostLiquidationLoadAdjustedReturn", "POST_LIQUIDATION_LOAD_RETURN")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ANNUAL_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN = init(builder, "annualAfterTaxPostLiquidationLoadAdjustedReturn", "POST_LIQUID_LOAD_RETURN_ANN")
            .asDouble(DoubleFormat.PERCENT);
    /**
     * The four EXCESS_RETURN fields keep matching constant and column names and are all
     * percent-formatted.
     */
    public static final DoubleField EXCESS_RETURN_NET = init(builder, "excessReturnNet", "EXCESS_RETURN_NET")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField EXCESS_RETURN_GROSS = init(builder, "excessReturnGross", "EXCESS_RETURN_GROSS")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField EXCESS_RETURN_ANNUAL_NET = init(builder, "excessReturnAnnualNet", "EXCESS_RETURN_ANNUAL_NET")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField EXCESS_RETURN_ANNUAL_GROSS = init(builder, "excessReturnAnnualGross", "EXCESS_RETURN_ANNUAL_GROSS")
            .asDouble(DoubleFormat.PERCENT);
    /**
     * A nullable soft link to an internal typology rather than a double. It holds a typology
     * reference, not a return figure.
     */
    public static final LinkField STATS_EXCESS_RETURN_GEOMETRIC = init(builder, "statsExcessReturnGeometric", "STATS_EXCESS_RETURN_GEOMETRIC")
            .setNullAllowed(true)
            .asSoftLink(TStatisticsExcessReturnGeometricType.INSTANCE);
    public static final DoubleField PRICE_NET_RETURN = init(builder, "priceNetReturn", "PRICE_NET_RETURN")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PRICE_GROSS_RETURN = init(builder, "priceGrossReturn", "PRICE_GROSS_RETURN")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField INCOME_DIV_RETURN = init(builder, "incomeDivReturn", "INCOME_DIV_RETURN")
            .asDouble(DoubleFormat.PERCENT);
    /**
     * The column is TOTAL_CAP_GAIN_RETURN, a shorter form of the constant name.
     */
    public static final DoubleField TOTAL_CAPITAL_GAIN_RETURN = init(builder, "totalCapitalGainReturn", "TOTAL_CAP_GAIN_RETURN")
            .asDouble(DoubleFormat.PERCENT);
    /**
     * The column is spelled INCOME_MILL_RETURN, with two L's, while the constant and property use
     * "Mil".
     */
    public static final DoubleField INCOME_MIL_RETURN = init(builder, "incomeMilReturn", "INCOME_MILL_RETURN")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField INCOME_RETURN = init(builder, "incomeReturn", "INCOME_RETURN")
    		.asDouble(DoubleFormat.PERCENT);
    /**
     * A nullable soft link. Both adapters return null from getValuationTypeField, so generic
     * TotalReturnResult code never receives this field through them.
     */
    public static final LinkField NAV_VALUATION_TYPE = init(builder, "navValuationType", "NAV_VALUATION_TYPE")
            .setNullAllowed(true)
            .asSoftLink(TTotalReturnNetOrGrossShareValueType.INSTANCE);
    /**
     * Not nullable with a default of false, and a key field. As a result, rows with and without
     * backfill can exist side by side for otherwise equal keys.
     */
    public static final BooleanField BACKFILL_USED = init(builder, "backfillUsed", "BACKFILL_USED")
            .setNullAllowed(false)
            .setDefaultValue(false)
            .asBoolean();
    /**
     * Keyed and defaulted the same way as BACKFILL_USED, so the key can hold one row for each
     * combination of the two flags.
     */
    public static final BooleanField B_TO_A_USED = init(builder, "bToAUsed", "B_TO_A_USED")
            .setNullAllowed(false)
            .setDefaultValue(false)
            .asBoolean();
    /**
     * A nullable hard link to the tech user type. It is not in the key.
     */
    public static final LinkField USER_ID = init(builder, "userId", "USER_ID")
    		.setNullAllowed(true)
    		.asLink(TechUserType.INSTANCE);
    /**
     * Declared with asDateTime(), unlike the business dates above, which use asDate(). It keeps a
     * time of day.
     */
    public static final DateField RUNNING_DATE = init(builder, "runningDate", "RUNNING_DATE")
    		.asDateTime();
    /**
     * Not nullable with a default of false. It is the leading column of IDX1. Only PerfResult
     * exposes it, through getToBeCalculatedField; the extended adapter returns null.
     */
    public static final BooleanField TO_BE_RECALCULATED = init(builder, "toBeRecalculated", "TO_BE_RECALCULATED")
    		.setNullAllowed(false)
    		.setDefaultValue(false)
    		.asBoolean();
    /**
     * A nullable long and the third column of IDX1. Only the base adapter exposes it through
     * getImpactIdField.
     */
    public static final LongField IMPACT_ID = init(builder, "impactId", "IMPACT_ID")
    		.setNullAllowed(true)
    		.asLong();
    /**
     * A date-time like RUNNING_DATE, so its time part is kept.
     */
    public static final DateField ENTITY_INCEPTION_DATE = init(builder, "entityInceptionDate", "ENTITY_INCEPTION_DATE")
    		.asDateTime();

    /**
     * An explicitly nullable hard link to the share class. It is not in the key and is separate
     * from PORTF_SHARE_ID.
     */
    public static final LinkField A_SHARE_ID = init(builder, "aShareId", "A_SHARE_ID")
    		.setNullAllowed(true)
    		.asLink(PortfolioShareClassType.INSTANCE);

    /**
     * Its companion date below is explicitly nullable; the integer threshold has no nullability
     * setting.
     */
    public static final IntegerField B_TO_A_THRESHOLD = init(builder, "bToAThreshold", "B_TO_A_THRESHOLD")
            .asInteger();

    public static final DateField B_TO_A_THRESHOLD_DATE = init(builder, "bToAThresholdDate", "B_TO_A_THRESHOLD_DATE")
            .setNullAllowed(true)
            .asDate();
               
    /**
     * The four cash-flow fields in this group are all plain doubles with no percentage format.
     */
    public static final DoubleField SUBSCRIPTIONS = init(builder, "subscriptions", "SUBSCRIPTIONS")
    		.asDouble();

    public static final DoubleField REDEMPTIONS = init(builder, "redemptions", "REDEMPTIONS")
    		.asDouble();
    
    public static final DoubleField NET_TOTAL_CASH_FLOW = init(builder, "netTotalCashFlow", "NET_TOTAL_CASH_FLOW")
    		.asDouble();

    
    public static final DoubleField NET_TOTAL_WEIGHTED_CASH_FLOW = init(builder, "netTotalWeightedCashFlow", "NET_TOTAL_WEIGHTED_CASH_FLOW")
    		.asDouble();

    
    /**
     * Not nullable with a default of false. Unlike the two flags in the key, this flag and
     * IS_PARTIAL_PERIOD do not take part in row identity.
     */
    public static final BooleanField DISCONTINUOUS_LIFE_PERIOD = init(builder, "discontinuousLifePeriod", "DISCONTINUOUS_LIFE_PERIOD")
    		.setNullAllowed(false)
    		.setDefaultValue(false)
            .asBoolean();

    
    public static final BooleanField IS_PARTIAL_PERIOD = init(builder, "isPartialPeriod", "IS_PARTIAL_PERIOD")
    		.setNullAllowed(false)
    		.setDefaultValue(false)
            .asBoolean();

    
    /**
     * Declared as an integer, not as a link to a typology.
     */
    public static final IntegerField ANNUALISATION_BASIS = init(builder, "annualisationBasis", "ANNUALISATION_BASIS")
            .asInteger();
    
    /**
     * Stored as a plain double; its date is kept separately in HIGH_WATER_MARK_DATE.
     */
    public static final DoubleField HIGH_WATER_MARK = init(builder, "highWaterMark", "HIGH_WATER_MARK")
            .asDouble();

    public static final DateField HIGH_WATER_MARK_DATE = init(builder, "highWaterMarkDate", "HIGH_WATER_MARK_DATE")
    		.asDate();

    /**
     * A nullable link to TFrequencyType, the same typology as FREQUENCY_ID. It is separate from
     * the key frequency.
     */
    public static final LinkField CRYSTALLIZATION_FREQUENCY_ID = init(builder, "crystallizationFrequencyId", "CRYSTALLIZATION_FREQUENCY_ID")
            .setNullAllowed(true)
            .asLink(TFrequencyType.INSTANCE);

    /**
     * A nullable link to the valuation-day typology.
     */
    public static final LinkField CRYSTALLIZATION_VAL_DAY_ID = init(builder, "crystallizationValDayId", "CRYSTALLIZATION_VAL_DAY_ID")
            .setNullAllowed(true)
            .asLink(TValuationDayType.INSTANCE);
    
    /**
     * This group and the ratio fields down to CUMULATED_NON_RECALLABLE_ROC all use plain
     * asDouble() without PERCENT. DPI, RVPI, TVPI and PIC_MULTIPLE are therefore rendered as raw
     * numbers, not percentages.
     */
    public static final DoubleField PAID_IN_CAPITAL = init(builder, "paidInCapital", "PAID_IN_CAPITAL")
            .asDouble();
    
    
    public static final DoubleField PAID_IN_CAPITAL_FEE_EXCLUDED = init(builder, "paidInCapitalFeeExcluded", "PAID_IN_CAPITAL_FEE_EXCLUDED")
            .asDouble();
    
    
    public static final DoubleField DPI = init(builder, "dpi", "DPI")
            .asDouble();
    
    
    public static final DoubleField RVPI = init(builder, "rvpi", "RVPI")
            .asDouble();
    
    
    public static final DoubleField TVPI = init(builder, "tvpi", "TVPI")
            .asDouble();
    
    
   public static final DoubleField PIC_MULTIPLE = init(builder, "picMultiple", "PIC_MULTIPLE")
           .asDouble(); 
   
   
   /**
    * The committed, uncalled and cumulated amounts below are plain doubles with no nullability or
    * default set.
    */
   public static final DoubleField COMMITTED_CAPITAL = init(builder, "committedCapital", "COMMITTED_CAPITAL")
           .asDouble();
   
   
   public static final DoubleField UNCALLED_COMMITMENT = init(builder, "uncalledCommitment", "UNCALLED_COMMITMENT")
           .asDouble();
   
   
   public static final DoubleField CUMULATED_DISTRIBUTIONS = init(builder, "cumulatedDistributions", "CUMULATED_DISTRIBUTIONS")
           .asDouble();

public static final DoubleField CUMULATED_RECALLABLE_ROC = init(builder, "cumulatedRecallableRoc", "CUMULATED_RECALLABLE_ROC")
      		.asDouble();


public static final DoubleField CUMULATED_NON_RECALLABLE_ROC = init(builder, "cumulatedNonRecallableRoc", "CUMULATED_NON_RECALLABLE_ROC")
		.asDouble();


    static {
        // The thirteen addKey calls form the composite primary key. A row is identified only by
        // all of them together, so PATTR_END_DATE and every measure field are not part of row
        // identity. Run these calls before createIndexFromPk, which builds its index from the key.
        builder.addKey(ENTITY_ID);
        builder.addKey(ENTITY_TYPE_ID);
        builder.addKey(FREQUENCY_ID);
        builder.addKey(PATTR_CALCULDATE);
        builder.addKey(REF_ENTITY_TYPE_ID);
        builder.addKey(REF_ID);
        builder.addKey(PERF_CURRENCY_ID);
        builder.addKey(NAV_PRICE_ASSOC_ID);
        builder.addKey(SOURCE_HOLDING_ID);
        builder.addKey(NAV_TYPE_ID);
        builder.addKey(BACKFILL_USED);
        builder.addKey(B_TO_A_USED);
        builder.addKey(PATTR_BEGIN_DATE);
        // Gives the key constraint on INSTANCE a fixed name instead of leaving it unnamed.
        setPkName(INSTANCE, "PK_PORTFOLIO_PERFORMANCES_2");
        // Builds an index from the key fields added above, so it only covers them if it runs after
        // the thirteen addKey calls.
        builder.createIndexFromPk();
        // TO_BE_RECALCULATED comes first, then ENTITY_TYPE_ID and IMPACT_ID. A lookup filtered on
        // the flag, the entity type and an impact id can then use this index before ENTITY_ID
        // narrows the rows further.
        builder.createIndex("IDX1_PORTFOLIO_PERFORMANCES")
                .add(TO_BE_RECALCULATED)
                .add(ENTITY_TYPE_ID)
                .add(IMPACT_ID)
                .add(ENTITY_ID);
        // The BEGIN and END indexes share the prefix ENTITY_ID, ENTITY_TYPE_ID and differ only in
        // the date column they end with. Each suits a search by entity plus one period bound.
        builder.createIndex("PORTFOLIO_PERFORMANCES_BEGIN")
                .add(ENTITY_ID)
                .add(ENTITY_TYPE_ID)
                .add(PATTR_BEGIN_DATE);
        builder.createIndex("PORTFOLIO_PERFORMANCES_END")
                .add(ENTITY_ID)
                .add(ENTITY_TYPE_ID)
                .add(PATTR_END_DATE);
        // Attaches the base adapter to INSTANCE under TotalReturnResult.ID. Generic total-return
        // code reading that entry gets the key-field mapping implemented by PerfResult.
        INSTANCE.registerAdditionalData(TotalReturnResult.ID, PortfolioPerformancesType.getTotalReturnResult());
        // Both currency links get their own MoLinkStringifier wrapping a new CurrencyStringifier.
        // Each wrapper is told which field it stringifies.
        FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(
                CURRENCY_ID,
                new CurrencyStringifier()
        ));
        FieldStringifiers.registerStringifier(PERF_CURRENCY_ID, new MoLinkStringifier(
                PERF_CURRENCY_ID,
                new CurrencyStringifier()
        ));
        // The extended type is looked up inside a postInit callback rather than inline. When
        // ExtendedModel returns null for INSTANCE, no extended adapter is registered at all.
        builder.postInit(() -> {
            ObjectType extendedType = ExtendedModel.getExtendedType(INSTANCE);
            if (extendedType != null) {
                extendedType.registerAdditionalData(TotalReturnResult.ID, PortfolioPerformancesType.getExtendedTotalReturnResult(extendedType));
            }
        });
    }

    /**
     * Returns the same lookup the postInit callback uses. It may be null, so callers must check
     * before using it.
     */
    @Nullable
    public static ObjectType getExtendedType() {
        return ExtendedModel.getExtendedType(INSTANCE);
    }

    /**
     * Returns a new PerfResult on each call. The adapter holds no state and only returns the
     * static fields above.
     */
    public static TotalReturnResult getTotalReturnResult() {
        return new PerfResult();
    }

    /**
     * Maps every TotalReturnResult accessor to a field of this type. The exceptions are
     * getPerfFrequencyField and getValuationTypeField, which return null, so callers must handle a
     * missing field for those two.
     */
    private static class PerfResult implements TotalReturnResult {

        @Override
        public ObjectType getObjectType() {
            return INSTANCE;
        }

        @Override
        public IntegerField getEntityIdField() {
            return ENTITY_ID;
        }

        @Override
        public LinkField getEntityTypeIdField() {
            return ENTITY_TYPE_ID;
        }

        @Override
        public DateField getBeginDateField() {
            return PATTR_BEGIN_DATE;
        }

        @Override
        public DateField getEndDateField() {
            return PATTR_END_DATE;
        }

        @Override
        public DateField getCalculDateField() {
            return PATTR_CALCULDATE;
        }

        @Override
        public LinkField getRefEntityTypeField() {
            return REF_ENTITY_TYPE_ID;
        }

        @Override
        public IntegerField getRefField() {
            return REF_ID;
        }

        @Override
        public LinkField getFrequencyField() {
            return FREQUENCY_ID;
        }

        /**
         * Returns null; the frequency is exposed through getFrequencyField instead.
         */
        @Override
        public LinkField getPerfFrequencyField() {
            return null;
        }

        @Override
        public LinkField getPerfCurrencyField() {
            return PERF_CURRENCY_ID;
        }

        @Override
        public LinkField getNavPriceAssocField() {
            return NAV_PRICE_ASSOC_ID;
        }

        @Override
        public LinkField getNavTypeField() {
            return NAV_TYPE_ID;
        }

        @Override
        public LinkField getSourceHoldingField() {
            return SOURCE_HOLDING_ID;
        }

        /**
         * The interface method is named getToBeCalculatedField, but it returns the
         * TO_BE_RECALCULATED flag.
         */
        @Override
        public BooleanField getToBeCalculatedField() {
            return TO_BE_RECALCULATED;
        }

        @Override
        public LongField getImpactIdField() {
            return IMPACT_ID;
        }

        @Override
        public BooleanField getBackfillUsedField() {
            return BACKFILL_USED;
        }

        @Override
        public BooleanField getBToAUsedField() {
            return B_TO_A_USED;
        }

		/**
		 * Returns null even though NAV_VALUATION_TYPE is declared above. Generic code therefore
		 * sees no valuation-type field for this type.
		 */
		@Override
		public LinkField getValuationTypeField() {
			return null;
		}

    }

    /**
     * Called from the postInit callback with the non-null extended type. Each call builds a new
     * adapter bound to that type.
     */
    public static TotalReturnResult getExtendedTotalReturnResult(ObjectType extendedType) {
        return new ExtendedPerfResult(extendedType);
    }

    /**
     * Resolves each accessor on the extended type. The base field's column name is looked up
     * through getFieldForColumn. Only the thirteen key fields are resolved this way; end date,
     * to-be-recalculated, impact id, perf frequency and valuation type return null. Each cast
     * assumes the extended type defines that column with the same field class as the base.
     * Otherwise the cast throws ClassCastException.
     */
    private static class ExtendedPerfResult implements TotalReturnResult {

        /**
         * Fixed at construction, and the only source of the fields this adapter returns.
         */
        private final ObjectType extendedType;

        public ExtendedPerfResult(ObjectType extendedType) {
            this.extendedType = extendedType;
        }

        @Override
        public ObjectType getObjectType() {
            return extendedType;
        }

        @Override
        public IntegerField getEntityIdField() {
            return (IntegerField) getExtendedFieldForKeyField(ENTITY_ID);
        }

        @Override
        public LinkField getEntityTypeIdField() {
            return (LinkField) getExtendedFieldForKeyField(ENTITY_TYPE_ID);
        }

        @Override
        public DateField getBeginDateField() {
            return (DateField) getExtendedFieldForKeyField(PATTR_BEGIN_DATE);
        }

        /**
         * Returns null because PATTR_END_DATE is not a key field. The base adapter does return it.
         */
        @Override
        public DateField getEndDateField() {
            return null;
        }

        @Override
        public DateField getCalculDateField() {
            return (DateField) getExtendedFieldForKeyField(PATTR_CALCULDATE);
        }

        @Override
        public LinkField getRefEntityTypeField() {
            return (LinkField) getExtendedFieldForKeyField(REF_ENTITY_TYPE_ID);
        }

        @Override
        public IntegerField getRefField() {
            return (IntegerField) getExtendedFieldForKeyField(REF_ID);
        }

        @Override
        public LinkField getFrequencyField() {
            return (LinkField) getExtendedFieldForKeyField(FREQUENCY_ID);
        }

        @Override
        public LinkField getPerfFrequencyField() {
            return null;
        }

        @Override
        public LinkField getPerfCurrencyField() {
            return (LinkField) getExtendedFieldForKeyField(PERF_CURRENCY_ID);
        }

        @Override
        public LinkField getNavPriceAssocField() {
            return (LinkField) getExtendedFieldForKeyField(NAV_PRICE_ASSOC_ID);
        }

        @Override
        public LinkField getNavTypeField() {
            return (LinkField) getExtendedFieldForKeyField(NAV_TYPE_ID);
        }

        @Override
        public LinkField getSourceHoldingField() {
            return (LinkField) getExtendedFieldForKeyField(SOURCE_HOLDING_ID);
        }

        /**
         * Returns null here, while PerfResult returns TO_BE_RECALCULATED. Code that relies on
         * recalculation flags works only on the base type.
         */
        @Override
        public BooleanField getToBeCalculatedField() {
            return null;
        }

        /**
         * Returns null, so impact-based handling through this adapter has no field to read on the
         * extended type.
         */
        @Override
        public LongField getImpactIdField() {
            return null;
        }

        @Override
        public BooleanField getBackfillUsedField() {
            return (BooleanField) getExtendedFieldForKeyField(BACKFILL_USED);
        }

        @Override
        public BooleanField getBToAUsedField() {
            return (BooleanField) getExtendedFieldForKeyField(B_TO_A_USED);
        }

		@Override
		public LinkField getValuationTypeField() {
			return null;
		}

		/**
		 * Matches by column name, not by property name. For example, PATTR_CALCULDATE is found
		 * through "PATTR_CALCUL_DATE", not "pattrCalculdate". Renaming a base column without
		 * renaming the matching extended column breaks the lookup.
		 */
		private Field getExtendedFieldForKeyField(Field field) {
        	return extendedType.getFieldForColumn(field.getColumnName());
        }
    }
}
