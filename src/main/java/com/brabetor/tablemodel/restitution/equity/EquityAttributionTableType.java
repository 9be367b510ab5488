/*
 * Builds the metamodel of an equity attribution result table that is never stored in the database.
 * A builder collects typed columns, and the static block then tells the table-model registry where
 * each registered column gets its value. Most columns copy a field of the attribution result type,
 * and some follow the instrument link into the instrument reference. The annualised ones come from
 * a second result type joined on the result ID, a few are computed from other columns of this
 * table, and two get their text only from dedicated stringifiers. Field initializers run before
 * the static block in textual order, so every registration reads fields that are already set, and
 * a post-init callback registers fixed instances once the type is complete.
 */
package com.brabetor.tablemodel.restitution.equity;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.operators.Ops.ops;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrPerfEffectsAnnualisedType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TInstrHedgedAssetStatusType;
import com.brabetor.metamodel.typology.internaltypology.TIsAggregatedType;
import com.brabetor.metamodel.typology.internaltypology.TXtremCaseType;
import com.brabetor.tablemodel.TableModelStringifierUtils;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

import java.util.Locale;

/**
 * Result-table model for equity attribution. It is flagged as not stored in the database. Every
 * column is filled from the attribution result type registered as its underlying type in the
 * static block. The annualised figures come from a second type joined on the result ID.
 */
public class EquityAttributionTableType {

        // ------ Internal Type definition -------------------

        private static final ObjectTypeBuilder

        builder = new ObjectTypeBuilder("EquityAttributionTable")

        .setNotInDatabase()

        .setTableName("EQUITY_ATTRIBUTION_TABLE");

        /**
         * INSTANCE is read from the builder before any field is declared. Static initializers run
         * in textual order, so every init(builder, ...) below runs after this line and attaches
         * its field to this same builder.
         */
        public static final ObjectType INSTANCE = builder.getObjectType();

        // ------ Attributes -------------------

        public static final LinkField

        SEGMENTATION_ID = init(builder, "segmentationId", "SEGMENTATION_ID") //

                        .asLink(UdSegmentType.INSTANCE);

        /**
         * Link to the portfolio type, read from the result's PORTFOLIO_ID. The approval-date and
         * non-validated-result stringifiers read that same result column directly rather than this
         * table field, so renaming this field does not affect them.
         */
        public static final LinkField

        PORTFOLIO_ID = init(builder, "portfolioId", "PORTFOLIO_ID") //

                        .asLink(PortfolioType.INSTANCE);

        /**
         * Link to the benchmark type, read from the result's BENCH_ID. The result side uses the
         * BENCH spelling where this table writes BENCHMARK.
         */
        public static final LinkField

        BENCHMARK_ID = init(builder, "benchmarkId", "BENCHMARK_ID") //

                        .asLink(BenchmarkType.INSTANCE);

        /**
         * Read from the result's INSTRUMENT_ID. That result column is also the first step of the
         * paths that fill INSTR_CODE and the three external codes, so all four always describe the
         * instrument of this same row.
         */
        public static final LinkField

        INSTR_ID = init(builder, "instrId", "INSTR_ID") //

                        .asLink(InstrumentType.INSTANCE);

        /**
         * The only integer column of this table, taken from the result's ATINS_RELEASE_NUMBER,
         * whose name differs from this field's.
         */
        public static final IntegerField

        INSTRUMENT_RELEASE_NUMBER = init(builder, "instrumentReleaseNumber",

                        "INSTRUMENT_RELEASE_NUMBER").asInteger();

        /**
         * Instrument codes are capped at 80 characters, the same as the three external codes
         * below.
         */
        public static final StringField INSTR_CODE = init(builder, "instrCode", "INSTR_CODE")

        .asString(80);

        /**
         * Filled by following INSTRUMENT_ID to the instrument reference and reading
         * EXTERNAL_CODE_1 there. Its column header comes from an ExternalCodeHeaderStringifier
         * built with index 1.
         */
        public static final StringField INSTR_EXTERNAL_CODE_1 = init(builder,

                        "instrExternalCode1", "INSTR_EXTERNAL_CODE_1").asString(80);

        /**
         * Same two-step path as the first external code, but reading EXTERNAL_CODE_2, with header
         * index 2.
         */
        public static final StringField INSTR_EXTERNAL_CODE_2 = init(builder,

                        "instrExternalCode2", "INSTR_EXTERNAL_CODE_2").asString(80);

        /**
         * Third code of the set, read from EXTERNAL_CODE_3 with header index 3. Adding another
         * code means adding the field, the path and a matching header index together.
         */
        public static final StringField INSTR_EXTERNAL_CODE_3 = init(builder,

                        "instrExternalCode3", "INSTR_EXTERNAL_CODE_3").asString(80);

        /**
         * Start of the attribution period, copied from the result's BEGIN_DATE as a plain date
         * without time of day.
         */
        public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").asDate();

        /**
         * End of the period, copied from the result's END_DATE. Like BEGIN_DATE, and unlike
         * RUNNING_DATE, it carries no time of day.
         */
        public static final DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();

        /**
         * Calculation date copied from the result's CALCUL_DATE. The non-validated-result
         * stringifier reads the result's CALCUL_DATE itself, not this table column.
         */
        public static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").asDate();

        /**
         * Attribution date, copied from the result's ATTRIB_DATE as a plain date.
         */
        public static final DateField ATTRIB_DATE = init(builder, "attribDate", "ATTRIB_DATE").asDate();

        /**
         * Also a link to the portfolio type, but filled from the result's CHILD_PORTF_ID, so on a
         * given row it can hold a different portfolio than PORTFOLIO_ID.
         */
        public static final LinkField

        SUB_PORTFOLIO_ID = init(builder, "subPortfolioId", "SUB_PORTFOLIO_ID") //

                        .asLink(PortfolioType.INSTANCE);

        /**
         * The head-stock reference is a soft link, unlike the portfolio and instrument columns,
         * which use asLink.
         */
        public static final LinkField

        HEAD_STOCK_ID = init(builder, "headStockId", "HEAD_STOCK_ID") //

                        .asSoftLink(ATTRInstrRefType.INSTANCE);

        /**
         * True/false flag copied from the result's IS_HEAD_STOCK. Like HEAD_STOCK_ID beside it, it
         * is registered without any tag.
         */
        public static final BooleanField

        IS_HEAD_STOCK = init(builder, "isHeadStock", "IS_HEAD_STOCK").asBoolean();

        /**
         * Soft link to TXtremCaseType, filled from the result column XTREM_CASE, which has no _ID
         * suffix on the result side.
         */
        public static final LinkField

        XTREM_CASE_ID = init(builder, "xtremCaseId", "XTREM_CASE_ID") //

                        .asSoftLink(TXtremCaseType.INSTANCE);

        /**
         * The class currency is explicitly nullable, so rows without a currency class stay valid.
         */
        public static final LinkField

        CLASS_CURRENCY_ID = init(builder, "classCurrencyId", "CLASS_CURRENCY_ID") //

                        .setNullAllowed(true).asLink(TCurrencyType.INSTANCE);

        /**
         * Typed as a soft link to TIsAggregatedType rather than as a BooleanField. The cell
         * therefore holds a typology reference, while IS_HEAD_STOCK holds true or false.
         */
        public static final LinkField

        IS_AGGREGATED = init(builder, "isAggregated", "IS_AGGREGATED") //

                        .asSoftLink(TIsAggregatedType.INSTANCE);

        // Portfolio

        public static final DoubleField

        PTF_WEIGHT = init(builder, "ptfWeight", "PTF_WEIGHT") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio weight at the start of the period, from the result's PORTF_BEGIN_WEIGHTING.
         * The result spells PORTF and WEIGHTING where this table writes PTF and WEIGHT.
         */
        public static final DoubleField

        PTF_BEGIN_WEIGHT = init(builder, "ptfBeginWeight", "PTF_BEGIN_WEIGHT") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio weight at the end of the period, from PORTF_END_WEIGHTING, shown as a
         * percentage like every weight in this table.
         */
        public static final DoubleField

        PTF_END_WEIGHT = init(builder, "ptfEndWeight", "PTF_END_WEIGHT") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio return over the period, read from the result's PORTF_PERF.
         */
        public static final DoubleField

        PTF_PERF = init(builder, "ptfPerf", "PTF_PERF") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio contribution, read from PORTF_CONTRIB. Unlike the weights and the return, it
         * is tagged CONTRIBUTION instead of PERF.
         */
        public static final DoubleField

