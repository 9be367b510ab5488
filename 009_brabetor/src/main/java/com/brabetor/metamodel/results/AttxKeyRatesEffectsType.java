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

/**
 * Declares the metadata fields for
 *     key-rate effect results, built on a shared object type builder.
 */
public class AttxKeyRatesEffectsType {

	/**
	 * Static initializers run in textual order, so this builder must stay above every field below.
	 * Each FieldFactory.init call reads it while the class loads, and moving it lower would hand
	 * them null.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxKeyRatesEffects")
											.setTableName("ATTX_KEY_RATES_EFFECTS")
											.asDocumentable(DocCategory.RESULTS);
	/**
	 * INSTANCE is taken from the builder before any field is declared. Code that needs the
	 * complete field set should read it after the class has finished loading, not during another
	 * type's static setup.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * This is the identity column and must always be set; the column name ATTX_KE_ID differs from
	 * the property name id.
	 */
	public static final LongField 	ID	= 	FieldFactory.init(builder, "id", "ATTX_KE_ID")
												.setNullAllowed(false)
												.asLong();

	public static final LinkField 	PORTF_ID	= 	FieldFactory.init(builder, "portfolioId", "PORTF_ID")
												.asLink(PortfolioType.INSTANCE);

	/**
	 * This is the only field given both a non-null rule and a default. A row written without a
	 * configuration gets link value 1 instead of failing the not-null check.
	 */
	public static final LinkField 	PORTF_CONFIG_ID	= 	FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID")
												.setNullAllowed(false)
												.setDefaultValue(1)
												.asLink(TPortfConfigType.INSTANCE);

	public static final LinkField 	BENCH_ID	= 	FieldFactory.init(builder, "benchId", "BENCH_ID")
												.setNullAllowed(true)
												.asLink(BenchmarkType.INSTANCE);

	/**
	 * This is a soft link, unlike the portfolio, benchmark and frequency links, which use asLink.
	 * Keep the kind when copying this field to another type, since the two are built by different
	 * factory methods.
	 */
	public static final LinkField 	ATINS_ID	= 	FieldFactory.init(builder, "instrumentId", "ATINS_ID")
												.setNullAllowed(true)
												.asSoftLink(ATTRInstrRefType.INSTANCE);
	/**
	 * This holds a release number that sits next to the instrument link but is declared as a plain
	 * integer with no link of its own. Changing the instrument type does not update it.
	 */
	public static final IntegerField 	ATINS_RELEASE_NUMBER	= 	FieldFactory.init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER")
													.asInteger();

	/**
	 * This is a plain integer, not a link, so no referenced type is declared for it.
	 */
	public static final IntegerField 	PROXY_ID	= 	FieldFactory.init(builder, "proxyId", "PROXY_ID")
													.asInteger();
	public static final LinkField 	FREQUENCY_ID	= 	FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID")
												.asLink(TFrequencyType.INSTANCE);

	/**
	 * The begin, end and calculation dates are all declared non-null. A result row cannot be
	 * stored without all three.
	 */
	public static final DateField	BEGIN_DATE	= 	FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
												.setNullAllowed(false)
												.asDate();
	public static final DateField	END_DATE	= 	FieldFactory.init(builder, "endDate", "END_DATE")
												.setNullAllowed(false)
												.asDate();
	public static final DateField	CALCUL_DATE	= 	FieldFactory.init(builder, "calculDate", "CALCUL_DATE")
												.setNullAllowed(false)
												.asDate();

	/**
	 * The segment is a soft link while the user-defined group below is a hard link, even though
	 * both come from the segmentation package.
	 */
	public static final LinkField 	UD_SEGMENT_ID	= 	FieldFactory.init(builder, "segmentId", "UD_SEGMENT_ID")
												.asSoftLink(UdSegmentType.INSTANCE);

	public static final LinkField 	USER_DEFINED_GROUP_ID	= 	FieldFactory.init(builder, "udGroupId", "USER_DEFINED_GROUP_ID")
												.asLink(UdGroupType.INSTANCE);

	/**
	 * This is nullable and soft-linked to the calculated effect typology, so rows may exist with
	 * no effect type set.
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
	 * The weight and return fields in this block use PERCENT. The contribution breakdowns from
	 * income contribution onward use BP, so the two groups are not in the same display unit.
	 */
	public static final DoubleField 	PTF_WEIGHT	= FieldFactory.init(builder, "ptfWeight", "PTF_WEIGHT")
																.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField 	PTF_BEGIN_WEIGHT	= FieldFactory.init(builder, "ptfBeginWeight", "PTF_BEGIN_WEIGHT")
																.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField 	PTF_END_WEIGHT	= FieldFactory.init(builder, "ptfEndWeight", "PTF_END_WEIGHT")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * Total and local contributions are PERCENT, while the income and capital contributions below
	 * are BP. A sum across them must first bring both to the same unit.
	 */
	public static final DoubleField 	PTF_CONTRIB	= FieldFactory.init(builder, "ptfContrib", "PTF_CONTRIB")
																.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField 	PTF_LOCAL_CONTRIB	= FieldFactory.init(builder, "ptfLocalContrib", "PTF_LOCAL_CONTRIB")
																.asDouble(DoubleFormat.PERCENT);
	
