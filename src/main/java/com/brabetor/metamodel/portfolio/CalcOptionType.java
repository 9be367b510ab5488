/*
 * Defines the metamodel of calculation options. Each public static field describes one option: its
 * field name, the column code its value is stored under, its type, link target, display format,
 * default and nullability, and all of them are added in order to one shared ObjectTypeBuilder. The
 * static block makes ID the key and sorts the other fields into CalcOptionCategory groups or a
 * local unused list, after which DEFAULT_SETTING_MO is built from the finished type. At run time,
 * loadCalcOptionValueMos fetches the CalcOptionValueType rows of one calc setting and indexes them
 * by option code, and getOptionValue then finds a field by its column code, converts the stored
 * string or falls back to getDefaultValue. The whole type relies on Java running static
 * initializers in source order, so declarations must not be reordered.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.ManagedObjectDefaultValueVisitor;
import com.brabetor.core.mo.utils.StringToFieldValueConverterVisitor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPortfolioMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPtfCalculationModeType;
import com.brabetor.metamodel.typology.internaltypology.TAnnualizedReturnMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TAttrLinkMethodType;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonArithmeticVersusGeometricType;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonMethodType;
import com.brabetor.metamodel.typology.internaltypology.TContributionBreakdownType;
import com.brabetor.metamodel.typology.internaltypology.TCurrencyValuationType;
import com.brabetor.metamodel.typology.internaltypology.TDayCountConventionType;
import com.brabetor.metamodel.typology.internaltypology.TDerivativeAnalysisModeType;
import com.brabetor.metamodel.typology.internaltypology.TFIABrinsonExcessReturnType;
import com.brabetor.metamodel.typology.internaltypology.TFIABrinsonWeightType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedDamOptionType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedKrdReshapingEffectType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOffBmkBetsShiftType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedShiftCalculationType;
import com.brabetor.metamodel.typology.internaltypology.TFiaBrinsonMethodType;
import com.brabetor.metamodel.typology.internaltypology.TFundInFundResidualModeType;
import com.brabetor.metamodel.typology.internaltypology.THeadStockDriveSectorType;
import com.brabetor.metamodel.typology.internaltypology.THeadStockLocalReturnType;
import com.brabetor.metamodel.typology.internaltypology.TInvestmentStyleType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TMatrixManagmentModeType;
import com.brabetor.metamodel.typology.internaltypology.TMatrixStorageModeType;
import com.brabetor.metamodel.typology.internaltypology.TMissingQuoteMethodType;
import com.brabetor.metamodel.typology.internaltypology.TMultiFactorMBSPaydownModeType;
import com.brabetor.metamodel.typology.internaltypology.TOASLOASModelType;
import com.brabetor.metamodel.typology.internaltypology.TOffBenchmarkBetType;
import com.brabetor.metamodel.typology.internaltypology.TOptionBreakdownModeType;
import com.brabetor.metamodel.typology.internaltypology.TOptionOfficialNumbersType;
import com.brabetor.metamodel.typology.internaltypology.TPopulationSerieType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioClassificationLevelType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadManagementType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadSegmentType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnFeesOptionType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnIrrSinceInceptionModeType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;
import com.brabetor.metamodel.typology.internaltypology.TVarConfidenceLevelType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.metamodel.portfolio.CalcOptionCategory.registerAsBothKrdAndDamFixedIncomeAttribField;
import static com.brabetor.metamodel.portfolio.CalcOptionCategory.registerAsCheckField;
import static com.brabetor.metamodel.portfolio.CalcOptionCategory.registerAsDamFixedIncomeAttribField;
import static com.brabetor.metamodel.portfolio.CalcOptionCategory.registerAsEquityAttribField;
import static com.brabetor.metamodel.portfolio.CalcOptionCategory.registerAsFixedIncomeAttribField;
import static com.brabetor.metamodel.portfolio.CalcOptionCategory.registerAsKrdFixedIncomeAttribField;
import static com.brabetor.metamodel.portfolio.CalcOptionCategory.registerAsMultiFactorRiskField;
import static com.brabetor.metamodel.portfolio.CalcOptionCategory.registerAsPerformanceField;
import static com.brabetor.metamodel.portfolio.CalcOptionCategory.registerAsRiskAmpereField;
import static com.brabetor.metamodel.portfolio.CalcOptionCategory.registerAsRiskField;
import static com.brabetor.metamodel.portfolio.CalcOptionCategory.registerAsSuccessiveFixedIncomeAttribField;
import static com.brabetor.metamodel.portfolio.CalcOptionCategory.registerAsTotalReturnField;

/**
 * Every member is static, so the class holds the type, its fields and the lookup helpers without
 * any per-instance state.
 */
public class CalcOptionType {

    /**
     * This is a fraction, not a percent: 0.0002 = 0.02%, i.e. 2 basis points.
     */
    public static final Double DEFAULT_RECONCILIATION_THRESHOLD = 0.0002;

    /**
     * This is a fraction: 0.1 shown through a PERCENT format reads as 10%.
     */
    public static final Double DEFAULT_RETURN_THRESHOLD = 0.1; //10%
    /**
     * This is a fraction like the constants around it: 0.25 shown through a PERCENT format reads
     * as 25%, a wider tolerance than the 0.1 return threshold above.
     */
    public static final Double DEFAULT_MONTHLY_RETURN_THRESHOLD = 0.25; // 25%

    /**
     * This is a fraction: 0.1 = 10% of the base amount.
     */
    public static final Double DEFAULT_EXTERNAL_LARGE_CASH_FLOW = 0.1;

    /**
     * The horizon is an integer count of periods; the default is 1.
     */
    public static final Integer DEFAULT_VAR_TIME_HORIZON = 1;

    /**
     * This is kept apart from DEFAULT_VAR_TIME_HORIZON because it feeds RISK_VAR_HORIZON while the
     * other feeds STATISTICS_VAR_HORIZON, so changing one horizon default leaves the other alone.
     */
    public static final Integer DEFAULT_RISK_VAR_HORIZON = 1;

    /**
     * This list must be declared above the static block, because registerAsUnusedField adds to it
     * while the class initializes; declared later, it would still be null at that point.
     */
    private static final List<Field> unusedFields = new ArrayList<Field>();

    /**
     * The builder must be declared before INSTANCE and every field, because static initializers
     * run in source order and each init(builder, ...) call below adds its field to this same type.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CalcOption").setNotInDatabase();
    /**
     * INSTANCE is taken from the builder before any field is declared. createDefaultCalcOption
     * later reads the fields through this same object, so every option must be created on this
     * builder and not on another one.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * ID is the non-null integer key. It becomes the key in the static block, and
     * createDefaultCalcOption gives it -1 instead of a stored id.
     */
    public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();

    /**
     * Both derivative analysis modes default to the same offset-and-compute-exposure id and make
     * no setNullAllowed call. Whether getDefaultValue returns that id or null for them therefore
     * follows from the nullability the field factory applies when none is set.
     */
    public static final LinkField FUTURE_ANALYSIS_MODE = init(builder, "futureExpo", "FUTURE_EXPO").setDefaultValue(TDerivativeAnalysisModeType.MO_GENERATE_OFFSET_AND_COMPUTE_EXPO.getId()).asSoftLink(TDerivativeAnalysisModeType.INSTANCE);
    public static final LinkField OPTION_ANALYSIS_MODE = init(builder, "optionExpo", "OPTION_EXPO").setDefaultValue(TDerivativeAnalysisModeType.MO_GENERATE_OFFSET_AND_COMPUTE_EXPO.getId()).asSoftLink(TDerivativeAnalysisModeType.INSTANCE);

    /**
     * This field is non-null with a FALSE default, so when no row with the code
     * "ZERO_RETURN_ON_OFFSET_FUTURE" exists, getOptionValue goes through getDefaultValue and
     * returns Boolean.FALSE.
     */
    public static final BooleanField ZERO_RETURN_ON_OFFSET_FUTURE = init(builder, "zeroReturnOnOffsetFuture", "ZERO_RETURN_ON_OFFSET_FUTURE").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();

    public static final BooleanField DERIVATIVE_COST_OF_CARRY = init(builder, "derivativeCostOfCarry", "DERIVATIVE_COST_OF_CARRY").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();