        PTF_CONTRIB = init(builder, "ptfContrib", "PTF_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        // Benchmark

        public static final DoubleField

        BMK_WEIGHT = init(builder, "bmkWeight", "BMK_WEIGHT") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark weight at the start of the period, from BENCH_BEGIN_WEIGHTING. The result side
         * writes BENCH where this table writes BMK.
         */
        public static final DoubleField

        BMK_BEGIN_WEIGHT = init(builder, "bmkBeginWeight", "BMK_BEGIN_WEIGHT") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark weight at the end of the period, from BENCH_END_WEIGHTING.
         */
        public static final DoubleField

        BMK_END_WEIGHT = init(builder, "bmkEndWeight", "BMK_END_WEIGHT") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark return over the period, from the result's BENCH_PERF.
         */
        public static final DoubleField

        BMK_PERF = init(builder, "bmkPerf", "BMK_PERF") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark contribution, from BENCH_CONTRIB, tagged CONTRIBUTION like its portfolio
         * counterpart.
         */
        public static final DoubleField

        BMK_CONTRIB = init(builder, "bmkContrib", "BMK_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        // Excess

        public static final DoubleField

        EXCESS_WEIGHT = init(builder, "excessWeight", "EXCESS_WEIGHT") //

                        .asDouble(DoubleFormat.PERCENT);

        // Portfolio Instrument

        public static final DoubleField

        PTF_INSTR_PERF = init(builder, "ptfInstrPerf", "PTF_INSTR_PERF") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Instrument-level portfolio contribution, from PORTF_INSTR_CONTRIB.
         */
        public static final DoubleField

        PTF_INSTR_CONTRIB = init(builder, "ptfInstrContrib", "PTF_INSTR_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        // Benchmark Instrument

        public static final DoubleField

        BMK_INSTR_PERF = init(builder, "bmkInstrPerf", "BMK_INSTR_PERF") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Instrument-level benchmark contribution, from BENCH_INSTR_CONTRIB.
         */
        public static final DoubleField

        BMK_INSTR_CONTRIB = init(builder, "bmkInstrContrib", "BMK_INSTR_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        // --- Portfolio Buy & hold

        public static final DoubleField

        PTF_PERF_BUY_HOLD = init(builder, "ptfPerfBuyHold", "PTF_PERF_BUY_HOLD") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Instrument-level buy-and-hold portfolio return, from PORTF_PERF_BUY_HOLD_INSTR. Its
         * annualised twin is PORTF_PERF_BUY_HOLD_INSTR_ANN further down.
         */
        public static final DoubleField

        PTF_PERF_BUY_HOLD_INSTR = init(builder, "ptfPerfBuyHoldInstr", "PTF_PERF_BUY_HOLD_INSTR") //

                        .asDouble(DoubleFormat.PERCENT);

        // --- Currency return statisctics

        // Ptf

        public static final DoubleField

        PTF_PERF_CURRENCY = init(builder, "ptfPerfCurrency", "PTF_PERF_CURRENCY") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio spot return, read from PORTF_SPOT_RETURN.
         */
        public static final DoubleField

        PTF_SPOT_RETURN = init(builder, "ptfSpotReturn", "PTF_SPOT_RETURN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio forward premium, read from PORTF_FORWARD_PREMIUM.
         */
        public static final DoubleField

        PTF_FORWARD_PREMIUM = init(builder, "ptfForwardPremium", "PTF_FORWARD_PREMIUM") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio currency surprise, read from PORTF_CURRENCY_SURPRISE.
         */
        public static final DoubleField

        PTF_CURRENCY_SURPRISE = init(builder, "ptfCurrencySurprise", "PTF_CURRENCY_SURPRISE") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Residual portfolio currency return. The result column abbreviates it to
         * PORTF_RESIDUAL_CCY_RETURN.
         */
        public static final DoubleField

        PTF_RESIDUAL_CURRENCY_RETURN = init(builder, "ptfResidualCurrencyReturn",

                        "PTF_RESIDUAL_CURRENCY_RETURN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Expected hedged portfolio return, read from PORTF_EXPECT_HEDGED_RETURN, where EXPECTED
         * is shortened.
         */
        public static final DoubleField

        PTF_EXPECTED_HEDGED_RETURN = init(builder, "ptfExpectedHedgedReturn", "PTF_EXPECTED_HEDGED_RETURN") //

                        .asDouble(DoubleFormat.PERCENT);

        // Bmk

        public static final DoubleField

        BMK_PERF_CURRENCY = init(builder, "bmkPerfCurrency", "BMK_PERF_CURRENCY") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark spot return, read from BENCH_SPOT_RETURN.
         */
        public static final DoubleField

        BMK_SPOT_RETURN = init(builder, "bmkSpotReturn", "BMK_SPOT_RETURN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark forward premium, read from BENCH_FORWARD_PREMIUM.
         */
        public static final DoubleField

        BMK_FORWARD_PREMIUM = init(builder, "bmkForwardPremium", "BMK_FORWARD_PREMIUM") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark currency surprise, read from BENCH_CURRENCY_SURPRISE.
         */
        public static final DoubleField

        BMK_CURRENCY_SURPRISE = init(builder, "bmkCurrencySurprise", "BMK_CURRENCY_SURPRISE") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Residual benchmark currency return, read from the abbreviated BENCH_RESIDUAL_CCY_RETURN.
         */
        public static final DoubleField

        BMK_RESIDUAL_CURRENCY_RETURN = init(builder, "bmkResidualCurrencyReturn",

                        "BMK_RESIDUAL_CURRENCY_RETURN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Expected hedged benchmark return, read from BENCH_EXPECT_HEDGED_RETURN.
         */
        public static final DoubleField

        BMK_EXPECTED_HEDGED_RETURN = init(builder, "bmkExpectedHedgedReturn", "BMK_EXPECTED_HEDGED_RETURN") //

                        .asDouble(DoubleFormat.PERCENT);

        // segment contrib header part

        public static final DoubleField

        PTF_WEIGHT_REL = init(builder, "ptfWeightRel", "PTF_WEIGHT_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative portfolio contribution, from PORTF_REL_CONTRIB. REL sits in the middle of the
         * result name and at the end of this one.
         */
        public static final DoubleField

        PTF_CONTRIB_REL = init(builder, "ptfContribRel", "PTF_CONTRIB_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative instrument-level portfolio contribution, from PORTF_INSTR_REL_CONTRIB, where
         * both sides keep REL in the middle.
         */
        public static final DoubleField

        PTF_INSTR_REL_CONTRIB = init(builder, "ptfInstrRelContrib", "PTF_INSTR_REL_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative benchmark weight, from BENCH_REL_WEIGHTING.
         */
        public static final DoubleField

        BMK_WEIGHT_REL = init(builder, "bmkWeightRel", "BMK_WEIGHT_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative benchmark contribution, from BENCH_REL_CONTRIB.
         */
        public static final DoubleField

        BMK_CONTRIB_REL = init(builder, "bmkContribRel", "BMK_CONTRIB_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative instrument-level benchmark contribution, from BENCH_INSTR_REL_CONTRIB.
         */
        public static final DoubleField

        BMK_INSTR_REL_CONTRIB = init(builder, "bmkInstrRelContrib", "BMK_INSTR_REL_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative excess return. Its source, EXCESS_RETURN, carries no REL suffix: on the result
         * side the plain name is the one registered as relative, and ABS marks the absolute one.
         */
        public static final DoubleField

        EXCESS_RETURN_REL = init(builder, "excessReturnRel", "EXCESS_RETURN_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative instrument excess return, from EXCESS_RETURN_INSTR, again with no suffix on the
         * result side.
         */
        public static final DoubleField

        EXCESS_RETURN_INSTR_REL = init(builder, "excessReturnInstrRel", "EXCESS_RETURN_INSTR_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative allocation effect, read from the result's ASSET_ALLOCATION. This table drops
         * the ASSET prefix.
         */
        public static final DoubleField

        ALLOCATION_REL = init(builder, "allocationRel", "ALLOCATION_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative instrument allocation effect, read from ASSET_ALLOCATION_INSTR.
         */
        public static final DoubleField

        ALLOCATION_INSTR_REL = init(builder, "allocationInstrRel", "ALLOCATION_INSTR_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative selection effect. The result names the same figure STOCK_PICKING.
         */
        public static final DoubleField

        SELECTION_REL = init(builder, "selectionRel", "SELECTION_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative instrument selection effect, read from STOCK_PICKING_INSTR.
         */
        public static final DoubleField
        // sector(relative)

        SELECTION_INSTR_REL = init(builder, "selectionInstrRel", "SELECTION_INSTR_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative interaction effect, read from the result's INTERACTION.
         */
        public static final DoubleField

        INTERACTION_REL = init(builder, "interactionRel", "INTERACTION_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative currency effect, read from CURRENCY_EFFECT.
         */
        public static final DoubleField

        CURRENCY_EFFECT_REL = init(builder, "currencyEffectRel", "CURRENCY_EFFECT_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        // segment contrib header part

        // selection contrib group

        public static final DoubleField

        EXCESS_RETURN_ABS = init(builder, "excessReturnAbs", "EXCESS_RETURN_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Absolute instrument excess return, read from EXCESS_RETURN_INSTR_ABS.
         */
        public static final DoubleField

        EXCESS_RETURN_INSTR_ABS = init(builder, "excessReturnInstrAbs", "EXCESS_RETURN_INSTR_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Absolute allocation effect, from ASSET_ALLOCATION_ABS. It is also the first operand of
         * the MARKET_ALLOCATION_ABS difference, so remapping it changes that derived column too.
         */
        public static final DoubleField

        ALLOCATION_ABS = init(builder, "allocationAbs", "ALLOCATION_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Absolute instrument allocation effect, read from ASSET_ALLOCATION_INSTR_ABS.
         */
        public static final DoubleField

        ALLOCATION_INSTR_ABS = init(builder, "allocationInstrAbs", "ALLOCATION_INSTR_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Has no matching result column. Its value is computed in the static block from
         * ALLOCATION_ABS and CURRENCY_EFFECT_ABS, so both must keep their mappings. For example,
         * −0.10% allocation and 0.30% currency effect give −0.40%.
         */
        public static final DoubleField

        MARKET_ALLOCATION_ABS = init(builder, "marketAllocationAbs", "MARKET_ALLOCATION_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Absolute selection effect, read from STOCK_PICKING_ABS.
         */
        public static final DoubleField

        SELECTION_ABS = init(builder, "selectionAbs", "SELECTION_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Absolute instrument selection effect, read from STOCK_PICKING_INSTR_ABS.
         */
        public static final DoubleField
        // sectors )

        SELECTION_INSTR_ABS = init(builder, "selectionInstrAbs", "SELECTION_INSTR_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Absolute interaction effect, read from INTERACTION_ABS.
         */
        public static final DoubleField

        INTERACTION_ABS = init(builder, "interactionAbs", "INTERACTION_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Absolute currency effect, from CURRENCY_EFFECT_ABS. It is the value subtracted from
         * ALLOCATION_ABS to produce MARKET_ALLOCATION_ABS.
         */
        public static final DoubleField

        CURRENCY_EFFECT_ABS = init(builder, "currencyEffectAbs", "CURRENCY_EFFECT_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

// selection hierarchic group

        public static final DoubleField

        ALLOCATION_HIERA = init(builder, "allocationHiera", "ALLOCATION_HIERA") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Hierarchical selection effect, read from STOCK_PICKING_HIERA.
         */
        public static final DoubleField

        SELECTION_HIERA = init(builder, "selectionHiera", "SELECTION_HIERA") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Hierarchical interaction effect, read from INTERACTION_HIERA.
         */
        public static final DoubleField

        INTERACTION_HIERA = init(builder, "interactionHiera", "INTERACTION_HIERA") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Hierarchical currency effect, read from CURRENCY_EFFECT_HIERA. With allocation,
         * selection and interaction it forms the HIERA tag group.
         */
        public static final DoubleField

        CURRENCY_EFFECT_HIERA = init(builder, "currencyEffectHiera", "CURRENCY_EFFECT_HIERA") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio market weighting, from PORTF_MARKET_WEIGHTING. Here this table keeps the PORTF
         * prefix instead of PTF.
         */
        public static final DoubleField

// selection hierarchic group end

// market effect portfolio

        PORTF_MARKET_WEIGHTING = init(builder, "portfMarketWeighting", "PORTF_MARKET_WEIGHTING") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio market weighting at the start of the period, from
         * PORTF_MARKET_BEGIN_WEIGHTING.
         */
        public static final DoubleField

        PORTF_MARKET_BEGIN_WEIGHTING =
                init(builder, "portfMarketBeginWeighting", "PORTF_MARKET_BEGIN_WEIGHTING") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio market weighting at the end of the period, from PORTF_MARKET_END_WEIGHTING.
         */
        public static final DoubleField

        PORTF_MARKET_END_WEIGHTING = init(builder, "portfMarketEndWeighting", "PORTF_MARKET_END_WEIGHTING") //

                        .asDouble(DoubleFormat.PERCENT);

// market effect. benchmark

        public static final DoubleField

        BENCH_MARKET_WEIGHTING = init(builder, "benchMarketWeighting", "BENCH_MARKET_WEIGHTING") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark market weighting at the start of the period, from
         * BENCH_MARKET_BEGIN_WEIGHTING.
         */
        public static final DoubleField

        BENCH_MARKET_BEGIN_WEIGHTING =
                init(builder, "benchMarketBeginWeighting", "BENCH_MARKET_BEGIN_WEIGHTING") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark market weighting at the end of the period, from BENCH_MARKET_END_WEIGHTING.
         */
        public static final DoubleField

        BENCH_MARKET_END_WEIGHTING = init(builder, "benchMarketEndWeighting", "BENCH_MARKET_END_WEIGHTING") //

                        .asDouble(DoubleFormat.PERCENT);

// market effect. rel ptf

        public static final DoubleField

        PORTF_REL_MARKET_WEIGHT = init(builder, "portfRelMarketWeight", "PORTF_REL_MARKET_WEIGHT") //

                        .asDouble(DoubleFormat.PERCENT);

// market effect. rel bench

        public static final DoubleField

        BENCH_REL_MARKET_WEIGHT = init(builder, "benchRelMarketWeight", "BENCH_REL_MARKET_WEIGHT") //

                        .asDouble(DoubleFormat.PERCENT);

// excess absolute and relative part

        public static final DoubleField

        MARKET_EXCESS_RETURN_ABS = init(builder, "marketXsAbs", "MARKET_XS_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Stored under the name currencyXsAbs and the column CURRENCY_XS_ABS. Both differ from
         * this constant and from its source, CURRENCY_EXCESS_RETURN_ABS.
         */
        public static final DoubleField

        CURRENCY_EXCESS_RETURN_ABS = init(builder, "currencyXsAbs", "CURRENCY_XS_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Absolute currency trading effect, from CURRENCY_TRADING_EFFECT_ABS. This constant writes
         * CUR where the source writes CURRENCY.
         */
        public static final DoubleField

        CUR_TRADING_EFFECT_ABS = init(builder, "curTradingEffectAbs", "CUR_TRADING_EFFECT_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative market excess return, from MARKET_EXCESS_RETURN. It is the suffix-free partner
         * of MARKET_EXCESS_RETURN_ABS.
         */
        public static final DoubleField

        MARKET_EXCESS_RETURN = init(builder, "marketExcessReturn", "MARKET_EXCESS_RETURN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative currency excess return, from CURRENCY_EXCESS_RETURN.
         */
        public static final DoubleField

        CURRENCY_EXCESS_RETURN = init(builder, "currencyExcessReturn", "CURRENCY_EXCESS_RETURN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative currency trading effect, from CURRENCY_TRADING_EFFECT.
         */
        public static final DoubleField

        CUR_TRADING_EFFECT = init(builder, "curTradingEffect", "CUR_TRADING_EFFECT") //

                        .asDouble(DoubleFormat.PERCENT);

// riskfree rates part (cash)

        public static final DoubleField

        PORTF_RFR_PERF = init(builder, "portfRfrPerf", "PORTF_RFR_PERF") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark RFR performance, from BENCH_RFR_PERF.
         */
        public static final DoubleField

        BENCH_RFR_PERF = init(builder, "benchRfrPerf", "BENCH_RFR_PERF") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio RFR contribution, from PORTF_RFR_CONTRIB.
         */
        public static final DoubleField

        PORTF_RFR_CONTRIB = init(builder, "portfRfrContrib", "PORTF_RFR_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark RFR contribution, from BENCH_RFR_CONTRIB.
         */
        public static final DoubleField

        BENCH_RFR_CONTRIB = init(builder, "benchRfrContrib", "BENCH_RFR_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative portfolio RFR contribution, from PORTF_REL_RFR_CONTRIB.
         */
        public static final DoubleField

        PORTF_REL_RFR_CONTRIB = init(builder, "portfRelRfrContrib", "PORTF_REL_RFR_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative benchmark RFR contribution, from BENCH_REL_RFR_CONTRIB.
         */
        public static final DoubleField

        BENCH_REL_RFR_CONTRIB = init(builder, "benchRelRfrContrib", "BENCH_REL_RFR_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

// market corrected part (cash)

        public static final DoubleField

        PORTF_RISK_PREMIUM_PERF = init(builder, "portfRiskPremiumPerf", "PORTF_RISK_PREMIUM_PERF") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark risk premium performance, from BENCH_RISK_PREMIUM_PERF.
         */
        public static final DoubleField

        BENCH_RISK_PREMIUM_PERF = init(builder, "benchRiskPremiumPerf", "BENCH_RISK_PREMIUM_PERF") //

                        .asDouble(DoubleFormat.PERCENT);

// forward swap

        public static final DoubleField

        FIF_RESIDUAL_EFFECT_ABS = init(builder, "fifResidualEffectAbs", "FIF_RESIDUAL_EFFECT_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative FIF residual effect, from FIF_REL_RESIDUAL_EFFECT, one of the few relative
         * sources that spell REL out.
         */
        public static final DoubleField

        FIF_REL_RESIDUAL_EFFECT = init(builder, "fifRelResidualEffect", "FIF_REL_RESIDUAL_EFFECT") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Absolute instrument FIF residual, from FIF_RESIDUAL_INSTR_ABS.
         */
        public static final DoubleField

        FIF_RESIDUAL_INSTR_ABS = init(builder, "fifResidualInstrAbs", "FIF_RESIDUAL_INSTR_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative instrument FIF residual, from FIF_RESIDUAL_INSTR. As elsewhere, the relative
         * figure is the one without a suffix.
         */
        public static final DoubleField

        FIF_RESIDUAL_INSTR = init(builder, "fifResidualInstr", "FIF_RESIDUAL_INSTR") //

                        .asDouble(DoubleFormat.PERCENT);

// validation part
// Abs

        public static final DoubleField

        BENCH_VALO_EFFECT_ABS = init(builder, "benchValoEffectAbs", "BENCH_VALO_EFFECT_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Absolute instrument-level BENCH_VALO effect, from BENCH_VALO_EFFECT_INSTR_ABS.
         */
        public static final DoubleField

        BENCH_VALO_EFFECT_INSTR_ABS = init(builder, "benchValoEffectInstrAbs", "BENCH_VALO_EFFECT_INSTR_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

// Rel

        public static final DoubleField

        BENCH_VALO_EFFECT = init(builder, "benchValoEffect", "BENCH_VALO_EFFECT") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative instrument BENCH_VALO effect. The constant ends in _REL, but its name
         * benchValoEffectInstr, its column and its source field all omit it.
         */
        public static final DoubleField

        BENCH_VALO_EFFECT_INSTR_REL = init(builder, "benchValoEffectInstr", "BENCH_VALO_EFFECT_INSTR") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark PUB performance, from BENCH_PERF_PUB, in the percent format like the other
         * returns.
         */
        public static final DoubleField

        BMK_PERF_PUB = init(builder, "bmkPerfPub", "BMK_PERF_PUB") //

                        .asDouble(DoubleFormat.PERCENT);

// modified duration part

        public static final DoubleField

        PTF_MODIFIED_DURATION = init(builder, "ptfModifiedDuration", "PTF_MODIFIED_DURATION") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio modified duration at the start of the period, from
         * PORTF_BEGIN_MODIFIED_DURATION. It is the numerator of BETA_BEGIN.
         */
        public static final DoubleField

        PTF_BEGIN_MODIFIED_DURATION = init(builder, "ptfBeginModifiedDuration", "PTF_BEGIN_MODIFIED_DURATION") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio modified duration at the end of the period, from PORTF_END_MODIFIED_DURATION.
         * It is the numerator of BETA_END.
         */
        public static final DoubleField

        PTF_END_MODIFIED_DURATION = init(builder, "ptfEndModifiedDuration", "PTF_END_MODIFIED_DURATION") //

                        .asDouble(DoubleFormat.PERCENT);

// Benchmark

        public static final DoubleField

        BMK_MODIFIED_DURATION = init(builder, "bmkModifiedDuration", "BMK_MODIFIED_DURATION") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark modified duration at the start of the period, from
         * BENCH_BEGIN_MODIFIED_DURATION. It is the denominator of BETA_BEGIN.
         */
        public static final DoubleField

        BMK_BEGIN_MODIFIED_DURATION = init(builder, "bmkBeginModifiedDuration", "BMK_BEGIN_MODIFIED_DURATION") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark modified duration at the end of the period, from BENCH_END_MODIFIED_DURATION.
         * It is the denominator of BETA_END.
         */
        public static final DoubleField

        BMK_END_MODIFIED_DURATION = init(builder, "bmkEndModifiedDuration", "BMK_END_MODIFIED_DURATION") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Beta is a ratio of two durations, not a return, so it uses the SIMPLE format instead of
         * PERCENT. The static block computes it rather than reading it from the underlying type.
         */
        public static final DoubleField

        BETA = init(builder, "beta", "BETA") //

                        .asDouble(DoubleFormat.SIMPLE);

        /**
         * Start-of-period beta, computed from the two begin durations and shown in the SIMPLE
         * format. For example, 5.2 / 4.0 gives 1.3.
         */
        public static final DoubleField

        BETA_BEGIN = init(builder, "betaBegin", "BETA_BEGIN") //

                        .asDouble(DoubleFormat.SIMPLE);

        /**
         * End-of-period beta, computed from the two end durations. For example, 3.6 / 4.5 gives
         * 0.8.
         */
        public static final DoubleField

        BETA_END = init(builder, "betaEnd", "BETA_END") //

                        .asDouble(DoubleFormat.SIMPLE);

        /**
         * Absolute pure currency effect, from PURE_CURRENCY_EFFECT_ABS.
         */
        public static final DoubleField

        PURE_CURRENCY_EFFECT_ABS = init(builder, "pureCurrencyEffectAbs", "PURE_CURRENCY_EFFECT_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative pure currency effect. The constant ends in _REL, while its name, its column and
         * its source field all end without it.
         */
        public static final DoubleField

        PURE_CURRENCY_EFFECT_REL = init(builder, "pureCurrencyEffect", "PURE_CURRENCY_EFFECT") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Decomposed benchmark performance, from DECOMPOSED_BENCH_PERF.
         */
        public static final DoubleField

        DECOMPOSED_BENCH_PERF = init(builder, "decomposedBenchPerf", "DECOMPOSED_BENCH_PERF") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Instrument-level decomposed benchmark performance, from DECOMPOSED_BENCH_INSTR_PERF.
         */
        public static final DoubleField

        DECOMPOSED_BENCH_INSTR_PERF = init(builder, "decomposedBenchInstrPerf", "DECOMPOSED_BENCH_INSTR_PERF") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative decomposed benchmark performance, from DECOMPOSED_BENCH_PERF_REL.
         */
        public static final DoubleField

        DECOMPOSED_BENCH_PERF_REL = init(builder, "decomposedBenchPerfRel", "DECOMPOSED_BENCH_PERF_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative instrument decomposed benchmark performance. Its name and column are shortened
         * to decompBenchInstrPerfRel and DECOMP_BENCH_INSTR_PERF_REL, while the source keeps the
         * long DECOMPOSED form.
         */
        public static final DoubleField

        DECOMPOSED_BENCH_INSTR_PERF_REL =
                init(builder, "decompBenchInstrPerfRel", "DECOMP_BENCH_INSTR_PERF_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio income return, from INCOME_RETURN. Portfolio variants of income and capital
         * carry no prefix, and benchmark variants carry BENCH.
         */
        public static final DoubleField

        INCOME_RETURN = init(builder, "incomeReturn", "INCOME_RETURN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio income contribution, from INCOME_CONTRIB.
         */
        public static final DoubleField

        INCOME_CONTRIB = init(builder, "incomeContrib", "INCOME_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio capital return, from CAPITAL_RETURN.
         */
        public static final DoubleField

        CAPITAL_RETURN = init(builder, "capitalReturn", "CAPITAL_RETURN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio capital contribution, from CAPITAL_CONTRIB.
         */
        public static final DoubleField

        CAPITAL_CONTRIB = init(builder, "capitalContrib", "CAPITAL_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark income return, from BENCH_INCOME_RETURN.
         */
        public static final DoubleField

        BENCH_INCOME_RETURN = init(builder, "benchIncomeReturn", "BENCH_INCOME_RETURN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark income contribution, from BENCH_INCOME_CONTRIB.
         */
        public static final DoubleField

        BENCH_INCOME_CONTRIB = init(builder, "benchIncomeContrib", "BENCH_INCOME_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark capital return, from BENCH_CAPITAL_RETURN.
         */
        public static final DoubleField

        BENCH_CAPITAL_RETURN = init(builder, "benchCapitalReturn", "BENCH_CAPITAL_RETURN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark capital contribution, from BENCH_CAPITAL_CONTRIB.
         */
        public static final DoubleField

        BENCH_CAPITAL_CONTRIB = init(builder, "benchCapitalContrib", "BENCH_CAPITAL_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Absolute contribution discrepancy, from CONTRIB_DISCREPANCY_ABS.
         */
        public static final DoubleField

        CONTRIB_DISCREPANCY_ABS = init(builder, "contribDiscrepancyAbs", "CONTRIB_DISCREPANCY_ABS") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Relative contribution discrepancy, from CONTRIB_DISCREPANCY_REL. Here both source and
         * table use an explicit REL suffix.
         */
        public static final DoubleField

        CONTRIB_DISCREPANCY_REL = init(builder, "contribDiscrepancyRel", "CONTRIB_DISCREPANCY_REL") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Mutual fund fees, from MUTUAL_FUND_FEES, shown as a percentage.
         */
        public static final DoubleField

        MUTUAL_FUND_FEES = init(builder, "mutualFundFees", "MUTUAL_FUND_FEES") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Nullable soft link, so a row with no hedging asset status is still accepted.
         */
        public static final LinkField

        HEDGING_ASSET_TYPE = init(builder, "hedgingAssetType", "HEDGING_ASSET_TYPE").setNullAllowed(true) //

                        .asSoftLink(TInstrHedgedAssetStatusType.INSTANCE);

        /**
         * Portfolio currency contribution. It is named portfCurrencyContrib but stored in column
         * PORTF_CCY_CONTRIB, and read from the result's PORTF_CURRENCY_CONTRIB.
         */
        public static final DoubleField

        PORTF_CURRENCY_CONTRIB = init(builder, "portfCurrencyContrib", "PORTF_CCY_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio spot contribution, from PORTF_SPOT_CONTRIB.
         */
        public static final DoubleField

        PORTF_SPOT_CONTRIB = init(builder, "portfSpotContrib", "PORTF_SPOT_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio forward premium contribution. Its column shortens FORWARD to FWD.
         */
        public static final DoubleField

        PORTF_FWD_PREMIUM_CONTRIB = init(builder, "portfForwardPremiumContrib", "PORTF_FWD_PREMIUM_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio currency surprise contribution, stored in column PORTF_CCY_SURPRISE_CONTRIB.
         */
        public static final DoubleField

        PORTF_CCY_SURPRISE_CONTRIB = init(builder, "portfCurrencySurpriseContrib", "PORTF_CCY_SURPRISE_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio residual currency contribution, stored in column PORTF_RESIDUAL_CCY_CONTRIB.
         */
        public static final DoubleField

        PORTF_RESIDUAL_CCY_CONTRIB = init(builder, "portfResidualCurrencyContrib", "PORTF_RESIDUAL_CCY_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio expected hedged contribution, stored in column PORTF_EXPECT_HEDGED_CONTRIB.
         */
        public static final DoubleField

        PORTF_EXPECT_HEDGED_CONTRIB = init(builder, "portfExpectedHedgedContrib", "PORTF_EXPECT_HEDGED_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio hedged currency contribution. Its column is PORTF_HEDGED_CCY_CONTRIB, while
         * its source is PORTF_HEDGED_CURRENCY_CONTRIB.
         */
        public static final DoubleField

        PORTF_HEDGED_CURRENCY_CONTRIB = init(builder, "portfHedgedCurrencyContrib", "PORTF_HEDGED_CCY_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Portfolio hedged relative weight in the currency sector. Its column
         * PORTF_HEDGED_REL_WEIGHT drops the sector part that the name and the source keep.
         */
        public static final DoubleField

        PORTF_HEDGED_REL_WEIGHT_IN_CCY_SECTOR = init(builder, "portfHedgedRelWeightInCcySector",
                        "PORTF_HEDGED_REL_WEIGHT") //

                                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark currency contribution, stored in column BENCH_CCY_CONTRIB.
         */
        public static final DoubleField

        BENCH_CURRENCY_CONTRIB = init(builder, "benchCurrencyContrib", "BENCH_CCY_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark spot contribution, from BENCH_SPOT_CONTRIB.
         */
        public static final DoubleField

        BENCH_SPOT_CONTRIB = init(builder, "benchSpotContrib", "BENCH_SPOT_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark forward premium contribution, stored in column BENCH_FWD_PREMIUM_CONTRIB.
         */
        public static final DoubleField

        BENCH_FWD_PREMIUM_CONTRIB = init(builder, "benchForwardPremiumContrib", "BENCH_FWD_PREMIUM_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark currency surprise contribution, from BENCH_CCY_SURPRISE_CONTRIB.
         */
        public static final DoubleField

        BENCH_CCY_SURPRISE_CONTRIB = init(builder, "benchCurrencySurpriseContrib", "BENCH_CCY_SURPRISE_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark residual currency contribution, from BENCH_RESIDUAL_CCY_CONTRIB.
         */
        public static final DoubleField

        BENCH_RESIDUAL_CCY_CONTRIB = init(builder, "benchResidualCurrencyContrib", "BENCH_RESIDUAL_CCY_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark expected hedged contribution, from BENCH_EXPECT_HEDGED_CONTRIB.
         */
        public static final DoubleField

        BENCH_EXPECT_HEDGED_CONTRIB = init(builder, "benchExpectedHedgedContrib", "BENCH_EXPECT_HEDGED_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark hedged currency contribution, stored in column BENCH_HEDGED_CCY_CONTRIB.
         */
        public static final DoubleField

        BENCH_HEDGED_CURRENCY_CONTRIB = init(builder, "benchHedgedCurrencyContrib", "BENCH_HEDGED_CCY_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Benchmark hedged relative weight in the currency sector, stored in column
         * BENCH_HEDGED_REL_WEIGHT to mirror the portfolio field.
         */
        public static final DoubleField

        BENCH_HEDGED_REL_WEIGHT_IN_CCY_SECTOR = init(builder, "benchHedgedRelWeightInCcySector",
                        "BENCH_HEDGED_REL_WEIGHT") //

                                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Excess currency contribution, read from EXCESS_CURRENCY_CONTRIB_ABS. This constant has
         * no ABS suffix, though its annualised twin does.
         */
        public static final DoubleField

        EXCESS_CURRENCY_CONTRIB = init(builder, "excessCurrencyContrib", "EXCESS_CCY_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Excess hedged currency contribution, read from EXCESS_HEDGED_CURRENCY_CONTRIB_ABS.
         */
        public static final DoubleField

        EXCESS_HEDGED_CURRENCY_CONTRIB = init(builder, "excessHedgedCurrencyContrib", "EXCESS_HEDGED_CCY_CONTRIB") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * User link for the attribution run, from ATTRIB_USER_ID. It is nullable, so rows without
         * a user are still accepted.
         */
        public static final LinkField

        ATTRIB_USER_ID = init(builder, "attribUserId", "ATTRIB_USER_ID") //

                        .setNullAllowed(true).asLink(TechUserType.INSTANCE);

        /**
         * The running date keeps the time of day (asDateTime), while the period dates above are
         * plain dates.
         */
        public static final DateField RUNNING_DATE = init(builder, "runningDate", "RUNNING_DATE").asDateTime();

        /**
         * Annualised portfolio performance. It is not read from the base result row but from the
         * annualised type, through the ID join.
         */
        public static final DoubleField

        PORTF_PERF_ANN = init(builder, "portfPerfAnn", "PORTF_PERF_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio contribution, taken from the joined PORTF_CONTRIB_ANN.
         */
        public static final DoubleField

        PORTF_CONTRIB_ANN = init(builder, "portfContribAnn", "PORTF_CONTRIB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised instrument-level portfolio performance, from the joined type.
         */
        public static final DoubleField

        PORTF_INSTR_PERF_ANN = init(builder, "portfInstrPerfAnn", "PORTF_INSTR_PERF_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised instrument-level portfolio contribution, from the joined type.
         */
        public static final DoubleField

        PORTF_INSTR_CONTRIB_ANN = init(builder, "portfInstrContribAnn", "PORTF_INSTR_CONTRIB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark performance. The annualised fields write BENCH where the period
         * columns above write BMK.
         */
        public static final DoubleField

        BENCH_PERF_ANN = init(builder, "benchPerfAnn", "BENCH_PERF_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark contribution, from the joined BENCH_CONTRIB_ANN.
         */
        public static final DoubleField

        BENCH_CONTRIB_ANN = init(builder, "benchContribAnn", "BENCH_CONTRIB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised instrument-level benchmark performance.
         */
        public static final DoubleField

        BENCH_INSTR_PERF_ANN = init(builder, "benchInstrPerfAnn", "BENCH_INSTR_PERF_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised instrument-level benchmark contribution.
         */
        public static final DoubleField

        BENCH_INSTR_CONTRIB_ANN = init(builder, "benchInstrContribAnn", "BENCH_INSTR_CONTRIB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute currency effect, the yearly counterpart of CURRENCY_EFFECT_ABS.
         */
        public static final DoubleField

        CURRENCY_EFFECT_ABS_ANN = init(builder, "currencyEffectAbsAnn", "CURRENCY_EFFECT_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute allocation effect. Unlike the period column ALLOCATION_ABS, it keeps
         * the ASSET_ALLOCATION name.
         */
        public static final DoubleField

        ASSET_ALLOCATION_ABS_ANN = init(builder, "assetAllocationAbsAnn", "ASSET_ALLOCATION_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute selection effect. It is named STOCK_PICKING here, as on the result
         * side, while the period column is SELECTION_ABS.
         */
        public static final DoubleField

        STOCK_PICKING_ABS_ANN = init(builder, "stockPickingAbsAnn", "STOCK_PICKING_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute instrument allocation effect. Its column is shortened to
         * ASSET_ALLOC_INSTR_ABS_ANN.
         */
        public static final DoubleField

        ASSET_ALLOCATION_INSTR_ABS_ANN = init(builder, "assetAllocationInstrAbsAnn", "ASSET_ALLOC_INSTR_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute instrument selection effect.
         */
        public static final DoubleField

        STOCK_PICKING_INSTR_ABS_ANN = init(builder, "stockPickingInstrAbsAnn", "STOCK_PICKING_INSTR_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute interaction effect.
         */
        public static final DoubleField

        INTERACTION_ABS_ANN = init(builder, "interactionAbsAnn", "INTERACTION_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute excess return.
         */
        public static final DoubleField

        EXCESS_RETURN_ABS_ANN = init(builder, "excessReturnAbsAnn", "EXCESS_RETURN_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute instrument excess return.
         */
        public static final DoubleField

        EXCESS_RETURN_INSTR_ABS_ANN = init(builder, "excessReturnInstrAbsAnn", "EXCESS_RETURN_INSTR_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute market excess return. It is named marketXsAbsAnn but stored in
         * column MARKET_EXCESS_RETURN_ABS_ANN.
         */
        public static final DoubleField

        MARKET_EXCESS_RETURN_ABS_ANN = init(builder, "marketXsAbsAnn", "MARKET_EXCESS_RETURN_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute currency excess return, stored in column CCY_EXCESS_RETURN_ABS_ANN.
         */
        public static final DoubleField

        CURRENCY_EXCESS_RETURN_ABS_ANN = init(builder, "currencyXsAbsAnn", "CCY_EXCESS_RETURN_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute currency trading effect, stored in column
         * CCY_TRADING_EFFECT_ABS_ANN.
         */
        public static final DoubleField

        CURRENCY_TRADING_EFFECT_ABS_ANN = init(builder, "curTradingEffectAbsAnn", "CCY_TRADING_EFFECT_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio RFR performance.
         */
        public static final DoubleField

        PORTF_RFR_PERF_ANN = init(builder, "portfRfrPerfAnn", "PORTF_RFR_PERF_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark RFR performance.
         */
        public static final DoubleField

        BENCH_RFR_PERF_ANN = init(builder, "benchRfrPerfAnn", "BENCH_RFR_PERF_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio RFR contribution.
         */
        public static final DoubleField

        PORTF_RFR_CONTRIB_ANN = init(builder, "portfRfrContribAnn", "PORTF_RFR_CONTRIB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark RFR contribution.
         */
        public static final DoubleField

        BENCH_RFR_CONTRIB_ANN = init(builder, "benchRfrContribAnn", "BENCH_RFR_CONTRIB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute FIF residual effect.
         */
        public static final DoubleField

        FIF_RESIDUAL_EFFECT_ABS_ANN = init(builder, "fifResidualEffectAbsAnn", "FIF_RESIDUAL_EFFECT_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute instrument FIF residual.
         */
        public static final DoubleField

        FIF_RESIDUAL_INSTR_ABS_ANN = init(builder, "fifResidualInstrAbsAnn", "FIF_RESIDUAL_INSTR_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute BENCH_VALO effect.
         */
        public static final DoubleField

        BENCH_VALO_EFFECT_ABS_ANN = init(builder, "benchValoEffectAbsAnn", "BENCH_VALO_EFFECT_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute instrument BENCH_VALO effect. Its column is shortened to
         * BCH_VAL_EFFECT_INSTR_ABS_ANN.
         */
        public static final DoubleField

        BENCH_VALO_EFFECT_INSTR_ABS_ANN =
                init(builder, "benchValoEffectInstrAbsAnn", "BCH_VAL_EFFECT_INSTR_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute pure currency effect.
         */
        public static final DoubleField

        PURE_CURRENCY_EFFECT_ABS_ANN = init(builder, "pureCurrencyEffectAbsAnn", "PURE_CURRENCY_EFFECT_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised decomposed benchmark performance.
         */
        public static final DoubleField

        DECOMPOSED_BENCH_PERF_ANN = init(builder, "decomposedBenchPerfAnn", "DECOMPOSED_BENCH_PERF_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised instrument decomposed benchmark performance, stored in column
         * DECOMP_BENCH_INSTR_PERF_ANN.
         */
        public static final DoubleField

        DECOMPOSED_BENCH_INSTR_PERF_ANN =
                init(builder, "decomposedBenchInstrPerfAnn", "DECOMP_BENCH_INSTR_PERF_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised absolute contribution discrepancy. This table has no annualised counterpart
         * of the relative discrepancy.
         */
        public static final DoubleField

        CONTRIB_DISCREPANCY_ABS_ANN = init(builder, "contribDiscrepancyAbsAnn", "CONTRIB_DISCREPANCY_ABS_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio currency contribution, stored in column PORTF_CCY_CONTRIB_ANN.
         */
        public static final DoubleField

        PORTF_CURRENCY_CONTRIB_ANN = init(builder, "portfCurrencyContribAnn", "PORTF_CCY_CONTRIB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio spot contribution.
         */
        public static final DoubleField

        PORTF_SPOT_CONTRIB_ANN = init(builder, "portfSpotContribAnn", "PORTF_SPOT_CONTRIB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio forward premium contribution. Constant and column shorten CONTRIB
         * to CTB.
         */
        public static final DoubleField

        PORTF_FWD_PREMIUM_CTB_ANN = init(builder, "portfForwardPremiumContribAnn", "PORTF_FWD_PREMIUM_CTB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio currency surprise contribution, stored in column
         * PORTF_CCY_SURPRISE_CTB_ANN.
         */
        public static final DoubleField

        PORTF_CCY_SURPRISE_CTB_ANN =
                init(builder, "portfCurrencySurpriseContribAnn", "PORTF_CCY_SURPRISE_CTB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio residual currency contribution.
         */
        public static final DoubleField

        PORTF_RESIDUAL_CCY_CTB_ANN =
                init(builder, "portfResidualCurrencyContribAnn", "PORTF_RESIDUAL_CCY_CTB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio expected hedged contribution.
         */
        public static final DoubleField

        PORTF_EXPECT_HEDGED_CTB_ANN =
                init(builder, "portfExpectedHedgedContribAnn", "PORTF_EXPECT_HEDGED_CTB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio hedged currency contribution, stored in column
         * PORTF_HEDGED_CCY_CONTRIB_ANN.
         */
        public static final DoubleField

        PORTF_HEDGED_CURRENCY_CONTRIB_ANN =
                init(builder, "portfHedgedCurrencyContribAnn", "PORTF_HEDGED_CCY_CONTRIB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark currency contribution, stored in column BENCH_CCY_CONTRIB_ANN.
         */
        public static final DoubleField

        BENCH_CURRENCY_CONTRIB_ANN = init(builder, "benchCurrencyContribAnn", "BENCH_CCY_CONTRIB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark spot contribution.
         */
        public static final DoubleField

        BENCH_SPOT_CONTRIB_ANN = init(builder, "benchSpotContribAnn", "BENCH_SPOT_CONTRIB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark forward premium contribution.
         */
        public static final DoubleField

        BENCH_FWD_PREMIUM_CTB_ANN = init(builder, "benchForwardPremiumContribAnn", "BENCH_FWD_PREMIUM_CTB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark currency surprise contribution.
         */
        public static final DoubleField

        BENCH_CCY_SURPRISE_CTB_ANN =
                init(builder, "benchCurrencySurpriseContribAnn", "BENCH_CCY_SURPRISE_CTB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark residual currency contribution.
         */
        public static final DoubleField

        BENCH_RESIDUAL_CCY_CTB_ANN =
                init(builder, "benchResidualCurrencyContribAnn", "BENCH_RESIDUAL_CCY_CTB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark expected hedged contribution.
         */
        public static final DoubleField

        BENCH_EXPECT_HEDGED_CTB_ANN =
                init(builder, "benchExpectedHedgedContribAnn", "BENCH_EXPECT_HEDGED_CTB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark hedged currency contribution.
         */
        public static final DoubleField

        BENCH_HEDGED_CURRENCY_CONTRIB_ANN =
                init(builder, "benchHedgedCurrencyContribAnn", "BENCH_HEDGED_CCY_CONTRIB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised excess currency contribution. The constant carries ABS, but its name and
         * column do not.
         */
        public static final DoubleField

        EXCESS_CURRENCY_CONTRIB_ABS_ANN = init(builder, "excessCurrencyContribAnn", "EXCESS_CCY_CONTRIB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised excess hedged currency contribution, stored in column
         * XS_HEDGED_CCY_CONTRIB_ANN.
         */
        public static final DoubleField

        EXCESS_HEDGED_CURRENCY_CONTRIB_ABS_ANN =
                init(builder, "excessHedgedCurrencyContribAnn", "XS_HEDGED_CCY_CONTRIB_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised hierarchical allocation effect.
         */
        public static final DoubleField

        ASSET_ALLOCATION_HIERA_ANN = init(builder, "assetAllocationHieraAnn", "ASSET_ALLOCATION_HIERA_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised hierarchical selection effect.
         */
        public static final DoubleField

        STOCK_PICKING_HIERA_ANN = init(builder, "stockPickingHieraAnn", "STOCK_PICKING_HIERA_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised hierarchical interaction effect.
         */
        public static final DoubleField

        INTERACTION_HIERA_ANN = init(builder, "interactionHieraAnn", "INTERACTION_HIERA_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised hierarchical currency effect.
         */
        public static final DoubleField

        CURRENCY_EFFECT_HIERA_ANN = init(builder, "currencyEffectHieraAnn", "CURRENCY_EFFECT_HIERA_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio currency performance.
         */
        public static final DoubleField

        PORTF_PERF_CURRENCY_ANN = init(builder, "portfPerfCurrencyAnn", "PORTF_PERF_CURRENCY_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio spot return.
         */
        public static final DoubleField

        PORTF_SPOT_RETURN_ANN = init(builder, "portfSpotReturnAnn", "PORTF_SPOT_RETURN_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio forward premium.
         */
        public static final DoubleField

        PORTF_FORWARD_PREMIUM_ANN = init(builder, "portfForwardPremiumAnn", "PORTF_FORWARD_PREMIUM_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio currency surprise.
         */
        public static final DoubleField

        PORTF_CURRENCY_SURPRISE_ANN = init(builder, "portfCurrencySurpriseAnn", "PORTF_CURRENCY_SURPRISE_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio residual currency return, stored in column
         * PORTF_RESIDUAL_CCY_RET_ANN.
         */
        public static final DoubleField

        PORTF_RESIDUAL_CCY_RET_ANN = init(builder, "portfResidualCurrencyReturnAnn", "PORTF_RESIDUAL_CCY_RET_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio expected hedged return.
         */
        public static final DoubleField

        PORTF_EXPECT_HEDGED_RET_ANN = init(builder, "portfExpectedHedgedReturnAnn", "PORTF_EXPECT_HEDGED_RET_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark currency performance.
         */
        public static final DoubleField

        BENCH_PERF_CURRENCY_ANN = init(builder, "benchPerfCurrencyAnn", "BENCH_PERF_CURRENCY_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark spot return.
         */
        public static final DoubleField

        BENCH_SPOT_RETURN_ANN = init(builder, "benchSpotReturnAnn", "BENCH_SPOT_RETURN_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark forward premium.
         */
        public static final DoubleField

        BENCH_FORWARD_PREMIUM_ANN = init(builder, "benchForwardPremiumAnn", "BENCH_FORWARD_PREMIUM_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark currency surprise.
         */
        public static final DoubleField

        BENCH_CURRENCY_SURPRISE_ANN = init(builder, "benchCurrencySurpriseAnn", "BENCH_CURRENCY_SURPRISE_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark residual currency return, stored in column
         * BENCH_RESIDUAL_CCY_RET_ANN.
         */
        public static final DoubleField

        BENCH_RESIDUAL_CCY_RET_ANN = init(builder, "benchResidualCurrencyReturnAnn", "BENCH_RESIDUAL_CCY_RET_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark expected hedged return.
         */
        public static final DoubleField

        BENCH_EXPECT_HEDGED_RET_ANN = init(builder, "benchExpectedHedgedReturnAnn", "BENCH_EXPECT_HEDGED_RET_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio buy-and-hold performance. Its column PERF_BUY_HOLD_ANN has no PORTF
         * prefix.
         */
        public static final DoubleField

        PORTF_PERF_BUY_HOLD_ANN = init(builder, "portfPerfBuyHoldAnn", "PERF_BUY_HOLD_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised instrument buy-and-hold performance, stored in column
         * PERF_BUY_HOLD_INSTR_ANN.
         */
        public static final DoubleField

        PORTF_PERF_BUY_HOLD_INSTR_ANN = init(builder, "portfPerfBuyHoldInstrAnn", "PERF_BUY_HOLD_INSTR_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio risk premium performance.
         */
        public static final DoubleField

        PORTF_RISK_PREMIUM_PERF_ANN = init(builder, "portfRiskPremiumPerfAnn", "PORTF_RISK_PREMIUM_PERF_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark risk premium performance.
         */
        public static final DoubleField

        BENCH_RISK_PREMIUM_PERF_ANN = init(builder, "benchRiskPremiumPerfAnn", "BENCH_RISK_PREMIUM_PERF_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio income return.
         */
        public static final DoubleField

        INCOME_RETURN_ANN = init(builder, "incomeReturnAnn", "INCOME_RETURN_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio capital return.
         */
        public static final DoubleField

        CAPITAL_RETURN_ANN = init(builder, "capitalReturnAnn", "CAPITAL_RETURN_ANN") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Approval date has no underlying column. Its text is produced by the dedicated
         * stringifier registered in the static block.
         */
        public static final DateField APPROVAL_DATE = init(builder, "approvalDate", "APPROVAL_DATE").asDateTime();

        /**
         * Like APPROVAL_DATE, this flag has no source column. The stringifier registered below
         * derives its display from the row's portfolio and calculation date.
         */
        public static final BooleanField NON_VALIDATED_RESULT = //
                        init(builder, "nonValidatedResult", "NON_VALIDATED_RESULT") //
                                        .asBoolean();

        /**
         * Annualised portfolio income contribution. It is declared after APPROVAL_DATE and
         * NON_VALIDATED_RESULT, apart from the other annualised fields.
         */
        public static final DoubleField

        INCOME_CONTRIB_ANN = init(builder, "incomeContribAnn", "INCOME_CONTRIB_ANN") //
                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised portfolio capital contribution.
         */
        public static final DoubleField

        CAPITAL_CONTRIB_ANN = init(builder, "capitalContribAnn", "CAPITAL_CONTRIB_ANN") //
                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark income return.
         */
        public static final DoubleField
// contribution

        BENCH_INCOME_RETURN_ANN = init(builder, "benchIncomeReturnAnn", "BENCH_INCOME_RETURN_ANN") //
                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark income contribution.
         */
        public static final DoubleField

        BENCH_INCOME_CONTRIB_ANN = init(builder, "benchIncomeContribAnn", "BENCH_INCOME_CONTRIB_ANN") //
                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark capital return.
         */
        public static final DoubleField

        BENCH_CAPITAL_RETURN_ANN = init(builder, "benchCapitalReturnAnn", "BENCH_CAPITAL_RETURN_ANN") //
                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Annualised benchmark capital contribution.
         */
        public static final DoubleField

        BENCH_CAPITAL_CONTRIB_ANN = init(builder, "benchCapitalContribAnn", "BENCH_CAPITAL_CONTRIB_ANN") //
                        .asDouble(DoubleFormat.PERCENT);

        /**
         * Equity turnover, read from the result's PORTF_TURNOVER. It has no annualised twin in
         * this table.
         */
        public static final DoubleField

        EQUITY_TURNOVER = init(builder, "equityTurnover", "EQUITY_TURNOVER") //

                        .asDouble(DoubleFormat.PERCENT);

        /**
         * The free values have no percent format, unlike the effect columns. They are shown with
         * the default double format.
         */
        public static final DoubleField

        FREE_VALUE_1 = init(builder, "freeValue1", "FREE_VALUE_1") //

                        .asDouble();

        /**
         * Second free value, copied from the result's FREE_VALUE_2 in the default double format.
         */
        public static final DoubleField

        FREE_VALUE_2 = init(builder, "freeValue2", "FREE_VALUE_2") //

                        .asDouble();

        /**
         * Third free value, copied from FREE_VALUE_3.
         */
        public static final DoubleField

        FREE_VALUE_3 = init(builder, "freeValue3", "FREE_VALUE_3") //

                        .asDouble();

        /**
         * Fourth free value, copied from FREE_VALUE_4.
         */
        public static final DoubleField

        FREE_VALUE_4 = init(builder, "freeValue4", "FREE_VALUE_4") //

                        .asDouble();

        /**
         * Fifth free value, copied from FREE_VALUE_5.
         */
        public static final DoubleField

        FREE_VALUE_5 = init(builder, "freeValue5", "FREE_VALUE_5") //

                        .asDouble();

        /**
         * Sixth free value, copied from FREE_VALUE_6.
         */
        public static final DoubleField

        FREE_VALUE_6 = init(builder, "freeValue6", "FREE_VALUE_6") //

                        .asDouble();

        /**
         * Seventh free value, copied from FREE_VALUE_7.
         */
        public static final DoubleField

        FREE_VALUE_7 = init(builder, "freeValue7", "FREE_VALUE_7") //

                        .asDouble();

        /**
         * Eighth free value, copied from FREE_VALUE_8.
         */
        public static final DoubleField

        FREE_VALUE_8 = init(builder, "freeValue8", "FREE_VALUE_8") //

                        .asDouble();

        /**
         * Ninth free value, copied from FREE_VALUE_9.
         */
        public static final DoubleField

        FREE_VALUE_9 = init(builder, "freeValue9", "FREE_VALUE_9") //

                        .asDouble();

        /**
         * Tenth free value, copied from FREE_VALUE_10.
         */
        public static final DoubleField

        FREE_VALUE_10 = init(builder, "freeValue10", "FREE_VALUE_10") //

                        .asDouble();

        /**
         * Eleventh free value, copied from FREE_VALUE_11.
         */
        public static final DoubleField

        FREE_VALUE_11 = init(builder, "freeValue11", "FREE_VALUE_11") //

                        .asDouble();

        /**
         * Twelfth free value, copied from FREE_VALUE_12.
         */
        public static final DoubleField

        FREE_VALUE_12 = init(builder, "freeValue12", "FREE_VALUE_12") //

                        .asDouble();

        /**
         * Thirteenth free value, copied from FREE_VALUE_13.
         */
        public static final DoubleField

        FREE_VALUE_13 = init(builder, "freeValue13", "FREE_VALUE_13") //

                        .asDouble();

        /**
         * Fourteenth free value, copied from FREE_VALUE_14.
         */
        public static final DoubleField

        FREE_VALUE_14 = init(builder, "freeValue14", "FREE_VALUE_14") //

                        .asDouble();

        /**
         * Fifteenth and last free value, copied from FREE_VALUE_15. The result type supplies
         * fifteen matching fields, one per column.
         */
        public static final DoubleField

        FREE_VALUE_15 = init(builder, "freeValue15", "FREE_VALUE_15") //

                        .asDouble();

        // ------ TableModel metamodel decoration-------------------

        static {

                // The static block must stay after all field declarations: it reads the fields,
                // and static initialization in textual order would otherwise see them as null.
                // This line declares the result type that every registerColumn mapping below reads
                // from.
                TableModels.registerUnderlyingType(INSTANCE, AttrPerfEffectsType.INSTANCE);

                // The annualised result type is joined on its ID against the base result ID. The
                // registerJoinedColumn calls further down depend on this join being declared
                // first.
                TableModels.registerUnderlyingJoinedType(INSTANCE,

                                AttrPerfEffectsType.ID,

                                AttrPerfEffectsAnnualisedType.ID);

                // Free field provider: it lets two columns with no stored value still render text.
                // Every other field is handed back to the description handler unchanged.
                TableModels.registerFreeFieldProvider(INSTANCE,

                                new TableModels.FieldStringifierProviderFactory() {

                                        // Builds one provider for each description handler it
                                        // receives. Nothing is cached between calls, so each
                                        // handler gets its own provider bound to it.
                                        @Override
                                        public TableModels.FieldStringifierProvider create(
                                                        final MoDescriptionHandler descriptionHandler) {
                                                // A new adapter is created on each call of create
                                                // and captures descriptionHandler, which the
                                                // fallback at the end of getStringifier uses. Only
                                                // getStringifier is overridden here; every other
                                                // provider method is inherited from the adapter.
                                                return new TableModels.FieldStringifierProviderAdapter() {
                                                        // Resolution order is approval date, then
                                                        // non-validated result, then the handler. Fields are
                                                        // matched with equals against the constants declared
                                                        // above, so a field not equal to either special
                                                        // constant always reaches the fallback.
                                                        @Override
                                                        public MoStringifier getStringifier(final Field modelField,
                                                                        final Locale locale,
                                                                        final OpStringifierProperties.Floor floor,
                                                                        final OpStringifierProperties.ExternalPrecision precision) {
                                                                // The approval-date text is resolved from the row's
                                                                // portfolio ID on the underlying result type, not
                                                                // from any column of this table.
                                                                if (APPROVAL_DATE.equals(modelField)) {
                                                                        // A new instance is returned on every lookup, so no
                                                                        // stringifier is shared between calls.
                                                                        return new TableModelStringifierUtils.ApprovalDateStringifier(
                                                                                        AttrPerfEffectsType.PORTFOLIO_ID);
                                                                }
                                                                // The non-validated-result text needs both the
                                                                // portfolio ID and the calculation date of the
                                                                // underlying row.
                                                                if (NON_VALIDATED_RESULT.equals(modelField)) {
                                                                        // Also built fresh on every lookup, given the
                                                                        // portfolio ID first and the calculation date
                                                                        // second.
                                                                        return new TableModelStringifierUtils.NonValidatedResultStringifier(
                                                                                        AttrPerfEffectsType.PORTFOLIO_ID,
                                                                                        AttrPerfEffectsType.CALCUL_DATE);
                                                                }
                                                                // This is the fallback for all remaining fields, so
                                                                // adding a special case means adding a test above
                                                                // this line.
                                                                return descriptionHandler.getStringifier(modelField);
                                                        }
                                                };
                                        }
                                });

                // --- Labels grouping ---

                TableModels.registerColumn(SEGMENTATION_ID, AttrPerfEffectsType.UD_SEGMENT_ID)

                .addTag(Tag.OTHER);

                // Tagged OTHER, with the other identification and date columns rather than with
                // any figure group.
                TableModels.registerColumn(INSTR_ID, AttrPerfEffectsType.INSTRUMENT_ID)

                .addTag(Tag.OTHER);

                // Tagged OTHER, so the release number sits among the label columns next to the
                // instrument link.
                TableModels.registerColumn(INSTRUMENT_RELEASE_NUMBER, AttrPerfEffectsType.ATINS_RELEASE_NUMBER)

                .addTag(Tag.OTHER);

                // The code is read through the instrument link on the result row, then from the
                // instrument reference, instead of from a column of the result type itself.
                TableModels.registerColumn(INSTR_CODE,

                                AttrPerfEffectsType.INSTRUMENT_ID,

                                ATTRInstrRefType.CODE)

                .addTag(Tag.OTHER);

                // The header stringifier index (1, 2, 3) must match the external code number of
                // the field. If they disagree, the header labels the wrong code.
                TableModels.registerColumn(INSTR_EXTERNAL_CODE_1,

                                AttrPerfEffectsType.INSTRUMENT_ID,

                                ATTRInstrRefType.EXTERNAL_CODE_1)

                .addTag(Tag.OTHER) //

                                .registerHeaderStringifier(

                                                new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_1, 1));

                // Index 2 pairs this header with the second external code, and the path reads
                // EXTERNAL_CODE_2 to match.
                TableModels.registerColumn(INSTR_EXTERNAL_CODE_2,

                                AttrPerfEffectsType.INSTRUMENT_ID,

                                ATTRInstrRefType.EXTERNAL_CODE_2)

                .addTag(Tag.OTHER) //

                                .registerHeaderStringifier(

                                                new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_2, 2));

                // Index 3 pairs this header with the third external code, and the path reads
                // EXTERNAL_CODE_3 to match.
                TableModels.registerColumn(INSTR_EXTERNAL_CODE_3,

                                AttrPerfEffectsType.INSTRUMENT_ID,

                                ATTRInstrRefType.EXTERNAL_CODE_3)

                .addTag(Tag.OTHER) //

                                .registerHeaderStringifier(

                                                new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_3, 3));

                // Portfolio label, grouped under OTHER.
                TableModels.registerColumn(PORTFOLIO_ID, AttrPerfEffectsType.PORTFOLIO_ID)

                .addTag(Tag.OTHER);

                // Benchmark label, grouped under OTHER.
                TableModels.registerColumn(BENCHMARK_ID, AttrPerfEffectsType.BENCH_ID)

                .addTag(Tag.OTHER);

                // User label, grouped under OTHER. Rows whose result carries no user are allowed
                // by the nullable field.
                TableModels.registerColumn(ATTRIB_USER_ID, AttrPerfEffectsType.ATTRIB_USER_ID)

                .addTag(Tag.OTHER);

                // Running date, grouped under OTHER with the period dates below.
                TableModels.registerColumn(RUNNING_DATE, AttrPerfEffectsType.RUNNING_DATE)

                .addTag(Tag.OTHER);

                // Sub-portfolio, head-stock flag and head-stock link get no tag, so no label group
                // lists them.
                TableModels.registerColumn(SUB_PORTFOLIO_ID, AttrPerfEffectsType.CHILD_PORTF_ID);

                // The head-stock flag gets no tag, matching the sub-portfolio line above.
                TableModels.registerColumn(IS_HEAD_STOCK, AttrPerfEffectsType.IS_HEAD_STOCK);

                // The head-stock soft link is also untagged.
                TableModels.registerColumn(HEAD_STOCK_ID, AttrPerfEffectsType.HEAD_STOCK_ID);

                // Period start, grouped under OTHER beside the identifiers.
                TableModels.registerColumn(BEGIN_DATE, AttrPerfEffectsType.BEGIN_DATE)

                .addTag(Tag.OTHER);

                // Period end, grouped under OTHER.
                TableModels.registerColumn(END_DATE, AttrPerfEffectsType.END_DATE)

                .addTag(Tag.OTHER);

                // Calculation date, grouped under OTHER.
                TableModels.registerColumn(CALCUL_DATE, AttrPerfEffectsType.CALCUL_DATE)

                .addTag(Tag.OTHER);

                // Attribution date, grouped under OTHER.
                TableModels.registerColumn(ATTRIB_DATE, AttrPerfEffectsType.ATTRIB_DATE)

                .addTag(Tag.OTHER);

                // The extreme-case soft link is grouped under OTHER.
                TableModels.registerColumn(XTREM_CASE_ID, AttrPerfEffectsType.XTREM_CASE)

                .addTag(Tag.OTHER);

                // The aggregation soft link is grouped under OTHER, unlike the untagged head-stock
                // flag.
                TableModels.registerColumn(IS_AGGREGATED, AttrPerfEffectsType.IS_AGGREGATED)

                .addTag(Tag.OTHER);

                // The nullable class-currency link is grouped under OTHER.
                TableModels.registerColumn(CLASS_CURRENCY_ID, AttrPerfEffectsType.CLASS_CURRENCY_ID)

                .addTag(Tag.OTHER);

                // Tags decide which label groups a column appears under. Weights use PTF/PERF/ABS,
                // while contributions below use CONTRIBUTION in place of PERF.
                TableModels.registerColumn(PTF_WEIGHT, AttrPerfEffectsType.PORTF_WEIGHTING)

                .addTag(Tag.PTF, Tag.PERF, Tag.ABS);

                // The begin weight uses the same PTF, PERF, ABS tags as the current weight.
                TableModels.registerColumn(PTF_BEGIN_WEIGHT, AttrPerfEffectsType.PORTF_BEGIN_WEIGHTING)

                .addTag(Tag.PTF, Tag.PERF, Tag.ABS);

                // The end weight uses the same three tags.
                TableModels.registerColumn(PTF_END_WEIGHT, AttrPerfEffectsType.PORTF_END_WEIGHTING)

                .addTag(Tag.PTF, Tag.PERF, Tag.ABS);

                // The portfolio return is tagged like the weights: PTF, PERF, ABS.
                TableModels.registerColumn(PTF_PERF, AttrPerfEffectsType.PORTF_PERF)

                .addTag(Tag.PTF, Tag.PERF, Tag.ABS);

                // The contribution swaps PERF for CONTRIBUTION and keeps PTF and ABS.
                TableModels.registerColumn(PTF_CONTRIB, AttrPerfEffectsType.PORTF_CONTRIB)

                .addTag(Tag.PTF, Tag.CONTRIBUTION, Tag.ABS);

                // The excess weight is grouped with the benchmark columns through BMK, PERF and
                // ABS.
                TableModels.registerColumn(EXCESS_WEIGHT, AttrPerfEffectsType.EXCESS_WEIGHT)

                .addTag(Tag.BMK, Tag.PERF, Tag.ABS, Tag.ABS);

                // Benchmark weights mirror the portfolio tags, with BMK in place of PTF.
                TableModels.registerColumn(BMK_WEIGHT, AttrPerfEffectsType.BENCH_WEIGHTING)

                .addTag(Tag.BMK, Tag.PERF, Tag.ABS);

                // Benchmark begin weight, tagged BMK, PERF, ABS.
                TableModels.registerColumn(BMK_BEGIN_WEIGHT, AttrPerfEffectsType.BENCH_BEGIN_WEIGHTING)

                .addTag(Tag.BMK, Tag.PERF, Tag.ABS);

                // Benchmark end weight, tagged BMK, PERF, ABS.
                TableModels.registerColumn(BMK_END_WEIGHT, AttrPerfEffectsType.BENCH_END_WEIGHTING)

                .addTag(Tag.BMK, Tag.PERF, Tag.ABS);

                // The benchmark return shares the BMK, PERF, ABS group with the benchmark weights.
                TableModels.registerColumn(BMK_PERF, AttrPerfEffectsType.BENCH_PERF)

                .addTag(Tag.BMK, Tag.PERF, Tag.ABS);

                // Decomposed benchmark performance sits in the same benchmark absolute performance
                // group.
                TableModels.registerColumn(DECOMPOSED_BENCH_PERF, AttrPerfEffectsType.DECOMPOSED_BENCH_PERF)

                .addTag(Tag.BMK, Tag.PERF, Tag.ABS);

                // In its relative variant, REL replaces ABS while BMK and PERF stay.
                TableModels.registerColumn(DECOMPOSED_BENCH_PERF_REL, AttrPerfEffectsType.DECOMPOSED_BENCH_PERF_REL)

                .addTag(Tag.BMK, Tag.PERF, Tag.REL);

                // For the benchmark contribution, CONTRIBUTION replaces PERF and ABS stays.
                TableModels.registerColumn(BMK_CONTRIB, AttrPerfEffectsType.BENCH_CONTRIB)

                .addTag(Tag.BMK, Tag.CONTRIBUTION, Tag.ABS);

// Portfolio Instruments

                TableModels.registerColumn(PTF_INSTR_PERF, AttrPerfEffectsType.PORTF_INSTR_PERF)

                .addTag(Tag.PTF, Tag.PERF);

                // The instrument-level contribution is tagged PTF and CONTRIBUTION, with neither
                // ABS nor REL.
                TableModels.registerColumn(PTF_INSTR_CONTRIB, AttrPerfEffectsType.PORTF_INSTR_CONTRIB)

                .addTag(Tag.PTF, Tag.CONTRIBUTION);

// Benchmark's Instruments.

                TableModels.registerColumn(BMK_INSTR_PERF, AttrPerfEffectsType.BENCH_INSTR_PERF)

                .addTag(Tag.BMK, Tag.PERF);

                // The instrument-level decomposed benchmark performance carries only BMK and PERF.
                TableModels.registerColumn(DECOMPOSED_BENCH_INSTR_PERF,

                                AttrPerfEffectsType.DECOMPOSED_BENCH_INSTR_PERF)

                .addTag(Tag.BMK, Tag.PERF);

                TableModels.registerColumn(DECOMPOSED_BENCH_INSTR_PERF_REL,

                                AttrPerfEffectsType.DECOMPOSED_BENCH_INSTR_PERF_REL)

                .addTag(Tag.BMK, Tag.PERF);

                // The instrument-level benchmark contribution carries only BMK and CONTRIBUTION.
                TableModels.registerColumn(BMK_INSTR_CONTRIB, AttrPerfEffectsType.BENCH_INSTR_CONTRIB)

                .addTag(Tag.BMK, Tag.CONTRIBUTION);

// Buy and hold Portf perf

                TableModels.registerColumn(PTF_PERF_BUY_HOLD, AttrPerfEffectsType.PORTF_PERF_BUY_HOLD)

                .addTag(Tag.PTF, Tag.PERF);

// Buy and hold Portf perf

                TableModels.registerColumn(PTF_PERF_BUY_HOLD_INSTR, AttrPerfEffectsType.PORTF_PERF_BUY_HOLD_INSTR)

                .addTag(Tag.PTF, Tag.PERF);

// Currency informations

// ptf

                TableModels.registerColumn(PTF_PERF_CURRENCY, AttrPerfEffectsType.PORTF_PERF_CURRENCY)

                .addTag(Tag.PTF, Tag.PERF);

                // Portfolio currency statistics carry only PTF and PERF, with no ABS or REL tag.
                TableModels.registerColumn(PTF_SPOT_RETURN, AttrPerfEffectsType.PORTF_SPOT_RETURN)

                .addTag(Tag.PTF, Tag.PERF);

                // Forward premium, tagged PTF, PERF like the other currency statistics.
                TableModels.registerColumn(PTF_FORWARD_PREMIUM, AttrPerfEffectsType.PORTF_FORWARD_PREMIUM)

                .addTag(Tag.PTF, Tag.PERF);

                // Currency surprise, tagged PTF, PERF.
                TableModels.registerColumn(PTF_CURRENCY_SURPRISE, AttrPerfEffectsType.PORTF_CURRENCY_SURPRISE)

                .addTag(Tag.PTF, Tag.PERF);

                // Residual currency return, tagged PTF, PERF.
                TableModels.registerColumn(PTF_RESIDUAL_CURRENCY_RETURN,

                                AttrPerfEffectsType.PORTF_RESIDUAL_CCY_RETURN)

                .addTag(Tag.PTF, Tag.PERF);

                // Expected hedged return, tagged PTF, PERF.
                TableModels.registerColumn(PTF_EXPECTED_HEDGED_RETURN,

                                AttrPerfEffectsType.PORTF_EXPECT_HEDGED_RETURN)

                .addTag(Tag.PTF, Tag.PERF);

// Bmk

                TableModels.registerColumn(BMK_PERF_CURRENCY, AttrPerfEffectsType.BENCH_PERF_CURRENCY)

                .addTag(Tag.BMK, Tag.PERF);

                // Benchmark currency statistics mirror the portfolio ones, with BMK in place of
                // PTF.
                TableModels.registerColumn(BMK_SPOT_RETURN, AttrPerfEffectsType.BENCH_SPOT_RETURN)

                .addTag(Tag.BMK, Tag.PERF);

                // Benchmark forward premium, tagged BMK, PERF.
                TableModels.registerColumn(BMK_FORWARD_PREMIUM, AttrPerfEffectsType.BENCH_FORWARD_PREMIUM)

                .addTag(Tag.BMK, Tag.PERF);

                // Benchmark currency surprise, tagged BMK, PERF.
                TableModels.registerColumn(BMK_CURRENCY_SURPRISE, AttrPerfEffectsType.BENCH_CURRENCY_SURPRISE)

                .addTag(Tag.BMK, Tag.PERF);

                // Benchmark residual currency return, tagged BMK, PERF.
                TableModels.registerColumn(BMK_RESIDUAL_CURRENCY_RETURN,

                                AttrPerfEffectsType.BENCH_RESIDUAL_CCY_RETURN)

                .addTag(Tag.BMK, Tag.PERF);

                // Benchmark expected hedged return, tagged BMK, PERF.
                TableModels.registerColumn(BMK_EXPECTED_HEDGED_RETURN,

                                AttrPerfEffectsType.BENCH_EXPECT_HEDGED_RETURN)

                .addTag(Tag.BMK, Tag.PERF);

                // Relative weights take REL where the period weights take ABS.
                TableModels.registerColumn(PTF_WEIGHT_REL,

                                AttrPerfEffectsType.PORTF_REL_WEIGHTING)

                .addTag(Tag.PTF, Tag.PERF, Tag.REL);

                // Relative contribution, tagged PTF, CONTRIBUTION, REL.
                TableModels.registerColumn(PTF_CONTRIB_REL,

                                AttrPerfEffectsType.PORTF_REL_CONTRIB)

                .addTag(Tag.PTF, Tag.CONTRIBUTION, Tag.REL);

                // Relative instrument contribution, tagged the same way as the relative
                // contribution above.
                TableModels.registerColumn(PTF_INSTR_REL_CONTRIB,

                                AttrPerfEffectsType.PORTF_INSTR_REL_CONTRIB)

                .addTag(Tag.PTF, Tag.CONTRIBUTION, Tag.REL);

                // Relative benchmark weight, tagged BMK, PERF, REL.
                TableModels.registerColumn(BMK_WEIGHT_REL,

                                AttrPerfEffectsType.BENCH_REL_WEIGHTING)

                .addTag(Tag.BMK, Tag.PERF, Tag.REL);

                // Relative benchmark contribution, tagged BMK, CONTRIBUTION, REL.
                TableModels.registerColumn(BMK_CONTRIB_REL,

                                AttrPerfEffectsType.BENCH_REL_CONTRIB)

                .addTag(Tag.BMK, Tag.CONTRIBUTION, Tag.REL);

                // Relative instrument benchmark contribution, tagged BMK, CONTRIBUTION, REL.
                TableModels.registerColumn(BMK_INSTR_REL_CONTRIB,

                                AttrPerfEffectsType.BENCH_INSTR_REL_CONTRIB)

                .addTag(Tag.BMK, Tag.CONTRIBUTION, Tag.REL);

                // From here, effect columns map to result columns whose names differ from the
                // table names (STOCK_PICKING is shown as SELECTION). Keep each pair together when
                // renaming.
                TableModels.registerColumn(EXCESS_RETURN_REL,

                                AttrPerfEffectsType.EXCESS_RETURN)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // Equity effects carry EQUITY_EFFECTS plus REL or ABS, and no PTF or BMK tag.
                TableModels.registerColumn(EXCESS_RETURN_INSTR_REL,

                                AttrPerfEffectsType.EXCESS_RETURN_INSTR)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // The source name ASSET_ALLOCATION maps to the table name ALLOCATION_REL.
                TableModels.registerColumn(ALLOCATION_REL,

                                AttrPerfEffectsType.ASSET_ALLOCATION)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // The source name ASSET_ALLOCATION_INSTR maps to the table name
                // ALLOCATION_INSTR_REL.
                TableModels.registerColumn(ALLOCATION_INSTR_REL,

                                AttrPerfEffectsType.ASSET_ALLOCATION_INSTR)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // STOCK_PICKING on the result side is shown as SELECTION_REL in this table.
                TableModels.registerColumn(SELECTION_REL,

                                AttrPerfEffectsType.STOCK_PICKING)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // STOCK_PICKING_INSTR is shown as SELECTION_INSTR_REL.
                TableModels.registerColumn(SELECTION_INSTR_REL,

                                AttrPerfEffectsType.STOCK_PICKING_INSTR)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // Interaction effect in the relative equity-effects group.
                TableModels.registerColumn(INTERACTION_REL,

                                AttrPerfEffectsType.INTERACTION)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // Currency effect in the relative equity-effects group.
                TableModels.registerColumn(CURRENCY_EFFECT_REL,

                                AttrPerfEffectsType.CURRENCY_EFFECT)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // Pure currency effect in the relative equity-effects group.
                TableModels.registerColumn(PURE_CURRENCY_EFFECT_REL,

                                AttrPerfEffectsType.PURE_CURRENCY_EFFECT)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // FIF residual effect in the relative equity-effects group.
                TableModels.registerColumn(FIF_REL_RESIDUAL_EFFECT,

                                AttrPerfEffectsType.FIF_REL_RESIDUAL_EFFECT)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // Instrument FIF residual in the relative group, read from a source with no
                // suffix.
                TableModels.registerColumn(FIF_RESIDUAL_INSTR,

                                AttrPerfEffectsType.FIF_RESIDUAL_INSTR)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // BENCH_VALO effect in the relative equity-effects group.
                TableModels.registerColumn(BENCH_VALO_EFFECT,

                                AttrPerfEffectsType.BENCH_VALO_EFFECT)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // Instrument BENCH_VALO effect in the relative group.
                TableModels.registerColumn(BENCH_VALO_EFFECT_INSTR_REL,

                                AttrPerfEffectsType.BENCH_VALO_EFFECT_INSTR)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // Absolute effects switch the second tag from REL to ABS. This registration must
                // stay in place, since MARKET_ALLOCATION_ABS reads ALLOCATION_ABS.
                TableModels.registerColumn(ALLOCATION_ABS,

                                AttrPerfEffectsType.ASSET_ALLOCATION_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

                // Absolute instrument allocation, tagged EQUITY_EFFECTS, ABS.
                TableModels.registerColumn(ALLOCATION_INSTR_ABS,

                                AttrPerfEffectsType.ASSET_ALLOCATION_INSTR_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

                // STOCK_PICKING_ABS is shown as SELECTION_ABS.
                TableModels.registerColumn(SELECTION_ABS,

                                AttrPerfEffectsType.STOCK_PICKING_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

                // STOCK_PICKING_INSTR_ABS is shown as SELECTION_INSTR_ABS.
                TableModels.registerColumn(SELECTION_INSTR_ABS,

                                AttrPerfEffectsType.STOCK_PICKING_INSTR_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

                // Absolute interaction effect, tagged EQUITY_EFFECTS, ABS.
                TableModels.registerColumn(INTERACTION_ABS,

                                AttrPerfEffectsType.INTERACTION_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

                // Absolute currency effect, which also feeds the market allocation difference
                // below.
                TableModels.registerColumn(CURRENCY_EFFECT_ABS,

                                AttrPerfEffectsType.CURRENCY_EFFECT_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

                // Absolute pure currency effect, tagged EQUITY_EFFECTS, ABS.
                TableModels.registerColumn(PURE_CURRENCY_EFFECT_ABS,

                                AttrPerfEffectsType.PURE_CURRENCY_EFFECT_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

                // Absolute excess return, tagged EQUITY_EFFECTS, ABS.
                TableModels.registerColumn(EXCESS_RETURN_ABS,

                                AttrPerfEffectsType.EXCESS_RETURN_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

                // Absolute instrument excess return, tagged EQUITY_EFFECTS, ABS.
                TableModels.registerColumn(EXCESS_RETURN_INSTR_ABS,

                                AttrPerfEffectsType.EXCESS_RETURN_INSTR_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

                // Market allocation has no stored value. It is the difference of two columns of
                // this same table, for example 0.80% allocation minus 0.25% currency effect gives
                // 0.55%. It relies on ALLOCATION_ABS and CURRENCY_EFFECT_ABS being registered as
                // columns, which they are above.
                TableModels.registerColumn(MARKET_ALLOCATION_ABS,

                                Ops.diff(ops(ALLOCATION_ABS), ops(CURRENCY_EFFECT_ABS)))

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

                // Hierarchical effects use HIERA in place of ABS or REL.
                TableModels.registerColumn(ALLOCATION_HIERA,

                                AttrPerfEffectsType.ASSET_ALLOCATION_HIERA)

                .addTag(Tag.EQUITY_EFFECTS, Tag.HIERA);

                // STOCK_PICKING_HIERA is shown as SELECTION_HIERA.
                TableModels.registerColumn(SELECTION_HIERA,

                                AttrPerfEffectsType.STOCK_PICKING_HIERA)

                .addTag(Tag.EQUITY_EFFECTS, Tag.HIERA);

                // Hierarchical currency effect, registered here before interaction although the
                // fields are declared in the other order.
                TableModels.registerColumn(CURRENCY_EFFECT_HIERA,

                                AttrPerfEffectsType.CURRENCY_EFFECT_HIERA)

                .addTag(Tag.EQUITY_EFFECTS, Tag.HIERA);

                // Hierarchical interaction effect, tagged EQUITY_EFFECTS, HIERA.
                TableModels.registerColumn(INTERACTION_HIERA,

                                AttrPerfEffectsType.INTERACTION_HIERA)

                .addTag(Tag.EQUITY_EFFECTS, Tag.HIERA);

// market weightings ptf

                TableModels.registerColumn(PORTF_MARKET_WEIGHTING,

                                AttrPerfEffectsType.PORTF_MARKET_WEIGHTING)

                .addTag(Tag.PTF, Tag.PERF, Tag.ABS);

                // Market begin weighting, tagged like the plain portfolio weights: PTF, PERF, ABS.
                TableModels.registerColumn(PORTF_MARKET_BEGIN_WEIGHTING,

                                AttrPerfEffectsType.PORTF_MARKET_BEGIN_WEIGHTING)

                .addTag(Tag.PTF, Tag.PERF, Tag.ABS);

                // Market end weighting, tagged PTF, PERF, ABS.
                TableModels.registerColumn(PORTF_MARKET_END_WEIGHTING,

                                AttrPerfEffectsType.PORTF_MARKET_END_WEIGHTING)

                .addTag(Tag.PTF, Tag.PERF, Tag.ABS);

// market weightings bench

                TableModels.registerColumn(BENCH_MARKET_WEIGHTING, AttrPerfEffectsType.BENCH_MARKET_WEIGHTING)

                .addTag(Tag.BMK, Tag.PERF, Tag.ABS);

                // Benchmark market begin weighting, tagged BMK, PERF, ABS.
                TableModels.registerColumn(BENCH_MARKET_BEGIN_WEIGHTING, AttrPerfEffectsType.BENCH_MARKET_BEGIN_WEIGHTING)

                .addTag(Tag.BMK, Tag.PERF, Tag.ABS);

                // Benchmark market end weighting, tagged BMK, PERF, ABS.
                TableModels.registerColumn(BENCH_MARKET_END_WEIGHTING, AttrPerfEffectsType.BENCH_MARKET_END_WEIGHTING)

                .addTag(Tag.BMK, Tag.PERF, Tag.ABS);

// relative market weightings ptf

                TableModels.registerColumn(PORTF_REL_MARKET_WEIGHT,

                                AttrPerfEffectsType.PORTF_REL_MARKET_WEIGHT)

                .addTag(Tag.PTF, Tag.PERF, Tag.REL);

// relative market weightings bench

                TableModels.registerColumn(BENCH_REL_MARKET_WEIGHT, AttrPerfEffectsType.BENCH_REL_MARKET_WEIGHT)

                .addTag(Tag.BMK, Tag.PERF, Tag.REL);

// absolute market perf part

                TableModels.registerColumn(MARKET_EXCESS_RETURN_ABS,

                                AttrPerfEffectsType.MARKET_EXCESS_RETURN_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

                // The currency excess return takes the absolute equity-effects tags, matching the
                // market one above it.
                TableModels.registerColumn(CURRENCY_EXCESS_RETURN_ABS,

                                AttrPerfEffectsType.CURRENCY_EXCESS_RETURN_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

                // The CUR_TRADING_EFFECT_ABS table column reads CURRENCY_TRADING_EFFECT_ABS.
                TableModels.registerColumn(CUR_TRADING_EFFECT_ABS,

                                AttrPerfEffectsType.CURRENCY_TRADING_EFFECT_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

// relative market perf part

                TableModels.registerColumn(MARKET_EXCESS_RETURN,

                                AttrPerfEffectsType.MARKET_EXCESS_RETURN)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // The relative currency excess return moves to the REL equity-effects group.
                TableModels.registerColumn(CURRENCY_EXCESS_RETURN,

                                AttrPerfEffectsType.CURRENCY_EXCESS_RETURN)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

                // The relative currency trading effect reads CURRENCY_TRADING_EFFECT.
                TableModels.registerColumn(CUR_TRADING_EFFECT,

                                AttrPerfEffectsType.CURRENCY_TRADING_EFFECT)

                .addTag(Tag.EQUITY_EFFECTS, Tag.REL);

// riskfree rate

                TableModels.registerColumn(PORTF_RFR_PERF,

                                AttrPerfEffectsType.PORTF_RFR_PERF)

                .addTag(Tag.PTF, Tag.PERF);

                // RFR performances carry PTF or BMK with PERF only.
                TableModels.registerColumn(BENCH_RFR_PERF,

                                AttrPerfEffectsType.BENCH_RFR_PERF)

                .addTag(Tag.BMK, Tag.PERF);

                // RFR contributions add ABS to PTF or BMK and CONTRIBUTION.
                TableModels.registerColumn(PORTF_RFR_CONTRIB,

                                AttrPerfEffectsType.PORTF_RFR_CONTRIB)

                .addTag(Tag.PTF, Tag.CONTRIBUTION, Tag.ABS);

                // Benchmark RFR contribution, tagged BMK, CONTRIBUTION, ABS.
                TableModels.registerColumn(BENCH_RFR_CONTRIB,

                                AttrPerfEffectsType.BENCH_RFR_CONTRIB)

                .addTag(Tag.BMK, Tag.CONTRIBUTION, Tag.ABS);

                // Relative portfolio RFR contribution, with REL in place of ABS.
                TableModels.registerColumn(PORTF_REL_RFR_CONTRIB,

                                AttrPerfEffectsType.PORTF_REL_RFR_CONTRIB)

                .addTag(Tag.PTF, Tag.CONTRIBUTION, Tag.REL);

                // Relative benchmark RFR contribution, with REL in place of ABS.
                TableModels.registerColumn(BENCH_REL_RFR_CONTRIB,

                                AttrPerfEffectsType.BENCH_REL_RFR_CONTRIB)

                .addTag(Tag.BMK, Tag.CONTRIBUTION, Tag.REL);

// market corrected part

                TableModels.registerColumn(PORTF_RISK_PREMIUM_PERF,

                                AttrPerfEffectsType.PORTF_RISK_PREMIUM_PERF)

                .addTag(Tag.PTF, Tag.PERF);

                // Benchmark risk premium, tagged BMK, PERF.
                TableModels.registerColumn(BENCH_RISK_PREMIUM_PERF,

                                AttrPerfEffectsType.BENCH_RISK_PREMIUM_PERF)

                .addTag(Tag.BMK, Tag.PERF);

// forward swap

                TableModels.registerColumn(FIF_RESIDUAL_EFFECT_ABS,

                                AttrPerfEffectsType.FIF_RESIDUAL_EFFECT_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

                // Absolute instrument FIF residual, tagged EQUITY_EFFECTS, ABS.
                TableModels.registerColumn(FIF_RESIDUAL_INSTR_ABS,

                                AttrPerfEffectsType.FIF_RESIDUAL_INSTR_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

// validation part
// Abs

                TableModels.registerColumn(BENCH_VALO_EFFECT_ABS,

                                AttrPerfEffectsType.BENCH_VALO_EFFECT_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

                // Absolute instrument BENCH_VALO effect, tagged EQUITY_EFFECTS, ABS.
                TableModels.registerColumn(BENCH_VALO_EFFECT_INSTR_ABS,

                                AttrPerfEffectsType.BENCH_VALO_EFFECT_INSTR_ABS)

                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS);

// weighted duration part

                TableModels.registerColumn(BMK_PERF_PUB, AttrPerfEffectsType.BENCH_PERF_PUB)

                .addTag(Tag.BMK, Tag.PERF);

                // The durations feed the beta ratios below, so their column mappings must exist
                // before those ratios are evaluated.
                TableModels.registerColumn(PTF_MODIFIED_DURATION, AttrPerfEffectsType.PORTF_MODIFIED_DURATION)

                .addTag(Tag.INDIC);

                // Begin and end durations are tagged INDIC like the current ones, so the betas and
                // their inputs share one group.
                TableModels.registerColumn(PTF_BEGIN_MODIFIED_DURATION,

                                AttrPerfEffectsType.PORTF_BEGIN_MODIFIED_DURATION)

                .addTag(Tag.INDIC);

                // Portfolio end duration, an INDIC input to BETA_END.
                TableModels.registerColumn(PTF_END_MODIFIED_DURATION,

                                AttrPerfEffectsType.PORTF_END_MODIFIED_DURATION)

                .addTag(Tag.INDIC);

                // Benchmark current duration, the denominator of BETA.
                TableModels.registerColumn(BMK_MODIFIED_DURATION, AttrPerfEffectsType.BENCH_MODIFIED_DURATION)

                .addTag(Tag.INDIC);

                // Benchmark begin duration, the denominator of BETA_BEGIN.
                TableModels.registerColumn(BMK_BEGIN_MODIFIED_DURATION,

                                AttrPerfEffectsType.BENCH_BEGIN_MODIFIED_DURATION)

                .addTag(Tag.INDIC);

                // Benchmark end duration, the denominator of BETA_END.
                TableModels.registerColumn(BMK_END_MODIFIED_DURATION,

                                AttrPerfEffectsType.BENCH_END_MODIFIED_DURATION)

                .addTag(Tag.INDIC);

                // Beta is portfolio modified duration over benchmark modified duration. For
                // example, 4.5 / 3.0 gives 1.5.
                TableModels.registerColumn(

                                BETA,

                                Ops.div(ops(PTF_MODIFIED_DURATION), ops(BMK_MODIFIED_DURATION))

                ).addTag(Tag.INDIC);

                // Same ratio taken on the durations at the start of the period.
                TableModels.registerColumn(

                                BETA_BEGIN,

                                Ops.div(ops(PTF_BEGIN_MODIFIED_DURATION), ops(BMK_BEGIN_MODIFIED_DURATION))

                ).addTag(Tag.INDIC);

                // Same ratio taken on the durations at the end of the period.
                TableModels.registerColumn(

                                BETA_END,

                                Ops.div(ops(PTF_END_MODIFIED_DURATION), ops(BMK_END_MODIFIED_DURATION))

                ).addTag(Tag.INDIC);

                // Income return, tagged PTF, PERF.
                TableModels.registerColumn(INCOME_RETURN, AttrPerfEffectsType.INCOME_RETURN)

                .addTag(Tag.PTF, Tag.PERF);

                // Capital return, tagged PTF, PERF.
                TableModels.registerColumn(CAPITAL_RETURN, AttrPerfEffectsType.CAPITAL_RETURN)

                .addTag(Tag.PTF, Tag.PERF);

                // Uses the CONTRIB tag, a separate tag from CONTRIBUTION. The income, capital and
                // turnover contributions and their annualised twins all use it.
                TableModels.registerColumn(INCOME_CONTRIB, AttrPerfEffectsType.INCOME_CONTRIB)

                .addTag(Tag.PTF, Tag.CONTRIB);

                // Capital contribution, tagged PTF, CONTRIB.
                TableModels.registerColumn(CAPITAL_CONTRIB, AttrPerfEffectsType.CAPITAL_CONTRIB)

                .addTag(Tag.PTF, Tag.CONTRIB);

                // Benchmark income return, tagged BMK, PERF.
                TableModels.registerColumn(BENCH_INCOME_RETURN, AttrPerfEffectsType.BENCH_INCOME_RETURN)

                .addTag(Tag.BMK, Tag.PERF);

                // Benchmark capital return, tagged BMK, PERF.
                TableModels.registerColumn(BENCH_CAPITAL_RETURN, AttrPerfEffectsType.BENCH_CAPITAL_RETURN)

                .addTag(Tag.BMK, Tag.PERF);

                // Benchmark income contribution, tagged BMK, CONTRIB.
                TableModels.registerColumn(BENCH_INCOME_CONTRIB, AttrPerfEffectsType.BENCH_INCOME_CONTRIB)

                .addTag(Tag.BMK, Tag.CONTRIB);

                // Benchmark capital contribution, tagged BMK, CONTRIB.
                TableModels.registerColumn(BENCH_CAPITAL_CONTRIB, AttrPerfEffectsType.BENCH_CAPITAL_CONTRIB)

                .addTag(Tag.BMK, Tag.CONTRIB);

                // The discrepancy carries no PTF or BMK tag, only CONTRIBUTION and ABS.
                TableModels.registerColumn(CONTRIB_DISCREPANCY_ABS,

                                AttrPerfEffectsType.CONTRIB_DISCREPANCY_ABS)

                .addTag(Tag.CONTRIBUTION, Tag.ABS);

                // The relative discrepancy pairs CONTRIBUTION with REL.
                TableModels.registerColumn(CONTRIB_DISCREPANCY_REL,

                                AttrPerfEffectsType.CONTRIB_DISCREPANCY_REL)

                .addTag(Tag.CONTRIBUTION, Tag.REL);

                // Fees are grouped with the portfolio performances.
                TableModels.registerColumn(MUTUAL_FUND_FEES, AttrPerfEffectsType.MUTUAL_FUND_FEES)

                .addTag(Tag.PTF, Tag.PERF);

                // The hedging asset status is registered without a tag, like the head-stock
                // columns.
                TableModels.registerColumn(HEDGING_ASSET_TYPE, AttrPerfEffectsType.HEDGING_ASSET_TYPE);

                // Currency contributions are tagged CONTRIBUTION and PTF, with no ABS or REL.
                TableModels.registerColumn(PORTF_CURRENCY_CONTRIB,

                                AttrPerfEffectsType.PORTF_CURRENCY_CONTRIB)

                .addTag(Tag.CONTRIBUTION, Tag.PTF);

                // Portfolio spot contribution, tagged CONTRIBUTION, PTF.
                TableModels.registerColumn(PORTF_SPOT_CONTRIB,

                                AttrPerfEffectsType.PORTF_SPOT_CONTRIB)

                .addTag(Tag.CONTRIBUTION, Tag.PTF);

                // Portfolio forward premium contribution, tagged CONTRIBUTION, PTF.
                TableModels.registerColumn(PORTF_FWD_PREMIUM_CONTRIB,

                                AttrPerfEffectsType.PORTF_FWD_PREMIUM_CONTRIB)

                .addTag(Tag.CONTRIBUTION, Tag.PTF);

                // Portfolio currency surprise contribution, tagged CONTRIBUTION, PTF.
                TableModels.registerColumn(PORTF_CCY_SURPRISE_CONTRIB,

                                AttrPerfEffectsType.PORTF_CCY_SURPRISE_CONTRIB)

                .addTag(Tag.CONTRIBUTION, Tag.PTF);

                // Portfolio residual currency contribution, tagged CONTRIBUTION, PTF.
                TableModels.registerColumn(PORTF_RESIDUAL_CCY_CONTRIB,

                                AttrPerfEffectsType.PORTF_RESIDUAL_CCY_CONTRIB)

                .addTag(Tag.CONTRIBUTION, Tag.PTF);

                // Portfolio expected hedged contribution, tagged CONTRIBUTION, PTF.
                TableModels.registerColumn(PORTF_EXPECT_HEDGED_CONTRIB,

                                AttrPerfEffectsType.PORTF_EXPECT_HEDGED_CONTRIB)

                .addTag(Tag.CONTRIBUTION, Tag.PTF);

                // Portfolio hedged currency contribution, tagged CONTRIBUTION, PTF.
                TableModels.registerColumn(PORTF_HEDGED_CURRENCY_CONTRIB,

                                AttrPerfEffectsType.PORTF_HEDGED_CURRENCY_CONTRIB)

                .addTag(Tag.CONTRIBUTION, Tag.PTF);

                // The hedged relative weight is a weight but is tagged CONTRIBUTION and PTF like
                // the currency contributions.
                TableModels.registerColumn(PORTF_HEDGED_REL_WEIGHT_IN_CCY_SECTOR,

                                AttrPerfEffectsType.PORTF_HEDGED_REL_WEIGHT_IN_CCY_SECTOR)

                .addTag(Tag.CONTRIBUTION, Tag.PTF);

                // Benchmark currency contributions use BMK in place of PTF.
                TableModels.registerColumn(BENCH_CURRENCY_CONTRIB,

                                AttrPerfEffectsType.BENCH_CURRENCY_CONTRIB)

                .addTag(Tag.CONTRIBUTION, Tag.BMK);

                // Benchmark spot contribution, tagged CONTRIBUTION, BMK.
                TableModels.registerColumn(BENCH_SPOT_CONTRIB,

                                AttrPerfEffectsType.BENCH_SPOT_CONTRIB)

                .addTag(Tag.CONTRIBUTION, Tag.BMK);

                // Benchmark forward premium contribution, tagged CONTRIBUTION, BMK.
                TableModels.registerColumn(BENCH_FWD_PREMIUM_CONTRIB,

                                AttrPerfEffectsType.BENCH_FWD_PREMIUM_CONTRIB)

                .addTag(Tag.CONTRIBUTION, Tag.BMK);

                // Benchmark currency surprise contribution, tagged CONTRIBUTION, BMK.
                TableModels.registerColumn(BENCH_CCY_SURPRISE_CONTRIB,

                                AttrPerfEffectsType.BENCH_CCY_SURPRISE_CONTRIB)

                .addTag(Tag.CONTRIBUTION, Tag.BMK);

                // Benchmark residual currency contribution, tagged CONTRIBUTION, BMK.
                TableModels.registerColumn(BENCH_RESIDUAL_CCY_CONTRIB,

                                AttrPerfEffectsType.BENCH_RESIDUAL_CCY_CONTRIB)

                .addTag(Tag.CONTRIBUTION, Tag.BMK);

                // Benchmark expected hedged contribution, tagged CONTRIBUTION, BMK.
                TableModels.registerColumn(BENCH_EXPECT_HEDGED_CONTRIB,

                                AttrPerfEffectsType.BENCH_EXPECT_HEDGED_CONTRIB)

                .addTag(Tag.CONTRIBUTION, Tag.BMK);

                // Benchmark hedged currency contribution, tagged CONTRIBUTION, BMK.
                TableModels.registerColumn(BENCH_HEDGED_CURRENCY_CONTRIB,

                                AttrPerfEffectsType.BENCH_HEDGED_CURRENCY_CONTRIB)

                .addTag(Tag.CONTRIBUTION, Tag.BMK);

                // Benchmark hedged relative weight, tagged CONTRIBUTION, BMK.
                TableModels.registerColumn(BENCH_HEDGED_REL_WEIGHT_IN_CCY_SECTOR,

                                AttrPerfEffectsType.BENCH_HEDGED_REL_WEIGHT_IN_CCY_SECTOR)

                .addTag(Tag.CONTRIBUTION, Tag.BMK);

                // Excess contributions get only CONTRIBUTION, with no portfolio or benchmark side
                // tag.
                TableModels.registerColumn(EXCESS_CURRENCY_CONTRIB,

                                AttrPerfEffectsType.EXCESS_CURRENCY_CONTRIB_ABS)

                .addTag(Tag.CONTRIBUTION);

                // Excess hedged currency contribution, again tagged CONTRIBUTION alone.
                TableModels.registerColumn(EXCESS_HEDGED_CURRENCY_CONTRIB,

                                AttrPerfEffectsType.EXCESS_HEDGED_CURRENCY_CONTRIB_ABS)

                .addTag(Tag.CONTRIBUTION);

// TurnOver

                TableModels.registerColumn(EQUITY_TURNOVER,

                                AttrPerfEffectsType.PORTF_TURNOVER)

                .addTag(Tag.PTF, Tag.CONTRIB);

// free contribution

                TableModels.registerColumn(FREE_VALUE_1,

                                AttrPerfEffectsType.FREE_VALUE_1)

                .addTag(Tag.OTHER);

                // Free values are grouped under OTHER with the labels.
                TableModels.registerColumn(FREE_VALUE_2,

                                AttrPerfEffectsType.FREE_VALUE_2)

                .addTag(Tag.OTHER);

                // Third free value, grouped under OTHER.
                TableModels.registerColumn(FREE_VALUE_3,

                                AttrPerfEffectsType.FREE_VALUE_3)

                .addTag(Tag.OTHER);

                // Fourth free value, grouped under OTHER.
                TableModels.registerColumn(FREE_VALUE_4,

                                AttrPerfEffectsType.FREE_VALUE_4)

                .addTag(Tag.OTHER);

                // Fifth free value, grouped under OTHER.
                TableModels.registerColumn(FREE_VALUE_5,

                                AttrPerfEffectsType.FREE_VALUE_5)

                .addTag(Tag.OTHER);

                // Sixth free value, grouped under OTHER.
                TableModels.registerColumn(FREE_VALUE_6,

                                AttrPerfEffectsType.FREE_VALUE_6)

                .addTag(Tag.OTHER);

                // Seventh free value, grouped under OTHER.
                TableModels.registerColumn(FREE_VALUE_7,

                                AttrPerfEffectsType.FREE_VALUE_7)

                .addTag(Tag.OTHER);

                // Eighth free value, grouped under OTHER.
                TableModels.registerColumn(FREE_VALUE_8,

                                AttrPerfEffectsType.FREE_VALUE_8)

                .addTag(Tag.OTHER);

                // Ninth free value, grouped under OTHER.
                TableModels.registerColumn(FREE_VALUE_9,

                                AttrPerfEffectsType.FREE_VALUE_9)

                .addTag(Tag.OTHER);

                // Tenth free value, grouped under OTHER.
                TableModels.registerColumn(FREE_VALUE_10,

                                AttrPerfEffectsType.FREE_VALUE_10)

                .addTag(Tag.OTHER);

                // Eleventh free value, grouped under OTHER.
                TableModels.registerColumn(FREE_VALUE_11,

                                AttrPerfEffectsType.FREE_VALUE_11)

                .addTag(Tag.OTHER);

                // Twelfth free value, grouped under OTHER.
                TableModels.registerColumn(FREE_VALUE_12,

                                AttrPerfEffectsType.FREE_VALUE_12)

                .addTag(Tag.OTHER);

                // Thirteenth free value, grouped under OTHER.
                TableModels.registerColumn(FREE_VALUE_13,

                                AttrPerfEffectsType.FREE_VALUE_13)

                .addTag(Tag.OTHER);

                // Fourteenth free value, grouped under OTHER.
                TableModels.registerColumn(FREE_VALUE_14,

                                AttrPerfEffectsType.FREE_VALUE_14)

                .addTag(Tag.OTHER);

                // Last free value, grouped under OTHER. Annualised joined columns follow.
                TableModels.registerColumn(FREE_VALUE_15,

                                AttrPerfEffectsType.FREE_VALUE_15)

                .addTag(Tag.OTHER);

                // Annualized Data
                TableModels.registerJoinedColumn(
                                PORTF_PERF_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_PERF_ANN)
                                .addTag(Tag.PTF, Tag.PERF, Tag.ABS, Tag.ANNUALIZED);

                // Annualised columns use registerJoinedColumn. Their values come from the
                // annualised type through the join declared at the top of this block, not from the
                // base result row.
                TableModels.registerJoinedColumn(
                                PORTF_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_CONTRIB_ANN)
                                .addTag(Tag.PTF, Tag.CONTRIBUTION, Tag.ABS, Tag.ANNUALIZED);

                // Same tags as the period PTF_INSTR_PERF, namely PTF and PERF, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                PORTF_INSTR_PERF_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_INSTR_PERF_ANN)
                                .addTag(Tag.PTF, Tag.PERF, Tag.ANNUALIZED);

                // Same tags as PTF_INSTR_CONTRIB, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                PORTF_INSTR_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_INSTR_CONTRIB_ANN)
                                .addTag(Tag.PTF, Tag.CONTRIBUTION, Tag.ANNUALIZED);

                // Same tags as BMK_PERF, namely BMK, PERF and ABS, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                BENCH_PERF_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_PERF_ANN)
                                .addTag(Tag.BMK, Tag.PERF, Tag.ABS, Tag.ANNUALIZED);

                // Same tags as BMK_CONTRIB, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                BENCH_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_CONTRIB_ANN)
                                .addTag(Tag.BMK, Tag.CONTRIBUTION, Tag.ABS, Tag.ANNUALIZED);

                // Same tags as BMK_INSTR_PERF, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                BENCH_INSTR_PERF_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_INSTR_PERF_ANN)
                                .addTag(Tag.BMK, Tag.PERF, Tag.ANNUALIZED);

                // Same tags as BMK_INSTR_CONTRIB, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                BENCH_INSTR_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_INSTR_CONTRIB_ANN)
                                .addTag(Tag.BMK, Tag.CONTRIBUTION, Tag.ANNUALIZED);

                // Annualised absolute currency effect, tagged EQUITY_EFFECTS, ABS, ANNUALIZED.
                TableModels.registerJoinedColumn(
                                CURRENCY_EFFECT_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.CURRENCY_EFFECT_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute allocation, tagged like ALLOCATION_ABS plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                ASSET_ALLOCATION_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.ASSET_ALLOCATION_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute selection, tagged like SELECTION_ABS plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                STOCK_PICKING_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.STOCK_PICKING_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute instrument allocation, with the equity-effects absolute
                // tags.
                TableModels.registerJoinedColumn(
                                ASSET_ALLOCATION_INSTR_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.ASSET_ALLOCATION_INSTR_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute instrument selection, with the equity-effects absolute tags.
                TableModels.registerJoinedColumn(
                                STOCK_PICKING_INSTR_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.STOCK_PICKING_INSTR_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute interaction, with the equity-effects absolute tags.
                TableModels.registerJoinedColumn(
                                INTERACTION_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.INTERACTION_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute excess return, with the equity-effects absolute tags.
                TableModels.registerJoinedColumn(
                                EXCESS_RETURN_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.EXCESS_RETURN_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute instrument excess return, with the equity-effects absolute
                // tags.
                TableModels.registerJoinedColumn(
                                EXCESS_RETURN_INSTR_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.EXCESS_RETURN_INSTR_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute market excess return, tagged like MARKET_EXCESS_RETURN_ABS
                // plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                MARKET_EXCESS_RETURN_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.MARKET_EXCESS_RETURN_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute currency excess return, with the equity-effects absolute
                // tags.
                TableModels.registerJoinedColumn(
                                CURRENCY_EXCESS_RETURN_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.CURRENCY_EXCESS_RETURN_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute currency trading effect, with the equity-effects absolute
                // tags.
                TableModels.registerJoinedColumn(
                                CURRENCY_TRADING_EFFECT_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.CURRENCY_TRADING_EFFECT_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Same tags as PORTF_RFR_PERF, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                PORTF_RFR_PERF_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_RFR_PERF_ANN)
                                .addTag(Tag.PTF, Tag.PERF, Tag.ANNUALIZED);

                // Same tags as BENCH_RFR_PERF, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                BENCH_RFR_PERF_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_RFR_PERF_ANN)
                                .addTag(Tag.BMK, Tag.PERF, Tag.ANNUALIZED);

                // Same tags as PORTF_RFR_CONTRIB, including ABS, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                PORTF_RFR_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_RFR_CONTRIB_ANN)
                                .addTag(Tag.PTF, Tag.CONTRIBUTION, Tag.ABS, Tag.ANNUALIZED);

                // Same tags as BENCH_RFR_CONTRIB, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                BENCH_RFR_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_RFR_CONTRIB_ANN)
                                .addTag(Tag.BMK, Tag.CONTRIBUTION, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute FIF residual effect, with the equity-effects absolute tags.
                TableModels.registerJoinedColumn(
                                FIF_RESIDUAL_EFFECT_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.FIF_RESIDUAL_EFFECT_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute instrument FIF residual, with the equity-effects absolute
                // tags.
                TableModels.registerJoinedColumn(
                                FIF_RESIDUAL_INSTR_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.FIF_RESIDUAL_INSTR_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute BENCH_VALO effect, with the equity-effects absolute tags.
                TableModels.registerJoinedColumn(
                                BENCH_VALO_EFFECT_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_VALO_EFFECT_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute instrument BENCH_VALO effect, with the equity-effects
                // absolute tags.
                TableModels.registerJoinedColumn(
                                BENCH_VALO_EFFECT_INSTR_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_VALO_EFFECT_INSTR_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Annualised absolute pure currency effect, with the equity-effects absolute tags.
                TableModels.registerJoinedColumn(
                                PURE_CURRENCY_EFFECT_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.PURE_CURRENCY_EFFECT_ABS_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.ABS, Tag.ANNUALIZED);

                // Same tags as DECOMPOSED_BENCH_PERF, namely BMK, PERF and ABS, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                DECOMPOSED_BENCH_PERF_ANN,
                                AttrPerfEffectsAnnualisedType.DECOMPOSED_BENCH_PERF_ANN)
                                .addTag(Tag.BMK, Tag.PERF, Tag.ABS, Tag.ANNUALIZED);

                // Same tags as DECOMPOSED_BENCH_INSTR_PERF, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                DECOMPOSED_BENCH_INSTR_PERF_ANN,
                                AttrPerfEffectsAnnualisedType.DECOMPOSED_BENCH_INSTR_PERF_ANN)
                                .addTag(Tag.BMK, Tag.PERF, Tag.ANNUALIZED);

                // Same tags as CONTRIB_DISCREPANCY_ABS, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                CONTRIB_DISCREPANCY_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.CONTRIB_DISCREPANCY_ABS_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.ABS, Tag.ANNUALIZED);

                // Annualised portfolio currency contributions keep CONTRIBUTION and PTF and add
                // ANNUALIZED.
                TableModels.registerJoinedColumn(
                                PORTF_CURRENCY_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_CURRENCY_CONTRIB_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.PTF, Tag.ANNUALIZED);

                // Annualised portfolio spot contribution.
                TableModels.registerJoinedColumn(
                                PORTF_SPOT_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_SPOT_CONTRIB_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.PTF, Tag.ANNUALIZED);

                // Annualised portfolio forward premium contribution.
                TableModels.registerJoinedColumn(
                                PORTF_FWD_PREMIUM_CTB_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_FWD_PREMIUM_CTB_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.PTF, Tag.ANNUALIZED);

                // Annualised portfolio currency surprise contribution.
                TableModels.registerJoinedColumn(
                                PORTF_CCY_SURPRISE_CTB_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_CCY_SURPRISE_CTB_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.PTF, Tag.ANNUALIZED);

                // Annualised portfolio residual currency contribution.
                TableModels.registerJoinedColumn(
                                PORTF_RESIDUAL_CCY_CTB_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_RESIDUAL_CCY_CTB_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.PTF, Tag.ANNUALIZED);

                // Annualised portfolio expected hedged contribution.
                TableModels.registerJoinedColumn(
                                PORTF_EXPECT_HEDGED_CTB_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_EXPECT_HEDGED_CTB_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.PTF, Tag.ANNUALIZED);

                // Annualised portfolio hedged currency contribution.
                TableModels.registerJoinedColumn(
                                PORTF_HEDGED_CURRENCY_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_HEDGED_CURRENCY_CONTRIB_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.PTF, Tag.ANNUALIZED);

                // Annualised benchmark currency contributions keep CONTRIBUTION and BMK and add
                // ANNUALIZED.
                TableModels.registerJoinedColumn(
                                BENCH_CURRENCY_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_CURRENCY_CONTRIB_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.BMK, Tag.ANNUALIZED);

                // Annualised benchmark spot contribution.
                TableModels.registerJoinedColumn(
                                BENCH_SPOT_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_SPOT_CONTRIB_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.BMK, Tag.ANNUALIZED);

                // Annualised benchmark forward premium contribution.
                TableModels.registerJoinedColumn(
                                BENCH_FWD_PREMIUM_CTB_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_FWD_PREMIUM_CTB_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.BMK, Tag.ANNUALIZED);

                // Annualised benchmark currency surprise contribution.
                TableModels.registerJoinedColumn(
                                BENCH_CCY_SURPRISE_CTB_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_CCY_SURPRISE_CTB_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.BMK, Tag.ANNUALIZED);

                // Annualised benchmark residual currency contribution.
                TableModels.registerJoinedColumn(
                                BENCH_RESIDUAL_CCY_CTB_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_RESIDUAL_CCY_CTB_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.BMK, Tag.ANNUALIZED);

                // Annualised benchmark expected hedged contribution.
                TableModels.registerJoinedColumn(
                                BENCH_EXPECT_HEDGED_CTB_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_EXPECT_HEDGED_CTB_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.BMK, Tag.ANNUALIZED);

                // Annualised benchmark hedged currency contribution.
                TableModels.registerJoinedColumn(
                                BENCH_HEDGED_CURRENCY_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_HEDGED_CURRENCY_CONTRIB_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.BMK, Tag.ANNUALIZED);

                // Like its period column, the annualised excess currency contribution has no side
                // tag.
                TableModels.registerJoinedColumn(
                                EXCESS_CURRENCY_CONTRIB_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.EXCESS_CURRENCY_CONTRIB_ABS_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.ANNUALIZED);

                // Annualised excess hedged currency contribution, tagged CONTRIBUTION and
                // ANNUALIZED only.
                TableModels.registerJoinedColumn(
                                EXCESS_HEDGED_CURRENCY_CONTRIB_ABS_ANN,
                                AttrPerfEffectsAnnualisedType.EXCESS_HEDGED_CURRENCY_CONTRIB_ABS_ANN)
                                .addTag(Tag.CONTRIBUTION, Tag.ANNUALIZED);

                // Annualised hierarchical effects keep EQUITY_EFFECTS and HIERA.
                TableModels.registerJoinedColumn(
                                ASSET_ALLOCATION_HIERA_ANN,
                                AttrPerfEffectsAnnualisedType.ASSET_ALLOCATION_HIERA_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.HIERA, Tag.ANNUALIZED);

                // Annualised hierarchical selection effect.
                TableModels.registerJoinedColumn(
                                STOCK_PICKING_HIERA_ANN,
                                AttrPerfEffectsAnnualisedType.STOCK_PICKING_HIERA_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.HIERA, Tag.ANNUALIZED);

                // Annualised hierarchical interaction effect.
                TableModels.registerJoinedColumn(
                                INTERACTION_HIERA_ANN,
                                AttrPerfEffectsAnnualisedType.INTERACTION_HIERA_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.HIERA, Tag.ANNUALIZED);

                // Annualised hierarchical currency effect.
                TableModels.registerJoinedColumn(
                                CURRENCY_EFFECT_HIERA_ANN,
                                AttrPerfEffectsAnnualisedType.CURRENCY_EFFECT_HIERA_ANN)
                                .addTag(Tag.EQUITY_EFFECTS, Tag.HIERA, Tag.ANNUALIZED);

                // Annualised portfolio currency statistics keep PTF and PERF, as in the period
                // block.
                TableModels.registerJoinedColumn(
                                PORTF_PERF_CURRENCY_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_PERF_CURRENCY_ANN)
                                .addTag(Tag.PTF, Tag.PERF, Tag.ANNUALIZED);

                // Annualised portfolio spot return.
                TableModels.registerJoinedColumn(
                                PORTF_SPOT_RETURN_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_SPOT_RETURN_ANN)
                                .addTag(Tag.PTF, Tag.PERF, Tag.ANNUALIZED);

                // Annualised portfolio forward premium.
                TableModels.registerJoinedColumn(
                                PORTF_FORWARD_PREMIUM_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_FORWARD_PREMIUM_ANN)
                                .addTag(Tag.PTF, Tag.PERF, Tag.ANNUALIZED);

                // Annualised portfolio currency surprise.
                TableModels.registerJoinedColumn(
                                PORTF_CURRENCY_SURPRISE_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_CURRENCY_SURPRISE_ANN)
                                .addTag(Tag.PTF, Tag.PERF, Tag.ANNUALIZED);

                // Annualised portfolio residual currency return.
                TableModels.registerJoinedColumn(
                                PORTF_RESIDUAL_CCY_RET_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_RESIDUAL_CCY_RET_ANN)
                                .addTag(Tag.PTF, Tag.PERF, Tag.ANNUALIZED);

                // Annualised portfolio expected hedged return.
                TableModels.registerJoinedColumn(
                                PORTF_EXPECT_HEDGED_RET_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_EXPECT_HEDGED_RET_ANN)
                                .addTag(Tag.PTF, Tag.PERF, Tag.ANNUALIZED);

                // Annualised benchmark currency statistics keep BMK and PERF.
                TableModels.registerJoinedColumn(
                                BENCH_PERF_CURRENCY_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_PERF_CURRENCY_ANN)
                                .addTag(Tag.BMK, Tag.PERF, Tag.ANNUALIZED);

                // Annualised benchmark spot return.
                TableModels.registerJoinedColumn(
                                BENCH_SPOT_RETURN_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_SPOT_RETURN_ANN)
                                .addTag(Tag.BMK, Tag.PERF, Tag.ANNUALIZED);

                // Annualised benchmark forward premium.
                TableModels.registerJoinedColumn(
                                BENCH_FORWARD_PREMIUM_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_FORWARD_PREMIUM_ANN)
                                .addTag(Tag.BMK, Tag.PERF, Tag.ANNUALIZED);

                // Annualised benchmark currency surprise.
                TableModels.registerJoinedColumn(
                                BENCH_CURRENCY_SURPRISE_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_CURRENCY_SURPRISE_ANN)
                                .addTag(Tag.BMK, Tag.PERF, Tag.ANNUALIZED);

                // Annualised benchmark residual currency return.
                TableModels.registerJoinedColumn(
                                BENCH_RESIDUAL_CCY_RET_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_RESIDUAL_CCY_RET_ANN)
                                .addTag(Tag.BMK, Tag.PERF, Tag.ANNUALIZED);

                // Annualised benchmark expected hedged return.
                TableModels.registerJoinedColumn(
                                BENCH_EXPECT_HEDGED_RET_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_EXPECT_HEDGED_RET_ANN)
                                .addTag(Tag.BMK, Tag.PERF, Tag.ANNUALIZED);

                // Same tags as PTF_PERF_BUY_HOLD, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                PORTF_PERF_BUY_HOLD_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_PERF_BUY_HOLD_ANN)
                                .addTag(Tag.PTF, Tag.PERF, Tag.ANNUALIZED);

                // Same tags as PTF_PERF_BUY_HOLD_INSTR, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                PORTF_PERF_BUY_HOLD_INSTR_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_PERF_BUY_HOLD_INSTR_ANN)
                                .addTag(Tag.PTF, Tag.PERF, Tag.ANNUALIZED);

                // Same tags as PORTF_RISK_PREMIUM_PERF, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                PORTF_RISK_PREMIUM_PERF_ANN,
                                AttrPerfEffectsAnnualisedType.PORTF_RISK_PREMIUM_PERF_ANN)
                                .addTag(Tag.PTF, Tag.PERF, Tag.ANNUALIZED);

                // Same tags as BENCH_RISK_PREMIUM_PERF, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                BENCH_RISK_PREMIUM_PERF_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_RISK_PREMIUM_PERF_ANN)
                                .addTag(Tag.BMK, Tag.PERF, Tag.ANNUALIZED);

                // Same tags as INCOME_RETURN, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                INCOME_RETURN_ANN,
                                AttrPerfEffectsAnnualisedType.INCOME_RETURN_ANN)
                                .addTag(Tag.PTF, Tag.PERF, Tag.ANNUALIZED);

                // Same tags as CAPITAL_RETURN, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                CAPITAL_RETURN_ANN,
                                AttrPerfEffectsAnnualisedType.CAPITAL_RETURN_ANN)
                                .addTag(Tag.PTF, Tag.PERF, Tag.ANNUALIZED);

                // Registered with no source column. Their display comes only from the stringifiers
                // in the free field provider above.
                TableModels.registerColumn(APPROVAL_DATE)

                .addTag(Tag.SETTINGS_CHARACTERISTICS);

                // Like the approval date, this registration gives no source, and
                // SETTINGS_CHARACTERISTICS is the only tag these two columns carry.
                TableModels.registerColumn(NON_VALIDATED_RESULT)

                .addTag(Tag.SETTINGS_CHARACTERISTICS);

                // Keeps the CONTRIB tag of INCOME_CONTRIB and adds ANNUALIZED.
                TableModels.registerJoinedColumn(
                                INCOME_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.INCOME_CONTRIB_ANN)
                                .addTag(Tag.PTF, Tag.CONTRIB, Tag.ANNUALIZED);

                // Keeps the CONTRIB tag of CAPITAL_CONTRIB and adds ANNUALIZED.
                TableModels.registerJoinedColumn(
                                CAPITAL_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.CAPITAL_CONTRIB_ANN)
                                .addTag(Tag.PTF, Tag.CONTRIB, Tag.ANNUALIZED);

                // Same tags as BENCH_INCOME_RETURN, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                BENCH_INCOME_RETURN_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_INCOME_RETURN_ANN)
                                .addTag(Tag.BMK, Tag.PERF, Tag.ANNUALIZED);

                // Same tags as BENCH_CAPITAL_RETURN, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                BENCH_CAPITAL_RETURN_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_CAPITAL_RETURN_ANN)
                                .addTag(Tag.BMK, Tag.PERF, Tag.ANNUALIZED);

                // Same tags as BENCH_INCOME_CONTRIB, plus ANNUALIZED.
                TableModels.registerJoinedColumn(
                                BENCH_INCOME_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_INCOME_CONTRIB_ANN)
                                .addTag(Tag.BMK, Tag.CONTRIB, Tag.ANNUALIZED);

                // Same tags as BENCH_CAPITAL_CONTRIB, plus ANNUALIZED. This is the last column
                // registration before the post-init hook.
                TableModels.registerJoinedColumn(
                                BENCH_CAPITAL_CONTRIB_ANN,
                                AttrPerfEffectsAnnualisedType.BENCH_CAPITAL_CONTRIB_ANN)
                                .addTag(Tag.BMK, Tag.CONTRIB, Tag.ANNUALIZED);

// ------ Instantiation of Fixed Instances -------------------

                builder.postInit(

                                new ObjectType.CompleteInit() {

                                        // Runs once the object type is fully built, so the fixed
                                        // instances can use every field and column registered in
                                        // this block.
                                        @Override
                                        public void complete() {

                                                // Runs inside complete(), so instance registration
                                                // happens when the builder invokes this callback,
                                                // not while this static block executes. Calling it
                                                // directly here would run it earlier than the
                                                // builder's completion step.
                                                EquityAttributionTableInstances.registerAllInitialInstances();

                                        }

                                }

                );

        }

}
