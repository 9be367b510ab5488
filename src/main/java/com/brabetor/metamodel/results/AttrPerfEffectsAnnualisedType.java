/*
 * Declares the metamodel object type for the ATTR_PERF_EFFECT_ANNUALISED table. It has one
 * non-null long key and a wide set of percent-formatted double columns, each registered as the
 * annualised counterpart of a field of AttrPerfEffectsType. Static initialisation runs top to
 * bottom: the builder is created, INSTANCE is read from it, each field is created against it
 * through FieldFactory, and the closing static block sets the key and index and then registers
 * every double field with AnnualisationTypeBuilder. Registrations come in three kinds. Returns
 * name only their source field, while contributions and effects also name a pair of root fields
 * through withRatioOf.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.results.annualisation.AnnualisationTypeBuilder;

import static com.brabetor.metamodel.results.annualisation.AnnualisationRootType.*;

/**
 * This wide table type stores annualized performance and effects, based on attribution results from {@link AttrPerfEffectsType}
 *
 * @see AnnualisationTypeBuilder
 */
public class AttrPerfEffectsAnnualisedType {

	/**
	 * Shared by every field initializer and by the static block. It must stay declared above all
	 * FieldFactory.init calls, because static fields initialise in textual order and each field is
	 * created against this builder. The first string is the type's logical name, setTableName
	 * gives the database table, and asDocumentable files the type under the results category.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttrPerfEffectsAnnualised")
		.setTableName("ATTR_PERF_EFFECT_ANNUALISED")
		.asDocumentable(DocCategory.RESULTS);

	/**
	 * Read from the builder before any field is declared. The fields, key and index are added to
	 * the same builder later in the same class initialisation, so code outside this class that
	 * reaches INSTANCE sees it only after all of that has run.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The only non-double field and the only one made non-nullable. The static block makes it the
	 * primary key and builds an index from it. Its logical name is id while its column is
	 * PERF_ATTRIBUTION_ID, so metamodel and SQL lookups use different names. It is also the only
	 * field with no annualisation registration.
	 */
	public static final LongField ID = FieldFactory.init(builder, "id", "PERF_ATTRIBUTION_ID")
		.setNullAllowed(false)
		.asLong();