    /**
     * The internal and external rules take the raw id 3 as default instead of a named constant's
     * getId(), which ties the default to that row id of TTransactionWeightingRuleType.
     */
    public static final LinkField INTERNAL_CASH_FLOW = init(builder, "internalCashFlow", "INTERNAL_CASH_FLOW").setDefaultValue(3).asSoftLink(TTransactionWeightingRuleType.INSTANCE);
    public static final LinkField EXTERNAL_CASH_FLOW = init(builder, "externalCashFlow", "EXTERNAL_CASH_FLOW").setDefaultValue(3).asSoftLink(TTransactionWeightingRuleType.INSTANCE);
    /**
     * The purchase, sale, income, fees, redemption and subscription rules are nullable with no
     * default. Through getDefaultValue they therefore resolve to null when not stored, unlike the
     * internal and external rules, which default to 3.
     */
    public static final LinkField PURCHASE_CASH_FLOW = init(builder, "purchaseCashFlow", "PURCHASE_CASH_FLOW").setDefaultValue(null).setNullAllowed(true).asSoftLink(TTransactionWeightingRuleType.INSTANCE);
    public static final LinkField SALE_CASH_FLOW = init(builder, "saleCashFlow", "SALE_CASH_FLOW").setDefaultValue(null).setNullAllowed(true).asSoftLink(TTransactionWeightingRuleType.INSTANCE);
    public static final LinkField INCOME_CASH_FLOW = init(builder, "incomeCashFlow", "INCOME_CASH_FLOW").setDefaultValue(null).setNullAllowed(true).asSoftLink(TTransactionWeightingRuleType.INSTANCE);
    public static final LinkField FEES_CASH_FLOW = init(builder, "feesCashFlow", "FEES_CASH_FLOW").setDefaultValue(null).setNullAllowed(true).asSoftLink(TTransactionWeightingRuleType.INSTANCE);
    public static final LinkField REDEMPTION_CASH_FLOW = init(builder, "redemptionCashFlow", "REDEMPTION_CASH_FLOW").setDefaultValue(null).setNullAllowed(true).asSoftLink(TTransactionWeightingRuleType.INSTANCE);
    public static final LinkField SUBSCRIPTION_CASH_FLOW = init(builder, "subscriptionCashFlow", "SUBSCRIPTION_CASH_FLOW").setDefaultValue(null).setNullAllowed(true).asSoftLink(TTransactionWeightingRuleType.INSTANCE);
    /**
     * This field is non-null with the base-currency-only id as default, so a setting without a
     * "CURRENCY_VALUATION" row reads that id.
     */
    public static final LinkField CURRENCY_VALUATION = init(builder, "currencyValuation", "CURRENCY_VALUATION").setNullAllowed(false).setDefaultValue(TCurrencyValuationType.MO_IN_BASE_CURRENCY_ONLY.getId()).asSoftLink(TCurrencyValuationType.INSTANCE);

    /**
     * This double option has no declared default and is nullable unless set otherwise, so it
     * resolves to null when not stored.
     */
    public static final DoubleField INTERNAL_LARGE_CASH_FLOW = init(builder, "internalLargeCashFlow", "INTERNAL_LARGE_CASH_FLOW").asDouble(DoubleFormat.PERCENT);
    /**
     * INTERNAL_LARGE_CASH_FLOW is registered with the performance fields, but this external
     * counterpart is registered as a check field in the static block.
     */
    public static final DoubleField EXTERNAL_LARGE_CASH_FLOW = init(builder, "externalLargeCashFlow", "EXTERNAL_LARGE_CASH_FLOW").asDouble(DoubleFormat.PERCENT);
    /**
     * The three check precisions use the plain double format instead of PERCENT, so their values
     * are shown as stored without percentage scaling.
     */
    public static final DoubleField TRANSACTION_CHECK_PRECISION = init(builder, "transactionCheckPrecision", "TRANSACTION_CHECK_PRECISION").asDouble();
    public static final DoubleField INVENTORY_CHECK_PRECISION = init(builder, "inventoryCheckPrecision", "INVENTORY_CHECK_PRECISION").asDouble();
    public static final DoubleField SMS_CHECK_PRECISION = init(builder, "smsCheckPrecision", "SMS_CHECK_PRECISION").asDouble();
    public static final DoubleField SMS_CHECK_CASH_THRESHOLD = init(builder, "smsCheckCashThreshold", "SMS_CHECK_CASH_THRESHOLD").asDouble(DoubleFormat.PERCENT);
    /**
     * This threshold is shown in PERCENT format, so a stored 0.0002, the value of
     * DEFAULT_RECONCILIATION_THRESHOLD, displays as 0.02%.
     */
    public static final DoubleField RETURNS_RECONCILIATION_THRESHOLD = init(builder, "returnsReconciliationThreshold", "RETURNS_RECONCILIATION_THRESHOLD").asDouble(DoubleFormat.PERCENT);
    /**
     * The Java name speaks of significant returns, but the lookup code is
     * "PTF_PERF_RECONCILIATION_MONTHLY". The elementary variant on the next line uses
     * "PTF_PERF_RECONCILIATION" with no suffix.
     */
    public static final DoubleField PTF_SIGNIFICANT_RETURN_MONTHLY = init(builder, "ptfSignificantReturnMonthly", "PTF_PERF_RECONCILIATION_MONTHLY").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_SIGNIFICANT_RETURN_ELEMENTARY = init(builder, "ptfSignificantReturnElementary", "PTF_PERF_RECONCILIATION").asDouble(DoubleFormat.PERCENT);
    /**
     * This link is nullable with no default, so an absent row gives null. It is filed with the
     * check fields even though it carries the FIA prefix.
     */
    public static final LinkField FIA_DATA_CONTROL_TEMPLATE = init(builder, "fiaDataControlTemplate", "FIA_DATA_CONTROL_TEMPLATE").setNullAllowed(true).asSoftLink(DataControlTemplateType.INSTANCE);

