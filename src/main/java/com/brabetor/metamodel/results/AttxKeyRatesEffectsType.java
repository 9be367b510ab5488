/*
 * Defines the metamodel object type for key-rate effect result rows in table
 * ATTX_KEY_RATES_EFFECTS. It declares identity and link columns, then families of double columns:
 * portfolio (PTF_), benchmark (BMK_), ABS_, difference (DIFF_) and Brinson values, with duration
 * and curve effects split into key-rate tenors from 1W to 50Y. Every column field is created
 * through FieldFactory.init on one shared static builder, so Java's textual static-initialization
 * order decides when each field is added. A final static block, which runs after every field is
 * assigned, adds the key, indexes and a deferred foreign key, and attaches the AttrResult and
 * Brinson adapters. It also registers the fields with the chaining, difference, indicator and
 * portfolio-benchmark helpers and stores the sub-effect lists that getSubEffectsFields returns.
 */
package com.brabetor.metamodel.results;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TCalculatedEffectTypeType;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.internaltypology.TXtremCaseType;
import java.util.List;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import java.util.Arrays;
import java.util.Collections;
import static com.brabetor.core.metamodel.builders.DoubleFormat.BP;
import static com.brabetor.core.metamodel.builders.DoubleFormat.PERCENT;

/**
 * Declares the metadata fields for
 *     key-rate effect results, built on a shared object type builder.
 */
public class AttxKeyRatesEffectsType {

	/**
	 * Single builder shared by every field declaration below; each FieldFactory.init(builder, ...)
	 * call adds a field to it as its initializer runs, so it must stay the first static field.
	 * setTableName fixes the table name and asDocumentable files the type under
	 * DocCategory.RESULTS. A field initializer placed above this line would be an illegal forward
	 * reference to builder and would not compile.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxKeyRatesEffects")
											.setTableName("ATTX_KEY_RATES_EFFECTS")
											.asDocumentable(DocCategory.RESULTS);
	/**
	 * Taken from the builder before any field has been added. The key, index, additional-data and
	 * ResultEffectUtils complete calls in the final static block all refer to this object, and the
	 * nested Result adapter returns it from getObjectType.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Primary identifier, not nullable and stored as a long. The final static block makes it the
	 * type's key with builder.addKey(ID), and Result.getId exposes it through the AttrResult
	 * interface.
	 */
	public static final LongField 	ID	= 	FieldFactory.init(builder, "id", "ATTX_KE_ID")
												.setNullAllowed(false)
												.asLong();

	/**
	 * Portfolio link and leading column of both IDX1 and IDX4. No nullability is set here, so
	 * whatever the builder applies by default is used; Result.getPortfolioField hands it to
	 * AttrResult callers.
	 */
	public static final LinkField 	PORTF_ID	= 	FieldFactory.init(builder, "portfolioId", "PORTF_ID")
												.asLink(PortfolioType.INSTANCE);

	/**
	 * Configuration link that is declared not nullable, with 1 set as its default value on the
	 * builder. It appears in IDX1 and IDX4 and is what Result.getConfigurationField returns.
	 */
	public static final LinkField 	PORTF_CONFIG_ID	= 	FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID")
												.setNullAllowed(false)
												.setDefaultValue(1)
												.asLink(TPortfConfigType.INSTANCE);

	/**
	 * Benchmark link, explicitly nullable so a row can exist without a benchmark. It is listed in
	 * registerCopyLastFound beside USER_ID and the end-of-period indicators, so it is chained by
	 * that rule and not by the sum or average rules.
	 */
	public static final LinkField 	BENCH_ID	= 	FieldFactory.init(builder, "benchId", "BENCH_ID")
												.setNullAllowed(true)
												.asLink(BenchmarkType.INSTANCE);

	/**
	 * Instrument reference, nullable and declared as a soft link to ATTRInstrRefType. Together
	 * with ATINS_RELEASE_NUMBER it forms the composite foreign key to ATTRInstrumentType that
	 * postInit adds, and it is the last column of IDX1 and IDX4.
	 */
	public static final LinkField 	ATINS_ID	= 	FieldFactory.init(builder, "instrumentId", "ATINS_ID")
												.setNullAllowed(true)
												.asSoftLink(ATTRInstrRefType.INSTANCE);
	/**
	 * Release number of the referenced instrument, the second column of the
	 * FK_ATTX_KR_EFFECTS_ATTR_INS pair. It goes into registerCopyFirstFound, the same chaining
	 * rule as the begin-of-period indicators, and Result.getInstrReleaseNumberField returns it.
	 */
	public static final IntegerField 	ATINS_RELEASE_NUMBER	= 	FieldFactory.init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER")
													.asInteger();

	/**
	 * Plain integer with no link target; it is chained with registerSameOrNull together with
	 * CALCULATED_EFFECTS_ID.
	 */
	public static final IntegerField 	PROXY_ID	= 	FieldFactory.init(builder, "proxyId", "PROXY_ID")
													.asInteger();
	/**
	 * Frequency link, a column of both IDX1 and IDX4 and the value of Result.getFrequencyField.
	 */
	public static final LinkField 	FREQUENCY_ID	= 	FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID")
												.asLink(TFrequencyType.INSTANCE);

	/**
	 * Period bounds: BEGIN_DATE and END_DATE are both not nullable. END_DATE is the date column of
	 * IDX4, while IDX1 uses CALCUL_DATE instead.
	 */
	public static final DateField	BEGIN_DATE	= 	FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
												.setNullAllowed(false)
												.asDate();
	/**
	 * Not nullable like BEGIN_DATE; Result.getEndDateField returns it.
	 */
	public static final DateField	END_DATE	= 	FieldFactory.init(builder, "endDate", "END_DATE")
												.setNullAllowed(false)
												.asDate();
	/**
	 * Calculation date, not nullable and the third column of IDX1, exposed through
	 * Result.getCalculDateField. RUNNING_DATE, declared near the end of the fields, is a separate
	 * date-time column.
	 */
	public static final DateField	CALCUL_DATE	= 	FieldFactory.init(builder, "calculDate", "CALCUL_DATE")
												.setNullAllowed(false)
												.asDate();

	/**
	 * Segment soft link. In the final static block registerFallbackLink pairs it with
	 * USER_DEFINED_GROUP_ID, and both columns appear in IDX1; IDX4 keeps the segment but not the
	 * group.
	 */
	public static final LinkField 	UD_SEGMENT_ID	= 	FieldFactory.init(builder, "segmentId", "UD_SEGMENT_ID")
												.asSoftLink(UdSegmentType.INSTANCE);

	/**
	 * User-defined group link, indexed on its own by IDX3 and given as the second argument of
	 * registerFallbackLink with UD_SEGMENT_ID.
	 */
	public static final LinkField 	USER_DEFINED_GROUP_ID	= 	FieldFactory.init(builder, "udGroupId", "USER_DEFINED_GROUP_ID")
												.asLink(UdGroupType.INSTANCE);

	/**
	 * Nullable soft link to the calculated-effect typology; it shares the registerSameOrNull
	 * chaining rule with PROXY_ID.
	 */
	public static final LinkField 	CALCULATED_EFFECTS_ID	= 	FieldFactory.init(builder, "calculatedEffectsId", "CALCULATED_EFFECTS_ID")
										.setNullAllowed(true)
										.asSoftLink(TCalculatedEffectTypeType.INSTANCE);

	/*************************************************************************************
	 * 		PTF EFFECTS
	 ************************************************************************************/

	public static final DoubleField 	PTF_RETURN	= FieldFactory.init(builder, "ptfReturn", "PTF_RETURN")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * Portfolio weight in PERCENT format. It is registered with registerRepositoryAverage, paired
	 * with BMK_WEIGHT by LinkPortfolioBenchmark, and used as the weight field for PTF_SHIFT in the
	 * initIndicators chain.
	 */
	public static final DoubleField 	PTF_WEIGHT	= FieldFactory.init(builder, "ptfWeight", "PTF_WEIGHT")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * Begin weight, chained with registerAtBegin. Every begin-of-period registerForIndicator call
	 * in the ResultEffectUtils chain takes this and BMK_BEGIN_WEIGHT as its two weight arguments.
	 */
	public static final DoubleField 	PTF_BEGIN_WEIGHT	= FieldFactory.init(builder, "ptfBeginWeight", "PTF_BEGIN_WEIGHT")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * End weight, chained with registerAtEnd and passed as the portfolio weight to every
	 * end-of-period registerForIndicator call.
	 */
	public static final DoubleField 	PTF_END_WEIGHT	= FieldFactory.init(builder, "ptfEndWeight", "PTF_END_WEIGHT")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * Portfolio contribution in PERCENT. It is paired with BMK_CONTRIB both by
	 * LinkPortfolioBenchmark and by registerForDifferenceWithBmkPublished, whose difference target
	 * is DIFF_CONTRIB.
	 */
	public static final DoubleField 	PTF_CONTRIB	= FieldFactory.init(builder, "ptfContrib", "PTF_CONTRIB")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * Local contribution, chained with the portfolio contribution rule; it has no benchmark
	 * partner and takes part in no difference registration.
	 */
	public static final DoubleField 	PTF_LOCAL_CONTRIB	= FieldFactory.init(builder, "ptfLocalContrib", "PTF_LOCAL_CONTRIB")
																.asDouble(DoubleFormat.PERCENT);
	
	/**
	 * PTF_BH_RETURN and PTF_LOCAL_BH_RETURN are chained with registerReturn, the same rule as
	 * PTF_RETURN and BMK_RETURN, and not with registerAbsContribPortfolio.
	 */
	public static final DoubleField 	PTF_BH_RETURN	= FieldFactory.init(builder, "ptfBHReturn", "PTF_BH_RETURN")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * Local BH return shares registerReturn with PTF_BH_RETURN above.
	 */
	public static final DoubleField 	PTF_LOCAL_BH_RETURN	= FieldFactory.init(builder, "ptfLocalBHReturn", "PTF_LOCAL_BH_RETURN")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * From here the portfolio income, capital and effect fields use BP instead of PERCENT.
	 * PTF_INCOME_CONTRIB and PTF_CAPITAL_CONTRIB are the portfolio sides of DIFF_INCOME_CONTRIB
	 * and DIFF_CAPITAL_CONTRIB, and also of the registerWithAbs entries for
	 * ABS_INCOME_LOCAL_RETURN and ABS_CAPITAL_LOCAL_RETURN.
	 */
	public static final DoubleField 	PTF_INCOME_CONTRIB	= FieldFactory.init(builder, "ptfIncomeContrib", "PTF_INCOME_CONTRIB")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	PTF_CAPITAL_CONTRIB	= FieldFactory.init(builder, "ptfCapitalContrib", "PTF_CAPITAL_CONTRIB")
																.asDouble(DoubleFormat.BP);

	/**
	 * Valuation effect, differenced with BMK_VALUATION_EFFECT into DIFF_VALUATION_EFFECT through
	 * registerForDifferenceWithoutAbs, since this type declares no ABS_ valuation field.
	 */
	public static final DoubleField 	PTF_VALUATION_EFFECT	= FieldFactory.init(builder, "ptfValuationEffect", "PTF_VALUATION_EFFECT")
																.asDouble(DoubleFormat.BP);

	/**
	 * The constant is named as a trading effect but its field and column strings are
	 * ptfIntraDayReturn and PTF_INTRA_DAY_RETURN, so a search by string will not find the constant
	 * name. It has no benchmark counterpart: DIFF_TRADING_EFFECT is registered from it with null
	 * in the benchmark slot.
	 */
	public static final DoubleField 	PTF_TRADING_EFFECT	= FieldFactory.init(builder, "ptfIntraDayReturn", "PTF_INTRA_DAY_RETURN")
																.asDouble(DoubleFormat.BP);

	/**
	 * Like PTF_TRADING_EFFECT it is stored under intra-day return strings, and
	 * DIFF_LOCAL_TRADING_EFFECT is registered from it with null as the benchmark argument.
	 */
	public static final DoubleField 	PTF_LOCAL_TRADING_EFFECT	= FieldFactory.init(builder, "ptfLocalIntraDayReturn", "PTF_LOCAL_INTRA_DAY_RETURN")
																.asDouble(DoubleFormat.BP);

	/**
	 * Currency trading effect, also portfolio-only in the difference registrations: null
	 * benchmark, target DIFF_CCY_TRADING_EFFECT.
	 */
	public static final DoubleField 	PTF_CCY_TRADING_EFFECT	= FieldFactory.init(builder, "ptfCcyTradingEffect", "PTF_CCY_TRADING_EFFECT")
																.asDouble(DoubleFormat.BP);

	/**
	 * PTF_FIF_RESIDUAL and PTF_LOCAL_FIF_RESIDUAL are chained with registerAbsContribPortfolio but
	 * are named in no ResultEffectUtils registration.
	 */
	public static final DoubleField 	PTF_FIF_RESIDUAL	= FieldFactory.init(builder, "ptfFifResidual", "PTF_FIF_RESIDUAL")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	PTF_LOCAL_FIF_RESIDUAL	= FieldFactory.init(builder, "ptfLocalFifResidual", "PTF_LOCAL_FIF_RESIDUAL")
																.asDouble(DoubleFormat.BP);

	/*************************************************************************************
	 * 		BMK EFFECTS
	 ************************************************************************************/

	public static final DoubleField 	BMK_RETURN	= FieldFactory.init(builder, "bmkReturn", "BMK_RETURN")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * Benchmark income and capital contributions in BP. They are the benchmark sides of
	 * DIFF_INCOME_CONTRIB and DIFF_CAPITAL_CONTRIB and of the registerWithAbs entries for the
	 * local income and capital returns.
	 */
	public static final DoubleField 	BMK_INCOME_CONTRIB	= FieldFactory.init(builder, "bmkIncomeContrib", "BMK_INCOME_CONTRIB")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	BMK_CAPITAL_CONTRIB	= FieldFactory.init(builder, "bmkCapitalContrib", "BMK_CAPITAL_CONTRIB")
																.asDouble(DoubleFormat.BP);

	/**
	 * Benchmark weight. Besides registerRepositoryAverage and the LinkPortfolioBenchmark pair with
	 * PTF_WEIGHT, it weights BMK_SHIFT and the three local ABS_ returns (capital, income, paydown)
	 * in initIndicators.
	 */
	public static final DoubleField 	BMK_WEIGHT	= FieldFactory.init(builder, "bmkWeight", "BMK_WEIGHT")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * Begin and end benchmark weights (next field) are the benchmark weight arguments of the begin
	 * and end registerForIndicator calls respectively.
	 */
	public static final DoubleField 	BMK_BEGIN_WEIGHT	= FieldFactory.init(builder, "bmkBeginWeight", "BMK_BEGIN_WEIGHT")
																.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField 	BMK_END_WEIGHT	= FieldFactory.init(builder, "bmkEndWeight", "BMK_END_WEIGHT")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * Benchmark contribution in PERCENT, the benchmark argument of the DIFF_CONTRIB registration
	 * and the partner of PTF_CONTRIB in LinkPortfolioBenchmark.
	 */
	public static final DoubleField 	BMK_CONTRIB	= FieldFactory.init(builder, "bmkContrib", "BMK_CONTRIB")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * Benchmark valuation effect in BP, paired with PTF_VALUATION_EFFECT for
	 * DIFF_VALUATION_EFFECT.
	 */
	public static final DoubleField 	BMK_VALUATION_EFFECT	= FieldFactory.init(builder, "bmkValuationEffect", "BMK_VALUATION_EFFECT")
																.asDouble(DoubleFormat.BP);

	/**
	 * Published benchmark weight. It is passed as the last argument of both
	 * registerForDifferenceWithBmkPublished calls, after the published return or contribution, and
	 * is also registered with registerRepositoryAverage.
	 */
	public static final DoubleField 	BMK_PUBLISHED_WEIGHT	= FieldFactory.init(builder, "bmkPublishedWeight", "BMK_PUBLISHED_WEIGHT")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * BMK_PUBLISHED_RETURN and BMK_PUBLISHED_CONTRIB are the published values handed to the
	 * DIFF_RETURN and DIFF_CONTRIB registrations.
	 */
	public static final DoubleField 	BMK_PUBLISHED_RETURN	= FieldFactory.init(builder, "bmkPublishedReturn", "BMK_PUBLISHED_RETURN")
																.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField 	BMK_PUBLISHED_CONTRIB	= FieldFactory.init(builder, "bmkPublishedContrib", "BMK_PUBLISHED_CONTRIB")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * Published valuation effect with no portfolio counterpart: DIFF_PUBLISHED_VALO_EFFECT is
	 * registered from it with null in the portfolio slot.
	 */
	public static final DoubleField 	BMK_PUBLISHED_VALUATION_EFFECT	= FieldFactory.init(builder, "bmkPublishedValuationEffect", "BMK_PUBLISHED_VALUATION_EFFECT")
																.asDouble(DoubleFormat.BP);

	/*************************************************************************************
	 * 		FX EFFECTS
	 ************************************************************************************/

	public static final DoubleField 	REL_CURRENCY_ALLOC	= FieldFactory.init(builder, "relCurrencyAlloc", "REL_CURRENCY_ALLOC")
																.asDouble(DoubleFormat.BP);

	/*************************************************************************************
	 * 		ABS EFFECTS
	 ************************************************************************************/

	public static final DoubleField 	ABS_INSTR_DECOMP_RETURN	= FieldFactory.init(builder, "instrDecompReturn", "ABS_INSTR_DECOMP_RETURN")
																.asDouble(DoubleFormat.BP);

