/*
 * Defines, as the class loads, a table object type that is not stored in the database and whose
 * columns present GIPS composite result objects. Every field constant is declared through one
 * shared builder, and each column is then bound to a field of GipsCompositeResultType, to a
 * computed operation, or to no source at all. Columns with no source get their cell text from the
 * stringifier provider registered in the static block, which resolves codes, names, fee texts and
 * a recalculation flag through linked objects of the object set. The three nested classes back the
 * percent-of-firm-AUM value, that flag and the code lookups, and registration of initial instances
 * is handed to the builder last.
 */
package com.brabetor.tablemodel.restitution.gips;

import com.brabetor.attrib.client.resources.ATRResource;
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
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.fee.TOfficeType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.gips.TGipsReturnTypeType;
import com.brabetor.metamodel.misc.EntityDescriptionLgType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFeeCategoryType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.internaltypology.TFeesMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;
import com.brabetor.tablemodel.restitution.gips.utils.GipsCompositeResultFdsStringifier;
import com.brabetor.tablemodel.restitution.gips.utils.GipsCompositeResultShareStringifier;

import java.util.Locale;

public class GipsCompositeResultsTableType {

	/**
	 * Percent format shared by most return, risk and correlation columns, so changing its
	 * precision changes all of them at once; fields that pass DoubleFormat.PERCENT directly, such
	 * as the IRR, drawdown and capture columns, are not affected.
	 */
	private static final DoubleFormat PERCENT_2_DECIMALS = DoubleFormat.PERCENT.precision(4);
	/**
	 * Plain two-decimal format for the beta and ratio columns, which are shown as numbers rather
	 * than percentages.
	 */
	private static final DoubleFormat TWO_DECIMALS = DoubleFormat.SIMPLE.precision(2);
	/**
	 * Object type of the table, assigned from the builder as the first step of the static block,
	 * before any field is declared on that builder.
	 */
	public static final ObjectType INSTANCE;
	/**
	 * Initialised before the static block runs, because static initialisers execute in source
	 * order. Every FieldFactory.init call, the key and the postInit hook go through this one
	 * builder, and setNotInDatabase marks the resulting type as not stored in the database.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsCompositeResultsTable").setNotInDatabase();
	/**
	 * Sole key of the table, added by builder.addKey after all fields exist; unlike the other
	 * fields it is never passed to TableModels.registerColumn.
	 */
	public static final IntegerField ID;

	/**
	 * Mandatory link to the frequency typology, bound straight to the underlying FREQUENCY_ID.
	 */
	public static final LinkField FREQUENCY_ID;

	/**
	 * Mandatory currency link; the underlying currency value is also one of the three filters that
	 * PercentAumOperation and PercentAumToBeRecalculatedStringifier use to pick the matching firm
	 * result.
	 */
	public static final LinkField CURRENCY_ID;

	/**
	 * Bound to THEORETICAL_BEGIN_DATE of the underlying type; the table keeps the spelling
	 * THEORICAL in both the constant and the column name.
	 */
	public static final DateField THEORICAL_BEGIN_DATE;

	/**
	 * Bound to THEORETICAL_END_DATE, whose value is matched against the firm result END_DATE in
	 * the percent-AUM lookups.
	 */
	public static final DateField THEORICAL_END_DATE;

	public static final DateField BEGIN_DATE;

	public static final DateField END_DATE;

	/**
	 * Declared as a soft link rather than a plain link, never null and defaulting to 1.
	 */
	public static final LinkField IS_NET_RETURN;

	/**
	 * Mandatory link to the reference slot typology, also defaulting to 1.
	 */
	public static final LinkField REFERENCE_SLOT_ID;

	/**
	 * Never null; new values start as false and IS_ELEMENTARY starts as true.
	 */
	public static final BooleanField IS_LOADED;

	public static final BooleanField IS_ELEMENTARY;

	/**
	 * Portfolio counts are integers with no display format argument and carry the INDIC and PTF
	 * tags.
	 */
	public static final IntegerField PORTF_COUNT_AT_END;

	public static final IntegerField PORTF_COUNT_WHOLE_PERIOD;

	public static final DoubleField PTF_RETURN;

	public static final DoubleField EQ_WEIGHT_PTF_RETURN;

	/**
	 * Its column name is abbreviated to EQ_WGHT_PTF_RETURN_ANNUALISED, so a search for the
	 * constant name will not find the column string.
	 */
	public static final DoubleField EQ_WEIGHT_PTF_RETURN_ANNUALISED;
	public static final DoubleField BMK_RETURN;

	public static final DoubleField EQ_WEIGHT_BMK_RETURN;

	public static final DoubleField EQ_WEIGHT_BMK_RETURN_ANNUALISED;

	public static final DoubleField EXCESS_RETURN;

	public static final DoubleField EXCESS_RETURN_ANNUALISED;

	public static final DoubleField PTF_RANGE;

	public static final DoubleField MIN_PTF_RETURN;

	public static final DoubleField MAX_PTF_RETURN;

	public static final DoubleField MEDIAN_PTF_RETURN;
	/**
	 * Numerator of the derived RETURN_PER_UNIT_OF_RISK column through AVERAGE_PTF_RETURN_OVER_12M,
	 * which is declared next.
	 */
	public static final DoubleField AVERAGE_PTF_RETURN;

	public static final DoubleField AVERAGE_PTF_RETURN_OVER_12M;

	public static final DoubleField MIN_PTF_RETURN_ANNUALISED;
	public static final DoubleField MAX_PTF_RETURN_ANNUALISED;
	public static final DoubleField MEDIAN_PTF_RETURN_ANNUALISED;

	public static final DoubleField PTF_LOWER_QUARTILE;
	public static final DoubleField PTF_UPPER_QUARTILE;
	public static final DoubleField PTF_INTER_QUARTILE_RANGE;
	public static final DoubleField PTF_DEVIATION;
	public static final DoubleField PTF_WEIGHTED_DEVIATION;

	public static final DoubleField PTF_DEVIATION_ANNUALISED;
	public static final DoubleField PTF_WEIGHTED_DEVIATION_ANNUALISED;

	/**
	 * AUM amounts use DoubleFormat.INTEGER instead of a percent format; the underlying END_AUM is
	 * also the numerator of PercentAumOperation.
	 */
	public static final DoubleField BEGIN_AUM;

	public static final DoubleField END_AUM;

	public static final DoubleField END_AUM_NO_DOUBLE_COUNT;

	public static final DoubleField ALPHA;

	public static final DoubleField ALPHA_NOT_ANNUALISED;
	/**
	 * Beta fields are formatted with TWO_DECIMALS, while the correlation fields next to them use
	 * the percent format.
	 */
	public static final DoubleField BEAR_BETA;
	public static final DoubleField BEAR_CORRELATION;
	public static final DoubleField BENCH_VOLATILITY;

	public static final DoubleField BENCH_VOLATILITY_NOT_ANNUALISED;

	public static final DoubleField BETA;

	public static final DoubleField BULL_BETA;

	public static final DoubleField BULL_CORRELATION;

	public static final DoubleField CORRELATION_COEFF;

	/**
	 * Denominator of RETURN_PER_UNIT_OF_RISK; changing its value or format affects that derived
	 * column too.
	 */
	public static final DoubleField VOLATILITY;

	public static final DoubleField VOLATILITY_NOT_ANNUALISED;

	public static final DoubleField R2;

	public static final DoubleField TRACKING_ERROR;

	public static final DoubleField TRACKING_ERROR_NOT_ANNUALISED;

	public static final DoubleField SPECIFIC_RISK;

	public static final DoubleField SYSTEMATIC_RISK;

	public static final DoubleField SHARPE_RATIO;

	public static final DoubleField BENCH_SHARPE_RATIO;

	public static final DoubleField TREYNOR_RATIO;

	public static final DoubleField JENSEN_RATIO;

	public static final DoubleField INFO_RATIO;

	public static final DoubleField INFO_RATIO_NOT_ANNUALISED;

	public static final DoubleField M_SQUARED;

	/**
	 * The only field whose value is produced by PercentAumOperation rather than copied from a
	 * field of the underlying type.
	 */
	public static final DoubleField PERCENT_AUM;

	/**
	 * Declared as a non-null double defaulting to 0.0, yet the stringifier provider renders its
	 * cell as the localised yes or no word from PercentAumToBeRecalculatedStringifier.
	 */
	public static final DoubleField PERCENT_AUM_TO_BE_RECALCULATED;