    /**
     * This field is non-null with a fees-amount default, yet the static block registers it as
     * unused, so isUnusedField reports it. It is still part of INSTANCE and is visited by
     * createDefaultCalcOption like any other non-key field.
     */
    public static final LinkField TOTAL_RETURN_FEES_OPTION = init(builder, "totalReturnFeesOption", "TOTAL_RETURN_FEES_OPTION").setNullAllowed(false).setDefaultValue(TTotalReturnFeesOptionType.MO_FEES_AMOUNT.getId()).asSoftLink(TTotalReturnFeesOptionType.INSTANCE);
    /**
     * Like the fees option above, this non-null field is registered as unused, at the very end of
     * the static block, and so belongs to no CalcOptionCategory group.
     */
    public static final LinkField TOTAL_RETURN_NET_OR_GROSS_SHARE_VALUE = init(builder, "totalReturnNetOrGrossShareValue", "TOTAL_RETURN_NET_OR_GROSS_SHARE_VALUE").setNullAllowed(false).setDefaultValue(TTotalReturnNetOrGrossShareValueType.MO_NET_OF_FEES.getId()).asSoftLink(TTotalReturnNetOrGrossShareValueType.INSTANCE);
    /**
     * This field is non-null, so a setting with no stored row reads the geometric annualisation
     * id.
     */
    public static final LinkField TOTAL_RETURN_ANNUALIZED_RETURN_METHOD = init(builder, "totalReturnAnnualizedReturnMethod", "TOTAL_RETURN_ANNUALIZED_RETURN_METHOD").setNullAllowed(false).setDefaultValue(TAnnualizedReturnMethodologyType.MO_GEOMETRIC.getId()).asSoftLink(TAnnualizedReturnMethodologyType.INSTANCE);
    public static final LinkField TOTAL_RETURN_IRR_SINCE_INCEPTION_MODE = init(builder, "totalReturnIrrSinceInceptionMode", "TOTAL_RETURN_IRR_SINCE_INCEPTION_MODE").setNullAllowed(false).setDefaultValue(TTotalReturnIrrSinceInceptionModeType.MO_BEGIN_MARKET_VALUE_BASED.getId()).asSoftLink(TTotalReturnIrrSinceInceptionModeType.INSTANCE);
    /**
     * This field is non-null, so with no stored row the day count resolves to the ACT/360
     * convention id.
     */
    public static final LinkField TOTAL_RETURN_DAY_COUNT_CONVENTION = init(builder, "totalReturnDayCountConvention", "TOTAL_RETURN_DAY_COUNT_CONVENTION").setNullAllowed(false).setDefaultValue(TDayCountConventionType.MO_CONVENTION_ACT_360.getId()).asSoftLink(TDayCountConventionType.INSTANCE);
    /**
     * The default is the 95 confidence-level id, the same default RISK_VAR_CONFIDENCE_LEVEL uses,
     * but the two are stored under separate codes and can differ per setting.
     */
    public static final LinkField STATISTICS_VAR_CONFIDENCE_LEVEL = init(builder, "statisticsVarConfidenceLevel", "STATISTICS_VAR_CONFIDENCE_LEVEL").setNullAllowed(false).setDefaultValue(TVarConfidenceLevelType.MO_VAR_CONFIDENCE_LEVEL_95.getId()).asSoftLink(TVarConfidenceLevelType.INSTANCE);
    /**
     * The horizon default comes from DEFAULT_VAR_TIME_HORIZON, so a setting without a
     * "STATISTICS_VAR_HORIZON" row reads 1.
     */
    public static final IntegerField STATISTICS_VAR_HORIZON = init(builder, "statisticsVarHorizon", "STATISTICS_VAR_HORIZON").setNullAllowed(false).setDefaultValue(DEFAULT_VAR_TIME_HORIZON).asInteger();
    public static final LinkField STATISTICS_POPULATION_SERIE = init(builder, "statisticsPopulationSerie", "STATISTICS_POPULATION_SERIE").setNullAllowed(false).setDefaultValue(TPopulationSerieType.MO_SAMPLE_SERIE.getId()).asSoftLink(TPopulationSerieType.INSTANCE);
    public static final LinkField STATISTICS_EXCESS_RETURN_GEOMETRIC = init(builder, "statisticsExcessReturnGeometric", "STATISTICS_EXCESS_RETURN_GEOMETRIC").setNullAllowed(false).setDefaultValue(TStatisticsExcessReturnGeometricType.MO_ARITHMETIC.getId()).asSoftLink(TStatisticsExcessReturnGeometricType.INSTANCE);
    public static final LinkField STATISTICS_LOGARITHMIC_RETURN_SERIE = init(builder, "statisticsLogarithmicReturnSerie", "STATISTICS_LOGARITHMIC_RETURN_SERIE").setNullAllowed(false).setDefaultValue(TLogarithmicReturnSerieType.MO_ARITHMETIC.getId()).asSoftLink(TLogarithmicReturnSerieType.INSTANCE);
    /**
     * The risk-free rate links to CompositeIndexType instead of a typology table. It is nullable
     * with no default, so it resolves to null until a row stores an index id.
     */
    public static final LinkField STATISTICS_RISK_FREE_RATE = init(builder, "statisticsRiskFreeRate", "STATISTICS_RISK_FREE_RATE").setNullAllowed(true).asSoftLink(CompositeIndexType.INSTANCE);
    public static final LinkField BRINSON_ARITHMETIC_VERSUS_GEOMETRIC = init(builder, "brinsonArithmeticVersusGeometric", "BRINSON_ARITHMETIC_VERSUS_GEOMETRIC").setDefaultValue(TBrinsonArithmeticVersusGeometricType.MO_ARITHMETIC.getId()).asSoftLink(TBrinsonArithmeticVersusGeometricType.INSTANCE);
    public static final LinkField BRINSON_METHOD = init(builder, "brinsonMethod", "BRINSON_METHOD").setNullAllowed(false).setDefaultValue(TBrinsonMethodType.MO_BRINSON_FACHLER.getId()).asSoftLink(TBrinsonMethodType.INSTANCE);
    /**
     * This field is non-null, so with no row the FIA Brinson method resolves to the
     * no-Brinson-method id, which is the value isFIABrinsonFachler then passes to its test.
     */
    public static final LinkField FIA_BRINSON_METHOD = init(builder, "fiaBrinsonMethod", "FIA_BRINSON_METHOD").setNullAllowed(false).setDefaultValue(TFiaBrinsonMethodType.MO_NO_BRINSON_METHOD.getId()).asSoftLink(TFiaBrinsonMethodType.INSTANCE);
    /**
     * This field is non-null with a FALSE default, which is what isFIAInteractionOptionEnabled
     * receives when the setting has no row for it.
     */
    public static final BooleanField FIA_BRINSON_INTERACTION_EFFECT = init(builder, "fiaBrinsonInteractionEffect", "FIA_BRINSON_INTERACTION_EFFECT").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    public static final LinkField FIA_BRINSON_EXCESS_RETURN = init(builder, "fiaBrinsonExcessReturn", "FIA_BRINSON_EXCESS_RETURN").setNullAllowed(false).setDefaultValue(TFIABrinsonExcessReturnType.MO_TOTAL_LOCAL_RETURN.getId()).asSoftLink(TFIABrinsonExcessReturnType.INSTANCE);
    public static final LinkField FIA_BRINSON_WEIGHTS = init(builder, "fiaBrinsonWeights", "FIA_BRINSON_WEIGHTS").setNullAllowed(false).setDefaultValue(TFIABrinsonWeightType.MO_MARKET_VALUE_WEIGHTS.getId()).asSoftLink(TFIABrinsonWeightType.INSTANCE);
    /**
     * The default is passed without getId(), unlike the neighbouring link fields.
     */
    public static final LinkField BRINSON_LINKING_ALGORITHM = init(builder, "brinsonLinkingAlgorithm", "BRINSON_LINKING_ALGORITHM").setDefaultValue(TAttrLinkMethodType.LOGARITMIC_METHOD).asSoftLink(TAttrLinkMethodType.INSTANCE);
    /**
     * Its column is "BRINSON_BUCKET_AGGREGATION"; stored rows are found by that code, not by the
     * constant's name.
     */
    public static final LinkField BRINSON_INVESTMENT_STYLE = init(builder, "brinsonInvestmentStyle", "BRINSON_BUCKET_AGGREGATION").setDefaultValue(TInvestmentStyleType.MO_TOP_DOWN.getId()).asSoftLink(TInvestmentStyleType.INSTANCE);
    public static final BooleanField BRINSON_INTERACTION_EFFECT = init(builder, "brinsonInteractionEffect", "BRINSON_INTERACTION_EFFECT").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    public static final BooleanField BRINSON_CONTRIBUTION_DISCREPANCY = init(builder, "brinsonContributionDiscrepancy", "BRINSON_CONTRIBUTION_DISCREPANCY").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    public static final BooleanField EQUITY_NO_RISK_FREE_RATE = init(builder, "equityNoRiskFreeRate", "EQUITY_NO_RISK_FREE_RATE").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    public static final BooleanField BRINSON_BUY_AND_HOLD_MODE = init(builder, "brinsonBuyAndHoldMode", "BRINSON_BUY_AND_HOLD_MODE").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    /**
     * This is the only date option. It has a null default and is registered as a performance field
     * together with BRINSON_BUY_AND_HOLD_MODE.
     */
    public static final DateField BRINSON_BUY_AND_HOLD_END_DATE = init(builder, "brinsonBuyAndHoldEndDate", "BRINSON_BUY_AND_HOLD_END_DATE").setDefaultValue(null).asDate();
    public static final BooleanField BRINSON_HEAD_STOCK_ANALYSIS = init(builder, "brinsonHeadStockAnalysis", "BRINSON_HEAD_STOCK_ANALYSIS").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    /**
     * The field name "brinsonHeadStockDrivesSector" differs from the column
     * "BRINSON_HEAD_STOCK_SECTOR", and the column is the code that stored rows carry.
     */
    public static final LinkField BRINSON_HEAD_STOCK_SECTOR = init(builder, "brinsonHeadStockDrivesSector", "BRINSON_HEAD_STOCK_SECTOR").setNullAllowed(false).setDefaultValue(THeadStockDriveSectorType.MO_HS_DRIVE_SECTOR.getId()).asSoftLink(THeadStockDriveSectorType.INSTANCE);
    public static final LinkField BRINSON_HEAD_STOCK_LOCAL_RETURN = init(builder, "brinsonHeadStockLocalReturn", "BRINSON_HEAD_STOCK_LOCAL_RETURN").setDefaultValue(THeadStockLocalReturnType.MO_HYBRID_RETURN.getId()).asSoftLink(THeadStockLocalReturnType.INSTANCE);
    public static final BooleanField BRINSON_INDEX_FUTURES_LOOK_THROUGH = init(builder, "brinsonIndexFuturesLookThrough", "BRINSON_INDEX_FUTURES_LOOK_THROUGH").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    public static final BooleanField BRINSON_RETURN_FILTER = init(builder, "brinsonReturnFilter", "BRINSON_RETURN_FILTER").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    public static final BooleanField BRINSON_DURATION_ANALYSIS = init(builder, "brinsonDurationAnalysis", "BRINSON_DURATION_ANALYSIS").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    /**
     * The column is "BRINSON_COMBINED_FUND_METHOD", so rows for this option are found under that
     * code and not under one built from the constant's name.
     */
    public static final LinkField BRINSON_AGGREGATED_PTF_CALCULATION_MODE = init(builder, "brinsonAggregatedPtfCalculationMode", "BRINSON_COMBINED_FUND_METHOD").setDefaultValue(TAggregatedPtfCalculationModeType.MO_MIX.getId()).asSoftLink(TAggregatedPtfCalculationModeType.INSTANCE);
    public static final LinkField BRINSON_AGGREGATED_PORTFOLIO_METHODOLOGY = init(builder, "brinsonAggregatedPortfolioMethodology", "BRINSON_AGGREGATED_PORTFOLIO_METHODOLOGY").setDefaultValue(TAggregatedPortfolioMethodologyType.MO_WITH_COMMON_CHARACTERISTICS.getId()).asSoftLink(TAggregatedPortfolioMethodologyType.INSTANCE);
    /**
     * The constant, the field name "brinsonCombinedFundClassificationLevel" and the shortened
     * column "BRINSON_COMBINED_FUND_CLASSIF_LEVEL" all differ, and only the column matters for
     * lookups.
     */
    public static final LinkField BRINSON_AGGREGATED_PORTFOLIO_ClASSIFICATION_LEVEL = init(builder, "brinsonCombinedFundClassificationLevel", "BRINSON_COMBINED_FUND_CLASSIF_LEVEL").setDefaultValue(TPortfolioClassificationLevelType.MO_THREE.getId()).asSoftLink(TPortfolioClassificationLevelType.INSTANCE);
    public static final BooleanField BRINSON_BREAKDOWN_ONLY = init(builder, "brinsonBreakdownOnly", "BRINSON_BREAKDOWN_ONLY").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    public static final LinkField BRINSON_BREAKDOWN_MODE = init(builder, "brinsonBreakdownMode", "BRINSON_BREAKDOWN_MODE").setDefaultValue(TOptionBreakdownModeType.MO_PORTFOLIO_BENCHMARK.getId()).asSoftLink(TOptionBreakdownModeType.INSTANCE);
    public static final BooleanField BRINSON_FUND_IN_FUND = init(builder, "brinsonFundInFund", "BRINSON_FUND_IN_FUND").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    public static final LinkField BRINSON_FUND_IN_FUND_RESIDUAL_MODE = init(builder, "brinsonFundInFundResidualMode", "BRINSON_FUND_IN_FUND_RESIDUAL_MODE").setDefaultValue(TFundInFundResidualModeType.MO_SMOOTH.getId()).asSoftLink(TFundInFundResidualModeType.INSTANCE);
    public static final BooleanField GROSS_UP_FOR_MUTUAL_FUND = init(builder, "grossUpForMutualFund", "GROSS_UP_FOR_MUTUAL_FUND").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    public static final BooleanField BRINSON_OFFICIAL_NUMBERS_ENABLE = init(builder, "brinsonOfficialNumbersEnable", "BRINSON_OFFICIAL_NUMBERS_ENABLE").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    public static final LinkField BRINSON_OFFICIAL_NUMBERS_MODE = init(builder, "brinsonOfficialNumbersMode", "BRINSON_OFFICIAL_NUMBERS_MODE").setDefaultValue(TOptionOfficialNumbersType.MO_SMOOTH.getId()).asSoftLink(TOptionOfficialNumbersType.INSTANCE);
    /**
     * Lookups for this flag use the shortened column "BRINSON_LOCAL_CCY_CLASS_ENABLE".
     */
    public static final BooleanField BRINSON_LOCAL_CURRENCY_AT_CLASS_ENABLE = init(builder, "brinsonLocalCurrencyAtClassEnable", "BRINSON_LOCAL_CCY_CLASS_ENABLE").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    /**
     * The field name and the column name differ here; lookups use the column
     * "BRINSON_INVESTMENT_STYLE", which is a different option from BRINSON_INVESTMENT_STYLE's own
     * column.
     */
    public static final LinkField BRINSON_OFF_BENCHMARK_BET = init(builder, "brinsonOffBenchmarkBet", "BRINSON_INVESTMENT_STYLE").setDefaultValue(TOffBenchmarkBetType.MO_ALLOCATION.getId()).asSoftLink(TOffBenchmarkBetType.INSTANCE);
    public static final BooleanField EQUITY_SKIP_ELEMENTARY_RESULTS_SAVE = init(builder, "equitySkipElementaryResultsSave", "EQUITY_SKIP_ELEMENTARY_RESULTS_SAVE").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField EQUITY_ANNUALISATION_ENABLE = init(builder, "equityAnnualisationEnable", "EQUITY_ANNUALISATION_ENABLE").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField EQUITY_TURNOVER = init(builder, "equityTurnover", "EQUITY_TURNOVER").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField ENABLE_JAVA_PLUGIN = init(builder, "enableJavaPlugin", "ENABLE_JAVA_PLUGIN").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    /**
     * This link is nullable despite its declared default, so getOptionValue returns null for it
     * unless a row with the code "FIA_FACTOR_BASED_OPTION" exists.
     */
    public static final LinkField FIA_FACTOR_BASED_OPTION = init(builder, "fiaFactorBasedOption", "FIA_FACTOR_BASED_OPTION").setNullAllowed(true).setDefaultValue(TFactorBasedOptionType.MO_SUCCESSIVE_PRICING.getId()).asSoftLink(TFactorBasedOptionType.INSTANCE);
    public static final LinkField FACTOR_BASED_SHIFT_CALCULATION = init(builder, "factorBasedShiftCalculation", "FACTOR_BASED_SHIFT_CALCULATION").setDefaultValue(TFactorBasedShiftCalculationType.MO_AVERAGE_SHIFT.getId()).asSoftLink(TFactorBasedShiftCalculationType.INSTANCE);
    /**
     * This plain double has no declared default and no nullability call. It is filed with the
     * successive fixed-income options in the static block.
     */
    public static final DoubleField FACTOR_BASED_SHIFT_MATURITY = init(builder, "factorBasedShiftMaturity", "FACTOR_BASED_SHIFT_MATURITY").asDouble();
    public static final BooleanField FACTOR_BASED_RELATIVE_ATTRIBUTION = init(builder, "factorBasedRelativeAttribution", "FACTOR_BASED_RELATIVE_ATTRIBUTION").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final LinkField FACTOR_BASED_OFF_BMK_BETS_SHIFT = init(builder, "factorBasedOffBmkBetsShift", "FACTOR_BASED_OFF_BMK_BETS_SHIFT").setDefaultValue(TFactorBasedOffBmkBetsShiftType.MO_ABSOLUTE_PTF_WEIGHT.getId()).asSoftLink(TFactorBasedOffBmkBetsShiftType.INSTANCE);
    public static final LinkField FACTOR_BASED_DAM_OPTION = init(builder, "factorBasedDamOption", "FACTOR_BASED_DAM_OPTION").setDefaultValue(TFactorBasedDamOptionType.MO_SPREAD_IS_COMPUTED_FROM_CURVE.getId()).asSoftLink(TFactorBasedDamOptionType.INSTANCE);
    public static final BooleanField FACTOR_BASED_BUY_AND_HOLD_MODE = init(builder, "factorBasedBuyAndHoldMode", "FACTOR_BASED_BUY_AND_HOLD_MODE").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    public static final BooleanField FACTOR_BASED_FUND_IN_FUND = init(builder, "factorBasedFundInFund", "FACTOR_BASED_FUND_IN_FUND").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    public static final BooleanField FACTOR_BASED_BMK_PUBLISHED_VALUES = init(builder, "factorBasedBmkPublishedValues", "FACTOR_BASED_BMK_PUBLISHED_VALUES").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    public static final BooleanField FIA_USE_REFERENCE_PRICE = init(builder, "fiaUseReferencePrice", "FIA_USE_REFERENCE_PRICE").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
    public static final BooleanField FACTOR_BASED_CASH_CARRY = init(builder, "factorBasedCashCarry", "FACTOR_BASED_CASH_CARRY").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    /**
     * This link is nullable with no default, so an absent "FIA_DATA_PROVIDER" row resolves to
     * null.
     */
    public static final LinkField FIA_DATA_PROVIDER = init(builder, "fiaDataProviderId", "FIA_DATA_PROVIDER").setNullAllowed(true).asSoftLink(TDataProviderType.INSTANCE);
    /**
     * The Java name, the field name "fiaBreakOas" and the column "FIA_BREAK_OAS" all differ;
     * lookups use the column.
     */
    public static final LinkField FIA_USE_LOAS_AS_DEFAULT = init(builder, "fiaBreakOas", "FIA_BREAK_OAS").setDefaultValue(TOASLOASModelType.MO_LOAS_MODEL.getId()).setNullAllowed(false).asSoftLink(TOASLOASModelType.INSTANCE);
    /**
     * The currency and sector off-benchmark-bet options share the TContributionBreakdownType table
     * and its allocation default, but they are stored under separate codes and can be set
     * independently.
     */
    public static final LinkField FIA_CCY_OFF_BMK_BETS = init(builder, "fiaCcyOffBmkBets", "FIA_CCY_OFF_BMK_BETS").setDefaultValue(TContributionBreakdownType.MO_ALLOCATION.getId()).asSoftLink(TContributionBreakdownType.INSTANCE);
    public static final LinkField FIA_SECTORS_OFF_BMK_BETS = init(builder, "fiaSectorsOffBmkBets", "FIA_SECTORS_OFF_BMK_BETS").setDefaultValue(TContributionBreakdownType.MO_ALLOCATION.getId()).asSoftLink(TContributionBreakdownType.INSTANCE);
    public static final BooleanField FIA_ALWAYS_USE_BMK_CALCUL = init(builder, "fiaAlwaysUseBmkCalcul", "FIA_ALWAYS_USE_BMK_CALCUL").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    /**
     * This field is non-null, so with no row it resolves to DEFAULT_RISK_VAR_HORIZON, which is 1.
     */
    public static final IntegerField RISK_VAR_HORIZON = init(builder, "riskVarHorizon", "RISK_VAR_HORIZON").setNullAllowed(false).setDefaultValue(DEFAULT_RISK_VAR_HORIZON).asInteger();
    /**
     * These three risk options mirror the statistics options in table and default but make no
     * setNullAllowed(false) call. Their fallback through getDefaultValue therefore depends on the
     * factory's default nullability, while the statistics options are sure to fall back to their
     * defaults.
     */
    public static final LinkField RISK_VAR_CONFIDENCE_LEVEL = init(builder, "riskVarConfidenceLevel", "RISK_VAR_CONFIDENCE_LEVEL").setDefaultValue(TVarConfidenceLevelType.MO_VAR_CONFIDENCE_LEVEL_95.getId()).asSoftLink(TVarConfidenceLevelType.INSTANCE);
    public static final LinkField RISK_POPULATION_SERIE = init(builder, "riskPopulationSerie", "RISK_POPULATION_SERIE").setDefaultValue(TPopulationSerieType.MO_SAMPLE_SERIE.getId()).asSoftLink(TPopulationSerieType.INSTANCE);
    public static final LinkField RISK_LOGARITHMIC_RETURN_SERIE = init(builder, "riskLogarithmicReturnSerie", "RISK_LOGARITHMIC_RETURN_SERIE").setDefaultValue(TLogarithmicReturnSerieType.MO_ARITHMETIC.getId()).asSoftLink(TLogarithmicReturnSerieType.INSTANCE);
    /**
     * This link is nullable with no default. By contrast, RISK_MULTI_FACTOR_DATA_PROVIDER below
     * resolves to -1 when its row is absent.
     */
    public static final LinkField RISK_DATA_PROVIDER = init(builder, "riskDataProviderId", "RISK_DATA_PROVIDER").setNullAllowed(true).asSoftLink(TDataProviderType.INSTANCE);
    /**
     * -1 is the non-null default for this link; plain RISK_DATA_PROVIDER is nullable instead.
     */
    public static final LinkField RISK_MULTI_FACTOR_DATA_PROVIDER = init(builder, "riskMultiFactorDataProviderId", "RISK_MULTI_FACTOR_DATA_PROVIDER").setNullAllowed(false).setDefaultValue(-1).asSoftLink(TDataProviderType.INSTANCE);
    /**
     * The column ends in "_ID" although the constant does not. The default is the skip method,
     * while the multi-factor and Ampere variants default to copy.
     */
    public static final LinkField RISK_MISSING_QUOTE_METHOD = init(builder, "riskMissingQuoteMethodId", "RISK_MISSING_QUOTE_METHOD_ID").setDefaultValue(TMissingQuoteMethodType.MO_SKIP.getId()).asSoftLink(TMissingQuoteMethodType.INSTANCE);
    public static final LinkField RISK_MULTI_FACTOR_MISSING_QUOTE_METHOD = init(builder, "riskMultiFactorMissingQuoteMethod", "RISK_MULTI_FACTOR_MISSING_QUOTE_METHOD").setDefaultValue(TMissingQuoteMethodType.MO_COPY.getId()).asSoftLink(TMissingQuoteMethodType.INSTANCE);
    /**
     * The plain risk step, like the plain risk period below it, is nullable with no default, so an
     * absent row gives null.
     */
    public static final LinkField RISK_CALCULATION_STEP_ID = init(builder, "riskCalculationStepId", "RISK_CALCULATION_STEP_ID").setNullAllowed(true).asSoftLink(TFrequencyType.INSTANCE);
    /**
     * This field is non-null with the raw frequency id 1 as default.
     */
    public static final LinkField RISK_MULTI_FACTOR_CALCULATION_STEP_ID = init(builder, "riskMultiFactorCalculationStepId", "RISK_MULTI_FACTOR_CALCULATION_STEP_ID").setNullAllowed(false).setDefaultValue(1).asSoftLink(TFrequencyType.INSTANCE);
    public static final LinkField RISK_PERIOD_ID = init(builder, "riskPeriodId", "RISK_PERIOD_ID").setNullAllowed(true).asSoftLink(TFrequencyType.INSTANCE);
    /**
     * The multi-factor period and step are non-null with fixed frequency ids, while the plain risk
     * and Ampere period and step fields allow null.
     */
    public static final LinkField RISK_MULTI_FACTOR_PERIOD_ID = init(builder, "riskMultiFactorPeriodId", "RISK_MULTI_FACTOR_PERIOD_ID").setNullAllowed(false).setDefaultValue(105).asSoftLink(TFrequencyType.INSTANCE);
    /**
     * This field is non-null with the raw id 1. The segment option on the next line also defaults
     * to 1 but makes no setNullAllowed call.
     */
    public static final LinkField RISK_MULTI_FACTOR_SPECIFIC_SPREAD_ID = init(builder, "riskMultiFactorSpecificSpreadId", "RISK_MULTI_FACTOR_SPECIFIC_SPREAD_ID").setNullAllowed(false).setDefaultValue(1).asSoftLink(TSpecificSpreadManagementType.INSTANCE);
    public static final LinkField RISK_MULTI_FACTOR_SPECIFIC_SEGMENT_ID = init(builder, "riskMultiFactorSpecificSegmentId", "RISK_MULTI_FACTOR_SPECIFIC_SEGMENT_ID").setDefaultValue(1).asSoftLink(TSpecificSpreadSegmentType.INSTANCE);
    /**
     * This default is stored as zero and is shown through the basis-point format.
     */
    public static final DoubleField RISK_MULTI_FACTOR_CONSISTENCY_THRESHOLD = init(builder, "riskMultiFactorConsistencyThreshold", "RISK_MULTI_FACTOR_CONSISTENCY_THRESHOLD").setDefaultValue(DoubleUtils.ZERO).asDouble(DoubleFormat.BP);
    /**
     * The raw id 2 is the default, and no nullability is set.
     */
    public static final LinkField RISK_MULTI_FACTOR_MBS_PAYDOWN = init(builder, "riskMultiFactorMBSPaydown", "RISK_MULTI_FACTOR_MBS_PAYDOWN").setDefaultValue(2).asSoftLink(TMultiFactorMBSPaydownModeType.INSTANCE);
    /**
     * The field names "riskMatrixCaculated" and "riskMatrixStored" differ from their columns,
     * which are the lookup codes. The defaults are the raw ids 1 and 0.
     */
    public static final LinkField RISK_MATRIX_MANAGMENT_MODE = init(builder, "riskMatrixCaculated", "RISK_MATRIX_MANAGMENT_MODE").setDefaultValue(1).asSoftLink(TMatrixManagmentModeType.INSTANCE);
    public static final LinkField RISK_MATRIX_STORAGE_MODE = init(builder, "riskMatrixStored", "RISK_MATRIX_STORAGE_MODE").setDefaultValue(0).asSoftLink(TMatrixStorageModeType.INSTANCE);
    /**
     * The search lag is a non-null integer with a default of 4.
     */
    public static final IntegerField RISK_MATRIX_SEARCH_LAG = init(builder, "riskMatrixSearchLag", "RISK_MATRIX_SEARCH_LAG").setNullAllowed(false).setDefaultValue(4).asInteger();
    /**
     * The Ampere data provider sets neither a default nor nullability, so its fallback depends on
     * the factory's defaults. Its step and period siblings are explicitly nullable instead.
     */
    public static final LinkField RISK_AMPERE_DATA_PROVIDER = init(builder, "riskAmpereDataProviderId", "RISK_AMPERE_DATA_PROVIDER").asSoftLink(TDataProviderType.INSTANCE);
    /**
     * The Ampere missing-quote method defaults to copy, as the multi-factor one does, while the
     * plain risk option defaults to skip.
     */
    public static final LinkField RISK_AMPERE_MISSING_QUOTE_METHOD = init(builder, "riskAmpereMissingQuoteMethodId", "RISK_AMPERE_MISSING_QUOTE_METHOD_ID").setDefaultValue(TMissingQuoteMethodType.MO_COPY.getId()).asSoftLink(TMissingQuoteMethodType.INSTANCE);
    public static final LinkField RISK_AMPERE_CALCULATION_STEP_ID = init(builder, "riskAmpereCalculationStepId", "RISK_AMPERE_CALCULATION_STEP_ID").setNullAllowed(true).asSoftLink(TFrequencyType.INSTANCE);
    public static final LinkField RISK_AMPERE_PERIOD_ID = init(builder, "riskAmperePeriodId", "RISK_AMPERE_PERIOD_ID").setNullAllowed(true).asSoftLink(TFrequencyType.INSTANCE);
    public static final BooleanField RISK_AMPERE_MULTI_MANAGEMENT_ONLY = init(builder, "riskAmpereMultiManagementOnly", "RISK_AMPERE_MULTI_MANAGEMENT_ONLY").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField FIA_USE_AGGREGATED_OFF_PORTFOLIO = init(builder, "fiaUseAggregatedOffPortfolio", "FIA_USE_AGGREGATED_OFF_PORTFOLIO").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField FACTOR_BASED_DAM_REAL_CURVE = init(builder, "factorBasedDamRealCurve", "FACTOR_BASED_DAM_REAL_CURVE").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final LinkField FACTOR_BASED_KRD_RESHAPING_EFFECT = init(builder, "factorBasedKrdReshapingEffect", "FACTOR_BASED_KRD_RESHAPING_EFFECT").setDefaultValue(TFactorBasedKrdReshapingEffectType.MO_KRD_AVERAGE.getId()).asSoftLink(TFactorBasedKrdReshapingEffectType.INSTANCE);
    /**
     * This is the last field declared. Any new option must still be declared before the static
     * block so it exists when the block registers it, and before DEFAULT_SETTING_MO so the default
     * object includes it.
     */
    public static final BooleanField HIDE_RETURNS = init(builder, "hideReturns", "HIDE_RETURNS").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();