	public static final DoubleField 	PTF_BH_RETURN	= FieldFactory.init(builder, "ptfBHReturn", "PTF_BH_RETURN")
																.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField 	PTF_LOCAL_BH_RETURN	= FieldFactory.init(builder, "ptfLocalBHReturn", "PTF_LOCAL_BH_RETURN")
																.asDouble(DoubleFormat.PERCENT);

	/**
	 * From here to the end of the portfolio block, every field is formatted in basis points.
	 */
	public static final DoubleField 	PTF_INCOME_CONTRIB	= FieldFactory.init(builder, "ptfIncomeContrib", "PTF_INCOME_CONTRIB")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	PTF_CAPITAL_CONTRIB	= FieldFactory.init(builder, "ptfCapitalContrib", "PTF_CAPITAL_CONTRIB")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	PTF_VALUATION_EFFECT	= FieldFactory.init(builder, "ptfValuationEffect", "PTF_VALUATION_EFFECT")
																.asDouble(DoubleFormat.BP);

	/**
	 * The Java constant says trading effect, but the property and column are both intra-day return
	 * names. Persistence and lookups go through the strings, so renaming the constant alone
	 * changes neither.
	 */
	public static final DoubleField 	PTF_TRADING_EFFECT	= FieldFactory.init(builder, "ptfIntraDayReturn", "PTF_INTRA_DAY_RETURN")
																.asDouble(DoubleFormat.BP);

	/**
	 * Same split as the constant above: the local trading effect constant is stored under the
	 * local intra-day return property and column.
	 */
	public static final DoubleField 	PTF_LOCAL_TRADING_EFFECT	= FieldFactory.init(builder, "ptfLocalIntraDayReturn", "PTF_LOCAL_INTRA_DAY_RETURN")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	PTF_CCY_TRADING_EFFECT	= FieldFactory.init(builder, "ptfCcyTradingEffect", "PTF_CCY_TRADING_EFFECT")
																.asDouble(DoubleFormat.BP);

	/**
	 * The residual is stored separately in both base and local form, in parallel with the
	 * trading-effect pair above.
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
	 * The benchmark income and capital contributions are BP, while BMK_CONTRIB below is PERCENT,
	 * matching the way the portfolio block is split.
	 */
	public static final DoubleField 	BMK_INCOME_CONTRIB	= FieldFactory.init(builder, "bmkIncomeContrib", "BMK_INCOME_CONTRIB")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	BMK_CAPITAL_CONTRIB	= FieldFactory.init(builder, "bmkCapitalContrib", "BMK_CAPITAL_CONTRIB")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	BMK_WEIGHT	= FieldFactory.init(builder, "bmkWeight", "BMK_WEIGHT")
																.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField 	BMK_BEGIN_WEIGHT	= FieldFactory.init(builder, "bmkBeginWeight", "BMK_BEGIN_WEIGHT")
																.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField 	BMK_END_WEIGHT	= FieldFactory.init(builder, "bmkEndWeight", "BMK_END_WEIGHT")
																.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField 	BMK_CONTRIB	= FieldFactory.init(builder, "bmkContrib", "BMK_CONTRIB")
																.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField 	BMK_VALUATION_EFFECT	= FieldFactory.init(builder, "bmkValuationEffect", "BMK_VALUATION_EFFECT")
																.asDouble(DoubleFormat.BP);