	public static final DoubleField MIN_PTF_RETURN_OVER_PERIOD;
	public static final DoubleField MAX_PTF_RETURN_OVER_PERIOD;
	/**
	 * Property name portfPerfAnnualised differs from the column name PORTF_PERF_FLAT_ANNUALISED,
	 * and BENCH_PERF_ANNUALISED follows the same pattern.
	 */
	public static final DoubleField PORTF_PERF_ANNUALISED;
	public static final DoubleField BENCH_PERF_ANNUALISED;
	public static final LinkField USER_ID;
	/**
	 * The only field declared with asDateTime; every other date column is a plain date.
	 */
	public static final DateField RUNNING_DATE;
	public static final BooleanField TO_BE_RECALCULATED;
	public static final IntegerField Z_PERF_PORTF;
	public static final IntegerField Z_PERF_BENCH;
	public static final DoubleField BEGIN_WEIGHT;
	public static final DoubleField END_WEIGHT;
	public static final LinkField BENCH_ID;
	public static final DateField BENCH_BEGIN_DATE;
	/**
	 * Best, median and worst market values are declared without a format argument and carry the
	 * BEST_WORST tag besides INDIC and PTF.
	 */
	public static final DoubleField BEST_BEGIN_MARKET_VALUE;
	public static final DoubleField MEDIAN_BEGIN_MARKET_VALUE;
	public static final DoubleField WORST_BEGIN_MARKET_VALUE;
	public static final DoubleField BEST_END_MARKET_VALUE;
	public static final DoubleField MEDIAN_END_MARKET_VALUE;
	public static final DoubleField WORST_END_MARKET_VALUE;
	public static final DoubleField PTF_NET_RETURN;

	public static final DoubleField PTF_NET_RETURN_ANNUALISED;
	public static final DoubleField PTF_GROSS_RETURN;
	public static final DoubleField PTF_GROSS_RETURN_ANNUALISED;
	/**
	 * Derived column: AVERAGE_PTF_RETURN_OVER_12M divided by VOLATILITY of the same row, formatted
	 * with DoubleFormat.PERCENT.
	 */
	public static final DoubleField RETURN_PER_UNIT_OF_RISK;
	/**
	 * Despite the AUM names, these two fields are bound to PERCENT_AUM_BUNDLED_FEE and
	 * PERCENT_AUM_NON_FEE_PAYING of the underlying type and shown as percentages; the portfolio
	 * counts are bound to the NB_PTF_ fields.
	 */
	public static final DoubleField BUNDLED_FEE_AUM;
	public static final DoubleField NON_FEE_PAYING_AUM;
	public static final DoubleField NET_IRR;
	public static final DoubleField GROSS_IRR;
	public static final DoubleField NET_IRR_NOT_ANNUALISED;
	public static final DoubleField GROSS_IRR_NOT_ANNUALISED;
	public static final DoubleField BENCH_IRR;
	public static final DoubleField BENCH_IRR_NOT_ANNUALISED;
	public static final IntegerField NON_FEE_PAYING_PORTFOLIOS;
	public static final IntegerField BUNDLED_FEE_PORTFOLIOS;
	/**
	 * Nullable text columns with no underlying field; their text comes from CodeStringifier or
	 * GipsCompositeResultShareStringifier through the stringifier provider.
	 */
	public static final StringField PORTFOLIO_CODE;
	public static final StringField SHARE_CODE;
	public static final StringField SHARE_NAME;
	public static final StringField BENCH_CODE;
	public static final BooleanField IS_ZPERF;
	/**
	 * Links to the return setting and the fee; they are tagged SETTINGS_CHARACTERISTICS together
	 * with the fee texts and method links below.
	 */
	public static final LinkField RETURN_SETTING;
	public static final LinkField FEE_ID;
	/**
	 * Fee name, description and office have no source field and are computed per row by lambdas in
	 * the stringifier provider.
	 */
	public static final StringField FEE_NAME;
	public static final StringField FEE_DESCRIPTION;
	public static final StringField FEE_OFFICE;
	public static final DoubleField FEE_RATE;
	public static final LinkField FEE_METHODOLOGY_ID;
	public static final LinkField FEE_CATEGORY_ID;
	public static final LinkField EXCESS_RETURN_METHOD_ID;
	public static final LinkField RETURN_SERIES_METHOD_ID;
	public static final DoubleField MAX_DRAWDOWN;
	/**
	 * Benchmark drawdown and deviation fields use the property prefix ref while their constants
	 * and column names use BENCH.
	 */
	public static final DoubleField BENCH_MAX_DRAWDOWN;
	public static final DoubleField SORTINO_RATIO;
	public static final DoubleField UPSIDE_MARKET_CAPTURE;
	public static final DoubleField DOWNSIDE_MARKET_CAPTURE;
	public static final DoubleField DOWNSIDE_DEVIATION;
	public static final DoubleField DOWNSIDE_DEVIATION_NOT_ANNUALISED;
	public static final DoubleField BENCH_DOWNSIDE_DEVIATION;
	public static final DoubleField BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED;
	public static final DoubleField UPSIDE_DEVIATION;
	public static final DoubleField UPSIDE_DEVIATION_NOT_ANNUALISED;
	public static final DoubleField BENCH_UPSIDE_DEVIATION;
	public static final DoubleField BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED;
	/**
	 * Filled by GipsCompositeResultFdsStringifier from the portfolio's FDS_FULL_PATH, as a name or
	 * as a symbol.
	 */
	public static final StringField PORTFOLIO_FDS_NAME;
	public static final StringField PORTFOLIO_FDS_SYMBOL;