    static {
        // ID is the single key column; createDefaultCalcOption relies on it being the only key
        // field when it builds the key from one value.
        builder.addKey(ID);

        // Which group a field joins is decided only by which register call names it here.
        // Derivative handling and currency valuation open the performance group.
        registerAsPerformanceField(FUTURE_ANALYSIS_MODE);
        registerAsPerformanceField(CURRENCY_VALUATION);
        registerAsPerformanceField(OPTION_ANALYSIS_MODE);

        // All eight cash-flow weighting rules join the performance group, the six nullable ones as
        // well as the internal and external rules.
        registerAsPerformanceField(INTERNAL_CASH_FLOW);
        registerAsPerformanceField(EXTERNAL_CASH_FLOW);
        registerAsPerformanceField(PURCHASE_CASH_FLOW);
        registerAsPerformanceField(SALE_CASH_FLOW);
        registerAsPerformanceField(INCOME_CASH_FLOW);
        registerAsPerformanceField(FEES_CASH_FLOW);
        registerAsPerformanceField(REDEMPTION_CASH_FLOW);
        registerAsPerformanceField(SUBSCRIPTION_CASH_FLOW);


        // Only the internal large cash flow is a performance field. Its external counterpart is
        // registered with the check fields below.
        registerAsPerformanceField(INTERNAL_LARGE_CASH_FLOW);
        registerAsPerformanceField(ZERO_RETURN_ON_OFFSET_FUTURE);

        registerAsPerformanceField(DERIVATIVE_COST_OF_CARRY);

        // The buy-and-hold flag, its end date and the factor-based buy-and-hold flag are grouped
        // together here, although the factor-based flag is declared among the fixed-income
        // options.
        registerAsPerformanceField(BRINSON_BUY_AND_HOLD_MODE);
        registerAsPerformanceField(BRINSON_BUY_AND_HOLD_END_DATE);
        registerAsPerformanceField(FACTOR_BASED_BUY_AND_HOLD_MODE);

        // The check group covers the three precisions, the cash and return thresholds, the
        // external large cash flow and, just below, the data-control template.
        registerAsCheckField(TRANSACTION_CHECK_PRECISION);
        registerAsCheckField(INVENTORY_CHECK_PRECISION);
        registerAsCheckField(SMS_CHECK_PRECISION);
        registerAsCheckField(SMS_CHECK_CASH_THRESHOLD);
        registerAsCheckField(EXTERNAL_LARGE_CASH_FLOW);
        registerAsCheckField(RETURNS_RECONCILIATION_THRESHOLD);
        registerAsCheckField(PTF_SIGNIFICANT_RETURN_ELEMENTARY);
        registerAsCheckField(PTF_SIGNIFICANT_RETURN_MONTHLY);

        registerAsCheckField(FIA_DATA_CONTROL_TEMPLATE);

        // Fields registered as unused are only tracked in unusedFields, not in any
        // CalcOptionCategory group.
        registerAsUnusedField(TOTAL_RETURN_FEES_OPTION);
        // The statistics options and three total-return options form the total-return group. The
        // fees and net-or-gross share-value options are kept out of it as unused.
        registerAsTotalReturnField(STATISTICS_VAR_CONFIDENCE_LEVEL);
        registerAsTotalReturnField(STATISTICS_VAR_HORIZON);
        registerAsTotalReturnField(STATISTICS_POPULATION_SERIE);
        registerAsTotalReturnField(STATISTICS_EXCESS_RETURN_GEOMETRIC);
        registerAsTotalReturnField(STATISTICS_LOGARITHMIC_RETURN_SERIE);
        registerAsTotalReturnField(STATISTICS_RISK_FREE_RATE);
        registerAsTotalReturnField(TOTAL_RETURN_DAY_COUNT_CONVENTION);
        registerAsTotalReturnField(TOTAL_RETURN_ANNUALIZED_RETURN_METHOD);
        registerAsTotalReturnField(TOTAL_RETURN_IRR_SINCE_INCEPTION_MODE);

        // The equity attribution group is the largest. It holds the Brinson settings plus the
        // equity-prefixed flags, the mutual-fund gross-up, the Java plugin flag and HIDE_RETURNS.
        registerAsEquityAttribField(BRINSON_ARITHMETIC_VERSUS_GEOMETRIC);
        registerAsEquityAttribField(BRINSON_METHOD);
        registerAsEquityAttribField(BRINSON_LINKING_ALGORITHM);
        registerAsEquityAttribField(BRINSON_INVESTMENT_STYLE);
        registerAsEquityAttribField(BRINSON_INTERACTION_EFFECT);
        registerAsEquityAttribField(BRINSON_CONTRIBUTION_DISCREPANCY);
        registerAsEquityAttribField(EQUITY_NO_RISK_FREE_RATE);
        registerAsEquityAttribField(BRINSON_DURATION_ANALYSIS);
        registerAsEquityAttribField(BRINSON_RETURN_FILTER);

        registerAsEquityAttribField(BRINSON_INDEX_FUTURES_LOOK_THROUGH);

        registerAsEquityAttribField(BRINSON_HEAD_STOCK_ANALYSIS);
        registerAsEquityAttribField(BRINSON_HEAD_STOCK_LOCAL_RETURN);
        registerAsEquityAttribField(BRINSON_HEAD_STOCK_SECTOR);
        registerAsEquityAttribField(BRINSON_AGGREGATED_PTF_CALCULATION_MODE);
        registerAsEquityAttribField(BRINSON_AGGREGATED_PORTFOLIO_ClASSIFICATION_LEVEL);
        registerAsEquityAttribField(BRINSON_AGGREGATED_PORTFOLIO_METHODOLOGY);
        registerAsEquityAttribField(BRINSON_BREAKDOWN_ONLY);
        registerAsEquityAttribField(BRINSON_BREAKDOWN_MODE);
        registerAsEquityAttribField(BRINSON_FUND_IN_FUND);
        registerAsEquityAttribField(BRINSON_FUND_IN_FUND_RESIDUAL_MODE);
        registerAsEquityAttribField(BRINSON_OFFICIAL_NUMBERS_ENABLE);
        registerAsEquityAttribField(BRINSON_OFFICIAL_NUMBERS_MODE);

        registerAsEquityAttribField(BRINSON_LOCAL_CURRENCY_AT_CLASS_ENABLE);
        registerAsEquityAttribField(BRINSON_OFF_BENCHMARK_BET);

        registerAsEquityAttribField(GROSS_UP_FOR_MUTUAL_FUND);
        registerAsEquityAttribField(EQUITY_SKIP_ELEMENTARY_RESULTS_SAVE);
        registerAsEquityAttribField(EQUITY_ANNUALISATION_ENABLE);
        registerAsEquityAttribField(EQUITY_TURNOVER);
        registerAsEquityAttribField(ENABLE_JAVA_PLUGIN);

        registerAsEquityAttribField(HIDE_RETURNS);

        // The FIA options, including the four FIA Brinson settings, join the fixed-income group.
        // The factor-based ones are split below into the successive, DAM and KRD groups.
        registerAsFixedIncomeAttribField(FIA_FACTOR_BASED_OPTION);
        registerAsFixedIncomeAttribField(FACTOR_BASED_CASH_CARRY);
        registerAsFixedIncomeAttribField(FIA_USE_REFERENCE_PRICE);
        registerAsFixedIncomeAttribField(FIA_DATA_PROVIDER);
        registerAsFixedIncomeAttribField(FIA_USE_LOAS_AS_DEFAULT);
        registerAsFixedIncomeAttribField(FIA_SECTORS_OFF_BMK_BETS);
        registerAsFixedIncomeAttribField(FIA_CCY_OFF_BMK_BETS);

        registerAsFixedIncomeAttribField(FIA_ALWAYS_USE_BMK_CALCUL);

        registerAsFixedIncomeAttribField(FIA_USE_AGGREGATED_OFF_PORTFOLIO);

        registerAsFixedIncomeAttribField(FIA_BRINSON_METHOD);
        registerAsFixedIncomeAttribField(FIA_BRINSON_INTERACTION_EFFECT);
        registerAsFixedIncomeAttribField(FIA_BRINSON_EXCESS_RETURN);
        registerAsFixedIncomeAttribField(FIA_BRINSON_WEIGHTS);

        // The successive-pricing group gets shift calculation, shift maturity and relative
        // attribution.
        registerAsSuccessiveFixedIncomeAttribField(FACTOR_BASED_SHIFT_CALCULATION);
        registerAsSuccessiveFixedIncomeAttribField(FACTOR_BASED_SHIFT_MATURITY);
        registerAsSuccessiveFixedIncomeAttribField(FACTOR_BASED_RELATIVE_ATTRIBUTION);

        registerAsDamFixedIncomeAttribField(FACTOR_BASED_DAM_OPTION);
        registerAsDamFixedIncomeAttribField(FACTOR_BASED_DAM_REAL_CURVE);


        // These three fields belong to both the KRD and the DAM fixed-income groups.
        registerAsBothKrdAndDamFixedIncomeAttribField(FACTOR_BASED_OFF_BMK_BETS_SHIFT);
        registerAsBothKrdAndDamFixedIncomeAttribField(FACTOR_BASED_FUND_IN_FUND);
        registerAsBothKrdAndDamFixedIncomeAttribField(FACTOR_BASED_BMK_PUBLISHED_VALUES);

        // The plain risk group holds the VaR, population, data, step and period options plus the
        // three matrix options.
        registerAsRiskField(RISK_VAR_HORIZON);
        registerAsRiskField(RISK_VAR_CONFIDENCE_LEVEL);
        registerAsRiskField(RISK_POPULATION_SERIE);
        registerAsRiskField(RISK_LOGARITHMIC_RETURN_SERIE);
        registerAsRiskField(RISK_DATA_PROVIDER);
        registerAsRiskField(RISK_MISSING_QUOTE_METHOD);
        registerAsRiskField(RISK_CALCULATION_STEP_ID);
        registerAsRiskField(RISK_PERIOD_ID);

        registerAsRiskField(RISK_MATRIX_MANAGMENT_MODE);
        registerAsRiskField(RISK_MATRIX_STORAGE_MODE);
        registerAsRiskField(RISK_MATRIX_SEARCH_LAG);

        // The Ampere group gets all five options whose constants carry the Ampere prefix.
        registerAsRiskAmpereField(RISK_AMPERE_DATA_PROVIDER);
        registerAsRiskAmpereField(RISK_AMPERE_MISSING_QUOTE_METHOD);
        registerAsRiskAmpereField(RISK_AMPERE_CALCULATION_STEP_ID);
        registerAsRiskAmpereField(RISK_AMPERE_PERIOD_ID);
        registerAsRiskAmpereField(RISK_AMPERE_MULTI_MANAGEMENT_ONLY);

        // All eight multi-factor options are registered here and in no other group.
        registerAsMultiFactorRiskField(RISK_MULTI_FACTOR_PERIOD_ID);
        registerAsMultiFactorRiskField(RISK_MULTI_FACTOR_CALCULATION_STEP_ID);
        registerAsMultiFactorRiskField(RISK_MULTI_FACTOR_MISSING_QUOTE_METHOD);
        registerAsMultiFactorRiskField(RISK_MULTI_FACTOR_DATA_PROVIDER);
        registerAsMultiFactorRiskField(RISK_MULTI_FACTOR_SPECIFIC_SPREAD_ID);
        registerAsMultiFactorRiskField(RISK_MULTI_FACTOR_SPECIFIC_SEGMENT_ID);
        registerAsMultiFactorRiskField(RISK_MULTI_FACTOR_CONSISTENCY_THRESHOLD);
        registerAsMultiFactorRiskField(RISK_MULTI_FACTOR_MBS_PAYDOWN);

        // The KRD group gets one option of its own here, in addition to the three it shares with
        // DAM above.
        registerAsKrdFixedIncomeAttribField(FACTOR_BASED_KRD_RESHAPING_EFFECT);

        // This runs during class initialization, and Java finishes that before any static method
        // of the class can run, so unusedFields is complete by the time isUnusedField is first
        // called.
        registerAsUnusedField(TOTAL_RETURN_NET_OR_GROSS_SHARE_VALUE);
    }