	/**
	 * The published benchmark values form a separate set from the computed ones above. Weight,
	 * return and contribution use PERCENT; valuation effect uses BP.
	 */
	public static final DoubleField 	BMK_PUBLISHED_WEIGHT	= FieldFactory.init(builder, "bmkPublishedWeight", "BMK_PUBLISHED_WEIGHT")
																.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField 	BMK_PUBLISHED_RETURN	= FieldFactory.init(builder, "bmkPublishedReturn", "BMK_PUBLISHED_RETURN")
																.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField 	BMK_PUBLISHED_CONTRIB	= FieldFactory.init(builder, "bmkPublishedContrib", "BMK_PUBLISHED_CONTRIB")
																.asDouble(DoubleFormat.PERCENT);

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
	 * This is the only decomposition total formatted as PERCENT. The per-factor ABS fields around
	 * it use BP, so comparing them on screen means converting units; a value of 0.0125 would show
	 * as 1.25% here and 125 bp in a BP field.
	 */
	public static final DoubleField 	ABS_TOTAL_DECOMP_RETURN	= FieldFactory.init(builder, "totalDecompReturn", "ABS_TOTAL_DECOMP_RETURN")
																.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField 	ABS_GOV_CARRY	= FieldFactory.init(builder, "govCarry", "ABS_GOV_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_CREDIT_CARRY	= FieldFactory.init(builder, "creditCarry", "ABS_CREDIT_CARRY")
																.asDouble(DoubleFormat.BP);

	/**
	 * Overall, allocation and selection credit carry are stored as three separate columns. No
	 * relation between them is enforced by this declaration.
	 */
	public static final DoubleField 	ABS_OVERALL_CREDIT_CARRY	= FieldFactory.init(builder, "overallCreditCarry", "ABS_OVERALL_CREDIT_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_ALLOCATION_CREDIT_CARRY	= FieldFactory.init(builder, "allocationCreditCarry", "ABS_ALLOCATION_CREDIT_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_SELECTION_CREDIT_CARRY	= FieldFactory.init(builder, "selectionCreditCarry", "ABS_SELECTION_CREDIT_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_SWAP_CARRY	= FieldFactory.init(builder, "swapCarry", "ABS_SWAP_CARRY")
																.asDouble(DoubleFormat.BP);

	/**
	 * Swap carry follows the same overall, allocation and selection split as credit carry.
	 */
	public static final DoubleField 	ABS_OVERALL_SWAP_CARRY	= FieldFactory.init(builder, "overallSwapCarry", "ABS_OVERALL_SWAP_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_ALLOCATION_SWAP_CARRY	= FieldFactory.init(builder, "allocationSwapCarry", "ABS_ALLOCATION_SWAP_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_SELECTION_SWAP_CARRY	= FieldFactory.init(builder, "selectionSwapCarry", "ABS_SELECTION_SWAP_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_DURATION_EFFECT	= FieldFactory.init(builder, "durationEffect", "ABS_DURATION_EFFECT")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_MARKET_DURATION_EFFECT	= FieldFactory.init(builder, "marketDurationEffect", "ABS_MARKET_DURATION_EFFECT")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_CURVE_EFFECT	= FieldFactory.init(builder, "curveEffect", "ABS_CURVE_EFFECT")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_CONVEXITY	= FieldFactory.init(builder, "convexity", "ABS_CONVEXITY")
																.asDouble(DoubleFormat.BP);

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

	public static final DoubleField 	ABS_PREPAYMENT_RISK	= FieldFactory.init(builder, "prepaymentRisk", "ABS_PREPAYMENT_RISK")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_MBS_SPREAD	= FieldFactory.init(builder, "mbsSpread", "ABS_MBS_SPREAD")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_VOLATILITY	= FieldFactory.init(builder, "volatility", "ABS_VOLATILITY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_INFLATION_CARRY	= FieldFactory.init(builder, "inflationCarry", "ABS_INFLATION_CARRY")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_EXP_INFLATION_CHANGE	= FieldFactory.init(builder, "expInflationChange", "ABS_EXP_INFLATION_CHANGE")
																.asDouble(DoubleFormat.BP);
	
	/**
	 * The property ends in Local but the column has no suffix. Queries on the table must use
	 * ABS_PAYDOWN_RETURN, while code reading by property must use absPaydownReturnLocal.
	 */
	public static final DoubleField 	ABS_PAYDOWN_RETURN_LOCAL	= FieldFactory.init(builder, "absPaydownReturnLocal", "ABS_PAYDOWN_RETURN")
																.asDouble(DoubleFormat.BP);
	
	public static final DoubleField 	ABS_MODEL_RESIDUAL	= FieldFactory.init(builder, "modelResidual", "ABS_MODEL_RESIDUAL")
																.asDouble(DoubleFormat.BP);

	public static final DoubleField 	ABS_SPOT_CCY_RETURN	= FieldFactory.init(builder, "spotCcyReturn", "ABS_SPOT_CCY_RETURN")
																.asDouble(DoubleFormat.BP);
	
	/**
	 * Spot currency return has overall and allocation variants but no selection column, unlike the
	 * carry triples above.
	 */
	public static final DoubleField 	ABS_OVERALL_SPOT_CCY_RETURN	= FieldFactory.init(builder, "overallSpotCcyReturn", "ABS_OVERALL_SPOT_CCY_RETURN")
																.asDouble(DoubleFormat.BP);
	
	public static final DoubleField 	ABS_ALLOCATION_SPOT_CCY_RETURN	= FieldFactory.init(builder, "allocationSpotCcyReturn", "ABS_ALLOCATION_SPOT_CCY_RETURN")
																.asDouble(DoubleFormat.BP);
	
	public static final DoubleField 	ABS_COST_OF_CARRY	= FieldFactory.init(builder, "costOfCarry", "ABS_COST_OF_CARRY")
																.asDouble(DoubleFormat.BP);

}