	static {
		// Taken from the builder before any field is declared; every field below is added through
		// that same builder.
		INSTANCE = builder.getObjectType();
		// No nullability call is made here; the field becomes the key at the end of the
		// declarations.
		ID = FieldFactory.init(builder, "id", "ID").asInteger();
		// Frequency and currency are mandatory links to their typology types.
		FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").setNullAllowed(false).asLink(TFrequencyType.INSTANCE);
		CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(false).asLink(TCurrencyType.INSTANCE);
		// All four period dates are mandatory plain dates.
		THEORICAL_BEGIN_DATE = FieldFactory.init(builder, "theoricalBeginDate", "THEORICAL_BEGIN_DATE").setNullAllowed(false).asDate();
		THEORICAL_END_DATE = FieldFactory.init(builder, "theoricalEndDate", "THEORICAL_END_DATE").setNullAllowed(false).asDate();
		BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
		END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();
		// asSoftLink is used here, whereas REFERENCE_SLOT_ID on the next line uses asLink; both
		// default to 1 and reject null.
		IS_NET_RETURN = FieldFactory.init(builder, "isNetReturn", "IS_NET_RETURN").setDefaultValue(1).setNullAllowed(false).asSoftLink(TGipsReturnTypeType.INSTANCE);
		REFERENCE_SLOT_ID = FieldFactory.init(builder, "referenceSlotId", "REFERENCE_SLOT_ID").setDefaultValue(1).setNullAllowed(false).asLink(TConfigReferenceTypeType.INSTANCE);
		// IS_LOADED defaults to false and IS_ELEMENTARY to true, and neither accepts null.
		IS_LOADED = FieldFactory.init(builder, "isLoaded", "IS_LOADED").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
		IS_ELEMENTARY = FieldFactory.init(builder, "isElementary", "IS_ELEMENTARY").setDefaultValue(Boolean.TRUE).setNullAllowed(false).asBoolean();
		PORTF_COUNT_AT_END = FieldFactory.init(builder, "portfCountAtEnd", "PORTF_COUNT_AT_END").asInteger();
		PORTF_COUNT_WHOLE_PERIOD = FieldFactory.init(builder, "portfCountWholePeriod", "PORTF_COUNT_WHOLE_PERIOD").asInteger();

		// Return and statistic fields from here on share PERCENT_2_DECIMALS unless a different
		// format is passed.
		PTF_RETURN = FieldFactory.init(builder, "ptfReturn", "PTF_RETURN").asDouble(PERCENT_2_DECIMALS);
		EQ_WEIGHT_PTF_RETURN = FieldFactory.init(builder, "eqWeightPtfReturn", "EQ_WEIGHT_PTF_RETURN").asDouble(PERCENT_2_DECIMALS);
		// The column name shortens WEIGHT to WGHT, as it does for the benchmark variant two lines
		// below.
		EQ_WEIGHT_PTF_RETURN_ANNUALISED = FieldFactory.init(builder, "eqWeightPtfReturnAnnualised", "EQ_WGHT_PTF_RETURN_ANNUALISED").asDouble(PERCENT_2_DECIMALS);
		BMK_RETURN = FieldFactory.init(builder, "bmkReturn", "BMK_RETURN").asDouble(PERCENT_2_DECIMALS);
		EQ_WEIGHT_BMK_RETURN = FieldFactory.init(builder, "eqWeightBmkReturn", "EQ_WEIGHT_BMK_RETURN").asDouble(PERCENT_2_DECIMALS);
		EQ_WEIGHT_BMK_RETURN_ANNUALISED = FieldFactory.init(builder, "eqWeightBmkReturnAnnualised", "EQ_WGHT_BMK_RETURN_ANNUALISED")
		.asDouble(PERCENT_2_DECIMALS);
		EXCESS_RETURN = FieldFactory.init(builder, "excessReturn", "EXCESS_RETURN").asDouble(PERCENT_2_DECIMALS);
		EXCESS_RETURN_ANNUALISED = FieldFactory.init(builder, "excessReturnAnnualised", "EXCESS_RETURN_ANNUALISED").asDouble(PERCENT_2_DECIMALS);

		PTF_RANGE = FieldFactory.init(builder, "ptfRange", "PTF_RANGE").asDouble(PERCENT_2_DECIMALS);
		MIN_PTF_RETURN = FieldFactory.init(builder, "minPtfReturn", "MIN_PTF_RETURN").asDouble(PERCENT_2_DECIMALS);
		MAX_PTF_RETURN = FieldFactory.init(builder, "maxPtfReturn", "MAX_PTF_RETURN").asDouble(PERCENT_2_DECIMALS);
		MEDIAN_PTF_RETURN = FieldFactory.init(builder, "medianPtfReturn", "MEDIAN_PTF_RETURN").asDouble(PERCENT_2_DECIMALS);
		AVERAGE_PTF_RETURN = FieldFactory.init(builder, "averagePtfReturn", "AVERAGE_PTF_RETURN").asDouble(PERCENT_2_DECIMALS);
		AVERAGE_PTF_RETURN_OVER_12M = FieldFactory.init(builder, "averagePtfReturnOver12M", "AVERAGE_PTF_RETURN_OVER_12M")
		.asDouble(PERCENT_2_DECIMALS);
		MIN_PTF_RETURN_ANNUALISED = FieldFactory.init(builder, "minPtfReturnAnnualised", "MIN_PTF_RETURN_ANNUALISED").asDouble(PERCENT_2_DECIMALS);
		MAX_PTF_RETURN_ANNUALISED = FieldFactory.init(builder, "maxPtfReturnAnnualised", "MAX_PTF_RETURN_ANNUALISED").asDouble(PERCENT_2_DECIMALS);
		MEDIAN_PTF_RETURN_ANNUALISED = FieldFactory.init(builder, "medianPtfReturnAnnualised", "MEDIAN_PTF_RETURN_ANNUALISED")
		.asDouble(PERCENT_2_DECIMALS);

		PTF_LOWER_QUARTILE = FieldFactory.init(builder, "ptfLowerQuartile", "PTF_LOWER_QUARTILE").asDouble(PERCENT_2_DECIMALS);
		PTF_UPPER_QUARTILE = FieldFactory.init(builder, "ptfUpperQuartile", "PTF_UPPER_QUARTILE").asDouble(PERCENT_2_DECIMALS);
		PTF_INTER_QUARTILE_RANGE = FieldFactory.init(builder, "ptfInterQuartileRange", "PTF_INTER_QUARTILE_RANGE").asDouble(PERCENT_2_DECIMALS);
		PTF_DEVIATION = FieldFactory.init(builder, "ptfDeviation", "PTF_DEVIATION").asDouble(PERCENT_2_DECIMALS);
		PTF_WEIGHTED_DEVIATION = FieldFactory.init(builder, "ptfWeightedDeviation", "PTF_WEIGHTED_DEVIATION").asDouble(PERCENT_2_DECIMALS);
		PTF_DEVIATION_ANNUALISED = FieldFactory.init(builder, "ptfDeviationAnnualised", "PTF_DEVIATION_ANNUALISED").asDouble(PERCENT_2_DECIMALS);
		// The column name is shortened to PTF_WEIGHTED_DEV_ANNUALISED while the property keeps the
		// full wording.
		PTF_WEIGHTED_DEVIATION_ANNUALISED = FieldFactory.init(builder, "ptfWeightedDeviationAnnualised", "PTF_WEIGHTED_DEV_ANNUALISED")
		.asDouble(PERCENT_2_DECIMALS);

		// Amounts use DoubleFormat.INTEGER so they are not rendered as percentages.
		BEGIN_AUM = FieldFactory.init(builder, "beginAUM", "BEGIN_AUM").asDouble(DoubleFormat.INTEGER);
		END_AUM = FieldFactory.init(builder, "endAUM", "END_AUM").asDouble(DoubleFormat.INTEGER);
		END_AUM_NO_DOUBLE_COUNT = FieldFactory.init(builder, "endAUMNoDoubleCount", "END_AUM_NO_DOUBLE_COUNT").asDouble(DoubleFormat.INTEGER);

		ALPHA = FieldFactory.init(builder, "alpha", "ALPHA").asDouble(PERCENT_2_DECIMALS);
		ALPHA_NOT_ANNUALISED = FieldFactory.init(builder, "alphaNotAnnualised", "ALPHA_NOT_ANNUALISED").asDouble(PERCENT_2_DECIMALS);
		// Bear, bull and plain beta use TWO_DECIMALS; the correlations, volatilities and alpha
		// keep the percent format.
		BEAR_BETA = FieldFactory.init(builder, "bearBeta", "BEAR_BETA").asDouble(TWO_DECIMALS);
		BEAR_CORRELATION = FieldFactory.init(builder, "bearCorrelation", "BEAR_CORRELATION").asDouble(PERCENT_2_DECIMALS);
		BENCH_VOLATILITY = FieldFactory.init(builder, "benchVolatility", "BENCH_VOLATILITY").asDouble(PERCENT_2_DECIMALS);
		// Several not-annualised column names end in NOT_ANNUAL rather than NOT_ANNUALISED.
		BENCH_VOLATILITY_NOT_ANNUALISED = FieldFactory.init(builder, "benchVolatilityNotAnnualised", "BENCH_VOLATILITY_NOT_ANNUAL")
		.asDouble(PERCENT_2_DECIMALS);
		BETA = FieldFactory.init(builder, "beta", "BETA").asDouble(TWO_DECIMALS);
		BULL_BETA = FieldFactory.init(builder, "bullBeta", "BULL_BETA").asDouble(TWO_DECIMALS);
		BULL_CORRELATION = FieldFactory.init(builder, "bullCorrelation", "BULL_CORRELATION").asDouble(PERCENT_2_DECIMALS);
		CORRELATION_COEFF = FieldFactory.init(builder, "correlationCoeff", "CORRELATION_COEFF").asDouble(PERCENT_2_DECIMALS);
		VOLATILITY = FieldFactory.init(builder, "volatility", "VOLATILITY").asDouble(PERCENT_2_DECIMALS);
		VOLATILITY_NOT_ANNUALISED = FieldFactory.init(builder, "volatilityNotAnnualised", "VOLATILITY_NOT_ANNUAL").asDouble(PERCENT_2_DECIMALS);

		R2 = FieldFactory.init(builder, "r2", "R2").asDouble(PERCENT_2_DECIMALS);
		TRACKING_ERROR = FieldFactory.init(builder, "trackingError", "TRACKING_ERROR").asDouble(PERCENT_2_DECIMALS);
		TRACKING_ERROR_NOT_ANNUALISED = FieldFactory.init(builder, "trackingErrorNotAnnualised", "TRACKING_ERROR_NOT_ANNUAL").asDouble(PERCENT_2_DECIMALS);
		SPECIFIC_RISK = FieldFactory.init(builder, "specificRisk", "SPECIFIC_RISK").asDouble(PERCENT_2_DECIMALS);
		SYSTEMATIC_RISK = FieldFactory.init(builder, "systematicRisk", "SYSTEMATIC_RISK").asDouble(PERCENT_2_DECIMALS);
		// Sharpe, Treynor, Jensen and information ratios use TWO_DECIMALS, while M_SQUARED at the
		// end of this group is a percentage.
		SHARPE_RATIO = FieldFactory.init(builder, "sharpeRatio", "SHARPE_RATIO").asDouble(TWO_DECIMALS);
		BENCH_SHARPE_RATIO = FieldFactory.init(builder, "benchSharpeRatio", "BENCH_SHARPE_RATIO").asDouble(TWO_DECIMALS);
		TREYNOR_RATIO = FieldFactory.init(builder, "treynorRatio", "TREYNOR_RATIO").asDouble(TWO_DECIMALS);
		JENSEN_RATIO = FieldFactory.init(builder, "jensenRatio", "JENSEN_RATIO").asDouble(TWO_DECIMALS);
		INFO_RATIO = FieldFactory.init(builder, "infoRatio", "INFO_RATIO").asDouble(TWO_DECIMALS);
		INFO_RATIO_NOT_ANNUALISED = FieldFactory.init(builder, "infoRatioNotAnnualised", "INFO_RATIO_NOT_ANNUAL").asDouble(TWO_DECIMALS);
		M_SQUARED = FieldFactory.init(builder, "mSquared", "M_SQUARED").asDouble(PERCENT_2_DECIMALS);

		PERCENT_AUM = FieldFactory.init(builder, "percentAUM", "PERCENT_AUM").asDouble(PERCENT_2_DECIMALS);
		// Non-null with a 0.0 default and no display format, because the cell is rendered as yes
		// or no text by the provider and not from this number.
		PERCENT_AUM_TO_BE_RECALCULATED = FieldFactory.init(builder, "percentAumToBeRecalculated", "PERCENT_AUM_TO_BE_RECALCULATED").setNullAllowed(false)
		.setDefaultValue(0.0).asDouble();

		MIN_PTF_RETURN_OVER_PERIOD = FieldFactory.init(builder, "minPtfReturnOverPeriod", "MIN_PTF_RETURN_OVER_PERIOD").asDouble(PERCENT_2_DECIMALS);
		MAX_PTF_RETURN_OVER_PERIOD = FieldFactory.init(builder, "maxPtfReturnOverPeriod", "MAX_PTF_RETURN_OVER_PERIOD").asDouble(PERCENT_2_DECIMALS);
		// Column names carry FLAT, unlike the property names.
		PORTF_PERF_ANNUALISED = FieldFactory.init(builder, "portfPerfAnnualised", "PORTF_PERF_FLAT_ANNUALISED").asDouble(PERCENT_2_DECIMALS);
		BENCH_PERF_ANNUALISED = FieldFactory.init(builder, "benchPerfAnnualised", "BENCH_PERF_FLAT_ANNUALISED").asDouble(PERCENT_2_DECIMALS);
		// USER_ID and the benchmark link and date below explicitly allow null.
		USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
		RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();
		TO_BE_RECALCULATED = FieldFactory.init(builder, "toBeRecalculated", "TO_BE_RECALCULATED").setNullAllowed(false).setDefaultValue(Boolean.FALSE)
		.asBoolean();
		Z_PERF_PORTF = FieldFactory.init(builder, "zPerfPortf", "Z_PERF_PORTF").asInteger();
		Z_PERF_BENCH = FieldFactory.init(builder, "zPerfBench", "Z_PERF_BENCH").asInteger();
		BEGIN_WEIGHT = FieldFactory.init(builder, "beginWeight", "BEGIN_WEIGHT").asDouble(PERCENT_2_DECIMALS);
		END_WEIGHT = FieldFactory.init(builder, "endWeight", "END_WEIGHT").asDouble(PERCENT_2_DECIMALS);
		BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE);
		BENCH_BEGIN_DATE = FieldFactory.init(builder, "benchBeginDate", "BENCH_BEGIN_DATE").setNullAllowed(true).asDate();
		// Market values have no format argument, unlike the AUM amounts, which use
		// DoubleFormat.INTEGER.
		BEST_BEGIN_MARKET_VALUE = FieldFactory.init(builder, "bestBeginMarketValue", "BEST_BEGIN_MARKET_VALUE").asDouble();
		MEDIAN_BEGIN_MARKET_VALUE = FieldFactory.init(builder, "medianBeginMarketValue", "MEDIAN_BEGIN_MARKET_VALUE").asDouble();
		WORST_BEGIN_MARKET_VALUE = FieldFactory.init(builder, "worstBeginMarketValue", "WORST_BEGIN_MARKET_VALUE").asDouble();
		BEST_END_MARKET_VALUE = FieldFactory.init(builder, "bestEndMarketValue", "BEST_END_MARKET_VALUE").asDouble();
		MEDIAN_END_MARKET_VALUE = FieldFactory.init(builder, "medianEndMarketValue", "MEDIAN_END_MARKET_VALUE").asDouble();
		WORST_END_MARKET_VALUE = FieldFactory.init(builder, "worstEndMarketValue", "WORST_END_MARKET_VALUE").asDouble();
		PTF_NET_RETURN = FieldFactory.init(builder, "ptfNetReturn", "PTF_NET_RETURN").asDouble(PERCENT_2_DECIMALS);
		PTF_NET_RETURN_ANNUALISED = FieldFactory.init(builder, "ptfNetReturnAnnualised", "PTF_NET_RETURN_ANNUALISED").asDouble(PERCENT_2_DECIMALS);
		PTF_GROSS_RETURN = FieldFactory.init(builder, "ptfGrossReturn", "PTF_GROSS_RETURN").asDouble(PERCENT_2_DECIMALS);
		PTF_GROSS_RETURN_ANNUALISED = FieldFactory.init(builder, "ptfGrossReturnAnnualised", "PTF_GROSS_RETURN_ANNUALISED").asDouble(PERCENT_2_DECIMALS);
		// From here on, fields pass DoubleFormat.PERCENT directly instead of PERCENT_2_DECIMALS.
		RETURN_PER_UNIT_OF_RISK = FieldFactory.init(builder, "returnPerUnitOfRisk", "RETURN_PER_UNIT_OF_RISK").asDouble(DoubleFormat.PERCENT);
		BUNDLED_FEE_AUM = FieldFactory.init(builder, "bundledFeeAum", "BUNDLED_FEE_AUM").asDouble(DoubleFormat.PERCENT);
		NON_FEE_PAYING_AUM = FieldFactory.init(builder, "nonFeePayingAum", "NON_FEE_PAYING_AUM").asDouble(DoubleFormat.PERCENT);
		NET_IRR = FieldFactory.init(builder, "netIrr", "NET_IRR").asDouble(DoubleFormat.PERCENT);
		GROSS_IRR = FieldFactory.init(builder, "grossIrr", "GROSS_IRR").asDouble(DoubleFormat.PERCENT);
		NET_IRR_NOT_ANNUALISED = FieldFactory.init(builder, "netIrrNotAnnualised", "NET_IRR_NOT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
		GROSS_IRR_NOT_ANNUALISED = FieldFactory.init(builder, "grossIrrNotAnnualised", "GROSS_IRR_NOT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
		BENCH_IRR = FieldFactory.init(builder, "benchIrr", "BENCH_IRR").asDouble(DoubleFormat.PERCENT);
		BENCH_IRR_NOT_ANNUALISED = FieldFactory.init(builder, "benchIrrNotAnnualised", "BENCH_IRR_NOT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
		NON_FEE_PAYING_PORTFOLIOS = FieldFactory.init(builder, "nonFeePayingPortfolios", "NON_FEE_PAYING_PORTFOLIOS").asInteger();
		BUNDLED_FEE_PORTFOLIOS = FieldFactory.init(builder, "bundledFeePortfolios", "BUNDLED_FEE_PORTFOLIOS").asInteger();
		// Code and name strings are nullable because rows may have no linked benchmark, portfolio
		// or share.
		PORTFOLIO_CODE = FieldFactory.init(builder, "portfolioCode", "PORTFOLIO_CODE").setNullAllowed(true).asString();
		SHARE_CODE = FieldFactory.init(builder, "shareCode", "SHARE_CODE").setNullAllowed(true).asString();
		SHARE_NAME = FieldFactory.init(builder, "shareName", "SHARE_NAME").setNullAllowed(true).asString();
		BENCH_CODE = FieldFactory.init(builder, "benchCode", "BENCH_CODE").setNullAllowed(true).asString();
		// Never null and defaulting to false.
		IS_ZPERF = FieldFactory.init(builder, "isZPerf", "IS_ZPERF").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
		RETURN_SETTING = FieldFactory.init(builder, "returnSetting", "RETURN_SETTING").setNullAllowed(true).asLink(CompositeReturnSettingType.INSTANCE);
		FEE_ID = FieldFactory.init(builder, "feeId", "FEE_ID").setNullAllowed(true).asLink(FeeType.INSTANCE);
		FEE_NAME = FieldFactory.init(builder, "feeName", "FEE_NAME").setNullAllowed(true).asString();
		FEE_DESCRIPTION = FieldFactory.init(builder, "feeDescription", "FEE_DESCRIPTION").setNullAllowed(true).asString();
		FEE_OFFICE = FieldFactory.init(builder, "feeOffice", "FEE_OFFICE").setNullAllowed(true).asString();
		FEE_RATE = FieldFactory.init(builder, "feeRate", "FEE_RATE").setNullAllowed(true).asDouble(PERCENT_2_DECIMALS);
		// The fee methodology is a soft link while the fee category is a plain link; both are
		// nullable.
		FEE_METHODOLOGY_ID = FieldFactory.init(builder, "feeMethodologyId", "FEE_METHODOLOGY_ID").setNullAllowed(true).asSoftLink(TFeesMethodologyType.INSTANCE);
		FEE_CATEGORY_ID = FieldFactory.init(builder, "feeCategoryId", "FEE_CATEGORY_ID").setNullAllowed(true).asLink(TFeeCategoryType.INSTANCE);
		// The excess return and return series methods are nullable soft links to internal typology
		// types.
		EXCESS_RETURN_METHOD_ID = FieldFactory.init(builder, "excessReturnMethodId", "EXCESS_RETURN_METHOD_ID").setNullAllowed(true)
				.asSoftLink(TStatisticsExcessReturnGeometricType.INSTANCE);
		RETURN_SERIES_METHOD_ID = FieldFactory.init(builder, "returnSeriesMethodId", "RETURN_SERIES_METHOD_ID").setNullAllowed(true)
				.asSoftLink(TLogarithmicReturnSerieType.INSTANCE);
		// Drawdown, capture and deviation fields use DoubleFormat.PERCENT; the benchmark variants
		// take ref-prefixed property names.
		MAX_DRAWDOWN = FieldFactory.init(builder, "maxDrawdown", "MAX_DRAWDOWN").asDouble(DoubleFormat.PERCENT);
		BENCH_MAX_DRAWDOWN = FieldFactory.init(builder, "refMaxDrawdown", "BENCH_MAX_DRAWDOWN").asDouble(DoubleFormat.PERCENT);
		// Declared without any format argument.
		SORTINO_RATIO = FieldFactory.init(builder, "sortinoRatio", "SORTINO_RATIO").asDouble();
		UPSIDE_MARKET_CAPTURE = FieldFactory.init(builder, "upsideMarketCapture", "UPSIDE_MARKET_CAPTURE").asDouble(DoubleFormat.PERCENT);
		DOWNSIDE_MARKET_CAPTURE = FieldFactory.init(builder, "downsideMarketCapture", "DOWNSIDE_MARKET_CAPTURE").asDouble(DoubleFormat.PERCENT);
		DOWNSIDE_DEVIATION = FieldFactory.init(builder, "downsideDeviation", "DOWNSIDE_DEVIATION").asDouble(DoubleFormat.PERCENT);
		// Column names are shortened to DEV and NOT_ANNUAL.
		DOWNSIDE_DEVIATION_NOT_ANNUALISED = FieldFactory.init(builder, "downsideDeviationNotAnnualised", "DOWNSIDE_DEV_NOT_ANNUAL")
				.asDouble(DoubleFormat.PERCENT);
		BENCH_DOWNSIDE_DEVIATION = FieldFactory.init(builder, "refDownsideDeviation", "BENCH_DOWNSIDE_DEVIATION").asDouble(DoubleFormat.PERCENT);
		BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED = FieldFactory.init(builder, "refDownsideDeviationNotAnnualised", "BENCH_DOWNSIDE_DEV_NOT_ANNUAL")
				.asDouble(DoubleFormat.PERCENT);
		UPSIDE_DEVIATION = FieldFactory.init(builder, "upsideDeviation", "UPSIDE_DEVIATION").asDouble(DoubleFormat.PERCENT);
		UPSIDE_DEVIATION_NOT_ANNUALISED = FieldFactory.init(builder, "upsideDeviationNotAnnualised", "UPSIDE_DEV_NOT_ANNUAL").asDouble(DoubleFormat.PERCENT);
		BENCH_UPSIDE_DEVIATION = FieldFactory.init(builder, "refUpsideDeviation", "BENCH_UPSIDE_DEVIATION").asDouble(DoubleFormat.PERCENT);
		BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED = FieldFactory.init(builder, "refUpsideDeviationNotAnnualised", "BENCH_UPSIDE_DEV_NOT_ANNUAL")
				.asDouble(DoubleFormat.PERCENT);
		// Both values are built by GipsCompositeResultFdsStringifier, which is chosen in the
		// provider.
		PORTFOLIO_FDS_NAME = FieldFactory.init(builder, "portfolioFdsName", "PORTFOLIO_FDS_NAME").setNullAllowed(true).asString();
		PORTFOLIO_FDS_SYMBOL = FieldFactory.init(builder, "portfolioFdsSymbol", "PORTFOLIO_FDS_SYMBOL").setNullAllowed(true).asString();

		// ID becomes the key only after all fields have been declared.
		builder.addKey(ID);
		// Declares GipsCompositeResultType as the type whose objects back each row; the registered
		// columns and the stringifiers below read their values from those objects.
		TableModels.registerUnderlyingType(INSTANCE, GipsCompositeResultType.INSTANCE);

		// The provider receives descriptionHandler and returns an adapter whose getStringifier
		// checks modelField against each computed text field in turn; any field that matches none
		// of them falls through to descriptionHandler. None of the branches use the locale, floor
		// or precision arguments.
		TableModels.registerFreeFieldProvider(INSTANCE,
				descriptionHandler -> new TableModels.FieldStringifierProviderAdapter() {

					public MoStringifier getStringifier(Field modelField, Locale locale, OpStringifierProperties.Floor floor,
							OpStringifierProperties.ExternalPrecision precision) {
						if (PORTFOLIO_FDS_NAME.equals(modelField)) {
							// Name and symbol share the portfolio link and FDS_FULL_PATH and
							// differ only in the factory method called.
							return GipsCompositeResultFdsStringifier.toName(GipsCompositeResultType.PORTFOLIO_ID, PortfolioType.FDS_FULL_PATH);
						}
						else if (PORTFOLIO_FDS_SYMBOL.equals(modelField)) {
							return GipsCompositeResultFdsStringifier.toSymbol(GipsCompositeResultType.PORTFOLIO_ID, PortfolioType.FDS_FULL_PATH);
						}
						else if (PERCENT_AUM_TO_BE_RECALCULATED.equals(modelField)) {
							// A new stringifier instance is created on each call; it holds no
							// state.
							return new PercentAumToBeRecalculatedStringifier();
						}
						else if (BENCH_CODE.equals(modelField)) {
							// Follows the row's BENCH_ID link to the benchmark and shows its
							// BENCH_CODE; the portfolio code branch below does the same through
							// PORTFOLIO_ID and CODE.
							return new CodeStringifier(GipsCompositeResultType.BENCH_ID, BenchmarkType.BENCH_CODE);
						}
						else if (PORTFOLIO_CODE.equals(modelField)) {
							return new CodeStringifier(GipsCompositeResultType.PORTFOLIO_ID, PortfolioType.CODE);
						}
						else if (SHARE_CODE.equals(modelField)) {
							// Share code and share name use the same share stringifier with
							// PSH_CODE and NAME respectively.
							return new GipsCompositeResultShareStringifier(PortfolioShareClassType.PSH_CODE);
						}
						else if (SHARE_NAME.equals(modelField)) {
							return new GipsCompositeResultShareStringifier(PortfolioShareClassType.NAME);
						}
						else if (FEE_NAME.equals(modelField)) {
							// The fee name comes from the fee version, not the fee. A row without
							// FEE_VERSION_ID shows an empty string; otherwise the version is
							// fetched by a single-field key built from that id, and its NAME is
							// returned.
							return (gipsCompositeResultMo, moSet) -> {
								Integer feeVersionId = gipsCompositeResultMo.get(GipsCompositeResultType.FEE_VERSION_ID);
								if (feeVersionId == null) {
									return "";
								}
								Key key = KeyBuilder.createSingle(FeeVersionType.INSTANCE, feeVersionId);
								ManagedObject feeVersionMo = moSet.getMo(key);
								return feeVersionMo.get(FeeVersionType.NAME);
							};
						}
						else if (FEE_OFFICE.equals(modelField)) {
							// The office is reached from the fee, not the fee version: FEE_ID
							// gives the fee, its OFFICE_ID link gives the office, and the office
							// is formatted with the stringifier registered for TOfficeType. A row
							// without FEE_ID shows an empty string.
							return (gipsCompositeResultMo, moSet) -> {
								Integer feeId = gipsCompositeResultMo.get(GipsCompositeResultType.FEE_ID);
								if (feeId == null) {
									return "";
								}
								Key key = KeyBuilder.createSingle(FeeType.INSTANCE, feeId);
								ManagedObject feeMo = moSet.getMo(key);
								ManagedObject officeMo = MoLinkUtils.findTargetMo(feeMo, FeeType.OFFICE_ID, moSet);
								return TypeStringifiers.getStringifier(TOfficeType.INSTANCE).toString(officeMo, moSet);
							};
						}
						else if (FEE_DESCRIPTION.equals(modelField)) {
							// The description is keyed by the fee version entity type, the fee version id
							// and the language of moSet's current locale. If no description exists
							// in that language, the cell is empty; there is no fallback to another
							// language.
							return (gipsCompositeResultMo, moSet) -> {
								Integer feeVersionId = gipsCompositeResultMo.get(GipsCompositeResultType.FEE_VERSION_ID);
								if (feeVersionId == null) {
									return "";
								}
								// Built with KeyBuilder.init because the description key has three
								// fields, unlike the single-field keys created with createSingle.
								Key key = KeyBuilder.init(EntityDescriptionLgType.INSTANCE)
										.set(EntityDescriptionLgType.ENTITY_TYPE_ID, TEntityTypeType.FEE_VERSION)
										.set(EntityDescriptionLgType.ENTITY_ID, feeVersionId)
										.set(EntityDescriptionLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage()).getKey();
								// findMo is used here so that a missing description can be turned
								// into the empty cell on the next lines.
								ManagedObject entityDescriptionMo = moSet.findMo(key);
								if (entityDescriptionMo == null) {
									return "";
								}
								return entityDescriptionMo.get(EntityDescriptionLgType.PLAIN_TEXT_DESCRIPTION);
							};
						}
						// Every field not handled above, including all columns bound to underlying
						// fields, gets whatever stringifier descriptionHandler supplies.
						return descriptionHandler.getStringifier(modelField);
					}
				});

		// Each call binds a table field to its underlying field. Administrative columns such as
		// frequency, currency, dates and flags get no tags, while value columns get INDIC plus PTF
		// or BMK, either through chained addTag calls or through one call with several tags.
		TableModels.registerColumn(FREQUENCY_ID, GipsCompositeResultType.FREQUENCY_ID);
		TableModels.registerColumn(CURRENCY_ID, GipsCompositeResultType.CURRENCY_ID);
		// The table's THEORICAL fields are bound to the underlying THEORETICAL fields.
		TableModels.registerColumn(THEORICAL_BEGIN_DATE, GipsCompositeResultType.THEORETICAL_BEGIN_DATE);
		TableModels.registerColumn(THEORICAL_END_DATE, GipsCompositeResultType.THEORETICAL_END_DATE);
		TableModels.registerColumn(BEGIN_DATE, GipsCompositeResultType.BEGIN_DATE);
		TableModels.registerColumn(END_DATE, GipsCompositeResultType.END_DATE);
		TableModels.registerColumn(IS_NET_RETURN, GipsCompositeResultType.IS_NET_RETURN);
		TableModels.registerColumn(REFERENCE_SLOT_ID, GipsCompositeResultType.REFERENCE_SLOT_ID);
		TableModels.registerColumn(IS_LOADED, GipsCompositeResultType.IS_LOADED);
		TableModels.registerColumn(IS_ELEMENTARY, GipsCompositeResultType.IS_ELEMENTARY);
		TableModels.registerColumn(TO_BE_RECALCULATED, GipsCompositeResultType.TO_BE_RECALCULATED);
		// Portfolio count columns are tagged with PTF and INDIC.
		TableModels.registerColumn(PORTF_COUNT_AT_END, GipsCompositeResultType.PORTF_COUNT_AT_END).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(PORTF_COUNT_WHOLE_PERIOD, GipsCompositeResultType.PORTF_COUNT_WHOLE_PERIOD).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(PTF_RETURN, GipsCompositeResultType.PTF_RETURN).addTag(Tag.INDIC).addTag(Tag.PTF);
		// Benchmark-side columns get BMK instead of PTF.
		TableModels.registerColumn(BMK_RETURN, GipsCompositeResultType.BMK_RETURN).addTag(Tag.INDIC).addTag(Tag.BMK);
		TableModels.registerColumn(EQ_WEIGHT_BMK_RETURN, GipsCompositeResultType.EQ_WEIGHT_BMK_RETURN).addTag(Tag.INDIC).addTag(Tag.BMK);
		TableModels.registerColumn(EQ_WEIGHT_BMK_RETURN_ANNUALISED, GipsCompositeResultType.EQ_WEIGHT_BMK_RETURN_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.BMK);
		TableModels.registerColumn(EQ_WEIGHT_PTF_RETURN, GipsCompositeResultType.EQ_WEIGHT_PTF_RETURN).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(EQ_WEIGHT_PTF_RETURN_ANNUALISED, GipsCompositeResultType.EQ_WEIGHT_PTF_RETURN_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(PTF_RANGE, GipsCompositeResultType.PTF_RANGE).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(MIN_PTF_RETURN, GipsCompositeResultType.MIN_PTF_RETURN).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(MAX_PTF_RETURN, GipsCompositeResultType.MAX_PTF_RETURN).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(MEDIAN_PTF_RETURN, GipsCompositeResultType.MEDIAN_PTF_RETURN).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(MIN_PTF_RETURN_ANNUALISED, GipsCompositeResultType.MIN_PTF_RETURN_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(MAX_PTF_RETURN_ANNUALISED, GipsCompositeResultType.MAX_PTF_RETURN_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(MEDIAN_PTF_RETURN_ANNUALISED, GipsCompositeResultType.MEDIAN_PTF_RETURN_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(AVERAGE_PTF_RETURN, GipsCompositeResultType.AVERAGE_PTF_RETURN).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(AVERAGE_PTF_RETURN_OVER_12M, GipsCompositeResultType.AVERAGE_PTF_RETURN_OVER_12M).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(PTF_LOWER_QUARTILE, GipsCompositeResultType.PTF_LOWER_QUARTILE).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(PTF_UPPER_QUARTILE, GipsCompositeResultType.PTF_UPPER_QUARTILE).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(PTF_INTER_QUARTILE_RANGE, GipsCompositeResultType.PTF_INTER_QUARTILE_RANGE).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(PTF_DEVIATION, GipsCompositeResultType.PTF_DEVIATION).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(PTF_WEIGHTED_DEVIATION, GipsCompositeResultType.PTF_WEIGHTED_DEVIATION).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(PTF_DEVIATION_ANNUALISED, GipsCompositeResultType.PTF_DEVIATION_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(PTF_WEIGHTED_DEVIATION_ANNUALISED, GipsCompositeResultType.PTF_WEIGHTED_DEVIATION_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(BEGIN_AUM, GipsCompositeResultType.BEGIN_AUM).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(END_AUM, GipsCompositeResultType.END_AUM).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(END_AUM_NO_DOUBLE_COUNT, GipsCompositeResultType.END_AUM_NO_DOUBLE_COUNT).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(ALPHA, GipsCompositeResultType.ALPHA).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(ALPHA_NOT_ANNUALISED, GipsCompositeResultType.ALPHA_NOT_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(BEAR_BETA, GipsCompositeResultType.BEAR_BETA).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(BEAR_CORRELATION, GipsCompositeResultType.BEAR_CORRELATION).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(BENCH_VOLATILITY, GipsCompositeResultType.BENCH_VOLATILITY).addTag(Tag.INDIC).addTag(Tag.BMK);
		// Uses the multi-argument addTag form instead of chaining two calls.
		TableModels.registerColumn(BENCH_VOLATILITY_NOT_ANNUALISED, GipsCompositeResultType.BENCH_VOLATILITY_NOT_ANNUALISED).addTag(Tag.INDIC, Tag.BMK);
		TableModels.registerColumn(BETA, GipsCompositeResultType.BETA).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(BULL_BETA, GipsCompositeResultType.BULL_BETA).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(BULL_CORRELATION, GipsCompositeResultType.BULL_CORRELATION).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(CORRELATION_COEFF, GipsCompositeResultType.CORRELATION_COEFF).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(VOLATILITY, GipsCompositeResultType.VOLATILITY).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(VOLATILITY_NOT_ANNUALISED, GipsCompositeResultType.VOLATILITY_NOT_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(R2, GipsCompositeResultType.R2).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(TRACKING_ERROR, GipsCompositeResultType.TRACKING_ERROR).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(TRACKING_ERROR_NOT_ANNUALISED, GipsCompositeResultType.TRACKING_ERROR_NOT_ANNUALISED).addTag(Tag.INDIC, Tag.PTF);
		TableModels.registerColumn(SPECIFIC_RISK, GipsCompositeResultType.SPECIFIC_RISK).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(SYSTEMATIC_RISK, GipsCompositeResultType.SYSTEMATIC_RISK).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(SHARPE_RATIO, GipsCompositeResultType.SHARPE_RATIO).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(BENCH_SHARPE_RATIO, GipsCompositeResultType.BENCH_SHARPE_RATIO).addTag(Tag.INDIC).addTag(Tag.BMK);
		TableModels.registerColumn(TREYNOR_RATIO, GipsCompositeResultType.TREYNOR_RATIO).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(JENSEN_RATIO, GipsCompositeResultType.JENSEN_RATIO).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(INFO_RATIO, GipsCompositeResultType.INFO_RATIO).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(INFO_RATIO_NOT_ANNUALISED, GipsCompositeResultType.INFO_RATIO_NOT_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(M_SQUARED, GipsCompositeResultType.M_SQUARED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(Z_PERF_PORTF, GipsCompositeResultType.Z_PERF_PORTF).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(Z_PERF_BENCH, GipsCompositeResultType.Z_PERF_BENCH).addTag(Tag.INDIC).addTag(Tag.BMK);
		// These four columns bind to differently named underlying fields: PERCENT_AUM_BUNDLED_FEE,
		// NB_PTF_BUNDLED_FEE, PERCENT_AUM_NON_FEE_PAYING and NB_PTF_NON_FEE_PAYING.
		TableModels.registerColumn(BUNDLED_FEE_AUM, GipsCompositeResultType.PERCENT_AUM_BUNDLED_FEE).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(BUNDLED_FEE_PORTFOLIOS, GipsCompositeResultType.NB_PTF_BUNDLED_FEE).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(NON_FEE_PAYING_AUM, GipsCompositeResultType.PERCENT_AUM_NON_FEE_PAYING).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(NON_FEE_PAYING_PORTFOLIOS, GipsCompositeResultType.NB_PTF_NON_FEE_PAYING).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(NET_IRR, GipsCompositeResultType.NET_IRR).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(GROSS_IRR, GipsCompositeResultType.GROSS_IRR).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(NET_IRR_NOT_ANNUALISED, GipsCompositeResultType.NET_IRR_NOT_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(GROSS_IRR_NOT_ANNUALISED, GipsCompositeResultType.GROSS_IRR_NOT_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(BENCH_IRR, GipsCompositeResultType.BENCH_IRR).addTag(Tag.INDIC).addTag(Tag.BMK);
		TableModels.registerColumn(BENCH_IRR_NOT_ANNUALISED, GipsCompositeResultType.BENCH_IRR_NOT_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.BMK);
		TableModels.registerColumn(MIN_PTF_RETURN_OVER_PERIOD, GipsCompositeResultType.MIN_PTF_RETURN_OVER_PERIOD).addTag(Tag.INDIC, Tag.PTF);
		TableModels.registerColumn(MAX_PTF_RETURN_OVER_PERIOD, GipsCompositeResultType.MAX_PTF_RETURN_OVER_PERIOD).addTag(Tag.INDIC, Tag.PTF);
		TableModels.registerColumn(PORTF_PERF_ANNUALISED, GipsCompositeResultType.PORTF_PERF_ANNUALISED).addTag(Tag.INDIC, Tag.PTF);
		TableModels.registerColumn(BENCH_PERF_ANNUALISED, GipsCompositeResultType.BENCH_PERF_ANNUALISED).addTag(Tag.INDIC, Tag.BMK);
		TableModels.registerColumn(EXCESS_RETURN, GipsCompositeResultType.EXCESS_RETURN).addTag(Tag.INDIC, Tag.PTF);
		TableModels.registerColumn(EXCESS_RETURN_ANNUALISED, GipsCompositeResultType.EXCESS_RETURN_ANNUALISED).addTag(Tag.INDIC, Tag.PTF);
		// User and running date are bound without tags.
		TableModels.registerColumn(USER_ID, GipsCompositeResultType.USER_ID);
		TableModels.registerColumn(RUNNING_DATE, GipsCompositeResultType.RUNNING_DATE);
		// Computed per row by PercentAumOperation rather than read from the underlying type, and
		// tagged INDIC only, without PTF or BMK.
		TableModels.registerColumn(PERCENT_AUM, new PercentAumOperation()).addTag(Tag.INDIC);
		// Registered with no source, so its cell text depends entirely on the provider branch that
		// returns PercentAumToBeRecalculatedStringifier.
		TableModels.registerColumn(PERCENT_AUM_TO_BE_RECALCULATED).addTag(Tag.INDIC);
		TableModels.registerColumn(BEGIN_WEIGHT, GipsCompositeResultType.BEGIN_WEIGHT).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(END_WEIGHT, GipsCompositeResultType.END_WEIGHT).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(BENCH_ID, GipsCompositeResultType.BENCH_ID);
		TableModels.registerColumn(BENCH_BEGIN_DATE, GipsCompositeResultType.BENCH_BEGIN_DATE);
		// Best, median and worst market values get a third tag, BEST_WORST.
		TableModels.registerColumn(BEST_BEGIN_MARKET_VALUE, GipsCompositeResultType.BEST_BEGIN_MARKET_VALUE).addTag(Tag.INDIC, Tag.PTF, Tag.BEST_WORST);
		TableModels.registerColumn(MEDIAN_BEGIN_MARKET_VALUE, GipsCompositeResultType.MEDIAN_BEGIN_MARKET_VALUE).addTag(Tag.INDIC, Tag.PTF, Tag.BEST_WORST);
		TableModels.registerColumn(WORST_BEGIN_MARKET_VALUE, GipsCompositeResultType.WORST_BEGIN_MARKET_VALUE).addTag(Tag.INDIC, Tag.PTF, Tag.BEST_WORST);
		TableModels.registerColumn(BEST_END_MARKET_VALUE, GipsCompositeResultType.BEST_END_MARKET_VALUE).addTag(Tag.INDIC, Tag.PTF, Tag.BEST_WORST);
		TableModels.registerColumn(MEDIAN_END_MARKET_VALUE, GipsCompositeResultType.MEDIAN_END_MARKET_VALUE).addTag(Tag.INDIC, Tag.PTF, Tag.BEST_WORST);
		TableModels.registerColumn(WORST_END_MARKET_VALUE, GipsCompositeResultType.WORST_END_MARKET_VALUE).addTag(Tag.INDIC, Tag.PTF, Tag.BEST_WORST);
		TableModels.registerColumn(PTF_NET_RETURN, GipsCompositeResultType.PTF_NET_RETURN).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(PTF_NET_RETURN_ANNUALISED, GipsCompositeResultType.PTF_NET_RETURN_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(PTF_GROSS_RETURN, GipsCompositeResultType.PTF_GROSS_RETURN).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(PTF_GROSS_RETURN_ANNUALISED, GipsCompositeResultType.PTF_GROSS_RETURN_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		// Divides this table's own AVERAGE_PTF_RETURN_OVER_12M by its own VOLATILITY, so both must
		// stay registered columns; for example 0.08 over 0.16 gives 0.5, shown as a percentage.
		TableModels.registerColumn(RETURN_PER_UNIT_OF_RISK, Ops.div(Ops.ops(AVERAGE_PTF_RETURN_OVER_12M), Ops.ops(VOLATILITY))).addTag(Tag.INDIC).addTag(Tag.PTF);
		// The four code and name columns have no source and rely on the provider branches for
		// their text.
		TableModels.registerColumn(BENCH_CODE);
		TableModels.registerColumn(PORTFOLIO_CODE);
		TableModels.registerColumn(SHARE_CODE);
		TableModels.registerColumn(SHARE_NAME);
		TableModels.registerColumn(IS_ZPERF, GipsCompositeResultType.IS_ZPERF);
		// Setting columns get only the SETTINGS_CHARACTERISTICS tag; the fee name, description and
		// office have no source and are computed by the provider.
		TableModels.registerColumn(RETURN_SETTING, GipsCompositeResultType.RETURN_SETTING).addTag(Tag.SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(FEE_ID, GipsCompositeResultType.FEE_ID).addTag(Tag.SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(FEE_NAME).addTag(Tag.SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(FEE_DESCRIPTION).addTag(Tag.SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(FEE_OFFICE).addTag(Tag.SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(FEE_RATE, GipsCompositeResultType.FEE_RATE).addTag(Tag.SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(FEE_METHODOLOGY_ID, GipsCompositeResultType.FEE_METHODOLOGY_ID).addTag(Tag.SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(FEE_CATEGORY_ID, GipsCompositeResultType.FEE_CATEGORY_ID).addTag(Tag.SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(EXCESS_RETURN_METHOD_ID, GipsCompositeResultType.EXCESS_RETURN_METHOD_ID).addTag(Tag.SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(RETURN_SERIES_METHOD_ID, GipsCompositeResultType.RETURN_SERIES_METHOD_ID).addTag(Tag.SETTINGS_CHARACTERISTICS);
		// Drawdown, capture and deviation columns follow the same PTF and BMK split as the return
		// columns.
		TableModels.registerColumn(MAX_DRAWDOWN, GipsCompositeResultType.MAX_DRAWDOWN).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(BENCH_MAX_DRAWDOWN, GipsCompositeResultType.BENCH_MAX_DRAWDOWN).addTag(Tag.INDIC).addTag(Tag.BMK);
		TableModels.registerColumn(SORTINO_RATIO, GipsCompositeResultType.SORTINO_RATIO).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(UPSIDE_MARKET_CAPTURE, GipsCompositeResultType.UPSIDE_MARKET_CAPTURE).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(DOWNSIDE_MARKET_CAPTURE, GipsCompositeResultType.DOWNSIDE_MARKET_CAPTURE).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(DOWNSIDE_DEVIATION, GipsCompositeResultType.DOWNSIDE_DEVIATION).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(DOWNSIDE_DEVIATION_NOT_ANNUALISED, GipsCompositeResultType.DOWNSIDE_DEVIATION_NOT_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(BENCH_DOWNSIDE_DEVIATION, GipsCompositeResultType.BENCH_DOWNSIDE_DEVIATION).addTag(Tag.INDIC).addTag(Tag.BMK);
		TableModels.registerColumn(BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED, GipsCompositeResultType.BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.BMK);
		TableModels.registerColumn(UPSIDE_DEVIATION, GipsCompositeResultType.UPSIDE_DEVIATION).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(UPSIDE_DEVIATION_NOT_ANNUALISED, GipsCompositeResultType.UPSIDE_DEVIATION_NOT_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.PTF);
		TableModels.registerColumn(BENCH_UPSIDE_DEVIATION, GipsCompositeResultType.BENCH_UPSIDE_DEVIATION).addTag(Tag.INDIC).addTag(Tag.BMK);
		TableModels.registerColumn(BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED, GipsCompositeResultType.BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED).addTag(Tag.INDIC).addTag(Tag.BMK);
		// Both columns have no source and share one dedicated tag.
		TableModels.registerColumn(PORTFOLIO_FDS_NAME).addTag(Tag.FACTSET);
		TableModels.registerColumn(PORTFOLIO_FDS_SYMBOL).addTag(Tag.FACTSET);
		// Registered after every column, so
		// GipsCompositeResultsTableInstances::registerAllInitialInstances is handed to a builder
		// whose fields, key and columns are all in place.
		builder.postInit(GipsCompositeResultsTableInstances::registerAllInitialInstances);
	}

	/**
	 * Computes a composite's end AUM as a fraction of its firm's end AUM, returning null when no
	 * matching firm result exists.
	 */
	private static class PercentAumOperation implements Operation {
		@Override
		public Double eval(ManagedObject gipsCompositeResultMo, ReadOnlyMoSet moSet) {
			// Goes from the result to its composite and then to the composite's firm, because firm
			// results are looked up by firm and not by composite.
			Integer compositeId = gipsCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID);
			ManagedObject gipsCompositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
			Integer firmId = gipsCompositeMo.get(GipsCompositeType.FIRM_ID);
			// A firm result matches only when its firm, its currency and its END_DATE equal the
			// composite's firm, the result's currency and the result's THEORETICAL_END_DATE.
			MoList firmResultMos = moSet.getAll(GipsFirmResultType.INSTANCE,
					new AndFilter(
							new MoFilter[] { new MoFieldFilter(GipsFirmResultType.FIRM_ID, firmId),
									new MoFieldFilter(GipsFirmResultType.CURRENCY_ID, gipsCompositeResultMo.get(GipsCompositeResultType.CURRENCY_ID)),
									new MoFieldFilter(GipsFirmResultType.END_DATE, gipsCompositeResultMo.get(GipsCompositeResultType.THEORETICAL_END_DATE)) }));
			// With no matching firm result the column value is null rather than zero.
			if (firmResultMos.isEmpty()) {
				return null;
			}
			// When several firm results match, only the first is used. For example, an end AUM of
			// 25,000,000 against a firm end AUM of 100,000,000 gives 0.25, which is shown as 25
			// percent.
			Double endAum = gipsCompositeResultMo.get(GipsCompositeResultType.END_AUM);
			Double firmEndAum = firmResultMos.getFirstOrNull().get(GipsFirmResultType.END_AUM);
			return DoubleUtils.divide(endAum, firmEndAum);
		}

		/**
		 * The body is empty, so a visitor gets no callbacks from this operation even though eval
		 * reads fields of the result, composite and firm result types.
		 */
		public void visit(OperationVisitor visitor) {
			// nothing
		}
	}

	/**
	 * Renders the TO_BE_RECALCULATED flag of the firm result that matches a composite result as
	 * the localised yes or no word, using the same firm, currency and end-date lookup as
	 * PercentAumOperation.
	 */
	private static class PercentAumToBeRecalculatedStringifier implements MoStringifier {

		@Override
		public String toString(ManagedObject gipsCompositeResultMo, ReadOnlyMoSet moSet) {
			Integer compositeId = gipsCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID);
			ManagedObject gipsCompositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
			Integer firmId = gipsCompositeMo.get(GipsCompositeType.FIRM_ID);
			ManagedObject firmResultMo = moSet
					.getAll(GipsFirmResultType.INSTANCE,
							new AndFilter(new MoFilter[] { new MoFieldFilter(GipsFirmResultType.FIRM_ID, firmId),
									new MoFieldFilter(GipsFirmResultType.CURRENCY_ID, gipsCompositeResultMo.get(GipsCompositeResultType.CURRENCY_ID)),
									new MoFieldFilter(GipsFirmResultType.END_DATE, gipsCompositeResultMo.get(GipsCompositeResultType.THEORETICAL_END_DATE)) }))
					.getFirstOrNull();
			// A row with no matching firm result shows the localised no instead of an empty cell.
			if (firmResultMo == null) {
				return ATRResource.getString("key.No");
			}
			// Only the first matching firm result is consulted, and the flag is unboxed straight
			// into the choice between the two resource keys.
			return firmResultMo.get(GipsFirmResultType.TO_BE_RECALCULATED) ? ATRResource.getString("key.Yes") : ATRResource.getString("key.No");
		}
	}

	/**
	 * Shows a code field of the object a result links to: the link field selects the target type
	 * and the string field selects which value to show, so one class serves both the benchmark
	 * code and the portfolio code.
	 */
	private static class CodeStringifier implements MoStringifier {

		private final LinkField targetIdField;
		private final StringField codeField;

		private CodeStringifier(LinkField targetIdField, StringField codeField) {
			this.targetIdField = targetIdField;
			this.codeField = codeField;
		}

		@Override
		public String toString(ManagedObject gipsCompositeResultMo, ReadOnlyMoSet moSet) {
			// The target is resolved through moSet, so only objects present in that set can supply
			// a code.
			ManagedObject targetMo = MoLinkUtils.findTargetMo(gipsCompositeResultMo, targetIdField, moSet);
			// A result whose link has no target in moSet shows an empty string.
			if (targetMo == null) {
				return "";
			}
			return targetMo.get(codeField);
		}
	}

}