    /**
     * This is declared after the static block on purpose, so the key and all field registrations
     * exist before the default object is built from INSTANCE's fields.
     */
    public static final ManagedObject DEFAULT_SETTING_MO = createDefaultCalcOption();

    /**
     * Indexes the rows by option code and delegates to the map overload. When two rows share a
     * code, the later one in the list wins.
     */
    public static <T> T getOptionValue(Field optionField, List<ManagedObject> calcOptionValueMos) {
        // The indexing is the same as indexCalcOptionValueMoByCode, done inline. The map is
        // rebuilt on each call, so callers testing several options should load once through the
        // map overload instead.
        Map<String, ManagedObject> optionMoByCode = new HashMap<String, ManagedObject>();
        for (ManagedObject moOption : calcOptionValueMos) {
            // A row whose code is null becomes the null-keyed entry of the HashMap. No field
            // lookup reaches it as long as column names are not null.
            String optionCode = moOption.get(CalcOptionValueType.CALC_OPTION_CODE);
            optionMoByCode.put(optionCode, moOption);
        }
        return getOptionValue(optionField, optionMoByCode);
    }

    /**
     * Stored option rows are matched by the field's column name (for example
     * "PTF_PERF_RECONCILIATION" for PTF_SIGNIFICANT_RETURN_ELEMENTARY), not by the Java-side field
     * name. Renaming a column name therefore orphans existing stored values.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getOptionValue(Field optionField, Map<String, ManagedObject> calcOptionValueMos) {
        // For example, RISK_MATRIX_MANAGMENT_MODE is looked up under "RISK_MATRIX_MANAGMENT_MODE"
        // and not under its field name "riskMatrixCaculated". Column codes must therefore stay
        // unique across fields, or two fields would read the same row.
        String expectedCode = optionField.getColumnName();
        ManagedObject calcOptionValueMo = calcOptionValueMos.get(expectedCode);
        // A present row wins even for nullable fields. Only a missing code falls through to the
        // default rule.
        if (calcOptionValueMo != null) {
            // VALUE is kept as a string and is converted to the field's own type (Boolean,
            // Integer, Double, date or link id) by the converter visitor.
            String value = calcOptionValueMo.get(CalcOptionValueType.VALUE);
            // Each call gets a fresh visitor holding the raw string. The field visits it so that
            // the conversion matches the field's kind, and getConvertedValue is read only after
            // that visit.
            StringToFieldValueConverterVisitor visitor = new StringToFieldValueConverterVisitor(value);
            optionField.safeVisitField(visitor);
            // The cast is unchecked. Because of erasure, a caller asking for the wrong T fails
            // with a ClassCastException where it assigns the result, not here.
            return (T) visitor.getConvertedValue();
        } else {
            // For example, a missing "RISK_MULTI_FACTOR_DATA_PROVIDER" row yields -1, while a
            // missing "RISK_DATA_PROVIDER" row yields null.
            return (T) getDefaultValue(optionField);
        }
    }

    /**
     * Fields that allow null always yield null here, even when they declare a default. For
     * example, FIA_FACTOR_BASED_OPTION is nullable with a successive-pricing default, so with no
     * stored value this returns null, not that default. Only non-nullable fields fall back to
     * getDefaultValue().
     */
    public static Object getDefaultValue(Field optionField) {
        // Traced examples: STATISTICS_VAR_HORIZON is non-null, so this returns its default of 1;
        // STATISTICS_RISK_FREE_RATE is nullable, so this returns null.
        if (!optionField.isNullAllowed()) {
            return optionField.getDefaultValue();
        } else {
            return null;
        }
    }

