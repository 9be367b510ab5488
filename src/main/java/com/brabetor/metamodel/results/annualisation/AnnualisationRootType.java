/*
 * Declares the AnnualisationRoot metamodel type, marked as not stored in the database. Its double
 * fields hold root-level portfolio and benchmark returns, excess returns and contributions, most
 * in both a plain and an annualised form. Each field is registered on one shared builder when the
 * class initialises. Two maps then pair some of these root fields with fields of the result effect
 * types: one map for plain values and one for annualised values.
 */
package com.brabetor.metamodel.results.annualisation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.metamodel.results.AttrPerfEffectsAnnualisedType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;

import java.util.HashMap;
import java.util.Map;

public class AnnualisationRootType {
	/**
	 * Every field below registers itself on this builder, and Java runs static initialisers in
	 * text order, so the builder has to be declared first.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AnnualisationRoot").setNotInDatabase();

	/**
	 * Read from the builder before any field below has been added to it.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Each field gets a property name and an upper-case label from FieldFactory.init; the
	 * annualised variant adds Ann to the name and _ANN to the label, as with perfRootPtf and
	 * perfRootPtfAnn.
	 */
	public static final DoubleField PERF_ROOT_PTF = FieldFactory.init(builder, "perfRootPtf", "PERF_ROOT_PTF").asDouble();
	public static final DoubleField PERF_ROOT_BENCH = FieldFactory.init(builder, "perfRootBench", "PERF_ROOT_BENCH").asDouble();

	public static final DoubleField PERF_ROOT_PTF_ANN = FieldFactory.init(builder, "perfRootPtfAnn", "PERF_ROOT_PTF_ANN").asDouble();
	public static final DoubleField PERF_ROOT_BENCH_ANN = FieldFactory.init(builder, "perfRootBenchAnn", "PERF_ROOT_BENCH_ANN")
			.asDouble();

	public static final DoubleField PERF_ROOT_INSTR_PTF = FieldFactory.init(builder, "perfRootInstrPtf", "PERF_ROOT_INSTR_PTF")
			.asDouble();
	public static final DoubleField PERF_ROOT_INSTR_BENCH = FieldFactory
			.init(builder, "perfRootInstrBench", "PERF_ROOT_INSTR_BENCH").asDouble();

	public static final DoubleField PERF_ROOT_INSTR_PTF_ANN = FieldFactory.init(builder, "perfRootInstrPtfAnn",
			"PERF_ROOT_INSTR_PTF_ANN").asDouble();
	public static final DoubleField PERF_ROOT_INSTR_BENCH_ANN = FieldFactory.init(builder, "perfRootInstrBenchAnn",
			"PERF_ROOT_INSTR_BENCH_ANN").asDouble();

	public static final DoubleField TOTAL_ROOT_EXCESS_RETURN = FieldFactory.init(builder, "totalRootExcessReturn",
			"TOTAL_ROOT_EXCESS_RETURN").asDouble();
	public static final DoubleField TOTAL_ROOT_EXCESS_RETURN_ANN = FieldFactory.init(builder, "totalRootExcessReturnAnn",
			"TOTAL_ROOT_EXCESS_RETURN_ANN").asDouble();

	public static final DoubleField TOTAL_ROOT_EXCESS_INSTR_RETURN = FieldFactory.init(builder,
			"totalRootExcessInstrReturn", "TOTAL_ROOT_EXCESS_INSTR_RETURN").asDouble();
	public static final DoubleField TOTAL_ROOT_EXCESS_INSTR_RETURN_ANN = FieldFactory.init(builder,
			"totalRootExcessInstrReturnAnn", "TOTAL_ROOT_EXCESS_INSTR_RETURN_ANN").asDouble();

	public static final DoubleField ROOT_PTF_CURRENCY_CONTRIB = FieldFactory.init(builder, "rootPtfCurrencyContrib",
			"ROOT_PTF_CURRENCY_CONTRIB").asDouble();
	public static final DoubleField ROOT_PTF_CURRENCY_CONTRIB_ANN = FieldFactory.init(builder,
			"rootPtfCurrencyContribAnn", "ROOT_PTF_CURRENCY_CONTRIB_ANN").asDouble();

	public static final DoubleField ROOT_BENCH_CURRENCY_CONTRIB = FieldFactory.init(builder, "rootBenchCurrencyContrib",
			"ROOT_BENCH_CURRENCY_CONTRIB").asDouble();
	public static final DoubleField ROOT_BENCH_CURRENCY_CONTRIB_ANN = FieldFactory.init(builder,
			"rootBenchCurrencyContribAnn", "ROOT_BENCH_CURRENCY_CONTRIB_ANN").asDouble();