	/**
	 * Every double field follows this pattern: a camel-case logical name, an upper-case column
	 * name and PERCENT format. None sets nullability, so each keeps the builder's default. Every
	 * double field in this class has a matching registration in registerAnnualisationData, so a
	 * new field here needs one there too.
	 */
	public static final DoubleField PORTF_PERF_ANN = FieldFactory.init(builder, "portfPerfAnn", "PORTF_PERF_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_CONTRIB_ANN = FieldFactory.init(builder, "portfContribAnn", "PORTF_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	/**
	 * INSTR fields sit beside their plain counterparts. They map to the instrument-level source
	 * fields of AttrPerfEffectsType, and their contributions use the instrument root pair instead
	 * of the plain one.
	 */
	public static final DoubleField PORTF_INSTR_PERF_ANN = FieldFactory.init(builder, "portfInstrPerfAnn", "PORTF_INSTR_PERF_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_INSTR_CONTRIB_ANN = FieldFactory.init(builder, "portfInstrContribAnn", "PORTF_INSTR_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_PERF_ANN = FieldFactory.init(builder, "benchPerfAnn", "BENCH_PERF_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_CONTRIB_ANN = FieldFactory.init(builder, "benchContribAnn", "BENCH_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_INSTR_PERF_ANN = FieldFactory.init(builder, "benchInstrPerfAnn", "BENCH_INSTR_PERF_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_INSTR_CONTRIB_ANN = FieldFactory.init(builder, "benchInstrContribAnn", "BENCH_INSTR_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);
	// effects
	public static final DoubleField CURRENCY_EFFECT_ABS_ANN = FieldFactory.init(builder, "currencyEffectAbsAnn", "CURRENCY_EFFECT_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField ASSET_ALLOCATION_ABS_ANN = FieldFactory.init(builder, "assetAllocationAbsAnn", "ASSET_ALLOCATION_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STOCK_PICKING_ABS_ANN = FieldFactory.init(builder, "stockPickingAbsAnn", "STOCK_PICKING_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	/**
	 * The column shortens ALLOCATION to ALLOC while the constant and logical name keep the full
	 * word, so search for the column by its own spelling.
	 */
	public static final DoubleField ASSET_ALLOCATION_INSTR_ABS_ANN = FieldFactory.init(builder, "assetAllocationInstrAbsAnn", "ASSET_ALLOC_INSTR_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STOCK_PICKING_INSTR_ABS_ANN = FieldFactory.init(builder, "stockPickingInstrAbsAnn", "STOCK_PICKING_INSTR_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField INTERACTION_ABS_ANN = FieldFactory.init(builder, "interactionAbsAnn", "INTERACTION_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField EXCESS_RETURN_ABS_ANN = FieldFactory.init(builder, "excessReturnAbsAnn", "EXCESS_RETURN_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField EXCESS_RETURN_INSTR_ABS_ANN = FieldFactory.init(builder, "excessReturnInstrAbsAnn", "EXCESS_RETURN_INSTR_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	/**
	 * The logical name uses Xs where the constant spells out EXCESS_RETURN.
	 * CURRENCY_EXCESS_RETURN_ABS_ANN below does the same, and its column also shortens CURRENCY to
	 * CCY.
	 */
	public static final DoubleField MARKET_EXCESS_RETURN_ABS_ANN = FieldFactory.init(builder, "marketXsAbsAnn", "MARKET_EXCESS_RETURN_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField CURRENCY_EXCESS_RETURN_ABS_ANN = FieldFactory.init(builder, "currencyXsAbsAnn", "CCY_EXCESS_RETURN_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	/**
	 * Three spellings coexist here: the constant says CURRENCY, the logical name says cur and the
	 * column says CCY.
	 */
	public static final DoubleField CURRENCY_TRADING_EFFECT_ABS_ANN = FieldFactory.init(builder, "curTradingEffectAbsAnn", "CCY_TRADING_EFFECT_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_RFR_PERF_ANN = FieldFactory.init(builder, "portfRfrPerfAnn", "PORTF_RFR_PERF_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_RFR_PERF_ANN = FieldFactory.init(builder, "benchRfrPerfAnn", "BENCH_RFR_PERF_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_RFR_CONTRIB_ANN = FieldFactory.init(builder, "portfRfrContribAnn", "PORTF_RFR_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_RFR_CONTRIB_ANN = FieldFactory.init(builder, "benchRfrContribAnn", "BENCH_RFR_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField FIF_RESIDUAL_EFFECT_ABS_ANN = FieldFactory.init(builder, "fifResidualEffectAbsAnn", "FIF_RESIDUAL_EFFECT_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField FIF_RESIDUAL_INSTR_ABS_ANN = FieldFactory.init(builder, "fifResidualInstrAbsAnn", "FIF_RESIDUAL_INSTR_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_VALO_EFFECT_ABS_ANN = FieldFactory.init(builder, "benchValoEffectAbsAnn", "BENCH_VALO_EFFECT_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	/**
	 * The column shortens BENCH and VALO to BCH_VAL, unlike BENCH_VALO_EFFECT_ABS_ANN just above,
	 * which keeps both in full.
	 */
	public static final DoubleField BENCH_VALO_EFFECT_INSTR_ABS_ANN = FieldFactory.init(builder, "benchValoEffectInstrAbsAnn", "BCH_VAL_EFFECT_INSTR_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PURE_CURRENCY_EFFECT_ABS_ANN = FieldFactory.init(builder, "pureCurrencyEffectAbsAnn", "PURE_CURRENCY_EFFECT_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField DECOMPOSED_BENCH_PERF_ANN = FieldFactory.init(builder, "decomposedBenchPerfAnn", "DECOMPOSED_BENCH_PERF_ANN")
		.asDouble(DoubleFormat.PERCENT);

	/**
	 * The column shortens DECOMPOSED to DECOMP, while the logical name and constant keep the full
	 * word.
	 */
	public static final DoubleField DECOMPOSED_BENCH_INSTR_PERF_ANN = FieldFactory.init(builder, "decomposedBenchInstrPerfAnn", "DECOMP_BENCH_INSTR_PERF_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField CONTRIB_DISCREPANCY_ABS_ANN = FieldFactory.init(builder, "contribDiscrepancyAbsAnn", "CONTRIB_DISCREPANCY_ABS_ANN")
		.asDouble(DoubleFormat.PERCENT);

	/**
	 * From here the portfolio and benchmark currency contribution columns use CCY and CTB
	 * abbreviations. Logical names such as portfForwardPremiumContribAnn spell the words out, so
	 * each of the three names has to be matched separately.
	 */
	public static final DoubleField PORTF_CURRENCY_CONTRIB_ANN = FieldFactory.init(builder, "portfCurrencyContribAnn", "PORTF_CCY_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_SPOT_CONTRIB_ANN = FieldFactory.init(builder, "portfSpotContribAnn", "PORTF_SPOT_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_FWD_PREMIUM_CTB_ANN = FieldFactory.init(builder, "portfForwardPremiumContribAnn", "PORTF_FWD_PREMIUM_CTB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_CCY_SURPRISE_CTB_ANN = FieldFactory.init(builder, "portfCurrencySurpriseContribAnn", "PORTF_CCY_SURPRISE_CTB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_RESIDUAL_CCY_CTB_ANN = FieldFactory.init(builder, "portfResidualCurrencyContribAnn", "PORTF_RESIDUAL_CCY_CTB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_EXPECT_HEDGED_CTB_ANN = FieldFactory.init(builder, "portfExpectedHedgedContribAnn", "PORTF_EXPECT_HEDGED_CTB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_HEDGED_CURRENCY_CONTRIB_ANN = FieldFactory.init(builder, "portfHedgedCurrencyContribAnn", "PORTF_HEDGED_CCY_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_CURRENCY_CONTRIB_ANN = FieldFactory.init(builder, "benchCurrencyContribAnn", "BENCH_CCY_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_SPOT_CONTRIB_ANN = FieldFactory.init(builder, "benchSpotContribAnn", "BENCH_SPOT_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_FWD_PREMIUM_CTB_ANN = FieldFactory.init(builder, "benchForwardPremiumContribAnn", "BENCH_FWD_PREMIUM_CTB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_CCY_SURPRISE_CTB_ANN = FieldFactory.init(builder, "benchCurrencySurpriseContribAnn", "BENCH_CCY_SURPRISE_CTB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_RESIDUAL_CCY_CTB_ANN = FieldFactory.init(builder, "benchResidualCurrencyContribAnn", "BENCH_RESIDUAL_CCY_CTB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_EXPECT_HEDGED_CTB_ANN = FieldFactory.init(builder, "benchExpectedHedgedContribAnn", "BENCH_EXPECT_HEDGED_CTB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_HEDGED_CURRENCY_CONTRIB_ANN = FieldFactory.init(builder, "benchHedgedCurrencyContribAnn", "BENCH_HEDGED_CCY_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	//Excess currency contributions
	public static final DoubleField EXCESS_CURRENCY_CONTRIB_ABS_ANN = FieldFactory.init(builder, "excessCurrencyContribAnn", "EXCESS_CCY_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	/**
	 * The column starts with XS while its sibling EXCESS_CURRENCY_CONTRIB_ABS_ANN keeps EXCESS.
	 * Both constants end in ABS_ANN, yet neither logical name nor column contains ABS.
	 */
	public static final DoubleField EXCESS_HEDGED_CURRENCY_CONTRIB_ABS_ANN = FieldFactory.init(builder, "excessHedgedCurrencyContribAnn", "XS_HEDGED_CCY_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	/**
	 * Hierarchical effects register with the total excess return root pair, the same pair as the
	 * absolute non-instrument effects.
	 */
	public static final DoubleField ASSET_ALLOCATION_HIERA_ANN = FieldFactory.init(builder, "assetAllocationHieraAnn", "ASSET_ALLOCATION_HIERA_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField STOCK_PICKING_HIERA_ANN = FieldFactory.init(builder, "stockPickingHieraAnn", "STOCK_PICKING_HIERA_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField INTERACTION_HIERA_ANN = FieldFactory.init(builder, "interactionHieraAnn", "INTERACTION_HIERA_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField CURRENCY_EFFECT_HIERA_ANN = FieldFactory.init(builder, "currencyEffectHieraAnn", "CURRENCY_EFFECT_HIERA_ANN")
		.asDouble(DoubleFormat.PERCENT);


	/**
	 * Currency return components for the portfolio and then the benchmark. They register as plain
	 * returns with no ratio pair, whereas the matching currency contributions are scaled by the
	 * currency root pairs.
	 */
	public static final DoubleField PORTF_PERF_CURRENCY_ANN = FieldFactory.init(builder, "portfPerfCurrencyAnn", "PORTF_PERF_CURRENCY_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_SPOT_RETURN_ANN = FieldFactory.init(builder, "portfSpotReturnAnn", "PORTF_SPOT_RETURN_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_FORWARD_PREMIUM_ANN = FieldFactory.init(builder, "portfForwardPremiumAnn", "PORTF_FORWARD_PREMIUM_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_CURRENCY_SURPRISE_ANN = FieldFactory.init(builder, "portfCurrencySurpriseAnn", "PORTF_CURRENCY_SURPRISE_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_RESIDUAL_CCY_RET_ANN = FieldFactory.init(builder, "portfResidualCurrencyReturnAnn", "PORTF_RESIDUAL_CCY_RET_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_EXPECT_HEDGED_RET_ANN = FieldFactory.init(builder, "portfExpectedHedgedReturnAnn", "PORTF_EXPECT_HEDGED_RET_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_PERF_CURRENCY_ANN = FieldFactory.init(builder, "benchPerfCurrencyAnn", "BENCH_PERF_CURRENCY_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_SPOT_RETURN_ANN = FieldFactory.init(builder, "benchSpotReturnAnn", "BENCH_SPOT_RETURN_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_FORWARD_PREMIUM_ANN = FieldFactory.init(builder, "benchForwardPremiumAnn", "BENCH_FORWARD_PREMIUM_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_CURRENCY_SURPRISE_ANN = FieldFactory.init(builder, "benchCurrencySurpriseAnn", "BENCH_CURRENCY_SURPRISE_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_RESIDUAL_CCY_RET_ANN = FieldFactory.init(builder, "benchResidualCurrencyReturnAnn", "BENCH_RESIDUAL_CCY_RET_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_EXPECT_HEDGED_RET_ANN = FieldFactory.init(builder, "benchExpectedHedgedReturnAnn", "BENCH_EXPECT_HEDGED_RET_ANN")
		.asDouble(DoubleFormat.PERCENT);

	/**
	 * The column drops the PORTF prefix that the constant and logical name carry, and so does the
	 * instrument variant below.
	 */
	public static final DoubleField PORTF_PERF_BUY_HOLD_ANN = FieldFactory.init(builder, "portfPerfBuyHoldAnn", "PERF_BUY_HOLD_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PORTF_PERF_BUY_HOLD_INSTR_ANN = FieldFactory.init(builder, "portfPerfBuyHoldInstrAnn", "PERF_BUY_HOLD_INSTR_ANN")
		.asDouble(DoubleFormat.PERCENT);

	/**
	 * Risk premium returns for portfolio and benchmark, each registered as a plain return.
	 */
	public static final DoubleField PORTF_RISK_PREMIUM_PERF_ANN = FieldFactory.init(builder, "portfRiskPremiumPerfAnn", "PORTF_RISK_PREMIUM_PERF_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_RISK_PREMIUM_PERF_ANN = FieldFactory.init(builder, "benchRiskPremiumPerfAnn", "BENCH_RISK_PREMIUM_PERF_ANN")
		.asDouble(DoubleFormat.PERCENT);

	/**
	 * Portfolio income and capital fields carry no PORTF prefix in their constants or columns,
	 * while the benchmark versions below start with BENCH_.
	 */
	public static final DoubleField INCOME_RETURN_ANN = FieldFactory.init(builder, "incomeReturnAnn", "INCOME_RETURN_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField CAPITAL_RETURN_ANN = FieldFactory.init(builder, "capitalReturnAnn", "CAPITAL_RETURN_ANN")
		.asDouble(DoubleFormat.PERCENT);

	/**
	 * The income and capital contributions are scaled by the total performance root pairs, not the
	 * currency ones.
	 */
	public static final DoubleField INCOME_CONTRIB_ANN = FieldFactory.init(builder, "incomeContribAnn", "INCOME_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField CAPITAL_CONTRIB_ANN = FieldFactory.init(builder, "capitalContribAnn", "CAPITAL_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_INCOME_RETURN_ANN = FieldFactory.init(builder, "benchIncomeReturnAnn", "BENCH_INCOME_RETURN_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_INCOME_CONTRIB_ANN = FieldFactory.init(builder, "benchIncomeContribAnn", "BENCH_INCOME_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_CAPITAL_RETURN_ANN = FieldFactory.init(builder, "benchCapitalReturnAnn", "BENCH_CAPITAL_RETURN_ANN")
		.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BENCH_CAPITAL_CONTRIB_ANN = FieldFactory.init(builder, "benchCapitalContribAnn", "BENCH_CAPITAL_CONTRIB_ANN")
		.asDouble(DoubleFormat.PERCENT);

	static {
		// Runs after every field initializer above because the static block comes last in textual
		// order. Moved higher, it would pass still-null fields to addKey and to the registrations.
		builder.addKey(ID);
		// Called after addKey so the primary key it indexes is already defined.
		builder.createIndexFromPk();

		// Registration reads the field constants, so it comes after all of them are initialised
		// and after the key is set.
		registerAnnualisationData();
	}

	/**
	 * Registers how each annualised field is derived from its attribution result:
	 * returns, contributions and effects
	 */
	private static void registerAnnualisationData() {
		// Returns
		AnnualisationTypeBuilder.register(PORTF_PERF_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.PORTF_PERF);
		// Return registrations name only the source field in AttrPerfEffectsType and pass no ratio
		// pair, unlike the contribution and effect registrations further down. The INSTR field
		// maps to the instrument-level source.
		AnnualisationTypeBuilder.register(PORTF_INSTR_PERF_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.PORTF_INSTR_PERF);

		// Benchmark returns mirror the portfolio ones, plain field first and instrument field
		// second.
		AnnualisationTypeBuilder.register(BENCH_PERF_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.BENCH_PERF);
		AnnualisationTypeBuilder.register(BENCH_INSTR_PERF_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.BENCH_INSTR_PERF);

		// Risk free returns
		AnnualisationTypeBuilder.register(PORTF_RFR_PERF_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.PORTF_RFR_PERF);
		// The risk-free returns are plain returns like the total returns, while their
		// contributions further down take a root pair.
		AnnualisationTypeBuilder.register(BENCH_RFR_PERF_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.BENCH_RFR_PERF);

		// Decomposed bench return
		AnnualisationTypeBuilder.register(DECOMPOSED_BENCH_PERF_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.DECOMPOSED_BENCH_PERF);
		AnnualisationTypeBuilder.register(DECOMPOSED_BENCH_INSTR_PERF_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.DECOMPOSED_BENCH_INSTR_PERF);

		// Portfolio currency return components, each mapped one-to-one to a source field of the
		// same meaning in AttrPerfEffectsType.
		AnnualisationTypeBuilder.register(PORTF_PERF_CURRENCY_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.PORTF_PERF_CURRENCY);
		AnnualisationTypeBuilder.register(PORTF_SPOT_RETURN_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.PORTF_SPOT_RETURN);
		AnnualisationTypeBuilder.register(PORTF_FORWARD_PREMIUM_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.PORTF_FORWARD_PREMIUM);
		AnnualisationTypeBuilder.register(PORTF_CURRENCY_SURPRISE_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.PORTF_CURRENCY_SURPRISE);
		AnnualisationTypeBuilder.register(PORTF_RESIDUAL_CCY_RET_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.PORTF_RESIDUAL_CCY_RETURN);
		AnnualisationTypeBuilder.register(PORTF_EXPECT_HEDGED_RET_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.PORTF_EXPECT_HEDGED_RETURN);

		// Benchmark currency return components, in the same order as the portfolio ones above.
		AnnualisationTypeBuilder.register(BENCH_PERF_CURRENCY_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.BENCH_PERF_CURRENCY);
		AnnualisationTypeBuilder.register(BENCH_SPOT_RETURN_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.BENCH_SPOT_RETURN);
		AnnualisationTypeBuilder.register(BENCH_FORWARD_PREMIUM_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.BENCH_FORWARD_PREMIUM);
		AnnualisationTypeBuilder.register(BENCH_CURRENCY_SURPRISE_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.BENCH_CURRENCY_SURPRISE);
		AnnualisationTypeBuilder.register(BENCH_RESIDUAL_CCY_RET_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.BENCH_RESIDUAL_CCY_RETURN);
		AnnualisationTypeBuilder.register(BENCH_EXPECT_HEDGED_RET_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.BENCH_EXPECT_HEDGED_RETURN);

		// Buy-and-hold and risk premium returns, registered as plain returns with no ratio pair.
		AnnualisationTypeBuilder.register(PORTF_PERF_BUY_HOLD_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.PORTF_PERF_BUY_HOLD);
		AnnualisationTypeBuilder.register(PORTF_PERF_BUY_HOLD_INSTR_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.PORTF_PERF_BUY_HOLD_INSTR);
		AnnualisationTypeBuilder.register(PORTF_RISK_PREMIUM_PERF_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.PORTF_RISK_PREMIUM_PERF);
		AnnualisationTypeBuilder.register(BENCH_RISK_PREMIUM_PERF_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.BENCH_RISK_PREMIUM_PERF);

		// Portfolio income and capital returns map to unprefixed source fields, and the benchmark
		// versions below map to BENCH_-prefixed ones.
		AnnualisationTypeBuilder.register(INCOME_RETURN_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.INCOME_RETURN);
		AnnualisationTypeBuilder.register(CAPITAL_RETURN_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.CAPITAL_RETURN);

		AnnualisationTypeBuilder.register(BENCH_INCOME_RETURN_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.BENCH_INCOME_RETURN);
		AnnualisationTypeBuilder.register(BENCH_CAPITAL_RETURN_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.BENCH_CAPITAL_RETURN);
		AnnualisationTypeBuilder.register(DECOMPOSED_BENCH_PERF_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.DECOMPOSED_BENCH_PERF);
		AnnualisationTypeBuilder.register(DECOMPOSED_BENCH_INSTR_PERF_ANN).asAnnualisedReturnOf(AttrPerfEffectsType.DECOMPOSED_BENCH_INSTR_PERF);

		// Contributions
		AnnualisationTypeBuilder.register(PORTF_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.PORTF_CONTRIB).withRatioOf(PERF_ROOT_PTF_ANN, PERF_ROOT_PTF);

		// Contribution registrations add withRatioOf. Its first argument is an annualised root
		// field and its second the matching period root, both statically imported from
		// AnnualisationRootType. This instrument contribution uses the instrument portfolio pair
		// instead of the plain portfolio pair used just above.
		AnnualisationTypeBuilder.register(PORTF_INSTR_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.PORTF_INSTR_CONTRIB)
			.withRatioOf(PERF_ROOT_INSTR_PTF_ANN, PERF_ROOT_INSTR_PTF);

		// Benchmark contributions take the benchmark root pair, so portfolio and benchmark
		// contributions are scaled from separate roots.
		AnnualisationTypeBuilder.register(BENCH_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.BENCH_CONTRIB)
			.withRatioOf(PERF_ROOT_BENCH_ANN, PERF_ROOT_BENCH);

		// The benchmark instrument contribution uses the benchmark instrument root pair, matching
		// the portfolio instrument case above.
		AnnualisationTypeBuilder.register(BENCH_INSTR_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.BENCH_INSTR_CONTRIB)
			.withRatioOf(PERF_ROOT_INSTR_BENCH_ANN, PERF_ROOT_INSTR_BENCH);

		// Risk free contributions
		AnnualisationTypeBuilder.register(PORTF_RFR_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.PORTF_RFR_CONTRIB).withRatioOf(PERF_ROOT_PTF_ANN, PERF_ROOT_PTF);
		// Risk-free contributions reuse the same root pairs as the plain portfolio and benchmark
		// contributions rather than a pair of their own.
		AnnualisationTypeBuilder.register(BENCH_RFR_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.BENCH_RFR_CONTRIB).withRatioOf(PERF_ROOT_BENCH_ANN, PERF_ROOT_BENCH);

		// Currency Contributions
		AnnualisationTypeBuilder.register(PORTF_CURRENCY_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.PORTF_CURRENCY_CONTRIB)
			.withRatioOf(ROOT_PTF_CURRENCY_CONTRIB_ANN, ROOT_PTF_CURRENCY_CONTRIB);

		// Every portfolio currency component contribution shares the portfolio currency
		// contribution root pair rather than the total performance root. This covers spot, forward
		// premium, surprise, residual and expected hedged.
		AnnualisationTypeBuilder.register(PORTF_SPOT_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.PORTF_SPOT_CONTRIB)
			.withRatioOf(ROOT_PTF_CURRENCY_CONTRIB_ANN, ROOT_PTF_CURRENCY_CONTRIB);

		AnnualisationTypeBuilder.register(PORTF_FWD_PREMIUM_CTB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.PORTF_FWD_PREMIUM_CONTRIB)
			.withRatioOf(ROOT_PTF_CURRENCY_CONTRIB_ANN, ROOT_PTF_CURRENCY_CONTRIB);

		AnnualisationTypeBuilder.register(PORTF_CCY_SURPRISE_CTB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.PORTF_CCY_SURPRISE_CONTRIB)
			.withRatioOf(ROOT_PTF_CURRENCY_CONTRIB_ANN, ROOT_PTF_CURRENCY_CONTRIB);

		AnnualisationTypeBuilder.register(PORTF_RESIDUAL_CCY_CTB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.PORTF_RESIDUAL_CCY_CONTRIB)
			.withRatioOf(ROOT_PTF_CURRENCY_CONTRIB_ANN, ROOT_PTF_CURRENCY_CONTRIB);

		AnnualisationTypeBuilder.register(PORTF_EXPECT_HEDGED_CTB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.PORTF_EXPECT_HEDGED_CONTRIB)
			.withRatioOf(ROOT_PTF_CURRENCY_CONTRIB_ANN, ROOT_PTF_CURRENCY_CONTRIB);

		// Benchmark currency component contributions likewise all share the benchmark currency
		// contribution root pair.
		AnnualisationTypeBuilder.register(BENCH_CURRENCY_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.BENCH_CURRENCY_CONTRIB)
			.withRatioOf(ROOT_BENCH_CURRENCY_CONTRIB_ANN, ROOT_BENCH_CURRENCY_CONTRIB);

		AnnualisationTypeBuilder.register(BENCH_SPOT_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.BENCH_SPOT_CONTRIB)
			.withRatioOf(ROOT_BENCH_CURRENCY_CONTRIB_ANN, ROOT_BENCH_CURRENCY_CONTRIB);

		AnnualisationTypeBuilder.register(BENCH_FWD_PREMIUM_CTB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.BENCH_FWD_PREMIUM_CONTRIB)
			.withRatioOf(ROOT_BENCH_CURRENCY_CONTRIB_ANN, ROOT_BENCH_CURRENCY_CONTRIB);

		AnnualisationTypeBuilder.register(BENCH_CCY_SURPRISE_CTB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.BENCH_CCY_SURPRISE_CONTRIB)
			.withRatioOf(ROOT_BENCH_CURRENCY_CONTRIB_ANN, ROOT_BENCH_CURRENCY_CONTRIB);

		AnnualisationTypeBuilder.register(BENCH_RESIDUAL_CCY_CTB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.BENCH_RESIDUAL_CCY_CONTRIB)
			.withRatioOf(ROOT_BENCH_CURRENCY_CONTRIB_ANN, ROOT_BENCH_CURRENCY_CONTRIB);

		AnnualisationTypeBuilder.register(BENCH_EXPECT_HEDGED_CTB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.BENCH_EXPECT_HEDGED_CONTRIB)
			.withRatioOf(ROOT_BENCH_CURRENCY_CONTRIB_ANN, ROOT_BENCH_CURRENCY_CONTRIB);

		// This sits after the benchmark block, yet the portfolio hedged contribution still takes
		// the portfolio currency pair, and the benchmark one below takes the benchmark pair.
		AnnualisationTypeBuilder.register(PORTF_HEDGED_CURRENCY_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.PORTF_HEDGED_CURRENCY_CONTRIB)
			.withRatioOf(ROOT_PTF_CURRENCY_CONTRIB_ANN, ROOT_PTF_CURRENCY_CONTRIB);

		AnnualisationTypeBuilder.register(BENCH_HEDGED_CURRENCY_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.BENCH_HEDGED_CURRENCY_CONTRIB)
			.withRatioOf(ROOT_BENCH_CURRENCY_CONTRIB_ANN, ROOT_BENCH_CURRENCY_CONTRIB);

		//Excess currency contributions
		AnnualisationTypeBuilder.register(EXCESS_CURRENCY_CONTRIB_ABS_ANN).asAnnualisedContribOf(AttrPerfEffectsType.EXCESS_CURRENCY_CONTRIB_ABS)
			.withRatioOf(ROOT_EXCESS_CURRENCY_CONTRIB_ANN, ROOT_EXCESS_CURRENCY_CONTRIB);

		// Both excess currency contributions share one excess currency root pair, separate from
		// the portfolio and benchmark currency pairs.
		AnnualisationTypeBuilder.register(EXCESS_HEDGED_CURRENCY_CONTRIB_ABS_ANN).asAnnualisedContribOf(AttrPerfEffectsType.EXCESS_HEDGED_CURRENCY_CONTRIB_ABS)
			.withRatioOf(ROOT_EXCESS_CURRENCY_CONTRIB_ANN, ROOT_EXCESS_CURRENCY_CONTRIB);

		// Capital and income contributions
		AnnualisationTypeBuilder.register(BENCH_CAPITAL_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.BENCH_CAPITAL_CONTRIB).withRatioOf(PERF_ROOT_BENCH_ANN, PERF_ROOT_BENCH);

		// Benchmark capital and income contributions use the benchmark total performance pair. The
		// portfolio ones below use the portfolio total performance pair, as the plain
		// contributions do.
		AnnualisationTypeBuilder.register(BENCH_INCOME_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.BENCH_INCOME_CONTRIB).withRatioOf(PERF_ROOT_BENCH_ANN, PERF_ROOT_BENCH);

		AnnualisationTypeBuilder.register(CAPITAL_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.CAPITAL_CONTRIB).withRatioOf(PERF_ROOT_PTF_ANN, PERF_ROOT_PTF);

		AnnualisationTypeBuilder.register(INCOME_CONTRIB_ANN).asAnnualisedContribOf(AttrPerfEffectsType.INCOME_CONTRIB).withRatioOf(PERF_ROOT_PTF_ANN, PERF_ROOT_PTF);

		// effect absolute values (based on total excess performance)

		AnnualisationTypeBuilder.register(CURRENCY_EFFECT_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.CURRENCY_EFFECT_ABS).withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);

		// Effects register through asAnnualisedEffectOf and, like contributions, take a root pair.
		// Each absolute non-instrument effect here uses the total excess return pair.
		AnnualisationTypeBuilder.register(ASSET_ALLOCATION_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.ASSET_ALLOCATION_ABS).withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);

		AnnualisationTypeBuilder.register(STOCK_PICKING_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.STOCK_PICKING_ABS).withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);

		// Instrument-level effects switch to the instrument total excess return pair. Each INSTR
		// effect in this method is paired that way, while its plain twin keeps the total pair.
		AnnualisationTypeBuilder.register(ASSET_ALLOCATION_INSTR_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.ASSET_ALLOCATION_INSTR_ABS).withRatioOf(TOTAL_ROOT_EXCESS_INSTR_RETURN_ANN, TOTAL_ROOT_EXCESS_INSTR_RETURN);

		AnnualisationTypeBuilder.register(STOCK_PICKING_INSTR_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.STOCK_PICKING_INSTR_ABS).withRatioOf(TOTAL_ROOT_EXCESS_INSTR_RETURN_ANN, TOTAL_ROOT_EXCESS_INSTR_RETURN);

		AnnualisationTypeBuilder.register(INTERACTION_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.INTERACTION_ABS).withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);

		// The excess return is registered as an effect rather than as a return, scaled by the same
		// total pair as the other absolute effects.
		AnnualisationTypeBuilder.register(EXCESS_RETURN_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.EXCESS_RETURN_ABS).withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);

		// This annualised field is used again below as the first member of the ratio pair for the
		// pure currency effect.
		AnnualisationTypeBuilder.register(EXCESS_RETURN_INSTR_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.EXCESS_RETURN_INSTR_ABS).withRatioOf(TOTAL_ROOT_EXCESS_INSTR_RETURN_ANN, TOTAL_ROOT_EXCESS_INSTR_RETURN);

		AnnualisationTypeBuilder.register(MARKET_EXCESS_RETURN_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.MARKET_EXCESS_RETURN_ABS).withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);

		AnnualisationTypeBuilder.register(CURRENCY_EXCESS_RETURN_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.CURRENCY_EXCESS_RETURN_ABS).withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);

		AnnualisationTypeBuilder.register(CURRENCY_TRADING_EFFECT_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.CURRENCY_TRADING_EFFECT_ABS).withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);

		AnnualisationTypeBuilder.register(FIF_RESIDUAL_EFFECT_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.FIF_RESIDUAL_EFFECT_ABS).withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);

		// The residual instrument effect follows the instrument pair like the other INSTR effects.
		AnnualisationTypeBuilder.register(FIF_RESIDUAL_INSTR_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.FIF_RESIDUAL_INSTR_ABS).withRatioOf(TOTAL_ROOT_EXCESS_INSTR_RETURN_ANN, TOTAL_ROOT_EXCESS_INSTR_RETURN);

		AnnualisationTypeBuilder.register(BENCH_VALO_EFFECT_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.BENCH_VALO_EFFECT_ABS).withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);

		// The benchmark valuation instrument effect uses the instrument pair, and its plain twin
		// above uses the total pair.
		AnnualisationTypeBuilder.register(BENCH_VALO_EFFECT_INSTR_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.BENCH_VALO_EFFECT_INSTR_ABS).withRatioOf(TOTAL_ROOT_EXCESS_INSTR_RETURN_ANN, TOTAL_ROOT_EXCESS_INSTR_RETURN);

		// This is the one registration whose ratio pair does not come from AnnualisationRootType.
		// The pure currency effect is paired with this class's annualised instrument excess return
		// and the period instrument excess return from AttrPerfEffectsType, which are registered
		// to each other above.
		AnnualisationTypeBuilder.register(PURE_CURRENCY_EFFECT_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.PURE_CURRENCY_EFFECT_ABS).withRatioOf(EXCESS_RETURN_INSTR_ABS_ANN, AttrPerfEffectsType.EXCESS_RETURN_INSTR_ABS);

		// The contribution discrepancy is registered as an effect, on the total excess return
		// pair, not as a contribution with a performance root.
		AnnualisationTypeBuilder.register(CONTRIB_DISCREPANCY_ABS_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.CONTRIB_DISCREPANCY_ABS).withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);

		// Hierarchical effects
		AnnualisationTypeBuilder.register(ASSET_ALLOCATION_HIERA_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.ASSET_ALLOCATION_HIERA)
			.withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);

		// Like the asset allocation one above, the hierarchical stock picking effect uses the
		// total excess return pair and not the instrument pair.
		AnnualisationTypeBuilder.register(STOCK_PICKING_HIERA_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.STOCK_PICKING_HIERA)
			.withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);

		AnnualisationTypeBuilder.register(INTERACTION_HIERA_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.INTERACTION_HIERA)
			.withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);

		// The last registration. The hierarchical currency effect also takes the total excess
		// return pair, so all four hierarchical effects share one root pair.
		AnnualisationTypeBuilder.register(CURRENCY_EFFECT_HIERA_ANN).asAnnualisedEffectOf(AttrPerfEffectsType.CURRENCY_EFFECT_HIERA)
			.withRatioOf(TOTAL_ROOT_EXCESS_RETURN_ANN, TOTAL_ROOT_EXCESS_RETURN);
	}
}