    /**
     * Loads every option value row attached to one calc setting and indexes it by option code.
     */
    public static Map<String, ManagedObject> loadCalcOptionValueMos(Db db, Integer calcSettingId) {
        // The query selects every column of the CalcOptionValueType rows whose CALC_SETTING_ID
        // equals calcSettingId. A setting with no rows yields an empty list, and then an empty
        // map.
        List<ManagedObject> calcOptionValueMos = db
                .getQueryBuilder(CalcOptionValueType.INSTANCE, Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, calcSettingId))
                .selectAll().getQuery().executeAsMoList();
        // The result can go straight to the map overload of getOptionValue, which avoids
        // re-indexing for each option read.
        return indexCalcOptionValueMoByCode(calcOptionValueMos);
    }

    /**
     * When codes are duplicated, the last row for that code replaces earlier ones; an empty list
     * gives an empty map, so every lookup then falls back to defaults.
     */
    public static Map<String, ManagedObject> indexCalcOptionValueMoByCode(List<ManagedObject> calcOptionValueMos) {
        // A new map is built on each call and only the caller holds it, so the caller may change
        // it without affecting other lookups.
        Map<String, ManagedObject> calcOptionValueMoByCode = new HashMap<String, ManagedObject>();
        for (ManagedObject calcOptionValueMo : calcOptionValueMos) {
            String optionCode = calcOptionValueMo.get(CalcOptionValueType.CALC_OPTION_CODE);
            calcOptionValueMoByCode.put(optionCode, calcOptionValueMo);
        }
        return calcOptionValueMoByCode;
    }

    /**
     * Boolean.TRUE.equals makes a missing or null value read as false rather than failing on
     * unboxing.
     */
    public static boolean isFIABenchmarkPublisedReturnsEnabled(List<ManagedObject> calcOptionValueMos) {
        // This goes through the list overload, so the rows are re-indexed just for this one
        // option. FACTOR_BASED_BMK_PUBLISHED_VALUES is non-null with a FALSE default, so an absent
        // row reads false.
        Object optionValue = getOptionValue(FACTOR_BASED_BMK_PUBLISHED_VALUES, calcOptionValueMos);
        return Boolean.TRUE.equals(optionValue);
    }

    /**
     * A null or missing value reads as false, as in the other Boolean checks.
     */
    public static boolean isFIAInteractionOptionEnabled(List<ManagedObject> calcOptionValueMos) {
        // The field is non-null with a FALSE default, so an absent row already yields
        // Boolean.FALSE before the equals check.
        Object optionValue = getOptionValue(FIA_BRINSON_INTERACTION_EFFECT, calcOptionValueMos);
        return Boolean.TRUE.equals(optionValue);
    }

    /**
     * The cast assumes the resolved value is an Integer link id. FIA_BRINSON_METHOD is
     * non-nullable, so an absent row resolves to its declared default id.
     */
    public static boolean isFIABrinsonFachler(List<ManagedObject> calcOptionValueMos) {
        Object optionValue = getOptionValue(FIA_BRINSON_METHOD, calcOptionValueMos);
        return TBrinsonMethodType.isBrinsonFachler((Integer) optionValue);
    }

    /**
     * The cast assumes an Integer link id; the field is non-nullable, so an absent row gives the
     * market-value-weights default.
     */
    public static boolean isFIASpreadDurationWeightsSelected(List<ManagedObject> calcOptionValueMos) {
        Object optionValue = getOptionValue(FIA_BRINSON_WEIGHTS, calcOptionValueMos);
        return TFIABrinsonWeightType.isSpreadDurationWeights((Integer) optionValue);
    }

    /**
     * The value comes from the same FIA_BRINSON_EXCESS_RETURN option as the residual variant
     * below; the two checks test different ids of one field.
     */
    public static boolean isFIASpreadReturnSelected(List<ManagedObject> calcOptionValueMos) {
        Object optionValue = getOptionValue(FIA_BRINSON_EXCESS_RETURN, calcOptionValueMos);
        return TFIABrinsonExcessReturnType.isSpreadReturn((Integer) optionValue);
    }
    /**
     * This variant reads the same option as isFIASpreadReturnSelected and differs only in which id
     * test it applies. With no row, both receive the total-local-return default id.
     */
    public static boolean isFIASpreadReturnWithResidualSelected(List<ManagedObject> calcOptionValueMos) {
        Object optionValue = getOptionValue(FIA_BRINSON_EXCESS_RETURN, calcOptionValueMos);
        return TFIABrinsonExcessReturnType.isSpreadReturnWithResidual((Integer) optionValue);
    }

    /**
     * Uses List.contains, which compares with equals. Only the two total-return fields registered
     * in the static block are ever in the list.
     */
    public static boolean isUnusedField(Field field) {
        // The list holds two entries here, so the linear scan of contains is cheap.
        return unusedFields.contains(field);
    }

    /**
     * This is private and is called only from the static block. It appends with no duplicate
     * check, so registering a field twice would store it twice without changing what isUnusedField
     * answers.
     */
    private static void registerAsUnusedField(Field unusedField) {
        unusedFields.add(unusedField);
    }

    /**
     * Builds one in-memory CalcOption whose key is -1 and whose non-key fields hold their declared
     * defaults. It iterates getFieldsWithoutKeyFields(), so ID is set only through the key and is
     * not visited.
     */
    private static ManagedObject createDefaultCalcOption() {
        // createSingle takes one value, which matches the single ID key added in the static block.
        // The key value -1 is the id of this in-memory default object.
        Key key = KeyBuilder.createSingle(INSTANCE, -1);
        // This local builder shadows the static ObjectTypeBuilder of the same name; inside this
        // method, builder means the ManagedObjectBuilder.
        ManagedObjectBuilder builder = ManagedObjectBuilder.init(INSTANCE, key);
        // The visitor writes each visited field's default into this same ManagedObjectBuilder, so
        // getMo returns the filled object after the loop.
        ManagedObjectDefaultValueVisitor defaultValueVisitor = new ManagedObjectDefaultValueVisitor(builder);
        // This loop runs while the class initializes, so fields declared below DEFAULT_SETTING_MO
        // would still be null here and would be left out of the default object.
        for (Field field : INSTANCE.getFieldsWithoutKeyFields()) {
            field.safeVisitField(defaultValueVisitor);
        }
        // This is called once, for DEFAULT_SETTING_MO, so all callers share the one returned
        // object.
        return builder.getMo();
    }

}