	public static final DoubleField ROOT_BENCH_CAPITAL_CONTRIB = FieldFactory.init(builder, "rootBenchCapitalContrib",
			"ROOT_BENCH_CAPITAL_CONTRIB").asDouble();
	public static final DoubleField ROOT_BENCH_CAPITAL_CONTRIB_ANN = FieldFactory.init(builder,
			"rootBenchCapitalContribAnn", "ROOT_BENCH_CAPITAL_CONTRIB_ANN").asDouble();

	public static final DoubleField ROOT_CAPITAL_CONTRIB = FieldFactory.init(builder, "rootCapitalContrib",
			"ROOT_CAPITAL_CONTRIB").asDouble();
	public static final DoubleField ROOT_CAPITAL_CONTRIB_ANN = FieldFactory.init(builder, "rootCapitalContribAnn",
			"ROOT_CAPITAL_CONTRIB_ANN").asDouble();

	public static final DoubleField ROOT_BENCH_INCOME_CONTRIB = FieldFactory.init(builder, "rootBenchIncomeContrib",
			"ROOT_BENCH_INCOME_CONTRIB").asDouble();
	public static final DoubleField ROOT_BENCH_INCOME_CONTRIB_ANN = FieldFactory.init(builder,
			"rootBenchIncomeContribAnn", "ROOT_BENCH_INCOME_CONTRIB_ANN").asDouble();

	public static final DoubleField ROOT_INCOME_CONTRIB = FieldFactory.init(builder, "rootIncomeContrib",
			"ROOT_INCOME_CONTRIB").asDouble();
	public static final DoubleField ROOT_INCOME_CONTRIB_ANN = FieldFactory.init(builder, "rootIncomeContribAnn",
			"ROOT_INCOME_CONTRIB_ANN").asDouble();

	public static final DoubleField ROOT_EXCESS_CURRENCY_CONTRIB_ANN = FieldFactory.init(builder,
			"rootExcessCurrencyContribAnn", "ROOT_EXCESS_CURRENCY_CONTRIB_ANN").asDouble();
	public static final DoubleField ROOT_EXCESS_CURRENCY_CONTRIB = FieldFactory.init(builder, "rootExcessCurrencyContrib",
			"ROOT_EXCESS_CURRENCY_CONTRIB").asDouble();

	/**
	 * These maps must stay below every field declaration. Placed above, they would be built while
	 * the root fields are still null, and all their entries would collapse onto a single null key.
	 */
	public static final Map<DoubleField, DoubleField> ROOT_NON_ANNUALISED_RESULTS_MAP = getRootNonAnnualisedResultsMap();
	public static final Map<DoubleField, DoubleField> ROOT_ANNUALISED_RESULTS_MAP = getRootAnnualisedResultsMap();

	/**
	 * Six entries, each keyed by a root field and pointing to the matching AttrPerfEffectsType
	 * field: the PERF_ROOT pair, the PERF_ROOT_INSTR pair and the two currency contributions. The
	 * excess, capital and income root fields have no entry.
	 */
	private static Map<DoubleField, DoubleField> getRootNonAnnualisedResultsMap() {
		Map<DoubleField, DoubleField> map = new HashMap<DoubleField, DoubleField>();
		map.put(PERF_ROOT_PTF, AttrPerfEffectsType.PORTF_PERF);
		map.put(PERF_ROOT_BENCH, AttrPerfEffectsType.BENCH_PERF);
		map.put(PERF_ROOT_INSTR_PTF, AttrPerfEffectsType.PORTF_INSTR_PERF);
		map.put(PERF_ROOT_INSTR_BENCH, AttrPerfEffectsType.BENCH_INSTR_PERF);
		map.put(ROOT_PTF_CURRENCY_CONTRIB, AttrPerfEffectsType.PORTF_CURRENCY_CONTRIB);
		map.put(ROOT_BENCH_CURRENCY_CONTRIB, AttrPerfEffectsType.BENCH_CURRENCY_CONTRIB);

		return map;
	}

	/**
	 * Four entries, covering only the annualised PERF_ROOT and PERF_ROOT_INSTR fields; no
	 * annualised contribution or excess field is mapped here.
	 */
	private static Map<DoubleField, DoubleField> getRootAnnualisedResultsMap() {
		Map<DoubleField, DoubleField> map = new HashMap<DoubleField, DoubleField>();
		map.put(PERF_ROOT_PTF_ANN, AttrPerfEffectsAnnualisedType.PORTF_PERF_ANN);
		map.put(PERF_ROOT_BENCH_ANN, AttrPerfEffectsAnnualisedType.BENCH_PERF_ANN);
		map.put(PERF_ROOT_INSTR_PTF_ANN, AttrPerfEffectsAnnualisedType.PORTF_INSTR_PERF_ANN);
		map.put(PERF_ROOT_INSTR_BENCH_ANN, AttrPerfEffectsAnnualisedType.BENCH_INSTR_PERF_ANN);

		return map;
	}
}
