/*
 * Describes stored composite result rows: a private builder named "GipsCompositeResult" and mapped
 * to table GIPS_COMPOSITE_RESULT collects every field constant in declaration order. A static
 * block then makes ID the key, builds indexes and registers the display stringifiers. Java runs
 * static initializers in textual order, so the builder exists before any field, and the static
 * block at the end sees every field already created. Three static methods hand out fixed indicator
 * lists taken from TIndicatorType, and main prints an English and French label fragment for each
 * non-key field. The two nested stringifiers turn a row, its ID or its BENCH_ID into text by
 * finding the linked portfolio or benchmark in a ReadOnlyMoSet.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFeeCategoryType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.typology.internaltypology.TFeesMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

import java.util.List;
import java.util.Locale;

/**
 * Every member is static, so the type is described once per class load and every caller shares
 * that description.
 */
public class GipsCompositeResultType {

	/**
	 * Shared by every field initializer below. Each FieldFactory.init(builder, property, column)
	 * call takes the Java property name first and the database column name second, and the
	 * constant name itself is never passed in.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsCompositeResult")
			.setTableName("GIPS_COMPOSITE_RESULT")
			// TODO : better category?
			.asDocumentable(DocCategory.RESULTS);
	
	/**
	 * Reading INSTANCE from another class first triggers initialisation of this one, which runs
	 * every field initializer and the static block below before the value is handed back.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/**
	 * This is the only field passed to addKey in the static block, which is why
	 * getFieldsWithoutKeyFields in main leaves it out.
	 */
	public static final LongField ID = FieldFactory.init(builder, "id", "ID")
			.setNullAllowed(false)
			.asLong();
	/**
	 * COMPOSITE_ID and PORTFOLIO_ID both link to PortfolioType, so the composite and the member
	 * portfolio are rows of the same type. CompositeResultStringifier names a row from
	 * PORTFOLIO_ID, not from this field.
	 */
	public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID")
			.setNullAllowed(false)
			.asLink(PortfolioType.INSTANCE);
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID")
			.setNullAllowed(false)
			.asLink(PortfolioType.INSTANCE) ;
	public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID")
			.setNullAllowed(false)
			.asLink(TFrequencyType.INSTANCE);
	/**
	 * Its displayed text comes from the MoLinkStringifier registered in the static block, which
	 * wraps a CurrencyStringifier.
	 */
	public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID")
			.setNullAllowed(false)
			.asLink(TCurrencyType.INSTANCE);
	/**
	 * The constant is spelled THEORETICAL, but the property is "theoricalBeginDate" and the column
	 * is "THEORICAL_BEGIN_DATE". Any code that addresses the field by property or column string
	 * must use those spellings, and the same holds for the end date below.
	 */
	public static final DateField THEORETICAL_BEGIN_DATE = FieldFactory.init(builder , "theoricalBeginDate", "THEORICAL_BEGIN_DATE")
			.setNullAllowed(false)
			.asDate();
	public static final DateField THEORETICAL_END_DATE = FieldFactory.init(builder, "theoricalEndDate","THEORICAL_END_DATE")
			.setNullAllowed(false)
			.asDate();
	/**
	 * BEGIN_DATE and END_DATE are separate non-null columns from the two theoretical dates. Each
	 * of them is paired with COMPOSITE_ID in its own index in the static block.
	 */
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate","BEGIN_DATE")
			.setNullAllowed(false)
			.asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate","END_DATE")
			.setNullAllowed(false)
			.asDate();
	/**
	 * Although its name reads like a flag, this is a soft link holding a TGipsReturnTypeType key,
	 * declared with default value 1, rather than a BooleanField.
	 */
	public static final LinkField IS_NET_RETURN = FieldFactory.init(builder, "isNetReturn","IS_NET_RETURN")
			.setDefaultValue(1)
			.setNullAllowed(false)
			.asSoftLink(TGipsReturnTypeType.INSTANCE);
	/**
	 * This is a hard link (asLink) with default 1. It appears in IDX_COMPOSITE_RESULT and
	 * IDX_GIPS_COM_RESULT, so changing its meaning affects both lookups.
	 */
	public static final LinkField REFERENCE_SLOT_ID = FieldFactory.init(builder, "referenceSlotId", "REFERENCE_SLOT_ID")
			.setDefaultValue(1)
			.setNullAllowed(false)
			.asLink(TConfigReferenceTypeType.INSTANCE);
	/**
	 * Defaults to false. IS_ELEMENTARY below defaults to true and is a column of two indexes in
	 * the static block.
	 */
	public static final BooleanField IS_LOADED = FieldFactory.init(builder, "isLoaded", "IS_LOADED")
			.setDefaultValue(false)
			.setNullAllowed(false)
			.asBoolean();
	public static final BooleanField IS_ELEMENTARY = FieldFactory.init(builder, "isElementary", "IS_ELEMENTARY")
			.setDefaultValue(true)
			.setNullAllowed(false)
			.asBoolean();
	