	/**
	 * Total decomposition return in PERCENT, while ABS_INSTR_DECOMP_RETURN above and the other
	 * ABS_ effect fields use BP. Both decomposition returns are chained with registerReturn and
	 * paired with the BMK and PTF decomposition contributions in registerForDifferenceWithAbs.
	 */
	public static final DoubleField 	ABS_TOTAL_DECOMP_RETURN	= FieldFactory.init(builder, "totalDecompReturn", "ABS_TOTAL_DECOMP_RETURN")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * Government carry, the ABS_ member of the GOV_CARRY quadruple registered with ABS, BMK, PTF
	 * and DIFF fields.
	 */
	public static final DoubleField 	ABS_GOV_CARRY	= FieldFactory.init(builder, "govCarry", "ABS_GOV_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_CREDIT_CARRY	= FieldFactory.init(builder, "creditCarry", "ABS_CREDIT_CARRY")
																.asDouble(DoubleFormat.BP);

	/**
	 * The credit carry family has overall, allocation and selection parts. CREDIT_CARRY itself is
	 * differenced with its ABS_ field, whereas the BMK and PTF overall, allocation and selection
	 * parts go through registerForDifferenceWithoutAbs; the ABS_ parts declared here are chained
	 * with registerContribInstrument.
	 */
	public static final DoubleField 	ABS_OVERALL_CREDIT_CARRY	= FieldFactory.init(builder, "overallCreditCarry", "ABS_OVERALL_CREDIT_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_ALLOCATION_CREDIT_CARRY	= FieldFactory.init(builder, "allocationCreditCarry", "ABS_ALLOCATION_CREDIT_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_SELECTION_CREDIT_CARRY	= FieldFactory.init(builder, "selectionCreditCarry", "ABS_SELECTION_CREDIT_CARRY")
																.asDouble(DoubleFormat.BP);

	/**
	 * Swap carry follows the same split as credit carry: the main field is registered with its
	 * ABS_ partner, and the overall, allocation and selection parts are differenced without one.
	 */
	public static final DoubleField 	ABS_SWAP_CARRY	= FieldFactory.init(builder, "swapCarry", "ABS_SWAP_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_OVERALL_SWAP_CARRY	= FieldFactory.init(builder, "overallSwapCarry", "ABS_OVERALL_SWAP_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_ALLOCATION_SWAP_CARRY	= FieldFactory.init(builder, "allocationSwapCarry", "ABS_ALLOCATION_SWAP_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_SELECTION_SWAP_CARRY	= FieldFactory.init(builder, "selectionSwapCarry", "ABS_SELECTION_SWAP_CARRY")
																.asDouble(DoubleFormat.BP);

	/**
	 * Master duration effect. registerSubEffectsFields attaches ABS_DURATION_KR_1W through
	 * ABS_DURATION_KR_50Y to it, so getSubEffectsFields(ABS_DURATION_EFFECT) returns those
	 * nineteen tenor fields in ascending tenor order.
	 */
	public static final DoubleField ABS_DURATION_EFFECT = FieldFactory.init(builder, "durationEffect", "ABS_DURATION_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * Market duration effect is a separate field from ABS_DURATION_EFFECT, with its own difference
	 * target DIFF_MARKET_DURATION_EFFECT and no sub-effect list.
	 */
	public static final DoubleField 	ABS_MARKET_DURATION_EFFECT	= FieldFactory.init(builder, "marketDurationEffect", "ABS_MARKET_DURATION_EFFECT")
																.asDouble(DoubleFormat.BP);

	/**
	 * Master curve effect; its sub-effect list is the nineteen ABS_CURVE_KR_ fields, in the same
	 * tenor order as the duration list.
	 */
	public static final DoubleField ABS_CURVE_EFFECT = FieldFactory.init(builder, "curveEffect", "ABS_CURVE_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * Convexity in BP, the ABS_ member of the CONVEXITY difference quadruple.
	 */
	public static final DoubleField 	ABS_CONVEXITY	= FieldFactory.init(builder, "convexity", "ABS_CONVEXITY")
																.asDouble(DoubleFormat.BP);

	/**
	 * Treasury rolldown, one of the ABS_ effects chained with registerContribInstrument and
	 * differenced into DIFF_TREASURY_ROLLDOWN.
	 */
	public static final DoubleField 	ABS_TREASURY_ROLLDOWN	= FieldFactory.init(builder, "treasuryRolldown", "ABS_TREASURY_ROLLDOWN")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_EXP_COUNTRY_RETURN	= FieldFactory.init(builder, "expCountryReturn", "ABS_EXP_COUNTRY_RETURN")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_EMD_IDIOSYNC_RETURN	= FieldFactory.init(builder, "emdIdiosyncReturn", "ABS_EMD_IDIOSYNC_RETURN")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_SWAP_SPREAD_ROLLDOWN	= FieldFactory.init(builder, "swapSpreadRolldown", "ABS_SWAP_SPREAD_ROLLDOWN")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_SWAP_SPREAD_CHANGE	= FieldFactory.init(builder, "swapSpreadChange", "ABS_SWAP_SPREAD_CHANGE")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_SPREAD_ROLLDOWN	= FieldFactory.init(builder, "spreadRolldown", "ABS_SPREAD_ROLLDOWN")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_OVERALL_SPREAD_CHANGE	= FieldFactory.init(builder, "overallSpreadChange", "ABS_OVERALL_SPREAD_CHANGE")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_SECT_QUAL_RETURN	= FieldFactory.init(builder, "sectQualReturn", "ABS_SECT_QUAL_RETURN")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_IDIOSYNC_RETURN	= FieldFactory.init(builder, "idiosyncReturn", "ABS_IDIOSYNC_RETURN")
																.asDouble(DoubleFormat.BP);

	/**
	 * Prepayment, MBS spread and volatility effects each form their own ABS/BMK/PTF/DIFF quadruple
	 * in the ResultEffectUtils chain.
	 */
	public static final DoubleField 	ABS_PREPAYMENT_RISK	= FieldFactory.init(builder, "prepaymentRisk", "ABS_PREPAYMENT_RISK")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_MBS_SPREAD	= FieldFactory.init(builder, "mbsSpread", "ABS_MBS_SPREAD")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_VOLATILITY	= FieldFactory.init(builder, "volatility", "ABS_VOLATILITY")
																.asDouble(DoubleFormat.BP);

	/**
	 * Inflation carry and expected inflation change are registered the same way, each with a
	 * dedicated DIFF_ target.
	 */
	public static final DoubleField 	ABS_INFLATION_CARRY	= FieldFactory.init(builder, "inflationCarry", "ABS_INFLATION_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_EXP_INFLATION_CHANGE	= FieldFactory.init(builder, "expInflationChange", "ABS_EXP_INFLATION_CHANGE")
																.asDouble(DoubleFormat.BP);
	
	/**
	 * Constant name, field name and column differ here: absPaydownReturnLocal is stored in
	 * ABS_PAYDOWN_RETURN. The field is the ABS_ side of registerWithAbs with BMK_PAYDOWN_CONTRIB
	 * and PTF_PAYDOWN_CONTRIB, and is weighted by BMK_WEIGHT in initIndicators.
	 */
	public static final DoubleField 	ABS_PAYDOWN_RETURN_LOCAL	= FieldFactory.init(builder, "absPaydownReturnLocal", "ABS_PAYDOWN_RETURN")
																.asDouble(DoubleFormat.BP);
	
	/**
	 * Model residual, differenced with the BMK and PTF residuals into DIFF_MODEL_RESIDUAL.
	 */
	public static final DoubleField 	ABS_MODEL_RESIDUAL	= FieldFactory.init(builder, "modelResidual", "ABS_MODEL_RESIDUAL")
																.asDouble(DoubleFormat.BP);

	/**
	 * Spot currency master effect; its sub-effects are ABS_OVERALL_SPOT_CCY_RETURN and
	 * ABS_ALLOCATION_SPOT_CCY_RETURN, in that order.
	 */
	public static final DoubleField ABS_SPOT_CCY_RETURN = FieldFactory.init(builder, "spotCcyReturn", "ABS_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
	
	public static final DoubleField 	ABS_OVERALL_SPOT_CCY_RETURN	= FieldFactory.init(builder, "overallSpotCcyReturn", "ABS_OVERALL_SPOT_CCY_RETURN")
																.asDouble(DoubleFormat.BP);
	
	/**
	 * The allocation part is differenced into DIFF_ALLOC_SPOT_CCY_RETURN, whose name shortens
	 * ALLOCATION to ALLOC.
	 */
	public static final DoubleField 	ABS_ALLOCATION_SPOT_CCY_RETURN	= FieldFactory.init(builder, "allocationSpotCcyReturn", "ABS_ALLOCATION_SPOT_CCY_RETURN")
																.asDouble(DoubleFormat.BP);

	/**
	 * Cost-of-carry master effect with ABS_OVERALL_COST_OF_CARRY and ABS_ALLOCATION_COST_OF_CARRY
	 * as its two sub-effects; each of the three fields also has its own difference registration.
	 */
	public static final DoubleField ABS_COST_OF_CARRY = FieldFactory.init(builder, "costOfCarry", "ABS_COST_OF_CARRY").asDouble(DoubleFormat.BP);

// Metamodel object type for key rate effects results. Declares the shared object type builder
// and double fields for the absolute and benchmark contribution values.

    public static final DoubleField ABS_OVERALL_COST_OF_CARRY = FieldFactory.init(builder, "overallCostOfCarry", "ABS_OVERALL_COST_OF_CARRY").asDouble(BP);

    /**
     * From these declarations on, the statically imported BP and PERCENT appear alongside
     * DoubleFormat.BP and DoubleFormat.PERCENT; they are the same constants, so both spellings
     * give the same format.
     */
    public static final DoubleField ABS_ALLOCATION_COST_OF_CARRY = FieldFactory.init(builder, "allocationCostOfCarry", "ABS_ALLOCATION_COST_OF_CARRY").asDouble(BP);

	/**
	 * FX hedge master effect; ABS_OVERALL_FX_HEDGE_ASSET and ABS_ALLOCATION_FX_HEDGE_ASSET form
	 * its sub-effect list.
	 */
	public static final DoubleField ABS_FX_HEDGE_ASSET = FieldFactory.init(builder, "fxHedgeAsset", "ABS_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);

    public static final DoubleField ABS_OVERALL_FX_HEDGE_ASSET = FieldFactory.init(builder, "overallFxHedgeAsset", "ABS_OVERALL_FX_HEDGE_ASSET").asDouble(BP);

    public static final DoubleField ABS_ALLOCATION_FX_HEDGE_ASSET = FieldFactory.init(builder, "allocationFxHedgeAsset", "ABS_ALLOCATION_FX_HEDGE_ASSET").asDouble(BP);

    /**
     * Cross effect is chained with registerReturn rather than with registerContribInstrument like
     * the other ABS_ effects, and is differenced into DIFF_CROSS_EFFECT.
     */
    public static final DoubleField ABS_CROSS_EFFECT = FieldFactory.init(builder, "crossEffect", "ABS_CROSS_EFFECT").asDouble(BP);

    /**
     * Local capital and income returns are chained with registerReturn. Each is paired by
     * registerWithAbs with the BMK and PTF capital or income contributions, and each gets a
     * BMK_WEIGHT registration in initIndicators.
     */
    public static final DoubleField ABS_CAPITAL_LOCAL_RETURN = FieldFactory.init(builder, "capitalLocalReturn", "ABS_CAPITAL_LOCAL_RETURN").asDouble(BP);

    public static final DoubleField ABS_INCOME_LOCAL_RETURN = FieldFactory.init(builder, "incomeLocalReturn", "ABS_INCOME_LOCAL_RETURN").asDouble(BP);

    /**
     * Duration key-rate tenors, nineteen fields from 1W to 50Y. Each is registered with
     * registerContribInstrument, paired through registerWithAbs with its BMK and PTF tenor (no
     * DIFF_ field exists for tenors), and listed under ABS_DURATION_EFFECT by
     * registerSubEffectsFields. Adding a tenor means touching every one of these places for the
     * ABS_, BMK_ and PTF_ sides.
     */
    public static final DoubleField ABS_DURATION_KR_1W = FieldFactory.init(builder, "durationKr1w", "ABS_DURATION_KR_1W").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_1M = FieldFactory.init(builder, "durationKr1m", "ABS_DURATION_KR_1M").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_2M = FieldFactory.init(builder, "durationKr2m", "ABS_DURATION_KR_2M").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_3M = FieldFactory.init(builder, "durationKr3m", "ABS_DURATION_KR_3M").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_6M = FieldFactory.init(builder, "durationKr6m", "ABS_DURATION_KR_6M").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_9M = FieldFactory.init(builder, "durationKr9m", "ABS_DURATION_KR_9M").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_1Y = FieldFactory.init(builder, "durationKr1y", "ABS_DURATION_KR_1Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_2Y = FieldFactory.init(builder, "durationKr2y", "ABS_DURATION_KR_2Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_3Y = FieldFactory.init(builder, "durationKr3y", "ABS_DURATION_KR_3Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_4Y = FieldFactory.init(builder, "durationKr4y", "ABS_DURATION_KR_4Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_5Y = FieldFactory.init(builder, "durationKr5y", "ABS_DURATION_KR_5Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_7Y = FieldFactory.init(builder, "durationKr7y", "ABS_DURATION_KR_7Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_10Y = FieldFactory.init(builder, "durationKr10y", "ABS_DURATION_KR_10Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_15Y = FieldFactory.init(builder, "durationKr15y", "ABS_DURATION_KR_15Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_20Y = FieldFactory.init(builder, "durationKr20y", "ABS_DURATION_KR_20Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_25Y = FieldFactory.init(builder, "durationKr25y", "ABS_DURATION_KR_25Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_30Y = FieldFactory.init(builder, "durationKr30y", "ABS_DURATION_KR_30Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_40Y = FieldFactory.init(builder, "durationKr40y", "ABS_DURATION_KR_40Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_50Y = FieldFactory.init(builder, "durationKr50y", "ABS_DURATION_KR_50Y").asDouble(BP);

    /**
     * Curve key-rate tenors follow the same nineteen-tenor pattern and the same registration
     * places as the duration tenors, with ABS_CURVE_EFFECT as their master.
     */
    public static final DoubleField ABS_CURVE_KR_1W = FieldFactory.init(builder, "curveKr1w", "ABS_CURVE_KR_1W").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_1M = FieldFactory.init(builder, "curveKr1m", "ABS_CURVE_KR_1M").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_2M = FieldFactory.init(builder, "curveKr2m", "ABS_CURVE_KR_2M").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_3M = FieldFactory.init(builder, "curveKr3m", "ABS_CURVE_KR_3M").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_6M = FieldFactory.init(builder, "curveKr6m", "ABS_CURVE_KR_6M").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_9M = FieldFactory.init(builder, "curveKr9m", "ABS_CURVE_KR_9M").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_1Y = FieldFactory.init(builder, "curveKr1y", "ABS_CURVE_KR_1Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_2Y = FieldFactory.init(builder, "curveKr2y", "ABS_CURVE_KR_2Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_3Y = FieldFactory.init(builder, "curveKr3y", "ABS_CURVE_KR_3Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_4Y = FieldFactory.init(builder, "curveKr4y", "ABS_CURVE_KR_4Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_5Y = FieldFactory.init(builder, "curveKr5y", "ABS_CURVE_KR_5Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_7Y = FieldFactory.init(builder, "curveKr7y", "ABS_CURVE_KR_7Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_10Y = FieldFactory.init(builder, "curveKr10y", "ABS_CURVE_KR_10Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_15Y = FieldFactory.init(builder, "curveKr15y", "ABS_CURVE_KR_15Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_20Y = FieldFactory.init(builder, "curveKr20y", "ABS_CURVE_KR_20Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_25Y = FieldFactory.init(builder, "curveKr25y", "ABS_CURVE_KR_25Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_30Y = FieldFactory.init(builder, "curveKr30y", "ABS_CURVE_KR_30Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_40Y = FieldFactory.init(builder, "curveKr40y", "ABS_CURVE_KR_40Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_50Y = FieldFactory.init(builder, "curveKr50y", "ABS_CURVE_KR_50Y").asDouble(BP);

    /**
     * Benchmark decomposition contribution in BP, differenced with ABS_INSTR_DECOMP_RETURN and
     * PTF_INSTR_DECOMP_CONTRIB into DIFF_INSTR_DECOMP_CONTRIB.
     */
    public static final DoubleField BMK_INSTR_DECOMP_CONTRIB = FieldFactory.init(builder, "bmkInstrDecompContrib", "BMK_INSTR_DECOMP_CONTRIB").asDouble(BP);

    /**
     * Benchmark total decomposition contribution in PERCENT, the benchmark side of the
     * DIFF_TOTAL_DECOMP_CONTRIB registration.
     */
    public static final DoubleField BMK_TOTAL_DECOMP_CONTRIB = FieldFactory.init(builder, "bmkTotalDecompContrib", "BMK_TOTAL_DECOMP_CONTRIB").asDouble(PERCENT);

    public static final DoubleField BMK_GOV_CARRY = FieldFactory.init(builder, "bmkGovCarry", "BMK_GOV_CARRY").asDouble(BP);

    public static final DoubleField BMK_CREDIT_CARRY = FieldFactory.init(builder, "bmkCreditCarry", "BMK_CREDIT_CARRY").asDouble(BP);

    public static final DoubleField BMK_OVERALL_CREDIT_CARRY = FieldFactory.init(builder, "bmkOverallCreditCarry", "BMK_OVERALL_CREDIT_CARRY").asDouble(BP);

    public static final DoubleField BMK_ALLOCATION_CREDIT_CARRY = FieldFactory.init(builder, "bmkAllocationCreditCarry", "BMK_ALLOCATION_CREDIT_CARRY").asDouble(BP);

    public static final DoubleField BMK_SELECTION_CREDIT_CARRY = FieldFactory.init(builder, "bmkSelectionCreditCarry", "BMK_SELECTION_CREDIT_CARRY").asDouble(BP);

    public static final DoubleField BMK_SWAP_CARRY = FieldFactory.init(builder, "bmkSwapCarry", "BMK_SWAP_CARRY").asDouble(BP);

    public static final DoubleField BMK_OVERALL_SWAP_CARRY = FieldFactory.init(builder, "bmkOverallSwapCarry", "BMK_OVERALL_SWAP_CARRY").asDouble(BP);

    public static final DoubleField BMK_ALLOCATION_SWAP_CARRY = FieldFactory.init(builder, "bmkAllocationSwapCarry", "BMK_ALLOCATION_SWAP_CARRY").asDouble(BP);

    public static final DoubleField BMK_SELECTION_SWAP_CARRY = FieldFactory.init(builder, "bmkSelectionSwapCarry", "BMK_SELECTION_SWAP_CARRY").asDouble(BP);

    public static final DoubleField BMK_DURATION_EFFECT = FieldFactory.init(builder, "bmkDurationEffect", "BMK_DURATION_EFFECT").asDouble(BP);

    public static final DoubleField BMK_MARKET_DURATION_EFFECT = FieldFactory.init(builder, "bmkMarketDurationEffect", "BMK_MARKET_DURATION_EFFECT").asDouble(BP);

    public static final DoubleField BMK_CURVE_EFFECT = FieldFactory.init(builder, "bmkCurveEffect", "BMK_CURVE_EFFECT").asDouble(BP);

    public static final DoubleField BMK_CONVEXITY = FieldFactory.init(builder, "bmkConvexity", "BMK_CONVEXITY").asDouble(BP);

    public static final DoubleField BMK_TREASURY_ROLLDOWN = FieldFactory.init(builder, "bmkTreasuryRolldown", "BMK_TREASURY_ROLLDOWN").asDouble(BP);

    public static final DoubleField BMK_EXP_COUNTRY_RETURN = FieldFactory.init(builder, "bmkExpCountryReturn", "BMK_EXP_COUNTRY_RETURN").asDouble(BP);

    public static final DoubleField BMK_EMD_IDIOSYNC_RETURN = FieldFactory.init(builder, "bmkEmdIdiosyncReturn", "BMK_EMD_IDIOSYNC_RETURN").asDouble(BP);

    public static final DoubleField BMK_SWAP_SPREAD_ROLLDOWN = FieldFactory.init(builder, "bmkSwapSpreadRolldown", "BMK_SWAP_SPREAD_ROLLDOWN").asDouble(BP);

    public static final DoubleField BMK_SWAP_SPREAD_CHANGE = FieldFactory.init(builder, "bmkSwapSpreadChange", "BMK_SWAP_SPREAD_CHANGE").asDouble(BP);

    public static final DoubleField BMK_SPREAD_ROLLDOWN = FieldFactory.init(builder, "bmkSpreadRolldown", "BMK_SPREAD_ROLLDOWN").asDouble(BP);

    public static final DoubleField BMK_OVERALL_SPREAD_CHANGE = FieldFactory.init(builder, "bmkOverallSpreadChange", "BMK_OVERALL_SPREAD_CHANGE").asDouble(BP);

    public static final DoubleField BMK_SECT_QUAL_RETURN = FieldFactory.init(builder, "bmkSectQualReturn", "BMK_SECT_QUAL_RETURN").asDouble(BP);

    public static final DoubleField BMK_IDIOSYNC_RETURN = FieldFactory.init(builder, "bmkIdiosyncReturn", "BMK_IDIOSYNC_RETURN").asDouble(BP);

    public static final DoubleField BMK_PREPAYMENT_RISK = FieldFactory.init(builder, "bmkPrepaymentRisk", "BMK_PREPAYMENT_RISK").asDouble(BP);

    public static final DoubleField BMK_MBS_SPREAD = FieldFactory.init(builder, "bmkMbsSpread", "BMK_MBS_SPREAD").asDouble(BP);

    public static final DoubleField BMK_VOLATILITY = FieldFactory.init(builder, "bmkVolatility", "BMK_VOLATILITY").asDouble(BP);

    public static final DoubleField BMK_INFLATION_CARRY = FieldFactory.init(builder, "bmkInflationCarry", "BMK_INFLATION_CARRY").asDouble(BP);

    public static final DoubleField BMK_EXP_INFLATION_CHANGE = FieldFactory.init(builder, "bmkExpInflationChange", "BMK_EXP_INFLATION_CHANGE").asDouble(BP);

    /**
     * The constant says contribution while the strings say return (bmkPaydownReturn,
     * BMK_PAYDOWN_RETURN); the field is the benchmark side of DIFF_PAYDOWN_RETURN and of the
     * registerWithAbs entry for ABS_PAYDOWN_RETURN_LOCAL.
     */
    public static final DoubleField BMK_PAYDOWN_CONTRIB = FieldFactory.init(builder, "bmkPaydownReturn", "BMK_PAYDOWN_RETURN").asDouble(BP);

    public static final DoubleField BMK_MODEL_RESIDUAL = FieldFactory.init(builder, "bmkModelResidual", "BMK_MODEL_RESIDUAL").asDouble(BP);

    public static final DoubleField BMK_SPOT_CCY_RETURN = FieldFactory.init(builder, "bmkSpotCcyReturn", "BMK_SPOT_CCY_RETURN").asDouble(BP);

    public static final DoubleField BMK_OVERALL_SPOT_CCY_RETURN = FieldFactory.init(builder, "bmkOverallSpotCcyReturn", "BMK_OVERALL_SPOT_CCY_RETURN").asDouble(BP);

    /**
     * Last field of this benchmark run; the BMK_ cost-of-carry, FX hedge, cross effect and tenor
     * fields follow further down and are chained by the same registerAbsContribBenchmark call.
     */
    public static final DoubleField BMK_ALLOCATION_SPOT_CCY_RETURN = FieldFactory.init(builder, "bmkAllocationSpotCcyReturn", "BMK_ALLOCATION_SPOT_CCY_RETURN").asDouble(BP);


    // ======= Attx fields ============

    ///// Benchmark Effects

    /** Benchmark cost of carry */
    public static final DoubleField BMK_COST_OF_CARRY
            = FieldFactory.init(builder, "bmkCostOfCarry", "BMK_COST_OF_CARRY").asDouble(DoubleFormat.BP);

    /** Benchmark bond cost of carry originating from portfolio allocation */
    public static final DoubleField BMK_OVERALL_COST_OF_CARRY 
            = FieldFactory.init(builder, "bmkOverallCostOfCarry", "BMK_OVERALL_COST_OF_CARRY").asDouble(DoubleFormat.BP);
    
    /** Benchmark bond cost of carry originating from allocation effect */
    public static final DoubleField BMK_ALLOCATION_COST_OF_CARRY
            = FieldFactory.init(builder, "bmkAllocationCostOfCarry", "BMK_ALLOCATION_COST_OF_CARRY").asDouble(DoubleFormat.BP);

    /** Benchmark FX Hedging Cost of Carry */
    public static final DoubleField BMK_FX_HEDGE_ASSET
            = FieldFactory.init(builder, "bmkFxHedgeAsset", "BMK_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);

    /** Benchmark Asset FX Hedging Cost of Carry originating from portfolio allocation */
    public static final DoubleField BMK_OVERALL_FX_HEDGE_ASSET 
            = FieldFactory.init(builder, "bmkOverallFxHedgeAsset", "BMK_OVERALL_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
    
    /** Asset FX hedging carry contribution originating from the allocation effect */
    public static final DoubleField BMK_ALLOCATION_FX_HEDGE_ASSET = 
            FieldFactory.init(builder, "bmkAllocationFxHedgeAsset", "BMK_ALLOCATION_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
    
    /** Benchmark cross effect */
    public static final DoubleField BMK_CROSS_EFFECT
            = FieldFactory.init(builder, "bmkCrossEffect", "BMK_CROSS_EFFECT").asDouble(DoubleFormat.BP);
    
    /** <br><b>Return Decomposition - Momentum Effects</b> */
    /** Benchmark 1W duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_1W
            = FieldFactory.init(builder, "bmkDurationKr1w", "BMK_DURATION_KR_1W").asDouble(DoubleFormat.BP);
    
    /** Benchmark 1M duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_1M
            = FieldFactory.init(builder, "bmkDurationKr1m", "BMK_DURATION_KR_1M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 2M duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_2M
            = FieldFactory.init(builder, "bmkDurationKr2m", "BMK_DURATION_KR_2M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 3M duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_3M
            = FieldFactory.init(builder, "bmkDurationKr3m", "BMK_DURATION_KR_3M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 6M duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_6M
            = FieldFactory.init(builder, "bmkDurationKr6m", "BMK_DURATION_KR_6M").asDouble(DoubleFormat.BP);

    /** Benchmark 9M duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_9M
            = FieldFactory.init(builder, "bmkDurationKr9m", "BMK_DURATION_KR_9M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 1Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_1Y
            = FieldFactory.init(builder, "bmkDurationKr1y", "BMK_DURATION_KR_1Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 2Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_2Y
            = FieldFactory.init(builder, "bmkDurationKr2y", "BMK_DURATION_KR_2Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 3Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_3Y
            = FieldFactory.init(builder, "bmkDurationKr3y", "BMK_DURATION_KR_3Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 4Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_4Y
            = FieldFactory.init(builder, "bmkDurationKr4y", "BMK_DURATION_KR_4Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 5Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_5Y
            = FieldFactory.init(builder, "bmkDurationKr5y", "BMK_DURATION_KR_5Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 7Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_7Y
            = FieldFactory.init(builder, "bmkDurationKr7y", "BMK_DURATION_KR_7Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 10Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_10Y
            = FieldFactory.init(builder, "bmkDurationKr10y", "BMK_DURATION_KR_10Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 15Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_15Y
            = FieldFactory.init(builder, "bmkDurationKr15y", "BMK_DURATION_KR_15Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 20Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_20Y
            = FieldFactory.init(builder, "bmkDurationKr20y", "BMK_DURATION_KR_20Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 25Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_25Y
            = FieldFactory.init(builder, "bmkDurationKr25y", "BMK_DURATION_KR_25Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 30Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_30Y
            = FieldFactory.init(builder, "bmkDurationKr30y", "BMK_DURATION_KR_30Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 40Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_40Y
            = FieldFactory.init(builder, "bmkDurationKr40y", "BMK_DURATION_KR_40Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 50Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_50Y
            = FieldFactory.init(builder, "bmkDurationKr50y", "BMK_DURATION_KR_50Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 1W curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_1W
            = FieldFactory.init(builder, "bmkCurveKr1w", "BMK_CURVE_KR_1W").asDouble(DoubleFormat.BP);
    
    /** Benchmark 1M curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_1M
            = FieldFactory.init(builder, "bmkCurveKr1m", "BMK_CURVE_KR_1M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 2M curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_2M
            = FieldFactory.init(builder, "bmkCurveKr2m", "BMK_CURVE_KR_2M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 3M curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_3M
            = FieldFactory.init(builder, "bmkCurveKr3m", "BMK_CURVE_KR_3M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 6M curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_6M
            = FieldFactory.init(builder, "bmkCurveKr6m", "BMK_CURVE_KR_6M").asDouble(DoubleFormat.BP);

    /** Benchmark 9M curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_9M
            = FieldFactory.init(builder, "bmkCurveKr9m", "BMK_CURVE_KR_9M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 1Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_1Y
            = FieldFactory.init(builder, "bmkCurveKr1y", "BMK_CURVE_KR_1Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 2Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_2Y
            = FieldFactory.init(builder, "bmkCurveKr2y", "BMK_CURVE_KR_2Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 3Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_3Y
            = FieldFactory.init(builder, "bmkCurveKr3y", "BMK_CURVE_KR_3Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 4Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_4Y
            = FieldFactory.init(builder, "bmkCurveKr4y", "BMK_CURVE_KR_4Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 5Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_5Y
            = FieldFactory.init(builder, "bmkCurveKr5y", "BMK_CURVE_KR_5Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 7Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_7Y
            = FieldFactory.init(builder, "bmkCurveKr7y", "BMK_CURVE_KR_7Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 10Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_10Y
            = FieldFactory.init(builder, "bmkCurveKr10y", "BMK_CURVE_KR_10Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 15Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_15Y
            = FieldFactory.init(builder, "bmkCurveKr15y", "BMK_CURVE_KR_15Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 20Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_20Y
            = FieldFactory.init(builder, "bmkCurveKr20y", "BMK_CURVE_KR_20Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 25Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_25Y
            = FieldFactory.init(builder, "bmkCurveKr25y", "BMK_CURVE_KR_25Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 30Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_30Y
            = FieldFactory.init(builder, "bmkCurveKr30y", "BMK_CURVE_KR_30Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 40Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_40Y
            = FieldFactory.init(builder, "bmkCurveKr40y", "BMK_CURVE_KR_40Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 50Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_50Y
            = FieldFactory.init(builder, "bmkCurveKr50y", "BMK_CURVE_KR_50Y").asDouble(DoubleFormat.BP);
    
    // Portfolio Effects
    
    /**
     *  bpContribution calculated from security return decomposition to be compared with effect population of portfolio 
     *  This value should coincide with the sum of portfolio contributions to total return. 
     */
    public static final DoubleField PTF_INSTR_DECOMP_CONTRIB
            = FieldFactory.init(builder, "ptfInstrDecompContrib", "PTF_INSTR_DECOMP_CONTRIB").asDouble(DoubleFormat.BP);
    
    /**
     * Total decomposition contribution is in PERCENT while PTF_INSTR_DECOMP_CONTRIB above is in
     * BP; both are chained with registerAbsContribPortfolio.
     */
    public static final DoubleField PTF_TOTAL_DECOMP_CONTRIB
            = FieldFactory.init(builder, "ptfTotalDecompContrib", "PTF_TOTAL_DECOMP_CONTRIB").asDouble(DoubleFormat.PERCENT);
    
    /** Portfolio government carry */
    public static final DoubleField PTF_GOV_CARRY
            = FieldFactory.init(builder, "ptfGovCarry", "PTF_GOV_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio credit carry */
    public static final DoubleField PTF_CREDIT_CARRY
            = FieldFactory.init(builder, "ptfCreditCarry", "PTF_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio credit carry originating from allocation */
    public static final DoubleField PTF_OVERALL_CREDIT_CARRY
            = FieldFactory.init(builder, "ptfOverallCreditCarry", "PTF_OVERALL_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio allocation effect on credit carry */
    public static final DoubleField PTF_ALLOCATION_CREDIT_CARRY
            = FieldFactory.init(builder, "ptfAllocationCreditCarry", "PTF_ALLOCATION_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio selection effect on credit carry */
    public static final DoubleField PTF_SELECTION_CREDIT_CARRY
            = FieldFactory.init(builder, "ptfSelectionCreditCarry", "PTF_SELECTION_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio swap carry */
    public static final DoubleField PTF_SWAP_CARRY
            = FieldFactory.init(builder, "ptfSwapCarry", "PTF_SWAP_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio swap carry originating from allocation */
    public static final DoubleField PTF_OVERALL_SWAP_CARRY
            = FieldFactory.init(builder, "ptfOverallSwapCarry", "PTF_OVERALL_SWAP_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio allocation effect on swap carry */
    public static final DoubleField PTF_ALLOCATION_SWAP_CARRY
            = FieldFactory.init(builder, "ptfAllocationSwapCarry", "PTF_ALLOCATION_SWAP_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio selection effect on swap carry */
    public static final DoubleField PTF_SELECTION_SWAP_CARRY
            = FieldFactory.init(builder, "ptfSelectionSwapCarry", "PTF_SELECTION_SWAP_CARRY").asDouble(DoubleFormat.BP);
    
    /** Market duration effect PTF */
    public static final DoubleField PTF_DURATION_EFFECT
            = FieldFactory.init(builder, "ptfDurationEffect", "PTF_DURATION_EFFECT").asDouble(DoubleFormat.BP);
    
    /** 
     * Portfolio contribution originating from benchmark duration, but corrected 
     * for the allocation effect on portfolio duration 
     */
    public static final DoubleField PTF_MARKET_DURATION_EFFECT
            = FieldFactory.init(builder, "ptfMarketDurationEffect", "PTF_MARKET_DURATION_EFFECT").asDouble(DoubleFormat.BP);
    
    /** Market curve effect PTF */
    public static final DoubleField PTF_CURVE_EFFECT
            = FieldFactory.init(builder, "ptfCurveEffect", "PTF_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    
    /** Bond convexity contribution to total return */
    public static final DoubleField PTF_CONVEXITY
            = FieldFactory.init(builder, "ptfConvexity", "PTF_CONVEXITY").asDouble(DoubleFormat.BP);
    
    /** Change in government yield with time. Contribution to total return in bp. */
    public static final DoubleField PTF_TREASURY_ROLLDOWN
            = FieldFactory.init(builder, "ptfTreasuryRolldown", "PTF_TREASURY_ROLLDOWN").asDouble(DoubleFormat.BP);
    
    /** Contribution of expected ccy return (R_EXP_CCY) to country return */
    public static final DoubleField PTF_EXP_COUNTRY_RETURN
            = FieldFactory.init(builder, "ptfExpCountryReturn", "PTF_EXP_COUNTRY_RETURN").asDouble(DoubleFormat.BP);
    
    /** Contribution of emerging markets idiosyncratic return to country return */
    public static final DoubleField PTF_EMD_IDIOSYNC_RETURN
            = FieldFactory.init(builder, "ptfEmdIdiosyncReturn", "PTF_EMD_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP);

    /** Contribution of swap spread roll to portfolio duration */
    public static final DoubleField PTF_SWAP_SPREAD_ROLLDOWN
            = FieldFactory.init(builder, "ptfSwapSpreadRolldown", "PTF_SWAP_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP);
    
    /** Contribution of swap spread change to portfolio duration */
    public static final DoubleField PTF_SWAP_SPREAD_CHANGE
            = FieldFactory.init(builder, "ptfSwapSpreadChange", "PTF_SWAP_SPREAD_CHANGE").asDouble(DoubleFormat.BP);
    
    /** Contribution of swap spread roll to portfolio total duration */
    public static final DoubleField PTF_SPREAD_ROLLDOWN
            = FieldFactory.init(builder, "ptfSpreadRolldown", "PTF_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP);        
    
    /** Contribution of industry spread changes to portfolio duration */
    public static final DoubleField PTF_OVERALL_SPREAD_CHANGE
            = FieldFactory.init(builder, "ptfOverallSpreadChange", "PTF_OVERALL_SPREAD_CHANGE").asDouble(DoubleFormat.BP);

    /** Contribution of sector-quality returns to overall spread contribution */
    public static final DoubleField PTF_SECT_QUAL_RETURN
            = FieldFactory.init(builder, "ptfSectQualReturn", "PTF_SECT_QUAL_RETURN").asDouble(DoubleFormat.BP);
    
    /** Contribution of idiosyncratic returns to overall spread contribution (issue name)*/
    public static final DoubleField PTF_IDIOSYNC_RETURN
            = FieldFactory.init(builder, "ptfIdiosyncReturn", "PTF_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP);
    
    /** Prepayment risk at e.g. -25 bp rate shift scenario or refinancing rate changes */
    public static final DoubleField PTF_PREPAYMENT_RISK
            = FieldFactory.init(builder, "ptfPrepaymentRisk", "PTF_PREPAYMENT_RISK").asDouble(DoubleFormat.BP);
    
    /** Change of average spread of MBS cohorts */
    public static final DoubleField PTF_MBS_SPREAD
            = FieldFactory.init(builder, "ptfMbsSpread", "PTF_MBS_SPREAD").asDouble(DoubleFormat.BP);
    
    /** Change in implied volatilities observed with cap/floor/options/swaptions */
    public static final DoubleField PTF_VOLATILITY
            = FieldFactory.init(builder, "ptfVolatility", "PTF_VOLATILITY").asDouble(DoubleFormat.BP);
    
    /** Contribution of time roll to inflation-linked returns */
    public static final DoubleField PTF_INFLATION_CARRY
            = FieldFactory.init(builder, "ptfInflationCarry", "PTF_INFLATION_CARRY").asDouble(DoubleFormat.BP);
    
    /** Contribution of expected inflation changes to inflation-linked returns */
    public static final DoubleField PTF_EXP_INFLATION_CHANGE
            = FieldFactory.init(builder, "ptfExpInflationChange", "PTF_EXP_INFLATION_CHANGE").asDouble(DoubleFormat.BP);
    
    /** Contribution of paydowns of abs securities to portfolio total return */
    public static final DoubleField PTF_PAYDOWN_CONTRIB
            = FieldFactory.init(builder, "ptfPaydownReturn", "PTF_PAYDOWN_RETURN").asDouble(DoubleFormat.BP);
    
    /** 
     * The residual TR between PTF_BP_CONTRIBUTION and the re-aggregated 
     * residuals of all other contributions.
     */
    public static final DoubleField PTF_MODEL_RESIDUAL
            = FieldFactory.init(builder, "ptfModelResidual", "PTF_MODEL_RESIDUAL").asDouble(DoubleFormat.BP);
    
    /** Units = 10e6*bp; Absolute contribution */
    public static final DoubleField PTF_SPOT_CCY_RETURN
            = FieldFactory.init(builder, "ptfSpotCcyReturn", "PTF_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
    
    /** Units = 10e6*bp; Absolute contribution of effect / relative weights */
    public static final DoubleField PTF_OVERALL_SPOT_CCY_RETURN
            = FieldFactory.init(builder, "ptfOverallSpotCcyReturn", "PTF_OVERALL_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
    	

    /**
     * These fields are declared without initializers and assigned in the static block that
     * follows; Java requires each to be assigned exactly once there. The block runs at its textual
     * position, after PTF_OVERALL_SPOT_CCY_RETURN and before PTF_END_SECTOR_SPREAD. Its
     * assignments follow the order of these declarations, so fields reach the builder in the order
     * they appear.
     */
    public static final DoubleField PTF_ALLOCATION_SPOT_CCY_RETURN;
    public static final DoubleField PTF_COST_OF_CARRY;
    public static final DoubleField PTF_OVERALL_COST_OF_CARRY;
    public static final DoubleField PTF_ALLOCATION_COST_OF_CARRY;
    public static final DoubleField PTF_FX_HEDGE_ASSET;
    public static final DoubleField PTF_OVERALL_FX_HEDGE_ASSET;
    public static final DoubleField PTF_ALLOCATION_FX_HEDGE_ASSET;
    public static final DoubleField PTF_CROSS_EFFECT;
    /**
     * Portfolio duration tenors; with the curve tenors below they complete the PTF_ side of the
     * nineteen-tenor pattern and form the sub-effect lists of PTF_DURATION_EFFECT and
     * PTF_CURVE_EFFECT.
     */
    public static final DoubleField PTF_DURATION_KR_1W;
    public static final DoubleField PTF_DURATION_KR_1M;
    public static final DoubleField PTF_DURATION_KR_2M;
    public static final DoubleField PTF_DURATION_KR_3M;
    public static final DoubleField PTF_DURATION_KR_6M;
    public static final DoubleField PTF_DURATION_KR_9M;
    public static final DoubleField PTF_DURATION_KR_1Y;
    public static final DoubleField PTF_DURATION_KR_2Y;
    public static final DoubleField PTF_DURATION_KR_3Y;
    public static final DoubleField PTF_DURATION_KR_4Y;
    public static final DoubleField PTF_DURATION_KR_5Y;
    public static final DoubleField PTF_DURATION_KR_7Y;
    public static final DoubleField PTF_DURATION_KR_10Y;
    public static final DoubleField PTF_DURATION_KR_15Y;
    public static final DoubleField PTF_DURATION_KR_20Y;
    public static final DoubleField PTF_DURATION_KR_25Y;
    public static final DoubleField PTF_DURATION_KR_30Y;
    public static final DoubleField PTF_DURATION_KR_40Y;
    public static final DoubleField PTF_DURATION_KR_50Y;
    public static final DoubleField PTF_CURVE_KR_1W;
    public static final DoubleField PTF_CURVE_KR_1M;
    public static final DoubleField PTF_CURVE_KR_2M;
    public static final DoubleField PTF_CURVE_KR_3M;
    public static final DoubleField PTF_CURVE_KR_6M;
    public static final DoubleField PTF_CURVE_KR_9M;
    public static final DoubleField PTF_CURVE_KR_1Y;
    public static final DoubleField PTF_CURVE_KR_2Y;
    public static final DoubleField PTF_CURVE_KR_3Y;
    public static final DoubleField PTF_CURVE_KR_4Y;
    public static final DoubleField PTF_CURVE_KR_5Y;
    public static final DoubleField PTF_CURVE_KR_7Y;
    public static final DoubleField PTF_CURVE_KR_10Y;
    public static final DoubleField PTF_CURVE_KR_15Y;
    public static final DoubleField PTF_CURVE_KR_20Y;
    public static final DoubleField PTF_CURVE_KR_25Y;
    public static final DoubleField PTF_CURVE_KR_30Y;
    public static final DoubleField PTF_CURVE_KR_40Y;
    public static final DoubleField PTF_CURVE_KR_50Y;
    /**
     * Begin and end OAD, OASD, OAC and LOAC indicators for the ABS_, PTF_ and BMK_ sides are
     * created with asDouble() and no DoubleFormat, unlike the BP and PERCENT fields around them.
     */
    public static final DoubleField ABS_BEGIN_OAD;
    public static final DoubleField ABS_END_OAD;
    public static final DoubleField ABS_BEGIN_OASD;
    public static final DoubleField ABS_END_OASD;
    public static final DoubleField ABS_BEGIN_OAC;
    public static final DoubleField ABS_END_OAC;
    public static final DoubleField ABS_BEGIN_LOAC;
    public static final DoubleField ABS_END_LOAC;
    public static final DoubleField PTF_BEGIN_OAD;
    public static final DoubleField PTF_END_OAD;
    public static final DoubleField PTF_BEGIN_OASD;
    public static final DoubleField PTF_END_OASD;
    public static final DoubleField PTF_BEGIN_OAC;
    public static final DoubleField PTF_END_OAC;
    public static final DoubleField PTF_BEGIN_LOAC;
    public static final DoubleField PTF_END_LOAC;
    public static final DoubleField BMK_BEGIN_OAD;
    public static final DoubleField BMK_END_OAD;
    public static final DoubleField BMK_BEGIN_OASD;
    public static final DoubleField BMK_END_OASD;
    public static final DoubleField BMK_BEGIN_OAC;
    public static final DoubleField BMK_END_OAC;
    public static final DoubleField BMK_BEGIN_LOAC;
    public static final DoubleField BMK_END_LOAC;
    /**
     * PTF_SHIFT and BMK_SHIFT are chained with registerSum and weighted by PTF_WEIGHT and
     * BMK_WEIGHT in initIndicators.
     */
    public static final DoubleField PTF_SHIFT;
    /**
     * Yield-to-worst indicators are PERCENT, while OAS, LOAS and sector spread indicators are BP.
     * Begin values go through registerCopyFirstFound and end values through registerCopyLastFound,
     * and each one is paired with its begin or end weights by registerForIndicator.
     */
    public static final DoubleField ABS_BEGIN_YIELD_TO_WORST;
    public static final DoubleField PTF_BEGIN_YIELD_TO_WORST;
    public static final DoubleField ABS_END_YIELD_TO_WORST;
    public static final DoubleField PTF_END_YIELD_TO_WORST;
    public static final DoubleField ABS_BEGIN_OAS;
    public static final DoubleField PTF_BEGIN_OAS;
    public static final DoubleField ABS_END_OAS;
    public static final DoubleField PTF_END_OAS;
    public static final DoubleField ABS_BEGIN_LOAS;
    public static final DoubleField PTF_BEGIN_LOAS;
    public static final DoubleField ABS_END_LOAS;
    public static final DoubleField PTF_END_LOAS;
    public static final DoubleField ABS_BEGIN_SECTOR_SPREAD;
    public static final DoubleField PTF_BEGIN_SECTOR_SPREAD;
    public static final DoubleField ABS_END_SECTOR_SPREAD;

    static {
        // Assignments run in the same order as the declarations above; each call adds its field to
        // builder at this point of class initialization.
        PTF_ALLOCATION_SPOT_CCY_RETURN = FieldFactory.init(builder, "ptfAllocationSpotCcyReturn", "PTF_ALLOCATION_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
        PTF_COST_OF_CARRY = FieldFactory.init(builder, "ptfCostOfCarry", "PTF_COST_OF_CARRY").asDouble(DoubleFormat.BP);
        PTF_OVERALL_COST_OF_CARRY = FieldFactory.init(builder, "ptfOverallCostOfCarry", "PTF_OVERALL_COST_OF_CARRY").asDouble(DoubleFormat.BP);
        PTF_ALLOCATION_COST_OF_CARRY = FieldFactory.init(builder, "ptfAllocationCostOfCarry", "PTF_ALLOCATION_COST_OF_CARRY").asDouble(DoubleFormat.BP);
        PTF_FX_HEDGE_ASSET = FieldFactory.init(builder, "ptfFxHedgeAsset", "PTF_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
        PTF_OVERALL_FX_HEDGE_ASSET = FieldFactory.init(builder, "ptfOverallFxHedgeAsset", "PTF_OVERALL_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
        PTF_ALLOCATION_FX_HEDGE_ASSET = FieldFactory.init(builder, "ptfAllocationFxHedgeAsset", "PTF_ALLOCATION_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
        PTF_CROSS_EFFECT = FieldFactory.init(builder, "ptfCrossEffect", "PTF_CROSS_EFFECT").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_1W = FieldFactory.init(builder, "ptfDurationKr1w", "PTF_DURATION_KR_1W").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_1M = FieldFactory.init(builder, "ptfDurationKr1m", "PTF_DURATION_KR_1M").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_2M = FieldFactory.init(builder, "ptfDurationKr2m", "PTF_DURATION_KR_2M").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_3M = FieldFactory.init(builder, "ptfDurationKr3m", "PTF_DURATION_KR_3M").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_6M = FieldFactory.init(builder, "ptfDurationKr6m", "PTF_DURATION_KR_6M").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_9M = FieldFactory.init(builder, "ptfDurationKr9m", "PTF_DURATION_KR_9M").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_1Y = FieldFactory.init(builder, "ptfDurationKr1y", "PTF_DURATION_KR_1Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_2Y = FieldFactory.init(builder, "ptfDurationKr2y", "PTF_DURATION_KR_2Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_3Y = FieldFactory.init(builder, "ptfDurationKr3y", "PTF_DURATION_KR_3Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_4Y = FieldFactory.init(builder, "ptfDurationKr4y", "PTF_DURATION_KR_4Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_5Y = FieldFactory.init(builder, "ptfDurationKr5y", "PTF_DURATION_KR_5Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_7Y = FieldFactory.init(builder, "ptfDurationKr7y", "PTF_DURATION_KR_7Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_10Y = FieldFactory.init(builder, "ptfDurationKr10y", "PTF_DURATION_KR_10Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_15Y = FieldFactory.init(builder, "ptfDurationKr15y", "PTF_DURATION_KR_15Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_20Y = FieldFactory.init(builder, "ptfDurationKr20y", "PTF_DURATION_KR_20Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_25Y = FieldFactory.init(builder, "ptfDurationKr25y", "PTF_DURATION_KR_25Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_30Y = FieldFactory.init(builder, "ptfDurationKr30y", "PTF_DURATION_KR_30Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_40Y = FieldFactory.init(builder, "ptfDurationKr40y", "PTF_DURATION_KR_40Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_50Y = FieldFactory.init(builder, "ptfDurationKr50y", "PTF_DURATION_KR_50Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_1W = FieldFactory.init(builder, "ptfCurveKr1w", "PTF_CURVE_KR_1W").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_1M = FieldFactory.init(builder, "ptfCurveKr1m", "PTF_CURVE_KR_1M").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_2M = FieldFactory.init(builder, "ptfCurveKr2m", "PTF_CURVE_KR_2M").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_3M = FieldFactory.init(builder, "ptfCurveKr3m", "PTF_CURVE_KR_3M").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_6M = FieldFactory.init(builder, "ptfCurveKr6m", "PTF_CURVE_KR_6M").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_9M = FieldFactory.init(builder, "ptfCurveKr9m", "PTF_CURVE_KR_9M").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_1Y = FieldFactory.init(builder, "ptfCurveKr1y", "PTF_CURVE_KR_1Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_2Y = FieldFactory.init(builder, "ptfCurveKr2y", "PTF_CURVE_KR_2Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_3Y = FieldFactory.init(builder, "ptfCurveKr3y", "PTF_CURVE_KR_3Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_4Y = FieldFactory.init(builder, "ptfCurveKr4y", "PTF_CURVE_KR_4Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_5Y = FieldFactory.init(builder, "ptfCurveKr5y", "PTF_CURVE_KR_5Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_7Y = FieldFactory.init(builder, "ptfCurveKr7y", "PTF_CURVE_KR_7Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_10Y = FieldFactory.init(builder, "ptfCurveKr10y", "PTF_CURVE_KR_10Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_15Y = FieldFactory.init(builder, "ptfCurveKr15y", "PTF_CURVE_KR_15Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_20Y = FieldFactory.init(builder, "ptfCurveKr20y", "PTF_CURVE_KR_20Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_25Y = FieldFactory.init(builder, "ptfCurveKr25y", "PTF_CURVE_KR_25Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_30Y = FieldFactory.init(builder, "ptfCurveKr30y", "PTF_CURVE_KR_30Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_40Y = FieldFactory.init(builder, "ptfCurveKr40y", "PTF_CURVE_KR_40Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_50Y = FieldFactory.init(builder, "ptfCurveKr50y", "PTF_CURVE_KR_50Y").asDouble(DoubleFormat.BP);
        // asDouble() without a format argument, as for every OAD, OASD, OAC and LOAC indicator
        // assigned in this block.
        ABS_BEGIN_OAD = FieldFactory.init(builder, "absBeginOad", "ABS_BEGIN_OAD").asDouble();
        ABS_END_OAD = FieldFactory.init(builder, "absEndOad", "ABS_END_OAD").asDouble();
        ABS_BEGIN_OASD = FieldFactory.init(builder, "absBeginOasd", "ABS_BEGIN_OASD").asDouble();
        ABS_END_OASD = FieldFactory.init(builder, "absEndOasd", "ABS_END_OASD").asDouble();
        ABS_BEGIN_OAC = FieldFactory.init(builder, "absBeginOac", "ABS_BEGIN_OAC").asDouble();
        ABS_END_OAC = FieldFactory.init(builder, "absEndOac", "ABS_END_OAC").asDouble();
        ABS_BEGIN_LOAC = FieldFactory.init(builder, "absBeginLoac", "ABS_BEGIN_LOAC").asDouble();
        ABS_END_LOAC = FieldFactory.init(builder, "absEndLoac", "ABS_END_LOAC").asDouble();
        PTF_BEGIN_OAD = FieldFactory.init(builder, "ptfBeginOad", "PTF_BEGIN_OAD").asDouble();
        PTF_END_OAD = FieldFactory.init(builder, "ptfEndOad", "PTF_END_OAD").asDouble();
        PTF_BEGIN_OASD = FieldFactory.init(builder, "ptfBeginOasd", "PTF_BEGIN_OASD").asDouble();
        PTF_END_OASD = FieldFactory.init(builder, "ptfEndOasd", "PTF_END_OASD").asDouble();
        PTF_BEGIN_OAC = FieldFactory.init(builder, "ptfBeginOac", "PTF_BEGIN_OAC").asDouble();
        PTF_END_OAC = FieldFactory.init(builder, "ptfEndOac", "PTF_END_OAC").asDouble();
        PTF_BEGIN_LOAC = FieldFactory.init(builder, "ptfBeginLoac", "PTF_BEGIN_LOAC").asDouble();
        PTF_END_LOAC = FieldFactory.init(builder, "ptfEndLoac", "PTF_END_LOAC").asDouble();
        BMK_BEGIN_OAD = FieldFactory.init(builder, "bmkBeginOad", "BMK_BEGIN_OAD").asDouble();
        BMK_END_OAD = FieldFactory.init(builder, "bmkEndOad", "BMK_END_OAD").asDouble();
        BMK_BEGIN_OASD = FieldFactory.init(builder, "bmkBeginOasd", "BMK_BEGIN_OASD").asDouble();
        BMK_END_OASD = FieldFactory.init(builder, "bmkEndOasd", "BMK_END_OASD").asDouble();
        BMK_BEGIN_OAC = FieldFactory.init(builder, "bmkBeginOac", "BMK_BEGIN_OAC").asDouble();
        BMK_END_OAC = FieldFactory.init(builder, "bmkEndOac", "BMK_END_OAC").asDouble();
        BMK_BEGIN_LOAC = FieldFactory.init(builder, "bmkBeginLoac", "BMK_BEGIN_LOAC").asDouble();
        BMK_END_LOAC = FieldFactory.init(builder, "bmkEndLoac", "BMK_END_LOAC").asDouble();
        // PTF_SHIFT is assigned here, while its partner BMK_SHIFT is declared with an initializer
        // after this block.
        PTF_SHIFT = FieldFactory.init(builder, "ptfShift", "PTF_SHIFT").asDouble(DoubleFormat.BP);
        // Begin yield-to-worst values are copied with the copy-first-found rule and weighted with
        // the begin weights.
        ABS_BEGIN_YIELD_TO_WORST = FieldFactory.init(builder, "absBeginYieldToWorst", "ABS_BEGIN_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
        PTF_BEGIN_YIELD_TO_WORST = FieldFactory.init(builder, "ptfBeginYieldToWorst", "PTF_BEGIN_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
        ABS_END_YIELD_TO_WORST = FieldFactory.init(builder, "absEndYieldToWorst", "ABS_END_YIELD").asDouble(DoubleFormat.PERCENT);
        PTF_END_YIELD_TO_WORST = FieldFactory.init(builder, "ptfEndYieldToWorst", "PTF_END_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
        ABS_BEGIN_OAS = FieldFactory.init(builder, "absBeginOas", "ABS_BEGIN_OAS").asDouble(DoubleFormat.BP);
        PTF_BEGIN_OAS = FieldFactory.init(builder, "ptfBeginOas", "PTF_BEGIN_OAS").asDouble(DoubleFormat.BP);
        ABS_END_OAS = FieldFactory.init(builder, "absEndOas", "ABS_END_OAS").asDouble(DoubleFormat.BP);
        PTF_END_OAS = FieldFactory.init(builder, "ptfEndOas", "PTF_END_OAS").asDouble(DoubleFormat.BP);
        ABS_BEGIN_LOAS = FieldFactory.init(builder, "absBeginLoas", "ABS_BEGIN_LOAS").asDouble(DoubleFormat.BP);
        PTF_BEGIN_LOAS = FieldFactory.init(builder, "ptfBeginLoas", "PTF_BEGIN_LOAS").asDouble(DoubleFormat.BP);
        ABS_END_LOAS = FieldFactory.init(builder, "absEndLoas", "ABS_END_LOAS").asDouble(DoubleFormat.BP);
        PTF_END_LOAS = FieldFactory.init(builder, "ptfEndLoas", "PTF_END_LOAS").asDouble(DoubleFormat.BP);
        ABS_BEGIN_SECTOR_SPREAD = FieldFactory.init(builder, "absBeginSectorSpread", "ABS_BEGIN_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
        PTF_BEGIN_SECTOR_SPREAD = FieldFactory.init(builder, "ptfBeginSectorSpread", "PTF_BEGIN_SECTOR_SREAD").asDouble(DoubleFormat.BP);
        ABS_END_SECTOR_SPREAD = FieldFactory.init(builder, "absEndSectorSpread", "ABS_END_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    }

	/**
	 * The remaining fields are declared with ordinary initializers again; they run after the
	 * static block above, so they are added to builder after ABS_END_SECTOR_SPREAD.
	 */
	public static final DoubleField PTF_END_SECTOR_SPREAD = FieldFactory.init(builder, "ptfEndSectorSpread", "PTF_END_SECTOR_SREAD")
			.asDouble(DoubleFormat.BP);

	/**
	 * Benchmark shift, the second argument of registerSum alongside PTF_SHIFT.
	 */
	public static final DoubleField BMK_SHIFT = FieldFactory.init(builder, "bmkShift", "BMK_SHIFT")
			.asDouble(DoubleFormat.BP);

	/**
	 * Benchmark begin and end yield-to-worst complete the BMK_ side of the yield indicator triples
	 * used by registerForIndicator.
	 */
	public static final DoubleField BMK_BEGIN_YIELD_TO_WORST = FieldFactory.init(builder, "bmkBeginYieldToWorst", "BMK_BEGIN_YIELD_TO_WORST")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BMK_END_YIELD_TO_WORST = FieldFactory.init(builder, "bmkEndYieldToWorst", "BMK_END_YIELD_TO_WORST")
			.asDouble(DoubleFormat.PERCENT);

	/**
	 * Benchmark OAS, LOAS and sector spread indicators complete their ABS/BMK/PTF triples for the
	 * begin and end registerForIndicator calls.
	 */
	public static final DoubleField BMK_BEGIN_OAS = FieldFactory.init(builder, "bmkBeginOas", "BMK_BEGIN_OAS")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField BMK_END_OAS = FieldFactory.init(builder, "bmkEndOas", "BMK_END_OAS")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField BMK_BEGIN_LOAS = FieldFactory.init(builder, "bmkBeginLoas", "BMK_BEGIN_LOAS")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField BMK_END_LOAS = FieldFactory.init(builder, "bmkEndLoas", "BMK_END_LOAS")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField BMK_BEGIN_SECTOR_SPREAD = FieldFactory.init(builder, "bmkBeginSectorSpread", "BMK_BEGIN_SECTOR_SREAD")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField BMK_END_SECTOR_SPREAD = FieldFactory.init(builder, "bmkEndSectorSpread", "BMK_END_SECTOR_SREAD")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField OVERALL_SRPUSD = FieldFactory.init(builder, "overallSrpusd", "OVERALL_SRPUSD")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField SECTOR_SRPUSD = FieldFactory.init(builder, "sectorSrpusd", "SECTOR_SRPUSD")
			.asDouble(DoubleFormat.BP);

	/**
	 * Brinson allocation, selection, interaction, leverage and excess return are registered with
	 * registerAbsEffect. The Brinson portfolio and benchmark returns go to
	 * registerContribInstrument, and the Brinson weights to registerRepositoryAverage, so each
	 * Brinson field follows a chaining rule chosen by its kind.
	 */
	public static final DoubleField BRINSON_ALLOCATION = FieldFactory.init(builder, "brinsonAllocation", "BRINSON_ALLOCATION")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BRINSON_SELECTION = FieldFactory.init(builder, "brinsonSelection", "BRINSON_SELECTION")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BRINSON_INTERACTION = FieldFactory.init(builder, "brinsonInteraction", "BRINSON_INTERACTION")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BRINSON_LEVERAGE = FieldFactory.init(builder, "brinsonLeverage", "BRINSON_LEVERAGE")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BRINSON_EXCESS_RETURN = FieldFactory.init(builder, "brinsonExcessReturn", "BRINSON_EXCESS_RETURN")
			.asDouble(DoubleFormat.PERCENT);

	/**
	 * Brinson portfolio and benchmark returns are chained with registerContribInstrument, not with
	 * registerReturn like PTF_RETURN.
	 */
	public static final DoubleField BRINSON_PTF_RETURN = FieldFactory.init(builder, "brinsonPtfReturn", "BRINSON_PTF_RETURN")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BRINSON_BMK_RETURN = FieldFactory.init(builder, "brinsonBmkReturn", "BRINSON_BMK_RETURN")
			.asDouble(DoubleFormat.PERCENT);

	/**
	 * Brinson weights are averaged with the other weights through registerRepositoryAverage.
	 */
	public static final DoubleField BRINSON_PTF_WEIGHT = FieldFactory.init(builder, "brinsonPtfWeight", "BRINSON_PTF_WEIGHT")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BRINSON_BMK_WEIGHT = FieldFactory.init(builder, "brinsonBmkWeight", "BRINSON_BMK_WEIGHT")
			.asDouble(DoubleFormat.PERCENT);

	/**
	 * Difference fields start here. Each DIFF_ field is BP, each is named as the target of one
	 * ResultEffectUtils difference registration, and all of them are listed together in
	 * registerEffectDifference.
	 */
	public static final DoubleField DIFF_CONVEXITY = FieldFactory.init(builder, "diffConvexity", "DIFF_CONVEXITY")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_COST_OF_CARRY = FieldFactory.init(builder, "diffCostOfCarry", "DIFF_COST_OF_CARRY")
			.asDouble(DoubleFormat.BP);

	/**
	 * Cost-of-carry differences: the main, allocation and overall parts each take their ABS_, BMK_
	 * and PTF_ fields in registerForDifferenceWithAbs.
	 */
	public static final DoubleField DIFF_ALLOCATION_COST_OF_CARRY = FieldFactory.init(builder, "diffAllocationCostOfCarry",
			"DIFF_ALLOCATION_COST_OF_CARRY")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_CREDIT_CARRY = FieldFactory.init(builder, "diffCreditCarry", "DIFF_CREDIT_CARRY")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_ALLOCATION_CREDIT_CARRY = FieldFactory.init(builder, "diffAllocationCreditCarry",
			"DIFF_ALLOCATION_CREDIT_CARRY")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SELECTION_CREDIT_CARRY = FieldFactory.init(builder, "diffSelectionCreditCarry",
			"DIFF_SELECTION_CREDIT_CARRY")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_CROSS_EFFECT = FieldFactory.init(builder, "diffCrossEffect", "DIFF_CROSS_EFFECT")
			.asDouble(DoubleFormat.BP);

	/**
	 * Currency and local trading differences come only from portfolio fields; their registrations
	 * pass null as the benchmark.
	 */
	public static final DoubleField DIFF_CCY_TRADING_EFFECT = FieldFactory.init(builder, "diffCcyTradingEffect", "DIFF_CCY_TRADING_EFFECT")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_INSTR_DECOMP_CONTRIB = FieldFactory.init(builder, "diffInstrDecompContrib",
			"DIFF_INSTR_DECOMP_CONTRIB")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_EXP_COUNTRY_RETURN = FieldFactory.init(builder, "diffExpCountryReturn", "DIFF_EXP_COUNTRY_RETURN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_GOV_CARRY = FieldFactory.init(builder, "diffGovCarry", "DIFF_GOV_CARRY")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_FX_HEDGE_ASSET = FieldFactory.init(builder, "diffFxHedgeAsset", "DIFF_FX_HEDGE_ASSET")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_ALLOCATION_FX_HEDGE_ASSET = FieldFactory.init(builder, "diffAllocationFxHedgeAsset",
			"DIFF_ALLOCATION_FX_HEDGE_ASSET")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_EMD_IDIOSYNC_RETURN = FieldFactory.init(builder, "diffEmdIdiosyncReturn", "DIFF_EMD_IDIOSYNC_RETURN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_INFLATION_CARRY = FieldFactory.init(builder, "diffInflationCarry", "DIFF_INFLATION_CARRY")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_EXP_INFLATION_CHANGE = FieldFactory.init(builder, "diffExpInflationChange",
			"DIFF_EXP_INFLATION_CHANGE")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_LOCAL_TRADING_EFFECT = FieldFactory.init(builder, "diffLocalTradingEffect",
			"DIFF_LOCAL_TRADING_EFFECT")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_MARKET_DURATION_EFFECT = FieldFactory.init(builder, "diffMarketDurationEffect",
			"DIFF_MARKET_DURATION_EFFECT")
					.asDouble(DoubleFormat.BP);

	/**
	 * Field string diffMBSSpread uses upper-case MBS, unlike the camel-case bmkMbsSpread and
	 * ptfMbsSpread.
	 */
	public static final DoubleField DIFF_MBS_SPREAD = FieldFactory.init(builder, "diffMBSSpread", "DIFF_MBS_SPREAD")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_MODEL_RESIDUAL = FieldFactory.init(builder, "diffModelResidual", "DIFF_MODEL_RESIDUAL")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_OVERALL_COST_OF_CARRY = FieldFactory.init(builder, "diffOverallCostOfCarry",
			"DIFF_OVERALL_COST_OF_CARRY")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_OVERALL_CREDIT_CARRY = FieldFactory.init(builder, "diffOverallCreditCarry",
			"DIFF_OVERALL_CREDIT_CARRY")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_DURATION_EFFECT = FieldFactory.init(builder, "diffDurationEffect", "DIFF_DURATION_EFFECT")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_OVERALL_FX_HEDGE_ASSET = FieldFactory.init(builder, "diffOverallFxHedgeAsset",
			"DIFF_OVERALL_FX_HEDGE_ASSET")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_OVERALL_SPOT_CCY_RETURN = FieldFactory.init(builder, "diffOverallSpotCcyReturn",
			"DIFF_OVERALL_SPOT_CCY_RETURN")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_OVERALL_SPREAD_CHANGE = FieldFactory.init(builder, "diffOverallSpreadChange",
			"DIFF_OVERALL_SPREAD_CHANGE")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_OVERALL_SWAP_CARRY = FieldFactory.init(builder, "diffOverallSwapCarry", "DIFF_OVERALL_SWAP_CARRY")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_PAYDOWN_RETURN = FieldFactory.init(builder, "diffPaydownReturn", "DIFF_PAYDOWN_RETURN")
			.asDouble(DoubleFormat.BP);

	/**
	 * DIFF_RETURN and DIFF_CONTRIB are the only targets of registerForDifferenceWithBmkPublished,
	 * which also receives the published benchmark value and BMK_PUBLISHED_WEIGHT.
	 */
	public static final DoubleField DIFF_RETURN = FieldFactory.init(builder, "diffReturn", "DIFF_RETURN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_PREPAYMENT_RISK = FieldFactory.init(builder, "diffPrepaymentRisk", "DIFF_PREPAYMENT_RISK")
			.asDouble(DoubleFormat.BP);

	/**
	 * Difference target whose only source is BMK_PUBLISHED_VALUATION_EFFECT; its registration
	 * passes null in the portfolio slot.
	 */
	public static final DoubleField DIFF_PUBLISHED_VALO_EFFECT = FieldFactory.init(builder, "diffPublishedValoEffect",
			"DIFF_PUBLISHED_VALO_EFFECT")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_CURVE_EFFECT = FieldFactory.init(builder, "diffCurveEffect", "DIFF_CURVE_EFFECT")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SPOT_CCY_RETURN = FieldFactory.init(builder, "diffSpotCcyReturn", "DIFF_SPOT_CCY_RETURN")
			.asDouble(DoubleFormat.BP);

	/**
	 * ALLOCATION is shortened to ALLOC here; this field is the difference target for the
	 * ALLOCATION_SPOT_CCY_RETURN triple of ABS_, BMK_ and PTF_ fields.
	 */
	public static final DoubleField DIFF_ALLOC_SPOT_CCY_RETURN = FieldFactory.init(builder, "diffAllocSpotCcyReturn",
			"DIFF_ALLOC_SPOT_CCY_RETURN")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SECT_QUAL_RETURN = FieldFactory.init(builder, "diffSectQualReturn", "DIFF_SECT_QUAL_RETURN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_IDIOSYNC_RETURN = FieldFactory.init(builder, "diffIdiosyncReturn", "DIFF_IDIOSYNC_RETURN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SPREAD_ROLLDOWN = FieldFactory.init(builder, "diffSpreadRolldown", "DIFF_SPREAD_ROLLDOWN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SWAP_CARRY = FieldFactory.init(builder, "diffSwapCarry", "DIFF_SWAP_CARRY")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_ALLOCATION_SWAP_CARRY = FieldFactory.init(builder, "diffAllocationSwapCarry",
			"DIFF_ALLOCATION_SWAP_CARRY")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SELECTION_SWAP_CARRY = FieldFactory.init(builder, "diffSelectionSwapCarry",
			"DIFF_SELECTION_SWAP_CARRY")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SWAP_SPREAD_CHANGE = FieldFactory.init(builder, "diffSwapSpreadChange",
			"DIFF_SWAP_SPREAD_CHANGE")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SWAP_SPREAD_ROLLDOWN = FieldFactory.init(builder, "diffSwapSpreadRolldown",
			"DIFF_SWAP_SPREAD_ROLLDOWN")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_TRADING_EFFECT = FieldFactory.init(builder, "diffTradingEffect", "DIFF_TRADING_EFFECT")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_TREASURY_ROLLDOWN = FieldFactory.init(builder, "diffTreasuryRolldown", "DIFF_TREASURY_ROLLDOWN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_VALUATION_EFFECT = FieldFactory.init(builder, "diffValuationEffect", "DIFF_VALUATION_EFFECT")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_VOLATILITY = FieldFactory.init(builder, "diffVolatility", "DIFF_VOLATILITY")
			.asDouble(DoubleFormat.BP);

	/**
	 * Difference target for the total decomposition contributions, registered with
	 * ABS_TOTAL_DECOMP_RETURN as its ABS_ source.
	 */
	public static final DoubleField DIFF_TOTAL_DECOMP_CONTRIB = FieldFactory.init(builder, "diffTotalDecompContrib",
			"DIFF_TOTAL_DECOMP_CONTRIB")
					.asDouble(DoubleFormat.BP);

	/**
	 * DIFF_CONTRIB comes from the published-benchmark registration, while DIFF_INCOME_CONTRIB and
	 * DIFF_CAPITAL_CONTRIB come from registerForDifferenceWithoutAbs with the BMK and PTF income
	 * or capital contributions.
	 */
	public static final DoubleField DIFF_CONTRIB = FieldFactory.init(builder, "diffContrib", "DIFF_CONTRIB")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_INCOME_CONTRIB = FieldFactory.init(builder, "diffIncomeContrib", "DIFF_INCOME_CONTRIB")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_CAPITAL_CONTRIB = FieldFactory.init(builder, "diffCapitalContrib", "DIFF_CAPITAL_CONTRIB")
			.asDouble(DoubleFormat.BP);

	/**
	 * Nullable override flag. The final static block marks it with BooleanUtils.FALSE_AS_NULL,
	 * chains it with registerLogicalOr, and gives it a stringifier that prints an empty string for
	 * a null value.
	 */
	public static final BooleanField IS_EFFECT_OVERRIDED =
			FieldFactory.init(builder, "isEffectOverrided", "IS_EFFECT_OVERRIDED")
					.setNullAllowed(true).asBoolean();

	/**
	 * Nullable soft link to TXtremCaseType, stored in column XTREM_CASE_ID.
	 */
	public static final LinkField XTREM_CASE =
			FieldFactory.init(builder, "xtremCase", "XTREM_CASE_ID").setNullAllowed(true)
					.asSoftLink(TXtremCaseType.INSTANCE);

	/**
	 * User link, nullable; returned by Result.getUserField and chained with registerCopyLastFound
	 * together with BENCH_ID.
	 */
	public static final LinkField USER_ID =
			FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true)
					.asLink(TechUserType.INSTANCE);

	/**
	 * Date-time rather than date, unlike the other date columns; registered with
	 * registerRunningDate and exposed through Result.getRunningDateField.
	 */
	public static final DateField RUNNING_DATE =
			FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

	/**
	 * Key under which registerSubEffectsFields stores each master effect's sub-effect list on the
	 * field, and from which getSubEffectsFields reads it back. It is declared before the final
	 * static block, so it already exists when that block calls registerSubEffectsFields; declared
	 * after the block it would still be null there.
	 */
	private static final KeyInfo<List<DoubleField>> SUB_EFFECTS_KEY = TypeKeyInfoGenerator.createKey();

/**
 * Object type of the key-rate effects results: its table, keys, indexes, foreign key,
 * additional data, and the chaining formulas, difference registrations and indicator
 * links that connect the portfolio, benchmark and absolute effect fields.
 */

	static {
		// ID becomes the type's key before createIndexFromPk runs on the next line, which derives
		// an index from the primary key.
		builder.addKey(ID);

		builder.createIndexFromPk();
		// IDX1 starts with portfolio, configuration and calculation date, then frequency, segment,
		// group and instrument.
		builder.createIndex("IDX1_ATTX_KR_EFFECTS").add(PORTF_ID).add(PORTF_CONFIG_ID).add(CALCUL_DATE).add(FREQUENCY_ID).add(UD_SEGMENT_ID)
			.add(USER_DEFINED_GROUP_ID).add(ATINS_ID);
		// IDX4 uses END_DATE in place of CALCUL_DATE, puts FREQUENCY_ID second and leaves out the
		// group.
		builder.createIndex("IDX4_ATTX_KR_EFFECTS").add(PORTF_ID).add(FREQUENCY_ID).add(PORTF_CONFIG_ID).add(END_DATE).add(UD_SEGMENT_ID).add(ATINS_ID);
		// IDX3 covers USER_DEFINED_GROUP_ID alone.
		builder.createIndex("IDX3_ATTX_KR_EFFECTS").add(USER_DEFINED_GROUP_ID);

		// USER_DEFINED_GROUP_ID is registered as the fallback link for UD_SEGMENT_ID, in that
		// argument order.
		FieldUtils.registerFallbackLink(UD_SEGMENT_ID, USER_DEFINED_GROUP_ID);
		// The foreign key is built inside a lambda handed to postInit, so ATTRInstrumentType.ID
		// and RELEASE_NUMBER are read only when the builder runs it, not during this class's
		// static initialization. It pairs ATINS_ID with the instrument id and ATINS_RELEASE_NUMBER
		// with the release number as one composite key.
		builder.postInit(() -> builder.createForeignKey("FK_ATTX_KR_EFFECTS_ATTR_INS")
			.add(ATINS_ID, ATTRInstrumentType.ID)
			.add(ATINS_RELEASE_NUMBER, ATTRInstrumentType.RELEASE_NUMBER));

		// Attaches the nested Result adapter under AttrResult.ID so code working through
		// AttrResult can find this type's id, link and date columns.
		INSTANCE.registerAdditionalData(AttrResult.ID, new Result());
		// Each Brinson data class is registered as a new instance of itself, keyed by that class's
		// own ID.
		INSTANCE.registerAdditionalData(FIABrinsonInputData.ID, new FIABrinsonInputData());
		INSTANCE.registerAdditionalData(FIABrinsonResultData.ID, new FIABrinsonResultData());

		// Sub-effect lists are registered only here, after every field has been assigned, since
		// the method reads the master and tenor fields directly.
		registerSubEffectsFields();

		// Weight fields chained with registerRepositoryAverage: BMK, published BMK and PTF weights
		// plus both Brinson weights.
		ChainingFormulaUtils.registerRepositoryAverage(BMK_WEIGHT, BMK_PUBLISHED_WEIGHT, PTF_WEIGHT, BRINSON_PTF_WEIGHT, BRINSON_BMK_WEIGHT);
		// Begin weights use registerAtBegin and end weights (next line) registerAtEnd, matching
		// how registerForIndicator pairs begin indicators with begin weights and end indicators
		// with end weights.
		ChainingFormulaUtils.registerAtBegin(BMK_BEGIN_WEIGHT, PTF_BEGIN_WEIGHT);
		ChainingFormulaUtils.registerAtEnd(BMK_END_WEIGHT, PTF_END_WEIGHT);
		// Return-type fields chained with registerReturn: the BMK, published BMK and PTF returns,
		// the two BH returns, the two ABS_ decomposition returns, ABS_CROSS_EFFECT and the three
		// local ABS_ returns.
		ChainingFormulaUtils.registerReturn(BMK_RETURN, BMK_PUBLISHED_RETURN, PTF_RETURN, PTF_BH_RETURN, PTF_LOCAL_BH_RETURN, ABS_INSTR_DECOMP_RETURN, ABS_TOTAL_DECOMP_RETURN, ABS_CROSS_EFFECT,
			ABS_PAYDOWN_RETURN_LOCAL, ABS_CAPITAL_LOCAL_RETURN, ABS_INCOME_LOCAL_RETURN);

		// Every benchmark contribution and effect, including the nineteen BMK duration and
		// nineteen BMK curve tenors, goes to registerAbsContribBenchmark. A new BMK_ effect field
		// left out of this list gets no chaining rule from this class.
		ChainingFormulaUtils.registerAbsContribBenchmark(
			BMK_CONTRIB, BMK_PUBLISHED_CONTRIB, BMK_VALUATION_EFFECT, BMK_PUBLISHED_VALUATION_EFFECT, BMK_INSTR_DECOMP_CONTRIB, BMK_TOTAL_DECOMP_CONTRIB,
			BMK_GOV_CARRY, BMK_CREDIT_CARRY, BMK_ALLOCATION_CREDIT_CARRY, BMK_SELECTION_CREDIT_CARRY, BMK_OVERALL_CREDIT_CARRY, BMK_SWAP_CARRY,
			BMK_ALLOCATION_SWAP_CARRY, BMK_SELECTION_SWAP_CARRY, BMK_OVERALL_SWAP_CARRY,
			BMK_DURATION_EFFECT, BMK_MARKET_DURATION_EFFECT, BMK_CURVE_EFFECT, BMK_CONVEXITY,
			BMK_TREASURY_ROLLDOWN,
			BMK_EXP_COUNTRY_RETURN, BMK_EMD_IDIOSYNC_RETURN,
			BMK_SWAP_SPREAD_ROLLDOWN, BMK_SWAP_SPREAD_CHANGE, BMK_SPREAD_ROLLDOWN, BMK_OVERALL_SPREAD_CHANGE, BMK_SECT_QUAL_RETURN, BMK_IDIOSYNC_RETURN,
			BMK_PREPAYMENT_RISK, BMK_MBS_SPREAD, BMK_VOLATILITY,
			BMK_INFLATION_CARRY, BMK_EXP_INFLATION_CHANGE,
			BMK_PAYDOWN_CONTRIB, BMK_MODEL_RESIDUAL,
			BMK_SPOT_CCY_RETURN, BMK_COST_OF_CARRY, BMK_FX_HEDGE_ASSET, BMK_CROSS_EFFECT,
			BMK_OVERALL_SPOT_CCY_RETURN, BMK_ALLOCATION_SPOT_CCY_RETURN,
			BMK_OVERALL_COST_OF_CARRY, BMK_ALLOCATION_COST_OF_CARRY,
			BMK_OVERALL_FX_HEDGE_ASSET, BMK_ALLOCATION_FX_HEDGE_ASSET,
			BMK_DURATION_KR_1W, BMK_DURATION_KR_1M, BMK_DURATION_KR_2M, BMK_DURATION_KR_3M, BMK_DURATION_KR_6M, BMK_DURATION_KR_9M, BMK_DURATION_KR_1Y,
			BMK_DURATION_KR_2Y, BMK_DURATION_KR_3Y, BMK_DURATION_KR_4Y, BMK_DURATION_KR_5Y, BMK_DURATION_KR_7Y, BMK_DURATION_KR_10Y, BMK_DURATION_KR_15Y,
			BMK_DURATION_KR_20Y, BMK_DURATION_KR_25Y, BMK_DURATION_KR_30Y, BMK_DURATION_KR_40Y, BMK_DURATION_KR_50Y,
			BMK_CURVE_KR_1W, BMK_CURVE_KR_1M, BMK_CURVE_KR_2M, BMK_CURVE_KR_3M, BMK_CURVE_KR_6M, BMK_CURVE_KR_9M, BMK_CURVE_KR_1Y, BMK_CURVE_KR_2Y,
			BMK_CURVE_KR_3Y, BMK_CURVE_KR_4Y, BMK_CURVE_KR_5Y, BMK_CURVE_KR_7Y, BMK_CURVE_KR_10Y, BMK_CURVE_KR_15Y, BMK_CURVE_KR_20Y, BMK_CURVE_KR_25Y,
			BMK_CURVE_KR_30Y, BMK_CURVE_KR_40Y, BMK_CURVE_KR_50Y,
			BMK_INCOME_CONTRIB, BMK_CAPITAL_CONTRIB);
		// Portfolio counterpart of the benchmark list, also holding the portfolio-only trading and
		// FIF residual fields. PTF_DURATION_KR_40Y sits after PTF_CURVE_KR_40Y instead of in the
		// duration run, so scan the whole list when checking tenor coverage.
		ChainingFormulaUtils.registerAbsContribPortfolio(
			PTF_CONTRIB, PTF_LOCAL_CONTRIB, PTF_VALUATION_EFFECT, PTF_TRADING_EFFECT, PTF_LOCAL_TRADING_EFFECT, PTF_CCY_TRADING_EFFECT, PTF_FIF_RESIDUAL, PTF_LOCAL_FIF_RESIDUAL, PTF_INSTR_DECOMP_CONTRIB,
			PTF_TOTAL_DECOMP_CONTRIB, PTF_GOV_CARRY, PTF_CREDIT_CARRY,
			PTF_ALLOCATION_CREDIT_CARRY, PTF_SELECTION_CREDIT_CARRY, PTF_OVERALL_CREDIT_CARRY, PTF_SWAP_CARRY, PTF_ALLOCATION_SWAP_CARRY,
			PTF_SELECTION_SWAP_CARRY, PTF_OVERALL_SWAP_CARRY, PTF_DURATION_EFFECT, PTF_MARKET_DURATION_EFFECT, PTF_CURVE_EFFECT, PTF_CONVEXITY,
			PTF_TREASURY_ROLLDOWN,
			PTF_EXP_COUNTRY_RETURN, PTF_EMD_IDIOSYNC_RETURN,
			PTF_SWAP_SPREAD_ROLLDOWN, PTF_SWAP_SPREAD_CHANGE, PTF_SPREAD_ROLLDOWN, PTF_OVERALL_SPREAD_CHANGE, PTF_SECT_QUAL_RETURN, PTF_IDIOSYNC_RETURN,
			PTF_PREPAYMENT_RISK, PTF_MBS_SPREAD, PTF_VOLATILITY,
			PTF_INFLATION_CARRY, PTF_EXP_INFLATION_CHANGE,
			PTF_PAYDOWN_CONTRIB, PTF_MODEL_RESIDUAL,
			PTF_SPOT_CCY_RETURN, PTF_COST_OF_CARRY, PTF_FX_HEDGE_ASSET, PTF_CROSS_EFFECT,
			PTF_OVERALL_SPOT_CCY_RETURN, PTF_ALLOCATION_SPOT_CCY_RETURN,
			PTF_OVERALL_COST_OF_CARRY, PTF_ALLOCATION_COST_OF_CARRY,
			PTF_OVERALL_FX_HEDGE_ASSET, PTF_ALLOCATION_FX_HEDGE_ASSET,
			PTF_DURATION_KR_1W, PTF_DURATION_KR_1M, PTF_DURATION_KR_2M, PTF_DURATION_KR_3M, PTF_DURATION_KR_6M, PTF_DURATION_KR_9M, PTF_DURATION_KR_1Y,
			PTF_DURATION_KR_2Y, PTF_DURATION_KR_3Y, PTF_DURATION_KR_4Y, PTF_DURATION_KR_5Y, PTF_DURATION_KR_7Y, PTF_DURATION_KR_10Y, PTF_DURATION_KR_15Y,
			PTF_DURATION_KR_20Y, PTF_DURATION_KR_25Y, PTF_DURATION_KR_30Y, PTF_DURATION_KR_50Y,
			PTF_CURVE_KR_1W, PTF_CURVE_KR_1M, PTF_CURVE_KR_2M, PTF_CURVE_KR_3M, PTF_CURVE_KR_6M, PTF_CURVE_KR_9M, PTF_CURVE_KR_1Y, PTF_CURVE_KR_2Y,
			PTF_CURVE_KR_3Y, PTF_CURVE_KR_4Y, PTF_CURVE_KR_5Y, PTF_CURVE_KR_7Y, PTF_CURVE_KR_10Y, PTF_CURVE_KR_15Y, PTF_CURVE_KR_20Y, PTF_CURVE_KR_25Y,
			PTF_CURVE_KR_30Y, PTF_CURVE_KR_40Y, PTF_DURATION_KR_40Y, PTF_CURVE_KR_50Y,
			PTF_INCOME_CONTRIB, PTF_CAPITAL_CONTRIB
		);

		// ABS_ effects and tenors, plus BRINSON_BMK_RETURN and BRINSON_PTF_RETURN, are chained
		// with registerContribInstrument.
		ChainingFormulaUtils.registerContribInstrument(
			ABS_PAYDOWN_RETURN_LOCAL,
			ABS_GOV_CARRY, ABS_CREDIT_CARRY, ABS_ALLOCATION_CREDIT_CARRY, ABS_SELECTION_CREDIT_CARRY, ABS_OVERALL_CREDIT_CARRY, ABS_SWAP_CARRY,
			ABS_ALLOCATION_SWAP_CARRY, ABS_SELECTION_SWAP_CARRY, ABS_OVERALL_SWAP_CARRY, ABS_DURATION_EFFECT, ABS_MARKET_DURATION_EFFECT, ABS_CURVE_EFFECT,
			ABS_CONVEXITY, ABS_TREASURY_ROLLDOWN, ABS_EXP_COUNTRY_RETURN, ABS_EMD_IDIOSYNC_RETURN, ABS_SWAP_SPREAD_ROLLDOWN, ABS_SWAP_SPREAD_CHANGE,
			ABS_SPREAD_ROLLDOWN, ABS_OVERALL_SPREAD_CHANGE, ABS_SECT_QUAL_RETURN, ABS_IDIOSYNC_RETURN, ABS_PREPAYMENT_RISK, ABS_MBS_SPREAD, ABS_VOLATILITY,
			ABS_INFLATION_CARRY, ABS_EXP_INFLATION_CHANGE,
			ABS_MODEL_RESIDUAL,
			ABS_SPOT_CCY_RETURN, ABS_COST_OF_CARRY, ABS_FX_HEDGE_ASSET,
			ABS_OVERALL_SPOT_CCY_RETURN, ABS_ALLOCATION_SPOT_CCY_RETURN,
			ABS_OVERALL_COST_OF_CARRY, ABS_ALLOCATION_COST_OF_CARRY,
			ABS_OVERALL_FX_HEDGE_ASSET, ABS_ALLOCATION_FX_HEDGE_ASSET,
			ABS_DURATION_KR_1W, ABS_DURATION_KR_1M, ABS_DURATION_KR_2M, ABS_DURATION_KR_3M, ABS_DURATION_KR_6M, ABS_DURATION_KR_9M, ABS_DURATION_KR_1Y,
			ABS_DURATION_KR_2Y, ABS_DURATION_KR_3Y, ABS_DURATION_KR_4Y, ABS_DURATION_KR_5Y, ABS_DURATION_KR_7Y, ABS_DURATION_KR_10Y, ABS_DURATION_KR_15Y,
			ABS_DURATION_KR_20Y, ABS_DURATION_KR_25Y, ABS_DURATION_KR_30Y, ABS_DURATION_KR_40Y, ABS_DURATION_KR_50Y,
			ABS_CURVE_KR_1W, ABS_CURVE_KR_1M, ABS_CURVE_KR_2M, ABS_CURVE_KR_3M, ABS_CURVE_KR_6M, ABS_CURVE_KR_9M, ABS_CURVE_KR_1Y, ABS_CURVE_KR_2Y,
			ABS_CURVE_KR_3Y, ABS_CURVE_KR_4Y, ABS_CURVE_KR_5Y, ABS_CURVE_KR_7Y, ABS_CURVE_KR_10Y, ABS_CURVE_KR_15Y, ABS_CURVE_KR_20Y, ABS_CURVE_KR_25Y,
			ABS_CURVE_KR_30Y, ABS_CURVE_KR_40Y, ABS_CURVE_KR_50Y,
			BRINSON_BMK_RETURN, BRINSON_PTF_RETURN
		);

		// REL_CURRENCY_ALLOC is given registerAbsEffect on its own here; the Brinson effects get
		// the same rule further down.
		ChainingFormulaUtils.registerAbsEffect(REL_CURRENCY_ALLOC);

		// PROXY_ID and CALCULATED_EFFECTS_ID are registered with registerSameOrNull.
		ChainingFormulaUtils.registerSameOrNull(PROXY_ID, CALCULATED_EFFECTS_ID);

		// End-of-period values chained with registerCopyLastFound: USER_ID and BENCH_ID, then the
		// end yield-to-worst, OAS, LOAS, sector spread, OAD, OASD, OAC and LOAC indicators for the
		// ABS_, BMK_ and PTF_ sides.
		ChainingFormulaUtils.registerCopyLastFound(
			USER_ID, BENCH_ID,
			ABS_END_YIELD_TO_WORST, BMK_END_YIELD_TO_WORST, PTF_END_YIELD_TO_WORST,
			ABS_END_OAS, BMK_END_OAS, PTF_END_OAS,
			ABS_END_LOAS, BMK_END_LOAS, PTF_END_LOAS,
			ABS_END_SECTOR_SPREAD, BMK_END_SECTOR_SPREAD, PTF_END_SECTOR_SPREAD,
			PTF_END_OAD, BMK_END_OAD, ABS_END_OAD,
			ABS_END_OASD, BMK_END_OASD, PTF_END_OASD,
			ABS_END_OAC, BMK_END_OAC, PTF_END_OAC,
			ABS_END_LOAC, BMK_END_LOAC, PTF_END_LOAC
		);
		// RUNNING_DATE has its own registerRunningDate rule.
		ChainingFormulaUtils.registerRunningDate(RUNNING_DATE);

		// Mirror of the copy-last list for begin-of-period values, with ATINS_RELEASE_NUMBER in
		// place of USER_ID and BENCH_ID.
		ChainingFormulaUtils.registerCopyFirstFound(
			ATINS_RELEASE_NUMBER,
			ABS_BEGIN_YIELD_TO_WORST, BMK_BEGIN_YIELD_TO_WORST, PTF_BEGIN_YIELD_TO_WORST,
			ABS_BEGIN_OAS, BMK_BEGIN_OAS, PTF_BEGIN_OAS,
			ABS_BEGIN_LOAS, BMK_BEGIN_LOAS, PTF_BEGIN_LOAS,
			ABS_BEGIN_SECTOR_SPREAD, BMK_BEGIN_SECTOR_SPREAD, PTF_BEGIN_SECTOR_SPREAD,
			ABS_BEGIN_OAD, BMK_BEGIN_OAD, PTF_BEGIN_OAD,
			ABS_BEGIN_OASD, BMK_BEGIN_OASD, PTF_BEGIN_OASD,
			ABS_BEGIN_OAC, BMK_BEGIN_OAC, PTF_BEGIN_OAC,
			ABS_BEGIN_LOAC, BMK_BEGIN_LOAC, PTF_BEGIN_LOAC
		);

		// Brinson attribution effects share registerAbsEffect with REL_CURRENCY_ALLOC.
		ChainingFormulaUtils.registerAbsEffect(BRINSON_EXCESS_RETURN, BRINSON_ALLOCATION, BRINSON_SELECTION, BRINSON_INTERACTION, BRINSON_LEVERAGE);

		// Every DIFF_ field declared in this class is listed here; the list order differs from the
		// declaration order, so compare by name when adding a difference field.
		ChainingFormulaUtils.registerEffectDifference(
			DIFF_TOTAL_DECOMP_CONTRIB, DIFF_CONTRIB, DIFF_CAPITAL_CONTRIB, DIFF_INCOME_CONTRIB,
			DIFF_CONVEXITY, DIFF_COST_OF_CARRY, DIFF_ALLOCATION_COST_OF_CARRY, DIFF_CREDIT_CARRY,
			DIFF_ALLOCATION_CREDIT_CARRY, DIFF_SELECTION_CREDIT_CARRY, DIFF_CROSS_EFFECT, DIFF_CCY_TRADING_EFFECT,
			DIFF_INSTR_DECOMP_CONTRIB, DIFF_EXP_COUNTRY_RETURN, DIFF_GOV_CARRY, DIFF_FX_HEDGE_ASSET,
			DIFF_ALLOCATION_FX_HEDGE_ASSET, DIFF_EMD_IDIOSYNC_RETURN, DIFF_INFLATION_CARRY, DIFF_EXP_INFLATION_CHANGE,
			DIFF_LOCAL_TRADING_EFFECT, DIFF_MARKET_DURATION_EFFECT, DIFF_MBS_SPREAD, DIFF_MODEL_RESIDUAL,
			DIFF_OVERALL_COST_OF_CARRY, DIFF_OVERALL_CREDIT_CARRY, DIFF_DURATION_EFFECT, DIFF_OVERALL_FX_HEDGE_ASSET,
			DIFF_OVERALL_SPOT_CCY_RETURN, DIFF_OVERALL_SPREAD_CHANGE, DIFF_OVERALL_SWAP_CARRY, DIFF_PAYDOWN_RETURN,
			DIFF_RETURN, DIFF_PREPAYMENT_RISK, DIFF_PUBLISHED_VALO_EFFECT, DIFF_CURVE_EFFECT, DIFF_SPOT_CCY_RETURN,
			DIFF_ALLOC_SPOT_CCY_RETURN, DIFF_SECT_QUAL_RETURN, DIFF_IDIOSYNC_RETURN, DIFF_SPREAD_ROLLDOWN,
			DIFF_SWAP_CARRY, DIFF_ALLOCATION_SWAP_CARRY, DIFF_SELECTION_SWAP_CARRY, DIFF_SWAP_SPREAD_CHANGE,
			DIFF_SWAP_SPREAD_ROLLDOWN, DIFF_TRADING_EFFECT, DIFF_TREASURY_ROLLDOWN,
			DIFF_VALUATION_EFFECT, DIFF_VOLATILITY
		);

		// The two shift fields are chained with registerSum.
		ChainingFormulaUtils.registerSum(PTF_SHIFT, BMK_SHIFT);

		// The override flag is marked with BooleanUtils.FALSE_AS_NULL set to true and then chained
		// with registerLogicalOr.
		IS_EFFECT_OVERRIDED.registerAdditionalData(BooleanUtils.FALSE_AS_NULL, true);
		ChainingFormulaUtils.registerLogicalOr(IS_EFFECT_OVERRIDED);
		// Custom stringifier for the override flag: a null value prints as an empty string, and
		// any other value uses the MoFieldStringifier formatting.
		FieldStringifiers.registerStringifier(IS_EFFECT_OVERRIDED, new MoFieldStringifier(IS_EFFECT_OVERRIDED) {

			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				// The null check happens before delegating, so super.toString never receives an
				// object whose flag is null.
				if (mo.get((Field) IS_EFFECT_OVERRIDED) == null) {
					return "";
				}
				// Non-null values, true or false, fall through to the base formatting.
				return super.toString(mo, moSet);
			}
		});

		// One ResultEffectUtils chain links the fields and is closed by complete(INSTANCE).
		// Argument order is fixed: WithAbs takes (abs, bmk, ptf, diff); WithoutAbs takes (bmk,
		// ptf, diff) and accepts null for a missing side; WithBmkPublished adds the published
		// value and BMK_PUBLISHED_WEIGHT; registerWithAbs takes (abs, bmk, ptf) for fields without
		// a DIFF_ target; registerForIndicator adds the BMK and PTF weights. Since every argument
		// is a DoubleField, a swapped pair still compiles and silently links the wrong fields.
		ResultEffectUtils.init()
			.registerForDifferenceWithAbs(ABS_INSTR_DECOMP_RETURN, BMK_INSTR_DECOMP_CONTRIB, PTF_INSTR_DECOMP_CONTRIB, DIFF_INSTR_DECOMP_CONTRIB)
			.registerForDifferenceWithAbs(ABS_TOTAL_DECOMP_RETURN, BMK_TOTAL_DECOMP_CONTRIB, PTF_TOTAL_DECOMP_CONTRIB, DIFF_TOTAL_DECOMP_CONTRIB)
			.registerForDifferenceWithAbs(ABS_GOV_CARRY, BMK_GOV_CARRY, PTF_GOV_CARRY, DIFF_GOV_CARRY)
			.registerForDifferenceWithAbs(ABS_CREDIT_CARRY, BMK_CREDIT_CARRY, PTF_CREDIT_CARRY, DIFF_CREDIT_CARRY)
			.registerForDifferenceWithAbs(ABS_SWAP_CARRY, BMK_SWAP_CARRY, PTF_SWAP_CARRY, DIFF_SWAP_CARRY)
			.registerForDifferenceWithAbs(ABS_MARKET_DURATION_EFFECT, BMK_MARKET_DURATION_EFFECT, PTF_MARKET_DURATION_EFFECT, DIFF_MARKET_DURATION_EFFECT)
			.registerForDifferenceWithAbs(ABS_DURATION_EFFECT, BMK_DURATION_EFFECT, PTF_DURATION_EFFECT, DIFF_DURATION_EFFECT)
			.registerForDifferenceWithAbs(ABS_CURVE_EFFECT, BMK_CURVE_EFFECT, PTF_CURVE_EFFECT, DIFF_CURVE_EFFECT)
			.registerForDifferenceWithAbs(ABS_CONVEXITY, BMK_CONVEXITY, PTF_CONVEXITY, DIFF_CONVEXITY)
			.registerForDifferenceWithAbs(ABS_TREASURY_ROLLDOWN, BMK_TREASURY_ROLLDOWN, PTF_TREASURY_ROLLDOWN, DIFF_TREASURY_ROLLDOWN)
			.registerForDifferenceWithAbs(ABS_EXP_COUNTRY_RETURN, BMK_EXP_COUNTRY_RETURN, PTF_EXP_COUNTRY_RETURN, DIFF_EXP_COUNTRY_RETURN)
			.registerForDifferenceWithAbs(ABS_EMD_IDIOSYNC_RETURN, BMK_EMD_IDIOSYNC_RETURN, PTF_EMD_IDIOSYNC_RETURN, DIFF_EMD_IDIOSYNC_RETURN)
			.registerForDifferenceWithAbs(ABS_SWAP_SPREAD_ROLLDOWN, BMK_SWAP_SPREAD_ROLLDOWN, PTF_SWAP_SPREAD_ROLLDOWN, DIFF_SWAP_SPREAD_ROLLDOWN)
			.registerForDifferenceWithAbs(ABS_SWAP_SPREAD_CHANGE, BMK_SWAP_SPREAD_CHANGE, PTF_SWAP_SPREAD_CHANGE, DIFF_SWAP_SPREAD_CHANGE)
			.registerForDifferenceWithAbs(ABS_SPREAD_ROLLDOWN, BMK_SPREAD_ROLLDOWN, PTF_SPREAD_ROLLDOWN, DIFF_SPREAD_ROLLDOWN)
			.registerForDifferenceWithAbs(ABS_OVERALL_SPREAD_CHANGE, BMK_OVERALL_SPREAD_CHANGE, PTF_OVERALL_SPREAD_CHANGE, DIFF_OVERALL_SPREAD_CHANGE)
			.registerForDifferenceWithAbs(ABS_SECT_QUAL_RETURN, BMK_SECT_QUAL_RETURN, PTF_SECT_QUAL_RETURN, DIFF_SECT_QUAL_RETURN)
			.registerForDifferenceWithAbs(ABS_IDIOSYNC_RETURN, BMK_IDIOSYNC_RETURN, PTF_IDIOSYNC_RETURN, DIFF_IDIOSYNC_RETURN)
			.registerForDifferenceWithAbs(ABS_PREPAYMENT_RISK, BMK_PREPAYMENT_RISK, PTF_PREPAYMENT_RISK, DIFF_PREPAYMENT_RISK)
			.registerForDifferenceWithAbs(ABS_MBS_SPREAD, BMK_MBS_SPREAD, PTF_MBS_SPREAD, DIFF_MBS_SPREAD)
			.registerForDifferenceWithAbs(ABS_VOLATILITY, BMK_VOLATILITY, PTF_VOLATILITY, DIFF_VOLATILITY)
			.registerForDifferenceWithAbs(ABS_INFLATION_CARRY, BMK_INFLATION_CARRY, PTF_INFLATION_CARRY, DIFF_INFLATION_CARRY)
			.registerForDifferenceWithAbs( ABS_EXP_INFLATION_CHANGE, BMK_EXP_INFLATION_CHANGE, PTF_EXP_INFLATION_CHANGE, DIFF_EXP_INFLATION_CHANGE)
			.registerForDifferenceWithAbs(ABS_MODEL_RESIDUAL, BMK_MODEL_RESIDUAL, PTF_MODEL_RESIDUAL, DIFF_MODEL_RESIDUAL)
			.registerForDifferenceWithAbs(ABS_SPOT_CCY_RETURN, BMK_SPOT_CCY_RETURN, PTF_SPOT_CCY_RETURN, DIFF_SPOT_CCY_RETURN)
			.registerForDifferenceWithAbs(ABS_OVERALL_SPOT_CCY_RETURN, BMK_OVERALL_SPOT_CCY_RETURN, PTF_OVERALL_SPOT_CCY_RETURN, DIFF_OVERALL_SPOT_CCY_RETURN)
			.registerForDifferenceWithAbs(ABS_ALLOCATION_SPOT_CCY_RETURN, BMK_ALLOCATION_SPOT_CCY_RETURN, PTF_ALLOCATION_SPOT_CCY_RETURN, DIFF_ALLOC_SPOT_CCY_RETURN)
			.registerForDifferenceWithAbs(ABS_COST_OF_CARRY, BMK_COST_OF_CARRY, PTF_COST_OF_CARRY, DIFF_COST_OF_CARRY)
			.registerForDifferenceWithAbs(ABS_OVERALL_COST_OF_CARRY, BMK_OVERALL_COST_OF_CARRY, PTF_OVERALL_COST_OF_CARRY, DIFF_OVERALL_COST_OF_CARRY)
			.registerForDifferenceWithAbs(ABS_ALLOCATION_COST_OF_CARRY, BMK_ALLOCATION_COST_OF_CARRY, PTF_ALLOCATION_COST_OF_CARRY, DIFF_ALLOCATION_COST_OF_CARRY)
			.registerForDifferenceWithAbs(ABS_FX_HEDGE_ASSET, BMK_FX_HEDGE_ASSET, PTF_FX_HEDGE_ASSET, DIFF_FX_HEDGE_ASSET)
			.registerForDifferenceWithAbs(ABS_OVERALL_FX_HEDGE_ASSET, BMK_OVERALL_FX_HEDGE_ASSET, PTF_OVERALL_FX_HEDGE_ASSET, DIFF_OVERALL_FX_HEDGE_ASSET)
			.registerForDifferenceWithAbs(ABS_ALLOCATION_FX_HEDGE_ASSET, BMK_ALLOCATION_FX_HEDGE_ASSET, PTF_ALLOCATION_FX_HEDGE_ASSET, DIFF_ALLOCATION_FX_HEDGE_ASSET)
			.registerForDifferenceWithAbs(ABS_CROSS_EFFECT, BMK_CROSS_EFFECT, PTF_CROSS_EFFECT, DIFF_CROSS_EFFECT)

			.registerForDifferenceWithoutAbs(BMK_CAPITAL_CONTRIB, PTF_CAPITAL_CONTRIB, DIFF_CAPITAL_CONTRIB)
			.registerForDifferenceWithoutAbs(BMK_INCOME_CONTRIB, PTF_INCOME_CONTRIB, DIFF_INCOME_CONTRIB)
			.registerForDifferenceWithoutAbs(BMK_ALLOCATION_CREDIT_CARRY, PTF_ALLOCATION_CREDIT_CARRY, DIFF_ALLOCATION_CREDIT_CARRY)
			.registerForDifferenceWithoutAbs(BMK_OVERALL_CREDIT_CARRY, PTF_OVERALL_CREDIT_CARRY, DIFF_OVERALL_CREDIT_CARRY)
			.registerForDifferenceWithoutAbs(BMK_SELECTION_CREDIT_CARRY, PTF_SELECTION_CREDIT_CARRY, DIFF_SELECTION_CREDIT_CARRY)
			.registerForDifferenceWithoutAbs(BMK_ALLOCATION_SWAP_CARRY, PTF_ALLOCATION_SWAP_CARRY, DIFF_ALLOCATION_SWAP_CARRY)
			.registerForDifferenceWithoutAbs(BMK_OVERALL_SWAP_CARRY, PTF_OVERALL_SWAP_CARRY, DIFF_OVERALL_SWAP_CARRY)
			.registerForDifferenceWithoutAbs(BMK_SELECTION_SWAP_CARRY, PTF_SELECTION_SWAP_CARRY, DIFF_SELECTION_SWAP_CARRY)
			.registerForDifferenceWithoutAbs(null, PTF_CCY_TRADING_EFFECT, DIFF_CCY_TRADING_EFFECT)
			.registerForDifferenceWithoutAbs(null, PTF_LOCAL_TRADING_EFFECT, DIFF_LOCAL_TRADING_EFFECT)
			.registerForDifferenceWithoutAbs(null, PTF_TRADING_EFFECT, DIFF_TRADING_EFFECT)
			.registerForDifferenceWithoutAbs(BMK_PAYDOWN_CONTRIB, PTF_PAYDOWN_CONTRIB, DIFF_PAYDOWN_RETURN)
			.registerForDifferenceWithoutAbs(BMK_PUBLISHED_VALUATION_EFFECT, null, DIFF_PUBLISHED_VALO_EFFECT)
			.registerForDifferenceWithoutAbs(BMK_VALUATION_EFFECT, PTF_VALUATION_EFFECT, DIFF_VALUATION_EFFECT)

			.registerForDifferenceWithBmkPublished(BMK_RETURN, PTF_RETURN, DIFF_RETURN, BMK_PUBLISHED_RETURN, BMK_PUBLISHED_WEIGHT)
			.registerForDifferenceWithBmkPublished(BMK_CONTRIB, PTF_CONTRIB, DIFF_CONTRIB, BMK_PUBLISHED_CONTRIB, BMK_PUBLISHED_WEIGHT)

			.registerWithAbs(ABS_DURATION_KR_1W, BMK_DURATION_KR_1W, PTF_DURATION_KR_1W)
			.registerWithAbs(ABS_DURATION_KR_1M, BMK_DURATION_KR_1M, PTF_DURATION_KR_1M)
			.registerWithAbs(ABS_DURATION_KR_2M, BMK_DURATION_KR_2M, PTF_DURATION_KR_2M)
			.registerWithAbs(ABS_DURATION_KR_3M, BMK_DURATION_KR_3M, PTF_DURATION_KR_3M)
			.registerWithAbs(ABS_DURATION_KR_6M, BMK_DURATION_KR_6M, PTF_DURATION_KR_6M)
			.registerWithAbs(ABS_DURATION_KR_9M, BMK_DURATION_KR_9M, PTF_DURATION_KR_9M)
			.registerWithAbs(ABS_DURATION_KR_1Y, BMK_DURATION_KR_1Y, PTF_DURATION_KR_1Y)
			.registerWithAbs(ABS_DURATION_KR_2Y, BMK_DURATION_KR_2Y, PTF_DURATION_KR_2Y)
			.registerWithAbs(ABS_DURATION_KR_3Y, BMK_DURATION_KR_3Y, PTF_DURATION_KR_3Y)
			.registerWithAbs(ABS_DURATION_KR_4Y, BMK_DURATION_KR_4Y, PTF_DURATION_KR_4Y)
			.registerWithAbs(ABS_DURATION_KR_5Y, BMK_DURATION_KR_5Y, PTF_DURATION_KR_5Y)
			.registerWithAbs(ABS_DURATION_KR_7Y, BMK_DURATION_KR_7Y, PTF_DURATION_KR_7Y)
			.registerWithAbs(ABS_DURATION_KR_10Y, BMK_DURATION_KR_10Y, PTF_DURATION_KR_10Y)
			.registerWithAbs(ABS_DURATION_KR_15Y, BMK_DURATION_KR_15Y, PTF_DURATION_KR_15Y)
			.registerWithAbs(ABS_DURATION_KR_20Y, BMK_DURATION_KR_20Y, PTF_DURATION_KR_20Y)
			.registerWithAbs(ABS_DURATION_KR_25Y, BMK_DURATION_KR_25Y, PTF_DURATION_KR_25Y)
			.registerWithAbs(ABS_DURATION_KR_30Y, BMK_DURATION_KR_30Y, PTF_DURATION_KR_30Y)
			.registerWithAbs(ABS_DURATION_KR_40Y, BMK_DURATION_KR_40Y, PTF_DURATION_KR_40Y)
			.registerWithAbs(ABS_DURATION_KR_50Y, BMK_DURATION_KR_50Y, PTF_DURATION_KR_50Y)
			.registerWithAbs(ABS_CURVE_KR_1W, BMK_CURVE_KR_1W, PTF_CURVE_KR_1W)
			.registerWithAbs(ABS_CURVE_KR_1M, BMK_CURVE_KR_1M, PTF_CURVE_KR_1M)
			.registerWithAbs(ABS_CURVE_KR_2M, BMK_CURVE_KR_2M, PTF_CURVE_KR_2M)
			.registerWithAbs(ABS_CURVE_KR_3M, BMK_CURVE_KR_3M, PTF_CURVE_KR_3M)
			.registerWithAbs(ABS_CURVE_KR_6M, BMK_CURVE_KR_6M, PTF_CURVE_KR_6M)
			.registerWithAbs(ABS_CURVE_KR_9M, BMK_CURVE_KR_9M, PTF_CURVE_KR_9M)
			.registerWithAbs(ABS_CURVE_KR_1Y, BMK_CURVE_KR_1Y, PTF_CURVE_KR_1Y)
			.registerWithAbs(ABS_CURVE_KR_2Y, BMK_CURVE_KR_2Y, PTF_CURVE_KR_2Y)
			.registerWithAbs(ABS_CURVE_KR_3Y, BMK_CURVE_KR_3Y, PTF_CURVE_KR_3Y)
			.registerWithAbs(ABS_CURVE_KR_4Y, BMK_CURVE_KR_4Y, PTF_CURVE_KR_4Y)
			.registerWithAbs(ABS_CURVE_KR_5Y, BMK_CURVE_KR_5Y, PTF_CURVE_KR_5Y)
			.registerWithAbs(ABS_CURVE_KR_7Y, BMK_CURVE_KR_7Y, PTF_CURVE_KR_7Y)
			.registerWithAbs(ABS_CURVE_KR_10Y, BMK_CURVE_KR_10Y, PTF_CURVE_KR_10Y)
			.registerWithAbs(ABS_CURVE_KR_15Y, BMK_CURVE_KR_15Y, PTF_CURVE_KR_15Y)
			.registerWithAbs(ABS_CURVE_KR_20Y, BMK_CURVE_KR_20Y, PTF_CURVE_KR_20Y)
			.registerWithAbs(ABS_CURVE_KR_25Y, BMK_CURVE_KR_25Y, PTF_CURVE_KR_25Y)
			.registerWithAbs(ABS_CURVE_KR_30Y, BMK_CURVE_KR_30Y, PTF_CURVE_KR_30Y)
			.registerWithAbs(ABS_CURVE_KR_40Y, BMK_CURVE_KR_40Y, PTF_CURVE_KR_40Y)
			.registerWithAbs(ABS_CURVE_KR_50Y, BMK_CURVE_KR_50Y, PTF_CURVE_KR_50Y)

			.registerWithAbs(ABS_CAPITAL_LOCAL_RETURN, BMK_CAPITAL_CONTRIB, PTF_CAPITAL_CONTRIB)
			.registerWithAbs(ABS_INCOME_LOCAL_RETURN, BMK_INCOME_CONTRIB, PTF_INCOME_CONTRIB)
			.registerWithAbs(ABS_PAYDOWN_RETURN_LOCAL, BMK_PAYDOWN_CONTRIB, PTF_PAYDOWN_CONTRIB)

				.registerForIndicator(ABS_BEGIN_OAD, BMK_BEGIN_OAD, PTF_BEGIN_OAD, BMK_BEGIN_WEIGHT,
				PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_OAD, BMK_END_OAD, PTF_END_OAD, BMK_END_WEIGHT, PTF_END_WEIGHT)

				.registerForIndicator(ABS_BEGIN_OASD, BMK_BEGIN_OASD, PTF_BEGIN_OASD, BMK_BEGIN_WEIGHT,
				PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_OASD, BMK_END_OASD, PTF_END_OASD, BMK_END_WEIGHT, PTF_END_WEIGHT)

				.registerForIndicator(ABS_BEGIN_OAC, BMK_BEGIN_OAC, PTF_BEGIN_OAC, BMK_BEGIN_WEIGHT,
				PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_OAC, BMK_END_OAC, PTF_END_OAC, BMK_END_WEIGHT, PTF_END_WEIGHT)

				.registerForIndicator(ABS_BEGIN_LOAC, BMK_BEGIN_LOAC, PTF_BEGIN_LOAC, BMK_BEGIN_WEIGHT,
				PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_LOAC, BMK_END_LOAC, PTF_END_LOAC, BMK_END_WEIGHT, PTF_END_WEIGHT)

				.registerForIndicator(ABS_BEGIN_YIELD_TO_WORST, BMK_BEGIN_YIELD_TO_WORST, PTF_BEGIN_YIELD_TO_WORST,
				BMK_BEGIN_WEIGHT, PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_YIELD_TO_WORST, BMK_END_YIELD_TO_WORST, PTF_END_YIELD_TO_WORST, BMK_END_WEIGHT,
				PTF_END_WEIGHT)

				.registerForIndicator(ABS_BEGIN_OAS, BMK_BEGIN_OAS, PTF_BEGIN_OAS, BMK_BEGIN_WEIGHT, PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_OAS, BMK_END_OAS, PTF_END_OAS, BMK_END_WEIGHT, PTF_END_WEIGHT)

				.registerForIndicator(ABS_BEGIN_LOAS, BMK_BEGIN_LOAS, PTF_BEGIN_LOAS, BMK_BEGIN_WEIGHT,
				PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_LOAS, BMK_END_LOAS, PTF_END_LOAS, BMK_END_WEIGHT, PTF_END_WEIGHT)

				.registerForIndicator(ABS_BEGIN_SECTOR_SPREAD, BMK_BEGIN_SECTOR_SPREAD, PTF_BEGIN_SECTOR_SPREAD,
				BMK_BEGIN_WEIGHT, PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_SECTOR_SPREAD, BMK_END_SECTOR_SPREAD, PTF_END_SECTOR_SPREAD, BMK_END_WEIGHT,
				PTF_END_WEIGHT)

				.complete(INSTANCE);

		// Second chain for indicator weights: each register call pairs a value field with a weight
		// field (PTF_SHIFT with PTF_WEIGHT, BMK_SHIFT with BMK_WEIGHT, the three local ABS_
		// returns with BMK_WEIGHT), and complete(INSTANCE) closes it.
		ResultEffectUtils.initIndicators()
			.register(PTF_SHIFT, PTF_WEIGHT)
			.register(BMK_SHIFT, BMK_WEIGHT)
			.register(ABS_CAPITAL_LOCAL_RETURN, BMK_WEIGHT)
			.register(ABS_INCOME_LOCAL_RETURN, BMK_WEIGHT)
			.register(ABS_PAYDOWN_RETURN_LOCAL, BMK_WEIGHT)
			.complete(INSTANCE);

		// Weight pairs for LinkPortfolioBenchmark, portfolio field first: average, begin and end
		// weights.
		LinkPortfolioBenchmark.register(PTF_WEIGHT, BMK_WEIGHT);
		LinkPortfolioBenchmark.register(PTF_BEGIN_WEIGHT, BMK_BEGIN_WEIGHT);
		LinkPortfolioBenchmark.register(PTF_END_WEIGHT, BMK_END_WEIGHT);

		// Return and contribution pairs, in the same portfolio-then-benchmark order.
		LinkPortfolioBenchmark.register(PTF_RETURN, BMK_RETURN);
		LinkPortfolioBenchmark.register(PTF_CONTRIB, BMK_CONTRIB);

	}

	
	
	/**
	 * Stores under SUB_EFFECTS_KEY the ordered sub-effect list of five master effects (duration,
	 * curve, cost of carry, FX hedge asset, spot currency return) for the ABS_, PTF_ and BMK_
	 * sides, fifteen registrations in all. Duration and curve lists hold nineteen tenor fields
	 * each, from 1W to 50Y; the other lists hold an overall and an allocation field. Arrays.asList
	 * makes every list fixed-size. The method is private and called once, from the final static
	 * block.
	 */
	private static void registerSubEffectsFields() {
		
		// ABSOLUTE
		
		ABS_DURATION_EFFECT.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(ABS_DURATION_KR_1W,
				ABS_DURATION_KR_1M,
				ABS_DURATION_KR_2M,
				ABS_DURATION_KR_3M,
				ABS_DURATION_KR_6M,
				ABS_DURATION_KR_9M,
				ABS_DURATION_KR_1Y,
				ABS_DURATION_KR_2Y,
				ABS_DURATION_KR_3Y,
				ABS_DURATION_KR_4Y,
				ABS_DURATION_KR_5Y,
				ABS_DURATION_KR_7Y,
				ABS_DURATION_KR_10Y,
				ABS_DURATION_KR_15Y,
				ABS_DURATION_KR_20Y,
				ABS_DURATION_KR_25Y,
				ABS_DURATION_KR_30Y,
				ABS_DURATION_KR_40Y,
				ABS_DURATION_KR_50Y));
		
		// PORTFOLIO
		
		PTF_DURATION_EFFECT.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(PTF_DURATION_KR_1W,
				PTF_DURATION_KR_1M,
				PTF_DURATION_KR_2M,
				PTF_DURATION_KR_3M,
				PTF_DURATION_KR_6M,
				PTF_DURATION_KR_9M,
				PTF_DURATION_KR_1Y,
				PTF_DURATION_KR_2Y,
				PTF_DURATION_KR_3Y,
				PTF_DURATION_KR_4Y,
				PTF_DURATION_KR_5Y,
				PTF_DURATION_KR_7Y,
				PTF_DURATION_KR_10Y,
				PTF_DURATION_KR_15Y,
				PTF_DURATION_KR_20Y,
				PTF_DURATION_KR_25Y,
				PTF_DURATION_KR_30Y,
				PTF_DURATION_KR_40Y,
				PTF_DURATION_KR_50Y));
		
		// BENCHMARK
		
		BMK_DURATION_EFFECT.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(BMK_DURATION_KR_1W,
				BMK_DURATION_KR_1M,
				BMK_DURATION_KR_2M,
				BMK_DURATION_KR_3M,
				BMK_DURATION_KR_6M,
				BMK_DURATION_KR_9M,
				BMK_DURATION_KR_1Y,
				BMK_DURATION_KR_2Y,
				BMK_DURATION_KR_3Y,
				BMK_DURATION_KR_4Y,
				BMK_DURATION_KR_5Y,
				BMK_DURATION_KR_7Y,
				BMK_DURATION_KR_10Y,
				BMK_DURATION_KR_15Y,
				BMK_DURATION_KR_20Y,
				BMK_DURATION_KR_25Y,
				BMK_DURATION_KR_30Y,
				BMK_DURATION_KR_40Y,
				BMK_DURATION_KR_50Y));
		
		// ABSOLUTE
		
		ABS_CURVE_EFFECT.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(ABS_CURVE_KR_1W,
				ABS_CURVE_KR_1M,
				ABS_CURVE_KR_2M,
				ABS_CURVE_KR_3M,
				ABS_CURVE_KR_6M,
				ABS_CURVE_KR_9M,
				ABS_CURVE_KR_1Y,
				ABS_CURVE_KR_2Y,
				ABS_CURVE_KR_3Y,
				ABS_CURVE_KR_4Y,
				ABS_CURVE_KR_5Y,
				ABS_CURVE_KR_7Y,
				ABS_CURVE_KR_10Y,
				ABS_CURVE_KR_15Y,
				ABS_CURVE_KR_20Y,
				ABS_CURVE_KR_25Y,
				ABS_CURVE_KR_30Y,
				ABS_CURVE_KR_40Y,
				ABS_CURVE_KR_50Y));
		
		// PORTFOLIO
		
		PTF_CURVE_EFFECT.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(PTF_CURVE_KR_1W,
				PTF_CURVE_KR_1M,
				PTF_CURVE_KR_2M,
				PTF_CURVE_KR_3M,
				PTF_CURVE_KR_6M,
				PTF_CURVE_KR_9M,
				PTF_CURVE_KR_1Y,
				PTF_CURVE_KR_2Y,
				PTF_CURVE_KR_3Y,
				PTF_CURVE_KR_4Y,
				PTF_CURVE_KR_5Y,
				PTF_CURVE_KR_7Y,
				PTF_CURVE_KR_10Y,
				PTF_CURVE_KR_15Y,
				PTF_CURVE_KR_20Y,
				PTF_CURVE_KR_25Y,
				PTF_CURVE_KR_30Y,
				PTF_CURVE_KR_40Y,
				PTF_CURVE_KR_50Y));
		
		// BENCHMARK
		
		BMK_CURVE_EFFECT.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(BMK_CURVE_KR_1W,
				BMK_CURVE_KR_1M,
				BMK_CURVE_KR_2M,
				BMK_CURVE_KR_3M,
				BMK_CURVE_KR_6M,
				BMK_CURVE_KR_9M,
				BMK_CURVE_KR_1Y,
				BMK_CURVE_KR_2Y,
				BMK_CURVE_KR_3Y,
				BMK_CURVE_KR_4Y,
				BMK_CURVE_KR_5Y,
				BMK_CURVE_KR_7Y,
				BMK_CURVE_KR_10Y,
				BMK_CURVE_KR_15Y,
				BMK_CURVE_KR_20Y,
				BMK_CURVE_KR_25Y,
				BMK_CURVE_KR_30Y,
				BMK_CURVE_KR_40Y,
				BMK_CURVE_KR_50Y));

		// ABSOLUTE
		
		ABS_COST_OF_CARRY.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(ABS_OVERALL_COST_OF_CARRY,
				ABS_ALLOCATION_COST_OF_CARRY));
		
		// PORTFOLIO
		
		PTF_COST_OF_CARRY.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(PTF_OVERALL_COST_OF_CARRY,
				PTF_ALLOCATION_COST_OF_CARRY));

		// BENCHMARK
		
		BMK_COST_OF_CARRY.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(BMK_OVERALL_COST_OF_CARRY,
				BMK_ALLOCATION_COST_OF_CARRY));

		// ABSOLUTE
		
		ABS_FX_HEDGE_ASSET.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(ABS_OVERALL_FX_HEDGE_ASSET,
				ABS_ALLOCATION_FX_HEDGE_ASSET));
		
		// PORTFOLIO
		
		PTF_FX_HEDGE_ASSET.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(PTF_OVERALL_FX_HEDGE_ASSET,
				PTF_ALLOCATION_FX_HEDGE_ASSET));

		// BENCHMARK
		
		BMK_FX_HEDGE_ASSET.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(BMK_OVERALL_FX_HEDGE_ASSET,
				BMK_ALLOCATION_FX_HEDGE_ASSET));

		// ABSOLUTE
		
		ABS_SPOT_CCY_RETURN.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(ABS_OVERALL_SPOT_CCY_RETURN,
				ABS_ALLOCATION_SPOT_CCY_RETURN));
		
		// PORTFOLIO
		
		PTF_SPOT_CCY_RETURN.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(PTF_OVERALL_SPOT_CCY_RETURN,
			PTF_ALLOCATION_SPOT_CCY_RETURN));

		// BENCHMARK
		
		BMK_SPOT_CCY_RETURN.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(BMK_OVERALL_SPOT_CCY_RETURN,
			BMK_ALLOCATION_SPOT_CCY_RETURN));
		
	}
	
	// SUBEFFECTS MANAGEMENT

	/** Returns the sub-effects fields of a master effect, or an empty list if none are registered */
	public static List<DoubleField> getSubEffectsFields(Field effectField) {
		// Looks up the list registered under SUB_EFFECTS_KEY for this field. For example,
		// PTF_COST_OF_CARRY yields [PTF_OVERALL_COST_OF_CARRY, PTF_ALLOCATION_COST_OF_CARRY], and
		// ABS_DURATION_EFFECT yields its nineteen tenor fields starting with ABS_DURATION_KR_1W.
		List<DoubleField> fields = SUB_EFFECTS_KEY.getAdditionalData(effectField);
		// When the lookup returns null, the immutable Collections.emptyList() is returned instead,
		// so callers never get null from this method and cannot add to the empty result.
		if (fields == null) return Collections.emptyList();
		// Otherwise the lookup result is returned as is; the registered lists come from
		// Arrays.asList, so callers should treat any result as read-only.
		return fields;
	}

	// RESULT FIELDS

	private static class Result implements AttrResult {
		/**
		 * Result adapts this type to AttrResult by returning the static fields of the enclosing
		 * class; it keeps no state of its own, and one instance is registered on INSTANCE under
		 * AttrResult.ID.
		 */
		@Override
		public ObjectType getObjectType() {
			// The same INSTANCE taken from the builder at the top of the class.
			return INSTANCE;
		}

		@Override
		public LongField getId() {
			// Qualified with the enclosing class because AttrResult, which Result implements, has
			// its own ID (used as the registration key in the static block); an unqualified ID
			// here would refer to that inherited constant instead.
			return AttxKeyRatesEffectsType.ID;
		}

		@Override
		public LinkField getPortfolioField() {
			return PORTF_ID;
		}

		@Override
		public LinkField getConfigurationField() {
			return PORTF_CONFIG_ID;
		}

		@Override
		public LinkField getBenchmarkField() {
			return BENCH_ID;
		}

		@Override
		public LinkField getInstrumentField() {
			// Instrument link and, in the next getter, its release number together identify the
			// row that the composite foreign key points to.
			return ATINS_ID;
		}

		@Override
		public IntegerField getInstrReleaseNumberField() {
			return ATINS_RELEASE_NUMBER;
		}

		@Override
		public LinkField getUdSegmentField() {
			// Segment and group getters expose the pair that registerFallbackLink ties together.
			return UD_SEGMENT_ID;
		}

		@Override
		public LinkField getUserDefinedGroupField() {
			return USER_DEFINED_GROUP_ID;
		}

		@Override
		public DateField getCalculDateField() {
			// Calculation, begin and end dates are all columns declared not nullable.
			return CALCUL_DATE;
		}

		@Override
		public DateField getBeginDateField() {
			return BEGIN_DATE;
		}

		@Override
		public DateField getEndDateField() {
			return END_DATE;
		}

		@Override
		public LinkField getFrequencyField() {
			return FREQUENCY_ID;
		}

		@Override
		public LinkField getChildPortfolioField() {
			// This type has no child portfolio, head-stock, class currency or sampling frequency
			// column, so these getters return null and AttrResult callers have to handle null for
			// them.
			return null;
		}

		@Override
		public LinkField getHeadStockIdField() {
			return null;
		}

		@Override
		public BooleanField getIsHeadStockField() {
			return null;
		}

		@Override
		public LinkField getClassCurrencyField() {
			return null;
		}

		@Override
		public Field getSamplingFrequencyField() {
			return null;
		}

		@Override
		public LinkField getUserField() {
			// User and running date, the two tracking columns declared just before
			// SUB_EFFECTS_KEY.
			return USER_ID;
		}

		@Override
		public DateField getRunningDateField() {
			return RUNNING_DATE;
		}
		
		@Override
		public BooleanField isVintageField() {
			// No vintage flag column exists on this type either, so null is returned.
			return null;
		}
	}


}