	/**
	 * From here on, the counts, returns and statistics make no setNullAllowed call, unlike the
	 * identifying links and dates above.
	 */
	public static final IntegerField PORTF_COUNT_AT_END = FieldFactory.init(builder, "portfCountAtEnd","PORTF_COUNT_AT_END").asInteger();
	public static final IntegerField PORTF_COUNT_WHOLE_PERIOD = FieldFactory.init(builder, "portfCountWholePeriod","PORTF_COUNT_WHOLE_PERIOD").asInteger();
	/**
	 * Fields built with asDouble(DoubleFormat.PERCENT) carry the percent format. Those built with
	 * plain asDouble(), such as BEAR_BETA, BETA, the Sharpe, Treynor, Jensen and information
	 * ratios and the AUM and market values, carry none, so each new field must choose its format
	 * explicitly.
	 */
	public static final DoubleField PTF_RETURN = FieldFactory.init(builder, "ptfReturn","PTF_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField EQ_WEIGHT_PTF_RETURN = FieldFactory.init(builder, "eqWeightPtfReturn","EQ_WEIGHT_PTF_RETURN").asDouble(DoubleFormat.PERCENT);
	
	/**
	 * The column EQ_WGHT_PTF_RETURN_ANNUALISED is shortened relative to the property name. Several
	 * later columns are abbreviated the same way (WGHT, DEV, NOT_ANNUAL), so SQL must use the
	 * column string, not the property.
	 */
	public static final DoubleField EQ_WEIGHT_PTF_RETURN_ANNUALISED = FieldFactory.init(builder, "eqWeightPtfReturnAnnualised","EQ_WGHT_PTF_RETURN_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	
	public static final DoubleField BMK_RETURN = FieldFactory.init(builder, "bmkReturn","BMK_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField EQ_WEIGHT_BMK_RETURN = FieldFactory.init(builder, "eqWeightBmkReturn","EQ_WEIGHT_BMK_RETURN").asDouble(DoubleFormat.PERCENT);
	
	public static final DoubleField EQ_WEIGHT_BMK_RETURN_ANNUALISED = FieldFactory.init(builder, "eqWeightBmkReturnAnnualised","EQ_WGHT_BMK_RETURN_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	
	public static final DoubleField EXCESS_RETURN = FieldFactory.init(builder, "excessReturn","EXCESS_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField EXCESS_RETURN_ANNUALISED = FieldFactory.init(builder, "excessReturnAnnualised","EXCESS_RETURN_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	
	public static final DoubleField PTF_RANGE = FieldFactory.init(builder, "ptfRange","PTF_RANGE").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField MIN_PTF_RETURN = FieldFactory.init(builder, "minPtfReturn","MIN_PTF_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField MAX_PTF_RETURN = FieldFactory.init(builder, "maxPtfReturn","MAX_PTF_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField MEDIAN_PTF_RETURN = FieldFactory.init(builder, "medianPtfReturn","MEDIAN_PTF_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField AVERAGE_PTF_RETURN = FieldFactory.init(builder, "averagePtfReturn","AVERAGE_PTF_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField AVERAGE_PTF_RETURN_OVER_12M = FieldFactory.init(builder, "averagePtfReturnOver12M", "AVERAGE_PTF_RETURN_OVER_12M").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField MIN_PTF_RETURN_ANNUALISED = FieldFactory.init(builder, "minPtfReturnAnnualised","MIN_PTF_RETURN_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField MAX_PTF_RETURN_ANNUALISED = FieldFactory.init(builder, "maxPtfReturnAnnualised","MAX_PTF_RETURN_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField MEDIAN_PTF_RETURN_ANNUALISED = FieldFactory.init(builder, "medianPtfReturnAnnualised","MEDIAN_PTF_RETURN_ANNUALISED").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PTF_LOWER_QUARTILE = FieldFactory.init(builder, "ptfLowerQuartile","PTF_LOWER_QUARTILE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_UPPER_QUARTILE = FieldFactory.init(builder, "ptfUpperQuartile","PTF_UPPER_QUARTILE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_INTER_QUARTILE_RANGE = FieldFactory.init(builder, "ptfInterQuartileRange","PTF_INTER_QUARTILE_RANGE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_DEVIATION = FieldFactory.init(builder, "ptfDeviation","PTF_DEVIATION").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_WEIGHTED_DEVIATION = FieldFactory.init(builder, "ptfWeightedDeviation", "PTF_WEIGHTED_DEVIATION").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_DEVIATION_ANNUALISED = FieldFactory.init(builder, "ptfDeviationAnnualised", "PTF_DEVIATION_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_WEIGHTED_DEVIATION_ANNUALISED = FieldFactory.init(builder, "ptfWeightedDeviationAnnualised" ,"PTF_WEIGHTED_DEV_ANNUALISED").asDouble(DoubleFormat.PERCENT);

	/**
	 * These are AUM amounts with no percent format. END_AUM_NO_DOUBLE_COUNT is a separate column
	 * from END_AUM, not a view of it.
	 */
	public static final DoubleField BEGIN_AUM = FieldFactory.init(builder, "beginAUM","BEGIN_AUM").asDouble();
	public static final DoubleField END_AUM = FieldFactory.init(builder, "endAUM","END_AUM").asDouble();
	public static final DoubleField END_AUM_NO_DOUBLE_COUNT = FieldFactory.init(builder, "endAUMNoDoubleCount","END_AUM_NO_DOUBLE_COUNT").asDouble();
	public static final DoubleField ALPHA = FieldFactory.init(builder, "alpha","ALPHA").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField ALPHA_NOT_ANNUALISED = FieldFactory.init(builder, "alphaNotAnnualised","ALPHA_NOT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BEAR_BETA = FieldFactory.init(builder, "bearBeta","BEAR_BETA").asDouble();
	public static final DoubleField BEAR_CORRELATION = FieldFactory.init(builder, "bearCorrelation","BEAR_CORRELATION").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BENCH_VOLATILITY = FieldFactory.init(builder, "benchVolatility","BENCH_VOLATILITY").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BENCH_VOLATILITY_NOT_ANNUALISED = FieldFactory.init(builder, "benchVolatilityNotAnnualised","BENCH_VOLATILITY_NOT_ANNUAL").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BETA = FieldFactory.init(builder, "beta","BETA").asDouble();
	public static final DoubleField BULL_BETA = FieldFactory.init(builder, "bullBeta","BULL_BETA").asDouble();
	public static final DoubleField BULL_CORRELATION = FieldFactory.init(builder, "bullCorrelation","BULL_CORRELATION").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField CORRELATION_COEFF = FieldFactory.init(builder, "correlationCoeff","CORRELATION_COEFF").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField VOLATILITY = FieldFactory.init(builder, "volatility","VOLATILITY").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField VOLATILITY_NOT_ANNUALISED = FieldFactory.init(builder, "volatilityNotAnnualised","VOLATILITY_NOT_ANNUAL").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField R2 = FieldFactory.init(builder, "r2","R2").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField TRACKING_ERROR = FieldFactory.init(builder, "trackingError","TRACKING_ERROR").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField TRACKING_ERROR_NOT_ANNUALISED = FieldFactory.init(builder, "trackingErrorNotAnnualised","TRACKING_ERROR_NOT_ANNUAL").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField SPECIFIC_RISK = FieldFactory.init(builder, "specificRisk","SPECIFIC_RISK").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField SYSTEMATIC_RISK = FieldFactory.init(builder, "systematicRisk","SYSTEMATIC_RISK").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField SHARPE_RATIO = FieldFactory.init(builder, "sharpeRatio","SHARPE_RATIO").asDouble();
	public static final DoubleField BENCH_SHARPE_RATIO = FieldFactory.init(builder, "benchSharpeRatio","BENCH_SHARPE_RATIO").asDouble();
	public static final DoubleField TREYNOR_RATIO = FieldFactory.init(builder, "treynorRatio","TREYNOR_RATIO").asDouble();
	public static final DoubleField JENSEN_RATIO = FieldFactory.init(builder, "jensenRatio","JENSEN_RATIO").asDouble();
	public static final DoubleField INFO_RATIO = FieldFactory.init(builder, "infoRatio","INFO_RATIO").asDouble();
	public static final DoubleField INFO_RATIO_NOT_ANNUALISED = FieldFactory.init(builder, "infoRatioNotAnnualised","INFO_RATIO_NOT_ANNUAL").asDouble();
	public static final DoubleField M_SQUARED = FieldFactory.init(builder, "mSquared", "M_SQUARED").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField MIN_PTF_RETURN_OVER_PERIOD = FieldFactory.init(builder, "minPtfReturnOverPeriod","MIN_PTF_RETURN_OVER_PERIOD").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField MAX_PTF_RETURN_OVER_PERIOD = FieldFactory.init(builder, "maxPtfReturnOverPeriod","MAX_PTF_RETURN_OVER_PERIOD").asDouble(DoubleFormat.PERCENT);
	/**
	 * The column PORTF_PERF_FLAT_ANNUALISED differs from both the constant and the property name.
	 * BENCH_PERF_ANNUALISED below follows the same pattern.
	 */
	public static final DoubleField PORTF_PERF_ANNUALISED = FieldFactory.init(builder, "portfPerfAnnualised","PORTF_PERF_FLAT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BENCH_PERF_ANNUALISED = FieldFactory.init(builder, "benchPerfAnnualised","BENCH_PERF_FLAT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	/**
	 * This link is explicitly nullable, so a row can exist without a TechUserType reference.
	 */
	public static final LinkField USER_ID = FieldFactory.init(builder, "userId","USER_ID")
			.setNullAllowed(true)
			.asLink(TechUserType.INSTANCE);
	/**
	 * It is built with asDateTime(), so it keeps a time part, yet it is exposed through the same
	 * DateField type as the date-only fields.
	 */
	public static final DateField RUNNING_DATE = FieldFactory.init(builder,"runningDate","RUNNING_DATE")
			.asDateTime();
	
	/**
	 * It defaults to false and cannot be null. Together with IMPACT_ID it forms
	 * IDX2_COMPOSITE_RESULT, where this flag is the leading column.
	 */
	public static final BooleanField TO_BE_RECALCULATED = FieldFactory.init(builder, "toBeRecalculated","TO_BE_RECALCULATED" )
			.setNullAllowed(false)
			.setDefaultValue(false)
			.asBoolean();
	/**
	 * This is a plain nullable long, not a link, so no referenced type constrains its value.
	 */
	public static final LongField IMPACT_ID = FieldFactory.init(builder, "impactId","IMPACT_ID" )
			.setNullAllowed(true)
			.asLong();

	/**
	 * Both are integers with no null setting. The related IS_ZPERF flag further down is a boolean
	 * that defaults to false and cannot be null.
	 */
	public static final IntegerField Z_PERF_PORTF = FieldFactory.init(builder, "zPerfPortf", "Z_PERF_PORTF").asInteger();
	public static final IntegerField Z_PERF_BENCH = FieldFactory.init(builder, "zPerfBench", "Z_PERF_BENCH").asInteger();
	
	public static final DoubleField BEGIN_WEIGHT = FieldFactory.init(builder, "beginWeight", "BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField END_WEIGHT = FieldFactory.init(builder, "endWeight", "END_WEIGHT").asDouble(DoubleFormat.PERCENT);
	
	/**
	 * This nullable benchmark link is shown through BenchmarkStringifier, not through the
	 * portfolio-based stringifier. BENCH_BEGIN_DATE beside it is also nullable.
	 */
	public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE);
	public static final DateField BENCH_BEGIN_DATE = FieldFactory.init(builder, "benchBeginDate", "BENCH_BEGIN_DATE").setNullAllowed(true).asDate();

	/**
	 * These are best, median and worst market values at the start and end of the period, all plain
	 * doubles.
	 */
	public static final DoubleField BEST_BEGIN_MARKET_VALUE = FieldFactory.init(builder, "bestBeginMarketValue", "BEST_BEGIN_MARKET_VALUE").asDouble();
	public static final DoubleField MEDIAN_BEGIN_MARKET_VALUE = FieldFactory.init(builder, "medianBeginMarketValue", "MEDIAN_BEGIN_MARKET_VALUE").asDouble();
	public static final DoubleField WORST_BEGIN_MARKET_VALUE = FieldFactory.init(builder, "worstBeginMarketValue", "WORST_BEGIN_MARKET_VALUE").asDouble();
	public static final DoubleField BEST_END_MARKET_VALUE = FieldFactory.init(builder, "bestEndMarketValue", "BEST_END_MARKET_VALUE").asDouble();
	public static final DoubleField MEDIAN_END_MARKET_VALUE = FieldFactory.init(builder, "medianEndMarketValue", "MEDIAN_END_MARKET_VALUE").asDouble();
	public static final DoubleField WORST_END_MARKET_VALUE = FieldFactory.init(builder, "worstEndMarketValue", "WORST_END_MARKET_VALUE").asDouble();
	public static final DoubleField PTF_NET_RETURN =FieldFactory.init(builder, "ptfNetReturn", "PTF_NET_RETURN").asDouble();
	public static final DoubleField PTF_NET_RETURN_ANNUALISED =FieldFactory.init(builder, "ptfNetReturnAnnualised", "PTF_NET_RETURN_ANNUALISED").asDouble();
	public static final DoubleField PTF_GROSS_RETURN =FieldFactory.init(builder, "ptfGrossReturn", "PTF_GROSS_RETURN").asDouble();
	public static final DoubleField PTF_GROSS_RETURN_ANNUALISED =FieldFactory.init(builder, "ptfGrossReturnAnnualised", "PTF_GROSS_RETURN_ANNUALISED").asDouble();
	public static final DoubleField PERCENT_AUM_BUNDLED_FEE =FieldFactory.init(builder, "percentAumBundledFee", "PERCENT_AUM_BUNDLED_FEE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PERCENT_AUM_NON_FEE_PAYING =FieldFactory.init(builder, "percentAumNonFeePaying", "PERCENT_AUM_NON_FEE_PAYING").asDouble(DoubleFormat.PERCENT);
	/**
	 * IRR values come in annualised and not-annualised pairs for net, gross and benchmark, each
	 * with the percent format.
	 */
	public static final DoubleField NET_IRR =FieldFactory.init(builder, "netIrr", "NET_IRR").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField GROSS_IRR =FieldFactory.init(builder, "grossIrr", "GROSS_IRR").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField NET_IRR_NOT_ANNUALISED = FieldFactory.init(builder, "netIrrNotAnnualised", "NET_IRR_NOT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField GROSS_IRR_NOT_ANNUALISED = FieldFactory.init(builder, "grossIrrNotAnnualised", "GROSS_IRR_NOT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BENCH_IRR =FieldFactory.init(builder, "benchIrr", "BENCH_IRR").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BENCH_IRR_NOT_ANNUALISED = FieldFactory.init(builder, "benchIrrNotAnnualised", "BENCH_IRR_NOT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	public static final IntegerField NB_PTF_NON_FEE_PAYING =FieldFactory.init(builder, "nbPtfNonFeePaying", "NB_PTF_NON_FEE_PAYING").asInteger();
	public static final IntegerField NB_PTF_BUNDLED_FEE =FieldFactory.init(builder, "nbPtfBundledFee", "NB_PTF_BUNDLED_FEE").asInteger();
	
	public static final BooleanField IS_ZPERF = FieldFactory.init(builder, "isZPerf", "IS_ZPERF").setDefaultValue(false).setNullAllowed(false).asBoolean();

	/**
	 * This nullable link to CompositeReturnSettingType is part of IDX_COMPOSITE_RESULT and
	 * IDX_GIPS_COM_RESULT.
	 */
	public static final LinkField RETURN_SETTING = FieldFactory.init(builder, "returnSetting", "RETURN_SETTING").setNullAllowed(true).asLink(CompositeReturnSettingType.INSTANCE);

	// Fee information fields
	public static final LinkField FEE_ID = FieldFactory.init(builder, "feeId", "FEE_ID").setNullAllowed(true).asLink(FeeType.INSTANCE);
	/**
	 * Every fee field is nullable. FEE_METHODOLOGY_ID is a soft link, while the fee, fee version
	 * and fee category fields use hard links.
	 */
	public static final LinkField FEE_VERSION_ID = FieldFactory.init(builder, "feeVersionId", "FEE_VERSION_ID").setNullAllowed(true).asLink(FeeVersionType.INSTANCE);
	public static final DoubleField FEE_RATE = FieldFactory.init(builder, "feeRate", "FEE_RATE").setNullAllowed(true).asDouble();
	public static final LinkField FEE_METHODOLOGY_ID = FieldFactory.init(builder, "feeMethodologyId", "FEE_METHODOLOGY_ID").setNullAllowed(true).asSoftLink(TFeesMethodologyType.INSTANCE);
	public static final LinkField FEE_CATEGORY_ID = FieldFactory.init(builder, "feeCategoryId", "FEE_CATEGORY_ID").setNullAllowed(true).asLink(TFeeCategoryType.INSTANCE);

	/**
	 * The excess-return method and the return-series method are stored as nullable soft links to
	 * internal typology types.
	 */
	public static final LinkField EXCESS_RETURN_METHOD_ID = FieldFactory.init(builder, "excessReturnMethodId", "EXCESS_RETURN_METHOD_ID").setNullAllowed(true).asSoftLink(TStatisticsExcessReturnGeometricType.INSTANCE);

	public static final LinkField RETURN_SERIES_METHOD_ID = FieldFactory.init(builder, "returnSeriesMethodId", "RETURN_SERIES_METHOD_ID").setNullAllowed(true).asSoftLink(TLogarithmicReturnSerieType.INSTANCE);

	/**
	 * Drawdown, capture and the upside and downside deviation fields use plain asDouble().
	 * Portfolio and benchmark values come in annualised and not-annualised pairs.
	 */
	public static final DoubleField MAX_DRAWDOWN = FieldFactory.init(builder, "maxDrawdown", "MAX_DRAWDOWN").asDouble();
	public static final DoubleField BENCH_MAX_DRAWDOWN = FieldFactory.init(builder, "benchMaxDrawdown", "BENCH_MAX_DRAWDOWN").asDouble();
	
	public static final DoubleField SORTINO_RATIO = FieldFactory.init(builder, "sortinoRatio", "SORTINO_RATIO").asDouble();
	public static final DoubleField UPSIDE_MARKET_CAPTURE = FieldFactory.init(builder, "upsideMarketCapture", "UPSIDE_MARKET_CAPTURE").asDouble();
	public static final DoubleField DOWNSIDE_MARKET_CAPTURE = FieldFactory.init(builder, "downsideMarketCapture", "DOWNSIDE_MARKET_CAPTURE").asDouble();
	public static final DoubleField DOWNSIDE_DEVIATION = FieldFactory.init(builder, "downsideDeviation", "DOWNSIDE_DEVIATION").asDouble();
	public static final DoubleField DOWNSIDE_DEVIATION_NOT_ANNUALISED = FieldFactory.init(builder, "downsideDeviationNotAnnualised", "DOWNSIDE_DEV_NOT_ANNUAL").asDouble();
	public static final DoubleField BENCH_DOWNSIDE_DEVIATION = FieldFactory.init(builder, "benchDownsideDeviation", "BENCH_DOWNSIDE_DEVIATION").asDouble();
	public static final DoubleField BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED = FieldFactory.init(builder, "benchDownsideDeviationNotAnnualised", "BENCH_DOWNSIDE_DEV_NOT_ANNUAL").asDouble();
	public static final DoubleField UPSIDE_DEVIATION = FieldFactory.init(builder, "upsideDeviation", "UPSIDE_DEVIATION").asDouble();
	public static final DoubleField UPSIDE_DEVIATION_NOT_ANNUALISED = FieldFactory.init(builder, "upsideDeviationNotAnnualised", "UPSIDE_DEV_NOT_ANNUAL").asDouble();
	public static final DoubleField BENCH_UPSIDE_DEVIATION = FieldFactory.init(builder, "benchUpsideDeviation", "BENCH_UPSIDE_DEVIATION").asDouble();
	public static final DoubleField BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED = FieldFactory.init(builder, "benchUpsideDeviationNotAnnualised", "BENCH_UPSIDE_DEV_NOT_ANNUAL").asDouble();
	
	/**
	 * Builds a new list through Arrays.asList on each call, so callers cannot share state through
	 * it. The list is fixed-size: set works, but add or remove throws
	 * UnsupportedOperationException. It holds 38 entries in the order written, mixing annualised
	 * and not-annualised variants.
	 */
	public static List<ManagedObject> getIndicators(){
		return java.util.Arrays.asList(
				TIndicatorType.MO_ALPHA_INDICATOR,
				TIndicatorType.MO_ALPHA_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_BEAR_BETA_INDICATOR,
				TIndicatorType.MO_BEAR_CORRELATION_INDICATOR,
				TIndicatorType.MO_BENCH_VOLATILITY_INDICATOR,
				TIndicatorType.MO_BENCH_VOLATILITY_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_BETA_INDICATOR,
				TIndicatorType.MO_BULL_BETA_INDICATOR,
				TIndicatorType.MO_BULL_CORRELATION_INDICATOR,
				TIndicatorType.MO_CORRELATION_INDICATOR,
				TIndicatorType.MO_PORTF_AVERAGE_RETURN_OVER_12M_INDICATOR,
				TIndicatorType.MO_PORTF_VOLATILITY_INDICATOR,
				TIndicatorType.MO_PORTF_VOLATILITY_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_R2_INDICATOR,
				TIndicatorType.MO_SPECIFIC_RISK_INDICATOR,
				TIndicatorType.MO_SYSTEMATIC_RISK_INDICATOR,
				TIndicatorType.MO_TRACKING_ERROR_INDICATOR,
				TIndicatorType.MO_TRACKING_ERROR_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_BENCH_SHARPE_RATIO_INDICATOR,
				TIndicatorType.MO_INFO_RATIO_INDICATOR,
				TIndicatorType.MO_INFO_RATIO_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_JENSEN_ALPHA_INDICATOR,
				TIndicatorType.MO_M2_INDICATOR,
				TIndicatorType.MO_PORTF_SHARPE_RATIO_INDICATOR,
				TIndicatorType.MO_TREYNOR_RATIO_INDICATOR,
				TIndicatorType.MO_PORTF_MAX_DRAWDOWN_INDICATOR, 
				TIndicatorType.MO_BENCH_MAX_DRAWDOWN_INDICATOR,
				TIndicatorType.MO_SORTINO_RATIO_INDICATOR,
				TIndicatorType.MO_UPSIDE_MARKET_CAPTURE_INDICATOR,
				TIndicatorType.MO_DOWNSIDE_MARKET_CAPTURE_INDICATOR,
				TIndicatorType.MO_PORTF_DOWNSIDE_DEVIATION_INDICATOR,
				TIndicatorType.MO_PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_BENCH_DOWNSIDE_DEVIATION_INDICATOR,
				TIndicatorType.MO_BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_PORTF_UPSIDE_DEVIATION_INDICATOR,
				TIndicatorType.MO_PORTF_UPSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_BENCH_UPSIDE_DEVIATION_INDICATOR,
				TIndicatorType.MO_BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR
				);
	}
	
	/**
	 * Every one of its 14 entries also appears in getIndicators. It holds the not-annualised
	 * variants plus the beta and bull and bear correlation indicators, which have no separate
	 * annualised entry there. Like getIndicators, it returns a new fixed-size list on each call.
	 */
	public static List<ManagedObject> getIndicatorsNotAnnualised(){
		return java.util.Arrays.asList(
				TIndicatorType.MO_ALPHA_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_BEAR_BETA_INDICATOR,
				TIndicatorType.MO_BEAR_CORRELATION_INDICATOR,
				TIndicatorType.MO_BENCH_VOLATILITY_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_BETA_INDICATOR,
				TIndicatorType.MO_BULL_BETA_INDICATOR,
				TIndicatorType.MO_BULL_CORRELATION_INDICATOR,
				TIndicatorType.MO_PORTF_VOLATILITY_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_TRACKING_ERROR_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_INFO_RATIO_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_PORTF_UPSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR,
				TIndicatorType.MO_BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR
				);
	}
	
	
	/**
	 * Returns the shared immutable empty list, so loops over it do nothing and any attempt to add
	 * throws UnsupportedOperationException.
	 */
	public static List<ManagedObject> getIndicatorsForPeriodsGreaterThanMonth(){
		
		return java.util.Collections.<ManagedObject> emptyList();
		
	}

	/**
	 * Renders a result row as the text of its member portfolio, and falls back to the row ID when
	 * that portfolio is not in the set supplied.
	 */
	private static class CompositeResultStringifier implements MoStringifier {

		/**
		 * It works only from the supplied moSet and loads nothing else. A portfolio missing from
		 * that set changes the output from a name to a number.
		 */
		public String toString(ManagedObject gipsCompositeResultMo, ReadOnlyMoSet moSet) {
			// The link value is read as an Integer and turned into a single-field PortfolioType
			// key for the lookup.
			Integer ptfId = gipsCompositeResultMo.get(GipsCompositeResultType.PORTFOLIO_ID);
			ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
			if(portfolioMo == null){
				// The cast to Object makes the call use String.valueOf(Object), which yields
				// "null" for a null ID instead of another overload being chosen.
				return String.valueOf((Object) gipsCompositeResultMo.get(ID));
			}else{
				// Uses whatever stringifier is registered for PortfolioType, so portfolio display
				// rules stay in one place.
				MoStringifier portfolioMoStringifier = TypeStringifiers.getStringifier(PortfolioType.INSTANCE);
				return portfolioMoStringifier.toString(portfolioMo, moSet);
			}
		}
		
	}
	
	/**
	 * Renders BENCH_ID by finding the benchmark row in the supplied set.
	 */
	private static class BenchmarkStringifier implements MoStringifier {
		
		public String toString(ManagedObject gipsCompositeResultMo, ReadOnlyMoSet moSet) {
			Integer benchId = gipsCompositeResultMo.get(GipsCompositeResultType.BENCH_ID);
			ManagedObject benchMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId));
			// benchMo is passed on even when the lookup found nothing, so the missing-benchmark
			// case is handled entirely inside BenchmarkType.getBenchNameOrAggregated.
			return BenchmarkType.getBenchNameOrAggregated(benchMo);
		}
	}
	
	static {
		
		// The primary-key index is requested only after ID has been added as the key.
		builder.addKey(ID);
		builder.createIndexFromPk();
		//registerStringifier
		TypeStringifiers.registerStringifier(INSTANCE, new CompositeResultStringifier());
		
		// The same stringifier class is registered for the whole type and for the ID field, each
		// time as a new instance. As a result, both show the portfolio text rather than the raw
		// number whenever the portfolio is found.
		FieldStringifiers.registerStringifier(ID, new CompositeResultStringifier());
		// The currency link is shown through a MoLinkStringifier that wraps CurrencyStringifier.
		FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyStringifier()));
		// BENCH_ID gets the benchmark-based stringifier, separate from the portfolio-based one
		// used for ID.
		FieldStringifiers.registerStringifier(BENCH_ID, new BenchmarkStringifier());
		
		
		//Index creation
		builder.createIndex("IDX_COMPOSITE_RESULT")
			.add(COMPOSITE_ID)
			.add(PORTFOLIO_ID)
			.add(FREQUENCY_ID)
			.add(THEORETICAL_END_DATE)
			.add(CURRENCY_ID)
			.add(RETURN_SETTING)
			.add(REFERENCE_SLOT_ID);
		
		// Columns enter each index in add() order, and a composite index mainly serves filters on
		// its leading columns. This one leads with THEORETICAL_END_DATE, while
		// IDX_COMPOSITE_RESULT above leads with COMPOSITE_ID, so reordering either changes which
		// queries they help.
		builder.createIndex("IDX_COMPOSITE_RESULT_SCR")
			.add(THEORETICAL_END_DATE)
			.add(COMPOSITE_ID)
			.add(FREQUENCY_ID)
			.add(PORTFOLIO_ID)
			.add(IS_ELEMENTARY);
		
		// This index puts the recalculation flag first and then the impact id.
		builder.createIndex("IDX2_COMPOSITE_RESULT")
			.add(TO_BE_RECALCULATED)
			.add(IMPACT_ID);
		
		// This index and IDX_GIPS_COMP_MAX_DATE below both lead with COMPOSITE_ID, paired with
		// BEGIN_DATE in one and with END_DATE in the other.
		builder.createIndex("IDX_GIPS_COMPOS_MIN_MAX")
			.add(COMPOSITE_ID)
			.add(BEGIN_DATE);

		builder.createIndex("IDX_GIPS_COMP_MAX_DATE")
			.add(COMPOSITE_ID)
			.add(END_DATE);
		
		// Covers composite, currency, reference slot, return setting, the elementary flag and both
		// theoretical dates, in that order.
		builder.createIndex("IDX_GIPS_COM_RESULT")
			.add(COMPOSITE_ID)
			.add(CURRENCY_ID)
			.add(REFERENCE_SLOT_ID)
			.add(RETURN_SETTING)
			.add(IS_ELEMENTARY)
			.add(THEORETICAL_END_DATE)
			.add(THEORETICAL_BEGIN_DATE);
	}
	
	/**
	 * Calling this method first initialises the class, so every field is registered before the
	 * loop runs. It writes one field element per non-key field to standard output.
	 */
	public static void main(String[] args) {

        // ID is excluded here because the static block registered it as the key.
        List<Field> fields = INSTANCE.getFieldsWithoutKeyFields();
        // Two description handlers are created once, for the English and French locales, and are
        // reused for every field.
        MoDescriptionHandler enDescHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
        MoDescriptionHandler frDescHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.FRENCH);
        for (Field f : fields) {
            // The column name fills both the name and column attributes, and the table name is
            // written out literally. Newlines in the descriptions are replaced by spaces so that
            // each i18n attribute stays on one line.
            System.out.println("<field name='" + f.getColumnName() + "' table='GIPS_COMPOSITE_RESULT' column='" + f.getColumnName() + "'>\n" +
                    "        <i18n fr='" + frDescHandler.getName(f).replace('\n', ' ') + "' en='" + enDescHandler.getName(f).replace('\n', ' ') + "'/>\n" +
                    "    </field>");
        }

    }
}
